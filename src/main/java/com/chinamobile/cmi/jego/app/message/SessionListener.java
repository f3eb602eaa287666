package com.chinamobile.cmi.jego.app.message;

/**
 * Callbacks for session lifecycle events; every method gets the ID of the session the event
 * concerns.
 */
interface SessionListener {
	/**
	 * 人员发生变化（增/删）后调用该函数
	 */
	void onParticipantChange(long sessId);

	/**
	 * 所有会话参与者状态都变为就绪态时调用该函数
	 * 
	 * @param sessId
	 *            会话ID
	 */
	void onReady(long sessId);

	/**
	 * 有参与者加入会话
	 * 
	 * @param sessId
	 *            会话ID
	 */
	void onAccept(long sessId);

	/**
	 * 会话建立流程被取消
	 * 
	 * @param sessId
	 *            会话ID
	 */
	void onCancel(long sessId);

	/**
	 * 会话被拒绝
	 * 
	 * @param sessId
	 *            会话ID
	 */
	void onReject(long sessId);

	/**
	 * 会话被释放
	 * 
	 * @param sessId
	 *            会话ID
	 */
	void onRelease(long sessId);

	/**
	 * 会话建立流程超时
	 * 
	 * @param sessId
	 *            会话ID
	 */
	void onTimeout(long sessId);
}
