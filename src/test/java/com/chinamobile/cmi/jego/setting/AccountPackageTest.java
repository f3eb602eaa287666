/*
 * Drives the account manager, package list and package detail screens under Robolectric. MtcPeer
 * supplies the operator's answers and raises its callbacks, and Host opens screens, taps views and
 * reads their text back. Each test logs in, reaches a screen from the settings tab or by explicit
 * intent, then raises a result or error. It idles the main looper so posted work runs, and only
 * then asserts on the rendered text. Name-ascending order runs accountManagerFromUnpaid, then
 * catalogueAndPackageDetail, then myPlanAndBalance, so the unpaid checks come before any test
 * hands MtcPeer a plan.
 */
package com.chinamobile.cmi.jego.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.ui.activity.SettingAccountManagerActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingActivity_RCS;
import com.chinamobile.cmi.jego.ui.activity.SettingAccountPackageActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingPackageListActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingUrlActivity;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.Map;

/**
 * Account manager, package list and package detail, against the operator's billing stand-in, which answers
 * unpaid until a test buys a plan or tops up. The stand-in keeps what a test gave it, so the unpaid case runs first.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountPackageTest {

    /**
     * The country code 86 joined to the number 13800000001 that every test logs in with; screens
     * are expected to show it in this form.
     */
    private static final String ACCOUNT = "8613800000001";

    /**
     * JUnit builds a new instance for each test, so each test gets the application that Host.fresh
     * returns at that point.
     */
    private final Application app = Host.fresh();

    @After
    public void stop() {
        // Runs after every test, including failed ones, pairing with the Host.fresh call in the
        // field initializer.
        Host.stop();
    }

    /** Unpaid (no plan, zero balance) with the recharge page; offline; a late server error; then a plan. */
    @Test
    public void accountManagerFromUnpaid() throws Exception {
        Host.login("86", "CN", "13800000001");
        // Raised before any settings screen is opened, so the IAP address is already set when the
        // account manager first builds.
        MtcPeer.raise("dmCbParmChanged", "./HuaweiExt/Common/AndroidIAPURL", "127.0.0.1/iap");
        Activity tab = Host.startTab(new Intent(app, SettingActivity_RCS.class));
        Activity manager = Host.tap(tab, R.id.setting_account_manager);
        assertTrue(manager instanceof SettingAccountManagerActivity);
        String text = Host.text(manager);
        // With no plan and zero balance, the paid credit row reads 0, directly after the pointer
        // to the plans page.
        assertTrue(text, text.contains("Your plan details are on the plans page.\nPaid credit\n0\n"));
        assertTrue(text, text.contains("Free credit\n0\n"));
        Host.clickLink(manager.findViewById(R.id.setting_my_package_info));
        // The activity started by the link click; it must be the URL screen showing the prices
        // page.
        Activity web = Host.next(100);
        assertTrue(web instanceof SettingUrlActivity);
        assertTrue(Host.text(web).contains("Prices and plans"));

        Host.back(web);
        Host.back(manager);
        // Raised before the manager is reopened, so the screen starts without a network and shows
        // the offline message.
        MtcPeer.raise("cliCbRestrainOperation", 27);
        manager = Host.tap(tab, R.id.setting_account_manager);
        assertTrue(Host.text(manager).contains("No network connection. Please try again later."));
        // The error result is raised while operations are still restrained. The failure text is
        // only checked after resuming and idling the looper.
        MtcPeer.raise("rpgCbPostProvisionResult", 8, 900, "");
        MtcPeer.raise("cliCbResumeOperation");
        ShadowLooper.idleMainLooper();
        assertTrue(Host.text(manager).contains("Could not load your plan"));

        // The plan is only read when requery is clicked. The expected text puts the map values
        // around the single row: name, row label, row value, then the note.
        MtcPeer.userPackage(Map.of(13, "Gold", 14, "Fair use applies"),
                Collections.singletonList(new String[] {"Minutes", "100"}),
                Collections.<String[]>emptyList());
        // Requery asks again in place, without reopening the screen; the idle lets the new answer
        // render.
        manager.findViewById(R.id.setting_account_requery).performClick();
        ShadowLooper.idleMainLooper();
        text = Host.text(manager);
        assertTrue(text, text.contains("Gold\nMinutes\n100\nFair use applies\n"));
    }

    /** The empty catalogue, a server error, then a plan offered and opened. */
    @Test
    public void catalogueAndPackageDetail() throws Exception {
        Host.login("86", "CN", "13800000001");
        Activity manager = Host.tap(Host.startTab(new Intent(app, SettingActivity_RCS.class)), R.id.setting_account_manager);
        Activity list = Host.tap(manager, R.id.setting_introduce_info);
        assertTrue(list instanceof SettingPackageListActivity);
        ListView rows = list.findViewById(R.id.package_listview);
        // With no answer yet from the server, the list has no adapter at all, rather than an empty
        // one.
        assertNull(rows.getAdapter());
        // A server error while the catalogue loads finishes the list screen instead of leaving it
        // empty.
        MtcPeer.raise("rpgCbPostProvisionResult", 10, 503, "");
        ShadowLooper.idleMainLooper();
        assertTrue(list.isFinishing());
        Host.next(0);

        // Offered before the list is reopened, so the new screen's request finds this plan.
        MtcPeer.offerPackage(Map.of(1, "P7", 2, "Silver", 3, "100 minutes a month", 10, "3", 11, "2"));
        list = Host.tap(manager, R.id.setting_introduce_info);
        rows = list.findViewById(R.id.package_listview);
        assertTrue(Host.text(list).contains("Silver"));
        // Clicks the last row, where the offered plan is expected: position getCount() - 1, which
        // is 0 when the list has one row.
        rows.performItemClick(rows.getChildAt(rows.getCount() - 1), rows.getCount() - 1, 0);
        Activity detail = Host.next(100);
        assertTrue(detail instanceof SettingAccountPackageActivity);
        String text = Host.text(detail);
        // The expected Period line is "3Month", with the number and unit word joined without a
        // space.
        assertTrue(text, text.contains("Plan code\nP7\nPlan name\nSilver\nDetails\n100 minutes a month\nPeriod\n3Month\n"));
    }

    /** Opened for the current balance and for the user's plan (explicit intents, as nothing in the app sends them). */
    @Test
    public void myPlanAndBalance() throws Exception {
        Host.login("86", "CN", "13800000001");
        // Of the four values given, only the first one appears on the balance view asserted below.
        MtcPeer.balance("12.50", "2031-01-01", "3", "2031-02-01");
        Intent balance = new Intent(app, SettingAccountPackageActivity.class)
                .putExtra("FROM_ACTIVITY", R.string.setting_package_last_money);
        Activity detail = Host.start(balance);
        // The Back label is stripped so the comparison covers the balance rows alone, with nothing
        // else on the screen.
        assertEquals("Balance\n12.50\n", Host.text(detail).replace("Back\n", ""));
        Host.back(detail);

        MtcPeer.userPackage(Map.of(0, "Active", 3, "Calls abroad", 4, ACCOUNT, 6, "2030-01-01",
                7, "2030-12-31", 10, "1", 11, "4", 12, "1"), Collections.<String[]>emptyList(), Collections.<String[]>emptyList());
        // Copies the component and extras of the balance intent, then overwrites FROM_ACTIVITY to
        // ask for the plan view.
        Intent plan = new Intent(balance).putExtra("FROM_ACTIVITY", R.string.setting_my_package);
        detail = Host.start(plan);
        // The plan answer is delivered through the looper, so the text is read only after idling.
        ShadowLooper.idleMainLooper();
        String text = Host.text(detail);
        assertTrue(text, text.contains("Status\nActive\nDescription\nCalls abroad\nRented number\n" + ACCOUNT));
        Host.back(detail);

        detail = Host.start(plan);
        // A server error arriving after the plan view opens finishes the screen, as it does for
        // the package list.
        MtcPeer.raise("rpgCbPostProvisionResult", 8, 464, "");
        ShadowLooper.idleMainLooper();
        assertTrue(detail.isFinishing());
    }
}
