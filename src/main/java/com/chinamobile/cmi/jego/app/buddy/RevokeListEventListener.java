/*
 * Callbacks for loading the revoke list and for adding or removing one revoked entry.
 */
package com.chinamobile.cmi.jego.app.buddy;

/**
 * 撤回列表回调.
 *
 */
public interface RevokeListEventListener {
    public void onRevokeListLoadOk(boolean state);
    public void onRevokeAddOk(boolean success, long id, String name);
    public void onRevokeRemoveOk(boolean success, String num);
}
