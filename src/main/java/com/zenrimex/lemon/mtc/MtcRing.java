/*
 * Static native bindings for ring tones. Int constants name 21 ring types: DTMF-style tones 0 to
 * 11 and call events 12 to 20. There are also name, description and directory lookups, mute flags
 * both globally and per type, and play, stop and isPlay controls.
 */
package com.zenrimex.lemon.mtc;

public class MtcRing {

    /**
     * These length constants and MTC_RING_FOREVER are int, while play takes dwDura as long. The
     * int widens without a cast, so play(EN_MTC_RING_BUSY, MTC_RING_ALERT_LEN) compiles as
     * written.
     */
    public static final int MTC_RING_ALERT_LEN = 500;

    public static final int MTC_RING_DTMF_LEN = 200;

    public static final int MTC_RING_TERM_LEN = 2000;

    public static final int MTC_RING_FOREVER = 0;

    /**
     * Types 0 to 9 follow the digit in their names, and 10 and 11 are STAR and POUND. A digit d
     * therefore maps to EN_MTC_RING_TONE_0 + d; for example, 7 gives 7.
     */
    public static final int EN_MTC_RING_TONE_0 = 0;

    public static final int EN_MTC_RING_TONE_1 = 1;

    public static final int EN_MTC_RING_TONE_2 = 2;

    public static final int EN_MTC_RING_TONE_3 = 3;

    public static final int EN_MTC_RING_TONE_4 = 4;

    public static final int EN_MTC_RING_TONE_5 = 5;

    public static final int EN_MTC_RING_TONE_6 = 6;

    public static final int EN_MTC_RING_TONE_7 = 7;

    public static final int EN_MTC_RING_TONE_8 = 8;

    public static final int EN_MTC_RING_TONE_9 = 9;

    public static final int EN_MTC_RING_TONE_STAR = 10;

    public static final int EN_MTC_RING_TONE_POUND = 11;

    public static final int EN_MTC_RING_RING = 12;

    public static final int EN_MTC_RING_RING_BACK = 13;

    public static final int EN_MTC_RING_CALL_FAILED = 14;

    public static final int EN_MTC_RING_BUSY = 15;

    public static final int EN_MTC_RING_CALL_WAIT = 16;

    public static final int EN_MTC_RING_FORWARD = 17;

    public static final int EN_MTC_RING_TERM = 18;

    public static final int EN_MTC_RING_HELD = 19;

    public static final int EN_MTC_RING_MSG_RECV = 20;

    /**
     * EN_MTC_RING_SIZE is 21, the count of the types 0 to 20 above, so it works as an array length
     * or a loop bound.
     */
    public static final int EN_MTC_RING_SIZE = 21;

    /**
     * getType converts a String type into the int that getName, getDesc, getCtmName, getMuteType
     * and play accept.
     */
    public static native int   getType(String sType);

    public static native String getName(int iType);

    public static native String getCtmName(int iType);

    public static native String getDesc(int iType);

    public static native String getDir();

    public static native boolean getMute();

    public static native boolean getMuteType(int iType);

    /**
     * setDir and setCtmName take the mute flag as a short, while setMute and setMuteType take a
     * boolean.
     */
    public static native void setDir(String sDir, short sMute);

    /**
     * setCtmName takes the type as a String and the tone as a short, while getCtmName takes an int
     * type; getType converts between them.
     */
    public static native int   setCtmName(String sType, short sTone,String sName, short sMute);

    public static native int   setMute(boolean bMute);

    public static native int   setMuteType(int iType, boolean bMute);

    public static native int   play(int iType, long dwDura);

    public static native void stop();

    public static native boolean isPlay();

}
