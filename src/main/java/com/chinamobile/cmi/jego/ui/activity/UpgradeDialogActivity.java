/*
 * Shows an upgrade prompt whose text depends on the force flag in the upgrade info passed through
 * the intent. The OK button opens the app's store page, using the Play app if a matching market
 * handler is installed and otherwise a web page. The cancel button reports a user cancel. In a
 * forced upgrade both buttons end the program: through UpgradeManager.exit when logged in,
 * otherwise through LogoutManager.exitApp. Key presses are swallowed, and isShow is true from
 * onCreate until onDestroy.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.LogoutManager;
import com.chinamobile.cmi.jego.app.UpgradeManager;
import com.chinamobile.cmi.jego.bean.UpgradeInfo;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.List;

public class UpgradeDialogActivity extends SkinableActivity implements
		View.OnClickListener {

	private static final String TAG = "UpgradeDialogActivity";
	/**
	 * Static, so other code can tell whether the prompt is currently on screen.
	 */
	public static boolean isShow = false;

	private TextView mTextView = null;
	private Button mOkButton = null;
	private Button mCancelButton = null;
	private RCSProgressDialog mLogoutDialog = null;

	/**
	 * Read from the intent extra in onCreate; onResume and both button handlers read its force
	 * flag.
	 */
	UpgradeInfo upgradeInfoBean = null;

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		int forceFlag = upgradeInfoBean.getForceUpgradeFlag();
		SharedPreferences sp = getSharedPreferences("key_download",
				MODE_PRIVATE);
		long downSize = sp.getLong("key_downsize", 0);
		// A flag of 1 selects the forced-upgrade message; any other value selects the optional
		// one.
		if (1 == forceFlag) {
			mTextView.setText(getString(R.string.upgrade_force_msg));
		} else {
			mTextView.setText(getString(R.string.upgrade_option_msg));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upgrade_remind_dialog_activity);

		mTextView = (TextView) findViewById(R.id.remind_textview);
		mOkButton = (Button) findViewById(R.id.ok_btn_dialog);
		mCancelButton = (Button) findViewById(R.id.back_btn_dialog);
		upgradeInfoBean = (UpgradeInfo) getIntent().getSerializableExtra(
				"extraDmUpgradeInfo");

		mOkButton.setOnClickListener(this);
		mCancelButton.setOnClickListener(this);
		if (upgradeInfoBean != null) {
			LoggerUtil.d("REG", TAG, "onCreate", "upgradeInfoBean new version:" + 
					upgradeInfoBean.getNewVersion());
		}
		isShow = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key, including back, is consumed so the dialog can only be left through its buttons.
		if (event.getAction() == KeyEvent.ACTION_DOWN
				&& keyCode == KeyEvent.KEYCODE_BACK) {
		}
		return true;
	}

	/**
	 * deal with positive button.
	 */
	private void processPositive() {
		// The store is opened before the force check, so it is launched even when the program is
		// exiting.
		startApplication("com.chinamobile.cmi.jego"); 
		LoggerUtil.d("REG", TAG, "onClick", "processPositive()  flag:" 
				+ 1);
		if (upgradeInfoBean.getForceUpgradeFlag() == 1) {
			LoggerUtil.d("REG", TAG, "onClick", "processPositive()  isHasLogined:" 
					+ ConfigurationManager.isHasLogined());
			if (ConfigurationManager.isHasLogined()) {
				UpgradeManager.getInstance().exit();
			} else {
				LogoutManager.getInstance().exitApp();
			}
		} else {
			finish();
		}
	}

	/**
	 * deal with negative button.
	 */
	private void processNegative() {
		// The cancel is reported before any exit path runs.
		UpgradeManager.getInstance().upgradeResult(UpgradeManager.UPGRADE_USERCANCEL);
		if (upgradeInfoBean.getForceUpgradeFlag() == 1) {
			if (ConfigurationManager.isHasLogined()) {
				UpgradeManager.getInstance().exit();
				// When logged in, the prompt layout is hidden so that only the logout progress
				// dialog is visible while the exit runs.
				showLogoutDialog();
				findViewById(R.id.lin_upgrade_remind).setVisibility(View.GONE);
			} else {
				LogoutManager.getInstance().exitApp();
			}
		} else {
			finish();
		}
	}

	private void showLogoutDialog(){
		mLogoutDialog = new RCSProgressDialog(this);
		mLogoutDialog.setMessage(getString(R.string.config_logout));
        mLogoutDialog.setIndeterminate(true);
        mLogoutDialog.setCancelable(false);
        mLogoutDialog.show();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissed before the window is destroyed.
		if (mLogoutDialog != null && mLogoutDialog.isShowing()) {
			mLogoutDialog.dismiss();
		}
		super.onDestroy();
		isShow = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn_dialog:
			LoggerUtil.d("REG", TAG, "onClick", "processNegative()");
			processNegative();
			break;
		case R.id.ok_btn_dialog:
			LoggerUtil.d("REG", TAG, "onClick", "processPositive()");
			processPositive();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Any exception on the market path falls back to the web page.
	 */
	private void startApplication(String packageName) {
		try {
			if (hasGooglePlayMarket()) {
				LoggerUtil.d("REG", TAG, "onClick", "showInMarket()");
				showInMarket(packageName);
			} else {
				LoggerUtil.d("REG", TAG, "onClick", "showWebMarket()");
				showWebMarket();
			}
		} catch (Exception e) {
			showWebMarket();
			LoggerUtil.e("REG", TAG, "startApplication", "throws exception and show web market!");
		}
	}
	
	private boolean isIntentAvailable(Intent intent) {
		final PackageManager packageManager = getPackageManager();
		// MATCH_DEFAULT_ONLY counts only activities that accept the default category, which is
		// what startActivity resolves.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}

	private void showInMarket(String packageName) {
		try {
			// NEW_TASK opens the store in its own task.
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (isIntentAvailable(intent)) {
				startActivity(intent);
			} else {
				showWebMarket();
			}
		} catch (ActivityNotFoundException e) {
			showWebMarket();
		}
	}

	private void showWebMarket() {
		String url = ConfigurationManager.getInstance().getAndroidUpdateUrl();
		// Uses the configured update URL, falling back to the store web address when that URL is
		// null or empty.
		if (null == url || "".equals(url)) {
			url = "https://play.google.com/store/apps/details?id=com.chinamobile.cmi.jego&hl=zh_TW";
		}
		try {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } catch (Exception e) {
        	// A failure to open the browser is only logged.
        	LoggerUtil.e("REG", TAG, "showWebMarket", " url = " + url + " error:" + e.getMessage());
        }
	}

	private boolean hasGooglePlayMarket() {
		List<ResolveInfo> marketHandlers = getMarketHandlers();
		for (ResolveInfo resolveInfo : marketHandlers) {
			// Uses a substring match on each handler's package name, so any package name
			// containing either string counts.
			if (resolveInfo.activityInfo.packageName.indexOf("com.android.vending") != -1
					|| resolveInfo.activityInfo.packageName.indexOf("com.google.market") != -1) {
				return true;
			}
		}
		return false;
	}

	private List<ResolveInfo> getMarketHandlers() {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		// The search URI is used only to ask which installed apps handle the market scheme; flag 0
		// applies no extra filter.
		intent.setData(Uri.parse("market://search?q=dummy"));
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(
				intent, 0);
		return list;
	}

}
