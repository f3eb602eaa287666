/*
 * Declares native capability-query calls: start a query for a callee URI, then read its status,
 * peer and local capabilities, participants, cookie and message type by query id. MtcCapqCb passes
 * query ids to its callback. Values come back through caller-made arrays, while these methods
 * return an int.
 */
package com.zenrimex.lemon.mtc;

public class MtcCapq {
    /**
     * The status codes are consecutive from 61441: MUSTBE is 61441, MAYBE is 61442 and NOT is
     * 61443.
     */
    public static final int EN_MTC_STAT_MUSTBE_RCS_E_USER = 61441;
    public static final int EN_MTC_STAT_MAYBE_RCS_E_USER = (61441 + 1);
    public static final int EN_MTC_STAT_NOT_RCS_E_USER = (61441 + 2);

    public static native int mtcCapQSetCalleeUri(String calleUri);
    public static native int mtcCapQQuery(String calleeUri, long reserved, long[] ret);
    public static native int mtcCapQGetStatCode(long queryId, long[] ret);
    public static native boolean mtcCapQHasLclCapT(long queryId);
    public static native boolean mtcCapQHasLclCapO(long queryId);
    public static native int mtcCapQGetLclCapT(long[] ret);
    public static native int mtcCapQGetLclCapO(long[] ret);
    public static native int	mtcCapQGetPartp(long queryId, String[] ret);
    public static native int	mtcCapQGetCookie(long queryId, long[] ret);
    public static native int	mtcCapQSetPlatform(int mobileApp);
    public static native int	mtcCapQSetLclCapT(long capHandle);
    public static native int	mtcCapQSetLclCapO(long capHandle);
    public static native	int mtcCaqQGetMsgType(long queryId, int[] ret);
    /**
     * mtcCapQQueryEx adds an option-tags string to the same arguments that mtcCapQQuery takes.
     */
    public static native int mtcCapQQueryEx(String calleeUri, long reserved, String optionTags, long[] ret);
    public static native int mtcCapQGetPeerCap(long queryId, long[] ret);
    public static native int mtcCapQGetPeerCapO(long queryId, long[] ret);
}
