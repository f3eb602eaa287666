/*
 * Connects app-level MessageInfo objects to the native messaging calls in MtcIm, MtcImLMsg and
 * MtcImDefer. It sends page, large and IP SMS messages, then copies the global message id and
 * timestamp that the stack assigned back into the MessageInfo. For a received or deferred native
 * message id, it reads the content, the participant pair and the time, and builds a MessageInfo.
 * Every getMessageInfo overload delegates to a private three-argument core that finds or creates
 * the sender participant in the message log store and links it to the conversation found by phone
 * number. The overloads differ only in how they turn the native time into a Date. Long IP SMS
 * bodies are cut into numbered base64 parts by splitIPSMS and joined again by integrateIPSMS.
 */
package com.chinamobile.cmi.jego.app.message;

import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.bean.message.ParticipantStatus;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.zenrimex.lemon.mtc.MtcIm;
import com.zenrimex.lemon.mtc.MtcImDefer;
import com.zenrimex.lemon.mtc.MtcImLMsg;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

public class MessageAdapter {
	private static final String TAG = "MessageAdapter";

	/**
	 * Created eagerly when the class loads; since the constructor is private, getInstance is the
	 * only way to reach an instance.
	 */
	private static MessageAdapter messageAdapter = new MessageAdapter();

	private static final String URI_SIP = "sip:";
	private static final String URI_SIGN = "@";

	/**
	 * msgType is passed to MtcImLMsg.send, omaIm and cpim are passed to the page-message send
	 * calls, and isRCSIM picks the pMsgSendRS path in sendMessage.
	 */
	private int msgType = 1;
	private boolean omaIm = true;
	private boolean cpim = false;

	private boolean isRCSIM = false;

	/**
	 * 禁用无参构造方法
	 * */
	private MessageAdapter() {
	}

	public static MessageAdapter getInstance() {
		return messageAdapter;
	}

	/**
	 * send message
	 * 
	 * @param receiverUri
	 *            the receiver's address uri
	 * @param message
	 *            the message body
	 * @param msgInfo
	 *            the message information
	 * @return the generated message id
	 */
	public long sendMessage(String receiverUri, String message,
			MessageInfo msgInfo, boolean reSend) {

		long messageId = 0;
		// The RCS path ignores reSend, omaIm and cpim; only the cookie, the URI and the body reach
		// the native call.
		if (isRCSIM) {
			messageId = MtcIm.pMsgSendRS(msgInfo.getId(), receiverUri, message);
		} else {
			// A resend passes the global id already stored on msgInfo, so the resent message
			// reuses that id.
			if (reSend) {
				messageId = MtcIm.pMsgSendGlobleMsgID(msgInfo.getId(),
						receiverUri, message, omaIm, cpim,
						msgInfo.getGlobalMessageId());
			} else {
				messageId = MtcIm.pMsgSend(msgInfo.getId(), receiverUri,
						message, omaIm, cpim);
			}
		}

		// isRecieving is false here, so the global id and date-time are always copied back,
		// whatever the display flag says.
		setPMsgGlobalArributes(messageId, msgInfo, false);

		LoggerUtil
				.d("IM", "MtcIm",
						isRCSIM ? " pMsgSendRS "
								: (reSend ? "pMsgSendGlobleMsgID" : "pMsgSend"),
						"(" + "dwCookie=" + msgInfo.getId() + ",pcUri="
								+ receiverUri + ",pcMsg=" + message + ")="
								+ messageId);

		return messageId;
	}

	public static void setPMsgGlobalArributes(long messageId,
			MessageInfo messageInfo, boolean isRecieving) {
		// One-element arrays act as out-parameters that the native getters fill.
		String[] sGlobalMsgId = new String[1];
		String[] sMsgDateTime = new String[1];
		boolean[] pNeedDisp = new boolean[1];
		int ret = 0;

		ret = MtcIm.pMsgGetIfNeedDisplay(messageId, pNeedDisp);
		LoggerUtil.d("IM", "MtcIm", "pMsgGetIfNeedDisplay",
				"(" + "dwMsgId=" + messageId + ")=" + ret);
		LoggerUtil
				.d("IM", "MtcIm", "pMsgGetIfNeedDisplay",
						"ret pNeedDisp=" + pNeedDisp[0]);

		// Outgoing messages always get their global fields copied. Incoming ones get them only
		// when the display query returns 0 and reports that display is needed; otherwise
		// messageInfo is left unchanged. The return codes of the two getters are only logged, so
		// whatever the arrays hold is stored either way.
		if (!isRecieving || (ret == 0 && pNeedDisp[0])) {
			ret = MtcIm.pMsgGetGlobalMsgId(messageId, sGlobalMsgId);
			LoggerUtil.d("IM", "MtcIm", "pMsgGetGlobalMsgId",
					"(" + "dwMsgId=" + messageId + ")=" + ret);
			LoggerUtil.d("IM", "MtcIm", "pMsgGetGlobalMsgId",
					"ret sGlobalMsgId=" + sGlobalMsgId[0]);

			ret = MtcIm.pMsgGetGlobalMsgDateTime(messageId, sMsgDateTime);
			LoggerUtil.d("IM", "MtcIm",
					"pMsgGetGlobalMsgDateTime",
					"(" + "dwMsgId=" + messageId + ")=" + ret);
			LoggerUtil.d("IM", "MtcIm",
					"pMsgGetGlobalMsgDateTime",
					"ret sMsgDateTime=" + sMsgDateTime[0]);

			messageInfo.setGlobalMessageId(sGlobalMsgId[0]);
			messageInfo.setGlobalMessageDateTime(sMsgDateTime[0]);
		}

	}

	/**
	 * send message
	 * 
	 * @param receiverUri
	 *            the receiver's address uri
	 * @param message
	 *            the message body
	 * @param msgInfo
	 *            the message information
	 * @return the generated message id
	 */
	public long sendLMessage(String receiverUri, String message,
			MessageInfo msgInfo) {
		// The message type argument is the msgType field.
		long messageId = MtcImLMsg.send(msgInfo.getId(), receiverUri, message,
				msgType);
		setLMsgGlobalArributes(messageId, msgInfo, false);
		LoggerUtil.d("IM", "MtcImLMsg", "send", "("
				+ "dwCookie=" + msgInfo.getId() + ",pcUri=" + receiverUri
				+ ",pcMsg=" + message + ")=" + messageId);
		return messageId;
	}

	/**
	 * set the global message id and date time of a large message
	 * 
	 */
	public static void setLMsgGlobalArributes(long messageId,
			MessageInfo messageInfo, boolean isRecieving) {
		String[] sGlobalMsgId = new String[1];
		String[] sMsgDateTime = new String[1];
		boolean[] pNeedDisp = new boolean[1];
		int ret = 0;

		ret = MtcImLMsg.getIfNeedDisplay(messageId, pNeedDisp);
		LoggerUtil.d("IM", "MtcImLMsg", "getIfNeedDisplay", "("
				+ "dwMsgId=" + messageId + ")=" + ret);
		LoggerUtil.d("IM", "MtcImLMsg", "getIfNeedDisplay",
				"ret pNeedDisp=" + pNeedDisp[0]);

		// Same rule as for page messages: sending always copies, and receiving copies only on a
		// successful query that asks for display.
		if (!isRecieving || (ret == 0 && pNeedDisp[0])) {
			ret = MtcImLMsg.getGlobalMsgId(messageId, sGlobalMsgId);
			LoggerUtil.d("IM", "MtcImLMsg", "getGlobalMsgId",
					"(" + "dwMsgId=" + messageId + ")=" + ret);
			LoggerUtil.d("IM", "MtcImLMsg", "getGlobalMsgId",
					"ret sGlobalMsgId=" + sGlobalMsgId[0]);

			ret = MtcImLMsg.getGlobalMsgDateTime(messageId, sMsgDateTime);
			LoggerUtil.d("IM", "MtcImLMsg",
					"getGlobalMsgDateTime",
					"(" + "dwMsgId=" + messageId + ")=" + ret);
			LoggerUtil.d("IM", "MtcImLMsg",
					"getGlobalMsgDateTime",
					"ret sMsgDateTime=" + sMsgDateTime[0]);

			messageInfo.setGlobalMessageId(sGlobalMsgId[0]);
			messageInfo.setGlobalMessageDateTime(sMsgDateTime[0]);
		}
	}

	/**
	 * get message information by messageId
	 * 
	 * @param messageId
	 *            the message id
	 * @return the message information
	 */
	public MessageInfo getMessageInfoByMessageId(long messageId) {
		String msgContent = MtcIm.pMsgGetContent(messageId);
		long[] secondOfDateTime = new long[1];
		// The time arrives as seconds since the epoch; the long[] overload of getMessageInfo
		// multiplies it by 1000.
		MtcIm.pMsgGetSecondOfDateTime(messageId, secondOfDateTime);
		// partp[0] is used as the participant's friendly name and partp[1] as its URI.
		String[] partp = new String[2];
		MtcIm.pMsgGetPartp(messageId, partp);
		return getMessageInfo(messageId, msgContent, partp, secondOfDateTime);
	}

	/**
	 * get message information by messageId
	 * 
	 * @param messageId
	 * @return
	 */
	public MessageInfo getLMessageInfoByMessageId(long messageId) {
		String msgContent = MtcImLMsg.getContent(messageId);
		if (msgContent != null) {
			// Large-message content is base64-decoded here without checking for the flag. The core
			// decodes again only if the decoded text still contains the base64 flag.
			msgContent = Base64Util.decodeBase64(msgContent);
		}
		// Six fields in the order year, 1-based month, day, hour, minute, second, as mergeDate
		// reads them.
		short[] dateTime = new short[6];
		MtcImLMsg.getDateTime(messageId, dateTime);
		String[] partp = new String[2];
		MtcImLMsg.getPartp(messageId, partp);
		return getMessageInfo(messageId, msgContent, partp, dateTime);
	}

	/**
	 * check whether the number is the customer service number
	 * 
	 * @param phoneNum
	 * @return
	 */
	private boolean checkNicoSerNum(String phoneNum) {
		boolean result = false;
		String ricoNumber = ConfigurationManager.getInstance().getRicoNumber();
		// Returns true only when both the configured number and phoneNum are non-null and exactly
		// equal.
		if (ricoNumber == null || phoneNum == null
				|| !ricoNumber.equals(phoneNum)) {
			return result;
		}
		return true;
	}

	/**
	 * judge phone number
	 * 
	 * @param args
	 * @param phoneNum
	 * @param message
	 */
	private void isPhoneNum(Boolean args, String phoneNum, MessageInfo message) {
		// For a number that is not the service number, true in args changes the type from IM to
		// SMS and false only logs. For the service number, the IM type set by the core is kept.
		if (!checkNicoSerNum(phoneNum)) {
			if (args) {
				message.setType(MessageType.SMS);
			} else {
				printExcaptionInfo();
			}
		} else {
			LoggerUtil.d("IM", TAG, "isPhoneNum",
					"customer service");
		}
	}

	private void printExcaptionInfo() {
		LoggerUtil.d("IM", TAG, "printExcaptionInfo", "");
	}

	/**
	 * build the message information
	 * 
	 * @param args
	 * @return the message information
	 */
	public MessageInfo mergeMessageInfo(Object[] args) {
		// args must hold, in order: a Long message id, the content, the partp pair, a long[] of
		// epoch seconds, a Boolean SMS flag and the global id string.
		MessageInfo message = getMessageInfo((long) args[0], (String) args[1],
				(String[]) args[2], (long[]) args[3]);
		String participant = "";
		String phoneNum = "";
		// Only a non-blank participant URI in partp[1] is parsed for a phone number; blank or
		// unparsable values just log and leave the type as IM.
		if (((String[]) args[2])[1].trim().length() > 0) {
			participant = ((String[]) args[2])[1].trim();
			LoggerUtil.d("IM", TAG, "mergeMessageInfo",
					"participant=" + participant);
			phoneNum = URIHelper.parseUriPhoneNumber(participant);
			if (phoneNum == null || "".equals(phoneNum)) {
				printExcaptionInfo();
			} else {
				isPhoneNum((Boolean) args[4], phoneNum, message);
			}
		} else {
			printExcaptionInfo();
		}
		// A null display name falls back to "unknown".
		String peerName = UIUtity.getParticipantDisplayName(message.getSender());
		if (peerName == null) {
			peerName = "unknown";
		}
		message.setSenderName(peerName);

		// The global id comes from args and replaces anything set earlier.
		message.setGlobalMessageId((String) args[5]);
		return message;
	}

	/**
	 * build the message information
	 * 
	 * @param messageId
	 * @param msgContent
	 * @param partp
	 * @return
	 */
	private MessageInfo getMessageInfo(long messageId, String msgContent,
			String[] partp) {
		MessageInfo messageInfo = new MessageInfo();

		// Decoding happens only when the content contains the flag string from Base64Util; null
		// content stays null.
		boolean hasBase64 = msgContent == null ? false : msgContent
				.contains(Base64Util.getBase64Flag()) ? true : false;

		messageInfo.setContent(hasBase64 ? Base64Util.decodeBase64(msgContent)
				: msgContent);
		messageInfo.setType(MessageType.IM);

		// The conversation is chosen by the phone number in the URI, and the participant is then
		// looked up by that conversation's id and the full URI.
		String pNumber = URIHelper.parseUriPhoneNumber(partp[1]);
		MessageConversationInfo messageConversationInfo = Utils
				.getConversationByPhone(pNumber);
		ParticipantInfo participantInfo = MessageLogManager.getInstance()
				.getParticipantDAO()
				.find(messageConversationInfo.getId(), partp[1]);

		// A new participant goes into the conversation's in-memory list (a list is created if
		// there is none), is added to the store, and the conversation is then modified in the
		// store. Store failures are only printed, so the MessageInfo is still built and returned.
		if (participantInfo == null) {
			participantInfo = new ParticipantInfo();
			participantInfo.setFriendlyName(partp[0]);
			participantInfo.setStatus(ParticipantStatus.Online);
			participantInfo.setURI(partp[1]);
			participantInfo.setNumber(URIHelper.parseNumberFromUri(partp[1]));
			participantInfo.setConversationId(messageConversationInfo.getId());

			List<ParticipantInfo> participants = messageConversationInfo
					.getParticipants();

			if (participants != null) {
				participants.add(participantInfo);
			} else {
				List<ParticipantInfo> participants2 = new ArrayList<ParticipantInfo>();

				participants2.add(participantInfo);

				messageConversationInfo.setParticipants(participants2);
			}

			try {
				MessageLogManager.getInstance().getParticipantDAO()
						.add(participantInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				MessageLogManager.getInstance().getConversationDAO()
						.modify(messageConversationInfo);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// For a known participant, the name, URI, number and conversation are overwritten with
			// the latest values and the status is set to Online before the stored row is modified.
			participantInfo.setFriendlyName(partp[0]);
			participantInfo.setStatus(ParticipantStatus.Online);
			participantInfo.setURI(partp[1]);
			participantInfo.setNumber(URIHelper.parseNumberFromUri(partp[1]));
			participantInfo.setConversationId(messageConversationInfo.getId());

			try {
				MessageLogManager.getInstance().getParticipantDAO()
						.modify(participantInfo);
			} catch (RCSException e) {
				e.printStackTrace();
			}
		}
		messageInfo.setSender(participantInfo);
		messageInfo.setConversationId(messageConversationInfo.getId());
		messageInfo.setMessageId(messageId);
		String peerName = UIUtity.getParticipantDisplayName(participantInfo);
		if (peerName == null) {
			peerName = "unknown";
		}
		messageInfo.setSenderName(peerName);
		return messageInfo;
	}

	/**
	 * 
	 * @param messageId
	 * @param msgContent
	 * @param partp
	 * @param dateTime
	 * @return
	 */
	public MessageInfo getMessageInfo(long messageId, String msgContent,
			String[] partp, short[] dateTime) {
		MessageInfo msgInfo = getMessageInfo(messageId, msgContent, partp);
		// mergeDate turns the six-field array into epoch milliseconds in the default time zone.
		msgInfo.setDateTime(new Date(mergeDate(dateTime)));
		return msgInfo;
	}

	/**
	 * 
	 * @param messageId
	 * @param msgContent
	 * @param partp
	 * @param secondOfDateTime
	 * @return
	 */
	public MessageInfo getMessageInfo(long messageId, String msgContent,
			String[] partp, long[] secondOfDateTime) {
		MessageInfo msgInfo = getMessageInfo(messageId, msgContent, partp);
		// Seconds become milliseconds, for example 1500000000 gives 1500000000000L.
		msgInfo.setDateTime(new Date(secondOfDateTime[0] * 1000L));
		return msgInfo;
	}

	/**
	 * 
	 * @param msgsId
	 * @return
	 */
	public List<MessageInfo> getDeferMessages(long msgsId) {
		List<MessageInfo> messageInfos = new ArrayList<MessageInfo>();
		// The defer list size sets the loop range, and each index is mapped to its own native
		// message id in getDeferMessage.
		int messageSize = MtcImDefer.msgsGetSize(msgsId);
		for (int i = 0; i < messageSize; i++) {
			messageInfos.add(getDeferMessage(i, msgsId));
		}
		return messageInfos;
	}

	/**
	 * build the message information
	 * 
	 * @param location
	 * @param deferId
	 * @return
	 */
	private MessageInfo getDeferMessage(int location, long deferId) {
		// Content, date-time and participants are read with both the defer list id and the message
		// id, then built like any received message.
		long messageId = MtcImDefer.msgsGetMsg(deferId, location);
		String msgContent = MtcImDefer.msgGetContent(deferId, messageId);
		short[] dateTime = new short[6];
		MtcImDefer.msgGetDateTime(deferId, messageId, dateTime);
		String[] partp = new String[2];
		MtcImDefer.msgGetPartp(deferId, messageId, partp);
		return getMessageInfo(messageId, msgContent, partp, dateTime);

	}

	/**
	 * set the IP-SM-GW scheme
	 * 
	 * @param dwIpSmGwScheme
	 */
	public void setIpSmGwScheme(long dwIpSmGwScheme) {
		MtcIm.pMsgSetIpSmGwScheme(dwIpSmGwScheme);
	}

	/**
	 * send RCSM IP SMS
	 * 
	 * @param receiverUri
	 * @param messageBody
	 * @param messageInfo
	 * @return
	 */
	public long sendMessageX(String receiverUri, String messageBody,
			MessageInfo messageInfo) {
		LoggerUtil.d("IM", TAG, "sendMessageX", "receiverUri="
				+ receiverUri + ",messageBody=" + messageBody + ",dwCookie="
				+ messageInfo.getId());
		// The four boolean options of pMsgSendX are all passed as true; the returned id is not
		// stored here.
		return MtcIm.pMsgSendX(messageInfo.getId(), receiverUri, messageBody,
				true, true, true, true);
	}

	/**
	 * whether the message has an RCS SMS
	 * 
	 * @param dwMsgId
	 * @return
	 */
	public boolean getHasRcsSms(long dwMsgId) {
		return MtcIm.pMsgHasRcsSms(dwMsgId);
	}

	/**
	 * get system IM
	 * 
	 * @param dwMsgId
	 * @return
	 */
	public boolean getIfSystemIm(long dwMsgId) {
		boolean[] pIsSystem = new boolean[1];
		boolean ret = false;
		int res = MtcIm.pMsgGetIfSystemIm(dwMsgId, pIsSystem);
		LoggerUtil.d("IM", "MtcIm", "pMsgGetIfSystemIm",
				"(" + "dwMsgId=" + dwMsgId + ")=" + res);
		// Returns true only when the query returns 0 and the flag is set; any non-zero result
		// gives false.
		if (res == 0) {
			if (pIsSystem[0]) {
				ret = pIsSystem[0];
			}

		}

		LoggerUtil.d("IM", TAG, "getIfSystemIm", "ret " + ret);
		return ret;
	}

	/**
	 * get user uri
	 * 
	 * @param userId
	 *            userId
	 * @return the user's address uri
	 */
	public String getUri(String userId) {
		// For example, userId "123" gives "sip:123@" followed by the domain from URIHelper.
		return URI_SIP + userId + URI_SIGN + URIHelper.getDomainName();
	}

	/**
	 * 
	 * @param messageBody
	 * @param imdnList
	 * @return the splitted messages
	 */
	public List<String> splitIPSMS(String messageBody, List<String> imdnList) {
		List<String> listContent = new ArrayList<String>();
		Random random = new Random();
		// One random reference number is shared by every part of a body so the parts can be
		// grouped again.
		long refNum = random.nextLong();
		StringBuffer s;
		// getBytes uses the platform default charset, and the 140 and 133 limits count bytes, not
		// characters.
		byte[] contents = messageBody.getBytes();
		// Bodies of up to 140 bytes are returned as they are, with no IMDN id added. Longer bodies
		// are cut into parts of at most 133 bytes, each ending on a whole character.
		if (contents.length > 140) {
			int messageBodyLength = 0;
			// The first pass only counts parts. For example, 300 one-byte characters give cuts of
			// 133, 133 and 34, so messageBodyLength is 3.
			for (int pos = 0; pos < contents.length; messageBodyLength++) {
				pos += utf8CutLength(contents, pos, 133);
			}
			int offset = 0;

			for (int i = 0; i < messageBodyLength; i++) {
				// Each part gets its own IMDN id, which is added to imdnList in part order only
				// after the part itself has been added.
				String imdnMessageId = MessageManager.getInstance()
						.getImdnMessageId();
				byte[] buf;
				// The last part takes what remains: contents.length - offset.
				if (i == messageBodyLength - 1) {
					buf = BytesHelper.cutBytes(contents, offset,
							contents.length - offset);
				} else {
					buf = BytesHelper.cutBytes(contents, offset,
							utf8CutLength(contents, offset, 133));
				}
				// The offset moves by the real cut length, so the next part starts on a character
				// boundary.
				offset += buf.length;

				s = new StringBuffer();

				// Each part carries IMDN and extension headers, then a blank line, then the base64
				// body. integrateIPSMS later finds the sequence number between the CurrentSeqNum
				// header and the blank line before Content-Type.
				s.append("NS: imdn <urn:ietf:params:imdn>\r\n");
				s.append("imdn.Message-ID: " + imdnMessageId + "\r\n");
				MessageManager.getInstance();
				s.append("DateTime: "
						+ MessageManager.getSystemDateTime()
						+ "\r\n");
				if (MessageManager.getInstance().getSmsDeliverynotification()) {
					s.append("imdn.Disposition-Notification: positive-delivery, negative-delivery\r\n");
				}
				s.append("NS: IPSMSExt<http://www.huawei.com/ipsmsExtensions/\r\n");
				s.append("IPSMSExt.RefNum: " + refNum + "\r\n");
				s.append("IPSMSExt.TotalNum: " + messageBodyLength + "\r\n");
				// Sequence numbers are 1-based, from 1 to TotalNum.
				s.append("IPSMSExt.CurrentSeqNum: " + (i + 1) + "\r\n");
				s.append("\r\n");

				s.append("Content-Type: text/plain;charset=UTF-8\r\n");
				// The byte slice is turned back into a String with the default charset and then
				// base64-encoded.
				s.append(Base64Util.encodeBase64(new String(buf)));

				try {
					listContent.add(new String(s.toString().getBytes(), "UTF-8"));
					imdnList.add(imdnMessageId);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			listContent.add(messageBody);
		}
		return listContent;
	}

	/**
	 * Returns how many bytes, at most max, can be taken from start without splitting a UTF-8
	 * sequence. If the byte just past the cut is a continuation byte (10xxxxxx), the cut steps
	 * back. For example, with three-byte characters from 0 and max 133, byte 133 is a
	 * continuation, so the cut shrinks to 132, where a lead byte begins. If stepping back reaches
	 * 0, the full length is returned so the caller always advances. At the array's end no check is
	 * needed.
	 */
	private static int utf8CutLength(byte[] bytes, int start, int max) {
		int len = Math.min(max, bytes.length - start);
		int cut = len;
		if (start + cut < bytes.length) {
			while (cut > 0 && (bytes[start + cut] & 0xC0) == 0x80) {
				cut--;
			}
		}
		return cut > 0 ? cut : len;
	}

	/**
	 * @param messageBody
	 * @return
	 * @throws NumberFormatException
	 * @throws IOException
	 */
	public String integrateIPSMS(List<String> messageBody)
			throws NumberFormatException, IOException {
		// Each list element counts as one part, so the list size is taken as the total and sets
		// the valid sequence range.
		int totalNum = messageBody.size();
		String[] messageBodys = new String[totalNum];
		int startCurrentSeqNum = 0;
		int endCurrentSeqNum = 0;
		String bodyStr;
		for (int i = 0; i < totalNum; i++) {
			bodyStr = messageBody.get(i);
			if (bodyStr.contains("IPSMSExt.RefNum: ")) {
				startCurrentSeqNum = bodyStr
						.indexOf("\r\nIPSMSExt.CurrentSeqNum: ");
				endCurrentSeqNum = bodyStr
						.indexOf("\r\n\r\nContent-Type: text/plain;charset=UTF-8\r\n");
				int seqNumStart = startCurrentSeqNum
						+ "\r\nIPSMSExt.CurrentSeqNum: ".length();
				// Elements without the sequence header, or whose end marker comes before the
				// number, are skipped. A non-numeric number throws NumberFormatException to the
				// caller.
				if (startCurrentSeqNum < 0 || endCurrentSeqNum < seqNumStart) {
					continue;
				}
				int currentSeqNum = Integer.valueOf(
						bodyStr.substring(seqNumStart, endCurrentSeqNum))
						.intValue();
				if (currentSeqNum < 1 || currentSeqNum > totalNum) {
					continue;
				}
				// Each decoded part is stored at slot seqNum-1, so parts that arrive out of order
				// are joined in sequence.
				messageBodys[currentSeqNum - 1] = Base64Util
						.decodeBase64(bodyStr);
			}
		}
		StringBuffer s = new StringBuffer();

		for (int i = 0; i < totalNum; i++) {
			s.append(messageBodys[i]);
		}
		return s.toString();
	}

	/**
	 * send RCSM SMS
	 * 
	 * @param participant
	 * @param messageInfo
	 * @param hasExisted
	 * @return
	 */
	public long sendIPRCSSMS(ParticipantInfo participant,
			MessageInfo messageInfo, boolean hasExisted) {
		long msgDbId;
		if (hasExisted) {
			// State 1 is set before the record is saved or updated, on both paths.
			messageInfo.setState(1);
			msgDbId = Utils.updateMsgInfo(messageInfo);
		} else {
			messageInfo.setState(1);
			msgDbId = Utils.saveMsgInfo(messageInfo);
		}

		// A database id of 0 is treated as failure: nothing is sent and 0 is returned.
		if (msgDbId != 0L) {
			String messageBody = MessageManager.structureMessageBody(
					messageInfo.getContent(), "", true);
			long messageId = sendMessageX(participant.getURI(), messageBody,
					messageInfo);
			LoggerUtil.d("IM", TAG, "sendIPRCSSMS", "msgId="
					+ messageId);
			messageInfo.setMessageId(messageId);
			// A second update stores the native message id returned by the send.
			Utils.updateMsgInfo(messageInfo);
		}
		return msgDbId;
	}

	/**
	 * @param content
	 * @return
	 */
	public static String getContentType(String content) {
		// The text up to and including the first "Content-Type: text/plain" followed by a blank
		// line is dropped; content without that marker is returned unchanged.
		if (content.contains("Content-Type: text/plain" + "\r\n\r\n")) {
			int startPos = content.indexOf("Content-Type: text/plain"
					+ "\r\n\r\n"); // distraction data title
			content = content.substring(startPos
					+ ("Content-Type: text/plain" + "\r\n\r\n").length());
		}
		return content;
	}

	/**
	 * deal with dateTime
	 * 
	 * @param dateTime
	 * @return
	 */
	public long mergeDate(short[] dateTime) {
		StringBuilder sb = new StringBuilder();
		// The fields are logged joined by dashes, for example "1-2-3-" for the first three fields.
		for (Short temp : dateTime) {
			sb.append(temp).append("-");
		}
		LoggerUtil.d("IM", TAG, "mergeDate", sb.toString());
		Calendar calendar = new GregorianCalendar();
		// The month is 1-based in the array and 0-based in Calendar, so a value of 1 becomes
		// Calendar month 0, January.
		calendar.set(dateTime[0], dateTime[1] - 1, dateTime[2]);
		calendar.set(Calendar.HOUR_OF_DAY, dateTime[3]);
		calendar.set(Calendar.MINUTE, dateTime[4]);
		calendar.set(Calendar.SECOND, dateTime[5]);
		return calendar.getTimeInMillis();
	}

}
