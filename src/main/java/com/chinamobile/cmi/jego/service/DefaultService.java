/*
 * Base service that stops itself when the internal finish broadcast arrives. The receiver is
 * registered in onCreate under the internal-broadcast permission and unregistered once in
 * onDestroy. Subclasses must call super in both methods to keep this behaviour.
 */
package com.chinamobile.cmi.jego.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.chinamobile.cmi.jego.Const;

/**
 * Default receiver service. Will finish self when receive ACTION_FINISH_SELF
 * broadcast.
 *
 */
public class DefaultService extends Service {
    protected final static String ACTION_FINISH_SELF = "com.chinamobile.cmi.jego.finishself";
    protected FinishReceiver mFinishReceiver = new FinishReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.registerIntentReceivers();
    }

    @Override
    public void onDestroy() {
        // Clearing the field after unregistering keeps a second onDestroy from unregistering
        // twice.
        if (this.mFinishReceiver != null) {
            this.unregisterReceiver(this.mFinishReceiver);
            this.mFinishReceiver = null;
        }
        super.onDestroy();
    }

    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH_SELF);
        if (this.mFinishReceiver != null) {
            this.registerReceiver(this.mFinishReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
    }

    protected class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // DefaultService.this stops the enclosing service instance, including subclasses such
            // as LogUploadService.
            if (intent.getAction().equals(ACTION_FINISH_SELF)) {
                DefaultService.this.stopSelf();
            }
        }
    }
}
