/*
 * Drives the settings screen: it looks up the setting rows, shows or hides them according to which
 * service modules and configuration flags are present, and opens a sub-screen for each tapped row.
 * onCreate builds the views and registers click handling, a broadcast receiver, a client status
 * callback and a DM event listener; onDestroy removes the receiver, callback and listener.
 * updateView recomputes row visibility and backgrounds on every resume and when DM start
 * broadcasts arrive. The price-and-plans unread icon compares a DM version with one stored in the
 * "setting_config_flag" preferences. Contact sync callbacks are posted as Handler messages, so the
 * progress dialog is always changed on the thread that created the activity.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.LogoutManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.ParamType;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.dm.DMEventListener;
import com.chinamobile.cmi.jego.app.dm.DMManager;
import com.chinamobile.cmi.jego.bean.buddy.PresenceInfo;
import com.chinamobile.cmi.jego.ui.view.SettingItemView;
import com.chinamobile.cmi.jego.ui.widget.GuideBarWidget;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.AESUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.Md5Util;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcCliCfg;
import com.zenrimex.lemon.mtc.MtcCliDb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Locale;

public class SettingActivity_RCS extends SkinableActivity implements View.OnClickListener,
		AndroidContactSyncManager.SyncListener, ClientManager.StatusCallBack, DMEventListener {
	private static final String TAG = "SettingActivity_RCS";
	public static final String TEMP_INFO = "temp_info";

	/**
	 * Message codes for the sync Handler; PREPARE has no case in handleMessage, so that message
	 * falls through to the default branch.
	 */
	private static final int ID_HANDLER_SYNC_PREPARE = 1;
	private static final int ID_HANDLER_SYNC_START = 2;
	private static final int ID_HANDLER_SYNC_PROGRESS = 3;
	private static final int ID_HANDLER_SYNC_END = 4;

	private ProgressDialog mProgressDialog;

	private Button tvConfigExit;
	private LinearLayout myProfile;
	private BroadcastReceiver settingConfigReceiver;
	private LinearLayout mDetail;

	private SettingItemView wifiOnlyItem;
	private LinearLayout mAccountManager;
	private LinearLayout mAccountServe;
	private LinearLayout mPriceAndPlans;
	private LinearLayout mRedeem;
	private LinearLayout mAboutSettings;
	private LinearLayout mBaseSettings;
	private LinearLayout mAddressSettings;
	private LinearLayout mForwardSettings;
	private LinearLayout mRecommendSettings;
	private LinearLayout mOneCardSettings;
	private LinearLayout mMsgInfoSetttings;
	private LinearLayout cmiAboutLayout;
	private SettingItemView mIsAutoRun;

	private ImageView unreadIcon;

	/**
	 * Read in onCreate. Because it is static, every instance sees the value read last. Values 0, 1
	 * and 3 change which header rows initViews hides, and 1 makes setData show the nickname.
	 */
	private static int mRCStype;
	private ProfileInfo profile;
	private PresenceInfo mInfo;

	private TextView mName;
	private TextView mooodTextView;
	private ImageView mHead;

	private int imgPath;

	/**
	 * Path of the last file opened by saveMyBitmap; it is set as soon as the output stream opens,
	 * before the image is compressed into it.
	 */
	private String mIconfilePath;

	private RCSProgressDialog mLogoutDialog = null;

	/**
	 * Id passed to showDialog for the exit confirmation; onCreateDialog builds that dialog the
	 * first time it is requested.
	 */
	private static final int ID_DIALOG_EXIT = 10;
	private ConfigurationManager config;
	/**
	 * Folder that saveMyBitmap creates. The file path there is written with doubled slashes, which
	 * java.io.File normalizes to this same folder.
	 */
	private static final String SDCARD_RCS_PATH = "/sdcard/RCS/";

	/**
	 * Select which query parameter names callWebClientByHttps appends: mixed-case names for price
	 * and plans, lower-case names plus a redeemId for redeem.
	 */
	private static final int WEB_CLIENT_PRICE_AND_PLANS = 1;
	private static final int WEB_CLIENT_REDEEM = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtil.d("GEN", TAG, "onCreate", "Access");

		// Read before super.onCreate and initViews, because initViews and setClickListener branch
		// on it.
		mRCStype = AbilityManager.getRcsFrameworkType();
		LoggerUtil.d("REG", TAG, "onCreate()", "mRCStype =" + mRCStype);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_rcs);
		// The order matters: initViews fills the fields that setClickListener uses, and getConfig
		// sets config before the auto-run item reads it; either swap would hit a null field.
		initViews();
		setClickListener();
		getConfig();
		mIsAutoRun.setChecked(config.getEnableConfigNameAutoRun());
		initReceiver();
		// The callback and listener registered here are removed in onDestroy.
		ClientManager.getInstance().setStatusCallBack(this);
		DMManager.getInstance().addEventListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// When the running activity is reused, the status callback is set again, so status changes
		// keep reaching this instance.
		ClientManager.getInstance().setStatusCallBack(this);

		disableFowardIfNeeded();
	}

	/**
	 * Fills the account line from ContactManager each time it runs (on resume and on the presence
	 * and DM broadcasts). The client database nickname is shown only when mRCStype is 1; otherwise
	 * the name text is left as it is.
	 */
	private void setData() {

		TextView mooodTextView = (TextView) findViewById(R.id.myAccount);
		mooodTextView.setText(ContactManager.getInstance().getMyAccount());

		switch (mRCStype) {
		case 1:
			mName.setText(MtcCliDb.getNickName());
			break;
		default:
			break;
		}
	}

	@Override
	protected void onStart() {
		// The skin manager gets the root layout before super.onStart runs.
		registerSkinManager((ViewGroup) findViewById(R.id.setting_layout_root_rcs));

		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// updateView and then setData refresh visibility and text on every return to the screen.
		updateView();

		setData();

		// When the screen has no parent activity, or the application holds no home activity, it is
		// started again through HomeGroupActivity and this instance finishes, so it is shown
		// inside the home group.
		if (RCSApplication.mHomeActivty == null || getParent() == null) {
			HomeGroupActivity.startSettingActivity(this);
			finish();
		}
	}

	/**
	 * Shows or hides the message and address book items according to the
	 * available services and updates their backgrounds.
	 */
	private void updateView() {
		// The message row follows the IM module ability. The address book row shows only when the
		// configuration reports exactly HasModule.TRUE for the NAB module.
		if (!AbilityManager
				.isHaveRcsModuleService(Const.RCS_IM_MODULE)) {
			mMsgInfoSetttings.setVisibility(View.GONE);
		} else {
			mMsgInfoSetttings.setVisibility(View.VISIBLE);
		}

		if (ConfigurationManager.HasModule.TRUE != ConfigurationManager.getInstance()
				.isHasModuleService(Const.RCS_NAB_MODULE)) {
			mAddressSettings.setVisibility(View.GONE);
			// With the address row hidden, the message row gets the single-item background, or the
			// auto-run row does when messaging is absent; with the address row shown, the "_an"
			// variant is used instead.
			if (AbilityManager
					.isHaveRcsModuleService(Const.RCS_IM_MODULE))
				mMsgInfoSetttings
						.setBackgroundResource(R.drawable.d_settings_itembg_single);
			else
				mIsAutoRun.setBackgroundResource(R.drawable.d_settings_itembg_single);
		} else {
			mAddressSettings.setVisibility(View.VISIBLE);
			if (AbilityManager
					.isHaveRcsModuleService(Const.RCS_IM_MODULE))
				mMsgInfoSetttings
						.setBackgroundResource(R.drawable.d_settings_itembg_single_an);
			else
				mIsAutoRun.setBackgroundResource(R.drawable.d_settings_itembg_single_an);
		}
		// The price-and-plans row is recomputed here so DM flag or version changes appear on
		// resume. The redeem row keeps the visibility set once in initViews.
		initPriceAndPlansView();
		updatePriceAndPlansAndRedeemBackground();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {

		LoggerUtil.d("GEN", TAG, "onDestroy", "Access");
		// mLogoutDialog exists only after the exit path has run showLogoutDialog; dismissing it
		// here keeps it from outliving the activity window.
		if (null != mLogoutDialog) {
			mLogoutDialog.dismiss();
			mLogoutDialog = null;
		}
		unregisterReceiver();
		ClientManager.getInstance().setStatusCallBack(null);

		DMManager.getInstance().removeEventListener(this);
		super.onDestroy();
	}

	/**
	 * Looks up every row by id and sets the initial wifi-only and redeem state from
	 * ConfigurationManager. It calls initPriceAndPlansView, which reads mPriceAndPlans and
	 * unreadIcon, so those two lookups must come before that call.
	 */
	private void initViews() {
		LoggerUtil.d("REG", TAG, "initViews()", "initViews access");

		wifiOnlyItem = (SettingItemView) findViewById(R.id.setting_wifi_only);
		wifiOnlyItem.setOnClickListener(this);
		wifiOnlyItem.setText(R.string.chbox_wifi_only);
		wifiOnlyItem.setChecked(ConfigurationManager.getInstance()
				.getEnableConfigWifiOnly());

		mHead = (ImageView) findViewById(R.id.contact_preference_title_head);
		mName = (TextView) findViewById(R.id.itemNameDetail);
		mDetail = (LinearLayout) findViewById(R.id.contact_preference_title);
		mooodTextView = (TextView) findViewById(R.id.myAccount);
		mAddressSettings = (LinearLayout) findViewById(R.id.setting_address);
		mAboutSettings = (LinearLayout) findViewById(R.id.about_setting);
		mBaseSettings = (LinearLayout) findViewById(R.id.setting_basic_rcs);
		mRecommendSettings = (LinearLayout) findViewById(R.id.setting_recommend);
		mOneCardSettings = (LinearLayout) findViewById(R.id.one_card_setting);
		mForwardSettings = (LinearLayout) findViewById(R.id.forward_setting);
		// Runs before the remaining lookups, so it can only rely on the rows found above it.
		disableFowardIfNeeded();
		mMsgInfoSetttings = (LinearLayout) findViewById(R.id.setting_info_mg);
		tvConfigExit = (Button) findViewById(R.id.tv_config_exit);
		mAccountManager = (LinearLayout) findViewById(R.id.setting_account_manager);
		mAccountServe = (LinearLayout) findViewById(R.id.setting_account_serve);
		mPriceAndPlans = (LinearLayout) findViewById(R.id.setting_account_price_and_plans);
		unreadIcon = (ImageView) findViewById(R.id.hongdian);
		initPriceAndPlansView();
		mRedeem = (LinearLayout) findViewById(R.id.setting_redeem);
		if (ConfigurationManager.getInstance().getVoucherSupportedState()) {
			mRedeem.setVisibility(View.VISIBLE);
		} else {
			mRedeem.setVisibility(View.GONE);
		}
		mIsAutoRun = (SettingItemView) findViewById(R.id.vauto_run);
		mIsAutoRun.showIcon(R.drawable.black_setting_auto_startup);
		mIsAutoRun.setText(R.string.chbox_auto_run);

		cmiAboutLayout = (LinearLayout) findViewById(R.id.cmi_about_setting);

		myProfile = (LinearLayout) findViewById(R.id.setting_my_profile);

		// mRCStype 0 hides the my-profile row, 1 and 3 hide the detail header with the avatar, and
		// any other value keeps both.
		switch (mRCStype) {
		case 0:
			myProfile.setVisibility(View.GONE);
			break;
		case 1:
			mDetail.setVisibility(View.GONE);
			break;
		case 3:
			mDetail.setVisibility(View.GONE);
			break;
		default:
			break;
		}

		// Tapping the avatar opens a focusable full-screen popup (-1 is MATCH_PARENT for both
		// sizes) that shows the same drawable; a tap anywhere on the popup view closes it.
		mHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				View view = getLayoutInflater().inflate(R.layout.head_view,
						null);
				ImageView imageView = (ImageView) view.findViewById(R.id.head);
				if (mHead.getDrawable() != null) {
					imageView
							.setBackgroundDrawable(mHead.getDrawable());
				}

				final PopupWindow mPopupWindow = new PopupWindow(view, -1, -1,
						true);
				mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
				mPopupWindow.showAtLocation(
						(View) findViewById(R.id.setting_layout_root_rcs), Gravity.CENTER,
						0, 0);

				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mPopupWindow != null && mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
						}
					}
				});
			}
		});

	}

	/**
	 * Shown only when DM allows the marketing page. The unread icon appears when the DM version is
	 * higher than the stored one, which defaults to 0: stored 3 with DM 4 shows it, stored 4 with
	 * DM 4 hides it, and on a first run any DM version above 0 shows it.
	 */
	private void initPriceAndPlansView() {
		if (ConfigurationManager.getInstance()
				.getSupportDisplayMarketingPage()) {
			mPriceAndPlans.setVisibility(View.VISIBLE);
			SharedPreferences sp = getSharedPreferences(
					"setting_config_flag", MODE_PRIVATE);
			final int oldVersion = SharedPrefenceUtil.getInt(sp,
					Const.PRICE_PLANS_VERSION, 0);
			final int dmVersion = ConfigurationManager.getInstance()
					.getMarketingPageVersion();
			LoggerUtil.d("REG", TAG, "initPriceAndPlansView", "oldVersion:"
					+ oldVersion + " dmVersion:" + dmVersion);
			if (dmVersion > oldVersion) {
				unreadIcon.setVisibility(View.VISIBLE);
			} else {
				unreadIcon.setVisibility(View.GONE);
			}
		} else {
			mPriceAndPlans.setVisibility(View.GONE);
		}
	}

	/**
	 * Pairs the two rows. When both are visible, price-and-plans gets the upper "_an" background
	 * and redeem the lower one. When only price-and-plans is visible, it gets the single
	 * background. Otherwise redeem gets the single background, whether it is visible or not.
	 */
	private void updatePriceAndPlansAndRedeemBackground() {
		if (mRedeem.getVisibility() == View.VISIBLE
				&& mPriceAndPlans.getVisibility() == View.VISIBLE) {
			mPriceAndPlans
					.setBackgroundResource(R.drawable.d_settings_itembg_single_an);
			mRedeem.setBackgroundResource(R.drawable.d_settings_itembg_down_an);
		} else if (mPriceAndPlans.getVisibility() == View.VISIBLE) {
			mPriceAndPlans
					.setBackgroundResource(R.drawable.d_settings_itembg_single);
		} else {
			mRedeem.setBackgroundResource(R.drawable
					.d_settings_itembg_single);
		}
	}

	private void disableFowardIfNeeded() {
	}

	@SuppressLint("NewApi")
	private void setClickListener() {
		if (mRCStype == 2) {

		}
		// Every row, and the exit button, goes to this activity's onClick, which dispatches on the
		// view id.
		mBaseSettings.setOnClickListener(this);
		mRecommendSettings.setOnClickListener(this);
		mOneCardSettings.setOnClickListener(this);
		mForwardSettings.setOnClickListener(this);
		mMsgInfoSetttings.setOnClickListener(this);
		tvConfigExit.setOnClickListener(this);
		mAboutSettings.setOnClickListener(this);
		mAddressSettings.setOnClickListener(this);
		myProfile.setOnClickListener(this);
		mAccountManager.setOnClickListener(this);
		mRedeem.setOnClickListener(this);
		mAccountServe.setOnClickListener(this);
		mPriceAndPlans.setOnClickListener(this);
		mIsAutoRun.setOnClickListener(this);
		cmiAboutLayout.setOnClickListener(this);
	}

	private void getConfig() {
		config = ConfigurationManager.getInstance();
		profile = ClientManager.getInstance().getProfileManager()
				.getCurrentProfile();
	}

	/**
	 * The logout progress dialog is shown first; then LoginLogic exits and force-quits.
	 */
	private void exitRCSProgram() {
		showLogoutDialog();
		LoginLogic.getInstance().exitRCSProgram();
		LoginLogic.getInstance().forceQuit();
	}

	/**
	 * Indeterminate and not cancelable, so the user cannot back out while logout runs.
	 */
	private void showLogoutDialog() {
		mLogoutDialog = new RCSProgressDialog(this);
		mLogoutDialog.setMessage(getString(R.string.config_logout));
		mLogoutDialog.setIndeterminate(true);
		mLogoutDialog.setCancelable(false);
		mLogoutDialog.show();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
        String urlString;
		switch (v.getId()) {
		// toggle flips the item first, so setConfig reads the new checked state and stores it as
		// the auto-run flag.
		case R.id.vauto_run:
			SettingItemView siv = (SettingItemView) v;
			siv.toggle();
			setConfig(v);
			break;
		case R.id.setting_my_profile:
			intent.setClass(SettingActivity_RCS.this, MyProfileActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_account_manager:
			// Account management needs a network; without one, a toast is shown and nothing opens.
			if (!AbilityManager.isNetwortAvailable()) {
				AbilityManager.getInstance(
						RCSApplication.getInstance().getApplicationContext())
						.showNoNetworkToast();
				break;
			}
			intent.setClass(SettingActivity_RCS.this,
					SettingAccountManagerActivity.class);
			startActivity(intent);
			break;
		case R.id.forward_setting:
			query(5);
			break;
		case R.id.setting_account_price_and_plans:
			AnalysisManager.getInstance().sendAnalysisEvent(
					"setting_price");
			urlString = ConfigurationManager.getInstance()
					.getAndroidIAPURL();
			// When the IAP URL is empty, callWebClientByHttps shows a toast instead, but the
			// version is still saved and the guide bar icon cleared.
			callWebClientByHttps(intent, urlString,
					R.string.setting_account_price_and_plans_text,
					WEB_CLIENT_PRICE_AND_PLANS);
			// Remember the seen version so the unread marks disappear
			savePricePlansVersion();
			updateGuideBarWidgetSettingIcon();
			break;
		case R.id.setting_redeem:
			String voucherheadurl = ConfigurationManager.getInstance()
					.getVoucherHeadUrl();
			callWebClientByHttps(intent, voucherheadurl,
					R.string.call_setting_redeem, WEB_CLIENT_REDEEM);
			break;
		case R.id.setting_basic_rcs:
			intent.setClass(SettingActivity_RCS.this,
					SettingBaseActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_wifi_only:
			// The toggled state is stored in the configuration and handed to MtcCliCfg, and then
			// the current network is reported again. With no active network, a disconnect is
			// reported. An available wifi network reports its IP and SSID with an empty APN, and
			// an available mobile network reports its IP and APN with an empty SSID. Any other
			// type reports nothing.
			SettingItemView sivi = (SettingItemView) v;
			sivi.toggle();
			if (v instanceof SettingItemView) {
				boolean wifionly = ((SettingItemView) v).isChecked();
				LoggerUtil.d("REG", TAG, "setWifionly", "wifionly : " + wifionly);
				ConfigurationManager.getInstance().setEnableConfigWifiOnly(
						wifionly);
				MtcCliCfg.setWifiOnlyFlag(wifionly);

				NetworkInfo mActiveNetworkInfo = AbilityManager
						.getActiveNetworkInfo();
				if (mActiveNetworkInfo == null) {
					LoggerUtil.d("REG", TAG, "login",
							"mActiveNetworkInfo==net is null");
					MtcCli.notifyNetDisconnect();
				}
				// Report the current network again so the wifi-only flag takes effect
				if (mActiveNetworkInfo != null && mActiveNetworkInfo.isAvailable()) {

					if (mActiveNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
						String local_ip = ConnectManager.getInstance().getLocalIpAddress();
						String wifiSSID = ConnectManager.getInstance().getWifiSSID();
						String apn = "";

						MtcCli.notifyNetConnect(ConnectivityManager.TYPE_WIFI,
								local_ip, wifiSSID, apn);
					}

					if (mActiveNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
						String local_ip = ConnectManager.getInstance().getLocalIpAddress();
						String wifiSSID = "";
						String apn = ConnectManager.getInstance().getAPN();
						
						MtcCli.notifyNetConnect(ConnectivityManager.TYPE_MOBILE,
								local_ip, wifiSSID, apn);
					}
				}
			}
			break;
		case R.id.setting_info_mg:
			intent.setClass(SettingActivity_RCS.this,
					SettingMessageActivity.class);
			startActivity(intent);
			break;
		case R.id.setting_address:
			intent.setClass(SettingActivity_RCS.this,
					SettingAddressBookActivity.class);
			startActivity(intent);
			break;
		case R.id.one_card_setting:
			query(3);
			break;
		case R.id.setting_account_serve:
            urlString = ConfigurationManager.getInstance()
					.getOtherUserSupport();
			// An empty support URL shows a toast 120 pixels above the bottom center. Otherwise the
			// language suffix from UIUtity is appended and the page opens in SettingUrlActivity.
			if (StringUtil.isEmpty(urlString)) {
				Toast toast = RCSToast.makeText(this, R.string.server_unavailable,
						Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
						120);
				toast.show();
			} else {
				urlString += UIUtity.dealUrlLanguage();
				intent.setClass(this, SettingUrlActivity.class);
				intent.putExtra("FROM_ACTIVITY",
						R.string.setting_account_serve_text);
				intent.putExtra("URL_DATA_STRING", urlString);
				startActivity(intent);
			}
			break;
		case R.id.setting_recommend:
			intent.setClass(SettingActivity_RCS.this,
					SettingTellFriendActivity.class);
			startActivity(intent);
			break;
		case R.id.about_setting:
			intent.setClass(SettingActivity_RCS.this,
					SettingAboutActivity.class);
			startActivity(intent);
			break;

		case R.id.cmi_about_setting:
			intent.setClass(SettingActivity_RCS.this,
					SettingHelpActivity.class);
			startActivity(intent);
			break;

		case R.id.tv_config_exit:
			// Goes through onCreateDialog with ID_DIALOG_EXIT, which builds the confirmation the
			// first time.
			showDialog(ID_DIALOG_EXIT);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds an https URL from srcUrl, which is given without a scheme, and opens it in
	 * SettingUrlActivity with the error view enabled. The stored password is AES-decrypted with
	 * the account as key and then MD5-hashed; the fixed client password is MD5-hashed as well. The
	 * stored account must begin with the country code: account +8610000000 with code +86 gives
	 * MSISDN 10000000 and CountryPrefix %2B86.
	 */
	private void callWebClientByHttps(Intent intent, String srcUrl,
			int fromActivity, int callWeb) {
		LoggerUtil.d("REG", TAG, "callWebClientByHttps", "srcUrl:" + srcUrl);
		if (TextUtils.isEmpty(srcUrl)) {
			Toast.makeText(this, getString(R.string.server_unavailable),
					Toast.LENGTH_SHORT).show();
		} else {
			String defaultUserName = "SoftClientType";
			String defaultPassword = "DEFAULT_PASSWORD_PLACEHOLDER";
			defaultPassword = Md5Util.MD5(defaultPassword);
			String account = LoginLogic.getInstance()
					.isHasLoginedAccount();
			String decreptPassword = LoginLogic.getInstance()
					.isHasLoginedAccountPassword();
			String password = new String(AESUtil.decrypt(decreptPassword,
					account));
			String countryCode = ConfigurationManager.getInstance()
					.getCountryCode();
			account = account.substring(countryCode.length());
			countryCode = countryCode.replace("+", "%2B");
			password = Md5Util.MD5(password);
			String language = getLanguage();
			StringBuffer url = new StringBuffer("https://");
			url.append(srcUrl);
			// callWeb picks the parameter names; any other value leaves the URL with no query at
			// all.
			switch (callWeb) {
			case WEB_CLIENT_PRICE_AND_PLANS:
				url.append("?UserName=" + defaultUserName);
				url.append("&Password=" + defaultPassword);
				url.append("&CountryPrefix=" + countryCode);
				url.append("&MSISDN=" + account);
				url.append("&SipPassword=" + password);
				url.append("&LangId=" + language);
				break;
			case WEB_CLIENT_REDEEM:
				url.append("?username=" + defaultUserName);
				url.append("&password=" + defaultPassword);
				url.append("&countryPrefix=" + countryCode);
				url.append("&msisdn=" + account);
				url.append("&redeemId=" + password);
				url.append("&lang=" + language);
				break;
			default:
				break;
			}
			// The query carries credentials, so only the address is logged
			LoggerUtil.d("REG", TAG, "callWebClientByHttps", "url:https://"
					+ srcUrl);
			intent.setClass(this, SettingUrlActivity.class);
			intent.putExtra("FROM_ACTIVITY", fromActivity);
			intent.putExtra("IS_NEED_SHOW_ERROR_VIEW", true);
			intent.putExtra("URL_DATA_STRING", url.toString());
			startActivity(intent);
		}

	}

	/**
	 * Maps the default locale to the page language code. Any non-Chinese language gives "en".
	 * Chinese with country TW or HK gives "zh", and Chinese with CN or any other country gives
	 * "gb".
	 */
	private String getLanguage() {
		String lang = Locale.getDefault().getLanguage();
		LoggerUtil.d("REG", TAG, "getLanguage", "lang:" + lang);
		if (lang.equals("zh")) {
			String country = Locale.getDefault().getCountry();
			LoggerUtil.d("REG", TAG, "getLanguage", "country:" + country);
			if ("TW".equals(country)) {
				lang = "zh";
			} else if ("HK".equals(country)) {
				lang = "zh";
			} else if ("CN".equals(country)) {
				lang = "gb";
			} else {
				lang = "gb";
			}
		} else {
			lang = "en";
		}
		return lang;
	}

	/**
	 * Opens the caller display screen for 3 and the call forwarding screen for 5, but only when
	 * ConnectManager reports a network; otherwise it shows its network toast. Other values do
	 * nothing.
	 */
	private void query(int queryType) {
		if (!ConnectManager.getInstance().isNetAvailable())
			ConnectManager.getInstance().showNetworkToast();
		else {
			Intent intent = new Intent();
			switch (queryType) {
			case 3:
				intent.setClass(this, SettingCallerDisplayActivity.class);
				startActivity(intent);
				break;
			case 5:
				intent.setClass(this, SettingCallForwordActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the checked state from a CheckBox or a SettingItemView, treating any other view as
	 * unchecked, and persists it only for the auto-run item.
	 */
	private void setConfig(View chtv) {

		boolean checked = false;
		if (chtv instanceof CheckBox) {
			checked = ((CheckBox) chtv).isChecked();
		} else if (chtv instanceof SettingItemView) {
			checked = ((SettingItemView) chtv).isChecked();
		}
		switch (chtv.getId()) {
		case R.id.vauto_run:
			config.setEnableConfigNameAutoRun(checked);
			break;

		default:
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog1;
		switch (id) {
		case ID_DIALOG_EXIT:
			// The yes label sits on the negative button and runs the exit; the no label on the
			// positive button only closes the dialog.
			dialog1 = new RCSAlertDialog.Builder(this)
					.setMessage(R.string.enable_exit)
					.setNegativeButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog,
                                        int which) {
									LoggerUtil
											.d("REG", TAG, "onClick()",
													"exit start time is: "
															+ new Date());
									// Marks the app as exiting, drops the saved password unless
									// the current profile keeps it, sets logout code 1, closes
									// this dialog and then starts the exit with its progress
									// dialog.
									LogoutManager.isExitApp = true;

									ClientManager clientManager = ClientManager
											.getInstance();
									profile = clientManager
											.getProfileManager()
											.getCurrentProfile();

									if (profile.getSavePasswordSets() == false) {
										profile.removePassword("password");
									}
									ConfigurationManager.getInstance()
											.setConfigLogoutCode(1);
									dialog.dismiss();
									exitRCSProgram();

								}
							})
					.setPositiveButton(R.string.no,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
								}
							}).create();
			break;
		default:
			dialog1 = super.onCreateDialog(id);
			break;

		}
		return dialog1;
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			// A new start replaces any dialog still showing. The bar maximum is the total passed
			// to onStart, and the dialog cannot be cancelled.
			case ID_HANDLER_SYNC_START:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				mProgressDialog = new ProgressDialog(SettingActivity_RCS.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setIcon(android.R.drawable.ic_dialog_alert);
				mProgressDialog.setTitle(getString(R.string.syncing));
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setMax(msg.arg1);
				mProgressDialog.show();
				break;
			case ID_HANDLER_SYNC_PROGRESS:
				// Progress and end messages do nothing when no dialog exists, for example if they
				// arrive without a start before them.
				if (mProgressDialog != null) {
					mProgressDialog.setProgress(msg.arg1);
				}
				break;
			case ID_HANDLER_SYNC_END:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onPrepare() {
		// These sync callbacks only post messages, so the dialog is handled on the Handler's
		// thread whatever thread calls them.
		Message msg = new Message();
		msg.what = ID_HANDLER_SYNC_PREPARE;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onStart(int total) {
		Message msg = new Message();
		msg.what = ID_HANDLER_SYNC_START;
		msg.arg1 = total;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onProgress(int progress) {
		Message msg = new Message();
		msg.what = ID_HANDLER_SYNC_PROGRESS;
		msg.arg1 = progress;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onEnd() {
		// isSyncDone is set before the end message is queued, so it is already true when the
		// dialog is dismissed.
		SkinableActivity.isSyncDone = true;
		mHandler.sendEmptyMessage(ID_HANDLER_SYNC_END);
	}

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	/**
	 * Saves the bitmap as a JPEG file named after the given name under the
	 * RCS folder on the SD card.
	 */
	public void saveMyBitmap(String name, Bitmap bitmap) throws RCSException {
		// A null bitmap writes nothing. An empty name becomes "NoName" and spaces are removed, so
		// "My Photo" gives /sdcard/RCS/MyPhoto.jpg. If the folder cannot be made or the file
		// cannot be opened, the method returns without throwing. An existing file with that name
		// is deleted and created again.
		if (bitmap == null) {
			return;
		}

		if (TextUtils.isEmpty(name)) {
			name = "NoName";
		}

		File fodler = new File(SDCARD_RCS_PATH);
		if (!fodler.exists()) {
			if (!fodler.mkdirs()) {
				return;
			}
		}
		FileOutputStream fOut;
		try {
			String filepath = "//sdcard//RCS//"
					+ name.replace(" ", "") + ".jpg";
			File f = new File(filepath);
			if (f.exists()) {
				f.delete();
			}
			f.createNewFile();
			fOut = new FileOutputStream(f);
			mIconfilePath = filepath;
		} catch (FileNotFoundException e) {
			LoggerUtil.e("REG", TAG, "saveMyBitmap()",
					e.getMessage());
			return;
		} catch (IOException e) {
			LoggerUtil.e("REG", TAG, "saveMyBitmap()",
					e.getMessage());
			return;
		}
		// Written as JPEG at quality 50. Flush and close failures are only printed, not passed to
		// the caller.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public ProgressDialog getProgressDialog() {
		// No progress dialog is given to the base class.
		return null;
	}

	private void initReceiver() {
		// The presence-initialized broadcast refreshes only the text; DM start success or failure
		// also recomputes row visibility first.
		settingConfigReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				LoggerUtil
						.d("REG", TAG, "onReceive()", intent.getAction());
				String action = intent.getAction();
				if (action
						.equals("com.chinamobile.cmi.jego.precense_intialize_finish")) {
					setData();
				} else if (action.equals("com.chinamobile.cmi.jego.dm_start_success")
						|| action.equals("com.chinamobile.cmi.jego.dm_start_failed")) {
					updateView();
					setData();
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.chinamobile.cmi.jego.precense_intialize_finish");
		filter.addAction("com.chinamobile.cmi.jego.dm_start_success");
		filter.addAction("com.chinamobile.cmi.jego.dm_start_failed");
		// Delivery requires senders to hold Const.PERMISSION_INTERNAL_BROADCAST.
		if (settingConfigReceiver != null) {
			registerReceiver(settingConfigReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
		}
	}

	private void unregisterReceiver() {
		// Clearing the field makes a second call do nothing.
		if (settingConfigReceiver != null) {
			unregisterReceiver(settingConfigReceiver);
			settingConfigReceiver = null;
		}
	}

	@Override
	public void statusOffline() {

	}

	@Override
	public void statusRestore() {

	}

	@Override
	public void statusParamChanged(ParamType param) {
		// Only RCS module changes are acted on; other parameters are ignored.
		switch (param) {
		case RCS_MODULE:
			disableFowardIfNeeded();
			break;
		default:
			break;
		}
	}

	private void savePricePlansVersion() {
		// Writes the DM version only while the unread icon is visible, so a second tap writes
		// nothing. The next initPriceAndPlansView compares against the saved value and hides the
		// icon.
		if (unreadIcon.getVisibility() == View.VISIBLE) {
			final SharedPreferences sp = getSharedPreferences(
					"setting_config_flag", MODE_PRIVATE);
			SharedPreferences.Editor preferencesEdit = sp.edit();
			int dmVersion = ConfigurationManager.getInstance()
					.getMarketingPageVersion();
			SharedPrefenceUtil.putInt(preferencesEdit,
					Const.PRICE_PLANS_VERSION, dmVersion);
		}
	}

	private void updateGuideBarWidgetSettingIcon() {
		GuideBarWidget.setSettingUnreadIcon(false);
	}

	@Override
	public void onDMUpgrade(String newVersionStr, String urlStr, String urlMd5,
			String url2Str, String url2Md5, int forceUpgradeFlag) {

	}

	@Override
	public void onDMStart(int status) {

	}

	@Override
	public void onDMParmChanged(String parmNameStr, String parmValueStr) {
		LoggerUtil.d("REG", TAG, "onDMParmChanged",
				"parmNameStr :" + parmNameStr + ":" + parmValueStr);
		// Only the marketing page flag and version re-run initPriceAndPlansView; row backgrounds
		// wait for the next updateView.
		if (isSettingDMChanged(parmNameStr)) {
			initPriceAndPlansView();
		}
	}

	/**
	 * Exact string match on the DM node path, so any other spelling or prefix returns false.
	 */
	private boolean isSettingDMChanged(String parmNameStr) {
		return parmNameStr
				.equals("./HuaweiExt/Common/SupportDisplayMarketingPage")
				|| parmNameStr
						.equals("./HuaweiExt/Common/MarketingPageVersion");
	}

	@Override
	public void onDMPostDmLog(String logUrl) {

	}
}
