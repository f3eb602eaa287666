/*
 * Shows the user's subscribed packages and account balance, each fetched by an MtcRpg query whose
 * result is handled by a broadcast receiver. onCreate builds the views, registers both receivers
 * inside initView, and then starts both queries. Each query checks connectivity and puts its
 * section into a loading state. An immediate failure or a failed broadcast becomes an error code
 * that setErrorNotice maps to one of two matching setTextInfo overloads. On success the receivers
 * pull data out of MtcRpg item by item, filling either the package view or rows inflated into the
 * balance layout. The links in the two info texts open a web page whose URL carries login data
 * built in callWebClientByHttps.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.AccountPackageInfoBean;
import com.chinamobile.cmi.jego.bean.BalanceDetailInfo;
import com.chinamobile.cmi.jego.ui.view.LinkableTextView;
import com.chinamobile.cmi.jego.ui.view.MyAccountPackageView;
import com.chinamobile.cmi.jego.util.AESUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.Md5Util;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcRpg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/*
 * Desp：我的套餐界面
 */
public class SettingAccountManagerActivity extends SkinableActivity implements
        View.OnClickListener {

    private static final String TAG = "SettingAccountManagerActivity";
    private static final String URL = "http://www.product.example";

    private Button cancleButton;
    private LinearLayout settingAccountInfo;
    private LinearLayout packageIntroduce;
    private LinearLayout settingAccountMoney;
    private LinearLayout lastMoneyLay;
    private LinearLayout noPackageLay;
    private TextView lastMoneyOptionText;
    private TextView currentMoneyText;
    private TextView lastMoneyInfoText;
    /**
     * setBalanceDetailData appends four inflated rows to this layout with addView on each
     * successful balance fetch.
     */
    private LinearLayout balanceDetailLayout;
    /**
     * This field and the two after it are reassigned for every row inflated in
     * setBalanceDetailData. After a fetch they point at the last balance row; they serve only as
     * scratch references.
     */
    private LinearLayout accountPackageLayout;
    private TextView accountPackageName;
    private TextView packageDetailText;
    private TextView myPackageOptionText;
    private MyAccountPackageView accountPackageView;
    /**
     * cancelQuery uses the visibility of these two spinners to decide which MtcRpg operation to
     * stop. Any path that ends a query should hide the matching spinner, or backing out would stop
     * an operation that has already finished.
     */
    private ProgressBar myPackageLoading;
    private ProgressBar lastMoneyLoading;
    /**
     * These two texts become visible and clickable only when setTextInfo is called with
     * isUnknowError true. Clicking one reruns that section's query through onClick.
     */
    private TextView myPackageRequeryText;
    private TextView lastMoneyRequeryText;

    private LinkableTextView myPackageText;
    private LinkableTextView lastMoneyText;

    /**
     * Written by the package receiver on every broadcast, including successful ones, and possibly
     * with null. Read by setErrorNotice for codes 463 and 464 on either section, so the balance
     * side can show a message that came with the last package broadcast.
     */
    private String errorMsg;

    /**
     * Compared with the "PACKAGE_ERROR_CODE" extra in both receivers. It is also the fallback when
     * that extra is missing, which the receivers turn into error 999.
     */
    private final int UNKNOWN_ERROR_CODE = 1;
    private final int SUCCESS_CODE = 0;

    /**
     * 账户余额广播
     */
    private BroadcastReceiver lastMoneyReceiver;
    /**
     * 我的套餐广播
     */
    private BroadcastReceiver myPackageReceiver;

    /**
     * getMyPackagesData clears and refills this list on each successful package broadcast, then
     * hands it to accountPackageView.
     */
    private ArrayList<AccountPackageInfoBean> accountPackageInfoList = new ArrayList<AccountPackageInfoBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_account_manager);

        // initView registers both receivers, so it must run before the queries below or an early
        // broadcast would be missed. initListener needs the fields that initView assigns.
        initView();

        initListener();

        // true queries the package section, false queries the balance section. Both run at once,
        // each with its own spinner and error text.
        queryRequest(true);
        queryRequest(false);
    }

    /**
     * lastMoneyText and lastMoneyInfoText are both looked up from R.id.setting_account_money_info,
     * so they refer to the same view cast to two types. Hiding one hides the other.
     */
    private void initView() {
        cancleButton = (Button) findViewById(R.id.account_manager_cancel);
        settingAccountInfo = (LinearLayout) findViewById(R.id.setting_account_info);
        packageIntroduce = (LinearLayout) findViewById(R.id.setting_introduce_info);
        settingAccountMoney = (LinearLayout) findViewById(R.id.setting_account_money);
        lastMoneyOptionText = (TextView) findViewById(R.id.setting_package_last_money_option);
        lastMoneyLay = (LinearLayout) findViewById(R.id.setting_package_last_money_lay);
        currentMoneyText = (TextView) findViewById(R.id.package_current_money);
        lastMoneyInfoText = (TextView) findViewById(R.id.setting_account_money_info);
        balanceDetailLayout = (LinearLayout) findViewById(R.id.setting_balance_lay);
        myPackageOptionText = (TextView) findViewById(R.id.setting_account_option);
        accountPackageView = (MyAccountPackageView) findViewById(R.id.setting_account_package_view);
        myPackageLoading = (ProgressBar) findViewById(R.id.setting_account_loading);
        lastMoneyLoading = (ProgressBar) findViewById(R.id.setting_last_money_loading);
        // Only the balance spinner gets this drawable; the package spinner keeps the layout's own
        // style.
        lastMoneyLoading.setProgressDrawable(getResources().getDrawable(
                R.drawable.progress_round));
        myPackageRequeryText = (TextView) findViewById(R.id.setting_account_requery);
        lastMoneyRequeryText = (TextView) findViewById(R.id.setting_last_money_requery);
        noPackageLay = (LinearLayout) findViewById(R.id.setting_no_package);
        initReceiver();

        myPackageText = (LinkableTextView) findViewById(R.id.setting_my_package_info);
        lastMoneyText = (LinkableTextView) findViewById(R.id.setting_account_money_info);

        // Each info text is built from three string resources and two colours. Both link listeners
        // call onClickLink, so both open the same web page.
        myPackageText.setLinkableText(
                getString(R.string.setting_my_package_info1),
                getString(R.string.setting_my_package_info2),
                getString(R.string.setting_my_package_info3),
                R.color.rcs_setting_text_color,
                R.color.register_remind_term_of_service_color,
                new LinkableTextView.LinkableClickListener() {
                    @Override
                    public void onClick() {
                        onClickLink();
                    }
                });

        lastMoneyText.setLinkableText(
                getString(R.string.setting_account_money_info1),
                getString(R.string.setting_account_money_info2),
                getString(R.string.setting_account_money_info3),
                R.color.rcs_setting_text_color,
                R.color.register_remind_term_of_service_color,
                new LinkableTextView.LinkableClickListener() {
                    @Override
                    public void onClick() {
                        onClickLink();
                    }
                });
    }

    /**
     * All six views share this activity's onClick. The view id selects the action there.
     */
    private void initListener() {
        cancleButton.setOnClickListener(this);
        settingAccountInfo.setOnClickListener(this);
        packageIntroduce.setOnClickListener(this);
        settingAccountMoney.setOnClickListener(this);
        myPackageRequeryText.setOnClickListener(this);
        lastMoneyRequeryText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The intent is created on every click but used only in the package-introduce case.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.account_manager_cancel:
                // Running queries are stopped before finish, so MtcRpg is not left working for a
                // closed screen.
                UIUtity.hideSoftInputMethod(SettingAccountManagerActivity.this);
                cancelQuery();
                finish();
                break;
            // Tapping the balance row or its requery text reruns the balance query. After any
            // error setTextInfo makes the row itself unclickable, so from then on only a visible
            // requery text restarts it.
            case R.id.setting_account_money:
            case R.id.setting_last_money_requery:
                queryRequest(false);
                break;
            case R.id.setting_account_info:
            case R.id.setting_account_requery:
                queryRequest(true);
                break;
            case R.id.setting_introduce_info:
                // The package list screen opens only when the network is up; otherwise
                // ConnectManager shows its network toast. FROM_ACTIVITY carries a string resource
                // id, not text.
                if (!ConnectManager.getInstance().isNetAvailable()) {
                    ConnectManager.getInstance().showNetworkToast();
                } else {
                    intent.setClass(SettingAccountManagerActivity.this,
                            SettingPackageListActivity.class);
                    intent.putExtra("FROM_ACTIVITY",
                            R.string.setting_package_introduce);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * When offline, the query is never sent and 901 goes straight to setErrorNotice. That shows
     * common_network_unavailable_requery in the highlight colour, with no requery text.
     */
    private void queryRequest(boolean isMyPackageDetail) {
        int errorCode = 0;
        // 联网查询
        if (!ConnectManager.getInstance().isNetAvailable()) {
            errorCode = 901;
            setErrorNotice(errorCode, isMyPackageDetail);
        } else { // 请求查询数据
            initData(isMyPackageDetail);
        }
    }

    /**
     * 按键监听处理
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key only stops running queries and then falls through to super. Default back
        // handling still closes the activity.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: // 返回键
                cancelQuery();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Both receivers are registered during onCreate, so unregistering here pairs one-to-one
        // with that registration before the activity is torn down.
        unRegisterReceiver();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Desc：注销广播接收器
     */
    private void unRegisterReceiver() {
        // Both receivers are assigned in initView during onCreate, so these checks pass whenever
        // onCreate has completed.
        if (null != myPackageReceiver) {
            unregisterReceiver(myPackageReceiver);
        }
        if (null != lastMoneyReceiver) {
            unregisterReceiver(lastMoneyReceiver);
        }
    }

    /**
     * 
     * Desp:初始化数据描述：
     */
    private void initData(boolean isMyPackageDetail) {
        // 默认国家码
        String countryCode = ConfigurationManager.getInstance()
                .getCountryCode();
        // The stored account is cut by the length of the country code, without checking that the
        // prefix matches. For example, code "+86" (3 characters) and account "+86123" give "123".
        String tempAccount = ContactManager.getInstance().getMyAccount();
        // 默认账户
        String account = "";
        // An empty account, or one shorter than the country code, leaves account as "". The query
        // is still sent with it.
        if (StringUtil.isEmpty(tempAccount)
                || tempAccount.length() < countryCode.length()) {
        } else {
            account = tempAccount.substring(countryCode.length());
        }
        int balanceStatu;
        // Each branch resets only its own section to the loading state: fail marker and requery
        // text hidden, spinner shown, loading text in the query colour. A requery starts from a
        // uniform state whatever error was shown before.
        if (isMyPackageDetail) {
            findViewById(R.id.setting_account_fail).setVisibility(View.GONE);
            myPackageRequeryText.setVisibility(View.GONE);
            myPackageLoading.setVisibility(View.VISIBLE);
            myPackageOptionText.setText(R.string.setting_my_package_loading);
            myPackageOptionText
                    .setTextColor(getResources().getColor(
                            R.color.rcs_setting_query_color));
            // This call returns only a start status. The package data itself is handled by the
            // receiver registered for "QUERY_USER_PACKAGES", and the balance data by the one for
            // "CURRENT_PAY_FREE_MONEY_RECEIVER".
            balanceStatu = MtcRpg.queryUserPackages(countryCode, account);
        } else {
            findViewById(R.id.setting_last_money_fail).setVisibility(View.GONE);
            lastMoneyRequeryText.setVisibility(View.GONE);
            lastMoneyLoading.setVisibility(View.VISIBLE);
            lastMoneyOptionText
                    .setText(R.string.setting_package_last_money_loading);
            lastMoneyOptionText
                    .setTextColor(getResources().getColor(
                            R.color.rcs_setting_query_color));
            balanceStatu = MtcRpg.queryBalanceWithDetail(countryCode, account);
        }

        // 1: ZFAILED
        if (balanceStatu == 1) {
            // A status of 1 means the query did not start, so no broadcast is awaited. Code 902
            // falls into setErrorNotice's default branch, which shows the section's fail text in
            // the normal colour with no requery text.
            LoggerUtil
                    .d("REG", TAG, "initData()",
                            "MtcRpg.queryBalance return ZFAILED");
            setErrorNotice(902, isMyPackageDetail);
        }
    }

    /**
     * 
     * Desp:注册广播描述：
     */
    private void initReceiver() {
        // The two registrations are independent; the order has no effect.
        initLastMoneyReceiver();
        initMyPackageReceiver();
    }

    private void initMyPackageReceiver() {
        myPackageReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing extra yields UNKNOWN_ERROR_CODE (1), which is reported as 999. That
                // shows noPackageLay instead of an error line.
                int statuCode = intent.getIntExtra("PACKAGE_ERROR_CODE",
                        UNKNOWN_ERROR_CODE);

                // Stored before the switch so setErrorNotice can show the server text for codes
                // 463 and 464.
                errorMsg = intent.getStringExtra("PACKAGE_ERROR_MSG");

                System.out.println("-----------statuCode ---------" + statuCode
                        + " errorMsg:" + errorMsg);
                switch (statuCode) {
                case SUCCESS_CODE:
                    // The spinner is hidden before parsing, so a later back press will not call
                    // stopOperation for a query that already delivered its data.
                    myPackageLoading.setVisibility(View.GONE);
                    getMyPackagesData();
                    break;
                case UNKNOWN_ERROR_CODE:
                    setErrorNotice(999, true);
                    System.out.println("-----------setErrorNotice 1---------");
                    break;
                default:
                    System.out.println("-----------setErrorNotice 2---------");
                    setErrorNotice(statuCode, true);
                    break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("QUERY_USER_PACKAGES");

        if (null != myPackageReceiver) {
            // Registered with Const.PERMISSION_INTERNAL_BROADCAST as the broadcast permission, so
            // only senders holding that permission reach this receiver.
            registerReceiver(myPackageReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
    }

    private void initLastMoneyReceiver() {
        lastMoneyReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // Unlike the package receiver, this one does not read "PACKAGE_ERROR_MSG". A 463
                // or 464 here uses whatever errorMsg the package receiver last stored.
                int statuCode = intent.getIntExtra("PACKAGE_ERROR_CODE",
                        UNKNOWN_ERROR_CODE);

                switch (statuCode) {
                case SUCCESS_CODE:
                    // The balance spinner is hidden inside getLastMoneyData rather than here.
                    getLastMoneyData();
                    break;
                case UNKNOWN_ERROR_CODE:
                    setErrorNotice(999, false);
                    break;
                default:
                    setErrorNotice(statuCode, false);
                    break;
                }
            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CURRENT_PAY_FREE_MONEY_RECEIVER");

        if (null != lastMoneyReceiver) {
            registerReceiver(lastMoneyReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
    }

    /**
     * 
     * Desp:获取账户余额数据描述：
     */
    private void getLastMoneyData() {
        // The section switches from the option row to the info text before the items are read. The
        // status 1 branch below switches it back if reading fails.
        lastMoneyRequeryText.setVisibility(View.GONE);
        lastMoneyLoading.setVisibility(View.GONE);
        settingAccountMoney.setVisibility(View.GONE);
        lastMoneyLay.setVisibility(View.GONE);
        lastMoneyInfoText.setVisibility(View.VISIBLE);

        // Only balance[0] is ever read. Each getBalanceItem call writes into it, so the same array
        // is reused for all four items.
        String[] balance = new String[4];

        int balanceStatu = -1;
        // Only the status of item 0 decides between the detail and failure paths. The statuses of
        // items 1 to 3 are only logged, and their values are used whatever they return.
        balanceStatu = MtcRpg.getBalanceItem(0, balance);
        if (balanceStatu == 0) {
            // 余额详情
            BalanceDetailInfo balanceDetailInfo = new BalanceDetailInfo();

            // 本地支付余额
            balanceDetailInfo.setPaymentToken(balance[0]);

            // 本地支付余额消费日期
            balanceStatu = MtcRpg.getBalanceItem(1, balance);
            balanceDetailInfo.setPaymentExpiryDate(balance[0]);
            LoggerUtil
                    .d("REG",
                            TAG,
                            "RPG_SERVICE_BALANCE_ITEM_PAYMENTEXPIRYDATE",
                            "MtcRpg.getBalanceItem return balanceStatu="
                                    + balanceStatu);

            // 附加余额
            balanceStatu = MtcRpg.getBalanceItem(2, balance);
            balanceDetailInfo.setFreeToken(balance[0]);
            LoggerUtil.d("REG", TAG, "RPG_SERVICE_BALANCE_FREETOKEN",
                    "MtcRpg.getBalanceItem return balanceStatu=" + balanceStatu);

            // 附加余额消费日期
            balanceStatu = MtcRpg.getBalanceItem(3, balance);
            balanceDetailInfo.setFreeExpiryDate(balance[0]);
            LoggerUtil
                    .d("REG",
                            TAG,
                            "RPG_SERVICE_BALANCE_FREEEXPIRYDATE",
                            "MtcRpg.getBalanceItem return balanceStatu="
                                    + balanceStatu);

            setBalanceDetailData(balanceDetailInfo);
        } else if (balanceStatu == 1) {
            LoggerUtil.d("REG", TAG, "getData()",
                    "MtcRpg.getBalanceItem return ZFAILED balanceStatu="
                            + balanceStatu);
            settingAccountMoney.setVisibility(View.VISIBLE);
            lastMoneyLay.setVisibility(View.VISIBLE);
            lastMoneyInfoText.setVisibility(View.GONE);
            setTextInfo(R.string.setting_last_money_fail, false, true, false);
        }
    }

    /**
     * 
     * Desp:设置余额详细数据描述：
     */
    private void setBalanceDetailData(BalanceDetailInfo balanceDetailInfo) {
        // The names and values are parallel arrays aligned by index: payment token, its expiry,
        // free token, its expiry. Both expiry rows share the label setting_package_exp_date.
        int[] detailNameString = new int[] {
                R.string.setting_balance_paymenttoken,
                R.string.setting_package_exp_date,
                R.string.setting_balance_freetoken,
                R.string.setting_package_exp_date };
        String[] detailTextString = new String[] {
                balanceDetailInfo.getPaymentToken(),
                balanceDetailInfo.getPaymentExpiryDate(),
                balanceDetailInfo.getFreeToken(),
                balanceDetailInfo.getFreeExpiryDate() };
        LinearLayout.LayoutParams params;

        // The loop inflates one row per array entry, four in all.
        int length = detailNameString.length;
        int index = 0;
        while (index < length) {
            View detailItemView = LayoutInflater.from(
                    SettingAccountManagerActivity.this).inflate(
                    R.layout.package_detail_item, null);
            accountPackageLayout = (LinearLayout) detailItemView
                    .findViewById(R.id.account_package_detail_layout);

            accountPackageName = (TextView) detailItemView
                    .findViewById(R.id.account_package_item_name);
            packageDetailText = (TextView) detailItemView
                    .findViewById(R.id.account_package_item_text);

            accountPackageName.setText(detailNameString[index]);
            packageDetailText.setText(detailTextString[index]);

            // Only the last row gets the bottom background and explicit MATCH_PARENT and
            // WRAP_CONTENT params. The first three keep what the inflated layout gives them.
            if (index == length - 1) {
                accountPackageLayout
                        .setBackgroundResource(R.drawable.d_settings_itembg_down_an);
                params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                accountPackageLayout.setLayoutParams(params);
            }

            balanceDetailLayout.addView(detailItemView);

            // Setting this on every pass is harmless; the layout only needs to be visible once at
            // least one row is added.
            balanceDetailLayout.setVisibility(View.VISIBLE);
            index++;
        }
    }

    /**
     * 
     * Desc：获取我的套餐
     */
    private void getMyPackagesData() {
        System.out.println("-----------getMyPackagesData---------");
        // Cleared first so a repeated successful broadcast does not duplicate packages in the
        // view.
        accountPackageInfoList.clear();

        int statuTemp = -1;
        // Only index 0 of these scratch arrays is read. They are shared by the package, row and
        // parameter calls, so each value is copied out before the next call.
        int[] handleTemp = new int[2];
        String[] textTemp = new String[2];
        String[] valueTemp = new String[2];
        String[] hrefTemp = new String[2];
        // getNextUserPackage returns 0 while it yields a package handle in handleTemp[0]. Any
        // other status ends the loop, so a nonzero first call leaves the list empty.
        do {
            statuTemp = MtcRpg.getNextUserPackage(handleTemp);
            if (statuTemp == 0) {
                AccountPackageInfoBean packageInfoBean = new AccountPackageInfoBean();
                // 13: 套餐名称
                MtcRpg.getUserPackageItem(handleTemp[0], 13, textTemp);

                if (textTemp[0] != null) {
                    packageInfoBean.setAccountPackageName(textTemp[0]);
                }

                // 14: 套餐尾部
                MtcRpg.getUserPackageItem(handleTemp[0], 14, textTemp);
                if (textTemp[0] != null) {
                    packageInfoBean.setAccountPackageFooter(textTemp[0]);
                }

                // 解析套餐列表数据
                ArrayList<HashMap<String, String>> itemList = new ArrayList<HashMap<String, String>>();

                int rowStatu;
                // Rows are read with no handle argument, right after the current package's items.
                // The loop adds a map for each 0 status and stops at the first other status.
                do {
                    rowStatu = MtcRpg.getNextUserRow(textTemp, valueTemp,
                            hrefTemp);

                    if (rowStatu == 0) {
                        HashMap<String, String> itemMap = new HashMap<String, String>();
                        itemMap.put("item_name", textTemp[0]);
                        itemMap.put("item_content", valueTemp[0]);
                        // An href is kept only when it is longer than one character. For a null,
                        // empty or one-character href the map has no "item_href" key at all.
                        if (hrefTemp[0] != null && hrefTemp[0].length() > 1) {
                            itemMap.put("item_href", hrefTemp[0]);
                        }

                        itemList.add(itemMap);
                    }
                } while (rowStatu == 0);
                packageInfoBean.setItemList(itemList);

                // 解析套餐尾部链接数据
                ArrayList<HashMap<String, String>> footHrefList = new ArrayList<HashMap<String, String>>();
                int paramStatu;
                // Footer parameters are collected the same way as rows, into a separate list with
                // the same map keys.
                do {
                    paramStatu = MtcRpg.getNextUserParam(textTemp, valueTemp,
                            hrefTemp);

                    if (paramStatu == 0) {
                        HashMap<String, String> itemMap = new HashMap<String, String>();
                        itemMap.put("item_name", textTemp[0]);
                        itemMap.put("item_content", valueTemp[0]);
                        if (hrefTemp[0] != null && hrefTemp[0].length() > 1) {
                            itemMap.put("item_href", hrefTemp[0]);
                        }

                        footHrefList.add(itemMap);
                    }
                } while (paramStatu == 0);
                packageInfoBean.setFootHrefList(footHrefList);

                accountPackageInfoList.add(packageInfoBean);
            }
        } while (statuTemp == 0);

        // With at least one package, the summary row and the info link text are hidden and the
        // view is built from the list. With none, nothing here changes the section: it keeps
        // initData's loading text with the spinner already hidden.
        if (accountPackageInfoList.size() > 0) {
            settingAccountInfo.setVisibility(View.GONE);
            myPackageText.setVisibility(View.GONE);

            accountPackageView.initView(accountPackageInfoList);
        }
    }

    /**
     * 
     * Desp:查询错误提示
     * 
     * @param errorCode
     *            错误码
     * @param isMyPackageDetai
     *            是否为我的套餐查询
     */
    private void setErrorNotice(int errorCode, boolean isMyPackageDetai) {
        // Maps an error code to a text and style for one section. Codes come from three places:
        // queryRequest (901), initData (902), and the receivers' status extras, where 999 replaces
        // a missing or unknown code.
        int strid;
        switch (errorCode) {
        // For packages, 461 and 999 show noPackageLay and hide the summary row, without touching
        // the option text. For balance, the ternary always resolves to setting_last_money_fail,
        // shown without a requery text.
        case 461:
        case 999:
            if (isMyPackageDetai) {
                noPackageLay.setVisibility(View.VISIBLE);
                settingAccountInfo.setVisibility(View.GONE);
            } else {
                strid = isMyPackageDetai ? R.string.setting_my_package_fail
                        : R.string.setting_last_money_fail;
                setTextInfo(strid, isMyPackageDetai, false, false);
            }

            break;
        // Within this method, 503 and 900 are the only codes that set isUnknowError. They show the
        // requery text and fail marker and use the highlight colour.
        case 503:
        case 900:
            strid = isMyPackageDetai ? R.string.setting_my_package_fail
                    : R.string.setting_last_money_fail;
            setTextInfo(strid, isMyPackageDetai, true, false);
            break;
        // Uses the highlight colour via isUnavailable but offers no requery text. The user retries
        // by leaving and reopening the screen.
        case 901: // 网络未连接
            strid = R.string.common_network_unavailable_requery;
            setTextInfo(strid, isMyPackageDetai, false, true);
            break;
        case 463:
        case 464:
            // 服务端查询我的套餐失败
            if (errorMsg != null && !TextUtils.isEmpty(errorMsg)) {
                setTextInfo(errorMsg, isMyPackageDetai, false, false);
            } else {
                strid = R.string.setting_my_package_fail;
                setTextInfo(strid, isMyPackageDetai, false, false);
            }

            break;
        // Covers 902 from initData and every status not listed above: fail text, normal colour, no
        // requery.
        default:
            strid = isMyPackageDetai ? R.string.setting_my_package_fail
                    : R.string.setting_last_money_fail;
            setTextInfo(strid, isMyPackageDetai, false, false);
            break;
        }
    }

    /**
     * 
     * Desp:设置提示文本信息描述：
     * 
     * @param errorMsg
     *            提示文本
     * @param isMyPackageDetai
     *            是否为我的套餐查询
     * @param isUnknowError
     *            是否显示重新查询
     * @param isUnavailable
     *            是否使用醒目颜色
     */
    private void setTextInfo(String errorMsg, boolean isMyPackageDetai,
            boolean isUnknowError, boolean isUnavailable) {
        // The errorMsg parameter shadows the field of the same name; this overload shows literal
        // text. Both overloads must stay in step, because callers choose between them only by
        // argument type.
        if (isMyPackageDetai) {
            myPackageRequeryText.setVisibility(isUnknowError ? View.VISIBLE
                    : View.GONE);
            findViewById(R.id.setting_account_fail).setVisibility(
                    isUnknowError ? View.VISIBLE : View.GONE);
            myPackageLoading.setVisibility(View.GONE);
            myPackageOptionText.setText(errorMsg);
            myPackageRequeryText.setClickable(isUnknowError ? true : false);
            // Disables clicks on the main row after any result, so only a visible requery text can
            // restart the query.
            settingAccountInfo.setClickable(false);
            // The highlight colour is used when either flag is set. For example, 901 passes
            // (false, true) and 503 passes (true, false), and both get contact_used_phone.
            myPackageOptionText
                    .setTextColor(isUnknowError || isUnavailable ? getResources()
                            .getColor(R.color.contact_used_phone)
                            : getResources().getColor(
                                    R.color.rcs_setting_query_color));
        } else {
            lastMoneyRequeryText.setVisibility(isUnknowError ? View.VISIBLE
                    : View.GONE);
            findViewById(R.id.setting_last_money_fail).setVisibility(
                    isUnknowError ? View.VISIBLE : View.GONE);
            lastMoneyLoading.setVisibility(View.GONE);
            lastMoneyOptionText.setText(errorMsg);
            lastMoneyOptionText
                    .setTextColor(isUnknowError || isUnavailable ? getResources()
                            .getColor(R.color.contact_used_phone)
                            : getResources().getColor(
                                    R.color.rcs_setting_query_color));
            lastMoneyRequeryText.setClickable(isUnknowError ? true : false);
            settingAccountMoney.setClickable(false);
        }
    }

    /**
     * 
     * Desp:设置提示文本信息描述：
     * 
     * @param strid
     *            提示文本资源
     * @param isMyPackageDetai
     *            是否为我的套餐查询
     * @param isUnknowError
     *            是否显示重新查询
     * @param isUnavailable
     *            是否使用醒目颜色
     */
    private void setTextInfo(int strid, boolean isMyPackageDetai,
            boolean isUnknowError, boolean isUnavailable) {
        // Same logic as the String overload, except that setText takes a string resource id.
        if (isMyPackageDetai) {
            myPackageRequeryText.setVisibility(isUnknowError ? View.VISIBLE
                    : View.GONE);
            findViewById(R.id.setting_account_fail).setVisibility(
                    isUnknowError ? View.VISIBLE : View.GONE);
            myPackageLoading.setVisibility(View.GONE);
            myPackageOptionText.setText(strid);
            myPackageRequeryText.setClickable(isUnknowError ? true : false);
            settingAccountInfo.setClickable(false);
            myPackageOptionText
                    .setTextColor(isUnknowError || isUnavailable ? getResources()
                            .getColor(R.color.contact_used_phone)
                            : getResources().getColor(
                                    R.color.rcs_setting_query_color));
        } else {
            lastMoneyRequeryText.setVisibility(isUnknowError ? View.VISIBLE
                    : View.GONE);
            findViewById(R.id.setting_last_money_fail).setVisibility(
                    isUnknowError ? View.VISIBLE : View.GONE);
            lastMoneyLoading.setVisibility(View.GONE);
            lastMoneyOptionText.setText(strid);
            lastMoneyOptionText
                    .setTextColor(isUnknowError || isUnavailable ? getResources()
                            .getColor(R.color.contact_used_phone)
                            : getResources().getColor(
                                    R.color.rcs_setting_query_color));
            lastMoneyRequeryText.setClickable(isUnknowError ? true : false);
            settingAccountMoney.setClickable(false);
        }
    }

    /**
     * 
     * Desc: 取消其余额以及套餐查询
     */
    private void cancelQuery() {
        // isShown is true only while the spinner and all its ancestors are visible. That marks a
        // query still awaiting its broadcast; the ids passed to stopOperation are the ones this
        // method pairs with each section.
        if (lastMoneyLoading.isShown()) {
            // 停止查询余额
            MtcRpg.stopOperation(11);
        }
        if (myPackageLoading.isShown()) {
            // 停止查询套餐
            MtcRpg.stopOperation(8);
        }
    }

    /**
     * 函数说明：执行点击链接处理
     */
    private void onClickLink() {
        // Both link listeners come through here, so any change to the target page is made in
        // callWebClientByHttps.
        callWebClientByHttps();
    }

    /***
     * 
     * Desp网页打开描述：
     */
    private void callWebClientByHttps() {
        String srcUrl = ConfigurationManager.getInstance().getAndroidIAPURL();
        int fromActivity = R.string.setting_account_price_and_plans_text;
        LoggerUtil.d("REG", TAG, "callWebClientByHttps", "srcUrl:" + srcUrl);
        // With no configured address, only a server_unavailable toast is shown and no page opens.
        if (TextUtils.isEmpty(srcUrl)) {
            Toast.makeText(SettingAccountManagerActivity.this,
                    getString(R.string.server_unavailable), Toast.LENGTH_SHORT)
                    .show();
        } else {
            // The user name is fixed. The password is sent as its MD5 hash, not as the literal.
            String userName = "SoftClientType";
            String password = "<DEFAULT_PASSWORD>";
            // 先进行md5加密
            password = Md5Util.MD5(password);

            // The logged-in account serves as the AES key for the stored SIP password. It must be
            // used in full for decryption before the country code is stripped from it below.
            String account = LoginLogic.getInstance()
                    .isHasLoginedAccount();
            // 密码
            String sipPassword = LoginLogic.getInstance()
                    .isHasLoginedAccountPassword();
            // 进行解密
            sipPassword = new String(AESUtil.decrypt(sipPassword, account));

            // 电话号码
            String countryCode = ConfigurationManager.getInstance()
                    .getCountryCode();

            // Strips the prefix by length, as in initData, after decryption no longer needs the
            // full account.
            account = account.substring(countryCode.length());
            // 国家码
            countryCode = countryCode.replace("+", "%2B");
            // sip密码加密
            sipPassword = Md5Util.MD5(sipPassword);

            // 获取语言
            String language = getLanguage();

            StringBuffer url = new StringBuffer("https://");
            url.append(srcUrl);

            // 用户名
            url.append("?UserName=" + userName);

            // 密码
            url.append("&Password=" + password);

            // 国家码
            url.append("&CountryPrefix=" + countryCode);

            // 电话号码
            url.append("&MSISDN=" + account);

            // sip密码
            url.append("&SipPassword=" + sipPassword);

            // 语言(en,zh,gb)
            url.append("&LangId=" + language);

            // Logs only the base address, without the query string that carries the account data.
            LoggerUtil.d("REG", TAG, "callWebClientByHttps", "url:https://"
                    + srcUrl);

            Intent intent = new Intent();
            intent.setClass(SettingAccountManagerActivity.this,
                    SettingUrlActivity.class);
            // The full URL travels as the "URL_DATA_STRING" extra. FROM_ACTIVITY again carries a
            // string resource id.
            intent.putExtra("FROM_ACTIVITY", fromActivity);
            intent.putExtra("IS_NEED_SHOW_ERROR_VIEW", true);
            intent.putExtra("URL_DATA_STRING", url.toString());
            startActivity(intent);
        }
    }

    /***
     * 
     * Desp获取语言描述：
     * 
     * @return 语言标识(en,zh,gb)
     */
    private String getLanguage() {
        // Chinese in Taiwan or Hong Kong maps to "zh"; Chinese in any other country maps to "gb";
        // every other language maps to "en". For example, zh_CN gives "gb", zh_TW gives "zh", and
        // fr_FR gives "en".
        String language = Locale.getDefault().getLanguage();
        LoggerUtil.d("REG", TAG, "getLanguage", "lang:" + language);

        if ("zh".equals(language)) {
            // 中文
            String country = Locale.getDefault().getCountry();
            LoggerUtil.d("REG", TAG, "getLanguage", "country:" + country);

            if ("TW".equals(country)) {
                language = "zh";
            } else if ("HK".equals(country)) {
                language = "zh";
            } else if ("CN".equals(country)) {
                language = "gb";
            } else {
                language = "gb";
            }
        } else {
            // 英文
            language = "en";
        }

        return language;
    }
}
