/*
 * Follows circuit-switched phone calls from system broadcasts. A new-outgoing-call broadcast
 * records the dialed number and sets the static phoneType flag, and every other broadcast is read
 * as a phone state change. Ringing, and off-hook after an outgoing call, start ListenerService
 * with the number and the flag; off-hook without the flag sends a CALL_STATE_OFFHOOK broadcast
 * instead. Idle clears the flag, stops the service, and may reopen the activity that was behind
 * the phone's in-call screen. The static fields carry state between separate broadcasts, so the
 * outgoing broadcast has to arrive before the state changes it should affect.
 */
package com.chinamobile.cmi.jego.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.client.presence.PresenceManager;
import com.chinamobile.cmi.jego.service.ListenerService;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;

public class PhoneStateReceiver extends BroadcastReceiver {
    private static final String TAG = "PhoneStateReceiver";
    /**
     * Set by an outgoing call broadcast with a non-empty number and cleared on the next idle
     * state; it is static because separate broadcasts can reach separate receiver instances.
     */
    private static boolean phoneType = false;
    /**
     * Last number seen, from either the outgoing broadcast or a ringing state; the off-hook
     * handling reuses it.
     */
    private static String phoneNumber = null;
    public static final String VOCSPHONENUMBER = "VOCSPHONENUMBER";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent listentIntent = new Intent(context, ListenerService.class);
        // Any action other than a new outgoing call is handled as a phone state change.
        if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
            onReceiveOutgoning(intent);
        } else {
            onReceiveIncoming(context, intent, listentIntent);
        }

    }

    /**
     * 去电处理，记录拨出的号码
     * 
     * @param intent
     */
    private void onReceiveOutgoning(Intent intent) {
        LoggerUtil.i("CALL", TAG, "onReceiveOutgoning()", "[PhoneStateReceiver ACTION_NEW_OUTGOING_CALL]");
        phoneNumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        // 如果是去电
        if (phoneNumber != null && !"".equals(phoneNumber)) {
            phoneType = true;
            CallManager.getInstance().addStranger(phoneNumber, false);
        }
    }

    /**
     * 监听电话状态变化产生的事件并做出相应的处理
     * 
     * @param context
     * @param intent
     * @param listentIntent
     */
    private void onReceiveIncoming(Context context, Intent intent, Intent listentIntent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        final String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

        // 监听来电事件
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            LoggerUtil.i("CALL", TAG, "onReceiveIncoming()", "[PhoneStateReceiver CALL_STATE_RINGING]");

            PresenceManager.getInstance().setCallingStatus(false, false);

            // Replaces phoneNumber with the incoming number, so a ringing call overrides a number
            // recorded by an earlier outgoing call.
            phoneNumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);

            // 服务已经开启
            if (CallUtil.isServiceRunning(context, ListenerService.class.getName())) {
                return;
            }

            listentIntent.putExtra("phonecalltype", phoneType);
            listentIntent.putExtra(VOCSPHONENUMBER, phoneNumber);
            context.startService(listentIntent);
        } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) { // 电话接通，摘机状态
            LoggerUtil.i("CALL", TAG, "onReceiveIncoming()", "[PhoneStateReceiver CALL_STATE_OFFHOOK]");

            // For an outgoing call (phoneType set), the service receives the dialed number; for an
            // answered incoming call, a broadcast goes out through the context held by
            // ConfigurationManager instead.
            if (phoneType) {
                PresenceManager.getInstance().setCallingStatus(false, false);
                listentIntent.putExtra("phonecalltype", phoneType);
                listentIntent.putExtra(VOCSPHONENUMBER, phoneNumber);
                context.startService(listentIntent);
            } else {
                Intent i = new Intent("android.intent.action.CALL_STATE_OFFHOOK");
                i.putExtra(VOCSPHONENUMBER, phoneNumber);
                ConfigurationManager.getInstance().getContext().sendBroadcast(i);

            }

        } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            // CS电话状态在挂断时的监听处理
            LoggerUtil.i("CALL", TAG, "onReceive()", "[PhoneStateReceiver :EXTRA_STATE_IDLE " + number);
            // listentIntent fills both of the idle handler's intent parameters.
            cSIdleStateOperate(context, listentIntent, listentIntent);

        }

    }

    /**
     * CS电呼叫时挂机状态的处理
     * 
     * @param context
     * @param listentIntent
     * @param intent
     */
    private void cSIdleStateOperate(Context context, Intent listentIntent, Intent intent) {

        LoggerUtil.i("CALL", TAG, "onReceiveIncoming()", "[PhoneStateReceiver CALL_STATE_IDLE]");
        PresenceManager.getInstance().setCallingStatus(false, true);
        // Cleared so that the next off-hook without a fresh outgoing broadcast is handled as an
        // incoming call.
        phoneType = false;
        // Failures while clearing the shared image list or resetting the current view are printed
        // and ignored, so the service is still stopped.
        try {
            if (RCSApplication.mShareImageUri != null) {
                RCSApplication.mShareImageUri.clear();
            }
            RCSApplication.mCurrentView = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        context.stopService(listentIntent);

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningTasks(1) == null || am.getRunningTasks(1).isEmpty()) {
            return;
        }
        ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
        LoggerUtil.i("CALL", TAG, "onReceiveIncoming()",
                "[runing activities:" + am.getRunningTasks(1).get(0).numActivities + ",cn.className:"
                        + cn.getClassName() + "]");
        // Only when the top activity is the phone's in-call screen is the top activity of the
        // second running task relaunched in a new task.
        if (cn.getClassName().equals("com.android.phone.InCallScreen")) {
            // 需要第二个任务才能回到之前的界面
            if (am.getRunningTasks(2) == null || am.getRunningTasks(2).size() < 2) {
                LoggerUtil.e("CALL", TAG, "onReceiveIncoming()", "[opActivity.getClassName err]");
                return;
            }
            LoggerUtil.i("CALL", TAG, "onReceiveIncoming()",
                    "[opActivity.getClassName:" + am.getRunningTasks(2).get(1).topActivity.getClassName() + "]");
            String classNameString = am.getRunningTasks(2).get(1).topActivity.getClassName();
            try {
                // A class name containing CallLogDetailActivity is relaunched with
                // key_calllog_detail_flag set to true, and any other name with no extras; a name
                // that cannot be loaded is printed and skipped.
                if ((classNameString.contains("CallLogDetailActivity"))) {
                    intent = new Intent(context, Class.forName(classNameString));
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("key_calllog_detail_flag", true);
                    intent.putExtras(bundle);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    intent = new Intent(context, Class.forName(classNameString));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }

            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

}
