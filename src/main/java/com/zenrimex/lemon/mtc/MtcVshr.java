/*
 * Native controls for video share sessions: starting a call or file share, answering, ending,
 * sending and receiving video, showing local and remote views, and rendering to a bitmap or
 * window. Sessions are named by a long cookie. mtcVShrCall and mtcVShrFile write it into the
 * caller's long[], and most other calls take it first, often next to a tunnel cookie.
 */
package com.zenrimex.lemon.mtc;

import android.graphics.Bitmap;

public class MtcVshr {

    public static final int MTCVSHR_STAT_TERM_BYE = 0xf010;
    public static final int MTCVSHR_STAT_TERM_CANCEL = 0xf011;
    public static final int MTCVSHR_STAT_TERM_DECLINE = 0xf014;

    public static final int MTCVSHR_VIDEO_EXCEPTION = -1;
    public static final int MTCVSHR_VIDEO_FINISH = 0;
    public static final int MTCVSHR_VIDEO_PLAYING = 1;

    //////////////////////////////////////////////////////////////////////////////////////////
    // externs
    //////////////////////////////////////////////////////////////////////////////////////////
    public static native int mtcVShrCall(String szPeerUri, long ulTunnelCookie, long[] ulCookie);

    public static native int mtcVShrVideoLostRatio(long ulCookie);

    public static native long mtcVShrGetCookie(long ulCookie);

    public static native int mtcVShrSetCookie(long ulCookie, long ulTunnelCookie);

    public static native int mtcVShrGetPeerUri(long ulCookie, String[] achPeerUri, String[] achPeerName);

    public static native int mtcVShrAnswer(long ulCookie, long ulTunnelCookie);

    public static native int mtcVShrTerm(long ulCookie, long ulTunnelCookie);

    /**
     * Width, height, frame rate and bitrate travel as Java short, whose range ends at 32767.
     */
    public static native int mtcVShrStartSendVideo(long ulCookie, long ulTunnelCookie, short ucVideoWidth, short ucVideoHeight, short ucFrameRate, short wVideoBitrate);

    public static native int mtcVShrStartRecvVideo(long ulCookie, long ulTunnelCookie, short ucVideoWidth, short ucVideoHeight, short ucFrameRate, short wVideoBitrate);

    public static native int mtcVShrStopVideo(long ulCookie);

    public static native int mtcVShrShowRemote(long ulCookie, boolean bShow);

    public static native int mtcVShrShowLocal(long ulCookie, boolean bShow);

    /**
     * mtcVShrGetType and mtcVShrGetReasonDesc take a reason cookie rather than a session cookie.
     */
    public static native int mtcVShrGetType(long ulReasonCookie);

    public static native int mtcVShrFile(String szPeerUri, String szCtFile, long ulTunnelCookie, long[] ulCookie);

    public static native int mtcRenderBitmap(long ulCookie);

    /**
     * Output targets differ in type: mtcSetBmpId takes an Android Bitmap, while mtcSetWinId takes
     * any Object.
     */
    public static native void mtcSetBmpId(long ulCookie, Bitmap bitmap);

    public static native void mtcSetWinId(long ulCookie, Object pWinId);

    public static native String mtcVShrGetReasonDesc(long ulReasonCookie);
}
