package com.chinamobile.cmi.jego.util;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.PowerManager;

/**
 * The proximity sensor while a call or a voice clip is held to the ear. From resume() to
 * release() the screen goes off whenever the sensor is covered; once it has been covered the
 * keyguard stays away until keyGuardRenable(), so taking the phone from the ear shows the call
 * rather than the lock screen. The listener hears 0 for covered and 1 for clear.
 */
public class ProximitySensor implements SensorEventListener {
    private static final String TAG = "ProximitySensor";

    private static ProximitySensor sInstance;

    private static ProximityChangeListener sListener;

    private final SensorManager mSensorManager;

    /** Null on a device without a proximity sensor. */
    private final Sensor mSensor;

    private final PowerManager.WakeLock mWakeLock;

    private final KeyguardManager.KeyguardLock mKeyguardLock;

    public interface ProximityChangeListener {
        void onProximityChanged(float distance);
    }

    private ProximitySensor(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        mWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, TAG);
        mWakeLock.setReferenceCounted(false);
        mKeyguardLock = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE))
                .newKeyguardLock(TAG);
    }

    public static synchronized ProximitySensor getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ProximitySensor(context.getApplicationContext());
        }
        return sInstance;
    }

    public static void setProximityChangeListener(ProximityChangeListener listener) {
        sListener = listener;
    }

    public static void removeProximityChangeListener() {
        sListener = null;
    }

    /** Starts listening to the sensor and lets it switch the screen off. */
    public void resume() {
        if (mSensor != null) {
            mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mWakeLock.acquire();
        }
    }

    /** Stops listening to the sensor. */
    public void pause() {
        mSensorManager.unregisterListener(this);
    }

    /** The sensor no longer switches the screen off. */
    public void release() {
        if (mWakeLock.isHeld()) {
            mWakeLock.release();
        }
    }

    public void keyGuardRenable() {
        mKeyguardLock.reenableKeyguard();
    }

    /** A reading below the sensor's range means covered (0), anything else clear (1). */
    @Override
    public void onSensorChanged(SensorEvent event) {
        float distance = event.values[0] < mSensor.getMaximumRange() ? 0f : 1f;
        if (distance == 0f) {
            mKeyguardLock.disableKeyguard();
        }
        ProximityChangeListener listener = sListener;
        if (listener != null) {
            listener.onProximityChanged(distance);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
