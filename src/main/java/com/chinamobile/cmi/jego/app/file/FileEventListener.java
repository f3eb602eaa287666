/*
 * Callback contract for one file transfer's lifecycle, keyed by transfer id. It covers accept,
 * reject, cancel and release outcomes, send and receive progress as current and total sizes, and
 * completion; FileManager calls it from its event switch.
 */
package com.chinamobile.cmi.jego.app.file;

/**
 * 文件事件事件监听器
 * 
 */
public interface FileEventListener {
	
	public abstract void onFileAcpted(long transId);

	public abstract void onFileRejected(long transId);

	public abstract void onFileCanceled(long transId);

	public abstract void onFileReleased(long transId, long statusCode);

	public abstract void onFileSending(long transId, long sendingSize, long totalSizeInByte);

	public abstract void onFileSendOK(long transId);

	public abstract void onFileSendFailed(long transId, long statusCode);

	public abstract void onFileRecvInvite(long transId);

	public abstract void onFileRecving(long transId, long recvingSize, long totalSizeInByte);

	public abstract void onFileRecvDone(long transId);
}
