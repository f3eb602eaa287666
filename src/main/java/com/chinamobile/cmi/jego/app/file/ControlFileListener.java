package com.chinamobile.cmi.jego.app.file;

import com.chinamobile.cmi.jego.bean.message.MessageInfo;

/**
 * 文件传输服务接口
 * 
 *
 */
public interface ControlFileListener {

	/**
	 * 接受邀请
	 * @param transId 传输ID
	 */
	void acceptInvatation(long transId);

	/**
	 * 拒绝邀请
	 * @param transId 传输ID
	 */
	void rejectInvatation(long transId);

	/**
	 * 取消文件发送
	 */
	void cancelSending(long transId);

	/**
	 * 取消文件等待状态
	 */
	void cancelSendWait(long transId);

	/**
	 * 取消文件接收
	 */
	void cancelReceiving(long transId);
	
	/**
	 * 文件读取
	 */
	void readMessage(MessageInfo msg);

}
