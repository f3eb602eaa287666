/*
 * Runs the in-call screen for voice and video calls: showing and answering incoming calls, placing
 * outgoing ones, hold and unhold, swapping and merging into a conference, a DTMF keypad, and
 * hang-up. Control enters through onCreate or onNewIntent, which call handleCallingActivity; that
 * picks the incoming or outgoing path and posts a message to `handler`, whose handleIncomingCall
 * or handleOutgoingCall builds the screen. Later progress arrives as broadcasts that StateReceiver
 * hands to the onCall* and onConf* methods. Those methods change mCallScreenMode through
 * setCallScreenMode and redraw through updateScreen. Call lists live in the CallStateManager
 * singleton and session actions go through CallManager. Hold and unhold results reach short-lived
 * callback objects that register with the mediator `med` and unregister once an outcome arrives.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.calls.CSPhoneStateReceiver;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.Call.CallType;
import com.chinamobile.cmi.jego.app.calls.Call.State;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallRingtoneManager;
import com.chinamobile.cmi.jego.app.calls.CallScreenOnClickListener;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.calls.HoldUnHoldMediator;
import com.chinamobile.cmi.jego.app.calls.IHoldUnHoldMediator;
import com.chinamobile.cmi.jego.app.calls.conference.Conference;
import com.chinamobile.cmi.jego.app.calls.conference.ConferenceManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.presence.PresenceManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.service.CallService;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.ui.view.VideoInCallScreen;
import com.chinamobile.cmi.jego.ui.view.VoiceControlPanelFactory;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.ManageConferenceUtils;
import com.chinamobile.cmi.jego.util.ManageMultiCallUtils;
import com.chinamobile.cmi.jego.util.NotificationUtil;
import com.chinamobile.cmi.jego.util.ProximitySensor;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.huawei.AudioDeviceAndroidService;
import com.zenrimex.lemon.mtc.MtcCall;
import com.zenrimex.lemon.mtc.MtcRpg;

import java.util.Arrays;
import java.util.Set;

public class CallActivity extends SkinableActivity implements
		View.OnClickListener, CallScreenOnClickListener,
		ProximitySensor.ProximityChangeListener, Call.CallRejectionInterface {
	/**
	 * Also the tag given to the wake lock and the keyguard lock created by this activity.
	 */
	private static final String TAG = "CallActivity";
	/**
	 * Route value passed to CallManager.audioSetRoute when the speaker should carry the audio;
	 * setAudioRoute and talkingAudioRouteUpdate choose between this and AUDIO_DEFAULT.
	 */
	private static final int AUDIO_HANDFREE = 1;
	private static final int AUDIO_DEFAULT = 3;
	public static final int SUBACTIVITY_SECOND_CALL = 10;

	/**
	 * Delay, in milliseconds, between resuming paused video in onResumeVideo and asking the video
	 * screen to refresh its local preview layout.
	 */
	private static final int REFRESG_LOCAL_SHOW_DELAY_MILLIS = 1000;

	/**
	 * Message code handled by talkingAudioRouteUpdate; the message's obj must be a Call, whose
	 * stored speaker flag picks the route.
	 */
	public static final int VALIDATE_AUDIO_ROUTE = 1;

	/**
	 * Message codes for the private `handler`. Posting them instead of calling directly defers the
	 * incoming and outgoing setup to a later turn of the main loop. The hold callbacks also post
	 * them once a hold succeeds.
	 */
	private static final int MSG_CALL_INCOMING = 1;
	private static final int MSG_CALL_OUTGOING = 3;

	private TextView mUserNumber;
	private TextView mCallState;
	private ViewGroup mRegularSwitcher;
	private TextView mUserName;
	private ViewGroup mPanelSwitcher;
	private View layoutCallDialer;
	private View layoutCallOutTitle;
	private ViewGroup mVoiceCallContainer;
	/**
	 * Created lazily by createVoiceControlPanel and stays null for calls that never need it, such
	 * as a video call answered as video, so every use is null-checked.
	 */
	private VoiceControlPanelFactory.VoiceControlPanel mVoiceControlPanel;
	/**
	 * Keypad entry field; it is looked up again after the dialer stub is inflated, and its text
	 * accumulates every DTMF digit typed during the call.
	 */
	private EditText callDialerNum;
	/**
	 * Read from the CALL_PAY_OR_FREE extra. When true, onCreate registers the balance receiver and
	 * queries the balance, and the balance line is hidden once the call is talking.
	 */
	private boolean isPayCall;
	private TextView mCallAccountMoney;

	private VideoInCallScreen mVideoInCallScreen;
	/**
	 * Written only through updateVideoCallTag, so once mIsVideo2Audio is set this stays false
	 * whatever value a caller passes.
	 */
	private boolean mIsVideoCall;
	/**
	 * True while the active video is running in the foreground. onPause pauses the video and
	 * clears it; onResumeVideo resumes only while it is false and then sets it again, so each
	 * pause is paired with one resume.
	 */
	private boolean mIsSwpFB = true;
	private boolean mDialerInflated = false;
	/**
	 * Set by the RTP event broadcast and passed to showVideoCallScreen on every later call to it.
	 */
	private boolean isRtpEvent = false;
	private ViewGroup mVoiceCallReceiverContainer;
	private ViewGroup mVideoCallReceiverContainer;
	private ImageView mCallSignalStatus;
	/**
	 * Set once poor audio quality is seen, either from the no-signal timeout or from the jitter
	 * reading in toggleButtomIfNeeded; it is what lets the regular-call switcher appear.
	 */
	private boolean hadQosLow = false;
	/**
	 * Set by buttomToggle; canToggleButtom refuses while it is true, so the QoS-driven animation
	 * only starts once through that path.
	 */
	private boolean hadToggled = false;
	/**
	 * True before onCreate finishes and after onStop. It keeps the switcher animation from
	 * starting while the screen is not shown, and onResume replays a toggle that was held back.
	 */
	private boolean isStop = true;
	/**
	 * Set from the net-quality broadcast; while true, updateCallTime shows the low-quality text in
	 * place of the running timer.
	 */
	private boolean isQosLow = false;
	private boolean mCallInFlag = false;
	private String mPureNum;
	private TextView mTextHoldAnswer;
	/**
	 * Whether the current session carries video. It starts true and is set back to true whenever a
	 * call ends, so handleCallingActivity treats a new video request as video until onCallTalking
	 * asks the session.
	 */
	private boolean sessHasVideo = true;
	/**
	 * Hold and unhold failure flags. The failure broadcasts (or a non-zero return from a hold
	 * request) set them; the matching mediator callbacks read them and clear some of them.
	 */
	private boolean mFgCallHoldFailed = false;
	private boolean mConfHoldFailed = false;
	private boolean mBgCallHoldFailed = false;
	private boolean mFgCallUnHoldFailed = false;
	/**
	 * Shared mediator for hold and unhold outcomes. Each request creates a callback object that
	 * registers itself here, and the StateReceiver forwards the ok or failed broadcast to it
	 * through this mediator.
	 */
	IHoldUnHoldMediator med = new HoldUnHoldMediator();
	private BroadcastReceiver accountoneyReceiver;
	private CallScreenMode mCallScreenMode = CallScreenMode.UNDEFINED;

	/**
	 * Digits typed on the in-call keypad. While the dialer is open they are shown in place of the
	 * caller's name.
	 */
	private CharSequence mDtmfTemp;
	/**
	 * Last display name set by setUserInfo; it is put back in the name field when the dialer is
	 * closed.
	 */
	private String mUserNameTemp;
	/**
	 * The video flag as requested by the launching intent. It is kept even after the session turns
	 * out to be voice, which is how onCallTalking and onCallTalkingVoiceCall recognise a video
	 * request that ended up as voice.
	 */
	private boolean mIsVideoCallTemp = false;

	/**
	 * Views inflated from the voice and video answer stubs; null until initCallReceiver inflates
	 * the stub that matches the call type.
	 */
	private View voiceCallReceiver;
	private View videoCallReceiver;

	/**
	 * Callee-photo loading tasks started for notification relaunches, incoming calls and outgoing
	 * calls; onDestroy cancels any that are still running.
	 */
	private AsyncTask<String, Void, Object> startExecutor;
	private AsyncTask<String, Void, Object> incomingExecutor;
	private AsyncTask<String, Void, Object> outgoingExecutor;

	/**
	 * Full wake lock taken by makeSureScreenIsOn and released by releaseWakeLock.
	 */
	private PowerManager.WakeLock wakeLock;
	private KeyguardManager.KeyguardLock keyguardLock;
	private ViewGroup mReceiveAsVideo;

	/**
	 * Recomputed in answerCall only when the peer offered neither audio nor video; otherwise it
	 * keeps its earlier value.
	 */
	private boolean bCCBS = false;

	private HeadsetStateReceiver mHeadsetStateReceiver;
	private CSPhoneStateReceiver mCsStateReceiver;
	private StateReceiver mStateReceiver = null;

	/**
	 * Net-quality codes carried by the net-quality broadcast; NORMAL doubles as the default when
	 * the extra is missing.
	 */
	private static final int MTC_CALL_NET_QTY_GOOD = 50;
	private static final int MTC_CALL_NET_QTY_NORMAL = 51;
	private static final int MTC_CALL_NET_QTY_BAD = 52;

	public static final String EXTRA_SESS_ID = "SESS_ID";
	public static final String EXTRA_STATE_CODE = "STATE_CODE";
	public static final String EXTRA_NETQUALITY_STATUS = "NETQUALITY_STATUS";
	public static final String EXTRA_TALKING_TIME = "TALKING_TIME";
	public static final String EXTRA_INCOME_CALL = "INCOME_CALL";
	public static final String EXTRA_IS_VIDEO_CALL = "IS_VIDEO_CALL";
	public static final String EXTRA_CALL_NOTIFICATION = "CALLNOTIFICATION";
	public static final String EXTRA_CALL_NUM = "CALL_NUM";
	public static final String EXTRA_INCOMING_SESS_ID = "INCOMING_SESS_ID";
	/**
	 * Action string of the system broadcast for phone state changes, used by the circuit-switched
	 * receiver.
	 */
	private static final String PHONE_STATE = "android.intent.action.PHONE_STATE";

	/**
	 * Session id of the call this screen was opened for; -1 means none, and every hang-up path
	 * sets it back to -1.
	 */
	private long mSessId = -1;
	private String mNum = "";
	/**
	 * True while the in-call keypad is open; the back key, the panel switcher and the resume path
	 * all close or restore the keypad based on it.
	 */
	private boolean isShowDialer = false;
	/**
	 * True between onResume and onPause; updateScreen does nothing while it is false.
	 */
	private boolean mIsForegroundActivity = false;
	/**
	 * Static, so its value is shared by every instance of this activity; the hang-up paths set it
	 * to false.
	 */
	private static boolean isGetNotification = false;

	/**
	 * Static copies of the last incoming peer URI, split by scheme in handleIncomingCall: a number
	 * starting with "sip:" fills sipURI and clears telURI, one starting with "tel:" does the
	 * reverse.
	 */
	public static String telURI = "";
	public static String sipURI = "";

	private ManageMultiCallUtils mManageMultiCallUtils;
	private ManageConferenceUtils mManageConferenceUtils;
	/**
	 * Dialogs offered when a call arrives while another is in the background. They are built on
	 * first show and set to null on dismiss, so the next show rebuilds them with the current call
	 * names.
	 */
	private Dialog mMultiCallIncomingDialog;
	private Dialog mSecondCallIncomingDialog;
	/**
	 * Set when the video of a call has been removed; updateVideoCallTag then keeps mIsVideoCall
	 * false until onSessUpdateRsp clears it again.
	 */
	private boolean mIsVideo2Audio;
	/**
	 * Guards the incoming-call ring animation: startAnimation sets it, endAnimation clears it, and
	 * playAnimation only restarts the cycle while it is true.
	 */
	private boolean mIsPlayingAnim;
	private View mIncallAnimView1;
	private View mIncallAnimView2;
	private Animation mIncallAnim1;
	private Animation mIncallAnim2;
	private ImageView mIncallContactContanier;
	private ImageView mIncallContactFrame;

	/**
	 * Registers with Const.PERMISSION_INTERNAL_BROADCAST as the required sender permission, so
	 * only senders holding it reach this receiver; it is unregistered in onDestroy.
	 */
	private void registerTermCallReceiver() {
		receiver = new TermCallReceiver();
		IntentFilter oDateFilter = new IntentFilter();
		oDateFilter.addAction("com.chinamobile.cmi.jego.action_term_call");
		this.registerReceiver(receiver, oDateFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
	}

	private void unregisterTermCallReceiver() {
		if (receiver != null)
			unregisterReceiver(receiver);
	}

	/**
	 * Ends a call on request from another component: the session id comes from the
	 * term_call_session_id extra (0 when absent) and termFgCall also removes its notification.
	 */
	public class TermCallReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LoggerUtil.d("CALL", "CallActivity", "TermCallReceiver()",
					"[onReceived]");
			String action = intent.getAction();

			if ("com.chinamobile.cmi.jego.action_term_call".equals(action)) {
				long sessionId = intent.getLongExtra(
						"term_call_session_id", 0);
				termFgCall(sessionId, true);
			}
		}
	}

	private TermCallReceiver receiver = null;

	/**
	 * Sets up the screen, audio stream, services and receivers, then hands the launching intent to
	 * handleCallingActivity. inintView must run before anything that touches the views, and the
	 * receivers are registered before the intent is handled so no state broadcast after that point
	 * is missed.
	 */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isIncoming = false;
		if (getIntent().getAction() != null) {
			isIncoming = getIntent().getAction().equals(
					"com.cienet.voip.action.call.incoming");
		}
		// An incoming-call launch with no call left in CallStateManager calls the base finish
		// directly, bypassing this class's finish override; the rest of onCreate still runs.
		if (isIncoming) {
			if (!CallStateManager.getInstance().hasCall()) {
				super.finish();
			}
		}

		setContentView(R.layout.call_activity);

		// Volume keys adjust the voice-call stream while this screen is up; onDestroy puts them
		// back on the system stream.
		setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		Intent intent = new Intent();
		intent.setClass(this, AudioDeviceAndroidService.class);
		startService(intent);

		// CallStateManager calls back into this activity from now on; onDestroy removes the
		// callback.
		CallStateManager.getInstance().setCallBack(this);

		inintView();

		registerVoPSReceiver();
		registerVoCSReceiver();
		LoggerUtil.d("CALL", "CallActivity", "onCreate()", "[System time:"
				+ System.currentTimeMillis() + "]");
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		isStop = false;

		isPayCall = getIntent().getBooleanExtra("CALL_PAY_OR_FREE", false);
		mIsVideoCallTemp = getIntent().getBooleanExtra(EXTRA_IS_VIDEO_CALL, false);
		// For paid calls the balance receiver is registered before the query is sent, so the reply
		// broadcast has a listener.
		if (isPayCall) {
			initMoneyReceiver();

			requestSearchAccoutMoney();
		} else {
			// The free-call label is only shown for outgoing voice calls; incoming and video
			// launches leave the field as laid out.
			if (!isIncoming && !mIsVideoCallTemp) {
				mCallAccountMoney.setText(R.string.call_jego_free);
			}
		}

		mHeadsetStateReceiver = new HeadsetStateReceiver();
		registerReceiver(mHeadsetStateReceiver, new IntentFilter(
				Intent.ACTION_HEADSET_PLUG));

		registerTermCallReceiver();
		handleCallingActivity(getIntent());
	}

	/**
	 * Wires all twelve keypad buttons to onClick, which passes them to handleOnClick through the
	 * target-call selection there.
	 */
	private void inintCallDailer(View view) {
		callDialerNum = (EditText) view.findViewById(R.id.call_dialer_num);

		view.findViewById(R.id.call_dialbutton0).setOnClickListener(this);
		view.findViewById(R.id.call_dialbutton1).setOnClickListener(this);
		view.findViewById(R.id.call_dialbutton2).setOnClickListener(this);
		view.findViewById(R.id.call_dialbutton3).setOnClickListener(this);
		view.findViewById(R.id.call_dialbutton4).setOnClickListener(this);
		view.findViewById(R.id.call_dialbutton5).setOnClickListener(this);
		view.findViewById(R.id.call_dialbutton6).setOnClickListener(this);
		view.findViewById(R.id.call_dialbutton7).setOnClickListener(this);
		view.findViewById(R.id.call_dialbutton8).setOnClickListener(this);
		view.findViewById(R.id.call_dialbutton9).setOnClickListener(this);
		view.findViewById(R.id.call_dialbutton10).setOnClickListener(this);
		view.findViewById(R.id.call_dialbutton11).setOnClickListener(this);
	}

	/**
	 * Inflates the answer controls for the current call type. A ViewStub leaves the hierarchy once
	 * inflated, so the null checks on voiceCallReceiver and videoCallReceiver keep each stub from
	 * being inflated twice.
	 */
	private void initCallReceiver() {
		LoggerUtil.d("CALL", "CallActivity", "initCallReceiver()",	"[ mIsVideoCall: " + mIsVideoCall + "]");
		// The answer screen is portrait only, so a landscape request is switched back before the
		// stub is shown.
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		if (voiceCallReceiver == null && !mIsVideoCall) {
			((ViewStub) findViewById(R.id.call_receiver_stub)).inflate();
			voiceCallReceiver = findViewById(R.id.call_receiver_add);
				
			mVoiceCallReceiverContainer = (ViewGroup) findViewById(R.id.recieve_voice_call_bottom);
		}

		if (videoCallReceiver == null && mIsVideoCall) {
			((ViewStub) findViewById(R.id.video_call_receiver_stub)).inflate();
			videoCallReceiver = findViewById(R.id.video_call_receiver_add);
			mVideoCallReceiverContainer = (ViewGroup) findViewById(R.id.recieve_video_call_bottom);

			findViewById(R.id.receive_as_video).setOnClickListener(this);
			mReceiveAsVideo = (ViewGroup) findViewById(R.id.receive_as_video);
			mReceiveAsVideo.setOnClickListener(this);
		}
		
		// Shows the caller photo and starts the ring animation that endAnimation stops on answer
		// or reject.
		showIncomingMainImage();
		startAnimation();
		
		// Looked up after the stub inflation because the answer label lives inside the inflated
		// layout.
		mTextHoldAnswer = (TextView) findViewById(R.id.voice);
		findViewById(R.id.receive_as_voice).setOnClickListener(this);
		findViewById(R.id.reject_call).setOnClickListener(this);
	}

	/**
	 * Binds the always-present views once, in onCreate. The panel switcher starts disabled and is
	 * enabled when a call starts talking or an outgoing voice call is placed.
	 */
	private void inintView() {
		layoutCallOutTitle = findViewById(R.id.call_out_title);
		mUserName = (TextView) findViewById(R.id.call_local_name);
		mUserNumber = (TextView) findViewById(R.id.call_number);

		mCallSignalStatus = (ImageView) findViewById(R.id.call_signal_status);
		mCallSignalStatus.setLongClickable(false);
		mCallState = (TextView) findViewById(R.id.call_last_time);

		findViewById(R.id.end_call).setOnClickListener(this);
		
		mVoiceCallContainer = (ViewGroup) findViewById(R.id.voice_call_contianer);

		mPanelSwitcher = (ViewGroup) findViewById(R.id.call_btn_panel_switch);
		mPanelSwitcher.setOnClickListener(this);
		mPanelSwitcher.setEnabled(false);

		mRegularSwitcher = (ViewGroup) findViewById(R.id.switch_to_regular_call);
		mRegularSwitcher.setOnClickListener(this);

		mManageMultiCallUtils = new ManageMultiCallUtils(this, CallStateManager.getInstance());
		mManageConferenceUtils = new ManageConferenceUtils(this, CallStateManager.getInstance());
		
		mIncallContactContanier = (ImageView) findViewById(R.id.incall_contact_photo);
		mIncallContactFrame = (ImageView) findViewById(R.id.incall_contact_frame);
		
		mCallAccountMoney = (TextView)findViewById(R.id.call_account_money);
		
		mVideoInCallScreen  = (VideoInCallScreen)findViewById(R.id.video_incall_screen);
	
		mIncallAnimView1 = findViewById(R.id.incall_contact_anim1);
		mIncallAnimView2 = findViewById(R.id.incall_contact_anim2);
		// Two copies of the same animation. Only the second has a listener, and its end calls
		// playAnimation again, so the pair loops until endAnimation clears mIsPlayingAnim.
		mIncallAnim1 = AnimationUtils.loadAnimation(this, R.anim.incall_anim);
		mIncallAnim2 = AnimationUtils.loadAnimation(this, R.anim.incall_anim);
		mIncallAnim2.setAnimationListener(new AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				playAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
		});
		
	}

	/**
	 * Fills the name and number fields for a session from CallManager's display values. With the
	 * keypad open and digits typed, it shows the digits instead and returns early, leaving the
	 * number field, the video header and mUserNameTemp unchanged.
	 */
	public void setUserInfo(long sessionId) {
		LoggerUtil.d("CALL", "CallActivity", "setUserInfo()",
				"enter");
		if (isShowDialer) {
			if (mDtmfTemp != null) {
				mUserName.setText(mDtmfTemp);
				mUserName.setEllipsize(TruncateAt.START);
				return;
			}
		}
		String dispName = CallManager.getInstance().getCallerDispName(
				sessionId);
		mUserName.setText(dispName);
		String dispCallNumber = CallManager.getInstance().getCallerDispNumber(
				sessionId);
		mUserNumber.setText(dispCallNumber);
		LoggerUtil.d("CALL", "CallActivity", "setUserInfo()",
				"[sessionId:" + sessionId + ",dispName:" + dispName
						+ ",dispCallNumber:" + dispCallNumber + "]");

		if (mIsVideoCall) {
			mVideoInCallScreen.updateUserInfo(dispName, dispCallNumber);
		}
		// Saved so that closing the keypad can restore the caller's name over the typed digits.
		mUserNameTemp = dispName;
		LoggerUtil.d("CALL", "CallActivity", "setUserInfo()", "out");
	}
	
	/**
	 * Looks the photo view up again and shows it with its frame; both are hidden once the call is
	 * answered.
	 */
	private void showIncomingMainImage(){
		LoggerUtil.d("CALL", "CallActivity", "showIncomingMainImage()",	"[ access]");
		mIncallContactContanier = (ImageView) findViewById(R.id.incall_contact_photo);
		mIncallContactContanier.setVisibility(View.VISIBLE);
		mIncallContactFrame.setVisibility(View.VISIBLE);
	}

	/**
	 * Switches the screen to the answer layout: the end button and panel switcher go, the answer
	 * controls come up according to mCallScreenMode, and the control panel is hidden at the end.
	 */
	private void showReceiveState() {
		LoggerUtil.d("CALL", "CallActivity", "showReceiveState()",
				"[ mIsVideoCall: " + mIsVideoCall
						+ "mCallScreenMode: " + mCallScreenMode +"]");
		findViewById(R.id.end_call).setVisibility(View.GONE);
		mPanelSwitcher.setVisibility(View.GONE);

		// voiceCallReceiver also stays null for video calls, so initCallReceiver runs here for
		// them too; it only inflates the stub matching mIsVideoCall.
		if (voiceCallReceiver == null) {
			initCallReceiver();
		}
		switch (mCallScreenMode) {
		// A third call arriving during a multi-call shows that third call's details; there is no
		// break, so the VOICE answer controls below are shown too.
		case MANAGE_MULTICALL:
			if(CallStateManager.getInstance().hasThirdActiveCall()){
				Call thirdCall = CallStateManager.getInstance().getThirdActiveCall();
				updateVoiceScreen(thirdCall);
			}
			if (mVoiceControlPanel != null) {
				mVoiceControlPanel.setVisibility(View.GONE);
			}
		case VOICE:
			findViewById(R.id.bottom_container).setVisibility(View.GONE);
			voiceCallReceiver.findViewById(R.id.recieve_voice_call_bottom)
					.setVisibility(View.VISIBLE);
			voiceCallReceiver.findViewById(R.id.receive_as_voice)
					.setVisibility(View.VISIBLE);

			if (layoutCallDialer != null) {
				if (layoutCallDialer.getVisibility() == View.VISIBLE) {
					layoutCallDialer.setVisibility(View.GONE);
				}
			}
			break;
		case VIDEO_INCOMING:
			findViewById(R.id.bottom_container).setVisibility(View.GONE);
			videoCallReceiver.findViewById(R.id.recieve_video_call_bottom)
					.setVisibility(View.VISIBLE);
			videoCallReceiver.findViewById(R.id.receive_as_voice)
					.setVisibility(View.VISIBLE);

			videoRestricAnswerAsAudio();
			
			// The answer-as-video button is always shown, but enabled only when the network is not
			// 2G, CallUtil.isPhysicalOK holds, and the device is roaming or has the video-call-in
			// capability. On 2G, for example, it shows greyed out; handleOnClick checks the
			// network again when it is pressed.
			boolean isRoaming = ConfigurationManager.getInstance().checkRoaming(
					RCSApplication.getInstance());
			LinearLayout videoLayout = (LinearLayout) videoCallReceiver.findViewById(R.id.receive_as_video);
			if (CallUtil.isNot2G() && CallUtil.isPhysicalOK()) {
				if (isRoaming || AbilityManager.isHaveRcsModuleService(Const.RCS_VIDEO_OVER_IP_CALLIN)) {
					videoLayout.setVisibility(View.VISIBLE);
				} else {
					videoLayout.setEnabled(false);
					videoLayout.setVisibility(View.VISIBLE);
				}
			} else {
				videoLayout.setEnabled(false);
				videoLayout.setVisibility(View.VISIBLE);
			}
			
			break;
		default:
			break;
		}
		showIncomingMainImage();
		
		if (mVoiceControlPanel != null) {
			mVoiceControlPanel.setVisibility(View.GONE);
			LoggerUtil.d("CALL", "CallActivity", "showReceiveState()",
					"[ hide VoiceControlPanel ]");
		}
	}

	/**
	 * Returns from the answer layout to the in-call layout: hides the answer controls, shows the
	 * end button and bottom bar, and picks between the keypad and the control panel by
	 * isShowDialer for voice calls.
	 */
	private void hideReceiveState() {
		LoggerUtil.d("CALL", "CallActivity", "hideReceiveState()",
				"[ access]");
		showPanelByType();

		if (mVoiceCallReceiverContainer != null)
			mVoiceCallReceiverContainer.setVisibility(View.GONE);
		if (mVideoCallReceiverContainer != null)
			mVideoCallReceiverContainer.setVisibility(View.GONE);

		if (voiceCallReceiver != null) {
			voiceCallReceiver.findViewById(R.id.receive_as_voice)
					.setVisibility(View.GONE);
			LoggerUtil.d("CALL", "CallActivity", "hideReceiveState()",
					"[ hide receive_as_voice button]");
		}
		// Video calls keep the photo view; for voice calls it is hidden along with its frame once
		// the call is past the answer stage.
		if (!mIsVideoCall) {
			LoggerUtil.d("CALL", "CallActivity", "hideReceiveState()",
					"[ hide mIncallContactContanier]");
			mIncallContactContanier.setVisibility(View.GONE);
			mIncallContactFrame.setVisibility(View.GONE);
		}
		if (!mIsVideoCall) {
			if (mVoiceControlPanel != null && !isShowDialer) {
				mVoiceControlPanel.setVisibility(View.VISIBLE);
				if (layoutCallDialer != null) {
					layoutCallDialer.setVisibility(View.GONE);
					LoggerUtil.d("CALL", "CallActivity", "hideReceiveState()",
							"[ hide CallDialer]");
				}
			} else if (layoutCallDialer != null && isShowDialer) {
				if (mVoiceControlPanel != null) {
					mVoiceControlPanel.setVisibility(View.GONE);
					LoggerUtil.d("CALL", "CallActivity", "hideReceiveState()",
							"[ hide VoiceControlPanel]");
				}
				layoutCallDialer.setVisibility(View.VISIBLE);
				mPanelSwitcher.setVisibility(View.VISIBLE);
			}
		}
		findViewById(R.id.end_call).setVisibility(View.VISIBLE);
		findViewById(R.id.bottom_container).setVisibility(View.VISIBLE);
		LoggerUtil.d("CALL", "CallActivity", "hideReceiveState()",
				"[ out]");
	}

	/**
	 * Every button on this screen comes here. The target call is chosen as follows: a foreground
	 * conference; otherwise the third call when one is waiting, else the foreground call;
	 * otherwise any active conference. For example, with a call in progress and a third one
	 * ringing, answer and reject act on the third call. Nothing happens when no target is found.
	 */
	@Override
	public void onClick(View view) {
		LoggerUtil.d("CALL", "CallActivity", "onClick()",
				"[CallStateManager:" + CallStateManager.getInstance() + "]");

		Call targetCall = null;
		// Any tap releases the screen wake lock, except on devices flagged in Const, which keep it
		// until onDestroy.
		releaseWakeLock(false);
		long sessionId = -1;
		Call fgCall = CallStateManager.getInstance().getFirstActiveFgCall();
		Conference activeConference = CallStateManager.getInstance()
				.getFirstActiveConference();

		Conference fgConference = null;
		if (fgCall instanceof Conference) {
			fgConference = (Conference) fgCall;
			if (fgConference != null)
				sessionId = fgConference.getmConfId();
			targetCall = fgConference;
		} else if (fgCall instanceof Call) {
			Call thirdCall = CallStateManager.getInstance().getThirdActiveCall();
			if (thirdCall != null && fgCall != null) {
				sessionId = thirdCall.getmSessionId();
				targetCall = thirdCall;
			} else if (fgCall != null && thirdCall == null) {
				sessionId = fgCall.getmSessionId();
				targetCall = fgCall;
			}
		} else if (activeConference != null) {
			sessionId = activeConference.getmConfId();
			targetCall = activeConference;
		}

		int id = view.getId();

		if (targetCall != null)
			handleOnClick(sessionId, targetCall, fgConference, activeConference, id);
	}

	/**
	 * Handles the panel switcher, whose tag holds the call type set by the outgoing, talking and
	 * modify paths. For audio types it closes the keypad, shows the control panel and restores the
	 * caller's name; if low quality was seen earlier, it then shows the regular-call switcher or
	 * runs the toggle animation.
	 */
	private void onPanelBtClick() {
		Object coTag = mPanelSwitcher.getTag(mPanelSwitcher.getId());
		Call.CallType coType;
		if (coTag instanceof Call.CallType) {
			coType = (Call.CallType) coTag;
			if (coType == Call.CallType.AUDIO
					|| coType == Call.CallType.AUDIOCONF) {
				if (isShowDialer) {
					isShowDialer = false;
					if (mVoiceControlPanel != null) {
						mVoiceControlPanel.setVisibility(View.VISIBLE);
					}
					layoutCallDialer.setVisibility(View.GONE);
					mPanelSwitcher.setVisibility(View.GONE);
					if (!TextUtils.isEmpty(mUserNameTemp)) {
						mUserName.setText(mUserNameTemp);
						mUserName.setEllipsize(TruncateAt.END);
					}
				}

				if (!isShowDialer) {
					if (mVoiceControlPanel != null) {
						mVoiceControlPanel.setVisibility(View.VISIBLE);
					}
					mPanelSwitcher.setVisibility(View.GONE);
					mUserName.setEllipsize(TruncateAt.END);
				}

				if (hadQosLow) {
					if (hadToggled) {
						mRegularSwitcher.setVisibility(View.VISIBLE);
					} else {
						buttomToggle();
					}
				}
			}
			if (coType == Call.CallType.VIDEO) {
				if (mIsVideoCall) {
					LoggerUtil.d("CALL", "CallActivity", "onPanelBtClick()",
							"[Video call, return from dialer]");
				}
			}
		}
	}

	/**
	 * Shows the switcher for video and hides it for audio; any other tag value, or no tag, leaves
	 * it as it is.
	 */
	private void showPanelByType() {
		Object coTag = mPanelSwitcher.getTag(mPanelSwitcher.getId());
		Call.CallType coType;
		if (coTag instanceof Call.CallType) {
			coType = (Call.CallType) coTag;
			LoggerUtil.d("CALL", "CallActivity", "showPanelByType()",
					"[tag2 : " + coTag + "]");
			if (coType == Call.CallType.AUDIO) {
				mPanelSwitcher.setVisibility(View.GONE);
			}
			if (coType == Call.CallType.VIDEO) {
				mPanelSwitcher.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Stops the ringtone, then chooses between the CCBS and regular answer paths. CCBS is checked
	 * only when the peer offered neither audio nor video.
	 */
	private void answerCall(long sessionId, boolean asVideo) {
		CallManager.getInstance().stopRing();
		boolean bVideo = CallManager.getInstance().sessPeerOfferVideo(sessionId);
		boolean bAudio = CallManager.getInstance().sessPeerOfferAudio(sessionId);
				
		if(!bVideo && !bAudio) {
			bCCBS = CallManager.getInstance().sessIsCCBSCall(sessionId);	
		}	
		LoggerUtil.d("CALL", "CallActivity", "answerCall()",
				"[bCCBS =" + bCCBS + "]");
		if (bCCBS) {
			cCBSAnswerCall(sessionId);
		} else {
			regularAnswerCall(sessionId, asVideo);
		}
	}

	// answer a regular (non-CCBS) incoming call
	private void regularAnswerCall(long sessionId, boolean asVideo) {
		// Answers a regular call. A video call answered as video keeps the video screen; answered
		// as voice it builds the control panel and demotes the call through
		// updateVideoCallTag(false). A voice call with a background call active is not answered
		// here: a dialog asks which existing call to end when a third call can be taken, or
		// whether to hold or end the background call. The last argument of sessAnswer is true for
		// the video answer and the call-interchange case, false otherwise.
		boolean isAnswerAsVideo = false;
		if (mIsVideoCall) {
			if (asVideo) {// receive as video call
				CallManager.getInstance().sessAnswer(sessionId, 0, true, true);
				hideReceiveState();
				endAnimation();
				Call call = CallStateManager.getInstance().getCallbySessId(sessionId);
				if (call != null) {
					isAnswerAsVideo = call.setAnswerAsVideo(asVideo);
				}
				LoggerUtil.d("CALL", "CallActivity", "regularAnswerCall()",
						"[isAnswerAsVideo " + isAnswerAsVideo + "]");
			} else {
				//receive as voice call
				LoggerUtil.d("CALL", "CallActivity", "regularAnswerCall()",
						"[receive as voice call]");
				hideReceiveState();
				endAnimation();
				createVoiceControlPanel();
				CallManager.getInstance().sessAnswer(sessionId, 0, true, false);
				// Demotes the screen to voice before the talking broadcast arrives, so
				// onCallTalking takes the voice branch for this call.
				updateVideoCallTag(false);
				if (mVoiceControlPanel != null)
					mVoiceControlPanel.setVisibility(View.VISIBLE);

				mPanelSwitcher.setVisibility(View.GONE);

				callDialerNum = (EditText) findViewById(R.id.call_dialer_num);
			}
		} else {
			LoggerUtil.d("CALL", "CallActivity",
					"regularAnswerCall()", "[voice all,receive]");
			if (CallStateManager.getInstance().hasActiveBgCall()) {
				if (CallStateManager.getInstance().canAnswerThirdCall()) {
					showThirdCallIncomingDialog(sessionId);
				}else{
					showMultiCallIncomingDialog(sessionId);
				}
			} else {
				createVoiceControlPanel();
				setCallScreenMode(CallScreenMode.VOICE);
				if (CallStateManager.getInstance().isCallInterchange()) {
					CallManager.getInstance().sessAnswer(sessionId, 0, true, true);
				} else {
					CallManager.getInstance().sessAnswer(sessionId, 0, true, false);
				}
				setCallScreenMode(CallScreenMode.VOICE);
				hideReceiveState();
				endAnimation();
			}
		}
	}

	/**
	 * A CCBS call is always answered as voice, with the same screen changes as answering a video
	 * call as voice.
	 */
	private void cCBSAnswerCall(long sessionId) {
		LoggerUtil.d("CALL", "CallActivity", "cCBSAnswerCall()",
				"[receive as voice call]");
		createVoiceControlPanel();
		CallManager.getInstance().sessAnswer(sessionId, 0, true, false);
		updateVideoCallTag(false);
		hideReceiveState();
		endAnimation();
		if (mVoiceControlPanel != null)
			mVoiceControlPanel.setVisibility(View.VISIBLE);

		mPanelSwitcher.setVisibility(View.GONE);

		callDialerNum = (EditText) findViewById(R.id.call_dialer_num);
	}

	/**
	 * The back key is consumed (ret stays true), so it never closes this screen; with the voice
	 * keypad open it closes the keypad and restores the caller's name. Volume keys during a call
	 * broadcast a stop-ringing action and return false, leaving the volume change to the system.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			if (!mIsVideoCall && !mIsVideoCall && isShowDialer) {
				isShowDialer = false;
				if (mVoiceControlPanel != null)
					mVoiceControlPanel.setVisibility(View.VISIBLE);
				layoutCallDialer.setVisibility(View.GONE);
				mPanelSwitcher.setVisibility(View.GONE);
				mPanelSwitcher.setVisibility(View.GONE);
				if (!TextUtils.isEmpty(mUserNameTemp)) {
					mUserName.setText(mUserNameTemp);
				}
			}
			break;
		}
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (CallStateManager.getInstance().hasActiveFgCall()
					|| CallStateManager.getInstance().hasActiveConference()) {
				CallManager.getInstance().printCallVolume();
				Intent intent = new Intent(
						"com.cienet.voip.action.call.stopringing");
				sendBroadcast(intent);
				ret = false;
			} else {
				ret = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isStop = false;
	}

	/**
	 * An ACTION_MAIN intent, such as a relaunch of the task, replays the stored launch intent; any
	 * other intent replaces it and is handled.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		LoggerUtil.d("CALL", "CallActivity", "onNewIntent()",
				"[access]");
		if (intent.getAction() != null
				&& intent.getAction().equals(Intent.ACTION_MAIN)) {
			LoggerUtil.d("CALL", "CallActivity", "forTest()",
					"[getIntent from old intent]");
			handleCallingActivity(getIntent());
		} else {
			LoggerUtil.d("CALL", "CallActivity", "forTest()",
					"[getIntent from new intent]");
			setIntent(intent);
			handleCallingActivity(intent);
		}
	}

	/**
	 * Routes a launching intent. It makes sure the services run and cancels notification 0. An
	 * intent without an action finishes this screen and opens the contact list. A relaunch from
	 * the call notification only reloads the callee photo. Otherwise it reads the video flag,
	 * session id and number, starts the incoming or outgoing flow, and applies the mode-specific
	 * view settings.
	 */
	private void handleCallingActivity(Intent intent) {
		checkService();

		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancel(0);

		Intent fromIntent = intent;
		if (fromIntent != null && fromIntent.getAction() != null) {
			boolean isNotified = fromIntent.getBooleanExtra(
					EXTRA_CALL_NOTIFICATION, false);
			// Closes this screen and opens the contact list when relaunched with ACTION_MAIN while
			// no call or conference is active.
			doNothingButCanFinished(fromIntent);
			if (isNotified) {
				LoggerUtil.d("CALL", "CallActivity",
						"handleCallingActivity()",
						"[isNotified:" + isNotified + "]");
				startExecutor = new UpdateCalleeImageTask().execute(mNum);// show the callee image
			} else {
				// video call flag
				mIsVideoCallTemp = fromIntent.getBooleanExtra(EXTRA_IS_VIDEO_CALL, false);
				// Video only if the intent asked for it and the session was not already found to
				// lack video.
				updateVideoCallTag(mIsVideoCallTemp && sessHasVideo);
				
				LoggerUtil.d("CALL", "CallActivity", "handleCallingActivity()",
						"[mIsVideoCall:" + mIsVideoCall + "]");
				mSessId = fromIntent.getLongExtra(EXTRA_INCOMING_SESS_ID, -1);

				if (CallManager.getInstance().hasTalk(mSessId)) {
					LoggerUtil.d("CALL", "CallActivity", "handleCallingActivity()",
							"[onStart  hasTalk  mSessId:" + mSessId + "]");
				}

				if (fromIntent.getStringExtra(EXTRA_CALL_NUM) != null) {
					mNum = fromIntent.getStringExtra(EXTRA_CALL_NUM);
					mPureNum = mNum;
				}

				// An incoming intent for a session that is already talking does not bring back the
				// answer controls.
				if (fromIntent.getAction().equals("com.cienet.voip.action.call.incoming")
						&& !CallManager.getInstance().hasTalk(mSessId)) {
					inComingCall();
				} else if (fromIntent.getAction().equals("com.cienet.voip.action.call.outgoing")) {
					// An outgoing voice call gets the control panel at once, with its functions
					// disabled until the call is talking.
					if (!mIsVideoCall) {
						createVoiceControlPanel();
						mVoiceControlPanel.updateFunctionState(false);
					}
					outGoingCall();
				}
				configViewAccordingToMode();
			}
		} else {
			finish();
			HomeGroupActivity.startContactList(this);
		}
	}

	/**
	 * Creates the control panel once and adds it to the center container; later calls do nothing
	 * while it exists.
	 */
	private void createVoiceControlPanel() {
		if (mVoiceControlPanel == null) {
			LoggerUtil.d("CALL", "CallActivity", "createVoiceControlPanel()", "[access]");	
			VoiceControlPanelFactory factory = new VoiceControlPanelFactory();
			mVoiceControlPanel = factory.createControlPanel(this);
			ViewGroup root = (ViewGroup) findViewById(R.id.center_container);
			root.addView(mVoiceControlPanel);
		}
	}

	/**
	 * Registers one receiver for all call and conference state actions, requiring
	 * Const.PERMISSION_INTERNAL_BROADCAST from senders; StateReceiver handles only part of these
	 * actions.
	 */
	private void registerVoPSReceiver() {
		mStateReceiver = new StateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.huawei.voip.outgoing");
		filter.addAction("com.huawei.voip.alert");
		filter.addAction("com.huawei.voip.termed");
		filter.addAction("com.huawei.voip.talking");
		filter.addAction("com.huawei.voip.talkingtime");
		filter.addAction("com.cienet.voip.holdfail");
		filter.addAction("com.cienet.voip.unholdfail");
		filter.addAction("com.huawei.voip.hold");
		filter.addAction("com.huawei.voip.unhold");
		filter.addAction("com.cienet.voip.error");
		filter.addAction("com.cienet.voip.netquality");
		filter.addAction("com.cienet.voip.timeoutNoSignal");
		filter.addAction("com.cienet.voip.heldok");
		filter.addAction("com.cienet.voip.unheld");
		filter.addAction("com.cienet.voip.holdok");
		filter.addAction("com.cienet.voip.unholdok");

		filter.addAction("com.huawei.voip.redirect");
		filter.addAction("com.huawei.voip.finishRequest");
		filter.addAction("com.huawei.voip.mdfacpt");
		filter.addAction("com.huawei.voip.rtpevent");
		filter.addAction("com.cmi.voip.conf.addvideoreq");
		filter.addAction("com.cienet.voip.conf.rmvVideoOk");

		filter.addAction("com.cienet.voip.conf.connected");
		filter.addAction("com.cienet.voip.conf.incoming");
		filter.addAction("com.huawei.voip.conf.outgoing");
		filter.addAction("com.huawei.voip.conf.alert");
		filter.addAction("com.cienet.voip.conf.disconnected");
		filter.addAction("com.cienet.voip.conf.AcptIvite");
		filter.addAction("com.cienet.voip.conf.MemberRemoved");
		filter.addAction("com.cienet.voip.conf.MemberUpdate");
		filter.addAction("com.cienet.voip.conf.PeerAcptModify");
		filter.addAction("com.cienet.voip.conf.PeerModify");

		filter.addAction("com.cienet.voip.conf.holdok");
		filter.addAction("com.cienet.voip.conf.holdfail");
		filter.addAction("com.cienet.voip.conf.unholdok");
		filter.addAction("com.cienet.voip.conf.unholdfail");
		filter.addAction("com.cienet.voip.conf.heldok");
		filter.addAction("com.cienet.voip.conf.unheld");
		filter.addAction("com.cienet.voip.conf.error");
		filter.addAction("com.huawei.voip.conf.talkingtime");
		registerReceiver(mStateReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
	}

	/**
	 * Listens for circuit-switched call activity through CSPhoneStateReceiver, with no sender
	 * permission.
	 */
	private void registerVoCSReceiver() {
		mCsStateReceiver = new CSPhoneStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(PHONE_STATE);
		registerReceiver(mCsStateReceiver, filter);
	}

	/**
	 * For video calls it records the session in CallService.calllogMapping and, on an incoming
	 * call, shows the answer-as-video button and the answer-as-voice label. For voice calls it
	 * shows the control panel and hides the switcher and the video answer button.
	 */
	private void configViewAccordingToMode() {
		LoggerUtil.d("CALL", "CallActivity", "configViewAccordingToMode()",
				"[mIsVideoCall:" + mIsVideoCall + ",mCallInFlag:" + mCallInFlag
						+ "]");
		if (mIsVideoCall && mCallInFlag) {
			CallService.calllogMapping.put(mSessId, true);
			if (mReceiveAsVideo != null) {
				mReceiveAsVideo.setVisibility(View.VISIBLE);
			}
			if (voiceCallReceiver != null) {
				((TextView) voiceCallReceiver.findViewById(R.id.voice)).setText(R.string.answer_as_voice);
			}
		}

		if (mIsVideoCall) {
			CallService.calllogMapping.put(mSessId, true);
		} else {
			if (mVoiceControlPanel != null)
				mVoiceControlPanel.setVisibility(View.VISIBLE);
			mPanelSwitcher.setVisibility(View.GONE);
			if (mReceiveAsVideo != null)
				mReceiveAsVideo.setVisibility(View.GONE);
		}
	}

	/**
	 * mIsForegroundActivity is set before onResumeScreen because updateScreen does nothing while
	 * it is false. A toggle that was refused while the screen was stopped is run here.
	 */
	@Override
	protected void onResume() {

		LoggerUtil.d("CALL", "CallActivity", "onResume()",	"[isShowDialer:" + isShowDialer + ",CallStateManager:" + CallStateManager.getInstance() + "]");	
		super.onResume();

		ProximitySensor.setProximityChangeListener(this);
		ProximitySensor.getInstance(this).resume();

		mIsForegroundActivity = true;
		onResumeScreen();
		onResumeVideo();
		
		if (canToggleButtom()) {
			buttomToggle();
		}
	}

	/**
	 * While any background, foreground or conference call remains, the task is moved to the back
	 * instead of finishing, so this screen stays alive. Only with no calls left does it reset the
	 * calling presence, broadcast stop-ringback, cancel the call notifications and finish.
	 */
	@Override
	public void finish() {
		LoggerUtil.d("CALL", "CallActivity", "finish()",	"");
		if (CallStateManager.getInstance().hasActiveBgCall()
				|| CallStateManager.getInstance().hasActiveFgCall()
				|| CallStateManager.getInstance()
						.hasActiveConference()) {
			moveTaskToBack(true);
		} else {
			PresenceManager.getInstance().setCallingStatus(true, true);
			Intent intent = new Intent(
					"com.cienet.voip.action.call.stopringback");
			sendBroadcast(intent);
			NotificationUtil.cancelCallNotification(-1);
			super.finish();
		}
	}

	/**
	 * Pauses the proximity sensor and, for a video call whose foreground call is ACTIVE, pauses
	 * the video and updates the call notification. mIsSwpFB is cleared even when nothing was
	 * paused, which lets onResumeVideo run on return. The keyguard is re-enabled here.
	 */
	@Override
	protected void onPause() {
		LoggerUtil.d("CALL", "CallActivity", "onPause()",
				"[CallStateManager:" + CallStateManager.getInstance() + "]");
		super.onPause();
		ProximitySensor.getInstance(this).pause();
		mIsForegroundActivity = false;
		if (mIsVideoCall) {
			if (mIsSwpFB && CallStateManager.getInstance() != null
					&& CallStateManager.getInstance().hasActiveFgCall()) {
				if (CallStateManager.getInstance().getFirstActiveFgCall()
						.getState() == Call.State.ACTIVE) {
					long id = CallStateManager.getInstance()
							.getFirstActiveFgCall().getmSessionId();
					MtcCall.sessPauseVideo(id);
					LoggerUtil.d("CALL", "CallActivity", "onPause()",
							"sessPauseVideo invoked");
					NotificationUtil.callingNotification(id, true);
				}
				mIsSwpFB = false;
			}
		}
		NotificationUtil.removeNotifications(getApplicationContext());
		enableKeyguard();
	}

	/**
	 * Tears down everything onCreate and the call flows set up: the Const panel flags, receivers,
	 * the photo tasks, the proximity sensor, wake lock, video screen, CallStateManager and
	 * CallManager listeners, ringback schedule and volume stream.
	 */
	@Override
	protected void onDestroy() {
		Const.isFromPanel = false;
		Const.isFromPanelAdd = false;
		LoggerUtil.d("CALL", "CallActivity", "onDestroy()", "mIsVideoCall");
		// 资源解除绑定
		if (mVoiceControlPanel != null) {
			unregistSkinManager(mVoiceControlPanel);
		}

		if (mCsStateReceiver != null) {
			unregisterReceiver(mCsStateReceiver);
			mCsStateReceiver = null;
		}

		if (mHeadsetStateReceiver != null) {
			unregisterReceiver(mHeadsetStateReceiver);
			mHeadsetStateReceiver = null;
		}

		makesureStopAsycTask();

		ProximitySensor.getInstance(this).release();
		ProximitySensor.getInstance(this).keyGuardRenable();
		releaseWakeLock(true);
		if (mIsVideoCall) {
			mVideoInCallScreen.dismissVideoCallScreen(this);
		}

		if (mStateReceiver != null) {
			unregisterReceiver(mStateReceiver);
			mStateReceiver = null;
		}
		if (CallStateManager.getInstance() != null) {
			CallStateManager.getInstance().removeCallBack();
			CallStateManager.getInstance().setConfCaller(false);
		}

		ProximitySensor.removeProximityChangeListener();
		CallManager.getInstance().registerCallInterchange(null);
		CallManager.getInstance().setOnCallAddVideoListener(null);

		// Restores the normal window type on one device model, undoing the change onCallTalking
		// makes there for video calls.
		if (android.os.Build.MODEL.equalsIgnoreCase("HTC Z715e")) {
			getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		}

		CallRingtoneManager.getInstance().removeLocalRingbackSchedule();
		CallStateManager.getInstance().setHasConfConnected(false);
		if (accountoneyReceiver != null) {
			unregisterReceiver(accountoneyReceiver);
		}
		unregisterTermCallReceiver();
		setVolumeControlStream(AudioManager.STREAM_SYSTEM);

		super.onDestroy();
	}

	@Override
	protected void onStop() {
		LoggerUtil.d("CALL", "CallActivity", "onStop()",
				"" + CallStateManager.getInstance());
		super.onStop();
		isStop = true;
	}

	/**
	 * Hides the balance line for paid calls; called just before a talking call is handled.
	 */
	private void showBalanceView() {
		if (isPayCall) {
			mCallAccountMoney.setVisibility(View.GONE);
		}
	}

	/**
	 * Handles the balance reply. PACKAGE_ERROR_CODE defaults to 1 when absent, and 1 is ignored; 0
	 * reads the balance through MtcRpg.getBalance into a two-slot array and, when that returns 0,
	 * shows slot 0 in the formatted balance text. Any other code is ignored.
	 */
	private void initMoneyReceiver() {
		accountoneyReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				final int statuCode = intent.getIntExtra("PACKAGE_ERROR_CODE", 1);
				if (statuCode == 1)
					return;
				if (statuCode == 0) {
					String[] balance = new String[2];
					int balanceStatu = MtcRpg.getBalance(balance);
					if (balanceStatu == 0) {
						final String balanceStr = getResources().getString(R.string.call_account_money);
						mCallAccountMoney.setText(String.format(balanceStr,	balance[0]));					
						LoggerUtil.d("CALL", "CallActivity", "initMoneyReceiver()",	"[balance[0]:" + balance[0] + "][currentTimeMillis :]" + System.currentTimeMillis());
					} else if (balanceStatu == 1) {
						LoggerUtil.d("REG", "CallActivity", "getData()",
								"MtcRpg.getBalance return ZFAILED");
					}
				}

			}

		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("CURRENT_MONEY_RECEIVER");
		if (accountoneyReceiver != null) {
			registerReceiver(accountoneyReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
		}
	}

	/**
	 * Queries the account balance. The account loses as many leading characters as the country
	 * code has whenever it contains that code; for example country code "44" and account "44123"
	 * give "123". A return of 1 from the query shows an unknown-error toast.
	 */
	private void requestSearchAccoutMoney() {
		String countryCode = ConfigurationManager.getInstance().getCountryCode();
		String tempAccount = ContactManager.getInstance().getMyAccount();
		String account = tempAccount;
		if (null != tempAccount && tempAccount.contains(countryCode)) {
			account = tempAccount.substring(countryCode.length());
		}
	
		int status = MtcRpg.queryBalance(countryCode, account);
		if (status == 1) {
			LoggerUtil.d("CALL", "CallActivity",
					"requestSearchAccoutMoney()",
							"MtcRpg.queryBalance return ZFAILED");
			RCSToast.makeText(getApplicationContext(), R.string.common_unknown_error, 1).show();
		}
	}

	/**
	 * Accepts the peer's request to add video to the foreground call: it clears mIsVideo2Audio so
	 * the call can become video again, swaps to the video screen, creates the video view before
	 * answering the update, turns the speakerphone on and hides the voice panel. Nothing happens
	 * without a foreground call.
	 */
	private void onSessUpdateRsp() {
		LoggerUtil.d("CALL", "CallActivity", "onSessUpdateRsp()",
				"access");
		if (CallStateManager.getInstance().hasActiveFgCall()) {
			Call videoCall = CallStateManager.getInstance()
					.getFirstActiveFgCall();
			if (mVideoInCallScreen != null) {
				mIsVideo2Audio = false;
				CallManager.getInstance().setOnCallAddVideoListener(mVideoInCallScreen);
				mVideoInCallScreen.setVisibility(View.VISIBLE);
				mVoiceCallContainer.setVisibility(View.GONE);
				onCallTalkingVideoCall();
				NotificationUtil.callingNotification(
						videoCall.getmSessionId(), false);
				mVideoInCallScreen.createVideoView(this);
				MtcCall.sessUpdateRsp(
						videoCall.getmSessionId(), true, true);
				mVideoInCallScreen.showVideoCallScreen(
						videoCall.getmSessionId(), isRtpEvent,
						this);
				updateVideoCallTag(true);
			}
			CallUtil.setSpeakerphoneState(getApplicationContext(), true);

			if (mVoiceControlPanel != null) {
				mVoiceControlPanel.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Returns a VIDEO-mode call to voice once its video is removed: the video view is destroyed,
	 * the voice panel is created if needed and refreshed, and mIsVideo2Audio is set so later video
	 * flags are ignored.
	 */
	private void onCallRmvVideoOk() {
		LoggerUtil.d("CALL", "CallActivity", "onCallRmvVideoOk()",
				"access");
		if (mCallScreenMode == CallScreenMode.VIDEO && mVideoInCallScreen != null) {
			mVideoInCallScreen.setVisibility(View.GONE);
			mVideoInCallScreen.destroyVideoView();
			mVoiceCallContainer.setVisibility(View.VISIBLE);
			onCallTalkingVoiceCall();

			if (CallStateManager.getInstance().hasActiveFgCall()) {
				Call currentCall = CallStateManager.getInstance().getFirstActiveFgCall();
				NotificationUtil.callingNotification(currentCall.getmSessionId(), true);
			}
			if (mVoiceControlPanel == null) {
				createVoiceControlPanel();
			}

			mVoiceControlPanel.updateFunctionState(true);
			updateMuteState();
			mVoiceControlPanel.updateSpeakerState(mCallScreenMode);
			mVoiceControlPanel.setVisibility(View.VISIBLE);
			mVoiceControlPanel.setVisibility(View.VISIBLE);
			mIsVideo2Audio = true;
			updateVideoCallTag(false);
		}
	}

	/**
	 * Records poor audio quality; while the screen is stopped it only sets the flag, and onResume
	 * applies the toggle later. Otherwise it toggles when the control panel is visible and the
	 * regular-call switcher is still hidden.
	 */
	public void onCbTimeoutNoSignal() {
		LoggerUtil.d("CALL", "CallActivity", "onCbTimeoutNoSignal()",
				"[access]");
		hadQosLow = true;
		if (isStop) {
			return;
		}
		if (mVoiceControlPanel != null
				&& mVoiceControlPanel.getVisibility() == View.VISIBLE) {
			if (mRegularSwitcher.getVisibility() == View.GONE) {
				buttomToggle();
			}
		}
	}

	/**
	 * Decides what the screen shows after a call has gone. Unless a third call is waiting, the
	 * background call is promoted to foreground. If a background call is still active, the
	 * foreground call is stored as the call-state tag and the mode becomes multi-call or voice. A
	 * foreground call that is on hold, and not held by a circuit-switched call, is unheld through
	 * onHoldClicked. With no conference and no foreground call, or a foreground call that is not
	 * incoming, the screen is finished.
	 */
	private void incaseNeedProcessBgCall() {
		if(!CallStateManager.getInstance().hasThirdActiveCall()){
			CallStateManager.getInstance().updateBgCall2FgCall();
		}
		if (CallStateManager.getInstance().hasActiveBgCall()) {
			Call call = CallStateManager.getInstance()
					.getFirstActiveFgCall();
			
			LoggerUtil.d("CALL", "CallActivity", "incaseNeedProcessBgCall()",
					"[hasActiveBgCall, fgCall:" + call + "mIsVideoCall: " + mIsVideoCall
							+ "]");
			
			if(call!=null){
				// updateVoiceScreen and updateVideoScreen compare the foreground call with this
				// tag and show the hold text when they match.
				mCallState.setTag(call);
			}
			
			if (!CallStateManager.getInstance()
					.hasActiveConference()) {
				if (CallStateManager.getInstance().hasActiveFgCall()
						&& CallStateManager.getInstance().hasActiveBgCall()) {
					LoggerUtil.d("CALL", "CallActivity",
							"incaseNeedProcessBgCall()",
							"[hasActiveConference, hasActiveBgCall ]");
					setCallScreenMode(CallScreenMode.MANAGE_MULTICALL);
				} else {
					setCallScreenMode(CallScreenMode.VOICE);
				}
			}

			if (mVoiceControlPanel != null) {
				mVoiceControlPanel.updateFunctionState(true);
			}

			updateScreen();
		} else if (CallStateManager.getInstance().hasActiveFgCall()
				&& CallStateManager.getInstance().getFirstActiveFgCall()
						.isHolding()
				&& !CallStateManager.getInstance()
						.hasActiveConference()) {
			if (!CallStateManager.getInstance().getFirstActiveFgCall()
						.ismIsHoldedbyCS()) {
				onHoldClicked();
			}
		} else if (!CallStateManager.getInstance()
				.hasActiveConference()
				&& (!CallStateManager.getInstance().hasActiveFgCall() || !CallStateManager.getInstance().getFirstActiveFgCall().isCallIncoming())) {
			finish();
		}
	}

	/**
	 * Switches to conference management when a conference is still active after a call ends.
	 */
	private void incaseNeedProcessConference() {
		if (CallStateManager.getInstance().hasActiveConference()) {
			setCallScreenMode(CallScreenMode.MANAGE_CONFERENCE);
			updateScreen();
		}
	}

	/**
	 * A distance of 0 (near) blackens the screen and 1 (far) restores it; other values, and all
	 * video calls, are ignored.
	 */
	@Override
	public void onProximityChanged(float distance) {
		LoggerUtil.d("CALL", "CallActivity",
				"onProximityChanged()",
				"[access onProximityChanged]");

		if (distance == 0.0F && !mIsVideoCall) {
			enableBlackScreen(true);
		} else if (distance == 1.0F && !mIsVideoCall) {
			enableBlackScreen(false);
		}
	}

	/**
	 * Stores the new mode, sets up or hides the multi-call panel for the two management modes, and
	 * passes the mode to the control panel.
	 */
	private void setCallScreenMode(CallScreenMode newMode) {
		LoggerUtil.d("CALL", "CallActivity", "setCallScreenMode()",
				"[newMode:" + newMode + "]");
		mCallScreenMode = newMode;

		switch (newMode) {
		case MANAGE_MULTICALL:
			mManageMultiCallUtils.initMultiCallPanel();
			break;
		case MANAGE_CONFERENCE:
			mManageMultiCallUtils.setPanelVisible(false);
			break;
		default:
			break;
		}

		if (mVoiceControlPanel != null) {
			mVoiceControlPanel.updateCallMode(newMode);
		}
	}

	/**
	 * Redraws from CallStateManager's current calls, only while in the foreground. VOICE mode
	 * draws the foreground call; VIDEO mode draws the video header; multi-call needs both a
	 * foreground and a background call; conference mode draws the conference header. Hold and mute
	 * indicators are refreshed in every case.
	 */
	private void updateScreen() {
		if (!mIsForegroundActivity) {
			LoggerUtil.d("CALL", "CallActivity", "updateScreen()",
					"[- updateScreen: not the foreground Activity! Bailing out...]");
		} else {
			
			Call fgCall = CallStateManager.getInstance()
					.getFirstActiveFgCall();
			Call bgCall = CallStateManager.getInstance()
					.getFirstActiveBgCall();
			
			if (mCallScreenMode == CallScreenMode.VOICE) {
				updateVoiceScreen(fgCall);
			}

			if (mCallScreenMode == CallScreenMode.VIDEO) {
				updateVideoScreen(fgCall);
			} else if (fgCall != null
					&& bgCall != null
					&& mCallScreenMode == CallScreenMode.MANAGE_MULTICALL) {
				updateMultiCallScreen();
			} else if (mCallScreenMode == CallScreenMode.MANAGE_CONFERENCE) {
				updateConferenceScreen();
			}

			if (mVoiceControlPanel != null) {
				mVoiceControlPanel
						.upHoldState(CallStateManager.getInstance()
								.hasHoldCall());
			}

			updateMuteState();
		}
	}

	/**
	 * Asks to hold the foreground call; a non-zero return marks the failure at once. The result
	 * callback is registered either way. holdClicked false means the hold is for a new incoming or
	 * outgoing call, and then a failed hold ends the foreground call.
	 */
	private void checkAndholdFgCall(final boolean isIncoming, final boolean isOutgoing,
			final boolean holdClicked) {
		if (CallStateManager.getInstance().hasActiveFgCall()) {
			final Call call = CallStateManager.getInstance().getFirstActiveFgCall();
			long sessionId = call.getmSessionId();
			int holdStatus = CallManager.getInstance().sessHold(sessionId);
			if (holdStatus != 0) {
				mFgCallHoldFailed = true;
			} 
			new CheckAndholdFgCall(call, isIncoming, isOutgoing, holdClicked, med);
		}
	}

	/**
	 * Asks ConferenceManager to hold the first active conference and registers HoldConference for
	 * the outcome.
	 */
	private void checkAndholdConf(final boolean isIncoming, final boolean isOutgoing,
			final boolean holdClicked) {
		if (CallStateManager.getInstance().hasActiveConference()) {
			Conference conf = CallStateManager.getInstance()
					.getFirstActiveConference();
			long sessionId = conf.getmConfId();
			if (ConferenceManager.getInstance().userHoldConference(sessionId,
					true)) {

			}
			new HoldConference(holdClicked, conf, med);
		}
	}

	/**
	 * Toggles hold on whatever the hold button applies to. A conference with a valid id takes
	 * priority: a mock conference is held or unheld as a plain session by its conference id, a
	 * real one through ConferenceManager. Otherwise the foreground call with a valid session id is
	 * toggled.
	 */
	private void setHoldState() {
		Call fgcall = CallStateManager.getInstance()
				.getFirstActiveFgCall();
		Conference fgconf = CallStateManager.getInstance()
				.getFirstActiveConference();
		if (fgconf != null && -1 != fgconf.getmConfId()) {
			if (fgconf.isMock()) {
				if (CallManager.getInstance().hasHold(
						fgconf.getmConfId())) {
					CallManager.getInstance().sessUnhold(
							fgconf.getmConfId());
				} else {
					CallManager.getInstance().sessHold(
							fgconf.getmConfId());
				}
			} else {
				holdUnHoldConf(fgconf);
			}
		} else {
			if (fgcall != null && -1 != fgcall.getmSessionId()) {
				holdUnHoldFgCall(fgcall.getmSessionId());
			}
		}
	}

	/**
	 * Holds the session if CallManager reports it not held, otherwise unholds it and waits for the
	 * result through UnHoldFgCall.
	 */
	private void holdUnHoldFgCall(long sessionId) {
		if (!CallManager.getInstance().hasHold(sessionId)) {
			checkAndholdFgCall(false, false, true);
			LoggerUtil.i("CALL", "CallActivity", "holdUnHoldFgCall()",
					"[hold is onClick!]");
		} else {
			if (CallManager.getInstance().hasHold(sessionId)) {
				LoggerUtil.i("CALL", "CallActivity", "holdUnHoldFgCall()",
						"[un hold is onClick!]");
				int unHoldStatus = CallManager.getInstance().sessUnhold(
						sessionId);
				if (unHoldStatus == 0) {
					
				}
				new UnHoldFgCall(med);
			}
		}
	}

	/**
	 * Holds or unholds a real conference based on its own holding state; the unhold outcome
	 * arrives through UnHoldConference.
	 */
	private void holdUnHoldConf(Conference conf) {
		long sessionId = conf.getmConfId();
		if (!conf.isHolding()) {
			checkAndholdConf(false, false, true);
			LoggerUtil.i("CALL", "CallActivity", "holdUnHoldConf()",
					"[hold is onClick!]");
		} else {
			LoggerUtil.i("CALL", "CallActivity", "holdUnHoldConf()",
					"[un hold is onClick!]");
			if (ConferenceManager.getInstance().userHoldConference(sessionId,
					false)) {
				
			}
			new UnHoldConference(med);
		}
	}

	/**
	 * Opens the in-call keypad for voice calls, inflating its stub only once. The control panel
	 * becomes invisible, the switcher appears so the user can return, and any digits typed earlier
	 * replace the caller's name.
	 */
	@Override
	public void onCallDailerClicked() {
		isShowDialer = true;
		if (mIsVideoCall) {
			LoggerUtil.d("CALL", "CallActivity", "onCallDailerClicked()",
					"video call, show dialer");
		} else {
			if (!mDialerInflated) {
				if (layoutCallDialer == null) {
					ViewStub callDialerStub = (ViewStub) findViewById(R.id.call_dialer_stub);
					callDialerStub.inflate();
					layoutCallDialer = findViewById(R.id.layout_call_dialer);
				}
				inintCallDailer(getWindow().getDecorView());

				mDialerInflated = true;
			}
			if (mVoiceControlPanel != null)
				mVoiceControlPanel.setVisibility(View.INVISIBLE);
			layoutCallDialer.setVisibility(View.VISIBLE);
			callDialerNum = (EditText) findViewById(R.id.call_dialer_num);

			if (hadToggled) {
				mRegularSwitcher.setVisibility(View.GONE);
			}

			mPanelSwitcher.setVisibility(View.VISIBLE);

			if (mDtmfTemp != null) {
				mUserName.setText(mDtmfTemp);
				mUserName.setEllipsize(TruncateAt.START);
			}
		}
	}

	@Override
	public void onHoldClicked() {
		setHoldState();
	}

	/**
	 * Opens the contact list to add a call; the two Const flags are set here and cleared in
	 * onDestroy.
	 */
	@Override
	public void onAddCallClicked() {
		Const.isFromPanel = true;
		Const.isFromPanelAdd = true;
		HomeGroupActivity.startContactList(this);
	}

	/**
	 * Asks to hold the background call; CheckAndholdBgCall answers the foreground call on success
	 * or ends the background call on failure.
	 */
	private void checkAndholdBgCall() {
		if (CallStateManager.getInstance().hasActiveBgCall()) {
			Call call = CallStateManager.getInstance()
					.getFirstActiveBgCall();
			long sessionId = call.getmSessionId();
			int holdStatus = CallManager.getInstance().sessHold(sessionId);
			if (holdStatus == 0) {
				
			}
			new CheckAndholdBgCall(call, med);
		}
	}

	/**
	 * Sends one DTMF tone on the active foreground call. The tone code is num as a short: 0 to 9
	 * for digits, 10 for "*" and 11 for "#", as handleOnClick passes them. With isFlag false, or
	 * no active foreground call object, nothing is sent.
	 */
	private void sessDTMF(boolean isFlag, int num) {
		if (CallStateManager.getInstance().hasActiveFgCall()
				|| CallStateManager.getInstance().hasActiveBgCall()) {
			Call activeFgCall;

			activeFgCall = CallStateManager.getInstance().getActiveFgCall();
			if (activeFgCall != null) {
				long seeId = activeFgCall.getmSessionId();
				Short type = (short) num;

				LoggerUtil.d("CALL", "CallActivity", "sessDTMF()",
						"[activeFgCall.getmSessId:" + seeId + ",get the num is :"
								+ type + "]");
				if (isFlag) {
					int result = CallManager.getInstance().sessDtmf(seeId, type);
					if (result == 0) {
						LoggerUtil.d("CALL", "CallActivity", "sessDTMF()",
								"[the sessDtmf return OK]");
					} else if (result == 1) {
						LoggerUtil.d("CALL", "CallActivity", "sessDTMF()",
								"[the sessDtmf return false]");
					}
				}
			}
		} else {
			LoggerUtil.d("CALL", "CallActivity", "sessDTMF()",
					"[there is no active call]");
		}

	}

	/**
	 * Writes every extra of the intent to the debug log.
	 */
	private void forTest(Intent intent) {
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			if (!bundle.isEmpty()) {
				Set<String> keySet = bundle.keySet();
				if (!keySet.isEmpty()) {
					for (String key : keySet) {
						LoggerUtil.d("CALL", "CallActivity",
								"forTest()", "[Intent.getExtras:" + key
										+ ",value:" + bundle.get(key) + "]");

					}
				}
			}

		}

	}

	/**
	 * Swaps the foreground and background calls when CallStateManager allows it. Swap and merge
	 * stay disabled until the swap finishes; if only one of the two calls is left after it, the
	 * screen returns to single voice mode.
	 */
	@Override
	public void onSwapCallClicked() {
		if (CallStateManager.getInstance().canSwapOrMerge()) {
			LoggerUtil.d("CALL", "CallActivity", "onSwapCallClicked()",
					"can swap");
			if (mVoiceControlPanel != null) {
				mVoiceControlPanel.updateMergeContainerState(false);
				mVoiceControlPanel.updateSwapContainerState(false);
			}

			CallStateManager.getInstance().swapFgBgCalls(
					new CallStateManager.SwapFinishListener() {

						@Override
						public void onSwapFinish(boolean successed) {
							LoggerUtil.d("CALL", "CallActivity", "onSwapFinish()",
									"successed= " + successed);
							mManageMultiCallUtils.updateState(CallStateManager.getInstance());

							if (mVoiceControlPanel != null) {
								mVoiceControlPanel.updateMergeContainerState(true);
								mVoiceControlPanel.updateSwapContainerState(true);
							}

							if ((CallStateManager.getInstance()
									.hasActiveBgCall() && !CallStateManager
									.getInstance().hasActiveFgCall())
									|| (!CallStateManager.getInstance()
											.hasActiveBgCall() && CallStateManager
											.getInstance().hasActiveFgCall())) {
								setCallScreenMode(CallScreenMode.VOICE);
								if (mVoiceControlPanel != null) {
									mVoiceControlPanel.updateFunctionState(true);
								}
								updateScreen();
							}

						}
					});

		}

	}

	/**
	 * Starts a merge by marking this side as the conference caller and holding the foreground
	 * call. The conference itself is set up later in onCallHoldOk once both calls are held. The
	 * factory URI is only logged here; a blank one becomes "sip:conf@" plus the server domain.
	 */
	@Override
	public void onMergeCallClicked() {

		String factoryUri = ConfigurationManager.getInstance()
				.getConfFactoryUri();
		if (factoryUri == null || "".equals(factoryUri.trim())) {
			factoryUri = "sip:conf@"
					+ ConfigurationManager.getInstance()
							.getServerDomainName();
		}
		if (CallStateManager.getInstance().canSwapOrMerge()) {
			if (mVoiceControlPanel != null) {
				mVoiceControlPanel.updateSwapContainerState(false);
				mVoiceControlPanel.updateMergeContainerState(false);
			}
			LoggerUtil.d("CALL", "CallActivity", "onMergeCallClicked()",
					"[factoryUri:" + factoryUri + "]");
			Call fgCall = CallStateManager.getInstance()
					.getFirstActiveFgCall();
			if (fgCall != null) {
				CallStateManager.getInstance().setConfCaller(true);
				long sessionId = fgCall.getmSessionId();
				CallManager.getInstance().sessHold(sessionId);
			}
		}
	}

	/**
	 * Looks up the URI_TYPE stored for a number in the call log. The "limit 1" in the sort clause
	 * keeps one row, the oldest by DATE. The result is null when nothing matches or the query
	 * throws.
	 */
	public String getUriByNumber(String number) {
		Cursor c = null;
		String uri = null;
		LoggerUtil.d("CALL", "CallActivity", "getUriByNumber()",
				"[number:" + number + "]");
		try {
			String where = "TYPE = 1 and NUMBER = ? ";
			String[] whereArgs = { String.valueOf(number) };
			String[] select = { "URI_TYPE" };
			c = RCSApplication
					.getInstance()
					.getApplicationContext()
					.getContentResolver()
					.query(RCSTables.TCallLog.CONTENT_URI, select, where, whereArgs,
							"DATE asc limit 1");
			if (c != null && c.getCount() > 0) {
				LoggerUtil.d("CALL", "CallActivity", "getUriByNumber()",
						"[getUriByNumber Cursor count is:" + c.getCount()
								+ "]");
				c.moveToFirst();
				while (!c.isAfterLast()) {
					uri = c.getString(c.getColumnIndex("URI_TYPE"));
					LoggerUtil.d("CALL", "CallActivity", "getUriByNumber()",
							"[getUriByNumber get uri from DB:" + uri + "]");
					c.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return uri;
	}

	/**
	 * Places the outgoing call and returns its session id from CallManager.sessCall. An empty uri
	 * falls back to mNum; the number is standardised and then turned into a paid or free call
	 * address before dialing with the current video flag.
	 */
	public long checkCallUri(String uri, boolean payOrFree) {
		String myCallUri = "";
		if (TextUtils.isEmpty(uri)) {
			uri = ValidateUtil.getNumberStandard(mNum);
		} else {
			uri = ValidateUtil.getNumberStandard(uri);
		}
		if (payOrFree) {
			myCallUri = CallUtil.PayCallofCMI(uri);
		} else {
			myCallUri = CallUtil.freeCallofCMI(uri);
		}

		LoggerUtil.d("CALL", "CallActivity", "checkCallUri()",
				"[my Call URI:" + myCallUri + "]");

		return CallManager.getInstance().sessCall(
				myCallUri, 0, true, mIsVideoCall);
	}

	/**
	 * Takes a full wake lock that also turns the screen on; each call creates a new lock and
	 * stores it in the field.
	 */
	private void makeSureScreenIsOn() {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		int flags = PowerManager.FULL_WAKE_LOCK
				| PowerManager.ACQUIRE_CAUSES_WAKEUP;
		wakeLock = pm.newWakeLock(flags, TAG);
		wakeLock.acquire();
	}

	/**
	 * Creates the keyguard lock once and reuses it; enableKeyguard re-enables with the same lock.
	 */
	private void disableKeyguard() {
		KeyguardManager kgm = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		if (keyguardLock == null) {
			keyguardLock = kgm.newKeyguardLock(TAG);
		}
		keyguardLock.disableKeyguard(); // 解锁
	}

	private void enableKeyguard() {
		if (keyguardLock != null) {
			keyguardLock.reenableKeyguard(); // 重新启用自动加锁
		}
	}

	/**
	 * Hangs up the chosen target. A foreground mock conference is ended as a plain session; an
	 * active conference that this side created is ended through ConferenceManager; anything else
	 * is ended as a session, closing the video screen for video calls. The call is then logged and
	 * unregistered, and incaseNeedProcessBgCall decides what the screen shows next.
	 */
	private void endCallOnClick(long sessionId, Call call, Conference fgConference,
			Conference activeConference) {
		CallStateManager.getInstance().updateInitiativeEndCall();
		mCallState.setText(R.string.call_process_status_hanging_up);
		if (fgConference != null && fgConference.getmType() == CallType.CONFRENCE
				&& fgConference.isMock()) {
			CallManager.getInstance().sessTerm(sessionId, 0);
		} else if (activeConference != null
				&& CallStateManager.getInstance().isConfCaller()) {
			ConferenceManager.getInstance().userTermConference(sessionId,
					0L);
		} else {
			CallManager.getInstance().sessTerm(sessionId, 0);
			if (mIsVideoCall) {
				mVideoInCallScreen.dismissVideoCallScreen(this);
			}
		}

		mSessId = -1;
		mNum = "";
		sessHasVideo = true;
		isGetNotification = false;

		LoggerUtil.d("CALL", "CallActivity", "endCallOnClick()",
				"[calling bottom button]");
		CallManager.getInstance().addCallLog(sessionId);
		CallStateManager.getInstance().unregisterCallById(sessionId);
		if (fgConference != null) {
			CallStateManager.getInstance().unregisterCall(fgConference);
		}
		if (call != null) {
			CallStateManager.getInstance().unregisterCall(call);
		}
		incaseNeedProcessBgCall();
	}

	/**
	 * Timer callback, moved onto the UI thread. Conference modes show the conference time;
	 * multi-call mode refreshes both call rows; otherwise the time is shown only for the matching
	 * foreground call with no conference around, or the low-quality text while isQosLow is true.
	 */
	@Override
	public void updateCallTime(final long sessId, final String currentTime, final boolean isConference) {
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if ((mCallScreenMode == CallScreenMode.MANAGE_CONFERENCE || mCallScreenMode == CallScreenMode.VOICE_INCONFERENCE)
						&& isConference) {
					mCallState.setText(currentTime);
				} else if (mCallScreenMode == CallScreenMode.MANAGE_MULTICALL) {
					mManageMultiCallUtils.updateTwoWayCallingTimeAndState(CallStateManager.getInstance());
				} else if (CallStateManager.getInstance().hasActiveFgCall()) {
					if (mCallScreenMode != CallScreenMode.MANAGE_CONFERENCE && !CallStateManager.getInstance().hasActiveConference() && !isConference) {
						Call fgCall = CallStateManager.getInstance().getFirstActiveFgCall();
						if (CallStateManager.isSameCallbySessId(fgCall, sessId)) {
							if (isQosLow) {
								mCallState.setText(R.string.call_process_status_qos_low);
								if (mIsVideoCall) {
									mVideoInCallScreen.updateCallTime(getString(R.string.call_process_status_qos_low));
								}
							} else {
								mCallState.setText(currentTime);
								if (mIsVideoCall) {
									mVideoInCallScreen.updateCallTime(currentTime);
								}
							}
						}
					}
				}
			}
		});
		
	}

	/**
	 * Closes the keypad and shows the control panel again for voice calls.
	 */
	private void onCallDialReturnClick() {
		isShowDialer = false;
		if (mIsVideoCall) {
			LoggerUtil.d("CALL", "CallActivity",
					"onCallDialReturnClick()",
					"[Video call, return from dialer]");
		} else {
			if (mVoiceControlPanel != null)
				mVoiceControlPanel.setVisibility(View.VISIBLE);
			layoutCallDialer.setVisibility(View.GONE);
		}
	}

	// reject call button click
	private void onRejectCallClick(long sessionId, Call call) {
		// Rejects the incoming call: the session is ended with 2 as sessTerm's second argument,
		// where hang-ups pass 0. With a background call remaining the speakerphone is switched off
		// and the panel's speaker tag cleared. If any call remains, the in-call layout replaces
		// the answer layout.
		LoggerUtil.d("CALL", "CallActivity", "onRejectCallClick()",
				"[sessionId:" + sessionId + "]");
		CallStateManager.getInstance().updateInitiativeEndCall();
		CallManager.getInstance().sessTerm(sessionId, 2L);
		mSessId = -1;
		mNum = "";
		sessHasVideo = true;
		if (CallStateManager.getInstance().hasActiveBgCall()) {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setSpeakerphoneOn(false);
			if (mVoiceControlPanel != null) {
				mVoiceControlPanel.mTextSpeaker.setTag(false);
			}
		}
		isGetNotification = false;
		incaseNeedProcessBgCall();
		CallManager.getInstance().addCallLog(sessionId);
		CallStateManager.getInstance().unregisterCallById(sessionId);
		CallStateManager.getInstance().unregisterCall(call);

		if (CallStateManager.getInstance().hasCall()) {
			hideReceiveState();
			endAnimation();
		}
	}

	/**
	 * Remote side is ringing: stores the session id, marks video calls in calllogMapping and
	 * reapplies the stored speaker state for the current mode.
	 */
	private void onCallAlert(Intent intent) {
		mSessId = intent.getLongExtra(EXTRA_SESS_ID, -1);
		short ringtone = CallManager.getInstance().sessGetEarlyMediaStatus(mSessId, false);
		LoggerUtil.d("CALL", "CallActivity", "onCallAlert()",
				"[The alert sess id is:" + mSessId + ",the rintone is:"
						+ ringtone + "]");
		if (mIsVideoCall) {
			CallService.calllogMapping.put(mSessId, true);
		}
		CallManager.getInstance().printCallVolume();
		validateSpeakerState(mCallScreenMode);
		if (mVoiceControlPanel != null) {

			mVoiceControlPanel.updateSpeakerState(mCallScreenMode);
		}
	}

	/**
	 * Main transition into a talking call. Whether the session has video picks the video or voice
	 * branch; the call's type, notification, panel and speaker state follow from that. Video is
	 * paused straight away when RCSApplication.isInRCS returns false. The net-quality extras of
	 * the same intent set the signal icon.
	 */
	private void onCallTalking(Intent intent) {
		CallManager.getInstance().printCallVolume();

		long sessId = intent.getLongExtra("SESS_ID", -1);
		sessHasVideo = CallManager.getInstance().sessHasVideo(sessId);
		LoggerUtil.d("CALL", "CallActivity", "onCallTalking()",
				"[sessHasVideo:" + sessHasVideo + ",sessId:" + sessId
						+ "mIsVideoCall: " + mIsVideoCall + "]");

		Call call = CallStateManager.getInstance().getCallbySessId(sessId);

		if (CallStateManager.getInstance().isCallInterchange()) {
			mPanelSwitcher.setTag(mPanelSwitcher.getId(),
					Call.CallType.AUDIOCONF);
		}

		if (sessHasVideo) {
			if (null != call)
				call.setAnswerAsVideo(sessHasVideo);
			onCallTalkingVideoCall();
			if (RCSApplication.isInRCS()) {
				NotificationUtil.callingNotification(sessId, false);
			} else {
				NotificationUtil.callingNotification(sessId, true);
				MtcCall.sessPauseVideo(sessId);
			}
		} else {
			// A call requested as video that connected without video has its speaker turned off,
			// unless it was answered as video, and the speaker is then set by the VOICE rules.
			if (mIsVideoCallTemp) {
				if (null != call  && !call.isAnswerAsVideo()){
					call.setSpeakerIsOn(false);
				}
				
				validateSpeakerState(CallScreenMode.VOICE);
			}
			onCallTalkingVoiceCall();
			NotificationUtil.callingNotification(sessId, true);
		}
		if (mVoiceControlPanel != null) {
			mVoiceControlPanel.updateFunctionState(true);
		}

		if (mIsVideoCall) {
			long sessionId = intent.getLongExtra("SESS_ID", -1);
			mVoiceCallContainer.setVisibility(View.GONE);
			mVideoInCallScreen.showVideoCallScreen(sessionId, isRtpEvent, this);
			mVideoInCallScreen.startVideo(sessionId);
			if (null != call){
				call.setmType(CallType.VIDEO);
			}
			
			// On one device model the window type is changed for video calls through a zero-delay
			// post; onDestroy restores it.
			if (android.os.Build.MODEL.equalsIgnoreCase("HTC Z715e")) {
				// disable the home key on this model
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						LoggerUtil.d("CALL", "CallActivity", "onCallTalking()",
								"[Build MODEL is HTC Z715e,disable home key]");
						getWindow().setType(
								WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG);
					}
				}, 0);
			}
		} else {
			if (mVoiceControlPanel == null) {
				createVoiceControlPanel();
				mVoiceControlPanel.updateFunctionState(true);
			}
		}

		setUserInfo(sessId);
		mIncallContactContanier.setVisibility(View.GONE);
		mIncallContactFrame.setVisibility(View.GONE);
		
		mPanelSwitcher.setEnabled(true);
		netQualityStatus(intent);
		LoggerUtil.d("CALL", "CallActivity", "onCallTalking()",
				"[onCallTalking out+++]");

		updateMuteState();
		validateSpeakerState(mCallScreenMode);
	}

	/**
	 * A conference hold failure for the active conference sets mConfHoldFailed before the mediator
	 * passes it to HoldConference.
	 */
	private void onConfHoldFailed(Intent intent) {
		long sessId = intent.getLongExtra("SESS_ID", -1);
		if (CallStateManager.getInstance().hasActiveConference()) {
			Call activeConf = CallStateManager.getInstance()
					.getFirstActiveConference();
			if (CallStateManager.isSameCallbySessId(activeConf, sessId)) {
				mConfHoldFailed = true;
			}
		}
		med.holdConfFailed();
	}

	/**
	 * Marks which call failed to hold. During a merge with no conference yet, it shows the
	 * conference failure toast and restores the swap and merge controls. The mediator then informs
	 * the registered hold callback.
	 */
	private void onCallHoldFailed(Intent intent) {
		long sessId = intent.getLongExtra("SESS_ID", -1);
		if (CallStateManager.getInstance().hasActiveFgCall()) {
			Call fgcall = CallStateManager.getInstance()
					.getFirstActiveFgCall();
			if (CallStateManager.isSameCallbySessId(fgcall, sessId)) {
				mFgCallHoldFailed = true;
			}
		}
		if (CallStateManager.getInstance().hasActiveBgCall()) {
			Call bgcall = CallStateManager.getInstance()
					.getFirstActiveBgCall();
			if (CallStateManager.isSameCallbySessId(bgcall, sessId)) {
				mBgCallHoldFailed = true;
			}
		}
		if (mBgCallHoldFailed || mFgCallHoldFailed) {
			if (CallStateManager.getInstance().isConfCaller()
					&& !CallStateManager.getInstance()
							.hasActiveConference()) {
				RCSToast.makeText(this, R.string.conf_calling_failed, 1).show();
			}
			restorePanelAfterHoldFailed();
		}
		LoggerUtil.d("CALL", "CallActivity", "onCallTalking()",
				"[mFgCallHoldFailed:" + mFgCallHoldFailed + ",mBgCallHoldFailed:"
						+ mBgCallHoldFailed + "]");
		med.holdCallFailed();
	}

	private void onCallHoldOk(Intent intent) {
		if (mVoiceControlPanel != null) {

			mVoiceControlPanel.mTextHold.setTag(true);
			mVoiceControlPanel.upHoldState(true);
		}
		LoggerUtil.d("CALL", "CallActivity", "onCallHoldOk()",
				"[StateReceiver CALLHOLDOK]");
		long sessId = intent.getLongExtra("SESS_ID", -1);
		Call call = CallStateManager.getInstance().getCallbySessId(
				sessId);
		if (call != null) {
			call.setState(State.HOLDING);
			if (canBeSetupConf()) {
				String factoryUri = ConfigurationManager.getInstance()
						.getConfFactoryUri();
				if (factoryUri == null || "".equals(factoryUri.trim())) {
					factoryUri = "sip:conf@"
							+ ConfigurationManager.getInstance()
									.getServerDomainName();
				}
				long confId = ConferenceManager.getInstance().setUpConference(
						factoryUri);
				CallStateManager.getInstance().joinConfCallAndRegisterd(
						this.getApplicationContext(), -1, confId, "", true);
			}
		}
		med.holdCallOk();
	}

	/**
	 * Marks an unhold failure for the active foreground call; without a foreground call object it
	 * returns before the mediator is told.
	 */
	private void onCallUnholdFailed(Intent intent) {
		long sessId = intent.getLongExtra("SESS_ID", -1);
		if (CallStateManager.getInstance().hasActiveFgCall()) {
			Call activeFgCall = CallStateManager.getInstance()
					.getActiveFgCall();
			if (activeFgCall == null) {
				return;
			}
			if (CallStateManager.isSameCallbySessId(activeFgCall, sessId)) {
				mFgCallUnHoldFailed = true;
			}
		}
		LoggerUtil.d("CALL", "CallActivity", "onCallUnholdFailed()",
				"[mFgCallUnHoldFailed:" + mFgCallUnHoldFailed + "]");
		med.unHoldCallFailed();
	}

	/**
	 * Shows the error text for the two known reasons; any other reason leaves the state text
	 * unchanged. The calling presence is reset in every case.
	 */
	private void onCallError(Intent intent) {
		String terminateReason = intent
				.getStringExtra("com.cienet.voip.ErrorReseaon");
		if (terminateReason != null
				&& terminateReason.equals("com.cienet.voip.CallError")) {
			mCallState.setText(R.string.Call_error_reasion);
		} else if (terminateReason != null
				&& terminateReason
						.equals("com.cienet.voip.ServerInternelError")) {
			mCallState.setText(R.string.Call_error_internal_reasion);
		}
		PresenceManager.getInstance().setCallingStatus(true, true);
	}

	private void onCallRtpEvent(Intent intent) {
		isRtpEvent = true;
		mVideoInCallScreen.hidePreview();
	}

	/**
	 * Sets the signal icon and isQosLow from the quality code. A missing extra counts as normal;
	 * an unknown value changes nothing. In VOICE mode it also checks whether the regular-call
	 * switcher should slide in.
	 */
	private void netQualityStatus(Intent intent) {
		long sessId = intent.getLongExtra("SESS_ID", -1);
		long statusCode = intent.getLongExtra(EXTRA_NETQUALITY_STATUS,
				MTC_CALL_NET_QTY_NORMAL);

		if (MTC_CALL_NET_QTY_GOOD == statusCode) {
			isQosLow = false;
			mCallSignalStatus.setBackgroundResource(R.drawable.signal_good);
			if (mIsVideoCall) {
				mVideoInCallScreen.updateSingal(R.drawable.signal_good,
						R.string.signal_good);
			}
		}
		if (MTC_CALL_NET_QTY_NORMAL == statusCode) {
			isQosLow = false;
			mCallSignalStatus.setBackgroundResource(R.drawable.signal_normal);
			if (mIsVideoCall) {
				mVideoInCallScreen.updateSingal(R.drawable.signal_normal,
						R.string.signal_normal);
			}
		}
		if (MTC_CALL_NET_QTY_BAD == statusCode) {
			isQosLow = true;
			if (mIsVideoCall) {
				mVideoInCallScreen.updateSingal(R.drawable.signal_bad,
						R.string.signal_bad);
			}
			mCallSignalStatus.setBackgroundResource(R.drawable.signal_bad);
		}
		if (mCallScreenMode == CallScreenMode.VOICE) {
			toggleButtomIfNeeded(sessId);
		}
	}

	/**
	 * Reads the QoS values once per call until low quality is found. For example, a reading of
	 * 1800 at index 2 is 1500 or more, so hadQosLow becomes true and the toggle runs if
	 * canToggleButtom allows it.
	 */
	private void toggleButtomIfNeeded(long sessId) {
		LoggerUtil.d("CALL", "CallActivity",
				"toggleButtomIfNeeded()", "[sessId : " + sessId + "]");
		if(!hadQosLow){
			int[] qosInfo = new int[5];
			CallManager.getInstance().getAudioQos(sessId, qosInfo);

			// index 2 holds the audio jitter value
			if (qosInfo[2] >= 1500) {
				hadQosLow = true;
			}
			LoggerUtil.d("CALL", "CallActivity", "canToggleButtom()",
					"[hadQosLow:" + hadQosLow + ",lA:" + Arrays.toString(qosInfo) + "]");
		}
		if (canToggleButtom()) {
			buttomToggle();
		}
	}

	/**
	 * The toggle is allowed only while shown, not yet toggled, after low quality, with the control
	 * panel visible and the regular switcher still hidden.
	 */
	private boolean canToggleButtom() {
		LoggerUtil.d("CALL", "CallActivity", "canToggleButtom()", "");
		return (!isStop && !hadToggled && hadQosLow
				&& mVoiceControlPanel != null
				&& mVoiceControlPanel.getVisibility() == View.VISIBLE && mRegularSwitcher
				.getVisibility() == View.GONE);
	}

	/**
	 * Marks the conference connected and routes its timer callbacks here. A mock conference only
	 * switches the control panel to in-conference mode; a real one switches the screen to
	 * conference management.
	 */
	private void onConfConnected() {
		LoggerUtil.d("CALL", "CallActivity",
				"onConfConnected()", "[StateReceiver CONFCONNECTED "
						+ CallStateManager.getInstance() + "]");

		CallStateManager.getInstance().setHasConfConnected(true);
		Conference conference = CallStateManager.getInstance()
				.getFirstActiveConference();
		if (conference != null) {
			conference.setCallBack(this);
		}
		if (conference != null && conference.isMock()) {
			if (mVoiceControlPanel != null) {
				mVoiceControlPanel
						.updateCallMode(CallScreenMode.VOICE_INCONFERENCE);
			}
		} else {
			setCallScreenMode(CallScreenMode.MANAGE_CONFERENCE);
			updateScreen();
		}

	}

	/**
	 * A disconnect before the conference ever connected is a failed merge: it shows a toast,
	 * restores the panel and the swap and merge controls, and toggles hold back on the foreground
	 * call. A disconnect after connecting ends everything through onConfDisconnectOrError.
	 */
	private void onConfDisConnected(Context context) {
		LoggerUtil.d("CALL", "CallActivity",
				"onConfDisConnected()",
				"[StateReceiver CONFDISCONNECTED]");

		if (!CallStateManager.getInstance().hasConfConnected()) {
			RCSToast.makeText(context, R.string.conf_calling_failed, 1).show();
			if (mVoiceControlPanel != null) {
				mVoiceControlPanel.updateFunctionState(true);
				updateScreen();
				if (CallStateManager.getInstance().isConfCaller()) {
					mVoiceControlPanel.updateMergeContainerState(true);
					mVoiceControlPanel.updateSwapContainerState(true);
					CallStateManager.getInstance().setConfCaller(false);
				}
			}

			Call fgCall = CallStateManager.getInstance()
					.getFirstActiveFgCall();
			if (fgCall != null) {
				setHoldState();
			}
		} else {
			onConfDisconnectOrError();
		}
	}

	/**
	 * Logs and ends both the foreground and background calls, resets the per-call fields,
	 * unregisters every call and finishes the screen.
	 */
	private void onConfDisconnectOrError() {
		LoggerUtil.d("CALL", "CallActivity",
				"onConfDisconnectOrError()", "");
		CallStateManager.getInstance().setConfCaller(false);
		Call fgCall = CallStateManager.getInstance().getFirstActiveFgCall();
		if (fgCall instanceof Call) {
			CallManager.getInstance().addCallLog(fgCall.getmSessionId());
			CallManager.getInstance().sessTerm(fgCall.getmSessionId(), 0);
		}

		Call bgCall = CallStateManager.getInstance()
				.getFirstActiveBgCall();
		if (bgCall instanceof Call) {
			CallManager.getInstance().addCallLog(bgCall.getmSessionId());
			CallManager.getInstance().sessTerm(bgCall.getmSessionId(), 0);
		}
		setCallScreenMode(CallScreenMode.VOICE);
		updateScreen();
		mSessId = -1;
		mNum = "";
		sessHasVideo = true;
		isGetNotification = false;
		CallStateManager.getInstance().unregisterAllCall();
		finish();
	}

	/**
	 * Handles a session-ended broadcast. doCallTermFilter stops here when no call remains;
	 * otherwise the remaining foreground and background entries are split into single calls and
	 * conferences for handleCallTermByType.
	 */
	private void onCallTermed(Intent intent) {
		LoggerUtil.d("CALL", "CallActivity",
				"onCallTermed()", "[StateReceiver CALLTERMED]");
		Conference activeConference = CallStateManager.getInstance().getFirstActiveConference();
		long sessId = intent.getLongExtra(EXTRA_SESS_ID, -1);
		long stateCode = intent.getLongExtra(EXTRA_STATE_CODE, -1);

		if (!doCallTermFilter(sessId)) {
			String terminateReason = CallManager.getInstance().sessGetStatDesc(stateCode);
			LoggerUtil.d("CALL", "CallActivity", "onCallTermed()","[stateCode:" + stateCode + ",terminateReason:" + terminateReason + ",CallStateManager.getInstance():" + CallStateManager.getInstance() + "]");

			Call fgSingleCall = null;
			Conference fgConference = null;
			Call bgSingleCall = null;
			Conference bgConference = null;
			Call fgcall = CallStateManager.getInstance().getFirstActiveFgCall();

			if (fgcall instanceof Conference) {
				fgConference = (Conference) fgcall;
			} else if (fgcall instanceof Call) {
				fgSingleCall = fgcall;
			}

			Call bgcall = CallStateManager.getInstance().getFirstActiveBgCall();

			if (bgcall instanceof Conference) {
				bgConference = (Conference) bgcall;
			} else if (bgcall instanceof Call) {
				bgSingleCall = bgcall;
			}
			
			handleCallTermByType(fgSingleCall, sessId, bgSingleCall, activeConference, bgConference, fgConference);
		}

	}

	/**
	 * The peer accepted a call modification. In a call interchange a non-conference foreground
	 * call becomes video: the video screen starts and the call type becomes VIDEO. Outside an
	 * interchange, a peer that is a conference focus shows the conference title.
	 */
	private void onCallCbModyed(Intent intent){
		LoggerUtil.d("CALL", "CallActivity", "onCallCbModyed()","[StateReceiver CALL_MDFYACPT]");
		long sessId = intent.getLongExtra(EXTRA_SESS_ID, -1);
		if (CallStateManager.getInstance().isCallInterchange()) {
			if(CallStateManager.getInstance().hasActiveFgCall()){
				LoggerUtil.d("CALL", "CallActivity", "onCallCbModyed()","[CallType:" + CallStateManager.getInstance().getFirstActiveFgCall().getmType() + "]");		
			}
			if(CallType.AUDIOCONF == CallStateManager.getInstance().getFirstActiveFgCall().getmType()){
				LoggerUtil.d("CALL", "CallActivity", "onCallCbModyed()","[CallScreenMode:" + mCallScreenMode + "]");	
			}else{
				mPanelSwitcher.setTag(mPanelSwitcher.getId(),Call.CallType.VIDEOCONF);
				mVoiceCallContainer.setVisibility(View.GONE);
				mVideoInCallScreen.showVideoCallScreen(sessId, isRtpEvent, this);
				mVideoInCallScreen.startVideo(sessId);
				
				Call call = CallStateManager.getInstance().getCallbySessId(sessId);
				if (null != call) 
					call.setmType(CallType.VIDEO);
				
				isShowDialer = false;
				updateVideoCallTag(true);
				setUserInfo(sessId);
			}
		} else {
			if (CallManager.getInstance().sessPeerIsFocus(sessId)) {
				mUserName.setText(R.string.conf_State);
			}
		}
	}

	/**
	 * Appends the key to the keypad field, shows the digits in place of the name (or in the video
	 * header), keeps them for later display and sends the tone.
	 */
	private void onDialButtionClick(String num, boolean flag,int dtmfNum) {
		callDialerNum.getText().append(num);
		LoggerUtil.d("CALL", "CallActivity", "onDialButtionClick()",
				"[call_dialer_num:" + callDialerNum.getText() + "]");
		if (mIsVideoCall) {
			mVideoInCallScreen.updateUserInfo(callDialerNum.getText().toString(), "");
		} else {
			mUserName.setText(callDialerNum.getText());
			mUserName.setEllipsize(TruncateAt.START);
		}
		mDtmfTemp = callDialerNum.getText();
		sessDTMF(flag,dtmfNum);
	}

	/**
	 * Starts the RCS and call services when they are not running, before any call handling.
	 */
	private void checkService() {
		if (!CallUtil.isRCSServiceRunning(this)) {
			Intent intent = new Intent(this, RCSService.class);
			startService(intent);
		}

		if (CallUtil.isCallServiceRunning(this)) {
			LoggerUtil.d("CALL", "CallActivity",
					"checkService()",
					"[CallService is Running]");
		} else {
			Intent intent = new Intent(this, CallService.class);
			startService(intent);
		}
	}

	private void doNothingButCanFinished(Intent fromIntent) {
		LoggerUtil.d("CALL", "CallActivity",
				"doNothingButCanFinished()", "[fromIntent access]");
		if (fromIntent.getAction().equals(Intent.ACTION_MAIN)) {
			if (!CallStateManager.getInstance().hasActiveFgCall()
					&& !CallStateManager.getInstance()
							.hasActiveConference()) {
				finish();
				HomeGroupActivity.startContactList(this);
			}
		}
	}

	/**
	 * Inflates the answer controls and marks the screen as incoming. The incoming handling is
	 * posted only when the call is unknown or still INCOMING, so an answered call does not show
	 * the answer layout again.
	 */
	private void inComingCall() {
		initCallReceiver();
		mCallInFlag = true;
		Call call = CallStateManager.getInstance().getCallbySessId(mSessId);
		LoggerUtil.d("CALL", "CallActivity", "inComingCall()",
				"[fgCall:  " + call  + " mIsVideoCall: " + mIsVideoCall + "]");
		
		if (call == null || call.getState() == State.INCOMING) {
			if (mIsVideoCall) {
				setCallScreenMode(CallScreenMode.VIDEO_INCOMING);
			} else {
				setCallScreenMode(CallScreenMode.VOICE);
				mTextHoldAnswer.setText(R.string.recieve_voice_call_answer);
			}
			handler.sendEmptyMessage(MSG_CALL_INCOMING);
		}
	}

	/**
	 * Sets up an outgoing call. With a conference active it only switches to conference mode. With
	 * no foreground call it dials right away through the handler. A foreground call to a different
	 * number is held first, and CheckAndholdFgCall posts the dial once the hold succeeds; an
	 * already-held one lets the dial go at once. Calling the same number again only enables an
	 * audio call's panel functions.
	 */
	private void outGoingCall() {
		if(getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		if (CallStateManager.getInstance().hasActiveConference()) {
			setCallScreenMode(CallScreenMode.MANAGE_CONFERENCE);
		} else {
			if (!CallStateManager.getInstance().hasActiveFgCall()) {
				LoggerUtil.d("CALL", "CallActivity", "outGoingCall()",
						"[!hasActiveFgCall   mIsVideoCall " + mIsVideoCall
								+ "]");
				handler.sendEmptyMessage(MSG_CALL_OUTGOING);
				if (mIsVideoCall) {
					showIncomingMainImage();
					setCallScreenMode(CallScreenMode.VIDEO);
				} else {
					setCallScreenMode(CallScreenMode.VOICE);
				}
			} else {
				if (CallStateManager.getInstance().hasActiveFgCall()
						&& CallStateManager.getInstance()
								.getActiveFgCall() != null) {
					LoggerUtil.d("CALL", "CallActivity",
							"outGoingCall()", "[hasActiveFgCall ]");
					Call fgCall = CallStateManager.getInstance()
							.getActiveFgCall();
					if (!"".equals(mNum)
							&& !CallStateManager.isSameCallbyNum(fgCall,
									mNum)) {
						if (CallManager.getInstance().hasHold(fgCall.getmSessionId())) {
							handler.sendEmptyMessage(MSG_CALL_OUTGOING);
						} else {
							checkAndholdFgCall(false, true, false); 
						}
					} else {
						if (fgCall != null && fgCall.getmType()== CallType.AUDIO){
							mVoiceControlPanel.updateFunctionState(true);
						}
					}
				}
			}
		}
	}

	private void updateMuteState() {
		if (mVoiceControlPanel != null) {
			mVoiceControlPanel.updateMuteState();
		}
	}

	/**
	 * Toggles mute in CallManager and refreshes whichever view shows it; outside VIDEO mode this
	 * uses the control panel.
	 */
	@Override
	public void onMuteClicked() {
		LoggerUtil.d("CALL", "CallActivity", "onMuteClicked()",
				"[mCallScreenMode " + mCallScreenMode + "]");
		CallManager.getInstance().setMuteState();
		if (mCallScreenMode == CallScreenMode.VIDEO
				&& mVideoInCallScreen != null) {
			mVideoInCallScreen.updateMuteState();
		} else {
			mVoiceControlPanel.updateMuteState();
		}
	}

	/**
	 * Toggles the speaker in CallManager and refreshes the control panel for the current mode.
	 */
	@Override
	public void onSpeakerClicked() {
		LoggerUtil.d("CALL", "CallActivity", "onSpeakerClicked()",
				"[clicked]");
		CallManager.getInstance().setSpeakerState();
		mVoiceControlPanel.updateSpeakerState(mCallScreenMode);
	}

	/**
	 * Dispatches state broadcasts by action. Actions handled in the first chain stop there; for
	 * the rest, net quality and the no-signal timeout are checked on their own, followed by a
	 * second chain for conference, modify, termination and video events. A redirect broadcast
	 * matches the empty branch at the top and is ignored.
	 */
	private class StateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.huawei.voip.alert")) {
				onCallAlert(intent);
			} else if (intent.getAction().equals("com.huawei.voip.redirect")) {
			} else if (intent.getAction().equals("com.huawei.voip.talking")) {
				showBalanceView();
				onCallTalking(intent);
			} else if (intent.getAction()
					.equals("com.cienet.voip.conf.holdfail")) {
				onConfHoldFailed(intent);
			} else if (intent.getAction().equals("com.cienet.voip.conf.holdok")) {
				med.holdConfOk();
			} else if (intent.getAction().equals("com.cienet.voip.conf.unholdok")) {
				med.unHoldConfOk();
			} else if (intent.getAction().equals("com.cienet.voip.conf.unholdfail")) {
				med.unHoldConfFailed();
			} else if (intent.getAction().equals("com.cienet.voip.holdfail")) {
				onCallHoldFailed(intent);
			} else if (intent.getAction().equals("com.cienet.voip.holdok")) {
				onCallHoldOk(intent);
			} else if (intent.getAction().equals("com.cienet.voip.unholdok")) {
				if (mVoiceControlPanel != null) {
					mVoiceControlPanel.mTextHold.setTag(false);
					mVoiceControlPanel.upHoldState(false);
				}
				LoggerUtil.d("CALL", "CallActivity",
						"StateReceiver.onReceive()",
						"[StateReceiver CALLUNHOLDOK]");
				med.unHoldCallOk();
			} else if (intent.getAction().equals("com.cienet.voip.heldok")) {
				LoggerUtil.d("CALL", "CallActivity",
						"StateReceiver.onReceive()",
						"[StateReceiver CALLHELDOK]");
			} else if (intent.getAction().equals("com.cienet.voip.unheld")) {
				LoggerUtil.d("CALL", "CallActivity",
						"StateReceiver.onReceive()", "[StateReceiver CALLUNHELD]");
			} else if (intent.getAction().equals("com.cienet.voip.unholdfail")) {
				onCallUnholdFailed(intent);
			} else if (intent.getAction().equals("com.cienet.voip.error")) {
				onCallError(intent);
			} else if (intent.getAction().equals("com.cienet.voip.conf.error")) {
				RCSToast.makeText(context, R.string.conf_calling_failed, 1).show();
			} else {
				if (intent.getAction().equals("com.cienet.voip.netquality")) {
					netQualityStatus(intent);
				}

				if (intent.getAction().equals("com.cienet.voip.timeoutNoSignal")) {
					onCbTimeoutNoSignal();
				}

				if (intent.getAction().equals("com.cienet.voip.conf.connected")) {
					onConfConnected();
				} else if (intent.getAction().equals("com.cienet.voip.conf.disconnected")) {
					onConfDisConnected(context);
				} else if (intent.getAction().equals("com.huawei.voip.mdfacpt")) {
					onCallCbModyed(intent);
				} else if (intent.getAction().equals("com.huawei.voip.termed")) {
					onCallTermed(intent);
				} else if (intent.getAction().equals("com.huawei.voip.redirect")) {
					finish();
				} else if (intent.getAction().equals("com.huawei.voip.rtpevent")) {
					onCallRtpEvent(intent);
				} else if (intent.getAction().equals("com.cienet.voip.conf.rmvVideoOk")) {
					onCallRmvVideoOk();
				} else if (intent.getAction().equals("com.cmi.voip.conf.addvideoreq")) {
					onSessUpdateRsp();
				}
			}
		}
	}

	/**
	 * Ends a session on request: resets the per-call fields, optionally removes its notification,
	 * logs it, ends it and unregisters it. The foreground screen is not redrawn here.
	 */
	@Override
	public void termFgCall(long dwSessid, boolean isNeedRmNotifi) {
		mSessId = -1;
		mNum = "";
		sessHasVideo = true;
		isGetNotification = false;
		
		if(isNeedRmNotifi){
			NotificationUtil.cancelCallNotification(dwSessid);
		}
		
		CallManager.getInstance().addCallLog(dwSessid);
		CallManager.getInstance().sessTerm(dwSessid, 0);
		CallStateManager.getInstance().unregisterCallById(dwSessid);
	}

	/**
	 * Slides the bottom bar down, shows the regular-call switcher when the panel switcher is
	 * hidden (or hides it when the keypad's switcher is showing), then slides the bar back up.
	 * hadToggled is set at once, before the animation ends.
	 */
	private void buttomToggle() {
		LoggerUtil.d("CALL", "CallActivity", "buttomToggle()", "[hadQosLow : "
				+ hadQosLow + "]");

		final Animation anim_down = AnimationUtils.loadAnimation(this,
				R.anim.dock_down);
		final Animation anim_up = AnimationUtils.loadAnimation(this, R.anim.dock_up);
		final ViewGroup vg = (ViewGroup) findViewById(R.id.bottom_container);

		AnimationListener animDownListener = new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (mPanelSwitcher.getVisibility() == View.GONE) {
					mRegularSwitcher.setVisibility(View.VISIBLE);
				} else {
					mRegularSwitcher.setVisibility(View.GONE);
				}
				vg.startAnimation(anim_up);
			}

		};
		anim_down.setAnimationListener(animDownListener);
		vg.clearAnimation();
		vg.startAnimation(anim_down);
		hadToggled = true;
	}

	/**
	 * Near the ear, the window goes fullscreen and a black overlay covers the screen; away from
	 * it, the overlay goes and the status bar returns.
	 */
	public void enableBlackScreen(boolean paramBoolean) {
		LoggerUtil.d("CALL", "CallActivity",
				"enableBlackScreen()", "[access enableBlackScreen paramBoolean= "
						+ paramBoolean + "]");

		final RelativeLayout blackScreen = (RelativeLayout) findViewById(R.id.blackScreen);
		if (paramBoolean) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			blackScreen.setVisibility(View.VISIBLE);
		} else {
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			blackScreen.setVisibility(View.GONE);
		}
	}

	/**
	 * In VOICE and VIDEO modes the speakerphone is set to the foreground call's stored speaker
	 * flag; other modes only log the state.
	 */
	public void validateSpeakerState(final CallScreenMode mode) {
		AudioManager mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		boolean flag = mAudioManager.isSpeakerphoneOn();
		LoggerUtil.d("CALL", "CallActivity", "validateSpeakerState()",
				"[before isSpeakerphoneOn:" + flag + "]");
		switch (mode) {
		case VOICE:
		case VIDEO:
			if (CallStateManager.getInstance().hasActiveFgCall()) {
				Call fgCall = CallStateManager.getInstance()
						.getFirstActiveFgCall();
				flag = fgCall.isSpeakerIsOn();
				CallUtil.setSpeakerphoneState(RCSApplication.getInstance().getApplicationContext(), flag);
			}
			break;
		default:
			break;
		}

		LoggerUtil.d("CALL", "CallActivity", "validateSpeakerState()",
				"[after isSpeakerphoneOn:" + mAudioManager.isSpeakerphoneOn() + "]");
		CallManager.getInstance().printCallVolume();
	}

	/**
	 * Returns true, meaning stop, only when no background, foreground or conference call remains;
	 * in that case it also closes the video screen and finishes. Any remaining call gives false so
	 * onCallTermed goes on.
	 */
	private boolean doCallTermFilter(long sessId) {
		boolean result = true;
		Call cachCall = CallStateManager.getInstance().getCallbySessId(sessId);
		if (!CallStateManager.getInstance().hasActiveBgCall()
				&& !CallStateManager.getInstance().hasActiveFgCall()
				&& !CallStateManager.getInstance()
						.hasActiveConference()) {
			if (mIsVideoCall) {
				mVideoInCallScreen.dismissVideoCallScreen(this);
			}
			finish();
			LoggerUtil.d("CALL", "CallActivity", "doCallTermFilter()", "[finish]");
		} else if (CallStateManager.getInstance().hasActiveBgCall()) {
			LoggerUtil.d("CALL", "CallActivity", "doCallTermFilter()",
					"[onCallTermed has Active BG Call!]");
			result = false;
		} else if (CallStateManager.getInstance().hasActiveFgCall()) {
			LoggerUtil.d("CALL", "CallActivity", "doCallTermFilter()",
					"[onCallTermed has Active FG Call!]");
			result = false;
		} else if (CallStateManager.getInstance()
				.hasActiveConference()) {
			LoggerUtil.d("CALL", "CallActivity", "doCallTermFilter()",
					"[onCallTermed has Active conference !]");
			result = false;
		} else if (cachCall == null) {
			LoggerUtil.d("CALL", "CallActivity", "doCallTermFilter()",
					"[cachCall is null]");
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * A call other than the background one ended while no foreground call was set: the background
	 * call is promoted. If that worked and no conference is active, the screen goes to voice mode
	 * and a promoted call held by this side (not by a circuit-switched call) is unheld. The end
	 * button comes back and the answer controls and photo are hidden.
	 */
	private void handleCallTermByBg() {
		long fgSessId = -1;
		Call fgCall = null;
		boolean succeed = CallStateManager.getInstance().updateBgCall2FgCall();
		if(succeed)	{
			fgCall = CallStateManager.getInstance().getFirstActiveFgCall();
			fgSessId = fgCall.getmSessionId();
		}
		
		if (!CallStateManager.getInstance().hasActiveConference()
				&& -1 != fgSessId) {
			setCallScreenMode(CallScreenMode.VOICE);
			if (mVoiceControlPanel != null) {
				mVoiceControlPanel.updateFunctionState(true);
			}
			updateScreen();

			if (CallManager.getInstance().hasHold(fgSessId)) {
				if (fgCall.ismIsHoldedbyCS() == false) {
					setHoldState();
				}
			}
		}

		findViewById(R.id.end_call).setVisibility(View.VISIBLE);
		if (isShowDialer) {
			mPanelSwitcher.setVisibility(View.VISIBLE);
		}
		if (mVoiceCallReceiverContainer != null) {
			mVoiceCallReceiverContainer.setVisibility(View.GONE);
		}
		mIncallContactContanier.setVisibility(View.GONE);
		mIncallContactFrame.setVisibility(View.GONE);
		LoggerUtil.d("CALL", "CallActivity", "handleCallTermByBg()",
				"[CallStateManager.getInstance():"
						+ CallStateManager.getInstance() + "]");
	}

	/**
	 * Another call ended while this foreground call stays. Video calls keep their screen;
	 * otherwise the mode becomes multi-call when a background call remains, or voice. A WAITING
	 * call shows the dialing text.
	 */
	private void handleCallTermByFg(Call fgCall) {
		if (fgCall.getmType() == CallType.VIDEO) {
			LoggerUtil.d("CALL", "CallActivity", "handleCallTermByFg()",
					"[fgCall.getmType():" + fgCall.getmType() + "]");
		} else if (CallStateManager.getInstance().hasActiveBgCall()
				&& CallStateManager.getInstance().hasActiveFgCall()) {
			setCallScreenMode(CallScreenMode.MANAGE_MULTICALL);
			if (mVoiceControlPanel != null) {
				mVoiceControlPanel.updateFunctionState(true);
			}
			LoggerUtil.d("CALL", "CallActivity", "handleCallTermByFg()",
					"StateReceiver CALLTERMED inner if2 CallStateManager.getInstance()"
							+ CallStateManager.getInstance());
		} else {
			setCallScreenMode(CallScreenMode.VOICE);
			LoggerUtil.d("CALL", "CallActivity", "handleCallTermByFg()",
					"[StateReceiver CALLTERMED inner if2 CallStateManager.getInstance():"
							+ CallStateManager.getInstance() + "]");
		}

		if (fgCall.getState() == State.WAITING) {
			mCallState.setText(R.string.call_process_status_dialing);
		}
		updateScreen();
	}

	/**
	 * Picks the reaction to a finished session. Example: foreground session 5, background 7,
	 * broadcast for 7: the foreground branch does not match 5, so handleCallTermByFg keeps session
	 * 5 on screen. The background branch is reached only with no foreground call. With no
	 * conference of any kind the screen finishes; otherwise it switches to conference management.
	 */
	private void handleCallTermByType(Call fgCall, long sessId, Call bgCall, Conference activeConference, Conference bgConference, Conference fgConference) {
		if (bgCall != null) {
			dismissMultiCallIncomingDialog();
		}
		if(CallStateManager.getInstance().hasThirdActiveCall()){
			dismissSecondCallIncomingDialog();
		}
		
		if (fgCall != null && sessId == fgCall.getmSessionId()) {
			CallStateManager.getInstance().unregisterCall(fgCall);
			incaseNeedProcessConference();
			incaseNeedProcessBgCall();
			LoggerUtil.d("CALL", "CallActivity", "handleCallTermByType()",
					"[StateReceiver CALLTERMED inner if1 CallStateManager.getInstance():"
							+ CallStateManager.getInstance() + "]");
		} else if (fgCall != null && sessId != fgCall.getmSessionId()
				&& fgCall.getmType() != CallType.CONFRENCE) {
			handleCallTermByFg(fgCall);
		} else if (bgCall != null && sessId != bgCall.getmSessionId()
				&& bgCall.getmType() != CallType.CONFRENCE) {
			handleCallTermByBg();
		} else if (activeConference == null && bgConference == null && fgConference == null) {
			mSessId = -1;
			mNum = "";
			sessHasVideo = true;
			isGetNotification = false;
			finish();
		} else {
			setCallScreenMode(CallScreenMode.MANAGE_CONFERENCE);
			updateScreen();
		}
	}

	/**
	 * Runs from the handler for an outgoing call when no conference is active. It dials, then
	 * builds a DIALING Call with the session id, type, start time and numbers and registers it.
	 * The panel switcher tag records the call type for the switcher logic, and voice calls get the
	 * switcher enabled at once.
	 */
	private void handleOutgoingCall() {
		LoggerUtil.d("CALL", "CallActivity", "handleOutgoingCall()",
				"[forTest]");
		forTest(getIntent());
		if (!CallStateManager.getInstance()
				.hasActiveConference()) {
			outgoingExecutor = new UpdateCalleeImageTask().execute(mNum);
			mCallState
					.setText(mIsVideoCall ? R.string.call_video_process_status_dialing
							: R.string.call_process_status_dialing);
			boolean payOrFree = getIntent().getBooleanExtra(
					"CALL_PAY_OR_FREE", false);
			String outgoingContactName = getIntent().getStringExtra(
					"OUTGOING_CONTACT_NAME");
			long outGoingSessId = checkCallUri(mNum, payOrFree);

			PresenceManager.getInstance().setCallingStatus(true, false);
			Call aCall = new Call(this);

			aCall.init(this);
			aCall.setmSessionId(outGoingSessId);
			aCall.onSessionCallInvoked();
			aCall.setState(State.DIALING);
			aCall.setOutgoingContactName(outgoingContactName);
			if (mIsVideoCall) {
				aCall.setmType(CallType.VIDEO);
				mPanelSwitcher.setTag(mPanelSwitcher.getId(), CallType.VIDEO);
			} else {
				aCall.setmType(CallType.AUDIO);
				mPanelSwitcher.setEnabled(true);
				mPanelSwitcher.setTag(mPanelSwitcher.getId(), CallType.AUDIO);
			}
			aCall.setStartTime(System.currentTimeMillis());
			aCall.setmCallNumber(ValidateUtil.getNumberStandard(mNum));
			aCall.setmPureNumber(mPureNum);
			aCall.setCallBack(this);
			boolean registered = CallStateManager.getInstance().registerCall(
					aCall);

			NotificationUtil.callingNotification(outGoingSessId, true);

			LoggerUtil.d("CALL", "CallActivity", "handleOutgoingCall()",
					"[outGoingSessId :" + outGoingSessId
							+ ",CallStateManager.getInstance():"
							+ CallStateManager.getInstance() + ",registered:"
							+ registered + "]");
			hideReceiveState();
			updateScreen();
			// Some devices, flagged in Const, keep the screen on while dialing;
			// releaseWakeLock(false) leaves their lock held.
			if (Const.isMB860OrG12) {
				LoggerUtil
						.d("CALL", "CallActivity", "handleOutgoingCall()",
								"current device is MB860 or G12, make sure screen on");
				makeSureScreenIsOn();
			}
			setUserInfo(outGoingSessId);
		}
	}

	/**
	 * Runs from the handler for an incoming call. The peer id array is filled by CallManager and
	 * slot 1 becomes the number. The call gets its type and callback, the answer layout and caller
	 * details are shown, the static URI fields are set by scheme, the photo loads in the
	 * background, and the keyguard is lifted and the screen woken.
	 */
	private void handleIncomingCall() {
		LoggerUtil.d("CALL", "CallActivity", "handleIncomingCall()",
				"[forTest]");
		forTest(getIntent());
		PresenceManager.getInstance().setCallingStatus(true, false);

		String[] peerInfo = {"",""};
		CallManager.getInstance().sessGetPeerId(mSessId, peerInfo);
		mNum = peerInfo[1];
		
		LoggerUtil.d("CALL", "CallActivity", "handleIncomingCall()",
				"[Incoming call sessGetPeerUri mSessId :" + mSessId
						+ ",sessGetPeerUri number:" + mNum + "]");

		mCallState
				.setText(mIsVideoCall ? R.string.call_video_process_status_incoming_call
						: R.string.call_process_status_incoming_call);
		Call icall = CallStateManager.getInstance().getCallbySessId(mSessId);
		if (icall != null) {
			if (mIsVideoCall) {
				icall.setmType(Call.CallType.VIDEO);
			} else {
				icall.setmType(Call.CallType.AUDIO);
			}
			icall.setCallBack(this);
		}
		NotificationUtil.callingNotification(mSessId,true);

		showReceiveState();
		setUserInfo(mSessId);

		if (!isGetNotification) {
			isGetNotification = false;
			LoggerUtil.d("CALL", "CallActivity",
					"handleIncomingCall()", "[MSG_CALL_INCOMING  isGetNotification :"
							+ isGetNotification  + ",mCallInFlag:" + mCallInFlag + "]");
		}

		if (mVoiceControlPanel != null) {
			mVoiceControlPanel.setVisibility(View.GONE);
		}

		if (null != peerInfo) {
			if (mNum.startsWith("sip:")) {
				telURI = "";
				sipURI = mNum;
				LoggerUtil.d("CALL", "CallActivity",
						"handleIncomingCall()", "[SIP_URI :" + mNum + "]");
			} else if (mNum.startsWith("tel:")) {
				telURI = mNum;
				sipURI = "";
				LoggerUtil.d("CALL", "CallActivity",
						"handleIncomingCall()", "[TEL_URI :" + mNum + "]");
			}
			incomingExecutor = new UpdateCalleeImageTask().execute(peerInfo[1]);
		}

		disableKeyguard();
		makeSureScreenIsOn();

	}

	/**
	 * Loads the callee photo off the UI thread: the number is taken from the URI, standardised and
	 * matched to a contact; its icon is used when it loads, otherwise the default incoming image.
	 * onPostExecute sets it on the photo view on the UI thread.
	 */
	private class UpdateCalleeImageTask extends
			AsyncTask<String, Void, Object> {

		@Override
		protected void onPostExecute(Object result) {
			if (result != null) {
				Drawable draw = (Drawable) result;
				mIncallContactContanier.setImageDrawable(draw);
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			String num = ValidateUtil.getNumberStandard(URIHelper.parseUriPhoneNumber(params[0]));
			ContactInfo mCurrContact = ContactManager.getInstance().getContactByPhone(num);
			Drawable drawable = null;
			if (mCurrContact != null && mCurrContact.getIconPath() != null) {
				try {
					drawable = UIUtity.getImage(mCurrContact.getIconPath());
				} catch (Exception e) {
					LoggerUtil.e("CALL", "CallActivity",
							"UpdateCalleeImageTask.doInBackground()",
							"[UpdateCalleeImageTask can't get setted customed user icon]");
				}
			}

			if (drawable != null) {
				LoggerUtil.d("CALL", "CallActivity",
						"UpdateCalleeImageTask.doInBackground()",
						"[ get customized drawable ]");

			} else {
				int headResId = R.drawable.defb_btn_incoming;
				Context cxt = ConfigurationManager.getInstance()
						.getContext();
				drawable = cxt.getResources().getDrawable(headResId);
				LoggerUtil.d("CALL", "CallActivity",
						"UpdateCalleeImageTask.doInBackground()",
						"[ get default drawable ]");
			}
			return drawable;
		}
	}

	/**
	 * With true the wake lock is always released; with false it is released except on the devices
	 * flagged in Const.
	 */
	private void releaseWakeLock(boolean isNeedReleaseAll) {
		if (isNeedReleaseAll || !Const.isMB860OrG12) {
			if (wakeLock != null) {
				if (wakeLock.isHeld()) {
					wakeLock.release();
				}
			}
		}
	}

	/**
	 * Cancels the callee image tasks that are still running.
	 */
	private void makesureStopAsycTask() {
		// Tasks never started are still null and skipped; cancel(true) also interrupts a running
		// background step.
		for (AsyncTask<?, ?, ?> task : new AsyncTask<?, ?, ?>[] { startExecutor,
				incomingExecutor, outgoingExecutor }) {
			if (task != null) {
				task.cancel(true);
			}
		}
	}

	/**
	 * Maps a button id to its action. Keypad buttons send tone codes 0 to 9, 10 for "*" and 11 for
	 * "#". Answer as video is ignored unless the network is not 2G and CallUtil.isPhysicalOK
	 * holds.
	 */
	private void handleOnClick(long sessionId, Call call, Conference fgConference,
			Conference activeConference, int id) {
		switch (id) {
		case R.id.reject_call:
			onRejectCallClick(sessionId, call);
			break;
		case R.id.end_call:
		case R.id.end_video_call:
			endCallOnClick(sessionId, call, fgConference, activeConference);
			break;
		case R.id.switch_to_regular_call:
			switch2RegularCall(sessionId, call);
			break;
		case R.id.call_btn_panel_switch:
			onPanelBtClick();
			break;
		case R.id.call_dialbutton1:
			onDialButtionClick("1", true, 1);
			break;
		case R.id.call_dialbutton2:
			onDialButtionClick("2", true, 2);
			break;
		case R.id.call_dialbutton3:
			onDialButtionClick("3", true, 3);
			break;
		case R.id.call_dialbutton4:
			onDialButtionClick("4", true, 4);
			break;
		case R.id.call_dialbutton5:
			onDialButtionClick("5", true, 5);
			break;
		case R.id.call_dialbutton6:
			onDialButtionClick("6", true, 6);
			break;
		case R.id.call_dialbutton7:
			onDialButtionClick("7", true, 7);
			break;
		case R.id.call_dialbutton8:
			onDialButtionClick("8", true, 8);
			break;
		case R.id.call_dialbutton9:
			onDialButtionClick("9", true, 9);
			break;
		case R.id.call_dialbutton10:
			onDialButtionClick("*", true, 10);
			break;
		case R.id.call_dialbutton0:
			onDialButtionClick("0", true, 0);
			break;
		case R.id.call_dialbutton11:
			onDialButtionClick("#", true, 11);
			break;
		case R.id.receive_as_voice:
			answerCall(sessionId, false);
			break;
		case R.id.receive_as_video:
			if (CallUtil.isNot2G() && CallUtil.isPhysicalOK()) {
				answerCall(sessionId, true);
			}
			break;
		default:
			break;

		}

	}

	/**
	 * Hands the call's number and session id to CallUtil.voCSCall to continue the call as a
	 * regular phone call.
	 */
	private void switch2RegularCall(long sessionId, Call call) {
		String callNumber = call.getmCallNumber();
		CallUtil.voCSCall(callNumber, this, sessionId);
	}

	/**
	 * Counterpart of the pause in onPause: only when video was paused and the foreground call is
	 * ACTIVE, the video is resumed and the local preview refreshed after
	 * REFRESG_LOCAL_SHOW_DELAY_MILLIS. Notifications are removed in every case.
	 */
	private void onResumeVideo() {
		if (mIsVideoCall && !mIsSwpFB && CallStateManager.getInstance() != null
				&& CallStateManager.getInstance().hasActiveFgCall()) {
			LoggerUtil.d("CALL", "CallActivity", "onResumeVideo()", "");
			if (CallStateManager.getInstance().getFirstActiveFgCall()
					.getState() == Call.State.ACTIVE) {
				final long id = CallStateManager.getInstance()
						.getFirstActiveFgCall().getmSessionId();
				Rect rect = new Rect();
				getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
				MtcCall.sessResumeVideo(id);
				LoggerUtil.d("CALL", "CallActivity", "onResumeVideo()", "[access sessResumeVideo]");
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mVideoInCallScreen != null) {
							mVideoInCallScreen.refreshLocalShowMode();
						}
					}
				}, REFRESG_LOCAL_SHOW_DELAY_MILLIS);
				NotificationUtil.callingNotification(id, false);
			}
			mIsSwpFB = true;
		}
		NotificationUtil.removeNotifications(getApplicationContext());
	}

	/**
	 * Redraws on resume. The control panel stays hidden while the caller photo shows, which means
	 * the answer layout is up. An open keypad keeps its switcher, and hides the panel for audio
	 * conference calls; otherwise the switcher is hidden outside VIDEO mode.
	 */
	private void onResumeScreen() {
		LoggerUtil.d("CALL", "CallActivity", "onResumeScreen()",
				"[CallScreenMode :" + mCallScreenMode + " isShowDialer:"
						+ isShowDialer + "]");
		if (mVoiceControlPanel != null
				&& mIncallContactContanier.getVisibility() == View.VISIBLE) {
			mVoiceControlPanel.setVisibility(View.GONE);
		}
		updateScreen();
		if (isShowDialer) {
			mPanelSwitcher.setVisibility(View.VISIBLE);

			if (CallStateManager.getInstance().hasActiveFgCall()
					&& (CallType.AUDIOCONF == CallStateManager
							.getInstance().getFirstActiveFgCall().getmType())) {

				if (isShowDialer) {
					if (mVoiceControlPanel != null) {
						mVoiceControlPanel.setVisibility(View.GONE);
					}
				}
			}
		} else {
			if (mCallScreenMode != CallScreenMode.VIDEO) {
				mPanelSwitcher.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Draws a single voice call: the panel is hidden while the call is still incoming and shown
	 * otherwise. A call that matches the call-state tag shows the hold text and the panel's hold
	 * and speaker state. An open keypad keeps the panel invisible.
	 */
	private void updateVoiceScreen(Call fgCall) {
		LoggerUtil.d("CALL", "CallActivity", "updateVoiceScreen()",
				"[fgCall:" + fgCall + "]");

		layoutCallOutTitle.setVisibility(View.VISIBLE);
		mManageMultiCallUtils.setPanelVisible(false);

		if (fgCall != null) {
			long lSessionId = fgCall.getmSessionId();

			if (State.INCOMING == fgCall.getState()) {
				if (mVoiceControlPanel != null) {
					mVoiceControlPanel.setVisibility(View.GONE);
				}
			} else {
				if (mVoiceControlPanel != null) {
					mVoiceControlPanel.setVisibility(View.VISIBLE);
					hideReceiveState();

				}
			}

			setUserInfo(lSessionId);
			Call iFgCall = (Call) mCallState.getTag();
			
			if (CallStateManager.isSameCall(fgCall, iFgCall)) {
				mCallState.setText(R.string.call_process_status_hold);
				if (mVoiceControlPanel != null) {
					mVoiceControlPanel
							.upHoldState(CallStateManager.getInstance()
									.hasHoldCall());
					mVoiceControlPanel.updateSpeakerState(mCallScreenMode);
				}
			}
		}
		if (layoutCallDialer != null
				&& layoutCallDialer.getVisibility() == View.VISIBLE) {
			if (mVoiceControlPanel != null) {
				mVoiceControlPanel.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Draws the video header for the foreground call and shows the hold text when it matches the
	 * call-state tag.
	 */
	private void updateVideoScreen(Call fgCall) {
		LoggerUtil.d("CALL", "CallActivity", "updateVideoScreen()",
				"[fgCall:" + fgCall + "]");
		layoutCallOutTitle.setVisibility(View.VISIBLE);
		mManageMultiCallUtils.setPanelVisible(false);
		findViewById(R.id.end_call).setVisibility(View.VISIBLE);
		mPanelSwitcher.setVisibility(View.GONE);

		if (fgCall != null) {
			long lSessionId = fgCall.getmSessionId();
				setUserInfo(lSessionId);
			Call iFgCall = (Call) mCallState.getTag();
			if (CallStateManager.isSameCall(fgCall, iFgCall)) {
				mCallState.setText(R.string.call_process_status_hold);
				if (mVoiceControlPanel != null) {
					mVoiceControlPanel.upHoldState(CallManager
							.getInstance().hasHold(lSessionId));
				}
			}
		}
	}

	/**
	 * Shows the conference title and hides both management panels.
	 */
	private void updateConferenceScreen() {
		hideReceiveState();
		layoutCallOutTitle.setVisibility(View.VISIBLE);
		mUserName.setText(R.string.conf_State);

		mManageConferenceUtils.setPanelVisible(false);
		mManageMultiCallUtils.setPanelVisible(false);
	}

	/**
	 * With a third call waiting, the multi-call panel is hidden so the single-call header and
	 * answer controls show; otherwise the panel replaces the header.
	 */
	private void updateMultiCallScreen() {
		if(!CallStateManager.getInstance().hasThirdActiveCall()){
			hideReceiveState();
			layoutCallOutTitle.setVisibility(View.GONE);
			mManageMultiCallUtils.updateState(CallStateManager
					.getInstance());
			mManageMultiCallUtils.setPanelVisible(true);
		}else{
			layoutCallOutTitle.setVisibility(View.VISIBLE);
			mManageMultiCallUtils.setPanelVisible(false);
		}
	}
	
	/**
	 * Marks the screen and the foreground call as VIDEO and leaves the answer layout.
	 */
	private void onCallTalkingVideoCall() {
		mPanelSwitcher.setTag(mPanelSwitcher.getId(),Call.CallType.VIDEO);
		hideReceiveState();

		setCallScreenMode(CallScreenMode.VIDEO);

		if (CallStateManager.getInstance().hasActiveFgCall()) {
			CallStateManager.getInstance().getFirstActiveFgCall().setmType(Call.CallType.VIDEO);
		}
	}
	
	/**
	 * Sets the talking voice layout: the video answer view is hidden and the switcher tag and
	 * foreground call become AUDIO. Both a foreground and a background call give multi-call mode.
	 * A call requested as video ends in voice mode with the video flag cleared. Free outgoing
	 * calls show the free label.
	 */
	private void onCallTalkingVoiceCall() {
		if (videoCallReceiver != null) {
			if (videoCallReceiver.getVisibility() == View.VISIBLE) {
				videoCallReceiver.setVisibility(View.INVISIBLE);
			}
		}

		mPanelSwitcher.setTag(mPanelSwitcher.getId(), Call.CallType.AUDIO);
		if(CallStateManager.getInstance().hasActiveFgCall()){
			CallStateManager.getInstance().getFirstActiveFgCall().setmType(Call.CallType.AUDIO);
		}
		
		hideReceiveState();
		if (layoutCallDialer != null) {
			if (layoutCallDialer.getVisibility() == View.VISIBLE) {
				if (mVoiceControlPanel != null) {
					mVoiceControlPanel.setVisibility(View.INVISIBLE);
				}
			}
		}
		if (isShowDialer) {
			mPanelSwitcher.setVisibility(View.VISIBLE);
		}
		
		mPanelSwitcher.setTag(mPanelSwitcher.getId(), Call.CallType.AUDIO);
		callDialerNum = (EditText) findViewById(R.id.call_dialer_num);		
		LoggerUtil.d("CALL", "CallActivity", "onCallTalkingVoiceCall()",	"[CallStateManager.getInstance().hasActiveFgCall :"+ CallStateManager.getInstance().hasActiveFgCall() + " CallStateManager.getInstance().hasActiveBgCall():"+ CallStateManager.getInstance().hasActiveBgCall() + "]");

		if (CallStateManager.getInstance().hasActiveFgCall()
				&& CallStateManager.getInstance().hasActiveBgCall()) {
			setCallScreenMode(CallScreenMode.MANAGE_MULTICALL);
			updateScreen();
		}

		if (mIsVideoCallTemp) {
			setCallScreenMode(CallScreenMode.VOICE);
			updateVideoCallTag(false);
		}

		if (!isPayCall) {
        	if (CallStateManager.getInstance().hasActiveFgCall() && !CallStateManager.getInstance().getFirstActiveFgCall().isCallIncoming()) {
        		mCallAccountMoney.setText(R.string.call_jego_free);
			}
		}
	}
	
	/**
	 * Offers two choices when a call arrives while another is in the background: choice 0 holds
	 * the background call and answers the new one; choice 1 ends the background call and answers
	 * the new one. Either way the dialog is dismissed and the in-call layout returns.
	 */
	private void showMultiCallIncomingDialog(final long sessionId) {
		final Call fgCall = CallStateManager.getInstance().getFirstActiveFgCall();
		final Call bgCall = CallStateManager.getInstance()
				.getFirstActiveBgCall();

		String bgCallNumber = "";
		if (bgCall != null) {
			bgCallNumber = CallManager.getInstance().getCallerDispName(bgCall.getmSessionId());
		}

		if (mMultiCallIncomingDialog == null) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(CallActivity.this);
			String puttingCall = getResources().getString(R.string.putting_fg_call_on_hold, bgCallNumber);
			String endingCall = getResources().getString(R.string.ending_call_with, bgCallNumber);
			final String[] items = { puttingCall, endingCall };
			builder.setItems(items, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						puttingBgCallOnHold();
						break;
					case 1:
						endCallWithBgCall(bgCall, fgCall);
						break;
					default:
						break;
					}
					dismissMultiCallIncomingDialog();
					hideReceiveState();
				}
			});
			builder.setTitle(R.string.accept_call_after);
			mMultiCallIncomingDialog = builder.create();
		}
		if (mMultiCallIncomingDialog != null
				&& mMultiCallIncomingDialog.isShowing()) {
			mMultiCallIncomingDialog.dismiss();
		}
		if (mMultiCallIncomingDialog != null) {
			mMultiCallIncomingDialog.show();
		}
	}

	/**
	 * Offers two choices when a third call arrives: end the foreground call or end the background
	 * call, then take the third. Nothing is shown when no third call exists.
	 */
	private void showThirdCallIncomingDialog(final long sessionId) {
		final Call fgCall = CallStateManager.getInstance().getFirstActiveFgCall();
		Call bgCall = CallStateManager.getInstance().getFirstActiveBgCall();
		Call thirdCall = CallStateManager.getInstance().getThirdActiveCall();

		String fgCallNumber = "";
		String bgCallNumber = "";
		if(fgCall!=null){
			fgCallNumber = CallManager.getInstance().getCallerDispName(fgCall.getmSessionId());
		}
		
		if (bgCall != null) {
			bgCallNumber = CallManager.getInstance().getCallerDispName(bgCall.getmSessionId());
		}
		if(thirdCall!=null){
			final long thirdSessId = thirdCall.getmSessionId();
			if (mSecondCallIncomingDialog == null) {
				final AlertDialog.Builder builder = new AlertDialog.Builder(CallActivity.this);
				String puttingCall = getResources().getString(R.string.ending_call_with, fgCallNumber);
				String endingCall = getResources().getString(R.string.ending_call_with, bgCallNumber);
				final String[] items = { puttingCall, endingCall };
				builder.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							endingFgCall(thirdSessId);
							break;
						case 1:
							endingBgCall(thirdSessId, fgCall);
							break;
						default:
							break;
						}
						dismissSecondCallIncomingDialog();
						hideReceiveState();
					}

				});
				builder.setTitle(R.string.accept_call_after);
				mSecondCallIncomingDialog = builder.create();
			}
			if (mSecondCallIncomingDialog != null
					&& mSecondCallIncomingDialog.isShowing()) {
				mSecondCallIncomingDialog.dismiss();
			}
			if (mSecondCallIncomingDialog != null) {
				mSecondCallIncomingDialog.show();
			}
		}
	}

	/**
	 * Nulled after dismissing so the next show rebuilds it with the current call names.
	 */
	private void dismissMultiCallIncomingDialog() {
		if (mMultiCallIncomingDialog != null) {
			mMultiCallIncomingDialog.dismiss();
			mMultiCallIncomingDialog = null;
		}
	}

	private void dismissSecondCallIncomingDialog() {
		if (mSecondCallIncomingDialog != null) {
			mSecondCallIncomingDialog.dismiss();
			mSecondCallIncomingDialog = null;
		}
	}

	/**
	 * A background call that is talking and already held lets the new foreground call be answered
	 * straight away; one that is talking but not held is held first, and CheckAndholdBgCall
	 * answers after the hold succeeds. Other background states do nothing.
	 */
	private void puttingBgCallOnHold() {
		Call bgCall = CallStateManager.getInstance().getFirstActiveBgCall();
		if (CallManager.getInstance().hasTalk(bgCall.getmSessionId())
				&& CallManager.getInstance().hasHold(bgCall.getmSessionId())) {
			if (CallStateManager.getInstance().hasActiveFgCall()) {
				long fgSessId = CallStateManager.getInstance()
						.getFgCallSessId();
				CallManager.getInstance().sessAnswer(fgSessId, 0, true, false);
			}
		} else if (CallManager.getInstance().hasTalk(bgCall.getmSessionId())
				&& !CallManager.getInstance().hasHold(bgCall.getmSessionId())) {
			checkAndholdBgCall();
		}
	}

	/**
	 * Ends the foreground call and takes the third: log and unregister the old call, promote the
	 * third into the foreground slot, end the old session, answer the third, mark it WAITING and
	 * show multi-call mode. It does nothing if the foreground call is IDLE or has no session id.
	 */
	private void endingFgCall(long thirdSessId) {
		LoggerUtil.d("CALL", "CallActivity", "endingFgCall()",
				"[thirdSessId:" + thirdSessId + "]");
		if (CallStateManager.getInstance().hasActiveFgCall()) {
			Call fgCall = CallStateManager.getInstance()
					.getFirstActiveFgCall();
			if (State.IDLE != fgCall.getState()
					&& -1 != fgCall.getmSessionId()) {
				long fgCallSessionId = fgCall.getmSessionId();
				CallManager.getInstance().addCallLog(fgCallSessionId);
				CallStateManager.getInstance().unregisterCall(fgCall);
				CallStateManager.getInstance().updateThirdCall2FgCall(true);
				CallManager.getInstance().sessTerm(fgCallSessionId, 0);
				CallManager.getInstance().sessAnswer(thirdSessId, 0, true, false);
				CallStateManager.getInstance().getFirstActiveFgCall().setState(State.WAITING);
				setCallScreenMode(CallScreenMode.MANAGE_MULTICALL);
			}
		}

	}

	/**
	 * Ends the background call and takes the third: the third is promoted, the old background
	 * session ended and the foreground call held. EndingBgCallHoldFg answers the third once the
	 * hold succeeds.
	 */
	private void endingBgCall(long thirdSessId, Call fgCall) {
		LoggerUtil.d("CALL", "CallActivity", "endingBgCall()",
				"[thirdSessId:" + thirdSessId + ",fgCall" + fgCall + "]");
		if (CallStateManager.getInstance().hasActiveBgCall()) {
			Call bgCall = CallStateManager.getInstance()
					.getFirstActiveBgCall();
			if (State.IDLE != bgCall.getState()
					&& -1 != bgCall.getmSessionId()) {
				long bgCallSessionId = bgCall.getmSessionId();
				CallManager.getInstance().addCallLog(bgCallSessionId);
				CallStateManager.getInstance().unregisterCall(bgCall);
				CallStateManager.getInstance().updateThirdCall2FgCall(false);
				CallManager.getInstance().sessTerm(bgCallSessionId, 0);

				if (CallManager.getInstance().sessHold(fgCall.getmSessionId()) == 0) {
					CallStateManager.getInstance().getActiveFgCall().setState(State.WAITING);
					updateScreen();
				}
				new EndingBgCallHoldFg(fgCall, thirdSessId, med);
			}
		}
	}

	/**
	 * Ends the background call, switching the speaker off when another background call remains,
	 * then answers the foreground call and returns to voice mode.
	 */
	private void endCallWithBgCall(Call bgCall, Call fgCall) {
		LoggerUtil.d("CALL", "CallActivity", "endCallWithBgCall()",	"[bgCall:" + bgCall + ",fgCall" + fgCall + "]");
		if (bgCall != null) {
			long bgCallSesssId = bgCall.getmSessionId();
			CallManager.getInstance().sessTerm(bgCallSesssId, 1L);
			mSessId = -1;
			mNum = "";
			sessHasVideo = true;
			if (CallStateManager.getInstance().hasActiveBgCall()) {
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				audioManager.setSpeakerphoneOn(false);
				if (mVoiceControlPanel != null) {
					mVoiceControlPanel.mTextSpeaker.setTag(false);
				}
			}
			CallManager.getInstance().addCallLog(bgCallSesssId);
			CallStateManager.getInstance().unregisterCall(bgCall);
		}
		if (fgCall != null) {
			CallManager.getInstance().sessAnswer(fgCall.getmSessionId(), 0, true, false);
			setCallScreenMode(CallScreenMode.VOICE);
			hideReceiveState();
		}
	}

	/**
	 * True only when both the foreground and background calls are HOLDING and this side started
	 * the merge.
	 */
	private boolean canBeSetupConf() {
		Call fgCall = CallStateManager.getInstance().getFirstActiveFgCall();
		Call bgCall = CallStateManager.getInstance().getFirstActiveBgCall();
		if (bgCall != null && fgCall != null
				&& bgCall.getState() == State.HOLDING
				&& fgCall.getState() == State.HOLDING) {
			if (CallStateManager.getInstance().isConfCaller()) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * After a failed hold, re-enables the panel, redraws, and if a merge was underway restores
	 * swap and merge and clears the conference-caller flag.
	 */
	private void restorePanelAfterHoldFailed() {
		LoggerUtil.d("CALL", "CallActivity",
				"restorePanelAfterHoldFailed()", "[]");
		if (mVoiceControlPanel != null) {
			mVoiceControlPanel.updateFunctionState(true);
			updateScreen();
			if (CallStateManager.getInstance().isConfCaller()) {
				mVoiceControlPanel.updateMergeContainerState(true);
				mVoiceControlPanel.updateSwapContainerState(true);
				CallStateManager.getInstance().setConfCaller(false);
			}
		}
	}
	
	/**
	 * Once video has been removed, the flag stays false: after onCallRmvVideoOk,
	 * updateVideoCallTag(true) still leaves mIsVideoCall false. onSessUpdateRsp clears
	 * mIsVideo2Audio first so its own call sets true.
	 */
	private void updateVideoCallTag(boolean value){
		if(mIsVideo2Audio){
			mIsVideoCall = false;
		} else {
			mIsVideoCall = value;
		}
	}
	
	/**
	 * Shows both ring views and starts the loop unless it is already running.
	 */
	private void startAnimation() {
		if (!mIsPlayingAnim) {
			mIncallAnimView1.setVisibility(View.VISIBLE);
			mIncallAnimView2.setVisibility(View.VISIBLE);
			mIsPlayingAnim = true;
			playAnimation();
		}
	}
	
	/**
	 * Starts the first ring, then the second 300 ms later; the second's end listener calls this
	 * again, so the rings repeat until mIsPlayingAnim is cleared.
	 */
	private void playAnimation() {
        if (mIsPlayingAnim)
        {
            mIncallAnimView1.startAnimation(mIncallAnim1);
            new Handler().postDelayed(new Runnable() {
                 @Override
                 public void run() {  
                	 mIncallAnimView2.startAnimation(mIncallAnim2);
                 }
            }, 300);

        }
    }

	/**
	 * Stops and hides both ring views; does nothing if the loop is not running.
	 */
	private void endAnimation() {
		if (mIsPlayingAnim) {
			mIsPlayingAnim = false;
			mIncallAnimView1.clearAnimation();
			mIncallAnimView2.clearAnimation();
			mIncallAnimView1.setVisibility(View.GONE);
			mIncallAnimView2.setVisibility(View.GONE);
		}

	}
	
	/**
	 * The answer-as-voice button on the video answer screen is usable only when the in-domain
	 * call-in capability is present.
	 */
	private void videoRestricAnswerAsAudio() {
		boolean hasFreeCall = AbilityManager.isHaveRcsModuleService(Const.RCS_IN_DOMAIN_CALLIN);
		if (hasFreeCall) {
			videoCallReceiver.findViewById(R.id.receive_as_voice)
					.setEnabled(true);
			videoCallReceiver.findViewById(R.id.receive_as_voice)
					.setClickable(true);
		} else {
			videoCallReceiver.findViewById(R.id.receive_as_voice).setEnabled(
					false);
			videoCallReceiver.findViewById(R.id.receive_as_voice)
					.setClickable(false);
		}
	}

	/**
	 * A non-zero state extra means a headset is plugged in. For an audio foreground call the panel
	 * updates its speaker state; for a video call the audio route changes.
	 */
	private class HeadsetStateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isplugined = false;
			if (intent.getAction().equals(Intent.ACTION_HEADSET_PLUG)) {
				int state = intent.getIntExtra("state", 0);
				if (state != 0) {
					isplugined = true;
				}
				LoggerUtil.d("CALL", "CallActivity",
						"HeadsetStateReceiver.onReceive()",
						"[EVENT_HEADSET_PLUG_STATE_CHANGED state:" + isplugined + "]");

				CallManager.getInstance().printCallVolume();

				if (CallStateManager.getInstance().hasActiveFgCall()) {
					Call call = CallStateManager.getInstance().getFirstActiveFgCall();
					if (CallType.AUDIO == call.getmType()) {
						if (mVoiceControlPanel != null) {
							mVoiceControlPanel.updateSpeakerState(CallScreenMode.VOICE, isplugined);
						}
					}else if(CallType.VIDEO == call.getmType()) {
						setAudioRoute(isplugined);
					}
				}
			}
		}
	}

	/**
	 * One device model switches the route through CallManager.audioSetRoute; others set the
	 * speakerphone to the opposite of the plug state, so plugging in a headset turns the speaker
	 * off.
	 */
	private void setAudioRoute(boolean isplugined) {
		if (android.os.Build.MODEL.toUpperCase().contains("HUAWEI P6")) {
			if (isplugined) {
				CallManager.audioSetRoute(AUDIO_DEFAULT);
			} else {
				CallManager.audioSetRoute(AUDIO_HANDFREE);
			}
		} else {
			CallUtil.setSpeakerphoneState(getApplicationContext(), !isplugined);
		}
	}

	/**
	 * Holds five text views for send and receive bit rate, jitter, loss and delay.
	 */
	class VoiceCallQosInfo {
		TextView qosSendBitRate;
		TextView qosRecvBitRate;
		TextView qosJitter;
		TextView qosLost;
		TextView qosDelay;
	}

	/**
	 * Screen layouts chosen by setCallScreenMode; UNDEFINED is the state before any call flow has
	 * set one.
	 */
	public enum CallScreenMode {
		UNDEFINED, VOICE, VOICE_INCONFERENCE, VIDEO, VIDEO_INCOMING, MANAGE_MULTICALL, MANAGE_CONFERENCE
	}

	/**
	 * Sets the audio route from the Call in a VALIDATE_AUDIO_ROUTE message: speaker on gives
	 * AUDIO_HANDFREE, off gives AUDIO_DEFAULT; other messages and missing objects are ignored.
	 */
	Handler talkingAudioRouteUpdate = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			LoggerUtil.d("CALL", "CallActivity",
					"talkingAudioRouteUpdate.handleMessage()", "[msg:" + msg
							+ "]");
			switch (msg.what) {
			case VALIDATE_AUDIO_ROUTE:
				if (msg.obj != null) {
					if (msg.obj instanceof Call) {
						Call call = (Call) msg.obj;
						boolean ret = call.isSpeakerIsOn();
						if (ret) {
							CallManager.audioSetRoute(AUDIO_HANDFREE);
						} else {
							CallManager.audioSetRoute(AUDIO_DEFAULT);
						}
					}
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Result handler for holding the foreground call. It registers with the mediator on
	 * construction and unregisters after either outcome. It remembers whether the hold came from
	 * the hold button or is making room for a new incoming or outgoing call.
	 */
	class CheckAndholdFgCall implements IHoldUnHoldMediator.HoldCallActionCb {
		IHoldUnHoldMediator mMed;
		Call mActiveFgCall;
		boolean mIsIncoming;
		boolean mIsOutgoing;
		boolean mHoldClicked;

		CheckAndholdFgCall(IHoldUnHoldMediator m) {
			mMed = m;
			mMed.registerHoldCallActionCb(this);
		}

		public CheckAndholdFgCall(Call call, boolean isIncoming,
				boolean isOutgoing, boolean holdClicked,
				IHoldUnHoldMediator mediator) {
			mMed = mediator;
			mActiveFgCall = call;
			mIsIncoming = isIncoming;
			mIsOutgoing = isOutgoing;
			mHoldClicked = holdClicked;
			mMed.registerHoldCallActionCb(this);
		}

		/**
		 * When the hold was making room for a new call, a recorded failure restores the panel and
		 * the foreground call is ended; a failed hold from the button only clears the flag.
		 */
		@Override
		public void holdCallFailed() {
			if (!mHoldClicked) {
				if (mFgCallHoldFailed) {
					mFgCallHoldFailed = false;
					if (mVoiceControlPanel != null) {
						mVoiceControlPanel.updateFunctionState(true);
						updateScreen();
					}
				}
			}
			if (mHoldClicked) {
				if (mFgCallHoldFailed) {
					mFgCallHoldFailed = false;
				}
			}
			med.unRegHoldCallActionCb();
			if (!mHoldClicked) {
				long sessionId = mActiveFgCall.getmSessionId();
				CallManager.getInstance().sessTerm(sessionId, 0);
			}
		}

		/**
		 * Acts only if onCallHoldOk has already marked the call HOLDING. It then posts the waiting
		 * outgoing or incoming setup, switches to multi-call mode for those, updates the hold
		 * button and pauses video in VIDEO mode.
		 */
		@Override
		public void holdCallOk() {
			if (State.HOLDING == mActiveFgCall.getState()) {
				if (mVoiceControlPanel != null) {
					mVoiceControlPanel.mTextHold.setTag(true);
				}
				if (!mHoldClicked) {
					setCallScreenMode(CallScreenMode.MANAGE_MULTICALL);
				}
				if (mIsOutgoing) {
					handler.sendEmptyMessage(MSG_CALL_OUTGOING);
				}
				if (mIsIncoming) {
					handler.sendEmptyMessage(MSG_CALL_INCOMING);
				}
				if (mHoldClicked) {
					if (mVoiceControlPanel != null) {
						mVoiceControlPanel.upHoldState(true);
					}
				}
				if (mCallScreenMode == CallScreenMode.VIDEO
						&& mVideoInCallScreen != null) {
					mVideoInCallScreen.holdPauseVideo();
				}
			}
			med.unRegHoldCallActionCb();
		}
	}

	/**
	 * Result handler for holding the background call. On failure the background session is ended,
	 * with a toast if the flag is still set after the foreground-call case. On success the
	 * foreground call is answered in multi-call mode.
	 */
	class CheckAndholdBgCall implements IHoldUnHoldMediator.HoldCallActionCb {
		IHoldUnHoldMediator mMed;
		Call mActiveBgCall;

		CheckAndholdBgCall(Call call, IHoldUnHoldMediator m) {
			mMed = m;
			mActiveBgCall = call;
			mMed.registerHoldCallActionCb(this);
		}

		@Override
		public void holdCallFailed() {
			if (CallStateManager.getInstance().hasActiveFgCall()) {
				if (mBgCallHoldFailed) {
					mBgCallHoldFailed = false;
					if (mVoiceControlPanel != null) {
						mVoiceControlPanel.updateFunctionState(true);
					}
					updateScreen();
				}
			}
			if (mBgCallHoldFailed) {
				RCSToast.makeText(CallActivity.this,
						R.string.call_toast_status_call_hold_failed,
						1).show();
				mBgCallHoldFailed = false;
			}
			mMed.unRegHoldCallActionCb();
			long sessionId = mActiveBgCall.getmSessionId();
			CallManager.getInstance().sessTerm(sessionId, 0);
		}

		@Override
		public void holdCallOk() {
			if (State.HOLDING == mActiveBgCall.getState()) {
				setCallScreenMode(CallScreenMode.MANAGE_MULTICALL);
				if (mVoiceControlPanel != null) {
					mVoiceControlPanel.updateFunctionState(true);
					mVoiceControlPanel.upHoldState(true);
					if (mIncallContactContanier.getVisibility() == View.VISIBLE) {
						mVoiceControlPanel.setVisibility(View.GONE);
					}
				}
				layoutCallOutTitle.setVisibility(View.GONE);
				if(CallStateManager.getInstance().hasActiveFgCall()){
					long fgSessId = CallStateManager.getInstance()
							.getFgCallSessId();
					CallManager.getInstance().sessAnswer(fgSessId, 0, true, false);
				}
				updateScreen();
			}
			mMed.unRegHoldCallActionCb();
		}
	}

	/**
	 * Result handler for holding a conference: success sets the panel's hold tag and, for a button
	 * hold, its hold state; a button hold that failed shows a toast.
	 */
	class HoldConference implements IHoldUnHoldMediator.HoldConfActionCb {
		IHoldUnHoldMediator mMed;
		Conference mConf;
		boolean misHoldClicked;

		HoldConference(boolean isHoldClicked, Conference conf,
				IHoldUnHoldMediator m) {
			mMed = m;
			mConf = conf;
			misHoldClicked = isHoldClicked;
			mMed.registerHoldConfActionCb(this);
		}

		@Override
		public void holdConfFailed() {
			if (misHoldClicked && mConfHoldFailed) {
				RCSToast.makeText(CallActivity.this, R.string.call_toast_status_call_hold_failed, 1).show();
				mFgCallHoldFailed = false;
			}
			mMed.unRegHoldConfActionCb();
		}

		@Override
		public void holdConfOk() {
			if (mVoiceControlPanel != null) {
				mVoiceControlPanel.mTextHold.setTag(true);
			}
			if (misHoldClicked) {
				if (mVoiceControlPanel != null) {
					mVoiceControlPanel.upHoldState(true);
				}
			}
			mMed.unRegHoldConfActionCb();
		}
	}

	/**
	 * Result handler for unholding the foreground call: success clears the hold state and resumes
	 * paused video in VIDEO mode; failure shows a toast when the failure flag is set.
	 */
	class UnHoldFgCall implements IHoldUnHoldMediator.UnHoldCallActionCb {
		IHoldUnHoldMediator mMed;

		UnHoldFgCall(IHoldUnHoldMediator m) {
			mMed = m;
			med.registerUnHoldCallActionCb(this);
		}

		@Override
		public void unHoldCallFailed() {
			if (mFgCallUnHoldFailed) {
				RCSToast.makeText(CallActivity.this,
						R.string.call_toast_status_call_unhold_failed,
						1).show();
			}
			mMed.unRegUnHoldCallActionCb();
		}

		@Override
		public void unHoldCallOk() {
			if (mVoiceControlPanel != null) {
				mVoiceControlPanel.upHoldState(false);
			}
			if (CallStateManager.getInstance().hasActiveFgCall()) {
				Call activeFgCall = CallStateManager.getInstance()
						.getFirstActiveFgCall();
				if (mCallScreenMode == CallScreenMode.VIDEO
						&& mVideoInCallScreen != null) {
					mVideoInCallScreen.unholdResumeVideo(activeFgCall
							.getmSessionId());
				}
			}
			mMed.unRegUnHoldCallActionCb();
		}
	}

	/**
	 * Result handler for unholding a conference: success clears the panel's hold state; failure
	 * shows a toast when mFgCallUnHoldFailed is set.
	 */
	class UnHoldConference implements IHoldUnHoldMediator.UnHoldConfActionCb {
		IHoldUnHoldMediator mMed;

		UnHoldConference(IHoldUnHoldMediator m) {
			mMed = m;
			mMed.registerUnHoldConfActionCb(this);
		}

		@Override
		public void unHoldConfFailed() {
			if (mFgCallUnHoldFailed) {
				RCSToast.makeText(CallActivity.this, R.string.call_toast_status_call_unhold_failed, 1).show();
			}
			mMed.unRegUnHoldConfActionCb();
		}

		@Override
		public void unHoldConfOk() {
			if (mVoiceControlPanel != null) {
				mVoiceControlPanel.upHoldState(false);
			}
			mMed.unRegUnHoldConfActionCb();
		}
	}

	/**
	 * Handlers for the remote side holding and releasing this call: they pause or resume the video
	 * in VIDEO mode and then unregister.
	 */
	class HeldCall implements IHoldUnHoldMediator.HeldCallActionCb {
		IHoldUnHoldMediator mMed;

		HeldCall(IHoldUnHoldMediator m) {
			mMed = m;
			med.registerHeldCallActionCb(this);
		}

		@Override
		public void onHeldCall() {
			if (mCallScreenMode == CallScreenMode.VIDEO
					&& mVideoInCallScreen != null) {
				mVideoInCallScreen.holdPauseVideo();
			}
			med.unRegHeldCallActionCb();
		}
	}

	class UnHeldCall implements IHoldUnHoldMediator.UnHeldCallActionCb {
		IHoldUnHoldMediator mMed;

		UnHeldCall(IHoldUnHoldMediator m) {
			mMed = m;
			med.registerUnHeldCallActionCb(this);
		}

		@Override
		public void onUnHeldCall() {
			if (CallStateManager.getInstance().hasActiveFgCall()) {
				Call activeFgCall = CallStateManager.getInstance()
						.getFirstActiveFgCall();
				if (mCallScreenMode == CallScreenMode.VIDEO
						&& mVideoInCallScreen != null) {
					mVideoInCallScreen.unholdResumeVideo(activeFgCall
							.getmSessionId());
				}
			}
			mMed.unRegHeldCallActionCb();
		}
	}

	/**
	 * Result handler for holding the foreground call while ending the background one: success
	 * answers the third call in multi-call mode. A failure with the flag set returns to voice
	 * mode; without it the foreground call is ended.
	 */
	class EndingBgCallHoldFg implements IHoldUnHoldMediator.HoldCallActionCb {
		IHoldUnHoldMediator mMed;
		Call mActiveFgCall;
		long mThirdSessId;

		EndingBgCallHoldFg(Call activeFgCall, long thirdSessId,
				IHoldUnHoldMediator m) {
			mMed = m;
			mActiveFgCall = activeFgCall;
			mThirdSessId = thirdSessId;
			mMed.registerHoldCallActionCb(this);
		}

		@Override
		public void holdCallFailed() {
			if (mFgCallHoldFailed) {
				mFgCallHoldFailed = false;
				setCallScreenMode(CallScreenMode.VOICE);
				mVoiceControlPanel.updateFunctionState(true);
				updateScreen();
			} else {
				mMed.unRegHoldCallActionCb();
				long sessionId = mActiveFgCall.getmSessionId();
				CallManager.getInstance().sessTerm(sessionId, 0);
			}
		}

		@Override
		public void holdCallOk() {
			if (State.HOLDING == mActiveFgCall.getState()) {
				CallManager.getInstance().sessAnswer(mThirdSessId, 0, true, false);
				setCallScreenMode(CallScreenMode.MANAGE_MULTICALL);
				updateScreen();
			}
			mMed.unRegHoldCallActionCb();
		}
	}
	
	/**
	 * Runs the deferred incoming and outgoing setup on the main thread. After an outgoing setup,
	 * CallStateManager.mediatCompleted is called.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_CALL_OUTGOING:
				handleOutgoingCall();
				CallStateManager.getInstance().mediatCompleted();
				break;
			case MSG_CALL_INCOMING:
				handleIncomingCall();
				break;
			default:
				super.handleMessage(msg);
				break;
			}
		}
	};
	
}
