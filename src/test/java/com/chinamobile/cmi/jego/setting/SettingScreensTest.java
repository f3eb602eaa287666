/*
 * Covers the settings screens whose state is local or comes from device management. Most screens
 * are reached from the settings tab, and the rest are started by explicit intent. Tests log in
 * through Host, click views, answer dialogs, and then read the stored values from
 * ConfigurationManager, the current ProfileInfo, SkinManager or the presence info. Work done off
 * the main thread is waited on with Host.until. DM parameters and callbacks raised through MtcPeer
 * switch on features such as the address book, FAQ pages and log upload. One test runs a local
 * HTTP server that records upload sizes.
 */
package com.chinamobile.cmi.jego.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioButton;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.ui.activity.AboutActivity;
import com.chinamobile.cmi.jego.ui.activity.CallActivity;
import com.chinamobile.cmi.jego.ui.activity.ChooseSkinActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactPreferenceActivity;
import com.chinamobile.cmi.jego.ui.activity.CopyrightActivity;
import com.chinamobile.cmi.jego.ui.activity.HelpActivity;
import com.chinamobile.cmi.jego.ui.activity.PreferenceGridActivity;
import com.chinamobile.cmi.jego.ui.activity.PreferenceMoodEditActivity;
import com.chinamobile.cmi.jego.ui.activity.PreferenceNickNameEditActivity;
import com.chinamobile.cmi.jego.ui.activity.RegisterActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingAboutActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingActivity_RCS;
import com.chinamobile.cmi.jego.ui.activity.SettingAddressBookActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingBaseActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingCallActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingFeedbackActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingHelpActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingMessageActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingRecommendActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingTellFriendActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingUrlActivity;
import com.chinamobile.cmi.jego.ui.activity.TermServiceActivity;
import com.chinamobile.cmi.jego.ui.activity.TipActivity;
import com.chinamobile.cmi.jego.ui.view.SettingItemView;
import com.sun.net.httpserver.HttpServer;
import com.zenrimex.lemon.mtc.MtcDm;
import com.zenrimex.lemon.shadow.MtcPeer;
import com.zenrimex.lemon.shadow.ShadowMtcMessaging.Sess;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/** The local settings screens, opened from the settings tab or, for those nothing opens, by explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    /**
     * Country code 86 joined to the login number, as shown on my card.
     */
    private static final String ACCOUNT = "8613800000001";

    /**
     * A new instance per test, so each test starts from the application Host.fresh returns.
     */
    private final Application app = Host.fresh();

    @After
    public void stop() {
        // Runs after each test, pass or fail, pairing with Host.fresh above.
        Host.stop();
    }

    /**
     * Counts the conversation rows the message log currently returns. Try-with-resources closes
     * the cursor on each call, which matters because Host.until polls this repeatedly.
     */
    private static int conversations() {
        try (Cursor cursor = MessageLogManager.getInstance().getMessageConversationsCursor(false, null)) {
            return cursor.getCount();
        }
    }

    /** Switches and choices are stored; restore defaults puts them back. */
    @Test
    public void baseSettings() throws Exception {
        Host.login("86", "CN", "13800000001");
        Activity base = Host.tap(Host.startTab(new Intent(app, SettingActivity_RCS.class)), R.id.setting_basic_rcs);
        assertTrue(base instanceof SettingBaseActivity);
        assertEquals("Receive files automatically",
                ((SettingItemView) base.findViewById(R.id.is_auto_receive_file)).getText().toString());
        ConfigurationManager config = ConfigurationManager.getInstance();
        ProfileInfo profile = ClientManager.getInstance().getProfileManager().getCurrentProfile();
        // Each toggle is checked against the value read just before the click, so the test holds
        // whatever the starting value is.
        boolean autoRun = config.getEnableConfigNameAutoRun();
        base.findViewById(R.id.vauto_run).performClick();
        assertEquals(!autoRun, config.getEnableConfigNameAutoRun());
        base.findViewById(R.id.vsave_password).performClick();
        // One click turns save-password off, which requires it to start on; restore defaults turns
        // it back on below.
        assertFalse(profile.getSavePasswordSets());
        base.findViewById(R.id.vquality_option).performClick();
        // Choosing list item 1 stores quality option 1, which the screen labels High.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(1, config.getConfigQualityOption());
        assertTrue(Host.text(base).contains("Image sharing quality\nHigh"));

        base.findViewById(R.id.lin_config_default).performClick();
        // The negative button confirms the restore here; afterwards save-password and auto-run
        // read true and the quality option reads 0.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(profile.getSavePasswordSets());
        assertTrue(config.getEnableConfigNameAutoRun());
        assertEquals(0, config.getConfigQualityOption());
        assertTrue(((SettingItemView) base.findViewById(R.id.vsave_password)).isChecked());
        assertEquals("Default settings restored", ShadowToast.getTextOfLatestToast());
    }

    /** Message switches are stored; clear all conversations empties the message history. */
    @Test
    public void messageSettings() throws Exception {
        Host.login("86", "CN", "13800000001");
        // One incoming page message from one number gives exactly one conversation; the idle lets
        // it be stored before the screen opens.
        MtcPeer.pageMessage("tel:+8613900000009", "See you at eight");
        Host.idle(0);
        Activity messages = Host.tap(Host.startTab(new Intent(app, SettingActivity_RCS.class)), R.id.setting_info_mg);
        assertTrue(messages instanceof SettingMessageActivity);
        ProfileInfo profile = ClientManager.getInstance().getProfileManager().getCurrentProfile();
        boolean delivery = ConfigurationManager.getInstance().isReqDeliverNotify();
        messages.findViewById(R.id.request_delivery_notifications).performClick();
        assertEquals(!delivery, ConfigurationManager.getInstance().isReqDeliverNotify());
        boolean refuse = ConfigurationManager.getInstance().isRefuseSendDispNotify();
        // The messaging session's display-receipt flag must match the configuration both before
        // and after the toggle.
        assertEquals(refuse, Sess.refusesDisplay());
        messages.findViewById(R.id.refuse_to_send_display_notifications).performClick();
        assertEquals(!refuse, ConfigurationManager.getInstance().isRefuseSendDispNotify());
        assertEquals(!refuse, Sess.refusesDisplay());
        messages.findViewById(R.id.new_message_notify).performClick();
        assertFalse(profile.isNewMessageNotify());
        // With new-message notification off, the ring choice is hidden.
        assertEquals(View.GONE, messages.findViewById(R.id.new_message_ring).getVisibility());

        View clear = messages.findViewById(R.id.clear_message_records);
        // The clear button appears only once the screen finds history, and it does so
        // asynchronously, so it is polled.
        assertTrue(Host.until(() -> clear.getVisibility() == View.VISIBLE, 10000));
        assertEquals(1, conversations());
        clear.performClick();
        // The negative button confirms clearing; the conversations are deleted in the background,
        // so the count is polled down to 0.
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(Host.until(() -> conversations() == 0, 10000));
        assertEquals(View.GONE, clear.getVisibility());
    }

    /**
     * With the address book service on, the photo switch is stored; the book is backed up and restored; the
     * chosen sync interval shows again when the screen is reopened.
     */
    @Test
    public void addressBook() throws Exception {
        Host.login("86", "CN", "13800000001");
        // The modules list includes NAB, which turns on the address book features this screen
        // needs; the idle applies the change first.
        MtcPeer.raise("dmCbParmChanged", "./HuaweiExt/Common/RCSModules", "IM;FT;NAB");
        Host.idle(0);
        Activity settings = Host.startTab(new Intent(app, SettingActivity_RCS.class));
        Activity book = Host.tap(settings, R.id.setting_address);
        assertTrue(book instanceof SettingAddressBookActivity);
        ProfileInfo profile = ClientManager.getInstance().getProfileManager().getCurrentProfile();
        boolean photos = profile.IsSyncContactHeadImage();
        book.findViewById(R.id.is_sync_contactHeadImage).performClick();
        assertEquals(!photos, profile.IsSyncContactHeadImage());

        book.findViewById(R.id.lin_up_nba_list).performClick();
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        // The confirmed backup first shows a progress dialog. The test waits for it to close
        // before looking for the result.
        assertTrue(Host.dialog().startsWith("Backing up contacts…"));
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        // Window focus is delivered by hand after the progress dialog closes; the result dialog is
        // read after this call.
        book.onWindowFocusChanged(true);
        assertEquals("Contacts uploaded\nOK\n", Host.dialog());

        book.findViewById(R.id.lin_down_nba_list).performClick();
        Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000);
        book.onWindowFocusChanged(true);
        assertEquals("Contacts downloaded\nOK\n", Host.dialog());

        book.findViewById(R.id.vsync_circle).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // Cancel leaves the screen. Reopening from the tab must show item 1, Every month, so the
        // interval was stored rather than held by the screen.
        book.findViewById(R.id.account_manager_cancel).performClick();
        assertTrue(Host.text(Host.tap(settings, R.id.setting_address)).contains("Every month"));
    }

    /** The operator's code goes out as a VoIP call from the call screen, which is then ended. */
    private static void codeCalled(String code) throws Exception {
        Activity screen = Host.next(100);
        assertTrue(screen instanceof CallActivity);
        // The dialled number is the DM prefix, the forward number, and a closing "#".
        assertEquals(code, CallStateManager.getInstance().getFirstActiveFgCall().getmCallNumber());
        screen.findViewById(R.id.end_call).performClick();
        // Ends the call and idles, so the next codeCalled check sees a new call rather than this
        // one.
        Host.idle(2500);
    }

    /**
     * (Nothing opens it.) A forward number is saved and turns the other forwards off; discard clears it. Each
     * sends the operator's code that DM provisions.
     */
    @Test
    public void callSettings() throws Exception {
        // Set before login so the provisioned prefixes are in place. Saving 13900000010 then dials
        // "*21*" + "13900000010" + "#" = "*21*13900000010#", and discarding dials "#21#" alone.
        MtcPeer.dm(MtcDm.SupplementaryService_PrefixForActivateCFU, "*21*");
        MtcPeer.dm(MtcDm.SupplementaryService_PrefixForDeactivateCFU, "#21#");
        Host.login("86", "CN", "13800000001");
        Activity call = Host.start(new Intent(app, SettingCallActivity.class));
        ProfileInfo profile = ClientManager.getInstance().getProfileManager().getCurrentProfile();
        View always = call.findViewById(R.id.call_setting_forward_always);
        assertTrue(Host.text(call).contains("Always forward\nDisabled\n"));
        always.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.call_setting_dialog_edit)).setText("13900000010");
        dialog.findViewById(R.id.call_setting_dialog_save).performClick();
        assertEquals("13900000010", profile.getCallForwardAlwaysNumber());
        assertTrue(Host.text(call).contains("Always forward\n13900000010\n"));
        // While always-forward holds a number, the busy forward cannot be edited.
        assertFalse(call.findViewById(R.id.call_setting_forward_busy).isEnabled());
        codeCalled("*21*13900000010#");

        always.performClick();
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.call_setting_dialog_discard).performClick();
        // Discard stores the literal text "Disabled", the same word the screen showed before any
        // number was set.
        assertEquals("Disabled", profile.getCallForwardAlwaysNumber());
        assertTrue(call.findViewById(R.id.call_setting_forward_busy).isEnabled());
        codeCalled("#21#");
        call.findViewById(R.id.call_setting_waiting).performClick();
        // The waiting switch and the profile's call-waiting flag must agree after the click.
        assertEquals(((SettingItemView) call.findViewById(R.id.call_setting_waiting)).isChecked(), profile.isCallWaiting());
    }

    /** (Nothing opens it.) Recommend a friend; the meeting service needs the meeting app. */
    @Test
    public void recommend() throws Exception {
        Host.login("86", "CN", "13800000001");
        Activity recommend = Host.start(new Intent(app, SettingRecommendActivity.class));
        assertTrue(Host.tap(recommend, R.id.lin_recomend_friend) instanceof SettingTellFriendActivity);
        // Robolectric now refuses to start an activity that no installed component resolves. With
        // that check on, the meeting service click reaches the not-installed toast.
        shadowOf(app).checkActivities(true);
        recommend.findViewById(R.id.lin_service_delivery).performClick();
        assertEquals("The meeting app is not installed", Host.toast());
    }

    /** About shows the version; switching account leads back to the start. */
    @Test
    public void about() throws Exception {
        Host.login("86", "CN", "13800000001");
        Activity about = Host.tap(Host.startTab(new Intent(app, SettingActivity_RCS.class)), R.id.about_setting);
        assertTrue(about instanceof SettingAboutActivity);
        assertTrue(Host.text(about).contains(ConfigurationManager.getInstance().getAboutVersion()));

        about.findViewById(R.id.tv_config_change_account).performClick();
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        Host.idle(0);
        Activity next = Host.next(0);
        // Either screen is accepted after switching account.
        assertTrue(String.valueOf(next), next instanceof RegisterActivity || next instanceof TipActivity);
    }

    /** The about page links to the terms of service. */
    @Test
    public void aboutPage() throws Exception {
        Host.login("86", "CN", "13800000001");
        Activity page = Host.tap(Host.tap(Host.startTab(new Intent(app, SettingActivity_RCS.class)), R.id.about_setting), R.id.lin_setting_about);
        assertTrue(page instanceof AboutActivity);
        Host.clickLink(page.findViewById(R.id.register_service_copy));
        Activity term = Host.next(0);
        assertTrue(term instanceof TermServiceActivity);
        assertTrue(Host.text(term).contains("Legal information"));
    }

    /** The help page. */
    @Test
    public void help() throws Exception {
        Host.login("86", "CN", "13800000001");
        Activity help = Host.tap(Host.tap(Host.startTab(new Intent(app, SettingActivity_RCS.class)), R.id.about_setting), R.id.lin_setting_help);
        assertTrue(help instanceof HelpActivity);
        assertTrue(Host.text(help).contains("Help\nJego lets you chat"));
    }

    /** FAQ and terms pages come from the device management server; without them the server is unavailable. */
    @Test
    public void helpPages() throws Exception {
        Host.login("86", "CN", "13800000001");
        Activity help = Host.tap(Host.startTab(new Intent(app, SettingActivity_RCS.class)), R.id.cmi_about_setting);
        assertTrue(help instanceof SettingHelpActivity);
        help.findViewById(R.id.setting_help_faq).performClick();
        assertEquals("The server is not available", Host.toast());
        // Once the FAQ address is provisioned and the idle applies it, the same button opens a URL
        // page instead of the unavailable toast.
        MtcPeer.raise("dmCbParmChanged", "./HuaweiExt/Other/FAQ", "http://127.0.0.1/faq");
        Host.idle(0);
        Activity page = Host.tap(help, R.id.setting_help_faq);
        assertTrue(page instanceof SettingUrlActivity);
        assertTrue(Host.text(page).contains("FAQ"));
    }

    /** The device management server asks for the logs; they are uploaded to the address it gives. */
    @Test
    public void feedback() throws Exception {
        // Port 0 lets the system pick a free port. Each request to /log records its body length
        // and is answered 200 with no body (length -1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        List<Integer> uploads = new ArrayList<>();
        server.createContext("/log", exchange -> {
            uploads.add(exchange.getRequestBody().readAllBytes().length);
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            Host.login("86", "CN", "13800000001");
            // Built from the port actually bound, since it is not known until the server is
            // created.
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
            MtcPeer.logUploadUrl(url);
            // The DM log request is raised before the screens open, so the feedback screen shows
            // the request message when it appears.
            MtcPeer.raise("dmCbPostDmLog", url);
            Activity about = Host.tap(Host.startTab(new Intent(app, SettingActivity_RCS.class)), R.id.about_setting);
            Activity feedback = Host.tap(about, R.id.lin_lin_feedback);
            assertTrue(feedback instanceof SettingFeedbackActivity);
            assertTrue(Host.text(feedback).contains("The device management server asked for your logs."));
            // The terms box is ticked before submitting.
            feedback.findViewById(R.id.feedback_termOfService).performClick();
            feedback.findViewById(R.id.btn_upload_submit_layout).performClick();
            assertTrue(Host.text(feedback).contains("Uploading…"));
            Host.idle(0);
            Host.until(feedback::isFinishing, 10000);
            // Exactly one upload reached the server by the time the feedback screen finished.
            assertEquals(1, uploads.size());
            // Once the logs are uploaded, the feedback entry on the about screen is hidden.
            assertEquals(View.GONE, about.findViewById(R.id.lin_lin_feedback).getVisibility());
        } finally {
            // Stops the server even when an assertion fails, so the port does not stay bound.
            server.stop(0);
        }
    }

    /** (Nothing opens it.) The blue skin is chosen and kept. */
    @Test
    public void chooseSkin() throws Exception {
        Host.login("86", "CN", "13800000001");
        Activity skin = Host.start(new Intent(app, ChooseSkinActivity.class));
        // With no skin chosen yet, the default radio button is checked.
        assertTrue(((RadioButton) skin.findViewById(R.id.rb_skin_default)).isChecked());
        skin.findViewById(R.id.rb_skin_blue).performClick();
        // The theme is read only after leaving the screen; the reopened screen must then show the
        // blue choice checked.
        Host.back(skin);
        assertTrue(SkinManager.getInstance().isBlueTheme());
        skin = Host.start(new Intent(app, ChooseSkinActivity.class));
        assertTrue(((RadioButton) skin.findViewById(R.id.rb_skin_blue)).isChecked());
        skin.findViewById(R.id.rb_skin_default).performClick();
        Host.back(skin);
        assertTrue(SkinManager.getInstance().isDefaultTheme());
    }

    /** (Nothing opens it.) The copyright page shows the build and the time. */
    @Test
    public void copyright() throws Exception {
        Host.login("86", "CN", "13800000001");
        Activity copyright = Host.start(new Intent(app, CopyrightActivity.class));
        // The expected text is the build string followed by a line break, with the time on a later
        // line.
        assertTrue(Host.text(copyright).contains("V0.1.6.3-02230011\n"));
    }

    /** (Nothing opens it.) My card shows the account; the status becomes busy; nickname and mood are published. */
    @Test
    public void presenceCard() throws Exception {
        Host.login("86", "CN", "13800000001");
        Activity card = Host.start(new Intent(app, ContactPreferenceActivity.class));
        String text = Host.text(card);
        // Before anything is set, the card shows Online with prompts for the nickname and the
        // status message.
        assertTrue(text, text.contains("Online\nSet a nickname\nWrite a status message\n"));
        assertTrue(text, text.contains("Change password\n" + ACCOUNT));
        card.findViewById(R.id.preference_select_state).performClick();
        // Item 1 of the status list is Busy. The card updates asynchronously, so its text is
        // polled.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertTrue(Host.until(() -> Host.text(card).startsWith("Busy"), 10000));

        Activity nick = Host.tap(card, R.id.setting_edit_name);
        assertTrue(nick instanceof PreferenceNickNameEditActivity);
        ((EditText) nick.findViewById(R.id.preference_edit_nickname)).setText("Ming");
        nick.findViewById(R.id.edit_nickname_done).performClick();
        Host.until(nick::isFinishing, 10000);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        Host.next(0);
        Activity mood = Host.tap(card, R.id.setting_edit_signature);
        assertTrue(mood instanceof PreferenceMoodEditActivity);
        ((EditText) mood.findViewById(R.id.preference_edit_mood)).setText("At work");
        mood.findViewById(R.id.edit_mood_done).performClick();
        Host.until(mood::isFinishing, 10000);
        Host.next(0);
        // The card text lists status, nickname and mood in that order, so all three edits must
        // have been published.
        assertTrue(Host.text(card).startsWith("Busy\nMing\nAt work\n"));
    }

    /** A built-in head picked from the grid goes back to my card, which uploads it as its head. */
    @Test
    public void presenceCardBuiltInHead() throws Exception {
        Host.login("86", "CN", "13800000001");
        Activity card = Host.start(new Intent(app, ContactPreferenceActivity.class));
        card.findViewById(R.id.update_profile).performClick();
        // Item 2 of the head picker leads to the built-in heads grid, started for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Peeked rather than taken, so Host.next can still open the grid; the request is kept to
        // hand the result back to the card.
        Intent request = shadowOf(card).peekNextStartedActivityForResult().intent;
        Activity grid = Host.next(0);
        assertTrue(grid instanceof PreferenceGridActivity);
        GridView heads = grid.findViewById(R.id.preference_picture_grid);
        // Picks the third cell, with position 2 and id 2; the grid sets its result and finishes at
        // once.
        heads.performItemClick(heads.getChildAt(2), 2, 2);
        assertTrue(grid.isFinishing());
        // The grid's result code and intent are passed to the card by hand, together with the
        // saved request.
        shadowOf(card).receiveResult(request, shadowOf(grid).getResultCode(), shadowOf(grid).getResultIntent());
        Host.until(() -> "Profile updated".equals(ShadowToast.getTextOfLatestToast()), 10000);
        assertEquals("Profile updated", ShadowToast.getTextOfLatestToast());
        String icon = ClientManager.getInstance().getCurrentContext().getPresenceInfo().getIconPath();
        // The uploaded head must be a real file on disk at the icon path the presence info now
        // holds.
        assertTrue(icon, new File(icon).isFile());
    }
}
