package com.chinamobile.cmi.jego.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.activity.EntryIMActvity;
import com.chinamobile.cmi.jego.ui.widget.EntryIMAdapterCursor;
import com.zenrimex.lemon.mtc.MtcDm;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The host's part for a messaging run: logs in as the verification-code screen does, runs the services the app
 * starts, opens a conversation as its list row does, and reads what the app stored.
 */
final class Chat {

    static final String ME = "61234567";
    static final String PEER_NUMBER = "+85291234567";
    static final String PEER = "sip:" + PEER_NUMBER + "@ims.example.net";

    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    /** Delivers the start intents the app sent so far, creating each service on its first start. */
    void services() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = running.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                running.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Lets the services and the main Looper run for the given time. */
    void idle(long millis) throws ClassNotFoundException {
        for (long t = 0; t <= millis; t += 100) {
            services();
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * On a phone with its SIM and SD card in, logs in as VerificationCodeActivity does once the code is accepted;
     * true when the login went through.
     */
    boolean login() throws ClassNotFoundException {
        // Web requests to the hosts the code names (static maps) go to this machine instead.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "9");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
        Application app = RuntimeEnvironment.getApplication();
        ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
        phone.setSimOperator("45400");
        phone.setNetworkOperator("45400");
        LoginLogic login = LoginLogic.getInstance();
        login.setCountryCode("852");
        login.setCountryCodeAbbre("HK");
        login.setPhoneNumber(ME);
        login.setPassword("secret");
        ConfigurationManager.setNotifySdkFlag(true);
        // Once the services the app starts with run, the DM server provisions the IMS domain that URIs are built with.
        services();
        MtcPeer.raise("dmCbParmChanged", MtcDm.IMS_DOMAIN, "ims.example.net");
        login.startNormalLogin(app, "852" + ME, "secret", "852");
        login.setFollowLoginNextTime();
        idle(2000);
        return ConfigurationManager.isHasLogined();
    }

    /** Opens the conversation list (the chats tab of the home screen) and taps the conversation's row. */
    Activity open(long conversationId) throws ClassNotFoundException {
        ListView list = start(new Intent(RuntimeEnvironment.getApplication(), EntryIMActvity.class))
                .findViewById(R.id.im_listview_all);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.im_list_relativeLayout);
            if (row != null && ((EntryIMAdapterCursor.ConversationData) row.getTag(R.id.im_list_relativeLayout))
                    .conversationId == conversationId) {
                row.performClick();
                return next(0);
            }
        }
        throw new AssertionError("no conversation " + conversationId + " in the list");
    }

    /** Starts the activity the intent names, through its whole start-up, and keeps it to close at the end. */
    Activity start(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        idle(300);
        return screen.get();
    }

    /** Lets time pass, then starts the next activity the app asked for, or returns null. */
    Activity next(long millis) throws ClassNotFoundException {
        idle(millis);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return started == null || started.getComponent() == null ? null : start(started);
    }

    /** Hands the finished screen's result to the screen that started it for a result with this intent. */
    static void result(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Closes the screens this run opened, newest first, as leaving the app does. */
    void close() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
    }

    /** The column of the stored message that carries the named file, or null. */
    static String messageOfShare(String fileName, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                RCSTables.TMessageJoinTShareInfo.CONTENT_URI, new String[] {column}, "FILE_NAME=?",
                new String[] {fileName}, "T_MESSAGE._ID")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** How many stored messages match the selection. */
    int count(String selection, String... args) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RCSTables.TMessage.CONTENT_URI,
                null, selection, args, null)) {
            return c.getCount();
        }
    }

    /** The text of the latest toast, also of the app's own toasts (RCSToast) that show it in their view. */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        return ((TextView) toast.getView().findViewById(R.id.message)).getText().toString();
    }

    /** The stored message's column, found by its text, or null when there is no such message. */
    static String message(String content, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RCSTables.TMessage.CONTENT_URI,
                new String[] {column}, "CONTENT=?", new String[] {content}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** Saves an address-book contact with one number, as the contact editor does without contacts permission. */
    static void addContact(String name, String number) {
        ContactAllInfo contact = ContactAllInfo.create();
        contact.getContactInfo().setName(name);
        Phone phone = new Phone();
        phone.setNumber(number);
        List<Phone> phones = new ArrayList<>();
        phones.add(phone);
        contact.setPhones(phones);
        ContactManager.getInstance().add(contact, false);
    }

    /** The row view of the list that the view with the given id belongs to, at the given list position, or null. */
    static View row(ListView list, int id, int index) {
        int seen = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && seen++ == index) {
                return view;
            }
        }
        return null;
    }
}
