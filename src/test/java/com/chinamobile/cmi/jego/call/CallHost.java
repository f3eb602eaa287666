package com.chinamobile.cmi.jego.call;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.ui.activity.DialActivity;

import com.zenrimex.lemon.shadow.MtcPeer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The host's part for the call jobs: runs the services the app starts, beside Host's activities. */
final class CallHost {

    private static final Map<String, ServiceController<? extends Service>> RUNNING = new HashMap<>();

    /** Frames are drawn only as time passes, so each wait lets at least one pass. */
    private static final long FRAME = 20;

    /** The home network domain that the operator's DM server provisions. */
    static final String REALM = "127.0.0.1";

    private CallHost() {
    }

    /** The program's start on a phone on Wi-Fi with an SD card, call log access granted: the launcher screen and the services it starts; returns the next screen. */
    static Activity launch() throws Exception {
        RUNNING.clear();
        // frames come only as time passes: the ringing animation restarts itself for ever
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager net = app.getSystemService(ConnectivityManager.class);
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(net).setActiveNetworkInfo(wifi);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
        MtcPeer.dm("./3GPP_IMS/RCS/Home_network_domain_name", REALM);
        Host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        services();
        return next(1500);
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

    /** Lets time pass (services started meanwhile run), then starts the next activity the app asked for. */
    static Activity next(long millis) throws Exception {
        idle(millis);
        services();
        Activity next = Host.next(0);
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
        shadowOf(app.getSystemService(TelephonyManager.class)).setCallState(idle ? TelephonyManager.CALL_STATE_IDLE
                : TelephonyManager.EXTRA_STATE_RINGING.equals(state) ? TelephonyManager.CALL_STATE_RINGING
                : TelephonyManager.CALL_STATE_OFFHOOK, number);
        ActivityManager.RunningTaskInfo phone = new ActivityManager.RunningTaskInfo();
        phone.topActivity = new ComponentName("com.android.phone", "com.android.phone.InCallScreen");
        ActivityManager.RunningTaskInfo ours = new ActivityManager.RunningTaskInfo();
        ours.topActivity = new ComponentName(app, DialActivity.class);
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

    /** The text a dialog shows, one view a line. */
    static String text(Dialog dialog) {
        StringBuilder out = new StringBuilder();
        collect(dialog.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** Ends the services the app started, as the system does when the app goes. */
    static void shutdown() {
        for (ServiceController<? extends Service> service : RUNNING.values()) {
            service.destroy();
        }
        RUNNING.clear();
    }

    /** Waits, letting the app's worker threads and the main Looper run, until done or a few seconds passed. */
    static boolean until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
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
