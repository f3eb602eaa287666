package com.chinamobile.cmi.jego.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.ui.activity.AboutActivity;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.time.Duration;
import java.util.Arrays;

/** The call jobs' part beside Host: a phone on Wi-Fi that lets the app read the call log, and its own (GSM) calls. */
final class CallHost {

    /** The peer the tests call with, an RCS user at the home domain. */
    static final String PEER = "sip:+8613800000002@" + Host.DOMAIN;

    private CallHost() {
    }

    /**
     * The program's start on a phone on Wi-Fi with call log access granted (the launcher screen and the next), and
     * this phone signed in; the screens a first login opens are not the call jobs' concern.
     */
    static void launch() throws Exception {
        // frames come only as time passes: the ringing animation restarts itself for ever
        ShadowChoreographer.setPaused(true);
        Application app = Host.fresh();
        Host.wifi();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        Host.launch();
        Host.next(1500);
        Host.login("+86", "CN", "13800000001");
        shadowOf(app).clearNextStartedActivities();
    }

    /** The peer calls (voice); puts the call's id in call[0] and returns the screen the call hub opens. */
    static Activity ring(long[] call) throws Exception {
        call[0] = MtcPeer.call(PEER, false);
        return Host.next(100);
    }

    /** The peer calls (voice) and the call is answered; puts the call's id in call[0] and returns the in-call screen. */
    static Activity talk(long[] call) throws Exception {
        Activity screen = ring(call);
        screen.findViewById(R.id.receive_as_voice).performClick();
        Host.idle(1500);
        return screen;
    }

    /** The peer ends the call; the app takes it down after its end tone. */
    static void hangUp(long call) {
        MtcPeer.hangUp(call);
        Host.idle(2500);
    }

    /**
     * The phone's own (GSM) call changes state: off the hook or ringing with the phone's in-call
     * screen on top of this app's screen, or idle again; the phone broadcasts the new state.
     */
    static void gsm(String state, String number) {
        Application app = RuntimeEnvironment.getApplication();
        boolean idle = TelephonyManager.EXTRA_STATE_IDLE.equals(state);
        int callState = idle ? TelephonyManager.CALL_STATE_IDLE
                : TelephonyManager.EXTRA_STATE_RINGING.equals(state) ? TelephonyManager.CALL_STATE_RINGING
                : TelephonyManager.CALL_STATE_OFFHOOK;
        ShadowTelephonyManager phoneState = shadowOf(app.getSystemService(TelephonyManager.class));
        phoneState.setCallState(callState, number);
        if (callState == TelephonyManager.CALL_STATE_OFFHOOK && phoneState.getListener() != null) {
            // the phone names the caller off the hook too; Robolectric passes the number only while ringing
            phoneState.getListener().onCallStateChanged(callState, number);
        }
        ActivityManager.RunningTaskInfo phone = new ActivityManager.RunningTaskInfo();
        phone.topActivity = new ComponentName("com.android.phone", "com.android.phone.InCallScreen");
        ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
        ours.topActivity = new ComponentName(app, AboutActivity.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(Arrays.asList(phone, ours));
        Intent intent = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        intent.putExtra(TelephonyManager.EXTRA_STATE, state);
        intent.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number);
        app.sendBroadcast(intent);
        Host.idle(20);
    }

    /** Runs the main Looper only until the app asks for an activity, and starts it before anything else runs. */
    static Activity started() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            if (main.isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            } else {
                main.runOneTask();
            }
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : Host.start(started);
    }
}
