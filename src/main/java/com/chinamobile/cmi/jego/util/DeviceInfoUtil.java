package com.chinamobile.cmi.jego.util;

import android.content.Context;
import android.os.Build;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Locale;

public class DeviceInfoUtil {
    private static final String TAG = "DeviceInfoUtil";

    /** The device info file in the SD log folder; LogUploadService deletes it after the upload. */
    public static final String fileDir = FileUtils.getSDAppLogDir() + File.separator
            + "deviceinfo.txt";

    /** Writes model, system and app version to fileDir, so the log zip carries them. */
    public static void createDeviceInfo(Context context) {
        try {
            Writer writer = new FileWriter(fileDir);
            try {
                writer.write("model: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                        + "android: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                        + "app version: " + AndroidUtil.getAppVersion(context) + "\n");
            } finally {
                writer.close();
            }
        } catch (IOException e) {
            LoggerUtil.e("GEN", TAG, "createDeviceInfo", e.getMessage());
        }
    }

    /** Build.MODEL in lower case. */
    public static String getDeviceModel() {
        return Build.MODEL.toLowerCase(Locale.US);
    }
}
