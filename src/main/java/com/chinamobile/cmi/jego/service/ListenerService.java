/*
 * Runs a background service during a phone call that floats a share-image and share-video button
 * bar over the system in-call screen, and keeps the buttons' enabled state in step with the other
 * party's reported capabilities. onCreate builds the overlay hidden and disabled and registers
 * receivers and listeners. Each onStartCommand records the number, starts a polling thread if none
 * is alive, and may push the local capability and callee URI to AbilityManager. The polling thread
 * and the capability callback post messages to mHandler, which changes the views on the main
 * thread. onDestroy undoes the registrations and stops the loop by clearing flag. A static
 * one-second timer, separate from the service lifecycle, counts up RCSApplication.mTimerCount.
 */
package com.chinamobile.cmi.jego.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityNotifyListener;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.image.ShareImageEventListener;
import com.chinamobile.cmi.jego.app.image.ShareImageManager;
import com.chinamobile.cmi.jego.app.media.VideoEventListener;
import com.chinamobile.cmi.jego.app.media.VideoShareManager;
import com.chinamobile.cmi.jego.app.share.ShareTimeListener;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.ui.activity.ImageShareActivity;
import com.chinamobile.cmi.jego.ui.activity.VideoChooseActivity;
import com.chinamobile.cmi.jego.ui.skin.Skin;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;

import java.util.Map;

public class ListenerService extends DefaultService implements AbilityNotifyListener, View.OnClickListener,
        VideoEventListener {
    static private String TAG = "ListenerService";
    /**
     * Public and static so the static enable/disable methods and other classes can reach the
     * button built by the running instance; it stays null until onCreate runs.
     */
    public static Button mButtonImage = null;
    private static Button mButtonVideo = null;
    private static LinearLayout mShareButton;
    /**
     * Static, and onDestroy relies on it still holding the manager the overlay was added to.
     */
    public static WindowManager wm = null;
    private WindowManager.LayoutParams wmParamsButton = null;
    private LayoutInflater mLi;
    /**
     * Keeps the polling loop alive: onStartCommand sets it true before starting the thread, and
     * onDestroy sets it false so the loop ends within about 100 ms.
     */
    private boolean flag = true;
    /**
     * showFlag and dismissFlag form an edge-trigger pair, so SHOW is posted once when the in-call
     * screen comes to the top and DISMISS once when it leaves, not every 100 ms poll.
     */
    private boolean showFlag = true;
    /**
     * Also marks that the overlay is currently wanted, so DTMFStateReceiver knows whether to bring
     * it back after the dialpad closes.
     */
    private boolean dismissFlag = false;
    private ShareImageImpl mShareImageImpl;
    /**
     * Becomes "0" when the start intent carries no number; the OFFHOOK broadcast may overwrite it,
     * and getNumberStandrad normalises it before capability queries.
     */
    private String phoneNumber;
    private boolean isBlacklisted = false;
    /**
     * Written by onstartSearchFinish and read by mHandler when it handles UPDATE_SHARE_BUTTON.
     */
    private long ability = 0;
    private AbilityManager mAbilityManager;
    private BroadcastReceiver mBroadcastReceiver;
    private DTMFStateReceiver mDTMFStateReceiver = null;
    /**
     * True while the dialpad is shown, and while true the poller does not post SHOW.
     */
    private boolean mDTMFFlag = false;
    /**
     * Remembers whether the speaker was already on before setSpeakerphoneOn, so setSpeakerphoneOff
     * switches off only a speaker that this code switched on.
     */
    private static boolean mSpeakerphoneOn = false;
    /**
     * Gates every capability refresh and result. It is set true only for framework types 1 and 2
     * on a flagged call, or on a confirmed OFFHOOK broadcast.
     */
    private boolean isActiveCall = false;
    /**
     * Holds the single polling thread so that repeated start commands do not start more pollers
     * while one is alive.
     */
    private Thread mRunner = null;
    private static final int SHOW_SHARED_BUTTON = 1;
    private static final int DISMISS_SHARED_BUTTON = 2;
    private static final int UPDATE_SHARE_BUTTON = 3;
    private static final int SEND_OPTIONS = 4;

    private static ShareTimeListener mShareTimeListener;

    /**
     * Reposts itself every 1000 ms, adding one to the shared counter and asking the listener to
     * redraw each time, until stopTimer removes it.
     */
    private static final Runnable loopFunc = new Runnable() {
        public void run() {
            RCSApplication.mTimerCount += 1;
            if (mShareTimeListener != null) {
                mShareTimeListener.refreshTimer();
            }
            mHandlerTimer.postDelayed(loopFunc, 1000);
        }
    };

    /**
     * The no-argument Handler binds to the looper of the thread that initialises this class, and
     * the timer ticks run there.
     */
    private static Handler mHandlerTimer = new Handler();

    public static void startTimer() {
        mHandlerTimer.postDelayed(loopFunc, 1000);
    }

    /**
     * Resets the count before removing the callbacks, and removeCallbacks drops every pending post
     * of loopFunc.
     */
    public static void stopTimer() {
        RCSApplication.mTimerCount = 0;
        mHandlerTimer.removeCallbacks(loopFunc);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, never bind to it.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "ListenerService onCreate");
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
        wm = (WindowManager) getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        mLi = LayoutInflater.from(getApplicationContext());
        mShareButton = (LinearLayout) mLi.inflate(Skin.layout.load(R.layout.share_button), null);

        mButtonImage = (Button) mShareButton.findViewById(R.id.share_picture_button);
        mButtonVideo = (Button) mShareButton.findViewById(R.id.share_video_button);

        mShareButton.setVisibility(View.GONE);
        mButtonImage.setVisibility(View.GONE);
        mButtonVideo.setVisibility(View.GONE);
        mButtonImage.setOnClickListener(this);
        mButtonVideo.setOnClickListener(this);

        Display display = wm.getDefaultDisplay();
        @SuppressWarnings("deprecation")
        int widthInt = display.getWidth();
        wmParamsButton = new WindowManager.LayoutParams();
        wmParamsButton.type = WindowManager.LayoutParams.TYPE_PHONE;
        wmParamsButton.format = 1;
        wmParamsButton.gravity = Gravity.TOP | Gravity.LEFT;
        // Puts the bar about 100 dp in from the right edge. For example, with width 1080 px and
        // density 3.0, x = (int)(1080 − 300 + 0.5) = 780.
        wmParamsButton.x = (int) (widthInt - 100 * scale + 0.5f);
        wmParamsButton.y = 0;

        // Not focusable, so the call screen keeps key input. Not touch-modal, so touches outside
        // the bar still reach the windows behind it.
        wmParamsButton.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

        wmParamsButton.width = WindowManager.LayoutParams.WRAP_CONTENT;
        wmParamsButton.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Both buttons start disabled and greyed until a capability answer enables them.
        mButtonImage.setEnabled(false);
        mButtonVideo.setEnabled(false);
        mButtonImage.setTextColor(Color.parseColor("#979797"));
        mButtonVideo.setTextColor(Color.parseColor("#979797"));
        mShareButton.setVisibility(View.GONE);
        // Added once per service instance and hidden; after this, showing and hiding only toggle
        // visibility, and onDestroy removes the view.
        wm.addView(mShareButton, wmParamsButton);
        VideoShareManager.getInstance().registerEventDispatcher();
        mDTMFStateReceiver = new DTMFStateReceiver();
        IntentFilter filter = new IntentFilter();
        // Listens for the dialpad being shown or hidden so the overlay does not cover it.
        filter.addAction("android.intent.action.ShowOrhideDTMFpad");
        if (mDTMFStateReceiver != null) {
            registerReceiver(mDTMFStateReceiver, filter);
        }
        mAbilityManager = AbilityManager.getInstance(getApplicationContext());
        VideoShareManager.getInstance().addListener(this);
        initReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "ListenerService onStartCommand");
        try {
            Log.d(TAG, "onStartCommand intent=" + intent);
            Log.d(TAG, "onStartCommand  phoneNumber= " + phoneNumber);
            // Registers for capability search results on every start command, not only in
            // onCreate.
            mAbilityManager.addNotifyListener(this);
            isActiveCall = false;
            boolean phonecalltype = false;
            if (intent != null) {
                phoneNumber = intent.getStringExtra("VOCSPHONENUMBER");
                phonecalltype = intent.getBooleanExtra("phonecalltype", false);
                Log.i(TAG, "phonecalltype is " + phonecalltype);
            }
            // With no number the placeholder "0" is used, the blacklist check is skipped, and
            // isBlacklisted keeps its previous value.
            if (phoneNumber == null || phoneNumber.equals("")) {
                phoneNumber = "0";
            } else {
                isBlacklisted = UIUtity.checkPhoneIsBlack(phoneNumber);
                Log.e("onStartCommand is blackList+++++++++", "" + isBlacklisted);
            }
            Log.d(TAG, "onStartCommand  after validate phoneNumber= " + phoneNumber);
            // Must be set before the runner starts, or a loop left stopped by an earlier onDestroy
            // would exit at once.
            flag = true;
            // Polls the top activity and shows the share buttons only over the in-call screen
            Thread runner = new Thread(new Runnable() {
                public void run() {
                    Log.i(TAG, "The flag value is " + flag);
                    // Polls every 100 ms. An interrupt restores the interrupt flag, and the loop
                    // keeps going as long as flag is true.
                    while (flag) {
                        try {
                            Thread.currentThread();
                            Thread.sleep(100);

                        } catch (InterruptedException ie) {
                            Thread.currentThread().interrupt();

                        }

                        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                                ACTIVITY_SERVICE);
                        // Skips this round when the task list is null or empty, so that get(0)
                        // below cannot fail.
                        if (activityManager.getRunningTasks(1) == null || activityManager.getRunningTasks(1).isEmpty()) {
                            continue;
                        }
                        ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
                        int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
                        // The overlay is wanted only when the top activity is one of the two
                        // in-call screen classes, the user is logged in, and the framework type is
                        // exactly 1.
                        if (("com.android.phone.InCallScreen".equals(cn.getClassName()) || "com.android.phone.SemcInCallScreen"
                                .equals(cn.getClassName()))
                                && ConfigurationManager.isHasLogined() && rcsFrameworkType == 1) {
                            // The first poll in this state sends SHOW and arms dismissFlag. Later
                            // polls send nothing until the state changes, and an open dialpad
                            // holds off the SHOW.
                            if (showFlag && !mDTMFFlag) {
                                showFlag = false;
                                dismissFlag = true;
                                Message msg = new Message();
                                msg.what = SHOW_SHARED_BUTTON;
                                mHandler.sendMessage(msg);
                            }
                        } else {
                            if (dismissFlag) {
                                dismissFlag = false;
                                showFlag = true;
                                Message msg = new Message();
                                msg.what = DISMISS_SHARED_BUTTON;
                                mHandler.sendMessage(msg);
                            }
                        }
                    }
                }
            });
            // A new Thread object is built on each call, but it is started only when there is no
            // live runner; otherwise it is dropped.
            if (mRunner == null || !mRunner.isAlive()) {
                mRunner = runner;
                runner.start();
            }
            // Only for a call flagged by the starter while logged in: the number is normalised,
            // then types 1 and 2 set the callee URI and mark the call active.
            if (phonecalltype && ConfigurationManager.isHasLogined()) {
                phoneNumber = ValidateUtil.getNumberStandrad(phoneNumber);
                int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
                switch (rcsFrameworkType) {
                case 1:
                case 2:
                    Log.i(TAG, "onStartCommand zhujiao set cap phoneNumber:" + phoneNumber);
                    isActiveCall = true;
                    AbilityManager.getInstance(ListenerService.this).setCapQSetCalleeUri(phoneNumber);
                    break;
                default:
                    break;
                }
                // Advertises the local capability for any framework type, including types that
                // leave isActiveCall false.
                AbilityManager.getInstance(ListenerService.this).setLclCapT(true, true);
                
            }
            // One listener instance is created lazily and reused, so removeEventListener in
            // onDestroy gets the same object that was added.
            if (mShareImageImpl == null) {
                mShareImageImpl = new ShareImageImpl();
            }
            ShareImageManager.getInstance().addEventListener(mShareImageImpl);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // While logged in, it resets the local capability, clears the callee URI for types 1 and
        // 2, and runs one more search for the last number.
        super.onDestroy();
        isActiveCall = false;
        if(ConfigurationManager.isHasLogined()){
            AbilityManager.getInstance(ListenerService.this).setLclCapT(false, false);
            int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
            if (rcsFrameworkType == 1 || rcsFrameworkType == 2) {
                Log.i(TAG, "onDestroy set local cap");
                AbilityManager.getInstance(ListenerService.this).setCapQSetCalleeUri(null);
                doSearchAblility();
            }
        }
        // Clearing flag ends the polling loop, and clearing dismissFlag stops DTMFStateReceiver
        // from showing the removed overlay again.
        flag = false;
        Log.e(TAG, "Destroy the service dismissFlag " + dismissFlag);
        if (wm != null && mShareButton != null) {
            wm.removeView(mShareButton);
        }
        dismissFlag = false;
        ShareImageManager.getInstance().removeEventListener(mShareImageImpl);
        
        if (mDTMFStateReceiver != null) {
            unregisterReceiver(mDTMFStateReceiver);
            mDTMFStateReceiver = null;
        }
        mAbilityManager.removeNotifyListner(this);
        unregisterReceiver();
        VideoShareManager.getInstance().removeListner(this);
    }

    /**
     * Visibility changes touch the view, so these two are called from mHandler or from a receiver
     * that runs on the main thread.
     */
    private void displayWindow() {
        mShareButton.setVisibility(View.VISIBLE);
    }

    private void closeWindow() {
        mShareButton.setVisibility(View.GONE);
    }

    /**
     * The static enable/disable methods do nothing when no button has been built. Besides the
     * enabled state, they set the text to the dimmed colour or to white.
     */
    static public void disableImageShare() {
        Log.i(TAG, "disableImageShare");
        if (mButtonImage != null) {
            mButtonImage.setEnabled(false);
            mButtonImage.setTextColor(Color.parseColor("#979797"));
        }
    }

    static public void enableImageShare() {
        Log.i(TAG, "enableShare");
        if (mButtonImage != null) {
            mButtonImage.setEnabled(true);
            mButtonImage.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    static public void disableVideoShare() {
        Log.i(TAG, "disableVideoShare");
        if (mButtonVideo != null) {
            mButtonVideo.setEnabled(false);
            mButtonVideo.setTextColor(Color.parseColor("#979797"));
        }
    }

    static public void enableVideoShare() {
        if (mButtonVideo != null) {
            mButtonVideo.setEnabled(true);
            mButtonVideo.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    @Override
    public void onstartSearchFinish(Map<String, Long> phoneCapMap) {
        Log.i(TAG, "onstartSearchFinish phoneNumber:" + phoneNumber);
        // Acts only during an active call and only when the result map has a key equal to the
        // normalised phoneNumber. The view update goes through mHandler because this callback's
        // thread is not set here.
        if (isActiveCall && !TextUtils.isEmpty(phoneNumber) && phoneCapMap.keySet().contains(phoneNumber)) {
            ability = phoneCapMap.get(phoneNumber).longValue();
            Message msg = new Message();
            msg.what = UPDATE_SHARE_BUTTON;
            mHandler.sendMessage(msg);
        }
    }

    /**
     * The image button opens ImageShareActivity as sender, with a URI built from the number. The
     * video button first turns on the speaker and drops the keyguard, then opens
     * VideoChooseActivity.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.share_picture_button:
            Log.i(TAG, "onclick image phoneNumber: " + phoneNumber);
            Intent intent = new Intent(getApplicationContext(), ImageShareActivity.class);
            Bundle myBundel = new Bundle();
            myBundel.putBoolean("is_sender", true);
            myBundel.putInt("image_from", Const.IMAGE_FROM_VOCS);
            myBundel.putString("pcUri", URIHelper.genertateAUri(phoneNumber));
            // NEW_TASK is needed because the activity is started from a Service context, not from
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtras(myBundel);
            startActivity(intent);
            break;
        case R.id.share_video_button:
            Log.i(TAG, "onclick viedo phoneNumber:" + phoneNumber);
            setSpeakerphoneOn(getApplicationContext());
            CallUtil.disableKeyguard(getApplicationContext());
            Intent i = new Intent(getApplicationContext(), VideoChooseActivity.class);
            i.putExtra("key_phone", phoneNumber);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.putExtra("camera_from", 1);
            startActivity(i);
            break;
        default:
            break;
        }
    }

    /**
     * Created when the service object is constructed, so it handles messages on that thread. It is
     * the single place where the poller's and callbacks' requests reach the views.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case SHOW_SHARED_BUTTON:
                displayWindow();
                break;
            case DISMISS_SHARED_BUTTON:
                closeWindow();
                break;
            case UPDATE_SHARE_BUTTON:
                showButtonByAbility(ability, isBlacklisted);
                break;
            case SEND_OPTIONS:
                if (ConfigurationManager.isHasLogined()) {
                    updateAbility();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Refreshes the buttons for the current number by framework type. Type 0 applies the cached
     * buddy ability at once. Type 1 queries through AbilityManager. Type 2 uses the buddy cache
     * for known RCS friends and otherwise searches. Search results arrive later in
     * onstartSearchFinish.
     */
    private void updateAbility() {
        phoneNumber = ValidateUtil.getNumberStandrad(phoneNumber);
        int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
        // The local capability is advertised before any query, for every framework type.
        AbilityManager.getInstance(ListenerService.this).setLclCapT(true, true);
        long ability;
        switch (rcsFrameworkType) {
        case 0:
            Log.i(TAG, "isRCSFramwork");
            ability = BuddyManager.getInstance().getRCSAbilityByPhoneNumber(phoneNumber);
            showButtonByAbility(ability, isBlacklisted);
            break;
        case 1:
            Log.i(TAG, "isRCSEFramwork");
            AbilityManager.getInstance(ListenerService.this).setCapQSetCalleeUri(phoneNumber);
            doSearchAblility();
            break;
        case 2:
            Log.i(TAG, "isRCSAndRCSEFramwork");
            AbilityManager.getInstance(ListenerService.this).setCapQSetCalleeUri(phoneNumber);
            if (AbilityManager.isHaveRcsModuleService(Const.RCS_PRESENCE_MODULE)) {
                if (BuddyManager.getInstance().isRCSFriendNumber(phoneNumber)) {
                    ability = BuddyManager.getInstance().getRCSAbilityByPhoneNumber(phoneNumber);
                    showButtonByAbility(ability, isBlacklisted);
                } else {
                    // A non-friend whose contact entry reports a non-zero ability is added as a
                    // buddy before the search is sent.
                    if (ContactManager.getInstance().getRCSAbilityByPhoneNumber(phoneNumber) != 0) {
                        BuddyManager.getInstance().addBuddy(0, phoneNumber, phoneNumber, true);
                    }
                    doSearchAblility();
                }
            } else {
                doSearchAblility();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Sends a search for just the current number. The answer comes back through
     * onstartSearchFinish, which ignores it unless isActiveCall is true.
     */
    private void doSearchAblility() {
        String[] nums = { phoneNumber };
        Log.i(TAG, "isRCSEFramwork nums= " + phoneNumber);
        mAbilityManager.search(nums, false);
    }

    /**
     * Each button is enabled only when the share-base-call module exists, the matching IS or VS
     * bit is present in ability, and the number is not blacklisted. Without the module, both are
     * disabled.
     */
    public void showButtonByAbility(long ability, boolean isBlacklisted) {
        if (AbilityManager.isHaveRcsModuleService(Const.RCS_SHARE_BASE_CALL_MODULE)) {
            Log.i(TAG, "is share base call ability:" + ability);
            if (UIUtity.hasISAbility(ability) && !isBlacklisted) {
                Log.i(TAG, "The number " + phoneNumber + " have IS ability!");
                mButtonImage.setEnabled(true);
            } else {
                Log.i(TAG, "The number " + phoneNumber + " don't have IS ability!");
                mButtonImage.setEnabled(false);
            }
            if (UIUtity.hasVSAbility(ability) && !isBlacklisted) {
                Log.i(TAG, "The number " + phoneNumber + "  have VS ability!");
                mButtonVideo.setEnabled(true);
            } else {
                Log.i(TAG, "The number " + phoneNumber + " don't have  VS ability!");
                mButtonVideo.setEnabled(false);
            }
        } else {
            Log.i(TAG, "not share base call!");
            mButtonImage.setEnabled(false);
            mButtonVideo.setEnabled(false);
        }
    }

    /**
     * One receiver handles login success, call going off-hook, and the end of a video share. Each
     * of them leads to a new capability advertisement or query while a call is active.
     */
    private void initReceiver() {
        mBroadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("com.chinamobile.cmi.jego.login.success")) {
                    Log.i(TAG, "login success add send option");
                    // After a login during an active call, mHandler runs updateAbility, and
                    // SEND_OPTIONS checks again that the user is still logged in.
                    if (isActiveCall) {
                        Message msg = new Message();
                        msg.what = SEND_OPTIONS;
                        mHandler.sendMessage(msg);
                    }
                } else if (action.equals("android.intent.action.CALL_STATE_OFFHOOK") ){
                    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    // The broadcast alone is not trusted: the real call state is checked, and only
                    // an off-hook call takes the number from the extra and is marked active.
                    if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                        if (intent != null) {
                            phoneNumber = intent.getStringExtra("VOCSPHONENUMBER");
                        }
                        Log.i(TAG, "CALL_STATE_OFFHOOK updateAbility incoming phoneNumber:" + phoneNumber);
                        isActiveCall = true;
                        Message msg = new Message();
                        msg.what = SEND_OPTIONS;
                        mHandler.sendMessage(msg);
                    }
                } else if (action.equals("com.chinamobile.cmi.jego.action_STOP_VIDEO_SHARE")){
                    Log.i(TAG, "stop video share set local cap isActiveCall:" + isActiveCall);
                    if (isActiveCall) {
                        // After a video share stops mid-call, the full local capability is
                        // advertised again, and types 1 and 2 re-query the other party.
                        AbilityManager.getInstance(context).setLclCapT(true, true);
                        int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
                        if (rcsFrameworkType == 1 || rcsFrameworkType == 2) {
                            doSearchAblility();
                        }
                    }
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.chinamobile.cmi.jego.login.success");
        filter.addAction("android.intent.action.CALL_STATE_OFFHOOK");
        filter.addAction("com.chinamobile.cmi.jego.action_STOP_VIDEO_SHARE");

        if (mBroadcastReceiver != null) {
            // Registered with the internal-broadcast permission, so only senders holding it can
            // deliver these actions.
            registerReceiver(mBroadcastReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
    }

    private void unregisterReceiver() {
        if (mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
        }
    }

    /**
     * Passes (true, false) to setLclCapT, where interrupt and error paths pass (true, true). After
     * that, types 1 and 2 re-query the other party's abilities.
     */
    @Override
    public void onTalkingFinish(long sessionId) {
        if (isActiveCall) {
            AbilityManager.getInstance(ListenerService.this).setLclCapT(true, false);
            int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
            if (rcsFrameworkType == 1 || rcsFrameworkType == 2) {
                Log.i(TAG, "onTalkingFinish set local cap");
                doSearchAblility();
            }
        } 
    }

    @Override
    public void inTermetedFinish(long sessionId, long reason) {
        Log.i(TAG, "inTermetedFinish set local cap isActiveCall:" + isActiveCall);
        if (isActiveCall) {
            AbilityManager.getInstance(ListenerService.this).setLclCapT(true, true);
            int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
            if (rcsFrameworkType == 1 || rcsFrameworkType == 2) {
                doSearchAblility();
            }
        }
        
    }

    @Override
    public void onVshrCbError(long sessionId, long reason) {
        Log.i(TAG, "onVshrCbError set local cap isActiveCall:" + isActiveCall);
        if (isActiveCall) {
            AbilityManager.getInstance(ListenerService.this).setLclCapT(true, true);
            int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
            if (rcsFrameworkType == 1 || rcsFrameworkType == 2) {
                doSearchAblility();
            }
        }
    }

    /**
     * RTP events need no action here.
     */
    @Override
    public void onVshrCbRtpEvent(long dwSessId, long dwEvent) {

    }

    /**
     * Switches the speaker on only when no wired headset is plugged in and it is not already on.
     * Example: if the speaker was already on, mSpeakerphoneOn becomes true, so setSpeakerphoneOff
     * later leaves it on.
     */
    public static void setSpeakerphoneOn(Context context) {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Reset first, so a missing AudioManager leaves the later switch-off enabled.
            mSpeakerphoneOn = false;
            if (audioManager != null) {
                mSpeakerphoneOn = audioManager.isSpeakerphoneOn();
                if (!audioManager.isWiredHeadsetOn()) {
                    if (!mSpeakerphoneOn) {
                        audioManager.setSpeakerphoneOn(true);
                    }
                }
            }
        }
    }

    /**
     * Depends on setSpeakerphoneOn having run first; otherwise mSpeakerphoneOn still holds its
     * initial false or an older value.
     */
    public static void setSpeakerphoneOff(Context context) {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                if (!mSpeakerphoneOn) {
                    audioManager.setSpeakerphoneOn(false);
                }
            }
        }
    }

    /**
     * Of these callbacks, only onFileRecvInvite acts; the others only log share progress and
     * results.
     */
    class ShareImageImpl implements ShareImageEventListener {

        @Override
        public void onImageAcpted(long dwShareId) {
            Log.i(TAG, "onImageAcpted dwShareId = " + dwShareId);
        }

        @Override
        public void onFileRecvInvite(long dwShareId) {
            // If checkSdCard returns false, the invite is only logged and not forwarded.
            if (!ImImageShareManager.getInstance().checkSdCard(dwShareId, getApplicationContext())) {
                LoggerUtil.d("IS", TAG, "onFileRecvInvite", "checkSdCard");
            } else {
                try {
                    ParticipantInfo participantInfo = ShareImageManager.getInstance().getParticipantInfo(dwShareId);
                    String phoNumShareID = "";
                    // A null participant URI becomes an empty string before the blacklist lookup.
                    if (participantInfo.getURI() != null) {
                        phoNumShareID = participantInfo.getURI();
                    }
                    
                    boolean isInBlack = UIUtity.checkPhoneIsBlack(URIHelper.parseUriPhoneNumber(phoNumShareID));
                    if (isInBlack) {
                        LoggerUtil.d("IS", TAG, "onFileRecvInvite", "isInBlack");
                    } else {
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // The invite is forwarded only while the phone is off-hook, as a broadcast
                        // carrying the share id, the sender URI and the source tag.
                        if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
                            LoggerUtil.d("IS", TAG, "onFileRecvInvite", "CALL_STATE_OFFHOOK");
                            Bundle myBundel = new Bundle();
                            myBundel.putLong("dwShareId", dwShareId);
                            myBundel.putString("pcUri", phoNumShareID);
                            myBundel.putInt("image_from", Const.IMAGE_FROM_VOCS);
                            Intent intent = new Intent();
                            intent.putExtras(myBundel);
                            intent.setAction("com.chinamobile.cmi.jego.share.image");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            sendBroadcast(intent);
                        }
                    }
                } catch (Exception e) {
                    LoggerUtil.d("IS", TAG, "Exception", e.getMessage());
                }
            }
        }

        @Override
        public void onImageRecvCancel(Long dwShareId) {
            Log.i(TAG, "onImageRecvCancel dwShareId = " + dwShareId);
        }

        @Override
        public void onImageSending(long dwShareId, long dwSentSize, long dwTotalSize) {
            Log.i(TAG, "onImageSending dwShareId = " + dwShareId + " dwTotalSize= " + dwTotalSize);
        }

        @Override
        public void onImageSendOK(long dwShareId, long dwSentSize, long dwTotalSize) {
            Log.i(TAG, "onImageSendOK dwShareId = " + dwShareId + " dwSentSize= " + dwSentSize + " dwTotalSize= "
                    + dwTotalSize);
        }

        @Override
        public void onImageRecvDone(long dwShareId, long dwRecvSize, long dwTotalSize) {
            Log.i(TAG, "onImageRecvDone dwShareId = " + dwShareId + " dwRecvSize= " + dwRecvSize + " dwTotalSize= "
                    + dwTotalSize);
        }

        @Override
        public void onImageRecving(long dwShareId, long dwRecvSize, long dwTotalSize) {
            Log.i(TAG, "onImageRecving dwShareId = " + dwShareId + " dwRecvSize= " + dwRecvSize + " dwTotalSize= "
                    + dwTotalSize);
        }

        @Override
        public void onImageRejected(long dwShareId) {
            Log.i(TAG, "onImageRejected dwShareId = " + dwShareId);
        }

        @Override
        public void onImageSendFailed(long dwShareId, long dwStatCode) {
            Log.i(TAG, "onImageSendFailed dwShareId = " + dwShareId + " dwStatCode= " + dwStatCode);
        }

        @Override
        public void onImageReleased(long dwShareId, long dwStatCode) {
            Log.i(TAG, "onImageReleased dwShareId = " + dwShareId + " dwStatCode =" + dwStatCode);
        }
    }

    /**
     * Runs on the main thread because it is registered without a handler, so it can change the
     * overlay directly. It hides the bar while the dialpad is open and restores it afterwards only
     * if dismissFlag shows the in-call screen is still on top.
     */
    private class DTMFStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.ShowOrhideDTMFpad")) {
                mDTMFFlag = intent.getBooleanExtra("showDTMFpad", false);
                Log.e("DTMFStateReceiver", "++++++++++++++++++" + mDTMFFlag);
                if (mDTMFFlag) {
                    closeWindow();
                } else if (dismissFlag) {
                    displayWindow();
                }
            }
        }

    }

    /**
     * Holds one static listener for timer ticks. Setting null stops the redraw calls, while
     * counting goes on until stopTimer.
     */
    public static void setShareTimeListener(ShareTimeListener listen) {
        mShareTimeListener = listen;
    }
}
