/*
 * Holds one listener in a static field set by setCallback. Its only method has event code 100100,
 * and unlike MtcImCb this class declares no CallbackClassAnnotation range.
 */
package com.zenrimex.lemon.mtc;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;

public class MtcImPttCb {

	public interface Callback {

		@CallbackMethodAnnotation(eventCode = 100100)
		void mtcImCbPttPlayFinished();

	}

	static Callback mCallback;

	public static void setCallback(Callback callback) {
		mCallback = callback;
	}
}
