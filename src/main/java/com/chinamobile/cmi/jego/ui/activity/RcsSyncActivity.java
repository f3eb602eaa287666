/*
 * Runs the contact-sync screen shown after login and then moves on to the home screen. On a first
 * run, or when the last-login account is not yet marked as synced, it asks whether to sync the
 * phone's contacts. Otherwise it goes straight to the network-contact step. Sync managers report
 * through two listener objects that post messages to mHandler, which updates the percentage texts
 * and moves between steps while the flag field records which sync can be cancelled. Every path
 * ends in the overridden finish(): it stops any running sync, marks the account as synced, starts
 * or stops background services and opens HomeGroupActivity, waiting for onResume if the screen is
 * hidden.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.contact.NABManager;
import com.chinamobile.cmi.jego.service.AbilityQueryService;
import com.chinamobile.cmi.jego.service.BuddyService;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

public class RcsSyncActivity extends SkinableActivity implements
		View.OnClickListener,AndroidContactSyncManager.CallBack {

	private static final String TAG = "RcsSyncActivity";
	
	/**
	 * Sync phase that finishSyncContact() reads to decide which manager to stop; the handler sets
	 * it to LOCAL or NETWORK on the prepare messages and back to WRITTING when a phase ends or
	 * fails.
	 */
	private static final int FLAG_SYNC_WRITTING = 100;
	private static final int FLAG_SYNC_LOCAL_CONTACTS = 101;
	private static final int FLAG_SYNC_NETWORK_CONTACTS = 102;
	private int flag = FLAG_SYNC_WRITTING;
	
	private TextView tvLocalContactsPercent;
	private TextView tvNetworkContactsPercent;
	private Button btnFinish;
	
	private View sycnLocalContactsLayout;
	
	private ProfileInfo profile;
	
	/**
	 * Dialog id passed to showDialog() and matched in onCreateDialog().
	 */
	private static final int ID_DIALOG_LOCAL_CONTACTS_SYNC = 0;
	
	/**
	 * Message codes sent by the two sync listeners and dispatched in mHandler.
	 */
	private static final int ID_HANDLER_SYNC_LOCAL_CONTACTS_PREPARE = 1;
	private static final int ID_HANDLER_SYNC_LOCAL_CONTACTS_START = 2;
	private static final int ID_HANDLER_SYNC_LOCAL_CONTACTS_PROGRESS = 3;
	private static final int ID_HANDLER_SYNC_LOCAL_CONTACTS_END = 4;
	private static final int ID_HANDLER_SYNC_NETWORK_CONTACTS_PREPARE = 5;
	private static final int ID_HANDLER_SYNC_NETWORK_CONTACTS_PROGRESS = 6;
	private static final int ID_HANDLER_SYNC_NETWORK_CONTACTS_END = 7;
	private static final int ID_HANDLER_SYNC_NETWORK_CONTACTS_ERROR = 8;
	
	/**
	 * Total reported by the local sync's onStart; used as the divisor for the local percentage.
	 */
	private int localContactsCount = 0;
	private int networkContactsCount = 0;
	/**
	 * True between onStart and onStop; startActivity() reads it to decide whether it can navigate
	 * now or must wait for onResume.
	 */
	private boolean isVisible = false;
	/**
	 * Set when startActivity() ran while the screen was hidden, so onResume can open the home
	 * screen later.
	 */
	private boolean syncContacterOver = false;
	/**
	 * Records whether the network listener was registered, so onDestroy only clears a listener it
	 * set.
	 */
	private boolean networkListenerSet = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rcs_sync);
		isVisible = true;

		tvLocalContactsPercent = (TextView) findViewById(R.id.local_contacts_percent);
		sycnLocalContactsLayout = findViewById(R.id.sycn_layout_local_contacts);
		tvNetworkContactsPercent = (TextView) findViewById(R.id.network_contacts_percent);
		btnFinish = (Button) findViewById(R.id.sycn_btn_finish);
		btnFinish.setOnClickListener(this);
		
		profile = ClientManager.getInstance().getProfileManager().getCurrentProfile();
		// Without the NAB module, network sync is switched off in the profile and the network
		// status text keeps its layout default.
		if(!AbilityManager.isHaveRcsModuleService(Const.RCS_NAB_MODULE)) {
			profile.setIsSyncNetworkContacts(false);
		} else if(profile.getIsSyncNetworkContacts()) {
			tvNetworkContactsPercent.setText(R.string.txt_open);
		} else {
			tvNetworkContactsPercent.setText(R.string.txt_close);
		}
		
			// An account that has not been synced before gets the prompt even when it is not the
			// first run.
			if (UIUtity.isFirstRun(this)||!isThisAccountSyncDone()) {
				// 首次登录，显示是否同步提示
				showDialog(ID_DIALOG_LOCAL_CONTACTS_SYNC);
				tvLocalContactsPercent.setText(R.string.txt_open);
			} else {
				sycnLocalContactsLayout.setVisibility(View.GONE);
				sycnNetworkContacts();
			}
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerSkinManager((ViewGroup) findViewById(R.id.ll_rcs_sync));
		isVisible = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(syncContacterOver){
			startActivity(new Intent(RcsSyncActivity.this, HomeGroupActivity.class));
			// super.finish() skips the overridden finish(), so the sync is not cancelled again and
			// startActivity() does not run twice.
			super.finish();
			syncContacterOver = false;
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		isVisible = false;
	}

	@Override
	protected void onDestroy() {
		if (networkListenerSet) {
			NABManager.getInstance().setSyncListner(null);
			networkListenerSet = false;
		}
		super.onDestroy();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {
		case ID_DIALOG_LOCAL_CONTACTS_SYNC:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.contact_detail_information)
					.setCancelable(false)
					.setMessage(R.string.enable_automatic_sync)
					.setNegativeButton(R.string.yes,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// With no phone contacts there is nothing to sync, so finish()
									// goes directly to the home screen.
									if (!AndroidContactSyncManager
											.hasAndroidContact(getContentResolver())) {
										// 没有通讯录 直接进入主界面
											
										Toast.makeText(
												RcsSyncActivity.this,
												getString(R.string.no_contacts_sync),
												Toast.LENGTH_SHORT).show();
										finish();
									}else{
										ConfigurationManager.getInstance().setAutoSync(true);
										AndroidContactSyncManager.getInstance().setUpdateSyncCallback(
												new AndroidContactSyncManager.UpdateSyncCallback() {
													// The update callback removes itself before
													// reporting, then reuses the listener's onEnd so the
													// handler moves on to the network step.
													public void onSyncFinish() {
														AndroidContactSyncManager.getInstance().setUpdateSyncCallback(null);
														syncLocalContactsListener.onEnd();
													}
												});
										AndroidContactSyncManager.getInstance().startUpdateSyncTask();
									}
									UIUtity
											.clearFristRun(RcsSyncActivity.this);
								}
							})
					.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							ConfigurationManager.getInstance().setAutoSync(
									false);
							// Declining the sync still marks the flow as done and continues to the
							// network step.
							isSyncDone = true;
							AndroidContactSyncManager.getInstance().recyle();
							sycnNetworkContacts();
							UIUtity.clearFristRun(RcsSyncActivity.this);
						}
					}).create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * Callbacks may arrive off the UI thread, so each one only posts a message to mHandler, which
	 * updates the views.
	 */
	private final AndroidContactSyncManager.SyncListener syncLocalContactsListener = new AndroidContactSyncManager.SyncListener() {

		public void onStart(int total) {
			LoggerUtil.d("GRP", TAG, "onStart()", " syncLocalContactsListener.onStart() Access");
			Message msg = new Message();
			msg.what = ID_HANDLER_SYNC_LOCAL_CONTACTS_START;
			msg.arg1 = total;
			mHandler.sendMessage(msg);
		}

		public void onProgress(int progress) {
			Message msg = new Message();
			msg.what = ID_HANDLER_SYNC_LOCAL_CONTACTS_PROGRESS;
			msg.arg1 = progress;
			mHandler.sendMessage(msg);
		}

		public void onEnd() {
			isSyncDone = true;
			mHandler.sendEmptyMessage(ID_HANDLER_SYNC_LOCAL_CONTACTS_END);
		}

		public void onPrepare() {
			Message msg = new Message();
			msg.what = ID_HANDLER_SYNC_LOCAL_CONTACTS_PREPARE;
			mHandler.sendMessage(msg);
		}
		
		// Supplies no progress dialog; progress is shown in tvLocalContactsPercent instead.
		public ProgressDialog getProgressDialog() {
			return null;
		}
	};

	private final NABManager.IsyncListener syncNetworkContactsListener = new NABManager.IsyncListener() {
		public void onError(int errorCode) {
			LoggerUtil.d("GRP", TAG, "onError()", "int errorCode:" + errorCode);
			Message msg = new Message();
			msg.what = ID_HANDLER_SYNC_NETWORK_CONTACTS_ERROR;
			mHandler.sendMessage(msg);
		}
		
		public void setTotalNumber(int contactNumber) {
			// A new network total means a sync is under way again, so isSyncDone is cleared until
			// onEnd.
			isSyncDone = false;
			Message msg = new Message();
			msg.what = ID_HANDLER_SYNC_NETWORK_CONTACTS_PREPARE;
			msg.arg1 = contactNumber;
			mHandler.sendMessage(msg);
		}

		public void onEnd(int errorCount) {
			isSyncDone = true;
			mHandler.sendEmptyMessage(ID_HANDLER_SYNC_NETWORK_CONTACTS_END);
		}

		public void onProgress(int contactIndex) {
			Message msg = new Message();
			msg.what = ID_HANDLER_SYNC_NETWORK_CONTACTS_PROGRESS;
			msg.arg1 = contactIndex;
			mHandler.sendMessage(msg);
		}
		
	};

	/**
	 * Submits a slow network sync only when this is not a first run and NAB auto-sync is on.
	 * finish() here is the overridden one, so it runs finishSyncContact() and startActivity()
	 * right after submitting, whether or not a sync was started.
	 */
	private void sycnNetworkContacts() {

		NABManager nabManager = NABManager.getInstance();
		boolean firstTimeLogin = UIUtity.isFirstRun(RcsSyncActivity.this);

		boolean openAutoSync = !firstTimeLogin&&nabManager.isOpenAutoSync();
		if (openAutoSync) {
			// The listener is registered before submit so the first progress callbacks are not
			// lost; onDestroy removes it.
			nabManager.setSyncListner(syncNetworkContactsListener);
			networkListenerSet = true;
			nabManager.submit(NABManager.SyncTask.SLOW);
		}
		finish();
	}

	/**
	 * The Handler is created during construction on the UI thread, so handleMessage runs there and
	 * may touch views.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String synNum;

			switch (msg.what) {
			case ID_HANDLER_SYNC_LOCAL_CONTACTS_PREPARE:
				flag = FLAG_SYNC_LOCAL_CONTACTS;
				break;
			case ID_HANDLER_SYNC_LOCAL_CONTACTS_START:
				localContactsCount = msg.arg1;
				tvLocalContactsPercent.setText("0%");
				break;
			case ID_HANDLER_SYNC_LOCAL_CONTACTS_PROGRESS:
				int progress = msg.arg1;
				// Integer division truncates: 30 of 120 gives 3000 / 120 = 25%, and 1 of 3 gives
				// 33%.
				synNum = (progress * 100 / localContactsCount) + "%";
				tvLocalContactsPercent.setText(synNum);
				break;
			case ID_HANDLER_SYNC_LOCAL_CONTACTS_END:
				flag = FLAG_SYNC_WRITTING;
				sycnNetworkContacts();
				break;
			case ID_HANDLER_SYNC_NETWORK_CONTACTS_PREPARE:
				flag = FLAG_SYNC_NETWORK_CONTACTS;
				networkContactsCount = msg.arg1;
				// The network step shows a count rather than a percentage, for example "0/40" and
				// then "5/40".
				tvNetworkContactsPercent.setText("0/" + networkContactsCount);
				break;
			case ID_HANDLER_SYNC_NETWORK_CONTACTS_PROGRESS:
				int contactIndex = msg.arg1;
				tvNetworkContactsPercent.setText(contactIndex + "/"
						+ networkContactsCount);
				break;
			// Success and error both return flag to WRITTING and leave through finish(), so
			// nothing is stopped twice.
			case ID_HANDLER_SYNC_NETWORK_CONTACTS_END:
				flag = FLAG_SYNC_WRITTING;
				finish();
				break;
			case ID_HANDLER_SYNC_NETWORK_CONTACTS_ERROR:
				flag = FLAG_SYNC_WRITTING;
				finish();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Stops only the sync that flag marks as running; in the WRITTING state it does nothing.
	 */
	private void finishSyncContact() {
		switch (flag) {
		case FLAG_SYNC_LOCAL_CONTACTS:
			AndroidContactSyncManager.getInstance().recyle();
			break;

		case FLAG_SYNC_NETWORK_CONTACTS:
			NABManager.getInstance().stopSync();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * No-argument overload, separate from Context.startActivity(Intent). It stores true under the
	 * last-login user name in the "areacode" preferences, which isThisAccountSyncDone() reads;
	 * with no user name the key is empty.
	 */
	private void startActivity(){
        isSyncDone = true;
        
		/**
		 * 标识此账号本地信息是否已经同步过
		 */
        SharedPreferences areaCodeSp = RCSApplication.getInstance().getApplicationContext().getSharedPreferences(
                "areacode", MODE_PRIVATE);
        String userName=SharedPrefenceUtil.getString(areaCodeSp, "key_last_login", "");     
        SharedPrefenceUtil.putBoolean(areaCodeSp.edit(), userName, true);
		
		//开启ps联系人信息同步服务  
		LoggerUtil.d("GRP", TAG, "startActivity()", "============ !UIUtity.isShieldBubBuddy() SYNC=========== "+!UIUtity.isShieldBubBuddy());
		LoggerUtil.d("GRP", TAG, "startActivity()", "============ !!CallUtil.isServiceRunning() SYNC =========== "+!CallUtil.isServiceRunning(RcsSyncActivity.this,
				BuddyService.class.getName()));
		// BuddyService is started when buddies are not shielded and stopped when they are, each
		// time only if it is not already in that state.
		if(!UIUtity.isShieldBubBuddy()){
			if(!CallUtil.isServiceRunning(RcsSyncActivity.this,
					BuddyService.class.getName())){
				startService(new Intent(RcsSyncActivity.this, BuddyService.class));
			}
		}else{
			if(CallUtil.isServiceRunning(RcsSyncActivity.this,
					BuddyService.class.getName())){
				stopService(new Intent(RcsSyncActivity.this, BuddyService.class));
			}
		}
		
		/**
		 * 开启PA能力初始化排重服务
		 */
		if (AbilityManager.getRcsFrameworkType() == 1
				|| AbilityManager.getRcsFrameworkType() == 2) {
			
			if(!CallUtil.isServiceRunning(RcsSyncActivity.this,
					AbilityQueryService.class.getName())){
				startService(new Intent(RcsSyncActivity.this,
						AbilityQueryService.class));
			}
			
		} else {
			if(CallUtil.isServiceRunning(RcsSyncActivity.this,
					AbilityQueryService.class.getName())){
				stopService(new Intent(RcsSyncActivity.this,
						AbilityQueryService.class));
			}
		}
		/**
		 * 主动加载ps创建好友信息
		 */
		if(!UIUtity.isShieldBubBuddy()&&CallUtil.isServiceRunning(RcsSyncActivity.this,
				BuddyService.class.getName())){
			try {
				LoggerUtil.e("GRP", TAG, "startActivity()", "============ load friends =========== ");
				BuddyManager.getInstance().load();
			} catch (RCSException e) {
				LoggerUtil.e("GRP", TAG, "startActivity()", e.getMessage());
			}
		}
		
		// If the screen is hidden, navigation is put off to onResume through syncContacterOver.
		if(isVisible){
			startActivity(new Intent(RcsSyncActivity.this, HomeGroupActivity.class));
			super.finish();
		}else{
			syncContacterOver = true;
		}
	}

	/**
	 * Any call to finish(), including those from the handler and the dialog, cancels the running
	 * sync and navigates home instead of only closing the activity.
	 */
	public void finish() {
		finishSyncContact();
		startActivity();
	}

	/**
	 * The finish button only cancels the running sync through finishSyncContact(); it does not
	 * navigate by itself.
	 */
	public void onClick(View v) {
		finishSyncContact();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		switch (keyCode) {
		// The back key is not passed to the superclass, so the default back handling that starts
		// there is skipped.
		case KeyEvent.KEYCODE_BACK:
			flag = false;
			break;

		default:
			flag = super.onKeyDown(keyCode, event);
			break;
		}
		return flag;
	}


	/**
	 * 当前登陆的账号是否已经同步本地信息
	 */
	private boolean isThisAccountSyncDone() {
		// Reads the same "areacode" file and per-user key that startActivity() writes.
		SharedPreferences areaCodeSp = this.getSharedPreferences(
				"areacode", MODE_PRIVATE);
		String userName=SharedPrefenceUtil.getString(areaCodeSp, "key_last_login", "");
		return SharedPrefenceUtil.getBoolean(areaCodeSp, userName, false);
	}

	/**
	 * Callback from AndroidContactSyncManager; it goes straight to the home-screen steps.
	 */
	public void callback() {
		startActivity();
	}
}
