/*
 * Manages instant-message sessions on top of the native MtcImSess and MtcPartp calls. It opens
 * one-to-one and group sessions, adds participants, ends sessions, and reacts to session callbacks
 * delivered through EventDispatcher. Group sessions, and one-to-one sessions opened by
 * estabWithMessage, are kept in SessionCache keyed by session id and found by conversation id.
 * One-to-one sessions opened with estabM or looked up in callbacks are kept in
 * SessionCacheOne2One, keyed by the phone number parsed from the peer URI. Callbacks pass the
 * accept(int) filter into onEvent, whose handlers update session state, settle message states
 * through MessageManager and Utils, store notice messages and notify ConversationListeners.
 */
package com.chinamobile.cmi.jego.app.message;

import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.bean.message.ParticipantStatus;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcImSess;
import com.zenrimex.lemon.mtc.MtcPartp;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Serves both as the public session API and as an RCSEventListener. The package-private
 * accept(long) ends an SDK invitation, while the overriding accept(int) only filters event codes.
 */
public class SessionManager implements RCSEventListener {
	public static final String TAG = "SessionManager";
	public static final String IM_LOG_TAG = "Message";

	/**
	 * Created lazily in getInstance, which is synchronized so that concurrent first calls cannot
	 * build two managers.
	 */
	private static SessionManager sInstance = null;

	/**
	 * Both cache fields are set once in the constructor from the caches' getInstance methods and
	 * are only read after that.
	 */
	private SessionCache sessionCache = null;
	private SessionCacheOne2One sessionCacheOne2One = null;

	/**
	 * The set of registered ConversationListeners, changed through registerListener and
	 * unregisterListener.
	 */
	private final ListenerProxy<ConversationListener> listenerProxy = new ListenerProxy<ConversationListener>(
			ConversationListener.class);
	/**
	 * Handlers call onParticipantChange, onCancel and onRelease on this one object, which
	 * listenerProxy creates, instead of walking the listeners themselves.
	 */
	private final ConversationListener eventListener = listenerProxy
			.createProxyListener();

	/**
	 * Private, so instances come only from getInstance.
	 */
	private SessionManager() {
		initReportConfig();
		sessionCache = SessionCache.getInstance();
		sessionCacheOne2One = SessionCacheOne2One.getInstance();
	}

	public static synchronized SessionManager getInstance() {

		if (sInstance == null) {
			sInstance = new SessionManager();
		}
		return sInstance;
	}

	/**
	 * Until this registration runs, onEvent receives no callbacks. unregisterEventDispatcher
	 * undoes it.
	 */
	public void registerEventDispatcher() {

		EventDispatcher.getInstance().registerEventDispatcher(this);
	}

	public void unregisterEventDispatcher() {

		EventDispatcher.getInstance().unregisterEventDispatcher(this);
	}

	/**
	 * estab with message.
	 * 
	 * @param conversation
	 * @param cookie
	 * @param topic
	 * @param message
	 * @param hasExisted
	 */
	public void estabWithMessage(MessageConversationInfo conversation,
			long cookie, String topic, MessageInfo message, boolean hasExisted) {
		LoggerUtil.d("IM", TAG, "estabWithMessage",
				"conversation=" + conversation + ",cookie=" + cookie
						+ ",topic=" + topic + ",message=" + message
						+ ",hasExisted=" + hasExisted);
		// The cached session for the conversation selects the path. CONNECTED sends at once
		// through MessageManager. CONNECTING only stores the message with state 0 so it waits for
		// the session. No session, or any other state, tries to open a new session.
		Session session = sessionCache.getSessionByConversationId(conversation
				.getId());
		if (session != null && session.getState() == Session.State.CONNECTED) {
			MessageManager.getInstance().sendMessage(message, hasExisted);
		} else if (session != null && session.getState() == Session.State.CONNECTING) {
			// hasExisted chooses between updating the already stored message and inserting it as
			// new.
			message.setState(0);
			if(hasExisted){
				Utils.updateMsgInfo(message);
			}else{
				Utils.saveMsgInfo(message);
			}
		} else {
			// estab session.
			List<ParticipantInfo> participants = conversation
					.getParticipants();
			long sessId = 0;
			// Only non-group conversations call estab, using the first participant's URI. For a
			// group conversation sessId stays 0 and the failure branch below runs.
			if (!UIUtity.isGroupConversation(conversation)) {
				sessId = MtcImSess.estab(cookie, topic, participants.get(0)
						.getURI());

				LoggerUtil.d(
						"IM",
						"MtcImSess",
						"estab",
						"(dwCookie=" + cookie + ",pcSubject=" + topic
								+ ",pcUri=" + participants.get(0).getURI()
								+ ")=" + sessId);
			}

			// if estab success
			if (sessId > 0) {
				// The new session is cached as CONNECTING. Later messages for this conversation
				// therefore take the store-only branch above until the state changes, for example
				// in ready or handleSessionAccept.
				Session session1 = new Session(sessId, false, conversation,
						Session.State.CONNECTING);
				session1.setType(MessageSessionType.OnetoOne);
				sessionCache.add(session1);

				message.setState(0);
				if(hasExisted){
					Utils.updateMsgInfo(message);
				}else{
					Utils.saveMsgInfo(message);
				}
			} else {
				// change message state to fails, and send message failed intent
				message.setState(3);
				// The row id returned by update or save identifies the message in the send-failure
				// intent.
				long msgDBID;
				if(hasExisted){
					msgDBID = Utils.updateMsgInfo(message);
				}else{
					msgDBID = Utils.saveMsgInfo(message);
				}
				Utils.sendMessageSendFailIntent(ConfigurationManager
						.getInstance().getContext(), msgDBID);
			}
		}
	}
 
	/**
	 * Opens a one-to-one session that carries the first message in the same request. The content
	 * is Base64-encoded and prefixed with a plain-text Content-Type header line, and the SDK
	 * writes the new session id and message id into the one-element arrays.
	 */
	public void estabM(String uri, MessageInfo message,MessageConversationInfo conversationInfo) {
		long[] lASessId = new long[1];
		long[] lAMsgId = new long[1];
		String content=message.getContent();
		content = Base64Util.encodeBase64(content);
		content="Content-Type:text/plain;charset=UTF-8\r\n"+content;
		long result = MtcImSess.estabM(0, "", uri, lASessId,
				 content, lAMsgId);
		LoggerUtil.d("IM", MtcImSess.class.getSimpleName(), "estabM", "(uri="
				+ uri + ",pcMsg=" + content + ")="
				+ result);
		// A result of 0 means success here, unlike estab, where success is a positive session id.
		if (result == 0)
		{
			// With isRecieving false, set1V1MessageGlobalArributes copies the global id and time
			// without checking the display flag, so the stored state-1 message carries them.
			message.setState(1);
			set1V1MessageGlobalArributes(lASessId[0], lAMsgId[0], message, false);
			Utils.saveOrUpdate(message);
			// The peer's number is the SessionCacheOne2One key that the callback handlers later
			// rebuild from the session's URI.
			String phoneNum = URIHelper.parseNumberFromUri(uri);
			Session session = new Session(lASessId[0], MessageSessionType.OnetoOne, 
					Session.State.CONNECTING, Session.SessionType.SEND);
			session.setConversation(conversationInfo);
			session.addSentLocalId(message.getId());
			// If a receive session from the same number is cached, it is declined at the SDK and
			// removed before the new send session is added under that number.
			Session receiveSession = sessionCacheOne2One.getReceiveSession(phoneNum);
			if(receiveSession != null)
			{
				MtcImSess.decline(receiveSession.getId());
				sessionCacheOne2One.remove(phoneNum, receiveSession.getId());
			}
			sessionCacheOne2One.add(phoneNum, session);
		}else
		{
		    	// On failure the message is stored with state 3 and a send-failure intent is sent
		    	// with its id.
		    	message.setState(3);
			Utils.saveMsgInfo(message);
			Utils.sendMessageSendFailIntent(
					ConfigurationManager.getInstance().getContext(), message.getId());
		}
	}

	/**
	 * add participant in one2n session.
	 * 
	 * @param conversation
	 * @param newParticipants
	 * @return
	 */
	public boolean addParticaipants(MessageConversationInfo conversation,
			List<ParticipantInfo> newParticipants) {
		LoggerUtil.d("IM", TAG, "addParticaipants",
				"conversation=" + conversation + ",newParticipants="
						+ newParticipants);
		// A session id of 0 makes the method return false without calling the SDK.
		long sessId = sessionCache.getSessionByConversationId(
				(conversation.getId())).getId();
		boolean flag = true;
		if (sessId == 0) {
			return false;
		}
		// result starts at 1, so an empty participant list makes the method return false.
		int result = 1;

		int size = newParticipants.size();
		LoggerUtil.d("IM", null, null, "participants'size="
				+ size);
		if (size > 0) {
			// One participant is added directly. Several are added one URI at a time, and the
			// returned flag reflects only the last addPartp call. For example, with three URIs
			// where the first call fails and the last returns 0, the method returns true.
			if (size == 1) {
				// 直接add
				result = MtcImSess.addPartp(sessId, newParticipants.get(0)
						.getURI());
				LoggerUtil.d(
						"IM",
						"MtcImSess",
						"addPartp",
						"(dwSessId=" + sessId + ",pcUri="
								+ newParticipants.get(0).getURI() + ")="
								+ result);
			} else {
				// The SDK participant list built here is deleted with lstDelete after the loop, so
				// it does not outlive this call.
				long participantListId = Utils
						.convertToSDKParticipantList(newParticipants);
				int j = newParticipants.size();
				for (int i = 0; i < j; i++) {
					String uri = newParticipants.get(i).getURI();
					result = MtcImSess.addPartp(sessId, uri);
					LoggerUtil.d(
							"IM",
							"MtcImSess",
							"addPartp",
							"(dwSessId=" + sessId + ",pcUri=" + uri + ")="
									+ result);
				}
				long deleteResult = MtcPartp.lstDelete(participantListId);
				LoggerUtil.d("IM",
						"MtcPartp", "lstDelete",
						"(dwLstId=" + participantListId + ")=" + deleteResult);
			}
		}

		flag = result == 0;
		return flag;
	}

	/**
	 * extend 1:1 session to one2n.
	 * 
	 * @param one2OneConversation
	 *            end old 1:1 conversation.
	 * @param newConversation
	 * @param newParticipants
	 * @param cookie
	 * @return
	 */
	public long extend(MessageConversationInfo one2OneConversation,
			MessageConversationInfo newConversation,
			List<ParticipantInfo> newParticipants, long cookie) {

		LoggerUtil.d("IM", TAG, "extend",
				"one2OneConversation=" + one2OneConversation
						+ ",newConversation=" + newConversation
						+ ",newParticipants=" + newParticipants + ",cookie="
						+ cookie);
		// Returns the new group session id, or 0 when no session id is cached for the old
		// conversation or when the SDK extend call returns 0.
		long result = 0;
		long connectedSessionId = sessionCache.getSessionByConversationId(
				(one2OneConversation.getId())).getId();
		if (connectedSessionId == 0) {
			return result;
		}

		long participantListId = Utils
				.convertToSDKParticipantList(newParticipants);
		long sessionId = MtcImSess.extend(0, connectedSessionId,
				participantListId);
		LoggerUtil.d("IM", "MtcImSess",
				"extend", "(dwCookie=0,dwOne2OneSessId=" + connectedSessionId
						+ ",dwPartpLstId=" + participantListId + ")="
						+ sessionId);

		// On success the one-to-one entry is removed from SessionCache and replaced by a
		// CONNECTING OnetoN session for newConversation. The participant list is deleted in either
		// case.
		if (sessionId != 0) {
			sessionCache.removeSessionByConversationId(one2OneConversation
					.getId());

			Session session = new Session(sessionId, false, newConversation,
					Session.State.CONNECTING);
			session.setType(MessageSessionType.OnetoN);
			sessionCache.add(session);
			result = sessionId;
		}
		int delResult = MtcPartp.lstDelete(participantListId);
		LoggerUtil.d("IM", "MtcPartp",
				"lstDelete", "(dwLstId=" + participantListId + ")="
						+ delResult);
		return result;
	}

	public synchronized void registerListener(ConversationListener listener) {

		listenerProxy.add(listener);
	}

	public synchronized void unregisterListener(ConversationListener listener) {

		listenerProxy.remove(listener);
	}

	public boolean cancel(long sessId) {

		// release runs whatever the SDK returns, so the cached session is dropped even when cancel
		// fails. Only a result of 0 gives true.
		int result = MtcImSess.cancel(sessId);
		LoggerUtil.d("IM", "MtcImSess",
				"cancel", "(dwSessId=" + sessId + ")=" + result);
		release(sessId);
		return result == 0;
	}

	boolean accept(long sessId) {

		// Unlike cancel and reject, the cached session is kept on success and waits for ready or
		// the accepted callback. It is released only when the SDK call fails.
		int result = MtcImSess.accept(sessId);
		LoggerUtil.d("IM", "MtcImSess",
				"accept", "(dwSessId=" + sessId + ")=" + result);
		if (result != 0) {
			release(sessId);
		}
		return result == 0;
	}

	boolean reject(long sessId) {

		int result = MtcImSess.reject(sessId);
		LoggerUtil.d("IM", "MtcImSess",
				"reject", "(dwSessId=" + sessId + ")=" + result);
		release(sessId);
		return result == 0;
	}

	/**
	 * Marks the cached session CONNECTED. An id that SessionCache does not know is passed to
	 * release, which then only removes it from the cache.
	 */
	void ready(long sessId) {
		LoggerUtil.d("IM", TAG, "ready", "sessId=" + sessId);
		Session session = sessionCache.getSession(sessId);
		if (session != null) {
			session.setState(Session.State.CONNECTED);
		} else {
			release(sessId);
			LoggerUtil.e("IM", null, null,
					"get session from sessionCache is null");
		}
	}

	/**
	 * Acts only on SessionCache. Entries in SessionCacheOne2One are removed by the callback
	 * handlers instead.
	 */
	void release(long sessId) {
		LoggerUtil.d("IM", TAG, "release", "sessId="
				+ sessId);
		Session session = sessionCache.getSession(sessId);
		if (session != null) {
			MessageConversationInfo conversation = session
					.getConversation();
			// For a session in sessionCache, message states are checked before the entry is
			// removed.
			Utils.checkMsgStateForReleaseConversation(conversation, session);
		}
		// Removal runs even when no session was cached for the id.
		sessionCache.remove(sessId);
	}

	public boolean leave(long sessId) {

		int result = MtcImSess.leave(sessId);
		LoggerUtil.d("IM", "MtcImSess",
				"leave", "(dwSessId=" + sessId + ")=" + result);
		release(sessId);
		return result == 0;
	}

	/**
	 * Makes the same SDK call as leave but leaves the cached session in place for the caller to
	 * remove.
	 */
	public boolean leaveSess(long sessId) {

		int result = MtcImSess.leave(sessId);
		LoggerUtil.d("IM", "MtcImSess",
				"leave", "(dwSessId=" + sessId + ")=" + result);
		return result == 0;
	}

	/**
	 * Removes the cache entry directly rather than through release, so message states are not
	 * checked.
	 */
	public void decline(long sessId) {

		int result = MtcImSess.decline(sessId);
		LoggerUtil.d("IM", "MtcImSess",
				"decline", "(dwSessId=" + sessId + ")=" + result);

		sessionCache.remove(sessId);
	}

	/**
	 * Returns the message id that the SDK wrote into the out array, or 0 if it wrote nothing. The
	 * call's return code is only logged.
	 */
	public long getIvtMsg(long sessId) {

		long[] pdwMsgId = new long[1];

		long res = MtcImSess.getIvtMsg(sessId, pdwMsgId);
		LoggerUtil.d("IM", "MtcImSess",
				"getIvtMsg", "(dwSessId=" + sessId + ")=" + res);
		LoggerUtil.d("IM", "MtcImSess",
				"getIvtMsg", "ret msgId=" + pdwMsgId[0]);
		return pdwMsgId[0];
	}

	/**
	 * Leaves the session at the SDK and drops it from SessionCache without release, so no
	 * message-state check runs.
	 */
	public void deleteConversation(long sessId) {
		LoggerUtil.d("IM", TAG, "deleteConversation",
				"sessId=" + sessId);
		int result = MtcImSess.leave(sessId);
		LoggerUtil.d("IM", "MtcImSess",
				"leave", "(dwSessId=" + sessId + ")=" + result);
		sessionCache.remove(sessId);
	}

	/**
	 * Chooses how to end a session by its state. CONNECTED leaves. CONNECTING rejects when this
	 * side was invited and cancels otherwise. Any other state does nothing, and each of the three
	 * calls also releases the cached session.
	 */
	void end(long sessId) {

		Session session = sessionCache.getSession(sessId);
		Session.State state = session.getState();
		if (state == Session.State.CONNECTED) {
			leave(sessId);
		} else if (state == Session.State.CONNECTING) {
			if (session.isInvitee()) {
				reject(sessId);
			} else {
				cancel(sessId);
			}
		}
	}

	private void handleSessionParticipantsUpdate(long sessId,
			long participantListId, int updateType) {
		LoggerUtil.d("IM", TAG,
				"handleSessionParticipantsUpdate", "sessId=" + sessId
						+ ",participantListId=" + participantListId
						+ ",updateType=" + updateType);
		// The list that gets processed is fetched for the session with getPartpLstId. A fetched id
		// of 0 skips all processing.
		long partpLstId = MtcImSess.getPartpLstId(sessId);
		LoggerUtil.d("IM", "MtcImSess",
				"getPartpLstId", "(dwSessId=" + sessId + ")=" + partpLstId);
		if (partpLstId != 0) {
			// SDK partpLstId可能为0
			Session session = sessionCache.getSession(sessId);
			if (session != null && session.getConversation() != null) {
				long conversationId = session.getConversation().getId();
				LoggerUtil.d("IM", TAG,
						"handleSessionParticipantsUpdate",
						"process one2n conversation update,convesationId="
								+ conversationId);
				// The conversation is restored first, so participant rows saved below belong to a
				// conversation that has a database row.
				restoreConversationIfDelete(session);
				List<ParticipantInfo> sdkParticpants = Utils
						.getParticpantsFromSDK(partpLstId, updateType);
				// Compares the SDK participants with the conversation, saving those who joined and
				// removing those who left, and then sends listeners the updated list.
				checkParticipantsChangedAndSave(session, sdkParticpants);
				// notify ui.
				if (conversationId != 0 && sdkParticpants != null) {
					eventListener.onParticipantChange(conversationId, session
							.getConversation().getParticipants());
				}

			} else {
				LoggerUtil.e("IM", TAG,
						"handleSessionParticipantsUpdate",
						" session is null or convesation is null");
			}

		}
	}

	/**
	 * @param session
	 * @param SDKParticipants
	 */
	private void checkParticipantsChangedAndSave(Session session,
			List<ParticipantInfo> SDKParticipants) {

		LoggerUtil.d("IM", TAG,
				"checkParticipantsChangedAndSave", "session=" + session
						+ ",SDKParticipants=" + SDKParticipants);

		// Two passes compare participants by URI. The first adds SDK participants missing from the
		// conversation, marked Online and saved. The second removes conversation participants
		// missing from the SDK list, but only those that are Online. For example, with current [A
		// Online, B Offline] and SDK [A, C], C is added and B stays.
		List<ParticipantInfo> curParticipants = session.getConversation()
				.getParticipants();
		long conversationId = session.getConversation().getId();
		String addInString = "";
		String liveStringBuiler = "";
		// A conversation id of 0 or less compares nothing and only logs an error.
		if (conversationId > 0) {
			for (int i = 0; i < SDKParticipants.size(); i++) {
				ParticipantInfo sdkPart = SDKParticipants.get(i);
				LoggerUtil.d("IM", TAG,
						"checkParticipantsChangedAndSave",
						"process online index=" + i + ",sdkPart=" + sdkPart);
				boolean isFind = false;
				for (int j = 0; j < curParticipants.size(); j++) {
					ParticipantInfo curPart = curParticipants.get(j);
					if (sdkPart.getURI().equals(curPart.getURI())) {
						isFind = true;
						break;
					}
				}
				if (!isFind) {
					sdkPart.setStatus(ParticipantStatus.Online);
					sdkPart.setConversationId(session.getConversation()
							.getId());
					// The object returned by the DAO, not sdkPart itself, goes into the
					// conversation's list.
					sdkPart = saveOrModify(sdkPart);
					curParticipants.add(sdkPart);
					// Names accumulate with a leading space, such as " A B", and are combined into
					// one notice.
					addInString = addInString + " "
							+ UIUtity.getParticipantDisplayName(sdkPart);
				}
			}
			for (int i = 0; i < curParticipants.size(); i++) {
				ParticipantInfo curPart = curParticipants.get(i);
				LoggerUtil.d("IM", TAG,
						"checkParticipantsChangedAndSave",
						"process offline index=" + i + ",curPart=" + curPart);
				boolean isFind = false;
				for (int j = 0; j < SDKParticipants.size(); j++) {
					ParticipantInfo sdkPart = SDKParticipants.get(j);
					if (sdkPart.getURI().equals(curPart.getURI())) {
						isFind = true;
						break;
					}
				}
				if (!isFind && curPart.getStatus() == ParticipantStatus.Online) {//当为离线时不提醒
					liveStringBuiler = liveStringBuiler + " "
							+ UIUtity.getParticipantDisplayName(curPart);
					curParticipants.remove(curPart);
					MessageLogManager.getInstance().getParticipantDAO()
							.remove(curPart);
					// stay on this index, the next element has moved into it
					i--;
				}
			}
			// The notice text is the joined names, a space and the im_more_add string. sendNotice
			// stores it as a NOTICE message in the conversation.
			if(addInString.length() != 0){
				String toast = "";
				toast = toast
						+ addInString
						+ " "
						+ ConfigurationManager.getInstance().getContext()
								.getString(R.string.im_more_add);
				if(!"".equals(toast) && !" ".equals(toast)) {
					sendNotice(toast,
							conversationId);
				}
			}
			// Same as above for removed participants, using the im_more_exit string.
			if(liveStringBuiler.length() != 0){
				String toast = "";
				toast = toast
						+ liveStringBuiler
						+ " "
						+ ConfigurationManager.getInstance().getContext()
								.getString(R.string.im_more_exit);
				if(!"".equals(toast) && !" ".equals(toast)) {
					sendNotice(toast,
							conversationId);
				}
			}
		} else {
			LoggerUtil
					.e("IM", TAG,
							"checkParticipantsChangedAndSave", "conversationId="
									+ conversationId);
		}

	}

	/**
	 * save participant in one2n conversation
	 * 
	 * @param part
	 */
	private ParticipantInfo saveOrModify(ParticipantInfo part) {
		// An id greater than 0 means the participant is already stored, so it is modified;
		// otherwise it is added. If modify throws RCSException, the trace is printed and null is
		// returned.
		LoggerUtil.d("IM", TAG, "saveOrModify", "part="
				+ part);
		ParticipantInfo retPart = null;
		if (part.getId() > 0) {
			try {
				retPart = MessageLogManager.getInstance()
						.getParticipantDAO().modify(part);
			} catch (RCSException e) {
				e.printStackTrace();
			}
		} else {
			retPart = MessageLogManager.getInstance().getParticipantDAO()
					.add(part);
		}
		return retPart;
	}

	private void handleSessionAccept(long sessId) {
		// One-to-one sessions are found in SessionCacheOne2One by the peer's number, and the
		// invite message is reported as sent together with its global id. Other sessions are
		// looked up in SessionCache. In both cases a session that is found becomes CONNECTED.
		LoggerUtil.d("IM", TAG, "handleSessionAccept",
				"sessId=" + sessId);
		MessageSessionType type=Utils.getSessionType(sessId);
		
		Session session;
		if(type == MessageSessionType.OnetoOne)
		{
			String uri = Utils.getUriBySessId(sessId);
	   		String phoneNum = URIHelper.parseNumberFromUri(uri);
		   		session = sessionCacheOne2One.get(phoneNum, sessId);
	          long msgId=getIvtMsg(sessId);
	          String gMsgId=getGlobalMsgId(sessId, msgId);
	          MessageManager.getInstance().processImCbSessMsgSendOk(sessId,
	                  msgId, gMsgId);
		}
		else
			session = sessionCache.getSession(sessId);
		if (session != null)
			session.setState(Session.State.CONNECTED);

	}

	private void handleSessionReject(long sessId,long stateCode) {
		// For one-to-one sessions the cache entry is dropped and handleInviteMsg settles the
		// invite message from stateCode. For group sessions, release checks message states and
		// removes the entry.
		LoggerUtil.e("IM", TAG, "handleSessionReject",
				"sessId=" + sessId+",stateCode="+stateCode);
		
        MessageSessionType type=Utils.getSessionType(sessId);
		if(type == MessageSessionType.OnetoOne)
		{
			String uri = Utils.getUriBySessId(sessId);
	   		String phoneNum = URIHelper.parseNumberFromUri(uri);
			sessionCacheOne2One.remove(phoneNum, sessId);
			handleInviteMsg(sessId,stateCode);
			
		}
		else
		{
			release(sessId);
		}
		
	}

	/**
	 * Only status code 486 reports the invite message as sent. Every other code reports it as
	 * failed. Both paths pass the SDK's invite message id and its global id.
	 */
	private void handleInviteMsg(long sessId,long statusCode){
		long msgId=getIvtMsg(sessId);
		String gMsgId=getGlobalMsgId(sessId, msgId);
		if(statusCode == 486) 
		{
			MessageManager.getInstance().processImCbSessMsgSendOk(sessId,
		          	   msgId, gMsgId);
		}
		else
		{
			MessageManager.getInstance().processImCbSessMsgSendFailed(sessId,
	            		   msgId, gMsgId);
		}
	}

	private void handleSessionRelease(long sessId,long stateCode) {
		// One-to-one: the entry is removed, the invite message is settled by stateCode, and
		// message states are checked against the removed session's conversation. Group: the
		// session is read before release so that its conversation id is still available for the
		// group_chat_finish notice and the onRelease callback.
		LoggerUtil.d("IM", TAG, "handleSessionRelease",
				"sessId=" + sessId+",stateCode="+stateCode);
		
		MessageSessionType type=Utils.getSessionType(sessId);
		if(type == MessageSessionType.OnetoOne)
		{
			String uri = Utils.getUriBySessId(sessId);
	   		String phoneNum = URIHelper.parseNumberFromUri(uri);
	   			Session session = sessionCacheOne2One.remove(phoneNum, sessId);
	   		MessageConversationInfo conversationInfo = null;
	   			if(session != null)
	   			    conversationInfo = session.getConversation();
	   			handleInviteMsg(sessId,stateCode);
			LoggerUtil.d("IM", TAG, "handleSessionRelease", "conversationInfo=" + conversationInfo);
			if(conversationInfo !=null)
			{
				Utils.checkMsgStateForReleaseConversation(conversationInfo, session);
			}
		}
		else
		{
			Session session = sessionCache.getSession(sessId);
			release(sessId);
			String toast = ConfigurationManager.getInstance().getContext()
					.getString(R.string.group_chat_finish);
			long conversationId = session.getConversation().getId();
			sendNotice(toast,
					conversationId);
			eventListener.onRelease(conversationId);
		}
	}

	/**
	 * A conversation id of 0 stores nothing. Otherwise a NOTICE message with the current time and
	 * the given text is saved.
	 */
	public void sendNotice(String toast, long conversationId) {
		LoggerUtil
				.d("IM", TAG, "sendNotice", "toast=" + toast
						+ ",conversationId=" + conversationId);

		if (conversationId != 0) {
			MessageInfo messageInfo = new MessageInfo(new Date(), toast);
			messageInfo.setType(MessageType.NOTICE);
			messageInfo.setConversationId(conversationId);
			Utils.saveMsgInfo(messageInfo);
		}
	}

	private void handleSessionCancel(long sessId,long stateCode) {
		// The group path reads the conversation before release removes the session. It calls
		// onCancel and then onRelease only when the conversation id is non-zero.
		LoggerUtil.d("IM", TAG, "handleSessionCancel",
				"sessId=" + sessId+",stateCode="+stateCode);
		
		MessageSessionType type=Utils.getSessionType(sessId);
		
		if(type == MessageSessionType.OnetoOne)
		{
			String uri = Utils.getUriBySessId(sessId);
	   		String phoneNum = URIHelper.parseNumberFromUri(uri);
			sessionCacheOne2One.remove(phoneNum, sessId);
			handleInviteMsg(sessId,stateCode);
			
		}
		else
		{
			Session session = sessionCache.getSession(sessId);
			MessageConversationInfo conversation = session.getConversation();
			release(sessId);
			if (conversation != null) {
				long conversationId = conversation.getId();
				LoggerUtil.d("IM", TAG,
						"handleSessionCancel", "conversationId="
								+ conversationId + ",conversationType="
								+ conversation.getType());
				if (conversationId != 0) {
					eventListener.onCancel(conversationId);
					eventListener.onRelease(conversationId);
				}
			} else {
				LoggerUtil
						.e("IM", TAG,
								"handleSessionCancel", "conversation is null");
			}
		}
	}

	/**
	 * init message basic attribute. 
	 * 
	 * @param sessionId
	 * @param messageId
	 * @param messageInfo
	 * @param isRecieving
	 */
	static void initIMMessageAttributes(long sessionId, long messageId,
			MessageInfo messageInfo, boolean isRecieving) {
		// Marks the message as an unread IM stamped with the local time and the SDK message id.
		// isRecieving becomes its hasReceived flag.
		LoggerUtil.d("IM", TAG, "initIMMessageAttributes",
				"sessionId=" + sessionId + ",messageId=" + messageId
						+ ",messageInfo=" + messageInfo + ",isRecieving="
						+ isRecieving);
		messageInfo.setType(MessageType.IM);
		messageInfo.setDateTime(new Date());
		messageInfo.setMessageId(messageId);
		messageInfo.setHasRead(false);
		messageInfo.setHasReceived(isRecieving);
	}

	/**
	 * Returns whatever the SDK wrote into the one-element array, or null if it wrote nothing.
	 */
	public String getGlobalMsgId(long sessId, long msgId) {
		String[] sGlobalMsgId = new String[1];
		MtcImSess.msgGetGlobalMsgId(sessId, msgId, sGlobalMsgId);
		LoggerUtil.d("IM", MtcImSess.class.getSimpleName(), "msgGetGlobalMsgId",
				"(dwSessId=" + sessId + ",dwMsgId=" + msgId + ")="
						+ sGlobalMsgId[0]);
		return sGlobalMsgId[0];
	}

	/**
	 * set 1:1 globalMessageAttr
	 * 
	 * @param sessionId
	 * @param messageId
	 * @param messageInfo
	 * @param isRecieving
	 *            if false, set everything, otherwise, set only when pNeedDisp is true.
	 */
	public static void set1V1MessageGlobalArributes(long sessionId,
			long messageId, MessageInfo messageInfo, boolean isRecieving) {

		// globalMsgID & globalMsgDateTime
		if (Utils.getSessionType(sessionId) != MessageSessionType.OnetoOne
				|| messageId == 0) {
			LoggerUtil
					.e("IM", TAG,
							"set1V1MessageGlobalArributes",
							"session is one2n session");
		} else {
			boolean[] pNeedDisp = new boolean[1];
			int result = MtcImSess.msgGetIfNeedDisp(sessionId, messageId,
					pNeedDisp);
			LoggerUtil.d("IM",
					"MtcImSess", "msgGetIfNeedDisp",
					"(dwSessId=" + sessionId + ",dwMsgId=" + messageId + ")="
							+ result);
			LoggerUtil.d("IM",
					"MtcImSess", "msgGetIfNeedDisp",
					"ret pNeedDisp=" + pNeedDisp[0]);
			// && binds tighter than ||. When sending, the id and time are always copied. When
			// receiving, they are copied only when msgGetIfNeedDisp returned 0 and set the flag.
			// For example, receiving with result 0 and pNeedDisp false copies nothing.
			if (!isRecieving || result == 0 && pNeedDisp[0]) {
				String[] sGlobalMsgId = new String[1];
				String[] sMsgDateTime = new String[1];
				result = MtcImSess.msgGetGlobalMsgId(sessionId, messageId,
						sGlobalMsgId);
				LoggerUtil
						.d("IM",
								"MtcImSess",
								"msgGetGlobalMsgId", "(dwSessId=" + sessionId
										+ ",dwMsgId=" + messageId + ")="
										+ result);
				LoggerUtil.d("IM",
						"MtcImSess", "msgGetGlobalMsgId",
						"ret sGlobalMsgId=" + sGlobalMsgId[0]);
				result = MtcImSess.msgGetGlobalMsgDateTime(sessionId, messageId,
						sMsgDateTime);
				LoggerUtil
						.d("IM",
								"MtcImSess",
								"msgGetGlobalMsgDateTime", "(dwSessId="
										+ sessionId + ",dwMsgId=" + messageId
										+ ")=" + result);
				LoggerUtil
						.d("IM",
								"MtcImSess",
								"msgGetGlobalMsgDateTime", "ret sMsgDateTime="
										+ sMsgDateTime[0]);
				messageInfo.setGlobalMessageId(sGlobalMsgId[0]);
				messageInfo.setGlobalMessageDateTime(sMsgDateTime[0]);
			}
		}
	}

	/**
	 * get conversation,if delete, restore
	 * 
	 * @param session
	 */
	public void restoreConversationIfDelete(Session session) {
		// When the conversation has no database row, or its id is 0 or less, a new conversation is
		// built from the session id and the old participants and set on the session. It is added
		// to the database if it is still absent, and an RCSException is only logged.
		if (session != null && session.getConversation() != null) {
			if (!checkExistInDatabase(session.getConversation())) {// conversation
																	// delete

				LoggerUtil
						.d("IM", TAG,
								"restoreConversationIfDelete", "participants="
										+ session.getConversation()
												.getParticipants().toString());
				MessageConversationInfo conversation = Utils
						.createConversationForSession(session.getId(), session
								.getConversation().getParticipants());

				session.setConversation(conversation);
				try {
					if (!checkExistInDatabase(session.getConversation()))
						MessageLogManager.getInstance()
								.addConversation(conversation);

				} catch (RCSException e) {
					LoggerUtil.d("IM", TAG,
							"restoreConversationIfDelete", e.getMessage()
									.toString());
				}
			}
		}
	}

	private boolean checkExistInDatabase(
			MessageConversationInfo conversation
			) {

		// Ids of 0 or less count as absent without a query. If the DAO throws, exist keeps its
		// initial true, so restoreConversationIfDelete leaves the conversation alone.
		boolean exist = true;
		LoggerUtil.d("IM", TAG, "checkExistInDatabase",
				"conversationId=" + conversation.getId());
		try {
			if (conversation.getId() > 0)
				exist = MessageLogManager.getInstance()
						.getConversationDAO()
						.checkExist(conversation);
			else {
				exist = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exist;
	}

	private static void initReportConfig() {

	}

	/**
	 * Passes the composing flag to the SDK and returns the SDK's message id unchanged.
	 */
	public long msgSendCompStat(long sessionId, boolean booleanSend) {
		long msgId = MtcImSess.msgSendCompStat(sessionId, booleanSend);
		LoggerUtil.d("IM", MtcImSess.class.getSimpleName(), "msgSendCompStat",
				"(dwSessId=" + sessionId + ",bIsComposing=" + booleanSend
						+ ")=" + msgId);
		return msgId;
	}

	@Override
	public boolean accept(int eventCode) {
		// Accepts seven session callbacks. Participant add OK and add failed pass this filter but
		// reach the default branch in onEvent.
		if (eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_ACPTED || eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_REJECTED
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_RELEASED || eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_CANCELED
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_PARTP_ADD_OK || eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_PARTP_ADD_FAILED
				|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_PARTP_UPTED) {
			return true;
		}
		return false;
	}

	@Override
	public void onEvent(RCSEvent event) {
		// Parameter 0 is read as the session id for every accepted event. The rejected, canceled
		// and released events also read a Long state code from parameter 1.
		Long sessionId = 0L;
		int eventCode = event.getEventCode();
		sessionId = (Long) event.getParameters()[0];
		Long stateCode;
		switch (eventCode) {            
		case EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_ACPTED:
			handleSessionAccept(sessionId);
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_REJECTED:
			stateCode = (Long) event.getParameters()[1];
			handleSessionReject(sessionId, stateCode);
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_CANCELED:
			stateCode = (Long) event.getParameters()[1];
			handleSessionCancel(sessionId, stateCode);
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_RELEASED:
			stateCode = (Long) event.getParameters()[1];
			handleSessionRelease(sessionId, stateCode);
			break;
		case EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_PARTP_UPTED:
			// Participant updates need a list id at parameter 1 and are handled with update type
			// 5060. Otherwise only an error is logged.
			if (event.getParameters().length > 1) {
				long participantListId = (Long) event.getParameters()[1];
				  handleSessionParticipantsUpdate(sessionId, participantListId,
						  5060);
			} else {
				LoggerUtil.e("IM", TAG, "onEvent",
						"mtcImCbSessPartpUpted should has two parameter");
			}
            break;
		
		default:
			break;
		}
	}

	/**
	 * True only for a SessionCache entry in the CONNECTED state. A one-to-one session held only in
	 * SessionCacheOne2One reports false.
	 */
	public boolean isSessionConnected(
			MessageConversationInfo conversationInfo) {
		LoggerUtil.d("IM", TAG, "isSessionConnected",
				"conversationId=" + conversationInfo.getId());
		boolean retVal;
		Session session = sessionCache
				.getSessionByConversationId((conversationInfo.getId()));
		if (session == null) {
			retVal = false;
		} else {
			if (session.getState() == Session.State.CONNECTED) {
				retVal = true;
			} else {
				retVal = false;
			}
		}
		LoggerUtil.d("IM", TAG, "isSessionConnected", "ret "
				+ retVal);
		return retVal;
	}

	public Session getSessionByConversationKey(long conversantionKey) {
          Session session = sessionCache.getSessionByConversationId(
				conversantionKey);
          return session;
	}

	/**
	 * Builds and stores an incoming message. It reads the content from the SDK, decodes it, finds
	 * the sender and the session by type, makes sure the sender is a saved participant, and saves
	 * the message. Returns null when there is no content. When no session or conversation is
	 * found, the message is returned unsaved and without a conversation id.
	 */
	public MessageInfo createSessionMessage(long sessId,long connectedSessionId,
			long messageId, MessageSessionType type) {
		LoggerUtil.d("IM", TAG, "createSessionMessage",
				"(sessId=" + sessId + ",connectedSessionId="
						+ connectedSessionId + ",messageId=" + messageId + ")");

		MessageInfo messageInfo = new MessageInfo();
		String msgWithHttpHeader = MtcImSess.msgGetContent(sessId, messageId);
		LoggerUtil.d("IM", "MtcImSess",
				"msgGetContent", "(sessId=" + sessId + ",messageId="
						+ messageId + ")=" + msgWithHttpHeader);
		// Null content from the SDK returns null and saves nothing. decodeBase64 keeps only the text
		// after the "Content-Transfer-Encoding: base64" header, decoded, or else after the first
		// blank line, so the Content-Type header line is not stored.
		if (msgWithHttpHeader == null) {
			messageInfo = null;
		} else {
			ParticipantInfo sender;
			Session session;
			msgWithHttpHeader = Base64Util.decodeBase64(msgWithHttpHeader);
			messageInfo.setContent(msgWithHttpHeader);

			initIMMessageAttributes(sessId, messageId,
					messageInfo, true);

			// One-to-one sessions are found by the sender's number in SessionCacheOne2One, and
			// group sessions by id in SessionCache. The sender comes from the session for
			// one-to-one and from the individual message for groups.
			if(type == MessageSessionType.OnetoOne)
			{
				sender = Utils.getSender(sessId);
				String phoneNum = URIHelper.parseNumberFromUri(sender.getURI());
				session = sessionCacheOne2One.get(phoneNum, sessId);	
			}else
			{
				sender = Utils.getMessageSender(sessId, messageId);
				session = sessionCache.getSession(sessId);
			}
			if (session != null) {
				MessageConversationInfo conversation = session
						.getConversation();
				if (conversation != null) {					
					if (sender != null) {
						ParticipantInfo sender_temp = MessageLogManager
								.getInstance()
								.getParticipantDAO()
								.find(conversation.getId(), sender.getURI());
						// A sender who is neither a stored participant nor the current user is
						// saved as Online. It replaces any equal entry in the conversation's list
						// and, in group conversations, is announced with an im_more_add notice.
						if (sender_temp==null && !sender.getURI().equals(Utils.getCurrentUserPaticipantUri())) {
							sender.setStatus(ParticipantStatus.Online);
							sender.setConversationId(conversation.getId());
							MessageLogManager.getInstance()
									.getParticipantDAO().add(sender);
							if (conversation.getParticipants() != null) {
								conversation.getParticipants()
										.remove(sender);
							}
							conversation.getParticipants().add(sender);
							if (conversation.getType() == MessageSessionType.OnetoN) {
								String addInString = UIUtity
										.getParticipantDisplayName(sender);
								if (addInString.length() != 0) {
									String toast = ConfigurationManager
											.getInstance()
											.getContext()
											.getString(R.string.im_more_add,
													addInString);
									sendNotice(toast, conversation.getId());
								}
							}
						}else{
							// A stored sender is set Online, and the stored row replaces the SDK
							// object so the message links to it.
							if(sender_temp!=null)
							{
								sender_temp.setStatus(ParticipantStatus.Online);
								try {
									MessageLogManager.getInstance()
										.getParticipantDAO().modify(sender_temp);
								} catch (RCSException e) {
									e.printStackTrace();
								}
							    sender = sender_temp;
							}
						}
					} else {
						//As when accepting a 1:1 message session, then we can't get message-sender in the earlier messages. 
						//When it occurs for multiple messages and is another sender, it didn't handle currently.
						if(sender == null && Utils.getSessionType(sessId) == MessageSessionType.OnetoOne){
							// Falls back to the conversation's first participant as the sender of
							// a one-to-one message, if that participant is stored.
							List<ParticipantInfo> partcipants = session.getConversation().getParticipants();
							if(partcipants!=null && partcipants.size() > 0)
							{
								ParticipantInfo sender_temp = MessageLogManager
										.getInstance()
										.getParticipantDAO()
										.find(conversation.getId(), partcipants.get(0).getURI());
								if(sender_temp!=null)
									sender=sender_temp;
							}
							
						}
					}
					messageInfo.setSender(sender);
					String s=(sender==null?null:UIUtity.getParticipantDisplayName(sender));
					// senderName becomes "unknown" when neither a sender nor a display name is
					// found.
					messageInfo.setSenderName(s == null ? "unknown" : s);
					messageInfo.setConversationId(conversation.getId());
					Utils.saveMsgInfo(messageInfo);
				}
			} else {
				LoggerUtil.e("IM", TAG,
						"createSessionMessage", "session is null");
			}
			LoggerUtil.d("IM", TAG, "createSessionMessage",
					"ret messageInfo=" + messageInfo);

		}
		return messageInfo;
	}

	/**
	 * Unlike createSessionMessage, this method strips after decoding: replaceFirst drops the first
	 * line and one or two CRLFs after it. For example, "Content-Type:text/plain\r\n\r\nhi" becomes
	 * "hi", and text without a CRLF is returned unchanged.
	 */
	public String getMsgContent(long sessionId, long messageId) {
		String msgWithHttpHeader = null;
		LoggerUtil.d("IM", TAG, "getMsgContent",
				"(sessionId=" + sessionId + ",messageId=)" + messageId);
		msgWithHttpHeader = MtcImSess.msgGetContent(sessionId, messageId);
		LoggerUtil.d("IM", "MtcImSess",
				"msgGetContent", "(dwSessId=" + sessionId + ",dwMsgId="
						+ messageId + ")=" + msgWithHttpHeader);
		
		if (msgWithHttpHeader == null) {
			return null;
		}
		msgWithHttpHeader = Base64Util.decodeBase64(msgWithHttpHeader);
		String msgContent = msgWithHttpHeader.replaceFirst("^.*(\\r\\n){1,2}",
				"");
		return msgContent;
	}

	/**
	 * Turns the given session into a group session with extend, or starts one through extend when
	 * session is null. CLOSED or CONNECTING sessions are refused with a toast. With a session only
	 * newPhoneList is sent, and without one phoneList is sent. On success the old session is left
	 * through deleteConversation and the new id is cached as a CONNECTING OnetoN session.
	 */
	public void estabOne2NMessage(MessageConversationInfo conversation,
			Session session, long cookie, String topic,
			ArrayList<String> phoneList, ArrayList<String> newPhoneList) {
		LoggerUtil.d("IM", TAG, "estabOne2NMessage",
				"conversation=" + conversation + ",session=" + session
						+ ",cookie=" + cookie + ",topic=" + topic
						+ ",phoneList=" + phoneList + ",newPhoneList="
						+ newPhoneList);
		long sessionId = 0;
		sessionId = session == null ? 0 : session.getId();
		if (session != null
				&& (session.getState() == Session.State.CLOSED || session.getState() == Session.State.CONNECTING)) {
			LoggerUtil
					.e("IM",
							TAG,
							"estabOne2NMessage",
							"session is not null and session's state in(closed,connecting),so can't add particiant on this time");
			Toast toast = RCSToast.makeText(ConfigurationManager.getInstance()
					.getContext(), (session.getState() == Session.State.CONNECTING ? R.string.im_session_connecting
					: R.string.im_session_closed), Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
			toast.show();
			return;
		}
		long participantId = Utils.convertToSDKParticipantList(
				sessionId != 0 ? newPhoneList : phoneList, sessionId);
		long sessId = MtcImSess.extend(0, sessionId, participantId);
		LoggerUtil.d("IM", "MtcImSess",
				"extend", "(dwCookie=0,dwOne2OneSessId=" + sessionId
						+ ",dwPartpLstId=" + participantId + ")=" + sessId);
		if (sessId == 0) {
			LoggerUtil.d("IM", TAG, "estabOne2NMessage",
					"create session error");
		} else {
			SessionManager.getInstance().deleteConversation(session.getId());
			Log.d("Message", "session id =" + sessId);
			Session session1 = new Session(sessId, false, conversation,
					Session.State.CONNECTING);
			session1.setType(MessageSessionType.OnetoN);
			sessionCache.add(session1);

		}
	}

	/**
	 * Opens a group session with estabU for phoneList. The participant list is deleted right after
	 * the call whatever the outcome. On success the session is cached as CONNECTING OnetoN with
	 * this side marked as host.
	 */
	public void estab12NSession(MessageConversationInfo conversationInfo,
			ArrayList<String> phoneList) {
		LoggerUtil.d("IM", TAG, "estab12NSession",
				"conversationInfo=" + conversationInfo + ",phoneList="
						+ phoneList);
		long participantId = Utils.convertToSDKParticipantList(phoneList, 0);
		long sessId = MtcImSess.estabU(0, "", participantId);
		LoggerUtil.d("IM", "MtcImSess",
				"estabU", "(dwCookie=0,pcSubject=,dwPartpLstId=" + participantId
						+ ")=" + sessId);

		long deleteResult = MtcPartp.lstDelete(participantId);
		LoggerUtil.d("IM", "MtcPartp",
				"lstDelete", "(dwLstId=" + participantId + ")="
						+ deleteResult);

		if (sessId == 0) {
			LoggerUtil.d("IM", TAG, "estab12NSession",
					"create session error");
		} else {
			Session session = new Session(sessId, false, conversationInfo,
					Session.State.CONNECTING);
			session.setHost(true);
			session.setType(MessageSessionType.OnetoN);
			sessionCache.add(session);
		}
	}

	/**
	 * An empty newPhoneList does nothing, and CLOSED or CONNECTING sessions are refused with a
	 * toast. A one-to-one session is extended to a group. An existing group session gets addPartpU
	 * with a list when resource lists are supported, or addPartp per number otherwise. No session
	 * starts a new group session.
	 */
	public void addParticaipantsSession(MessageConversationInfo conversation,
			ArrayList<String> phoneList, ArrayList<String> newPhoneList) {
		LoggerUtil.d("IM", TAG, "addParticaipantsSession",
				"conversation=" + conversation + ",phoneList=" + phoneList
						+ ",newPhoneList=" + newPhoneList);

		if (newPhoneList == null || newPhoneList.size() == 0) {
			return;
		}

		Session session = sessionCache
				.getSessionByConversationId((conversation.getId()));
		long sessId = 0;
		sessId = session == null ? 0 : session.getId();
		if (session != null
				&& (session.getState() == Session.State.CLOSED || session.getState() == Session.State.CONNECTING)) {
			LoggerUtil
					.e("IM",
							TAG,
							"estabOne2NMessage",
							"session is not null and session's state in(closed,connecting),so can't add particiant on this time");
			Toast toast = RCSToast
					.makeText(
							ConfigurationManager.getInstance().getContext(),
							(session.getState() == Session.State.CONNECTING ? R.string.im_session_connecting
									: R.string.im_session_closed),
							Toast.LENGTH_LONG);
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
			toast.show();
			return;
		}

		MessageSessionType sessionType = null;
		if (sessId != 0) {
			sessionType = Utils.getSessionType(sessId);
		}

		LoggerUtil.d("IM", TAG, "addParticaipantsSession",
				"sessId=" + sessId + ",sessionType=" + sessionType);
		if (sessionType != null && sessionType == MessageSessionType.OnetoOne) {
			ArrayList<String> phoneListTemp = getSessionPaticipant(sessId);
			// Both caller lists are changed: newPhoneList is cleared and phoneList loses the
			// numbers already in the session. For example, phoneList [A, B, C] with session
			// members [A] becomes [B, C].
			newPhoneList.clear();
			phoneList.removeAll(phoneListTemp);
			// phoneList is passed for both list arguments, so whichever list estabOne2NMessage
			// picks holds only the new numbers.
			estabOne2NMessage(conversation, session, 0, "", phoneList,
					phoneList);
		} else {
			if (sessId != 0) {
				ArrayList<String> phoneListTemp = getSessionPaticipant(sessId);
				newPhoneList.clear();
				phoneList.removeAll(phoneListTemp);
				int result;
				if (AbilityManager.IsImSupportResourceList()) {
					long participantId = Utils.convertToSDKParticipantList(
							phoneList, 0);
					result = MtcImSess.addPartpU(sessId, participantId);
					LoggerUtil
							.d("IM",
									TAG,
									"addParticaipantsSession",
									"MtcImSess"
											+ " "
											+ "addPartpU(dwSessId="
											+ sessId
											+ ",participantId="
											+ participantId
											+ ")"
											+ "="
											+ result);
					long deleteResult = MtcPartp.lstDelete(participantId);
					LoggerUtil.d("IM", TAG,
							"addParticaipantsSession", "MtcPartp" + " "
							+ "lstDelete(dwLstId=" + participantId
							+ ")=" + deleteResult);

				} else {
					for (int i = 0; i < phoneList.size(); i++) {
						// Each number is normalised and turned into a URI before addPartp. Return
						// codes are only logged.
						String uri = URIHelper.genertateAUri(ValidateUtil
								.getNumberStandard(phoneList.get(i)));
						result = MtcImSess.addPartp(sessId, uri);
						LoggerUtil.d("IM", TAG,
								"addParticaipantsSession", "MtcImSess"
										+ " " + "addPartp" + "(dwSessId="
										+ sessId + ",pcUri=" + uri + ")"
										+ "=" + result);
					}
				}
			} else {
				estab12NSession(conversation, phoneList);

			}
		}
	}

	/**
	 * Reads the session's current participant list from the SDK and returns the phone numbers
	 * parsed from the URI that lstGetPartp writes at index 1. Entries with a null URI are skipped.
	 */
	private ArrayList<String> getSessionPaticipant(long sessId) {
		// SDK partpLstId可能为0
		long partpLstId = MtcImSess.getPartpLstId(sessId);
		LoggerUtil.d("IM",
				"MtcImSess", "getPartpLstId", "(dwSessId="
						+ sessId + ")=" + partpLstId);
		int size = MtcPartp.lstGetSize(partpLstId);
		LoggerUtil.d("IM", "MtcPartp",
				"lstGetSize", "(dwLstId=" + partpLstId + ")=" + size);
		Utils.getCurrentUserPaticipantUri();
		String[] sA = new String[2];
		ArrayList<String> phoneListTemp = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			MtcPartp.lstGetPartp(partpLstId, i, sA);
			String uri = sA[1];
			if (uri != null) {
				String number = URIHelper.parseUriPhoneNumber(uri);
				phoneListTemp.add(number);
			}
		}
		return phoneListTemp;
	}

	/**
	 * Empties both caches, SessionCache through releaseAllSession and SessionCacheOne2One through
	 * removeAll.
	 */
	public void releaseAllSession() {
		sessionCache.releaseAllSession();
		sessionCacheOne2One.removeAll();
	}
}
