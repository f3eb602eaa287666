/*
 * Declares native calls that set audio routing and the AEC or AES mode. Others count, enumerate by
 * int index, read and select audio output, audio input and video input devices by name.
 */
package com.zenrimex.lemon.mtc;

public class MtcMedia {

	/* Constants */

	public static final int EN_MTC_MEDIA_OFF = 0;
	/**
	 * OFF is 0, AEC is 1 and AES is 2. They cross into native code as plain ints, so keep the
	 * numbers unchanged.
	 */
	public static final int EN_MTC_MEDIA_AEC = 1;
	public static final int EN_MTC_MEDIA_AES = 2;

	/* Native methods */

	public static native int audioSetRoute(int type);

	public static native int audioAec(int type);

	/**
	 * Each device count is an int, and the matching Enum call takes an int idx.
	 */
	public static native int audioGetOutputDevCnt();

	public static native int audioEnumOutputDev(int idx, String name);

	public static native long audioGetOutputDev(String name);

	public static native int audioSetOutputDev(String name);

	public static native int audioGetInputDevCnt();

	public static native long audioEnumInputDev(int idx, String name);

	public static native long audioGetInputDev(String name);

	public static native int audioSetInputDev(String name);

	public static native int videoGetInputDevCnt();

	public static native int videoEnumInputDev(int idx, String name);

	public static native long videoGetInputDev(String name);

	public static native int videoSetInputDev(String name);

}
