/*
 * Declares native setters and getters for the client's account and network settings: SIP server
 * and registrar addresses, local ports per transport, identity and credentials, DNS, XCAP, STUN,
 * registration retries and logging. Nothing is stored in Java, and each call reaches native code
 * at once. Paired servers are chosen with a boolean argument, not with separate methods.
 */
package com.zenrimex.lemon.mtc;

public class MtcCliDb {
    /**
     * The transport codes run 0 to 3 as ints, but setSipServTpt, setSipServPortX and setSipRegTpt
     * take a short, so pass them cast, for example (short) EN_MTC_TPT_TLS.
     */
    public static final int EN_MTC_TPT_UDP = 0;
    public static final int EN_MTC_TPT_TCP = 1; 
    public static final int EN_MTC_TPT_TLS = 2;
    public static final int EN_MTC_TPT_SVN = 3;
    // --setSipServTpt
    public static native int setSipServIp(boolean secondary, String ip);
    public static native int setSipServPort(boolean secondary, long  port);
    public static native int setSipServRealm(boolean secondary, String realm);
    public static native int setSipServTpt(boolean secondary, short tpt);
    /**
     * Takes the port together with the secondary flag and a transport code, and getSipServPortX
     * reads it back with the same two keys.
     */
    public static native int setSipServPortX(boolean secondary, short tpt, long port);
    
    //--getSipServTpt
    public static native String  getSipServIp(boolean secondary);
    public static native long  getSipServPort(boolean secondary);
    public static native String  getSipServRealm(boolean secondary);
    public static native short getSipServTpt(boolean secondary);
    public static native long getSipServPortX(boolean secondary, short tpt);
    
    //--UDP setter functions
    public static native int setSipLclUdpPort(long port);
    public static native int setUseTelUri(boolean use);
    /**
     * The registrar address, port, realm and transport have their own setters, apart from the
     * server ones above, and take no secondary flag.
     */
    public static native int setSipRegIp(String ip);
    public static native int setSipRegPort(long port);
    public static native int setSipRegRealm(String realm);
    public static native int setSipRegTpt(short tpt);
    
    //--UDP  getter functions
    public static native long getSipLclUdpPort();
    public static native boolean getUseTelUri();
    public static native String getSipRegIp();
    public static native long getSipRegPort();
    public static native String getSipRegRealm();
    public static native short getSipRegTpt();
    
    
    // TPCP setter functions
    public static native int setSipLclTcpPort(long tcpPort);

    //TLS setter functions.
    public static native int setSipLclTlsPort(long port);

    // setter functions.
    public static native int setNickName(String name);
    public static native int setAuthName(String name);
    public static native int setAuthPass(String pass);
    public static native int setCountryCode(String countryCode);
    public static native int setAreaCode(String areaCode);
    /**
     * setLocalIp takes a long, while getLocalIpX returns one as a long and getLocalIp returns a
     * String.
     */
    public static native int setLocalIp(long localIp);
    
    // getter functions
    public static native long getSipLclTcpPort();
    public static native long getSipLclTlsPort();
    public static native long getLocalIpX();
    public static native String getLocalIp();
    
    // setter and getter for dns server ip and port
    public static native int setDnsServIp(boolean useStandBy, long servIp);
    /**
     * The useStandBy flag picks the standby DNS server over the main one for both IP and port, and
     * the IP is passed as a long, not as text.
     */
    public static native long getDnsServIp(boolean useStandBy);
    public static native int setDnsServPort(boolean useStandBy, long servPort);
    public static native long getDnsServPort(boolean useStandBy);
    public static native int setDnsLclPort(long lclPort);    
    public static native long getDnsLclPort();
    
    // setter and getter for registration parameters
    public static native int setUserName(String userName);
    public static native String getUserName();
    public static native String getCountryCode();
    public static native String getAreaCode();

    /**
     * XCAP settings come in set and get pairs for the host, port, user id, auth name and password,
     * proxy and root. The host port is an int, while the proxy port is a long.
     */
    public static native int setXcapHost(String host);
    public static native String getXcapHost();

    public static native int setXcapHostPort(int port);
    public static native int getXcapHostPort();

    public static native int setXcapUserId(String userId);
    public static native String getXcapUserId();

    public static native int setXcapAuthName(String name);
    public static native String getXcapAuthName();

    public static native int setXcapAuthPass(String pass);
    public static native String getXcapAuthPass();

    public static native int setXcapAgProxyIp(String ip);
    public static native String getXcapAgProxyIp();

    public static native int setXcapAgProxyPort(long port);
    public static native long getXcapAgProxyPort();

    public static native int setXcapRoot(String root);
    public static native String getXcapRoot();

    public static native int setUserReg(boolean reg);
    public static native boolean getUserReg();
    
    public static native int setSubsRegEvnt(boolean subsRegEvnt);
    public static native boolean getSubsRegEvnt();
    
    public static native int setRegTryCnt(int value);

    public static native int getRegTryCnt();

    public static native int getNATTransferTimeLong();
    
    public static native int applyAll();
    
    public static native boolean getUseIpv4();
    
    // swith for stun
    public static native String getStunServerName();
    public static native long getStunServerPort();
    /**
     * The STUN server name is text and its port is a long, and setStunEnable is a separate switch.
     */
    public static native int setStunServerName(String serverName);
    public static native int setStunServerPort(long serverPort);
    
    public static native boolean getStunEnable();
    public static native int setStunEnable(boolean enable);
    
    
    public static native int setApplyChange(boolean enable);
    public static native boolean getApplyChange();
    
    public static native int setLogOpen(boolean enbale);
    public static native boolean getLogOpen();
    public static native int setLogLevel(long enbale);
    public static native long getLogLevel();
    
    /**
     * Custom parameters are keyed by a long, and getCustomPara returns a String for the same key.
     */
    public static native int setCustomPara(long para, String value);
    
    public static native String getCustomPara(long para);

    public static native String getAuthName();

    public static native String getAuthPass();

    public static native String getNickName();
}
