package com.chinamobile.cmi.jego.app.share;

/**
 * Share Time Listener.
 * Refresh Timer
 */

public interface ShareTimeListener {
	/**
	 * Refresh Timer.
	 */
	void refreshTimer();
}
