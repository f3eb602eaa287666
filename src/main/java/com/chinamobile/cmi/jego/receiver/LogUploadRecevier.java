/*
 * Passes the log upload address from the broadcast's extraDmUploadLogUrl extra on to
 * LogUploadService, which is started with an extra under the same key.
 */
package com.chinamobile.cmi.jego.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.chinamobile.cmi.jego.service.LogUploadService;
import com.chinamobile.cmi.jego.util.LoggerUtil;

public class LogUploadRecevier extends BroadcastReceiver {

    public static final String TAG = "LogUploadRecevier";
    /**
     * Both fields are set by onReceive just before startService reads them, so startService
     * depends on being called from there.
     */
    private String actionUrl = null;
    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        LoggerUtil.d("REG", TAG, "onReceive", "...>onReceive");
        // A missing extra leaves actionUrl null, and that null is still put in the bundle sent to
        // the service.
        actionUrl = intent.getStringExtra("extraDmUploadLogUrl");
        LoggerUtil.d("REG", TAG, "onReceive", "DM下发的地址logUrl =" + actionUrl);

        mContext = context;
        startService();
    }

    private void startService() {

        LoggerUtil.d("REG", TAG, "startService", "...startService");
        Intent i = new Intent(mContext, LogUploadService.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK);

        Bundle uploadBundle = new Bundle();
        uploadBundle.putString("extraDmUploadLogUrl", actionUrl);
        i.putExtras(uploadBundle);
        mContext.startService(i);
    }

}
