/*
 * Keeps one AudioManager, fetched from the application context at construction, and uses it to
 * take and release transient audio focus on the voice-call stream. Callers pair requestAudioFocus
 * with abandonAudioFocus, and both pass the same listener instance so the AudioManager can match
 * the release to the request.
 */
package com.chinamobile.cmi.jego.app.calls;

import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.util.LoggerUtil;

public class AudioFocusController {

	private static final String TAG = "AudioFocusController";

	private static AudioFocusController mInstance = null;

	/**
	 * Ignores focus changes; it exists so that the request and the release share one listener
	 * identity.
	 */
	private final AudioManager.OnAudioFocusChangeListener mFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
        public void onAudioFocusChange(int focusChange) {
		}
		
	};

	private final AudioManager mManager;

	public static AudioFocusController getInstance() {
		if (null == mInstance) {
			mInstance = new AudioFocusController();
		}
		return mInstance;
	}

	public AudioFocusController() {
		this.mManager = (AudioManager) RCSApplication.getInstance().getApplicationContext()
		        .getSystemService(Context.AUDIO_SERVICE);
	}

	public void abandonAudioFocus() {
		LoggerUtil.d("CALL", TAG, "abandonAudioFocus()", "[access]");
		mManager.abandonAudioFocus(mFocusListener);

		// On the one device model named in this check the audio mode is left as it is; on every
		// other model it returns to MODE_NORMAL after focus is released.
		if (!Build.MODEL.equalsIgnoreCase("Lenovo K900")) {
			mManager.setMode(AudioManager.MODE_NORMAL);
		}
	}

	public void requestAudioFocus() {
		LoggerUtil.d("CALL", TAG, "requestAudioFocus()", "[access]");
		mManager.requestAudioFocus(mFocusListener, AudioManager.STREAM_VOICE_CALL,
		        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
	}
}
