/*
 * Native accessors for one entry handle passed as a long, with the same five calls as MtcBuddyBlk
 * plus getLastMdfy, which returns a long.
 */
package com.zenrimex.lemon.mtc;

public class MtcBuddyRvk {

    public static native String getDispName(long buddyRvk);

    public static native String getUri(long buddyRvk);

    public static native long getCookie(long buddyRvk);

    public static native int setCookie(long buddyRvk, long cookie);

    public static native int setDispName(long buddyRvk, String dispName);

    public static native long getLastMdfy(long buddyRvk);

}
