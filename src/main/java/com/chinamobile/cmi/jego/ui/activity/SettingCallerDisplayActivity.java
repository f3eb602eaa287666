/*
 * Lets the user see which CLNG number is in effect and pick another, through MtcRpg. On creation
 * it registers a receiver for the query and change result broadcasts, then starts an asynchronous
 * query; the receiver sends each result to onCbQuery or onCbChangeCLNG. businessType records which
 * request is outstanding, and the handler shows a cancellable progress dialog on start and closes
 * it on end, so results that arrive after a cancel are dropped. On a successful query, initData
 * pulls the effective number and the full list, initViews builds one radio row per number, row
 * clicks track a pending choice, and the commit button sends it with doChangeCLNG.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.ui.view.SettingRadioItemView;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.ListItemsUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcRpg;

import java.util.ArrayList;

public class SettingCallerDisplayActivity extends SkinableActivity implements
        View.OnClickListener {

    private static final String TAG = "SettingCallerDisplayActivity";

    /**
     * Radio rows built by initViews, one per entry of mCLNGNumbers and in the same order; this
     * stays null until a query succeeds with at least one number, so selectNumber relies on the
     * rows existing.
     */
    private ArrayList<SettingRadioItemView> mNumberViews = null;

    private ViewGroup mNumList;

    /**
     * Number the server reports as currently in effect. It may be null, which onClick treats as
     * nothing selected yet, and it is replaced by mCLNGTemp only after a change succeeds.
     */
    private String mEffectiveCLNG;

    /**
     * Number the user has picked but not yet committed; it starts equal to mEffectiveCLNG and is
     * the value doChangeCLNG sends.
     */
    private String mCLNGTemp;

    /**
     * Non-empty numbers collected by initData, or null when the query returned none.
     */
    private ArrayList<String> mCLNGNumbers;

    private View mCommit;

    /**
     * Count of collected numbers, set only when the list is non-empty and used as the initial
     * capacity of mNumberViews.
     */
    private int mSize;

    private BroadcastReceiver mCLNGReceiver;

    private ViewGroup mNumRoot;

    private RCSProgressDialog mProgressDialog;

    /**
     * WAIT_START opens the progress dialog and WAIT_END closes it; posting them through mHandler
     * keeps the dialog work in message order on the handler's thread.
     */
    private static final int ID_HANDLER_WAIT_END = 1;

    private static final int ID_HANDLER_WAIT_START = 0;

    // -1: no operation pending, 3: query CLNG, 4: change CLNG
    private int businessType = -1;

    private final Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case ID_HANDLER_WAIT_START:
                    // Any dialog left from an earlier request is closed first, so mProgressDialog
                    // never holds more than one open dialog.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }

                    mProgressDialog = new RCSProgressDialog(
                            SettingCallerDisplayActivity.this);
                    // Cancelable so the back key fires onCancel, which is the only way the user
                    // can abort a pending request.
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setMessage(getString(R.string.call_setting_wait_text));
                    mProgressDialog
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    // Stops the outstanding MtcRpg operation using the same code
                                    // as businessType. Cancelling the first query also closes the
                                    // screen because there is no list to show yet, while
                                    // cancelling a change keeps the list on screen.
                                    switch (businessType) {
                                        case 3:
                                            MtcRpg.stopOperation(3);
                                            finish();
                                            break;

                                        case 4:
                                            MtcRpg.stopOperation(4);
                                            break;

                                        default:
                                            break;
                                    }
                                    // Resetting to -1 makes onCbQuery and onCbChangeCLNG ignore
                                    // any result that still arrives for the aborted request.
                                    businessType = -1;
                                }
                            });
                    mProgressDialog.show();
                    break;

                case ID_HANDLER_WAIT_END:
                    // Cleared here as well as on cancel, so a later late callback for the finished
                    // request is also ignored.
                    businessType = -1;
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerUtil.d("GEN", TAG, "onCreate", "Access");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_caller_display);
        findViewById(R.id.setting_caller_display_cancel).setOnClickListener(this);
        initReceiver();
        doQuery();
    }

    /**
     * Reads the results of a finished query from MtcRpg: getEffectiveCLNG fills message[0] with
     * the current number, then getNextCLNG is called again and again, each call returning 0 with
     * the next number in message[0] until it returns non-zero. Returns true only if at least one
     * non-empty number was kept; for example, the results "sip:a", "", "tel:b" give two entries,
     * mSize 2 and true.
     */
    private boolean initData() {
        boolean isShow = false;
        mCLNGNumbers = new ArrayList<String>(3);
        // One-element array used as an out-parameter and reused for every MtcRpg call below.
        String[] message = new String[1];

        MtcRpg.getEffectiveCLNG(message);
        mEffectiveCLNG = message[0];
        LoggerUtil.d("GEN", TAG, "initData",
                "EffectiveCLNG number : " + mEffectiveCLNG);
        while (MtcRpg.getNextCLNG(message) == 0) {
            // Empty entries are logged and skipped so they never become rows.
            if (TextUtils.isEmpty(message[0])) {
                LoggerUtil.e("GEN", TAG, "initData",
                        "number[0] is empty!!!");
            } else {
                LoggerUtil.d("GEN", TAG, "onCreate",
                        "add number : " + message[0]);
                mCLNGNumbers.add(message[0]);
            }
        }

        if (mCLNGNumbers.isEmpty()) {
            mCLNGNumbers = null;
            isShow = false;
        } else {
            mSize = mCLNGNumbers.size();
            isShow = true;
        }

        return isShow;
    }

    @Override
    protected void onDestroy() {
        LoggerUtil.d("GEN", TAG, "onDestroy", "Access");
        unregisterReceiver();
        // Drops queued handler messages so a pending WAIT_START cannot open a dialog after the
        // activity is gone.
        mHandler.removeCallbacksAndMessages(null);
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();
    }

    /**
     * Marks a query as outstanding before showing the dialog and calling queryCLNGS; the answer
     * comes back later as a broadcast handled by onCbQuery.
     */
    private void doQuery() {
        businessType = 3;
        mHandler.sendEmptyMessage(ID_HANDLER_WAIT_START);

        String impu = ConfigurationManager.getInstance().getDmAuthNameForCall();
        String password = ClientManager.getInstance().getPassword();
        LoggerUtil.d("REG", TAG, "query", "impu : " + impu);
        // With no configured auth name, a SIP URI is built from the user's own account and the
        // server domain, so account "a" and domain "d" give "sip:a@d".
        if (TextUtils.isEmpty(impu)) {
            impu = "sip:" + ContactManager.getInstance().getMyAccount() + "@"
                    + ConfigurationManager.getInstance().getServerDomainName();
        }
        MtcRpg.queryCLNGS(impu, password);
    }

    private void onCbQuery(int statusCode) {
        // -1 means the user cancelled; the dialog is already gone and the screen may be finishing,
        // so the result is dropped.
        if (businessType == -1) {
            LoggerUtil.d("REG", TAG, "onCbQuery",
                    "query canceled");
        } else {
            mHandler.sendEmptyMessage(ID_HANDLER_WAIT_END);

            // 0 builds the list from the query results; 211 shows the empty-state view as if no
            // numbers came back; any other code shows a toast picked by code and closes the
            // screen.
            switch (statusCode) {
                case 0:
                    boolean isOk = initData();
                    if (isOk) {
                        initViews(true);
                    } else {
                        initViews(false);
                    }
                    break;

                case 211:
                    initViews(false);
                    break;

                default:
                    String toastMsg = "";
                    switch (statusCode) {
                        case 206:
                            toastMsg = getString(R.string.rpg_op_server_error);
                            break;

                        case 503:
                            toastMsg = getString(R.string.rpg_op_server_busy);
                            break;

                        case 900:
                            toastMsg = getString(R.string.rpg_op_request_timeout);
                            break;

                        case 901:
                            toastMsg = getString(R.string.rpg_op_server_unreachable);
                            break;

                        default:
                            toastMsg = getString(R.string.rpg_op_unknown_error);
                            break;
                    }

                    RCSToast.makeText(getBaseContext(), toastMsg, Toast.LENGTH_LONG)
                            .show();
                    this.finish();
                    break;
            }

        }
    }

    /**
     * With isShow true, reveals the list area, adds one checkable row per number and wires the
     * commit button; otherwise only the no-data view appears, the commit button is never looked up
     * and mNumberViews stays null.
     */
    private void initViews(boolean isShow) {
        if (isShow) {
            mNumRoot = (ViewGroup) findViewById(R.id.caller_display_root);
            mNumRoot.setVisibility(View.VISIBLE);

            mNumList = (ViewGroup) findViewById(R.id.caller_display_list);

            mCommit = findViewById(R.id.setting_caller_display_commit);
            mCommit.setOnClickListener(this);

            mNumberViews = new ArrayList<SettingRadioItemView>(mSize);
            for (String number : mCLNGNumbers) {
                SettingRadioItemView menuItemView = new SettingRadioItemView(this, null);
                menuItemView.setTag(number);
                // show the number without its URI scheme
                menuItemView.setText(number.replaceFirst("^(sip|tel):", ""));
                menuItemView.setTextAppearance(R.style.setting_item_text);
                // The row whose full value matches the effective number starts checked; if none
                // matches, no row is checked.
                if (number.equals(mEffectiveCLNG)) {
                    menuItemView.toggle();
                }
                mNumList.addView(menuItemView);
                mNumberViews.add(menuItemView);
            }

            ListItemsUtils.setNoFocusListItems(getBaseContext(), mNumList, this, mNumberViews);
            // The pending choice starts at the current number, so the commit button stays hidden
            // until the user picks another.
            mCLNGTemp = mEffectiveCLNG;

        } else {
            findViewById(R.id.call_display_no_data).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        LoggerUtil.d("CALL", TAG, "onClick", "Access");
        if (v instanceof SettingRadioItemView) {
            SettingRadioItemView temp = (SettingRadioItemView) v;
            // Checks the clicked row and unchecks every other before its tag is read as the new
            // pending choice.
            selectNumber(temp);
            mCLNGTemp = (String) temp.getTag();
            if (TextUtils.isEmpty(mCLNGTemp)) {
                LoggerUtil.d("CALL", TAG, "onClick",
                        "TextUtils.isEmpty(mCLNGTemp)");
            } else {
                LoggerUtil.d("CALL", TAG, "onClick",
                        "mCLNGTemp:" + mCLNGTemp);
                // The commit button is hidden when the selection equals the effective number, or
                // when there is no effective number and the row ended unchecked, and shown
                // otherwise. With effective "sip:1", tapping "sip:2" shows it and tapping "sip:1"
                // again hides it.
                if (((mEffectiveCLNG == null) && !temp.isChecked())
                        || (mCLNGTemp.equals(mEffectiveCLNG) && temp.isChecked())) {
                    mCommit.setVisibility(View.GONE);
                } else {
                    mCommit.setVisibility(View.VISIBLE);
                }
            }
        } else {
            switch (v.getId()) {
                case R.id.setting_caller_display_cancel:
                    this.finish();
                    break;

                case R.id.setting_caller_display_commit:
                    doChangeCLNG();
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Starts a change only while the network is available; otherwise it shows the network toast
     * and nothing is sent. The impu fallback is the same as in doQuery.
     */
    private void doChangeCLNG() {
        if (ConnectManager.getInstance().isNetAvailable()) {
            businessType = 4;
            mHandler.sendEmptyMessage(ID_HANDLER_WAIT_START);

            String impu = ConfigurationManager.getInstance().getDmAuthNameForCall();
            String password = ClientManager.getInstance().getPassword();
            if (TextUtils.isEmpty(impu)) {
                impu = "sip:"
                        + ContactManager.getInstance().getMyAccount()
                        + "@"
                        + ConfigurationManager.getInstance()
                                .getServerDomainName();
            }

            LoggerUtil.d("REG", TAG, "doChangeCLNG", "impu : "
                    + impu + ", mCLNGTemp : " + mCLNGTemp);
            MtcRpg.changeCLNG(impu, mCLNGTemp, password);
        } else {
            ConnectManager.getInstance().showNetworkToast();
        }
    }

    /**
     * Toasts a message for every result code; only result 0 makes the pending choice the effective
     * number and hides commit, so after a failure the choice and the commit button stay for
     * another try.
     */
    private void onCbChangeCLNG(int result) {
        if (businessType == -1) {
            LoggerUtil.d("REG", TAG, "onCbChangeCFD",
                    "change canceled");
        } else {
            mHandler.sendEmptyMessage(ID_HANDLER_WAIT_END);
            String toastMsg = "";
            switch (result) {

                case 0:
                    toastMsg = getString(R.string.rpg_op_success);
                    break;

                case 211:
                    toastMsg = getString(R.string.rpg_op_oneclng_service_not_provisioned);
                    break;

                case 206:
                    toastMsg = getString(R.string.rpg_op_server_error);
                    break;

                case 503:
                    toastMsg = getString(R.string.rpg_op_server_busy);
                    break;

                case 900:
                    toastMsg = getString(R.string.rpg_op_request_timeout);
                    break;

                case 901:
                    toastMsg = getString(R.string.rpg_op_server_unreachable);
                    break;

                default:
                    toastMsg = getString(R.string.rpg_op_unknown_error);
                    break;
            }

            RCSToast.makeText(this, toastMsg, Toast.LENGTH_LONG).show();
            if (result == 0) {
                mEffectiveCLNG = mCLNGTemp;
                mCommit.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Gives the rows radio behaviour: only the row equal to v ends checked.
     */
    private void selectNumber(SettingRadioItemView v) {
        for (SettingRadioItemView menuItemView : mNumberViews) {
            menuItemView.setChecked(v.equals(menuItemView));
        }
    }

    /**
     * The receiver is registered with a broadcast permission, so only senders holding
     * Const.PERMISSION_INTERNAL_BROADCAST reach it, and with a null scheduler its callbacks run on
     * the main thread alongside the UI code.
     */
    private void initReceiver() {
        mCLNGReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LoggerUtil.d("REG", TAG, "onReceive()", intent.getAction());
                String action = intent.getAction();
                // A missing extra gives -1, which both callbacks treat as an unknown error.
                int resultCode = intent.getIntExtra("com.chinamobile.cmi.jego.rpg_cb_code",
                        -1);

                if ("com.chinamobile.cmi.jego.query_clng".equals(action)) {
                    onCbQuery(resultCode);
                } else if ("com.chinamobile.cmi.jego.change_clng".equals(action)) {
                    onCbChangeCLNG(resultCode);
                }

            }
        };

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.chinamobile.cmi.jego.query_clng");
        intentFilter.addAction("com.chinamobile.cmi.jego.change_clng");
        if (mCLNGReceiver != null) {
            registerReceiver(mCLNGReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
    }

    /**
     * Nulling the field makes a second call do nothing.
     */
    private void unregisterReceiver() {
        if (mCLNGReceiver != null) {
            unregisterReceiver(mCLNGReceiver);
            mCLNGReceiver = null;
        }
    }
}
