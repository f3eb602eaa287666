/*
 * Lets the user accept the terms of service and submit a log upload, showing an animation while it
 * runs. Submitting needs the terms checkbox ticked and the network up; it sets the static isUpload
 * flag, starts a looping twelve-frame animation through mHandler, asks MtcDm for the auto-upload
 * URL and hands it to DMManager. A result broadcast stops the animation, resets the button text
 * and closes the screen on success, while a second broadcast refreshes the reminder text from the
 * "upload_flag" preferences. Because isUpload is static, onResume restarts the animation in any
 * instance while an upload is flagged; both receivers are registered in onCreate and removed in
 * onDestroy.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.dm.DMManager;
import com.chinamobile.cmi.jego.ui.view.LinkableTextView;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcDm;

public class SettingFeedbackActivity extends SkinableActivity implements
        View.OnClickListener {

    /**
     * Receiver for the dm_upload broadcast; its only effect is refreshing the reminder text.
     */
    private DmUploadReceiver mDmUploadReceiver;

    private Button mSubmitButton;

    private Button cancleButton;

    private LinearLayout mSubmitLayout;

    private CheckBox mCheckbox;

    private TextView mSubmiTextView;

    private TextView mTextView;

    private ImageView mImageView;

    /**
     * Handler message codes: START draws the current frame and then queues UPLOADING, and each
     * UPLOADING advances the frame and queues the next one.
     */
    private static final int ID_UPLOADING_START = 0;

    private static final int ID_DIALOG_UPLOAD_SUCCESS = 1;

    private static final int ID_DIALOG_UPLOAD_FAILED = 2;

    private static final String TAG = "SettingAboutActivity";

    private static final int ID_UPLOADING = 1;

    private UploadResultBroadcastReceiver mUploadResultBroadcastReceiver;


    private LinkableTextView serviceText;

    // Cycles through the uploading animation frames every 50 ms
    private Handler mHandler = new Handler() {

        // Frame index into mImageIds, kept across messages; it wraps from 11 back to 0, so the
        // twelfth tick after the first frame shows frame 0 again.
        int count = 0;

        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // START does not advance count, so a restarted animation continues from the last
                // frame shown.
                case ID_UPLOADING_START:
                    mImageView.setImageDrawable(getBaseContext().getResources()
                            .getDrawable(mImageIds[count]));
                    // Each message queues the next one 50 ms later, so the loop runs until both
                    // message codes are removed.
                    mHandler.sendEmptyMessageDelayed(ID_UPLOADING, 50);
                    break;

                case ID_UPLOADING:
                    count++;
                    if (count == 12) {
                        count = 0;
                    }
                    mImageView.setImageDrawable(getBaseContext().getResources()
                            .getDrawable(mImageIds[count]));
                    mHandler.sendEmptyMessageDelayed(ID_UPLOADING, 50);
                    break;

                default:
                    break;
            }
        }
    };

    private Integer[] mImageIds = { R.drawable.d_uploading01,
            R.drawable.d_uploading02, R.drawable.d_uploading03,
            R.drawable.d_uploading04, R.drawable.d_uploading05,
            R.drawable.d_uploading06, R.drawable.d_uploading07,
            R.drawable.d_uploading08, R.drawable.d_uploading09,
            R.drawable.d_uploading10, R.drawable.d_uploading11,
            R.drawable.d_uploading12 };

    private boolean isShowUploadResultDialog = false;

    private boolean isUploadOk = false;

    /**
     * Static, so it is shared by every instance and outlives the screen; it is set when an upload
     * starts and read by onResume and by the submit click.
     */
    public static boolean isUpload = false;

    /**
     * Removes any queued frames before restarting, so only one chain of delayed messages runs; two
     * chains would advance the frames twice as fast.
     */
    protected void onResume() {
        super.onResume();
        freshTextView();
        if (isUpload) {
            mImageView.setVisibility(View.VISIBLE);
            mHandler.removeMessages(ID_UPLOADING);
            mHandler.removeMessages(ID_UPLOADING_START);
            Message msg = new Message();
            msg.what = ID_UPLOADING_START;
            mHandler.sendMessage(msg);
            mSubmiTextView.setText(getResources().getText(
                    R.string.upload_uploading));
        }
    };

    private void freshTextView() {
        // upload_reason 1 shows upload_remind and 0 shows dm_upload_remind; a missing value (-1)
        // or any other value leaves the text as it is.
        SharedPreferences prefs = getSharedPreferences("upload_flag", 0);
        int uploadMode = prefs.getInt("upload_reason", -1);
        if (uploadMode == 1) {
            mTextView.setText(getResources()
                    .getText(R.string.upload_remind));
        } else if (uploadMode == 0) {
            mTextView.setText(getResources().getText(
                    R.string.dm_upload_remind));
        }
    }

    private void registerDmUploadReceiver() {
        mDmUploadReceiver = new DmUploadReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.chinamobile.cmi.jego.dm_upload");
        // Registered with a broadcast permission, so only senders holding
        // Const.PERMISSION_INTERNAL_BROADCAST reach this receiver.
        registerReceiver(mDmUploadReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
    }

    public void unRegisterDmUploadReceiver() {
        if (mDmUploadReceiver != null) {
            unregisterReceiver(mDmUploadReceiver);
            mDmUploadReceiver = null;
        }
    }

    private class DmUploadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerUtil.d("GRP", "SettingAboutActivity", "onReceive", "onReceive");
            freshTextView();
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_feedback);
        initView();
        setOnClickListener();

        registerUploadResultReceiver();
        registerDmUploadReceiver();
    }

    private void initView() {

        mSubmitLayout = (LinearLayout) findViewById(R.id.btn_upload_submit_layout);
        mSubmiTextView = (TextView) findViewById(R.id.btn_upload_submit);
        mCheckbox = (CheckBox) findViewById(R.id.feedback_termOfService);
        cancleButton = (Button) findViewById(R.id.account_manager_cancel);
        cancleButton.setOnClickListener(this);
        mTextView = (TextView) findViewById(R.id.textview_upload_submit);
        mImageView = (ImageView) findViewById(R.id.imageview_uploading);
        // Submit starts disabled while the terms checkbox is unticked; onClick then keeps it in
        // step with the checkbox.
        if (mCheckbox != null && !mCheckbox.isChecked()) {
            mSubmitLayout.setEnabled(false);
        }
        serviceText = (LinkableTextView) findViewById(R.id.feedback_service);
        // Makes the marked part of the service text a link that opens TermServiceActivity.
        serviceText.setLinkableText(getString(R.string.register_service_info),
                getString(R.string.register_service_info_part),
                R.color.register_remind_service_color,
                R.color.register_remind_term_of_service_color,
                new LinkableTextView.LinkableClickListener() {
                    @Override
                    public void onClick() {
                        Intent intent = new Intent();
                        intent.setClass(SettingFeedbackActivity.this,
                                TermServiceActivity.class);
                        startActivity(intent);
                    }
                });

    }

    private void setOnClickListener() {
        mSubmitLayout.setOnClickListener(this);
        mCheckbox.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.account_manager_cancel:
                UIUtity.hideSoftInputMethod(SettingFeedbackActivity.this);
                finish();
                break;
            case R.id.feedback_termOfService:
                // After each checkbox click, the submit area is enabled exactly when the box is
                // ticked.
                if (mCheckbox != null && mCheckbox.isChecked()) {
                    mSubmitLayout.setEnabled(true);
                } else {
                    mSubmitLayout.setEnabled(false);
                }
                break;
            case R.id.btn_upload_submit_layout:
                // Taps are ignored while isUpload is true, so repeated taps cannot start a second
                // upload.
                if (!isUpload) {
                    if (ConnectManager.getInstance().isNetAvailable()) {
                        mImageView.setVisibility(View.VISIBLE);
                        isUpload = true;
                        Message msg = new Message();
                        msg.what = ID_UPLOADING_START;
                        mHandler.sendMessage(msg);
                        mSubmiTextView.setText(getResources().getText(
                                R.string.upload_uploading));
                        // One-element out-parameter that MtcDm fills with the upload URL passed to
                        // DMManager.
                        String[] strArray = new String[1];
                        MtcDm.getAutoLogUploadUrl(strArray);
                        String autoUploadUrl = strArray[0];
                        DMManager.getInstance().onDMPostDMLog(autoUploadUrl);
                    } else {
                        ConnectManager.getInstance().showNetworkToast();
                    }
                }

                break;

            default:
                break;
        }
    }

    /**
     * Every dialog built here has one button that closes it, opens SettingAboutActivity and
     * finishes this screen. The success dialog cannot be cancelled. The failure case picks its
     * message from network state at creation time: server_unavailable when offline,
     * upload_result_failed otherwise. Other ids fall back to the superclass.
     */
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case ID_DIALOG_UPLOAD_SUCCESS:
                return new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setMessage(
                                getResources().getText(
                                        R.string.upload_result_success))
                        .setNeutralButton(
                                getResources().getText(R.string.upload_ok),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(
                                            DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        Intent intent = new Intent();
                                        intent.setClass(
                                                SettingFeedbackActivity.this,
                                                SettingAboutActivity.class);
                                        startActivity(intent);
                                        SettingFeedbackActivity.this.finish();
                                    }
                                }).create();
            case ID_DIALOG_UPLOAD_FAILED:
                ConnectManager mConnectManager =  ConnectManager.getInstance();
                if (!mConnectManager.isNetAvailable()){
                    return new AlertDialog.Builder(this)
                            .setMessage(
                                    getResources().getText(
                                            R.string.server_unavailable))
                            .setNeutralButton(
                                    getResources().getText(R.string.upload_ok),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    SettingFeedbackActivity.this,
                                                    SettingAboutActivity.class);
                                            startActivity(intent);
                                            SettingFeedbackActivity.this
                                                    .finish();
                                        }
                                    }).create();

                }else{
                    return new AlertDialog.Builder(this)
                            .setMessage(
                                    getResources().getText(
                                            R.string.upload_result_failed))
                            .setNeutralButton(
                                    getResources().getText(R.string.upload_ok),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            Intent intent = new Intent();
                                            intent.setClass(
                                                    SettingFeedbackActivity.this,
                                                    SettingAboutActivity.class);
                                            startActivity(intent);
                                            SettingFeedbackActivity.this
                                                    .finish();
                                        }
                                    }).create();

                }
        }
        return super.onCreateDialog(id);

    }

    private void registerUploadResultReceiver() {
        // The null check means a second call registers nothing new, though it still logs.
        if (mUploadResultBroadcastReceiver == null) {
            mUploadResultBroadcastReceiver = new UploadResultBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.huawei.rcs.upload.result.ui.upgrade");
            registerReceiver(mUploadResultBroadcastReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
        LoggerUtil.d("GEN", TAG, "registerUploadResultReceiver",
                "registerReceiver");
    }

    private void unRegisterUploadResultReceiver() {
        if (mUploadResultBroadcastReceiver != null) {
            unregisterReceiver(mUploadResultBroadcastReceiver);
            mUploadResultBroadcastReceiver = null;
        }
    }

    private class UploadResultBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives -1, which is handled as not successful.
            int uploadResult = intent.getIntExtra(
                    Const.UPLOAD_RESULT, -1);
            // Removing both message codes ends the self-rescheduling animation chain.
            mHandler.removeMessages(ID_UPLOADING);
            mHandler.removeMessages(ID_UPLOADING_START);
            mImageView.setVisibility(View.GONE);
            mSubmiTextView.setText(getResources().getText(
                    R.string.upload_submit_now));
            // Only a success closes the screen; any other result leaves it open with the animation
            // stopped and the button text reset.
            if (uploadResult == Const.UPLOAD_SUCCESS) {
                SettingFeedbackActivity.this.finish();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending frame messages so the handler no longer updates the image after the
        // activity is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        unRegisterUploadResultReceiver();
        unRegisterDmUploadReceiver();
    }

}
