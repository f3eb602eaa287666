/*
 * Hosts the video-call UI: the portrait layout is inflated on the first showVideoCallScreen call,
 * local and remote rendering surfaces are created through ViERenderer and handed to
 * CMIVideoViewNew, and the MtcCall session is told to start, pause, resume or stop video. A
 * Handler shows and hides the option panel and caller info in response to touches, hiding them
 * after 3 s, and toggles the camera-switch progress bar. Camera switches are serialized: each
 * click queues a SwitchCameraTask, and only one runs at a time, the next starting from
 * onPostExecute. Most update methods do nothing until init has run.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallScreenOnClickListener;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.calls.OnCallAddVideoListener;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.huawei.videoengine.ViERenderer;
import com.zenrimex.lemon.mtc.MtcCall;
import com.zenrimex.lemon.mtc.MtcCallCfg;
import com.zenrimex.lemon.mtc.MtcMedia;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

public class VideoInCallScreen extends LinearLayout implements
		OnClickListener, OnTouchListener,OnCallAddVideoListener {
	private static final String TAG = "VideoInCallScreen";
	private static final int MSG_SHOW_OPTION_PANEL = 1;
	private static final int MSG_HIDE_OPTION_PANEL = 2;
	private static final int MSG_SHOW_SWITCH_CAMERA_PROGRESS = 3;
	private static final int MSG_HIDE_SWITCH_CAMERA_PROGRESS = 4;
	/**
	 * Delay before the option panel auto-hides, 3000 ms, restarted by init and by each ACTION_UP
	 * while the panel is visible.
	 */
	private static final long MILLS_HIDE_OPTION_PANEL_TIMEOUT = 3 * 1000;
	/**
	 * How long the switch-camera progress bar stays up, 2000 ms, after each switch.
	 */
	private static final long MILLS_HIDE_SWITCH_CAMERA_PROGRESS_TIMEOUT = 2 * 1000;
	/**
	 * Set once by init; the update methods and dismissVideoCallScreen return early while it is
	 * false.
	 */
	private boolean mInited;

	private VideoCallViewHolder mVideoCallViewHolder;
	private SurfaceView mLocalVideoView;
	private SurfaceView mRemoteVideoView;
	private CMIVideoViewNew mCMIVideoViewNew;
	/**
	 * handles all messages used by VideoInCallScreen
	 */
	private Handler mHandler = new Handler() {
		// Showing cancels any pending hide and hiding cancels any pending show, so the message
		// that arrives last decides the panel's state.
		public void handleMessage(Message msg) {
			LoggerUtil.d("CALL", TAG, "mHandler.handleMessage()", "[msg.what:" + msg.what + "]");
			switch (msg.what) {
			case MSG_SHOW_OPTION_PANEL:
				mVideoCallViewHolder.optionPanel.setVisibility(View.VISIBLE);
				mVideoCallViewHolder.callerInfo.setVisibility(View.VISIBLE);
				mVideoCallViewHolder.optionPanel.bringToFront();
				mVideoCallViewHolder.callerInfo.bringToFront();
				mHandler.removeMessages(MSG_HIDE_OPTION_PANEL);
				break;
			case MSG_HIDE_OPTION_PANEL:
				mVideoCallViewHolder.optionPanel.setVisibility(View.INVISIBLE);
				mVideoCallViewHolder.callerInfo.setVisibility(View.INVISIBLE);
				mHandler.removeMessages(MSG_SHOW_OPTION_PANEL);
				break;
			case MSG_SHOW_SWITCH_CAMERA_PROGRESS:
				mCMIVideoViewNew.setProgressBarState(true);
				break;
			case MSG_HIDE_SWITCH_CAMERA_PROGRESS:
				mCMIVideoViewNew.setProgressBarState(false);
				break;
			}
		}
	};
	/**
	 * Created in init; holds the one-at-a-time state for camera switches.
	 */
	private SwitchCameraAsyncTaskMgr mSwitchCameraTaskMgr;
	/**
	 * Last computed camera rotation in degrees, in the range 0 to 359.
	 */
	private long mCameraRotate;
	/**
	 * Count of video input devices, read only by getCameraRotate(false); it stays 0 until
	 * showVideoCallScreen runs, and below 2 every switch is skipped.
	 */
	private long mCameraNumber;
	/**
	 * Which camera is in use; flipped by every camera switch that runs.
	 */
	private boolean mUsingFrontCamera;
	public VideoInCallScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public VideoInCallScreen(Context context) {
		super(context);
	}

	/**
	 * Idempotent; the first call creates the task manager, inflates the layout, registers the
	 * touch listener and schedules the panel to hide after 3 s.
	 */
	private void init() {
		if (mInited) {
			return;
		}
		mSwitchCameraTaskMgr = new SwitchCameraAsyncTaskMgr();
		mInited = true;
		setOnTouchListener(this);
		Context context = getContext();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		addView(inflater.inflate(R.layout.video_call_portrait, null));
		initVideoCallHolder();
		setVisibility(View.VISIBLE);
		sendMsg(MSG_HIDE_OPTION_PANEL, MILLS_HIDE_OPTION_PANEL_TIMEOUT);
	}

	/**
	 * Caches the layout's views and registers this view as click listener for the switch-camera,
	 * end-call and mute buttons; the preview container starts hidden.
	 */
	private void initVideoCallHolder() {
		mVideoCallViewHolder = new VideoCallViewHolder();
		mVideoCallViewHolder.preCamera = (ViewGroup) findViewById(R.id.video_call_view_precamera);
		mVideoCallViewHolder.preCamera.setVisibility(View.GONE);
		mVideoCallViewHolder.callMute = findViewById(R.id.mute_video_call);
		mVideoCallViewHolder.endCall = findViewById(R.id.end_video_call);
		mVideoCallViewHolder.callerName = (TextView) findViewById(R.id.video_call_local_name);
		mVideoCallViewHolder.callTime = (TextView) findViewById(R.id.video_call_last_time);
		mVideoCallViewHolder.callSignle = (ImageView) findViewById(R.id.video_call_signal_status);
		mVideoCallViewHolder.switchCamera = findViewById(R.id.video_call_switch_camera);
		mVideoCallViewHolder.callerNumber = (TextView) findViewById(R.id.video_call_number);
		
		mVideoCallViewHolder.switchCamera.setOnClickListener(this);
		mVideoCallViewHolder.endCall.setOnClickListener(this);
		mVideoCallViewHolder.callMute.setOnClickListener(this);
		mCMIVideoViewNew = (CMIVideoViewNew) findViewById(R.id.cmiVideoViewNew_videoCallPortrait);
		mVideoCallViewHolder.optionPanel = (ViewGroup) findViewById(R.id.video_call_option_panel_include);
		mVideoCallViewHolder.callerInfo = (ViewGroup) findViewById(R.id.video_call_caller_info_include);
		// Brought to front so the panel and caller info are drawn above the video view.
		mVideoCallViewHolder.optionPanel.bringToFront();
		mVideoCallViewHolder.callerInfo.bringToFront();

	}

	/***********************************************
	 * init and destroy
	 ***********************************************/
	public void showVideoCallScreen(long dwSessId, boolean initialRtpEvent,
			Activity activity) {
		// Runs before the session check, so the layout is inflated even when the call turns out to
		// be unknown.
		init();
		// A session id of -1 or one CallStateManager does not know leaves window flags and
		// surfaces untouched.
		if (-1 == dwSessId
				|| CallStateManager.getInstance().getCallbySessId(dwSessId) == null) {
			return;
		}
		// Kept until dismissVideoCallScreen clears the same two flags.
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Reuses existing surfaces; only missing ones are created.
		createVideoView(activity);
		if (initialRtpEvent) {
			mVideoCallViewHolder.preCamera.setVisibility(View.GONE);
		}
		Rect frame = new Rect();
		activity.getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		if(mLocalVideoView != null){
			mCMIVideoViewNew.setLocalSurfaceView(mLocalVideoView);
		}
		if(mRemoteVideoView != null){
			mCMIVideoViewNew.setRemotSurfaceView(mRemoteVideoView);
		}
		// Reads the camera count and picks the starting camera before video is started, so
		// startVideo picks up this rotation.
		MtcCallCfg.setCameraRotate(getCameraRotate(false));
	}

	/**
	 * Passes the ten values of mVideoViewLayoutparams in order, narrowing indexes 2, 3, 6 and 7 to
	 * short, then makes both surfaces visible.
	 */
	public void startVideo(long dwSessId) {
		MtcCall.sessStartVideo(dwSessId, mVideoViewLayoutparams[0],
				mVideoViewLayoutparams[1], (short) mVideoViewLayoutparams[2],
				(short) mVideoViewLayoutparams[3], mVideoViewLayoutparams[4],
				mVideoViewLayoutparams[5], (short) mVideoViewLayoutparams[6],
				(short) mVideoViewLayoutparams[7], mVideoViewLayoutparams[8],
				mVideoViewLayoutparams[9]);
		LoggerUtil.d("CALL", TAG, "startVideo()",
				"[camera degree:" + MtcCallCfg.getCameraRotate() + 
				",mVideoViewLayoutparams:" + Arrays.toString(mVideoViewLayoutparams) + "]");
		if (mLocalVideoView != null) {
			mLocalVideoView.setVisibility(View.VISIBLE);
		}
		if (mRemoteVideoView != null) {
			mRemoteVideoView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Counterpart of holdPauseVideo: resumes the session's video and shows the surfaces that it
	 * hid.
	 */
	public void unholdResumeVideo(long dwSessId) {
		LoggerUtil.d("CALL", TAG, "UnholdResumeVideo()", "UnholdstartVideo");
		MtcCall.sessResumeVideo(dwSessId);
		if (mLocalVideoView != null) {
			mLocalVideoView.setVisibility(View.VISIBLE);
		}
		if (mRemoteVideoView != null) {
			mRemoteVideoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Flips each existing surface to GONE and back to VISIBLE; the same flip is applied to the
	 * local view after each camera switch.
	 */
	public void refreshVideo(long dwSessId) {
		LoggerUtil.d("CALL", TAG, "refreshVideo()", "refreshVideo");
		if (mLocalVideoView != null) {
			mLocalVideoView.setVisibility(View.GONE);
			mLocalVideoView.setVisibility(View.VISIBLE);
		}
		if (mRemoteVideoView != null) {
			mRemoteVideoView.setVisibility(View.GONE);
			mRemoteVideoView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Surfaces are torn down whenever a foreground call exists, but rebuilt and restarted only
	 * when that call is VIDEO.
	 */
	public void restartVideo(Activity activity) {
		final CallStateManager callStateManager = CallStateManager
				.getInstance();
		if (callStateManager.hasActiveFgCall()) {
			destroyVideoView();
			Call call = callStateManager.getFirstActiveFgCall();
			if (call.getmType() == Call.CallType.VIDEO) {
				showVideoCallScreen(call.getmSessionId(), false, activity);
				startVideo(call.getmSessionId());
				LoggerUtil.d("CALL", TAG, "restartVideo()", "[mSessId:" + call.getmSessionId() + "]");
			}
		}
	}

	public void holdPauseVideo() {
		final CallStateManager callStateManager = CallStateManager
				.getInstance();
		// Video is paused only for a VIDEO call, while the surfaces are hidden for any active
		// foreground call.
		if (callStateManager.hasActiveFgCall()) {
			Call call = callStateManager.getFirstActiveFgCall();
			if (call.getmType() == Call.CallType.VIDEO) {
				LoggerUtil.d("CALL", TAG, "holdPauseVideo()", "holdPauseVideo");
				MtcCall.sessPauseVideo(call.getmSessionId());
			}
			if (mLocalVideoView != null) {
				mLocalVideoView.setVisibility(View.GONE);
			}
			if (mRemoteVideoView != null) {
				mRemoteVideoView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Does nothing before init; otherwise clears the window flags, then stops video and frees the
	 * surfaces only when the first active foreground call is VIDEO.
	 */
	public void dismissVideoCallScreen(Activity activity) {
		if (!mInited) {
			return;
		}
		activity.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		final CallStateManager callStateManager = CallStateManager
				.getInstance();
		if (callStateManager.hasActiveFgCall()) {
			Call call = callStateManager.getFirstActiveFgCall();
			if (call.getmType() == Call.CallType.VIDEO) {
				LoggerUtil.d("CALL", TAG, "dismissVideoCallScreen()", "[mSessId:" + call.getmSessionId() + "]");
				CallManager.getInstance().sessStopVideo(call.getmSessionId());
				destroyVideoView();
			}
		}
		
	}
	/**
	 * Lazily creates each surface; the remote one is also registered with MtcCall.HMERenderCreate.
	 */
	public void createVideoView(Activity act) {
		if (mLocalVideoView == null) {
			mLocalVideoView = ViERenderer.CreateLocalRenderer(act);
		}
		if (mRemoteVideoView == null) {
			mRemoteVideoView = ViERenderer.CreateRenderer(act, true);
			MtcCall.HMERenderCreate(mRemoteVideoView);
		}
	}
	/**
	 * Detaches both surfaces from CMIVideoViewNew and clears the fields so the next
	 * createVideoView builds fresh ones; the local render resources are freed even when no surface
	 * existed.
	 */
	public void destroyVideoView() {
		if (mLocalVideoView != null) {
			mLocalVideoView.setVisibility(View.GONE);
			mCMIVideoViewNew.setLocalSurfaceView(null);
			mLocalVideoView = null;
		}
		if (mRemoteVideoView != null) {
			mRemoteVideoView.setVisibility(View.GONE);
			mCMIVideoViewNew.setRemotSurfaceView(null);
			ViERenderer.setSurfaceNull(mRemoteVideoView);
			mRemoteVideoView = null;
		}
		
		ViERenderer.FreeLocalRenderResource();
		 
	}

	/***********************************************
	 * update states
	 ***********************************************/
	public void updateUserInfo(String dispName, String dispNumber) {
		if (!mInited) {
			return;
		}
		
		// A null or empty argument keeps the previously shown text.
		if (!TextUtils.isEmpty(dispName)) {
			mVideoCallViewHolder.callerName.setText(dispName);
		}
		if (!TextUtils.isEmpty(dispNumber)) {
			mVideoCallViewHolder.callerNumber.setText(dispNumber);
		}

	}

	public void updateCallTime(String callTime) {
		if (!mInited) {
			return;
		}
		if (!TextUtils.isEmpty(callTime)) {
			mVideoCallViewHolder.callTime.setText(callTime);
		}
	}

	public void hidePreview() {
		if (!mInited) {
			return;
		}
		mVideoCallViewHolder.preCamera.setVisibility(View.GONE);
	}

	public void updateSingal(int iconId, int SignalLevel) {
		if (!mInited) {
			return;
		}
		// Only the icon is applied; it becomes the signal view's background.
		mVideoCallViewHolder.callSignle.setBackgroundResource(iconId);
	}

	/**
	 * Updates the state of the Mute button, depending on the state of the
	 * current call.
	 */
	public void updateMuteState() {
		if (!mInited) {
			return;
		}
		// While the mute button is disabled its background keeps whatever was last set.
		if (!isMuteEnable()) {
			return;
		}
		CallStateManager cs = CallStateManager.getInstance();
		// The focus drawable marks the muted state.
		if (cs.currentSessIsMuted()) {
			mVideoCallViewHolder.callMute
					.setBackgroundResource(R.drawable.video_call_mute_bg_focus);
		} else {
			mVideoCallViewHolder.callMute
					.setBackgroundResource(R.drawable.video_call_mute_bg);
		}
	}
	/**
	 * Placeholder for updating the speaker state; currently does nothing.
	 */
	public void updateSpeakerState() {
		if (!mInited) {
			return;
		}
	}
	/***********************************************
	 * implements SwitchCameraTask
	 ***********************************************/
	private static class SwitchCameraAsyncTaskMgr {
		/**
		 * IDEL means no switch is running; BUSY lasts from execute until doNext.
		 */
		enum State {
			IDEL, BUSY
		}

		/**
		 * Tasks waiting while another switch runs, taken in arrival order.
		 */
		Queue<SwitchCameraTask> queue = new LinkedList<SwitchCameraTask>();
		State state = State.IDEL;

		// runs the task right away when idle, otherwise puts it into the queue
		void queueTask(SwitchCameraTask switchCameraTask) {
			LoggerUtil.d("CALL", TAG, "SwitchCameraAsyncTaskMgr.queueTask()", "[switchCameraTask is null:" + 
					 (switchCameraTask == null) + ",queue state:" + state + "]");
			// A null task drops every pending switch.
			if (switchCameraTask == null) {
				queue.clear();
				return;
			}
			// Switches run only while the first active foreground call is VIDEO or VIDEOCONF;
			// otherwise the new task and all pending ones are dropped and the state is left as it
			// was.
			if(CallStateManager.getInstance().hasActiveFgCall() && (CallStateManager.getInstance().getFirstActiveFgCall().getmType() ==
					Call.CallType.VIDEO || CallStateManager.getInstance().getFirstActiveFgCall().getmType() ==
							Call.CallType.VIDEOCONF)){
				if (state == State.IDEL) {
					state = State.BUSY;
					switchCameraTask.execute();
				} else {
					queue.add(switchCameraTask);
				}
			}else{
				queue.clear();
				LoggerUtil.d("CALL", TAG, "SwitchCameraAsyncTaskMgr.queueTask()", "[no session active]");
			}
			
		}

		/**
		 * Called from onPostExecute; the state is reset to IDEL before the next task is queued so
		 * it runs at once. Example: three quick clicks run the first, queue two, and after it
		 * finishes the second runs and the third keeps waiting.
		 */
		void doNext() {
			LoggerUtil.d("CALL", TAG, "SwitchCameraAsyncTaskMgr.doNext()", "[queue.isEmpty():" + queue.isEmpty() + "]");
			state = State.IDEL;
			if (!queue.isEmpty()) {
				queueTask(queue.poll());
			}
		}
	}

	/**
	 * Runs the switch off the main thread; onPostExecute releases the manager even when the switch
	 * was skipped.
	 */
	private class SwitchCameraTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			LoggerUtil.d("CALL", TAG, "SwitchCameraTask.doInBackground()", "[access]");
			// With fewer than two cameras nothing is switched, but onPostExecute still calls
			// doNext.
			if (mCameraNumber < 2) {
				return null;
			}
			// Flips mUsingFrontCamera and computes the new camera's rotation before the session
			// switches, so the engine gets the matching rotation.
			final int rotate = getCameraRotate(true);
			MtcCallCfg.setCameraRotate((short)rotate);
			CallManager.getInstance().sessSwitchCamera(
					CallStateManager.getInstance().getActiveFgCall()
							.getmSessionId());
			// Pending progress messages are dropped first so a rapid second switch shows the bar
			// at once and hides it 2 s after the latest switch.
			mHandler.removeMessages(MSG_SHOW_SWITCH_CAMERA_PROGRESS);
			mHandler.removeMessages(MSG_HIDE_SWITCH_CAMERA_PROGRESS);
			sendMsg(MSG_SHOW_SWITCH_CAMERA_PROGRESS, 0);
			sendMsg(MSG_HIDE_SWITCH_CAMERA_PROGRESS, MILLS_HIDE_SWITCH_CAMERA_PROGRESS_TIMEOUT);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			LoggerUtil.d("CALL", TAG, "SwitchCameraTask.onPostExecute()", "[access]");
			// The same GONE/VISIBLE flip as refreshVideo, applied to the local preview after the
			// switch.
			if (mLocalVideoView != null) {
				mLocalVideoView.setVisibility(View.GONE);
				mLocalVideoView.setVisibility(View.VISIBLE);
			}
			// Releases the busy state and starts the next queued switch, if any.
			mSwitchCameraTaskMgr.doNext();
		}

	}

	/***********************************************
	 * implements interface OnClickListener
	 ***********************************************/
	private void onSwitchCameraClick() {
		LoggerUtil.d("CALL", TAG, "onSwitchCameraClick()", "");
		// Same call-type check as queueTask, made before a task is created.
		if (!CallStateManager.getInstance().hasActiveFgCall()) {
			return;
		}
		if (CallStateManager.getInstance().getFirstActiveFgCall().getmType() != Call.CallType.VIDEO 
				&& CallStateManager.getInstance().getFirstActiveFgCall().getmType() != Call.CallType.VIDEOCONF) {
			return;
		}
		
		mSwitchCameraTaskMgr.queueTask(new SwitchCameraTask());
	}

	public void onClick(View v) {
		LoggerUtil.d("CALL", TAG, "onClick()", "[access]");
		final CallScreenOnClickListener mCallBack = CallStateManager
				.getInstance().getCallBack();
		// Clicks are ignored while no CallScreenOnClickListener is registered with
		// CallStateManager.
		if (mCallBack == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.video_call_switch_camera:
			LoggerUtil.d("CALL", TAG, "onClick()", "[video_call_switch_camera]");
			onSwitchCameraClick();
			break;
		case R.id.end_video_call:
			LoggerUtil.d("CALL", TAG, "onClick()", "[end_video_call ,CallStateManager.getInstance().hasActiveFgCall():" + 
					CallStateManager.getInstance().hasActiveFgCall() + "]");
			// Ending is delegated to the callback with the session of the active foreground call;
			// nothing happens when none exists.
			if (CallStateManager.getInstance().hasActiveFgCall()) {
				long dwSessid = CallStateManager.getInstance().getActiveFgCall()
						.getmSessionId();
				mCallBack.termFgCall(dwSessid, true);
			}
			break;

		case R.id.mute_video_call:
			LoggerUtil.d("CALL", TAG, "onClick()", "[mute_video_call]");
			// Only forwards the click; the button's image changes through updateMuteState.
			mCallBack.onMuteClicked();
			break;
		}
	}

	/***********************************************
	 * implements interface OnTouchListener
	 ***********************************************/
	public boolean onTouch(View v, MotionEvent event) {
		// Every touch cancels the pending hide. ACTION_UP with the panel visible restarts the 3 s
		// timer, ACTION_DOWN outside a visible panel hides it at once, ACTION_DOWN while it is
		// invisible shows it; returning true consumes the event.
		mHandler.removeMessages(MSG_HIDE_OPTION_PANEL);
		if (event.getAction() == MotionEvent.ACTION_UP
				&& mVideoCallViewHolder.optionPanel.getVisibility() == View.VISIBLE) {
			sendMsg(MSG_HIDE_OPTION_PANEL,
					MILLS_HIDE_OPTION_PANEL_TIMEOUT);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN
				&& mVideoCallViewHolder.optionPanel.getVisibility() == View.VISIBLE
				&& !isTouchOptArea(event)) {
			sendMsg(MSG_HIDE_OPTION_PANEL, 0);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN
				&& mVideoCallViewHolder.optionPanel.getVisibility() == View.INVISIBLE) {
			sendMsg(MSG_SHOW_OPTION_PANEL, 0);
		}
		return true;
	}

	/**
	 * Shifts the panel's drawing rect by its on-screen position and tests the raw screen
	 * coordinates. Example: a 1080x320 panel at screen (0, 1600) gives (0, 1600, 1080, 1920), so a
	 * touch at raw (500, 1700) counts as inside.
	 */
	private boolean isTouchOptArea(MotionEvent event) {
		View view = findViewById(R.id.video_call_option_panel_include);
		Rect rc = new Rect();
		view.getDrawingRect(rc);
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		rc.offset(location[0], location[1]);
		float motionX = event.getX();
		float motionY = event.getY();
		return rc.contains((int) event.getRawX(), (int) event.getRawY());
	}

	/***********************************************
	 * utils
	 ***********************************************/
	private void sendMsg(int msgWhat, long postDelay) {
		Message msg = mHandler.obtainMessage();
		msg.what = msgWhat;
		mHandler.sendMessageDelayed(msg, postDelay);
	}

	private boolean isMuteEnable(){
		return mVideoCallViewHolder.callMute.isEnabled();
	}
	/**
	 * With fromSwitchCamera true and at least two cameras, it reads the rotation of the camera
	 * about to be used (id 0 when leaving the front camera, id 1 otherwise) and flips the flag.
	 * With fromSwitchCamera false it reads the camera count: exactly one selects id 0 as rear, any
	 * other count, 0 included, selects id 1 as front.
	 */
	private short getCameraRotate(boolean fromSwitchCamera) {
		if (fromSwitchCamera) {
			// Returns 0 without touching mCameraRotate or the flag.
			if (mCameraNumber < 2) {
				return 0;
			}
			if (mUsingFrontCamera) {
				mCameraRotate = MtcCallCfg.GetCameraRotateByID(0);
			} else {
				mCameraRotate = MtcCallCfg.GetCameraRotateByID(1);
			}
			// Flipped before getCameraOrientation, which picks its formula from the new flag.
			mUsingFrontCamera = !mUsingFrontCamera;
			mCameraRotate = getCameraOrientation((short) mCameraRotate,
					(Activity) getContext());
		} else {

			mCameraNumber = MtcMedia.videoGetInputDevCnt();
			if (mCameraNumber == 1) {
				mCameraRotate = MtcCallCfg.GetCameraRotateByID(0);
				mUsingFrontCamera = false;
			} else {
				mCameraRotate = MtcCallCfg.GetCameraRotateByID(1);
				mUsingFrontCamera = true;
			}
			mCameraRotate = getCameraOrientation((int) mCameraRotate,
					(Activity) getContext());
		}
		LoggerUtil.d("CALL", TAG, "getCameraRotate()",
				"[camera degree:" + (int) mCameraRotate + ",fromSwitchCamera:" + fromSwitchCamera + "]");
		return (short) mCameraRotate;
	}

	/**
	 * Turns the display rotation into degrees, then adds them for the front camera or subtracts
	 * them for the rear one, modulo 360. Example: a rear sensor at 90 with the display at
	 * ROTATION_90 gives (90 - 90 + 360) % 360 = 0; a front sensor at 270 gives (270 + 90) % 360 =
	 * 0.
	 */
	private int getCameraOrientation(int cameraOrientation,
			Activity paramActivity) {
		Display localDisplay = paramActivity.getWindowManager()
				.getDefaultDisplay();
		int displayRotation = localDisplay.getRotation();
		int degrees = 0;
		switch (displayRotation) {
		case Surface.ROTATION_0:
			degrees = 0;
			break;
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (this.mUsingFrontCamera) {
			result = (cameraOrientation + degrees) % 360;
		} else {
			result = (cameraOrientation - degrees + 360) % 360;
		}
		return result;
	}

	/**
	 * Holds the views looked up in initVideoCallHolder so they are found only once.
	 */
	class VideoCallViewHolder {
		ViewGroup localVideoViewContianer;
		ViewGroup remoteVideoViewContianer;
		ViewGroup preCamera;
		View switchCamera;
		TextView callerNumber;
		TextView callerName;
		View switchCameraProgerss;
		TextView callTime;
		View callMute;
		View endCall;
		ImageView callSignle;
		ViewGroup optionPanel;
		ViewGroup callerInfo;
	}

	/**
	 * Ten values passed in order to MtcCall.sessStartVideo by startVideo.
	 */
	private int[] mVideoViewLayoutparams = new int[10];

	@Override
	public void onCallAddVideoOk(long dwSessId) {
		// Once video is added to the call, the surfaces are flipped to redraw.
		refreshVideo(dwSessId);
	}
	
	public void refreshLocalShowMode(){
		// Does nothing before init, since the view is assigned in initVideoCallHolder.
		if(mCMIVideoViewNew != null){
			mCMIVideoViewNew.refreshLocalShowMode();
		}
	}
}
