/*
 * Hosts five tab screens as child activities that a LocalActivityManager runs and whose decor
 * views are swapped into one frame, chosen by guide bar clicks or by extras and actions on
 * incoming intents. The static start helpers build those intents, switchChild maps them to a tab
 * index, and onChildClicked starts the child under the id "0" to "4" and shows its view. onCreate
 * registers call log observers, an unread broadcast receiver, a screen receiver and skin, DM and
 * missed-call callbacks, and onDestroy releases them. A Timer chain tells MtcCli every 30 seconds
 * whether the app is in the foreground. The MENU key toggles a popup menu whose exit entry leads
 * to a confirm dialog and a logout.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.ActivityGroup;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.app.UpgradeManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.dm.DMManager;
import com.chinamobile.cmi.jego.bean.UpgradeInfo;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.widget.GuideBarWidget;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.util.AnimationController;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcCli;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the callback target for several sources: guide bar taps arrive in onChildClicked, skin
 * changes in skinChanged, DM refreshes in refreshUICallBack, view clicks in onClick, and
 * missed-call counts in setMissedCall.
 */
public class HomeGroupActivity extends ActivityGroup implements GuideBarWidget.ChildClickListener,SkinManager.SkinChangeCallBack,DMManager.RefreshUICallBack, View.OnClickListener,ContactManager.RefreshMissedCall {
	public static final String TAG = "HomeGroupActivity";
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	public static final int DIALOG_EXIT_PROGRAM = 0;

	/**
	 * One params object is reused for every child decor view added to mFrame; onCreate builds it
	 * before the first switchChild.
	 */
	private LinearLayout.LayoutParams contentViewLayoutParams;
	private GuideBarWidget mGuideBar;
	private ViewGroup mFrame;
	private LocalActivityManager activityManager;

	public static final String KEY_START_CONTACTLIST = "key_start_contact";
	public static final String KEY_START_IMLIST = "key_start_im_list";
	private static final String KEY_START_DIAL = "key_start_dial";
	public static final String KEY_START_SETTING = "key_start_setting";
	
	/**
	 * One-shot dial state: switchChild fills these two fields, and tab case 1 forwards them to the
	 * keypad and then clears them.
	 */
	private boolean isFromEditBeforeCall = false;
	private String editCallNumber;

	private RCSProgressDialog mLogoutDialog = null;
	/**
	 * A single observer is registered on two URIs, so the one unregister call in onDestroy removes
	 * both registrations.
	 */
	private CallLogObserver callContent;

	private MessageUnreadReceiver receiver = new MessageUnreadReceiver();
	// Local Tip View
	private View mContactListTip;
	private View mSettingTip;
	private AnimationController animationController = new AnimationController();
	/**
	 * Routes by an action string rather than by class, and switchChild checks the action before
	 * any extra, so this opens tab 2, the call log.
	 */
	public static void startCallLog(Context text) {
		LoggerUtil.d("GRP", TAG, "startCallLog", "Context context");
		Intent intent = new Intent("com.chinamobile.cmi.jego.start_call_log");
		text.startActivity(intent);
	}
	
	/**
	 * Sets the dial flag together with the number and the "iseditbeorecall" marker; switchChild
	 * copies both into fields and tab case 1 hands them to DialActivity.
	 */
	public static void editNumberBeforeCall(String number,Context context){
		LoggerUtil.d("GRP", TAG, "editNumberBeforeCall", "Context context");
		Intent intent = new Intent(context,HomeGroupActivity.class);
		intent.putExtra(KEY_START_DIAL, true);
		intent.putExtra("number", number);
		intent.putExtra("iseditbeorecall", true);
		context.startActivity(intent);
	}
	
	/**
	 * Each helper below sets one boolean extra, and switchChild tests them in the order contacts,
	 * IM, dial, settings, so if several are set the first one in that order wins.
	 */
	public static void startIMList(Context context) {
		LoggerUtil.d("GRP", TAG, "startIMList", "Context context");
		Intent intent = new Intent(context,HomeGroupActivity.class);
		intent.putExtra(KEY_START_IMLIST, true);
		context.startActivity(intent);
	}
	
	public static void startContactList(Context context) {
		LoggerUtil.d("GRP", TAG, "startContactList", "Context context");
		Intent intent = new Intent(context,HomeGroupActivity.class);
		intent.putExtra(KEY_START_CONTACTLIST, true);
		context.startActivity(intent);
	}
	
	public static void startDial(Context context) {
		LoggerUtil.d("GRP", TAG, "startDial", "Context context");
		Intent intent = new Intent(context,HomeGroupActivity.class);
		intent.putExtra(KEY_START_DIAL, true);
		context.startActivity(intent);
	}
	
	public static void startSettingActivity(Context context) {
		LoggerUtil.d("GRP", TAG, "startSettingActivity", "Context context");
		Intent intent = new Intent(context,HomeGroupActivity.class);
		intent.putExtra(KEY_START_SETTING, true);
		context.startActivity(intent);
	}

	/**
	 * add for msg unread
	 * */
	private class MessageUnreadReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the guide bar refresh action is acted on; registration with
			// Const.PERMISSION_INTERNAL_BROADCAST limits delivery to senders holding that
			// permission.
			String action = intent.getAction();
			if ("com.chinamobile.cmi.jego.refresh_guideBar".equals(action)) {
				mGuideBar.refresh();
			}
		}
	}

	private void registerMessageUnreadReceiver() {
		if (receiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.chinamobile.cmi.jego.refresh_guideBar");
			registerReceiver(receiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
		}
	}

	private void unregisterMessageUnreadReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * Screen on and off broadcasts reach only receivers registered at runtime, so this is done in
	 * code and undone in onDestroy.
	 */
	private void registerScreenBroadcastReceiver() {
		if (mScreenReceiver != null) {
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			registerReceiver(mScreenReceiver, filter);
		}

	}

	private void unregisterScreenBroadcastReceiver() {
		if (mScreenReceiver != null) {
			unregisterReceiver(mScreenReceiver);
		}
	}

	/**
	 * Order matters: views, the popup, the layout params and activityManager must all exist before
	 * switchChild, because onChildClicked uses every one of them.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtil.d("GRP", TAG, "onCreate", "HomeGroupActivityis onCreate");
		super.onCreate(savedInstanceState);
		// 1:setContentView(R.layout.entry)
		setContentView(R.layout.entry);
		// 2:self view reference and initialize
		initialViews();
		
		initPopupWindow();
		// 3:initialize inner manager
		contentViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		activityManager = getLocalActivityManager();
		// 4:initialize UI
		switchChild(getIntent());

		// 5:add Skin register
		SkinManager.getInstance().registerDataChangeListener(this);
		// 6:add dm manager callback
		DMManager.getInstance().setRefreshCallBack(this);
		LoggerUtil.d("GRP", TAG, "onCreate", "HomeGroupActivityis onCreate end");
		// Handler() binds to the current thread's looper, which is the main thread here, so
		// onChange runs on the UI thread.
		callContent = new CallLogObserver(this, new Handler());
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, false, callContent);
		getContentResolver().registerContentObserver(RCSTables.TCallLog.CONTENT_URI, false, callContent);
		ContactManager.getInstance().registerMissedCall_CallBack(this);
		// Runs an initial query so the missed-call count is available before any call log change
		// arrives.
		ContactManager.getInstance().startQuery();
		// 注册数据监听
		registerMessageUnreadReceiver();
		
		registerScreenBroadcastReceiver();
		GuideBarWidget.setSettingUnreadIcon();
		// do query is in rcs
		if (mDoQueryTimer == null) {
			// The timer must exist before doQueryIsInRcs, which does nothing while mDoQueryTimer
			// is null.
			mDoQueryTimer = new Timer();
		}
		doQueryIsInRcs();
	}
	
	/**
	 * Delay between foreground checks in milliseconds, 30000 ms being 30 seconds.
	 */
	private final int SLEEP_TIME = 30000;

	/**
	 * Volatile because it is read on the timer thread in doQueryIsInRcs and set to null on the
	 * main thread in cancelTimer.
	 */
	private volatile Timer mDoQueryTimer;

	/**
	 * Reads the field once into a local so that a concurrent cancelTimer cannot null it between
	 * the check and the schedule. The first call runs on the main thread and each later call on
	 * the timer thread, 30 s after the one before. The chain ends when the field is null or when
	 * schedule throws on a cancelled timer.
	 */
	private void doQueryIsInRcs() {
		Timer timer = mDoQueryTimer;
		if (timer != null) {
			boolean isInRCS = RCSApplication.isInRCS();
			LoggerUtil.d("GRP", TAG, "doQueryIsInRcs", "isInRCS:" + isInRCS);
			// Background mode is the inverse of the foreground check: setBackground(true) when
			// isInRCS is false.
			MtcCli.setBackground(!isInRCS);
			try {
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						doQueryIsInRcs();
					}
				}, SLEEP_TIME);
			} catch (IllegalStateException e) {
				// The timer was cancelled meanwhile; the chain ends here.
			}
		}
	}

	/**
	 * Menu item ids compared in onOptionsItemSelected; they trigger the same two actions as the
	 * popup entries.
	 */
	private final static int ID_MENU_SETTING = 0;
	private final static int ID_MENU_EXIT = 1;

	private PopupWindow pop;
	private LinearLayout menuSetting;
	private LinearLayout menuExit;


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ID_MENU_SETTING:
			startSettingActivity(this);
			break;
		case ID_MENU_EXIT:
			showDialog(DIALOG_EXIT_PROGRAM);
			break;
		}
		// The super result is returned for every item, including the two handled above.
		return super.onOptionsItemSelected(item);
	}
	/**
	 * The popup stays non-focusable (the PopupWindow default) and is touchable outside;
	 * dispatchTouchEvent relies on the non-focusable state to close it on any touch.
	 */
	private void initPopupWindow(){
		View view = getLayoutInflater()
				.inflate(R.layout.popup_menu, null);
		menuSetting = (LinearLayout) view.findViewById(R.id.menu_setting);
		menuExit = (LinearLayout) view.findViewById(R.id.menu_exit_program);
		pop = new PopupWindow(view,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pop.setOutsideTouchable(true);
	
		menuSetting.setOnClickListener(this);
		menuExit.setOnClickListener(this);

	}

	/**
	 * The tip views get this activity as click listener, so tapping a tip reaches onClick and
	 * hides it for good.
	 */
	private void initialViews() {
		LoggerUtil.d("GRP", TAG, "initialViews()", "initialViews()");
		mGuideBar = (GuideBarWidget) findViewById(R.id.guiderbar);
		mFrame = (ViewGroup) findViewById(R.id.main_frame);
		mGuideBar.setOnChildClickListener(this);
		mContactListTip = findViewById(R.id.contact_list_tip);
		mContactListTip.setOnClickListener(this);
		mSettingTip = findViewById(R.id.setting_tip);
		mSettingTip.setOnClickListener(this);
	}
	@Override
	protected void onNewIntent(Intent intent) {
		LoggerUtil.d("GRP", TAG, "onNewIntent()", "onNewIntent()");
		// Stores the new intent so that later getIntent calls see the latest launch and not the
		// first one.
		setIntent(intent);
		switchChild(intent);
		LoggerUtil.i("GRP", TAG, "onNewIntent()", "onNewIntent() is end");
		super.onNewIntent(intent);
	}

	/**
	 * The action takes precedence over extras, and a non-null action other than the call log
	 * action switches no tab at all. An intent with no action and no extras falls through to index
	 * 0, the contacts tab.
	 */
	private void switchChild(Intent intent) {
		if (intent.getAction() != null) {
			if (intent.getAction().equals("com.chinamobile.cmi.jego.start_call_log")) {
				onChildClicked(2);
			}
		} else {
			if (intent.getBooleanExtra(KEY_START_CONTACTLIST, false)) {
				onChildClicked(0);
			} else if (intent.getBooleanExtra(KEY_START_IMLIST, false)) {
				onChildClicked(3);
			} else if (intent.getBooleanExtra(KEY_START_DIAL, false)) {
				// These must be copied before onChildClicked(1), because case 1 reads and then
				// clears them.
				isFromEditBeforeCall = intent.getBooleanExtra("iseditbeorecall", false);
				editCallNumber = intent.getStringExtra("number");
				onChildClicked(1);
			} else if(intent.getBooleanExtra(KEY_START_SETTING, false)){
				onChildClicked(4);
			} else {
				onChildClicked(0);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGuideBar.refresh();
		isNeedShowUpgrade();
	}

	/**
	 * Shows a pending upgrade at most once: after launching the dialog activity it clears the
	 * bean, so the next onResume finds null. NEW_TASK lets the dialog start in its own task.
	 */
	public void isNeedShowUpgrade() {
		UpgradeInfo bean = UpgradeManager.getInstance().getUpgradeBean();
		LoggerUtil.d("GRP", TAG, "isNeedShowUpgrade() ", "isNeedShowUpgrade()");
		if (bean != null) {
			LoggerUtil.d("GRP", TAG, "isNeedShowUpgrade() ", "isNeedShowUpgrade() bean != null ");
			Intent intent = new Intent(this, UpgradeDialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Bundle upgradeBundle = new Bundle();
			upgradeBundle.putSerializable("extraDmUpgradeInfo", bean);
			intent.putExtras(upgradeBundle);
			startActivity(intent);

			UpgradeManager.getInstance().clearUpgradeBean();
		}
	}

	/**
	 * BACK first closes an open popup; otherwise it finishes the current child and then falls back
	 * to the default handling. MENU toggles the popup and is consumed by returning true.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		LoggerUtil.d("GRP", TAG, "onKeyDown()", "onKeyDown()");
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(pop.isShowing()){
				pop.dismiss();
			}else{
				if (this.getCurrentActivity() != null) {
					this.getCurrentActivity().finish();
				}
				ret = super.onKeyDown(keyCode, event);
			}
		} else if(keyCode == KeyEvent.KEYCODE_MENU){
			if (!pop.isShowing()) {
				// Anchored to the root layout with bottom gravity, so the popup appears along the
				// bottom edge.
				pop.showAtLocation((View) findViewById(R.id.root_entry), Gravity.BOTTOM, 0, 0);
			} else {
				pop.dismiss();
			}
		}else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}



	/**
	 * Index 0 to 4 selects contacts, keypad, call log, messages or settings, each started under
	 * the matching string id. An index outside that range leaves view null, so the frame stays
	 * empty. Any exception is only logged, which can leave the frame empty after removeAllViews.
	 */
	@Override
	public void onChildClicked(int index) {
		LoggerUtil.d("GRP", TAG, "onChildClicked()", "int index:" + index);
		try {
			if(getCurrentActivity()!=null){
				// The outgoing child is told it has focus before its view is removed.
				getCurrentActivity().onWindowFocusChanged(true);
			}
			// A decor view can have only one parent, so the frame is cleared before the new
			// child's view is added; otherwise addView would throw.
			mFrame.removeAllViews();
			Intent intent = new Intent();
			View view = null;
			switch (index) {
			case 0:
				intent.setClass(HomeGroupActivity.this, ContractsGroupActivity.class);
				view = activityManager.startActivity("0", intent).getDecorView();
				mGuideBar.setCurrentView(R.id.def_btn_contact);
				mSettingTip.setVisibility(View.GONE);
				// The tip fades in until onClick stores true for it; after that it stays hidden.
				if(!ConfigurationManager.getInstance().getContactListTip()){
					LoggerUtil.d("GRP", TAG, "onChildClicked()","contact_list_tip");
					animationController.fadeIn(mContactListTip, 200, 200);
				}else{
					mContactListTip.setVisibility(View.GONE);
				}
				break;
			case 1:
				intent.setClass(HomeGroupActivity.this, DialActivity.class);
				if(isFromEditBeforeCall && !TextUtils.isEmpty(editCallNumber)){
					intent.putExtra("number", editCallNumber);
					intent.putExtra("iseditbeorecall", true);
					// A running keypad tab gets the number only through onNewIntent.
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				}
				view = activityManager.startActivity("1", intent).getDecorView();
				// Cleared after use so that a later switch to the keypad from the guide bar does
				// not resend the old number.
				isFromEditBeforeCall = false;
				editCallNumber = null;
				mGuideBar.setCurrentView(R.id.def_btn_dial);
				mContactListTip.setVisibility(View.GONE);
				mSettingTip.setVisibility(View.GONE);
				break;
			case 2:
				intent.setClass(HomeGroupActivity.this, CallLogHomeActivity.class);
				view = activityManager.startActivity("2", intent).getDecorView();
				mGuideBar.setCurrentView(R.id.def_btn_history);
				mContactListTip.setVisibility(View.GONE);
				mSettingTip.setVisibility(View.GONE);
				break;
			case 3:
				intent.setClass(HomeGroupActivity.this, EntryIMActvity.class);
				intent.putExtra("key_is_trash", false);
				view = activityManager.startActivity("3", intent).getDecorView();
				mGuideBar.setCurrentView(R.id.def_btn_message);
				mContactListTip.setVisibility(View.GONE);
				mSettingTip.setVisibility(View.GONE);
				break;
			case 4:
				intent.setClass(HomeGroupActivity.this, SettingActivity_RCS.class);
				LoggerUtil.d("REG", TAG, "onChildClicked()"," print intent: "+intent);
				view = activityManager.startActivity("4", intent).getDecorView();
				mGuideBar.setCurrentView(R.id.def_btn_setting);
				mContactListTip.setVisibility(View.GONE);
				if(!ConfigurationManager.getInstance().getSettingTip()){
					LoggerUtil.d("GRP", TAG, "onChildClicked()","mSettingTip");
					animationController.fadeIn(mSettingTip, 200, 200);
				}else{
					mSettingTip.setVisibility(View.GONE);
				}
				break;
			}
			// view is null only for an index outside 0 to 4.
			if (view != null) {
				mFrame.addView(view, contentViewLayoutParams);
			}
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "onChildClicked()", "exception catched:" + e.getMessage());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The static reference is set here and cleared in onStop, so it is non-null only while
		// this screen is started.
		RCSApplication.mHomeActivty = this;
		findViewById(R.id.main_frame).setBackgroundResource(R.color.contact_background_color);
	}
	
	@Override
	protected void onStop() {
		RCSApplication.mHomeActivty = null;
		super.onStop();
	}

	/**
	 * Lets child screens hide or show the guide bar, for example while they use the full screen.
	 */
	public void setGuideBarVisibity(int visibility) {
		mGuideBar.setVisibility(visibility);
	}

	public void setBarVisible(int visibleType) {
		mGuideBar.setBarVisible(visibleType);
	}
	
	public int getGuideBarVisibity(){
		return mGuideBar.getVisibility();
	}

	@Override
	public void skinChanged() {
		mGuideBar.skinChangeBack();
	}
	
	/**
	 * Undoes every registration made in onCreate, including cancelTimer, which ends the 30 second
	 * chain.
	 */
	@Override
	protected void onDestroy() {
		LoggerUtil.d("GRP", TAG, "onDestroy", "HomeGroupActivityis onDestroy");
		ContactManager.getInstance().unregisterMissedCall_CallBack(this);
		SkinManager.getInstance().removeDataChangeListener(this);
		if (callContent != null) {
			getContentResolver().unregisterContentObserver(callContent);
		}
		//注销数据监听
		unregisterMessageUnreadReceiver();
		unregisterScreenBroadcastReceiver();
		cancelTimer();
		super.onDestroy();
	}
	
	/**
	 * cancel stops the timer's future runs, so a reschedule from a task already running throws
	 * IllegalStateException, which doQueryIsInRcs catches. Setting the field to null makes any
	 * later doQueryIsInRcs return at once.
	 */
	public void cancelTimer() {
		try {
			if (mDoQueryTimer != null) {
				mDoQueryTimer.cancel();
				mDoQueryTimer.purge();
				mDoQueryTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void refreshUICallBack() {
		mGuideBar.refresh();
	}

	private void setGuiderBarMissedCalls(int count) {
		mGuideBar.setMissedCallNumber(count);
	}

	/**
	 * Callback registered with ContactManager in onCreate; the count goes straight to the guide
	 * bar badge.
	 */
	@Override
	public void setMissedCall(int count) {
		setGuiderBarMissedCalls(count);
	}

	// 提醒对话框
	@Override
	protected Dialog onCreateDialog(int id) {
		// The builder's show() displays the dialog and also returns it. The "yes" label sits on
		// the negative button and starts the exit, while the positive "no" button only dismisses.
		Dialog dialog;
		switch (id) {
		case DIALOG_EXIT_PROGRAM:
			dialog = new RCSAlertDialog.Builder(this).setMessage(R.string.enable_exit)
					.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							exitRCSProgram();
						}
					}).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					}).show();
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/**
	 * The progress dialog is shown before the logout starts and cannot be cancelled by the user.
	 */
	private void exitRCSProgram() {
		showLogoutDialog();
		LoginLogic.getInstance().exitRCSProgram();
	}

	private void showLogoutDialog() {
		mLogoutDialog = new RCSProgressDialog(this);
		mLogoutDialog.setMessage(getString(R.string.config_logout));
		mLogoutDialog.setIndeterminate(true);
		mLogoutDialog.setCancelable(false);
		mLogoutDialog.show();
	}

	/**
	 * Any click first closes an open popup. Tapping a tip fades it out and saves a flag, so
	 * switching tabs later will not fade it in again.
	 */
	@Override
	public void onClick(View v) {
		if(pop.isShowing()){
			pop.dismiss();
		}
		switch (v.getId()) {
		case R.id.contact_list_tip:
			LoggerUtil.d("GRP", TAG, "onClick()","contact_list_tip");
			animationController.fadeOut(mContactListTip, 200, 200);
			ConfigurationManager.getInstance().setContactListTip(true);
			break;
		case R.id.setting_tip:
			LoggerUtil.d("GRP", TAG, "onClick()","setting_tip");
			animationController.fadeOut(mSettingTip, 200, 200);
			ConfigurationManager.getInstance().setSettingTip(true);
			break;
		case R.id.menu_setting:
			startSettingActivity(this);
			break;
		case R.id.menu_exit_program:
			showDialog(DIALOG_EXIT_PROGRAM);
			break;
		}
	}
	
	/**
	 * The popup is closed on any touch while it is non-focusable, and the event is still passed
	 * on, so the touched view reacts as usual.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if(pop.isShowing() && !pop.isFocusable()){
			pop.dismiss();
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Each change on either observed call log URI runs a new ContactManager query, the same query
	 * onCreate starts.
	 */
	private class CallLogObserver extends ContentObserver {
		public CallLogObserver(Context context, Handler handler) {
			super(handler);

		}

		@Override
		public boolean deliverSelfNotifications() {
			return super.deliverSelfNotifications();
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			ContactManager.getInstance().startQuery();
		}
	}

	// 监听屏幕事件
	private BroadcastReceiver mScreenReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen on clears the MtcCli screen lock flag and screen off sets it; other actions
			// are ignored.
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action)) {
				LoggerUtil.d("GRP", TAG, "mScreenReceiver", "action :" + Intent.ACTION_SCREEN_ON);
				MtcCli.setScreenLock(false);

			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				LoggerUtil.d("GRP", TAG, "mScreenReceiver", "action :" + Intent.ACTION_SCREEN_OFF);
				MtcCli.setScreenLock(true);
			}
		}

	};

}
