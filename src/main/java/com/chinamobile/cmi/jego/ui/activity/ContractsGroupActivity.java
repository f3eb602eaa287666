/*
 * Hosts the contacts screen as an ActivityGroup that embeds one of two child activities in mFrame
 * through the LocalActivityManager: id "0" runs ContactListActvity and id "1" runs
 * RCSFriendsActivity, and clicks on the two title tabs swap between them. onCreate inflates the
 * layout, starts child "0", registers this object as a ContactManager call-end callback and
 * registers a receiver for network and buddy-update broadcasts; onDestroy undoes both
 * registrations. onResume works out the tab highlight from the current child id, picks which title
 * area to show, and sets the network banner and the buddy-update-failure banner from
 * ConnectManager and BuddyManager state. While the screen is alive, the receiver keeps those
 * banners current. The add-contact button is hidden during a call and while the RCS child is
 * shown.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.util.LoggerUtil;

public class ContractsGroupActivity extends ActivityGroup implements
		View.OnClickListener, ContactManager.CallTermedCallback {

	private static final String TAG = "ContractsGroupActivity";

	/**
	 * The two title tabs. contactAll selects child "0" and contactRico selects child "1". The
	 * selected tab gets the focus background and text color and is made non-clickable.
	 */
	private TextView contactAll = null;
	private TextView contactRico = null;

	private LinearLayout mNetStateLinearLayout;
	private TextView mNetStateTextView;
	private NetStateChangeReceiver mNetStateChangeReceiver;

	/**
	 * Banner shown when a buddy info update has failed while the network is up; clicking it
	 * retries the update.
	 */
	private LinearLayout mUpdateBuddyInfoFailedView;

	private Button btnAddNewContact;

	/**
	 * mUserLayout and mContactLayout are two alternative title areas: initialViews shows one and
	 * hides the other, and onResume may switch them.
	 */
	private LinearLayout mUserLayout;

	private LinearLayout mContactLayout;

	// 动态布局参数
	private LinearLayout.LayoutParams contentViewLayoutParams;

	// activity管理器
	private LocalActivityManager activityManager;

	/**
	 * Container holding the decor view of the current child activity; tab clicks clear it before
	 * the new child's view is added.
	 */
	private ViewGroup mFrame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoggerUtil.d("GRP", TAG, "onCreate", "onCreate");

		/* 各区域初始化 */
		setContentView(R.layout.contracts_home);
		// Must run after setContentView because it looks views up in that layout, and before
		// mFrame is used below.
		initialViews();

		/* 动态布局加载准备 */
		contentViewLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT);

		// The same manager is read again in onResume, onClick and isShowAddContactButton, so the
		// child ids "0" and "1" are what those methods test to know which tab is active.
		activityManager = getLocalActivityManager();

		mFrame.removeAllViews();
		Intent intent = new Intent();

		intent.setClass(this, ContactListActvity.class);
		intent.putExtra("key_view", "contact_list");
		// Starting id "0" here makes the contact list the current child, which is why onResume
		// first finds currentId "0".
		View view = activityManager.startActivity("0", intent).getDecorView();

		mFrame.addView(view, contentViewLayoutParams);

		// Paired with unregisterCallback in onDestroy, so callTermed can arrive at any time while
		// this activity exists.
		ContactManager.getInstance().registerCallback(this);

		registerNetReceiver();

	}

	@Override
	protected void onResume() {
		LoggerUtil.d("GRP", TAG, "onResume", "onResume");

		// refreshContact sets the add-contact button from call state first; isShowAddContactButton
		// near the end then applies the current-child rule, so its result is the one that holds.
		refreshContact();

		String currentId = activityManager.getCurrentId();

		// Under the default theme the tab backgrounds follow the current child; an id other than
		// "0" or "1" leaves them untouched.
		if (SkinManager.getInstance().isDefaultTheme()) {
			mUserLayout.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_contact_title).setBackgroundResource(
					R.drawable.blue_main_bg2_title);

			if ("0".equals(currentId)) {
				contactAll.setBackgroundResource(R.drawable.all_cn_an);
				contactRico.setBackgroundResource(R.drawable.all_right_cn);
				contactAll.setTextColor(getResources().getColor(
						R.color.contact_title_text_color_foucs));
				contactRico.setTextColor(getResources().getColor(
						R.color.contact_title_text_color));
			} else if ("1".equals(currentId)) {
				contactAll.setBackgroundResource(R.drawable.all_cn);
				contactRico.setBackgroundResource(R.drawable.all_cn_right_an);
				contactAll.setTextColor(getResources().getColor(
						R.color.contact_title_text_color));
				contactRico.setTextColor(getResources().getColor(
						R.color.contact_title_text_color_foucs));
			}
		}

		// Framework type 3 shows mContactLayout. Otherwise mUserLayout is restored only under the
		// default theme, and other themes keep what initialViews chose.
		if (AbilityManager.getRcsFrameworkType() == 3) {
			mUserLayout.setVisibility(View.GONE);
			mContactLayout.setVisibility(View.VISIBLE);
		} else {
			if (SkinManager.getInstance().isDefaultTheme()) {
				mUserLayout.setVisibility(View.VISIBLE);
				mContactLayout.setVisibility(View.GONE);
			}
		}

		// With the network up, the network banner is hidden and only the buddy-failure banner can
		// show; without it, the buddy banner is hidden so the two never show together.
		if (ConnectManager.getInstance().isNetAvailable()) {
			mNetStateLinearLayout.setVisibility(View.GONE);
			// Any nonzero update status is treated as a failed buddy update.
			if (BuddyManager.getInstance().getUpdateBuddyStatus() != 0) {
				mUpdateBuddyInfoFailedView.setVisibility(View.VISIBLE);
			} else {
				mUpdateBuddyInfoFailedView.setVisibility(View.GONE);
			}
		} else {
			mUpdateBuddyInfoFailedView.setVisibility(View.GONE);
			int failReason = ConnectManager.getInstance().getFailReason();
			LoggerUtil.d("GRP", TAG, "onResume()", "[failReason:"
					+ failReason + "]");
			// -1 hides the banner, 0 shows network_unavailable, 3 shows server_connecting, and 4
			// and 6 show server_disconnected. Any other value leaves the banner as it was.
			// NetStateChangeReceiver uses the same mapping.
			switch (failReason) {
			case -1:
				mNetStateLinearLayout.setVisibility(View.GONE);
				break;
			case 0:
				mNetStateTextView.setText(getString(R.string.network_unavailable));
				mNetStateLinearLayout.setVisibility(View.VISIBLE);
				break;
			case 3: {
				mNetStateTextView.setText(getString(R.string.server_connecting));
				mNetStateLinearLayout.setVisibility(View.VISIBLE);
				break;
			}
			case 4:
			case 6:
				mNetStateTextView.setText(getString(R.string.server_disconnected));
				mNetStateLinearLayout.setVisibility(View.VISIBLE);
				break;
			}
		}

		// 设置是否显示添加联系人按钮
		isShowAddContactButton();
		// super.onResume runs only after the title and banners are set.
		super.onResume();
	}

	/**
	 * 各区域初始化
	 */
	private void initialViews() {
		LoggerUtil.d("GRP", TAG, "initialViews", "initialViews");
		mFrame = (ViewGroup) findViewById(R.id.contracts_frame);
		mUserLayout = (LinearLayout) findViewById(R.id.contact_title_zh);
		mContactLayout = (LinearLayout) findViewById(R.id.ll_contact_title);
		contactAll = (TextView) findViewById(R.id.contact_all_layout);
		contactRico = (TextView) findViewById(R.id.contact_rico_layout);

		btnAddNewContact = (Button) findViewById(R.id.add_new_contact);
		// 设置tab事件监听
		setTabListener();

		// Framework type 3 or the presence module selects mContactLayout; onResume may change this
		// choice again on every resume.
		if ((AbilityManager.getRcsFrameworkType() == 3)
				|| AbilityManager.isHaveRcsModuleService(Const.RCS_PRESENCE_MODULE)) {
			mUserLayout.setVisibility(View.GONE);
			mContactLayout.setVisibility(View.VISIBLE);
		} else {
			mUserLayout.setVisibility(View.VISIBLE);
			mContactLayout.setVisibility(View.GONE);
		}

		mNetStateLinearLayout = (LinearLayout) findViewById(R.id.contact_netState);
		// Clicks on both banners go to onClick, which reacts by view id.
		mNetStateLinearLayout.setOnClickListener(this);
		mNetStateTextView = (TextView) findViewById(R.id.netStateTextView);
		
		mUpdateBuddyInfoFailedView = (LinearLayout) findViewById(R.id.update_buddy_info_failed);
		mUpdateBuddyInfoFailedView.setOnClickListener(this);

	}

	/**
	 * 点击物理按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LoggerUtil.d("GRP", TAG, "onKeyDown", "int keyCode:"
				+ keyCode);
		// Back and menu go to the parent activity so the enclosing screen handles them; this
		// assumes the group is embedded in a parent.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			return getParent().onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 各tab绑定事件
	 */
	private void setTabListener() {
		contactAll.setOnClickListener(this);
		contactRico.setOnClickListener(this);
		btnAddNewContact.setOnClickListener(this);
	}

	/**
	 * 各tab恢复为可点击状态
	 */
	private void resetTabImg() {
		// Makes both tabs clickable again, so only the tab that onClick then disables stays inert.
		contactAll.setClickable(true);
		contactRico.setClickable(true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Undoes the receiver and callback registrations made in onCreate.
		unRegNetReceiver();
		ContactManager.getInstance().unregisterCallback(this);
		super.onDestroy();
	}

	/**
	 * 切换tab点击事件处理
	 */
	@Override
	public void onClick(View v) {

		try {
			// Tells the current child it has window focus before the click is handled.
			if (getCurrentActivity() != null) {
				getCurrentActivity().onWindowFocusChanged(true);
			}

			// Only tab clicks clear mFrame; the add-contact button and the two banners leave the
			// current child view in place.
			if (v.getId() != R.id.add_new_contact
					&& v.getId() != R.id.contact_netState
					&& v.getId() != R.id.update_buddy_info_failed) {
				mFrame.removeAllViews();
			}

			Intent intent = new Intent();

			View view = null;
			resetTabImg();
			switch (v.getId()) {
			// “所有联系人”按钮
			case R.id.contact_all_layout:
				// Disabling the active tab means clicking it again does nothing until the other
				// tab has been chosen.
				contactAll.setClickable(false);
				contactAll.setBackgroundResource(R.drawable.all_cn_an);
				contactRico.setBackgroundResource(R.drawable.all_right_cn);
				contactAll.setTextColor(getResources().getColor(
						R.color.contact_title_text_color_foucs));
				contactRico.setTextColor(getResources().getColor(
						R.color.contact_title_text_color));
				intent.setClass(this, ContactListActvity.class);
				intent.putExtra("key_view", "contact_list");
				view = activityManager.startActivity("0", intent).getDecorView();
				isShowAddContactButton();
				break;
			// “RCS联系人”按钮
			case R.id.contact_rico_layout:
				contactRico.setClickable(false);
				contactRico.setBackgroundResource(R.drawable.all_cn_right_an);
				contactAll.setBackgroundResource(R.drawable.all_cn);
				contactAll.setTextColor(getResources().getColor(
						R.color.contact_title_text_color));
				contactRico.setTextColor(getResources().getColor(
						R.color.contact_title_text_color_foucs));
				// On the RCS tab the home bar is forced visible, but only when no call is active.
				if (!CallManager.getInstance().hasCall()) {
					if (RCSApplication.mHomeActivty != null) {
						RCSApplication.mHomeActivty.setBarVisible(View.VISIBLE);
					}
				}
				intent.setClass(this, RCSFriendsActivity.class);
				view = activityManager.startActivity("1", intent).getDecorView();
				isShowAddContactButton();
				break;

			case R.id.add_new_contact: {
				AnalysisManager.getInstance().sendAnalysisEvent(
						"contact",
						"btn_contact_addcontact");

				Intent intentAdd = new Intent(this, ContactEditorActivity.class);
				intentAdd.putExtra("is_new_contact", true);
				intentAdd.setAction("com.chinamobile.cmi.jego.contact_list_add");
				startActivity(intentAdd);
				break;
			}
			case R.id.contact_netState: {

				int restrainReason = ConnectManager.getInstance()
						.getFailReason();
				// Reasons 4 and 5 restart login in relogin mode through startFollowLogin.
				if ((restrainReason == 4)
						|| (restrainReason == 5)) {
					ConfigurationManager.setReloginMode(true);
					LoginLogic.getInstance().startFollowLogin();
				}

				// For reason 6, an empty last-account result starts a normal login whose account
				// is the country code and phone number joined with no separator; otherwise a
				// follow login is started.
				if (restrainReason == 6) {
					// 检查是否有登录过的账号
					String lastAccount = LoginLogic.getInstance()
							.isHasLoginedAccount();
					if (TextUtils.isEmpty(lastAccount)) {
						// 从未登录过，发起正常登录
						ConfigurationManager.setReloginMode(true);

						String userContrycode = LoginLogic.getInstance()
								.getCountryCode();
						String userName = LoginLogic.getInstance()
								.getPhoneNumber();

						String account = userContrycode + userName;
						String password = LoginLogic.getInstance()
								.getPassword();
						LoginLogic.getInstance().startNormalLogin(this, account,
								password, userContrycode);
					} else {
						LoginLogic.getInstance().startFollowLogin();
					}
				}
				// Whatever the reason, the stored reason is reset to -1, so the next onResume
				// hides the banner through the -1 case unless the reason changes first.
				ConnectManager.getInstance().setFailReason(-1);
				ClientManager.getInstance().sendNetStateBroad(0);
				break;
			}
			case R.id.update_buddy_info_failed: {
				// Hidden at once; a later ACTION_UPDATE_BUDDY_INFO_FAILED broadcast shows it
				// again.
				mUpdateBuddyInfoFailedView.setVisibility(View.GONE);
				BuddyManager.getInstance().updateBuddyInfoAgain();
				break;
			}
			default:
				break;
			}
			// view is non-null only in the two tab cases, which are the only ones that cleared
			// mFrame.
			if (view != null) {
				mFrame.addView(view, contentViewLayoutParams);
			}
		} catch (Exception e) {
			// Exceptions from any branch are caught and printed here instead of reaching the
			// framework.
			e.printStackTrace();
		}
	}

	/**
	 * 结束通话
	 */
	@Override
	public void callTermed() {

		// Restores the home bar and the add-contact button without checking the current child; the
		// next isShowAddContactButton call applies the RCS-tab rule again.
		if (RCSApplication.mHomeActivty != null) {
			RCSApplication.mHomeActivty.setBarVisible(View.VISIBLE);
		}
		btnAddNewContact.setVisibility(View.VISIBLE);
	}

	private void refreshContact() {
		// During a call, the home bar is switched with setBarVisible(2) only if it is currently
		// visible, and the button is hidden. With no call, the bar is made visible unless it is
		// GONE.
		if (CallManager.getInstance().hasCall()) {
			if (RCSApplication.mHomeActivty != null
					&& RCSApplication.mHomeActivty.getGuideBarVisibity() == View.VISIBLE) {
				RCSApplication.mHomeActivty.setBarVisible(2);
			}
			btnAddNewContact.setVisibility(View.GONE);
		} else {
			if (RCSApplication.mHomeActivty != null
					&& RCSApplication.mHomeActivty.getGuideBarVisibity() != View.GONE) {
				RCSApplication.mHomeActivty.setBarVisible(View.VISIBLE);
			}
			btnAddNewContact.setVisibility(View.VISIBLE);
		}
	}

	private void isShowAddContactButton() {
		if (!CallManager.getInstance().hasCall()) {
			// Compares exact classes, so only an RCSFriendsActivity child hides the button; any
			// other current child shows it.
			if(getLocalActivityManager().getCurrentActivity().getClass() == RCSFriendsActivity.class){
				btnAddNewContact.setVisibility(View.GONE);
			}else{
				btnAddNewContact.setVisibility(View.VISIBLE);
			}
		} else {
			btnAddNewContact.setVisibility(View.GONE);
		}
	}

	private void registerNetReceiver() {
		mNetStateChangeReceiver = new NetStateChangeReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.chinamobile.cmi.jego.server_busy");
		intentFilter.addAction("com.chinamobile.cmi.jego.no_available_network");
		intentFilter.addAction("com.chinamobile.cmi.jego.network_resume");
		intentFilter.addAction("ACTION_UPDATE_BUDDY_INFO_FAILED");
		intentFilter.addAction("ACTION_UPDATE_BUDDY_INFO_AGAIN");
		intentFilter.addAction("ACTION_UPDATE_BUDDY_INFO_OK");
		// The permission argument restricts delivery to senders holding
		// Const.PERMISSION_INTERNAL_BROADCAST; the action strings must match the senders' exactly.
		registerReceiver(mNetStateChangeReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
	}

	public void unRegNetReceiver() {
		// The null check covers a call made before onCreate created the receiver.
		if (null != mNetStateChangeReceiver)
			unregisterReceiver(mNetStateChangeReceiver);
	}

	/**
	 * With no handler given at registration, onReceive runs on the main thread, so it updates
	 * views directly and keeps the banners in step with the onResume logic.
	 */
	private class NetStateChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LoggerUtil.d("GRP", TAG, "onReceive", "onReceive");
			String action = intent.getAction();
			if ("com.chinamobile.cmi.jego.network_resume".equals(action)) {
				mNetStateLinearLayout.setVisibility(View.GONE);
			} else if ("com.chinamobile.cmi.jego.no_available_network"
					.equals(action)) {
				mUpdateBuddyInfoFailedView.setVisibility(View.GONE);
				// The reason comes from the extra, which defaults to -1 and so hides the banner
				// when it is missing.
				int failReason = intent.getIntExtra(
						"network_restrain_reason", -1);
				LoggerUtil.d("GRP", TAG, "onReceive()",
						"[failReason:" + failReason + "]");
				switch (failReason) {
				case -1:
					mNetStateLinearLayout.setVisibility(View.GONE);
					break;
				case 0:
					mNetStateTextView.setText(getResources().getText(
							R.string.network_unavailable));
					mNetStateLinearLayout.setVisibility(View.VISIBLE);
					break;
				case 3: {
					mNetStateTextView.setText(getResources().getText(
							R.string.server_connecting));
					mNetStateLinearLayout.setVisibility(View.VISIBLE);
					break;
				}
				case 4:
				case 6:
					mNetStateTextView
							.setText(getResources().getText(
									R.string.server_disconnected));
					mNetStateLinearLayout.setVisibility(View.VISIBLE);
					break;
				}
			} else if (action
					.equals("ACTION_UPDATE_BUDDY_INFO_FAILED")) {
				// A failed buddy update is shown only while the network is up, so it does not
				// appear over a network error.
				if (ConnectManager.getInstance().isNetAvailable()) {
					mUpdateBuddyInfoFailedView.setVisibility(View.VISIBLE);
				}
			} else if (action
					.equals("ACTION_UPDATE_BUDDY_INFO_AGAIN")
					|| action
							.equals("ACTION_UPDATE_BUDDY_INFO_OK")) {
				mUpdateBuddyInfoFailedView.setVisibility(View.GONE);
			}
		}

	}

}
