/*
 * Reads and writes tunnel configuration through native getters and setters. The settings are the
 * proxy host and credentials, capture and statistics flags, the user account, whether the tunnel
 * is used, tunnel and proxy modes, and a list of servers. Every setter returns an int, while each
 * getter returns the value itself.
 */
package com.zenrimex.lemon.mtc;

public class MtcSvnDb {

    //////////////////////////////////////////////////////////////////////////////////////////
    // externs
    //////////////////////////////////////////////////////////////////////////////////////////
    public static native String getProxyServerIp();

    public static native long getProxyServerPort();

    public static native String getProxyUserName();

    public static native String getProxyPasswd();

    public static native boolean getEnableCap();

    public static native boolean getEnableStat();

    public static native String getUserName();

    public static native String getPasswd();

    public static native boolean getUseSvn();

    public static native short getTunnelMode();

    /**
     * Server entries are addressed by an int index, kept alongside a separate count set by
     * setServerCnt.
     */
    public static native int getServerCnt();

    public static native String getServerIp(int uIndex);

    public static native long getServerPort(int uIndex);

    public static native int setProxyServerIp(String szValue);

    public static native int setProxyUserName(String szValue);

    public static native int setProxyPasswd(String szValue);

    public static native int setEnableCap(boolean bEnable);

    public static native int setEnableStat(boolean bEnable);

    public static native int setUserName(String szValue);

    public static native int setPasswd(String szValue);

    public static native int setUseSvn(boolean bUseSvn);

    public static native int setTunnelMode(short wValue);

    public static native int setServerCnt(int nCount);

    public static native int setServerIp(int uIndex, String szValue);

    public static native int setServerPort(int uIndex, long uPort);

    /**
     * This overload has no index, unlike the two-argument setServerPort above.
     */
    public static native int setServerPort(long uPort);

    public static native short GetProxyMode();

    public static native int SetProxyMode(short wMode);
}
