/*
 * Base class for the app's activities: it records the current lifecycle stage in the public status
 * field, registers itself with ActUtil for its whole lifetime, and reports each start, resume,
 * pause and stop to AnalysisManager. A forced-logout receiver is registered from onCreate to
 * onDestroy. A friend-operation receiver is registered only from onResume to onPause, so those
 * dialogs appear only on a resumed screen. A forced logout that arrives while the activity is not
 * resumed is deferred through a static flag and shown by the next BaseActivity that resumes.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.util.ActUtil;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.Logger;
import com.chinamobile.cmi.jego.util.UIUtity;

/**
 * 基类 Activity。
 */
public class BaseActivity extends Activity {
	private static final String TAG = "BaseActivity";

	/**
	 * Fetched in onCreate and used only by showNotification to post its ongoing notification.
	 */
	private NotificationManager mStatusNofigy;

	/**
	 * The Activity status: 0 onCreate, 1 onStart, 2 onResume, 3 onPause, 4 onStop, 5 onDestroy
	 */
	public int status = -1;

	/**
	 * True only between onResume and the next onPause or onStop; the forced-logout receiver uses
	 * it to choose between showing the dialog now and deferring it.
	 */
	private boolean isShowDialogTime = false;

	/**
	 * Registered in onResume and unregistered in onPause, so those calls must stay paired;
	 * unregistering a receiver that is not registered makes Context.unregisterReceiver throw
	 * IllegalArgumentException.
	 */
	private BuddyDialogReceiver receiver = new BuddyDialogReceiver();
	private ForcedLogoutDialogReceiver forcedLogoutDialogReceiver = new ForcedLogoutDialogReceiver();
	
	/**
	 * Static, so every BaseActivity instance shares it: a logout seen by a paused activity is
	 * shown by whichever one resumes next. It is cleared before showing the dialog and again when
	 * OK is pressed.
	 */
	private static boolean isNeedShowForcedLogoutDialog = false;
	private RCSAlertDialog mForcedLogoutdialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.v("BaseActivity" + "onCreate access!");
		super.onCreate(savedInstanceState);

		status = 0;

		// 注册强退监听
		registerForcedLogoutDialogReceiver();
		mStatusNofigy = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// 注册到ActUtil中
		ActUtil.registerContext(this);
	}

	@Override
	protected void onStart() {
		Logger.v("BaseActivity" + "onStart access!");
		super.onStart();

		status = 1;

		// When a call is active and isFromPanel is false, the in-call screen is opened on every
		// start; the isInstance check stops CallActivity, or a subclass of it, from launching
		// itself again.
		if (Const.isFromPanel == false) {
			if (CallManager.getInstance().hasCall()) {
				if (!CallActivity.class.isInstance(this)) { // 进入CallActivity
					Intent intentCall = CallUtil.createInCallIntent();
					startActivity(intentCall);
				}
			}
		}

		AnalysisManager.getInstance().onAnalysisStart(this);

	}

	@Override
	protected void onResume() {
		Logger.v("BaseActivity" + "onResume access!");
		super.onResume();
		isShowDialogTime = true;

		status = 2;
		registerBuddyDialogReceiver();

		ActUtil.onResumeApp();
		
		// The flag is cleared before the dialog is shown, so a later resume does not show it a
		// second time. The getParent() loop finds the outermost hosting activity, so an embedded
		// child does not own the dialog.
		if (isNeedShowForcedLogoutDialog) {
			isNeedShowForcedLogoutDialog = false;
			Activity cxt = this;
			while (null != cxt.getParent()) {
				cxt = cxt.getParent();
			}
			showForcedLogoutDialog(cxt);
		}
		
		AnalysisManager.getInstance().onAnalysisResume(this);

	}


	@Override
	protected void onPause() {
		Logger.v("BaseActivity" + "onPause access!");
		super.onPause();
		isShowDialogTime = false;

		status = 3;
		unregisterBuddyDialogReceiver();

		AnalysisManager.getInstance().onAnalysisPause(this);
	}

	@Override
	protected void onStop() {
		Logger.v("BaseActivity" + "onStop access!");
		super.onStop();
		isShowDialogTime = false;

		status = 4;

		ActUtil.onStopActivity(this);

		AnalysisManager.getInstance().onAnalysisStop(this);
	}

	@Override
	protected void onDestroy() {
		Logger.v("BaseActivity" + "onDestroy access!");
		status = 5;

		// Pairs with the registration in onCreate; a receiver still registered when the activity
		// is destroyed is reported by Android as leaked.
		unregisterForcedLogoutDialogReceiver();

		// 从ActUtil中注销
		ActUtil.unregisterContext(this);

		super.onDestroy();

	}

	/**
	 * 返回 Activity 的状态
	 * 
	 * @return Activity 的状态
	 */
	public int getStatus() {
		Logger.v("BaseActivity" + "getStatus access!");
		return status;
	}

	/**
	 * Replaces the stored intent, so later getIntent() calls return the newest launch intent
	 * instead of the one that created the activity.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/**
	 * Hook run after every forced-logout broadcast, whether the dialog was shown or deferred; the
	 * base version does nothing and subclasses may override it.
	 */
	protected void onForcedLogout() {

	}

	private class BuddyDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 优先在父 Activity 上显示对话框
			Context cxt = getParent();
			if (cxt == null) {
				cxt = context;
			}
			String action = intent.getAction();
			showBuudyDialog(action, cxt, intent);
		}
	}

	/**
	 * 根据好友操作广播显示提示对话框
	 */
	private void showBuudyDialog(String action, Context cxt, Intent intent) {
		// Only these three actions show a dialog, and any other action is ignored. The reject
		// branch reads the same "remove_buddy_name" extra as the remove branch.
		if ("com.chinamobile.cmi.jego.action_add_buddy_message_send_ok".equals(action)) {
			String message = getString(R.string.buddy_add_back_message);
			UIUtity.showMessageDialog(cxt, message);
		} else if ("com.chinamobile.cmi.jego.action_remove_buddy_ok".equals(action)) {
			String name = intent.getStringExtra("remove_buddy_name");
			String message = getString(R.string.buddy_remove_ok, name);
			UIUtity.showMessageDialog(cxt, message);
		} else if ("com.chinamobile.cmi.jego.action_reject_buddy_ok".equals(action)) {
			String name = intent.getStringExtra("remove_buddy_name");
			String message = getString(R.string.buddy_reject_ok, name);
			UIUtity.showMessageDialog(cxt, message);
		}
	}

	private void showForcedLogoutDialog(Context cxt) {
		String okStr = cxt.getString(R.string.comm_ok);
		// With setCancelable(false), Back does not close the dialog. The only way out is OK, which
		// dismisses it, clears the deferred flag and calls changeAccount.
		mForcedLogoutdialog = new RCSAlertDialog.Builder(cxt).setMessage(R.string.login_land_others)
				.setNeutralButton(okStr, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LoginLogic.getInstance().changeAccount();
						isNeedShowForcedLogoutDialog = false;
					}
				}).setCancelable(false).create();
		mForcedLogoutdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Returning true consumes the Search key; every other key goes on to the dialog's
				// normal handling.
				if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});
		// The cast needs cxt to be an Activity; both callers pass the top-level activity found
		// through the getParent() loop.
		mForcedLogoutdialog.setOwnerActivity((Activity) cxt);
		mForcedLogoutdialog.show();
	}

	private class ForcedLogoutDialogReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Activity cxt = BaseActivity.this;
			while (null != cxt.getParent()) {
				cxt = cxt.getParent();
			}
			// Each live BaseActivity has its own registered receiver, so each gets this broadcast.
			// An instance that is resumed shows the dialog now; an instance that is not resumed
			// only sets the shared flag.
			if (isShowDialogTime) {
				showForcedLogoutDialog(cxt);
			} else {
				isNeedShowForcedLogoutDialog = true;
			}

			onForcedLogout();

		}
	}

	private void registerForcedLogoutDialogReceiver() {
		if (forcedLogoutDialogReceiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.chinamobile.cmi.jego.forced_logout");
			// Only senders holding Const.PERMISSION_INTERNAL_BROADCAST can reach this receiver; a
			// null Handler makes onReceive run on the main thread.
			this.registerReceiver(forcedLogoutDialogReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
		}
	}

	private void registerBuddyDialogReceiver() {
		if (receiver != null) {
			IntentFilter filter = new IntentFilter();
			// These actions must match the strings tested in showBuudyDialog; an action added here
			// but not there is received and then ignored.
			filter.addAction("com.chinamobile.cmi.jego.action_add_buddy_message_send_ok");
			filter.addAction("com.chinamobile.cmi.jego.action_remove_buddy_ok");
			filter.addAction("com.chinamobile.cmi.jego.action_reject_buddy_ok");
			this.registerReceiver(receiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
		}
	}

	private void unregisterBuddyDialogReceiver() {
		if (receiver != null) {
			this.unregisterReceiver(receiver);
		}
	}

	private void unregisterForcedLogoutDialogReceiver() {
		if (forcedLogoutDialogReceiver != null) {
			this.unregisterReceiver(forcedLogoutDialogReceiver);
		}
	}

	/** 向通知栏提交通知信息 */
	private void showNotification() {
		Logger.v("BaseActivity" + " showNotification() Access");
		// 创建一个通知对象
		Notification notification = new Notification(R.drawable.icon36, getResources().getText(R.string.app_name),
				System.currentTimeMillis());
		// Upgrade screens post nothing. RecevieMsgDialogActivity opens HomeGroupActivity with
		// key_start_im_list set to true, a main tab opens HomeGroupActivity, and any other screen
		// reopens its own class.
		if (!(UpgradeDialogActivity.class.isInstance(this) || UpgradeActivity.class.isInstance(this))) {
			// 当前页面为主 Tab 页之一时跳转到首页
			Intent notificationIntent;
			if (RecevieMsgDialogActivity.class.isInstance(this)) {
				notificationIntent = new Intent(this, HomeGroupActivity.class);
				notificationIntent.putExtra("key_start_im_list", true);
			} else if (isMainTabActivty(this)) {
				notificationIntent = new Intent(this, HomeGroupActivity.class);
			} else {
				notificationIntent = new Intent(this, getClass());
			}

			// Request code 0 and flags 0 let the system reuse a matching existing PendingIntent.
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

			// 持续显示的通知
			notification.flags |= Notification.FLAG_ONGOING_EVENT;
			notification.setLatestEventInfo(this, getResources().getText(R.string.app_name),
					getResources().getText(R.string.app_name), contentIntent);
			// The ID is a drawable resource ID, so each new post replaces the notification
			// previously posted under that ID.
			mStatusNofigy.notify(R.drawable.icon_notification, notification);
		}
	}

	private boolean isMainTabActivty(Activity activity) {
		// isInstance also matches subclasses of these seven tab classes.
		return ContractsGroupActivity.class.isInstance(activity) || DialActivity.class.isInstance(activity)
				|| CallLogHomeActivity.class.isInstance(activity) || EntryIMActvity.class.isInstance(activity)
				|| SettingActivity_RCS.class.isInstance(activity) || ContactListActvity.class.isInstance(activity)
				|| RCSFriendsActivity.class.isInstance(activity);
	}

}
