package com.chinamobile.cmi.jego.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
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
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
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

    private final Device device = new Device();

    @After
    public void tearDown() {
        device.shutDown();
    }

    /** B1: the core service logs the account in, and a logout forced by the server sends the user back to register. */
    @Test
    public void serviceLogsInAndServerLogoutLeadsToRegister() throws Exception {
        device.run(0).login("86", "13800000003");
        assertTrue(ConfigurationManager.isHasLogined());
        assertTrue(shadowOf(device.app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.chinamobile.cmi.jego.login.success".equals(intent.getAction())));

        MtcPeer.raise("cliCbServLogout", 3, 0L);
        device.run(0);
        Activity next = device.next();
        assertTrue(String.valueOf(next), next.getClass().getSimpleName().matches("TipActivity|RegisterActivity"));
        assertFalse(ConfigurationManager.isHasLogined());
    }

    /** B3: the keep-alive alarm logs in again when the connection to the server failed. */
    @Test
    public void keepAliveLogsInAgainAfterFailure() throws Exception {
        device.run(0).login("86", "13800000004");
        MtcPeer.raise("cliCbLoginFailed", 25L);
        device.run(0);
        assertFalse(ConfigurationManager.isHasLogined());
        assertEquals(6, ConnectManager.getInstance().getFailReason());

        // The heartbeat alarm that the login set goes off.
        PendingIntent alarm = PendingIntent.getBroadcast(device.app, 0, new Intent(device.app, KeepAliveReceiver.class),
                PendingIntent.FLAG_NO_CREATE);
        alarm.send();
        device.settle(300);
        assertTrue(ConfigurationManager.isHasLogined());
    }

    /** B5, B4: Settings > exit logs out, closes the screens and stops the services. */
    @Test
    public void exitClosesScreensAndServices() throws Exception {
        device.run(0).login("86", "13800000005");
        Activity settings = device.open(new Intent(device.app, SettingActivity_RCS.class));
        settings.findViewById(R.id.tv_config_exit).performClick();
        ((RCSAlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        device.until(() -> device.service(RCSService.class) == null);
        assertTrue(settings.isFinishing());
        assertNull(device.service(CallService.class));
        assertFalse(ConfigurationManager.isHasLogined());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** B2: after a reboot the app only sets its exit up (operation 10), and only when it does not run with the phone. */
    @Test
    public void bootStartsServiceOnlyWithoutAutoRun() throws Exception {
        device.run(0);
        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        device.run(0);
        assertNull(shadowOf(device.app).getNextStartedService());

        Activity settings = device.open(new Intent(device.app, SettingActivity_RCS.class));
        settings.findViewById(R.id.vauto_run).performClick();
        assertFalse(ConfigurationManager.getInstance().getEnableConfigNameAutoRun());
        device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        Intent start = shadowOf(device.app).getNextStartedService();
        assertEquals(RCSService.class.getName(), start.getComponent().getClassName());
        assertEquals(10, start.getIntExtra("operation", 0));
    }

    /** B6: the app's database is one per account: what one account stores, the other doesn't see; a new process opens the last one. */
    @Test
    public void eachAccountHasItsOwnDatabase() throws Exception {
        ContentResolver resolver = device.app.getContentResolver();
        ContentValues call = new ContentValues();
        call.put(RCSTables.TCallLog.NUMBER, "13900000001");
        call.put(RCSTables.TCallLog.RCS_NUMBER, "13900000001");
        account("13800000006");
        resolver.insert(RCSTables.TCallLog.CONTENT_URI, call);
        assertTrue(device.app.getDatabasePath("13800000006RCS.db").exists());
        account("13800000007");
        assertEquals(0, count(resolver));
        account("13800000006");
        assertEquals(1, count(resolver));

        Robolectric.setupContentProvider(RCSProvider.class, "com.chinamobile.cmi.jego");
        assertEquals(1, count(resolver));
    }

    /** The number the registration stores as the last login, and the database switch it makes then. */
    private void account(String number) {
        SharedPrefenceUtil.putString(device.app.getSharedPreferences("areacode", Context.MODE_PRIVATE).edit(),
                "key_last_login", number);
        RCSProvider.changeDatabase();
    }

    private static int count(ContentResolver resolver) {
        try (Cursor cursor = resolver.query(RCSTables.TCallLog.CONTENT_URI, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /** B7: the blue skin chosen is kept for the next visit; Settings > basic > reset brings the default back. */
    @Test
    public void skinChoiceIsKeptUntilReset() throws Exception {
        Activity skins = device.open(new Intent(device.app, ChooseSkinActivity.class));
        skins.findViewById(R.id.rb_skin_blue).performClick();
        skins.finish();
        device.run(0);
        assertEquals("blue", SkinManager.getInstance().getSkinPackage(device.app));
        Activity again = device.open(new Intent(device.app, ChooseSkinActivity.class));
        assertTrue(((RadioButton) again.findViewById(R.id.rb_skin_blue)).isChecked());

        Activity basic = device.open(new Intent(device.app, SettingBaseActivity.class));
        basic.findViewById(R.id.lin_config_default).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        device.run(0);
        assertTrue(SkinManager.getInstance().isDefaultTheme());
        assertEquals("default", SkinManager.getInstance().getSkinPackage(device.app));
    }

    /** B8: with the analytics library DM chose, screens and buttons are reported to it. */
    @Test
    public void screensAndButtonsAreReported() throws Exception {
        MtcPeer.dm("./HuaweiExt/Common/AnalysisLibType", "2");
        try {
            device.run(0).login("86", "13800000008");
            Activity about = device.open(new Intent(device.app, SettingAboutActivity.class));
            about.findViewById(R.id.lin_check_update).performClick();
            List<String> umeng = new ArrayList<>();
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
                umeng.add(item.msg);
            }
            assertTrue(umeng.toString(), umeng.contains("onResume " + about));
            assertTrue(umeng.toString(), umeng.contains("onEvent setting_about btn_setting_about_checkupdate"));
        } finally {
            MtcPeer.dm("./HuaweiExt/Common/AnalysisLibType", null);
        }
    }
}
