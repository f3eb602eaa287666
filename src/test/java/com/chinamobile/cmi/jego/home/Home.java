package com.chinamobile.cmi.jego.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.IntentService;
import android.app.LocalActivityManager;
import android.app.Service;
import android.content.AsyncQueryHandler;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.bean.contact.CallLogBean;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.ui.activity.HomeGroupActivity;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.zenrimex.lemon.mtc.MtcDm;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The device's part for the home screen's jobs: runs the services and screens the app asks for,
 * lets time pass, logs in as the code screen does, and closes all after a test.
 */
final class Home {

    static final String ME = "51234567";

    final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    HomeGroupActivity home;

    /**
     * A fresh start: none of an earlier test's process state (a destroyed RCSService took the
     * message manager off the event dispatcher; on a device it also ended the process), a Hong
     * Kong SIM at home, and tabs that can start.
     */
    Home() {
        ConfigurationManager.getInstance().setEnterHomeGroupAct(false);
        ConfigurationManager.setHasLogined(false);
        EventDispatcher.getInstance().registerEventDispatcher(MessageManager.getInstance());
        sim(app);
        allowTabs();
    }

    /** The SIM and network operator as any context of the device sees them. */
    private static void sim(Context context) {
        TelephonyManager phone =
                (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimOperator("45400");
        shadowOf(phone).setNetworkOperator("45400");
    }

    /**
     * Lets LocalActivityManager start the tabs as a device does: the platform checks each launch
     * for an SDK-sandbox activity through a package-manager call Robolectric lacks, so that
     * feature is off; and Robolectric's getParent() answers what its shadow was given, so each
     * embedded activity's shadow gets the parent the platform attached it to.
     */
    private void allowTabs() {
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(
                ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        app.registerActivityLifecycleCallbacks(new Parents());
    }

    /** Logs in as VerificationCodeActivity does once the code is accepted. */
    void login() throws Exception {
        MtcPeer.dm(MtcDm.IMS_DOMAIN, "ims.example.net");
        LoginLogic login = LoginLogic.getInstance();
        login.setCountryCode("+852");
        login.setCountryCodeAbbre("HK");
        login.setPhoneNumber(ME);
        login.setPassword("secret");
        ConfigurationManager.setNotifySdkFlag(true);
        login.startNormalLogin(app, "+852" + ME, "secret", "+852");
        login.setFollowLoginNextTime();
        idle(1000);
    }

    /** Starts the app as the launcher does and returns the home screen the splash routes to. */
    HomeGroupActivity launch() throws Exception {
        return launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /** Starts the splash with the intent and returns the home screen it routes to. */
    HomeGroupActivity launch(Intent atSplash) throws Exception {
        start(resolve(atSplash));
        next(1500);
        return home;
    }

    /**
     * Lets the main Looper and the services run for the given time, then starts the next activity
     * the app asked for (an implicit one as the package manager resolves it; one whose launch mode
     * reuses an instance reaches the running one through onNewIntent); returns it, or null.
     */
    Activity next(long millis) throws Exception {
        idle(millis);
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started == null) {
            return null;
        }
        ActivityInfo info = app.getPackageManager().getActivityInfo(resolve(started).getComponent(), 0);
        for (int i = screens.size() - 1; i >= 0 && info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
                i--) {
            Activity running = screens.get(i).get();
            if (running.getClass().getName().equals(info.name) && !running.isFinishing()) {
                new Instrumentation().callActivityOnNewIntent(running, started);
                return running;
            }
        }
        return start(started);
    }

    /** The intent with the activity it names, or with the one the package manager resolves it to. */
    private Intent resolve(Intent intent) {
        if (intent.getComponent() == null) {
            intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        }
        return intent;
    }

    /** The next activity the app asked for, not started (a screen of another area), or null. */
    Intent started() throws Exception {
        idle(0);
        return shadowOf(app).getNextStartedActivity();
    }

    /** Saves a contact with one number in the address book as its editor does; returns its id. */
    static long contact(String name, String number, boolean friend) {
        ContactAllInfo contact = ContactAllInfo.create();
        contact.getContactInfo().setName(name);
        Phone phone = new Phone();
        phone.setNumber(number);
        phone.setIsRcseFriend(friend);
        contact.setPhones(new ArrayList<>(List.of(phone)));
        return ContactManager.getInstance().add(contact, false).getContactInfo().getId();
    }

    /**
     * Logs a call of the given type (1 in, 2 out, 3 missed, 4 voice mail) the given minutes ago,
     * as CallManager does when a call ends; returns its id.
     */
    static long call(String number, int type, int minutesAgo) {
        CallLogBean call = new CallLogBean();
        call.setNumber(number);
        call.setName(ContactManager.getInstance().getDisplayNameByPhoneNumber(number));
        call.setType(type);
        call.setCall_log_type(Const.CallType.AUDIO.getType());
        call.setDate(System.currentTimeMillis() - minutesAgo * 60000L);
        return ContactManager.getInstance().addCallLogs(call);
    }

    /** Long-presses a list row, as the list reports it to its listener. */
    static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                position);
    }

    /** Presses one of the app's alert dialog's buttons. */
    static void press(Dialog dialog, int which) {
        ((RCSAlertDialog) dialog).getButton(which).performClick();
    }

    /** Taps the view and returns the screen the app starts for it, or null. */
    Activity tap(Activity screen, int id) throws Exception {
        return tap(screen.getWindow().getDecorView(), id);
    }

    /** Taps the view inside root and returns the screen the app starts for it, or null. */
    Activity tap(View root, int id) throws Exception {
        root.findViewById(id).performClick();
        return next(0);
    }

    /** The text that the view shows, one shown TextView a line. */
    static String text(View view) {
        StringBuilder out = new StringBuilder();
        if (view.isShown() && view instanceof TextView) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view.isShown() && view instanceof ViewGroup
                && i < ((ViewGroup) view).getChildCount(); i++) {
            out.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return out.toString();
    }

    /** The tab (or sub-tab) that an ActivityGroup shows. */
    static Activity tab(Activity group) {
        LocalActivityManager tabs = ((ActivityGroup) group).getLocalActivityManager();
        return tabs.getActivity(tabs.getCurrentId());
    }

    /** Taps the home screen's guide bar frame and returns the tab it shows. */
    Activity tab(int frameId) throws Exception {
        View frame = home.findViewById(frameId);
        frame.performClick();
        idle(0);
        return tab(home);
    }

    /** Lets the services and the main Looper run for the given time. */
    void idle(long millis) throws Exception {
        for (long t = 0; t <= millis; t += 100) {
            services();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        services();
    }

    /** Lets the async queries run on their worker thread and their answers reach the screens. */
    void settle() throws Exception {
        for (int i = 0; i < 3; i++) {
            Looper worker = ReflectionHelpers.getStaticField(AsyncQueryHandler.class, "sLooper");
            if (worker != null) {
                shadowOf(worker).idle();
            }
            idle(0);
        }
    }

    private Activity start(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup();
        screens.add(screen);
        if (screen.get() instanceof HomeGroupActivity) {
            home = (HomeGroupActivity) screen.get();
        }
        return screen.get();
    }

    /** Delivers the service start requests sent so far; an IntentService finishes its work. */
    private void services() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(
                        Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
            if (service.get() instanceof IntentService) {
                shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
            }
        }
    }

    /** Closes the screens and services, so that none hears a later test's callbacks. */
    void stop() {
        for (ActivityController<? extends Activity> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that can't close cleanly must not keep the others open
            }
        }
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }

    /**
     * AsyncQueryHandler as on a device: its queries run on the worker thread (through the
     * subclass's own worker where it has one) and the answer comes later on the main Looper.
     * Robolectric's own shadow runs them at once in the caller, which skips the custom workers.
     */
    @Implements(AsyncQueryHandler.class)
    public static class RealAsyncQueries {
    }

    /** Before each onCreate: the SIM, and an embedded activity's parent handed to its shadow. */
    private static final class Parents implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle state) {
            sim(activity);
            Activity parent = ReflectionHelpers.getField(activity, "mParent");
            if (parent != null) {
                shadowOf(activity).setParent(parent);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle state) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
