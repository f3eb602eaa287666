/*
 * Callbacks for finished plain and extended capability queries, each given a cookie.
 */
package com.chinamobile.cmi.jego.app.capacity;

public interface AbilityEventListener {
    void onCapQCbQueryFinish(long cookie);
    void onCapQCbQueryExFinish(long cookie);
}
