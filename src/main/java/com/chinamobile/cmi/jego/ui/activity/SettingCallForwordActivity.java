/*
 * Shows the account's call-forwarding numbers as checkable items and sends any changed on/off
 * choices back to the server. onCreate either starts a query through MtcRpg or rebuilds the screen
 * from saved state. Results arrive later as broadcasts, which the receiver routes to onCbQuery or
 * onCbChangeCFD. A successful query fills mCFDNumbers and two parallel boolean arrays indexed by
 * each entry's id: mCFDNumbersTemp holds the last state the server confirmed and
 * mCFDNumbersSelected holds the user's current choice. The commit button is visible only while the
 * two arrays differ; mHandler shows and dismisses the wait dialog, and businessType records which
 * request is in flight, or -1 when none is.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.ui.view.LinkableTextView;
import com.chinamobile.cmi.jego.ui.view.SettingItemView;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.ListItemsUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcRpg;

import java.io.Serializable;
import java.util.ArrayList;

public class SettingCallForwordActivity extends SkinableActivity implements
        View.OnClickListener {

    /**
     * One forwarding entry; it is Serializable so the whole list can be stored in the saved-state
     * Bundle and restored in onCreate.
     */
    private static class CFDNumber implements Serializable {

        private static final long serialVersionUID = 1L;

        /**
         * Position of the entry in mCFDNumbers, also used as the index into mCFDNumbersTemp and
         * mCFDNumbersSelected.
         */
        int id;

        String number;

        String displayNumber;

        /**
         * After initData only 0, 1, 3 and 4 remain; 0 and 3 count as active (checked) and 1 and 4
         * as inactive, and getStatus switches within a pair.
         */
        int status;

        public CFDNumber(int id, String number, int status) {
            this.id = id;
            this.number = number;
            // Only a leading "sip:" or "tel:" is dropped, and only for display; e.g. "tel:12345"
            // shows as "12345", while number keeps the prefix that is sent to changeCFD.
            this.displayNumber = number.replaceFirst("^(sip|tel):", "");
            this.status = status;
        }

        @Override
        public String toString() {
            return new StringBuffer(9).append("[id: ").append(id)
                    .append(", number: ").append(number)
                    .append(", displayNumber: ").append(displayNumber)
                    .append(", status: ").append(status).append("]").toString();
        }

    }

    private static final String URL = "http://www.forward-help.example";

    private static final int ID_HANDLER_WAIT_START = 0;

    private static final int ID_HANDLER_WAIT_END = 1;

    private static final int ID_HANDLER_FINISH = 2;

    private final static String KEY_CFD_NUMBERS = "key_cfd_numbers";

    private final static String KEY_TEMP = "key_temp";

    private final static String KEY_SELECTED = "key_selected";

    private final static String KEY_BUSINESS_TYPE = "key_business_type";

    private static final String TAG = "SettingCallForwordActivity";

    private View navigationView;

    private ViewGroup mNumRoot;

    private ViewGroup mNumList;

    private ArrayList<SettingItemView> mNumberViews = null;

    private ArrayList<CFDNumber> mCFDNumbers;

    private View mCommit;

    private BroadcastReceiver mCFDReceiver;

    /**
     * Baseline of the last server-confirmed states; it is replaced only after a change batch fully
     * succeeds.
     */
    private boolean[] mCFDNumbersTemp;

    /**
     * The user's current checked states, updated on every item click.
     */
    private boolean[] mCFDNumbersSelected;

    private int mSize;

    private RCSProgressDialog mProgressDialog;

    /**
     * Number of changeCFD requests sent in the current batch whose result broadcast has not yet
     * arrived.
     */
    private int mPendingChanges;

    /**
     * Holds the most recent non-zero result of the batch; it stays 0 only if every request
     * succeeded.
     */
    private int mChangeResult;

    /**
     * 业务类型 <br/>
     * 5: query forward
     * 6: change forward
     */
    private int businessType = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerUtil.d("GEN", TAG, "onCreate", "Access");
        super.onCreate(savedInstanceState);

        setContentView(R.layout.setting_call_forword);
        findViewById(R.id.call_forward_cancel).setOnClickListener(this);
        navigationView = (View) findViewById(R.id.setting_call_forward_navigation);
        // The receiver is registered before any query is sent, so the result broadcast has a
        // listener when it arrives.
        initReceiver();
        // A fresh start queries the server. A restore rebuilds from the saved list and arrays,
        // unless a query was still pending, in which case it is sent again.
        if (savedInstanceState == null
                || savedInstanceState.getInt(KEY_BUSINESS_TYPE, -1) == 5) {
            doQuery();
        } else {
            // The list comes back as it was saved, including status values already rewritten by
            // onClick, so the rebuilt items show the user's edits.
            mCFDNumbers = (ArrayList<CFDNumber>) savedInstanceState
                    .getSerializable(KEY_CFD_NUMBERS);
            if (mCFDNumbers == null || mCFDNumbers.isEmpty()) {
                LoggerUtil.d("GEN", TAG, "onCreate",
                        "mCFDNumbers is empty");
                initViews(false);
                mCFDNumbers = null;
                mCFDNumbersTemp = null;
                mCFDNumbersSelected = null;
            } else {
                // Restored arrays must match the list length, as both come from the same saved
                // state.
                mSize = mCFDNumbers.size();
                mCFDNumbersTemp = savedInstanceState.getBooleanArray(KEY_TEMP);
                mCFDNumbersSelected = savedInstanceState
                        .getBooleanArray(KEY_SELECTED);
                initViews(true);
                // Needed after the rebuild so the commit button reappears if edits were still
                // unsent when the state was saved.
                updateCommitState();
            }

        }

    }

    /**
     * 初始化数据
     */
    private boolean initData() {
        // Each MtcRpg.getNextCFD call fills the one-element out arrays with the next entry, and
        // the loop ends at the first non-zero return.
        mCFDNumbers = new ArrayList<CFDNumber>(3);
        String[] number = new String[1];
        int[] status = new int[1];
        int id = 0;
        while (MtcRpg.getNextCFD(number, status) == 0) {
            // Skipped entries do not consume an id, so the ids stay 0..n-1 and match list
            // positions and array indexes.
            if (TextUtils.isEmpty(number[0])) {
                LoggerUtil.e("GEN", TAG, "initData",
                        "number[0] is empty!!!");
                continue;
            }
            if ((status[0] == -1) || (status[0] == 2)) {
                LoggerUtil.e("GEN", TAG, "initData",
                        "don't display this number : " + number[0]
                                + ", status: " + status[0]);
                continue;
            }
            // Any other value outside 0..4 is dropped without logging.
            if (status[0] < 0 || status[0] > 4) {
                continue;
            }
            CFDNumber cFDNumber = new CFDNumber(id++, number[0], status[0]);
            LoggerUtil.e("GEN", TAG, "initData",
                    "CFDNumber : " + cFDNumber.toString());
            mCFDNumbers.add(cFDNumber);
        }
        if (mCFDNumbers.isEmpty()) {
            return false;
        }
        mSize = mCFDNumbers.size();
        mCFDNumbersTemp = new boolean[mSize];
        mCFDNumbersSelected = new boolean[mSize];
        // Example: statuses [0, 4, 3] give [true, false, true] in both arrays; because they start
        // equal, the commit button stays hidden.
        for (int i = 0; i < mSize; i++) {
            if (mCFDNumbers.get(i).status == 0
                    || mCFDNumbers.get(i).status == 3) {
                mCFDNumbersTemp[i] = true;
                mCFDNumbersSelected[i] = true;
            } else {
                mCFDNumbersTemp[i] = false;
                mCFDNumbersSelected[i] = false;
            }
        }
        return true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // mCFDNumbers may be null here after an empty or failed query; onCreate then shows the
        // no-data view on restore.
        outState.putSerializable(KEY_CFD_NUMBERS, mCFDNumbers);
        outState.putBooleanArray(KEY_TEMP, mCFDNumbersTemp);
        outState.putBooleanArray(KEY_SELECTED, mCFDNumbersSelected);
        // Saving businessType lets onCreate resend a query that was pending (5); a pending change
        // (6) is not resent.
        outState.putInt(KEY_BUSINESS_TYPE, businessType);
    }

    @Override
    protected void onDestroy() {
        LoggerUtil.d("GEN", TAG, "onDestroy", "Access");
        // Stops result broadcasts from reaching the activity before the dialog is dismissed and
        // the activity goes away.
        unregisterReceiver();
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
        super.onDestroy();

    }

    /**
     * doQuery
     * <p>
     * query forward
     * </p>
     */
    private void doQuery() {
        // Set before the dialog is shown, so cancelling it stops operation 5 and closes the
        // screen.
        businessType = 5;
        mHandler.sendEmptyMessage(ID_HANDLER_WAIT_START);
        String impu = ConfigurationManager.getInstance()
                .getDmAuthNameForCall();
        String password = ClientManager.getInstance().getPassword();
        // When no call auth name is configured, the identity is built as "sip:<account>@<domain>".
        if (TextUtils.isEmpty(impu)) {

            impu = "sip:"
                    + ContactManager.getInstance().getMyAccount()
                    + "@"
                    + ConfigurationManager.getInstance()
                            .getServerDomainName();
        }
        LoggerUtil.d("REG", TAG, "query", "impu : " + impu);
        MtcRpg.queryCFD(impu, password);
    }

    private void onCbQuery(int result) {
        // -1 means the wait dialog was cancelled or no query is outstanding, so a late result is
        // ignored.
        if (businessType == -1) {
            LoggerUtil.d("REG", TAG, "onCbQuery",
                    "query canceled");
            return;
        }

        // This is posted rather than run directly: the dialog is dismissed and businessType reset
        // after this method returns.
        mHandler.sendEmptyMessage(ID_HANDLER_WAIT_END);

        if (result == 0) {
            // 成功
            if (initData()) {
                initViews(true);
            } else {
                initViews(false);
                mCFDNumbers = null;
                mCFDNumbersTemp = null;
                mCFDNumbersSelected = null;
            }
        } else if (result == 212) {
            // 无数据
            initViews(false);
        } else {
            String errorMsg = null;
            switch (result) {
                case 215:
                    errorMsg = getString(R.string.rpg_op_forbiddened_inlocal);
                    break;
                case 206:
                    errorMsg = getString(R.string.rpg_op_server_error);
                    break;
                case 503:
                    errorMsg = getString(R.string.rpg_op_server_busy);
                    break;
                case 900:
                    // 请求超时
                    errorMsg = getString(R.string.rpg_op_request_timeout);
                    break;
                case 901:
                    // 服务器不可达
                    errorMsg = getString(R.string.rpg_op_server_unreachable);
                    break;
                default:
                    // 服务器繁忙，请重试
                    errorMsg = getString(R.string.rpg_op_server_busy);
                    break;
            }
            // The screen closes 3500 ms after the toast so the error can be read first.
            RCSToast.makeText(getBaseContext(), errorMsg, 1)
                    .show();
            mHandler.sendEmptyMessageDelayed(ID_HANDLER_FINISH, 3500);
        }

    }

    /**
     * With data, one SettingItemView is built per entry and tagged with its CFDNumber; without
     * data, the no-data panel is shown with a link that opens URL.
     */
    private void initViews(boolean hasData) {
        if (hasData == true) {
            mNumRoot = (ViewGroup) findViewById(R.id.call_forward_root);
            mNumRoot.setVisibility(View.VISIBLE);

            mNumList = (ViewGroup) findViewById(R.id.call_forward_list);
            mCommit = findViewById(R.id.call_forward_commit);
            mCommit.setOnClickListener(this);

            mNumberViews = new ArrayList<SettingItemView>(3);

            SettingItemView numItems;

            for (CFDNumber cFDNumber : mCFDNumbers) {
                numItems = new SettingItemView(this, null);
                // The tag is the shared CFDNumber object, so onClick edits the same instance that
                // doChangeCFD and onSaveInstanceState read.
                numItems.setTag(cFDNumber);
                numItems.setText(cFDNumber.displayNumber);
                numItems.setTextAppearance(R.style.setting_item_text);
                // Active forwarding numbers start checked
                if ((cFDNumber.status == 0) || (cFDNumber.status == 3)) {
                    LoggerUtil.e("GEN", TAG, "initViews",
                            "select the cFDNumber : " + cFDNumber);
                    numItems.toggle();
                }
                mNumList.addView(numItems);
                mNumberViews.add(numItems);
            }
            // 添加列表项
            ListItemsUtils.setNoFocusListItems(getBaseContext(), mNumList,
                    this, mNumberViews);
        } else {
            LinkableTextView jumpView = (LinkableTextView) findViewById(R.id.call_setting_forward_jump);
            jumpView.setLinkableText(
                    getString(R.string.call_setting_forward_jump1),
                    getString(R.string.call_setting_forward_jump2),
                    getString(R.string.call_setting_forward_jump3),
                    R.color.rcs_setting_text_color,
                    R.color.register_remind_term_of_service_color,
                    new LinkableTextView.LinkableClickListener() {

                        @Override
                        public void onClick() {
                            onClickLink();
                        }
                    });
            findViewById(R.id.call_forward_no_data).setVisibility(View.VISIBLE);
        }

    }

    /**
     * onClick
     * <p>
     * 动作的处理
     * </p>
     * 
     * @param v
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        // Item clicks toggle first and then derive the new status from the checked state; e.g.
        // status 1 checked becomes 0, status 4 checked becomes 3.
        if (v instanceof SettingItemView) {
            SettingItemView temp = (SettingItemView) v;

            temp.toggle();

            CFDNumber number = (CFDNumber) temp.getTag();
            // Status is changed in place; doChangeCFD later applies getStatus again and gets the
            // same value, because the pair (below 2 or not) is kept.
            number.status = getStatus(number.status, temp.isChecked());

            LoggerUtil.d("CALL", TAG, "onClick",
                    "after click, CFDNumber : " + number.toString());
            // Indexing by id works because initData assigned ids in list order starting at 0.
            mCFDNumbersSelected[number.id] = temp.isChecked();
            updateCommitState();
            if (temp.isChecked()) {
                AnalysisManager.getInstance().sendAnalysisEvent(
                        "setting_jegomgr",
                        "btn_setting_jegomgr_activate");
            } else {
                AnalysisManager.getInstance().sendAnalysisEvent(
                        "setting_jegomgr",
                        "btn_setting_jegomgr_deactivate");
            }

        } else {
            switch (v.getId()) {
                case R.id.call_forward_cancel:
                    HomeGroupActivity.startSettingActivity(this);
                    break;
                case R.id.call_forward_commit:
                    doChangeCFD();
                    break;

                default:
                    break;
            }
        }
    }

    private void doChangeCFD() {

        // Without a network only a toast is shown; businessType, the counters and the dialog are
        // left untouched.
        if (!ConnectManager.getInstance().isNetAvailable()) {
            ConnectManager.getInstance().showNetworkToast();
            return;
        }
        businessType = 6;
        // Counters are reset before any request is sent, so results from this batch are counted
        // from zero.
        mPendingChanges = 0;
        mChangeResult = 0;
        mHandler.sendEmptyMessage(ID_HANDLER_WAIT_START);

        String impu = ConfigurationManager.getInstance()
                .getDmAuthNameForCall();
        String password = ClientManager.getInstance().getPassword();

        LoggerUtil.d("REG", TAG, "doChangeCFD", "impu : "
                + impu);
        if (TextUtils.isEmpty(impu)) {

            impu = "sip:"
                    + ContactManager.getInstance().getMyAccount()
                    + "@"
                    + ConfigurationManager.getInstance()
                            .getServerDomainName();

        }
        for (int i = 0; i < mSize; i++) {
            // XOR picks the entries whose choice differs from the server; e.g. Temp [true, false]
            // and Selected [false, false] send only index 0, with status 1 if it was 0.
            if (mCFDNumbersSelected[i] ^ mCFDNumbersTemp[i]) {

                String number = mCFDNumbers.get(i).number;

                int status = getStatus(mCFDNumbers.get(i).status,
                        mCFDNumbersSelected[i]);
                LoggerUtil.d("REG", TAG, "doChangeCFD",
                        "number : " + number + ", status : " + status);

                // Incremented once per request sent, so onCbChangeCFD knows how many results to
                // wait for.
                mPendingChanges++;
                MtcRpg.changeCFD(impu, number, status, password);
            }
        }
    }

    /**
     * Statuses below 2 map to 0 (checked) or 1, the rest to 3 (checked) or 4; e.g. (4, true) gives
     * 3 and (0, false) gives 1.
     */
    private int getStatus(int oldStatus, boolean checked) {
        return oldStatus < 2 ? (checked ? 0 : 1) : (checked ? 3 : 4);
    }

    private void onCbChangeCFD(int result) {
        // Same guard as onCbQuery. After the last result ends the wait, businessType is -1, so a
        // later callback that finds it still -1 is dropped.
        if (businessType == -1) {
            LoggerUtil.d("REG", TAG, "onCbChangeCFD",
                    "change canceled");
            return;
        }
        // A failure is remembered even if later results succeed; with several failures, the last
        // one to arrive decides the toast.
        if (result != 0) {
            mChangeResult = result;
        }
        // Returns until the last pending result arrives; e.g. with two requests sent, the first
        // result leaves 1 and returns, and the second reaches 0 and continues.
        if (--mPendingChanges > 0) {
            return;
        }
        result = mChangeResult;

        mHandler.sendEmptyMessage(ID_HANDLER_WAIT_END);

        String toastValue = null;
        switch (result) {
            case 0:
                toastValue = getString(R.string.rpg_op_success);
                break;
            case 215:
                toastValue = getString(R.string.rpg_op_forbiddened_inlocal);
                break;

            default:
                toastValue = getString(R.string.rpg_op_try_again);
                break;
        }

        // Only full success adopts the selection as the new baseline; the clone keeps later clicks
        // from changing it, and on failure the button stays visible for a retry.
        if (result == 0) {
            mCFDNumbersTemp = mCFDNumbersSelected.clone();
            mCommit.setVisibility(View.GONE);
        }

        RCSToast.makeText(this, toastValue, 1).show();
    }

    /**
     * Shows the commit button when any entry's choice differs from its baseline and hides it
     * otherwise; it reads both arrays up to mSize.
     */
    private void updateCommitState() {
        boolean needCommit = false;

        for (int i = 0; i < mSize; i++) {
            if (mCFDNumbersTemp[i] ^ mCFDNumbersSelected[i]) {
                needCommit = true;
                break;
            }
        }

        mCommit.setVisibility(needCommit ? View.VISIBLE : View.GONE);
    }

    /**
     * initReceiver
     * <p>
     * 初始化广播
     * </p>
     */
    private void initReceiver() {
        mCFDReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                LoggerUtil.d("REG", TAG, "onReceive()",
                        intent.getAction());
                String action = intent.getAction();
                // A missing result extra gives -1, which takes the error path in either callback.
                int resultCode = intent.getIntExtra(
                        "com.chinamobile.cmi.jego.rpg_cb_code", -1);
                if ("com.chinamobile.cmi.jego.query_cfd".equals(action)) {
                    onCbQuery(resultCode);
                } else if ("com.chinamobile.cmi.jego.change_cfd".equals(action)) {
                    onCbChangeCFD(resultCode);
                }

            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.chinamobile.cmi.jego.query_cfd");
        filter.addAction("com.chinamobile.cmi.jego.change_cfd");

        if (mCFDReceiver != null) {
            // Registration requires the sender to hold the internal broadcast permission, so only
            // such senders reach the callbacks.
            registerReceiver(mCFDReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
    }

    private void unregisterReceiver() {
        if (mCFDReceiver != null) {
            unregisterReceiver(mCFDReceiver);
            mCFDReceiver = null;
        }

    }

    /**
     * Serializes showing and dismissing the wait dialog and closing the screen through the message
     * queue; the broadcast callbacks post here rather than touching the dialog directly.
     */
    private final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case ID_HANDLER_WAIT_START:
                    // Any earlier dialog is dismissed first, so at most one wait dialog exists at
                    // a time.
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;

                    }
                    mProgressDialog = new RCSProgressDialog(
                            SettingCallForwordActivity.this);
                    // 设置Dialog是否可取消
                    mProgressDialog.setCancelable(true);
                    mProgressDialog
                            .setMessage(getString(R.string.call_setting_wait_text));
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            // Cancelling a query stops it and closes the screen, while cancelling
                            // a change stops it but keeps the list open so the user can retry.
                            switch (businessType) {
                            // query forward
                                case 5:
                                    MtcRpg.stopOperation(5);
                                    SettingCallForwordActivity.this.finish();
                                    break;
                                // change forward
                                case 6:
                                    MtcRpg.stopOperation(6);
                                    break;

                                default:
                                    break;
                            }
                            // Reset after either cancel, so both result callbacks drop any result
                            // that arrives later.
                            businessType = -1;
                        }
                    });
                    // 显示Dialog
                    mProgressDialog.show();
                    break;
                case ID_HANDLER_WAIT_END:

                    // Ending the wait marks no request in flight, which the result guards rely on.
                    businessType = -1;
                    if (mProgressDialog != null) {
                        mProgressDialog.dismiss();
                        mProgressDialog = null;
                    }
                    break;
                case ID_HANDLER_FINISH:
                    SettingCallForwordActivity.this.finish();
                    break;

                default:
                    break;
            }

        }

    };

    /**
     * Opens URL with ACTION_VIEW in whatever activity handles that link; it is reached only from
     * the no-data link.
     */
    private void onClickLink() {
        Uri uri = Uri.parse(URL);
        // 创建Intent
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // 启动Activity
        startActivity(intent);
    }
}
