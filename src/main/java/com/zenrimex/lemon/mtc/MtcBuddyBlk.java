/*
 * Native accessors for one entry handle passed as a long: they read the display name, URI and
 * cookie, and set the cookie and display name.
 */
package com.zenrimex.lemon.mtc;

public class MtcBuddyBlk{

    public static native String getDispName(long buddyRvk);

    public static native String getUri(long buddyRvk);

    public static native long getCookie(long buddyRvk);

    public static native int setCookie(long buddyRvk, long cookie);

    public static native int setDispName(long buddyRvk, String dispName);

}
