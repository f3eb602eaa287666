/*
 * Callback interface that is told when automatic buddy adding has finished.
 */
package com.chinamobile.cmi.jego.app.buddy.auto;

public interface AutoAddBuddyEventListener {

	void onAutoAddBuddyFinish();
}
