/*
 * Runs a settings screen that lets the user switch auto-run, auto-receive of pictures and files,
 * auto-login and password saving, pick share quality and buddy options from list dialogs, and
 * reset everything to defaults. onCreate finds the views, wires clicks, fetches the configuration
 * and current profile, and only then fills the rows, because filling reads config and profile.
 * Toggle clicks go through setConfig into either ConfigurationManager or the current ProfileInfo,
 * while list picks are stored by the anonymous dialog listeners. Between onStart and onStop a
 * broadcast receiver re-applies row visibility when the parameter-change action arrives. Contact
 * sync callbacks are turned into messages for mHandler, which drives a horizontal progress dialog.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.app.UpgradeManager;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.contact.NABManager;
import com.chinamobile.cmi.jego.ui.view.SettingItemView;
import com.chinamobile.cmi.jego.ui.widget.ListViewDialog;
import com.chinamobile.cmi.jego.util.UIUtity;

/**
 * Implements SyncListener so contact sync callbacks can drive the progress dialog through
 * mHandler, and OnClickListener so every setting row routes into onClick.
 */
public class SettingBaseActivity extends SkinableActivity implements View.OnClickListener, AndroidContactSyncManager.SyncListener{
	
	private static final String TAG = "SettingBaseActivity";
	/**
	 * Rows typed SettingItemView are checkable toggles; the TextView fields show the label of the
	 * currently chosen list option.
	 */
	private SettingItemView mIsAutoRun;
	private SettingItemView chtvIsAutoReceivePic;
	private SettingItemView chtvIsAutoReceiveFile;
	private View vBuddy_Option;
	private View vBuddy_Circle;
	private View vBuddy_Option_Line;
	private TextView tvBuddy_option;
	private TextView tvBuddy_circle;
	private SettingItemView mIsAutoLoginLayout;
	private SettingItemView mRemeberPasswordChBox;
	private View vQuality_Option;
	private TextView tvQuality_circle;
	private View vConfigDefault;
	private TextView tvSync_circle;
	/**
	 * config and profile stay null until getConfig runs in onCreate; initConfig, setConfig, the
	 * dialog listeners and resetConfiguration all dereference them.
	 */
	private ConfigurationManager config;
	private ProfileInfo profile;
	/**
	 * Message codes for mHandler, set in the SyncListener callbacks and read in handleMessage.
	 */
	private static final int ID_HANDLER_SYNC_PREPARE = 1;
	private static final int ID_HANDLER_SYNC_START = 2;
	private static final int ID_HANDLER_SYNC_PROGRESS = 3;
	private static final int ID_HANDLER_SYNC_END = 4;
	private static final int ID_DIALOG_DEFAULT = 5;
	/**
	 * Created and registered in onStart, then unregistered and nulled in onStop.
	 */
	private BroadcastReceiver settingConfigReceiver;
	private final UpgradeManager upgradeManager = UpgradeManager.getInstance();
	/**
	 * The list position is stored as-is: 0 means low, 1 means high; initConfig shows high only for
	 * a stored 1 and low for any other value.
	 */
	private DialogInterface.OnClickListener qualityClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0 :				
				config.setConfigQualityOption(0);
				tvQuality_circle.setText(R.string.share_camera_qulity_low);
				break;					
			case 1 :						
				config.setConfigQualityOption(1);
				tvQuality_circle.setText(R.string.share_camera_qulity_hight);
				break;
			default:
				break;
			}				
		}
	};
	
	/**
	 * List positions map to stored values out of order: position 0 stores 7, 1 stores 30, 2 stores
	 * 1, and 3 stores -1, each with its own label.
	 */
	private DialogInterface.OnClickListener syncClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0 :
				config.setConfigSyncCircleOption(7);
				tvSync_circle.setText(R.string.sync_circle_1);
				break;	
			case 1 :
				config.setConfigSyncCircleOption(30);
				tvSync_circle.setText(R.string.sync_circle_2);
				break;
			case 2 :
				config.setConfigSyncCircleOption(1);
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
	 * Position 0 stores 1 (yes) and position 1 stores 0 (no), so the stored value is the reverse
	 * of the list position; row visibility is re-evaluated after either choice.
	 */
	private DialogInterface.OnClickListener buddyClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0 :
				config.setConfigBuddyOption(1);
				tvBuddy_option.setText(R.string.buddy_option_yes);
				showViewByRcsFramework();
				break;	
			case 1 :
				config.setConfigBuddyOption(0);
				tvBuddy_option.setText(R.string.buddy_option_no);	
				showViewByRcsFramework();
				break;
			default:
				break;
			}	
			// Runs for every pick, including an out-of-range position that stored nothing, unless
			// isShieldBubBuddy reports true.
			if(!UIUtity.isShieldBubBuddy()){
				AutoAddBuddyManager.getInstance().startAutoAddBuddy(AutoAddBuddyManager.AutoAddBuddyFrom.FROM_UPDATE_MODE);
			}
			
		}
	};
	
	/**
	 * Position 0 stores 1, 1 stores 7, 2 stores 30; the check time is refreshed after any pick,
	 * even one that stored nothing.
	 */
	private DialogInterface.OnClickListener circleClickListener = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case 0 :
				config.setConfigBuddyCircle(1);
				tvBuddy_circle.setText(R.string.buddy_circle_1);
				break;	
			case 1 :
				config.setConfigBuddyCircle(7);
				tvBuddy_circle.setText(R.string.buddy_circle_2);
				break;
			case 2 :
				config.setConfigBuddyCircle(30);
				tvBuddy_circle.setText(R.string.buddy_circle_3);
				break;
			default:
				break;
			}			
			AutoAddBuddyManager.getInstance().updateCheckTime();
		}
	};
	/**
	 * Null until the first SYNC_START message, which is why the progress and end branches check
	 * for null.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Created while the activity is constructed, so messages posted from sync callbacks are
	 * handled on that thread's looper.
	 */
	private final Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case ID_HANDLER_SYNC_START:
					// Each START builds a new dialog; its maximum is the total passed in arg1, and
					// it is not cancelable, so only SYNC_END or onDestroy closes it.
					mProgressDialog = new ProgressDialog(SettingBaseActivity.this);
					mProgressDialog.setCancelable(false);
					mProgressDialog.setIcon(android.R.drawable.ic_dialog_alert);
					mProgressDialog.setTitle(getString(R.string.syncing));
					mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					mProgressDialog.setMax(msg.arg1);
					mProgressDialog.show();
					break;
				case ID_HANDLER_SYNC_PROGRESS:	
					if(mProgressDialog != null){
						mProgressDialog.setProgress(msg.arg1);
					}
					break;
				case ID_HANDLER_SYNC_END:	
					if(mProgressDialog != null){
						mProgressDialog.dismiss();
					}
					break;
	
				default:
					break;
			}
		}		
	};
	
	
	/**
	 * Order matters: views must exist before listeners are set, and getConfig must run before
	 * initConfig reads config and profile.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_baseinfo);
		initViews();
		setClickListener();
		getConfig();
		initConfig();
	}
	
	@Override
	protected void onStart() {
		// Skin registration and the receiver are set up before super.onStart on every start,
		// pairing with the unregister in onStop.
		registerSkinManager((ViewGroup)findViewById(R.id.setting_layout_root_base));
		initReceiver();
		super.onStart();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onPause() {

		super.onPause();

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The superclass only sees results whose code is RESULT_OK; any other result is dropped
		// here.
		if(resultCode == RESULT_OK){
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing a dialog that is still showing avoids a leaked window when the activity is
		// destroyed during a sync.
		if(mProgressDialog != null){
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

	
	/**
	 * Each row gets a middle, down or single background drawable by its position in its group;
	 * showViewByRcsFramework runs last because it touches views found here.
	 */
	private void initViews(){
		mIsAutoRun = (SettingItemView) findViewById(R.id.vauto_run);
		mIsAutoRun.setBackground(R.drawable.d_settings_itembg_middle_an);
		mIsAutoRun.setText(R.string.chbox_auto_run);
		chtvIsAutoReceivePic = (SettingItemView) findViewById(R.id.is_auto_receive_pic);
		chtvIsAutoReceivePic.setBackground(R.drawable.d_settings_itembg_middle_an);
		chtvIsAutoReceivePic.setText(R.string.auto_receive_pic);
		chtvIsAutoReceiveFile = (SettingItemView) findViewById(R.id.is_auto_receive_file);
		chtvIsAutoReceiveFile.setBackground(R.drawable.d_settings_itembg_middle_an);
		chtvIsAutoReceiveFile.setText(R.string.auto_receive_file);
		vBuddy_Option_Line = (View) findViewById(R.id.vbuddy_option_line);
		vBuddy_Option = (View) findViewById(R.id.vbuddy_option);
		tvBuddy_option = (TextView) findViewById(R.id.tvbuddy_option_choose);
		mIsAutoLoginLayout = (SettingItemView) findViewById(R.id.vauto_login);
		mIsAutoLoginLayout.setBackground(R.drawable.d_settings_itembg_down_an);
		mIsAutoLoginLayout.setText(R.string.chbox_auto_login);
		mRemeberPasswordChBox = (SettingItemView) findViewById(R.id.vsave_password);
		mRemeberPasswordChBox.setBackground(R.drawable.d_settings_itembg_single_an);
		mRemeberPasswordChBox.setText(R.string.chbox_remeber_password);
		vQuality_Option = (View) findViewById(R.id.vquality_option);
		tvQuality_circle = (TextView) findViewById(R.id.tvquality_option_choose);
		vConfigDefault = (View) findViewById(R.id.lin_config_default);
		vConfigDefault.setBackgroundResource(R.drawable.d_settings_itembg_single_an);
		vBuddy_Circle = (View) findViewById(R.id.vbuddy_circle_rcs);
		tvBuddy_circle = (TextView) findViewById(R.id.tvbuddy_circle_choose);
		showViewByRcsFramework();
		
	}
	// Shows or hides setting rows depending on the RCS framework type
	private void showViewByRcsFramework(){
		// The framework type picks which rows are shown; a value outside 0 to 3 leaves every
		// visibility as it is.
		int frameworkType = AbilityManager.getRcsFrameworkType();
		switch (frameworkType) {
			case 0:
				// Type 0 shows the buddy option line only when the discovery mode check returns
				// true.
				if (AutoAddBuddyManager.getInstance().isFigurationDiscoveryMode()) {
					vBuddy_Option_Line.setVisibility(View.VISIBLE);
				} else {
					vBuddy_Option_Line.setVisibility(View.GONE);
				}
				break;
			case 1:
				vBuddy_Option_Line.setVisibility(View.GONE);
				break;
			case 2:
				// Type 2 additionally requires the presence module service; without it the line is
				// hidden whatever the discovery mode.
				if (!AbilityManager.isHaveRcsModuleService(Const.RCS_PRESENCE_MODULE)) {
					vBuddy_Option_Line.setVisibility(View.GONE);
				} else if (AutoAddBuddyManager.getInstance().isFigurationDiscoveryMode()) {
					vBuddy_Option_Line.setVisibility(View.VISIBLE);
				} else {
					vBuddy_Option_Line.setVisibility(View.GONE);
				}
				break;
			case 3:
				// Type 3 hides the picture section, quality option, buddy line and auto-receive
				// rows, so auto-run becomes the last visible row and takes the down background.
				findViewById(R.id.general_picture).setVisibility(View.GONE);
				vQuality_Option.setVisibility(View.GONE);
				vBuddy_Option_Line.setVisibility(View.GONE);
				chtvIsAutoReceivePic.setVisibility(View.GONE);
				chtvIsAutoReceiveFile.setVisibility(View.GONE);
				mIsAutoRun.setBackgroundResource(R.drawable.d_settings_itembg_down_an);
				break;
			default:
				break;
		}
	}
	/**
	 * Every clickable row shares this activity as its listener; onClick tells them apart by view
	 * id.
	 */
	private void setClickListener(){
		mIsAutoRun.setOnClickListener(this);
		chtvIsAutoReceivePic.setOnClickListener(this);
		chtvIsAutoReceiveFile.setOnClickListener(this);
		vBuddy_Option.setOnClickListener(this);
		vBuddy_Circle.setOnClickListener(this);
		mIsAutoLoginLayout.setOnClickListener(this);
		mRemeberPasswordChBox.setOnClickListener(this);
		vQuality_Option.setOnClickListener(this);
		vConfigDefault.setOnClickListener(this);
	}
	
	/**
	 * Stores the checked state of the given view in the matching setting.
	 * @param chtv
	 */
	private void setConfig(View chtv){
		// Stays false for a view that is neither a CheckBox nor a SettingItemView.
		boolean checked = false;
		if(chtv instanceof CheckBox){
			checked = ((CheckBox)chtv).isChecked();
		}else if(chtv instanceof SettingItemView){
			checked = ((SettingItemView)chtv).isChecked();
		}
		
		// Ids for login-related and group-news settings are written to the current profile;
		// auto-run and auto-receive settings go to ConfigurationManager.
		switch (chtv.getId()) {
			case R.id.is_sync_network_contacts:
				profile.setIsSyncNetworkContacts(checked);
				break;
			case R.id.vsave_password:				
				profile.setSavePasswordSets(checked);
				break;
			case R.id.vauto_login:
				profile.setAutoLoginSets(checked);
				break;
			case R.id.vauto_run:
				config.setEnableConfigNameAutoRun(checked);
				break;
			case R.id.is_auto_receive_pic:
				config.setEnableConfigNameAutoReceivePic(checked);
				break;
			case R.id.is_auto_receive_file:
				config.setEnableConfigNameAutoReceiveFile(checked);
				break;
			case R.id.rece_group_news:
				profile.setReceGroupNewsSets(checked);
				break;

			default:
				break;
		}
		
	}
	
	private void getConfig() {
		config = ConfigurationManager.getInstance();
		// The current profile at the time onCreate runs; later changes to the current profile are
		// not picked up by this screen.
		profile = ClientManager.getInstance().getProfileManager().getCurrentProfile();
	}
	
	/**
	 * Called from onCreate and again at the end of resetConfiguration, so it must reflect every
	 * stored value the reset changes that has a label or toggle here.
	 */
	private void initConfig() {
		mIsAutoRun.setChecked(config.getEnableConfigNameAutoRun());
		chtvIsAutoReceivePic.setChecked(config.getEnableConfigNameAutoReceivePic());
		chtvIsAutoReceiveFile.setChecked(config.getEnableConfigNameAutoReceiveFile());

		int quality_index = config.getConfigQualityOption();
		if(1 == quality_index){
			tvQuality_circle.setText(R.string.share_camera_qulity_hight);
		}else{
			tvQuality_circle.setText(R.string.share_camera_qulity_low);
		}
		config.getConfigSyncCircleOption();
		// Any stored value other than 0 shows yes, so for example 2 displays the same as 1.
		int buddy_index = config.getConfigBuddyOption();		
		if(buddy_index == 0){
			tvBuddy_option.setText(R.string.buddy_option_no);
		}else if(buddy_index == 1){
			tvBuddy_option.setText(R.string.buddy_option_yes);
		}else{
			tvBuddy_option.setText(R.string.buddy_option_yes);
		}
		mIsAutoLoginLayout.setChecked(profile.getAutoLoginSets());
		mRemeberPasswordChBox.setChecked(profile.getSavePasswordSets());
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

			case R.id.vsave_password:
			case R.id.vauto_login:
			case R.id.vauto_run:
			case R.id.is_auto_receive_pic:
			case R.id.is_auto_receive_file:
				// The toggle must happen before setConfig, which reads the new checked state;
				// reversed, the old state would be stored.
				SettingItemView siv = (SettingItemView) v;
				siv.setPressed(true);
				siv.toggle();
				setConfig(v);
				break;
			case R.id.vquality_option:
				// Each ListViewDialog shows a string-array resource and passes the tapped item
				// position as which to the given listener.
				new ListViewDialog(this,
						getString(R.string.share_quality_option),
						R.array.setting_quality_option, qualityClickListener).showDialog();
				break;	
			case R.id.vbuddy_option:
				new ListViewDialog(this,
						getString(R.string.buddy_option),
						R.array.setting_buddy_option, buddyClickListener).showDialog();
				break;	
			case R.id.lin_config_default:
				// A managed dialog: onCreateDialog builds it on first use and the activity reuses
				// it afterwards.
				showDialog(ID_DIALOG_DEFAULT);
				break;
			case R.id.vbuddy_circle_rcs:
				new ListViewDialog(this,
						getString(R.string.buddy_circle),
						R.array.setting_buddy_circle, circleClickListener).showDialog();
				break;
			default:
				break;
		}
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ID_DIALOG_DEFAULT:
			// The button labelled yes is set as the negative button and runs the reset; the one
			// labelled no is the positive button and only closes the dialog.
			dialog = new AlertDialog.Builder(this)
			.setTitle(R.string.enable_default)
			.setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {				
					resetConfiguration();
				}
			})
			.setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					
				}
			})
			.create();
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}
	/**
	 * Writes default values to both config and profile, then refreshes the rows through
	 * initConfig.
	 */
	private void resetConfiguration(){
		if(!config.getEnableConfigNameAutoRun()){
			config.setEnableConfigNameAutoRun(true);
		}	
		// The nickname is reset to the account only when both are non-null and differ, so a
		// missing account leaves the nickname unchanged.
		if(profile.getNickName()!= null && profile.getAccount()!=null && !profile.getNickName().equals(profile.getAccount())){
			profile.setNickName(profile.getAccount());
		}
		profile.setSavePasswordSets(true);
		profile.setAutoLoginSets(true);
		config.setEnableConfigNameAutoReceivePic(true);
		config.setEnableConfigNameAutoReceiveFile(true);
		if(config.getEnableConfigNameAutoRun()){
			config.setEnableConfigNameAutoRun(true);
		}
		config.setConfigQualityOption(0);
		config.setEnableConfigDefineOption(false);
		config.setConfigSyncCircleOption(3);
		profile.setReceGroupNewsSets(true);
		config.setReqDeliverNotify(true);
		config.setReqDispNotify(true);
		
		config.setRefuseSendDispNotify(true);
		profile.setNotifyRemianSets(true);
		config.setEnableConfigMsgDispReq(false);
		config.setEnableConfigMsgRefDispReq(false);
		config.setEnableConfigMsgSentReq(false);
		config.setConfigBuddyOption(1);
		config.setConfigBuddyCircle(7);
		// initConfig does not set the buddy check period label, so it is updated here to match the
		// stored 7.
		tvBuddy_circle.setText(R.string.buddy_circle_2);
		if(config.getEnableConfigShareFile()){
			config.setEnableConfigShareFile(false);
		}
		profile.setIsSyncNetworkContacts(false);
		// The skin is switched back to the default only when the blue theme is active.
		if (SkinManager.getInstance().isBlueTheme()) {
			SkinManager.getInstance().setDefaultTheme(this);
		}	

		initConfig();
		// The duration is passed as 3000 rather than one of the Toast LENGTH constants.
		Toast.makeText(this, getResources().getString(R.string.btn_setting_default), 3000).show();
	}

	@Override
	public void onPrepare() {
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
			SkinableActivity.isSyncDone = true;
			mHandler.sendEmptyMessage(ID_HANDLER_SYNC_END);
	}
	
	@Override
	public ProgressDialog getProgressDialog() {
		return null;
	}
	
	/**
	 * Holds one AlertDialog and dismisses it on either end or error of a NAB sync; progress and
	 * total callbacks do nothing.
	 */
	private static class SyncList implements NABManager.IsyncListener{
		private AlertDialog mDialog;
		public SyncList(AlertDialog dialog){
			this.mDialog = dialog;
		}
		@Override
		public void onEnd(int totalNum) {
			if(mDialog != null){
				mDialog.dismiss();
			}
		}
		@Override
		public void onError(int errorCode) {
			if(mDialog != null){
				mDialog.dismiss();
			}
		}
		@Override
		public void onProgress(int progress) {
		}
		@Override
		public void setTotalNumber(int totalNum) {
		}	
	}

	/**
	 * Button listener that asks the NAB manager singleton to stop its sync.
	 */
	private static class CancelDialogListner implements android.content.DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			NABManager.getInstance().stopSync();
		}
	}
	/**
	 * Builds a new receiver on each call; the permission argument restricts delivery to senders
	 * holding the internal broadcast permission.
	 */
	private void initReceiver(){
		settingConfigReceiver = new BroadcastReceiver(){
			@Override
			public void onReceive(Context context, Intent intent) {
				// Matching the action again inside onReceive keeps visibility refreshes tied to
				// the one parameter-change action.
				if (intent.getAction().equals("com.chinamobile.cmi.jego.dm_param_changed")) {
					showViewByRcsFramework();
				}
			}	
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.chinamobile.cmi.jego.dm_param_changed");
		if (settingConfigReceiver != null) {
			registerReceiver(settingConfigReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
		}
	}
	/**
	 * Nulling after unregistering keeps a second onStop from unregistering twice, and the next
	 * onStart registers a fresh receiver.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (settingConfigReceiver != null) {
			unregisterReceiver(settingConfigReceiver);
			settingConfigReceiver = null;
		}
	}

}
