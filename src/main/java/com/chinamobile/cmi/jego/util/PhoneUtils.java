/*
 * Holds the call layer's shared constants and a set of static call helpers. The constants are
 * broadcast action strings, SIP-style status codes and reason phrases, tone-type codes and
 * timings. The helpers map a termination reason to a tone type or a yes/no check. They set
 * speaker, mute and hold state through AudioManager and the CallManager singleton, build looping
 * MediaPlayer ringtones from assets or raw resources, and resolve a peer number to a display name.
 * The only mutable state is sIsSpeakerEnabled, which turnOnSpeaker writes when asked to store and
 * restoreSpeakerMode reads back.
 */
package com.chinamobile.cmi.jego.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.widget.TextView;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.ui.activity.DialActivity;

import java.io.IOException;

/**
 * Static-only holder, since the constructor is private; every member is reached through the class
 * name.
 */
public class PhoneUtils {
	public static final int MSG_END_RINGBACK = 1;
	public static final int MSG_END_TERMTONE = 2;
	public final static String PLAY_TONE_TYPE = "PLAY_TONE_TYPE";
	/**
	 * Tone-type codes returned by getPlayToneType, together with PLAY_TONE_FRIENDS_BUSY (9); that
	 * method also returns 0 for an unmatched reason and -1 for a null or empty one, so those
	 * values must not be reused here.
	 */
	public static final int PLAY_TONE_CAN_NOT_CONNECTED = 1;
	public static final int PLAY_TONE_TIME_OUT = 2;
	public static final int PLAY_TONE_SERVER_ERROR = 3;
	public static final int PLAY_TONE_NUM_NOT_EXIST = 4;
	public static final int PLAY_TONE_CALL_FAILED = 5;

	public static final int INCALL_CONTACT_PHOTO_WIDTH_DEFINE = 240;
	public static final int INCALL_CONTACT_PHOTO_FRAME_WIDTH_DEFINE = 280;
	public static final int INCALL_WIDTH_DEFINE = 480;
	/**
	 * Same value as the platform constant AudioManager.MODE_IN_COMMUNICATION (3), so it can be
	 * passed to AudioManager.setMode.
	 */
	public static final int AUDIOMANAGER_MODE_IN_COMMUNICATION = 3;

	private static final String TAG = "PhoneUtils";
	/**
	 * 延迟播放定时时间
	 */
	public static final long TIME_PLAYRINGBACK = 2500;// 回铃音播放时间

	public static final long TIME_PLAYTERMTONE = 2000;// 通话中断（电话，网络）时忙音播放时间
	
	/**
	 * 显示呼视图视窗命令
	 */
	public static final String COMMAND = "command";
	public final static String CONFMEMREMOVED = "com.cienet.voip.conf.MemberRemoved";// 成员退出或剔除事件
	public final static String CONFMEMREUPDATE = "com.cienet.voip.conf.MemberUpdate";// 成员信息变更事件
	public final static String CONFPEERMODIFYD = "com.cienet.voip.conf.PeerModify";// 对方发的视屏状态修改请求

	public final static String NETQUALITY_STATUS = "com.cienet.voip.netquality";// 网络带宽级别

	public final static String CONFPEERACPTMDY = "com.cienet.voip.conf.PeerAcptModify";// 对方接受或拒绝自己的视屏状态修改请求

	public final static String CONFRMVVIDEOOK = "com.cienet.voip.conf.rmvVideoOk";// 发送MSG_RMVVIDEOREQ成功

	public static final String CONFINCOMING = "com.cienet.voip.conf.incoming";// 来电
	public static final String CONFPEERHOLD = "com.cienet.voip.conf.heldok";// 对方保持响应
	public static final String CONFPEERUNHELD = "com.cienet.voip.conf.unheld";// 对方取得保持响应
	public static final String CONFCONNECTED = "com.cienet.voip.conf.connected";// 自己的电话已经接通
	public static final String CONFDISCONNECTED = "com.cienet.voip.conf.disconnected";// 自己的电话已经断开
	
	/**
	 * 网络不可用
	 */
	public static final String NETWORKAVAILABLE = "com.huawei.voip.network";
	/**
	 * 电话呼出群组会议
	 */
	public static final String CONFOUTGOING = "com.huawei.voip.conf.outgoing";
	/**
	 * 电话接受邀请加入群组会议
	 */
	public static final String CONFACPTINVITE = "com.cienet.voip.conf.AcptIvite";

	/**
	 * 电话响铃群组会议
	 */
	public static final String CONFALERT = "com.huawei.voip.conf.alert";

	public static final String CONFERROR = "com.cienet.voip.conf.error";
	/**
	 * 通话错误消息中的错误原因
	 */
	public static final String CALLREASON = "com.cienet.voip.CallError";
	/**
	 * 服务器内部错误消息中的错误原因
	 */
	public static final String SERVERINTERNELRESEAON = "com.cienet.voip.ServerInternelError";
	/**
	 * 大模拟错误码错误原因
	 */
	public static final String ERRORREASON = "com.cienet.voip.ErrorReseaon";
	public static final String CALLTERMED = "com.huawei.voip.termed";
	public static final String CALLALERT = "com.huawei.voip.alert";
	public static final String CALLDAILING = "com.huawei.voip.dailing";
	public static final String CALLREDIRECT = "com.huawei.voip.redirect";
	public static final String CALLOUTGOING = "com.huawei.voip.outgoing";
	public static final String CALLTALKING = "com.huawei.voip.talking";
	public static final String CALLTALKINGTIME = "com.huawei.voip.talkingtime";
	public static final String CONFTALKINGTIME = "com.huawei.voip.conf.talkingtime";
	public static final String JUMPBACKCALLSCREEN = "com.huawei.voip.jumpBackCallscreen";
	public static final String CALL_MDFYACPT = "com.huawei.voip.mdfacpt";
	// call单播被暂停
	public static final String CALLHOLDOK = "com.cienet.voip.holdok";
	// 发起暂停失败
	public static final String CALLHOLDFAIL = "com.cienet.voip.holdfail";
	public static final String CALLERROR = "com.cienet.voip.error";
	public static final String CALLHELDOK = "com.cienet.voip.heldok";// 对方暂停了某路视频
	// 收到对方发送的取消暂停响应
	public static final String CALLUNHOLDOK = "com.cienet.voip.unholdok";
	// 发起取消暂停失败
	public static final String CALLUNHOLDFAIL = "com.cienet.voip.unholdfail";
	public static final String CALLUNHELD = "com.cienet.voip.unheld";

	// 添加视频请求响应
	public final static String CALLCBADDVIDEOREQ = "com.cmi.voip.conf.addvideoreq";
	// 会议被暂停
	public static final String CONFHOLDOK = "com.cienet.voip.conf.holdok";
	// 发起暂停失败
	public static final String CONFHOLDFAIL = "com.cienet.voip.conf.holdfail";
	// 会议被取消暂停
	public static final String CONFUNHOLDOK = "com.cienet.voip.conf.unholdok";
	// 发起取消暂停失败
	public static final String CONFUNHOLDFAIL = "com.cienet.voip.conf.unholdfail";

	/**
	 * 进行呼叫时间计算的广播
	 */
	public static final String ACTION_CALL_INCOMING = "com.cienet.voip.action.call.incoming";
	public static final String ACTION_CALL_OUTGOING = "com.cienet.voip.action.call.outgoing";
	/**
	 * 播放拨号盘音的广播
	 */
	public static final String ACTION_CALL_STOP_RINGING = "com.cienet.voip.action.call.stopringing";
	public static final String ACTION_CALL_STOP_RINGBACK = "com.cienet.voip.action.call.stopringback";
	/**
	 * telephony
	 */
	public static final String CSCALLINCOMING = "com.cienet.cs.incomingcall";
	/**
	 * cs重叠消息 暂停与通话切换
	 */
	public static final String CALL_GOTO_HOLD_ACTION = "com.huawei.voip.hold";

	public static final String CALL_GOTO_UNHOLD_ACTION = "com.huawei.voip.unhold";
	public static final String CALL_FINISH_ACTION = "com.huawei.voip.finishRequest";

	/**
	 * 拨号过程中推送dtmf消息
	 */
	public static final String CALL_RTP_EVENT = "com.huawei.voip.rtpevent";

	/**
	 * These codes follow the SIP status classes: 6xx global failures between CALL_ERROR_MIN and
	 * CALL_ERROR_MAX, 5xx server failures between SERVER_ERROR_MIN and SERVER_ERROR_MAX, and
	 * individual 4xx codes. CALL_ERROR_POWER_OFF shares 699 with CALL_ERROR_MAX, and
	 * CALL_ERROR_SERVER_INTER_ERROR shares 500 with SERVER_ERROR_MIN.
	 */
	public static final long CALL_ERROR_MIN = 600;
	public static final long CALL_ERROR_MAX = 699;
	public static final long CALL_ERROR_POWER_OFF = 699;
	public static final long CALL_ERROR_UNAVAILABLE = 680;
	public static final long CALL_ERROR_NOT_EXIST = 604;
	public static final long CALL_ERROR_DECLINE = 603;
	public static final long CALL_ERROR_CANCEL_BY_CALLER = 487;
	public static final long CALL_ERROR_BUSY = 486;
	public static final long CALL_ERROR_REQUEST_TIMEOUT = 408;
	public static final long CALL_ERROR_EMPTY_NUM = 404;
	public static final long CALL_ERROR_SERVER_INTER_ERROR = 500;
	public static final long SERVER_ERROR_MIN = 500;
	public static final long SERVER_ERROR_MAX = 599;

	public static final String CALL_TIMEOUT_NO_SIGNAL = "com.cienet.voip.timeoutNoSignal";// 超时没听到回铃

	/**
	 * Reason phrases compared by exact, case-sensitive equals in isReseterminateReason and
	 * getPlayToneType, so their spelling and upper case must match what the call layer reports.
	 */
	public static final String BYE = "BYE";
	public static final String CANCEL = "CANCEL";
	public static final String TIMEOUT = "TIMEOUT";
	public static final String FORBIDDEN = "FORBIDDEN";
	public static final String NOT_FOUND = "NOT FOUND";
	public static final String NOT_ACCEPTED = "NOT ACCEPTED";
	public static final String BUSY = "BUSY";
	public static final String REQUEST_TERMINATED = "REQUEST TERMINATED";
	public static final String SESSION_TIMER = "SESSION TIMER";
	public static final String INTERNAL_ERROR = "INTERNAL ERROR";
	public static final String SERVICE_UNAVAILABLE = "SERVICE UNAVAILABLE";
	public static final String DECLINE = "DECLINE";
	public static final String TEMPORARY_UNAVAILABLE = "TEMPORARY UNAVAILABLE";
	public static final String AUTHEN_FAILED = "AUTHEN FAILED";
	public static final String REDIRECT = "REDIRECT";
	public static final String TRANSFERED = "TRANSFERED";
	public static final String UNKNOWN = "UNKNOWN";

	/**
	 * Both lengths are in milliseconds, per the trailing comments.
	 */
	public static final int VIBRATE_LENGTH = 1000; // ms
	public static final int PAUSE_LENGTH = 1000; // ms

	public static final String MCONFID = "CONF_ID";

	public static final String CMDTOGGLEPAUSE = "pause";

	public static final String TOGGLEPAUSE_ACTION = "com.android.music.musicservicecommand.togglepause";

	public final static String CALLPREFIX = "+86";

	/**
	 * Calls equals on the argument, so terminateReason must be non-null. The match is exact
	 * against a fixed set, and some entries are literals that differ from the constants above. For
	 * example, "BUSY HERE" returns true but the BUSY constant "BUSY" returns false, while
	 * getPlayToneType does accept "BUSY".
	 */
	public static boolean isReseterminateReason(String terminateReason) {
		if (terminateReason.equals(BYE) || terminateReason.equals(CANCEL)
				|| terminateReason.equals(TIMEOUT)
				|| terminateReason.equals(FORBIDDEN)
				|| terminateReason.equals(NOT_FOUND)
				|| terminateReason.equals("NOT ACCEPTABLE")
				|| terminateReason.equals("BUSY HERE")
				|| terminateReason.equals(REQUEST_TERMINATED)
				|| terminateReason.equals("NOT ACCEPTABLE HERE")
				|| terminateReason.equals(INTERNAL_ERROR)
				|| terminateReason.equals(SERVICE_UNAVAILABLE)
				|| terminateReason.equals(DECLINE)
				|| terminateReason.equals("DOES NOT EXIST")
				|| terminateReason.equals(UNKNOWN)
				|| terminateReason.equals(REQUEST_TERMINATED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Remembered speaker choice, shared process-wide because it is static; it starts false, so
	 * restoreSpeakerMode turns the speaker off if nothing was ever stored.
	 */
	private static boolean sIsSpeakerEnabled = false;

	private PhoneUtils() {

	}

	public static boolean answerCall() {
		return false;
	}

	/**
	 * 挂断通话（未实现）
	 * 
	 * @return 始终为false
	 */
	public static boolean hangup() {
		return false;
	}

	/**
	 * 挂断响铃中的通话（未实现）
	 * 
	 * @return 始终为false
	 */
	public static boolean hangupRingingCall() {
		return false;
	}

	/**
	 * hold（未实现）
	 * 
	 * @return 始终为false
	 */
	public static boolean holdCall() {
		return false;
	}

	/**
	 * 打开/关闭扬声器
	 * 
	 * @param context
	 * @param flag
	 * @param store
	 */
	public static void turnOnSpeaker(Context context, boolean flag,
			boolean store) {
		// Applies flag to the speakerphone immediately. Only store=true changes the remembered
		// value, so a caller can switch the speaker temporarily with store=false and later return
		// to the stored choice through restoreSpeakerMode.
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setSpeakerphoneOn(flag);
		if (store) {
			sIsSpeakerEnabled = flag;
		}
	}

	/**
	 * 恢复扬声器
	 * 
	 * @param context
	 */
	public static void restoreSpeakerMode(Context context) {
		// change the mode back to the previous state
		boolean on = isSpeakerOn(context);
		// Acts only when the live state differs from the remembered one, and passes store=false so
		// restoring never overwrites the remembered value. Example: remembered false, speaker
		// currently on, so the speaker is turned off.
		if (on != sIsSpeakerEnabled) {

			turnOnSpeaker(context, sIsSpeakerEnabled, false);
		}
	}

	/**
	 * 扬声器是否打开
	 * 
	 * @param context
	 */
	public static boolean isSpeakerOn(Context context) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.isSpeakerphoneOn();
	}

	/**
	 * 设置静音
	 * 
	 * @param mute
	 */
	public static boolean setMute(boolean mute, long mSessId) {
		// Reads the session's current mic mute state first. If it already equals mute, the method
		// returns true without calling the engine; otherwise it asks sessSetMicMute and treats a
		// return of 0 as success. Example: already muted and mute=true gives true with no call.
		return ((CallManager.getInstance()
				.sessGetMicMute(mSessId) == mute) ? true : CallManager
				.getInstance().sessSetMicMute(mSessId, mute) == 0);
	}

	/**
	 * 保持
	 * 
	 * @param hold
	 */
	public static boolean setHold(boolean hold, long mSessId) {
		// Three outcomes. If the session has no talk, the result is false. If the hold state
		// already matches the request, the result is true with no engine call. Otherwise sessHold
		// or sessUnhold runs, and a return of 0 counts as success.
		boolean ret = false;
		if (!CallManager.getInstance().hasTalk(mSessId)) {
			LoggerUtil.d(
					"CALL",
					TAG, "setHold()", "[Session does not have this talk when set hold,mSessId:" + mSessId + "]");
			ret = false;
		} else if (CallManager.getInstance().hasHold(mSessId) != hold) {
			if (hold) {
				ret = CallManager.getInstance().sessHold(mSessId) == 0;
			} else {
				ret = CallManager.getInstance().sessUnhold(mSessId) == 0;
			}
		} else {
			ret = true;
		}
		return ret;
	}

	/**
	 * 添加来电
	 * 
	 * @param context
	 */
	public static void addCall(Context context) {
		// Start the dial activity to allow the user to make another call.
		Intent i = new Intent(context, DialActivity.class);
		// The intent carries no extras, so DialActivity starts in its default state for a fresh
		// number.
		context.startActivity(i);
	}

	public static void setUserInfo(String phoneNumber, TextView tvUserName) {
		// The raw value may be a URI, so the number is extracted first and then brought to
		// standard form. That standard form is used both as the contact lookup key and as the
		// fallback text.
		phoneNumber = URIHelper.parseUriPhoneNumber(phoneNumber);
		String memberPhone = ValidateUtil.getNumberStandard(phoneNumber);
		ContactInfo  userInfo = ContactManager.getInstance()
				.getContactByPhone(memberPhone);
		// Shows the contact's name when the lookup finds one; otherwise the label shows the
		// standardized number rather than the raw input.
		if (userInfo != null) {
			tvUserName.setText(userInfo.getName());
		} else {

			tvUserName.setText(memberPhone);
		}
	}

	/**
	 * 获取播放提示音的类型
	 * 
	 * @param terminateReason
	 */
	public static int getPlayToneType(String terminateReason) {
		// Defaults to 0, which stays the result when a non-empty reason matches none of the
		// branches. Null or empty gives -1. Matching is exact and case-sensitive, for example
		// "TIMEOUT" gives 2, "DECLINE" or "BUSY" gives 9, and "timeout" gives 0.
		int playType = 0;
		if (terminateReason == null || terminateReason.equals("")) {
			playType = -1;
		} else {
			if (terminateReason.equals(TIMEOUT)) {
				// 超时无响应
				playType = PLAY_TONE_TIME_OUT;
			} else if (terminateReason.equals(DECLINE)
					|| terminateReason.equals(BUSY)) {
				// 被叫忙
				playType = PLAY_TONE_FRIENDS_BUSY;
			} else if (terminateReason.equals(TEMPORARY_UNAVAILABLE)) {
				// 网络不可用
				playType = PLAY_TONE_CAN_NOT_CONNECTED;
			} else if (terminateReason.equals(INTERNAL_ERROR)) {
				// 服务器错误
				playType = PLAY_TONE_SERVER_ERROR;
			} else if (terminateReason.equals(NOT_FOUND)) {
				// 号码不存在
				playType = PLAY_TONE_NUM_NOT_EXIST;
			} else if (terminateReason.equals(UNKNOWN)) {
				// 其它未知状态
				playType = PLAY_TONE_CALL_FAILED;
			}
		}
		return playType;
	}

	/**
	 * Returned by getPlayToneType for both DECLINE and BUSY; its value 9 keeps it apart from the
	 * codes 1 to 5 above.
	 */
	public static final int PLAY_TONE_FRIENDS_BUSY = 9;

	/**
	 * 获取铃声文件
	 * 
	 * @param path
	 */
	public static MediaPlayer createRingtoneFromAssets(String path,
			int streamType) {
		// Looks the path up in the application's assets, so path is relative to the assets folder.
		// The player loops, is prepared synchronously and is ready for start() when everything
		// succeeds.
		MediaPlayer ringTone = null;
		LoggerUtil.d(
				"CALL" ,TAG,
				"createRingtoneFromAssets()", "[path:" + path + "]");
		try {
			AssetFileDescriptor afd = RCSApplication.getInstance()
					.getApplicationContext().getResources().getAssets()
					.openFd(path);
			CallManager.getInstance().printCallVolume();
			ringTone = new MediaPlayer();
			// The file descriptor is closed right after setDataSource; MediaPlayer allows this
			// once the call returns, because it keeps its own reference to the data.
			ringTone.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			ringTone.setLooping(true);
			ringTone.setAudioStreamType(streamType);// 决定铃声播放到外放还是通话
			// Runs after setAudioStreamType, because MediaPlayer applies the stream type only when
			// it is set before prepare.
			ringTone.prepare();
			LoggerUtil.d(
					"CALL" ,TAG,
					"createRingtoneFromAssets()", "[create success]");
		} catch (IOException e) {
			LoggerUtil.d(
					"CALL" ,TAG,
					"createRingtoneFromAssets()", "[ex:" + e.getMessage() + "]");
		} catch (IllegalArgumentException e) {
			LoggerUtil.d(
					"CALL" ,TAG,
					"createRingtoneFromAssets()", "[ex:" + e.getMessage() + "]");
		} catch (SecurityException e) {
			LoggerUtil.d(
					"CALL" ,TAG,
					"createRingtoneFromAssets()", "[ex:" + e.getMessage() + "]");
		}

		// If openFd fails, the result is null. If a later step throws, the player created above is
		// returned in whatever state it reached, so a non-null result does not by itself mean
		// prepared.
		return ringTone;
	}

	/**
	 * 从资源中创建ringtone
	 * 
	 * @param ring
	 */
	public static MediaPlayer createRingToneFromRaw(Context ctx, int ring,
			int streamType) {
		// Unlike the asset version, every caught failure here returns null, and the result is
		// non-null only after prepare succeeds. The resource is addressed by raw resource id
		// through the given context.
		LoggerUtil.d(
				"CALL" ,TAG,
				"createRingToneFromRaw()", "[enter]");
		try {
			MediaPlayer player = new MediaPlayer();
			AssetFileDescriptor afd = ctx.getResources().openRawResourceFd(ring);
			// A null descriptor ends the method with null before any data source is set.
			if (afd == null) {
				return null;
			}
			player.setDataSource(afd.getFileDescriptor(),
					afd.getStartOffset(), afd.getLength());
			afd.close();
			// The stream type is set before prepare, as MediaPlayer requires for it to take
			// effect.
			player.setAudioStreamType(streamType);
			player.setLooping(true);
			player.prepare();
			LoggerUtil.d("CALL",
					TAG, "createRingToneFromRaw()", "[create success]");
			return player;
		} catch (IOException ex) {
			LoggerUtil.d(
					"CALL" ,TAG,
					"createRingToneFromRaw()", "[create failed+"
							+ ex.getMessage() + "]");
		} catch (IllegalArgumentException ex) {
			LoggerUtil.d(
					"CALL" ,TAG,
					"createRingToneFromRaw()", "[create failed+"
							+ ex.getMessage() + "]");
		} catch (SecurityException ex) {
			LoggerUtil.d(
					"CALL" ,TAG,
					"createRingToneFromRaw()", "[create failed+"
							+ ex.getMessage() + "]");
		}
		return null;
	}
	
	// 判断是否为匿名号码
	public static boolean isAnonymous(String num){
		if (num!=null && !"".equals(num)){
			num =  num.toLowerCase();
			return num.contains("Anonymous@Anonymous.invalid".toLowerCase());
		}
		return false;
	}
}
