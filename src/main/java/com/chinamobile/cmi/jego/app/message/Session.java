package com.chinamobile.cmi.jego.app.message;

import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * One messaging session. Each constructor fills only its own fields; the rest keep their defaults.
 */
public class Session {
	private static final String TAG = "Session";
	private long id;


	/**
	 * OnetoOne stays unless the first constructor or setType replaces it.
	 */
	private MessageSessionType type = MessageSessionType.OnetoOne;
	private State state;
	private SessionType sessionType;
	private boolean isDeferNotify = false;
	private boolean isInvitee;
	private MessageConversationInfo conversation;
	/**
	 * Null until the first addSentLocalId, so getSentLocalId may return null.
	 */
	private List<Long> sentLocalId;
	private boolean isHost = false;

	/**
	 * get session type
	 * 
	 * @return the session type
	 */
	public SessionType getSessionType() {
		return sessionType;
	}

	/**
	 * set session type
	 * 
	 * @param sessionType
	 */
	public void setSessionType(SessionType sessionType) {
		this.sessionType = sessionType;
	}

	/**
	 * get the session type of the message
	 * 
	 * @return
	 */
	public MessageSessionType getType() {
		return type;
	}

	/**
	 * set the session type of the message
	 * 
	 * @param type
	 */
	public void setType(MessageSessionType type) {
		this.type = type;
	}

	/**
	 * Whether the instant message or conversation is on defer process
	 * 
	 * @return
	 */
	public boolean isDeferNotify() {
		return isDeferNotify;
	}

	/**
	 * Sets the state of instant message or conversation on defered process
	 * 
	 * @param isDeferNotify
	 */
	public void setDeferNotify(boolean isDeferNotify) {
		this.isDeferNotify = isDeferNotify;
	}

	/**
	 * whether this side is the conversation host
	 * 
	 * @return
	 */
	public boolean isHost() {
		return isHost;
	}

	/**
	 * set up conversation host
	 * 
	 * @param isHost
	 */
	public void setHost(boolean isHost) {
		this.isHost = isHost;
	}

	/**
	 * set up conversation
	 * 
	 * @param conversation
	 */
	public void setConversation(MessageConversationInfo conversation) {
		this.conversation = conversation;
	}

	/**
	 * @param id
	 * @param type
	 * @param state
	 */
	public Session(long id, MessageSessionType type, State state,
			SessionType sessionType) {
		this.id = id;
		this.type = type;
		this.state = state;
		this.sessionType = sessionType;
	}

	/**
	 * @param id
	 * @param isInvitationId
	 * @param conversation
	 * @param state
	 */
	public Session(long id, boolean isInvitationId,
			MessageConversationInfo conversation, State state) {
		// This constructor leaves sessionType null. The other one leaves conversation null and
		// isInvitee false.
		this.id = id;
		this.isInvitee = isInvitationId;
		this.conversation = conversation;
		this.state = state;

	}

	/**
	 * get session id
	 * 
	 * @return the session id
	 */
	public long getId() {
		return id;
	}



	/**
	 * Whether this side is the invitee of the session
	 * 
	 * @return
	 */
	public boolean isInvitee() {
		return isInvitee;
	}

	/**
	 * get the message conversation
	 * 
	 * @return
	 */
	public MessageConversationInfo getConversation() {
		return conversation;
	}

	/**
	 * get the state of the session
	 * 
	 * @return
	 */
	public State getState() {
		return state;
	}

	/**
	 * set the state of the session
	 * 
	 * @param state
	 */
	public void setState(State state) {
		this.state = state;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Only id, type and state are printed.
		sb.append("[id=").append(id).append(",type=").append(type)
				.append(",state=").append(state).append("]");

		return sb.toString();
	}

	/**
	 * add file transfer local id
	 * 
	 * @param localId
	 *            the file transfer local id
	 */
	public void addSentLocalId(long localId) {
		LoggerUtil.d("IM", TAG, "addSentLocalId", "localId="
				+ localId);
		// The list is created on first use and keeps ids in the order they were added.
		if (sentLocalId == null) {
			sentLocalId = new LinkedList<Long>();
		}
		sentLocalId.add(localId);
	}

	/**
	 * get file transfer local id
	 * 
	 * @return the file transfer local id
	 */
	public List<Long> getSentLocalId() {
		return sentLocalId;
	}

	/**
	 * the session type of the message
	 * 
	 */
	public enum SessionType {
		SEND, RECEIVE
	}

	/**
	 * the state of the session of the message
	 * 
	 */
	public enum State {
		CONNECTING, CONNECTED, CLOSED
	};

}
