/*
 * Declares native entry points for page-mode messages: a family of send calls that take a session
 * value and a participant string, and a family of getters that read fields from a message passed
 * as a long. Getters that return int hand their data back through an array argument, because Java
 * has no out parameters. The caller must allocate that array, since native code can write into an
 * array it is given but cannot replace the caller's reference.
 */
package com.zenrimex.lemon.mtc;

public class MtcIm {

	/**
	 * Content kinds numbered 0 to 2. They travel to and from native code as plain ints, so
	 * changing a number breaks any comparison against values such as the one pMsgGetContentType
	 * returns.
	 */
	public static final int EN_MTC_PMSG_CONT_TXT = 0;
	public static final int EN_MTC_PMSG_CONT_CPIM = 1;
	public static final int EN_MTC_PMSG_CONT_SMS_INFO = 2;

	/**
	 * Four codes numbered 0 to 3. They form a separate set from the content kinds above even
	 * though both sets start at 0, so read each value against the right set.
	 */
	public static final int EN_MTC_PMSG_SMS_BUSY = 0;
	public static final int EN_MTC_PMSG_SMS_NO_ANSWER = 1;
	public static final int EN_MTC_PMSG_SMS_NOT_REARCH = 2;
	public static final int EN_MTC_PMSG_SMS_NOT_REG = 3;

	public static native long pMsgSend(long session, String partp, String content, boolean needDisplay,
	    boolean needConfig);

	/**
	 * Takes pMsgSend's parameters plus two more booleans, so a caller that needs either flag must
	 * use this variant.
	 */
	public static native long pMsgSendX(long session, String partp, String content, boolean needDisplay,
	    boolean needConfig, boolean isDeliReq, boolean isHwDisp);

	/**
	 * Unlike pMsgSend, the caller supplies the global message id string as the last argument.
	 */
	public static native long pMsgSendGlobleMsgID(long session, String partp, String content, boolean needDisplay,
		    boolean needConfig, String globlemsgid);

	/**
	 * Takes a delivery id and a global message id instead of content.
	 */
	public static native long pMsgSendDisplay(long sess, String partp, String deliId, String globalMsgId);

	public static native long pMsgSendLocPos(long session, String partp, String content);

	/**
	 * Returns int, while every other sender here returns long.
	 */
	public static native int pMsgSendRS(long session, String partp, String content);

	public static native long pMsgSendCompStat(long session, String partp, boolean isComposing);

	public static native boolean pMsgHasOmaIm(long msg);

	public static native boolean pMsgHasRcsSms(long msg);

	/**
	 * Writes date and time fields into the caller's short array, so pass an array that already
	 * exists rather than null.
	 */
	public static native int pMsgGetDateTime(long msg, short[] dateTime);

	public static native String pMsgGetContent(long msg);

	public static native int pMsgGetGlobalMsgId(long msg, String[] globalMsgId);

	public static native int pMsgGetGlobalMsgDateTime(long msg, String[] dateTime);

	public static native int pMsgGetContentType(long msg);

	public static native int pMsgGetContentLen(long msg);

	public static native int pMsgGetPartp(long msg, String[] partp);

	/**
	 * The cookie is a long that pairs with pMsgSetCookie, so callers can tie their own value to a
	 * message.
	 */
	public static native long pMsgGetCookie(long msg);

	public static native int pMsgSetCookie(long msg, long cookie);

	public static native int pMsgGetIfNeedDisplay(long msg, boolean[] need);

	public static native void pMsgSetIpSmGwScheme(long msg);

	public static native int pMsgGetSecondOfDateTime(long msg, long[] second);

	public static native boolean pMsgHasOmaImSys(long msg);

	public static native boolean pMsgHasSmsInd(long msg);

	public static native short pMsgGetHwSmsInfo(long msg, String[] info);

	public static native int pMsgGetHwSmsDate(long msg, short[] date);

	public static native long pMsgGetHwMissedCallSmsDateSecond(long msg);

	public static native int pMsgGetIfSystemIm(long msg, boolean[] isSystemIm);

}
