/*
 * Declares native calls to send a file into a session, read a transfer's time length, and start
 * and stop local playback and recording.
 */
package com.zenrimex.lemon.mtc;

public class MtcImPtt {

	public static native long sndPtt(long session, String dscpt, String filePath, long time);
	
	public static native long getPttTimeLen(long file);
	
	public static native boolean isPttTrs(long file);

	public static native boolean playPttStart(String file);

	public static native boolean playPttStop();

	public static native boolean rec4PttStart(String file);

	public static native boolean rec4PttStop();

}
