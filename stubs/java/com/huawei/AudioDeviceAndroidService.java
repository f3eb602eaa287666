/*
 * Stand-in for com.huawei.AudioDeviceAndroidService, the audio device service
 * of the vendor's native media engine (not available). The call screen starts
 * it; with no native engine there is no audio device to serve.
 */
package com.huawei;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AudioDeviceAndroidService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
