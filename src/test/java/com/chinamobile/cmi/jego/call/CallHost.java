package com.chinamobile.cmi.jego.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.ui.activity.AboutActivity;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The host's part for the call jobs: runs the services the app starts, beside Host's activities. */
final class CallHost {

    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();

    private static final Map<String, ActivityController<? extends Activity>> SCREENS = new HashMap<>();

    /** Frames are drawn only as time passes, so each wait lets at least one pass. */
    private static final long FRAME = 20;

    /** The home network domain that the operator's DM server provisions. */
    static final String REALM = "127.0.0.1";

    private CallHost() {
    }

    /**
     * The program's start on a phone on Wi-Fi with an SD card and call log access granted, its
     * operator's DM server naming the home domain: the launcher screen, the services it starts and
     * the screen it goes on to.
     */
    static void launch() throws Exception {
        RUNNING.clear();
        SCREENS.clear();
        // frames come only as time passes: the ringing animation restarts itself for ever
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager net = app.getSystemService(ConnectivityManager.class);
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(net).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        MtcPeer.dm("./3GPP_IMS/RCS/Home_network_domain_name", REALM);
        Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        services();
        next(1500);
    }

    /** Signs this phone in as the verification-code screen does once the code checks out. */
    static void login(String countryCode, String number) throws Exception {
        LoginLogic login = LoginLogic.getInstance();
        login.setCountryCode(countryCode);
        login.setPhoneNumber(number);
        login.setPassword("secret");
        ConfigurationManager.setNotifySdkFlag(true);
        login.startNormalLogin(RuntimeEnvironment.getApplication(), countryCode + number, "secret", countryCode);
        login.setFollowLoginNextTime();
        services();
        idle(1000);
        services();
        // the screens a first login opens are not the call jobs' concern
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            continue;
        }
    }

    /** Lets the main Looper run, then delivers each service start and stop the app asked for; returns the last started. */
    static Service services() throws Exception {
        idle(FRAME);
        Application app = RuntimeEnvironment.getApplication();
        Service last = null;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = RUNNING.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                RUNNING.put(name, service);
            } else {
                service.withIntent(intent);
            }
            last = service.startCommand(0, 1).get();
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = RUNNING.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
        return last;
    }

    /** Opens the screen an explicit intent names, as the app's own intents do. */
    static Activity open(Intent intent) throws Exception {
        RuntimeEnvironment.getApplication().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return next(0);
    }

    /**
     * Lets time pass (services started meanwhile run), then starts the next activity the app asked
     * for; one asked for with REORDER_TO_FRONT while it runs gets the intent instead, as on a device.
     */
    static Activity next(long millis) throws Exception {
        idle(millis);
        services();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity next = null;
        if (intent != null && intent.getComponent() != null) {
            ActivityController<? extends Activity> running = SCREENS.get(intent.getComponent().getClassName());
            if (running != null && !running.get().isFinishing()
                    && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                running.newIntent(intent);
            } else {
                running = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class), intent).setup();
                SCREENS.put(intent.getComponent().getClassName(), running);
            }
            next = running.get();
        }
        idle(FRAME);
        return next;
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
        idle(FRAME);
    }

    /** The text of the last toast shown, plain or in the app's own toast view. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** Ends the services the app started, as the system does when the app goes. */
    static void shutdown() {
        for (ServiceController<? extends Service> service : RUNNING.values()) {
            service.destroy();
        }
        RUNNING.clear();
    }

    /** Runs the main Looper only until the app asks for an activity, and starts it before anything else runs. */
    static Activity started() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            if (main.isIdle()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME));
            } else {
                main.runOneTask();
            }
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null ? null : Host.start(started);
    }

    /** Waits, letting the app's worker threads and the main Looper run, until done or a few seconds passed. */
    static boolean until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            services();
        }
        return done.getAsBoolean();
    }

    /** Lets time pass a frame at a time, so that drawing (which holds back other messages) keeps up. */
    static void idle(long millis) {
        for (long passed = 0; passed < millis; passed += FRAME) {
            ShadowLooper.idleMainLooper(Math.min(FRAME, millis - passed), TimeUnit.MILLISECONDS);
        }
    }
}
