/*
 * Static native bindings for a boolean UseDft pair and a file-name String pair; each setter
 * returns int.
 */
package com.zenrimex.lemon.mtc;

public class MtcProvCfg {

    public static native boolean getUseDft();

    public static native int   setUseDft(boolean bUseDft);

    public native static String getFileName();

    public native static int   setFileName(String sFile);

}
