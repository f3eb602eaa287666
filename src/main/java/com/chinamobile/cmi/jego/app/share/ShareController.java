package com.chinamobile.cmi.jego.app.share;

import android.app.Activity;

import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;

/**
 * ShareController interface.
 * 
 * 
 */
public interface ShareController {

	/**
	 * Method accept.
	 * 
	 * @param shareInfo
	 *            shareInfo.
	 */
	void accept(ShareInfo shareInfo);

	/**
	 * Method reject.
	 * 
	 * @param shareInfo
	 *            shareInfo.
	 */
	void reject(ShareInfo shareInfo);

	/**
	 * Method release.
	 * 
	 * @param shareInfo
	 *            shareInfo.
	 */
	void release(ShareInfo shareInfo);

	/**
	 * Method cancel.
	 * 
	 * @param shareInfo
	 *            shareInfo.
	 */
	void cancel(ShareInfo shareInfo);

	/**
	 * Method startPlay.
	 * @param activity activity
	 * @param msgInfo msgInfo
	 */
	void startPlay(Activity activity, MessageInfo msgInfo);

	/**
	 * Method stopPlay.
	 * @param activity activity
	 * @param msgInfo msgInfo
	 * @param needAbandonAudioFocus is need abandon audio focus
	 */
	void stopPlay(Activity activity, MessageInfo msgInfo,
			boolean needAbandonAudioFocus);

}
