/*
 * Static native bindings that register and unregister a token with a short language code and
 * return a long. pushClose then takes a long session id, and MtcPushCb callbacks receive a long
 * dwSessId.
 */
package com.zenrimex.lemon.mtc;

public class MtcPush {

    /**
     * The language codes are short, running 0 to 7, then 200, then 255, so they are not a
     * contiguous range and must not be used as array indexes.
     */
    public static final short EN_MTC_PUSH_LANG_ENGLISH = 0;

    public static final short EN_MTC_PUSH_LANG_CHINESE = 1;

    public static final short EN_MTC_PUSH_LANG_FRENCH = 2;

    public static final short EN_MTC_PUSH_LANG_GERMAN = 3;

    public static final short EN_MTC_PUSH_LANG_GREEK = 4;

    public static final short EN_MTC_PUSH_LANG_ITALIAN = 5;

    public static final short EN_MTC_PUSH_LANG_RUSSIAN = 6;

    public static final short EN_MTC_PUSH_LANG_SPANISH = 7;

    public static final short EN_MTC_PUSH_LANG_CHINESE_TRADITIONAL = 200;

    public static final short EN_MTC_PUSH_LANG_BUTT = 255;

    public static native long pushPush(short sLan, java.lang.String  sToken);

    public static native long   pushUnPush(short sLan, java.lang.String  sToken);

    public static native int   pushClose(long dwSessId);

}
