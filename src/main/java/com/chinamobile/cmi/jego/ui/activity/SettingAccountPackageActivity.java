/*
 * Shows one of three account screens: the current balance, the user's own package, or a package
 * introduction passed in by the caller. setTitle reads the FROM_ACTIVITY extra to set the
 * isNeedConnection and isMyPackageDetail flags, so it must run before initData. In the two query
 * modes, initData registers a broadcast receiver, starts an asynchronous MtcRpg query and shows a
 * progress dialog. The receiver then dismisses the dialog and either pulls results through
 * getMyPackagesData or getData, or reports the error code. In introduction mode, the
 * AccountPackageInfo comes from the intent and is drawn straight away by setPackageDetailData.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.AccountPackageInfo;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcRpg;

public class SettingAccountPackageActivity extends SkinableActivity implements
        View.OnClickListener {

    private static final String TAG = "SettingAccountPackageActivity";

    /**
     * Closes the screen; wired in onCreate after all views are bound.
     */
    private Button cancleButton;
    private TextView packageDetailTitle;
    private LinearLayout currentMoneyLayout;
    private LinearLayout packageDetailLayout;
    private TextView packageCurrentMoney;
    private BroadcastReceiver accountPackageReceiver;
    /**
     * Boxed flag that auto-unboxes in initData and the dialog key listener; true only for the
     * balance and my-package modes, which query MtcRpg and wait for a broadcast.
     */
    private Boolean isNeedConnection = false;
    /**
     * Reassigned for every inflated detail row, so after drawing it points at the last row only.
     */
    private LinearLayout accountPackageLayout;
    /**
     * In introduction mode this is read from the intent; in my-package mode it stays null until
     * getMyPackagesData fills it from query results.
     */
    private AccountPackageInfo packageInfo;
    private TextView noPackagesText;
    private TextView accountPackageName;
    private TextView packageDetailText;

    private boolean isMyPackageDetail = false; // 如果显示的详情是 “我的套餐”
    /**
     * Created only in query mode, so it stays null in introduction mode; onDestroy checks for
     * that.
     */
    private RCSProgressDialog mDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before setTitle, which writes into packageDetailTitle.
        setContentView(R.layout.setting_account_package);
        initView();
        setTitle();
        initData();
        cancleButton.setOnClickListener(this);
    }

    private void initView() {
        cancleButton = (Button) findViewById(R.id.account_manager_cancel);
        packageDetailTitle = (TextView) findViewById(R.id.package_detail_title);
        currentMoneyLayout = (LinearLayout) findViewById(R.id.package_current_money_layout);
        packageDetailLayout = (LinearLayout) findViewById(R.id.package_detail_layout);
        packageCurrentMoney = (TextView) findViewById(R.id.package_current_money);
        noPackagesText = (TextView) findViewById(R.id.no_packages_text);
    }

    private void setTitle() {
        // The extra carries a string resource id that both selects the mode and becomes the title
        // text. With 0 or an unknown id both flags stay false, so initData falls through to
        // introduction mode.
        int title = getIntent().getIntExtra("FROM_ACTIVITY",
                0);
        if (title != 0) {
            switch (title) {
            case R.string.setting_package_last_money:
                isNeedConnection = true;
                isMyPackageDetail = false;
                break;
            case R.string.setting_my_package:
                isNeedConnection = true;
                isMyPackageDetail = true;
                break;
            case R.string.setting_package_introduce:
                isNeedConnection = false;
                isMyPackageDetail = false;
                break;
            default:
                break;
            }
            packageDetailTitle.setText(title);
        }
    }

    private void initData() {
        // Relies on setTitle having already set the flags.
        if (isNeedConnection) {
            // Registered before the query starts, so a result broadcast sent soon after the call
            // still reaches the receiver.
            initReceiver();
            String countryCode = ConfigurationManager.getInstance()
                    .getCountryCode();
            // Stays empty if the stored account is empty or shorter than the country code.
            String account = "";
            String tempAccount = ContactManager.getInstance().getMyAccount();
            if (!StringUtil.isEmpty(tempAccount)) {
                if (tempAccount.length() >= countryCode.length()) {
                    // Drops as many leading characters as the country code has, without checking
                    // that they match. With a two-character code and a 13-character account, the
                    // query uses the last 11 characters.
                    account = tempAccount.substring(countryCode.length());
                }
            }

            int status = 0;
            if (isMyPackageDetail) { // 显示“我的套餐”的View，queryuserPackage
                // Each query mode hides the layout that belongs to the other mode.
                currentMoneyLayout.setVisibility(View.GONE);
                status = MtcRpg.queryUserPackages(countryCode, account);
            } else { // 显示“当月余额”的View
                packageDetailLayout.setVisibility(View.GONE);
                status = MtcRpg.queryBalance(countryCode, account);
            }
            // Shown before the status check so mDialog exists both for the immediate failure path
            // and for the receiver, which dismisses it unconditionally.
            showProgressDialog();
            // A status of 1 is an immediate failure; the log text labels it ZFAILED even when the
            // package query was the one called. Any other status leaves the dialog up until the
            // receiver answers.
            if (status == 1) {
                LoggerUtil.d("REG", TAG, "initData()",
                        "MtcRpg.queryBalance return ZFAILED");
                mDialog.dismiss();
                Toast toast = RCSToast.makeText(getApplicationContext(),
                        R.string.common_unknown_error, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                toast.show();
                finish();
            }
        } else { // 显示“套餐介绍”的View
            // 隐藏“当月余额”
            currentMoneyLayout.setVisibility(View.GONE);
            // 从上个Activity中取得相应数据
            Bundle bundle = getIntent().getBundleExtra(
                    "ACCOUNT_BUNDLE_PACKAGEINFO");
            // The caller is expected to put the serialized package under ACCOUNT_PACKAGEINFO
            // inside the ACCOUNT_BUNDLE_PACKAGEINFO bundle extra.
            packageInfo = (AccountPackageInfo) bundle
                    .getSerializable("ACCOUNT_PACKAGEINFO");
            if (packageInfo != null) {
                // 显示具体信息
                if (!StringUtil.isEmpty(packageInfo.getPackageName())) {
                    // The package name replaces any title that setTitle already set from the
                    // resource id.
                    packageDetailTitle.setText(packageInfo.getPackageName());
                }
                setPackageDetailData();
            }
        }
    }

    /**
     * Inflates one label/value row per field into packageDetailLayout, choosing the five
     * my-package fields or the four introduction fields from isMyPackageDetail.
     */
    private void setPackageDetailData() {
        if (isMyPackageDetail) {
            // 我的套餐
            int[] detailNameString = new int[] {
                    R.string.setting_package_status,
                    R.string.setting_package_desc,
                    R.string.setting_package_bangding_number,
                    R.string.setting_package_eff_date,
                    R.string.setting_package_exp_date };
            // Kept parallel to detailNameString: entry i of each array forms one row.
            String[] detailTextString = new String[] {
                    packageInfo.getPackageStatus(),
                    packageInfo.getPackageDesc(),
                    packageInfo.getPackageBindingMSISDN(),
                    packageInfo.getPackageEffectiveDate(),
                    packageInfo.getPackageExpiryDate() };
            if (!StringUtil.isEmpty(packageInfo.getPackageBindingdnType())) {
                // The binding type is parsed as an integer; a value of 1 relabels the third row as
                // a rented number instead of a bound number.
                if (Integer.parseInt(packageInfo.getPackageBindingdnType()) == 1) {
                	detailNameString[2] = R.string.setting_package_rent_number;
                }
            }
            for (int i = 0; i < detailNameString.length; i++) {
                View detailItemView = LayoutInflater.from(this).inflate(
                        R.layout.package_detail_item, null);
                accountPackageLayout = (LinearLayout) detailItemView
                        .findViewById(R.id.account_package_detail_layout);
                accountPackageName = (TextView) detailItemView
                        .findViewById(R.id.account_package_item_name);
                packageDetailText = (TextView) detailItemView
                        .findViewById(R.id.account_package_item_text);
                accountPackageName.setText(detailNameString[i]);
                if (i == 0) {
                    // Only the status row is translated: Active, Suspended and Pending map to
                    // localized strings, and any other value is shown as received.
                    if (detailTextString[i].equals("Active")) {
                        detailTextString[i] = getString(R.string.setting_package_status_one);
                    } else if (detailTextString[i].equals("Suspended")) {
                        detailTextString[i] = getString(R.string.setting_package_status_two);
        			}else if(detailTextString[i].equals("Pending")) {
        				detailTextString[i] = getString(R.string.setting_package_status_three);
        			}
                }
                packageDetailText.setText(detailTextString[i]);
                // Backgrounds group the rows visually. Rows 0 and 2 get the single-item
                // background, and rows 1 and 4 get the bottom background plus a 15-pixel bottom
                // margin, which makes a gap after row 1 and after row 4.
                if (i == 0 || i == 2) {
                    accountPackageLayout
                            .setBackgroundResource(R.drawable.d_settings_itembg_single_an);
                }
                if (i == 1 || i == 4) {
                    accountPackageLayout
                            .setBackgroundResource(R.drawable.d_settings_itembg_down_an);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    params.bottomMargin = 15;
                    accountPackageLayout.setLayoutParams(params);
                }
                packageDetailLayout.addView(detailItemView);
            }
        } else {
            // 套餐详情

            int[] detailNameString = new int[] {
                    R.string.setting_package_code, R.string.setting_package_name,
                    R.string.setting_package_detail_text,
                    R.string.setting_package_period };
            // The validity unit is 1-based and must be 1 to 4, so it lines up with
            // packagePeriodType after the decrement. For example, unit "2" gives index 1, the
            // month string.
            int index = Integer.parseInt(packageInfo.getPackageValidityUnit());
            index--;
            int[] packagePeriodType = new int[] {
                    R.string.setting_package_period_day,
                    R.string.setting_package_period_month,
                    R.string.setting_package_period_quarter,
                    R.string.setting_package_period_year };
            // The period row joins the raw period number with the unit text, so period "3" with
            // unit "2" shows 3 followed by the month string.
            String[] detailTextString = new String[] {
                    packageInfo.getPackageCode(),
                    packageInfo.getPackageName(),
                    packageInfo.getPackageDesc(),
                    packageInfo.getPackageValidityPeriod()
                            + getText(packagePeriodType[index]) };
            for (int i = 0; i < detailNameString.length; i++) {
                View detailItemView = LayoutInflater.from(this).inflate(
                        R.layout.package_detail_item, null);
                accountPackageLayout = (LinearLayout) detailItemView
                        .findViewById(R.id.account_package_detail_layout);
                accountPackageName = (TextView) detailItemView
                        .findViewById(R.id.account_package_item_name);
                packageDetailText = (TextView) detailItemView
                        .findViewById(R.id.account_package_item_text);
                accountPackageName.setText(detailNameString[i]);
                packageDetailText.setText(detailTextString[i]);
                // Row 0 gets the single background and row 3 the bottom background; rows 1 and 2
                // keep the layout's default.
                if (i == 0) {
                    accountPackageLayout
                            .setBackgroundResource(R.drawable.d_settings_itembg_single_an);
                }
                if (i == 3) {
                    accountPackageLayout
                            .setBackgroundResource(R.drawable.d_settings_itembg_down_an);
                }
                packageDetailLayout.addView(detailItemView);
            }
        }
    }

    private void initReceiver() {
        accountPackageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the code defaults to 1 and is handled as an unknown failure.
                int statuCode = intent.getIntExtra(
                        "PACKAGE_ERROR_CODE", 1);
                String action = intent.getAction();
                // Dismissed before any branch, because every outcome either fills the screen or
                // ends it.
                mDialog.dismiss();
                switch (statuCode) {
                case 1:
                    Toast toast = RCSToast.makeText(getApplicationContext(),
                            R.string.common_unknown_error, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                    toast.show();
                    finish();
                    break;
                case 0:
                    // Code 0 means success; the action tells which query finished and which reader
                    // pulls its results.
                    if (action.equals("QUERY_USER_PACKAGES")) {
                        getMyPackagesData();
                    } else if (action
                            .equals("CURRENT_MONEY_RECEIVER")) {
                        getData();
                    }
                    break;
                default:
                    // 461，等于no user packages
                    if (statuCode == 461 && action
                            .equals("QUERY_USER_PACKAGES")) {
                        currentMoneyLayout.setVisibility(View.GONE);
                        packageDetailLayout.setVisibility(View.GONE);
                        noPackagesText.setVisibility(View.VISIBLE);
                    } else {
                        // The returned int is used as the string resource of the toast.
                        int notice = UIUtity.setErrorNotice(statuCode);
                        // 弹出Toast提示用户
                        Toast toastUnknown = RCSToast.makeText(
                                getApplicationContext(), notice, Toast.LENGTH_LONG);
                        toastUnknown.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                        toastUnknown.show();
                        finish();
                    }
                    break;
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("QUERY_USER_PACKAGES");
        intentFilter.addAction("CURRENT_MONEY_RECEIVER");
        if (accountPackageReceiver != null) {
            // Registered with the internal-broadcast permission, so only senders holding it can
            // deliver results.
            registerReceiver(accountPackageReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
    }

    /**
     * 说明：获取“我的套餐”的数据
     */
    private void getMyPackagesData() {
        // getNextUserPackage writes the next package id into packageId[0], and getUserPackageItem
        // writes the requested field into packageItem[0]; both arrays are reused for every call.
        int[] packageId = new int[2];
        String[] packageItem = new String[2];
        int code = 0;
        do {
            // The loop keeps going while this returns 0; each package builds a new
            // AccountPackageInfo, so only the last package iterated stays in packageInfo and is
            // drawn.
            code = MtcRpg.getNextUserPackage(packageId);
            if (code == 0) {
                packageInfo = new AccountPackageInfo();
                MtcRpg.getUserPackageItem(packageId[0],
                        0, packageItem);
                // A null field leaves the matching setter uncalled, so that property keeps the
                // default of the new AccountPackageInfo.
                if (packageItem[0] != null) {
                    packageInfo.setPackageStatus(packageItem[0]);
                }

                MtcRpg.getUserPackageItem(packageId[0],
                        3, packageItem);
                if (packageItem[0] != null) {
                    packageInfo.setPackageDesc(packageItem[0]);
                }

                MtcRpg.getUserPackageItem(packageId[0],
                        4, packageItem);
                if (packageItem[0] != null) {
                    packageInfo.setPackageBindingMSISDN(packageItem[0]);
                }

                MtcRpg.getUserPackageItem(packageId[0],
                        6, packageItem);
                if (packageItem[0] != null) {
                    packageInfo.setPackageEffectiveDate(packageItem[0]);
                }

                MtcRpg.getUserPackageItem(packageId[0],
                        7, packageItem);
                if (packageItem[0] != null) {
                    packageInfo.setPackageExpiryDate(packageItem[0]);
                }
                // 以下是、显示套餐具体信息要用到的一些数据
                MtcRpg.getUserPackageItem(packageId[0],
                        10, packageItem);
                if (packageItem[0] != null) {
                    packageInfo.setPackageValidityPeriod(packageItem[0]);
                }

                MtcRpg.getUserPackageItem(packageId[0],
                        11, packageItem);
                if (packageItem[0] != null) {
                    packageInfo.setPackageValidityUnit(packageItem[0]);
                }

                MtcRpg.getUserPackageItem(packageId[0],
                        12, packageItem);
                if (packageItem[0] != null) {
                    packageInfo.setPackageBindingdnType(packageItem[0]);
                }
            }
        } while (code == 0);
        // Stays null if the first call returned non-zero, in which case no rows are drawn.
        if (packageInfo != null) {
            setPackageDetailData();
        }

    }

    private void unRegisterReceiver() {
        // The receiver exists only in query mode; onDestroy calls this in every mode.
        if (accountPackageReceiver != null) {
            unregisterReceiver(accountPackageReceiver);
        }
    }

    private void getData() {
        String[] balance = new String[2];
        // On success the balance text is written into balance[0]. A status of 1 is only logged,
        // and any other status leaves the displayed amount unchanged.
        int balanceStatu = MtcRpg.getBalance(balance);
        if (balanceStatu == 0) {
            packageCurrentMoney.setText(balance[0]);
        } else if (balanceStatu == 1) {
            LoggerUtil.d("REG", TAG, "getData()",
                    "MtcRpg.getBalance return ZFAILED");
        }
    }

    private void showProgressDialog() {
        // 弹出提示框，提示正在获取信息
        mDialog = new RCSProgressDialog(this);
        mDialog.setMessage(getString(R.string.setting_getdata_msg));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);
        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                    KeyEvent event) {
                // The search key is consumed so it does nothing while the query is pending.
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_BACK) {
                    mDialog.dismiss();
                    // 停止正在进行的查询
                    if (isNeedConnection) {
                        if (isMyPackageDetail) {
                            MtcRpg.stopOperation(8);
                        } else {
                            MtcRpg.stopOperation(9);
                        }
                    }
                    finish();
                }
                // Returning false lets the dialog also run its default handling for the key,
                // including back.
                return false;
            }
        });
        mDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.account_manager_cancel:
            // The keyboard is hidden before finishing so it does not linger over the previous
            // screen.
            UIUtity.hideSoftInputMethod(SettingAccountPackageActivity.this);
            finish();
            break;

        default:
            break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is null in introduction mode, and it may still be showing if the screen
        // closes before a result arrives.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        // Unregistering here stops results from reaching a destroyed activity.
        unRegisterReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
