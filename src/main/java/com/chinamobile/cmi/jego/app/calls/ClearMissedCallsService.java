/*
 * Marks missed calls in the app's call log table as handled, then cancels the missed-call
 * notification. IntentService runs onHandleIntent on a worker thread, one intent at a time.
 * clearAllMissedCall starts it with no number, so every matching row is updated.
 */
package com.chinamobile.cmi.jego.app.calls;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.text.TextUtils;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.util.LoggerUtil;

/**
 * service for clearing the missed calls
 */
public class ClearMissedCallsService extends IntentService {
    private static final String TAG = "ClearMissedCallsService";

    public ClearMissedCallsService() {
        super(ClearMissedCallsService.class.getSimpleName());
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    /**
     * Intent action to clear missed calls
     */
    public static final String ACTION_CLEAR_MISSED_CALLS = "com.chinamobile.cmi.jego.intent.CLEAR_MISSED_CALLS";

    /**
     * Extra for {@link #ACTION_CLEAR_MISSED_CALLS} that indicates missed calls should be cleared
     * for a specific contact.
     */
    public static final String KEY_NUMBER_TO_CLEAR = "number_to_clear";

    @Override
    protected void onHandleIntent(Intent intent) {
        // Intents with any other action are ignored.
        if (ACTION_CLEAR_MISSED_CALLS.equals(intent.getAction())) {
            String number = intent.getStringExtra(KEY_NUMBER_TO_CLEAR);

            ContentValues values = new ContentValues();
            // Matching rows get MISSED_FLAG set to 1.
            values.put("MISSED_FLAG", 1);

            // Only rows of type 3 whose MISSED_FLAG is still 0 match, so rows already set are not
            // touched again.
            StringBuilder where = new StringBuilder();
            where.append("TYPE").append(" = ")
                    .append(3);

            where.append(" AND ").append("MISSED_FLAG").append(" = 0");

            String[] whereArgs = null;
            // With a non-empty number the update is limited to that number, which is passed as a
            // bind argument rather than put into the SQL text. A null or empty number clears every
            // missed call.
            if (!TextUtils.isEmpty(number)) {
                where.append(" AND ").append("NUMBER").append(" = ?");
                whereArgs = new String[] { number };
            }
            getContentResolver().update(RCSTables.TCallLog.CONTENT_URI, values,
                    where.toString(), whereArgs);
            // The notification is cancelled even when no row was updated.
            NotificationMgr.getDefault().cancelMissedCallNotification();
        }
    }

    /**
     * static method to simplify clearing missed calls
     */
    public static void clearAllMissedCall() {
        LoggerUtil.d("GRP", TAG, "clearAllMissedCall()", "");
        // The intent carries no number, so the service clears every missed call.
        Intent intent = new Intent(RCSApplication.getInstance().getApplicationContext(),
                ClearMissedCallsService.class);
        intent.setAction(ACTION_CLEAR_MISSED_CALLS);
        RCSApplication.getInstance().getApplicationContext().startService(intent);
    }
}
