package com.chinamobile.cmi.jego.app.share;

/**
 * share termeted callback.
 * 
 * 
 */
public interface OnShareTermeted {

	/**
	 * share termeted execute method.
	 * 
	 * @param termetedReason
	 *            termeted Reason.
	 * 
	 * @param isReceiver
	 *            isReceiver.
	 * @param streamId
	 *            streamId.
	 */
	void execute(int termetedReason, boolean isReceiver, long streamId);
}
