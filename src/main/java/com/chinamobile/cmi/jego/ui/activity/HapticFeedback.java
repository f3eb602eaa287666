package com.chinamobile.cmi.jego.ui.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.os.Vibrator;
import android.provider.Settings;

import com.chinamobile.cmi.jego.R;

/**
 * Key-press vibration of the dial pad. It vibrates with the pattern config_virtualKeyVibePattern
 * (delay, then alternating on and off times in ms) when init enabled it and the system's haptic
 * feedback setting is on.
 */
public class HapticFeedback {

    private Vibrator mVibrator;
    private ContentResolver mContentResolver;
    private long[] mPattern;
    private boolean mEnabled = false;
    private boolean mSettingEnabled = false;

    public void init(Context context, boolean enabled) {
        mEnabled = enabled;
        if (enabled) {
            mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            mContentResolver = context.getContentResolver();
            int[] pattern = context.getResources().getIntArray(R.array.config_virtualKeyVibePattern);
            mPattern = new long[pattern.length];
            for (int i = 0; i < pattern.length; i++) {
                mPattern[i] = pattern[i];
            }
        }
    }

    /**
     * Reads the system setting again; called when the dial pad comes to the front.
     */
    public void checkSystemSetting() {
        if (mEnabled) {
            mSettingEnabled = Settings.System.getInt(mContentResolver,
                    Settings.System.HAPTIC_FEEDBACK_ENABLED, 0) != 0;
        }
    }

    public void vibrate() {
        if (mEnabled && mSettingEnabled && mVibrator != null) {
            mVibrator.vibrate(mPattern, -1);
        }
    }
}
