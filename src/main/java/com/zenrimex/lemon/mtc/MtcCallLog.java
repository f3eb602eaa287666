/*
 * Declares native reads and removal for one call-log entry, named by a handle such as
 * MtcCallLogs.getLog returns, plus type codes 0 to 3 that MtcCallLogs takes as its short filter.
 */
package com.zenrimex.lemon.mtc;

public class MtcCallLog {
    public static final int EN_MTC_CALL_LOG_ALL = 0;
    public static final int EN_MTC_CALL_LOG_MISSED = (1 + EN_MTC_CALL_LOG_ALL);
    public static final int EN_MTC_CALL_LOG_RECVED = (1 + EN_MTC_CALL_LOG_MISSED);
    public static final int EN_MTC_CALL_LOG_DIALED = (1 + EN_MTC_CALL_LOG_RECVED);

    public static native short getType(long callLogId);
    public static native long getDuration(long callLogId);
    public static native String getPeerUri(long callLogId);
    public static native String getPeerPhone(long callLogId);
    public static native String getPeerName(long callLogId);
    public static native boolean getOfferVideo(long callLogId);
    public static native void rmv(long callLogId);
    /**
     * The date and time go into the short array passed in, not through the int return value.
     */
    public static native int getDataTime(long callLogId, short[] retDateTime);
    public static native void rmvAll();
}
