/*
 * Drives the app under Robolectric through its first screens: the launcher and its one-time tour,
 * registration and the verification-code screen, the email and password-reset steps, relogin, the
 * first sync prompt and a forced logout. Each test builds its app with Host.fresh and ends with
 * Host.stop, and any flags a path needs, such as the follow-login setting, are set inside that
 * test. Network answers come from MtcPeer, which raises client callbacks by bridge name. Incoming
 * texts come from the sms helper, which packs a body into an SMS PDU and broadcasts it. Screen
 * changes are read through Host.next, and the tests treat its null result as proof that no new
 * screen opened.
 */
package com.chinamobile.cmi.jego.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Telephony;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.ui.activity.CountrySelectorActivity;
import com.chinamobile.cmi.jego.ui.activity.EmailRemindActivity;
import com.chinamobile.cmi.jego.ui.activity.ExperienceActivity;
import com.chinamobile.cmi.jego.ui.activity.FromworkSetActivity;
import com.chinamobile.cmi.jego.ui.activity.HomeGroupActivity;
import com.chinamobile.cmi.jego.ui.activity.RcsSyncActivity;
import com.chinamobile.cmi.jego.ui.activity.RegisterActivity;
import com.chinamobile.cmi.jego.ui.activity.ResetPasswordActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingUrlActivity;
import com.chinamobile.cmi.jego.ui.activity.ShutDownAndReLogin;
import com.chinamobile.cmi.jego.ui.activity.TipActivity;
import com.chinamobile.cmi.jego.ui.activity.VerificationCodeActivity;
import com.chinamobile.cmi.jego.ui.view.TipLayout;
import com.chinamobile.cmi.jego.ui.widget.CountryAdapter;
import com.chinamobile.cmi.jego.util.AndroidUtil;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;
import com.zenrimex.lemon.mtc.MtcRpg;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

/** The start, the tour, registration and login, and the logout paths. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * JUnit creates a new StartTest for every test method, so each test gets the app from its own
     * Host.fresh call.
     */
    private final Application app = Host.fresh();

    @After
    public void stop() {
        // Runs after every test, whether it passed or failed, as the counterpart of the Host.fresh
        // call in the field.
        Host.stop();
    }

    /** The launcher, the tour's button, then the register screen. */
    private Activity register() throws Exception {
        Host.launch();
        // The 1000 ms wait is the same one freshInstallRoutesToTourAndTourToRegister uses to get
        // from the launcher to TipActivity, so this only reaches the register screen on a first
        // start, while the tour still shows.
        return Host.tap(Host.next(1000), R.id.start_experience);
    }

    /**
     * The cast is unchecked, so the id must name a TextView or a subclass such as EditText that
     * the activity has inflated.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The SMS the operator sends: an SMS-DELIVER PDU in the GSM 7-bit alphabet (plain ASCII text). */
    private void sms(String body) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        // The header is fixed apart from its last byte, which is the body length in characters
        // (septets), not the number of packed bytes that follow.
        pdu.writeBytes(new byte[] {0x00, 0x04, 0x05, (byte) 0x81, 0x01, (byte) 0x80, (byte) 0xF6, 0x00, 0x00,
            0x52, 0x21, 0x51, 0x21, 0x00, 0x00, 0x00, (byte) body.length()});
        // acc holds the bits not yet written and bits counts them; each character adds 7 bits, and
        // each full octet is written low byte first.
        int bits = 0;
        int acc = 0;
        for (char c : body.toCharArray()) {
            acc |= (c & 0x7F) << bits;
            // For "ab": 'a' (0x61) sets acc to 0x61 and bits to 7, so nothing is written. 'b' adds
            // 0x62<<7, so acc becomes 0x3161 and bits 14. That writes 0x61 and leaves acc 0x31 and
            // bits 6.
            for (bits += 7; bits >= 8; bits -= 8, acc >>= 8) {
                pdu.write(acc & 0xFF);
            }
        }
        // Any bits left over form a final partial octet, such as the 0x31 in the "ab" example.
        if (bits > 0) {
            pdu.write(acc);
        }
        // The pdus extra holds one PDU per array entry, with the format given as 3GPP. Idling the
        // main looper lets the receivers run before the test reads the screen.
        app.sendBroadcast(new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[] {pdu.toByteArray()}).putExtra("format", "3gpp"));
        ShadowLooper.idleMainLooper();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Drags the pager one page width to the left, slowly. */
    private static void swipe(View view, int width) {
        // All events share one down time t and are spaced 100 ms apart, ending 2000 ms after the
        // down, so the drag is slow.
        long t = SystemClock.uptimeMillis();
        float x = width - 1;
        float y = 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // With a width of 480, x starts at 479 and drops by 47.8 per step, reaching 1 at step
            // 10, where the ACTION_UP is sent.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x - i * (width - 2) / 10f, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 1, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void freshInstallRoutesToTourAndTourToRegister() throws Exception {
        // On a fresh install the launcher is expected to finish itself and open the tour after its
        // delay.
        Activity logo = Host.launch();
        Activity tip = Host.next(1000);
        assertEquals(TipActivity.class, tip.getClass());
        assertTrue(logo.isFinishing());

        tip.findViewById(R.id.start_experience).performClick();
        assertEquals(RegisterActivity.class, Host.next(0).getClass());
        int version = AndroidUtil.getAppVersion(app);
        // Choosing the tour button stores the current app version under version_tip. The second
        // launch below relies on that value.
        assertEquals(version, app.getSharedPreferences("upload_config_flag", Context.MODE_PRIVATE)
                .getInt("version_tip", 0));
        // The tour was seen: the next start goes straight to the register screen.
        Host.launch();
        assertEquals(RegisterActivity.class, Host.next(1000).getClass());
    }

    @Test
    public void loggedInStartRoutesHome() throws Exception {
        // A user who already logged in is simulated by setting only the follow-login flag, with no
        // account signed up.
        ConfigurationManager.getInstance().setFollowLogin(true);
        Host.launch();
        assertEquals(HomeGroupActivity.class, Host.next(1000).getClass());
    }

    @Test
    public void tourSwipesPagesThenOpensRegister() throws Exception {
        Host.launch();
        TipActivity tip = (TipActivity) Host.next(1000);
        TipLayout pages = tip.findViewById(R.id.ScrollLayout);
        LinearLayout dots = tip.findViewById(R.id.llayout);
        int width = pages.getWidth();
        // The swipe moves by the laid-out width, so a zero width would drag nothing.
        assertTrue(width > 0);
        swipe(pages, width);
        // After one page the second dot is disabled and the first enabled again, so the disabled
        // dot marks the page being shown.
        assertFalse(dots.getChildAt(1).isEnabled());
        assertTrue(dots.getChildAt(0).isEnabled());
        swipe(pages, width);
        // Swiping from the middle page opens nothing; only swiping past the last page leaves the
        // tour.
        assertNull(Host.next(0));
        swipe(pages, width);
        assertEquals(RegisterActivity.class, Host.next(0).getClass());
        assertTrue(tip.isFinishing());
    }

    @Test
    public void registerConfirmsNumberAndOpensCodeScreen() throws Exception {
        Activity register = register();
        ((EditText) register.findViewById(R.id.register_phone_number)).setText("0061234567");
        // The terms box must be ticked first, because the submit button stays disabled until then.
        register.findViewById(R.id.termOfService).performClick();
        register.findViewById(R.id.verification_button).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("+852", text(confirm, R.id.country_code));
        assertEquals("61234567", text(confirm, R.id.reconfirmed_num));
        // The test only gets to the code screen by pressing the negative button twice, so on these
        // dialogs the negative button is the way forward.
        Host.press(Dialog.BUTTON_NEGATIVE);
        Host.press(Dialog.BUTTON_NEGATIVE);
        Activity code = Host.next(0);
        assertEquals(VerificationCodeActivity.class, code.getClass());
        assertEquals("A verification code was sent to +85261234567", text(code, R.id.notice));
        // The contacts permission is stored under the full international number, country code
        // followed by the stripped number.
        assertTrue(ConfigurationManager.getInstance().hasContactsPermission("+85261234567"));
        assertTrue(register.isFinishing());
    }

    @Test
    public void registerChecksTermsAndNumberAndShowsServerErrors() throws Exception {
        Activity register = register();
        View submit = register.findViewById(R.id.verification_button);
        assertFalse(submit.isEnabled());
        register.findViewById(R.id.termOfService).performClick();
        assertTrue(submit.isEnabled());

        ((EditText) register.findViewById(R.id.register_phone_number)).setText("12345");
        submit.performClick();
        assertEquals(app.getString(R.string.phoneNumber_min_length_error), Host.toast());
        ((EditText) register.findViewById(R.id.register_phone_number)).setText("000");
        submit.performClick();
        assertEquals(app.getString(R.string.invalid_number), Host.toast());

        // A server-busy result for the register-with-boss operation keeps the user on the register
        // screen and only shows a toast.
        MtcPeer.raise("rpgCbPostProvisionResult", MtcRpg.RPG_OP_TYPE_REGISTERWITHBOSS, MtcRpg.RPG_OP_SERVER_BUSY, "");
        assertNull(Host.next(0));
        assertEquals(app.getString(R.string.common_server_busy), Host.toast());

        Host.clickLink(register.findViewById(R.id.register_service));
        // The link's activity is read from the application's started-activity queue instead of
        // through Host.next.
        assertEquals(SettingUrlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void countryPickerReturnsTheChosenCountry() throws Exception {
        Activity register = register();
        register.findViewById(R.id.countryCode_layout).performClick();
        Intent pick = shadowOf(register).peekNextStartedActivityForResult().intent;
        CountrySelectorActivity selector = (CountrySelectorActivity) Host.next(0);
        ListView list = selector.findViewById(R.id.country_list_az_lv);
        int row = 0;
        // Separator rows are skipped so that the click lands on the first real country.
        while (((CountryAdapter.ListBuddy) list.getAdapter().getItem(row)).isSeparator) {
            row++;
        }
        list.performItemClick(null, row, 0);
        assertTrue(selector.isFinishing());
        Intent result = shadowOf(selector).getResultIntent();
        // The selector's result is handed back by hand, because Robolectric does not pass activity
        // results between activities on its own.
        shadowOf(register).receiveResult(pick, shadowOf(selector).getResultCode(), result);
        assertEquals(result.getStringExtra("loginlogic_country_code"), text(register, R.id.countrycode_tv));
        assertEquals(result.getStringExtra("loginlogic_country_name"), text(register, R.id.countryname_tv));
    }

    @Test
    public void longPressOpensEngineeringSettingsThatSaveOnLeave() throws Exception {
        Activity register = register();
        // The engineering settings open only from a long press on this view.
        register.findViewById(R.id.longonclick).performLongClick();
        Activity settings = Host.next(0);
        assertEquals(FromworkSetActivity.class, settings.getClass());
        assertTrue(settings.findViewById(R.id.custom_parameter_ll).isShown());
        ((EditText) settings.findViewById(R.id.dm_ser_addr)).setText("127.0.0.1");
        View voip = settings.findViewById(R.id.voip_ct);
        // The module at index 1 of the current UI framework type is the one the voip control
        // toggles, as the assertion below checks.
        boolean was = ConfigurationManager.getInstance().getRcsModuleByFrameworkType(
                ConfigurationManager.getInstance().getUiRcsFrameworkType(), 1);
        voip.performClick();
        assertEquals(!was, ConfigurationManager.getInstance().getRcsModuleByFrameworkType(
                ConfigurationManager.getInstance().getUiRcsFrameworkType(), 1));
        settings.finish();
        // The DM address is written only once the settings screen has been finished and the looper
        // moved on, so it is checked after this call.
        Host.next(0);
        assertEquals("127.0.0.1", ConfigurationManager.getInstance().getDmServerAddress());
    }

    @Test
    public void codeFromSmsFillsInAndLogsNewUserIn() throws Exception {
        Activity code = Host.codeScreen(register(), "61000001");
        // The server-side code for the number is looked up under the country code joined to the
        // number.
        String sent = MtcPeer.verifyCode("+852", "61000001");
        // The screen fills in the code from the text of the message, with no tap needed.
        sms("Your Jego code is " + sent);
        assertEquals(sent, text(code, R.id.verification_code));
        code.findViewById(R.id.verification_button).performClick();
        // A new user lands on ExperienceActivity; the 10 s limit leaves room for the login
        // callbacks to arrive.
        assertEquals(ExperienceActivity.class, Host.nextWithin(10000).getClass());
        assertTrue(ConfigurationManager.isHasLogined());
        assertTrue(ConfigurationManager.getInstance().isFollowLogin());
        assertEquals("+852", SharedPrefenceUtil.getString(
                app.getSharedPreferences("areacode", Context.MODE_PRIVATE), "loginCountry", null));
    }

    @Test
    public void codeScreenRejectsWrongCodeAndOffersNewCodeAfterCountdown() throws Exception {
        Activity code = Host.codeScreen(register(), "61000002");
        // With an empty field the code is rejected on the spot with a local error message.
        code.findViewById(R.id.verification_button).performClick();
        assertEquals(app.getString(R.string.common_verification_code_error), Host.toast());
        ((EditText) code.findViewById(R.id.verification_code)).setText("1");
        code.findViewById(R.id.verification_button).performClick();
        // A wrong code is sent off and refused: after 3 s no screen has opened, the incorrect-code
        // message shows and the user stays logged out.
        assertNull(Host.next(3000));
        assertEquals(app.getString(R.string.common_verification_code_incorrect), Host.toast());
        assertFalse(ConfigurationManager.isHasLogined());

        TextView resend = code.findViewById(R.id.verification_code_explain2);
        View cancel = code.findViewById(R.id.verification_cancel);
        // After a full 60 s the countdown text reads 0 seconds, and that text is the link that
        // asks for a new code.
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertEquals("No code yet? In 0 seconds you can request a new one.", resend.getText().toString());
        Host.clickLink(resend);
        // Asking for a new code restarts the countdown at 60 and disables cancel until it runs out
        // again.
        assertFalse(cancel.isEnabled());
        assertNull(Host.next(100));
        assertEquals("No code yet? In 60 seconds you can request a new one.", resend.getText().toString());

        // 61 s passes the new 60 s countdown, which enables cancel again.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(cancel.isEnabled());
        cancel.performClick();
        Activity register = Host.next(0);
        assertEquals(RegisterActivity.class, register.getClass());
        // Cancelling goes back to the register screen with the number already filled in.
        assertEquals("61000002", text(register, R.id.register_phone_number));
    }

    @Test
    public void emailStepRegistersWithAnAddress() throws Exception {
        Host.codeScreen(register(), "61000003");
        // Result code 412 for register-with-boss sends the user to the email step instead of
        // logging them in.
        MtcPeer.raise("rpgCbPostProvisionResult", MtcRpg.RPG_OP_TYPE_REGISTERWITHBOSS, 412, "");
        Activity email = Host.next(0);
        assertEquals(EmailRemindActivity.class, email.getClass());
        email.findViewById(R.id.verification_email_button).performClick();
        assertEquals(app.getString(R.string.common_email_address_error), Host.toast());
        ((EditText) email.findViewById(R.id.verification_input_email)).setText("user@mail.example");
        email.findViewById(R.id.verification_email_button).performClick();
        assertEquals(ExperienceActivity.class, Host.nextWithin(10000).getClass());
        assertTrue(ConfigurationManager.isHasLogined());
    }

    @Test
    public void logInNowOpensHomeAndReturningUserGoesStraightHome() throws Exception {
        Activity experience = Host.signUp("61000004");
        experience.findViewById(R.id.login_button).performClick();
        assertEquals(HomeGroupActivity.class, Host.next(0).getClass());
        assertTrue(ConfigurationManager.getInstance().isEnterHomeGroupAct());
        // Opening home after login also schedules an alarm.
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        // Registering the same number a second time, as a returning user, goes straight to home
        // and skips ExperienceActivity.
        Activity code = Host.codeScreen(Host.start(new Intent(app, RegisterActivity.class)), "61000004");
        ((EditText) code.findViewById(R.id.verification_code)).setText(MtcPeer.verifyCode("+852", "61000004"));
        code.findViewById(R.id.verification_button).performClick();
        assertEquals(HomeGroupActivity.class, Host.nextWithin(10000).getClass());
    }

    @Test
    public void resetPasswordChecksInputThenOpensCodeScreen() throws Exception {
        Activity reset = Host.start(new Intent(app, ResetPasswordActivity.class));
        ((EditText) reset.findViewById(R.id.reset_phone_number)).setText("61000005");
        ((EditText) reset.findViewById(R.id.reset_new_pwd)).setText("secret1");
        ((EditText) reset.findViewById(R.id.reset_confirm_password)).setText("secret2");
        reset.findViewById(R.id.reset_verification_button).performClick();
        // Passwords that differ are caught before any dialog opens.
        assertEquals(app.getString(R.string.common_confirmPassword_error), ShadowToast.getTextOfLatestToast());

        ((EditText) reset.findViewById(R.id.reset_confirm_password)).setText("secret1");
        reset.findViewById(R.id.reset_verification_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Activity code = Host.next(0);
        assertEquals(VerificationCodeActivity.class, code.getClass());
        assertEquals("61000005", code.getIntent().getStringExtra("reset_user_name"));
        assertEquals("secret1", code.getIntent().getStringExtra("reset_user_password"));
    }

    @Test
    public void resetPasswordAcceptsTheSameSpacedPasswordTwice() throws Exception {
        Activity reset = Host.start(new Intent(app, ResetPasswordActivity.class));
        ((EditText) reset.findViewById(R.id.reset_phone_number)).setText("61000005");
        ((EditText) reset.findViewById(R.id.reset_new_pwd)).setText("secret1 ");
        ((EditText) reset.findViewById(R.id.reset_confirm_password)).setText("secret1 ");
        reset.findViewById(R.id.reset_verification_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        Activity code = Host.next(0);
        assertEquals(VerificationCodeActivity.class, code.getClass());
        // The password is passed on exactly as typed, trailing space included, with no trimming.
        assertEquals("secret1 ", code.getIntent().getStringExtra("reset_user_password"));
    }

    @Test
    public void reloginLogsTheStoredAccountInAgain() throws Exception {
        Host.signUp("61000006");
        String account = ClientManager.getInstance().getCurrentContext().getAccount();
        ConfigurationManager.setHasLogined(false);
        // The state is set to logged out and logging in before the relogin screen starts.
        RCSService.isLogining = true;
        Activity relogin = Host.start(new Intent(app, ShutDownAndReLogin.class));
        assertEquals(app.getString(R.string.login_retry), text(relogin, R.id.show_progress_txt));
        // After 1 s no new screen has opened, the logging-in flag is cleared, and the account
        // stored by signUp is logged in again.
        assertNull(Host.next(1000));
        assertFalse(RCSService.isLogining);
        assertTrue(ConfigurationManager.isHasLogined());
        assertEquals(account, ClientManager.getInstance().getCurrentContext().getAccount());
        assertTrue(relogin.isFinishing());
    }

    @Test
    public void firstLoginSyncPromptLeadsHomeOnce() throws Exception {
        Host.signUp("61000007");
        Host.start(new Intent(app, RcsSyncActivity.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        assertEquals(HomeGroupActivity.class, Host.next(0).getClass());
        // This account has synced: the next time the screen goes home without asking.
        Dialog prompt = ShadowDialog.getLatestDialog();
        Host.start(new Intent(app, RcsSyncActivity.class));
        // The latest dialog is still the earlier one, which proves that no new prompt was shown
        // for an account that has already synced.
        assertEquals(prompt, ShadowDialog.getLatestDialog());
        assertEquals(HomeGroupActivity.class, Host.next(0).getClass());
    }

    @Test
    public void forcedLogoutAsksToChangeAccount() throws Exception {
        Activity experience = Host.signUp("61000008");
        // Raising the restrain callback with 30 opens the "logged in elsewhere" dialog once the
        // looper runs.
        MtcPeer.raise("cliCbRestrainOperation", 30);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.login_land_others), text(dialog, R.id.message));
        Host.press(Dialog.BUTTON_NEUTRAL);
        assertEquals(RegisterActivity.class, Host.next(0).getClass());
        assertTrue(experience.isFinishing());
        // Changing account finishes the current screen, opens registration and clears the
        // follow-login flag, so the next start does not go home.
        assertFalse(ConfigurationManager.getInstance().isFollowLogin());
    }
}
