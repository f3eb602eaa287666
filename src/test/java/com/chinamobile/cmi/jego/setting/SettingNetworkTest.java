/*
 * Exercises the password, call forwarding and caller id screens under Robolectric. MtcPeer seeds
 * the operator-side data (forward entries, caller id numbers) and raises late results. Host opens
 * screens from the settings tab and reads back text, toasts and dialogs. Each scenario opens a
 * screen empty, backs out, seeds MtcPeer, and reopens. A change is committed, and the screen is
 * opened a third time to check that the change is held on the operator side.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.ui.activity.ChangePasswordActivity;
import com.chinamobile.cmi.jego.ui.activity.MyProfileActivity;
import com.chinamobile.cmi.jego.ui.activity.RegisterActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingActivity_RCS;
import com.chinamobile.cmi.jego.ui.activity.SettingCallForwordActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingCallerDisplayActivity;
import com.chinamobile.cmi.jego.ui.view.SettingItemView;
import com.chinamobile.cmi.jego.ui.view.SettingRadioItemView;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The settings that live on the operator's servers: password, call forwarding, caller id. */
@RunWith(RobolectricTestRunner.class)
public class SettingNetworkTest {

    /**
     * The country code 86 joined to the login number; the profile and success dialog are expected
     * to show it this way.
     */
    private static final String ACCOUNT = "8613800000001";

    private final Application app = Host.fresh();

    @After
    public void stop() {
        Host.stop();
    }

    /**
     * Fills all three password fields and submits. It then idles the main looper, so the toast or
     * dialog that the submit posts exists before the caller asserts on it.
     */
    private static void fill(Activity screen, String old, String pwd, String confirm) {
        ((EditText) screen.findViewById(R.id.changePassword_old_password)).setText(old);
        ((EditText) screen.findViewById(R.id.changePassword_new_password)).setText(pwd);
        ((EditText) screen.findViewById(R.id.changePassword_confirm_password)).setText(confirm);
        screen.findViewById(R.id.changePassword_submit).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** My profile shows the account; a new password is refused, then changed, which changes account. */
    @Test
    public void changePassword() throws Exception {
        String password = Host.login("86", "CN", "13800000001");
        Activity profile = Host.tap(Host.startTab(new Intent(app, SettingActivity_RCS.class)), R.id.setting_my_profile);
        assertTrue(profile instanceof MyProfileActivity);
        assertTrue(Host.text(profile).contains("Change password\n" + ACCOUNT));
        Activity change = Host.tap(profile, R.id.my_profile_change_password);
        assertTrue(change instanceof ChangePasswordActivity);

        // "abc" has 3 characters, below the 6 minimum. Both new fields match, so only the length
        // check can fail.
        fill(change, password, "abc", "abc");
        assertEquals("The password must be 6 to 16 characters", ShadowToast.getTextOfLatestToast());
        // Both values are 9 characters, within 6 to 16, but they differ in the last character, so
        // the mismatch message is expected.
        fill(change, password, "newpass34", "newpass35");
        assertEquals("The two passwords do not match", ShadowToast.getTextOfLatestToast());
        // Length and match both pass here, so the wrong old password reaches the server and comes
        // back as a dialog with an OK button.
        fill(change, "wrong123", "newpass34", "newpass34");
        assertEquals("The old password is not correct\nOK\n", Host.dialog());
        fill(change, password, "newpass34", "newpass34");
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The password of " + ACCOUNT + " has been changed.", shadowOf(done).getMessage());
        // Confirming the success dialog signs the user out of this account; the next screen
        // started must be registration.
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(0);
        assertTrue(Host.next(0) instanceof RegisterActivity);
    }

    /** No forwarding on the network, then two numbers (statuses 2 and -1 are not shown); one turned on. */
    @Test
    public void callForwarding() throws Exception {
        Host.login("86", "CN", "13800000001");
        Activity tab = Host.startTab(new Intent(app, SettingActivity_RCS.class));
        Activity forward = Host.tap(tab, R.id.forward_setting);
        assertTrue(forward instanceof SettingCallForwordActivity);
        assertTrue(Host.text(forward).contains("Call forwarding is set up on your account page. Open account page"));
        Host.back(forward);

        // Four entries with statuses 1, 3, 2 and -1. Statuses 2 and -1 are hidden, so 4 − 2 = 2
        // rows remain. The status-1 entry comes first and unchecked, and the status-3 entry second
        // and checked.
        MtcPeer.cfd("tel:+8613900000002", 1);
        MtcPeer.cfd("tel:+8613900000003", 3);
        MtcPeer.cfd("tel:+8613900000004", 2);
        MtcPeer.cfd("tel:+8613900000005", -1);
        forward = Host.tap(tab, R.id.forward_setting);
        ViewGroup rows = forward.findViewById(R.id.call_forward_list);
        assertEquals(2, rows.getChildCount());
        SettingItemView first = (SettingItemView) rows.getChildAt(0);
        // The row drops the "tel:" scheme, so "tel:+8613900000002" shows as "+8613900000002".
        assertEquals("+8613900000002", first.getText().toString());
        assertFalse(first.isChecked());
        assertTrue(((SettingItemView) rows.getChildAt(1)).isChecked());
        View commit = forward.findViewById(R.id.call_forward_commit);
        // Commit stays hidden until a row is changed; clicking the first row makes it visible.
        assertEquals(View.GONE, commit.getVisibility());
        first.performClick();
        assertEquals(View.VISIBLE, commit.getVisibility());
        commit.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Done", Host.toast());
        // After a successful commit, the button hides again until the next change.
        assertEquals(View.GONE, commit.getVisibility());
        Host.back(forward);

        forward = Host.tap(tab, R.id.forward_setting);
        rows = forward.findViewById(R.id.call_forward_list);
        // On reopening, the first row reads checked, so the commit was stored with MtcPeer and not
        // only on the screen.
        assertTrue(((SettingItemView) rows.getChildAt(0)).isChecked());
    }

    /** No caller-id numbers, then two; the one chosen becomes the number shown; a late answer is ignored. */
    @Test
    public void callerDisplay() throws Exception {
        Host.login("86", "CN", "13800000001");
        Activity tab = Host.startTab(new Intent(app, SettingActivity_RCS.class));
        Activity display = Host.tap(tab, R.id.one_card_setting);
        assertTrue(display instanceof SettingCallerDisplayActivity);
        assertTrue(Host.text(display).contains("No numbers yet"));
        Host.back(display);

        // Seeded after the empty screen was closed, so the reopened screen lists both numbers in
        // the order given.
        MtcPeer.clng("tel:+8613900000006");
        MtcPeer.clng("tel:+8613900000007");
        display = Host.tap(tab, R.id.one_card_setting);
        ViewGroup rows = display.findViewById(R.id.caller_display_list);
        assertEquals(2, rows.getChildCount());
        // Chooses the second number; nothing is sent until commit is clicked.
        rows.getChildAt(1).performClick();
        display.findViewById(R.id.setting_caller_display_commit).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Done", Host.toast());
        // An error result raised after the Done toast must not close the screen.
        MtcPeer.raise("rpgCbPostProvisionResult", 3, 503, "");
        ShadowLooper.idleMainLooper();
        assertFalse(display.isFinishing());
        Host.back(display);

        display = Host.tap(tab, R.id.one_card_setting);
        rows = display.findViewById(R.id.caller_display_list);
        // The reopened screen marks the chosen second number and clears the first, so the choice
        // was stored.
        assertTrue(((SettingRadioItemView) rows.getChildAt(1)).isChecked());
        assertFalse(((SettingRadioItemView) rows.getChildAt(0)).isChecked());
    }
}
