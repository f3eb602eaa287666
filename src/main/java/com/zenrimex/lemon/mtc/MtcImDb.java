/*
 * Declares native getters and setters for three URI strings: DeferRetv, DeferDel and ConfFact.
 * Each getter returns a String and each setter returns an int.
 */
package com.zenrimex.lemon.mtc;

public class MtcImDb {

	public static native String getDeferRetvUri();

	public static native String getDeferDelUri();

	public static native String getConfFactUri();

	public static native int setDeferRetvUri(String uri);

	public static native int setDeferDelUri(String uri);

	public static native int setConfFactUri(String uri);

}
