package com.chinamobile.cmi.jego.setting;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.ui.activity.SettingActivity_RCS;
import com.zenrimex.lemon.mtc.MtcRpg;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part for the settings screens: logs in as the verification screen does, runs the services the app
 * starts (one instance a service), starts the screens the app asks for and destroys those it finishes.
 */
final class Online {

    static final String COUNTRY = "86";
    static final String NUMBER = "13800000001";
    static final String ACCOUNT = COUNTRY + NUMBER;

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new HashMap<>();
    private static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<>();
    private static final Set<ActivityController<? extends Activity>> STOPPED = new HashSet<>();
    private static int startId;

    private Online() {
    }

    /**
     * Registers the number with the provisioning stand-in (the natives RegisterActivity and VerificationCodeActivity
     * call), then logs in with the password it gave out as VerificationCodeActivity does. Returns that password.
     */
    static String login() throws Exception {
        MtcRpg.requestVeriyCodeForRegisterWithBoss(COUNTRY, NUMBER);
        MtcRpg.commitRegisterWithBoss(COUNTRY, NUMBER, MtcRpg.RPG_VERIFICATION_INFO_TYPE_CODE,
                MtcPeer.verifyCode(COUNTRY, NUMBER));
        LoginLogic login = LoginLogic.getInstance();
        String password = login.getRandomPassword();
        login.setCountryCode(COUNTRY);
        login.setCountryCodeAbbre("CN");
        login.setPhoneNumber(NUMBER);
        login.setPassword(password);
        ConfigurationManager.setNotifySdkFlag(true);
        login.startNormalLogin(RuntimeEnvironment.getApplication(), ACCOUNT, password, COUNTRY);
        login.setFollowLoginNextTime();
        services();
        return password;
    }

    /** Lets the main Looper run and runs each service start the app asked for. */
    static void services() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ShadowLooper.idleMainLooper()) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> service = SERVICES.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), i).create();
                SERVICES.put(name, service);
            }
            service.withIntent(i).startCommand(0, ++startId);
        }
    }

    /** Destroys the screens and stops the services, so that no listener of a test outlives it. */
    static void stop() {
        for (ActivityController<? extends Activity> screen : SCREENS) {
            close(screen);
        }
        SCREENS.clear();
        for (ServiceController<? extends Service> service : SERVICES.values()) {
            service.destroy();
        }
        SERVICES.clear();
    }

    /** Starts the screen the intent names through its whole start-up; the screen below it is stopped. */
    static Activity start(Intent intent) throws Exception {
        if (!SCREENS.isEmpty() && STOPPED.add(top())) {
            top().pause().stop();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        SCREENS.add(screen);
        return screen.get();
    }

    /**
     * Lets the main Looper run, destroys the screens the app finished and starts the next one it asked for; when
     * it asked for none and the top screen was finished, the screen below comes back. Returns the new screen or null.
     */
    static Activity next(long millis) throws Exception {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        boolean closed = false;
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            if (SCREENS.get(i).get().isFinishing()) {
                closed |= i == SCREENS.size() - 1;
                close(SCREENS.remove(i));
            }
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (started != null && started.getComponent() != null) {
            return start(started);
        }
        if (closed && !SCREENS.isEmpty() && STOPPED.remove(top())) {
            top().restart().resume();
        }
        return null;
    }

    private static void close(ActivityController<? extends Activity> screen) {
        if (!STOPPED.remove(screen)) {
            screen.pause().stop();
        }
        screen.destroy();
    }

    private static ActivityController<? extends Activity> top() {
        return SCREENS.get(SCREENS.size() - 1);
    }

    /** The settings tab; its request to be shown inside the home screen is dropped. */
    static Activity tab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Activity tab = start(new Intent(app, SettingActivity_RCS.class));
        ShadowLooper.idleMainLooper();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the home screen that would host the tab
        }
        return tab;
    }

    /** Taps the view and starts the screen the app asked for. */
    static Activity open(Activity from, int id) throws Exception {
        from.findViewById(id).performClick();
        return next(100);
    }

    /** The text of the dialog shown last, one view a line. */
    static String dialog() {
        StringBuilder out = new StringBuilder();
        collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The text of the toast shown last, also of one with the app's own view. */
    static String toast() {
        View view = ShadowToast.getLatestToast().getView();
        return view == null ? ShadowToast.getTextOfLatestToast()
                : ((TextView) view.findViewById(R.id.message)).getText().toString();
    }

    /** Lets the app's background work run until the condition holds, for up to ten seconds. */
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** The back key: the screen finishes and is destroyed. */
    static void back(Activity screen) throws Exception {
        screen.onBackPressed();
        next(0);
    }
}
