/*
 * Runs one image share during a call, in one of two roles: as sender, the user picks an album
 * image or takes a photo, which is compressed, checked and sent through ShareImageManager; as
 * receiver, an incoming image is shown with a progress bar until it has fully arrived. Both roles
 * are keyed on mShareId, and the ShareImageEventListener registered in onCreate ignores every
 * event whose id differs, updating progress, toasts, the elapsed-time display and the stored share
 * record. Intent extras are read only when the ImageLocker kept by ImImageShareManager reports
 * false from lockOn for the current id. Leaving goes through onBreak, onWantExit or onBackPressed,
 * which release or cancel the share by role and state, and most paths end in close, which unlocks,
 * may return to the call screen and finishes.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.file.FileTransUtils;
import com.chinamobile.cmi.jego.app.image.CameraAdapter;
import com.chinamobile.cmi.jego.app.image.IViewFliper;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.image.ImageLocker;
import com.chinamobile.cmi.jego.app.image.ShareImageEventListener;
import com.chinamobile.cmi.jego.app.image.ShareImageManager;
import com.chinamobile.cmi.jego.app.share.OnShareTermeted;
import com.chinamobile.cmi.jego.app.share.ShareTimeListener;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.receiver.CallEndReceiver;
import com.chinamobile.cmi.jego.service.CallService;
import com.chinamobile.cmi.jego.service.ListenerService;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NotificationUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Handles clicks on the three buttons and receives gesture callbacks, of which only onFling ever
 * reports a gesture, and only for a horizontal swipe.
 */
public class ImageShareActivity extends SkinableActivity implements View.OnClickListener,
        View.OnTouchListener, GestureDetector.OnGestureListener {
    /** jpg 图片. */
    public static final int EN_MTC_IM_ISHARE_CONT_IMG_JPEG             = 0;
    /** gif 图片. */
    public static final int EN_MTC_IM_ISHARE_CONT_IMG_GIF              = 1;
    /** bmp 图片. */
    public static final int EN_MTC_IM_ISHARE_CONT_IMG_BMP              = 2;
    /** png 图片. */
    public static final int EN_MTC_IM_ISHARE_CONT_IMG_PNG              = 3;
    
    public static final String EVENT_ONIMAGE_ACPTED                    = "android.intent.action.onImageAcpted";
    public static final String EVENT_ONIMAGE_REJECTED                  = "android.intent.action.onImageRejected";
    public static final String EVENT_ONIMAGE_RELEASED                  = "android.intent.action.onImageReleased";
    public static final String EVENT_ONIMAGE_SENDOK                    = "android.intent.action.onImageSendOK";
    public static final String EVENT_ONIMAGE_SENDFAILED                = "android.intent.action.onImageSendFailed";
    public static final String EVENT_ONIMAGE_SENDING                   = "android.intent.action.onImageSending";
    public static final String EVENT_ONIMAGE_RECVING                   = "android.intent.action.onImageRecving";
    public static final String EVENT_ONIMAGE_RECVDONE                  = "android.intent.action.onImageRecvDone";
    public static final String EVENT_ONIMAGE_RECVCANCEL                = "android.intent.action.onImageRecvCancel";
    private static final String TAG = "ImageShareActivity";
    /**
     * Root of external storage with a trailing separator, computed once when the class is loaded.
     */
    public final static String SDCARD_PATH                             = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    /**
     * Telephony proxy that InitCall fills in; it is static, so whichever instance last ran
     * onCreate sets it for every instance. It stays null if the reflective lookup fails.
     */
    public static ITelephony telephony;
    public static int mTransSize = 0;
    
    private TextView mTextName;
    /**
     * Last computed transfer percentage in the range 0 to 100; it keeps its value between
     * updateRate calls, so an update with a zero total shows the previous percentage again.
     */
    public long mTransRate = 0;
    public ContentResolver mCr;
    
    private LinearLayout mLayoutRate;
    
    private ProgressBar mPrograssBar;
    private TextView mTextRate;
    private TextView mTVTime;
    private Button mBack;
    private Button mStopCall;
    private String mPcUri;
    
    private Gallery flipper;
    
    /**
     * Holds the Uri returned by the picker in the non-camera branch of onActivityResult.
     */
    private Uri imageUriFromCamera;
    /**
     * Call session this share belongs to; -1 when the intent has no sessId extra. Call-end notices
     * for other sessions are ignored unless their own id is -1.
     */
    private long mSessId;
    
    private Button mStopTransfer;
    public GestureDetector mGestureDetector;
    
    private String filePath;
    
    private AlertDialog.Builder builder;
    private AlertDialog alert;
    
    /**
     * Request code for the camera capture; onActivityResult also clears the camera adapter when
     * this request fails.
     */
    private final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 123456;
    /**
     * Request code for the album picker; onActivityResult handles it through the default branch,
     * as it does any code other than the camera one.
     */
    private final int CAPTURE_IMAGE_GARRAY_REQUEST_CODE = 1245881;
    /**
     * When true, close shows the call screen before finishing; it is cleared once the call has
     * ended, so no call screen is brought up for a call that is gone.
     */
    private boolean jumpToCall = true;
    public boolean isBack = false;
    /**
     * Set when the other side accepts a share this activity sent; a sender that leaves releases an
     * accepted share but cancels one that was not accepted.
     */
    public boolean mIsAccapted = false;
    /**
     * Message code that mHandler handles by redrawing the elapsed time.
     */
    public static final int SHWO_TIMER = 11111;
    /**
     * -1 on a fresh instance, set from the dwShareId extra (0 if absent) in getDataFromIntent, and
     * replaced by the id that send returns once a sender picks an image.
     */
    private long mShareId = -1;
    private boolean mIsSender = false;
    /**
     * Set only by the end-transfer button after the image is fully received; a saved receiver
     * closes without releasing or deleting anything.
     */
    private boolean mIsSaved = false;
    public boolean isSendOk = false;
    private AlphaAnimation myAnimation_Alpha_in;
    private AlphaAnimation myAnimation_Alpha_out;
    /**
     * True between onResume and onPause; when the call ends, it decides between onWantExit
     * (visible) and onBreak (hidden).
     */
    private boolean visAble = false;
    public static final String PROGRESS = "android.intent.action.cleanstatus";
    /**
     * Minimum horizontal travel in pixels for onFling to count a swipe.
     */
    private static final int SWIPE_MIN_DISTANCE = 120;
    /**
     * Minimum horizontal speed in pixels per second for onFling to count a swipe.
     */
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;
    /**
     * Selects the call path for timers, ending the call and showing the call screen; compared with
     * Const.IMAGE_FROM_VOCS and Const.IMAGE_FROM_VOPS, and for any other value those methods do
     * nothing.
     */
    private int image_from = 0;
    /**
     * Set by onImageRecvDone and reset for each new intent; marked volatile because it is read by
     * the exit paths and the end-transfer button.
     */
    volatile boolean mIsRecvDone;
    /**
     * Set when the user presses the end-call button, so the call-end callback does not run a
     * second exit path after the one onClick runs.
     */
    private boolean isUserEndCall = false;
    private CameraAdapter cameraAdapter = null;
    private String fileName = null;
    private IViewFliper iviewFliper = null;
    
    private MessageInfo messageInfo = null;

    private CallEndReceiver callendReciver = null;
    
    /**
     * Built during construction on the UI thread, so posting SHWO_TIMER lets timer callbacks
     * update mTVTime through that thread's looper.
     */
    public final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case SHWO_TIMER:
                    if (null != mTVTime) {
                        // Shows the shared counter RCSApplication.mTimerCount, not a count kept by
                        // this activity; for example 3725 is shown as 01:02:05.
                        mTVTime.setText(formatTimes(RCSApplication.mTimerCount));
                    }                  
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * Any running timer is stopped first so only one drives the display. On each tick from
     * ListenerService, a CallService listener is installed again. The CallService branch starts
     * the timer and sets its listener here.
     */
    public void startTimer() {
        // Clears the timer and listeners of the current image_from branch before starting again,
        // so a repeated start does not leave two listeners posting ticks.
        stopTimer();
        if (image_from == Const.IMAGE_FROM_VOCS) {
            ListenerService.startTimer();
            ListenerService.setShareTimeListener(new ShareTimeListener() {
                @Override
                public void refreshTimer() {
                    mHandler.sendEmptyMessage(SHWO_TIMER);
                    CallService.setShareTimeListener(new ShareTimeListener() {
                        @Override
                        public void refreshTimer() {
                            mHandler.sendEmptyMessage(SHWO_TIMER);
                            
                        }
                    });
                }
            });
        } else if (image_from == Const.IMAGE_FROM_VOPS) {
            CallService.startTimer();
            CallService.setShareTimeListener(new ShareTimeListener() {
                @Override
                public void refreshTimer() {
                    mHandler.sendEmptyMessage(SHWO_TIMER);
                }
            });
        }
    };
    
    /**
     * Mirrors startTimer for the same image_from branch. The first branch clears both services'
     * listeners because its start path can install a CallService listener after the first tick;
     * for any other image_from it does nothing.
     */
    public void stopTimer() {
        if (image_from == Const.IMAGE_FROM_VOCS) {
            ListenerService.stopTimer();
            ListenerService.setShareTimeListener(null);
            CallService.setShareTimeListener(null);
        } else if (image_from == Const.IMAGE_FROM_VOPS) {
            CallService.stopTimer();
            CallService.setShareTimeListener(null);
        }
    };
    
    /**
     * Splits seconds into hours, minutes and seconds and pads each field with a zero below 10.
     * Hours are not capped: 3725 gives 01:02:05 (3725/3600 = 1, 125/60 = 2, 3725%60 = 5), and
     * 360000 gives 100:00:00.
     */
    private static String formatTimes(final int seconds) {
        String hourString = null;
        int hour = seconds / 3600;
        int minute = seconds % 3600 / 60;
        int second = seconds % 60;
        if (hour < 10) {
            hourString = "0" + String.valueOf(hour);
        } else {
            hourString = "" + String.valueOf(hour);
        }
        String minuteString;
        if (minute < 10) {
            minuteString = "0" + String.valueOf(minute);
        } else {
            minuteString = "" + String.valueOf(minute);
        }
        String secondString;
        if (second < 10) {
            secondString = "0" + String.valueOf(second);
        } else {
            secondString = "" + String.valueOf(second);
        }
        return (hourString + ":" + minuteString + ":" + secondString);
    }
    
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Passes touches that no view consumed to the gesture detector and returns its result.
        return mGestureDetector.onTouchEvent(event);
    }
    
    @Override
    protected void onDestroy() {
        LoggerUtil.d("GEN", TAG, "onDestroy", null);
        // Releases the share lock, so a later instance sees lockOn return false and can read its
        // intent.
        ImImageShareManager.getInstance().getImageLocker().unlock();
        // The manager is reached through getInstance and outlives this activity, so the listener
        // must be removed, or events would still reach a destroyed activity.
        ShareImageManager.getInstance().removeEventListener(mShareImageImpl);
        // Undoes the bind made at the end of onCreate.
        this.callendReciver.unBind();
        if (iviewFliper != null) {
            iviewFliper.onDestory();
        }
        
        super.onDestroy();
    }
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        LoggerUtil.d("GEN", TAG, "onCreate", null);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_share);
        // Created before any picker can open, because chooseImage and onActivityResult use it for
        // camera capture and Uri-to-path lookups.
        cameraAdapter = new CameraAdapter(ImageShareActivity.this);
        initViews();
        // Fills the static telephony proxy before the end-call button or showCallScreen can need
        // it.
        InitCall();
        // On a fresh instance mShareId is still -1 here; the intent is read and handled only when
        // the locker's lockOn returns false for that id.
        if (!ImImageShareManager.getInstance().getImageLocker().lockOn(mShareId)) {
           this.getDataFromIntent();
           handleShareImage();
        }
        // Registered after the intent is handled; every callback compares its id with mShareId as
        // set at that moment.
        ShareImageManager.getInstance().addEventListener(mShareImageImpl);

       // Runs when a call ends. A sessid of -1 matches any session; otherwise only this share's
       // mSessId matches.
       callendReciver = new CallEndReceiver(this, new OnShareTermeted() {
            @Override
            public void execute(final int code, final boolean flag, final long sessid) {
                // Skipped when the user ended the call with the button, since onClick already
                // exits. Otherwise jumpToCall is cleared because the call is gone, and a visible
                // screen goes through onWantExit while a hidden one goes through onBreak.
                if (!isUserEndCall && 
                        (mSessId == sessid || -1 == sessid)) { 
                    jumpToCall = false;
                    if (visAble) {
                        onWantExit();
                    } else {
                        onBreak();
                    }
                }
            }
        });
        callendReciver.bind();
    }
    
    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent, so getDataFromIntent reads the new extras and not the ones
        // from launch.
        setIntent(intent);
        if (!ImImageShareManager.getInstance().getImageLocker().lockOn(mShareId)) {
            this.getDataFromIntent();
            handleShareImage();
        }
    }
    
    @Override
    protected void onStart() {
        // 模板化界面修改
        this.registerSkinManager((ViewGroup) findViewById(R.id.rl_image_share));
        super.onStart();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Read by the call-end callback to pick the exit path.
        visAble = true;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        visAble = false;
    }
    
    protected void onImageShareingOver() {
        // Shown to the receiver once the image has fully arrived.
        Toast.makeText(this,
                getString(R.string.share_image_sendok), Toast.LENGTH_LONG).show();
    }
    
    /**
     * A sender gets the picker dialog; a receiver gets a new invite record and a progress view,
     * with the image hidden until onImageRecvDone shows it.
     */
    private void handleShareImage() {
        LoggerUtil.d("GEN", TAG, "handleShareImage", "mIsSender："
                + mIsSender);
        if (mIsSender) {
            chooseImage();
        } else {

            // When this returns null, no progress view is set up and no timer starts, and the
            // screen waits for share events.
            messageInfo = ImImageShareManager.getInstance().newFileInviteMsg(mShareId);
            
           if (messageInfo != null) {
               // Requires the file_path extra; new File rejects a null path with
               // NullPointerException.
               messageInfo.getShareInfo().setFilePath(filePath);
               fileName = new File(filePath).getName();
               mTextName.setText(fileName);
               mPrograssBar.setVisibility(View.VISIBLE);
               mLayoutRate.setVisibility(View.VISIBLE);
               mTextRate.setText("0%");
               // Kept invisible until the whole file has arrived, so a partial image is never
               // shown.
               flipper.setVisibility(View.INVISIBLE);
               
               // Starts the elapsed-time display for the receiver at once, while a sender starts
               // it only on acceptance.
               startTimer();
           }

        }
    }
    
    /**
     * Binds the views and click listeners, prepares the fade animations and gesture detector,
     * builds the back dialog and then sets the button margins for the active skin.
     */
    private void initViews() {
        mLayoutRate = (LinearLayout) findViewById(R.id.progressbar);
        mTextRate = (TextView) findViewById(R.id.transfer_present);
        mPrograssBar = (ProgressBar) findViewById(R.id.transfer_progress);
        mBack = (Button) findViewById(R.id.image_share_back);
        mStopCall = (Button) findViewById(R.id.image_share_end_call);
        mStopTransfer = (Button) findViewById(R.id.image_share_end_transfer);
        mTextName = (TextView) findViewById(R.id.image_name);
        mTVTime = (TextView) findViewById(R.id.transfer_time);
        mBack.setOnClickListener(this);
        mStopCall.setOnClickListener(this);
        mStopTransfer.setOnClickListener(this);
        
        mCr = getContentResolver();
        
        // Both fades last 500 ms: myAnimation_Alpha_out goes from alpha 0 to 1 and
        // myAnimation_Alpha_in from 1 to 0.
        myAnimation_Alpha_out = new AlphaAnimation(0, 1);
        myAnimation_Alpha_out.setDuration(500);
        myAnimation_Alpha_in = new AlphaAnimation(1, 0);
        myAnimation_Alpha_in.setDuration(500);
        flipper = (Gallery) findViewById(R.id.ViewFlipper01);
        // Sends detected gestures to this activity's OnGestureListener methods, fed from
        // onTouchEvent and dispatchTouchEvent.
        mGestureDetector = new GestureDetector(this);
        // Builds the dialog while the activity is created, so it already exists when a later exit
        // path needs it.
        initalBackAlert();
        
        setParasSkin();
    }
    
    /**
     * Sets the top margins of the back, end-call and end-transfer buttons from dimension
     * resources, one set for the default theme and one for the other theme. In both themes the
     * end-transfer button reuses the back button's dimension.
     */
    private void setParasSkin() {
        int defaultPxValueTop;
        if (SkinManager.getInstance().isDefaultTheme()) {
            LinearLayout.LayoutParams backParas = (LinearLayout.LayoutParams) ((Button)findViewById(R.id.image_share_back)).getLayoutParams();
            defaultPxValueTop = (int) getResources().getDimensionPixelSize(R.dimen.image_share_back_d_height);
            backParas.topMargin = defaultPxValueTop;
            
            LinearLayout.LayoutParams endCallParas = (LinearLayout.LayoutParams) ((Button)findViewById(R.id.image_share_end_call)).getLayoutParams();
            defaultPxValueTop = (int) getResources().getDimensionPixelSize(R.dimen.image_share_end_call_d_height);
            endCallParas.topMargin = defaultPxValueTop;
            
            LinearLayout.LayoutParams endTransferParas = (LinearLayout.LayoutParams) ((Button)findViewById(R.id.image_share_end_transfer)).getLayoutParams();
            defaultPxValueTop = (int) getResources().getDimensionPixelSize(R.dimen.image_share_back_d_height);
            endTransferParas.topMargin = defaultPxValueTop;
            
        } else {
            LinearLayout.LayoutParams blue_backParas = (LinearLayout.LayoutParams) ((Button)findViewById(R.id.image_share_back)).getLayoutParams();
            defaultPxValueTop = (int) getResources().getDimensionPixelSize(R.dimen.image_share_back_blue_height);
            blue_backParas.topMargin = defaultPxValueTop;
            
            LinearLayout.LayoutParams blue_endCallParas = (LinearLayout.LayoutParams) ((Button)findViewById(R.id.image_share_end_call)).getLayoutParams();
            defaultPxValueTop = (int) getResources().getDimensionPixelSize(R.dimen.image_share_end_call_blue_height);
            blue_endCallParas.topMargin = defaultPxValueTop;
            
            LinearLayout.LayoutParams blue_endTransferParas = (LinearLayout.LayoutParams) ((Button)findViewById(R.id.image_share_end_transfer)).getLayoutParams();
            defaultPxValueTop = getResources().getDimensionPixelSize(R.dimen.image_share_back_blue_height);
            blue_endTransferParas.topMargin = defaultPxValueTop;
            
        }
    }
    
    /**
     * Resets every per-share flag before reading the extras, so a new intent does not inherit
     * acceptance, receipt or send state from the previous share. Without extras, mShareId stays 0
     * and the earlier role, path and session values are kept.
     */
    private void getDataFromIntent() {
        mIsRecvDone = false;
        isSendOk = false;
        mIsAccapted = false;
        mShareId = 0;
        isUserEndCall = false;
        jumpToCall = true;
        // A saved receive disables this button, so it is enabled again for the next share.
        mStopTransfer.setEnabled(true);
        Bundle myBundel = getIntent().getExtras();
        LoggerUtil.d("GEN", TAG, "getDataFromIntent",
                "getDataFromIntent.myBundel:" + myBundel);
        if (myBundel != null) {
            // The role defaults to receiver when the extra is missing.
            mIsSender = myBundel.getBoolean("is_sender", false);
            mShareId = myBundel.getLong("dwShareId");
            mPcUri = myBundel.getString("pcUri");
            // image_from defaults to 0, which matches neither call path, so timer, end-call and
            // call-screen actions then do nothing.
            image_from = myBundel.getInt("image_from", 0);
            // Defaults to -1 when absent, which matches only call-end notices that also carry -1.
            mSessId = myBundel.getLong("sessId", -1);
            filePath = myBundel.getString("file_path");
            
            LoggerUtil.d("GEN", TAG, "getDataFromIntent",
                    "getDataFromIntentmIsSender:" + mIsSender + " mShareId:"
                            + mShareId + " image_from:" + image_from + "mPcUri:" + mPcUri
                            + "mSessId:" + mSessId  + "filePath:" + filePath);
            // Created only when extras exist; every other use checks it for null, so without
            // extras no image is ever displayed.
            iviewFliper = new IViewFliper(this, flipper, mPcUri);
        }
    }
    
    /**
     * Hides the progress row once receipt is done and otherwise keeps it visible. The image is
     * handed to the flipper only if the file exists; a missing file is just logged.
     */
    private void showImage() {
        if (mIsRecvDone) {
            mLayoutRate.setVisibility(View.GONE);
        } else {
            mLayoutRate.setVisibility(View.VISIBLE);
        }
        if (!new File(filePath).exists()) {
            LoggerUtil.d("IS", TAG, "showImage",
                    "filePath=" + filePath);
        } else {
            setFlipperByImagePath(filePath);
        }
    }
    
    /**
     * Each callback acts only when its id equals mShareId, because the manager reports events for
     * every share to every registered listener.
     */
    private ShareImageEventListener mShareImageImpl = new ShareImageEventListener() {

        @Override
        public void onImageAcpted(final long dwShareId) {
            if (mShareId == dwShareId) {
                LoggerUtil.d("IS", TAG, "onImageAcpted", "dwShareId="
                        + dwShareId);
                // Makes later exits release the accepted share, not cancel it, and starts the
                // sender's elapsed-time display.
                mIsAccapted = true;
                startTimer();
                mPrograssBar.setVisibility(View.VISIBLE);
                mTextRate.setText("0%");
            }
        }

        @Override
        public void onFileRecvInvite(final long dwShareId) {
            LoggerUtil.d("IS", TAG, "onFileRecvInvite", "dwShareId="
                    + dwShareId);
            
        }

        @Override
        public void onImageRecvCancel(final Long dwShareId) {
            if (mShareId == dwShareId) {
                LoggerUtil.d("IS", TAG, "onImageRecvCancel",
                        "dwShareId=" + dwShareId);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.image_receive_cancel), Toast.LENGTH_SHORT)
                        .show();
                // The receive was cancelled from outside, so onBreak releases the share and
                // deletes the partial file unless the image has already fully arrived.
                onBreak();
            }
        }

        @Override
        public void onImageRecvDone(final long dwShareId, final long dwRecvSize,
                final long dwTotalSize) {
            if (mShareId == dwShareId) {
                // Set before showImage, which reads it to hide the progress row.
                mIsRecvDone = true;
                LoggerUtil.d("IS", TAG, "onImageRecvDone", "dwShareId="
                        + dwShareId);
                flipper.setVisibility(View.VISIBLE);
                showImage();
                mPrograssBar.setVisibility(View.GONE);
                // Relabels the end-transfer button; with mIsRecvDone now true, onClick treats the
                // next press as a save.
                mStopTransfer.setText(R.string.share_image_savefile);
                stopTimer();
                
                // The toast and the share record follow the UI update, so the image is already
                // visible when the toast appears.
                onImageShareingOver();
                ImImageShareManager.getInstance().recordShare(messageInfo, TransferStatus.IMAGE_RECVICER_RECEIVE_COMPLETE);
            }
        }

        @Override
        public void onImageRecving(final long dwShareId, final long dwRecvSize,
                final long dwTotalSize) {
            if (mShareId == dwShareId) {
                LoggerUtil.d("IS", TAG, "onImageRecving",
                        "dwShareId=" + dwShareId + "dwRecvSize=" + dwRecvSize);
                // Shows both the row and the bar again in case an earlier state hid them.
                mLayoutRate.setVisibility(View.VISIBLE);
                mPrograssBar.setVisibility(View.VISIBLE);
                // Same percentage logic as the sending side, for example 300 of 1200 bytes shows
                // 25%.
                updateRate(dwRecvSize, dwTotalSize);
            }
        }

        @Override
        public void onImageRejected(final long dwShareId) {
            if (mShareId == dwShareId) {
                LoggerUtil.d("IS", TAG, "onImageRejected", "dwShareId="
                        + dwShareId);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.image_share_rejected), Toast.LENGTH_SHORT)
                        .show();
                // Exits through onBreak, which for a sender cancels or releases according to
                // mIsAccapted and closes.
                onBreak();
            }
        }

        @Override
        public void onImageReleased(final long dwTrsfId, final long dwStatCode) {
            if (mShareId == dwTrsfId) {
                LoggerUtil.d("IS", TAG, "onImageReleased", "dwShareId="
                        + dwTrsfId + "dwStatCode=" + dwStatCode);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.image_receive_cancel), Toast.LENGTH_SHORT)
                        .show();
                
                // Uses the same toast text as a receive cancel for this release event.
                onBreak();
            }
        }

        @Override
        public void onImageSendFailed(final long dwShareId, final long dwStatCode) {
            if (mShareId == dwShareId) {
                LoggerUtil.d("IS", TAG, "onImageSendFailed", "dwShareId="
                        + dwShareId + "dwStatCode=" + dwStatCode);
                Toast.makeText(getApplicationContext(),
                        getString(R.string.image_send_failed), Toast.LENGTH_SHORT)
                        .show();
                
                onBreak();
            }
        }

        @Override
        public void onImageSendOK(final long dwShareId, final long dwSentSize,
                final long dwTotalSize) {
            if (mShareId == dwShareId) {
                LoggerUtil.d("IS", TAG, "onImageSendOK", "dwShareId="
                        + dwShareId);
                mPrograssBar.setVisibility(View.GONE);
                mTextRate.setText(getString(R.string.share_success));
                // After this, back closes at once and onWantExit no longer releases or cancels the
                // share.
                isSendOk = true;
                // Stops the elapsed-time display once the send completes; the sent record is then
                // stored.
                stopTimer();
                ImImageShareManager.getInstance().recordShare(messageInfo, TransferStatus.IMAGE_SENDER_SEND_COMPLETE);
            }
        }

        @Override
        public void onImageSending(final long dwShareId, final long dwSentSize,
                final long dwTotalSize) {
            if (mShareId == dwShareId) {
                LoggerUtil.d("IS", TAG, "onImageSending",
                        "dwShareId=" + dwShareId + "dwSentSize=" + dwSentSize);
                // Only the percentage text changes here; bar visibility was set when the share was
                // accepted.
                updateRate(dwSentSize, dwTotalSize);
            }
        }

    };
    
    /**
     * Handles a share that ended from outside or failed. A sender releases it if accepted,
     * otherwise cancels it, then closes. A receiver that saved just closes; one that has not fully
     * received releases it, deletes the partial file and closes. A receiver that has the whole
     * image but has not saved it stays open, so the image can still be saved.
     */
    private void onBreak() {
        // 收到此事件说明共享会话已关闭
        if (mIsSender) {
            if (mIsAccapted) {
                ShareImageManager.getInstance().release(mShareId);
            } else {
                ShareImageManager.getInstance().cancel(mShareId);
            }
            close();
        } else {
            if (mIsSaved) {
                close();
            } else {
                if (!mIsRecvDone) {
                    ShareImageManager.getInstance().release(mShareId);
                    clearTempFile();
                    close();
                }
            }
        }
    }
    
    /**
     * Handles a user request to leave. A sender releases or cancels only when the send did not
     * finish, then closes. A saved receiver closes and releases only an unfinished share. An
     * unsaved receiver with the whole image is told where the file is and closes; with a partial
     * image it releases the share, deletes the file and closes.
     */
    private void onWantExit() {
        if (mIsSender) {
            if (!isSendOk) {
                if (mIsAccapted) {
                    ShareImageManager.getInstance().release(mShareId);
                } else {
                    ShareImageManager.getInstance().cancel(mShareId);
                }
            } 
            close();
        } else {
            if (mIsSaved) {
                if (!mIsRecvDone) {
                    ShareImageManager.getInstance().release(mShareId);
                    clearTempFile();
                }
                close();
            } else {
                if (mIsRecvDone) {
                    toastFilePath();
                    close();
                } else {
                    ShareImageManager.getInstance().release(mShareId);
                    clearTempFile();
                    close();
                }
            }
        }
    }
    
    /**
     * Does not call super, so back never finishes the activity by default. An unfinished sender or
     * receiver only brings up the call screen while the share keeps running. A sender whose send
     * succeeded closes. A saved receiver with the whole image gets no action. An unsaved one with
     * the whole image is shown the path and closes.
     */
    @Override
    public void onBackPressed() {
        LoggerUtil.d("GEN", TAG, "getDataFromIntent",
                "onBackPressed here mIsSender=" + mIsSender + " isSendOk="
                        + isSendOk + " mIsSaved=" + mIsSaved + " mIsRecvDone="
                        + mIsRecvDone);
        // 判断调用imagePicker，客户返回时不能算作退出，流程继续
        if (mIsSender) {
            if (isSendOk) {
                close();
            } else {
                showCallScreen();
            }
        } else {
            if (mIsSaved) {
                if (!mIsRecvDone) {
                    showCallScreen();
                }
            } else {
                if (mIsRecvDone) {
                    toastFilePath();
                    close();
                } else {
                    showCallScreen();
                }
            }
        }
    }
    
    private void close() {
        // Unlocks before finishing, so a later intent for a new share is read again.
        ImImageShareManager.getInstance().getImageLocker().unlock();
        // Skipped when the call has ended, by the user or by the call-end receiver.
        if(jumpToCall)
            showCallScreen();
        finish();
    }
    
    /**
     * Deletes the partly received file; a null or empty path does nothing.
     */
    private void clearTempFile() {
        LoggerUtil.d("IS", TAG, "clearTempFile", "filePath="
                + filePath);
        if (!(filePath == null || "".equals(filePath))) {
            File f = new File(filePath);
            if (f != null && f.exists()) {
                f.delete();
            }
        }
    }
    
    private void toastFilePath() {
        // The remind string is formatted with the receiver's file path, so only receive paths call
        // this.
        String text = getString(R.string.share_image_save_remind, filePath);
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }
    
    /**
     * Dialog about saving the received image; built once in initViews through initalBackAlert.
     */
    private AlertDialog backAlert = null;
    
    private void initalBackAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.share_save_dialog_remind));
        builder.setTitle(getString(R.string.share_save_dialog_remind_title));
        // Cancelling the dialog, for example with back, also closes the activity.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                dialog.dismiss();
                close();
            }
        });
        // The negative slot carries the OK label: it shows the saved path and closes.
        builder.setNegativeButton(getString(R.string.im_OK),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // 提示保存图片路径
                        toastFilePath();
                        dialog.dismiss();
                        close();
                    }
                });
        // The positive slot carries the Cancel label: it lets the flipper cancel its work and then
        // closes.
        builder.setPositiveButton(getString(R.string.im_Cancel),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        try {
                            dialog.dismiss();
                            if (iviewFliper != null) {
                                iviewFliper.onCancel();
                            }
                            close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Dismisses an earlier dialog that is still showing before the field is replaced.
        if (backAlert != null && backAlert.isShowing()) {
            backAlert.dismiss();
        }
        backAlert = builder.create();
    }
    
    /**
     * Offers album or camera as the source of the image to send. Cancelling closes the activity.
     * The album choice opens any app that can return image content; the camera choice needs an SD
     * card, and without one it shows a toast and runs onWantExit, which cancels the not yet
     * accepted share.
     */
    private void chooseImage() {
        final CharSequence[] items = {
                getString(R.string.image_share_menu_albums),
                getString(R.string.image_share_menu_camera) };

        this.builder = new AlertDialog.Builder(this);
        this.builder.setTitle(getString(R.string.choose_picture_from));
        this.builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                close();
            }
            
        });
        this.builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int item) {
                if (item == 0) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, CAPTURE_IMAGE_GARRAY_REQUEST_CODE);
                } else if (item == 1) {
                    if (FileUtils.isHasSDCard()) {
                        cameraAdapter.takeCapture(CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.no_sdcard), Toast.LENGTH_LONG)
                                .show();
                        onWantExit();
                    }     
                }
                
            }
        });
        this.builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(final DialogInterface arg0, final int arg1, final KeyEvent arg2) {
                // On back-key release the dialog is cancelled, which runs the cancel listener and
                // closes the activity; returning false leaves the key to the dialog's own handling
                // as well.
                if (KeyEvent.ACTION_UP == arg2.getAction() && KeyEvent.KEYCODE_BACK == arg2.getKeyCode()) {
                    
                    // Uses the alert field, which is assigned below before the dialog is shown, so
                    // it is set by the time a key arrives.
                    alert.cancel();
                }
                return false;
            }
        });
        alert = this.builder.create();

        alert.show();
    }

    /**
     * Handles the back, end-call and end-transfer buttons.
     */
    @Override
    public void onClick(final View arg0) {
        switch (arg0.getId()) {
            case R.id.image_share_back:
                onBackPressed();
                break;
            case R.id.image_share_end_call:
                // Set before the call is ended, so the call-end callback skips its own exit and
                // only the onWantExit below runs.
                isUserEndCall = true;
                try {
                    LoggerUtil.d("GEN", TAG, "onClick", "end call image_from:" + image_from);

                        // In this branch the call is ended through the reflected telephony proxy.
                        if(image_from == Const.IMAGE_FROM_VOCS) {                            
                            CallUtil.invokeTelephony(telephony, "endCall");    
                        } else if (image_from == Const.IMAGE_FROM_VOPS) {
                            LoggerUtil.d("GEN", TAG, "onClick", "the imageshare term sess is " + CallStateManager.getInstance().getFgCallSessId());
                            // Ends the foreground session and logs it. The foreground call is
                            // unregistered, and its notification cancelled, only when it matches
                            // that session id. If any call or conference is still active, a
                            // finish-request broadcast is sent.
                            CallManager.getInstance().sessTerm(CallStateManager.getInstance().getFgCallSessId(), 0);      
                            CallManager.getInstance().addCallLog(CallStateManager.getInstance().getFgCallSessId());
                            Call fgCall = CallStateManager.getInstance().getActiveFgCall();
                            if (fgCall != null && CallStateManager.isSameCallbySessId(fgCall,
                                    CallStateManager.getInstance().getFgCallSessId())) {
                                CallStateManager.getInstance().unregisterCall(fgCall);
                                NotificationUtil.cancelCallNotification(CallStateManager.getInstance().getFgCallSessId());
                            }
                            CallStateManager csm = CallStateManager.getInstance();
                            if (csm.hasActiveFgCall() || csm.hasActiveConference() || csm.hasActiveBgCall()) {
                                Intent intent = new Intent();
                                intent.setAction("com.huawei.voip.finishRequest");
                                sendBroadcast(intent);
                            }
                        }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                // The call has been ended, so closing must not bring the call screen back.
                jumpToCall = false;
                onWantExit();
                break;
            case R.id.image_share_end_transfer:
                // Stops the timer in both cases. Before full receipt the press means leave; after
                // it, the press saves: it marks the share saved, disables the button, shows the
                // path and closes.
                stopTimer();
                if (!mIsRecvDone) {
                    onWantExit();
                } else {
                    mIsSaved = true;
                    mStopTransfer.setEnabled(false);
                    toastFilePath();
                    close();
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * A non-OK result shows a toast and runs onBreak; a failed camera request also clears the
     * adapter. On success the path comes from the picked Uri or from the camera adapter. It is
     * then compressed, checked, sent, locked and recorded, and super runs only on this success
     * path.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
        String imagePath = null;
        LoggerUtil.d("GEN", TAG, "onActivityResult",
                "requestCode=" + requestCode + ",resultCode=" + resultCode
                        + ",data=" + data);
        if (resultCode != RESULT_OK) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.get_iamge_failed), Toast.LENGTH_SHORT).show();
            onBreak();
            if (CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE == requestCode) {
                cameraAdapter.clear();
            }
        } else {
            // default comes first but only handles codes other than the camera code, which
            // includes the album request.
            switch (requestCode) {
            default:
                if (data == null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.get_iamge_failed), Toast.LENGTH_SHORT)
                            .show();
                    onBreak();
                    return;
                }
                imageUriFromCamera = data.getData();
                LoggerUtil.d("GEN", TAG, "onActivityResult",
                        "onActivityResult imageUriFromCamera2:" + imageUriFromCamera);
                String imageType = mCr.getType(imageUriFromCamera);
                // Rejects a missing MIME type, anything outside image/, and GIF in particular;
                // image/png passes, while image/gif and video/mp4 are rejected.
                if (imageType == null || (!imageType.contains("image/") || imageType.contains("image/gif"))) {
                    // 类型错误
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.type_wrong), Toast.LENGTH_LONG).show();
                    onWantExit();
                    return;
                }
                // Converts the content Uri into a file path through the camera adapter.
                imagePath = cameraAdapter.getRealPathFromURI(imageUriFromCamera);
                
                break;
            case CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE:
                LoggerUtil.d("GEN", TAG, "onActivityResult",
                        "onActivityResult imageUriFromCamera1:" + imageUriFromCamera);

                // The camera writes to a path the adapter chose, so the result intent is not read
                // here; a null path means the capture gave no file.
                imagePath = cameraAdapter.getImagePath();

                if (imagePath == null) {
                    Toast.makeText(getApplicationContext(),
                            getString(R.string.get_iamge_failed), Toast.LENGTH_LONG)
                            .show();
                    onWantExit();
                    return;
                }

                break;
            }
            
            // Compresses only a non-empty path and continues with the path that tryCompressImage
            // returns.
            if (null != imagePath && !imagePath.equals(""))
                imagePath = FileTransUtils.tryCompressImage(imagePath);
            
            // 判断imagePath是否可以发送
            if (!ImImageShareManager.getInstance().isAllowSendImage(imagePath)) {
                Toast.makeText(getApplicationContext(),
                        getString(R.string.image_cannot_be_transfer), Toast.LENGTH_LONG)
                        .show();
                onWantExit();
                return;
            }
            
            // Shows the chosen image before sending, so the sender sees it while waiting for the
            // reply.
            setFlipperByImagePath(imagePath);
            // The id returned by send replaces mShareId, so from here on listener events match
            // this outgoing share. It has to be set before the lock and the message record below,
            // which both use it.
            mShareId = ShareImageManager.getInstance().send(0, mPcUri,
                    imagePath);
            mTextName.setText(getImageNameFromPath(imagePath));
            mLayoutRate.setVisibility(View.VISIBLE);
            mTextRate.setText(getString(R.string.share_image_wait_response));
            // Locks on the new id; onCreate and onNewIntent check this locker through lockOn
            // before reading an intent.
            ImImageShareManager.getInstance().lock(new ImageLocker(mShareId));
            messageInfo = ImImageShareManager.getInstance().newFileSendMsgOnCall(mShareId, imagePath, mPcUri);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Queries the image's data column and returns its first row as a File, or null when there are
     * no rows; the cursor is closed in finally on every path.
     */
    public static File convertImageUriToFile(final Uri imageUri, final Activity activity) {
        LoggerUtil.d("GEN", TAG, "convertImageUriToFile",
                "imageUri=" + imageUri);
        Cursor cursor = null;
        try {
            String[] proj = { MediaStore.Images.Media.DATA,
                    MediaStore.Images.Media._ID, MediaStore.Images.ImageColumns.ORIENTATION };
            cursor = activity.managedQuery(imageUri, proj, null, null, null);
            int file_ColumnIndex = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            if (cursor.moveToFirst()) {
                return new File(cursor.getString(file_ColumnIndex));
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Returns true only when the query yields no cursor at all; any cursor, even an empty one,
     * gives false and is closed.
     */
    public boolean JudgeInFileStore(final Uri contentUri) {
        boolean isInFileStore = false;
        String[] proj = { MediaStore.Images.Media.DATA,
                MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            isInFileStore = true;
        } else
            cursor.close();
        return isInFileStore;
    }
    
    /**
     * Trims the path before taking the last segment, so "/sdcard/DCIM/a.jpg " gives "a.jpg".
     */
    private String getImageNameFromPath(final String filePath) {
        File tempFile = new File(filePath.trim());
        return tempFile.getName();
    }
    
    /**
     * Computes the percentage with integer division and caps it at 100, for example 512 of 2048
     * gives 25%. A zero or negative total keeps the previous value. The text is compared with what
     * is shown before setText is called.
     */
    public void updateRate(final long dwSharedSize, final long dwTotalSize) {
        LoggerUtil.d("IS", TAG, "updateRate", "dwSharedSize="
                + dwSharedSize);
        if (dwTotalSize > 0) {
            mTransRate = (dwSharedSize * 100) / dwTotalSize;
        }
        if (mTransRate > 100) {
            mTransRate = 100;
        }
        String newRate = "" + mTransRate + "%";
        if (!mTextRate.getText().equals(newRate)) {
            mTextRate.setText(newRate);
        }
    }
    
    /**
     * Looks up the telephony binder through reflection on android.os.ServiceManager.getService.
     * Any failure is printed and leaves the binder null, and asInterface then returns null, so
     * telephony is null.
     */
    public void InitCall() {
        
        LoggerUtil.d("IS", TAG, "InitCall", null);
        Class<?> c = null;
        Method getServiceMethod = null;
        try {
            c = Class.forName("android.os.ServiceManager");
            if (c != null) {
                getServiceMethod = c.getMethod("getService",
                        new Class[] { String.class });
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        IBinder b = null;
        if (getServiceMethod != null) {
            try {
                b = (IBinder) getServiceMethod
                        .invoke(null, new Object[] { Context.TELEPHONY_SERVICE });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        telephony = ITelephony.Stub.asInterface(b);
    }
    
    /**
     * When the detector handles the event, the event is turned into a cancel before normal
     * dispatch, so child views such as the gallery see the gesture end instead of acting on it.
     */
    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        if (mGestureDetector.onTouchEvent(event)) {
            event.setAction(MotionEvent.ACTION_CANCEL);
        }
        
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    public boolean onTouch(final View v, final MotionEvent event) {
        return false;
    }
    
    /**
     * Reports a swipe when the horizontal travel in either direction exceeds 120 px and the
     * horizontal speed exceeds 200 px/s. For example, 150 px left at 300 px/s returns true, and
     * 100 px at any speed returns false. Both directions return the same result and no view is
     * changed.
     */
    @Override
    public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX,
            final float velocityY) {
        if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            return true;
        } else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE
                && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            return true;
        }
        
        return false;
    }
    
    @Override
    public boolean onDown(final MotionEvent e) {
        return false;
    }
    
    @Override
    public void onLongPress(final MotionEvent e) {
    }
    
    @Override
    public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
            final float distanceY) {
        return false;
    }
    
    @Override
    public void onShowPress(final MotionEvent e) {
    }
    
    @Override
    public boolean onSingleTapUp(final MotionEvent e) {
        return false;
    }
    
    /**
     * Brings the call screen forward for the current call path. The first branch asks the
     * telephony proxy; the second starts CallActivity only when a foreground or background call is
     * active. Failures of the remote call are printed.
     */
    public void showCallScreen() {
        try {
            LoggerUtil.d("IS", TAG, "showCallScreen", null);
            if (image_from == Const.IMAGE_FROM_VOCS) {
                boolean rs = CallUtil.invokeTelephony(telephony, "showCallScreen");
                LoggerUtil.d("IS", TAG, "showCallScreen", "rs"+rs);
            } else if (image_from == Const.IMAGE_FROM_VOPS) {
                //  if call screen not show, show it
                boolean isBgCall = CallStateManager.getInstance().hasActiveBgCall();
                boolean isFgCall = CallStateManager.getInstance().hasActiveFgCall();
                if (isBgCall || isFgCall) {
                    Intent intent = new Intent(this, CallActivity.class);
                    intent.setAction("com.huawei.voip.jumpBackCallscreen");
                    intent.putExtra("CALLNOTIFICATION", true);
                    startActivity(intent);
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
    
    /** 
     * 设定Flipper图片
     * @param filePath 文件绝对路径
     */
    private void setFlipperByImagePath(final String filePath) {
        // Skips a null or empty path, and any path when no flipper exists because the intent had
        // no extras.
        if (null != filePath && !"".equals(filePath) 
                && null != iviewFliper) {
            iviewFliper.addAndShow(filePath);
        }
    }
    
}
