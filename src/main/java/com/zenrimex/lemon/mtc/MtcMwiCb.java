/*
 * Holds one listener in a static field set by setCallback. Its only method, code 6001, lies inside
 * the class's 6000 to 7000 range, and unlike every other callback method shown it returns an int.
 */
package com.zenrimex.lemon.mtc;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackClassAnnotation;
import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;

@CallbackClassAnnotation(codeRangeBegin = 6000, codeRangeEnd = 7000)
public class MtcMwiCb {

	/* Callback */

	public interface Callback {

		@CallbackMethodAnnotation(eventCode = 6001)
		int mtcMwiCbIncoming();

	}

	/**
	 * Each setCallback call replaces this field without synchronization, so the last call wins.
	 */
	static Callback mCallback;

	public static void setCallback(Callback callback) {
		mCallback = callback;
	}

}
