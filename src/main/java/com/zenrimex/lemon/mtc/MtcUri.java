/*
 * Wraps native URI handling: a validity check, building URIs from a phone number and domain, tel
 * URIs, adjustment, and extracting host-port, name and user part.
 */
package com.zenrimex.lemon.mtc;

public class MtcUri {

    //////////////////////////////////////////////////////////////////////////////////////////
    // externs
    //////////////////////////////////////////////////////////////////////////////////////////

    public static native boolean isValid(String szUri);

    /**
     * Format result codes are negative, -1 to -3, while every method in this class returns a
     * String or boolean.
     */
    public static final int MTC_URI_FMT_NOT_COMPLTE = -1;
    public static final int MTC_URI_FMT_INVAL_URI = -2;
    public static final int MTC_URI_FMT_EMPTY_URI = -3;

    public static native String format(String szPhone, String szDomain, boolean bInVweToVwe);

    public static native String formatX(String szUri, boolean bInVweToVwe);

    public static native String formatTelUri(String szPhone);

    public static native String adjust(String szUri);

    public static native String getHostPort(String szUri);

    public static native String getName(String szUri);

    public static native String getUserPart(String szUri);

    public static native String numberchg(String szUri);
}
