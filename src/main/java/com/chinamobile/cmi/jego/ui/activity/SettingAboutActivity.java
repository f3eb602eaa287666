/*
 * Drives the settings "about" screen: it shows the version text and opens the about, help,
 * new-feature and feedback screens, starts an upgrade check, and offers an account switch. A
 * broadcast receiver registered in onCreate and unregistered in onDestroy shows or dismisses the
 * upgrade-check spinner and hides the feedback row after a successful upload. Contact-sync
 * callbacks only post messages to mHandler, which builds and advances a horizontal progress
 * dialog. An account switch goes from the confirmation dialog to changeAccount, which shows a
 * logout spinner; onLogout later dismisses it and routes to TipActivity or RegisterActivity by
 * comparing the stored and current app versions.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.UpgradeManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.ui.widget.GuideBarWidget;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.util.AndroidUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

/**
 * 关于页面
 */
public class SettingAboutActivity extends SkinableActivity implements View.OnClickListener,
        AndroidContactSyncManager.SyncListener
{
    /**
     * Log tag used with both Log and LoggerUtil.
     */
    private static final String TAG = "SettingAboutActivity";

    /**
     * Dialog id passed to showDialog; onCreateDialog builds the account-switch confirmation for
     * it.
     */
    private static final int ID_DIALOG_CHANGE_ACCOUNT = 101;

    /**
     * Message codes posted by the sync callbacks and dispatched in mHandler.handleMessage.
     */
    private static final int ID_HANDLER_SYNC_PREPARE = 1;

    private static final int ID_HANDLER_SYNC_START = 2;

    private static final int ID_HANDLER_SYNC_PROGRESS = 3;

    private static final int ID_HANDLER_SYNC_END = 4;

    private TextView btnSettingAbout;

    private Button cancleButton, tvConfigChangeAccount;

    private View mHelp, mAbout, mFeedback, mNewFeature, vCheckUpdate;

    /**
     * Created only when the sync start message arrives, so it stays null until then.
     */
    private ProgressDialog mProgressDialog;

    /**
     * mDialog is the upgrade-check spinner, made anew on each show broadcast; mLogoutDialog is the
     * account-switch spinner, nulled once onLogout or onDestroy dismisses it.
     */
    private RCSProgressDialog mDialog = null, mLogoutDialog = null;

    private ImageView iView;

    private Context mContext;

    /**
     * Kept so onDestroy can unregister the same instance registered in onCreate.
     */
    private DismissCheckUpdateDialogReceiver dismissCheckUpdateReceiver;

    @Override
    protected void onResume()
    {
        super.onResume();

        // Read again on every resume so the feedback row follows the flag's current value; a
        // missing key counts as false and hides the row.
        SharedPreferences uploadShared = RCSApplication.getInstance().getSharedPreferences("upload_flag",
                Context.MODE_PRIVATE);
        boolean flag = uploadShared.getBoolean("upload_need_feedback_flag", false);

        if (flag)
        {
            mFeedback.setVisibility(View.VISIBLE);
        }
        else
        {
            mFeedback.setVisibility(View.GONE);
        }

        // The new-version marker shows until UpgradeManager.upgradeDone is set.
        if (UpgradeManager.upgradeDone)
        {
            iView.setVisibility(View.GONE);
        }
        else
        {
            iView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mContext = this;

        // The layout must be set before initViews looks up views, and initViews must run before
        // setClickListener, which uses the fields it fills.
        setContentView(R.layout.setting_about);

        initViews();
        setClickListener();

        dismissCheckUpdateReceiver = new DismissCheckUpdateDialogReceiver();
        IntentFilter checkUpdateFilter = new IntentFilter();
        checkUpdateFilter.addAction("com.chinamobile.cmi.jego.show_progress_dialog");
        checkUpdateFilter.addAction("com.chinamobile.cmi.jego.dismiss_progress_dialog");
        checkUpdateFilter.addAction("com.huawei.rcs.upload.result.ui.upgrade");

        // Only senders holding Const.PERMISSION_INTERNAL_BROADCAST reach this receiver; the null
        // scheduler makes onReceive run on the main thread.
        registerReceiver(dismissCheckUpdateReceiver, checkUpdateFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
    }

    @Override
    protected void onStart()
    {
        // The root layout is handed to the skin manager before super.onStart runs.
        registerSkinManager((ViewGroup) findViewById(R.id.setting_layout_root_about));

        super.onStart();
    }

    @Override
    protected void onDestroy()
    {
        LoggerUtil.d("GEN", TAG, "onDestroy", "Access");
        // Open dialogs are dismissed before the activity window goes away, so they don't outlive
        // it.
        if (this.mProgressDialog != null)
        {
            this.mProgressDialog.dismiss();
        }
        if (dismissCheckUpdateReceiver != null)
        {
            unregisterReceiver(dismissCheckUpdateReceiver);
        }
        if (mLogoutDialog != null)
        {
            mLogoutDialog.dismiss();
            mLogoutDialog = null;
        }
        // Resets ClientManager's status callback to null before teardown finishes.
        ClientManager.getInstance().setStatusCallBack(null);
        super.onDestroy();
    }

    private void setClickListener()
    {
        cancleButton.setOnClickListener(this);
        mAbout.setOnClickListener(this);
        mHelp.setOnClickListener(this);
        mNewFeature.setOnClickListener(this);
        vCheckUpdate.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        tvConfigChangeAccount.setOnClickListener(this);
    }

    private void initViews()
    {
        cancleButton = (Button) findViewById(R.id.account_manager_cancel);
        mAbout = findViewById(R.id.lin_setting_about);
        btnSettingAbout = (TextView) findViewById(R.id.btn_setting_about);
        btnSettingAbout.setText(ConfigurationManager.getInstance().getAboutVersion());
        mHelp = findViewById(R.id.lin_setting_help);
        mNewFeature = findViewById(R.id.lin_new_feature_orientation);
        vCheckUpdate = findViewById(R.id.lin_check_update);
        iView = (ImageView) findViewById(R.id.newVersionNote);
        mFeedback = findViewById(R.id.lin_lin_feedback);
        tvConfigChangeAccount = (Button) findViewById(R.id.tv_config_change_account);
    }

    @Override
    public void onClick(View v)
    {
        // One intent serves the navigation cases; the cancel, account and update cases leave it
        // unused.
        Intent intent = new Intent();
        switch (v.getId())
        {
            case R.id.account_manager_cancel:
                // The soft keyboard is hidden before the screen closes.
                UIUtity.hideSoftInputMethod(this);
                finish();
                break;

            case R.id.tv_config_change_account:
                showDialog(ID_DIALOG_CHANGE_ACCOUNT);
                break;

            case R.id.lin_setting_about:
                intent.setClass(this, AboutActivity.class);
                mContext.startActivity(intent);
                break;

            case R.id.lin_new_feature_orientation:
                intent.setClass(this, TipActivity.class);
                // Opens TipActivity with FROM_ACTIVITY set to 0; enterTipOrRegisterActivity opens
                // it with ACTION_FROM_LOGOUT instead.
                intent.putExtra("FROM_ACTIVITY", 0);
                mContext.startActivity(intent);
                break;

            case R.id.lin_check_update:
                // The check runs only with a network; otherwise just the network toast is shown.
                // toastFlag is set before checkUpgrade starts with this activity as context.
                if (ConnectManager.getInstance().isNetAvailable())
                {
                    AnalysisManager.getInstance().sendAnalysisEvent("setting_about", "btn_setting_about_checkupdate");
                    UpgradeManager.toastFlag = true;
                    UpgradeManager.getInstance().checkUpgrade(this);

                }
                else
                {
                    ConnectManager.getInstance().showNetworkToast();
                }

                break;

            case R.id.lin_setting_help:
                intent.setClass(this, HelpActivity.class);
                mContext.startActivity(intent);
                break;

            case R.id.lin_lin_feedback:
                intent.setClass(this, SettingFeedbackActivity.class);
                mContext.startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepare()
    {
        // Each sync callback only posts a message; all dialog work happens in mHandler, on the
        // thread the handler is bound to.
        Message msg = new Message();
        msg.what = ID_HANDLER_SYNC_PREPARE;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onStart(int max)
    {
        Message msg = new Message();
        msg.what = ID_HANDLER_SYNC_START;
        msg.arg1 = max;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onProgress(int value)
    {
        Message msg = new Message();
        msg.what = ID_HANDLER_SYNC_PROGRESS;
        msg.arg1 = value;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onEnd()
    {
        Log.d(TAG, "==login=onend==");
        // isSyncDone is set before the end message is queued.
        isSyncDone = true;
        mHandler.sendEmptyMessage(ID_HANDLER_SYNC_END);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity.
     */
    private final Handler mHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case ID_HANDLER_SYNC_PREPARE:
                    // doing nothing
                    break;

                case ID_HANDLER_SYNC_START:
                    // A new non-cancelable dialog is made per start, with max from arg1:
                    // onStart(250) then onProgress(100) shows 100 of 250. It stays up until the
                    // end message.
                    mProgressDialog = new ProgressDialog(SettingAboutActivity.this);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.setIcon(android.R.drawable.ic_dialog_alert);
                    mProgressDialog.setTitle(getString(R.string.syncing));
                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    mProgressDialog.setMax(msg.arg1);
                    mProgressDialog.show();
                    break;
                case ID_HANDLER_SYNC_PROGRESS:
                    // Relies on a start message having already created mProgressDialog.
                    mProgressDialog.setProgress(msg.arg1);
                    break;
                case ID_HANDLER_SYNC_END:
                    // The null check covers an end message that arrives with no start before it.
                    if (mProgressDialog != null)
                    {
                        mProgressDialog.dismiss();
                    }
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Returns the current sync dialog, or null before any sync start.
     */
    @Override
    public ProgressDialog getProgressDialog()
    {
        return mProgressDialog;
    }

    private void showUpgradeProgressDialog()
    {
        WindowManager windowManager = getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // Passes the display width in pixels and a 0.72 ratio to RCSProgressDialog.
        int width = display.getWidth();
        float widthRatio = 0.72f;

        mDialog = new RCSProgressDialog(this, width, widthRatio);

        mDialog.setMessage(getString(R.string.upgrade_checking));
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(true);

        mDialog.setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
            {
                boolean handle = false;
                // Back dismisses the spinner and consumes the key; other keys return false, so
                // default handling applies.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
                {
                    dialog.dismiss();
                    handle = true;
                }
                return handle;
            }

        });
        mDialog.show();

    }

    class DismissCheckUpdateDialogReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            // Dismiss only touches an existing spinner; before the first show broadcast mDialog is
            // null and nothing happens.
            if (action.equals("com.chinamobile.cmi.jego.dismiss_progress_dialog"))
            {
                if (mDialog != null)
                {
                    mDialog.dismiss();
                }
            }

            if (action.equals("com.chinamobile.cmi.jego.show_progress_dialog"))
            {
                showUpgradeProgressDialog();
            }
            else if (action.equals("com.huawei.rcs.upload.result.ui.upgrade"))
            {
                // A missing extra reads as -1. On success the row is hidden at once, without
                // waiting for onResume to re-read the flag.
                int isSuccess = intent.getIntExtra(Const.UPLOAD_RESULT, -1);
                if (isSuccess == Const.UPLOAD_SUCCESS)
                {
                    mFeedback.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch (id)
        {
            // Built the first time showDialog is called with this id; the activity's
            // managed-dialog mechanism reuses it on later calls.
            case ID_DIALOG_CHANGE_ACCOUNT:
                RCSAlertDialog.Builder builder_change = new RCSAlertDialog.Builder(this);
                builder_change.setPositiveButtonBg(com.chinamobile.cmi.jego.R.drawable.d_dialog_button_positive);
                builder_change.setNegativeButtonBg(com.chinamobile.cmi.jego.R.drawable.d_dialog_button_negative);
                // The negative button, labelled im_OK, performs the switch; the positive one,
                // labelled no, only closes the dialog.
                builder_change.setMessage(R.string.enable_change_account)
                        .setNegativeButton(R.string.im_OK, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int i)
                            {
                                // 切换账号
                                changeAccount();
                            }
                        }).setPositiveButton(R.string.no, new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int i)
                            {
                                // Cancel Button
                            }
                        });
                dialog = builder_change.create();
                break;

            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * The spinner is shown first so it is visible while the account is cleared and the forced quit
     * runs; onLogout dismisses it later.
     */
    private void changeAccount()
    {
        // 显示注销进度框
        showLogoutDialog();
        // 清理账户
        LoginLogic.getInstance().changeAccount();
        // 退出RCS-e
        LoginLogic.getInstance().forceQuit();
    }

    private void showLogoutDialog()
    {
        mLogoutDialog = new RCSProgressDialog(this);
        mLogoutDialog.setMessage(getString(R.string.config_logout));
        mLogoutDialog.setIndeterminate(true);
        mLogoutDialog.setCancelable(false);
        mLogoutDialog.show();

    }

    @Override
    public void onLogout(int reason)
    {
        GuideBarWidget.stopBlink();

        // Returns early when the user chose to exit or a login is under way, leaving the login
        // flag and any logout spinner untouched.
        if (ClientManager.getInstance().isExitByUser() || RCSService.isLogining)
        {
            return;
        }

        // Login state is cleared before the spinner is dismissed and the screen moves on.
        ConfigurationManager.setHasLogined(false);

        if (mLogoutDialog != null && mLogoutDialog.isShowing())
        {
            mLogoutDialog.dismiss();
            mLogoutDialog = null;
        }

        enterTipOrRegisterActivity();
    }

    public void enterTipOrRegisterActivity()
    {

        // version_tip defaults to 0 when never saved. For example, stored 0 against current
        // version 12 goes to TipActivity with ACTION_FROM_LOGOUT; equal values go to
        // RegisterActivity.
        SharedPreferences shared = getSharedPreferences("upload_config_flag", Context.MODE_PRIVATE);
        int oldVersion = shared.getInt("version_tip", 0);

        int currentVersion = AndroidUtil.getAppVersion(this);
        LoggerUtil.d("REG", TAG, "enterTipOrRegisterActivity", "oldVersion:" + oldVersion + " currentVersion:" + currentVersion);

        Intent mainIntent = new Intent();
        if (oldVersion != currentVersion)
        {
            mainIntent.setAction(TipActivity.ACTION_FROM_LOGOUT);
            mainIntent.setClass(this, TipActivity.class);
        }
        else
        {
            mainIntent.setClass(this, RegisterActivity.class);
        }

        startActivity(mainIntent);
        // This screen closes after the next one starts.
        finish();
    }
}
