/*
 * Robolectric tests that drive the app through Host and MtcPeer: server events are injected with
 * MtcPeer.raise and configuration values with MtcPeer.dm. They cover login and server logout,
 * reconnecting from the keep-alive alarm, the keep-alive switch, exit, boot, per-account
 * databases, skins and analytics reporting. Every test begins with Host.fresh() from the field
 * initializer and ends with Host.stop(). Tests that set a dm value put it back to null in finally
 * so later tests do not inherit it.
 */
package com.chinamobile.cmi.jego.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Process;
import android.widget.RadioButton;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.KeepAliveManager;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.provider.RCSProvider;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.receiver.KeepAliveReceiver;
import com.chinamobile.cmi.jego.service.CallService;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.ui.activity.ChooseSkinActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingAboutActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingActivity_RCS;
import com.chinamobile.cmi.jego.ui.activity.SettingBaseActivity;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

    /**
     * JUnit builds a new instance for each test method, so this runs once before each test.
     */
    private final Application app = Host.fresh();

    @After
    public void tearDown() {
        // Runs after every test, including failed ones.
        Host.stop();
    }

    /** The core service logs the account in, and a logout forced by the server sends the user back to register. */
    @Test
    public void serviceLogsInAndServerLogoutLeadsToRegister() throws Exception {
        Host.login("86", "CN", "13800000003");
        assertTrue(ConfigurationManager.isHasLogined());
        // The login must also have sent the success broadcast; any intent with that action passes.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.chinamobile.cmi.jego.login.success".equals(intent.getAction())));

        MtcPeer.raise("cliCbServLogout", 3, 0L);
        Host.idle(0);
        Activity next = Host.next(0);
        // Either screen passes. The message names the activity that did start when the check
        // fails.
        assertTrue(String.valueOf(next), next.getClass().getSimpleName().matches("TipActivity|RegisterActivity"));
        assertFalse(ConfigurationManager.isHasLogined());
    }

    /** The keep-alive alarm logs in again when the connection to the server failed. */
    @Test
    public void keepAliveLogsInAgainAfterFailure() throws Exception {
        Host.login("86", "CN", "13800000004");
        // as the code screen does when it enters the home screens
        KeepAliveManager.getInstance().scheduleKeepAlive();
        MtcPeer.raise("cliCbLoginFailed", 25L);
        Host.idle(0);
        assertFalse(ConfigurationManager.isHasLogined());
        assertEquals(6, ConnectManager.getInstance().getFailReason());

        // The heartbeat alarm that the login set goes off.
        PendingIntent alarm = PendingIntent.getBroadcast(app, 0, new Intent(app, KeepAliveReceiver.class),
                PendingIntent.FLAG_NO_CREATE);
        // FLAG_NO_CREATE returns only an existing pending intent, else null, so an alarm that was
        // never set fails here.
        alarm.send();
        Host.idle(300);
        assertTrue(ConfigurationManager.isHasLogined());
    }

    /** DM's keep-alive switch: "1" at login keeps the connection alive, a change to "0" stops it, "1" again starts it. */
    @Test
    public void keepAliveFollowsDmSwitch() throws Exception {
        // The same key string is used both to set the value and as the change event's argument.
        String key = "./3GPP_IMS/RCS/Keep_Alive_Enabled";
        MtcPeer.dm(key, "1");
        try {
            Host.login("86", "CN", "13800000009");
            assertTrue(keptAlive());
            for (String value : new String[] {"0", "1"}) {
                MtcPeer.dm(key, value);
                MtcPeer.raise("dmCbParmChanged", key, value);
                // The value is the assertion message, so a failure tells which state broke: "0"
                // must stop keep-alives and "1" must restart them.
                assertEquals(value, "1".equals(value), keptAlive());
            }
        } finally {
            // Putting the switch back to null keeps it from leaking into later tests.
            MtcPeer.dm(key, null);
        }
    }

    /** Whether a keep-alive goes out in the next three minutes. */
    private static boolean keptAlive() {
        // Only log lines added after this index count, so keep-alives sent before the window are
        // ignored.
        int from = ShadowLog.getLogsForTag("wl").size();
        Host.idle(180_000);
        List<ShadowLog.LogItem> log = ShadowLog.getLogsForTag("wl");
        return log.subList(from, log.size()).stream().anyMatch(item -> "send SIP message".equals(item.msg));
    }

    /** Settings > exit logs out, closes the screens and stops the services. */
    @Test
    public void exitClosesScreensAndServices() throws Exception {
        Host.login("86", "CN", "13800000005");
        Activity settings = Host.start(new Intent(app, SettingActivity_RCS.class));
        settings.findViewById(R.id.tv_config_exit).performClick();
        Host.press(Dialog.BUTTON_NEGATIVE);
        // Polls until no RCSService is left, with 5000 as its limit, before the other checks run.
        Host.until(() -> Host.service(RCSService.class) == null, 5000);
        assertTrue(settings.isFinishing());
        assertNull(Host.service(CallService.class));
        assertFalse(ConfigurationManager.isHasLogined());
        // Exit ends by killing the app's own process, which the shadow records by pid.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** After a reboot the app only sets its exit up (operation 10), and only when it does not run with the phone. */
    @Test
    public void bootStartsServiceOnlyWithoutAutoRun() throws Exception {
        Host.idle(0);
        // Services started while the app came up are cleared, so only what the boot broadcast
        // starts is seen.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle(0);
        // Before auto-run is switched, a boot starts no service.
        assertNull(shadowOf(app).getNextStartedService());

        Activity settings = Host.start(new Intent(app, SettingActivity_RCS.class));
        // The click turns auto-run off, as the next assertion checks.
        settings.findViewById(R.id.vauto_run).performClick();
        assertFalse(ConfigurationManager.getInstance().getEnableConfigNameAutoRun());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the broadcast reach its receiver before the started service
        // is read.
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(RCSService.class.getName(), start.getComponent().getClassName());
        assertEquals(10, start.getIntExtra("operation", 0));
    }

    /** The app's database is one per account: what one account stores, the other doesn't see; a new process opens the last one. */
    @Test
    public void eachAccountHasItsOwnDatabase() throws Exception {
        ContentResolver resolver = app.getContentResolver();
        ContentValues call = new ContentValues();
        call.put(RCSTables.TCallLog.NUMBER, "13900000001");
        call.put(RCSTables.TCallLog.RCS_NUMBER, "13900000001");
        account("13800000006");
        resolver.insert(RCSTables.TCallLog.CONTENT_URI, call);
        // The database file is named after the account number plus RCS.db.
        assertTrue(app.getDatabasePath("13800000006RCS.db").exists());
        account("13800000007");
        // The second account's database starts empty.
        assertEquals(0, count(resolver));
        account("13800000006");
        assertEquals(1, count(resolver));

        // Registering a new RCSProvider, as a new process would, must open the last login's
        // database, which holds the one call.
        Robolectric.setupContentProvider(RCSProvider.class, "com.chinamobile.cmi.jego");
        assertEquals(1, count(resolver));
    }

    /** The number the registration stores as the last login, and the database switch it makes then. */
    private void account(String number) {
        // Stores the number under key_last_login in the areacode preferences; changeDatabase then
        // switches the provider to that account.
        SharedPrefenceUtil.putString(app.getSharedPreferences("areacode", Context.MODE_PRIVATE).edit(),
                "key_last_login", number);
        RCSProvider.changeDatabase();
    }

    private static int count(ContentResolver resolver) {
        // With no selection, every call-log row is counted.
        try (Cursor cursor = resolver.query(RCSTables.TCallLog.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** The blue skin chosen is kept for the next visit; Settings > basic > reset brings the default back. */
    @Test
    public void skinChoiceIsKeptUntilReset() throws Exception {
        Activity skins = Host.start(new Intent(app, ChooseSkinActivity.class));
        skins.findViewById(R.id.rb_skin_blue).performClick();
        // Finishing the screen and idling come before the saved skin package is read.
        skins.finish();
        Host.idle(0);
        assertEquals("blue", SkinManager.getInstance().getSkinPackage(app));
        Activity again = Host.start(new Intent(app, ChooseSkinActivity.class));
        assertTrue(((RadioButton) again.findViewById(R.id.rb_skin_blue)).isChecked());

        Activity basic = Host.start(new Intent(app, SettingBaseActivity.class));
        basic.findViewById(R.id.lin_config_default).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        // Idling after the dialog's button is pressed lets the reset finish before the theme is
        // checked.
        Host.idle(0);
        assertTrue(SkinManager.getInstance().isDefaultTheme());
        assertEquals("default", SkinManager.getInstance().getSkinPackage(app));
    }

    /** With the analytics libraries DM chose (3: Umeng and Flurry), screens and buttons are reported to them. */
    @Test
    public void screensAndButtonsAreReported() throws Exception {
        // The value "3" selects both analytics libraries; finally puts it back to null.
        MtcPeer.dm("./HuaweiExt/Common/AnalysisLibType", "3");
        try {
            Host.login("86", "CN", "13800000008");
            Activity about = Host.start(new Intent(app, SettingAboutActivity.class));
            about.findViewById(R.id.lin_check_update).performClick();
            List<String> umeng = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
                umeng.add(item.msg);
            }
            // The onResume line embeds the activity's toString, so it must match this very screen
            // instance.
            assertTrue(umeng.toString(), umeng.contains("onResume " + about));
            assertTrue(umeng.toString(), umeng.contains("onEvent setting_about btn_setting_about_checkupdate"));
            assertTrue(ShadowLog.getLogsForTag("FlurryAgent").stream().anyMatch(
                    item -> "logEvent setting_about {setting_about=btn_setting_about_checkupdate}".equals(item.msg)));
        } finally {
            MtcPeer.dm("./HuaweiExt/Common/AnalysisLibType", null);
        }
    }
}
