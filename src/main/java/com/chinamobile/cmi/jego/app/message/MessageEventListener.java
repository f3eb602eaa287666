package com.chinamobile.cmi.jego.app.message;

/**
 * message sending status
 * 
 */
public interface MessageEventListener {

	/**
	 * message is sent successfully
	 * 
	 * @param msgId
	 *            the message id
	 */
	public void onMessageSendSuccess(long msgId);

	/**
	 * message is sent failed
	 * 
	 * @param msgId
	 *            the message id
	 */
	public void onMessageSendFail(long msgId);

	/**
	 * message has received
	 * 
	 * @param msgId
	 *            the message id
	 */
	public void onMessageRecieved(long msgId);

	/**
	 * message have been read
	 * 
	 * @param msgId
	 *            the message id
	 */
	public void onMessageRead(long msgId);

	/**
	 * callback for session message is composing
	 * 
	 * @param sessionId
	 * @param isComposing
	 */
	void onSessMsgRecvComposingStat(long sessionId, boolean isComposing);

	/**
	 * callback for page message is composing
	 * 
	 * @param messageId
	 * @param isComposing
	 * @param header
	 */
	void onPageMsgRecvComposingStat(long messageId, boolean isComposing,
			String header);

}
