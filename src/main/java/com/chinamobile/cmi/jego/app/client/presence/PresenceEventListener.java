/*
 * Callbacks for presence outcomes; PresenceManager.onEvent calls all nine, passing a success flag,
 * a long id, or a flag with a file or icon path.
 */
package com.chinamobile.cmi.jego.app.client.presence;

public interface PresenceEventListener {
    void onPresPubStatusFinish(boolean rslt);

    void onSubscribeBuddiesPresenceFinish(boolean rslt);

    void onSubsWinFoOk(boolean rslt);

    void onWinFoUpdated(long lAId);

    void onPresRuleLoadOk(boolean rslt);

    void onPresPermsLoadOk(boolean rslt);

    void onPresPermUploadFinish(boolean rslt);

    void onPresStatIconLoadOk(boolean rslt,String exportFile);

    void onPermUploadIcon(boolean b, String iconpath);
}
