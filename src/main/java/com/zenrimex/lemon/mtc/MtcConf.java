/*
 * Declares native conference calls keyed by the confId that create returns; join, setup, acpt,
 * alert, ivtSess and term also take a callId. URIs come back through String array parameters,
 * while those getters return an int.
 */
package com.zenrimex.lemon.mtc;

public class MtcConf {
    public static native long create();
    public static native long getCookie(long confId);
    public static native int join(long confId, long callId, String confUri);
    public static native int setup(long confId, long callId);
    public static native int acpt(long confId, long callId);
    public static native int alert(long confId, long callId);
    public static native int hold(long confId, boolean isHold);
    public static native int ivtSess(long confId, long callId);
    public static native int getConfUri(long confId, String []retConfUri);
    public static native int getPeerUri(long confId, String []retPeerUri);
    public static native int getInitiatorUri(long confId, String []retInitiatorUri);
    public static native int subs(long confId);
    public static native int term(long confId, long callId);
}
