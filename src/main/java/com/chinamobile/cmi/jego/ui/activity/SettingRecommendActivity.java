/*
 * Settings screen with two rows, "recommend a friend" and "service delivery". On resume a
 * configuration flag decides whether the service row is shown. The background of the recommend row
 * is swapped to match. The activity also acts as a contact-sync listener: each sync callback posts
 * a message to mHandler, which creates, advances and dismisses a horizontal progress dialog. The
 * callbacks must come in order, onStart(total) before onProgress and onEnd, because only the START
 * message creates mProgressDialog.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;

/**
 * 推荐好友界面
 */
public class SettingRecommendActivity extends SkinableActivity implements View.OnClickListener,
		AndroidContactSyncManager.SyncListener {

	private static final String TAG = "SettingRecommendActivity";

	private ConfigurationManager config;

	private ProfileInfo profile;
	private static final int ID_DIALOG_SYNC = 1;
	private ProgressDialog mProgressDialog;
	private View vServiceDelivery;
	private View vBusiness_Recommend;
	private static final int ID_HANDLER_SYNC_PREPARE = 1;
	private static final int ID_HANDLER_SYNC_START = 2;
	private static final int ID_HANDLER_SYNC_PROGRESS = 3;
	private static final int ID_HANDLER_SYNC_END = 4;
	
	// 0：不支持RCS，1：标准框架，2：私有框架，3：标准框架和私有框架
	private static final int isRCSFramwork = 1; //标准框架
	private static final int isRCSEFramwork = 2;//私有框架
	private static final int isRCSAndRCSEFramwork = 3;//标准框架和私有框架
	private static final int isRCSVobbFramwork = 4;//vob
	/**
	 * Static, so it is shared by every instance and overwritten by each onCreate through
	 * getRCSType.
	 */
	private static int mRCStype = 0;
	
	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {

		}
	};

	
	/**
	 * A Handler created without a looper binds to the thread that builds the activity. Because of
	 * this, the dialog is touched only on that thread, even when sync callbacks arrive on another.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ID_HANDLER_SYNC_START:
				mProgressDialog = new ProgressDialog(SettingRecommendActivity.this);
				mProgressDialog.setCancelable(false);
				mProgressDialog.setIcon(android.R.drawable.ic_dialog_alert);
				mProgressDialog.setTitle(getString(R.string.syncing));
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				// msg.arg1 carries the total passed to onStart(int), and it becomes the bar's
				// maximum.
				mProgressDialog.setMax(msg.arg1);
				mProgressDialog.show();
				break;
			case ID_HANDLER_SYNC_PROGRESS:
				// Relies on an earlier START message having created mProgressDialog.
				mProgressDialog.setProgress(msg.arg1);
				break;
			case ID_HANDLER_SYNC_END:
				mProgressDialog.dismiss();
				break;
			// ID_HANDLER_SYNC_PREPARE, sent by onPrepare, ends up here and does nothing.
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 判断是否支持RCSFramwork
		mRCStype = getRCSType();
		
		setContentView(R.layout.setting_recommend);
		initViews();
		setClickListener();
		getConfig();
	}

	@Override
	protected void onStart() {
		registerSkinManager((ViewGroup) findViewById(R.id.setting_layout_root_recommend));
		super.onStart();
	}

	@Override
	protected void onResume() {
		boolean hasHotApp = ConfigurationManager.getInstance().getDisplayHotAppIndication();
		// When the service row is visible, the recommend row switches to a different background
		// drawable, so the two drawables correspond to the two layouts.
		if (hasHotApp){
			vServiceDelivery.setVisibility(View.VISIBLE);
			vBusiness_Recommend.setBackgroundResource(R.drawable.d_settings_itembg_single_an);
		} else {
			vServiceDelivery.setVisibility(View.GONE);
			vBusiness_Recommend.setBackgroundResource(R.drawable.d_settings_itembg_single);
		}
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void initViews() {
		vServiceDelivery = findViewById(R.id.lin_service_delivery);
		vBusiness_Recommend = findViewById(R.id.lin_recomend_friend);
	}

	private void setClickListener() {
		vServiceDelivery.setOnClickListener(this);
		vBusiness_Recommend.setOnClickListener(this);
	}

	private void showSvnDialog() {
		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle("SVN Version");
		b.setPositiveButton("OK", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		Dialog d = b.create();
		d.show();
	}

	/**
	 * Copies the view's checked state into the current profile. profile is set by getConfig, so
	 * this needs onCreate to have finished.
	 */
	private void setConfig(CheckedTextView chtv) {
		boolean checked = chtv.isChecked();
		switch (chtv.getId()) {

		case R.id.is_sync_network_contacts:
			profile.setIsSyncNetworkContacts(checked);
			break;
		case R.id.rece_group_news:
			profile.setReceGroupNewsSets(checked);
			break;
		}
	}

	private void getConfig() {
		config = ConfigurationManager.getInstance();
		profile = ClientManager.getInstance().getProfileManager().getCurrentProfile();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.setting_recommend:
			intent.setClass(SettingRecommendActivity.this, SettingBaseActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_sync_local_contacts:
			this.showDialog(ID_DIALOG_SYNC);
			break;
		// The two checkbox ids fall through to the same action as the recommend row and open the
		// tell-friend screen.
		case R.id.is_sync_network_contacts:
		case R.id.rece_group_news:
		case R.id.lin_recomend_friend:
			startActivity(new Intent(SettingRecommendActivity.this, SettingTellFriendActivity.class));
			break;
		case R.id.lin_service_delivery:
			// Try the phone edition first, then the pad edition
			Intent intentPhone = new Intent();
			intentPhone.setComponent(new ComponentName("com.huawei.meeting.phone","com.huawei.meeting.phone.ui.activitys.LoginActivity"));
			Intent intentPad = new Intent();
			intentPad.setComponent(new ComponentName("com.huawei.meeting","com.huawei.meeting.ui.activitys.LoginActivity"));
			// Any exception from the first launch, for example when that package is not installed,
			// leads to the second component. If both fail, only the hotapp toast is shown.
			try {
		        startActivity(intentPhone);
		    }catch (Exception e) {
 				try{
 					startActivity(intentPad);
 				}catch (Exception ext){
 					RCSToast.makeText(getApplicationContext(), this.getString(R.string.hotapp), Toast.LENGTH_LONG).show();
 				}
		    }
			break;
		}

	}


	// -------------定义同步相关内容-------------------
	public void onPrepare() {
		Message msg = new Message();
		msg.what = ID_HANDLER_SYNC_PREPARE;
		mHandler.sendMessage(msg);

	}

	/**
	 * This is the SyncListener overload.
	 */
	public void onStart(int total) {

		Message msg = new Message();
		msg.what = ID_HANDLER_SYNC_START;
		msg.arg1 = total;
		mHandler.sendMessage(msg);
	}

	public void onProgress(int progress) {
		Message msg = new Message();
		msg.what = ID_HANDLER_SYNC_PROGRESS;
		msg.arg1 = progress;
		mHandler.sendMessage(msg);
	}

	public void onEnd() {
		// The static SkinableActivity flag is set before the END message is posted, so it is
		// already true when the dialog closes.
		SkinableActivity.isSyncDone = true;
		mHandler.sendEmptyMessage(ID_HANDLER_SYNC_END);
	}

	public ProgressDialog getProgressDialog() {
		// Always returns null; the dialog is held privately in mProgressDialog.
		return null;
	}
	private int getRCSType (){
		int typeRCS = 0;
		// 0：不支持RCS，1：标准框架，2：私有框架，3：标准框架和私有框架
		int framworkType = AbilityManager.getRcsFrameworkType();
		// Maps framework type 0..3 onto constants 1..4, so a type of 2 yields isRCSAndRCSEFramwork
		// (3). Any other value leaves 0.
		if (framworkType==0){
			typeRCS = isRCSFramwork;
		}else if (framworkType==1){
			typeRCS = isRCSEFramwork;
		}else if (framworkType==2){
			typeRCS = isRCSAndRCSEFramwork;
		}else if (framworkType==3){
			typeRCS = isRCSVobbFramwork;
		}
		
		return typeRCS;
		
	}
}
