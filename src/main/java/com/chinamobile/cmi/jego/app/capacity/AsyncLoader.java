/*
 * Runs capability queries over the local phone table in timed batches and writes the results back.
 * startCyclicitySearch decides whether a run is due, loads the numbers into phones and arms a
 * one-shot broadcast alarm. AbilitySearchReceiver then calls sendAbilityQuery, which schedules up
 * to frequence doCapQuery slots on mDoQueryTimer and re-arms the alarm for the next batch; each
 * slot sends one MtcCapq query and drops the head of phones. Results arrive through the two
 * listener callbacks as OptionsTask entries in the static OptionsTaskManager queue, whose timer
 * drains them into doOptionsFinish for TPhone updates and a listener notification. The static
 * fields phones, sendedList, sendedNumber, phoneSize and modifyUris are shared across these paths,
 * and reset clears all of them.
 */
package com.chinamobile.cmi.jego.app.capacity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.service.AbilityQueryService;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.DateUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcCapq;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers itself with AbilityManager in the constructor; the two callbacks convert query results
 * into OptionsTask entries and add them to the OptionsTaskManager queue.
 */
public class AsyncLoader implements AbilityEventListener {
    private static final String TAG = "AsyncLoader";

    /**
     * Gap between successive query slots in one batch: slot i runs i * 2000 ms after the batch
     * starts. It is also the slack subtracted from TIMER_DURATION in the batch gate.
     */
    private static final int SLEEP_TIME = 2 * 1000;
    /**
     * Action of the one-shot batch alarm; AbilitySearchReceiver is registered for it only between
     * scheduleKeepAbilitySearch and cancelKeepAbilitySreach.
     */
    private static final String ACTION_ABILITY_SEARCH = "com.chinamobile.cmi.jego.ability.search";

    /**
     * Created lazily by sendAbilityQuery and shared by later batches; cancelTimer discards it so
     * that the next batch builds a new Timer.
     */
    private Timer mDoQueryTimer;
    /**
     * Wall-clock time of the last batch that passed the gate. Its initial 0 lets the first batch
     * through.
     */
    private long lastSearshTime = 0;
    /**
     * Interval between batches. sendAbilityQuery overwrites it with the larger of cycleTime and
     * (frequence + 1) * 2 seconds; for example, frequence 10 and cycleTime 15 give 22 > 15, so
     * 22000 ms.
     */
    private static int TIMER_DURATION = 30 * 60 * 1000;

    /**
     * Queue of rows still to query, consumed from the head by doCapQuery. A null value means no
     * run is active, and several methods return early on it.
     */
    private List<AsyncLoaderPhone> phones;

    public AbilityManager manager;

    private Context mContext;

    /**
     * am and sender drive a repeating alarm that starts AbilityQueryService once per polling
     * period. This alarm is separate from the one-shot batch broadcast alarm.
     */
    private AlarmManager am;
    private PendingIntent sender;

    /**
     * Standardized numbers sent during the current run. doOptionsFinish checks it to adjust
     * sendedNumber and, under framework type 1, to send follow-up queries.
     */
    private static ArrayList<String> sendedList;
    /**
     * Count of outstanding batch queries: raised when a query is sent and lowered, not below 0,
     * when doOptionsFinish sees a result for a number in sendedList.
     */
    private static int sendedNumber = 0;

    private static AsyncLoader instance = null;
    private AbilitySearchReceiver mAbilitySearchReceiver = null;

    /**
     * Size of phones at the last batch. The OptionsTaskManager drain timer stops only when this is
     * 0 and its queue is empty. The value becomes 0 when a batch finds phones empty, or on reset.
     */
    private static int phoneSize = 0;

    /**
     * Snapshot taken at run start; when true, non-friend rows get the message-carrying query
     * variant.
     */
    private static boolean mIsMessageType = false;

    /**
     * Maps URIs sent with the message-carrying variant outside the batch to their standardized
     * numbers. doOptionsFinish removes an entry when its result arrives.
     */
    public static Map<String, String> modifyUris = new HashMap<String, String>();

    /**
     * Builds the service PendingIntent with request code 0. circleAbilityQuery arms this same
     * sender and startCyclicitySearch cancels it.
     */
    public AsyncLoader(AbilityManager manager, Context context) {
        this.manager = manager;
        this.manager.addListener(this);
        mContext = context;
        am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Intent userIntent = new Intent(mContext, AbilityQueryService.class);
        sender = PendingIntent.getService(mContext, 0,
                userIntent, 0);

    }

    /**
     * The arguments are used only on the first call; later calls return the existing instance and
     * ignore them.
     */
    public static synchronized AsyncLoader getInstance(AbilityManager manager, Context context) {
        if (instance == null) {
            instance = new AsyncLoader(manager, context);
        }
        return instance;
    }

    /**
     * Clears all run state, stops the batch alarm and both timers, and empties the task queue. It
     * also marks options as not running and the user as logged out, and asks a running
     * AbilityQueryService to finish.
     */
    synchronized public void reset() {
        LoggerUtil.d("GRP", TAG, "reset", "");
        phones = null;
        sendedNumber = 0;
        phoneSize = 0;
        modifyUris.clear();
        if (sendedList != null) {
            sendedList.clear();
        }

        // cancelTimer also unregisters the receiver and cancels the batch alarm. The repeating
        // service alarm stays armed.
        cancelTimer();
        ConfigurationManager.getInstance().setRunOptions(false);
        ConfigurationManager.getInstance().setUserLogin(false);
        OptionsTaskManager.getInstance().recyle();
        if (CallUtil.isServiceRunning(mContext,
                "com.chinamobile.cmi.jego.service.AbilityQueryService")) {
            Intent finishAbilityIntent = new Intent(
                    "com.chinamobile.cmi.jego.finishAbilityQueryservice");
            mContext.sendBroadcast(finishAbilityIntent);
        }

    }

    public void startCyclicitySearch(boolean isFromSetting, boolean isFromDmChange) {
        LoggerUtil.d("GRP", TAG, "startCyclicitySearch", "Enter StartCyclicitySearch isFromSetting is : " + isFromSetting);
        /* Skip while a query run is already in progress */
        if (ConfigurationManager.getInstance().isRunOptions()) {
            return;
        }
        LoggerUtil.d("GRP", TAG, "startCyclicitySearch", "user is login : " + ConfigurationManager.getInstance().isUserLogin());
        // With operation disabled no batch starts. On a configuration change the service alarm is
        // re-armed for what remains of the current period, and then the service is told to finish.
        if (!UIUtity.enabledOperation()) {
            LoggerUtil.d("GRP", TAG, "startCyclicitySearch", "Enter StartCyclicitySearch isFromDmChange:" + isFromDmChange);
            boolean startCap = handlerNewPhone();
            if (startCap) {
                return;
            }
            if (isFromDmChange) {
                if (am != null) {
                    am.cancel(sender);
                }
                long pastTime = System.currentTimeMillis();
                long abilityCheckTime = ConfigurationManager.getInstance().getConfigAbilityCheckTime();
                long circle = getCircleTime();
                // Remaining time in the current period. For example, a last check at 1000, a
                // period of 5000 and a current time of 3000 give 3000 ms. If the period has
                // already elapsed the value is not positive, and circleAbilityQuery arms nothing
                // after the cancel above.
                long config = abilityCheckTime + circle - pastTime;
                circleAbilityQuery(config, pastTime);
            }
            Intent finishAbilityIntent = new Intent("com.chinamobile.cmi.jego.finishAbilityQueryservice");
            mContext.sendBroadcast(finishAbilityIntent);
            return;
        }
        // isFromSetting forces a run; otherwise isSendInvite decides whether one is due. Starting
        // a run stamps the check time and arms the service alarm one full period ahead.
        // setRunOptions(true) makes later calls return at the guard until the run ends or reset
        // runs.
        if (isFromSetting || isSendInvite()) {
            long pastTime = System.currentTimeMillis();
            long circle = getCircleTime();

            ConfigurationManager.getInstance().setConfigAbilityCheckTime(pastTime);
            ConfigurationManager.getInstance().setRunOptions(true);
            circleAbilityQuery(circle, pastTime);
        } else {
            LoggerUtil.d("GRP", TAG, "startCyclicitySearch", "Enter StartCyclicitySearch isFromDmChange:" + isFromDmChange);
            // handlerNewPhone returns true after it hands more than 20 new phones to
            // AbilityQueryService; in that case this call returns without re-arming or finishing
            // the service.
            boolean startCap = handlerNewPhone();
            if (startCap) {
                return;
            }
            if (isFromDmChange) {
                if (am != null) {
                    am.cancel(sender);
                }
                long abilityCheckTime = ConfigurationManager.getInstance().getConfigAbilityCheckTime();
                long pastTime = System.currentTimeMillis();
                long circle = getCircleTime();
                long config = abilityCheckTime + circle - pastTime;
                circleAbilityQuery(config, pastTime);
            }
            Intent finishAbilityIntent = new Intent("com.chinamobile.cmi.jego.finishAbilityQueryservice");
            mContext.sendBroadcast(finishAbilityIntent);
            return;
        }

        // The isFirstOptionsDone flag is passed to the lookup, so the first run and later runs can
        // select different rows.
        phones = ContactManager.getInstance().getNoRCSAbilityPhoneNumbers(
                ConfigurationManager.getInstance().isFirstOptionsDone());

        // A fresh list per run, so results for numbers from an earlier run no longer match here.
        sendedList = new ArrayList<String>();

        mIsMessageType = ConfigurationManager.getInstance()
                .isCapDiscoveryMessageType();

        // With nothing to query, the run ends at once and is marked as first-done, so isSendInvite
        // afterwards depends only on the period.
        if (phones == null || phones.isEmpty()) {
            LoggerUtil.d("GRP", TAG, "startCyclicitySearch", " phones is null");
            resetAbilitySearchParameters();
            return;
        } else {
            // The first batch fires 2 s from now through the broadcast alarm.
            sendAbilitySearch();
        }
    }

    /**
     * Ends a run like optionSearchEnd, but it marks the first run done immediately and schedules
     * no later handlerNewPhone call.
     */
    private void resetAbilitySearchParameters() {

        phones = null;
        sendedNumber = 0;

        cancelTimer();
        ConfigurationManager.getInstance().setRunOptions(false);

        ConfigurationManager.getInstance().setFirstOptionsDone(true);

        Intent finishAbilityIntent = new Intent(
                "com.chinamobile.cmi.jego.finishAbilityQueryservice");
        mContext.sendBroadcast(finishAbilityIntent);
    }

    /**
     * When operation is enabled, more than 20 new phones are delegated to AbilityQueryService as a
     * setting-triggered run and the method returns true. Up to 20 are queried directly here. In
     * every other case it returns false.
     */
    public boolean handlerNewPhone() {
        if (UIUtity.enabledOperation()) {
            List<Phone> newPhones = ContactManager.getInstance().getAllRCSENewPhone();
            LoggerUtil.d("BDY", TAG, "handlerNewPhone", " newPhones:" + newPhones.size());
            if (newPhones.size() > 20) {
                Intent startAbilityIntent = new Intent(RCSApplication.getInstance(), AbilityQueryService.class);
                startAbilityIntent.putExtra("isFromSetting", true);
                RCSApplication.getInstance().startService(startAbilityIntent);
                return true;
            } else {
                capQueryInContactDetail(newPhones);
            }
        }
        return false;
    }

    @Override
    public void onCapQCbQueryFinish(long queryId) {
        // The single-element arrays are out-parameters filled by MtcCapq. The peer capability is
        // read only when the status is codeMustBe; otherwise cap stays 0.
        long[] lACapOSet = {0L};
        String[] sAPartpUri = {""};
        long[] lAStatusCode = {0L};

        MtcCapq.mtcCapQGetStatCode(queryId, lAStatusCode);
        long statusCode = lAStatusCode[0];

        if (statusCode == AbilityManager.codeMustBe) {
            MtcCapq.mtcCapQGetPeerCap(queryId, lACapOSet);
        }
        long cap = lACapOSet[0];

        MtcCapq.mtcCapQGetPartp(queryId, sAPartpUri);

        String uri = sAPartpUri[0];
        String phoneNumber = URIHelper.parseUriPhoneNumber(uri);
        // A task is queued only when a phone number can be parsed from the participant URI.
        if (phoneNumber != null) {
            OptionsTaskManager manager = OptionsTaskManager.getInstance();
            OptionsTask task = new OptionsTask();
            task.setPhoneUri(uri);
            task.setStatusCode(statusCode);
            task.setCap(cap);
            task.setCapQCbNotifyEx(false);
            manager.addTask(task);
        }
    }

    /**
     * Registers the receiver if needed and sets a one-shot RTC_WAKEUP alarm triggerAtMillis from
     * now. FLAG_CANCEL_CURRENT replaces any pending alarm with the same intent, so at most one
     * batch alarm is pending.
     */
    public void scheduleKeepAbilitySearch(long triggerAtMillis) {
        registerReceiver();

        LoggerUtil.e("REG", TAG, "scheduleKeepAbilitySearch", "start send ability ------"
                + "triggerAtMillis:" + triggerAtMillis);

        AlarmManager amanger = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent();

        intent.setAction(ACTION_ABILITY_SEARCH);

        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        long now = System.currentTimeMillis();

        amanger.set(AlarmManager.RTC_WAKEUP, now + triggerAtMillis, pi);
    }

    /**
     * FLAG_NO_CREATE returns null when no matching alarm exists, so cancel is called only on an
     * existing one. The receiver is unregistered first, so a broadcast arriving late is not
     * handled.
     */
    public void cancelKeepAbilitySreach() {
        unRegisterReceiver();

        LoggerUtil.e("REG", TAG, "cancelKeepAbilitySreach", "cancel send ability ------");

        AlarmManager amanger = (AlarmManager) mContext
                .getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent();

        intent.setAction(ACTION_ABILITY_SEARCH);

        PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
                PendingIntent.FLAG_NO_CREATE);
        if (sender != null) {
            amanger.cancel(sender);
        }

    }

    private void sendAbilitySearch() {

        // The first batch of a run, or of a resumed run, fires 2000 ms from now.
        scheduleKeepAbilitySearch(2000);
    }

    /**
     * Runs on mDoQueryTimer's thread, once per scheduled slot. It takes the head of phones and
     * removes it afterwards; a slot that runs after reset has dropped phones does nothing.
     */
    synchronized public void doCapQuery() {
        if (phones == null || phones.isEmpty()) {
            return;
        }
        AsyncLoaderPhone p = phones.get(0);
        try {
            LoggerUtil.d("GRP", TAG, "capQueryRunnable", "run");
            // Standardization may yield null; in that case no query is sent and sendedNumber is
            // unchanged, but the head is still removed below.
            String standerNumber = ValidateUtil.getNumberStandrad(p.getRCSNumber());
            sendedList.add(standerNumber);
            if (standerNumber != null) {
                sendedNumber = sendedNumber + 1;
                // In message mode, non-friends get the message-carrying variant and friends the
                // plain query. Outside message mode every row gets the plain query.
                if (mIsMessageType) {
                    if (p.isRCSEFriend()) {
                        capQuery(standerNumber, false);
                    } else {
                        capQuery(standerNumber, true);
                    }
                } else {
                    capQuery(standerNumber, false);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The separate try lets the queue advance even when the query above threw, so a failing
        // head is not retried in every slot.
        try {
            phones.remove(p);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A cancelled java.util.Timer cannot accept new tasks, which is why the field is nulled;
     * sendAbilityQuery then creates a new one.
     */
    synchronized public void cancelTimer() {
        cancelKeepAbilitySreach();
        try {
            if (mDoQueryTimer != null) {
                mDoQueryTimer.cancel();
                mDoQueryTimer.purge();
                mDoQueryTimer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs when a batch finds phones empty. It ends the run and marks the first run done one
     * minute later. After 90 s it calls handlerNewPhone on a separate Timer to query phones that
     * are new by then.
     */
    private void optionSearchEnd() {
        LoggerUtil.d("GRP", TAG, "optionSearchEnd", "null");
        phones = null;
        sendedNumber = 0;

        cancelTimer();

        ConfigurationManager.getInstance().setRunOptions(false);
        setFirstOptionsDoneSign();

        Intent finishAbilityIntent = new Intent(
                "com.chinamobile.cmi.jego.finishAbilityQueryservice");
        mContext.sendBroadcast(finishAbilityIntent);

        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handlerNewPhone();
            }
        }, 90 * 1000);
    }

    /**
     * Sets the first-options-done flag on a one-shot Timer after one minute, not immediately.
     */
    private void setFirstOptionsDoneSign() {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                ConfigurationManager.getInstance().setFirstOptionsDone(true);
            }
        }, DateUtil.MINUTE_TO_MILLISECONDS);
    }

    /**
     * Arms the repeating service alarm to fire first at pastTime + circle and then every circle
     * ms. A non-positive circle arms nothing.
     */
    private void circleAbilityQuery(long circle, long pastTime) {
        LoggerUtil.d("GRP", TAG, "circleAbilityQuery", "Enter circleAbilityQuery. circleTime is : " + circle);
        if (circle > 0) {
            final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd:HH:mm:ss");
            LoggerUtil.d("GRP", TAG, "circleAbilityQuery", "Enter circleAbilityQuery. current time is : " + dateFormat.format(new Date(pastTime)));
            LoggerUtil.d("GRP", TAG, "circleAbilityQuery", "Enter circleAbilityQuery. next time is : " + dateFormat.format(new Date(pastTime + circle)));
            am.setRepeating(AlarmManager.RTC_WAKEUP, pastTime + circle, circle, sender);
        }
    }

    /**
     * Returns true while the first run is not yet done, false when the period is 0, and otherwise
     * true once the period has elapsed. For example, a last check at 1,000,000, a period of
     * 172,800,000 and a current time of 173,800,000 give a difference equal to the period, so
     * true.
     */
    private boolean isSendInvite() {
        boolean invite = false;
        boolean isFirstOptionsDone = ConfigurationManager.getInstance().isFirstOptionsDone();
        if (!isFirstOptionsDone) {
            return true;
        }
        long circle = getCircleTime();
        LoggerUtil.d("GRP", TAG, "isSendInvite", "Enter isSendInvite. circle is : " + circle);
        if (circle == 0) {
            return invite;
        }

        long lastTime = ConfigurationManager.getInstance().getConfigAbilityCheckTime();
        LoggerUtil.d("GRP", TAG, "isSendInvite", "Enter isSendInvite. AbilityCheckTime is : " + lastTime);
        long currentTime = System.currentTimeMillis();
        LoggerUtil.d("GRP", TAG, "isSendInvite", "Enter isSendInvite. currentTime is : " + currentTime);
        LoggerUtil.d("GRP", TAG, "isSendInvite", "Enter isSendInvite. currentTime - lastTime is : " + (currentTime - lastTime));
        if (currentTime - lastTime >= circle) {
            invite = true;
        }

        return invite;
    }

    /**
     * The polling period is configured in seconds and converted to ms, so "60" becomes 60000. An
     * empty value means two days. An unparsable value gives 0, which makes isSendInvite false and
     * circleAbilityQuery a no-op.
     */
    public long getCircleTime() {
        long circle = 0;
        String config = ConfigurationManager.getInstance().getCapdiscovery_Pollingperiod();
        LoggerUtil.d("GRP", TAG, "getCircleTime", "pollingPeriod value is : " + config);
        if (!TextUtils.isEmpty(config)) {
            try {
                circle = Long.parseLong(config) * 1000;
            } catch (NumberFormatException e) {
                LoggerUtil.e("GRP", TAG, "getCircleTime", e.getMessage());
            }
        } else {
            circle = DateUtil.DAY_TO_MILLISECONDS * 2;
        }
        return circle;
    }

    /**
     * Sends one query and does not keep the returned query id. The Ex variant carries the
     * configured discovery message.
     */
    private static void capQuery(String queyNumber, boolean isMessageType) {
        long[] lAQueryId = {0L};
        String uri = URIHelper.genertateAUri(queyNumber);
        LoggerUtil.d("GRP", TAG, "capQuery", "capQuery queyNumber : " + queyNumber + "  uri:" + uri + " isMessageType:" + isMessageType);
        if (isMessageType) {
            String pcMsg = ConfigurationManager.getInstance().getCapDiscoveryMsg();
            MtcCapq.mtcCapQQueryEx(uri, 0, pcMsg, lAQueryId);
        } else {
            MtcCapq.mtcCapQQuery(uri, 0, lAQueryId);
        }
    }

    /**
     * Does nothing when no run is active; otherwise the phone is removed from the pending queue if
     * it is there.
     */
    public void syncConactByDelete(Phone phone) {
        if (phones == null ||
                (phones != null && phones.isEmpty())) {
            return;
        } else {
            if (phones.contains(phone)) {
                phones.remove(phone);
            }
        }
    }

    /**
     * Same as syncConactByDelete for a list. It returns early when no run is active, before
     * phoneList is read.
     */
    public void syncConactsByDelete(List<Phone> phoneList) {
        if (phones == null ||
                (phones != null && phones.isEmpty())) {
            return;
        }
        for (int i = 0; i < phoneList.size(); i++) {
            if (phones.contains(phoneList.get(i))) {
                phones.remove(phoneList.get(i));
            }
        }
    }

    /**
     * Stops the query timers; the pending work can be picked up again by onResumeOptionOperate.
     */
    public void onPauseOptionOperate() {
        // phones is left intact, so a resume continues with the rows that are still queued.
        LoggerUtil.d("GRP", TAG, "onPauseOptionOperate", "start");
        cancelTimer();
        OptionsTaskManager.getInstance().cancelTimer();
    }

    /**
     * Under framework type 1 the batch alarm is re-armed 2 s out to continue the paused run.
     * executeTask restarts the drain of queued results, and does nothing if a drain timer already
     * exists.
     */
    public void onResumeOptionOperate() {
        List<OptionsTask> tasks = OptionsTaskManager.tasks;
        if (1 == AbilityManager.getRcsFrameworkType()) {
            sendAbilitySearch();
        }
        LoggerUtil.d("GRP", TAG, "onResumeOptionOperate", "tasks size is : " + tasks.size() + "   sendedNumber is : " + sendedNumber);
        OptionsTaskManager.getInstance().executeTask();
    }

    @Override
    public void onCapQCbQueryExFinish(long queryId) {
        String[] sAPartpUri = {""};
        long[] lAStatusCode = {0L};
        MtcCapq.mtcCapQGetStatCode(queryId, lAStatusCode);
        long statusCode = lAStatusCode[0];
        MtcCapq.mtcCapQGetPartp(queryId, sAPartpUri);
        String uri = sAPartpUri[0];
        OptionsTaskManager manager = OptionsTaskManager.getInstance();
        OptionsTask task = new OptionsTask();
        task.setPhoneUri(uri);
        task.setStatusCode(statusCode);
        task.setCap(0);
        task.setCapQCbNotifyEx(true);
        manager.addTask(task);
    }

    /**
     * Friends are re-queried plainly only if they were never checked or their last check is older
     * than period. Non-friends in message mode get the Ex variant and are recorded in modifyUris;
     * everyone else gets the plain query. For example, with a period of 3,600,000 a check
     * 1,800,000 ms ago is skipped.
     */
    public void capQueryInContactDetail(List<Phone> phoneList) {
        LoggerUtil.d("GRP", TAG, "capQueryInContactDetail", "capQueryInContactDetail phoneList is : " + phoneList);
        if (!UIUtity.enabledOperation()) {
            return;
        }
        if (phoneList == null || phoneList.size() < 0) {
            return;
        }

        long period = ConfigurationManager.getInstance().getCapDiscoveryQueryingPeriod();

        Date current = new Date();
        long newDate = current.getTime();

        long[] lAQueryId = {0L};

        boolean mIsMessageType = ConfigurationManager.getInstance().isCapDiscoveryMessageType();
        String standerNumber;
        Phone phone;
        for (int i = 0; i < phoneList.size(); i++) {
            phone = phoneList.get(i);
            standerNumber = ValidateUtil.getNumberStandrad(phone.getNumber());
            String uri = URIHelper.genertateAUri(standerNumber);
            if (phone.getIsRcseFriend()) {
                if (phone.getLastRCSCheckTime() != null) {
                    long oldDate = phone.getLastRCSCheckTime().getTime();
                    // The period is compared directly against a millisecond difference between
                    // Date times.
                    if (newDate - oldDate <= period) {
                        continue;
                    }
                }
                MtcCapq.mtcCapQQuery(uri, 0, lAQueryId);
            } else if (!phone.getIsRcseFriend() && mIsMessageType) {
                modifyUris.put(uri, standerNumber);
                String pcMsg = ConfigurationManager.getInstance().getCapDiscoveryMsg();
                MtcCapq.mtcCapQQueryEx(uri, 0, pcMsg, lAQueryId);
            } else {
                MtcCapq.mtcCapQQuery(uri, 0, lAQueryId);
            }
        }
    }

    /**
     * Like capQueryInContactDetail, but without the friend or last-check filtering: every number
     * is queried, with the variant chosen only by message mode.
     */
    public void capQueryNewContact(List<String> phoneList) {
        LoggerUtil.d("GRP", TAG, "capQueryNewContact", "capQueryNewContact phoneList is : " + phoneList);
        if (!UIUtity.enabledOperation()) {
            return;
        }
        if (phoneList == null || phoneList.size() < 0) {
            return;
        }
        long[] lAQueryId = {0L};
        String standerNumber;
        String num;
        boolean mIsMessageType = ConfigurationManager.getInstance().isCapDiscoveryMessageType();
        for (int i = 0; i < phoneList.size(); i++) {
            num = phoneList.get(i);
            standerNumber = ValidateUtil.getNumberStandrad(num);
            String uri = URIHelper.genertateAUri(standerNumber);
            if (mIsMessageType) {
                modifyUris.put(uri, standerNumber);
                String pcMsg = ConfigurationManager.getInstance().getCapDiscoveryMsg();
                MtcCapq.mtcCapQQueryEx(uri, 0, pcMsg, lAQueryId);
            } else {
                MtcCapq.mtcCapQQuery(uri, 0, lAQueryId);
            }
        }
    }

    /**
     * Always uses the Ex variant with the discovery message and does not record the URI in
     * modifyUris, so its result triggers no plain follow-up through that map.
     */
    public void sendSipMessage(String number) {
        LoggerUtil.d("IM", TAG, "sendSipMessage", "number: " + number);
        if (!UIUtity.enabledOperation()) {
            return;
        }
        String standerNumber = ValidateUtil.getNumberStandard(number);
        String pcMsg = ConfigurationManager.getInstance().getCapDiscoveryMsg();
        String uri = URIHelper.genertateAUri(standerNumber);
        long[] lAQueryId = {0L};
        MtcCapq.mtcCapQQueryEx(uri, 0, pcMsg, lAQueryId);
    }

    /**
     * Snapshot of one cursor row; the cursor must already be positioned on a row with these three
     * columns. IS_RCSE_FRIEND counts as a friend only when it equals 1.
     */
    public static class AsyncLoaderPhone {
        private long id;
        private String rcsNumber;
        private boolean isRcseFriend;

        public AsyncLoaderPhone(Cursor c) {
            id = c.getLong(c.getColumnIndex("_id"));
            rcsNumber = c.getString(c.getColumnIndex("RCS_NUMBER"));
            isRcseFriend = c.getLong(c.getColumnIndex("IS_RCSE_FRIEND")) == 1;
        }

        public long getId() {
            return id;
        }

        public String getRCSNumber() {
            return rcsNumber;
        }

        public boolean isRCSEFriend() {
            return isRcseFriend;
        }
    }

    /**
     * Producer–consumer queue: the listener callbacks add tasks under mLock, and a Timer thread
     * swaps the queue out under the same lock and processes the batch.
     */
    public static class OptionsTaskManager {
        /**
         * Static, so every path sees a single queue; onResumeOptionOperate reads its size for
         * logging.
         */
        private static List<OptionsTask> tasks = new ArrayList<OptionsTask>();
        private static OptionsTaskManager manager = null;
        /**
         * Non-null while a drain timer is scheduled; executeTask checks it to avoid starting a
         * second timer.
         */
        private Timer timer = null;
        private Object mLock = new Object();

        private OptionsTaskManager() {
        }

        public static OptionsTaskManager getInstance() {
            if (manager == null) {
                manager = new OptionsTaskManager();
            }
            return manager;
        }

        /**
         * Stops draining but keeps queued tasks, so a later executeTask processes them.
         */
        public void cancelTimer() {
            try {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                    timer = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Unlike cancelTimer, this also discards every queued task.
         */
        public void recyle() {
            cancelTimer();
            synchronized (mLock) {
                if (tasks != null) {
                    tasks.clear();
                }
            }
        }

        /**
         * Each add makes sure a drain timer exists, so a result does not wait for some other
         * trigger.
         */
        public void addTask(OptionsTask task) {
            synchronized (mLock) {
                tasks.add(task);
            }
            executeTask();
        }

        /**
         * Drains every 500 ms, starting 1 s after creation; a task added at t=0 with no timer
         * running is processed at t=1000. Each tick copies and clears the queue under the lock, so
         * callbacks can keep adding while doOptionsFinish runs outside it.
         */
        public void executeTask() {
            if (timer == null) {
                timer = new Timer();
                try {
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            try {

                                if (!tasks.isEmpty()) {
                                    List<OptionsTask> executeTasks = new ArrayList<OptionsTask>();
                                    synchronized (mLock) {
                                        executeTasks.addAll(tasks);

                                        tasks.clear();
                                    }

                                    doOptionsFinish(executeTasks);
                                }

                                // The timer stops itself only when the queue is empty and
                                // phoneSize is 0, so it keeps ticking while a batch run still has
                                // rows.
                                if (tasks.isEmpty() && phoneSize == 0 && timer != null) {
                                    timer.cancel();
                                    timer.purge();
                                    timer = null;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }, 1000, 500);
                } catch (Exception e) {
                    LoggerUtil.d("GRP", TAG, "executeTask", "executeTask exception : " + e.getMessage());
                }
            }
        }

        /**
         * Sorts each task into buckets by framework type, Ex flag and status code, then applies
         * one TPhone update per bucket. Finally it notifies listeners with a number-to-cap map;
         * for a number seen twice, the later task's cap wins.
         */
        private void doOptionsFinish(List<OptionsTask> tasks) {
            LoggerUtil.d("GRP", TAG, "doOptionsFinish", "doOptionsFinish");

            List<String> isCapQCbMustBeList = new ArrayList<String>();
            List<String> isCapQCbNotList = new ArrayList<String>();

            Map<String, Long> isNotCapQCbMustBeMap = new HashMap<String, Long>();
            Map<String, Long> isNotCapQCbNotMap = new HashMap<String, Long>();
            List<String> isNotCapQCbMayBeList = new ArrayList<String>();
            List<String> rcsCodeMustBeList = new ArrayList<String>();
            List<String> removeRCSList = new ArrayList<String>();
            Map<String, Long> phoneCapMap = new HashMap<String, Long>();

            int rcsFrameworkType = AbilityManager.getRcsFrameworkType();

            for (Iterator<OptionsTask> iter = tasks.iterator(); iter.hasNext();) {
                OptionsTask task = iter.next();
                long statusCode = task.getStatusCode();
                long cap = task.getCap();
                boolean isCapQCbNotifyEx = task.isCapQCbNotifyEx();
                String uri = task.getPhoneUri();
                final String phoneNumber = URIHelper.parseUriPhoneNumber(uri);
                phoneCapMap.put(phoneNumber, cap);

                LoggerUtil.d("GRP", TAG, "doOptionsFinish", "OptionsTask = " + task + " phoneNumber = " + phoneNumber);

                if (1 == rcsFrameworkType) {

                    // Under framework type 1, a result for a number from this run lowers the
                    // outstanding count. An Ex result with codeMustBe schedules a plain query 2 s
                    // later, because Ex results carry cap 0 while plain results read the peer
                    // capability.
                    if (sendedList != null && sendedList.contains(phoneNumber)) {

                        if (sendedNumber > 0) {
                            sendedNumber = sendedNumber - 1;
                        }

                        if (isCapQCbNotifyEx && statusCode == AbilityManager.codeMustBe) {
                            Timer timer = new Timer();
                            timer.schedule(new TimerTask() {

                                @Override
                                public void run() {
                                    if (UIUtity.enabledOperation()) {

                                        capQuery(phoneNumber, false);
                                        sendedNumber = sendedNumber + 1;
                                    }
                                }
                            }, 2000);
                        }
                    }
                }

                if (isCapQCbNotifyEx) {
                    // An Ex result for a URI in modifyUris consumes its entry once and, on
                    // codeMustBe, sends the plain query right away under framework type 1.
                    if (1 == rcsFrameworkType && modifyUris != null && modifyUris.containsKey(uri)) {
                        modifyUris.remove(uri);
                        if (statusCode == AbilityManager.codeMustBe) {
                            capQuery(phoneNumber, false);
                        }
                    }
                    // Under framework type 0, every Ex result is passed to AutoAddBuddyManager,
                    // whatever its status.
                    if (rcsFrameworkType == 0) {
                        AutoAddBuddyManager.getInstance().handlerNextData(statusCode, phoneNumber,
                                uri);
                    }
                }

                // Type 0 uses only Ex results: codeMustBe goes to rcsCodeMustBeList and any other
                // status to removeRCSList. Type 1 Ex results split into capable and not-capable
                // lists. Type 1 plain results split into codeMustBe, codeNot and any other status.
                // Other types collect nothing.
                switch (rcsFrameworkType) {
                    case 0:
                        if (isCapQCbNotifyEx) {
                            if (statusCode == AbilityManager.codeMustBe) {
                                rcsCodeMustBeList.add(phoneNumber);
                            } else {
                                removeRCSList.add(phoneNumber);
                            }
                        }
                        break;
                    case 1:
                        if (isCapQCbNotifyEx) {
                            if (statusCode == AbilityManager.codeMustBe) {
                                if (!isCapQCbMustBeList.contains(phoneNumber)) {
                                    isCapQCbMustBeList.add(phoneNumber);
                                }
                            } else {
                                isCapQCbNotList.add(phoneNumber);
                            }
                        } else {
                            if (statusCode == AbilityManager.codeMustBe) {
                                isNotCapQCbMustBeMap.put(phoneNumber, cap);
                            } else if (statusCode == AbilityManager.codeNot) {
                                isNotCapQCbNotMap.put(phoneNumber, cap);
                            } else {
                                isNotCapQCbMayBeList.add(phoneNumber);
                            }
                        }
                        break;
                    default:
                        break;
                }

            }

            final ContentResolver contentResolver = RCSApplication.getInstance().getApplicationContext()
                    .getContentResolver();
            Uri uri = RCSTables.TPhone.CONTENT_URI;
            // One ContentValues is reused across buckets and cleared before each one after the
            // first.
            ContentValues values = new ContentValues();
            // 下面是AbilityManager.RCS_FRAMEWORK的处理
            if (!isCapQCbMustBeList.isEmpty()) {
                // Existing non-friend rows for these numbers become Offline friends. The query
                // below then removes from the list every number that already has a row, so only
                // numbers without a row remain to be inserted.
                ContactManager.getInstance().addBuddyFoundInfo(isCapQCbMustBeList, false);
                String selection = ContactManager.getInstance().getNumbersSelection("RCS_NUMBER",
                        isCapQCbMustBeList);
                String where = "IS_RCSE_FRIEND = 0 and " + selection;
                values.put("STATUS", Status.Offline.ordinal());
                values.put("IS_RCSE_FRIEND", 1);
                values.put("RCSCAPABILITY", 1L);
                values.put("OPTIONS_COMPLETE", 1);
                contentResolver.update(uri, values, where, null);
                Cursor cursor = null;
                try {

                    cursor = contentResolver.query(RCSTables.TPhone.CONTENT_URI, new String[] {
                            "RCS_NUMBER"
                    }, selection, null, null);
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String rcsNumber = cursor.getString(cursor
                                .getColumnIndex("RCS_NUMBER"));
                        isCapQCbMustBeList.remove(rcsNumber);
                        cursor.moveToNext();
                    }
                } catch (Exception e) {
                    // ignore
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                // Inserts one stranger row per remaining number, with NUMBER and RCS_NUMBER both
                // set to it. For example, with [A, B] where only A has a row, only B is inserted.
                HashSet<String> isCapQCbMustBeSet = new HashSet<String>(isCapQCbMustBeList);
                LoggerUtil.d("GRP", TAG, "doOptionsFinish", "isCapQCbMustBeSet = " + isCapQCbMustBeSet);
                if (isCapQCbMustBeSet.size() > 0) {
                    for (Iterator<String> ite = isCapQCbMustBeSet.iterator(); ite.hasNext();) {
                        String number = ite.next();
                        ContentValues insertValues = new ContentValues();
                        insertValues.put("NUMBER", number);
                        insertValues.put("RCS_NUMBER", number);
                        insertValues.put("IS_RCSE_FRIEND", 1);
                        insertValues.put("IS_STRANGER", 1);
                        contentResolver.insert(RCSTables.TPhone.CONTENT_URI, insertValues);
                    }
                }

            }
            // Not-capable Ex results clear the friend flag and mark options complete; STATUS and
            // the check time are left untouched.
            if (!isCapQCbNotList.isEmpty()) {
                String where = ContactManager.getInstance().getNumbersSelection("RCS_NUMBER",
                        isCapQCbNotList);
                values.clear();
                values.put("IS_RCSE_FRIEND", 0);
                values.put("RCSCAPABILITY", 1L);
                values.put("OPTIONS_COMPLETE", 1);
                contentResolver.update(uri, values, where, null);
            }

            // Each plain codeMustBe number is set Online with its cap and stamped with the current
            // time. This is the check time that capQueryInContactDetail later compares against its
            // period.
            if (!isNotCapQCbMustBeMap.isEmpty()) {
                for (Iterator<String> iter = isNotCapQCbMustBeMap.keySet().iterator(); iter
                        .hasNext();) {
                    String number = iter.next();
                    Long cap = isNotCapQCbMustBeMap.get(number);
                    values.clear();
                    values.put("STATUS", Status.Online.ordinal());
                    values.put("IS_RCSE_FRIEND", 1);
                    values.put("RCSCAPABILITY", cap);
                    values.put("OPTIONS_COMPLETE", 1);
                    values.put("LAST_RCS_CHECK_TIME", new Date().getTime());
                    contentResolver.update(uri, values, "RCS_NUMBER = ?", new String[] {
                            number
                    });
                }
            }

            // Plain codeNot results clear the friend flag, store the cap and stamp the check time.
            if (!isNotCapQCbNotMap.isEmpty()) {
                for (Iterator<String> iter = isNotCapQCbNotMap.keySet().iterator(); iter
                        .hasNext();) {
                    String number = iter.next();
                    Long cap = isNotCapQCbNotMap.get(number);
                    values.clear();
                    values.put("IS_RCSE_FRIEND", 0);
                    values.put("RCSCAPABILITY", cap);
                    values.put("OPTIONS_COMPLETE", 1);
                    values.put("LAST_RCS_CHECK_TIME", new Date().getTime());
                    contentResolver.update(uri, values, "RCS_NUMBER = ?", new String[] {
                            number
                    });
                }
            }

            // Any other plain status affects only rows that are already friends: they become
            // Offline and are stamped, but keep the friend flag.
            if (!isNotCapQCbMayBeList.isEmpty()) {
                String where = "IS_RCSE_FRIEND =1 and "
                        + ContactManager.getInstance().getNumbersSelection("RCS_NUMBER",
                                isNotCapQCbMayBeList);
                values.clear();
                values.put("STATUS", Status.Offline.ordinal());
                values.put("OPTIONS_COMPLETE", 1);
                values.put("LAST_RCS_CHECK_TIME", new Date().getTime());
                contentResolver.update(uri, values, where, null);
            }
            // 下面是处理AbilityManager.JOYN_FRAMEWORK的情况
            if (!rcsCodeMustBeList.isEmpty()) {
                // Type 0 capable numbers only get the RCS-user flag set; no other column changes.
                String where = ContactManager.getInstance().getNumbersSelection("RCS_NUMBER",
                        rcsCodeMustBeList);
                values.clear();
                values.put("IS_RCS_USER", 1);
                contentResolver.update(uri, values, where, null);

            }

            // Each number is first removed from the buddy list. Rows with no linked contact
            // (FK_CONTACT <= 0) and a relation in 1–5 are deleted. Numbers not deleted stay in the
            // list and keep their row, but lose the RCS-user flag and have their relation reset to
            // 0.
            if (!removeRCSList.isEmpty()) {
                for (Iterator<String> iter = removeRCSList.iterator(); iter.hasNext();) {
                    String number = iter.next();
                    BuddyManager.getInstance().removeBuddyFromRCSList(number);
                }

                String where = ContactManager.getInstance().getNumbersSelection("RCS_NUMBER",
                        removeRCSList)
                        + " and FK_CONTACT <= 0 and BUDDY_PRES_RELATION in (1,2,3,4,5)";

                Cursor cursor = null;
                try {
                    cursor = contentResolver.query(uri, null, where, null, null);
                    List<String> mayKnowOrRevokeNumber = new ArrayList<String>();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        String rcsNumer = cursor.getString(cursor
                                .getColumnIndex("RCS_NUMBER"));
                        mayKnowOrRevokeNumber.add(rcsNumer);
                        removeRCSList.remove(rcsNumer);
                        cursor.moveToNext();
                    }
                    if (!mayKnowOrRevokeNumber.isEmpty()) {
                        String mayKnowOrRevokeWhere = ContactManager.getInstance()
                                .getNumbersSelection("RCS_NUMBER", mayKnowOrRevokeNumber);
                        contentResolver.delete(RCSTables.TPhone.CONTENT_URI, mayKnowOrRevokeWhere,
                                null);
                    }

                    if (!removeRCSList.isEmpty()) {
                        String removeRCSwhere = ContactManager.getInstance().getNumbersSelection(
                                "RCS_NUMBER", removeRCSList);
                        values.clear();
                        values.put("IS_RCS_USER", 0);
                        values.put("BUDDY_PRES_RELATION", 0);

                        contentResolver.update(uri, values, removeRCSwhere, null);
                    }

                } catch (Exception e) {
                    LoggerUtil.e("GRP", TAG, "removeRCSList", e.getMessage());
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }

                }
            }
            // Listeners are notified after every drain, even when the map is empty.
            AbilityManager.getInstance(RCSApplication.getInstance().getApplicationContext()).notifyListeners(
                    phoneCapMap);
        }

    }

    /**
     * One query result. cap is 0 for Ex results and for plain results whose status is not
     * codeMustBe.
     */
    class OptionsTask {
        private String phoneUri;
        private long statusCode;
        private long cap;
        private boolean isCapQCbNotifyEx;

        public String getPhoneUri() {
            return phoneUri;
        }

        public void setPhoneUri(String phoneUri) {
            this.phoneUri = phoneUri;
        }

        public long getStatusCode() {
            return statusCode;
        }

        public void setStatusCode(long statusCode) {
            this.statusCode = statusCode;
        }

        public long getCap() {
            return cap;
        }

        public void setCap(long cap) {
            this.cap = cap;
        }

        public boolean isCapQCbNotifyEx() {
            return isCapQCbNotifyEx;
        }

        public void setCapQCbNotifyEx(boolean isCapQCbNotifyEx) {
            this.isCapQCbNotifyEx = isCapQCbNotifyEx;
        }

        /**
         * Used by the doOptionsFinish log line.
         */
        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            sb.append("OptionsTask [phoneUri=");
            sb.append(phoneUri);
            sb.append(", statusCode=");
            sb.append(statusCode);
            sb.append(", cap=");
            sb.append(cap);
            sb.append(", isCapQCbNotifyEx=");
            sb.append(isCapQCbNotifyEx);
            sb.append("]");
            return sb.toString();
        }
    }

    /**
     * Each batch-alarm broadcast runs one batch through sendAbilityQuery.
     */
    public class AbilitySearchReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            sendAbilityQuery();

        }

    }

    /**
     * Registers at most one receiver at a time, and only for broadcasts from senders that hold
     * PERMISSION_INTERNAL_BROADCAST.
     */
    private void registerReceiver() {
        if (mAbilitySearchReceiver == null) {
            mAbilitySearchReceiver = new AbilitySearchReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ACTION_ABILITY_SEARCH);
            mContext.registerReceiver(mAbilitySearchReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);

            LoggerUtil.d("GRP", TAG, "registerReceiver", "---registerReceiver-AbilitySearchReceiver-");
        }
    }

    /**
     * Clearing the field lets registerReceiver register again on the next schedule.
     */
    private void unRegisterReceiver() {
        if (mAbilitySearchReceiver != null) {
            mContext.unregisterReceiver(mAbilitySearchReceiver);
            mAbilitySearchReceiver = null;
            LoggerUtil.d("GRP", TAG, "unRegisterReceiver", "---unRegisterReceiver-AbilitySearchReceiver-");
        }
    }

    /**
     * Returns without re-arming the alarm when no run is active or operation is disabled, so
     * batching stops until something calls scheduleKeepAbilitySearch again, such as
     * onResumeOptionOperate.
     */
    private void sendAbilityQuery() {

        if (phones == null || !UIUtity.enabledOperation()) {
            LoggerUtil.d("GRP", TAG, "sendAbilitySearch", "phones is : " + phones);
            return;
        }
        // Read by the drain timer to decide whether it may stop.
        phoneSize = phones.size();

        if (phones.size() > 0) {
            // frequence caps the queries per batch; cycleTime is in seconds.
            int frequence = ConfigurationManager.getInstance().getBatchCapabilityMsgFrequence();
            int cycleTime = ConfigurationManager.getInstance().getBatchCapabilityPeriod();
            if (cycleTime < (frequence + 1) * 2) {
                TIMER_DURATION = ((frequence + 1) * 2) * 1000;
            } else {
                TIMER_DURATION = cycleTime * 1000;
            }

            LoggerUtil.d("GRP", TAG, "sendAbilitySearch", "phones size is : " + phones.size() + " frequence:"
                    + frequence + " cycleTime:" + cycleTime + " TIMER_DURATION:" + TIMER_DURATION);

            /* 防止获取的值为0，而进入死循环 */
            if (frequence == 0) {
                resetAbilitySearchParameters();
                return;
            }
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
            long now = System.currentTimeMillis();
            LoggerUtil.d("GRP", TAG, "sendAbilitySearch", "now:" + now + " toDate:" + dateFormat.format(new Date(now)));
            LoggerUtil.d("GRP", TAG, "sendAbilitySearch", "lastSearshTime:" + lastSearshTime
                    + " toDate:" + dateFormat.format(new Date(lastSearshTime)));
            // A batch schedules queries only if at least TIMER_DURATION − 2000 ms have passed
            // since the last one; abs counts a backwards clock jump as elapsed time. For example,
            // with TIMER_DURATION 22000, a last batch at 100,000 and now 119,000, 19,000 < 20,000,
            // so nothing is scheduled but the alarm is still re-armed.
            long sinceLastBatchMs = Math.abs(now - lastSearshTime);
            int cycleNumber = 0;
            // Slot count is the smaller of the queue size and frequence. For example, 25 rows with
            // frequence 10 give 10 slots at 0, 2, …, 18 s.
            if (phones.size() > frequence) {
                cycleNumber = frequence;
            } else {
                cycleNumber = phones.size();
            }

            for (int i = 0; i < cycleNumber; i++) {
                if (i < phones.size()) {// phones shrinks while the scheduled queries run
                    LoggerUtil.d("GRP", TAG, "sendAbilitySearch", "isTimeOut : " + sinceLastBatchMs
                            + " isTimeOut < TIMER_DURATION - SLEEP_TIME:" + (sinceLastBatchMs < TIMER_DURATION - SLEEP_TIME));
                    if (sinceLastBatchMs < TIMER_DURATION - SLEEP_TIME) {
                        break;
                    }
                    // The same value is assigned on each pass, so the stamp is the batch start and
                    // the gate check stays unchanged within this loop.
                    lastSearshTime = now;
                    final int sleepSec = i;

                    if (mDoQueryTimer == null) {
                        mDoQueryTimer = new Timer();
                    }
                    mDoQueryTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            doCapQuery();
                        }
                    }, sleepSec * SLEEP_TIME);
                }

            }
            LoggerUtil.d("GRP", TAG, "sendAbilitySearch", "Is not logoutting is : "
                    + !ConfigurationManager.isLogoutting());
            // Re-arms the next batch unless a logout is in progress; without this the run would
            // wait for another trigger.
            if (!ConfigurationManager.isLogoutting()) {
                scheduleKeepAbilitySearch(TIMER_DURATION);
            }
        } else {
            // An empty queue at batch time is how a normal run ends.
            optionSearchEnd();
        }
    }

}
