/*
 * Resolves a file transfer id into what the UI needs: the other participant's number and display
 * name, the initiator, and the one-to-one conversation for that number. Transfer lookups go
 * through FileTransferAdapter, names through ContactManager and conversations through
 * MessageManager. isSender compares the initiator's URI with a URI built from the current account.
 */
package com.chinamobile.cmi.jego.app.file;

import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.context.ClientContext;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件传输辅助类
 *
 */
public class ConversationUtils {

	private static final String TAG = ConversationUtils.class.getSimpleName();

	/**
	 * 通过trsfId获取conversation
	 * @param dwTrsfId trsfId
	 * @return MessageConversationInfo
	 */
	public static MessageConversationInfo getConversationInfoByTrsfId(long dwTrsfId) {
		// Chains the phone number parsed from the transfer's participant URI into
		// getConversationByPhone.
		String phoneNum = getPhoneNumberFromTransferId(dwTrsfId);
		return getConversationByPhone(phoneNum);
	}

	/**
	 * 通过手机号获取conversationInfo
	 * @param phoneNum 手机号
	 * @return MessageConversationInfo
	 */
	public static MessageConversationInfo getConversationByPhone(String phoneNum){
		LoggerUtil.d("FT", TAG,"getConversationByPhone", "phoneNum=" + phoneNum);

		ContactInfo contact = ContactManager.getInstance().getContactByPhone(phoneNum);
		String aUri = URIHelper.genertateAUri(phoneNum);
		String diaplayName = null;
		// Without a saved contact, the raw number doubles as the display name.
		if(contact!=null){
			diaplayName = contact.getName();
		}else{
			diaplayName = phoneNum;
		}
		List<ParticipantInfo> participantUris = new ArrayList<ParticipantInfo>();
		// A single-participant list, so the conversation found is the one-to-one chat with this
		// number.
		participantUris.add(new ParticipantInfo(aUri, diaplayName));
		MessageConversationInfo conv = MessageManager.getInstance().getMessageConversationInfo(participantUris);

		LoggerUtil.d("FT", TAG,"getConversationByPhone", "ret " + conv);

		return conv;
	}

	/**
	 * 通过传输ID获取文件发起者信息
	 * @return 发起者信息
	 */
	public static ParticipantInfo getFileInitiatorFromTransferID(long dwTrsfId) {
		String[] outInitiatorInfo = new String[2];
		// The adapter fills slot 0 with the friendly name and slot 1 with the URI. A slot left
		// null leaves that field unset, so the result is never null but may be empty.
		FileTransferAdapter.getInstance().getInitiatorInfo(dwTrsfId, outInitiatorInfo);
		ParticipantInfo initInfo = new ParticipantInfo();
		if (outInitiatorInfo[0] != null) {
			initInfo.setFriendlyName(outInitiatorInfo[0]);
		}
		if (outInitiatorInfo[1] != null) {
			initInfo.setURI(outInitiatorInfo[1]);
			initInfo.setNumber(URIHelper.parseNumberFromUri(outInitiatorInfo[1]));
		}
		return initInfo;
	}


	/**
	 * 通过传输ID获取手机号
	 */
	public static String getPhoneNumberFromTransferId(long dwTrsfId) {
		ParticipantInfo participantInfo = FileTransferAdapter.getInstance().getParticipantInfo(dwTrsfId);
		return URIHelper.parseUriPhoneNumber(participantInfo.getURI());
	}

	/**
	 * 通过传输ID获取文件参与者显示名称
	 */
	public static String getParticipantDisplayName(long dwTrsfId) {
		ParticipantInfo participantInfo = FileTransferAdapter.getInstance().getParticipantInfo(dwTrsfId);
		String displayName = UIUtity.getParticipantDisplayName(participantInfo);
		return displayName;
	}

	/**
	 * 获取当前账号uri
	 */
	public static String getCurrentUserPaticipantUri() {
		ClientContext clientContext = ClientManager.getInstance().getCurrentContext();
		if (clientContext != null) {
			String accout = clientContext.getAccount();
			if (accout != null) {
				return URIHelper.genertateAUri(accout);
			}
		}
		// Null when there is no current context or it has no account.
		return null;
	}

	/**
	 * 判断是否是当前账号发送
	 */
	public static boolean isSender(long dwTrsfId) {
		ParticipantInfo initiator = getFileInitiatorFromTransferID(dwTrsfId);
		// equalsIgnoreCase returns false for a null argument, so with no logged-in account this is
		// always false.
		boolean isSender = initiator != null && initiator.getURI() != null && initiator.getURI().equalsIgnoreCase(getCurrentUserPaticipantUri()) ;
		return isSender;
	}
}
