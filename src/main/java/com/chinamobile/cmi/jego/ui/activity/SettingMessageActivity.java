/*
 * Messaging settings screen: it shows a set of toggle items, loads their state from the
 * ConfigurationManager singleton and the current client profile, and writes each change back when
 * an item is tapped. Report settings are also passed to MtcImSess, and the nickname dialog writes
 * through MtcCliDb and MtcCli. onCreate must run initViews, then setClickListener, getConfig and
 * initConfig, because initConfig reads both the views and the loaded config. Each onStart counts
 * conversations with an async query, and the clear-records button is shown only when that count is
 * above zero. Clearing runs in an AsyncTask, while contact-sync callbacks are posted to a
 * main-thread Handler that drives a progress dialog.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.view.SettingItemView;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcCliDb;
import com.zenrimex.lemon.mtc.MtcImSess;

/**
 * 消息设置
 */
public class SettingMessageActivity extends SkinableActivity implements
        View.OnClickListener, AndroidContactSyncManager.SyncListener {
    /**
     * Passed as the tag argument to the nickname log calls.
     */
    private static final String TAG = "SettingMessageActivity";

    private SettingItemView chtvRefuseDispNotify;

    private SettingItemView chtvReqDeliverNotify;

    private SettingItemView chtvReqDispNotify;

    private SettingItemView chtvReceGroupNews;

    private Button cancleButton;

    private TextView mShowNickname;

    /**
     * Set once by getConfig; holds the per-profile switches (group news, new-message notify,
     * popup, ring, vibrate, friend ring and vibrate) that initConfig reads and setConfig writes.
     */
    private ProfileInfo profile;

    private SettingItemView chtvNewMessagNotify;

    private SettingItemView chtvAllowPopupNotify;

    private SettingItemView chtvNewMessageRing;

    private SettingItemView chtvNewMessageVibrator;

    private SettingItemView chtvFriendNewMessageRing;

    private SettingItemView chtvFriendNewMessageVibrator;

    private TextView tvClearMsgRecords;

    private LinearLayout mLlImAlias;

    /**
     * Holds the delivery and display report switches, which live outside the profile.
     */
    private ConfigurationManager config;

    private TextView tvRingVibratorTips;

    /**
     * Replaced on every showInputDialog call; dialogActionListener reads the current one, so the
     * save listener only works once a dialog has been built.
     */
    private EditText edit;

    private AlertDialog dialog;

    /**
     * Built in onCreate and first used in onStart, which the lifecycle always runs after onCreate.
     */
    private ConversationListQueryHandler mQueryHandler;

    private final static int CONVERSATION_LIST_QUERY_TOKEN = 1;

    /**
     * Handled in onDeleteComplete, which answers a finished delete with this token by counting
     * conversations again.
     */
    private final static int CONVERSATION_LIST_DELETE_TOKEN = 2;

    /**
     * Starts at 0, so the clear button stays hidden until the first query finishes;
     * onQueryComplete sets it and RemoveAllConversationsTask resets it to 0.
     */
    private int conversationsCount = 0;

    /**
     * Only the latest task is tracked; any earlier one is cancelled before a new one starts.
     */
    private RemoveAllConversationsTask mRemoveAllConversationsTask;

    private ProgressDialog mProgressDialog;

    /**
     * Message codes sent to mHandler; arg1 carries the total for START and the current count for
     * PROGRESS. PREPARE has no case and falls to the default branch.
     */
    private static final int ID_HANDLER_SYNC_PREPARE = 1;

    private static final int ID_HANDLER_SYNC_START = 2;

    private static final int ID_HANDLER_SYNC_PROGRESS = 3;

    private static final int ID_HANDLER_SYNC_END = 4;

    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
        }
    };

    /**
     * Save button of the nickname dialog. An empty field leaves the nickname as it is, but the
     * dialog closes either way.
     */
    private DialogInterface.OnClickListener dialogActionListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            String name = edit.getText().toString();
            LoggerUtil.d("REG", TAG, "onClick()", "setting name=" + name);
            if (name != null && !"".equals(name)) {
                // The nickname writes sit between setApplyChange(false) and setApplyChange(true),
                // and applyAll() at the end applies them.
                MtcCliDb.setApplyChange(false);
                MtcCliDb.setNickName(name);
                LoggerUtil.d("REG", TAG, "onClick()", "Nick name =" + MtcCliDb.getNickName());
                // The name also goes to MtcCli; the label below then re-reads it from MtcCliDb
                // instead of showing the typed text.
                MtcCli.setNickNameP(name);
                LoggerUtil.d("REG", TAG, "onClick()", "Nick name =" + MtcCliDb.getNickName());
                mShowNickname.setText(MtcCliDb.getNickName());
                LoggerUtil.d("REG", TAG, "onClick()", "Nick name =" + MtcCli.getRegState());
                // 将设置的昵称设置到普通联系人的昵称中
                ConfigurationManager.getInstance().setRCS_ENickName(
                        ContactManager.getInstance().getMyAccount(), name);
                MtcCliDb.setApplyChange(true);
                MtcCliDb.applyAll();
            }
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    private DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    };

    /**
     * The call order matters: views must exist before listeners and checked states are set, and
     * getConfig must fill config and profile before initConfig reads them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_message);

        initViews();
        setClickListener();
        getConfig();
        initConfig();

        mQueryHandler = new ConversationListQueryHandler(getContentResolver());
    }

    @Override
    protected void onStart() {
        // The skin is registered on the root layout before super.onStart.
        registerSkinManager((ViewGroup) findViewById(R.id.setting_layout_root_message));
        super.onStart();
        // Uses the last known count (0 the first time, which hides the button); the query started
        // next updates it when it completes.
        showOrHideClearMsgRecordsView();
        startAsyncQuery(CONVERSATION_LIST_QUERY_TOKEN);
    }

    private void showOrHideClearMsgRecordsView() {
        if (conversationsCount > 0) {
            tvClearMsgRecords.setVisibility(View.VISIBLE);
        } else {
            tvClearMsgRecords.setVisibility(View.GONE);
        }
    }

    /**
     * Re-reads the nickname on every resume so a change made elsewhere shows up. Unlike initViews,
     * which only shows the row, this also hides it when the framework type is not 1.
     */
    @Override
    protected void onResume() {
        mShowNickname.setText(MtcCliDb.getNickName());
        mLlImAlias.setVisibility(AbilityManager.getRcsFrameworkType() == 1 ? View.VISIBLE : View.GONE);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Finds every view and sets its label. The group-news item is given the single-item background
     * here; the new-message item's background is set later by showOrHideNewMessageSettings.
     */
    private void initViews() {
        cancleButton = (Button) findViewById(R.id.account_manager_cancel);
        mLlImAlias = (LinearLayout) findViewById(R.id.im_nickname);
        mShowNickname = (TextView) findViewById(R.id.show_nickName);

        // 接收群信息通知
        chtvReceGroupNews = (SettingItemView) findViewById(R.id.rece_group_news);
        chtvReceGroupNews
                .setBackgroundResource(R.drawable.d_settings_itembg_single_an);
        chtvReceGroupNews.setText(R.string.rece_group_news);
        // 请求显示通知
        chtvReqDispNotify = (SettingItemView) findViewById(R.id.request_display_notifications);
        chtvReqDispNotify.setText(R.string.request_display_notifications);
        // 新消息通知开关
        chtvNewMessagNotify = (SettingItemView) findViewById(R.id.new_message_notify);
        chtvNewMessagNotify.setText(R.string.new_message_notify);
        // 消息通知弹窗
        chtvAllowPopupNotify = (SettingItemView) findViewById(R.id.allow_popup_notify);
        chtvAllowPopupNotify.setText(R.string.allow_popup_notify);
        // 新消息响铃
        chtvNewMessageRing = (SettingItemView) findViewById(R.id.new_message_ring);
        chtvNewMessageRing.setText(R.string.new_message_ring);
        // 新消息振动
        chtvNewMessageVibrator = (SettingItemView) findViewById(R.id.new_message_vibrator);
        chtvNewMessageVibrator.setText(R.string.new_message_vibrator);
        // 提示信息
        tvRingVibratorTips = (TextView) findViewById(R.id.ring_vibrator_tips);
        // 清空聊天记录
        tvClearMsgRecords = (TextView) findViewById(R.id.clear_message_records);
        // 请求送达通知
        chtvReqDeliverNotify = (SettingItemView) findViewById(R.id.request_delivery_notifications);
        chtvReqDeliverNotify.setText(R.string.request_delivery_notifications);
        // 拒绝显示通知
        chtvRefuseDispNotify = (SettingItemView) findViewById(R.id.refuse_to_send_display_notifications);
        chtvRefuseDispNotify
                .setText(R.string.refuse_to_send_display_notifications);

        // 特别关心的朋友
        chtvFriendNewMessageRing = (SettingItemView) findViewById(R.id.friend_new_message_ring);
        chtvFriendNewMessageRing.setText(R.string.friend_new_message_ring);

        chtvFriendNewMessageVibrator = (SettingItemView) findViewById(R.id.friend_new_message_vibrator);
        chtvFriendNewMessageVibrator
                .setText(R.string.friend_new_message_vibrator);

        // 框架类型为1时显示昵称设置
        if (AbilityManager.getRcsFrameworkType() == 1) {
            findViewById(R.id.im_nickname).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every toggle and button is sent to this activity's onClick, which dispatches on view id.
     */
    private void setClickListener() {
        cancleButton.setOnClickListener(this);
        chtvReceGroupNews.setOnClickListener(this);
        chtvReqDispNotify.setOnClickListener(this);
        chtvNewMessagNotify.setOnClickListener(this);
        chtvAllowPopupNotify.setOnClickListener(this);
        chtvNewMessageVibrator.setOnClickListener(this);
        chtvNewMessageRing.setOnClickListener(this);
        tvClearMsgRecords.setOnClickListener(this);

        chtvReqDeliverNotify.setOnClickListener(this);
        chtvRefuseDispNotify.setOnClickListener(this);

        mLlImAlias.setOnClickListener(this);

        chtvFriendNewMessageRing.setOnClickListener(this);
        chtvFriendNewMessageVibrator.setOnClickListener(this);
    }

    /**
     * Called right after toggle(), so isChecked() is already the new state. Profile switches are
     * only stored. The three report switches are stored in config and also passed to MtcImSess.
     * Most cases log an on or off analytics event first, and an id with no case does nothing.
     */
    private void setConfig(SettingItemView chtv) {
        boolean checked = chtv.isChecked();
        switch (chtv.getId()) {
        case R.id.rece_group_news:
            profile.setReceGroupNewsSets(checked);
            break;

        case R.id.request_delivery_notifications:
            config.setReqDeliverNotify(checked);
            MtcImSess.cfgSetIsReqToSentDeli(checked);
            break;

        case R.id.request_display_notifications:
            config.setReqDispNotify(checked);
            MtcImSess.cfgSetIsReqToSentDisp(checked);
            break;

        case R.id.refuse_to_send_display_notifications:
            if (checked) {
                AnalysisManager.getInstance().sendAnalysisEvent(
                        "setting_message",
                        "btn_setting_message_readnotice_on");
            } else {
                AnalysisManager.getInstance().sendAnalysisEvent(
                        "setting_message",
                        "btn_setting_message_readnotice_off");
            }
            config.setRefuseSendDispNotify(checked);
            MtcImSess.cfgSetIsRefuseSentDisp(checked);
            break;

        case R.id.new_message_notify:
            if (checked) {
                AnalysisManager.getInstance().sendAnalysisEvent(
                        "setting_message",
                        "btn_setting_message_msgnotify_on");
            } else {
                AnalysisManager.getInstance().sendAnalysisEvent(
                        "setting_message",
                        "btn_setting_message_msgnotify_off");
            }
            profile.setNewMessageNotify(checked);
            // Turning the master switch off hides its dependent items, and turning it on shows
            // them again.
            showOrHideNewMessageSettings();
            break;
        case R.id.allow_popup_notify:
            if (checked) {
                AnalysisManager.getInstance().sendAnalysisEvent(
                        "setting_message",
                        "btn_setting_message_popup_on");
            } else {
                AnalysisManager.getInstance().sendAnalysisEvent(
                        "setting_message",
                        "btn_setting_message_popup_off");
            }
            profile.setNotifyRemianSets(checked);
            break;
        case R.id.new_message_ring:
            if (checked) {
                AnalysisManager.getInstance().sendAnalysisEvent(
                        "setting_message",
                        "btn_setting_message_sound_on");
            } else {
                AnalysisManager.getInstance().sendAnalysisEvent(
                        "setting_message",
                        "btn_setting_message_sound_off");
            }
            profile.setNewMessageRing(checked);
            break;
        case R.id.new_message_vibrator:
            if (checked) {
                AnalysisManager.getInstance().sendAnalysisEvent(
                        "setting_message",
                        "btn_setting_message_vibrate_on");
            } else {
                AnalysisManager.getInstance().sendAnalysisEvent(
                        "setting_message",
                        "btn_setting_message_vibrate_off");
            }
            profile.setNewMessageVibrator(checked);
            break;
        case R.id.friend_new_message_ring:
            profile.setFriendNewMessageRing(checked);
            break;
        case R.id.friend_new_message_vibrator:
            profile.setFriendNewMessageVibrator(checked);
            break;
        }
    }

    /**
     * Visibility follows the stored profile value, not the view, so it works both at start-up and
     * after a toggle. The master item's background switches between two drawables depending on
     * whether its dependents are visible.
     */
    private void showOrHideNewMessageSettings() {
        if (profile.isNewMessageNotify()) {
            chtvNewMessagNotify
                    .setBackgroundResource(R.drawable.d_settings_itembg_single_an);

            chtvAllowPopupNotify.setVisibility(View.VISIBLE);
            chtvNewMessageRing.setVisibility(View.VISIBLE);
            chtvNewMessageVibrator.setVisibility(View.VISIBLE);
            tvRingVibratorTips.setVisibility(View.VISIBLE);
            chtvFriendNewMessageRing.setVisibility(View.VISIBLE);
            chtvFriendNewMessageVibrator.setVisibility(View.VISIBLE);
        } else {
            chtvNewMessagNotify
                    .setBackgroundResource(R.drawable.d_settings_itembg_single);

            chtvAllowPopupNotify.setVisibility(View.GONE);
            chtvNewMessageRing.setVisibility(View.GONE);
            chtvNewMessageVibrator.setVisibility(View.GONE);
            tvRingVibratorTips.setVisibility(View.GONE);
            chtvFriendNewMessageRing.setVisibility(View.GONE);
            chtvFriendNewMessageVibrator.setVisibility(View.GONE);
        }
    }

    /**
     * A fresh EditText is pre-filled with the current nickname; the built dialog is kept in the
     * dialog field.
     */
    private void showInputDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.nick_dialog_title));
        edit = new EditText(this);
        edit.setText(MtcCliDb.getNickName());
        builder.setView(edit);
        builder.setPositiveButton(
                getString(R.string.contact_detail_btn_save),
                dialogActionListener);
        builder.setNegativeButton(getString(R.string.cancel),
                dialogCancelListener);
        dialog = builder.create();
        dialog.show();

    }

    /**
     * Both sources are read once per activity instance; later changes made on this screen go
     * through the same objects.
     */
    private void getConfig() {
        config = ConfigurationManager.getInstance();
        profile = ClientManager.getInstance().getProfileManager()
                .getCurrentProfile();
    }

    /**
     * Sets checked states directly without going through setConfig, so loading the screen sends no
     * analytics events and writes nothing back.
     */
    private void initConfig() {
        chtvReceGroupNews.setChecked(profile.getReceGroupNewsSets());
        chtvReqDispNotify.setChecked(config.isReqDispNotify());
        chtvReqDeliverNotify.setChecked(config.isReqDeliverNotify());
        chtvRefuseDispNotify.setChecked(config.isRefuseSendDispNotify());
        chtvNewMessagNotify.setChecked(profile.isNewMessageNotify());
        chtvAllowPopupNotify.setChecked(profile.getNotifyRemianSets());
        chtvNewMessageRing.setChecked(profile.isNewMessageRing());
        chtvNewMessageVibrator.setChecked(profile.isNewMessageVibrator());
        chtvFriendNewMessageRing.setChecked(profile.isFriendNewMessageRing());
        chtvFriendNewMessageVibrator.setChecked(profile
                .isFriendNewMessageVibrator());

        showOrHideNewMessageSettings();
    }

    /**
     * For toggle items, toggle() runs before setConfig so that setConfig stores the new state
     * rather than the old one.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.account_manager_cancel:
            // Closes the soft keyboard before finishing so it does not stay open over the previous
            // screen.
            UIUtity.hideSoftInputMethod(this);
            finish();
            break;
        case R.id.im_nickname:
            showInputDialog();
            break;
        case R.id.rece_group_news:
        case R.id.request_delivery_notifications:
        case R.id.request_display_notifications:
        case R.id.refuse_to_send_display_notifications:
        case R.id.new_message_notify:
        case R.id.allow_popup_notify:
        case R.id.new_message_ring:
        case R.id.new_message_vibrator:
        case R.id.friend_new_message_ring:
        case R.id.friend_new_message_vibrator:
            // This cast is reached only for ids whose views initViews loaded as SettingItemView.
            SettingItemView ctv = (SettingItemView) v;
            ctv.toggle();
            setConfig(ctv);
            break;
        case R.id.clear_message_records:
            AnalysisManager.getInstance().sendAnalysisEvent(
                    "setting_message",
                    "btn_setting_message_clearall");
            showClearRecordsDialog();
            break;
        }
    }

    /**
     * Confirm dialog for clearing all records. The OK text is placed on the negative button, so
     * the delete runs from the negative-button listener; the positive button carries the cancel
     * text and only logs an event.
     */
    private void showClearRecordsDialog() {
        String content = getString(R.string.im_deleteall_alert_content);
        String ok = getString(R.string.im_OK);
        String cancel = getString(R.string.im_Cancel);

        RCSAlertDialog.Builder builder = new RCSAlertDialog.Builder(this);
        builder.setPositiveButtonBg(R.drawable.d_dialog_button_positive);
        builder.setNegativeButtonBg(R.drawable.d_dialog_button_negative);
        builder.setMessage(content)
                .setNegativeButton(ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            AnalysisManager.getInstance().sendAnalysisEvent(
                                    "setting_message",
                                    "btn_setting_message_clearallconfirm");
                            // The button is hidden at once, before the background delete has
                            // finished.
                            tvClearMsgRecords.setVisibility(View.GONE);
                            // Cancels any earlier task before the new one starts, so only the
                            // latest one is tracked.
                            cancelRemoveAllConversationsTask();
                            mRemoveAllConversationsTask = new RemoveAllConversationsTask();
                            mRemoveAllConversationsTask.execute();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setPositiveButton(cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                AnalysisManager
                                        .getInstance()
                                        .sendAnalysisEvent(
                                                "setting_message",
                                                "btn_setting_message_clearallcancel");
                            }
                        }).create().show();
    }

    /**
     * cancel(false) does not interrupt work already running in doInBackground, but AsyncTask then
     * calls onCancelled instead of onPostExecute, so a cancelled task never resets the count.
     */
    public void cancelRemoveAllConversationsTask() {
        if (mRemoveAllConversationsTask != null) {
            mRemoveAllConversationsTask.cancel(false);
        }
        mRemoveAllConversationsTask = null;
    }

    /**
     * A no-argument Handler binds to the looper of the thread that builds it, here the main thread
     * when the activity is constructed, so sync callbacks from any thread update the dialog on the
     * UI thread. PROGRESS and END expect START to have created mProgressDialog first.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case ID_HANDLER_SYNC_START:
                // A new dialog is made for each START; its maximum is the total passed to
                // onStart(int), and it cannot be cancelled by the user.
                mProgressDialog = new ProgressDialog(SettingMessageActivity.this);
                mProgressDialog.setCancelable(false);
                mProgressDialog.setIcon(android.R.drawable.ic_dialog_alert);
                mProgressDialog.setTitle(getString(R.string.syncing));
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setMax(msg.arg1);
                mProgressDialog.show();
                break;

            case ID_HANDLER_SYNC_PROGRESS:
                mProgressDialog.setProgress(msg.arg1);
                break;

            case ID_HANDLER_SYNC_END:
                mProgressDialog.dismiss();
                break;

            default:
                break;
            }
        }
    };

    /**
     * Returns null; progress for this screen is shown by the dialog that mHandler builds.
     */
    @Override
    public ProgressDialog getProgressDialog() {
        return null;
    }

    @Override
    public void onPrepare() {
        Message msg = new Message();
        msg.what = ID_HANDLER_SYNC_PREPARE;
        mHandler.sendMessage(msg);
    }

    /**
     * Sync-listener callback carrying the total item count, not the Activity lifecycle onStart().
     */
    @Override
    public void onStart(int total) {
        Message msg = new Message();
        msg.what = ID_HANDLER_SYNC_START;
        msg.arg1 = total;
        mHandler.sendMessage(msg);
    }

    /**
     * Each progress value goes into a new Message so the dialog is updated on the handler's
     * thread.
     */
    @Override
    public void onProgress(int progress) {
        Message msg = new Message();
        msg.what = ID_HANDLER_SYNC_PROGRESS;
        msg.arg1 = progress;
        mHandler.sendMessage(msg);
    }

    /**
     * The shared static flag is set before the END message is posted, so it is already true when
     * the dialog closes.
     */
    @Override
    public void onEnd() {
        SkinableActivity.isSyncDone = true;
        mHandler.sendEmptyMessage(ID_HANDLER_SYNC_END);
    }

    /**
     * Only the conversation id is selected, which is all that counting rows needs.
     */
    private String[] projection = new String[] { "T_CONVERSATION._ID" };
    /**
     * 异步查询会话列表，用于统计会话数量。
     */
    private final class ConversationListQueryHandler extends
            AsyncQueryHandler {
        public ConversationListQueryHandler(ContentResolver contentResolver) {
            super(contentResolver);
        }

        /**
         * The row count of the grouped query becomes the conversation count; the cursor is closed
         * before the button visibility is updated. For example, 3 grouped rows set the count to 3
         * and show the button.
         */
        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            switch (token) {
            case CONVERSATION_LIST_QUERY_TOKEN:
                conversationsCount = cursor.getCount();
                cursor.close();
                showOrHideClearMsgRecordsView();
                break;

            default:
                // Any other token is only logged, here with the literal string "TAG".
                LoggerUtil.e("GEN", "TAG", "onQueryComplete", "onQueryComplete called with unknown token " + token);
            }
        }

        /**
         * Only the delete token is handled; it starts a new count so the button matches what is
         * left.
         */
        @Override
        protected void onDeleteComplete(int token, Object cookie, int result) {
            switch (token) {
            case CONVERSATION_LIST_DELETE_TOKEN:
                startAsyncQuery(CONVERSATION_LIST_QUERY_TOKEN);
                break;
            }

        }
    }

    /**
     * Only the query token starts work; any other value is ignored.
     */
    private void startAsyncQuery(int token) {
        switch (token) {
        case CONVERSATION_LIST_QUERY_TOKEN:
            try {
                // The selection closes and reopens a parenthesis, so if the provider wraps the
                // selection in parentheses the query groups by conversation id and returns one row
                // per conversation instead of one per message.
                String where = " 0=0 ) GROUP BY (T_CONVERSATION._ID";
                // Cancels any pending count query first, so repeated onStart calls leave only the
                // latest query to complete.
                mQueryHandler.cancelOperation(CONVERSATION_LIST_QUERY_TOKEN);
                mQueryHandler.startQuery(CONVERSATION_LIST_QUERY_TOKEN, null,
                        RCSTables.TConversationJoinMsg.CONTENT_URI, projection, where,
                        null, "T_MESSAGE.DATE_TIME desc");
            } catch (SQLiteException e) {
                LoggerUtil.e("GEN", "TAG", "startAsyncQuery", e.toString());
            }
            break;
        default:
            break;
        }
    }

    /**
     * Removes every conversation through MessageLogManager on a worker thread, then updates the UI
     * on the main thread.
     */
    private class RemoveAllConversationsTask extends
            AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            try {
                // Any exception is printed and swallowed, and the task still returns null.
                MessageLogManager.getInstance().removeAllConversations(false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // The count is set to 0 whether or not the removal threw, so the button stays hidden
            // until the next onStart query counts again.
            conversationsCount = 0;
            showOrHideClearMsgRecordsView();
            super.onPostExecute(result);
        }
    }
}
