/*
 * Brings the user back online after the connection drops. The screen only proceeds while
 * RCSService.isLogining is set, and otherwise closes at once. It restarts DM and sends a login
 * with the stored account and password. Three signals drive the outcome: a DM start broadcast, the
 * login callback from ClientManager, and the back key. Success clears the logging-in flag and
 * closes the screen. DM failure, login failure or back press shows one dialog, and that dialog's
 * only path is logoutBySer, which sends the user to RegisterActivity.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.client.ClientEventListener;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.context.ClientContext;
import com.chinamobile.cmi.jego.app.dm.DMManager;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.util.AESUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcCli;

/**
 * 判断重登陆是否成功的Activity入口。
 * 
 */
public class ShutDownAndReLogin extends SkinableActivity implements ClientEventListener {

	ProgressDialog progressDialog;

	// 标志是否需要注册DM启动广播接收器
	public boolean bNeedRegisterReceiver = true;

	/**
	 * Set only while bNeedRegisterReceiver is false; unRegisterDMReceiver checks both before
	 * unregistering.
	 */
	private LoginGetDmStatusBroadcastReceiver mLoginGetDmStatusBroadcastReceiver;

	/**
	 * Cleared in onDestroy so that a later failure skips the dialog and logs out directly.
	 */
	private boolean isShowDialog = true;

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private final int failedLogin = 1;

	TextView showProgressTxt;
	ProgressBar showProgress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shutdownandrelogin);

		// 取到两个视图，提示重新登录。
		showProgress = (ProgressBar) findViewById(R.id.show_progress);
		showProgressTxt = (TextView) findViewById(R.id.show_progress_txt);
		showProgressTxt.setText(R.string.login_retry);

		// 如果不在登录的过程中则直接结束
		if (!RCSService.isLogining) {
			// Closes the screen if no login is in progress, so opening it when no login is running
			// does nothing.
			finish();
		} else {
			// 打开Loading框
			showProgress.setVisibility(View.VISIBLE);
			// 进行重登陆
			ClientManager.getInstance().addEventListener(this);
			// The listener is added before login starts, so onLoginFinish cannot be missed.
			startService(new Intent(this, RCSService.class));
			registerDMReceiver();
			RCSService.isLogining = true;
			relogin();
		}
	}

	/**
	 * @Title: registerDMReceiver
	 * @Description: 注册登录页的DM启动广播接受器
	 * @return: void
	 */
	private void registerDMReceiver() {
		// The flag guards against double registration when onNewIntent repeats this path on a live
		// instance.
		if (bNeedRegisterReceiver) {
			mLoginGetDmStatusBroadcastReceiver = new LoginGetDmStatusBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("com.chinamobile.cmi.jego.dm_start_success");
			intentFilter.addAction("com.chinamobile.cmi.jego.dm_start_failed");
			registerReceiver(mLoginGetDmStatusBroadcastReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
			bNeedRegisterReceiver = false;
		}
	}

	/**
	 * 重登陆触发函数。
	 */
	private void relogin() {
		// DM is stopped and initialised again, and the receiver registered just before waits for
		// its start result.
		DMManager.getInstance().stopDM();
		DMManager.getInstance().initDM();
		SharedPreferences sp = getSharedPreferences("areacode", MODE_PRIVATE);

		String useraccount = SharedPrefenceUtil.getString(sp, "account", "");
		// The stored password is decrypted using the account string as the key, before the account
		// is normalised.
		String password = new String(AESUtil.decrypt(SharedPrefenceUtil.getString(sp, "password", ""), useraccount));

		useraccount = ValidateUtil.getNumberStandard(useraccount);
		// The outcome comes back through onLoginFinish; a DM start broadcast triggers a second,
		// argument-less login.
		ClientManager.getInstance().login(useraccount, password, Status.Online);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Repeats the onCreate start-up path except for showing the progress bar, so a re-delivered
	 * intent restarts the login.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// 如果不在登录的过程中则直接结束
		if (!RCSService.isLogining) {
			finish();
		} else {
			// 进行重登陆
			ClientManager.getInstance().addEventListener(this);
			startService(new Intent(this, RCSService.class));
			registerDMReceiver();
			RCSService.isLogining = true;
			relogin();
		}
		super.onNewIntent(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bResult = false;
		switch (keyCode) {
			// 返回键
			case KeyEvent.KEYCODE_BACK:
				// Back does not leave the screen; it opens the failure dialog, whose button logs
				// out.
				showDialog(failedLogin);
				break;
			default:
				bResult = super.onKeyDown(keyCode, event);
		}
		return bResult;
	}

	private void unRegisterDMReceiver() {
		// Unregisters only what registerDMReceiver registered, then resets the flag so a later
		// call can register again.
		if (bNeedRegisterReceiver == false && mLoginGetDmStatusBroadcastReceiver != null) {
			unregisterReceiver(mLoginGetDmStatusBroadcastReceiver);
			bNeedRegisterReceiver = true;
		}
	}

	@Override
	public void onRegFailed() {
	}

	@Override
	protected void onDestroy() {
		ClientManager clientManager = ClientManager.getInstance();
		// The listener is removed first so callbacks that arrive after destruction do not reach
		// this instance.
		clientManager.removeEventListener(this);
		unRegisterDMReceiver();
		isShowDialog = false;
		super.onDestroy();
	}

	/**
	 * Restarts DM, opens RegisterActivity, marks the user as not logged in and clears the
	 * logging-in flag before closing.
	 */
	private void logoutBySer() {
		DMManager.getInstance().stopDM();
		DMManager.getInstance().initDM();

		Intent mainIntent = new Intent(this, RegisterActivity.class);
		startActivity(mainIntent);
		ConfigurationManager.setHasLogined(false);

		closeLogining();
		finish();
	}

	private class LoginGetDmStatusBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.chinamobile.cmi.jego.dm_start_success".equals(action)) {
				LoggerUtil.d("REG", "ShutDownAndReLogin", "onReceive()", "reloginDM广播成功");
				// 获取用户名和密码
				String userName = ConfigurationManager.getInstance().getUserName();
				String password = ConfigurationManager.getInstance().getUserPassword();
				// 更新Lemon账号
				ClientManager.getInstance().getCurrentContext().updateAccountsInfo(userName, password);
				LoggerUtil.d("REG", "ShutDownAndReLogin", "onReceive()", "==MockManager.MtcCli.getRegState=="
						+ MtcCli.getRegState());
				// 启动注册
				try {
					// Before this call the current context's account info is refreshed from
					// ConfigurationManager, and any exception is only printed.
					ClientManager.getInstance().login();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if ("com.chinamobile.cmi.jego.dm_start_failed".equals(action)) {
				LoggerUtil.d("REG", "ShutDownAndReLogin", "onReceive()", "DM广播失败");
				// Reports DM failure through the same dialog as a failed login.
				showDialog(failedLogin);
			}
		}
	}

	@Override
	public void onLoginFinish(ClientContext clientContext, boolean result, long faileReason) {
		// Success closes the screen; failure leaves it open behind the logout dialog.
		if (result) {
			//注册Lemon成功
			closeLogining();
			finish();
		} else {
			//注册Lemon失败
			showDialog(failedLogin);
		}
	}

	// 当登录成功或者失败时，即为不在登录过程中
	private void closeLogining() {
		// Shared static flag; SkinableActivity.onLogout skips its redirect while it is true.
		RCSService.isLogining = false;
	}

	@Override
	public void onLogout(int reason) {
		LoggerUtil.d("REG", "ShutDownAndReLogin", "onLogout()", "shutdown onlogout=" + reason);
	}

	@Override
	public void onNetUnvailable() {

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
			case failedLogin:
				// After onDestroy no dialog is built; the logout runs at once and null is
				// returned.
				if (isShowDialog != true) {
					logoutBySer();
				} else {
					// The dialog cannot be cancelled, so its single button is the only way out.
					dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.relogin_failed)).setCancelable(false)
							.setPositiveButton(R.string.comm_yes, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									logoutBySer();
								}
							}).create();
				}

				break;
			default:
				dialog = super.onCreateDialog(id);
				break;
		}
		return dialog;
	}
}
