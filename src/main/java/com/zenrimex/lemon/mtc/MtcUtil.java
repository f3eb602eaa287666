/*
 * Offers native account and data encryption and decryption, plus error, info and debug logging to
 * a named log.
 */
package com.zenrimex.lemon.mtc;

public class MtcUtil {
    /**
     * The varargs overloads run String.format, then pass the text to the native two-String
     * overload. A call with only a name and a string binds to the native method directly, so
     * "100%" is logged unformatted. logErrStr("x", "n=%d", 5) logs "n=5".
     */
    public static void logErrStr(String pcLogName, String pcFormat, Object... args) {
        String content = String.format(pcFormat, args);
        logErrStr(pcLogName, content);
    }

    public static void logInfoStr(String pcLogName, String pcFormat, Object... args) {
        String content = String.format(pcFormat, args);
        logInfoStr(pcLogName, content);
    }

    public static void logDbgStr(String pcLogName, String pcFormat, Object... args) {
        String content = String.format(pcFormat, args);
        logDbgStr(pcLogName, content);
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // native methods
    //////////////////////////////////////////////////////////////////////////////////////////
    public static native String decryptAccount(String account);

    public static native String encryptAccount(String account);

    public static native String decryptData(String data);

    public static native String encryptData(String account);

    public static native void  logErrStr(String name, String string);

    public static native void  logInfoStr(String name, String string);

    public static native void  logDbgStr(String name, String string);
}
