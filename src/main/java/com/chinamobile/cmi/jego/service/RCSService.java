/*
 * Runs as a long-lived foreground service that connects the messaging client's callbacks to
 * Android. It takes login, logout, device-management and conference events through the listener
 * interfaces it implements, and file, image-share and dispatcher events through anonymous
 * listeners, and turns them into broadcasts, status-bar notifications, dialogs and activity
 * launches. Other components drive it with start intents whose integer OPERATION extra selects a
 * login, logout, account switch, contact-observer or log-upload action in onStartCommand. onCreate
 * registers the listeners and receivers, and onDestroy unregisters listeners and then ends the
 * process. Static flags such as isChangeAccount, isLogining and is_boot carry state between the
 * login and logout paths.
 */
package com.chinamobile.cmi.jego.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.KeepAliveManager;
import com.chinamobile.cmi.jego.app.LogUploadManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.LogoutManager;
import com.chinamobile.cmi.jego.app.UpgradeManager;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.calls.conference.Conference;
import com.chinamobile.cmi.jego.app.calls.conference.ConferenceEventListener;
import com.chinamobile.cmi.jego.app.calls.conference.ConferenceManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientEventListener;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.ParamType;
import com.chinamobile.cmi.jego.app.client.presence.PresenceManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.client.profile.ProfileManager;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.contact.NABManager;
import com.chinamobile.cmi.jego.app.context.ClientContext;
import com.chinamobile.cmi.jego.app.dm.DMEventListener;
import com.chinamobile.cmi.jego.app.dm.DMManager;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.app.file.ConversationUtils;
import com.chinamobile.cmi.jego.app.file.FileEventListener;
import com.chinamobile.cmi.jego.app.file.FileManager;
import com.chinamobile.cmi.jego.app.file.FileTransMsgManager;
import com.chinamobile.cmi.jego.app.file.FileTransUtils;
import com.chinamobile.cmi.jego.app.file.FileTransferAdapter;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.image.ShareImageEventListener;
import com.chinamobile.cmi.jego.app.image.ShareImageManager;
import com.chinamobile.cmi.jego.app.media.VideoShareManager;
import com.chinamobile.cmi.jego.app.message.MessageAdapter;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.app.message.SessionCache;
import com.chinamobile.cmi.jego.app.message.SessionManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.app.pushtotalk.PushToTalkAdapterNew;
import com.chinamobile.cmi.jego.bean.UpgradeInfo;
import com.chinamobile.cmi.jego.bean.buddy.PresenceInfo;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.bean.contact.CallLogBean;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.receiver.DM4MessageBroadcastReceiver;
import com.chinamobile.cmi.jego.receiver.OutgoingCallReceiver;
import com.chinamobile.cmi.jego.receiver.PhoneStateReceiver;
import com.chinamobile.cmi.jego.ui.activity.HomeGroupActivity;
import com.chinamobile.cmi.jego.ui.activity.MessageActivity;
import com.chinamobile.cmi.jego.ui.activity.RegisterActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingFeedbackActivity;
import com.chinamobile.cmi.jego.ui.activity.ShareFileDialogActivity;
import com.chinamobile.cmi.jego.ui.activity.ShareImageDialogActivity;
import com.chinamobile.cmi.jego.ui.activity.TipActivity;
import com.chinamobile.cmi.jego.ui.activity.VideoAlertActivity;
import com.chinamobile.cmi.jego.ui.widget.GuideBarWidget;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.AESUtil;
import com.chinamobile.cmi.jego.util.AndroidUtil;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.DeviceInfoUtil;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NotificationUtil;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcCliCfg;
import com.zenrimex.lemon.mtc.MtcCliDb;
import com.zenrimex.lemon.mtc.MtcImSess;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Registered with the client, device-management and conference managers in onCreate, so the
 * callback methods below run whenever those managers fire events; the service itself cannot be
 * bound.
 */
public class RCSService extends DefaultService implements ClientEventListener,
		DMEventListener, ConferenceEventListener {

	/**
	 * Cleared after beginAutoLogin or beginUserLogin starts a login; the shown code only ever sets
	 * it to false.
	 */
	public static boolean is_boot = false;

	/**
	 * Set by beginChangeAccount and beginExitAccountDirect so that onLogout skips the reason-based
	 * relogin handling; onLogout resets it after broadcasting, except on the exit-by-user path,
	 * which returns early.
	 */
	public static boolean isChangeAccount = false;

	/** login parameter **/
	public static final String IS_CHECK_NET_WORK = "is_checknet";
	public static final String IS_SAVE_NET_WORK = "is_savenet";
	/**
	 * Int extra that onStartCommand switches on; a missing extra or a null intent gives 0, which
	 * matches no case and does nothing.
	 */
	public static final String OPERATION = "operation";
	public static final String PASSWORD = "login_password";
	/**
	 * ACCOUT, PASSWORD and STATUS are read only for operation 2 and passed to beginUserLogin.
	 */
	public static final String ACCOUT = "login_accout";
	public static final String STATUS = "login_status";

	/** feedback parameter **/
	public static final String FILE_NAME = "file_name";

	private static final String TAG = "RCSService";
	/**
	 * Fully qualified name of this service class, available to code that compares running service
	 * names.
	 */
	public static final String CALLSERVICE_CLASS_NAME = RCSService.class
			.getName();

	private DM4MessageBroadcastReceiver mDm4MessageBroadcastReceiver;
	private NetworkStateReceiver mNetworkStateReceiver;
	private OutgoingCallReceiver mOutgoingCallReceiver;
	private PhoneStateReceiver mPhoneStateReceiver;
	private ShutDownAndRegisterRcsReceiver mShutDownAndRegisterRcsReceiver;

	public static final String CHANGE_NETWORK = "android.net.conn.CONNECTIVITY_CHANGE";
	public static final String ACTION_MTC_IM_CB_FILE_RECV_IVT = "com.cybercom.rcs.MtcImCbFileRecvIvt";
	public static final String ACTION_MTC_CALL_CB_INCOMING = "com.cybercom.rcs.MtcCallCbInComing";
	public static final String ACTION_MTC_IM_CB_ISHARE_RECV_IVT = "com.cybercom.rcs.MtcImCbIShareRecvIvt";
	public static final String ACTION_MTC_IM_CB_SESS_RECV_IVT = "com.cybercom.rcs.MtcImCbSessRecvIvt";
	public static final String ACTION_MTC_IM_CB_SESS_MSG_RECV_MSG = "com.cybercom.rcs.MtcImCbSessMsgRecvMsg";

	/**
	 * Static so one phone-state listener is shared across service instances; created lazily by
	 * getTeleListener.
	 */
	private static TeleListener teleListener;

	public static final String MTC_IM_CB_CONVERSATION_KEY_EXTRA_KEY = "conversationKey";
	public static final String MTC_IM_CB_SESS_ID_EXTRA_KEY = "sessionId";
	public static final String MTC_IM_CB_MSG_KEY_EXTRA_KEY = "messageId";
	/**
	 * Field initializers run in declaration order, so mCliManager must stay above mProManager,
	 * which reads it.
	 */
	private ClientManager mCliManager = ClientManager.getInstance();
	private ProfileManager mProManager = mCliManager.getProfileManager();

	/**
	 * Points at the most recently created service instance; set in onCreate and not cleared in
	 * onDestroy.
	 */
	public static ClientEventListener self;

	/**
	 * Starts the service with an intent carrying no OPERATION extra, so onStartCommand only
	 * registers the phone listener and runs no operation.
	 */
	public static void start(Context context) {
		if (null == context) {
			LoggerUtil.e("REG", TAG, "start",
					"RCSService can not start because the Context is null");
		} else {
			Intent intent = new Intent(context, RCSService.class);
			context.startService(intent);
		}
	}

	/**
	 * Stopping the service leads to onDestroy, which ends the whole process through
	 * clearNotifications.
	 */
	public static void stop(Context context) {
		if (null == context) {
			LoggerUtil.e("REG", TAG, "stop",
					"RCSService can not stop because the Context is null");
		} else {
			Intent intent = new Intent(context, RCSService.class);
			context.stopService(intent);
		}
	}

	/**
	 * Synchronized so two threads cannot each create a listener; repeated calls return the same
	 * instance, so onStartCommand re-registering it does not add duplicates.
	 */
	public synchronized TeleListener getTeleListener() {
		if (teleListener == null) {
			teleListener = new TeleListener();
		}
		return teleListener;
	}

	/**
	 * Extracts the phone number from a SIP or tel URI and checks it against the user's block list.
	 */
	private boolean isInBlackList(String uri) {
		return UIUtity
				.checkPhoneIsBlack(URIHelper.parseUriPhoneNumber(uri));
	}

	/**
	 * Returning null means the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Uses the icon resource id as the notification id; clearNotifications cancels that same
		// id.
		startForeground(R.drawable.icon_notification, new Notification());
		self = this;
		// Listeners are attached before initializeContextmanager starts device management, so DM
		// and client callbacks raised during startup reach this service.
		DMManager.getInstance().addEventListener(this);
		mCliManager.setClientEventListener(this);
		ConferenceManager.getInstance().addConferenceListener(this);
		SessionManager.getInstance().registerEventDispatcher();
		LogUploadManager.getInstance().registerEventDispatcher();

		/** regist file transfer event listener **/
		FileManager.getInstance().addEventListener(
				FileTransMsgManager.getInstance());
		EventDispatcher.getInstance().registerEventDispatcher(
				rcsEventListener);
		FileManager.getInstance().addEventListener(fileEventListener);

		/** regist image share event listener **/
		ShareImageManager.getInstance().addEventListener(
				shareImageEventListener);

		// Must follow the listener registrations above and precede the receivers, because
		// ConfigurationManager is initialized here and the receivers read it.
		initializeContextmanager();

		registerNetworkStateReceiver();
		registerOutgoingCallReceiver();
		registerPhoneStateReceiver();
		UIUtity.setRpgAddress();
		UIUtity.setLanguage();
	}

	/**
	 * observer of raw contact changes
	 */

	final ContentObserver contactDataContentObserver = new RawContactContentObserver(
			new Handler());
	/**
	 * Volatile because onStartCommand writes the flag and the observer callback reads it.
	 */
	private volatile boolean isRawContactRegistered = false;

	/**
	 * Restarts the Android contact sync whenever the raw contacts table changes while observation
	 * is switched on.
	 */
	class RawContactContentObserver extends ContentObserver {
		public RawContactContentObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// The flag check drops late callbacks that arrive after the observer is unregistered;
			// the permission check prevents a sync from reading contacts without permission.
			if (isRawContactRegistered
					&& ConfigurationManager.getInstance().hasContactsPermission()) {
				LoggerUtil.d("GEN", "RCSService",
						"RawContactContentObserver",
						"start syncTask in observer onChange");
				// Cancelling the pending update task first means a burst of changes leads to one
				// fresh sync instead of overlapping ones.
				AndroidContactSyncManager.getInstance()
						.cancelUpdateSyncTask();
				AndroidContactSyncManager.getInstance().excuteSync();
			}
		}
	}

	/**
	 * Guarded by the flag so operation 8 sent twice registers the observer once.
	 */
	private void registerRawContactContentObserver() {
		if (!isRawContactRegistered) {
			Log.d("AndroidContactSyncManager",
					"=============== registerRawContactContentObserver");
			// Passing false limits callbacks to changes reported on the raw contacts URI itself or
			// its ancestors, not on per-row descendant URIs.
			getContentResolver().registerContentObserver(
					ContactsContract.RawContacts.CONTENT_URI, false,
					contactDataContentObserver);
			isRawContactRegistered = true;
		}
	}

	/**
	 * Guarded by the flag so unregistering an observer that was never registered is skipped.
	 */
	private void unregisterRawContactContentObserver() {
		if (isRawContactRegistered) {
			Log.d("AndroidContactSyncManager",
					"=============== unregisterRawContactContentObserver");
			getContentResolver()
					.unregisterContentObserver(contactDataContentObserver);
			isRawContactRegistered = false;
		}
	}

	/**
	 * Listeners are removed first so no callback lands in a half-torn-down service.
	 */
	@Override
	public void onDestroy() {
		mCliManager.removeEventListener(this);
		DMManager.getInstance().removeEventListener(this);
		SessionManager.getInstance().unregisterEventDispatcher();
		MessageManager.getInstance().unregisterEventDispatcher();
		LogUploadManager.getInstance().unregisterEventDispatcher();
		EventDispatcher.getInstance().unregisterEventDispatcher(
				rcsEventListener);
		FileManager.getInstance().removeEventListener(fileEventListener);
		ShareImageManager.getInstance().removeEventListener(
				shareImageEventListener);
		unregisterRawContactContentObserver();
		// clearNotifications uninitializes the client and kills the process, so any teardown that
		// must happen has to be placed before this call.
		clearNotifications();
		unregisterNetworkStateReceiver();
		unregisterOutgoingCallReceiver();
		unregisterPhoneStateReceiver();
		stopForeground(true);
		super.onDestroy();
	}

	/**
	 * The phone-state listener is registered on every start, then an optional network check runs,
	 * then the operation named by the OPERATION extra.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Register Phone state
		TelephonyManager mTelephonyMgr = (TelephonyManager) getApplicationContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Registers the shared TeleListener for call-state changes; registering the same instance
		// again has no added effect.
		mTelephonyMgr.listen(getTeleListener(),
				PhoneStateListener.LISTEN_CALL_STATE);
		// The network check runs before the operation switch, so a login started by the same
		// intent sees the network state already reported to the SDK.
		if (intent != null) {
			boolean isCheckNet = intent.getBooleanExtra(IS_CHECK_NET_WORK,
					false);
			if (isCheckNet) {
				// 检查网络
				checkNetWork();
			}
		}

		int operationType = 0;
		if (intent != null) {
			operationType = intent.getIntExtra(OPERATION, 0);
		}

		Log.d(TAG, " RCSService onStartCommand mOperation:" + operationType);
		switch (operationType) {
		// 1 auto-login from the saved profile; 2 login with the account, password and status in
		// the extras; 3 switch account; 4 user exit; 5 exit the account directly.
		case 1:
			beginAutoLogin();
			break;
		case 2:
			String accout = null;
			String password = null;
			int status = 0;
			if (null != intent) {
				accout = intent.getStringExtra(ACCOUT);
				password = intent.getStringExtra(PASSWORD);
				status = intent.getIntExtra(STATUS, 0);
			}
			beginUserLogin(accout, password, status);
			break;
		/* 切换账号 */
		case 3:
			beginChangeAccount();
			break;
		case 4:
			beginUserExit();
			break;
		case 5:
			beginExitAccountDirect();
			break;
		/* cancel the bootstrap procedure */
		case 6:
			beginCancelLogin();
			break;
		case 7:
			unregisterRawContactContentObserver();
			break;
		case 8:
			registerRawContactContentObserver();
			break;
		// Zips and copies logs only when external storage exists; with no intent the empty name is
		// passed on.
		case 9:
			String fileNameDir = "";
			if (FileUtils.isHasSDCard()) {
				if (intent != null) {
					fileNameDir = intent.getStringExtra(FILE_NAME);
				}
				LogUploadManager.getInstance().zipAndCopyFile(fileNameDir);
			}
			break;
		// Same steps as the shutdown receiver: mark the app as exiting, drop a password the user
		// chose not to save, record logout code 1, then exit the program.
		case 10:
			LogoutManager.isExitApp = true;
			ProfileInfo profile = ClientManager.getInstance()
					.getProfileManager().getCurrentProfile();
			if (profile != null && !profile.getSavePasswordSets()) {
				profile.removePassword("password");
			}
			ConfigurationManager.getInstance().setConfigLogoutCode(1);
			LoginLogic.getInstance().exitRCSProgram();
			break;
		/* Forced to exit the client */
		case 11:
			// Treated like a server-side logout with reason 3, which ends on the tip or
			// registration screen.
			onLogout(3);
			break;
		default:
			break;
		}

		// Delegates the restart mode to the parent service class.
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Resets the application's record of which conversation and id the current notification
	 * belongs to, so a later check does not match a cancelled notification.
	 */
	private void removeNotification(int notificationID) {
		NotificationManager nm = (NotificationManager) getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		RCSApplication.setCurrentNotifyConversationId(-1L);
		RCSApplication.setCurrentNotifyId(-1);
		nm.cancel(notificationID);
	}

	/**
	 * Each notification this service posts uses a string resource id as its notification id, so
	 * cancelling these ids removes them; it does nothing when the context is null.
	 */
	public static void removeAllRCSStartedNotifications(Context context) {
		if (context != null) {
			NotificationManager notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(R.string.im_new_msg);
			notificationManager.cancel(R.string.file_invite_notification);
			notificationManager.cancel(R.string.file_release_notification);
			notificationManager.cancel(R.string.image_invite_notification);
			notificationManager.cancel(R.string.image_release_notification);
			notificationManager
					.cancel(R.string.receive_image_dialog_tips_up);
			notificationManager.cancel(R.string.share_geo_dialog_tips_up);
			notificationManager.cancel(R.string.share_image_sendok);
			notificationManager
					.cancel(R.string.share_file_dialog_tips_up);
			notificationManager
					.cancel(R.string.receive_ptt_dialog_tips_up);
		}
	}

	/**
	 * Builds a legacy-style notification that cancels itself when tapped and vibrates with the
	 * pattern wait 100 ms, buzz 250 ms, pause 100 ms, buzz 500 ms.
	 */
	private void sendNotifyToStatusBar(Context context, int icon,
			String tickerText, String title, String content, Intent intent,
			int notificationId) {
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, tickerText,
				System.currentTimeMillis());

		// With request code 0 and FLAG_UPDATE_CURRENT, an existing matching pending intent gets
		// this intent's extras, so a tap opens the newest conversation rather than an older one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.setLatestEventInfo(context, title, content, pendingIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.vibrate = new long[] { 100, 250, 100, 500 };
		notificationManager.notify(notificationId, notification);
	}

	/**
	 * 发送状态栏通知
	 * 
	 * @param intent
	 * @param messageInfo
	 * @param content
	 * @param notificationId
	 */
	private void startNotification(Intent intent, MessageInfo messageInfo,
			String content, int notificationId) {
		// Title is the sender's contact name when the number is in the contacts, otherwise the
		// bare number; a null content falls back to the message text, and the ticker repeats the
		// title.
		String mPhoneNumber = URIHelper.parseUriPhoneNumber(messageInfo.getSender()
				.getURI());
		String text = content;
		ContactInfo contact = ContactManager.getInstance().getContactByPhone(mPhoneNumber);
		String mDisplayName = contact == null ? null : contact.getName();
		if (!TextUtils.isEmpty(mDisplayName)) {
			mPhoneNumber = mDisplayName;
		}
		String title = mPhoneNumber;
		if (content == null) {
			text = messageInfo.getContent();
		}

		// During an active call the tap target is replaced by the in-call screen, ignoring the
		// intent passed in.
		if (CallManager.getInstance().hasCall()) {
			intent = CallUtil.createNotifyInCallIntent();
		}
		// Records the conversation and id so removeNotification and other screens can tell which
		// notification is showing.
		RCSApplication.setCurrentNotifyConversationId(messageInfo
				.getConversationId());
		RCSApplication.setCurrentNotifyId(notificationId);

		sendNotifyToStatusBar(getApplicationContext(),
				R.drawable.icon36, mPhoneNumber, title, text, intent,
				notificationId);
	}

	/**
	 * Calling getInstance on the image-share and message managers creates those singletons now;
	 * the configuration must be initialized before DMManager is registered and started.
	 */
	private void initializeContextmanager() {
		Log.d("RCSService", "RCSService initializeContextmanager");

		ImImageShareManager.getInstance();
		MessageManager.getInstance();
		FileTransUtils.resetMessageInfoStatus();
		ConfigurationManager.getInstance().init(getApplicationContext());
		EventDispatcher.getInstance().registerEventDispatcher(
				DMManager.getInstance());
		DMManager.getInstance().initDM();
	}

	/**
	 * Builds a call-log entry with zero duration and type 3, normalizing plain numbers first so
	 * the contact lookup and stored number use the standard form; call log type 2 is set when the
	 * session carries video.
	 */
	private void addCallLog(long sessId, String phoneNum) {
		CallLogBean bean = new CallLogBean();
		if (StringUtil.isNormalNumber(phoneNum)) {
			phoneNum = ValidateUtil.getNumberStandard(phoneNum);
		}
		ContactInfo mCurrContact = ContactManager.getInstance()
				.getContactByPhone(phoneNum);

		bean.setName(mCurrContact.getName());
		bean.setNumber(phoneNum);
		bean.setDuration(0);
		bean.setType(3);
		bean.setDate(System.currentTimeMillis());

		if (CallManager.getInstance().sessHasVideo(sessId)) {
			bean.setCall_log_type(2);
		}

		ContactManager.getInstance().addCallLogs(bean);
	}

	/**
	 * Marks the user logged out, cancels the foreground and all other notifications, uninitializes
	 * the client and then kills this process, so nothing after this call in the caller runs.
	 */
	private void clearNotifications() {
		ConfigurationManager.setHasLogined(false);
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(R.drawable.icon_notification);
		mNotificationManager.cancelAll();

		mCliManager.uninitialize();
		android.os.Process.killProcess(android.os.Process.myPid());

	}

	/**
	 * Handles both results of a login attempt: on failure it records a failure code and may force
	 * a logout, on success it saves the login, restores presence, starts capability queries and
	 * broadcasts success.
	 */
	@Override
	public void onLoginFinish(final ClientContext clientContext,
			final boolean success, final long faileReason) {
		LoggerUtil.d("GEN", TAG, "onLoginFinish", "success=" + success
				+ ",faileReason=" + faileReason);

		// Only the first finish after a login that set isLogining re-establishes cached sessions;
		// the flag is reset before that so later finishes skip it.
		if (isLogining) {
			isLogining = false;
			/* reestablish sessions when login successfully. */
			SessionCache.getInstance().reEstabAllSession();
		}

		if (!success) {
			ConfigurationManager.setHasLogined(false);
			ConfigurationManager.getInstance().setUserLogin(false);

			// Reason 3 cancels keep-alive and broadcasts a forced logout; independently, reason 25
			// records failure code 6 and any other reason records 4.
			if (faileReason == 3L) {
				KeepAliveManager.getInstance().cancelKeepAlive();
				Intent intent = new Intent("com.chinamobile.cmi.jego.forced_logout");
				sendBroadcast(intent);
			}
			if (faileReason == 25L) {
				ClientManager.getInstance().setLoginFailed(6);
			} else {
				ClientManager.getInstance().setLoginFailed(4);
			}
		} else {
			PresenceManager.getInstance().uploadRule();

			ConfigurationManager.setHasLogined(true);

			// Saving credentials and cleaning old databases runs only when the follow-up login
			// flow has not already been entered.
			if (!ConfigurationManager.isFollowLoginEntered()) {
				handleLoginResponse(clientContext, false);
			}
			ConfigurationManager.getInstance().setUserLogin(true);
			AbilityManager.addMyNum(clientContext.getAccount());
			Log.e("dev", "boot finish=1");
			// loginSuccess is called again here with the bubble-buddy shield setting; NAB
			// parameters are stored only when a profile results.
			ProfileInfo profile = mCliManager.loginSuccess(clientContext,
					UIUtity.isShieldBubBuddy());
			if (profile != null) {
				NABManager.getInstance().storeNABParams();
			}

			// Set by the reconnect logic; a successful login ends it by broadcasting connectivity
			// success and clearing the flag, which also stops ConnectivityThread's loop.
			if (flag) {
				flag = false;
				Intent intent = new Intent();
				intent.setAction("android.net.conn.CONNECTIVITY_SUCCEED");
				sendBroadcast(intent);
			}

			// Restores the presence the user had before logging out: the previous status becomes
			// both the remembered old status and the current status, then it is published.
			if (!UIUtity.isShieldBubBuddy()) {
				try {
					PresenceInfo presenceInfo = ClientManager.getInstance()
							.getCurrentContext().getPresenceInfo();
					PresenceManager.getInstance().setOldStatus(
							presenceInfo.getPreStatus());
					presenceInfo.setStatus(presenceInfo.getPreStatus());
					PresenceManager.getInstance().publishClientPresence();
				} catch (RCSException e) {
					e.printStackTrace();
				}
			}

			AbilityManager.getInstance(getApplicationContext())
					.startAbilityQueryService(getApplicationContext(), false);
			AbilityManager.getInstance(this).setLclCapT(false, false);
			// Message state is updated on a separate thread so the callback thread is not blocked
			// by the message queries.
			new Thread(new Runnable() {
				@Override
				public void run() {
					if (!success) {
						Utils.updateSengingMsgState();
					}
					Utils.sendAllFailedMsgDisplay();
				}
			}).start();

			// Broadcast last, after the login is recorded, capabilities are started and presence
			// is published.
			Intent intent = new Intent();
			intent.setAction("com.chinamobile.cmi.jego.login.success");
			sendBroadcast(intent);
		}
	}

	/**
	 * Keeps ConnectivityThread looping while true; cleared by the thread's finally block and by a
	 * successful login.
	 */
	private boolean flag = false;
	private final int MINUTE = 60 * 1000;
	private final int HALF_MINUTE = 30 * 1000;
	/**
	 * Starts at 30 seconds and grows to a minute after the tenth attempt in reConnect.
	 */
	private int sleepTime = HALF_MINUTE;
	/**
	 * Number of reconnect attempts in the current loop; reset with sleepTime when the loop ends.
	 */
	private int count = 0;

	/**
	 * Calls reConnect then sleeps, repeating until flag is cleared or the thread is interrupted;
	 * the first ten waits are 30 s and later ones 60 s.
	 */
	private class ConnectivityThread extends Thread {

		@Override
		public void run() {
			try {
				// The loop condition is checked only after each sleep, so clearing flag stops the
				// loop at the next wake-up.
				while (!Thread.currentThread().isInterrupted() && flag) {
					reConnect();
					Thread.sleep(sleepTime);
				}
			} catch (InterruptedException e) {
				// Restores the interrupt status that Thread.sleep cleared, so code above still
				// sees it.
				Thread.currentThread().interrupt();
			} finally {
				// Reset in finally so the next thread starts with 30-second waits and a zero count
				// however this one ended.
				flag = false;
				count = 0;
				sleepTime = HALF_MINUTE;
			}
		}
	}

	/**
	 * Persists a successful manual login: encrypts the password with the account as key, saves the
	 * last login number and the name list, updates the profile, then deletes databases of accounts
	 * no longer stored.
	 */
	private void handleLoginResponse(ClientContext client, boolean isRCSE) {
		LoggerUtil.d("REG", TAG, "handleLoginResponse", "...>handleLoginResponse()");

		ProfileInfo profile = ClientManager.getInstance().loginSuccess(client,
				true);

		String encrpPassword = "";
		if (profile != null) {
			// An empty string is stored when no profile exists, so setPassword below is reached
			// only with an encrypted value.
			encrpPassword = AESUtil.encryptToStr(LoginLogic.getInstance()
					.getPassword(), profile.getAccount());
		}
		SharedPreferences sp = this.getSharedPreferences(
				"areacode", Context.MODE_PRIVATE);
		String cutNum = LoginLogic.getInstance().getPhoneNumber();
		cutNum = ValidateUtil.getNumberStandard(cutNum);
		// Only a non-blank standardized number replaces the last login number that clearUnusedDB
		// later reads.
		if (cutNum != null && cutNum.trim().length() > 0) {
			SharedPrefenceUtil.putString(sp.edit(),
					"key_last_login", cutNum);
		}
		SharedPreferences nlsp = this.getSharedPreferences(Const.loginNameList,
				Context.MODE_PRIVATE);
		if (ClientManager.getInstance().getStatusCallBack() != null) {
			ClientManager.getInstance().getStatusCallBack()
					.statusParamChanged(ParamType.COUNTRY_CODE);
		}
		// The number is both key and value, so the name list holds each login number once however
		// often it logs in.
		SharedPrefenceUtil.putString(nlsp.edit(), cutNum, cutNum);
		if (profile != null) {
			profile.setNumber(cutNum);
			profile.setPassword(encrpPassword);
			// Bumps the profile's order each time it logs in successfully.
			profile.setOrder(profile.getOrder() + 1);
			/* set contact sync auto or manual */
			NABManager.getInstance().storeNABParams();
			LoggerUtil.d("REG", TAG, "handleLoginResponse", "AutoSync value is : + "
					+ ConfigurationManager.getInstance().getAutoSync());
			/* set contact sync auto or manual end */
		}

		// On the first login the fee prompt and IP SMS notice flags are reset so both prompts
		// appear again.
		if (ClientManager.getInstance().isFirstLogin()) {
			ClientManager.getInstance().setFirstLogin(false);
			ClientManager.getInstance().getProfileManager()
					.getCurrentProfile().setConfigVoIPTraficFeePrompt(false);
			ClientManager.getInstance().getProfileManager()
					.getCurrentProfile().setNotNoticeIpSmsOverAgain(false);
		}

		// Runs after the last login number is saved, because clearUnusedDB keeps that number's
		// database.
		clearUnusedDB();
	}

	/**
	 * Without the cross-domain call module, call forwarding is switched off on first login or when
	 * it is currently on; with the module it is switched on.
	 */
	private void setCFDEnable() {
		if (!AbilityManager.isHaveRcsModuleService(Const.RCS_CROSS_DOMAIN_CALL)) {
			LoggerUtil.d("REG", TAG, "handleLoginResponse", "no cross_domain_call");
			if (ClientManager.getInstance().isFirstLogin()) {
				ClientManager.getInstance().disableCFD();
			} else if (ClientManager.getInstance().isCFDEnable()) {
				ClientManager.getInstance().disableCFD();
			}
		} else {
			LoggerUtil.d("REG", TAG, "handleLoginResponse", "has cross_domain_call");
			ClientManager.getInstance().setCFDEnable(true);
		}
	}

	/**
	 * Deletes per-account database files whose account prefix is not in the stored account list;
	 * for example with accounts {123}, 123RCS.db stays, 456RCS.db is deleted, and RCS.db stays
	 * because its prefix is empty.
	 */
	private void clearUnusedDB() {
		// delete the databases of accounts that are no longer stored
		SharedPreferences sp = RCSApplication.getInstance()
				.getApplicationContext()
				.getSharedPreferences("areacode",
						Context.MODE_PRIVATE);
		String num = SharedPrefenceUtil.getString(sp,
				"key_last_login", "");
		// Adds the last login number as a key with an empty value, so its database survives the
		// cleanup below even if it was not stored before.
		ConfigurationManager.getInstance().getAccountEditor().putString(num, "")
				.commit();
		Set<String> accounts = ConfigurationManager.getInstance()
				.getAccount().getAll().keySet();

		String dbPath = getDatabasePath("RCS.db").getParent();
		File dir = new File(dbPath);
		File[] files = dir.listFiles();
		for (File f : files) {
			// Any file name containing RCS.db is checked, including journal files; the part before
			// the first RCS.db is treated as the account.
			if (f.getName().indexOf("RCS.db") >= 0) {
				boolean isExist = false;
				for (String account : accounts) {
					String accountString = ValidateUtil
							.getNumberStandard(account);
					if (accountString.equals(f.getName().substring(0,
							f.getName().indexOf("RCS.db")))) {
						isExist = true;
					}
				}
				// A file with an empty prefix is the shared database and is never deleted by this
				// loop.
				if (!isExist
						&& !"".equals(f.getName().substring(0,
								f.getName().indexOf("RCS.db")))) {
					f.delete();
				}
			}
		}
	}

	/**
	 * Ends a session in one of three ways: a user exit may launch a pending upgrade and quits, an
	 * account switch only broadcasts, and otherwise the reason code decides which screen follows.
	 */
	@Override
	public void onLogout(int reason) {
		System.out.println("reason=" + reason);
		Log.d(TAG, "RCSService onLogout reason:" + reason);
		Log.d(TAG, "RCSService onLogout isUserLogout:" + isChangeAccount
				+ " logoutByUser:" + ClientManager.getInstance().isExitByUser());

		// Keep-alive is cancelled and notifications are cleared on every path before branching.
		KeepAliveManager.getInstance().cancelKeepAlive();
		ConfigurationManager.getInstance().setEnterHomeGroupAct(false);

		removeAllRCSStartedNotifications(this);

		if (ClientManager.getInstance().isExitByUser()
				|| isChangeAccount) {
			if (ClientManager.getInstance().isExitByUser()) {
				// A pending upgrade file is opened with the package installer before the app
				// exits; the flag is cleared first so it runs once.
				if (ConfigurationManager.isUpgradeNeedLogout()) {
					ConfigurationManager.setUpgradeNeedLogout(false);
					Intent intent = new Intent();
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setAction(Intent.ACTION_VIEW);
					File file = new File(UpgradeManager.getFullFileName());
					intent.setDataAndType(Uri.fromFile(file),
							"application/vnd.android.package-archive");
					startActivity(intent);
				}
				DMManager.getInstance().stopDM();
				LogoutManager.getInstance().exitApp();
				// Returns before the logout broadcast, so on a user exit isChangeAccount is not
				// reset and no logout-success broadcast is sent.
				return;
			}
		} else {
			// Reached only for logouts the user did not start: resets the buddy and capability
			// helpers and stops device management before the reason switch.
			AutoAddBuddyManager.getInstance().recyle();
			AbilityManager.getInstance(this).resetAsyncLoader();
			DMManager.getInstance().stopDM();
			switch (reason) {
			case 0: {
				// Reason 0 only marks the user logged out, since startLoginActivity does nothing
				// else.
				startLoginActivity(true);
				break;
			}
			case 3: {
				// A cancelled login also arrives as reason 3; the flag is consumed and no screen
				// is opened.
				if (ClientManager.isCancelLogin()) {
					ClientManager.setCancelLogin(false);
					break;
				}
				SharedPreferences upgradeFlagPreference = this
						.getSharedPreferences(
								"upload_config_flag",
								Context.MODE_PRIVATE);
				// Compares the version stored under version_tip with the installed app version; a
				// mismatch shows the tip screen, a match opens registration.
				int oldVersion = upgradeFlagPreference
						.getInt("version_tip", 0);
				int currentVersion = AndroidUtil
						.getAppVersion(RCSService.this);
				LoggerUtil.d("REG", TAG, "RCSSerivce", "oldVersion:"
						+ oldVersion + " currentVersion:" + currentVersion);

				Intent intent = new Intent();
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// show the tip page after a version change
				if (oldVersion != currentVersion) {
					intent.setAction(TipActivity.ACTION_FROM_LOGOUT);
					intent.setClass(RCSService.this, TipActivity.class);
				} else {
					intent.setClass(RCSService.this, RegisterActivity.class);
				}
				startActivity(intent);

				// Set after the activity starts; the new screen sees the logged-in flag for a
				// moment before it is cleared.
				ConfigurationManager.setHasLogined(false);
				break;
			}
			case 1: {
				ConfigurationManager.setHasLogined(false);
				break;
			}
			default:
				break;
			}
		}

		// Reached on the account-switch path and on every reason-based path, so listeners receive
		// the reason code.
		isChangeAccount = false;
		Intent intent = new Intent();
		intent.setAction("com.chinamobile.cmi.jego.logout.success");
		intent.putExtra("reason", reason);
		sendBroadcast(intent);
	}

	@Override
	public void onRegFailed() {
	}

	@Override
	public void onNetUnvailable() {
	}

	/**
	 * Synchronized so reconnect attempts do not overlap; a relogin is requested only with a
	 * network and a login already recorded, but every call still counts as an attempt.
	 */
	private synchronized void reConnect() {
		if (AbilityManager.isNetwortAvailable()
				&& ConfigurationManager.isHasLogined()) {
			MtcCli.login();
		}
		// Exactly at the tenth attempt the wait switches to one minute; the count keeps rising
		// after that without further effect.
		count++;
		if (count == 10) {
			sleepTime = MINUTE;
		}
	}

	/**
	 * Only marks the user logged out; the isLogout argument is ignored and no activity is started.
	 */
	private void startLoginActivity(boolean isLogout) {
		ConfigurationManager.setHasLogined(false);
	}

	/**
	 * Returns the device id from the telephony service, or an empty string when the service or the
	 * id is missing.
	 */
	private String getImsi() {
		String retVal = "";
		TelephonyManager tl = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (tl != null) {
			String id = tl.getDeviceId();
			if (id == null) {
				retVal = "";
			} else {
				retVal = id;
			}
		}
		return retVal;
	}

	/**
	 * Compares the offered version with the installed one and broadcasts no-need, optional or
	 * forced upgrade; an upgrade with a flag other than 0 or 1 sends nothing.
	 */
	@Override
	public void onDMUpgrade(String newVersionStr, String urlStr, String urlMd5,
			String url2Str, String url2Md5, int forceUpgradeFlag) {
		Log.d(TAG, "onDMUpgrade====");
		Intent intent = null;
		UpgradeInfo dmUpgradeInfo = null;
		// 检查升级情况
		String newversion = newVersionStr;
		Log.d(TAG, "new version is " + newversion);
		String currentversion = ConfigurationManager.getInstance()
				.getCurVersion();
		Log.d(TAG, "current version is" + currentversion);
		// A version string that fails to parse is treated as no upgrade needed.
		boolean needUpgrade = needUpgrade(currentversion, newversion);
		if (!needUpgrade) {
			Log.d(TAG, "onDMUpgrade====\u4e0d\u9700\u5347\u7ea7");
			intent = new Intent("com.chinamobile.cmi.jego.dm_no_need_upgrade");
			UpgradeManager.upgradeDone = true;
			UpgradeManager.getInstance().clearUpgradeBean();
			sendBroadcast(intent);
		} else {
			// The upgrade details travel in the broadcast so a receiver can start the download
			// without asking device management again.
			switch (forceUpgradeFlag) {
			case 0:
				Log.d(TAG, "onDMUpgrade====\u9700\u8981\u975e\u5f3a\u5236\u5347\u7ea7");
				intent = new Intent("com.chinamobile.cmi.jego.dm_need_upgrade");
				dmUpgradeInfo = new UpgradeInfo(newVersionStr, urlStr, urlMd5,
						url2Str, url2Md5, forceUpgradeFlag);
				break;

			case 1:
				Log.d(TAG, "onDMUpgrade====\u9700\u8981\u5f3a\u5236\u5347\u7ea7");
				intent = new Intent("com.chinamobile.cmi.jego.dm_force_upgrade");
				dmUpgradeInfo = new UpgradeInfo(newVersionStr, urlStr, urlMd5,
						url2Str, url2Md5, forceUpgradeFlag);
				break;
			}
			// upgradeDone is cleared only when a broadcast is actually sent.
			if (intent != null) {
				if (dmUpgradeInfo != null) {
					intent.putExtra("extraDmUpgradeInfo", dmUpgradeInfo);
				}
				UpgradeManager.upgradeDone = false;
				sendBroadcast(intent);
			}
		}
	}

	/*
	 * 比对版本字符串中的各项大小
	 */
	private boolean needUpgrade(String currentVersion, String newversionString) {
		int[] currentversion;
		int[] newversion;
		// Any non-numeric section makes both versions unusable, and the method then reports no
		// upgrade.
		try {
			currentversion = getSections(currentVersion);
			newversion = getSections(newversionString);
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return false;
		}
		boolean result = false;
		// Missing trailing sections count as 0 and the first differing section decides; for
		// example [1,2] against [1,2,1] differs at index 2 where 0 < 1, giving true, while equal
		// versions give false.
		int length = Math.max(currentversion.length, newversion.length);
		for (int i = 0; i < length; i++) {
			int cur = i < currentversion.length ? currentversion[i] : 0;
			int next = i < newversion.length ? newversion[i] : 0;
			if (cur != next) {
				result = cur < next;
				break;
			}
		}
		return result;
	}

	/*
	 * drops the leading character and splits the rest on '.' and '-'
	 */
	private int[] getSections(String currentversionString) {
		// For example V1.2-3 becomes V1.2.3, then 1.2.3, then the sections [1,2,3]; an empty
		// string makes substring throw.
		currentversionString = currentversionString.replace("-", ".")
				.substring(1);
		String[] currentversion = currentversionString.split("\\.");
		int length = currentversion.length;
		int[] result = new int[length];
		for (int i = 0; i < result.length; i++) {
			result[i] = Integer.parseInt(currentversion[i]);
		}
		return result;
	}

	/**
	 * On status 0 it applies device-management settings and starts the SIP login; other statuses
	 * force a logout or record a failure, and the resulting code is broadcast.
	 */
	@Override
	public void onDMStart(int statusCode) {
		Log.d(TAG, "on dm start status:" + statusCode);
		// Relogin is enabled before anything else, so a later network loss lets the SDK log in
		// again by itself.
		if (statusCode == 0) {
			// enable relogin
			MtcCli.enableRelogin(true);
			long redunaryMode = ConfigurationManager.getInstance()
					.getRedundancyMode();
			MtcCliCfg.setRedundancyMode(redunaryMode);
			// Relogin mode asks the SDK to relogin and returns early, so neither the settings icon
			// nor the DM start broadcast is sent on this path.
			if (ConfigurationManager.isReloginMode()) {
				ConfigurationManager.setReloginMode(false);
				MtcCli.relogin();
				return;
			}

			try {
				boolean logPrintable = ConfigurationManager.getInstance()
						.getPrintableFlag();
				// When device management disables log printing, existing log files in the app
				// directory and on external storage are deleted as well.
				if (logPrintable == false) {
					LoggerUtil.setLogPrintable(false);
					FileUtils.delAllFile(RCSApplication.fileDirectory, false);
					if (FileUtils.isHasSDCard()) {
						FileUtils.delAllFile(FileUtils.getSDAppLogDir(), false);
					}
				}

				String username = ConfigurationManager.getInstance()
						.getUserName();
				String password = ConfigurationManager.getInstance()
						.getUserPassword();
				Log.d(TAG, "RCSService onDMStart username:" + username);

				mCliManager.getCurrentContext().updateAccountsInfo(username,
						password);

				// Registration capability 7 is set before the login call so the registration
				// carries it.
				MtcCliCfg.setRegCap(7);

				// A reported SIP registration IP error is consumed once and turns this start into
				// status 500 with failure code 6 instead of logging in.
				if (ConfigurationManager.isSipRegIpError()) {
					ConfigurationManager.setSipRegIpError(false);
					statusCode = 500;
					mCliManager.setLoginFailed(6);

				} else {
					NetworkInfo mActiveNetworkInfo = AbilityManager.getActiveNetworkInfo();
					if (mActiveNetworkInfo != null
							&& mActiveNetworkInfo.isAvailable()) {
						// A nonzero return from login becomes status 500, for example a login
						// returning 1 leads to sendDMStartBroad(500).
						int retCode = mCliManager.login();
						if (retCode != 0) {
							statusCode = 500;
							mCliManager.setLoginFailed(6);
						}
					} else {
						mCliManager.setLoginFailed(0);
					}
				}

			} catch (RCSException e) {
				e.printStackTrace();
				statusCode = 500;
				mCliManager.setLoginFailed(6);
			}

		} else if (statusCode == 400) {
			// Status 400 forces a logout; any other nonzero status records failure code 6.
			Intent intent = new Intent("com.chinamobile.cmi.jego.forced_logout");
			sendBroadcast(intent);
		} else {
			mCliManager.setLoginFailed(6);
		}

		// Runs for every status except the early relogin return, so receivers always get the code
		// after any rewrite to 500.
		GuideBarWidget.setSettingUnreadIcon();

		DMManager.getInstance().sendDMStartBroad(statusCode);
	}

	/**
	 * Stores each changed parameter, broadcasts the change and triggers the follow-up work tied to
	 * specific parameter names.
	 */
	@Override
	public void onDMParmChanged(String nameStr, String valueStr) {
		LoggerUtil.d("GEN", "RCSService", "onDMParmChanged", nameStr + " :"
				+ valueStr);
		// The framework parameter cannot be changed at runtime, so it is logged and neither stored
		// nor broadcast.
		if ("./HuaweiExt/Common/RCSFramework".equals(nameStr)) {
			LoggerUtil.d("GEN", "RCSService", "onDMParmChanged", "can not chang framework");
		} else {
			// Called for its log line comparing the old and new cross-domain call setting; nothing
			// else here depends on the result.
			isVoipChanged(valueStr);
			ConfigurationManager.getInstance().getDMParamsMapping()
					.put(nameStr, valueStr);
			Intent intent = new Intent("com.chinamobile.cmi.jego.dm_param_changed");
			// The keepalive extra holds the parameter name, letting receivers tell a keep-alive
			// change from other changes.
			if (nameStr.equals("./3GPP_IMS/RCS/Keep_Alive_Enabled")) {
				intent.putExtra("keepalive", nameStr);
			}
			sendBroadcast(intent);
			// Changing the discovery mode or period restarts automatic buddy adding with the
			// matching reason, unless buddies are shielded.
			if ("./HuaweiExt/BuddyManagement/DiscoveryMode".equals(nameStr)) {
				if (!UIUtity.isShieldBubBuddy()) {
					AutoAddBuddyManager.getInstance().startAutoAddBuddy(
							AutoAddBuddyManager.AutoAddBuddyFrom.FROM_UPDATE_MODE);
				}
			} else if ("./HuaweiExt/BuddyManagement/DiscoveryPeriod".equals(nameStr)) {
				if (!UIUtity.isShieldBubBuddy()) {
					AutoAddBuddyManager.getInstance().startAutoAddBuddy(
							AutoAddBuddyManager.AutoAddBuddyFrom.FROM_UPDATE_CIRCLE);
				}
			}
			// Checked for every parameter name; it acts only on the polling-period parameter.
			startBatchOptionSearch(nameStr);

			// Module and 2G file-transfer changes alter what the client can do, so local image and
			// video share capability is recalculated.
			if ("./HuaweiExt/Common/RCSModules".equals(nameStr)
					|| "./HuaweiExt/IM/EnableFileTrFor2G".equals(nameStr)) {
				Log.i(TAG, "onDMParmChanged set local cap");
				AbilityManager bilityManager = AbilityManager
						.getInstance(this);
				bilityManager.setLclCapT(bilityManager.isCanImageShare(),
						bilityManager.isCanVideoShare());
			}

			isSubscribeChanged(nameStr, valueStr);

			// Marks the settings tab unread when a marketing-page setting changes.
			if (isSettingDMChanged(nameStr)) {
				GuideBarWidget.setSettingUnreadIcon();
			}
		}
	}

	/**
	 * 判断是否更改了SettingSupportDisplayMarketingPage,
	 * MarketingPageVersion这两个settings
	 */
	private boolean isSettingDMChanged(String nameStr) {
		// Matches only these two exact parameter names.
		return nameStr.equals("./HuaweiExt/Common/SupportDisplayMarketingPage")
				|| nameStr.equals("./HuaweiExt/Common/MarketingPageVersion");
	}

	/**
	 * Only the registration-subscription parameter is handled; its value turns registration event
	 * subscription on or off.
	 */
	private void isSubscribeChanged(String nameStr, String valueStr) {
		if ("./HuaweiExt/Common/SubForRegOn".equals(nameStr)) {
			LoggerUtil.d("GEN", TAG, "isSubscribeChanged",
					"parmValueStr = " + valueStr);
			// Only the exact string 0 disables subscription; any other value, null included,
			// enables it.
			if ("0".equals(valueStr)) {
				MtcCliDb.setSubsRegEvnt(false);
			} else {
				MtcCliDb.setSubsRegEvnt(true);
			}
		}
	}

	/**
	 * 判断是否更改了VOIP的服务能力，需要做相应的处理，返回为true表示改变了 判断是通过查看本地变量与新赋值决定的
	 * 
	 * @param parmValueStr
	 * @return
	 */
	private boolean isVoipChanged(String parmValueStr) {
		// Case-insensitive because the value is upper-cased before the search, so Cross-Domain
		// Call and CROSS-DOMAIN CALL both match.
		boolean bOldContain = AbilityManager.isHaveRcsModuleService(Const.RCS_CROSS_DOMAIN_CALL);
		boolean bNewContain = parmValueStr == null ? false : parmValueStr
				.toUpperCase().contains("CROSS-DOMAIN CALL");
		LoggerUtil.d("GEN", TAG, "isVoipChanged", "old: " + bOldContain + "; new: " + bNewContain );

		// XOR is true only when the setting flipped: old true with new true gives false, old false
		// with new true gives true.
		return bOldContain ^ bNewContain;
	}

	/**
	 * Starts a capability query only when operations are enabled, the polling period changed, no
	 * options query is running and the first one has finished.
	 */
	private void startBatchOptionSearch(String nameStr) {
		if (UIUtity.enabledOperation()
				&& "./CapDiscovery/Ext/RCS-e/pollingPeriod".equals(nameStr)
				&& !ConfigurationManager.getInstance().isRunOptions()
				&& ConfigurationManager.getInstance().isFirstOptionsDone()) {
			Log.d(TAG, "start option search.");
			Intent option = new Intent(RCSService.this,
					AbilityQueryService.class);
			option.putExtra("isFromSetting", false);
			option.putExtra("is_from_dm_change", true);
			startService(option);
		}
	}

	/**
	 * Passes the upload URL on with upload type 0 for a receiver to perform the upload.
	 */
	@Override
	public void onDMPostDmLog(String urlStr) {
		Intent intent = new Intent("com.chinamobile.cmi.jego.dm_upload_log");
		intent.putExtra("extraDmUploadLogUrl", urlStr);
		intent.putExtra("extraUploadType", 0);
		sendBroadcast(intent);
	}

	/**
	 * Reports the current network to the SDK: no active network means disconnect, Wi-Fi is type 1
	 * with the SSID and mobile is type 0 with the APN; an inactive network reports nothing.
	 */
	private void checkNetWork() {
		Log.d(TAG, "\u68c0\u67e5\u7f51\u7edccheckNetWork");
		NetworkInfo mActiveNetworkInfo = AbilityManager.getActiveNetworkInfo();

		if (mActiveNetworkInfo == null) {
			Log.d(TAG, "mActiveNetworkInfo==net is null");
			MtcCli.notifyNetDisconnect();
		} else if (mActiveNetworkInfo.isAvailable()) {

			// On this device model Wi-Fi is detected by whether Wi-Fi is switched on rather than
			// by the active network type.
			if ("u8800".equals(DeviceInfoUtil
					.getDeviceModel())) {

				WifiManager mWifiManager = (WifiManager) RCSApplication
						.getInstance().getSystemService(Context.WIFI_SERVICE);
				if (mWifiManager.isWifiEnabled()) {
					Log.d(TAG, "u8800 net is wifi");
					String ipAddress = ConnectManager.getInstance()
							.getLocalIpAddress();
					String ssid = ConnectManager.getInstance().getWifiSSID();
					MtcCli.notifyNetConnect(1, ipAddress, ssid, "");
				} else if (mActiveNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					Log.d(TAG, "u8800 net is moblie");
					String ipAddress = ConnectManager.getInstance()
							.getLocalIpAddress();
					String apn = ConnectManager.getInstance().getAPN();
					MtcCli.notifyNetConnect(0, ipAddress, "", apn);
				}

			} else {
				Log.d(TAG, "net yes");
				// Two separate checks, so an active network that is neither Wi-Fi nor mobile
				// reports nothing.
				if (mActiveNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
					Log.d(TAG, "net is wifi");
					String ipAddress = ConnectManager.getInstance()
							.getLocalIpAddress();
					String ssid = ConnectManager.getInstance().getWifiSSID();
					MtcCli.notifyNetConnect(1, ipAddress, ssid, "");
				}
				if (mActiveNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
					Log.d(TAG, "net is moblie");
					String ipAddress = ConnectManager.getInstance()
							.getLocalIpAddress();
					String apn = ConnectManager.getInstance().getAPN();
					MtcCli.notifyNetConnect(0, ipAddress, "", apn);
				}
			}
		}
	}

	/**
	 * Each conference callback broadcasts its event with the conference id under CONF_ID and
	 * returns 0.
	 */
	@Override
	public int onConferenceIncoming(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferenceIncoming()",
				"[dwConfId=" + dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.incoming");
		sendBroadcast(intent);
		return 0;
	}

	@Override
	public int onConferenceOutgoing(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferenceOutgoing()",
				"[dwConfId=" + dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.huawei.voip.conf.outgoing");
		sendBroadcast(intent);
		return 0;
	}

	@Override
	public int onConferenceAlert(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferenceAlert()",
				"[dwConfId=" + dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.huawei.voip.conf.alert");
		sendBroadcast(intent);
		return 0;
	}

	/**
	 * Once the conference connects, the active foreground call is invited first; sessionOneInvited
	 * remembers success so onConferenceAcptIvt can invite the held call next.
	 */
	@Override
	public int onConferenceConnected(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferenceConnected()",
				"[dwConfId=" + dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.connected");
		sendBroadcast(intent);
		// Reset before the attempt so a failed invite does not leave an earlier success in place.
		sessionOneInvited = false;

		Call fgCall = CallStateManager.getInstance().getFirstActiveFgCall();
		if (CallStateManager.getInstance().hasActiveFgCall() && fgCall != null) {
			long fgessionId = fgCall.getmSessionId();
			boolean success = ConferenceManager.getInstance()
					.inviteUserToConference(dwConfId, fgessionId);
			if (success) {
				sessionOneInvited = true;
				LoggerUtil.d("CALL", TAG, "onConferenceConnected()",
						"[fgCall=" + fgCall + "invited !]");
			}
		}

		return 0;
	}

	/**
	 * Unregisters the first active conference, ignoring one whose id is -1; the id passed in is
	 * not compared with it.
	 */
	@Override
	public int onConferenceDisconnected(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferenceDisconnected()",
				"[dwConfId=" + dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.disconnected");
		sendBroadcast(intent);

		Conference conference = CallStateManager.getInstance().getFirstActiveConference();
		if (conference != null) {
			long mConfId = conference.getmConfId();
			if (-1L != mConfId) {
				CallStateManager.getInstance().unregisterCall(conference);
			}
		}

		return 0;
	}

	/**
	 * Adds the background call only after the foreground call was invited, merging both calls into
	 * the conference one at a time.
	 */
	@Override
	public int onConferenceAcptIvt(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferenceAcptIvt()",
				"[dwConfId=" + dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.AcptIvite");
		sendBroadcast(intent);

		if (sessionOneInvited) {
			Call bgCall = CallStateManager.getInstance()
					.getFirstActiveBgCall();
			if (CallStateManager.getInstance().hasActiveBgCall()
					&& bgCall != null) {
				long bgessionId = bgCall.getmSessionId();
				boolean success = ConferenceManager.getInstance()
						.inviteUserToConference(dwConfId, bgessionId);

				if (success) {
					LoggerUtil.d("CALL", TAG, "onConferenceAcptIvt()", "[bgCall ="
							+ bgCall + "]");
				}
			}
			// Cleared whether or not the second invite succeeded, so a later accept does not
			// invite again.
			sessionOneInvited = false;
		}
		return 0;
	}

	@Override
	public int onConferenceRemoved(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferenceRemoved()", "[dwConfId ="
				+ dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.MemberRemoved");
		sendBroadcast(intent);
		return 0;
	}

	@Override
	public int onConferenceMemberSatUpdate(long dwConfId, String pcUri,
			long dwState) {
		LoggerUtil.d("CALL", TAG, "onConferenceMemberSatUpdate()",
				"[pcUri =" + pcUri + " dwState =" + dwState + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.MemberUpdate");
		sendBroadcast(intent);
		return 0;
	}

	@Override
	public int onConferencePeerAcptMdy(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferencePeerAcptMdy()", "[ dwConfId ="
				+ dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.PeerAcptModify");
		sendBroadcast(intent);
		return 0;
	}

	@Override
	public int onConferencePeerModifyed(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferencePeerModifyed()",
				"[ dwConfId =" + dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.PeerModify");
		sendBroadcast(intent);
		return 0;
	}

	@Override
	public int onConferenceHoldOk(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferenceHoldOk()", "[ dwConfId ="
				+ dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.holdok");
		sendBroadcast(intent);
		return 0;
	}

	@Override
	public int onConferenceHoldFailed(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferenceHoldFailed()",
				"[ dwConfId =" + dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.holdfail");
		sendBroadcast(intent);
		return 0;
	}

	@Override
	public int onConferenceUnholdOk(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferenceUnholdOk()", "[ dwConfId ="
				+ dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.unholdok");
		sendBroadcast(intent);
		return 0;
	}

	@Override
	public int onConferenceUnholdFailed(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferenceUnholdFailed()", "[ dwConfId ="
				+ dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.unholdfail");
		sendBroadcast(intent);
		return 0;
	}

	@Override
	public int onConferencePeerHold(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferencePeerHold()", "[ dwConfId ="
				+ dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.heldok");
		sendBroadcast(intent);
		return 0;
	}

	@Override
	public int onConferencePeerUnhold(long dwConfId) {
		LoggerUtil.d("CALL", TAG, "onConferencePeerUnhold()", "[ dwConfId ="
				+ dwConfId + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.unheld");
		sendBroadcast(intent);
		return 0;
	}

	@Override
	public int onConferenceError(long dwConfId, long dwStatCode) {
		LoggerUtil.d("CALL", TAG, "onConferenceError()",
				"[ dwConfId =" + dwConfId + " dwStatCode =" + dwStatCode + "]");

		Intent intent = new Intent();
		intent.putExtra("CONF_ID", dwConfId);
		intent.setAction("com.cienet.voip.conf.error");
		sendBroadcast(intent);

		// An error removes the call with this conference id from the call state.
		CallStateManager.getInstance().internalUnregisterCall(dwConfId);
		return 0;
	}

	/* file transfer event listener */
	private final FileEventListener fileEventListener = new FileEventListener() {

		// Builds a push-to-talk message for a finished voice transfer and alerts the user with a
		// dialog or notification, then rings and blinks.
		private void onPttRequestReceive(Long trsfId) {
			LoggerUtil.d("REG", TAG, "onPttRequestReceive", "Long trsfId:" + trsfId);

			MessageConversationInfo conversationInfo = ConversationUtils.getConversationInfoByTrsfId(trsfId);
			MessageInfo messageInfo = new MessageInfo();
			messageInfo.setConversationId(conversationInfo.getId());
			ParticipantInfo sender = FileTransferAdapter.getInstance().getParticipantInfo(trsfId);
			messageInfo.setSender(sender);

			String peerName = UIUtity.getParticipantDisplayName(sender);
			if (peerName == null) {
				peerName = "unknown";
			}

			messageInfo.setSenderName(peerName);
			messageInfo.setType(MessageType.PUSH_TO_TALK);

			ProfileInfo profileInfo = ClientManager.getInstance()
					.getProfileManager().getCurrentProfile();
			// Alerts only when the app is in the background and new-message notification is on;
			// the remain setting selects a dialog unless a call is in progress, when a
			// notification is used instead.
			if (!RCSApplication.isInRCS() && profileInfo.isNewMessageNotify()) {
				boolean notifyRemianSets = profileInfo.getNotifyRemianSets();
				boolean isOnCalling = ImImageShareManager.getInstance()
						.isOnCalling();
				if (notifyRemianSets && !isOnCalling) {

					try {
						NotificationUtil.imDialogAlert(messageInfo,
								messageInfo.getSenderName(), ConfigurationManager
										.getInstance().getContext());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {

					String content = ConfigurationManager.getInstance()
							.getContext()
							.getString(R.string.receive_ptt_dialog_tips_up);
					NotificationUtil.showNotification(ConfigurationManager
							.getInstance().getContext(), Utils
							.getUnreadMsgCount(), messageInfo.getSenderName(),
							content, messageInfo.getType());
				}
			}

			// Ring and blink happen even when no dialog or notification was shown.
			Utils.receiveMsgRingVibrator();
			GuideBarWidget.startBlink();
		}

		// Handles an incoming file invite: with auto-accept a notification is posted, otherwise a
		// dialog or notification is shown unless the sender is blocked or that conversation is
		// open.
		private void onFileRequestReceive(Long trsfId) {
			LoggerUtil.d("REG", TAG, "onFileRequestReceive", "Long trsfId:" + trsfId);

			MessageConversationInfo conversationInfo = ConversationUtils.getConversationInfoByTrsfId(trsfId);
			MessageInfo messageInfo = new MessageInfo();
			messageInfo.setConversationId(conversationInfo.getId());
			ParticipantInfo sender = FileTransferAdapter.getInstance().getParticipantInfo(trsfId);
			messageInfo.setSender(sender);

			String peerName = UIUtity.getParticipantDisplayName(sender);
			if (peerName == null) {
				peerName = "unknown";
			}

			messageInfo.setSenderName(peerName);

			String contactName = UIUtity.getParticipantDisplayName(sender);
			ConfigurationManager configer = ConfigurationManager.getInstance();
			boolean autoAccept = configer.getEnableConfigNameAutoReceiveFile();
			// Alerts are made only with new-message notification on and the app in the background
			// or on a call.
			if (RCSService.this.mProManager.getCurrentProfile()
					.isNewMessageNotify()
					&& (!RCSApplication.isInRCS() || ImImageShareManager
							.getInstance().isOnCalling())) {

				// With auto-accept, the notification text uses the tips string formatted with the
				// contact name.
				if (autoAccept) {
					Intent msgIntent = new Intent(RCSService.this
							.getApplicationContext(), MessageActivity.class);
					msgIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
							| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
							| Intent.FLAG_ACTIVITY_NO_USER_ACTION);

					msgIntent.putExtra("im_from_where", 1);
					msgIntent.putExtra("conversation_id",
							messageInfo.getConversationId());
					startNotification(
							msgIntent,
							messageInfo,
							RCSService.this
									.getString(R.string.share_file_dialog_tips_up, contactName),
							R.string.share_file_dialog_tips_up);
				} else {
					// The blocked and open-conversation checks apply only when auto-accept is off.
					if (messageInfo.getSender() != null
							&& !RCSService.this.isInBlackList(messageInfo
									.getSender().getURI()))

						if (!UIUtity.getCurrentActivityName().contains(
								"MessageActivity")
								|| RCSApplication.conversantionKey != messageInfo
										.getConversationId()) {
							// The remain setting chooses a dialog that offers the transfer
							// directly over a notification.
							if (RCSService.this.mProManager
									.getCurrentProfile().getNotifyRemianSets()) {
								Intent recvShareFileIntent = new Intent(
										Intent.ACTION_MAIN, null);
								recvShareFileIntent.putExtra("conversation_id",
										messageInfo.getConversationId());
								recvShareFileIntent.putExtra("dwShareId",
										trsfId);
								ShareFileDialogActivity dialog = new ShareFileDialogActivity(
										RCSService.this
												.getApplicationContext(),
										recvShareFileIntent, contactName);
								dialog.show();
							} else {
								Intent msgIntent = new Intent(
										RCSService.this
												.getApplicationContext(),
										MessageActivity.class);
								msgIntent
										.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
												| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
												| Intent.FLAG_ACTIVITY_NO_USER_ACTION);
								msgIntent.putExtra("im_from_where", 1);
								msgIntent.putExtra(
										"conversation_id",
										messageInfo.getConversationId());
								startNotification(
										msgIntent,
										messageInfo,
										contactName
												+ RCSService.this
														.getString(R.string.share_file_dialog_tips_up),
										R.string.share_file_dialog_tips_up);
							}
						}
				}
			}

			// Ring and blink run for every invite, including blocked senders.
			Utils.receiveMsgRingVibrator();
			GuideBarWidget.startBlink();
		}

		@Override
		public void onFileSending(long dwTrsfId, long sentSize, long dwTotalSize) {
		}

		@Override
		public void onFileSendOK(long dwTrsfId) {
		}

		@Override
		public void onFileSendFailed(long dwTrsfId, long dwStatCode) {
		}

		@Override
		public void onFileReleased(long dwTrsfId, long dwStatCode) {
			showNotice(dwTrsfId, dwStatCode);
		}

		@Override
		public void onFileRejected(long dwTrsfId) {
		}

		@Override
		public void onFileRecving(long dwTrsfId, long recvSize, long dwTotalSize) {
		}

		// Push-to-talk transfers are skipped here and handled when they finish in onFileRecvDone.
		@Override
		public void onFileRecvInvite(long dwTrsfId) {
			LoggerUtil.d("REG", TAG, "onFileRecvInvite",
					"EventCodeConstants.MtcImCb.MTC_IM_CB_FILE_RECV_IVT at RCSService");

			// Invites arriving while the app is exiting are ignored.
			if (!LogoutManager.isExitApp) {
				boolean isPtt = PushToTalkAdapterNew.getInstance()
						.isPttTrs(dwTrsfId);
				if (!isPtt) {
					onFileRequestReceive(dwTrsfId);
				}
			}
		}

		// A finished push-to-talk transfer is announced as a message; other finished files need
		// nothing here.
		@Override
		public void onFileRecvDone(long dwTrsfId) {
			boolean isPtt = PushToTalkAdapterNew.getInstance().isPttTrs(
					dwTrsfId);
			if (isPtt) {
				onPttRequestReceive(dwTrsfId);
			}
		}

		// Replaces the invite notification with a release notification once a transfer ends,
		// unless the app is exiting, the transfer is push-to-talk, the sender is blocked or that
		// conversation is open.
		private void showNotice(long dwTrsfId, long dwStatCode) {
			LoggerUtil.d("REG", TAG, "showNotice",
					"EventCodeConstants.MtcImCb.MTC_IM_CB_FILE_RELEASED at RCSService");

			if (!LogoutManager.isExitApp) {
				boolean isPtt = PushToTalkAdapterNew.getInstance().isPttTrs(
						dwTrsfId);
				if (!isPtt) {

					/** remove the file invite notification **/
					removeNotification(R.string.file_invite_notification);

					MessageInfo messageInfo = FileTransMsgManager
							.getInstance().getMessageInfoByTransferId(
									dwTrsfId);
					// A transfer with no stored message gets no notification.
					if (messageInfo != null
							&& (!UIUtity.getCurrentActivityName().contains(
									"MessageActivity") || RCSApplication.conversantionKey != messageInfo
									.getConversationId())) {

						if (messageInfo.getSender() != null
								&& !RCSService.this.isInBlackList(messageInfo
										.getSender().getURI())) {
							GuideBarWidget.stopBlink();
							Intent msgIntent = null;
							// The tap target is the in-call screen during a call, otherwise the
							// message screen for this conversation.
							if (CallManager.getInstance().hasCall()) {
								msgIntent = CallUtil.createInCallIntent();
							} else {
								msgIntent = new Intent(RCSService.this
										.getApplicationContext(),
										MessageActivity.class);
							}
							msgIntent.putExtra("conversation_id",
									messageInfo.getConversationId());

							msgIntent.putExtra("im_from_where", 1);
							RCSService.this.startNotification(msgIntent,
									messageInfo,
									RCSService.this.getString(R.string.file_release_notification),
									R.string.file_release_notification);
						}
					}
				}
			}
		}

		// A cancelled transfer takes the same path as a released one, with status -1000.
		@Override
		public void onFileCanceled(long dwTrsfId) {
			showNotice(dwTrsfId, -1000L);
		}

		@Override
		public void onFileAcpted(long dwTrsfId) {
		}
	};

	/**
	 * Creates each receiver and its filter only if it does not exist yet, then registers all
	 * three.
	 */
	private void registerNetworkStateReceiver() {
		IntentFilter netStateFilter = null;
		IntentFilter rigisterFilter = null;
		IntentFilter dmRigisterFilter = null;

		if (mNetworkStateReceiver == null) {
			mNetworkStateReceiver = new NetworkStateReceiver();
			netStateFilter = new IntentFilter();
			netStateFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			netStateFilter
					.addAction("com.chinamobile.cmi.jego.action_sharefile_optionquery");
		}

		if (mShutDownAndRegisterRcsReceiver == null) {
			mShutDownAndRegisterRcsReceiver = new ShutDownAndRegisterRcsReceiver();
			rigisterFilter = new IntentFilter();
			rigisterFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
			rigisterFilter.addAction(Intent.ACTION_SHUTDOWN);
			rigisterFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			rigisterFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
			rigisterFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
			rigisterFilter.addAction("com.chinamobile.cmi.jego.upload.result");
		}

		if (mDm4MessageBroadcastReceiver == null) {
			mDm4MessageBroadcastReceiver = new DM4MessageBroadcastReceiver();
			dmRigisterFilter = new IntentFilter();
			dmRigisterFilter.addAction("com.chinamobile.cmi.jego.dm_start_success");
			dmRigisterFilter.addAction("com.chinamobile.cmi.jego.dm_param_changed");
		}
		registerReceiver(mNetworkStateReceiver, netStateFilter);
		registerReceiver(mShutDownAndRegisterRcsReceiver, rigisterFilter);
		// The device-management receiver is registered with the internal permission, so only
		// senders holding it can deliver to it.
		registerReceiver(mDm4MessageBroadcastReceiver, dmRigisterFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
	}

	/**
	 * Maximum priority lets this receiver see the ordered outgoing-call broadcast before
	 * lower-priority receivers.
	 */
	private void registerOutgoingCallReceiver() {
		mOutgoingCallReceiver = new OutgoingCallReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);

		// Same highest priority as the phone-state receiver below.
		filter.setPriority(Integer.MAX_VALUE);

		registerReceiver(mOutgoingCallReceiver, filter);
	}

	private void unregisterOutgoingCallReceiver() {
		if (mOutgoingCallReceiver != null) {
			unregisterReceiver(mOutgoingCallReceiver);
		}
	}

	/**
	 * Listens for both outgoing calls and phone state changes at the highest priority.
	 */
	private void registerPhoneStateReceiver() {
		mPhoneStateReceiver = new PhoneStateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

		filter.setPriority(Integer.MAX_VALUE);

		registerReceiver(mPhoneStateReceiver, filter);
	}

	private void unregisterPhoneStateReceiver() {
		if (mPhoneStateReceiver != null) {
			unregisterReceiver(mPhoneStateReceiver);
		}
	}

	/**
	 * Each receiver is nulled after unregistering so a second call does not unregister it twice.
	 */
	private void unregisterNetworkStateReceiver() {
		if (mNetworkStateReceiver != null) {
			unregisterReceiver(mNetworkStateReceiver);
			mNetworkStateReceiver = null;
		}

		if (mShutDownAndRegisterRcsReceiver != null) {
			unregisterReceiver(mShutDownAndRegisterRcsReceiver);
			mShutDownAndRegisterRcsReceiver = null;
		}

		if (mDm4MessageBroadcastReceiver != null) {
			unregisterReceiver(mDm4MessageBroadcastReceiver);
			mDm4MessageBroadcastReceiver = null;
		}

	}

	/* network state and share file option query receiver */
	class NetworkStateReceiver extends BroadcastReceiver {

		/**
		 * Refreshes local share capability on connectivity changes and runs a capability query for
		 * a number when a share-file option query is requested.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				Log.i(TAG, "network state changed set local cap");
				// Capability is recalculated only while logged in; without a network the pending
				// image-share list is cleared.
				if (ConfigurationManager.isHasLogined()) {
					AbilityManager bilityManager = AbilityManager
							.getInstance(context);
					bilityManager.setLclCapT(bilityManager.isCanImageShare(),
							bilityManager.isCanVideoShare());
				}

				if (!AbilityManager.isNetworkAvailable()) {
					ImImageShareManager.getInstance()
							.resetListIMshareImageInfo();
				}
			} else if (intent.getAction().equals(
					"com.chinamobile.cmi.jego.action_sharefile_optionquery")) {
				String uri = intent.getStringExtra("uri");
				// A null or empty URI is ignored; otherwise one number is queried without the
				// settings flag.
				if (null != uri && !"".equals(uri)) {
					String phoneNumber = URIHelper.parseUriPhoneNumber(uri);
					String[] nums = { phoneNumber };
					Log.i(TAG, "NetworkStateReceiveruri:" + uri
							+ " phoneNumber:" + phoneNumber);
					AbilityManager.getInstance(RCSService.this).search(nums,
							false);
				}
			}
		}
	}

	/**
	 * Handles shutdown, connectivity, Wi-Fi, locale, battery and log-upload results; the checks
	 * are separate, so each action runs only its own block.
	 */
	public class ShutDownAndRegisterRcsReceiver extends BroadcastReceiver {

		private final static String BATTERY_LEVEL = "level";

		private final static int DEFAULT_BATTERY_LEVEL = 0;

		private final static int BATTERY_LEVEL_LOW = 10;

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				int level = intent.getIntExtra(BATTERY_LEVEL,
						DEFAULT_BATTERY_LEVEL);
				// Only logs a low battery; a missing level extra defaults to 0 and is logged as
				// low.
				if (level < BATTERY_LEVEL_LOW) {
					LoggerUtil.d("REG", "ShutDownAndRegisterRcsReceiver",
							"onReceive", "battery level: " + level);
				}
			}

			if (action.equals(Intent.ACTION_SHUTDOWN)) {
				shutDownRcs();
			}

			// Restarts this service with the network-check extra so onStartCommand reports the new
			// network to the SDK, only while SDK notification is enabled.
			if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				if (ConfigurationManager.isNotifySdkFlag()) {
					LoggerUtil.d("REG", "ShutDownAndRegisterRcsReceiver",
							"onReceive", "receive network changed message");
					Intent localIntent = new Intent(context, RCSService.class);
					localIntent.putExtra(IS_CHECK_NET_WORK, true);
					context.startService(localIntent);
				}
			}

			if (action.equals(Intent.ACTION_LOCALE_CHANGED)) {
				LoggerUtil.d("REG", "ShutDownAndRegisterRcsReceiver",
						"onReceive", "ACTION_LOCALE_CHANGED");
				UIUtity.setLanguage();
			}

			// On success the local logs and zip are deleted and the feedback flag is cleared;
			// either way the upload flag is reset and the result is forwarded to the UI.
			if (action.equals("com.chinamobile.cmi.jego.upload.result")) {
				int uploadResult = intent.getIntExtra(
						Const.UPLOAD_RESULT, -1);
				if (uploadResult == Const.UPLOAD_SUCCESS) {
					if (FileUtils.isHasSDCard()) {
						String sdDirectory = FileUtils.getSDAppLogDir();
						FileUtils.delAllFile(sdDirectory, false);
						FileUtils.deleteFile(FileUtils.getInstance()
								.getLogZipPath());
					}
					SharedPreferences sp = RCSService.this
							.getSharedPreferences(
									"upload_flag",
									Context.MODE_PRIVATE);
					sp.edit()
							.putBoolean(
									"upload_need_feedback_flag",
									false).commit();
					RCSToast.makeText(RCSService.this,
							R.string.upload_result_success, Toast.LENGTH_SHORT)
							.show();
				} else if (uploadResult == Const.UPLOAD_FAILED) {
					RCSToast.makeText(RCSService.this,
							R.string.upload_result_failed, Toast.LENGTH_SHORT)
							.show();
				}
				// Cleared for success, failure and unknown results, so the feedback screen can
				// start another upload.
				SettingFeedbackActivity.isUpload = false;
				Intent resultIntent = new Intent(
						"com.huawei.rcs.upload.result.ui.upgrade");
				resultIntent.putExtra(Const.UPLOAD_RESULT, uploadResult);
				RCSService.this.sendBroadcast(resultIntent);
			}
		}

		/**
		 * 关机
		 */
		private void shutDownRcs() {
			// Marks the app as exiting so file and image callbacks stop alerting, forgets the
			// password unless it was to be saved, records logout code 1 and exits.
			LogoutManager.isExitApp = true;
			ProfileInfo profile = ClientManager.getInstance()
					.getProfileManager().getCurrentProfile();
			if (profile != null && !profile.getSavePasswordSets()) {
				profile.removePassword("password");
			}
			ConfigurationManager.getInstance().setConfigLogoutCode(1);
			exitRCSProgram();
		}

		/**
		 * 退出
		 */
		private void exitRCSProgram() {
			// With a client context it exits and logs out, publishing offline presence when buddy
			// subscription succeeded, otherwise logging out the SDK directly.
			if (ClientManager.getInstance().getCurrentContext() != null) {
				LogoutManager.getInstance().exitApp();
				ClientManager.getInstance().setIsExitByUser(true);
				ConfigurationManager.setLogoutting(true);
				// The offline publish path does not call MtcCli.logout here; the direct SDK logout
				// is used only when presence cannot be published.
				if (!UIUtity.isShieldBubBuddy()
						&& AutoAddBuddyManager.getInstance()
								.isbSubsBuddyLstOK()) {
					try {
						ClientManager.getInstance().getCurrentContext()
								.getPresenceInfo().setStatus(Status.Offline);
						PresenceManager.getInstance().publishClientPresence();
					} catch (RCSException e) {
						e.printStackTrace();
					}
				} else {
					MtcCli.enableRelogin(false);
					MtcCli.logout();
					ConfigurationManager.setNotifySdkFlag(false);
				}
			} else {
				// Without a client context nothing is logged in, so the UI is only asked to close
				// itself.
				Intent broadcastIntent = new Intent("com.chinamobile.cmi.jego.finishself");
				RCSApplication.getInstance().sendBroadcast(broadcastIntent);
			}
			Toast.makeText(RCSApplication.getInstance(), R.string.power_saver,
					Toast.LENGTH_LONG).show();
			// The toast and stopping device management happen on both paths.
			DMManager.getInstance().stopDM();
		}
	}

	/* phone call state listener */
	class TeleListener extends PhoneStateListener {

		/**
		 * Private so instances come only from getTeleListener.
		 */
		private TeleListener() {
		}

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			// Call states are ignored until a client context with presence exists, which is after
			// login.
			if (mCliManager != null && mCliManager.getCurrentContext() != null
					&& mCliManager.getCurrentContext().getPresenceInfo() != null) {
				super.onCallStateChanged(state, incomingNumber);
				switch (state) {
				case TelephonyManager.CALL_STATE_IDLE:
					ImImageShareManager.getInstance().setCallState(false,
							incomingNumber);
					LoggerUtil.d("REG", TAG, "onCallStateChanged",
							"TelephonyManager.CALL_STATE_IDLE");
					break;
				case TelephonyManager.CALL_STATE_RINGING:
					Intent intent = new Intent();
					intent.setAction("com.cienet.cs.incomingcall");
					RCSService.this.sendBroadcast(intent);
					// An incoming number is reduced to a plain phone number and added as a
					// stranger before the call state is recorded.
					if (incomingNumber != null && !"".equals(incomingNumber)) {
						incomingNumber = URIHelper
								.parseUriPhoneNumber(incomingNumber);
						CallManager.getInstance().addStranger(incomingNumber,
								false);
					}
					ImImageShareManager.getInstance().setCallState(true,
							incomingNumber);
					LoggerUtil.d("REG", TAG, "onCallStateChanged",
							"TelephonyManager.CALL_STATE_RINGING");
					break;
				case TelephonyManager.CALL_STATE_OFFHOOK:
					ImImageShareManager.getInstance().setCallState(true,
							incomingNumber);
					LoggerUtil.d("REG", TAG, "onCallStateChanged",
							"TelephonyManager.CALL_STATE_OFFHOOK");
					break;
				default:
					break;
				}
			}
		}
	}

	/* image share event listener */
	private ShareImageEventListener shareImageEventListener = new ShareImageEventListener() {
		// Holds messages for image invites that were auto-accepted, keyed by share id, until
		// onImageRecvDone announces them or shareRelease drops them.
		private Map<Long, MessageInfo> imageShareMap = new HashMap<Long, MessageInfo>();

		@Override
		public void onImageSending(long dwShareId, long dwSentSize,
				long dwTotalSize) {
		}

		@Override
		public void onImageSendOK(long dwShareId, long dwSentSize,
				long dwTotalSize) {
		}

		@Override
		public void onImageSendFailed(long dwShareId, long dwStatCode) {
		}

		// Drops the pending entry, then posts a release notification only while in the app and not
		// on a call, for a non-blocked sender whose conversation is not open.
		private void shareRelease(long shareId, long status) {
			if (!LogoutManager.isExitApp) {
				clearImageShareMap(shareId);
				// Exceptions from the lookup or notification are caught so one bad share does not
				// break the listener.
				if (RCSApplication.isInRCS()) {
					if (!ImImageShareManager.getInstance().isOnCalling()) {
						try {
							removeNotification(R.string.image_invite_notification);

							MessageInfo messageInfo = ImImageShareManager
									.getInstance()
									.getIMshareImageInfoFormList(shareId);
							if (messageInfo != null
									&& (!UIUtity
											.getCurrentActivityName()
											.contains("MessageActivity") || RCSApplication.conversantionKey != messageInfo
											.getConversationId())) {
								if (messageInfo.getSender() != null
										&& !RCSService.this
												.isInBlackList(messageInfo
														.getSender().getURI())) {
									GuideBarWidget.stopBlink();

									Intent intent = new Intent();
									RCSService.this
											.startNotification(
													intent,
													messageInfo,
													RCSService.this
															.getString(R.string.image_release_notification),
													R.string.image_release_notification);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		@Override
		public void onImageReleased(long dwTrsfId, long dwStatCode) {
		}

		@Override
		public void onImageRejected(long dwShareId) {
		}

		@Override
		public void onImageRecving(long dwShareId, long dwRecvSize,
				long dwTotalSize) {
		}

		// A finished image is announced only if its invite was auto-accepted and stored in the
		// map.
		@Override
		public void onImageRecvDone(long dwShareId, long dwRecvSize,
				long dwTotalSize) {
			popImageShareStack(dwShareId);
		}

		@Override
		public void onImageRecvCancel(Long dwShareId) {
		}

		@Override
		public void onImageAcpted(long dwShareId) {
		}

		// 图片邀请
		@Override
		public void onFileRecvInvite(long dwShareId) {
			// Creates the invite message, then for a non-blocked sender either stores it for
			// automatic announcement on receipt or alerts the user now.
			if (!LogoutManager.isExitApp) {
				LoggerUtil.d("IS", TAG, "onFileRecvInvite", "dwShareId="
						+ dwShareId);
				MessageInfo messageInfo = ImImageShareManager.getInstance()
						.newFileInviteMsg(dwShareId);
				if (messageInfo.getSender() != null
						&& !RCSService.this.isInBlackList(messageInfo
								.getSender().getURI())) {
					ConfigurationManager configer = ConfigurationManager
							.getInstance();
					boolean autoAccept = configer
							.getEnableConfigNameAutoReceivePic();

					// On a call, a voice call with the same peer only rings, while a different
					// peer's invite is stored when auto-accept is on.
					if (ImImageShareManager.getInstance().isOnCalling()) {
						boolean hasCsCall = ImImageShareManager.getInstance()
								.hasCsCall();
						boolean isPeerOnCsCall = ImImageShareManager
								.getInstance().isSamePeer(messageInfo);
						LoggerUtil.d("IS", TAG, "onFileRecvInvite",
								"autoAccept:" + autoAccept + " hasCsCall:"
										+ hasCsCall + " isPeerOnCsCall:"
										+ isPeerOnCsCall);
						// Without auto-accept during a call the user is only alerted by sound.
						if (autoAccept) {
							if (hasCsCall && isPeerOnCsCall) {
								Utils.receiveMsgRingVibrator();
							} else {
								pushToImageShareStack(dwShareId, messageInfo);
							}
						} else {
							Utils.receiveMsgRingVibrator();
						}
					} else {
						// Off a call, auto-accept defers all alerts to onImageRecvDone.
						if (autoAccept) {
							pushToImageShareStack(dwShareId, messageInfo);
						} else {
							Utils.receiveMsgRingVibrator();
							GuideBarWidget.startBlink();

							ProfileInfo profileInfo = RCSService.this.mProManager
									.getCurrentProfile();
							// A dialog or notification appears only when the app is in the
							// background, new-message notification is on and that conversation is
							// not open.
							if (!RCSApplication.isInRCS()
									&& profileInfo.isNewMessageNotify()
									&& (!UIUtity
											.getCurrentActivityName()
											.contains("MessageActivity") || RCSApplication.conversantionKey != messageInfo
											.getConversationId())) {
								boolean notifyRemianSets = profileInfo
										.getNotifyRemianSets();
								if (notifyRemianSets) {
									Bundle myBundel = new Bundle();
									myBundel.putLong("dwShareId", dwShareId);
									myBundel.putInt("image_from",
											Const.IMAGE_FROM_IM);
									myBundel.putString("pcUri", messageInfo
											.getSender().getURI());
									myBundel.putLong("conversation_id",
											messageInfo.getConversationId());
									Intent recvShareImageIntent = new Intent();
									recvShareImageIntent.putExtras(myBundel);
									String filePath = messageInfo
											.getShareInfo().getFileName();
									// The dialog gets the path where the image will be once
									// received.
									filePath = ImImageShareManager
											.getInstance()
											.getRealPathOnRevdone(filePath);
									ShareImageDialogActivity dialog = new ShareImageDialogActivity(
											RCSService.this
													.getApplicationContext(),
											recvShareImageIntent, filePath);
									dialog.show();
								} else {
									Intent msgIntent = new Intent(
											RCSService.this
													.getApplicationContext(),
											MessageActivity.class);

									msgIntent
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
													| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
													| Intent.FLAG_ACTIVITY_NO_USER_ACTION);

									msgIntent
											.putExtra("im_from_where", 1);
									msgIntent.putExtra(
											"conversation_id",
											messageInfo
													.getConversationId());
									RCSService.this.startNotification(
											msgIntent,
											messageInfo,
											RCSService.this
													.getString(R.string.receive_image_dialog_tips_up),
											R.string.receive_image_dialog_tips_up);
								}
							}
						}
					}
				} else {
					LoggerUtil.d("IS", TAG, "onFileRecvInvite",
							"isInBlackList");
				}
			}
		}

		// Announces a received image and removes its entry; in the app and not on a call it only
		// blinks, otherwise it posts a share notification, in both cases skipping blocked senders.
		private void popImageShareStack(Long shareId) {
			LoggerUtil.d("IM", TAG, "popImageShareStack",
					"onImageRecvDone shareId:" + shareId);
			if (imageShareMap.containsKey(shareId)) {
				MessageInfo messageInfo = imageShareMap.get(shareId);
				Utils.receiveMsgRingVibrator();
				if (!ImImageShareManager.getInstance().isOnCalling()
						&& RCSApplication.isInRCS()) {

					if (!UIUtity.getCurrentActivityName().contains(
							"MessageActivity")
							|| RCSApplication.conversantionKey != messageInfo
									.getConversationId()) {

						if (!RCSService.this
								.isInBlackList(messageInfo.getSender()
										.getURI())) {
							GuideBarWidget.startBlink();
						}
					}
				} else {
					if (!RCSService.this.isInBlackList(messageInfo.getSender()
							.getURI())) {
						ShareInfo shareInfo = messageInfo.getShareInfo();
						NotificationUtil.sendShareNotification(
								messageInfo.getConversationId(),
								shareInfo.getPeerName(),
								R.string.share_image_sendok);
						GuideBarWidget.startBlink();
					}
				}

				// Removed after handling so a repeated receive-done event for the same id is only
				// logged.
				imageShareMap.remove(shareId);
			} else {
				Log.d("RCSService", "imageShareMap not containsKey:" + shareId);
			}
		}

		private void clearImageShareMap(long shareId) {
			imageShareMap.remove(shareId);
		}

		// A second invite with the same id replaces the stored message.
		private void pushToImageShareStack(long shareId, MessageInfo messageInfo) {
			imageShareMap.put(shareId, messageInfo);
		}
	};

	/* dispatcher event listener */
	private final RCSEventListener rcsEventListener = new RCSEventListener() {
		// Shared by the event cases and reused across events; the deferred-message case clears it
		// after use.
		Intent intent;

		// Only these event codes reach onEvent; the page-mode and large-mode message codes are
		// accepted but fall to the default case and are ignored there.
		@Override
		public boolean accept(int eventCode) {
			return eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_RECV_IVT || eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_RECV_MSG || eventCode == EventCodeConstants.MtcVshrCb.MTC_VSHR_CB_INCOMING
					|| eventCode == EventCodeConstants.MtcCallCb.MTC_CALL_CB_INCOMING || eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_PMSG_RECV_MSG
					|| eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_LMSG_RECV_MSG || eventCode == EventCodeConstants.MtcImCb.MTC_IM_CB_DEFER_RETRIVE_OK
					|| eventCode == EventCodeConstants.MtcRpgCb.RPG_CB_POST_PROVSION_RESULT;
		}

		// Each event's parameters are read by position: the first is the session or transfer id,
		// and some events add a second id.
		@Override
		public void onEvent(RCSEvent event) {
			Log.d("Message", "RCSService onEvent " + event.getEventCode());
			switch (event.getEventCode()) {
			// An incoming call restarts the call service and this service if either is not
			// running.
			case EventCodeConstants.MtcCallCb.MTC_CALL_CB_INCOMING:
				// restart the call and RCS services when they are not running
				if (!CallUtil.isCallServiceRunning(RCSService.this
						.getApplicationContext())) {
					RCSService.this.startService(new Intent(RCSService.this,
							CallService.class));
				}
				if (!CallUtil.isRCSServiceRunning(RCSService.this
						.getApplicationContext())) {
					RCSService.this.startService(new Intent(RCSService.this,
							RCSService.class));
				}
				break;
			case EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_RECV_IVT:
				System.out.println("MTC_IM_CB_SESS_RECV_IVT");
				LoggerUtil.d("GEN", TAG, "onEvent()",
						"MTC_IM_CB_SESS_RECV_IVT Session id:"
								+ event.getParameters()[0]);
				Utils.recieveInvitation(RCSService.this.getApplicationContext(),
						(Long) event.getParameters()[0]);
				break;
			case EventCodeConstants.MtcImCb.MTC_IM_CB_DEFER_RETRIVE_OK: {
				List<MessageInfo> messageInfos = MessageAdapter.getInstance()
						.getDeferMessages((Long) event.getParameters()[0]);
				if (messageInfos != null && messageInfos.size() != 0) {
					// first deferred message that is not blocked and not in the open conversation
					MessageInfo deferMessage = null;
					for (MessageInfo info : messageInfos) {
						if (!RCSService.this.isInBlackList(info.getSender()
								.getURI())
								&& (!UIUtity.getCurrentActivityName().contains(
										"MessageActivity") || RCSApplication.conversantionKey != info
										.getConversationId())) {
							deferMessage = info;
							break;
						}
					}
					// Notifies about the first deferred message that is not from a blocked sender
					// and not in the open conversation; null content makes startNotification use
					// the message text.
					if (deferMessage != null) {
						Log.d("RCSService", "...>1HomeGroupActivity");
						intent = new Intent(RCSService.this.getApplicationContext(),
								HomeGroupActivity.class);
						// During a call the in-call screen replaces the home screen, so the flag
						// opening the message list is not added.
						if (CallManager.getInstance().hasCall()) {
							intent = CallUtil.createInCallIntent();
						} else {
							intent.putExtra("key_start_im_list", true);
						}
						RCSService.this.startNotification(intent, deferMessage,
								null, R.string.im_new_msg);
						Utils.receiveMsgRingVibrator();
						GuideBarWidget.startBlink();
						intent = null;
					}
				}
				break;
			}
			case EventCodeConstants.MtcImCb.MTC_IM_CB_SESS_MSG_RECV_MSG: {
				// The second parameter is the message id within the session; both are needed to
				// fetch the global message id.
				Long sessionId = (Long) event.getParameters()[0];
				Long messageId = (Long) event.getParameters()[1];
				Log.d("Message", " MTC_IM_CB_SESS_MSG_RECV_MSG |Session id:"
						+ sessionId + "|MessageId:" + messageId);
				String[] globalMsgId = new String[1];
				// The SDK fills the one-element array with the global id, which is then used to
				// look up an already stored message.
				MtcImSess.msgGetGlobalMsgId(sessionId, messageId, globalMsgId);
				LoggerUtil.d("GEN", TAG, "onEvent()",
						"MTC_IM_CB_SESS_MSG_RECV_MSG Session id:" + sessionId
								+ " messageId:" + messageId + " mGlobalMsgId:"
								+ globalMsgId[0]);
				MessageInfo msgInfo = MessageLogManager.getInstance()
						.getMessageDAO().findByglobalMessageId(globalMsgId[0]);
				// only messages not stored yet are received
				if (msgInfo.getId() <= 0L) {
					Utils.recieveMessage(RCSService.this.getApplicationContext(),
							sessionId, messageId);
				}
				break;
			}
			case EventCodeConstants.MtcVshrCb.MTC_VSHR_CB_INCOMING: {
				Log.d("RCS", "the second time to call incoming");
				// Video share is accepted only during a connected voice call or a packet call with
				// a real session id, neither -1 nor 0; otherwise it is rejected at once.
				Long vSessionId = (Long) event.getParameters()[0];
				Log.i("video", "MTC_VSHR_CB_INCOMING  vSessionId:" + vSessionId);
				TelephonyManager tm = (TelephonyManager) RCSService.this
						.getSystemService(Context.TELEPHONY_SERVICE);
				Call activeFgCall = CallStateManager.getInstance()
						.getFirstActiveFgCall();
				boolean isHasPSCall = activeFgCall != null
						&& activeFgCall.getmSessionId() != -1L
						&& activeFgCall.getmSessionId() != 0L;
				// video share is only accepted during a call
				if (tm.getCallState() != TelephonyManager.CALL_STATE_OFFHOOK
						&& !isHasPSCall) {
					VideoShareManager.getInstance().rejectVideo(vSessionId);
					break;
				}
				Log.i("video", "MTC_VSHR_CB_INCOMING  call:" + vSessionId);
				ListenerService.setSpeakerphoneOn(RCSService.this
						.getApplicationContext());
				intent = new Intent();
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setClass(RCSService.this.getApplicationContext(),
						VideoAlertActivity.class);
				intent.putExtra("sessionId", vSessionId);
				// camera_from 2 marks a packet call and 1 a circuit voice call.
				if (isHasPSCall) {
					intent.putExtra("camera_from", 2);
				} else {
					intent.putExtra("camera_from", 1);
				}
				RCSService.this.getApplicationContext().startActivity(intent);
				break;
			}
			case EventCodeConstants.MtcRpgCb.RPG_CB_POST_PROVSION_RESULT:
				distributeBoss(event);
				break;
			default:
				break;
			}
		}

		// Routes a provisioning result by business code: 3 to 6 go to the client manager
		// callbacks, 0 to 2 and 7 broadcast the return code, and 8 to 11 broadcast package or
		// balance results.
		private void distributeBoss(RCSEvent event) {
			Object[] params = event.getParameters();
			// The codes are parsed from their string form, so a parameter that is not an integer
			// string makes parseInt throw NumberFormatException.
			int businessCode = Integer.parseInt(String.valueOf(params[0]));
			int statusCode = Integer.parseInt(String.valueOf(params[1]));
			LoggerUtil.d("REG", TAG, "distributeBoss",
					"recept RPG_CB_POST_PROVSION_RESULT\uff1a businessCode [ "
							+ businessCode + " ] statusCode [ " + statusCode
							+ " ]");
			switch (businessCode) {
			case 3:
				ClientManager.getInstance().onCbQueryCLNGS(
						RCSService.this.getBaseContext(), statusCode);
				break;
			case 4:
				ClientManager.getInstance().onCbChangeCLNGS(
						RCSService.this.getBaseContext(), statusCode);
				break;
			case 5:
				ClientManager.getInstance().onCbQueryCFD(
						RCSService.this.getBaseContext(), statusCode);
				break;
			case 6:
				ClientManager.getInstance().onCbChangeCFD(
						RCSService.this.getBaseContext(), statusCode);
				break;
			case 0:
			case 1:
			case 2:
			case 7: {
				// The status parameter is sent again as a string return code, with the third
				// parameter as the message.
				String returnCode = String.valueOf(event.getParameters()[1]);
				String msg = String.valueOf(event.getParameters()[2]);
				Log.d("RCSService", "RPG_CB_POST_PROVSION_RESULT returnCode is : "
						+ returnCode + " msg is : " + msg);
				Intent regIntent = new Intent();
				regIntent.setAction("com.chinamobile.cmi.jego.service_return_code");
				regIntent.putExtra("register_return_code", returnCode);
				regIntent.putExtra("register_return_msg", msg);
				RCSService.this.sendBroadcast(regIntent);
				break;
			}
			case 8: {
				Intent userIntent = new Intent();
				userIntent.setAction("QUERY_USER_PACKAGES");
				userIntent.putExtra("PACKAGE_ERROR_CODE", statusCode);
				// The error text is added only when a third parameter exists.
				if (event.getParameters().length >= 3) {
					String errorMsg = String.valueOf(event.getParameters()[2]);
					userIntent.putExtra("PACKAGE_ERROR_MSG", errorMsg);
				}
				RCSService.this.sendBroadcast(userIntent);
				break;
			}
			case 9: {
				Intent balanceIntent = new Intent();
				balanceIntent.setAction("CURRENT_MONEY_RECEIVER");
				balanceIntent.putExtra("PACKAGE_ERROR_CODE", statusCode);
				RCSService.this.sendBroadcast(balanceIntent);
				break;
			}
			case 10: {
				Intent allIntent = new Intent();
				allIntent.setAction("QUERY_ALL_PACKAGES");
				allIntent.putExtra("PACKAGE_ERROR_CODE", statusCode);
				RCSService.this.sendBroadcast(allIntent);
				break;
			}
			case 11: {
				Intent freeMoneyIntent = new Intent();
				freeMoneyIntent.setAction("CURRENT_PAY_FREE_MONEY_RECEIVER");
				freeMoneyIntent.putExtra("PACKAGE_ERROR_CODE", statusCode);
				RCSService.this.sendBroadcast(freeMoneyIntent);
				break;
			}
			default:
				LoggerUtil.d("GEN", TAG, "distributeBoss",
						"RPG_OP type out of boundary!");
				break;
			}
		}
	};

	/**
	 * Removes every dash, for example 123-456-78 becomes 12345678; null and the empty string are
	 * returned unchanged.
	 */
	private String filterDashMarkInNumber(String s) {
		if (s != null && !s.equalsIgnoreCase(""))
			return s.replaceAll("\\-", "");
		else
			return s;
	}

	/**
	 * Logs in with the profile whose account matches the stored account, or the first profile if
	 * none match, only when auto-run, that profile's auto-login and a network are all available.
	 */
	private void beginAutoLogin() {
		boolean autoRun = ConfigurationManager.getInstance()
				.getEnableConfigNameAutoRun();
		Log.d(TAG, "beginAutoLogin autoRun:" + autoRun);
		ArrayList<ProfileInfo> profileList = (ArrayList<ProfileInfo>) mProManager
				.listAllProfiles();
		// No saved profiles means nothing to log in with.
		if (profileList == null || profileList.isEmpty()) {
			return;
		}
		ProfileInfo mLastUserPro = null;
		SharedPreferences sp = this.getSharedPreferences(
				"areacode", Context.MODE_PRIVATE);
		String account = sp.getString("account", "");

		for (ProfileInfo pi : profileList) {
			if (pi.getAccount().equals(account)) {
				mLastUserPro = pi;
				break;
			}
		}
		if (mLastUserPro == null) {
			mLastUserPro = profileList.get(0);
		}
		// The password is decrypted with the account as key, the counterpart of the encryption in
		// handleLoginResponse.
		boolean autoLogin = mLastUserPro.getAutoLoginSets();
		// Decrypt password
		String decryptPass = new String(AESUtil.decrypt(
				mLastUserPro.getPassword(), mLastUserPro.getAccount()));

		if (autoRun && autoLogin && AbilityManager.isNetwortAvailable()) {
			Log.d(TAG, "beginAutoLogin accout:" + mLastUserPro.getAccount());
			mCliManager.login(mLastUserPro.getAccount(), decryptPass,
					Status.Online);
			is_boot = false;
		}
	}

	/**
	 * Maps status 0 to 4 to Online, Busy, Away, Calling and Offline; any other value logs in as
	 * Online.
	 */
	private void beginUserLogin(String accout, String password, int status) {
		Log.d(TAG, "beginUserLogin accout:" + accout + " status:" + status);
		Status mStatus = Status.Online;
		switch (status) {
		case 0:
			mStatus = Status.Online;
			break;
		case 1:
			mStatus = Status.Busy;
			break;
		case 2:
			mStatus = Status.Away;
			break;
		case 3:
			mStatus = Status.CALLING;
			break;
		case 4:
			mStatus = Status.Offline;
			break;
		default:
			break;
		}
		mCliManager.login(accout, password, mStatus);
		is_boot = false;
	}

	/**
	 * Marks an account switch so onLogout only broadcasts, then logs out in one of three ways
	 * depending on whether buddies are shielded and buddy subscription succeeded.
	 */
	private void beginChangeAccount() {
		isChangeAccount = true;

		// With buddies shielded there is no presence to publish, so the SDK is logged out
		// directly.
		if (UIUtity.isShieldBubBuddy()) {
			LoggerUtil.d("REG", TAG, "beginChangeAccount", "UIUtity.isShieldBubBuddy is true");
			MtcCli.enableRelogin(false);
			MtcCli.logout();
			ConfigurationManager.setNotifySdkFlag(false);
		} else if (!AutoAddBuddyManager.getInstance().isbSubsBuddyLstOK()) {
			LoggerUtil.d("REG", TAG, "beginChangeAccount", "BuddyManager.isSubWatcherDone is false");
			PresenceManager.getInstance().uninitialize();
			LoginLogic.getInstance().runLogoutMethod();
		} else {
			// Offline is published before presence is torn down so contacts see the user leave; a
			// failed publish still continues with the logout.
			try {
				LoggerUtil.d("REG", TAG, "beginChangeAccount", "publishClientPresence");
				ClientManager.getInstance().getCurrentContext()
						.getPresenceInfo().setStatus(Status.Offline);
				PresenceManager.getInstance().publishClientPresence();
			} catch (RCSException e) {
				e.printStackTrace();
			}
			PresenceManager.getInstance().uninitialize();
			LoginLogic.getInstance().runLogoutMethod();
		}

		// Cleared on every path so the next account starts with empty device-management
		// parameters.
		DMManager.getInstance().clearDMMap();
	}

	/* cancel the bootstrap procedure */
	private void beginCancelLogin() {
		// Stops an ongoing login and records logout code 2.
		Log.d(TAG, "RCSService beginUserLogout");
		MtcCli.enableRelogin(false);
		MtcCli.logout();
		ConfigurationManager.setNotifySdkFlag(false);
		ConfigurationManager.getInstance().setConfigLogoutCode(2);
	}

	/**
	 * Logs out like beginChangeAccount but without the account-switch flag, so onLogout handles it
	 * by reason.
	 */
	private void beginUserExit() {
		if (UIUtity.isShieldBubBuddy()) {
			MtcCli.enableRelogin(false);
			MtcCli.logout();
			ConfigurationManager.setNotifySdkFlag(false);
		} else if (!AutoAddBuddyManager.getInstance().isbSubsBuddyLstOK()) {
			PresenceManager.getInstance().uninitialize();
			MtcCli.enableRelogin(false);
			MtcCli.logout();
			ConfigurationManager.setNotifySdkFlag(false);
		} else {
			// If publishing offline throws, presence is not uninitialized and the logout method is
			// not run.
			try {
				ClientManager.getInstance().getCurrentContext()
						.getPresenceInfo().setStatus(Status.Offline);
				PresenceManager.getInstance().publishClientPresence();
				PresenceManager.getInstance().uninitialize();
				LoginLogic.getInstance().runLogoutMethod();
			} catch (RCSException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Logs out at once without publishing presence, stops device management and marks the user
	 * logged out; the account-switch flag makes onLogout only broadcast.
	 */
	private void beginExitAccountDirect() {
		Log.d(TAG, "...>beginExitAccountDirect()");
		isChangeAccount = true;

		MtcCli.enableRelogin(false);
		MtcCli.logout();
		ConfigurationManager.setNotifySdkFlag(false);
		DMManager.getInstance().stopDM();
		ConfigurationManager.setHasLogined(false);
	}

	/**
	 * Checked and cleared by onLoginFinish so cached sessions are re-established once per login.
	 */
	public static boolean isLogining = false;

	/**
	 * Links onConferenceConnected to onConferenceAcptIvt: true after the foreground call was
	 * invited, so the background call is invited next.
	 */
	private boolean sessionOneInvited = false;

}
