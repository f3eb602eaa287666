/*
 * Keeps a process-wide map from session id to Session, backed by a ConcurrentHashMap and reached
 * through a lazily created singleton. Lookups by conversation id scan every entry and then ask
 * MtcImSess.IsSessionExist whether the native layer still knows the session, evicting it from the
 * map when it does not. releaseAllSession asks MtcImSess to leave each cached session before
 * emptying the map, while reEstabAllSession only empties it.
 */
package com.chinamobile.cmi.jego.app.message;

import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcImSess;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SessionCache {	
	
	private static final String TAG = SessionCache.class.getSimpleName();
	
	private static SessionCache instance = null;

	Map<Long, Session> sessions = new ConcurrentHashMap<Long, Session>();

	private SessionCache() {
	}

	/**
	 * Synchronized so that concurrent first calls build only one instance.
	 */
	public static synchronized SessionCache getInstance() {
		if (instance == null) {
			instance = new SessionCache();
		}
		return instance;
	}

	/**
	 * Keyed by session.getId(), so adding a session whose id is already present replaces the
	 * earlier entry.
	 */
	public void add(Session session) {
		sessions.put(session.getId(), session);
	}

	public void remove(long id) {
		sessions.remove(id);
	}

	public Session getSession(long sessId) {
		return sessions.get(sessId);
	}

	public Session getSessionByConversationId(long conversationId) {
		Session retSess = null;
		LoggerUtil.d("IM", TAG, "getSessionByConversationId", "conversationId=" + conversationId);
		
		for (Iterator<Map.Entry<Long, Session>> i = sessions.entrySet().iterator(); i.hasNext();) {
			Map.Entry<Long, Session> entry = i.next();

			// Every cached session must have a conversation, since getConversation() is
			// dereferenced without a null check; the first match in map iteration order wins.
			if (conversationId == entry.getValue().getConversation().getId()) {
				retSess = entry.getValue();
				break;
			}
		}

		if (null != retSess) {
			// A stale entry is dropped here so later lookups do not return a session the native
			// layer no longer has.
			if (!MtcImSess.IsSessionExist(retSess.getId())) {
				LoggerUtil.d("IM", TAG, "getSessionByConversationId", "getSessionByConversationId session unExist");
				sessions.remove(retSess.getId());
				retSess = null;
			}
		}
		
		LoggerUtil.d("IM", TAG, "getSessionByConversationId", "ret session=" + retSess);
		return retSess;
	}
	
	public void removeSessionByConversationId(long conversationId) {
		// The lookup may already have evicted a stale entry, in which case null comes back and
		// nothing more is removed.
		Session session = getSessionByConversationId(conversationId);
		if (session != null) {
			sessions.remove(session.getId());
		}
	}

	public void releaseAllSession() {
		LoggerUtil.d("IM", TAG, "releaseAllSession", "SessionCahe.releaseAllSession()");

		// 通知底层释放所有会话
		for (Iterator<Map.Entry<Long, Session>> i = sessions.entrySet().iterator(); i.hasNext();) {
			Map.Entry<Long, Session> entry = i.next();

			long sessId = entry.getKey();
			int result = MtcImSess.leave(sessId);
			LoggerUtil.d("IM", "MtcImSess", "leave", "(dwSessId=" + sessId + ")=" + result);
		}

		sessions.clear();
	}

	public void reEstabAllSession() {
		LoggerUtil.d("IM", TAG, "reEstabAllSession", null);
		
		if (sessions != null) {
			sessions.clear();
		}
	}
}
