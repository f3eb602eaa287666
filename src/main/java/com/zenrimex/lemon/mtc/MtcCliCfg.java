/*
 * Declares native client switches for network detection, logging, registration capability, local
 * IP detection, Wi-Fi-only mode, network type and redundancy, along with constants for the
 * operability types and log levels.
 */
package com.zenrimex.lemon.mtc;

public class MtcCliCfg {
    /* The definition of operability type*/
    final public static int MTC_REG_CAP_OPT_NULL = 0;
    /**
     * ALL is -1, so every bit of the int is set, while the other types are small plain codes such
     * as 3 and 7.
     */
    final public static int MTC_REG_CAP_OPT_ALL = -1;
    final public static int MTC_REG_CAP_OPT_IM = 1;
    final public static int MTC_REG_CAP_OPT_IM_LMSG = 2;
    final public static int MTC_REG_CAP_OPT_MMTEL = 3;
    final public static int MTC_REG_CAP_OPT_ISHARE = 4;
    final public static int MTC_REG_CAP_OPT_IPSMSGW = 7;

    /**
     * Each level from FATAL to ITF is a single bit, from 0x01 to 0x20, and ALL is 0xFF, so levels
     * combine with OR: ERROR | WARN gives 0x06, which fits in the long that openLogLevel takes.
     */
    final public static int MTC_ZLOG_LEVEL_NULL = 0x0;
    final public static int MTC_ZLOG_LEVEL_FATAL = 0x01;
    final public static int MTC_ZLOG_LEVEL_ERROR = 0x02;
    final public static int MTC_ZLOG_LEVEL_WARN = 0x04;
    final public static int MTC_ZLOG_LEVEL_INFO = 0x08;
    final public static int MTC_ZLOG_LEVEL_DBG = 0x10;
    final public static int MTC_ZLOG_LEVEL_ITF = 0x20;
    final public static int MTC_ZLOG_LEVEL_ALL = 0xFF;

    public static native boolean getSuptNetDetect();
    public static native int setSuptNetDetect(boolean supt);
    public static native int closeLog();
    public static native int openLog();
    public static native int setRegCap(int regCap);
    public static native int getRegCap();
    public static native int setUseDetLclIp(boolean enable);
    public static native boolean getUseDetLclIp();
    public static native boolean getWifiOnlyFlag();
    public static native int setWifiOnlyFlag(boolean bFlag);
    public static native int setNetworkType(int networkType);

    public static native int setRedundancyMode(long value);
    public static native int openLogLevel(long num);
}
