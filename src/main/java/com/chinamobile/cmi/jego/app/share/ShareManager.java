/*
 * Forms the shared base for sharing managers, holding the transfer adapter and an in-memory list
 * of ShareInfo entries that subclasses read and change. send starts one transfer per conversation
 * participant. For each, it builds a ShareInfo and a PUSH_TO_TALK MessageInfo, adds the entry to
 * the list, stores the message, and notifies the activity. Peer display names come from contacts,
 * falling back to the given name and then the number. Playback hooks are empty here for subclasses
 * to override.
 */
package com.chinamobile.cmi.jego.app.share;

import android.app.Activity;

import com.chinamobile.cmi.jego.app.BaseManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.file.FileTransferAdapter;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.URIHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Share Manager.
 * 
 * 
 */
public abstract class ShareManager extends BaseManager implements
		ShareController {
	private static final String TAG = "ShareManager";
	/**
	 * share Adapter.
	 */
	protected ShareAdapter mShareAdapter;
	/**
	 * ShareInfo List.
	 */
	protected List<ShareInfo> mshareInfoList = new ArrayList<ShareInfo>();

	/**
	 * Constructor.
	 * 
	 * @param shareAdapter
	 *            shareAdapter.
	 */
	public ShareManager(ShareAdapter shareAdapter) {
		// Every later adapter call made by this class or a subclass goes through this instance.
		mShareAdapter = shareAdapter;
	}


	/**
	 * Check if shareInfo is already added.
	 * 
	 * @param filePath
	 *            filePath.
	 * @return true if added.
	 */
	public boolean checkFileIsReceiving(String filePath) {
		boolean flag = false;
		// A null path returns false. Otherwise, paths are compared without regard to case, so
		// "/A/b.amr" matches "/a/B.amr".
		if (filePath != null) {
			int size = mshareInfoList.size();
			for (int i = 0; i < size; i++) {
				ShareInfo shareInfo = mshareInfoList.get(i);
				if (shareInfo.getFilePath().equalsIgnoreCase(filePath)) {
					return true;
				}
			}
		}

		return flag;
	}

	
	/**
	 * send method.
	 * 
	 * @param conversationInfo
	 *            conversationInfo.
	 * @param pcFileName
	 *            pcFileName.
	 * @param fileDuration
	 *            fileDuration.
	 */
	public void send(MessageConversationInfo conversationInfo,
			final String pcFileName, final long fileDuration) {
		List<ParticipantInfo> listParticipantInfos = conversationInfo
				.getParticipants();
		// The participant count is read once. Each participant gets its own transfer id, ShareInfo
		// and message, so a conversation with three participants produces three entries.
		int mParticipantCount = listParticipantInfos.size();
		for (int i = 0; i < mParticipantCount; i++) {
			ParticipantInfo participantInfo = listParticipantInfos.get(i);
			String uriString = participantInfo.getURI();

			// The adapter is called before the network check, so a transfer id is obtained even
			// when the network is down.
			long dwTrsfId = mShareAdapter.send(0L, uriString,
					pcFileName, fileDuration);
			ShareInfo shareInfo = newSendInfo(dwTrsfId, pcFileName, uriString,
					conversationInfo);
			shareInfo.setFileDuration(fileDuration);

			// When there is no network, the entry is marked as failed at once, and it is still
			// listed, stored and shown. The user can then resend it through retry.
			if (!ConnectManager.getInstance().isNetAvailable()) {
				LoggerUtil.d("PTT", TAG, "send",
						"network is unavailable");
				shareInfo.setTransferStatus(TransferStatus.FILE_SEND_FAILED);
			}

			if (null != shareInfo) {
				MessageInfo messageInfo = new MessageInfo();
				messageInfo.setShareInfo(shareInfo);
				messageInfo.setDateTime(new Date());
				messageInfo.setType(MessageType.PUSH_TO_TALK);
				messageInfo.setConversationId(conversationInfo.getId());
				// Links the transfer id to its message before the entry is listed, stored or sent
				// to the activity.
				FileTransferAdapter.setFileGlobalArributes(dwTrsfId,
						messageInfo, false);
				// Adding the entry to the list lets later status callbacks from the adapter find
				// it by transfer id.
				mshareInfoList.add(shareInfo);
				// A storage failure is only printed. The activity is still told about the message.
				try {
					MessageLogManager.getInstance().addMessageInfo(messageInfo);
				} catch (Exception e) {
					e.printStackTrace();
				}
				sendNewMessageToActivity(messageInfo);
			}
			LoggerUtil.d("FT", TAG, "send", "send dwTrsfId = "
					+ dwTrsfId);
		}
	}

	/**
	 * get PeerName by Phone.
	 * @param phNumber phNumber 
	 * @param friendName friendName
	 * @return String
	 */
	protected String getPeerNameByPhone(String phNumber, String friendName) {
		String peerName = null;
		// A null or empty number returns null. Otherwise the contact's name comes first, then
		// friendName, then the number itself.
		if (phNumber != null && phNumber.length() != 0) {
			ContactInfo contactInfo = ContactManager.getInstance()
					.getContactByPhone(phNumber);
			if (contactInfo != null) {
				peerName = contactInfo.getName();
			}
			if (peerName == null) {
				peerName = friendName;
			}
			if (peerName == null) {
				peerName = phNumber;
			}
		}
		return peerName;
	}

	/**
	 * Returns null when there is no conversation. It derives the peer number from the URI and uses
	 * it both as the lookup key and as the fallback name, then reads the file's name and size from
	 * the path.
	 */
	private ShareInfo newSendInfo(long transId, String filePath,
			String peerUri, MessageConversationInfo conversationInfo) {
		ShareInfo shareInfo = null;
		String fileName = null;
		String peerName = null;
		long fileSize = 0;
		if (conversationInfo == null) {
			return shareInfo;
		}

		String peerNumber = URIHelper.parseUriPhoneNumber(peerUri);
		peerName = getPeerNameByPhone(peerNumber, peerNumber);
		// Takes the text after the last separator, so "/sdcard/ptt/a.amr" gives "a.amr". A path
		// with no separator gives index -1 + 1 = 0, which keeps the whole path.
		fileName = filePath.substring(filePath.lastIndexOf(File.separator) + 1);

		File file = new File(filePath);
		// File.length() returns 0 for a missing file, so the size is recorded as 0 rather than
		// raising an error.
		fileSize = file.length();

		Date date = new Date();
		shareInfo = new ShareInfo(fileName, filePath, peerName, peerUri,
				date, transId, fileSize, 0L, conversationInfo.getId(), 4);
		return shareInfo;
	}

	/**
	 * Method startPlay.
	 * @param activity activity
	 * @param msgInfo msgInfo
	 */
	@Override
	public void startPlay(Activity activity, MessageInfo msgInfo) {
		// empty by default
	}

	/**
	 * Method stopPlay.
	 * @param activity activity
	 * @param msgInfo msgInfo
	 * @param needAbandonAudioFocus is need abandon audio focus
	 */
	@Override
	public void stopPlay(Activity activity, MessageInfo msgInfo,
			boolean needAbandonAudioFocus) {
		// empty by default
	}
}
