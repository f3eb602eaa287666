/*
 * Shows a system-alert dialog that asks the user to accept or reject an incoming file transfer,
 * identified by a share id taken from the launching intent. onCreate reads the conversation id and
 * share id, then fills in the file name, size and sender prompt from FileTransferAdapter. It also
 * registers a FileManager listener, removed in onStop, that closes the dialog when that transfer
 * is canceled or released. OK accepts through FileTransMsgManager and may open the conversation or
 * the in-call screen, Cancel rejects, and either button closes the dialog.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.file.FileEventListener;
import com.chinamobile.cmi.jego.app.file.FileManager;
import com.chinamobile.cmi.jego.app.file.FileTransMsgManager;
import com.chinamobile.cmi.jego.app.file.FileTransUtils;
import com.chinamobile.cmi.jego.app.file.FileTransferAdapter;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

public class ShareFileDialogActivity extends Dialog implements View.OnClickListener {
    private static final String TAG = "ShareFileDialogActivity";

    private Context context = null;

    private Intent intent = null;

    /**
     * Transfer id of the invitation, 0 when the intent has no extras; the listener compares each
     * event's id against it so only this transfer closes the dialog.
     */
    private long shareId = 0;

    private String contactName;
    
    
    /**
     * Stays null when the intent has no extras; it is forwarded as the conversation
     * MessageActivity should open.
     */
    private Long conversationId;

    public ShareFileDialogActivity(Context context, Intent intent, String name) {
        super(context, R.style.UpgradeDialog);
        this.context = context;
        this.intent = intent;
        this.contactName = name;
        // TYPE_SYSTEM_ALERT lets the dialog appear above other application windows, which on
        // Android needs the system-alert-window permission.
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    public void onCreate(Bundle savedInstanceState) {
        LoggerUtil.d("FT", TAG, "onCreate", null);
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.share_file_dialog, null);
        // The title feature must be requested before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        // getDataFromIntent must run before initViews, because the name and size lookups there are
        // keyed by shareId.
        getDataFromIntent();
        initViews();
        // Registered only after shareId is set, so the id checks in the callbacks compare against
        // the real transfer.
        FileManager.getInstance().addEventListener(fileEventListener);
    }

    public void onBackPressed() {
        this.dismiss();
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration in onCreate, so the manager stops calling back into a
        // stopped dialog.
        FileManager.getInstance().removeEventListener(fileEventListener);
    }

    // Closes the dialog once the transfer is canceled or released by the other side
    private FileEventListener fileEventListener = new FileEventListener() {

        @Override
        public void onFileAcpted(long dwTrsfId) {

        }

        @Override
        public void onFileCanceled(long dwTrsfId) {
            // Events for other transfers arrive here too and are ignored.
            if (dwTrsfId == shareId) {
                ShareFileDialogActivity.this.dismiss();
            }
        }

        @Override
        public void onFileSending(long dwTrsfId, long persent, long dwSentSize) {

        }

        @Override
        public void onFileSendOK(long dwTrsfId) {
        }

        @Override
        public void onFileSendFailed(long dwTrsfId, long dwStatCode) {
        }

        @Override
        public void onFileReleased(long dwTrsfId, long dwReason) {
            if (dwTrsfId == shareId) {
                ShareFileDialogActivity.this.dismiss();
            }
        }

        @Override
        public void onFileRejected(long dwTrsfId) {

        }

        @Override
        public void onFileRecving(long dwTrsfId, long persent, long dwRecvSize) {

        }

        @Override
        public void onFileRecvInvite(long dwTrsfId) {

        }

        @Override
        public void onFileRecvDone(long dwTrsfId) {

        }

    };

    /**
     * Bundle.getLong returns 0 for a missing key, so an absent share id becomes 0.
     */
    private void getDataFromIntent() {
        Bundle myBundel = intent.getExtras();
        if (myBundel != null) {
            conversationId = myBundel.getLong("conversation_id");
            shareId = myBundel.getLong("dwShareId");
            LoggerUtil.d("FT", TAG, "getDataFromIntent", "shareId:"+shareId);
        }
    }

    private void initViews() {
        TextView mTvImageName = (TextView) this
                .findViewById(R.id.image_name);
        TextView mTvImageSize = (TextView) this
                .findViewById(R.id.image_size);
        TextView mTvParticipantName = (TextView) this
                .findViewById(R.id.participant_name);
        this.findViewById(R.id.share_ok).setOnClickListener(this);
        this.findViewById(R.id.share_cancel).setOnClickListener(this);

        String fileName = FileTransferAdapter.getInstance().getFileName(shareId);
        if (fileName == null) {
            // Placeholder shown when the adapter knows no name for this id.
            fileName = "unknow";
        }
        if (mTvImageName != null) {
            mTvImageName.setText(fileName);
        }
        if (contactName != null) {
            // The prompt is the contact name followed by the resource text; the bold span covers
            // only the name, e.g. "Ann" bolds characters 0 to 3.
            String displayName = (this.contactName+context.getResources().getString(R.string.share_file_dialog_tips_up));
            SpannableStringBuilder style = new SpannableStringBuilder(displayName);  
            style.setSpan(new StyleSpan(Typeface.BOLD),0,this.contactName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
            mTvParticipantName.setText(style, TextView.BufferType.SPANNABLE);  
        }
        long imageSize = FileTransferAdapter.getInstance().getFileSize(shareId);
        // The raw byte count from the adapter is turned into a readable size string.
        mTvImageSize.setText(FileTransUtils.formatFileSize(context, imageSize));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.share_ok:
            // An activity is started unless a call exists and the current activity name contains
            // "CallActivity"; with no call it opens the conversation, and with a call on another
            // screen it returns to the call.
            if (!CallManager.getInstance().hasCall()||!UIUtity.getCurrentActivityName().contains("CallActivity")) {
                Intent intent = new Intent(Intent.ACTION_MAIN, null);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                intent.setClass(context, MessageActivity.class);
                intent.putExtra("im_from_where",
                        1);
                intent.putExtra("conversation_id", conversationId);
                if(CallManager.getInstance().hasCall()){
                	// Replaces the whole intent, so the conversation extras set above are dropped
                	// while a call is active.
                	intent = CallUtil.createInCallIntent();
                }
                context.startActivity(intent);
            }
            // The invitation is accepted whether or not an activity was started.
            FileTransMsgManager.getInstance().acceptInvatation(shareId);
            break;
        case R.id.share_cancel:
            FileTransMsgManager.getInstance().rejectInvatation(shareId);
            break;
        }
        // Both buttons close the dialog here, after the accept or reject call.
        this.dismiss();
    }

}
