/*
 * Exposes one native call that returns a version string.
 */
package com.zenrimex.lemon.mtc;

public class MtcVer {

    public static native String getVersion();
}
