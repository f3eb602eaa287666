/*
 * Callback reporting that video was added to the call with the given id.
 */
package com.chinamobile.cmi.jego.app.calls;

public interface OnCallAddVideoListener {

	void onCallAddVideoOk(long callId);
}
