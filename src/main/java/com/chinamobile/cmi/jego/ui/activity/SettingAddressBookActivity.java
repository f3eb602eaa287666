/*
 * Runs the address-book settings screen. Switches are stored on the current profile and the
 * sync-cycle choice in ConfigurationManager. Its actions start a local contact sync through
 * AndroidContactSyncManager, or a network address book backup or restore through NABManager. A
 * backup or restore shows a dialog with a percentage label, which a timed Runnable and SyncList
 * progress callbacks update through mHandler. SyncList stores a result text that
 * onWindowFocusChanged later shows. Local sync callbacks go through CustomSyncListener and
 * mHandler, which finally opens HomeGroupActivity, at once or deferred to onResume; static Const
 * flags, index and flag carry progress state between these pieces.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.contact.NABManager;
import com.chinamobile.cmi.jego.service.AbilityQueryService;
import com.chinamobile.cmi.jego.ui.view.NoContactView;
import com.chinamobile.cmi.jego.ui.view.SettingItemView;
import com.chinamobile.cmi.jego.ui.widget.CustomProgressDialog;
import com.chinamobile.cmi.jego.ui.widget.ListViewDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

public class SettingAddressBookActivity extends SkinableActivity implements
		View.OnClickListener {

	/**
	 * Log tag passed to every log call in this class.
	 */
	private static final String TAG = "SettingMessageActivity";

	/**
	 * Message codes that CustomSyncListener posts to mHandler during a local contact sync.
	 */
	private static final int ID_HANDLER_SYNC_PREPARE = 1;
	private static final int ID_HANDLER_SYNC_START = 2;
	private static final int ID_HANDLER_SYNC_PROGRESS = 3;
	private static final int ID_HANDLER_SYNC_END = 4;

	/**
	 * Message code that SyncList.onProgress posts so mHandler can update the percentage label of
	 * the backup or restore dialog.
	 */
	private static final int ID_REFRESH_UI_PROGRESS = 5;

	private SettingItemView chkIsTwoWaySync;

	private SettingItemView chkIsSyncContactHeadImage;

	private TextView tvSync_circle;

	private Button cancleButton;

	private View vSync_Option,vBackup,vRestore,vSyncLocalContacts;

	/**
	 * True between onStart and onStop; mHandler reads it to decide whether to navigate at once
	 * when a local sync ends.
	 */
	private boolean isVisible;
	/**
	 * Set when a local sync ends while the screen is hidden; onResume performs the pending
	 * navigation and clears it.
	 */
	private boolean syncContacterOver;

	private ProfileInfo profile;
	private ConfigurationManager config;
	private CustomProgressDialog mProgressDialog;
	/**
	 * Read in onCreate before initViews, which hides the cycle, two-way and head image rows when
	 * this value is 3.
	 */
	private int rcsFrameType;

	private SettingItemView chtvIsSyncNetworkContacts;

	/**
	 * Percentage label of the most recent progress dialog; replaced on each showProgressDialog
	 * call and written by progressRunnable and mHandler.
	 */
	private TextView nabRightText;
	/**
	 * The current backup or restore dialog, handed to the SyncList created right after it.
	 */
	private RCSAlertDialog pDialog;

    /**
     * Static simulated percentage, shared with the static initParam so the static cancel listener
     * can reset it.
     */
    private static int index = 0;

    /**
     * Text for the result dialog that onWindowFocusChanged shows after a backup or restore
     * finishes or fails.
     */
    private String syncDone = "";

	/**
	 * Static marker, either "NAB_UP_LOAD" or "NAB_DOWN_LOAD", that SyncList reads to pick the
	 * matching success or failure message.
	 */
	private static String flag;

    @Override
        protected void onCreate(Bundle savedInstanceState) {

		isVisible = false;
		syncContacterOver = false;
		// The frame type must be known before initViews runs, because initViews hides rows based
		// on it.
		rcsFrameType = AbilityManager.getRcsFrameworkType();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_addressbook);
		isVisible = true;

		// Views must be bound before listeners are set and before initConfig fills them; getConfig
		// must precede initConfig, which reads config and profile.
		initViews();
		setClickListener();
		getConfig();
		initConfig();
	}

	@Override
	protected void onStart() {
		// Registers the root layout with the skin manager on every start, so theme changes reach
		// this screen.
		registerSkinManager((ViewGroup) findViewById(R.id.setting_layout_root_addressbook));
		isVisible = true;
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Without the network address book module, every network row is hidden and only the local
		// sync row remains, so it takes the single-item background to stand alone. The check
		// repeats on each resume.
		if(!AbilityManager.isHaveRcsModuleService(Const.RCS_NAB_MODULE)){
			vSync_Option.setVisibility(View.GONE);
			findViewById(R.id.is_sync_network_contacts).setVisibility(View.GONE);
			findViewById(R.id.is_twoway_sync).setVisibility(View.GONE);
			findViewById(R.id.is_sync_contactHeadImage).setVisibility(View.GONE);
			vBackup.setVisibility(View.GONE);
			vRestore.setVisibility(View.GONE);
			if (SkinManager.getInstance().isDefaultTheme()) {
				vSyncLocalContacts.setBackgroundResource(R.drawable.d_settings_itembg_single);
			} else {
				vSyncLocalContacts.setBackgroundResource(R.drawable.settings_itembg_single);
			}
		}
		// Completes a navigation deferred by mHandler: it opens HomeGroupActivity with CLEAR_TOP
		// and key_start_contact, then clears the flag so it happens only once.
		if (syncContacterOver) {
			Intent resetIntent = new Intent(SettingAddressBookActivity.this,
					HomeGroupActivity.class);
			resetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			resetIntent.putExtra("key_start_contact", true);
			startActivity(resetIntent);
			syncContacterOver = false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		isVisible = false;
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are not passed to the superclass.
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static syncing flag, after which CustomSyncListener stops posting prepare,
		// start and progress messages.
		AndroidContactSyncManager.isSyncing = false;
		super.onDestroy();
	}

	private void checkHasContacts() {
		// The no-contact view is shown only when the app lacks the contacts permission.
		NoContactView noContactView = (NoContactView) findViewById(R.id.contact_no_data_view);
		boolean hasPermission = ConfigurationManager.getInstance()
				.hasContactsPermission();
		if (!hasPermission) {
			noContactView.setVisibility(View.VISIBLE);
		} else {
			noContactView.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		cancleButton = (Button) findViewById(R.id.account_manager_cancel);
		vSyncLocalContacts = findViewById(R.id.lin_sync_local_contacts);
		vSync_Option = findViewById(R.id.vsync_circle);
		chkIsTwoWaySync = (SettingItemView) findViewById(R.id.is_twoway_sync);
		chkIsTwoWaySync.setBackground(R.drawable.d_settings_itembg_middle_an);
		chkIsTwoWaySync.setText(R.string.is_twoWaySync);
		chkIsSyncContactHeadImage = (SettingItemView) findViewById(R.id.is_sync_contactHeadImage);
		chkIsSyncContactHeadImage
				.setBackground(R.drawable.d_settings_itembg_down_an);
		chkIsSyncContactHeadImage.setText(R.string.is_sync_contactHeadImage);
		tvSync_circle = (TextView) findViewById(R.id.tvbuddy_circle_choose);
		chtvIsSyncNetworkContacts = (SettingItemView) findViewById(R.id.is_sync_network_contacts);
		chtvIsSyncNetworkContacts
				.setBackground(R.drawable.d_settings_itembg_middle_an);
		chtvIsSyncNetworkContacts.setText(R.string.is_sync_network_contacts);
		vBackup = findViewById(R.id.lin_up_nba_list);
		vRestore = findViewById(R.id.lin_down_nba_list);
		// Frame type 3 hides the sync-cycle, two-way and head image rows; the same rows may also
		// be hidden later by onResume.
		if(rcsFrameType==3){
			vSync_Option.setVisibility(View.GONE);
			findViewById(R.id.is_twoway_sync).setVisibility(View.GONE);
			findViewById(R.id.is_sync_contactHeadImage).setVisibility(View.GONE);
		}
		// Runs last, once all views are bound.
		checkHasContacts();
	}

	private void setClickListener() {
		// set listener
		cancleButton.setOnClickListener(this);
		vSyncLocalContacts.setOnClickListener(this);
		vSync_Option.setOnClickListener(this);
		chkIsTwoWaySync.setOnClickListener(this);
		chkIsSyncContactHeadImage.setOnClickListener(this);
		tvSync_circle.setOnClickListener(this);
		chtvIsSyncNetworkContacts.setOnClickListener(this);
		vBackup.setOnClickListener(this);
		vRestore.setOnClickListener(this);
	}

	private void setConfig(SettingItemView chtv) {
		// onClick toggles the view before calling here, so checked is already the new state that
		// gets stored.
		boolean checked = chtv.isChecked();
		switch (chtv.getId()) {
		case R.id.is_sync_network_contacts:
			profile.setIsSyncNetworkContacts(checked);
			break;

		case R.id.is_twoway_sync:
			// Only turning two-way sync on submits a TWO_WAY task; turning it off just stores the
			// setting.
			profile.setTwoWaySync(checked);
			// if user checks the option of TwoWaySync, submit a TwoWay sync task
			if (checked) {
				NABManager.getInstance().submit(NABManager.SyncTask.TWO_WAY);
			}
			break;

		case R.id.is_sync_contactHeadImage:
			profile.setSyncContactHeadImage(checked);
			break;

		default:
			LoggerUtil.d("REG", TAG, "setConfig()",
					"setConfig()...switch not match");
			break;
		}
	}

	private void getConfig() {
		config = ConfigurationManager.getInstance();
		// Toggles write straight into this profile object, fetched once at creation.
		profile = ClientManager.getInstance().getProfileManager()
				.getCurrentProfile();
	}

	private void initConfig() {
		// Any stored value outside -1 to 2 only logs, so the label keeps its layout text.
		int syn_circle = config.getConfigSyncCircleOption();
		// The cycle label shown here uses the same mapping as syncClickListener, where stored -1
		// means the fourth option. Nothing stored also reads as -1.
		switch ( syn_circle) {
		case -1:
			tvSync_circle.setText( R.string.sync_circle_4);
			break;
		case 0:
			tvSync_circle.setText( R.string.sync_circle_1);
			break;
		case 1:
			tvSync_circle.setText( R.string.sync_circle_2);
			break;
		case 2:
			tvSync_circle.setText( R.string.sync_circle_3);
			break;
		default:
			Log.d( TAG, "initConfig...switch not match");
			break;
		}
		// setChecked does not store anything, because setConfig runs only from onClick.
		chtvIsSyncNetworkContacts.setChecked(profile.getIsSyncNetworkContacts());
		chkIsTwoWaySync.setChecked(profile.isTwoWaySync());
		chkIsSyncContactHeadImage.setChecked(profile.IsSyncContactHeadImage());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.account_manager_cancel:
			// Hides the soft keyboard before finishing, so it does not stay over the previous
			// screen.
			UIUtity.hideSoftInputMethod(SettingAddressBookActivity.this);
			finish();
			break;
		case R.id.lin_sync_local_contacts:
			showLocalSyncDialog();
			break;
		case R.id.vsync_circle:
			// Shows the cycle options from R.array.setting_sync_circle; the chosen position goes
			// to syncClickListener.
			new ListViewDialog(SettingAddressBookActivity.this,
					this.getString(R.string.sync_circle),
					R.array.setting_sync_circle, syncClickListener)
					.showDialog();
			break;
		case R.id.is_sync_network_contacts:
		case R.id.is_twoway_sync:
		case R.id.is_sync_contactHeadImage:
			// The three switch rows share one path: flip the view, then store its new state.
			SettingItemView ctv = (SettingItemView) v;
			ctv.toggle();
			setConfig(ctv);
			break;
		case R.id.lin_up_nba_list:
			showUpDialog();
			break;
		case R.id.lin_down_nba_list:
			downNBAlist();
			break;
		default:
			LoggerUtil.d("REG", TAG, "onClick()", "No match case");
			break;
		}
	}

	private void showUpDialog() {
		// When offline, the failure dialog appears without asking for confirmation first.
		if (!ConnectManager.getInstance().isNetAvailable()) {
			showFailedDialog(getString(R.string.nab_backup_failed_net));
		} else {
			// The negative button carries the continue label and starts the upload; the positive
			// button carries cancel and only closes the dialog.
			new RCSAlertDialog.Builder(this).setMessage(R.string.overwritten_server_contacts)
					.setNegativeButton(R.string.overwritten_continue,new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
							upNBAlist();
						}
									})
					.setPositiveButton(R.string.comm_cancel,new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
									}).show();
		}
	}

	private void showLocalSyncDialog() {
		// The negative button carries the yes label and starts the sync; the positive button
		// carries no.
		new RCSAlertDialog.Builder(this).setMessage(R.string.enable_automatic_sync)
				.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// When the device has no contacts, a failure dialog is shown and no sync
						// starts.
						Boolean isSync = AndroidContactSyncManager.hasAndroidContact(getContentResolver());
						if (isSync) {
							// A non-cancelable dialog is handed to sListener, whose onEnd later
							// dismisses it.
							ProgressDialog pDialog = new ProgressDialog(
									SettingAddressBookActivity.this);
							pDialog.setTitle(R.string.title_local_sync);
							pDialog.setMessage(getString(R.string.msg_local_sync));
							pDialog.setCancelable(false);
							pDialog.show();
							sListener.setProgressDialog(pDialog);
							// The callback is registered before the task starts. It unregisters
							// itself before calling sListener.onEnd, so one finish leads to one
							// onEnd.
							AndroidContactSyncManager.getInstance().setUpdateSyncCallback(
									new AndroidContactSyncManager.UpdateSyncCallback() {
										@Override
										public void onSyncFinish() {
											AndroidContactSyncManager.getInstance().setUpdateSyncCallback(null);
											sListener.onEnd();
										}
									});
							AndroidContactSyncManager.getInstance().startUpdateSyncTask();
						} else {
							showFailedDialog(getString(R.string.no_contacts_sync));
						}
					}
				}).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining only sets isSyncDone and starts no sync.
						isSyncDone = true;
					}
				}).show();
	}

	public void upNBAlist() {
		// The network was already checked in showUpDialog; here only the server parameters are
		// checked.
		if (NABManager.getInstance().paramsSet()) {
			// The dialog and listener are set up before the task is submitted, so the listener is
			// in place when the task starts.
			showUploadDialog();
				/*
				* judge whether fast sync is supported
				*/
			if(NABManager.getInstance().isSupportFastSync()){
				// With fast sync supported, the backup runs as a TWO_WAY task; otherwise it runs
				// as a CLIENT task.
				NABManager.getInstance().submit(NABManager.SyncTask.TWO_WAY);
			}else {
				NABManager.getInstance().submit(NABManager.SyncTask.CLIENT);
			}
		} else {
			showFailedDialog(getString(R.string.server_unavailable));
		}
	}

	private void showUploadDialog(){
		// Set before the dialog appears, so SyncList reports the upload messages.
		flag = "NAB_UP_LOAD";
		showProgressDialog(R.string.backup_contacts);
		// Shared progress state goes back to zero before the simulated counter's first run, 500 ms
		// later.
		initParam();
		progressHandler.postDelayed(progressRunnable, 500);
		NABManager.getInstance().setSyncListner(
				new SyncList(pDialog));
	}

	public void downNBAlist() {
		// Download checks the network itself, then the server parameters, and submits a SLOW task
		// after its dialog is shown.
		if (!ConnectManager.getInstance().isNetAvailable()) {
			showFailedDialog(getString(R.string.nab_download_failed_net));
		} else if (NABManager.getInstance().paramsSet()) {
			showDownloadDialog();
			NABManager.getInstance().submit(NABManager.SyncTask.SLOW);
		} else {
			showFailedDialog(getString(R.string.server_unavailable));
		}
	}

	/**
	 * Reuses the backup layout with the right-hand percentage hidden; its OK button only closes
	 * the dialog.
	 */
	private void showFailedDialog(String noticeString){
		RCSAlertDialog.Builder builder = new RCSAlertDialog.Builder(this);
		View dialogText = LayoutInflater.from(this).inflate(
				R.layout.nab_up_down_dialog, null);
		TextView nabLeftText = (TextView)dialogText.findViewById(R.id.nab_left_text);
		TextView nabRightText = (TextView)dialogText.findViewById(R.id.nab_right_text);
		nabRightText.setVisibility(View.GONE);

		nabLeftText.setText(noticeString);
		builder.setView(dialogText);
		builder.setPositiveButton(R.string.common_ok_button, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dia, int which){

			}
		});
		RCSAlertDialog failedDialog = builder.create();
		failedDialog.show();
		// The button is fetched after show() and widened to the full dialog width.
		Button commButton = failedDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		commButton.setLayoutParams(params);
	}

	private void showProgressDialog(int stringId){
		RCSAlertDialog.Builder builder = new RCSAlertDialog.Builder(this);
		View dialogText = LayoutInflater.from(this).inflate(
				R.layout.nab_up_down_dialog, null);
		TextView nabLeftText = (TextView)dialogText.findViewById(R.id.nab_left_text);
		// Stored in a field so progressRunnable and mHandler can update the percentage of this
		// dialog.
		nabRightText = (TextView)dialogText.findViewById(R.id.nab_right_text);

		nabLeftText.setText(stringId);
		nabRightText.setText("0%");
		builder.setView(dialogText);
		// The cancel button stops the running network task through CancelDialogListner.
		builder.setPositiveButton(getString(R.string.common_cancel_button), new CancelDialogListner());
		pDialog = builder.create();
		pDialog.show();
		Button commButton = pDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		commButton.setLayoutParams(params);
	}

	private void showDownloadDialog(){
		flag = "NAB_DOWN_LOAD";
		showProgressDialog(R.string.downloading_contacts);
		initParam();
		progressHandler.postDelayed(progressRunnable, 500);
		NABManager.getInstance().setSyncListner(
				new SyncList(pDialog));
	}

	private static class CancelDialogListner implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			LoggerUtil.d("REG", TAG, "onClick", "isSyncOK : "+ Const.isSyncOK);
			// The sync itself is stopped only if it has not already completed; the task handler,
			// progress thread and timer are stopped in all cases.
			if (Const.isSyncOK == false) {
				NABManager.getInstance().stopSync();
			}

			NABManager.getInstance().stopTaskHandler();
			NABManager.getInstance().stopProgressThread();
			NABManager.getInstance().closeTimer();
			NABManager.getInstance().resetNABLoadParam();
			initParam();
			// Must come after initParam, which clears isCancelNab. Setting it afterwards makes
			// progressRunnable stop at its next run.
			Const.isCancelNab = true;

		}

	}

	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
		}
	};

	/**
	 * Resets the shared progress flags and index and stores 0 as the saved progress; called before
	 * each operation, on cancel and on error.
	 */
	private static void initParam() {
		Const.isBeginProgress = false;
		index = 0;
		ConfigurationManager.getInstance()
				.setNabProgress(index);
		Const.nabIsBegin = false;
		Const.isCancelNab = false;
		Const.isSyncOK = false;
	}

	 /**
	  * Set by SyncList callbacks; the next focus change, such as when a progress dialog closes,
	  * shows syncDone once and clears it.
	  */
	 private boolean isShowReuploadDialog = false;
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isShowReuploadDialog) {
			isShowReuploadDialog = false;
			showFailedDialog(syncDone);
		}
	}

	private Handler progressHandler = new Handler();

	/**
	 * Simulated progress: the first run comes 500 ms after the dialog, then one run per second
	 * while index is below 8. Example: 1% at 0.5 s, 2% at 1.5 s, 8% at 7.5 s, and then no new
	 * post.
	 */
	private Runnable progressRunnable = new Runnable() {
		public void run() {
			// A cancel or error stops the counter here.
			if (Const.isCancelNab) {
				progressHandler.removeCallbacks(progressRunnable);
			} else if (!Const.isBeginProgress) {
				index++;
				LoggerUtil.d("REG", TAG, "run()", "index : "+ index);
				nabRightText.setText(String.valueOf(index) + "%");
				if (index < 8) {
					progressHandler.postDelayed(progressRunnable, 1000);
				}
				// The shown value is saved on every tick.
				ConfigurationManager.getInstance().setNabProgress(index);
			} else {
				// Once isBeginProgress is set, the last index is saved, then the counter and the
				// flag are reset.
				LoggerUtil.d("REG", TAG, "run()",
						"stop progressRunnable index : " + index);
				ConfigurationManager.getInstance().setNabProgress(index);
				index = 0;
				Const.isBeginProgress = false;
				progressHandler.removeCallbacks(progressRunnable);
			}
		}
	};

	/**
	 * Receives NABManager callbacks for one backup or restore and keeps the dialog created for
	 * that operation.
	 */
	private class SyncList implements NABManager.IsyncListener {

		private RCSAlertDialog mDialog;

		public SyncList(RCSAlertDialog dialog) {
			mDialog = dialog;
		}

		@Override
		public void onProgress(int contactIndex) {
			LoggerUtil.d("REG", TAG, "onProgress()",
					"onProgress msg contactIndex:" + contactIndex);
			// The label is updated through mHandler rather than directly from this callback.
			Message message = new Message();
			message.what = ID_REFRESH_UI_PROGRESS;
			message.arg1 = contactIndex;
			mHandler.sendMessage(message);
		}

		@Override
		public void onError(int errorCode) {
			LoggerUtil.d("REG", TAG, "onError()",
					"Enter onError method.");
			// initParam clears the flags; setting isBeginProgress and isCancelNab right after
			// makes any pending progressRunnable run stop.
			NABManager.getInstance().stopProgressThread();
			NABManager.getInstance().closeTimer();
			initParam();
			Const.isBeginProgress = true;
			Const.isCancelNab = true;

			// A failure message is queued only while the dialog is still showing; a dialog closed
			// by cancel gets no failure message.
			if (mDialog != null && mDialog.isShowing()) {
				mDialog.dismiss();
				if (flag.equals("NAB_UP_LOAD")) {
					syncDone = getString(R.string.up_sync_fail);
				} else if (flag.equals("NAB_DOWN_LOAD")) {
					syncDone = getString(R.string.download_sync_fail);
				}
				isShowReuploadDialog = true;
			}

			// Even after an error, auto-adding buddies and the ability query start when
			// Const.isNABDownload is set, under the same conditions as in onEnd.
			if (!UIUtity.isShieldBubBuddy() && Const.isNABDownload) {
				AutoAddBuddyManager.getInstance().startAutoAddBuddy(
						AutoAddBuddyManager.AutoAddBuddyFrom.FROM_SYNC_CONTACT);
			}

			// start AbilityQueryService
			if (UIUtity.enabledOperation()
					&& !ConfigurationManager.getInstance().isRunOptions()) {
				if (Const.isNABDownload) {
					Intent intent = new Intent(SettingAddressBookActivity.this,
							AbilityQueryService.class);
					intent.putExtra("isFromSetting", true);
					startService(intent);
				}
			}
		}

		@Override
		public void onEnd(int errorCount) {
			LoggerUtil.d("REG", TAG, "onEnd()",
					"Enter onEnd method.");
			NABManager.getInstance().stopProgressThread();
			NABManager.getInstance().closeTimer();
            // Unlike onError, this does not check isShowing before dismissing.
            if(mDialog != null){
            	mDialog.dismiss();
            	if (flag.equals("NAB_UP_LOAD")) {
            		syncDone = getString(R.string.up_sync_ok);
            	} else if (flag.equals("NAB_DOWN_LOAD")) {
            		syncDone = getString(R.string.download_sync_ok);
            	}

            	// A nonzero count replaces the success text; for example, 3 failures give the
            	// completion text followed by nab_contacts_failed formatted with "3".
            	if (errorCount != 0) {
            		syncDone = getString(R.string.nab_sync_complete)
            				+ String.format(
            						getString(R.string.nab_contacts_failed),
            						String.valueOf(errorCount));
            	}

            	isShowReuploadDialog = true;
            	if (!UIUtity.isShieldBubBuddy() && Const.isNABDownload) {
            		AutoAddBuddyManager.getInstance().startAutoAddBuddy(
            				AutoAddBuddyManager.AutoAddBuddyFrom.FROM_SYNC_CONTACT);
            	}
            }

			// start AbilityQueryService
			if (UIUtity.enabledOperation()
					&& !ConfigurationManager.getInstance().isRunOptions()) {
				if (Const.isNABDownload) {
					Intent intent = new Intent(SettingAddressBookActivity.this,
							AbilityQueryService.class);
					intent.putExtra("isFromSetting", true);
					startService(intent);
				}
			}

		}

		/**
		 * The total contact count is not used.
		 */
		@Override
		public void setTotalNumber(int contactNumber) {
		}

	}

	/**
	 * Created on the thread that builds the activity and runs every UI change for both the local
	 * sync and the network percentage.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ID_HANDLER_SYNC_START: {
				// A new dialog is made for each START, with its maximum set to the total from
				// onStart.
				mProgressDialog = new CustomProgressDialog(
						SettingAddressBookActivity.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog
						.setIcon(android.R.drawable.ic_dialog_alert);
				mProgressDialog.setTitle(SettingAddressBookActivity.this
						.getString(R.string.syncing));
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDialog.setMax(msg.arg1);
				if (mProgressDialog != null) {
					mProgressDialog.show();
				}
				break;
			}
			case ID_HANDLER_SYNC_PROGRESS: {
				// Progress is applied only while the dialog is showing.
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.setProgress(msg.arg1);
				}
				break;
			}
			case ID_HANDLER_SYNC_END: {
				if ((mProgressDialog != null) && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}

				// After a local sync, buddies are auto-added unless shielded, and the ability
				// query service starts when operation is enabled and options are not running.
				if (!UIUtity.isShieldBubBuddy()) {
					AutoAddBuddyManager.getInstance().startAutoAddBuddy(
							AutoAddBuddyManager.AutoAddBuddyFrom.FROM_SYNC_CONTACT);
				}

				// start AbilityQueryService
				if (UIUtity.enabledOperation()
						&& !ConfigurationManager.getInstance().isRunOptions()) {
					Intent intent = new Intent(SettingAddressBookActivity.this,
							AbilityQueryService.class);
					intent.putExtra("isFromSetting", true);
					startService(intent);
				}
				// While visible, this returns to HomeGroupActivity at once; otherwise onResume
				// does so later through syncContacterOver.
				if (isVisible) {
					Intent resetIntent = new Intent(
							SettingAddressBookActivity.this,
							HomeGroupActivity.class);
					resetIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					resetIntent
							.putExtra("key_start_contact", true);
					startActivity(resetIntent);
				} else {
					syncContacterOver = true;
				}
				break;
			}
			case ID_REFRESH_UI_PROGRESS: {
				int progress = msg.arg1;
				// arg1 carries the percentage from SyncList.onProgress.
				nabRightText.setText(String.valueOf(progress) + "%");
				nabRightText.invalidate();
				break;
			}
			}

		}
	};

	DialogInterface.OnClickListener syncClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Positions 0 to 2 are stored as is; position 3 is stored as -1, matching the mapping
			// in initConfig.
			switch (which) {
			case 0:
				config.setConfigSyncCircleOption(0);
				tvSync_circle.setText(R.string.sync_circle_1);
				break;
			case 1:
				config.setConfigSyncCircleOption(1);
				tvSync_circle.setText(R.string.sync_circle_2);
				break;
			case 2:
				config.setConfigSyncCircleOption(2);
				tvSync_circle.setText(R.string.sync_circle_3);
				break;
			case 3:
				config.setConfigSyncCircleOption(-1);
				tvSync_circle.setText(R.string.sync_circle_4);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * One listener instance serves every local sync; setProgressDialog replaces its dialog each
	 * time.
	 */
	private CustomSyncListener sListener = new CustomSyncListener();

	private class CustomSyncListener implements
			AndroidContactSyncManager.SyncListener {

		/**
		 * Set before the sync task starts; onEnd dismisses it, so it must be set before any onEnd
		 * call.
		 */
		private ProgressDialog pd;

		public void setProgressDialog(ProgressDialog dialog) {
			pd = dialog;
		}

		@Override
		public ProgressDialog getProgressDialog() {
			return pd;
		}

		@Override
		public void onPrepare() {
			Message msg = new Message();
			msg.what = ID_HANDLER_SYNC_PREPARE;
			// Messages are forwarded only while the static syncing flag is set.
			if (AndroidContactSyncManager.isSyncing) {
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onStart(int total) {
			LoggerUtil.d("REG", TAG, "onStart()",
					"==coleman==SyncListener.onStart");
			Message msg = new Message();
			msg.what = ID_HANDLER_SYNC_START;
			msg.arg1 = total;
			if (AndroidContactSyncManager.isSyncing) {
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onProgress(int progress) {
			Message msg = new Message();
			msg.what = ID_HANDLER_SYNC_PROGRESS;
			msg.arg1 = progress;
			if (AndroidContactSyncManager.isSyncing) {
				mHandler.sendMessage(msg);
			}
		}

		@Override
		public void onEnd() {
			// Unlike the other callbacks, this ignores isSyncing, dismisses the dialog, and always
			// posts END.
			isSyncDone = true;
			pd.dismiss();
			mHandler.sendEmptyMessage(ID_HANDLER_SYNC_END);
		}

	}

}
