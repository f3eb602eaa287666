/*
 * Tests the call-log tab of the home screen and the screens reached from it. Each test logs in
 * through Home in setUp, adds calls with Home.call, opens HomeGroupActivity, and reaches the
 * nested tab activities through Host.tab. Assertions read rendered text with Host.text, list
 * sizes, and intents started by taps and menus. The tests cover grouping, the missed-call badge,
 * clearing, row details and long-press menus, the voice-mail page, the missed-call notification,
 * and CALL intents from other apps that fill the keypad. Calls of kind 3 are the ones the tests
 * count as missed.
 */
package com.chinamobile.cmi.jego.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.calls.ClearMissedCallsService;
import com.chinamobile.cmi.jego.app.calls.NotificationMgr;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.ui.activity.CallLogActivity;
import com.chinamobile.cmi.jego.ui.activity.CallLogDetailActivity;
import com.chinamobile.cmi.jego.ui.activity.CallLogHomeActivity;
import com.chinamobile.cmi.jego.ui.activity.CallLogMissedActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactDetailActivity;
import com.chinamobile.cmi.jego.ui.activity.DialActivity;
import com.chinamobile.cmi.jego.ui.activity.HomeGroupActivity;
import com.chinamobile.cmi.jego.ui.activity.VoiceMailDetailActivity;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The call-log tab and what hangs off it. */
@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

    /**
     * A saved contact's number in the +852 code, which emptyCallRequestOpensPlainKeypad shows as
     * the keypad prefix.
     */
    private static final String ALICE = "+85261234567";
    /**
     * A number that no contact has, so the list shows it with "Unknown".
     */
    private static final String STRANGER = "+85290001111";

    private final Application app = Host.fresh();

    @Before
    public void logIn() throws Exception {
        Home.login();
    }

    @After
    public void close() {
        Host.stop();
    }

    /** All calls grouped per number and kind, missed calls per number, the badge, and clearing. */
    @Test
    public void callLogTabListsMissedAndClears() throws Exception {
        // Only ALICE is saved, so her row shows the contact's name and STRANGER's shows "Unknown".
        Host.contact("Alice Wong", ALICE, false);
        Home.call(ALICE, 2, 50);
        Home.call(ALICE, 2, 40);
        Home.call(STRANGER, 3, 30);
        Home.call(STRANGER, 3, 20);
        Home.call(ALICE, 1, 10);
        HomeGroupActivity home = Home.launch();
        Activity calls = Home.tab(R.id.fr_histroy);
        Host.idle(300);
        // Only STRANGER's two kind-3 calls are missed, so both the tab counter and the home bar
        // badge show 2.
        assertEquals("2\n", Host.text(calls.findViewById(R.id.tv_missed_call_number)));
        assertEquals("2\n", Host.text(home.findViewById(R.id.guiderbar_missed_call_number)));
        ListView all = (ListView) Host.tab(calls).findViewById(R.id.calllog_listview);
        String text = Host.text(all);
        // ALICE's three calls make one row with (3) and the name first; STRANGER's two make a
        // second, giving two rows in all.
        assertTrue(text, text.startsWith("Alice Wong\n(3)\n" + ALICE + "\n"));
        assertTrue(text, text.contains(STRANGER + "\n(2)\nUnknown\n"));
        assertEquals(2, all.getCount());

        // Opening the missed view marks missed calls read, so the unread set empties and the
        // counter hides.
        Host.tap(calls, R.id.calllog_missed_layout);
        Host.idle(300);
        Activity missed = Host.tab(calls);
        assertTrue(missed instanceof CallLogMissedActivity);
        assertTrue(Host.text(missed.findViewById(R.id.calllog_missedview)).startsWith(STRANGER + "\n(2)\nUnknown\n"));
        assertTrue(ContactManager.getInstance().isUnreadMissedCallEmpty());
        assertFalse(calls.findViewById(R.id.tv_missed_call_number).isShown());

        // Clearing from the missed view removes only STRANGER's calls, so the All list keeps
        // ALICE's single row.
        calls.findViewById(R.id.btn_clear).performClick();
        Host.press(Dialog.BUTTON_NEGATIVE);
        Host.idle(300);
        assertTrue(missed.findViewById(R.id.missed_calllog_no_data_view).isShown());
        Host.tap(calls, R.id.calllog_all_layout);
        Host.idle(300);
        assertEquals(1, ((ListView) Host.tab(calls).findViewById(R.id.calllog_listview)).getCount());

        // Clearing again from All leaves the list empty, which shows the no-data view.
        calls.findViewById(R.id.btn_clear).performClick();
        Host.press(Dialog.BUTTON_NEGATIVE);
        Host.idle(300);
        assertTrue(Host.tab(calls).findViewById(R.id.calllog_no_data_view).isShown());
    }

    /** A row's details, its long-press menu, and the history of one number. */
    @Test
    public void callLogRowsOpenDetailsAndMenus() throws Exception {
        // The contact id is kept to compare with the id in the "view contact" intent.
        long alice = Host.contact("Alice Wong", ALICE, false);
        Home.call(STRANGER, 3, 30);
        Home.call(STRANGER, 3, 20);
        Home.call(ALICE, 2, 10);
        Home.launch();
        Activity list = Host.tab(Home.tab(R.id.fr_histroy));
        Host.idle(300);
        ListView rows = (ListView) list.findViewById(R.id.calllog_listview);

        // Child 1 is STRANGER's row; with no contact saved, the detail shows the number where the
        // name goes.
        Activity detail = Host.tap(rows.getChildAt(1), R.id.calllog_detail);
        assertTrue(detail instanceof CallLogDetailActivity);
        Host.idle(300);
        assertEquals(STRANGER, Host.text(detail.findViewById(R.id.calllog_detail_name)).trim());
        assertEquals("Missed calls", Host.text(detail.findViewById(R.id.calllog_detail_title)).trim());
        assertEquals(2, ((ListView) detail.findViewById(R.id.calllog_detail_listview)).getCount());
        detail.findViewById(R.id.add_to_contact).performClick();
        // Item 0 of the add menu starts contact_add_other with the number in
        // is_add_new_phone_number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent add = Home.started();
        assertEquals("com.chinamobile.cmi.jego.contact_add_other", add.getAction());
        assertEquals(STRANGER, add.getStringExtra("is_add_new_phone_number"));
        detail.findViewById(R.id.tv_recent_calls).performClick();
        assertTrue(detail.isFinishing());

        // Row 0 is ALICE's; item 0 of the long-press menu opens ContactDetailActivity for her
        // contact id.
        Home.longPress(rows, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent contact = Home.started();
        assertEquals(ContactDetailActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals(alice, contact.getLongExtra("view_contact_detail_id", 0));

        Home.longPress(rows, 0);
        // Item 1 switches the home screen to the keypad tab with ALICE's number filled in.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.next(0);
        Activity dial = Host.tab(Home.home);
        assertTrue(dial instanceof DialActivity);
        assertEquals(ALICE, ((EditText) dial.findViewById(R.id.telenumber)).getText().toString());

        Home.tab(R.id.fr_histroy);
        Host.idle(300);
        // Looks the list up again after the tab switch instead of reusing the earlier ListView.
        rows = (ListView) Host.tab(Host.tab(Home.home)).findViewById(R.id.calllog_listview);
        Home.longPress(rows, 1);
        // Item 2 deletes STRANGER's history, leaving one row and no logs for that number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Host.idle(300);
        assertEquals(1, rows.getCount());
        assertTrue(ContactManager.getInstance().getCallLogs(STRANGER).isEmpty());
    }

    /** After a mobile call started from a number's history, the history comes back with the call counted. */
    @Test
    public void detailReturnsAfterMobileCall() throws Exception {
        Home.call(ALICE, 2, 0);
        Home.launch();
        Home.tab(R.id.fr_histroy);
        Host.idle(300);
        ListView rows = (ListView) Host.tab(Host.tab(Home.home)).findViewById(R.id.calllog_listview);
        Activity detail = Host.tap(rows.getChildAt(0), R.id.calllog_detail);
        // The detail starts with the count of the one seeded call.
        assertEquals(1, detail.getIntent().getIntExtra("key_calllog_count", 0));

        ActivityManager tasks = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // Fakes a task list with the in-call screen first and the detail after it, the state the
        // phone-idle broadcast looks at.
        shadowOf(tasks).setTasks(List.of(task("com.android.phone.InCallScreen"),
                task(CallLogDetailActivity.class.getName())));
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        // The idle broadcast brings back the same detail instance, with its count raised from 1 to
        // 2 to include the mobile call.
        assertSame(detail, Host.next(0));
        assertEquals(ALICE, detail.getIntent().getStringExtra("key_calllog"));
        assertEquals(2, detail.getIntent().getIntExtra("key_calllog_count", 0));
    }

    /** A call to the voice-mail number opens the voice-mail page with the waiting count; calling it resets the count. */
    @Test
    public void voiceMailDetailShowsWaitingMessages() throws Exception {
        Home.call("10086", 2, 10);
        Home.launch();
        Activity list = Host.tab(Home.tab(R.id.fr_histroy));
        // Reports three waiting voice-mail messages; the page shows " 3" with a leading space.
        MtcPeer.voiceMail(3);
        Host.idle(0);
        Host.idle(300);
        ListView rows = (ListView) list.findViewById(R.id.calllog_listview);
        Activity mail = Host.tap(rows.getChildAt(0), R.id.calllog_detail);
        assertTrue(mail instanceof VoiceMailDetailActivity);
        assertEquals(" 3", ((TextView) mail.findViewById(R.id.voice_mail_new_text)).getText().toString());
        assertTrue(Host.text(mail).contains("call 10086"));

        mail.findViewById(R.id.voice_mail_click).performClick();
        // Item 1 and then the confirm button start ACTION_CALL to 10086, and the waiting count
        // drops to " 0".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.press(Dialog.BUTTON_NEGATIVE);
        Host.idle(0);
        Intent call = Home.started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertTrue(call.getDataString(), call.getDataString().contains("10086"));
        assertEquals(" 0", ((TextView) mail.findViewById(R.id.voice_mail_new_text)).getText().toString());
    }

    /** The missed-call notification opens the call-log tab; dismissing it marks the calls seen. */
    @Test
    public void missedCallNotificationOpensCallLogOrClears() throws Exception {
        HomeGroupActivity home = Home.launch();
        // The keypad tab is in front when the two missed calls arrive, and the notification title
        // ends with their count, 2.
        Home.tab(R.id.fr_dial);
        Home.call(STRANGER, 3, 1);
        Home.call(ALICE, 3, 1);
        Host.idle(300);
        NotificationManager bar = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification missed = shadowOf(bar).getNotification(NotificationMgr.MISSED_CALL_NOTIFICATION);
        assertTrue(missed.extras.getCharSequence(Notification.EXTRA_TITLE).toString().endsWith("2"));

        // Sending the content intent brings back the same home activity with the call-log tab and
        // its inner CallLogActivity.
        missed.contentIntent.send();
        assertSame(home, Host.next(0));
        assertTrue(Host.tab(home) instanceof CallLogHomeActivity);
        assertTrue(Host.tab(Host.tab(home)) instanceof CallLogActivity);

        // Clearing ALICE's number through the service leaves STRANGER's missed call, so the badge
        // shows 1.
        app.startService(new Intent(app, ClearMissedCallsService.class)
                .setAction(ClearMissedCallsService.ACTION_CLEAR_MISSED_CALLS)
                .putExtra(ClearMissedCallsService.KEY_NUMBER_TO_CLEAR, ALICE));
        Host.idle(300);
        assertEquals("1\n", Host.text(home.findViewById(R.id.guiderbar_missed_call_number)));

        // The delete intent, sent when the notification is dismissed, marks all missed calls seen,
        // hides the badge and removes the notification.
        missed.deleteIntent.send();
        Host.idle(300);
        assertTrue(ContactManager.getInstance().isUnreadMissedCallEmpty());
        assertFalse(home.findViewById(R.id.guiderbar_missed_call_number).isShown());
        assertEquals(null, shadowOf(bar).getNotification(NotificationMgr.MISSED_CALL_NOTIFICATION));
    }

    /**
     * Another app's call request opens the keypad with the number filled in, ready to edit; a second request, and
     * the call log's "edit before call", put their number in the running keypad.
     */
    @Test
    public void callRequestFromAnotherAppFillsKeypad() throws Exception {
        Home.call(STRANGER, 3, 10);
        // Another app's request uses the com.chinamobile.cmi.jego.CALL action with the number in
        // the "number" extra.
        HomeGroupActivity home = Home.launch(new Intent("com.chinamobile.cmi.jego.CALL").putExtra("number", ALICE));
        Activity dial = Host.tab(home);
        assertTrue(dial instanceof DialActivity);
        EditText number = dial.findViewById(R.id.telenumber);
        assertEquals(ALICE, number.getText().toString());

        // A second request reuses the running DialActivity and replaces its number.
        Home.launch(new Intent("com.chinamobile.cmi.jego.CALL").putExtra("number", "98761234"));
        assertSame(dial, Host.tab(home));
        assertEquals("98761234", number.getText().toString());
        Home.tab(R.id.fr_histroy);
        Host.idle(300);
        Home.longPress((ListView) Host.tab(Host.tab(home)).findViewById(R.id.calllog_listview), 0);
        // The call log's "edit before call" item also fills the same keypad, here with STRANGER's
        // number.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Host.next(0);
        assertSame(dial, Host.tab(home));
        assertEquals(STRANGER, number.getText().toString());
    }

    /** A call request with an empty number opens the keypad as it is, with just the country code. */
    @Test
    public void emptyCallRequestOpensPlainKeypad() throws Exception {
        HomeGroupActivity home = Home.launch(new Intent("com.chinamobile.cmi.jego.CALL").putExtra("number", ""));
        // An empty number leaves only the country-code prefix in the keypad.
        assertEquals("+852", ((EditText) Host.tab(home).findViewById(R.id.telenumber)).getText().toString());
    }

    /**
     * Builds a task whose top activity is the named class in the app's package, for faking the
     * running-task list.
     */
    private static ActivityManager.RunningTaskInfo task(String top) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.chinamobile.cmi.jego", top);
        return task;
    }
}
