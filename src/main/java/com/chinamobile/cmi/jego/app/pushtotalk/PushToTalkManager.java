/*
 * Manages push-to-talk voice clips as a singleton built on the shared transfer list and adapter
 * that the base class holds. Transfer status callbacks arrive through changeMessage. It finds the
 * matching ShareInfo, applies progress and status, and writes the result to the database. Playback
 * hands the clip's file path to the adapter. retry starts a new send for a failed clip and records
 * the new transfer id. Listeners are registered with PushToTalkAdapterNew, not stored here.
 */
package com.chinamobile.cmi.jego.app.pushtotalk;

import android.app.Activity;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.file.FileTransUtils;
import com.chinamobile.cmi.jego.app.file.FileTransferAdapter;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.app.share.ShareManager;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NotificationUtil;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * PushToTalk Manager
 * 
 */
public final class PushToTalkManager extends ShareManager {
	private static final String TAG = "PushToTalkManager";

	/**
	 * Created lazily by getInstance on the first call and reused by every later call.
	 */
	private static PushToTalkManager mFileManager;

	protected static final int CACHE_SIZE = 10;

	/**
	 * Acts as an LRU cache from transfer id to ShareInfo, so changeMessage can skip the linear
	 * list scan. The access-order flag (true) makes every get or put count as a use.
	 */
	private Map<Long, ShareInfo> cacheMap = new LinkedHashMap<Long, ShareInfo>(
			CACHE_SIZE, 1f, true) {

		// Runs after each put. Once an 11th id is added, the entry used least recently is evicted,
		// so the map never holds more than CACHE_SIZE (10) entries.
		protected boolean removeEldestEntry(Map.Entry eldest) {
			return size() > CACHE_SIZE;
		}
	};

	/**
	 * Get Instance.
	 * 
	 * @return PushToTalkManager instance.
	 */
	public static PushToTalkManager getInstance() {
		if (null == mFileManager) {
			mFileManager = new PushToTalkManager();
		}
		return mFileManager;
	}

	/**
	 * Constructor.
	 */
	private PushToTalkManager() {
		// The adapter passed up here becomes mShareAdapter, which startPlay and stopPlay use.
		super(PushToTalkAdapterNew.getInstance());
	}

	/**
	 * Send Notification.
	 */
	protected void sendNotification(long conversationInfoid,
			ShareInfo shareInfo, boolean isRelease) {
		// isRelease picks the release text over the invite text. Both notifications carry the
		// conversation id and the peer name.
		if (isRelease) {
			NotificationUtil.sendReleaseNotification(conversationInfoid,
					shareInfo.getPeerName(), R.string.talk_release_notification);
		} else {
			NotificationUtil.sendShareNotification(conversationInfoid,
					shareInfo.getPeerName(), R.string.talk_invite_notification);
		}
	}

	@Override
	public void startPlay(Activity activity, MessageInfo msgInfo) {
		ShareInfo shareInfo = msgInfo.getShareInfo();
		LoggerUtil.d("PTT", TAG, "startPlay", "startPlay dwTrsfId = "
				+ shareInfo.getFileTransferID());
		// Runs only for a fully received clip whose receipt state is still 0.
		// updateMsgInfoReceiptMsg runs last in this block, which points to a one-time step on the
		// first play. Playback below happens either way.
		if (TransferStatus.FILE_RECEIVE_COMPLETE == shareInfo.getTransferStatus()
				&& msgInfo.getReceiptMsgState() == 0) {
			Utils.sendFailedMsgDisplay(msgInfo.getConversationId());
			Utils.sendMsgDisplay(msgInfo);
			Utils.updateMsgInfoReceiptMsg(msgInfo);
		}
		// The result is only logged, so a failed start does not reach the caller.
		boolean playResult = mShareAdapter.startPlay(shareInfo.getFilePath());
		LoggerUtil.d("PTT", TAG, "startPlay", "playResult=" + playResult);
	}

	@Override
	public void stopPlay(Activity activity, MessageInfo msgInfo,
			boolean needAbandonAudioFocus) {
		ShareInfo shareInfo = msgInfo.getShareInfo();
		LoggerUtil.d("PTT", TAG, "stopPlay", "stopPlay dwTrsfId = "
				+ shareInfo.getFileTransferID());
		mShareAdapter.stopPlay(needAbandonAudioFocus);
	}

	/**
	 * accept, reject, release and cancel are deliberate no-ops for push-to-talk. Nothing reaches
	 * the adapter through them.
	 */
	@Override
	public void accept(ShareInfo shareInfo) {
	}

	@Override
	public void reject(ShareInfo shareInfo) {
	}

	@Override
	public void release(ShareInfo shareInfo) {
	}

	@Override
	public void cancel(ShareInfo shareInfo) {
	}

	/**
	 * Change Message.
	 */
	public void changeMessage(long dwTrsfId, int trsfStatus, long statusCode,
			long trsfSize, long totalSize) {

		ShareInfo shareInfo = null;
		// On a cache miss, the list is scanned for the first entry with this id, and the hit is
		// cached. An id that is in neither leaves shareInfo null.
		if (!cacheMap.containsKey(dwTrsfId)) {
			for (ShareInfo tempShareInfo : mshareInfoList) {
				if (tempShareInfo.getFileTransferID() == dwTrsfId) {
					shareInfo = tempShareInfo;
					cacheMap.put(dwTrsfId, shareInfo);
					break;
				}
			}
		} else {
			shareInfo = cacheMap.get(dwTrsfId);
		}
		// Unknown transfer ids are ignored without any logging.
		if (null == shareInfo) {
			return;
		}

		// A cached entry can be stale. retry gives its ShareInfo a new id but leaves the old key
		// in the cache. Updates that still arrive for the old id are then dropped here.
		long oldTrsfID = shareInfo.getFileTransferID();
		// check transfer id is the same
		if (dwTrsfId != oldTrsfID) {
			return;
		}

		// Once a transfer reaches any terminal state listed below, later callbacks cannot reopen
		// it or overwrite its status.
		int oldTransferStatus = shareInfo.getTransferStatus();
		int newTransferStatus = trsfStatus;

		// these states are not updated any more
		if (TransferStatus.FILE_RECEIVE_COMPLETE == oldTransferStatus
				|| TransferStatus.FILE_RECEIVE_FAILED == oldTransferStatus
				|| TransferStatus.FILE_CANCEL_RECEIVE_INVITE == oldTransferStatus
				|| TransferStatus.FILE_PEER_CANCEL_RECEIVE_INVITE == oldTransferStatus
				|| TransferStatus.FILE_CANCEL_RECEIVING == oldTransferStatus
				|| TransferStatus.FILE_PEER_CANCEL_RECEIVING == oldTransferStatus
				|| TransferStatus.FILE_CANCEL_SEND == oldTransferStatus
				|| TransferStatus.FILE_SEND_COMPLETE == oldTransferStatus
				|| TransferStatus.FILE_SEND_FAILED == oldTransferStatus
				|| TransferStatus.FILE_PEER_CANCEL_SEND == oldTransferStatus
				|| TransferStatus.FILE_CANCEL_SENDING == oldTransferStatus
				|| TransferStatus.FILE_PEER_CANCEL_SENDING == oldTransferStatus) {
			return;
		}

		// Progress is computed only when a positive total is reported, so a total of 0 is never
		// passed to getFileProgress. Progress is also applied only while the new status is
		// receiving or sending.
		if (totalSize > 0) {
			if (TransferStatus.FILE_RECEIVING == newTransferStatus
					|| TransferStatus.FILE_SENDING == newTransferStatus) {
				shareInfo.setTransferProgress(FileTransUtils.getFileProgress(
						trsfSize, totalSize));
			}
		}

		// The status code is kept only when the peer cancels, for either direction. For other
		// statuses, the stored code is left unchanged.
		if (TransferStatus.FILE_PEER_CANCEL_RECEIVING == newTransferStatus
				|| TransferStatus.FILE_PEER_CANCEL_SENDING == newTransferStatus) {
			shareInfo.setTransferStatusCode(statusCode);
		}
		// The new status is stored even if it is the same as the old one, and every accepted
		// callback is then persisted.
		shareInfo.setTransferStatus(newTransferStatus);
		modifyMessageInDB(shareInfo);
	}

	/**
	 * Get shareInfo from list.
	 * 
	 * @param triId
	 *            transfer id.
	 * @return shareInfo, or null if none matches.
	 */
	private ShareInfo getMessageInfoFromList(long triId) {
		// Scans the list in insertion order and returns the first entry with this transfer id, or
		// null if none matches.
		ShareInfo shareInfo = null;
		for (int i = 0; i < mshareInfoList.size(); i++) {
			shareInfo = mshareInfoList.get(i);
			if (shareInfo.getFileTransferID() == triId) {
				return shareInfo;
			}
		}
		return null;
	}

	/**
	 * Retry to send fail msg.
	 * 
	 * @param msgInfo
	 *            message to resend.
	 */
	public void retry(MessageInfo msgInfo) {
		ShareInfo shareInfo = msgInfo.getShareInfo();
		ShareInfo share = getMessageInfoFromList(shareInfo
				.getFileTransferID());
		// If the list already holds an entry with this transfer id, that entry is reused so the
		// list has no duplicates. Otherwise the message's own ShareInfo is added and updated.
		if (null == share) {
			mshareInfoList.add(shareInfo);
		} else {
			shareInfo = share;
		}

		// The status is reset to waiting before the send, so changeMessage no longer treats the
		// entry as finished.
		shareInfo.setTransferStatus(TransferStatus.FILE_SEND_WAIT);
		// Sends again with group id 0. The adapter returns a new transfer id, and later callbacks
		// use that id.
		long transId = PushToTalkAdapterNew.getInstance().send(0L,
				shareInfo.getPeerUri(), shareInfo.getFilePath(),
				shareInfo.getFileDuration());
		shareInfo.setFileTransferID(transId);
		// Caches the entry under the new id so that the first callbacks for it are found without a
		// list scan.
		cacheMap.put(transId, shareInfo);
		FileTransferAdapter.setFileGlobalArributes(transId, msgInfo, false);
		LoggerUtil.d("PTT", TAG, "retry", "transId:" + transId
				+ "uri:" + shareInfo.getPeerUri() + "filePath:"
				+ shareInfo.getFilePath() + "duration:"
				+ shareInfo.getFileDuration());
		Utils.updateMsgInfo(msgInfo);
		modifyMessageInDB(shareInfo);
	}

	/**
	 * Update message info in DB.
	 * 
	 * @param shareInfo
	 *            shareInfo to store.
	 */
	private void modifyMessageInDB(ShareInfo shareInfo) {
		// A database failure is only printed. The in-memory ShareInfo keeps its changes, and the
		// caller goes on.
		try {
			MessageLogManager.getInstance().getShareDAO().modify(shareInfo);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Add Event Listener.
	 * 
	 * @param listener
	 *            listener.
	 */
	public void addEventListener(PushToTalkEventListener listener) {
		// Registration goes straight to the adapter singleton, so these listeners receive its
		// events directly.
		PushToTalkAdapterNew.getInstance().addEventListener(listener);
	}

	/**
	 * 
	 * remove Event Listener.
	 * 
	 * @param listener
	 *            listener.
	 */
	public void removeEventListener(PushToTalkEventListener listener) {
		PushToTalkAdapterNew.getInstance().removeEventListener(listener);
	}
}
