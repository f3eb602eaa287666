/*
 * Exposes a static native boolean get and int-returning set pair named UseDft.
 */
package com.zenrimex.lemon.mtc;

public class MtcProfCfg {

    public static native boolean getUseDft();

    public static native int   setUseDft(boolean bUseDft);

}
