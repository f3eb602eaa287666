package com.chinamobile.cmi.jego.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.KeepAliveManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.receiver.UpgradeBroadcastReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The device's part in this area's tests: runs the services the app starts, keeps the screens it
 * opens, tells the app which screen is on top, mounts the SD card, and tears all down after a test.
 */
final class Device {

    final Application app = RuntimeEnvironment.getApplication();

    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /**
     * The app's singletons outlive a test in this JVM: the state this area's jobs read is put back as a
     * new process has it.
     */
    Device() {
        ConnectManager.getInstance().resetNetworkState();
        ClientManager.getInstance().setIsExitByUser(false);
        UpgradeBroadcastReceiver.setManualUpgrade(false);
    }

    /** Mounts external storage, as a phone with an SD card has it. */
    Device sdCard() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        return this;
    }

    /** Lets the main Looper run, then delivers the service starts the app asked for. */
    Device run(long millis) throws ClassNotFoundException {
        reap();
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        reap();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
            ShadowLooper.idleMainLooper();
        }
        return this;
    }

    /** Destroys the screens that finished and the services that stopped themselves, as the system does. */
    private void reap() {
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screens.remove(screen);
                screen.pause().stop().destroy();
            }
        }
        for (ServiceController<? extends Service> service : new ArrayList<>(services.values())) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                services.values().remove(service);
                service.destroy();
            }
        }
    }

    /** Runs the app for the given time in steps, so that callbacks and the service starts they cause go on. */
    Device settle(long millis) throws ClassNotFoundException {
        for (long t = 0; t < millis; t += 100) {
            run(100);
        }
        return this;
    }

    /** Waits for a background thread of the app, running the main Looper meanwhile. */
    Device until(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            run(10);
        }
        return run(10);
    }

    /** The running service of the type, or null. */
    Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> service = services.get(type.getName());
        return service == null ? null : service.get();
    }

    /** Opens the screen the intent names and reports it as the top of the app's task. */
    <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = task.topActivity = new ComponentName(app, type);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
        @SuppressWarnings("unchecked")
        T activity = (T) screen.get();
        return activity;
    }

    /** Opens the next screen the app asked for, or returns null. */
    <T extends Activity> T next() throws ClassNotFoundException {
        Intent intent = shadowOf(app).getNextStartedActivity();
        return intent == null || intent.getComponent() == null ? null : open(intent);
    }

    /** Logs in and enters the home screens, as the verification-code screen does after a registration. */
    Device login(String countryCode, String number) throws ClassNotFoundException {
        LoginLogic login = LoginLogic.getInstance();
        login.setCountryCode(countryCode);
        login.setCountryCodeAbbre("CN");
        login.setPhoneNumber(number);
        login.setPassword("secret");
        login.startNormalLogin(app, countryCode + number, "secret", countryCode);
        login.setFollowLoginNextTime();
        settle(500);
        KeepAliveManager.getInstance().scheduleKeepAlive();
        ConfigurationManager.getInstance().setEnterHomeGroupAct(true);
        return this;
    }

    /** The text of the app's latest toast (its own toasts carry a custom view). */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        return toast.getView() == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** Destroys the screens and services of the test, as the system does when the process ends. */
    void shutDown() {
        for (ActivityController<? extends Activity> screen : screens) {
            screen.pause().stop().destroy();
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
        ShadowLooper.idleMainLooper();
    }
}
