package com.chinamobile.cmi.jego.call;

import com.zenrimex.lemon.mtc.MtcUtil;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** TEMPORARY debug aid. */
@Implements(value = MtcUtil.class, isInAndroidSdk = false)
public class DebugLogShadow {
    @Implementation
    protected static void logErrStr(String name, String string) { System.out.println("E " + string); }
    @Implementation
    protected static void logInfoStr(String name, String string) { System.out.println("I " + string); }
    @Implementation
    protected static void logDbgStr(String name, String string) { System.out.println("D " + string); }
}
