/*
 * Declares native calls for the session lifecycle. estab, estabU or estabM opens a session from an
 * account value; accept, reject or decline answers one; and cancel or leave acts on an existing
 * one. Session messages go out through msgSend and are read with the msg getters, which take both
 * the session and the message value. Participants change through addPartp, addPartpU and eplPartp.
 * The three cfgSet calls take no session argument.
 */
package com.zenrimex.lemon.mtc;

public class MtcImSess {

	/**
	 * Content kinds for msgSend's contType, numbered the same way as in MtcImLMsg.
	 */
	public static final int EN_MTC_IM_SESS_CONT_TXT_PLAIN = 0;
	public static final int EN_MTC_IM_SESS_CONT_MSG_CPIM = 1;
	public static final int EN_MTC_IM_SESS_CONT_UNKNOWN = 2;

	/**
	 * estab takes a subject string, while estabU takes a long in its place.
	 */
	public static native long estab(long account, String recver, String subject);

	public static native long estabU(long account, String recver, long cpsIdHandle);

	public static native int getDateTime(long session, short[] dateTime);

	public static native long getCookie(long session);

	public static native long getStatusCode(long session);

	public static native int cancel(long session);

	public static native int accept(long session);

	public static native int reject(long session);

	public static native int decline(long session);

	public static native int leave(long session);

	public static native int getOrigPartp(long session, String[] partp);

	public static native int getOrigIdPartp(long session, String[] partp);

	public static native int getPartpType(long session);

	public static native String getSubject(long session);

	public static native int getPartp(long session, String[] partp);

	public static native long getPartpLstId(long session);

	/**
	 * Capitalised, unlike the methods around it. Under standard JNI naming the native symbol is
	 * built from the exact Java name, so renaming this method also needs the native side renamed.
	 */
	public static native boolean IsSessionExist(long session);

	public static native int setCookie(long session, long cookie);

	public static native void cfgSetIsRefuseSentDisp(boolean isRefuse);

	public static native void cfgSetIsReqToSentDisp(boolean isReq);

	public static native void cfgSetIsReqToSentDeli(boolean isReq);

	/**
	 * getIsDeferMsg and getIsDeferNotify each write their flag into a boolean array the caller
	 * allocates; getIvtMsg does the same with a long array.
	 */
	public static native int getIsDeferMsg(long session, boolean[] out);

	public static native int getIsDeferNotify(long session, boolean[] out);

	public static native int getIvtMsg(long session, long[] out);

	public static native int byeDisplay(long session);

	/**
	 * Returns an int and hands a long back through outMsgId, while msgSendDisplay returns its long
	 * directly.
	 */
	public static native int estabDisplay(long session, String dscpt, long[] outMsgId);

	public static native long msgSendDisplay(long session, String dscpt, String content);

	public static native long msgSend(long session, String content, int contType);

	public static native int msgGetIfNeedDisp(long session, long msg, boolean[] out);

	public static native String msgGetContent(long session, long msg);

	public static native int msgGetGlobalMsgId(long session, long msg, String[] globalMsgId);

	public static native int msgGetGlobalMsgDateTime(long session, long msg, String[] dateTime);

	public static native int msgGetContentType(long session, long msg);

	public static native int msgGetContentLen(long session, long msg);

	public static native long msgSendCompStat(long session, boolean isComposing);

	public static native int msgGetPartp(long session, long msg, String[] partp);

	public static native int msgGetDateTime(long session, long msg, short[] dateTime);

	public static native long msgGetStatusCode(long session, long msg);

	/**
	 * The order "native static" means the same as "static native". userIds and outLst are long
	 * arrays the caller supplies.
	 */
	public native static int estabM(long account, String recver, String subject,  long[] userIds, String orig, long[] outLst);
	
	public static native long extend(long sessHdl, long chgPartpLstHdl, long newSessInfo);
	
	public static native int addPartp(long session, String dscpt);

	public static native int addPartpU(long session, long lstHdl);

	public static native int eplPartp(long session, String dscpt);
	public static native long getRplSessId(long session);
	public static native long getAutomata(long session);

}
