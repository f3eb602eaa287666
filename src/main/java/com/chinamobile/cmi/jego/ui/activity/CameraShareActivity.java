/*
 * Runs a one-way camera video share over an existing call, either as the sender, which starts a
 * session to the contact URI in the intent, or as the receiver, which answers the session id in
 * the intent. onCreate reads the intent and builds the renderer surfaces, and onStart registers
 * the activity as the manager's listener and answers the session once on the receiving side.
 * onTalkingFinish posts onAccept to callBackHandler, which runs startVideo unless a configuration
 * change is pending, in which case onConfigurationChanged reposts it later. Back, Home, screen-off
 * in onPause and onStop all end the session: cancelVideo if the sender was never accepted,
 * otherwise stopVideo.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.media.VideoEventListener;
import com.chinamobile.cmi.jego.app.media.VideoShareManager;
import com.chinamobile.cmi.jego.service.ListenerService;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.Logger;
import com.huawei.videoengine.ViERenderer;
import com.zenrimex.lemon.mtc.MtcCall;
import com.zenrimex.lemon.mtc.MtcUri;

public class CameraShareActivity extends ShareActivity implements View.OnClickListener, VideoEventListener {

    private static final String TAG = "CameraShareActivity";

    public static final int FROM_VOCS = 1;

    public static final int FROM_VOPS = 2;

    /**
     * Holds the id returned by startVideo on the sending side or the "sessionId" extra on the
     * receiving side, which is 0 when the extra is missing.
     */
    private long mSessionId = 0;

    private String mContactURI = "";

    private VideoShareManager mVideoShareManager;

    private boolean isSender;

    /**
     * Set only by onTalkingFinish. Every teardown path checks it to choose cancelVideo, for a
     * sender still waiting, or stopVideo.
     */
    private boolean isAccepted;

    private FrameLayout videoFrame;

    /**
     * The surface that is shown. It holds the local camera for a sender and the remote stream for
     * a receiver. hidevideoView holds the other renderer and is never added to the frame.
     */
    private SurfaceView videoView = null;

    private SurfaceView hidevideoView = null;

    /**
     * Message code used with callBackHandler to request startVideo.
     */
    private final int onAccept = 1;

    /**
     * Set when a termination for this session has already removed the listener, so onStop does not
     * remove it a second time.
     */
    private boolean videoEventListenerRemoved = false;

    /**
     * Flipped on every configuration change. While it is true, onAccept is deferred instead of
     * starting the video.
     */
    private boolean mConfigurationChanged = false;

    /**
     * True while an onAccept request is parked waiting for the next configuration change.
     */
    private boolean mTaskDelay = false;

    /**
     * Once onPause has run, the Home key no longer launches the home screen itself.
     */
    private boolean mAccessedOnpause = false;

    private LinearLayout preCameraLayout;

    /**
     * Set by the first RTP event. After that, startVideo on the receiving side skips showing the
     * waiting placeholder.
     */
    private boolean isRtpEvent = false;

    /**
     * Makes sure answerVideo runs only once, even though onStart runs again every time the
     * activity returns to the foreground.
     */
    private boolean mAnswered = false;

    private ViewGroup mEXChangeCameraView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.d("CameraShareActivity onCreate() called");
        Log.i("call_video", "CameraShareActivity onCreate");

        setContentView(R.layout.video_share_list);

        // The manager must exist before getDataFromIntent, because the sender path calls
        // startVideo on it there.
        if (mVideoShareManager == null) {
            mVideoShareManager = VideoShareManager.getInstance();
        }

        // Runs before initView because initView reads isSender, which is set here.
        getDataFromIntent();

        initView();

        createVideoView();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean allow = true;
        // Back and Home are consumed here and return true, so the system's default handling never
        // runs for them.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (isSender && !isAccepted) {
                mVideoShareManager.cancelVideo(mSessionId);
            }
            else {
                mVideoShareManager.stopVideo(mSessionId);
            }
            ListenerService.setSpeakerphoneOff(getApplicationContext());
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                showCallScreen();
            } else if (!mAccessedOnpause) {
                Intent start = new Intent(Intent.ACTION_MAIN);
                start.addCategory(Intent.CATEGORY_HOME);
                startActivity(start);
            }
            this.finish();
            allow = true;
        }
        else {
            allow = super.onKeyDown(keyCode, event);
        }
        return allow;
    }

    @Override
    protected void onStart() {
        // Registers before the answer below, so callbacks for this session reach this activity.
        mVideoShareManager.addListener(this);
        Log.d("CameraShareActivity", "onStart");
        super.onStart();

        if (!isSender && !mAnswered) {
            mAnswered = true;
            // The voice-call volume is read before answerVideo and written back after it, so the
            // volume is the same afterwards as it was before.
            int videoVolume = getCallVolume();
            mVideoShareManager.answerVideo(mSessionId);
            setCallVolume(videoVolume);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mAccessedOnpause = true;
        PowerManager pm = (PowerManager) this.getSystemService(Context.POWER_SERVICE);
        // Only a screen turning off ends the share here. Other pauses leave the session running.
        if (pm != null && !pm.isScreenOn()) {
            if (isSender && !isAccepted) {
                mVideoShareManager.cancelVideo(mSessionId);
            }
            else {
                mVideoShareManager.stopVideo(mSessionId);
            }
            ListenerService.setSpeakerphoneOff(getApplicationContext());
            showCallScreen();
            this.finish();
        }
    }

    @Override
    protected void onStop() {
        Log.i("call_video", "onStop");

        // Drops any start deferred by a configuration change or still queued, so startVideo cannot
        // run after the activity stops.
        mTaskDelay = false;
        callBackHandler.removeMessages(onAccept);
        // Skips removal when onShareTermeted has already removed the listener for a matching
        // session.
        if (!videoEventListenerRemoved) {
            mVideoShareManager.removeListner(this);
        }
        if (isSender && !isAccepted) {
            mVideoShareManager.cancelVideo(mSessionId);
        }
        else {
            mVideoShareManager.stopVideo(mSessionId);
            Log.i(TAG, "onStop isTermetedFinish:" + isTermetedFinish);
            // isTermetedFinish is set true by inTermetedFinish. While it is still false, the stop
            // broadcast is sent from here.
            if (!isTermetedFinish) {
                Intent intent = new Intent("com.chinamobile.cmi.jego.action_STOP_VIDEO_SHARE");
                sendBroadcast(intent);
            }
        }
        destroyVideoView();
        Logger.d("ShareVideo", "onStop success");
        ListenerService.setSpeakerphoneOff(getApplicationContext());
        super.onStop();
    }

    private void initView() {
        Logger.d("CameraShareActivity initView() called");

        videoFrame = (FrameLayout) findViewById(R.id.video_frame);
        videoFrame.setVisibility(View.VISIBLE);

        // A sender sees the waiting placeholder until onTalkingFinish hides it.
        if (isSender) {
            preCameraLayout = (LinearLayout) findViewById(R.id.videoshare_precamera);
            preCameraLayout.setVisibility(View.VISIBLE);
            preCameraLayout.bringToFront();
        }
    }

    private void getDataFromIntent() {
        Logger.d("CameraShareActivity getDataFromIntent() called");
        Intent intent = getIntent();
        isSender = intent.getBooleanExtra("is_sender", false);
        // The sender starts the session immediately, during onCreate, and its id comes back from
        // startVideo. The contact URI is first passed through MtcUri.adjust.
        if (isSender) {
            Logger.d("CameraShareActivity start to give the request for transfer camera!");
            mContactURI = intent.getStringExtra("contact_uri");
            int videoVolume = getCallVolume();
            mSessionId = mVideoShareManager.startVideo(MtcUri.adjust(mContactURI));
            setCallVolume(videoVolume);
        } else {
            mSessionId = intent.getLongExtra("sessionId", 0);
            Logger.d("mSessionId=====  " + mSessionId);
        }
        // Defaults to -1 when the "camera_from" extra is absent.
        mFrom = intent.getIntExtra("camera_from", -1);
        Log.d("CameraShare", "======================= mFrom:" + mFrom);
    }

    @Override
    public void onClick(View v) {
    }

    private void createVideoView() {
        Logger.d("CameraShareActivity createVideoView() called");

        // Guarded so the renderers are created once. Neither one is added to the layout until
        // startVideo.
        if (videoView == null) {
            if (isSender) {
                videoView = ViERenderer.CreateLocalRenderer(this);
                hidevideoView = ViERenderer.CreateRenderer(this, true);
                MtcCall.HMERenderCreate(hidevideoView);
            } else {
                hidevideoView = ViERenderer.CreateLocalRenderer(this);
                videoView = ViERenderer.CreateRenderer(this, true);
                MtcCall.HMERenderCreate(videoView);
            }
        }
    }

    private void showSwitchCameraView() {
        if(isSender){
            final WindowManager.LayoutParams wmLp = new WindowManager.LayoutParams();
            // The overlay is inflated and its layout parameters are filled only when no view
            // exists yet.
            if(mEXChangeCameraView==null){
                mEXChangeCameraView = (ViewGroup) getLayoutInflater().inflate(R.layout.video_call_land_exchange_camera, null);
                wmLp.type =	WindowManager.LayoutParams.TYPE_PHONE; // 系统提示值，它总是出现在应用程序窗口之上

                wmLp.format = 1;
                wmLp.gravity = Gravity.TOP|Gravity.RIGHT;
                wmLp.x = 0;   //x坐标位置
                wmLp.y = 0;   //y坐标位置
                wmLp.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

                wmLp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                wmLp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                mEXChangeCameraView.findViewById(R.id.exchange_camera_btn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i(TAG,"onClick switch camera");
                        CallManager.getInstance().sessSwitchCamera(mSessionId);
                    }
                });
            }
            // The Boolean tag records whether the overlay is attached to the window, so repeated
            // calls do not add it twice.
            Object tag = mEXChangeCameraView.getTag();
            boolean mAttached = false;
            if(tag!=null && tag instanceof Boolean){
                mAttached = (Boolean)tag;
            }
            if(!mAttached){
                // If addView throws, the tag stays unset, and a later call tries again.
                try{
                    getWindowManager().addView(mEXChangeCameraView, wmLp);
                    mAttached = true;
                    mEXChangeCameraView.setTag(mAttached);
                }catch(Exception e){
                }
            }
        }
    }

    private void dismissSwitchCameraView() {
        if (mEXChangeCameraView != null) {
            try{
                getWindowManager().removeView(mEXChangeCameraView);
                // Clearing the reference makes the next showSwitchCameraView inflate a new
                // overlay. If removeView throws, the reference is kept.
                mEXChangeCameraView=null;
            }catch(Exception e){
            }
        }
    }

    private void destroyVideoView() {
        Logger.d("CameraShareActivity destroyVideoView() called");
        if (videoView != null) {
            videoView.setVisibility(View.GONE);
            if (videoFrame != null) {
                videoFrame.removeView(videoView);
                // Clears the surface of whichever renderer was handed to HMERenderCreate in
                // createVideoView.
                if (isSender) {
                    ViERenderer.setSurfaceNull(hidevideoView);
                }
                else {
                    ViERenderer.setSurfaceNull(videoView);
                }
            }
            // Once videoFrame is null, a second call skips the view removal. The local render
            // resources are still freed and the overlay dismissed.
            videoFrame = null;
        }
        ViERenderer.FreeLocalRenderResource();
        dismissSwitchCameraView();
    }

    @Override
    protected void onShareTermeted(long reason, boolean bmatch) {
        mTaskDelay = false;
        // bmatch is true when the terminated session id equals mSessionId. Only a matching session
        // removes the listener and tears down the views.
        if (bmatch && !videoEventListenerRemoved) {
            videoEventListenerRemoved = true;
            mVideoShareManager.removeListner(this);
        }

        // Reason 61457 shows the cancelled message; every other reason shows the stopped message.
        if (61457L == reason) {
            Toast.makeText(this, R.string.video_share_cancle, Toast.LENGTH_SHORT).show();
        }
        else {
            Toast.makeText(this, R.string.video_share_stoped, Toast.LENGTH_SHORT).show();
        }
        if (bmatch) {
            destroyVideoView();
        }
        Logger.d("ShareVideo", "onShareTermeted:" + reason);
        super.onShareTermeted(reason, bmatch);
    }

    private void startVideo() {
        Log.i("call_video", "CameraShareActivity startVideo");
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        short width = 0;
        short height = 0;
        // Width always gets the larger screen dimension, so the engine receives landscape sizes.
        // For example, a 1080x1920 portrait screen gives width 1920 and height 1080.
        if (dm.widthPixels > dm.heightPixels) {
            width = (short) dm.widthPixels;
            height = (short) dm.heightPixels;
        } else {
            width = (short) dm.heightPixels;
            height = (short) dm.widthPixels;
        }
        Log.e("call_video", width + "*" + height);
        if (isSender) {
            mVideoShareManager.sendVideo(mSessionId, Short.parseShort("0"), Short.parseShort("0"), Short.parseShort("0"), width, height);
            if (videoView != null) {
                videoView.postInvalidate();
            }
        }
        else {
            mVideoShareManager.receiveVideo(mSessionId, Long.parseLong("0"), Short.parseShort("0"), Short.parseShort("0"), width, height);
            // The receiver shows the placeholder only if no RTP event has arrived yet.
            // onVshrCbRtpEvent hides it later.
            if(!isRtpEvent){
                preCameraLayout = (LinearLayout) findViewById(R.id.videoshare_precamera);
                preCameraLayout.setVisibility(View.VISIBLE);
                preCameraLayout.bringToFront();
            }
        }
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // Needs videoFrame from initView still set. onStop and onShareTermeted clear pending
        // starts before destroyVideoView nulls it.
        videoFrame.addView(videoView, lp);

        // Has no effect for a receiver, because showSwitchCameraView acts only for a sender.
        showSwitchCameraView();
        // The window type changes on a later message-loop turn, after startVideo returns.
        // onDestroy sets it back to TYPE_BASE_APPLICATION.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.d("CameraShareActivity","disable home key");
                getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
            }
        }, 0);

        CameraShareActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void onTalkingFinish(long sessionId) {
        Log.i("call_video", "CameraShareActivity onTalkingFinish");
        if (isSender && preCameraLayout != null) {
            preCameraLayout.setVisibility(View.GONE);
        }
        Log.d("CameraShareActivity","+++++ Do send the video operation!");
        isAccepted = true;
        // The start goes through callBackHandler rather than calling startVideo directly, so it
        // can be deferred while mConfigurationChanged is set.
        Message.obtain(callBackHandler, onAccept).sendToTarget();
    }

    @Override
    public void inTermetedFinish(long sessionId, long reason) {
        Log.i("call_video", "CameraShareActivity inTermetedFinish");
        // Marks the session as already ended, so onStop does not send the stop broadcast again.
        isTermetedFinish = true;
        onShareTermeted(reason, (mSessionId == sessionId));
        ListenerService.setSpeakerphoneOff(getApplicationContext());
    }

    @Override
    public void onVshrCbError(long dwSessId, long nErrCode) {
        Log.i("call_video", "CameraShareActivity onVshrCbError");
    }

    @Override
    public void onVshrCbRtpEvent(long dwSessId, long dwEvent) {
        isRtpEvent = true;
        if (!isSender && preCameraLayout != null) {
            preCameraLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Logger.v("CameraShareActivity onConfigurationChanged() Access");
        if (!mConfigurationChanged) {
            mConfigurationChanged = true;
        } else {
            mConfigurationChanged = false;
        }
        if (mTaskDelay) {
            mTaskDelay = false;
            Message.obtain(callBackHandler, onAccept).sendToTarget();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * The handler is created when the activity is constructed, so startVideo runs on that thread's
     * looper.
     */
    private Handler callBackHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case onAccept:
                    if (mConfigurationChanged) {
                        mTaskDelay = true;
                        Logger.v("CameraShareActivitycurrent is landspace, task delay!");
                    } else {
                        startVideo();
                    }
                    break;
                default:
                    break;
            }
        };
    };
    @Override
    protected void onDestroy() {
        // Undoes the TYPE_KEYGUARD_DIALOG type set in startVideo.
        getWindow().setType(WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
        CallUtil.reenableKeyguard(getApplicationContext());
        super.onDestroy();
    }

    /**
     * Reads the voice-call stream volume. If AudioManager is unavailable, it falls back to the
     * configured talking volume.
     */
    private int getCallVolume() {
        int currentVolume = 0;
        android.media.AudioManager aManager =(android.media.AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (aManager != null) {
            currentVolume = aManager.getStreamVolume(android.media.AudioManager.STREAM_VOICE_CALL);
        } else {
            // get default value
            currentVolume = ConfigurationManager.getInstance().getConfigVoiceAndVideoTalkingVolume();
        }
        return currentVolume;
    }

    // set call sound volume
    private void setCallVolume(int currentVolume) {
        android.media.AudioManager aManager =(android.media.AudioManager)getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (aManager != null) {
            // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the volume change from playing a sound or
            // vibrating.
            aManager.setStreamVolume(android.media.AudioManager.STREAM_VOICE_CALL, currentVolume, android.media.AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
         }
    }
}
