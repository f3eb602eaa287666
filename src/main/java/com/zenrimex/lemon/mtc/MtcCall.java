/*
 * Declares static native calls for audio and video call sessions, each named by a long session
 * handle that sessCall and sessConf return and most other sess methods take. Int constants give
 * codes for termination reasons, alert info, DTMF keys, NAT types, early-media status and
 * recording mode, plus two file-extension strings. Results come back directly as a boolean, long
 * or short, as an int, or through array arguments that the native side can fill. Some parameters
 * are short or long, so int constants must be cast to short or are widened to long when passed.
 */
package com.zenrimex.lemon.mtc;

public class MtcCall {

    public static final int EN_MTC_CALL_EXPARA_BASE1 = 1;
    public static final int EN_MTC_CALL_EXPARA_BASE2 = 2;

    /**
     * These reasons are ints 0 to 3, but sessTerm takes a long, so passing one widens it; for
     * example, EN_MTC_CALL_TERM_REASON_DECLINE arrives as 2L.
     */
    public static final int EN_MTC_CALL_TERM_REASON_NORMAL = 0;
    public static final int EN_MTC_CALL_TERM_REASON_BUSY = 1;
    public static final int EN_MTC_CALL_TERM_REASON_DECLINE = 2;
    public static final int EN_MTC_CALL_TERM_REASON_NOT_AVAILABLE = 3;

    /**
     * NULL is 0 and each DRn is n + 1, so DR3 is 4. sessAlert takes ai as a long and
     * sessGetAlertInfo returns a long, so these ints widen when passed or compared.
     */
    public static final int EN_MTC_CALL_ALERT_INFO_NULL = 0;
    public static final int EN_MTC_CALL_ALERT_INFO_DR0 = 1;
    public static final int EN_MTC_CALL_ALERT_INFO_DR1 = 2;
    public static final int EN_MTC_CALL_ALERT_INFO_DR2 = 3;
    public static final int EN_MTC_CALL_ALERT_INFO_DR3 = 4;
    public static final int EN_MTC_CALL_ALERT_INFO_DR4 = 5;
    public static final int EN_MTC_CALL_ALERT_INFO_DR5 = 6;

    /**
     * Digits 0 to 9 keep their own value, STAR is 10, POUND is 11, and A to D are 12 to 15.
     * sessDtmf takes a short, so a constant needs a cast: sessDtmf(sess, (short)
     * EN_MTC_CALL_DTMF_POUND) sends 11, and every value here fits in a short.
     */
    public static final int EN_MTC_CALL_DTMF_1 = 1;
    public static final int EN_MTC_CALL_DTMF_2 = 2;
    public static final int EN_MTC_CALL_DTMF_3 = 3;
    public static final int EN_MTC_CALL_DTMF_4 = 4;
    public static final int EN_MTC_CALL_DTMF_5 = 5;
    public static final int EN_MTC_CALL_DTMF_6 = 6;
    public static final int EN_MTC_CALL_DTMF_7 = 7;
    public static final int EN_MTC_CALL_DTMF_8 = 8;
    public static final int EN_MTC_CALL_DTMF_9 = 9;
    public static final int EN_MTC_CALL_DTMF_0 = 0;
    public static final int EN_MTC_CALL_DTMF_STAR = 10;
    public static final int EN_MTC_CALL_DTMF_POUND = 11;
    public static final int EN_MTC_CALL_DTMF_A = 12;
    public static final int EN_MTC_CALL_DTMF_B = 13;
    public static final int EN_MTC_CALL_DTMF_C = 14;
    public static final int EN_MTC_CALL_DTMF_D = 15;

    public static final int EN_MTC_CALL_NAT_NULL = 0;
    public static final int EN_MTC_CALL_NAT_P2P = 1;
    public static final int EN_MTC_CALL_NAT_P2N = 2;
    public static final int EN_MTC_CALL_NAT_N2N = 3;

    /**
     * sessGetEarlyMediaStatus returns a short, which widens to int when compared with these, so a
     * returned 3 matches SENDRECV.
     */
    public static final int EN_MTC_CALL_EM_STATUS_INACTIVE = 0;
    public static final int EN_MTC_CALL_EM_STATUS_SENDONLY = 1;
    public static final int EN_MTC_CALL_EM_STATUS_RECVONLY = 2;
    public static final int EN_MTC_CALL_EM_STATUS_SENDRECV = 3;

    public static final int EN_MTC_CALL_REC_MODE_ALL = 0;
    public static final int EN_MTC_CALL_REC_MODE_PLAY = 1;
    public static final int EN_MTC_CALL_REC_MODE_MIC = 2;

    /**
     * These are bare extension strings with no dot, for example "wav" rather than ".wav".
     */
    public static final String MTC_CALL_REC_FILE_PCM = "pcm";
    public static final String MTC_CALL_REC_FILE_WAV = "wav";

    public static native String sessGetStatDesc(long sess);

    /**
     * peerId is an array because the int return cannot carry text; Java passes the array
     * reference, so any element the native code writes is visible to the caller after the call.
     */
    public static native int sessGetPeerId(long sess, String[] peerId);

    public static native int sessGetPeerUri(long sess, String[] peerUri);

    public static native long sessGetCookie(long sess);

    public static native int sessSetCookie(long sess, long cookie);

    public static native boolean sessHasOfferAnswer(long sess);

    public static native boolean sessHasAudio(long sess);

    public static native boolean sessHasVideo(long sess);

    public static native boolean sessHasTalk(long sess);

    public static native boolean sessHasHold(long sess);

    public static native boolean sessHasHeld(long sess);

    public static native boolean sessPeerOfferAudio(long sess);

    public static native boolean sessPeerOfferVideo(long sess);

    public static native boolean sessPeerIsFocus(long sess);

    public static native boolean sessIsCCBSCall(long sess);

    /**
     * The returned long is the session handle the other sess methods take; target is a String, and
     * audio and video are separate flags.
     */
    public static native long sessCall(String target, long exPara, boolean audio, boolean video);

    public static native long sessConf(String confUri, String peerUri, String inviter,
                                      long exPara, boolean audio, boolean video);

    public static native int sessAnswer(long sess, long exPara, boolean audio, boolean video);

    public static native int sessAlert(long sess, long exPara, long ai, boolean early);

    public static native int sessTerm(long sess, long reason);

    public static native int sessRefreshVideo(long sess);

    public static native int sessUpdate(long sess, boolean audio, boolean video);

    public static native int sessUpdateRsp(long sess, boolean audio, boolean video);

    public static native int sessHold(long sess);

    public static native int sessUnhold(long sess);

    public static native int sessDiv(long sess, String target);

    public static native int sessHoldVideo(long sess, boolean hold);

    public static native boolean sessGetMicMute(long sess);

    public static native int sessSetMicMute(long sess, boolean mute);

    public static native boolean sessGetSpkMute(long sess);

    public static native int sessSetSpkMute(long sess, boolean mute);

    public static native int sessSwitchCamera(long sess);

    public static native short sessGetEarlyMediaStatus(long sess, boolean video);

    /**
     * x, y, w and h are shorts, so int arguments need a cast that keeps only the low 16 bits:
     * (short) 40000 becomes -25536, while values from -32768 to 32767 pass unchanged. The four
     * width and height values stay ints.
     */
    public static native int sessStartVideo(long sess, long view, long exPara, short x, short y,
                                            int width, int height,
                                            short w, short h, int width2, int height2);

    public static native int sessStopVideo(long sess);

    public static native int sessPauseVideo(long sess);

    public static native int sessResumeVideo(long sess);

    /**
     * This has the same short and int split as sessStartVideo: x and y need a short cast, while
     * width and height do not.
     */
    public static native int sessMoveLocal(long sess, short x, short y,
                                           int width, int height);

    public static native int sessMoveRemote(long sess, short x, short y,
                                            int width, int height);

    public static native int sessGetImageSize(long sess, int[] width);

    public static native boolean SessIsFullScreen(long view);

    public static native int sessShowLocal(long sess, boolean show);

    public static native int sessShowRemote(long sess, boolean show);

    public static native int sessGetVideoQos(long sess, int[] qos);

    public static native int sessGetAudioQos(long sess, int[] qos);

    public static native long sessAudioLostRatio(long sess);

    public static native long sessVideoLostRatio(long sess);

    public static native long sessGetAlertInfo(long sess);

    public static native int sessSetMixVoice(long sess, boolean mix);

    public static native int sessUTrsf(long sess, String trsf);

    public static native int sessATrsf(long sess, long sessPeer);

    public static native int sessAddRemote(long sess);

    public static native int sessRemoveRemote(long sess);

    public static native int sessRecSndStart(long sess, String devId, String spk, int mode);

    public static native int sessRecSndStop(long sess);

    /**
     * Unlike sessRecSndStart and sessRecSndStop, the mic recording pair takes no session handle
     * and no mode.
     */
    public static native int sessRecMicStart(String devId, String spk);

    public static native int sessRecMicStop();

    public static native int sessDtmf(long sess, short dtmf);

    public static native int sessGetExtendPara(long sess, int base, int[] para);

    /**
     * surface is typed Object, so the compiler accepts any reference here, including null.
     */
    public static native long HMERenderCreate(Object surface);

    public static native long HMEInit();

    public static native int ManagerHMELog(boolean show);
}
