package com.chinamobile.cmi.jego.util;

import android.content.Context;
import android.content.pm.PackageManager;

public class AndroidUtil {

    /** The app's versionCode from its manifest; 0 when the package can't be read. */
    public static int getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
