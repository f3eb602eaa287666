package com.chinamobile.cmi.jego.contact;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.app.Service;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.ui.activity.ExperienceActivity;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The device's and the user's part in this area's tests: starts the screens and services the app asks for (a
 * service is created on the main thread after its first start and listed as running from the request on, as
 * Android does), lets time pass, logs in the way a new user does, and tears all down after a test. Test classes
 * run with {@code @Config(shadows = {Session.RunningServices.class, Session.ServiceRequests.class,
 * Session.AsyncQueries.class, Session.ManagedDialogs.class, Session.SimCard.class, Session.SmsParts.class})}.
 */
final class Session {

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new LinkedHashMap<>();

    private static final String ACTIVITY_CONTEXTS = "robolectric.createActivityContexts";

    /**
     * The app of each test so far: the app's singletons outlive a test in Robolectric's sandbox and keep the context
     * they were made with, whose alarm service is then the one they use.
     */
    private static final Set<Application> APPS = new LinkedHashSet<>();

    /** Each registered receiver and what hands it the broadcasts. */
    private static final Map<BroadcastReceiver, BroadcastReceiver> RECEIVERS = new HashMap<>();

    final Application app = RuntimeEnvironment.getApplication();

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** A fresh install: the app's in-process state of an earlier test is gone, as after a reboot. */
    Session() {
        // Each activity gets its own context, whose registered receivers are handed the activity.
        System.setProperty(ACTIVITY_CONTEXTS, "true");
        SERVICES.clear();
        RECEIVERS.clear();
        APPS.add(app);
        // Activity groups start their tabs as a device does: the SDK-sandbox check on each launch needs a package
        // manager call that Robolectric lacks, and that feature is off.
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        Robolectric.setupContentProvider(MediaFiles.class, MediaStore.AUTHORITY);
        app.registerActivityLifecycleCallbacks(new Tabs());
        ConfigurationManager.getInstance().setEnterHomeGroupAct(false);
        ConfigurationManager.setHasLogined(false);
        ConfigurationManager.setContactSyncOK(false);
        ConfigurationManager.getInstance().getDMParamsMapping().clear();
        RCSService.isLogining = false;
    }

    /** ActivityManager lists a service as running from its start request until it is stopped. */
    @Implements(ActivityManager.class)
    public static class RunningServices extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            Set<String> names = new LinkedHashSet<>(SERVICES.keySet());
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
                names.add(intent.getComponent().getClassName());
            }
            List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
            for (String name : names) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
                list.add(info);
            }
            return list;
        }
    }

    /**
     * Services are created, started and stopped on the main thread, after the request; a receiver gets the context
     * that registered it (an activity gets itself), as on Android.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ServiceRequests extends ShadowContextImpl {
        @RealObject
        private Context context;

        @Implementation
        protected ComponentName startService(Intent service) {
            ComponentName name = super.startService(service);
            new Handler(Looper.getMainLooper()).post(Session::services);
            return name;
        }

        @Implementation
        protected boolean stopService(Intent service) {
            boolean stopped = super.stopService(service);
            new Handler(Looper.getMainLooper()).post(Session::services);
            return stopped;
        }

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            return registerReceiver(receiver, filter, null, null, 0);
        }

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
            return registerReceiver(receiver, filter, null, null, flags);
        }

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission,
                Handler scheduler) {
            return registerReceiver(receiver, filter, permission, scheduler, 0);
        }

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission,
                Handler scheduler, int flags) {
            Context owner = ReflectionHelpers.callInstanceMethod(context, "getOuterContext");
            BroadcastReceiver delivery = new BroadcastReceiver() {
                @Override
                public void onReceive(Context sender, Intent intent) {
                    receiver.setPendingResult(getPendingResult());
                    receiver.onReceive(owner, intent);
                }
            };
            RECEIVERS.put(receiver, delivery);
            Instrumentation instrumentation = ReflectionHelpers.callInstanceMethod(
                    RuntimeEnvironment.getActivityThread(), "getInstrumentation");
            return ReflectionHelpers.callInstanceMethod(shadowOf(instrumentation),
                    "registerReceiver", ClassParameter.from(BroadcastReceiver.class, delivery),
                    ClassParameter.from(IntentFilter.class, filter), ClassParameter.from(String.class, permission),
                    ClassParameter.from(Handler.class, scheduler), ClassParameter.from(int.class, flags),
                    ClassParameter.from(Context.class, owner));
        }

        @Implementation
        protected void unregisterReceiver(BroadcastReceiver receiver) {
            BroadcastReceiver delivery = RECEIVERS.remove(receiver);
            super.unregisterReceiver(delivery == null ? receiver : delivery);
        }
    }

    /** AsyncQueryHandler as Android's: queries run on its worker and answers come on the caller's Looper. */
    @Implements(AsyncQueryHandler.class)
    public static class AsyncQueries {
    }

    /** An activity's managed dialogs come from its onCreateDialog(id, args), as on Android. */
    @Implements(Activity.class)
    public static class ManagedDialogs extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected void showDialog(int id) {
            showDialog(id, null);
        }

        @Implementation
        protected boolean showDialog(int id, Bundle args) {
            return reflector(ActivityDialogs.class, activity).showDialog(id, args);
        }

        @Implementation
        protected void dismissDialog(int id) {
            reflector(ActivityDialogs.class, activity).dismissDialog(id);
        }

        @Implementation
        protected void removeDialog(int id) {
            reflector(ActivityDialogs.class, activity).removeDialog(id);
        }
    }

    /** Android's own managed-dialog code of Activity. */
    @ForType(Activity.class)
    interface ActivityDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }

    /** A tab's activity answers getParent() with the group the platform attached it to. */
    private static final class Tabs implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle state) {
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

    /** The device's media store as far as the app reaches it: a file given to another app is scanned to a content URI. */
    public static class MediaFiles extends ContentProvider {
        private long lastId;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            if (!"scan_file".equals(method)) {
                return null;
            }
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), ++lastId));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The phone holds a SIM card unless its SIM state says it is absent. */
    @Implements(TelephonyManager.class)
    public static class SimCard extends ShadowTelephonyManager {
        @Implementation
        protected boolean hasIccCard() {
            return getSimState() != TelephonyManager.SIM_STATE_ABSENT;
        }
    }

    /** The SIM's SMS service splits a text into GSM 7-bit parts: one of up to 160 characters, else parts of 153. */
    @Implements(SmsManager.class)
    public static class SmsParts extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            int size = text.length() <= 160 ? 160 : 153;
            for (int i = 0; i < text.length(); i += size) {
                parts.add(text.substring(i, Math.min(text.length(), i + size)));
            }
            return parts;
        }
    }

    /** Delivers the start and stop requests the app sent so far. */
    private static void services() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = SERVICES.get(name);
            if (service == null) {
                try {
                    service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                SERVICES.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            ServiceController<? extends Service> service = SERVICES.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
            }
        }
    }

    /** Starts the activity the intent names, through its whole start-up. */
    Activity start(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Lets the main Looper run for the given time, then starts the next activity the app asked for, or null. */
    Activity next(long millis) throws ClassNotFoundException {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screens.remove(screen);
                screen.pause().stop().destroy();
            }
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        return started == null || started.getComponent() == null ? null : start(started);
    }

    /** Lets the given time pass, for background threads as for the main Looper; alarms go off when due. */
    void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            for (Application context : APPS) {
                ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
                for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                    boolean wallClock = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
                    if (alarm.getTriggerAtMs() <= (wallClock ? System.currentTimeMillis() : SystemClock.elapsedRealtime())) {
                        alarms.fireAlarm(alarm);
                    }
                }
            }
        }
    }

    /** Lets time pass until the condition holds, at most the given time; tells whether it holds. */
    boolean waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        for (long t = 0; !condition.getAsBoolean() && t < millis; t += 50) {
            run(50);
        }
        return condition.getAsBoolean();
    }

    /** Lets time pass until the app asks for an activity, at most the given time; starts it and returns it, or null. */
    Activity nextWithin(long millis) throws Exception {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, millis);
        return next(0);
    }

    /** Taps the view and starts the screen the app asked for. */
    Activity tap(Activity screen, int id) throws ClassNotFoundException {
        screen.findViewById(id).performClick();
        return next(0);
    }

    /** Logs in with the number as a new user who lets the app read the contacts; returns the home screen. */
    Activity login(String number) throws Exception {
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        Activity register = tap(next(1000), R.id.start_experience);
        ((EditText) register.findViewById(R.id.register_phone_number)).setText(number);
        register.findViewById(R.id.termOfService).performClick();
        register.findViewById(R.id.verification_button).performClick();
        ((RCSAlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        ((RCSAlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Activity code = next(0);
        String countryCode = ((TextView) register.findViewById(R.id.countrycode_tv)).getText().toString();
        ((EditText) code.findViewById(R.id.verification_code)).setText(MtcPeer.verifyCode(countryCode, number));
        code.findViewById(R.id.verification_button).performClick();
        Activity home = next(3000);
        return home instanceof ExperienceActivity ? tap(home, R.id.login_button) : home;
    }

    /**
     * Lets the app's background tasks end, then ends the app as its exit does and destroys what runs, so nothing of
     * this test acts in a later one.
     */
    void stop() throws InterruptedException {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        waitFor(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty(), 5000);
        ShadowLooper.idleMainLooper();
        AbilityManager.getInstance(app).resetAsyncLoader();
        AutoAddBuddyManager.getInstance().recyle();
        for (ActivityController<? extends Activity> screen : screens) {
            try {
                screen.pause().stop().destroy();
            } catch (RuntimeException e) {
                // a screen that can't close cleanly must not keep the others open
            }
        }
        for (ServiceController<? extends Service> service : SERVICES.values()) {
            service.destroy();
        }
        SERVICES.clear();
        System.clearProperty(ACTIVITY_CONTEXTS);
    }
}
