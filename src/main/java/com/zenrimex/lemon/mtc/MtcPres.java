/*
 * Static native bindings for the local user's presence. They hold int constants for status (0 to
 * 4), subscription state (0 to 2) and subscription reason (0 to 6). They also give paired get and
 * set methods for six boolean service flags, plus subscribe and publish calls that return an int.
 * MtcPresCb declares Ok and Failed callbacks whose names match subsBuddyLst, unSubsBuddyLst,
 * pubStatus and unPubStatus.
 */
package com.zenrimex.lemon.mtc;

public class MtcPres {

    public static final int EN_MTC_PRES_STAT_ONLINE = 0;

    public static final int EN_MTC_PRES_STAT_BUSY = 1;

    public static final int EN_MTC_PRES_STAT_AWAY = 2;

    public static final int EN_MTC_PRES_STAT_CALLING = 3;

    public static final int EN_MTC_PRES_STAT_OFFLINE = 4;

    /**
     * Subscription state values run 0 to 2 and reason values run 0 to 6, each as int.
     */
    public static final int EN_MTC_PRES_SUBS_STATE_ACTIVE = 0;

    public static final int EN_MTC_PRES_SUBS_STATE_PEND = 1;

    public static final int EN_MTC_PRES_SUBS_STATE_TERM = 2;

    public static final int EN_MTC_PRES_SUBS_REASON_DEACTIVE = 0;

    public static final int EN_MTC_PRES_SUBS_REASON_PROBATION = 1;

    public static final int EN_MTC_PRES_SUBS_REASON_REJECT = 2;

    public static final int EN_MTC_PRES_SUBS_REASON_TIMEOUT = 3;

    public static final int EN_MTC_PRES_SUBS_REASON_GIVEUP = 4;

    public static final int EN_MTC_PRES_SUBS_REASON_NORES = 5;

    public static final int EN_MTC_PRES_SUBS_REASON_UNKNOWN = 6;

    public static native int   subsBuddyLst();
    public static native int   unSubsBuddyLst();
    /**
     * Status is a short while the STAT constants are int, so passing one to setStatus needs a
     * cast, as in setStatus((short) EN_MTC_PRES_STAT_BUSY). Comparing getStatus() ==
     * EN_MTC_PRES_STAT_AWAY needs no cast, since the short widens to int.
     */
    public static native short  getStatus();
    public static native int   setStatus(short sStatus);
    /**
     * Each capability has a boolean getter and a setter returning int; there are six pairs, from
     * voice call to video share.
     */
    public static native boolean getSrvVoiceCall();
    public static native int   setSrvVoiceCall(boolean bEnable);
    public static native boolean getSrvVideoCall();
    public static native int   setSrvVideoCall(boolean bEnable);
    public static native boolean getSrvImSess();
    public static native int   setSrvImSess(boolean bEnable);
    public static native boolean getSrvFileTrsf();
    public static native int   setSrvFileTrsf(boolean bEnable);
    public static native boolean getSrvImgShare();
    public static native int   setSrvImgShare(boolean bEnable);
    public static native boolean getSrvVideoShare();
    public static native int   setSrvVideoShare(boolean bEnable);
    /**
     * pubStatus and unPubStatus take no arguments, and the annotated interface below declares
     * callbacks with matching names.
     */
    public static native int   pubStatus();
    public static native int   unPubStatus();
}
