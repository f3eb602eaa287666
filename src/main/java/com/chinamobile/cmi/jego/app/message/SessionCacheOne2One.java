/*
 * Groups one-to-one IM sessions by peer phone number: the outer map is keyed by number and each
 * inner map by session id, created on the first add for that number. Finder methods scan one
 * number's inner map and pick sessions by Session.State and Session.SessionType, so one number can
 * hold pending send and receive sessions beside a connected one. Sessions flagged by isDeferNotify
 * are skipped by getConnectedSession and hasSession. Both maps are plain HashMaps reached through
 * a synchronized lazy singleton, and HashMap iteration order is unspecified, so when several
 * sessions match, which one a finder returns is not fixed.
 */
package com.chinamobile.cmi.jego.app.message;

import android.util.Log;

import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SessionCacheOne2One {
	
	private static final String TAG = SessionCacheOne2One.class.getSimpleName();

	private static SessionCacheOne2One instance = null;

	//Map<PhoneNumber, Map<SessId, Session>>
	private Map<String, Map<Long, Session>> sessionCacheOne2One = new HashMap<String, Map<Long, Session>>(20);

	private SessionCacheOne2One() {
	}

	public static synchronized SessionCacheOne2One getInstance() {
		if (instance == null) {
			instance = new SessionCacheOne2One();
		}
		return instance;
	}

	/**
	 * The inner map is created the first time a number is seen, and later adds put into it,
	 * replacing any session with the same id. Removing a number's last session leaves an empty
	 * inner map behind, so the containsKey checks below can succeed for a number that has no
	 * sessions.
	 */
	public void add(String phoneNumber, Session session) {
		LoggerUtil.d("GEN", TAG, "add", "phoneNum=" + phoneNumber + ",session=" + session);
		if (false == sessionCacheOne2One.containsKey(phoneNumber)) {
			Log.d(TAG, "!sessionCacheOne2One.containsKey(phoneNum):phoneNum==" + phoneNumber);
			Map<Long, Session> phoneNumSessionCache = new HashMap<Long, Session>();
			phoneNumSessionCache.put(session.getId(), session);
			sessionCacheOne2One.put(phoneNumber, phoneNumSessionCache);
		} else {
			Log.d(TAG, "sessionCacheOne2One.containsKey(phoneNum):phoneNum==" + phoneNumber);
			Map<Long, Session> phoneNumSessionCache = sessionCacheOne2One.get(phoneNumber);
			phoneNumSessionCache.put(session.getId(), session);
		}
	}

	/**
	 * A null session or an unknown number makes this a no-op apart from logging.
	 */
	public void remove(String phoneNum, Session session) {
		LoggerUtil.d("GEN", TAG, "remove", "phoneNum=" + phoneNum + ",session=" + session);
		if (sessionCacheOne2One.containsKey(phoneNum)) {
			if (null != session) {
				Map<Long, Session> phoneNumSessionCache = sessionCacheOne2One.get(phoneNum);
				phoneNumSessionCache.remove(session.getId());
			}
		} else {
			LoggerUtil.d("GEN", TAG, "remove", "sessionCacheOne2One not contain");
		}
	}

	/**
	 * Returns the removed session, or null when either the number or the id is not cached.
	 */
	public Session remove(String phoneNum, long sessId) {
		LoggerUtil.d("GEN", TAG, "remove", "phoneNum=" + phoneNum + ",sessId=" + sessId);
		Session session = null;

		if (sessionCacheOne2One.containsKey(phoneNum)) {
			Map<Long, Session> phoneNumSessionCache = sessionCacheOne2One.get(phoneNum);
			session = phoneNumSessionCache.remove(sessId);
		} else {
			LoggerUtil.d("GEN", TAG, "remove", "sessionCacheOne2One not contain");
		}

		return session;
	}

	/**
	 * Drops every session for the number at once, including its inner map.
	 */
	public void remove(String phoneNum) {
		sessionCacheOne2One.remove(phoneNum);
	}

	public Session get(String phoneNum, long sessId) {
		LoggerUtil.d("GEN", TAG, "get", "phoneNum=" + phoneNum + ",sessId=" + sessId);
		Session retSession = null;

		if (sessionCacheOne2One.containsKey(phoneNum)) {
			Map<Long, Session> phoneNumSessionCache = sessionCacheOne2One.get(phoneNum);
			retSession = phoneNumSessionCache.get(sessId);
		}

		LoggerUtil.d("GEN", TAG, "get", "retSession=" + retSession);

		return retSession;
	}

	/**
	 * Returns null, not an empty list, when the number is unknown, while a known number with no
	 * match gives an empty list. Only SEND sessions not yet CONNECTED are collected; for example,
	 * a number holding one CONNECTED SEND session and one pending SEND session yields a list of
	 * one.
	 */
	public List<Session> getSendSession(String phoneNum) {
		LoggerUtil.d("IM", TAG, "getSendSession", "phoneNum=" + phoneNum);
		List<Session> retList = null;
		if (sessionCacheOne2One.containsKey(phoneNum)) {
			retList = new ArrayList<Session>();
			Map<Long, Session> phoneNumSessionCache = sessionCacheOne2One.get(phoneNum);
			for (Iterator<Session> i = phoneNumSessionCache.values().iterator(); i.hasNext();) {
				Session session = i.next();
				if (session.getState() != Session.State.CONNECTED) {
					if (session.getSessionType() == Session.SessionType.SEND) {
						retList.add(session);
					}
				}
			}
			LoggerUtil.d("IM", TAG, "getSendSession", "ret " + retList);
		} else {
			LoggerUtil.d("IM", TAG, "getSendSession", "ret null");
		}
		return retList;
	}

	/**
	 * Returns the first RECEIVE session found that is not CONNECTED, or null when the number is
	 * unknown or none qualifies.
	 */
	public Session getReceiveSession(String phoneNum) {
		LoggerUtil.d("IM", TAG, "getReceiveSession", "phoneNum=" + phoneNum);
		if (sessionCacheOne2One.containsKey(phoneNum)) {
			Map<Long, Session> phoneNumSessionCache = sessionCacheOne2One.get(phoneNum);
			for (Iterator<Session> i = phoneNumSessionCache.values().iterator(); i.hasNext();) {
				Session session = i.next();
				if (session.getState() != Session.State.CONNECTED) {
					if (session.getSessionType() == Session.SessionType.RECEIVE) {
						LoggerUtil.d("IM", TAG, "getReceiveSession", "ret " + session);
						return session;
					}
				}
			}
			LoggerUtil.d("IM", TAG, "getReceiveSession", "ret null");
		} else {
			LoggerUtil.d("IM", TAG, "getReceiveSession", "ret null");
		}

		return null;
	}

	/**
	 * A CONNECTED session is still passed over when isDeferNotify is set, so this can return null
	 * even though a connected session is cached.
	 */
	public Session getConnectedSession(String phoneNum) {
		LoggerUtil.d("IM", TAG, "getConnectedSession", "phoneNum=" + phoneNum);

		if (sessionCacheOne2One.containsKey(phoneNum)) {
			Map<Long, Session> phoneNumSessionCache = sessionCacheOne2One.get(phoneNum);
			for (Iterator<Session> i = phoneNumSessionCache.values().iterator(); i.hasNext();) {
				Session session = i.next();
				if (session.getState() == Session.State.CONNECTED && !session.isDeferNotify()) {
					LoggerUtil.d("IM", TAG, "getConnectedSession", "ret " + session);
					return session;
				}
			}
			LoggerUtil.d("IM", TAG, "getConnectedSession", "ret null");
		} else {
			LoggerUtil.d("IM", TAG, "getConnectedSession", "ret null");
		}

		return null;
	}

	public void removeAll() {
		sessionCacheOne2One.clear();
	}

	/**
	 * Returns the phone-number key whose sampled session belongs to the given conversation id, or
	 * null when none match. Empty inner maps are passed over and sessions with a null conversation
	 * are tolerated.
	 */
	public String getKeyByConversationId(long id) {
		String key = null;
		for (Iterator<String> i = sessionCacheOne2One.keySet().iterator(); i.hasNext();) {
			String phoneNumber = i.next();
			Map<Long, Session> phoneNumSessionCache = sessionCacheOne2One.get(phoneNumber);
			// only the first session of each number is checked
			Iterator<Session> iterator = phoneNumSessionCache.values().iterator();
			if (iterator.hasNext()) {
				Session session = iterator.next();
				MessageConversationInfo conversation = session.getConversation();
				if (null != conversation && conversation.getId() == id) {
					return phoneNumber;
				}
			}
		}
		return key;
	}
	
	/**
	 * Always returns a new list, empty for an unknown number, holding every session of that number
	 * regardless of state or type.
	 */
	public List<Session> getSessionByPhoneNumber(String phone) {
		List<Session> sessionList = new ArrayList<Session>();

		if (sessionCacheOne2One.containsKey(phone)) {
			Map<Long, Session> phoneNumSessionCache = sessionCacheOne2One.get(phone);
			for (Iterator<Session> iterator = phoneNumSessionCache.values().iterator(); iterator.hasNext();) {
				sessionList.add(iterator.next());
			}
		}

		return sessionList;
	}
	
	/**
	 * True as soon as one session for the number lacks the defer-notify flag. For example, a
	 * number whose two sessions both defer gives false, as does an unknown number or an empty
	 * inner map.
	 */
	public boolean hasSession(String phoneNumber) {
	
		LoggerUtil.d("IM", TAG, "hasSession", "phoneNum=" + phoneNumber);

		boolean ret = false;
	

			if (sessionCacheOne2One.containsKey(phoneNumber)) {
				Map<Long, Session> phoneNumSessionCache = sessionCacheOne2One.get(phoneNumber);
				for (Iterator<Session> i = phoneNumSessionCache.values().iterator(); i.hasNext();) {
					Session session = i.next();
					 if(session.isDeferNotify()){  
						 continue;
					 }
					 ret=true;
					 break;
				}
			}
			LoggerUtil.d("IM", TAG, "hasSession", "ret " + ret);
		
		return ret;
	}
}
