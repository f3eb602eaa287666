/*
 * Shows a system-alert dialog that asks the user to accept an incoming image share. The share id,
 * session id, source, sender URI and conversation id come from intent extras, and the image name
 * comes from the file path given to the constructor. initViews shows name, size and sender, and
 * rejects and closes at once when the sender is blacklisted or no SD card is present. While
 * started, the dialog listens to ShareImageManager and closes with a toast when a share is
 * canceled or released. OK checks free storage and then accepts by the route image_from picks,
 * while Cancel rejects.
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
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.file.FileTransUtils;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.image.ImageLocker;
import com.chinamobile.cmi.jego.app.image.ShareImageEventListener;
import com.chinamobile.cmi.jego.app.image.ShareImageManager;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;

import java.io.File;

public class ShareImageDialogActivity extends Dialog implements View.OnClickListener, ShareImageEventListener {
    private static final String TAG = "ShareImageDialogActivity";

    private Context context = null;

    private Intent intent = null;

    /**
     * Read from the "image_from" extra, default 0; values other than 1, 2 and 3 accept nothing,
     * and OK then only closes the dialog.
     */
    private int image_from = 0;

    /**
     * Stays null when the intent has no extras; every manager call and forwarded extra uses it as
     * the share's id.
     */
    private Long mShareId;

    private TextView mTvImageSize;

    private TextView mTvImageName;

    private TextView mTvParticipantName;

    private String mImageName;

    /**
     * Size reported by ShareImageManager; onClick compares it with the free SD-card value before
     * accepting.
     */
    private int imageSize = 0;

    private String pcUri = null;

    /**
     * Supplies the displayed name and the path passed to accept and to ImageShareActivity.
     */
    private String filePath;

    /**
     * Session id, -1 when absent, forwarded to ImageShareActivity.
     */
    private long sessId;
    
    public ITelephony  telephony ;
    
    /**
     * Conversation to open for image_from 3, -1 when absent.
     */
    private long conversationId;

    public ShareImageDialogActivity(Context context, Intent intent, String filePath) {
        super(context, R.style.UpgradeDialog);
        this.context = context;
        this.intent = intent;
        this.filePath = filePath;
        this.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }

    public void onBackPressed() {
        this.dismiss();
        super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LoggerUtil.d("IS", TAG, "onCreate", null);
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.share_image_dialog, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(layout);
        // getDataFromIntent must run first, because initViews looks up size and sender by
        // mShareId.
        getDataFromIntent();
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The dialog receives cancel and release events only between onStart and onStop.
        ShareImageManager.getInstance().addEventListener(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ShareImageManager.getInstance().removeEventListener(this);
    }

    private void getDataFromIntent() {
        Bundle myBundel = intent.getExtras();
        if (myBundel != null) {
            mShareId = myBundel.getLong("dwShareId");
            // Only the last path segment is shown, e.g. "/sdcard/pics/a.jpg" gives "a.jpg".
            mImageName = new File(filePath).getName();
            sessId = myBundel.getLong("sessId",-1);
            LoggerUtil.d("IS", TAG, "getDataFromIntent", "ShareImageDialogActivitymShareId :" + mShareId
                    + " mTextName:" + mImageName);

            image_from = myBundel.getInt("image_from", 0);
            LoggerUtil.d("IS", TAG, "getDataFromIntent", "image_from:" +image_from);
            pcUri = myBundel.getString("pcUri");
            LoggerUtil.d("IS", TAG, "getDataFromIntent", "pcUri :" + pcUri);
            conversationId =  myBundel.getLong("conversation_id",-1);
        }
    }

    private void initViews() {
        mTvImageName = (TextView) this.findViewById(R.id.image_name);
        mTvImageSize = (TextView) this.findViewById(R.id.image_size);
        mTvParticipantName = (TextView) this.findViewById(R.id.participant_name);
        this.findViewById(R.id.share_ok).setOnClickListener(this);
        this.findViewById(R.id.share_cancel).setOnClickListener(this);
        if (mImageName != null) {
            mTvImageName.setText(mImageName);
        }

        imageSize = ShareImageManager.getInstance().getSize(mShareId);
        mTvImageSize.setText(FileTransUtils.formatFileSize(context, imageSize));

        ParticipantInfo participantInfo = ShareImageManager.getInstance().getParticipantInfo(mShareId);
        // The sender's number is parsed from the participant URI for the blacklist check.
        String urlPhone = URIHelper.parseUriPhoneNumber(participantInfo.getURI());
        boolean isBlack = UIUtity.checkPhoneIsBlack(urlPhone);
        
        // Blacklisted senders and missing storage reject the share right away and close the dialog
        // once shown. A dismiss here, while show() is still creating the dialog, would do nothing, so
        // it is posted.
    	if(isBlack||!FileUtils.isHasSDCard()){
    		rejectShareImage();
			getWindow().getDecorView().post(new Runnable() {
				public void run() {
					dismiss();
				}
			});
			// Returns before the sender prompt is set, since the dialog is about to close.
			return;
    	}
    		// The name from UIUtity is bolded in front of the resource text, as in the file
    		// dialog.
    		String displayName = UIUtity.getParticipantDisplayName(participantInfo);
           if (displayName != null) {
            String str = (displayName+context.getResources().getString(R.string.share_image_dialog_tips_up));
            SpannableStringBuilder style = new SpannableStringBuilder(str);  
            style.setSpan(new StyleSpan(Typeface.BOLD),0,displayName.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
            mTvParticipantName.setText(style, TextView.BufferType.SPANNABLE);  
           }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_ok:
                if (FileUtils.isHasSDCard()) {
                    // Free space comes from FileUtils and is compared directly with imageSize;
                    // e.g. size 500 against 300 free shows a toast, rejects and closes.
                    long avaSize = FileUtils.getInstance().getavailableBlocksSDCard();
                    if (imageSize > avaSize) {
                        Toast.makeText(context, R.string.sdcard_low_memory, Toast.LENGTH_LONG).show();
                        rejectShareImage();
                        // This break leaves the outer switch, so the dismiss at the end still
                        // runs.
                        break;
                    }
                } else {
                    Toast.makeText(context, R.string.noSDcard, Toast.LENGTH_LONG).show();
                    rejectShareImage();
                    break;
                }
                // image_from picks the accept path. 1 locks and accepts through ShareImageManager
                // and opens ImageShareActivity. 2 and 3 accept through ImImageShareManager; 2 also
                // opens ImageShareActivity, and 3 the conversation.
                switch (image_from) {
                    case 1: {
                        Intent intent = new Intent();
                        Bundle bundel = new Bundle();
                        // The share is locked through ImImageShareManager before ShareImageManager
                        // accepts it; rejectShareImage later unlocks the locker that manager
                        // holds.
                        ImImageShareManager.getInstance().lock(new ImageLocker(mShareId));
                        ShareImageManager.getInstance().accept(mShareId, filePath);
                        bundel.putBoolean("is_sender", false);
                        bundel.putLong("dwShareId", mShareId);
                        // The viewer is told the image came by IMAGE_FROM_VOCS, while route 2
                        // sends IMAGE_FROM_VOPS.
                        bundel.putInt("image_from", Const.IMAGE_FROM_VOCS);
                        bundel.putString("file_path", filePath);
                        intent.setClass(context, ImageShareActivity.class);
                        bundel.putLong("sessId", sessId);
                        bundel.putString("pcUri", pcUri);
                        intent.putExtras(bundel);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                        break;
                    case 2: {
                        Intent intent = new Intent();
                        Bundle bundel = new Bundle();
                        ImImageShareManager.getInstance().acceptInvatation(mShareId);
                        bundel.putBoolean("is_sender", false);
                        bundel.putLong("dwShareId", mShareId);
                        bundel.putInt("image_from", Const.IMAGE_FROM_VOPS);
                        bundel.putString("file_path", filePath);
                        bundel.putLong("sessId", sessId);
                        bundel.putString("pcUri", pcUri);
                        intent.setClass(context, ImageShareActivity.class);
                        intent.putExtras(bundel);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                        this.dismiss();
                        // Returning after dismiss skips the final dismiss, so the dialog is closed
                        // once.
                        return;
                    }
                    case 3: {
                    	  LoggerUtil.d("IS", TAG, "onClick", "conversationId:" + conversationId);
                          Intent intent = new Intent(Intent.ACTION_MAIN, null);
                          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                  | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                                  | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                          intent.setClass(context, MessageActivity.class);
                          intent.putExtra("im_from_where", 1);
                          intent.putExtra("conversation_id", conversationId);
                          if(CallManager.getInstance().hasCall()){
                          	// During a call the in-call intent replaces the conversation intent,
                          	// dropping its extras.
                          	intent = CallUtil.createInCallIntent();
                          }
                          context.startActivity(intent);
                        // Route 3 accepts only after the activity is started, unlike routes 1 and
                        // 2, which accept first.
                        ImImageShareManager.getInstance().acceptInvatation(mShareId);
                        this.dismiss();
                        return;
                    }
                    default:
                        break;
                }
                break;
            case R.id.share_cancel:
                rejectShareImage();
                break;
        }
        this.dismiss();
    }

    /**
     * Used for Cancel, a storage failure, a blacklisted sender or missing SD card; it rejects the
     * invitation, then unlocks the locker ImImageShareManager holds.
     */
    private void rejectShareImage() {
        ImImageShareManager.getInstance().rejectInvatation(mShareId);
        ImImageShareManager.getInstance().getImageLocker().unlock();
    }

    @Override
    public void onImageAcpted(long dwTrsfId) {

    }

    @Override
    public void onImageRejected(long dwTrsfId) {

    }

    @Override
    public void onImageSending(long dwTrsfId, long persent, long dwSentsize) {

    }

    @Override
    public void onImageSendOK(long dwTrsfId, long dwSessnId, long dwMapId) {
    }

    @Override
    public void onImageSendFailed(long dwTrsfId, long dwStatCode) {

    }

    @Override
    public void onImageRecvDone(long dwTrsfId, long dwSrvIP, long dwSrvPort) {

    }

    @Override
    public void onImageRecving(long dwTrsfId, long persent, long dwRecvSize) {

    }

    @Override
    public void onFileRecvInvite(long dwShareId) {

    }

    @Override
    public void onImageRecvCancel(Long dwShareId) {
        // dwShareId is only logged; it is not compared with mShareId before the dialog closes.
        LoggerUtil.d("IS", TAG, "onImageRecvCancel", "dwShareId=" + dwShareId);
        Toast.makeText(context, R.string.image_share_cancel, Toast.LENGTH_SHORT).show();
        dismiss();
    }

    @Override
    public void onImageReleased(long dwTrsfId, long dwStatCode) {
        // Like a cancel, a release shows the same toast and closes the dialog, whatever the status
        // code.
        Toast.makeText(context, R.string.image_share_cancel, Toast.LENGTH_SHORT).show();
        dismiss();
    }
}
