/*
 * Counts the call-log entries of one type and gives the handle at an index.
 */
package com.zenrimex.lemon.mtc;

public class MtcCallLogs {
    public static native int getSize(short callLogType);
    public static native long getLog(short callLogType, int index);
}
