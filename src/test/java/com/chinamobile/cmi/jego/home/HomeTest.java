/*
 * Robolectric tests that drive the home screen and its tabs as a user would: log in before each
 * test, start the app through its splash, then tap tabs, keys, rows and dialog items and assert on
 * the views shown or on the intents the app asked for. Home.launch stores the screen in Home.home,
 * and Home.tab taps frames on that stored screen, so a test calls launch before any Home.tab.
 * Intents for other screens are not started; Home.started idles the main looper and takes the next
 * one from the application's queue. Each test gets its own app from Host.fresh and ends with
 * Host.stop.
 */
package com.chinamobile.cmi.jego.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.UpgradeManager;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.UpgradeInfo;
import com.chinamobile.cmi.jego.ui.activity.CallLogHomeActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactDetailActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactEditorActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactListActvity;
import com.chinamobile.cmi.jego.ui.activity.ContractsGroupActivity;
import com.chinamobile.cmi.jego.ui.activity.DialActivity;
import com.chinamobile.cmi.jego.ui.activity.EntryIMActvity;
import com.chinamobile.cmi.jego.ui.activity.HomeGroupActivity;
import com.chinamobile.cmi.jego.ui.activity.IMSelectFriendActivity;
import com.chinamobile.cmi.jego.ui.activity.MessageActivity;
import com.chinamobile.cmi.jego.ui.activity.MyProfileActivity;
import com.chinamobile.cmi.jego.ui.activity.RCSFriendsActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingAboutActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingAccountManagerActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingActivity_RCS;
import com.chinamobile.cmi.jego.ui.activity.SettingBaseActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingCallForwordActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingCallerDisplayActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingHelpActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingTellFriendActivity;
import com.chinamobile.cmi.jego.ui.activity.UpgradeDialogActivity;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcCliCfg;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The home screen and its tabs, each reached from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    private final Application app = Host.fresh();

    @Before
    public void logIn() throws Exception {
        // Home.launch casts the screen that follows the splash to HomeGroupActivity, so if
        // anything other than the home screen comes next, the test fails on that cast.
        Home.login();
    }

    @After
    public void close() {
        // @After runs even when the test fails, so the next test does not inherit this one's
        // state.
        Host.stop();
    }

    /** The guide bar's five tabs, the menu popup and its exit dialog. */
    @Test
    public void homeShellSwitchesTabsAndShowsMenu() throws Exception {
        HomeGroupActivity home = Home.launch();
        // Host.tab returns the tab the screen currently shows. The first one is the contacts
        // group, which hosts its own tab, the contact list.
        Activity contacts = Host.tab(home);
        assertTrue(contacts instanceof ContractsGroupActivity);
        assertTrue(Host.tab(contacts) instanceof ContactListActvity);

        // Each Home.tab clicks a frame on Home.home, idles the looper and reads the shown tab. The
        // last step returns to contacts.
        assertTrue(Home.tab(R.id.fr_dial) instanceof DialActivity);
        assertTrue(Home.tab(R.id.fr_histroy) instanceof CallLogHomeActivity);
        assertTrue(Home.tab(R.id.fr_message) instanceof EntryIMActvity);
        assertTrue(Home.tab(R.id.fr_setting) instanceof SettingActivity_RCS);
        assertTrue(Home.tab(R.id.fr_contact) instanceof ContractsGroupActivity);

        // The menu key goes straight to onKeyDown, not through view dispatch; the popup is read as
        // the latest one the application showed.
        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        // Choosing settings in the menu must switch the home screen's own tab and dismiss the
        // popup, as checked at 179.
        assertSame(home, Host.tap(menu.getContentView(), R.id.menu_setting));
        assertTrue(Host.tab(home) instanceof SettingActivity_RCS);
        assertFalse(menu.isShowing());

        home.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        // Clicks exit through the content view held from the first popup.
        menu.getContentView().findViewById(R.id.menu_exit_program).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertTrue(Host.dialog().contains("Exit Jego?"));
    }

    /** The key_start_* extras and the call-log action pick the tab; with an action the extras are ignored. */
    @Test
    public void startRequestsPickTheTab() throws Exception {
        HomeGroupActivity home = Home.launch();

        HomeGroupActivity.startIMList(home);
        // assertSame proves each start request reaches the existing home screen rather than a new
        // instance.
        assertSame(home, Host.next(0));
        assertTrue(Host.tab(home) instanceof EntryIMActvity);

        HomeGroupActivity.startCallLog(home);
        assertSame(home, Host.next(0));
        assertTrue(Host.tab(home) instanceof CallLogHomeActivity);

        HomeGroupActivity.startSettingActivity(home);
        Host.next(0);
        assertTrue(Host.tab(home) instanceof SettingActivity_RCS);

        // The extra alone would pick contacts, but the unknown action must leave the settings tab
        // in place. The intent is delivered with callActivityOnNewIntent, as a running screen gets
        // it.
        Intent other = new Intent(app, HomeGroupActivity.class).setAction("com.chinamobile.cmi.jego.other")
                .putExtra(HomeGroupActivity.KEY_START_CONTACTLIST, true);
        new Instrumentation().callActivityOnNewIntent(home, other);
        assertTrue(Host.tab(home) instanceof SettingActivity_RCS);

        HomeGroupActivity.startContactList(home);
        Host.next(0);
        assertTrue(Host.tab(home) instanceof ContractsGroupActivity);
    }

    /** An upgrade the DM server offered while the app was away is offered once on return. */
    @Test
    public void upgradeIsOfferedOnceOnResume() throws Exception {
        HomeGroupActivity home = Home.launch();
        // The offer is saved after launch, so only the following pause and resume can show it.
        UpgradeManager.getInstance().saveUpgradeBean(new UpgradeInfo("2.0", "127.0.0.1/jego.apk",
                "0123456789abcdef0123456789abcdef", "", "", 0));
        Instrumentation host = new Instrumentation();
        host.callActivityOnPause(home);
        host.callActivityOnResume(home);
        // getNextStartedActivity removes the intent it returns, so the null at 230 means no second
        // request, not an empty queue left by this read.
        Intent offer = Home.started();
        assertEquals(UpgradeDialogActivity.class.getName(), offer.getComponent().getClassName());
        // The UpgradeInfo travels as the serializable extra extraDmUpgradeInfo and keeps its
        // version, 2.0.
        assertEquals("2.0", ((UpgradeInfo) offer.getSerializableExtra("extraDmUpgradeInfo")).getNewVersion());

        host.callActivityOnPause(home);
        host.callActivityOnResume(home);
        assertNull(Home.started());
    }

    /** The contacts tab's two sub-tabs, add contact, and the network banner. */
    @Test
    public void contactsTabSwitchesListsAndShowsNetworkState() throws Exception {
        HomeGroupActivity home = Home.launch();
        Activity group = Host.tab(home);
        // The add button belongs to the group, not to either sub-tab, so one reference serves both
        // checks.
        View add = group.findViewById(R.id.add_new_contact);

        Host.tap(group, R.id.contact_rico_layout);
        // The friends sub-tab hides add contact; the all-contacts sub-tab shows it again at 245.
        assertTrue(Host.tab(group) instanceof RCSFriendsActivity);
        assertEquals(View.GONE, add.getVisibility());
        Host.tap(group, R.id.contact_all_layout);
        assertTrue(Host.tab(group) instanceof ContactListActvity);
        assertEquals(View.VISIBLE, add.getVisibility());

        add.performClick();
        Intent editor = Home.started();
        assertEquals(ContactEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("com.chinamobile.cmi.jego.contact_list_add", editor.getAction());
        // The editor is asked for with the list-add action and is_new_contact set to true.
        assertTrue(editor.getBooleanExtra("is_new_contact", false));

        // A restrain reason of 0 must produce the plain no-connection banner; idling lets the
        // receiver run before the banner is checked.
        app.sendBroadcast(new Intent("com.chinamobile.cmi.jego.no_available_network")
                .putExtra("network_restrain_reason", 0));
        Host.idle(0);
        View banner = group.findViewById(R.id.contact_netState);
        assertTrue(banner.isShown());
        assertEquals("No network connection\n", Host.text(banner));
        // Tapping the banner hides it after the looper runs.
        banner.performClick();
        Host.idle(0);
        assertFalse(banner.isShown());
    }

    /** The contact list from the app's address book: A–Z sections, search, and a row's details. */
    @Test
    public void contactListSearchesAndOpensDetails() throws Exception {
        // Only Bob's id is kept, because the detail intent at 289 must carry it. The last argument
        // is false for every contact no friends list shows.
        long bob = Host.contact("Bob Lee", "+85261110000", false);
        Host.contact("Alice Wong", "+85262220000", false);
        HomeGroupActivity home = Home.launch();
        // Reaches the contact list inside the contacts group; the idle gives the list time to
        // load.
        Activity list = Host.tab(Host.tab(home));
        Host.idle(300);
        ListView rows = (ListView) list.findViewById(R.id.contact_list_az_lv);
        // Each name follows its letter header, and the expected strings end every text with a
        // newline.
        assertEquals("A\nAlice Wong\nB\nBob Lee\n", Host.text(rows));

        View letters = list.findViewById(R.id.contact_list_azbar);
        // Child 2 of the letter bar is taken as B, which the guide text at 278 confirms. The touch
        // lands at x 1, half-way down that letter.
        View b = ((ViewGroup) letters).getChildAt(2);
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, b.getHeight() / 2f, 0));
        assertEquals("B\n", Host.text(list.findViewById(R.id.guide)));
        b.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, b.getHeight() / 2f, 0));
        // Lifting the finger hides the guide again.
        assertFalse(list.findViewById(R.id.guide).isShown());

        ((EditText) list.findViewById(R.id.search_edit1)).setText("bob");
        Host.idle(300);
        // Lower-case bob still matches Bob Lee, and the B header stays with the row.
        assertEquals("B\nBob Lee\n", Host.text(rows));

        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent detail = Home.started();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen receives the tapped contact's id under view_contact_detail_id.
        assertEquals(bob, detail.getLongExtra("view_contact_detail_id", 0));

        Host.tap(list, R.id.clean_search);
        Host.idle(300);
        // Clearing the search restores both sections.
        assertEquals("A\nAlice Wong\nB\nBob Lee\n", Host.text(rows));
    }

    /** Keypad entry after the country code, T9 search, delete, "+", copy and paste, call and add to contacts. */
    @Test
    public void dialPadSearchesEditsAndCalls() throws Exception {
        Host.contact("Alice Wong", "+85261234567", false);
        Host.contact("Bob Lee", "+85261990000", false);
        HomeGroupActivity home = Home.launch();
        Activity dial = Home.tab(R.id.fr_dial);
        EditText number = (EditText) dial.findViewById(R.id.telenumber);
        ListView found = (ListView) dial.findViewById(R.id.search_phone);
        // The field starts with the +852 country code that Home.login passed.
        assertEquals("+852", number.getText().toString());

        for (int key : new int[] {R.id.dialbutton6, R.id.dialbutton1, R.id.dialbutton2}) {
            dial.findViewById(key).performClick();
        }
        Host.idle(300);
        // Keys 6, 1 and 2 follow the code after a space. Alice's 61234567 contains 612, but Bob's
        // 61990000 does not, so only Alice is found.
        assertEquals("+852 612", number.getText().toString());
        assertEquals("Alice Wong\n+85261234567\n", Host.text(found));

        dial.findViewById(R.id.dialbuttondel).performClick();
        Host.idle(300);
        assertEquals("+852 61", number.getText().toString());
        // After one delete the number is +852 61, which both numbers share, so both are listed.
        assertEquals("Alice Wong\n+85261234567\nBob Lee\n+85261990000\n", Host.text(found));

        ClipboardManager clipboard = (ClipboardManager) dial.getSystemService(Context.CLIPBOARD_SERVICE);
        number.performLongClick();
        // With text present, item 0 copies the field as shown, space included.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("+852 61", clipboard.getText().toString());
        dial.findViewById(R.id.dialbuttondel).performLongClick();
        Host.idle(300);
        // A long press on delete clears everything, country code included. It also empties the
        // results and disables add.
        assertEquals("", number.getText().toString());
        assertEquals(0, found.getCount());
        assertFalse(dial.findViewById(R.id.dialbuttonadd).isEnabled());
        clipboard.setText("+852 61");
        number.performLongClick();
        // With the field empty, item 0 pastes the clipboard text back.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("+852 61", number.getText().toString());

        dial.findViewById(R.id.dialbutton0).performLongClick();
        // A long press on 0 appends a plus; the delete below removes it again, leaving +852 61.
        assertEquals("+852 61+", number.getText().toString());
        dial.findViewById(R.id.dialbuttondel).performClick();

        dial.findViewById(R.id.dialbuttoncall).performClick();
        // The call-type dialog is backed by a cursor, so its first row is read from the AITEM
        // column.
        Cursor callTypes = (Cursor) ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter().getItem(0);
        assertEquals("Jego Out call (charged)", callTypes.getString(callTypes.getColumnIndex("AITEM")));

        dial.findViewById(R.id.dialbuttonadd).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent editor = Home.started();
        assertEquals("com.chinamobile.cmi.jego.contact_add_other", editor.getAction());
        // Add to contacts sends the number with its space and the contact_add_other action.
        assertEquals("+852 61", editor.getStringExtra("is_add_new_phone_number"));
    }

    /** One row per conversation; open it, start a new chat, long-press to add the sender or delete. */
    @Test
    public void messagesTabListsConversations() throws Exception {
        HomeGroupActivity home = Home.launch();
        Activity chats = Home.tab(R.id.fr_message);
        Host.idle(300);
        // Before any message the empty view is shown.
        assertTrue(chats.findViewById(R.id.im_list_no_data_view).isShown());

        MtcPeer.pageMessage("sip:+85291234567@" + Host.DOMAIN, "See you at eight");
        // The longer idle gives the incoming page message time to be stored and listed.
        Host.idle(800);
        ListView rows = (ListView) chats.findViewById(R.id.im_listview_all);
        assertEquals(1, rows.getCount());
        assertTrue(Host.text(rows).contains("See you at eight"));

        rows.getChildAt(0).performClick();
        Intent chat = Home.started();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // Opening a row sends im_from_where 1 and the conversation id.
        assertEquals(1, chat.getIntExtra("im_from_where", 0));
        assertTrue(chat.getLongExtra("conversation_id", 0) > 0);

        chats.findViewById(R.id.im_new_session).performClick();
        Intent pick = Home.started();
        assertEquals(IMSelectFriendActivity.class.getName(), pick.getComponent().getClassName());
        // New chat uses im_from_where 3 for the friend picker.
        assertEquals(3, pick.getIntExtra("im_from_where", 0));

        rows.getChildAt(0).performLongClick();
        // Item 1 of the row menu adds the sender, whose number is taken out of the sip URI.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent add = Home.started();
        assertEquals("com.chinamobile.cmi.jego.contact_add_other", add.getAction());
        assertEquals("+85291234567", add.getStringExtra("is_add_new_phone_number"));

        rows.getChildAt(0).performLongClick();
        // Item 0 deletes the conversation, which brings back the empty view.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Host.idle(300);
        assertEquals(0, rows.getCount());
        assertTrue(chats.findViewById(R.id.im_list_no_data_view).isShown());
    }

    /** Each settings entry opens its screen, Wi-Fi only reaches the client, exit asks first. */
    @Test
    public void settingsEntriesOpenTheirScreens() throws Exception {
        HomeGroupActivity home = Home.launch();
        Activity settings = Home.tab(R.id.fr_setting);
        int[] entries = {R.id.setting_my_profile, R.id.setting_account_manager, R.id.forward_setting,
            R.id.one_card_setting, R.id.setting_basic_rcs, R.id.setting_recommend, R.id.about_setting,
            R.id.cmi_about_setting};
        // screens pairs index by index with entries; the loop runs over entries, so a shorter
        // screens array throws out of bounds.
        Class<?>[] screens = {MyProfileActivity.class, SettingAccountManagerActivity.class,
            SettingCallForwordActivity.class, SettingCallerDisplayActivity.class, SettingBaseActivity.class,
            SettingTellFriendActivity.class, SettingAboutActivity.class, SettingHelpActivity.class};
        for (int i = 0; i < entries.length; i++) {
            assertTrue(settings.findViewById(entries[i]).isShown());
            settings.findViewById(entries[i]).performClick();
            // Home.started removes each intent it reads, so each entry is checked only against the
            // request it made.
            assertEquals(screens[i].getName(), Home.started().getComponent().getClassName());
        }

        View wifiOnly = settings.findViewById(R.id.setting_wifi_only);
        // One click sets the client flag and the stored setting; a second click clears the client
        // flag.
        wifiOnly.performClick();
        assertTrue(MtcCliCfg.getWifiOnlyFlag());
        assertTrue(ConfigurationManager.getInstance().getEnableConfigWifiOnly());
        wifiOnly.performClick();
        assertFalse(MtcCliCfg.getWifiOnlyFlag());

        settings.findViewById(R.id.tv_config_exit).performClick();
        // Exit here shows the same question as the menu's exit.
        assertTrue(Host.dialog().contains("Exit Jego?"));
    }

    /** Jego friends: the empty state invites friends; a friend is listed and opens its details. */
    @Test
    public void friendsListInvitesOrListsFriends() throws Exception {
        // Carol is added with false and stays out of the friends list, so the empty view shows.
        Host.contact("Carol Chan", "+85263330000", false);
        HomeGroupActivity home = Home.launch();
        Activity group = Host.tab(home);
        Host.tap(group, R.id.contact_rico_layout);
        Activity friends = Host.tab(group);
        Host.idle(300);
        View empty = friends.findViewById(R.id.buddy_no_data_view);
        assertTrue(empty.isShown());
        // The invite button inside the empty view leads to the tell-a-friend screen.
        empty.findViewById(R.id.invite_buddy_btn).performClick();
        assertEquals(SettingTellFriendActivity.class.getName(), Home.started().getComponent().getClassName());

        // Dan is added with true while the list is open; after the idle the empty view is hidden
        // and he is listed under D.
        long dan = Host.contact("Dan Ho", "+85264440000", true);
        Host.idle(300);
        assertFalse(empty.isShown());
        ListView rows = (ListView) friends.findViewById(R.id.contact_list_az_lv);
        assertEquals("D\nDan Ho\n", Host.text(rows));
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent detail = Home.started();
        assertEquals(dan, detail.getLongExtra("view_contact_detail_id", 0));
        // The detail intent names Contact as the screen it came from.
        assertEquals("Contact", detail.getStringExtra("Previous"));
    }

    /** Deleting the last friend empties the friends list; the deleted friend is no longer listed. */
    @Test
    public void lastFriendDeletedLeavesTheListEmpty() throws Exception {
        HomeGroupActivity home = Home.launch();
        Activity group = Host.tab(home);
        Host.tap(group, R.id.contact_rico_layout);
        Activity friends = Host.tab(group);
        Host.idle(300);
        // The friend is added only after the list is open, so both the add and the delete reach a
        // live list.
        long dan = Host.contact("Dan Ho", "+85264440000", true);
        Host.idle(300);
        ListView rows = (ListView) friends.findViewById(R.id.contact_list_az_lv);
        assertEquals(1, rows.getAdapter().getCount());

        // The delete goes through UIUtity with the edit bean read from the content resolver by
        // Dan's id; the adapter count drops from 1 to 0.
        UIUtity.deleteContact(ContactAllInfo.getContactEditBeanByContactId(app.getContentResolver(), dan));
        Host.idle(300);
        assertEquals(0, rows.getAdapter().getCount());
    }
}
