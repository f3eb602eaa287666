/*
 * Native start, stop and URI read, each keyed by the same long grp handle.
 */
package com.zenrimex.lemon.mtc;

public class MtcBuddySearch {

    public static native long start(long grp,String uri);

    public static native int stop(long grp);

    public static native String getUri(long grp);
}
