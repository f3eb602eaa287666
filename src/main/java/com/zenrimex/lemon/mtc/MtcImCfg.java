/*
 * Declares a native setter and getter for the flag that selects whether the default log is used.
 */
package com.zenrimex.lemon.mtc;

public class MtcImCfg {

	public static native int setUseDftLog(boolean isUseDft);

	public static native boolean getUseDftLog();

}
