/*
 * Declares log levels, tunnel state codes and native controls for a tunnel client. The controls
 * cover lifecycle (init, start, stop, suspend, resume, destroy), state and login queries,
 * diagnostics, statistics, logging setup and certificate handling. All fields are constants. The
 * state codes 0 to 2 repeat those in MtcSvnCb.
 */
package com.zenrimex.lemon.mtc;

public class MtcSvn {

    /**
     * Log levels run from 1 for errors to 4 for debug; no level uses 0.
     */
    public static final int EN_SVN_ERR_LOG = 1;
    public static final int EN_SVN_WARN_LOG = 2;
    public static final int EN_SVN_NOTICE_LOG = 3;
    public static final int EN_SVN_DEBUG_LOG = 4;

    /* State */
    public static final int EN_MSVNF_SVN_STATE_OFFLINE = 0;
    public static final int EN_MSVNF_SVN_STATE_ONLINE = 1;
    public static final int EN_MSVNF_SVN_STATE_CONNECTING = 2;

    //////////////////////////////////////////////////////////////////////////////////////////
    // externs
    //////////////////////////////////////////////////////////////////////////////////////////

    public static native int start(long ulNetType, String szExterIp);
    public static native int stop();
    public static native int suspend();
    public static native int resume();
    public static native int init();
    public static native void destroy();
    public static native int getState();
    public static native boolean hasLogined();
    public static native void setNetState(long ulNetState);
    /**
     * An IPv4 address fits the 32 bits of a Java int, but because int is signed, half the address
     * space reads as negative.
     */
    public static native int tracert(int ulIpV4);
    public static native int ping(int ulIpV4, int nTimes);
    public static native int getStat(long[] aulStat);
    public static native long getVersion();
    public static native void setLogParam(String szModName, long ulLen);
    public static native void setWorkingDir(String szDir);
    public static native long generateCSR(String szCountry, String szState, String szCity, String szOrganization, String szOrganizationUint, String szCommonName,
    String szEmailAddr, String szPhone, String szTitle, String szSurName, String szGivenName, String szPostalCode, String szStreet,
    String szDNQualifier, String szSerialNumber, String szUnstructuredName, int nKeySize);
    /**
     * Certificate, key and CA data arrive as byte arrays, with their lengths passed as separate
     * int arguments rather than taken from each array's length.
     */
    public static native long importCert(byte[] pcCert, byte[] pcKey, int iCertLen, int iKeyLen,
    String szPassword, byte[] pcCaCert, int iCaCertLen, String szTlsCliPath);
    public static native long generateRSAKey(int nKeySize, String szFileName, String szTlsPriPath, String szTlsCliPath);
}
