/*
 * Downloads an upgrade package with resume support, checks its MD5 and then hands over to install,
 * which exits the program. Progress is saved in the "key_download" preferences under key_downsize,
 * key_apksize and key_downmd5. processDownload reads those keys to pick one of three paths:
 * install at once, resume from the saved offset, or start again from zero. HttpsBreakpointDownload
 * reports back through handler messages, which call the on* callbacks. isStop records whether the
 * activity is stopped, so that a finished download can wait for onRestart before installing. Every
 * failure path ends in exitUpgrade, which only finishes the activity unless the upgrade is forced.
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
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.UpgradeManager;
import com.chinamobile.cmi.jego.bean.UpgradeInfo;
import com.chinamobile.cmi.jego.ui.widget.CustomProgressDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.HttpsBreakpointDownload;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;

import java.io.File;

public class UpgradeActivity extends SkinableActivity implements DialogInterface.OnClickListener {

	private static final String TAG = "UpgradeActivity";

	/**
	 * The only id onCreateDialog builds itself; the retry-or-exit alert reads its result code from
	 * the "download_fail_type" entry of the args bundle.
	 */
	private static final int ID_ALERT_DIALOG = 0;

	/**
	 * registerCancelReceiver replaces this instance, so unRegisterCancelReceiver unregisters the
	 * same object that was registered.
	 */
	private CancelUpgradeReceiver mCancelUpgradeReceiver = new CancelUpgradeReceiver();

	private CustomProgressDialog downloadDialog = null;

	/**
	 * install sets this when the package file exists; if the activity restarts with it still set,
	 * onRestart reports UPGRADE_FAIL and exits.
	 */
	private boolean cancelInstallFlag = false;

	/**
	 * Starts as true, is cleared at the end of onCreate and in onRestart, and is set again by
	 * onStop.
	 */
	private boolean isStop = true;

	/**
	 * Set only when a verified download finishes while the activity is stopped; onRestart then
	 * installs the file.
	 */
	private boolean isDonwnloadSuccess = false;

	private HttpsBreakpointDownload downloader = null;

	private UpgradeInfo upgradeInfoBean = null;

	/**
	 * Static so that other classes can read it; this activity clears it in onDestroy and on every
	 * handler message except progress and unknown codes.
	 */
	public static boolean isDownloading = false;
	
	private RCSProgressDialog mLogoutDialog = null;
	
	/**
	 * Copied from the upgrade info; a value of 1 makes exitUpgrade end the whole program instead
	 * of only this screen.
	 */
	private int forceUpgrade = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Registered before the download starts, so cancel and network-resume broadcasts are
		// caught while it runs.
		registerCancelReceiver();

		upgradeInfoBean = (UpgradeInfo) getIntent().getSerializableExtra(
				"extraDmUpgradeInfo");
		
		if(upgradeInfoBean != null){
			forceUpgrade = upgradeInfoBean.getForceUpgradeFlag();
		}

		processDownload();
		// Handler messages are delivered on this thread only after onCreate returns, so no result
		// is seen before this flag is cleared.
		isStop = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		isStop = true;
	}

	@Override
	protected void onDestroy() {
		
		if (null != downloadDialog && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
		
		unRegisterCancelReceiver();
		isDownloading = false;
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		isStop = false;
		// Coming back with cancelInstallFlag still set means the install step was left unfinished,
		// so it is reported as a failure.
		if (cancelInstallFlag) {
			Toast.makeText(UpgradeActivity.this,
					getString(R.string.install_not_complete),
					Toast.LENGTH_SHORT).show();
			UpgradeManager.getInstance().upgradeResult(UpgradeManager.UPGRADE_FAIL);
			exitUpgrade();
		} else if (isDonwnloadSuccess) {
			LoggerUtil.d("REG", TAG, "onRestart", "==onRestart== install");
			install(UpgradeManager.getFullFileName());
		}
	}

	/**
	 * Reads the saved sizes and MD5 to decide the path. For example, downsize 5000, apksize 5000,
	 * an existing file and a matching MD5 means install. The same MD5 with downsize 3000 resumes
	 * at byte 3000. A different MD5 resets everything and starts at 0.
	 */
	private synchronized void processDownload() {

		if (!FileUtils.isHasSDCard()) {
			Toast.makeText(UpgradeActivity.this,
					getResources().getString(R.string.no_sdcard),
					Toast.LENGTH_SHORT).show();
			UpgradeManager.getInstance().upgradeResult(UpgradeManager.UPGRADE_FAIL);
			exitUpgrade();
			return;
		}

		SharedPreferences sp = getSharedPreferences(
				"key_download", MODE_PRIVATE);

		String down_md5 = SharedPrefenceUtil.getString(sp,
				"key_downmd5", "0");
		long downSize = sp.getLong("key_downsize", 0);
		long apkSize = sp.getLong("key_apksize", 0);

		String fileName = UpgradeManager.getFullFileName();

		File apkFile = new File(fileName);

		LoggerUtil.d("REG", TAG, "processDownload", "processDownload,downSize:" + downSize + " apkSize:" + apkSize);

		// A nonzero apksize equal to downsize marks the file as complete; it is installed only if
		// it was stored for the same MD5.
		if (downSize == apkSize && apkSize != 0 && apkFile.exists()) {
			if (down_md5.equals(upgradeInfoBean.getUrlMd5())) {
				install(fileName);
				return;
			} else {
				LoggerUtil.d("REG", TAG, "processDownload()",
						"Has new version.");
			}
		}

		String url;
		long startPos;
		// Resumes only when the saved MD5 matches this version and the partial file is still
		// there; the offset is the saved downsize.
		if (down_md5.equals(upgradeInfoBean.getUrlMd5()) && apkFile.exists()) {
			url = upgradeInfoBean.getUrlStr();
			startPos = sp.getLong("key_downsize", 0);
			LoggerUtil.d("REG", TAG, "processDownload", "\tnormal server download");
		} else {
			startPos = 0;
			// Clears old progress and stores the new MD5, so a later interrupted download can be
			// resumed against this version.
			UpgradeManager.getInstance().clearDownloadPreferences(
					UpgradeActivity.this);
			sp.edit().putLong("key_downsize", 0)
					.putLong("key_apksize", 0).commit();
			SharedPrefenceUtil.putString(sp.edit(),
					"key_downmd5",
					upgradeInfoBean.getUrlMd5());
			url = upgradeInfoBean.getUrlStr();
		}

		// The dialog is shown or refreshed before the running check. A second call while a
		// download is active only updates the dialog and does not start another thread.
		initDownloadDialog();
		if (null != downloader ) {
			LoggerUtil.d("REG", TAG, "processDownload", "downloader =========== is running " + downloader.isRunning());
		}
		if (null != downloader && downloader.isRunning()) {
			LoggerUtil.d("REG", TAG, "processDownload", "downloader =========== return " + downloader.isRunning());
			return;
			
		}
		// Any earlier thread that has stopped running is shut down before it is replaced.
		if (downloader != null) {
			downloader.stopThread();
		}
		
		// The new downloader writes to the upgrade file from startPos and posts its results to
		// handler.
		downloader = new HttpsBreakpointDownload(handler, url,
				UpgradeManager.getFullFileName(), startPos, null, null, null);
		downloader.start();
	}

	private void initDownloadDialog() {

		SharedPreferences sp = getSharedPreferences(
				"key_download", MODE_PRIVATE);

		long downSize = sp.getLong("key_downsize", 0);
		long apkSize = sp.getLong("key_apksize", 0);
		// Computed in long before the cast. For example, downsize 2500 of 10000 gives
		// 100*2500/10000 = 25. An apksize of 0 gives 0, which avoids dividing by zero.
		int percent = (apkSize == 0) ? 0 : (int) ((100 * downSize) / apkSize);

		LoggerUtil.d("REG", TAG, "initDownloadDialog", "download percent:" + percent);
		if (downloadDialog == null) {
			downloadDialog = new CustomProgressDialog(UpgradeActivity.this);
		}

		downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		downloadDialog.setTitle(getString(R.string.upgrade_title));
		downloadDialog.setMessage(getString(R.string.upgrade_detecting));
		downloadDialog.setIndeterminate(false);
		downloadDialog.setCancelable(false);
		// BUTTON2 goes to this activity's onClick, which saves progress and exits.
		downloadDialog.setButton(DialogInterface.BUTTON2,
				getString(R.string.upgrade_dialog_right_button), this);
		downloadDialog.setMax(100);
		downloadDialog.show();
		// Progress is set after show, starting at the saved percentage.
		downloadDialog.setProgress(percent);

	}

	/**
	 * If the file has disappeared, stored progress is dropped and the download starts again.
	 * Otherwise the activity sets cancelInstallFlag, marks that the upgrade needs a logout, exits
	 * the program and finishes.
	 */
	private void install(String fullname) {
		LoggerUtil.d("REG", TAG, "install()", "Begin install.");
		File apkFile = new File(fullname);

		if (!apkFile.exists()) {
			UpgradeManager.getInstance().clearDownloadPreferences(this);

			processDownload();
		} else {
			cancelInstallFlag = true;
			ConfigurationManager.setUpgradeNeedLogout(true);
			
			LoginLogic.getInstance().exitRCSProgram();
			finish();
			LoggerUtil.d("REG", TAG, "install", "安装结束");

		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		switch (which) {
		case DialogInterface.BUTTON2:
			// With no downloader, 0 is saved, so the next attempt resumes from the start.
			long downSize = 0;
			if (null != downloader) {
				downloader.stopDownload();
				downSize = downloader.getDownSize();
			}
			SharedPreferences sp = getSharedPreferences("key_download",
					MODE_PRIVATE);
			// The saved byte count lets processDownload resume later, because key_downmd5 is left
			// in place.
			sp.edit().putLong("key_downsize", downSize).commit();
			exitUpgrade();
			break;
		}
	}

	/**
	 * The MD5 is checked against the upgrade info. On a match, both sizes are set to the
	 * downloaded length (for example 8000 and 8000), so processDownload treats the file as
	 * complete next time. A mismatch clears progress, reports UPGRADE_MD5ERROR and exits.
	 */
	private void onDownloadSuccess() {
		if (downloadDialog.isShowing()) {
			LoggerUtil.d("REG", TAG, "onDownloadSuccess", "downloadDialog dismiss");
			downloadDialog.dismiss();
		}
		long downSize = downloader.getDownSize();
		boolean md5Ok = UpgradeManager.getInstance().checkMD5(
				UpgradeManager.getFullFileName(),
				upgradeInfoBean.getUrlMd5());
		SharedPreferences sp = getSharedPreferences("key_download",
				MODE_PRIVATE);
		if (md5Ok) {
			sp.edit().putLong("key_downsize", downSize)
					.putLong("key_apksize", downSize).commit();
		}
		// While stopped, installing a verified package is deferred to onRestart.
		if (isStop && md5Ok) {
			isDonwnloadSuccess = true;
		} else {
			if (md5Ok) {
				LoggerUtil.d("REG", TAG, "onDownloadSuccess", "开始安装");
				install(UpgradeManager.getFullFileName());
			} else {
				UpgradeManager.getInstance().clearDownloadPreferences(
						UpgradeActivity.this);
				Toast.makeText(UpgradeActivity.this,
						getString(R.string.upgrade_download_version_corrupted),
						Toast.LENGTH_SHORT).show();
				UpgradeManager.getInstance().upgradeResult(UpgradeManager.UPGRADE_MD5ERROR);
				exitUpgrade();
			}
		}
	}

	/**
	 * Saves the bytes received and the size reported with the message so a later run can resume;
	 * this path does not exit the activity.
	 */
	private void onDownloadFail(long size) {
		LoggerUtil.d("REG", TAG, "onDownloadFail", "upgrade failed, size: " + size);
		SharedPreferences sp = getSharedPreferences("key_download",
				MODE_PRIVATE);
		sp.edit().putLong("key_downsize", downloader.getDownSize())
				.putLong("key_apksize", size).commit();

	}

	/**
	 * Dismisses the progress dialog, tells the user storage is unavailable, reports UPGRADE_FAIL
	 * and exits.
	 */
	protected void onExternalStorageStateError() {
		
		if (null != downloadDialog && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
		
		Toast.makeText(UpgradeActivity.this,
				getResources().getString(R.string.no_sdcard),
				Toast.LENGTH_SHORT).show();
		UpgradeManager.getInstance().upgradeResult(UpgradeManager.UPGRADE_FAIL);
		exitUpgrade();
		
	}
	
	/**
	 * Same sequence as a storage error, but the message says storage is full.
	 */
	protected void onExternalStorageLowMemory() {
		
		if (null != downloadDialog && downloadDialog.isShowing()) {
			downloadDialog.dismiss();
		}
		
		Toast.makeText(UpgradeActivity.this,
				getResources().getString(R.string.sdcard_no_memory),
				Toast.LENGTH_SHORT).show();
		UpgradeManager.getInstance().upgradeResult(UpgradeManager.UPGRADE_FAIL);
		exitUpgrade();
		
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		// args is read directly; a missing fail type falls back to UPGRADE_FAIL.
		int upgradeFailResult = args.getInt("download_fail_type", UpgradeManager.UPGRADE_FAIL);

		Dialog dialog = null;
		switch (id) {
		case ID_ALERT_DIALOG:
			dialog = createAlertDialog(upgradeFailResult);
			break;
		default:
			dialog = super.onCreateDialog(id, args);
			break;
		}
		return dialog;
	}

	/**
	 * The alert cannot be cancelled. The left button retries through processDownload, and the
	 * right button reports the given result code and exits.
	 */
	private Dialog createAlertDialog(final int upgradeFailResult) {
		return new AlertDialog.Builder(this)
				.setTitle(getString(R.string.upgrade_title))
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setCancelable(false)
				.setNegativeButton(
						getString(R.string.upgrade_dialog_left_button),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								processDownload();
							}
						})
				.setPositiveButton(
						getString(R.string.upgrade_dialog_right_button),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								UpgradeManager.getInstance().upgradeResult(
										upgradeFailResult);
								exitUpgrade();
							}
						}).create();
	}

	/**
	 * Stores progress the same way onDownloadFail does, so a timed-out download can resume.
	 */
	private void onDownloadTimeout(long size) {
		SharedPreferences sp = getSharedPreferences("key_download",
				MODE_PRIVATE);
		sp.edit().putLong("key_downsize", downloader.getDownSize())
				.putLong("key_apksize", size).commit();
	}

	private void onDownloadUserStop(long size) {
		// A user stop drops all saved progress, so the next attempt downloads from zero.
		UpgradeManager.getInstance().clearDownloadPreferences(UpgradeActivity.this);

		Toast.makeText(UpgradeActivity.this,
				getString(R.string.download_stop_successfully),
				Toast.LENGTH_SHORT).show();
		LoggerUtil.d("REG", TAG, "onDownloadUserStop", "UpgradeManager...>upgradeResult()");
		UpgradeManager.getInstance().upgradeResult(UpgradeManager.UPGRADE_USERCANCEL);
		exitUpgrade();
	}

	private void exitUpgrade() {
		// For a forced upgrade the logout progress dialog is shown after exit is requested, and
		// finish is not called here.
		if(forceUpgrade == 1){
			//强制升级，升级失败后直接退出程序
			UpgradeManager.getInstance().exit();
			showLogoutDialog();
		}else{
			finish();
		}
	}
	
	private void showLogoutDialog(){
		mLogoutDialog = new RCSProgressDialog(this);
		mLogoutDialog.setMessage(getString(R.string.config_logout));
        mLogoutDialog.setIndeterminate(true);
        // Indeterminate and not cancelable, so it stays up while the exit completes.
        mLogoutDialog.setCancelable(false);
        mLogoutDialog.show();
	}
	
	/**
	 * Register cancel receiver
	 */
	private void registerCancelReceiver() {
		mCancelUpgradeReceiver = new CancelUpgradeReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.chinamobile.cmi.jego.dm_cancel_upgrade");
		filter.addAction("com.chinamobile.cmi.jego.network_resume");
		// Only senders that hold Const.PERMISSION_INTERNAL_BROADCAST can reach this receiver.
		registerReceiver(mCancelUpgradeReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
	}

	/**
	 * Unregister cancel receiver
	 */
	private void unRegisterCancelReceiver() {
		if (null != mCancelUpgradeReceiver) {
			unregisterReceiver(mCancelUpgradeReceiver);
		}
	}

	/**
	 * Class for receiving broadcast
	 */
	private class CancelUpgradeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A cancel broadcast only saves the current byte count; the downloader is not stopped
			// here.
			if ("com.chinamobile.cmi.jego.dm_cancel_upgrade".equals(action)) {
				if (null == downloader) {
					return;
				}
				long eceSize = downloader.getDownSize();
				SharedPreferences sp = getSharedPreferences(
						"key_download", MODE_PRIVATE);
				sp.edit().putLong("key_downsize", eceSize)
						.commit();
			} else if ("com.chinamobile.cmi.jego.network_resume".equals(action)) {
				// Restarts only while the download dialog is visible; processDownload returns
				// early if the downloader is still running.
				if (downloadDialog != null && downloadDialog.isShowing()) {
					processDownload();
				}
			}
		}
	}

	/**
	 * For codes 1 to 4, msg.obj carries a size as text, which is parsed with Long.parseLong.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 6:
				LoggerUtil.d("REG", TAG, "handleMessage", "EXTERNAL_STORAGE_LOW_MEMORY");
				onExternalStorageLowMemory();
				isDownloading = false;
				break;
			case 5:
				LoggerUtil.d("REG", TAG, "handleMessage", "EXTERNAL_STORAGE_STATE_ERROR");
				onExternalStorageStateError();
				isDownloading = false;
				break;
			case 0:
				LoggerUtil.d("REG", TAG, "handleMessage", "DOWNLOAD_SUCCESS");
				onDownloadSuccess();
				isDownloading = false;
				break;
			case 2:
				long size = Long.parseLong(msg.obj.toString());
				LoggerUtil.d("REG", TAG, "handleMessage", "Loading size is: " + size);
				LoggerUtil.d("REG", TAG, "handleMessage", "DOWNLOAD_LOADING");
				if (null != downloader && downloadDialog != null &&  downloadDialog.isShowing()) {
					// For example, 3000 bytes of a 12000-byte file sets the bar to 100*3000/12000
					// = 25.
					downloadDialog.setProgress((int) ((100 * size) / downloader.getFileLength()));
				}
				break;
			case 1:
				LoggerUtil.d("REG", TAG, "handleMessage", "DOWNLOAD_FAIL");
				onDownloadFail(Long.parseLong(msg.obj.toString()));
				isDownloading = false;
				break;
			case 4:
				LoggerUtil.d("REG", TAG, "handleMessage", "DOWNLOAD_USER_STOP");
				onDownloadUserStop(Long.parseLong(msg.obj.toString()));
				isDownloading = false;
				break;
			case 3:
				LoggerUtil.d("REG", TAG, "handleMessage", "DOWNLOAD_TIMEOUT");
				onDownloadTimeout(Long.parseLong(msg.obj.toString()));
				isDownloading = false;
				break;
			default:
				break;
			}
		};
	};
}
