/*
 * Keeps the missed-call notification in step with the call log table. Once init has built the
 * single instance, a content observer on the call log URI reruns an asynchronous query whenever
 * that table changes. When the query completes, it passes the row count and the call type of the
 * newest unseen missed call to the notification helper. getDefault returns null until init has
 * run. The instance also offers cancellation and a service intent for clearing missed calls, all
 * built on the same context and system notification manager.
 */
package com.chinamobile.cmi.jego.app.calls;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NotificationUtil;

/**
 * Singleton object which acts as the interface to the framework's
 * NotificationManager and controls the "missed call" notifications.
 */
public class NotificationMgr {
    private static final String LOG_TAG = "NotificationMgr";

    /**
     * Id under which cancelMissedCallNotification removes the missed-call notification.
     */
    public static final int MISSED_CALL_NOTIFICATION = -2113929216;

    /**
     * Token for the call log query; onQueryComplete acts only on results carrying this value.
     */
    private static final int CALL_LOG_TOKEN = -1;
    /**
     * Of these columns, getMissedCallNotiInfo reads only CALL_LOG_TYPE; the others are fetched but
     * unused here.
     */
    static final String[] CALL_LOG_PROJECTION = new String[] {
            "NAME", "NUMBER",
            "TYPE", "CALL_LOG_TYPE" };
    static final String[] CALL_LOG_PROJECTION2 = new String[] { "CALL_LOG_TYPE" };

    private Context mContext;

    private NotificationManager mNotificationMgr;

    private QueryHandler mQueryHandler = null;

    /**
     * Null until init runs; getDefault hands out whatever init last stored.
     */
    private static NotificationMgr sMe = null;
    private CallLogObserver callContent;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so that thread must have
     * one, and onChange runs there. Passing true for descendants makes changes under any child URI
     * of the call log also trigger a requery.
     */
    NotificationMgr(Context context) {
        mContext = context;
        mNotificationMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        callContent = new CallLogObserver(context, new Handler());
        context.getContentResolver().registerContentObserver(
                RCSTables.TCallLog.CONTENT_URI, true, callContent);
    }

    /**
     * Each call builds and stores a new instance, replacing the one getDefault returned before.
     */
    public static void init(Context context) {
        sMe = new NotificationMgr(context);
    }

    /** The singleton NotificationMgr instance. */
    public static NotificationMgr getDefault() {
        return sMe;
    }

    /**
     * Creates a fresh QueryHandler on every call, including each observer-triggered refresh. Rows
     * come newest first, so the first row is the latest unseen missed call. The cookie is null, so
     * the count is taken from the cursor.
     */
    public void missedCallNotificationsStartup() {
        mQueryHandler = new QueryHandler(mContext.getContentResolver());
        // The leading " AND" is needed because this text is appended after the base condition. For
        // a CS type value of N, the full selection reads "TYPE = 3 AND MISSED_FLAG =0 AND
        // CALL_LOG_TYPE !=N".
        String selectStr = " AND CALL_LOG_TYPE !="
                + Const.CallType.CS.getType();
        String orderBy = "DATE desc";
        // missed calls (type 3) that have not been marked as seen yet
        mQueryHandler.startQuery(CALL_LOG_TOKEN, null,
                RCSTables.TCallLog.CONTENT_URI, CALL_LOG_PROJECTION,
                "TYPE = 3 AND MISSED_FLAG =0" + selectStr, null,
                        orderBy);
    }

    /**
     * AsyncQueryHandler runs the query on a worker thread and delivers onQueryComplete on the
     * thread that created this handler.
     */
    private class QueryHandler extends AsyncQueryHandler {
        public QueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
            case CALL_LOG_TOKEN:
                // A null or empty result shows nothing and does not cancel a notification that is
                // already showing.
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        MissedCallNotiInfo n = getMissedCallNotiInfo(cursor, cookie);
                        showMissedCallNotification(n.count, n.lastCallType);
                    }
                    // The cursor is closed whether or not a row was found.
                    cursor.close();
                }
                break;
            default:
                break;
            }
        }

        /**
         * Reads the type from the cursor's current row, which is the first and newest after
         * moveToFirst. If the column is missing, lastCallType stays 0; a non-null cookie leaves
         * count at 0. Example: three unseen missed calls give count 3 and the type of the most
         * recent one.
         */
        private final MissedCallNotiInfo getMissedCallNotiInfo(Cursor cursor, Object cookie) {

            MissedCallNotiInfo n = new MissedCallNotiInfo();
            if (-1 != cursor.getColumnIndex("CALL_LOG_TYPE")) {
                n.lastCallType = cursor.getInt(cursor
                        .getColumnIndex("CALL_LOG_TYPE"));
            }
            if (null == cookie) {
                n.count = cursor.getCount();
            }
            LoggerUtil.d("CALL", LOG_TAG, "getMissedCallNotiInfo()", "[NotificationInfo constructed"
                    + " for n.count:" + n.count + ",n.last_call_type: " + n.lastCallType + "]");
            return n;
        }

        private class MissedCallNotiInfo {
            public int count;
            public int lastCallType;
        }
    }

    /**
     * ORs the light bits into the flags and defaults without clearing any bits that are already
     * set; uses no instance state.
     */
    public static void configureLedNotification(Notification note) {
        note.flags |= Notification.FLAG_SHOW_LIGHTS;
        note.defaults |= Notification.DEFAULT_LIGHTS;
    }

    void cancelMissedCallNotification() {
        mNotificationMgr.cancel(MISSED_CALL_NOTIFICATION);
    }

    public void showMissedCallNotification(int count, int callType) {
        LoggerUtil.d("CALL", LOG_TAG, "showMissedCallNotification()", "[count:" + count
                + ",callType: " + callType + "]");
        NotificationUtil.missedCallNotification(count, callType);
    }

    /**
     * Request code 0 and flags 0 with the same intent make repeated calls return the matching
     * existing PendingIntent rather than a distinct one.
     */
    public PendingIntent createClearMissedCallsIntent() {
        Intent intent = new Intent(mContext, ClearMissedCallsService.class);
        intent.setAction("com.chinamobile.cmi.jego.intent.CLEAR_MISSED_CALLS");
        return PendingIntent.getService(mContext, 0, intent, 0);
    }

    private class CallLogObserver extends ContentObserver {

        public CallLogObserver(Context context, Handler handler) {
            super(handler);
        }

        @Override
        public boolean deliverSelfNotifications() {
            return super.deliverSelfNotifications();
        }

        /**
         * Any change to the observed table triggers a full requery rather than an incremental
         * update.
         */
        @Override
        public void onChange(boolean selfChange) {
            missedCallNotificationsStartup();
            super.onChange(selfChange);
        }
    }

}
