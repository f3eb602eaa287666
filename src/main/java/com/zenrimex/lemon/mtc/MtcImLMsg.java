/*
 * Declares native calls to send a message, either to one recipient string with send or to a
 * participant list value with sendU. The getters read participants, time, content, global id and
 * cookie from the long message value. contType takes one of the three content constants.
 */
package com.zenrimex.lemon.mtc;

public class MtcImLMsg {

	/**
	 * Same numbering as the content constants in MtcImSess: plain text 0, CPIM 1, unknown 2.
	 */
	public static final int EN_MTC_IM_LMSG_CONT_TXT_PLAIN = 0;
	public static final int EN_MTC_IM_LMSG_CONT_MSG_CPIM = 1;
	public static final int EN_MTC_IM_LMSG_CONT_UNKNOWN = 2;

	public static native long send(long session, String to, String cont, int contType);

	public static native long sendU(long session, long lstHdl, String cont, int contType);

	/**
	 * Returns a long, the same type that sendU takes as lstHdl.
	 */
	public static native long getPartpLst(long msg);

	public static native int getPartp(long msg, String[] partp);

	public static native int getOrigPartp(long msg, String[] partp);

	public static native int getOrigIdPartp(long msg, String[] partp);

	public static native int getPartpType(long msg);

	public static native int getDateTime(long msg, short[] dateTime);

	public static native String getContent(long msg);

	public static native int getGlobalMsgId(long msg, String[] globalMsgId);

	public static native int getGlobalMsgDateTime(long msg, String[] dateTime);

	public static native int getContentType(long msg);

	public static native long getCookie(long msg);

	public static native int setCookie(long msg, long cookie);

	public static native int getIfNeedDisplay(long msg, boolean[] need);

}
