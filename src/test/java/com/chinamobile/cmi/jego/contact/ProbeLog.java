package com.chinamobile.cmi.jego.contact;

import com.zenrimex.lemon.mtc.MtcUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = MtcUtil.class, isInAndroidSdk = false)
public class ProbeLog {
    @Implementation protected static void logErrStr(String n, String s) { System.out.println("E " + s); }
    @Implementation protected static void logInfoStr(String n, String s) { System.out.println("I " + s); }
    @Implementation protected static void logDbgStr(String n, String s) { System.out.println("D " + s); }
}
