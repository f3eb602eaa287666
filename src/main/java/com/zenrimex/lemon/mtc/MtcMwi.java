/*
 * Declares native reads of message-waiting state. Each of the three count getters writes into an
 * int array the caller allocates and returns an int.
 */
package com.zenrimex.lemon.mtc;

public class MtcMwi {

	/* Native methods */

	public static native int getMessageWait();

	public static native int getVoiceMessageCount(int[] count);

	public static native int getVideoMessageCount(int[] count);

	public static native int getFaxMessageCount(int[] count);

}
