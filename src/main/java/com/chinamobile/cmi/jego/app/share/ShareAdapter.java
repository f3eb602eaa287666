package com.chinamobile.cmi.jego.app.share;

import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;

/**
 * ShareAdapter interface.
 * 
 * 
 */
public interface ShareAdapter {

	/**
	 * Method send.
	 * 
	 * @param groupId
	 *            group id.
	 * @param uri
	 *            URI.
	 * @param filePath
	 *            filePath.
	 * @param duration
	 *            duration.
	 * @return transfer id.
	 */
	long send(long groupId, String uri, String filePath, long duration);

	/**
	 * Method accept.
	 * 
	 * @param streamId
	 *            streamId.
	 * @param filePath
	 *            filePath.
	 */
	void accept(long streamId, String filePath);

	/**
	 * Method reject.
	 * 
	 * @param streamId
	 *            streamId.
	 */
	void reject(long streamId);

	/**
	 * Method release.
	 * 
	 * @param streamId
	 *            streamId.
	 */
	void release(long streamId);

	/**
	 * Method cancel.
	 * 
	 * @param streamId
	 *            streamId.
	 */
	void cancel(long streamId);

	/**
	 * Method startPlay.
	 * 
	 * @param filePath
	 *            filePath.
	 * @return play result.
	 */
	boolean startPlay(String filePath);

	/**
	 * Method stopPlay.
	 * 
	 * @param needAbandonAudioFocus
	 *            is need abandon audio focus.
	 */
	void stopPlay(boolean needAbandonAudioFocus);

	/**
	 * Get participant.
	 * 
	 * @param streamId
	 *            streamId.
	 * @return ParticipantInfo.
	 */
	ParticipantInfo getParticipantInfo(long streamId);

	/**
	 * Get file duration.
	 * 
	 * @param streamId
	 *            streamId.
	 * @return file duration.
	 */
	long getFileDuration(long streamId);

	/**
	 * Get file name.
	 * 
	 * @param streamId
	 *            streamId.
	 * @return file name.
	 */
	String getFileName(long streamId);

	/**
	 * Get file size.
	 * 
	 * @param streamId
	 *            streamId.
	 * @return file size.
	 */
	int getFileSize(long streamId);

}
