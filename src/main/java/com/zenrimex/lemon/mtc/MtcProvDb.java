/*
 * Static native bindings for provisioning values. They include the current profile user, get-only
 * defaults for realms, addresses, DTMF type and debug flags, and a family of extension parameters
 * keyed by name. Extension parameters can be read as String, int, long or boolean, read by index
 * through getExtnParmX, or appended with addExtnParm and addExtnParmN.
 */
package com.zenrimex.lemon.mtc;

public class MtcProvDb {

    public native static String getCurProfUser();

    public native static int   setCurProfUser(String sUser);

    public native static boolean getManualIp();

    public native static int   setManualIp(boolean bManualIp);

    public native static String getDftRegRealm();

    public native static String getEmgRealm();

    public native static String getDftProxyAddr();

    public native static String getEmgAddr();

    public native static int   getDftDtmfType();

    public native static boolean getDftAuthNameInRealm();

    public native static boolean getDftSubRegEvnt();

    public native static boolean getGuiShowDbg();

    public native static int   setLoginOnPC(boolean bLoginOnPC);

    public native static boolean getLoginOnPC();

    /**
     * getExtnParmCount takes the same name key as getExtnParmX, so it gives a bound for the index
     * that getExtnParmX accepts.
     */
    public native static int   getExtnParmCount(String sExtnParmName);

    public native static String getExtnParm(String sExtnParmName);

    public native static int   setExtnParm(String sExtnParmName, String sVal);

    public native static int   getExtnParmInt(String sExtnParmName);

    public native static int   setExtnParmInt(String sExtnParmName, int iVal);

    /**
     * The Uint variants use long, so values above Integer.MAX_VALUE (2147483647) can be
     * represented, unlike in the Int variants.
     */
    public native static long   getExtnParmUint(String sExtnParmName);

    public native static int   setExtnParmUint(String sExtnParmName, long dwVal);

    public native static boolean getExtnParmBool(String sExtnParmName);

    public native static int   setExtnParmBool(String sExtnParmName, boolean bVal);

    public native static String getExtnParmX(String sExtnParmName,int iParmIdx);

    public native static int   addExtnParm(String sExtnParmName, String sVal);

    /**
     * Here the caller supplies iLen itself, unlike MtcNab.FillContactElement, which computes the
     * length from the String.
     */
    public native static int   addExtnParmN(String sExtnParmName, int iParmIdx, String sVal, int iLen);

    public native static boolean getMmeDumpDbg();

}
