/*
 * Declares two native calls: one starts the keepalive and the other reads its timer as an int.
 */
package com.zenrimex.lemon.mtc;

public class MtcKeepalive {

    public static native void KeepaliveStart();
    public static native int KeepaliveGetTimer();
}
