/*
 * Declares native calls for deferred messages. retrieveAll returns a long that the other calls
 * take as defers. msgsGetSize and msgsGetMsg index into it by an int, and the msg getters read one
 * message given both the defers value and that message's long. release takes the same defers
 * value, so call it after the last getter that needs it.
 */
package com.zenrimex.lemon.mtc;

public class MtcImDefer {

	public static native long retrieveAll();

	public static native long msgsGetMsg(long defers, int idx);

	public static native int msgsGetSize(long defers);

	public static native int release(long defers);

	public static native String msgGetContent(long defers, long msgId);

	public static native String msgGetContentType(long defers, long msgId);

	public static native int msgGetContentLen(long defers, long msgId);

	public static native int msgGetPartp(long defers, long msgId, String[] msgPartp);

	public static native int msgGetDateTime(long defers, long msgId, short[] dateTime);

	public static native boolean msgHasRcsSms(long defers, long smsId);

}
