package com.chinamobile.cmi.jego;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.LocalActivityManager;
import android.app.Service;
import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.receiver.UpgradeBroadcastReceiver;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.zenrimex.lemon.mtc.MtcDm;
import com.zenrimex.lemon.mtc.MtcRpg;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The host's part under Robolectric, as a phone and its system do it: a fresh install on a phone with a SIM and an
 * SD card, the activities and services the app asks for started (the screen below stopped, finished ones
 * destroyed), time passing, a login as the verification-code screen does it, and what the screen shows.
 * The shadows in {@link HostShadows} do the rest of the system's part.
 */
public final class Host {

    /** The home network domain that the operator's DM server provisions: this machine. */
    public static final String DOMAIN = "127.0.0.1";

    /** Frames are drawn only as time passes, so time passes a frame at a time. */
    private static final long FRAME = 20;

    /** The screens of the app's task, the top one last. */
    private static final List<ActivityController<? extends Activity>> SCREENS = new ArrayList<>();

    /** The screens under the top one, which are stopped. */
    private static final Set<ActivityController<? extends Activity>> STOPPED = new HashSet<>();

    private static final Map<String, ServiceController<? extends Service>> SERVICES = new LinkedHashMap<>();

    /** The services being created, with the starts that wait for that. */
    private static final Map<String, List<Intent>> CREATING = new HashMap<>();

    /** The services asked for and not created yet: they count as running from the request on, as on Android. */
    private static final Set<String> REQUESTED = new LinkedHashSet<>();

    /**
     * The app of each test so far: the app's singletons outlive a test in Robolectric's sandbox and keep the context
     * they were made with, whose alarm service is then the one they use.
     */
    private static final Set<Application> APPS = new LinkedHashSet<>();

    private Host() {
    }

    /**
     * A fresh install on a phone with a Hong Kong SIM and an SD card, whose operator's DM server names the home
     * domain. The app's singletons outlive a test in this JVM: their state goes back to what a new process has.
     */
    public static Application fresh() {
        Application app = RuntimeEnvironment.getApplication();
        APPS.add(app);
        HostShadows.newProcess();
        // each activity has a context of its own, which its receivers are handed
        System.setProperty("robolectric.createActivityContexts", "true");
        ConfigurationManager.getInstance().setEnterHomeGroupAct(false);
        ConfigurationManager.setHasLogined(false);
        ConfigurationManager.setContactSyncOK(false);
        ConfigurationManager.getInstance().getDMParamsMapping().clear();
        RCSService.isLogining = false;
        ConnectManager.getInstance().resetNetworkState();
        ClientManager.getInstance().setIsExitByUser(false);
        UpgradeBroadcastReceiver.setManualUpgrade(false);
        // a destroyed RCSService took the message manager off the event dispatcher; a new process has it on
        EventDispatcher.getInstance().registerEventDispatcher(MessageManager.getInstance());
        sim(app);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // web requests to the hosts the code names (static maps) go to this machine instead
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        MtcPeer.dm(MtcDm.IMS_DOMAIN, DOMAIN);
        // activity groups start their tabs as a device does: the SDK-sandbox check on each launch needs a package
        // manager call that Robolectric lacks, and that feature is off
        FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
        flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
        ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
        app.registerActivityLifecycleCallbacks(new Embedded());
        task();
        return app;
    }

    /** The SIM and network operator as any context of the device sees them. */
    private static void sim(Context context) {
        TelephonyManager phone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setSimOperator("45400");
        shadowOf(phone).setNetworkOperator("45400");
    }

    /** The phone is on Wi-Fi. */
    public static void wifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ConnectivityManager net = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        shadowOf(net).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(net).setActiveNetworkInfo(wifi);
    }

    /** Starts the app as the launcher does; returns its first screen. */
    public static Activity launch() throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Registers the number with the operator (the requests RegisterActivity and VerificationCodeActivity send), then
     * logs in with the password that gives out, as VerificationCodeActivity does once the code is accepted. Returns
     * that password.
     */
    public static String login(String countryCode, String region, String number) {
        MtcRpg.requestVeriyCodeForRegisterWithBoss(countryCode, number);
        MtcRpg.commitRegisterWithBoss(countryCode, number, MtcRpg.RPG_VERIFICATION_INFO_TYPE_CODE,
                MtcPeer.verifyCode(countryCode, number));
        LoginLogic login = LoginLogic.getInstance();
        String password = login.getRandomPassword();
        login.setCountryCode(countryCode);
        login.setCountryCodeAbbre(region);
        login.setPhoneNumber(number);
        login.setPassword(password);
        ConfigurationManager.setNotifySdkFlag(true);
        login.startNormalLogin(RuntimeEnvironment.getApplication(), countryCode + number, password, countryCode);
        login.setFollowLoginNextTime();
        idle(1000);
        return password;
    }

    /**
     * Asks for a code for the number on the register screen (terms agreed, the number confirmed in the dialogs);
     * returns the code screen.
     */
    public static Activity codeScreen(Activity register, String number) throws ClassNotFoundException {
        ((EditText) register.findViewById(R.id.register_phone_number)).setText(number);
        register.findViewById(R.id.termOfService).performClick();
        register.findViewById(R.id.verification_button).performClick();
        press(Dialog.BUTTON_NEGATIVE);
        if (ShadowDialog.getLatestDialog() instanceof RCSAlertDialog) {
            press(Dialog.BUTTON_NEGATIVE);
        }
        return next(0);
    }

    /**
     * A new user signs up through the app's screens from the launcher on: the tour, the register screen and the code
     * screen with the code the operator sent by SMS. Returns the screen that follows the code screen.
     */
    public static Activity signUp(String number) throws ClassNotFoundException, InterruptedException {
        launch();
        Activity register = tap(next(1000), R.id.start_experience);
        String countryCode = ((TextView) register.findViewById(R.id.countrycode_tv)).getText().toString();
        Activity code = codeScreen(register, number);
        ((EditText) code.findViewById(R.id.verification_code)).setText(MtcPeer.verifyCode(countryCode, number));
        code.findViewById(R.id.verification_button).performClick();
        idle(3000);
        return nextWithin(10000);
    }

    /** Lets time pass until the app asks for an activity, at most the given time; starts it and returns it, or null. */
    public static Activity nextWithin(long millis) throws ClassNotFoundException, InterruptedException {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, millis);
        return next(0);
    }

    /** Presses a button of the app's latest dialog. */
    public static void press(int which) {
        ((RCSAlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
    }

    /**
     * Starts the activity the intent names (an implicit one as the package manager resolves it, else null: another
     * app's screen) through its whole start-up, and stops the screen below. One whose launch mode reuses an
     * instance, or asked for with REORDER_TO_FRONT, reaches the running one through onNewIntent.
     */
    public static Activity start(Intent intent) throws ClassNotFoundException {
        Application app = RuntimeEnvironment.getApplication();
        if (intent.getComponent() == null) {
            ResolveInfo found = app.getPackageManager().resolveActivity(intent, 0);
            if (found == null) {
                return null;
            }
            intent.setClassName(app, found.activityInfo.name);
        }
        String name = intent.getComponent().getClassName();
        ActivityController<? extends Activity> top = SCREENS.isEmpty() ? null : SCREENS.get(SCREENS.size() - 1);
        int mode = launchMode(intent.getComponent());
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> running = SCREENS.get(i);
            boolean reused = mode == ActivityInfo.LAUNCH_SINGLE_TOP ? running == top
                    : mode != ActivityInfo.LAUNCH_MULTIPLE || (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0;
            if (reused && running.get().getClass().getName().equals(name) && !running.get().isFinishing()) {
                return running.newIntent(intent).get();
            }
        }
        if (top != null && !top.get().isFinishing()) {
            top.pause();
        }
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(name).asSubclass(Activity.class), intent).setup();
        if (top != null && !top.get().isFinishing() && STOPPED.add(top)) {
            top.stop();
        }
        SCREENS.add(screen);
        task();
        return screen.get();
    }

    /** Reports the app's task, or the launcher's when the app shows no screen, as the one in front. */
    private static void task() {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        if (SCREENS.isEmpty()) {
            task.baseActivity = task.topActivity = new ComponentName("com.android.launcher", "com.android.launcher2.Launcher");
        } else {
            Application app = RuntimeEnvironment.getApplication();
            task.baseActivity = new ComponentName(app, SCREENS.get(0).get().getClass());
            task.topActivity = new ComponentName(app, SCREENS.get(SCREENS.size() - 1).get().getClass());
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class))
                .setTasks(Collections.singletonList(task));
    }

    private static int launchMode(ComponentName name) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(name, 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            return ActivityInfo.LAUNCH_MULTIPLE;
        }
    }

    /**
     * Lets the main Looper run for the given time, then starts the next activity the app asked for and lets it draw
     * a frame; the screens the app finished are destroyed. Returns the started activity, or null.
     */
    public static Activity next(long millis) throws ClassNotFoundException {
        idle(millis);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity next = started == null ? null : start(started);
        idle(FRAME);
        return next;
    }

    /**
     * Destroys the services that stopped themselves and the screens the app finished, unless it asked for a screen
     * meanwhile (that one comes first); the screen that comes back on top restarts.
     */
    private static void reap() {
        for (ServiceController<? extends Service> service : new ArrayList<>(SERVICES.values())) {
            if (shadowOf(service.get()).isStoppedBySelf()) {
                SERVICES.values().remove(service);
                service.destroy();
            }
        }
        if (shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
            return;
        }
        boolean closed = false;
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            if (SCREENS.get(i).get().isFinishing()) {
                close(SCREENS.remove(i));
                closed = true;
            }
        }
        ActivityController<? extends Activity> top = SCREENS.isEmpty() ? null : SCREENS.get(SCREENS.size() - 1);
        if (top != null && STOPPED.remove(top)) {
            top.restart().resume();
        }
        if (closed) {
            task();
        }
    }

    private static void close(ActivityController<? extends Activity> screen) {
        if (!STOPPED.remove(screen)) {
            screen.pause().stop();
        }
        screen.destroy();
    }

    /** Starts a tab's screen on its own: its request for the home screen that would host it is dropped. */
    public static Activity startTab(Intent intent) throws ClassNotFoundException {
        Activity tab = start(intent);
        idle(0);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        return tab;
    }

    /** Taps the view and starts the screen the app asks for; returns it, or null. */
    public static Activity tap(Activity screen, int id) throws ClassNotFoundException {
        return tap(screen.getWindow().getDecorView(), id);
    }

    /** Taps the view inside root and starts the screen the app asks for; returns it, or null. */
    public static Activity tap(View root, int id) throws ClassNotFoundException {
        root.findViewById(id).performClick();
        return next(100);
    }

    /** Taps the (first) link in the view's text, as a touch on a LinkableTextView's link does. */
    public static void clickLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    /** The back key: the screen finishes and is destroyed. */
    public static void back(Activity screen) throws ClassNotFoundException {
        screen.onBackPressed();
        next(0);
    }

    /** The tab (or sub-tab) that an ActivityGroup shows. */
    public static Activity tab(Activity group) {
        LocalActivityManager tabs = ((ActivityGroup) group).getLocalActivityManager();
        return tabs.getActivity(tabs.getCurrentId());
    }

    /**
     * Lets the main Looper run for the given time, a frame at a time (drawing holds back other messages), the async
     * queries' worker answering as it goes; finished screens and stopped services are destroyed.
     */
    public static void idle(long millis) {
        Looper worker = ReflectionHelpers.getStaticField(AsyncQueryHandler.class, "sLooper");
        for (long passed = 0; passed == 0 || passed < millis; passed += FRAME) {
            if (worker != null) {
                shadowOf(worker).idle();
            }
            reap();
            ShadowLooper.idleMainLooper(Math.min(FRAME, millis - passed), TimeUnit.MILLISECONDS);
        }
        reap();
    }

    /** Lets the given time pass, for background threads as for the main Looper; alarms go off when due. */
    public static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 50) {
            Thread.sleep(50);
            idle(50);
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
    public static boolean until(BooleanSupplier done, long millis) throws InterruptedException {
        for (long t = 0; !done.getAsBoolean() && t < millis; t += 50) {
            run(50);
        }
        return done.getAsBoolean();
    }

    /** A service was asked for: it counts as running until it is stopped. */
    static void requested(Intent intent) {
        REQUESTED.add(intent.getComponent().getClassName());
    }

    /**
     * Creates the service on its first start and hands it the start intent, on the main thread after the request.
     * A start of the same service while it is created (its controller lets the Looper run) waits for that.
     */
    static void deliver(Intent intent) {
        String name = intent.getComponent().getClassName();
        REQUESTED.remove(name);
        List<Intent> starts = CREATING.get(name);
        if (starts != null) {
            starts.add(intent);
            return;
        }
        starts = new ArrayList<>(List.of(intent));
        ServiceController<? extends Service> service = SERVICES.get(name);
        if (service == null) {
            CREATING.put(name, starts);
            try {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            } finally {
                CREATING.remove(name);
            }
            SERVICES.put(name, service);
        }
        for (Intent start : starts) {
            service.withIntent(start).startCommand(0, 1);
            if (service.get() instanceof IntentService) {
                shadowOf((Looper) ReflectionHelpers.getField(service.get(), "mServiceLooper")).idle();
            }
        }
    }

    /** Stops the service, on the main thread after the request. */
    static void stopped(Intent intent) {
        String name = intent.getComponent().getClassName();
        REQUESTED.remove(name);
        ServiceController<? extends Service> service = SERVICES.remove(name);
        if (service != null) {
            service.destroy();
        }
    }

    /** The names of the services that run, or were asked for. */
    static Set<String> running() {
        Set<String> names = new LinkedHashSet<>(SERVICES.keySet());
        names.addAll(CREATING.keySet());
        names.addAll(REQUESTED);
        return names;
    }

    /** The running service of the type, or null. */
    public static Service service(Class<? extends Service> type) {
        ServiceController<? extends Service> service = SERVICES.get(type.getName());
        return service == null ? null : service.get();
    }

    /** Destroys the screens (newest first) and services of the test, as the system does when the process ends. */
    public static void stop() {
        for (int i = SCREENS.size() - 1; i >= 0; i--) {
            try {
                close(SCREENS.get(i));
            } catch (RuntimeException e) {
                // a screen that can't close cleanly must not keep the others open
            }
        }
        SCREENS.clear();
        ShadowLooper.idleMainLooper();
        for (ServiceController<? extends Service> service : SERVICES.values()) {
            service.destroy();
        }
        SERVICES.clear();
        REQUESTED.clear();
    }

    /** Saves a contact with one number in the address book as its editor does; returns its id. */
    public static long contact(String name, String number, boolean friend) {
        ContactAllInfo contact = ContactAllInfo.create();
        contact.getContactInfo().setName(name);
        Phone phone = new Phone();
        phone.setNumber(number);
        phone.setIsRcseFriend(friend);
        contact.setPhones(new ArrayList<>(List.of(phone)));
        return ContactManager.getInstance().add(contact, false).getContactInfo().getId();
    }

    /** The text of the app's latest toast (its own toasts carry a custom view), or null. */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** The text that the screen shows, one view a line. */
    public static String text(Activity activity) {
        return text(activity.getWindow().getDecorView());
    }

    /** The text of the dialog shown last, one view a line. */
    public static String dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return text(dialog.getWindow().getDecorView());
    }

    /** The text that the view shows, one shown TextView a line. */
    public static String text(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Prints the screen's name and text and saves its picture as target/<name>.png. */
    public static void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        String name = activity.getClass().getSimpleName();
        System.out.println("== " + name + "\n" + text(activity));
        int width = Math.max(root.getWidth(), 1);
        int height = Math.max(root.getHeight(), 1);
        Bitmap picture = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target", name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    /** Before each onCreate: the SIM as the activity's context sees it, and an embedded activity's parent. */
    private static final class Embedded implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityPreCreated(Activity activity, Bundle state) {
            sim(activity);
            // Robolectric's getParent() answers what its shadow was given: the group the platform attached the tab to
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
