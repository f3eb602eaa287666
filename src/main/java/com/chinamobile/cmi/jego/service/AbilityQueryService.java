/*
 * Runs a batch capability query on a background task each time it is started while a user is
 * logged in. The two flags read from the start intent are passed in order to the task and then on
 * to AbilityManager.batchSearch. It stops itself when no user is logged in or when either of two
 * finish broadcasts arrives. The finish receiver is registered in onCreate with the
 * internal-broadcast permission and unregistered in onDestroy.
 */
package com.chinamobile.cmi.jego.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.IBinder;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.util.LoggerUtil;

/**
 * this class use to query ability info.
 *
 */
public class AbilityQueryService extends Service {
    private static final String TAG = "AbilityQueryService";
    private final String ACTION_FINISH_SELF = "com.chinamobile.cmi.jego.finishself";
    protected FinishReceiver mFinishReceiver = new FinishReceiver();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        LoggerUtil.d("OPT", TAG, "onCreate", " onCreate in AbilityQueryService");
        registerIntentReceivers();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LoggerUtil.d("OPT", TAG, "onStartCommand", " onStartCommand in AbilityQueryService");
        // A null intent leaves both flags false.
        boolean isFromSetting = false;
        boolean isFromDmChange = false;
        if (intent != null) {
            isFromSetting = intent.getBooleanExtra("isFromSetting", false);
            isFromDmChange = intent.getBooleanExtra("is_from_dm_change", false);
        }
        boolean isUserLogin = ConfigurationManager.getInstance().isUserLogin();
        LoggerUtil.d("OPT", TAG, "onStartCommand", "isUserLogin value is : " + isUserLogin);

        // Each start while logged in launches a fresh task; the service does not stop itself after
        // the query.
        if (isUserLogin) {
            // if user is login, run ability query.
            new AbilityQueryTask().execute(isFromSetting, isFromDmChange);
        } else {
            LoggerUtil.d("OPT", TAG, "onStartCommand", "user is not login, stopSelf.");
            stopSelf();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * args[0] is isFromSetting and args[1] is isFromDmChange, in the order passed to execute; the
     * returned 0 carries no meaning.
     */
    public class AbilityQueryTask extends AsyncTask<Boolean, Integer, Long> {
        @Override
        protected Long doInBackground(Boolean... args) {
            LoggerUtil.d("OPT", TAG, "doInBackground", " start ability query");
            AbilityManager mAbilityManager = AbilityManager.getInstance(getApplicationContext());
            int rcsFramworkType = AbilityManager.getRcsFrameworkType();
            // Only framework types 1 and 2 run the batch search; any other type finishes without
            // querying.
            switch (rcsFramworkType) {
                // RCS-e and RCS framework types
                case 1:
                case 2:
                    LoggerUtil.d("OPT", TAG, "doInBackground", "rcs-e&rcs");
                    boolean isFromSetting = args[0];
                    boolean isFromDmChange = args[1];
                    mAbilityManager.batchSearch(isFromSetting, isFromDmChange);
                    break;
                default:
                    break;
            }

            return 0L;
        }

    }

    @Override
    public void onDestroy() {
        LoggerUtil.d("OPT", TAG, "onDestroy", "onDestroy");
        // Nulling the field after unregistering keeps a repeated onDestroy from unregistering
        // twice.
        if (mFinishReceiver != null) {
            unregisterReceiver(mFinishReceiver);
            mFinishReceiver = null;
        }
        super.onDestroy();
    }

    private void registerIntentReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_FINISH_SELF);
        filter.addAction("com.chinamobile.cmi.jego.finishAbilityQueryservice");
        // Only holders of the internal-broadcast permission can deliver the finish actions.
        if (mFinishReceiver != null) {
            registerReceiver(mFinishReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
    }

    protected class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerUtil.d("OPT", TAG, "onReceive", "FinishReceiver");
            // Either finish action stops the service; the filter admits no other action.
            if (ACTION_FINISH_SELF.equals(intent.getAction()) || "com.chinamobile.cmi.jego.finishAbilityQueryservice".equals(intent.getAction())) {
                LoggerUtil.d("OPT", TAG, "onReceive", "kill AbilityQueryService.");
                stopSelf();
            }
        }
    }

}
