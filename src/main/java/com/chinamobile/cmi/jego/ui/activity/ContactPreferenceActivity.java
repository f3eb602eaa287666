/*
 * Shows the user's own presence profile (account number, nickname, mood note, home page, status
 * and avatar) and lets the user change status and avatar here, while nickname, mood, home page and
 * password edits open other screens. A new avatar comes from the camera plus a crop, from a
 * gallery pick, from a grid of default images or from a built-in drawable. Each path ends in
 * saveMyBitmap, which writes the image into the current profile's icon resource and sets
 * mIconfilePath, followed by uploadIcon. A status change goes through uploadStatus. Both uploads
 * show a wait dialog, set isUploading and updateInfo, and start a 30-second Timer that posts
 * ID_HANDLER_TIMEOUT to mHandler. Results arrive through the PresenceEventListener callbacks
 * registered in onCreate. A failure or timeout queues a retry dialog that appears when the window
 * next gains focus; declining or cancelling restores the head and status from the client's current
 * presence info.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.ParamType;
import com.chinamobile.cmi.jego.app.client.presence.PresenceEventListener;
import com.chinamobile.cmi.jego.app.client.presence.PresenceManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.client.profile.ResourceType;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.buddy.PresenceInfo;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.ui.widget.ListViewDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.ui.widget.StatusAdapter;
import com.chinamobile.cmi.jego.util.EntryUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NewFaceUtil;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/** PRES-个人用户档案界面  */
public class ContactPreferenceActivity extends SkinableActivity implements View.OnClickListener,PresenceEventListener,ClientManager.StatusCallBack {

	protected static final String TAG = "ContactPreferenceActivity";

	/** PRES-更新昵称后昵称显示  */
	private TextView mTVnickname;
	/** PRES-更新心情后心情显示 */
	private TextView mTVsignature;
	/** PRES-本机号码显示  */
	private TextView mTVaccount;
	/** PRES-更新主页后主页显示  */
	private TextView mTVweblink;
	/** PRES-更新状态后状态显示  */
	private TextView mTVstate;
	/** PRES-用户头像 */
	private ImageView mIVhead;
	/** PRES-状态图片  */
	private ImageView mIVstate;
	/** PRES-更改状态  */
	private ImageView mIVselectState;
	
	/** PRES-选择状态 */
	private LinearLayout mLLSelectState;
	/** PRES-条更改密码  */
	private LinearLayout mLLChangePassword;
	/** PRES-修改头像 */
	private RelativeLayout mRLUpdateProfile;

	/** PRES-编辑个人档案  */
	private Button mBtnEditPreference;

	/** PRES-主页编辑  */
	private LinearLayout homePageLayout;
	/** PRES-昵称编辑  */
	private LinearLayout nickNameLayout;
	/** PRES-心情编辑 */
	private LinearLayout moodLayout;
	/** PRES-选择状态 */
	private Status newStatus;
	/** PRES-本机状态 */
	private Status mStatus;
	/** PRES-菜单显示  */
	private boolean isShowMenu = false;

	/** PRES-本机用户信息*/
	private PresenceInfo mInfo;
	/**
	 * Values stored in updateInfo so the retry dialog knows whether to repeat the icon upload or
	 * the status publish.
	 */
	private static int UPDATE_ICON=1;
	private static int UPDATE_STATUS=2;
	/** PRES-本机号码 */
	private String account;
	/** PRES-文件路径  */
	private String mIconfilePath;

	/** 默认图片 ID*/
	public static final String KEY_DEFULT_ICON = "key_default_icon";
	/**
	 * Extra key under which mInfo is handed to the default-image grid.
	 */
	public static final String TEMP_INFO = "temp_info";

	/** PRES-判断更新头像  */
	boolean isModifyIcon = false;

	/**
	 * Request codes that onActivityResult uses to tell results apart; a camera result is cropped
	 * next and comes back under PHOTO_PICKED_WITH_DATA.
	 */
	private static final int REQ_CODE_PICK_IMAGE_MEDIA = 1;
	private static final int REQ_CODE_PICK_IMAGE_CAMERA = 2;
	private static final int REQ_CODE_PICK_IMAGE_DEFAULT = 3;
	private static final int PHOTO_PICKED_WITH_DATA = 4;
	/**
	 * Side length in pixels requested from crop activities; the imageScale calls use the same 120
	 * as a literal.
	 */
	private static final int ICON_SIZE = 120;
	private Bitmap img;
	private File mCurrentPhotoFile;
	/**
	 * Used as the extension of the timestamped camera file, and as the whole file name in
	 * getSDcardUri.
	 */
	private final static String TEMP_PHOTO_FILE = ".jpg";
	/**
	 * Suffix of the per-account preferences file name that getAccount opens; INPUT_NUMBER is the
	 * key read from that file.
	 */
	private static final String PREFERENCE = "_preference";
	private static final String INPUT_NUMBER = "input_number";

	/** PRES-头像 */
	private int imgPath;

	/** PRES-上传等待框  */
	private RCSProgressDialog mUploadWaitDialog = null;

	/** PRES-时钟 */
	private Timer mTimer = null;
	/** PRES-判断是否显示重传对话框   */
	private boolean isShowReuploadDialog = false;
	
	/** PRES-更新 */
	private int updateInfo = 0;
	
	/** PRES-判断是否上传 */
	private boolean isUploading = false;

	/**
	 * 30 * 1000 ms, the time an upload may wait for its result callback before the retry dialog is
	 * queued.
	 */
	private final static long TIME_DURATION = 30 * 1000;
	/** PRES-事件标识ID*/
	private static final int ID_HANDLER_TIMEOUT = 0;

	/**
	 * 按钮监听事件
	 */
	private final DialogInterface.OnClickListener clickListenerChoose = new DialogInterface.OnClickListener() {
		// The which index follows the order of R.array.contact_header_data: 0 camera, 1 gallery, 2
		// default-image grid, 3 built-in head drawable.
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			//拍照头像
			case 0:
				try {
					// The file name comes from the pattern 'IMG'_yyyyMMdd_HHmmss plus ".jpg", at
					// the root of external storage; it is kept in mCurrentPhotoFile so the camera
					// result can be passed to doCropPhoto.
					Date date = new Date(System.currentTimeMillis());
					SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
					mCurrentPhotoFile = new File(Environment.getExternalStorageDirectory() + "/" + dateFormat.format(date) + TEMP_PHOTO_FILE);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
					// EXTRA_OUTPUT makes the camera write the full image to that file instead of
					// returning it in the result intent.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCurrentPhotoFile));
					startActivityForResult(intent, REQ_CODE_PICK_IMAGE_CAMERA);
				} catch (ActivityNotFoundException e) {
					LoggerUtil.e("PRES", TAG, "onClick", e.getMessage());
				} catch (Exception e) {
					LoggerUtil.e("PRES", TAG, "onClick", e.getMessage());
				}
				break;
			//图库切图
			case 1:
				// When getPhotoUri returns null, nothing is launched and the dialog choice has no
				// effect.
				Uri tempUri = UIUtity.getPhotoUri();
				if (tempUri != null) {
					Intent intent = new Intent(Intent.ACTION_GET_CONTENT, tempUri);
					intent.setType("image/*"); // 查看类型 
					// These extras ask the picker for a square ICON_SIZE crop returned as a bitmap
					// in the "data" extra, which onActivityResult reads before falling back to the
					// returned Uri.
					intent.putExtra("crop", "true");// 设置在开启的Intent中设置显示的view可裁剪
					intent.putExtra("aspectX", 1);// aspectX aspectY 是宽高的比例 
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", ICON_SIZE);
					intent.putExtra("outputY", ICON_SIZE);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, REQ_CODE_PICK_IMAGE_MEDIA);
				}
				break;
			//默认图片
			case 2:
				// The grid returns the chosen drawable's resource id under KEY_DEFULT_ICON,
				// handled in the REQ_CODE_PICK_IMAGE_DEFAULT branch.
				Intent intent = new Intent(ContactPreferenceActivity.this, PreferenceGridActivity.class);
				intent.putExtra(TEMP_INFO, mInfo);
				intent.putExtra("START_FROM_PREFERENCE", true);
				startActivityForResult(intent, REQ_CODE_PICK_IMAGE_DEFAULT);
				break;
			//默认头像 
			case 3:
				try {
					// The built-in head is saved and uploaded at once with no activity round trip;
					// unlike the other avatar paths, isModifyIcon is not set here.
					img = BitmapFactory.decodeResource(getResources(), R.drawable.d_contact_detail_head);
					try {
						saveMyBitmap(System.currentTimeMillis() + "A", img);
						uploadIcon(mIconfilePath);
					} catch (RCSException e) {
						LoggerUtil.e("PRES", TAG, "onResume", e.getMessage());
					}
				} catch (Exception e) {
					LoggerUtil.e("PRES", TAG, "onActivityResult", e.getMessage());
				}
			default:
				break;
			}

		}
	};

	/**
	 * Handler
	 */
	private final Handler mHandler = new Handler() {
		// Timer tasks run off the main thread, so they post here and showReuploadDialog then runs
		// on the thread that owns the views.
		public void handleMessage(Message msg) {
			LoggerUtil.d("PRES", TAG, "handleMessage", " handleMessage() Access");
			super.handleMessage(msg);
			switch (msg.what) {
			case ID_HANDLER_TIMEOUT:
				showReuploadDialog();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// initView must run before initData, because initData writes into the views it looks up.
		setContentView(R.layout.def_contact_preserence);
		initView();
		initData();
		// Both registrations are undone in onDestroy; until then, upload results and connection
		// changes reach this activity.
		PresenceManager.getInstance().addEventListener(this);
		ClientManager.getInstance().setStatusCallBack(this);

	}

	@Override
	protected void onStart(){
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Re-reads the presence info on every resume, so changes saved in the nickname, mood and
		// home-page screens show up on return.
		refreshProfileInfo();
		hideOptionMenu();
	}

	@Override
	protected void onDestroy(){
		// Cancelling the timer and dropping any queued timeout message keeps a pending timeout
		// from reaching a destroyed activity.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
		}
		mHandler.removeMessages(ID_HANDLER_TIMEOUT);
		if(mUploadWaitDialog !=  null && mUploadWaitDialog.isShowing()){
			mUploadWaitDialog.dismiss();
		}
		ClientManager.getInstance().setStatusCallBack(null);
		super.onDestroy();
		PresenceManager.getInstance().removeEventListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Later getIntent calls see the newest intent; initData, which reads the KEY_DEFULT_ICON
		// extra, runs only in onCreate.
		setIntent(intent);
	}

	private void initView() {
		mIVstate = (ImageView) findViewById(R.id.preference_state);
		mTVstate = (TextView)findViewById(R.id.tv_state);
		nickNameLayout = (LinearLayout) findViewById(R.id.setting_edit_name);
		moodLayout = (LinearLayout) findViewById(R.id.setting_edit_signature);
		homePageLayout = (LinearLayout) findViewById(R.id.setting_edit_weblink);
		mTVnickname = (TextView) findViewById(R.id.preference_nickname);
		mTVsignature = (TextView) findViewById(R.id.preference_signature);
		mTVweblink = (TextView) findViewById(R.id.preference_weblink);
		mIVselectState = (ImageView) findViewById(R.id.select_state);
		mLLChangePassword = (LinearLayout)findViewById(R.id.change_password);
		mRLUpdateProfile = (RelativeLayout)findViewById(R.id.update_profile);
		mLLSelectState = (LinearLayout)findViewById(R.id.preference_select_state);
		mTVaccount = (TextView)findViewById(R.id.my_profile_account_content);
		mBtnEditPreference = (Button)findViewById(R.id.edit_preference);
		mIVhead=(ImageView)findViewById(R.id.head);


		nickNameLayout.setOnClickListener(this);
		moodLayout.setOnClickListener(this);
		homePageLayout.setOnClickListener(this);
		mIVselectState.setOnClickListener(this);
		mLLChangePassword.setOnClickListener(this);
		mRLUpdateProfile.setOnClickListener(this);
		mLLSelectState.setOnClickListener(this);
		mBtnEditPreference.setOnClickListener(this);


	}



	/**
	 * Loads the presence info from the client's current context, or uses an empty PresenceInfo
	 * when there is none or the lookup throws, then fills every view, including the avatar, status
	 * and account.
	 */
	private void initData() {
		ClientManager client = ClientManager.getInstance();
		try {
			if (client.getCurrentContext() != null) {
				mInfo = client.getCurrentContext().getPresenceInfo();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(mInfo == null){
			mInfo = new PresenceInfo() ;
		}
		Serializable s =  getIntent().getSerializableExtra(KEY_DEFULT_ICON);

		//传入默认头像
		if (getIntent()!=null&&s!=null) {
			// The extra holds a drawable resource id boxed as an Integer.
			imgPath = (Integer) getIntent().getSerializableExtra(KEY_DEFULT_ICON);
			Bitmap  icon = BitmapFactory.decodeResource(getResources(),imgPath);
			try {
				// The image is only saved here, which sets mIconfilePath, and is not uploaded.
				saveMyBitmap(System.currentTimeMillis()+"A",icon);
			} catch (RCSException e) {
				LoggerUtil.e("PRES", TAG, "initData", e.getMessage());
			}	
			mIVhead.setImageBitmap(icon);  
			mIVhead.requestFocus();  
		}else{
			// With a stored icon path the head comes from UIUtity.getPresenceHeadeImage; otherwise
			// def_ic_head_02 is shown.
			if(mInfo.getIconPath()!=null){

				// 设置本人头像
				BitmapDrawable bitDrawable = (BitmapDrawable) UIUtity.getPresenceHeadeImage(mInfo, false);
				mIVhead.setImageBitmap(bitDrawable.getBitmap());  
			}else{

				// 设置本人头像
				BitmapDrawable bitDrawable = (BitmapDrawable) ConfigurationManager.getInstance().getContext().getResources().getDrawable(R.drawable.def_ic_head_02);
				mIVhead.setImageBitmap(bitDrawable.getBitmap());
			}
		}

		// getAccount may return a number the user entered earlier rather than the contact
		// manager's own account.
		account = getAccount();
		mTVaccount.setText(account);
		if (mInfo != null) {
			// An empty display name shows the placeholder string instead.
			if (mInfo.getDisplayName().length() > 0) {
				mTVnickname.setText(mInfo.getDisplayName());
			} else {
				mTVnickname.setText(R.string.preference_name);
			}
			// Three cases: a null home page only changes the text color and leaves the layout
			// text, a non-empty one is shown underlined through HTML, and an empty one shows the
			// placeholder.
			if (mInfo.getHomePage() == null) {
				mTVweblink.setTextColor(Color.rgb(245, 164, 99));
			} else if(mInfo.getHomePage().length() > 0) {
				mTVweblink.setText(Html.fromHtml("<u>"+mInfo.getHomePage()+"</u>"));
			}else {
				mTVweblink.setText(R.string.preference_homePage);
			}
			if (mInfo.getNote().length() > 0) {
				// The note is set as a spannable buffer so the cast below holds; the resulting
				// Spannable is passed to NewFaceUtil.emotionShortCut and its result replaces the
				// text.
				mTVsignature.setText(mInfo.getNote(), TextView.BufferType.SPANNABLE);  
				Spannable str=(Spannable)mTVsignature.getText();
				mTVsignature.setText(NewFaceUtil.emotionShortCut(ContactPreferenceActivity.this, str));
			} else {
				mTVsignature.setText(R.string.preference_sign);
			}
			mStatus = mInfo.getStatus();
			mTVstate.setText(UIUtity.getRCSStatusTxt(mStatus));
			mIVstate.setBackgroundResource(UIUtity.getRCSStatusImage(mStatus));
		} else {
			mTVnickname.setText(R.string.preference_name);
			mTVweblink.setText(R.string.preference_homePage);
			mTVsignature.setText(R.string.preference_sign);
			mStatus = Status.Online;
			mTVstate.setText(UIUtity.getRCSStatusTxt(mStatus));
			mIVstate.setBackgroundResource(UIUtity.getRCSStatusImage(mStatus));
		}

		// Without a network the offline label and icon override the stored status shown just
		// above.
		if (!ConnectManager.getInstance().isNetAvailable()) {
			mTVstate.setText(R.string.contact_list_state_off);
			mIVstate.setBackgroundResource(R.drawable.def_ic_offline);
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches clicks on the views that initView registered with this listener.
		switch (v.getId()) {
		//昵称编辑
		case R.id.setting_edit_name:
			Intent intent = new Intent();
			intent.setClass(this, PreferenceNickNameEditActivity.class);
			startActivity(intent);
			break;
			//心情编辑
		case R.id.setting_edit_signature:
			Intent intent0=new Intent();
			intent0.setClass(this, PreferenceMoodEditActivity.class);
			startActivity(intent0);
			break;
			//主页编辑
		case R.id.setting_edit_weblink:
			Intent intent2=new Intent();
			intent2.setClass(this, PreferenceHomePageEditActivity.class);
			startActivity(intent2);
			break;
			//恢复状态显示
		case R.id.select_state:
			// Resets the displayed state to the status stored in mInfo.
			mStatus = mInfo.getStatus();
			mTVstate.setText(UIUtity.getRCSStatusTxt(mStatus));
			mIVstate.setBackgroundResource(UIUtity.getRCSStatusImage(mStatus));
			break;
			//编辑个人档案 
		case R.id.edit_preference:
			Intent intent3=new Intent();
			intent3.setClass(this, ContactPreferenceEditActivity.class);
			startActivity(intent3);
			// The activity is finished after starting the edit screen, so it is no longer on the
			// back stack behind it.
			ContactPreferenceActivity.this.finish();
			break;
			//更改密码
		case R.id.change_password:
			Intent intent4 = new Intent();
			intent4.setClass(this, ChangePasswordActivity.class);
			intent4.putExtra("change_password_account", account);
			startActivity(intent4);
			break;
			//选择状态按钮
		case R.id.preference_select_state:
			// Offline is offered only when the network is unavailable, and any pick made in that
			// state only leads to the network dialog.
			AlertDialog.Builder statusBulider = new AlertDialog.Builder(
					this);

			final StatusAdapter statusAdapter = new StatusAdapter(this);
			statusAdapter.addItem(Status.Online);
			statusAdapter.addItem(Status.Busy);
			if (!ConnectManager.getInstance().isNetAvailable()) {
				statusAdapter.addItem(Status.Offline);
			}
			statusBulider.setAdapter(statusAdapter,new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LoggerUtil.d("PRES", TAG, "onClick", " onClick() Access");
					newStatus = (Status) statusAdapter.getItem(which);
					dialog.dismiss();
					if (!ConnectManager.getInstance().isNetAvailable()) {
						AbilityManager.getInstance(ContactPreferenceActivity.this).showNetworkUnavailableDialog(ContactPreferenceActivity.this);
					} else {
						// Publishes only when the pick differs from the current mStatus; picking
						// the current status just closes the dialog.
						if (mStatus != newStatus) {
							uploadStatus(newStatus);
						}
					}
				}
			});
			AlertDialog statusDialog = statusBulider.create();
			statusDialog.requestWindowFeature(6);
			statusDialog.setTitle(getString(R.string.contact_list_choose_state));
			statusDialog.show();

			break;
			//修改头像
		case R.id.update_profile:
			String title = ContactPreferenceActivity.this.getResources().getString(R.string.choose_the_header_icon);
			// Choices in this dialog go to clickListenerChoose.
			new ListViewDialog(
					ContactPreferenceActivity.this,
					title, R.array.contact_header_data,
					clickListenerChoose).showDialog();

			break;
		default:
			break;
		}
	}

	/**
	 * Starts from the contact manager's account, opens the preferences file named by
	 * EntryUtil.encryptAccount(account + "_preference"), and returns the stored INPUT_NUMBER if
	 * present, otherwise the account itself.
	 */
	private String getAccount() {
		String tempAccount = ContactManager.getInstance().getMyAccount();
		SharedPreferences clientInfo = ConfigurationManager.getInstance().getContext().getSharedPreferences(EntryUtil.encryptAccount(tempAccount + PREFERENCE), Context.MODE_PRIVATE);
		tempAccount = SharedPrefenceUtil.getString(clientInfo, INPUT_NUMBER, tempAccount);
		return tempAccount;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While the menu is shown, back only hides it, and the base handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK && isShowMenu) {
			return hideOptionMenu();
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showOptionMenu() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contact_detail_menu);
		if (linearLayout.getVisibility() == View.GONE) {
			linearLayout.setVisibility(View.VISIBLE);
			isShowMenu = true;
		}
	}

	/**
	 * Returns false when it hid a visible menu and true when the menu was already gone; onKeyDown
	 * returns this value directly.
	 */
	private boolean hideOptionMenu() {
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.contact_detail_menu);
		if (linearLayout.getVisibility() == View.VISIBLE) {
			linearLayout.setVisibility(View.GONE);
			isShowMenu = false;
			return false;
		}
		return true;
	}

	/**
	 * Creates a file named ".jpg" at the external storage root and returns its Uri; it shows a
	 * toast and returns null when storage is not mounted or creation throws.
	 */
	private Uri getSDcardUri() {
		LoggerUtil.d("PRES", TAG, "getSDcardUri", " getSDcardUri() Access");
		if (isSDCARDMounted()) {
			File f = new File(Environment.getExternalStorageDirectory(),
					TEMP_PHOTO_FILE);
			try {
				f.createNewFile();
				if (f != null) {
					return Uri.fromFile(f);
				}
			} catch (IOException e) {
				Toast.makeText(getApplicationContext(), "IOException",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(getApplicationContext(), "SD card not mounted",
					Toast.LENGTH_SHORT).show();
		}
		return null;
	}

	private boolean isSDCARDMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	/**
	 * Each request code leads to a saved 120x120 bitmap followed by uploadIcon, except the camera
	 * code, which first starts a crop.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		LoggerUtil.d("PRES", TAG, "onActivityResult", " onActivityResult() Access");
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		if(requestCode == REQ_CODE_PICK_IMAGE_CAMERA){
			if (resultCode == RESULT_OK) {
				// The crop of the captured file returns under PHOTO_PICKED_WITH_DATA, not here.
				doCropPhoto(mCurrentPhotoFile);
			}
		} else if(requestCode == REQ_CODE_PICK_IMAGE_MEDIA){
			if (resultCode == RESULT_OK && imageReturnedIntent != null) {
				// A cropped bitmap in "data" is used directly; without it, the selected image's
				// Uri is decoded below.
				Bitmap photo = imageReturnedIntent.getParcelableExtra("data"); 
				if(photo != null){
					img = imageScale(photo, 120, 120);
					try {
						saveMyBitmap(System.currentTimeMillis() + "A", img);
						uploadIcon(mIconfilePath);
						if (!TextUtils.isEmpty(mIconfilePath)) {//判断头像被修改
							isModifyIcon = true;
						}
					} catch (RCSException e) {
						LoggerUtil.e("PRES", TAG, "onActivityResult", e.getMessage());
					}
				}else{
					Uri imageuri = imageReturnedIntent.getData();
					ContentResolver cr = getContentResolver();
					java.io.InputStream is = null;
					try {
						BitmapFactory.Options options = new BitmapFactory.Options();
						// First pass: inJustDecodeBounds fills only outWidth and outHeight,
						// without allocating pixels.
						options.inJustDecodeBounds = true;
						is = cr.openInputStream(imageuri);
						BitmapFactory.decodeStream(is, new Rect(-1, -1, -1, -1), options);
						options.inJustDecodeBounds = false;
						//按图片高度计算采样率
						int sampe = (int) (options.outHeight / (float) 100);
						if (sampe <= 0)
							sampe = 1;
						options.inSampleSize = sampe;
						if (is != null) {
							is.close();
						}
						is = cr.openInputStream(imageuri);
						Bitmap selectedImage = BitmapFactory.decodeStream(is,new Rect(-1, -1, -1, -1), options);

						if (selectedImage == null) {
							Toast.makeText(getApplicationContext(),R.string.select_picture, Toast.LENGTH_SHORT).show();
						} else {
							// The sampled bitmap is then stretched or shrunk to exactly 120x120
							// regardless of its aspect ratio.
							img = imageScale(selectedImage, 120, 120);
							try {
								saveMyBitmap(System.currentTimeMillis() + "A", img);
								uploadIcon(mIconfilePath);
								if (!TextUtils.isEmpty(mIconfilePath)) {//判断头像被修改
									isModifyIcon = true;
								}
							} catch (RCSException e) {
								LoggerUtil.e("PRES", TAG, "onActivityResult", e.getMessage());
							}
						}
					} catch (Exception e) {
						LoggerUtil.e("GRP", TAG, "onActivityResult", e.getMessage());
					} finally {
						if (is != null) {
							try {
								is.close();
							} catch (IOException e) {
								LoggerUtil.e("GRP", TAG, "onActivityResult", e.getMessage());
							}
						}
					}
				}
			}
		} else if(requestCode == PHOTO_PICKED_WITH_DATA){
			try {
				// Any failure here, including a missing "data" extra, is only logged, and no
				// upload happens.
				img = imageScale((Bitmap)imageReturnedIntent.getParcelableExtra("data"), 120, 120);

				saveMyBitmap(System.currentTimeMillis()+"A",img);

				uploadIcon(mIconfilePath);
				if (!TextUtils.isEmpty(mIconfilePath)) {//判断头像被修改
					isModifyIcon = true;
				}
			} catch (Exception e) {
				LoggerUtil.e("PRES", TAG, "onActivityResult", e.getMessage());
			}
		}else if(requestCode == REQ_CODE_PICK_IMAGE_DEFAULT){
			if (imageReturnedIntent != null ) { 
				Serializable  s = imageReturnedIntent.getSerializableExtra(KEY_DEFULT_ICON);
				// The resource id comes from the returned intent; the check on getIntent does not
				// affect which id is used.
				if (getIntent()!=null&&s!=null) {
					imgPath = (Integer)  imageReturnedIntent.getSerializableExtra(KEY_DEFULT_ICON);
					img = BitmapFactory.decodeResource(getResources(),imgPath);
					try {
						saveMyBitmap(System.currentTimeMillis()+"A", img);
						uploadIcon(mIconfilePath);
					} catch (RCSException e) {
						LoggerUtil.e("PRES", TAG, "onResume", e.getMessage());
					}
					if (!TextUtils.isEmpty(mIconfilePath)) {//判断头像被修改
						isModifyIcon = true;		
					}
					mIVhead.requestFocus();  
				}	
			}
		}
	}

	protected void doCropPhoto(File f) {
		try {
			Intent intent = getCropImageIntent(Uri.fromFile(f));
			startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
		} catch (Exception e) {
			LoggerUtil.e("PRES", TAG, "onActivityResult", "Cannot crop image");
		}
	}

	/**
	 * The width and height factors are computed separately, so the output is always dst_w by
	 * dst_h: for example, 240x480 with a 120x120 target gives factors 0.5 and 0.25, which squeezes
	 * the height more than the width.
	 */
	public static Bitmap imageScale(Bitmap bitmap, int dst_w, int dst_h) { 
		int src_w = bitmap.getWidth(); 
		int src_h = bitmap.getHeight(); 
		float scale_w = ((float) dst_w) / src_w; 
		float scale_h = ((float) dst_h) / src_h; 
		Matrix matrix = new Matrix(); 
		matrix.postScale(scale_w, scale_h); 
		Bitmap dstbmp = Bitmap.createBitmap(bitmap, 0, 0, src_w, src_h, matrix, true);
		return dstbmp; 
	}

	/**
	 * Builds a crop request for photoUri that asks for a 1:1, ICON_SIZE square returned as a
	 * bitmap in the "data" extra.
	 */
	public static Intent getCropImageIntent(Uri photoUri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(photoUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", ICON_SIZE);
		intent.putExtra("outputY", ICON_SIZE);
		intent.putExtra("return-data", true);
		return intent;
	}

	/**
	 * Callers read mIconfilePath after this returns. A null bitmap or a failure to open the file
	 * leaves it unchanged, a failed flush sets it to "", and success sets it to the file's
	 * absolute path. An empty name becomes "NoName".
	 */
	public void saveMyBitmap(String bitName, Bitmap mBitmap) throws RCSException {
		LoggerUtil.d("PRES", TAG, "saveMyBitmap", " saveMyBitmap() Access");
		if(mBitmap == null){
			return;
		}

		if(TextUtils.isEmpty(bitName)){
			bitName = "NoName";
		}

		ProfileInfo fileInfo = ClientManager.getInstance().getProfileManager().getCurrentProfile();
		FileOutputStream fOut = null;
		File f = null;
		try {
			// The file comes from the current profile's Icon resource and is named bitName +
			// ".png", while its content is written below as JPEG at quality 50.
			f = fileInfo.retrieveResource(ResourceType.Icon, bitName + ".png");
			fOut = new FileOutputStream(f);
		} catch (Exception e) {
			LoggerUtil.e("GRP", TAG, "saveMyBitmap", e.getMessage());
			return;
		}
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 50, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			LoggerUtil.e("PRES", TAG, "saveMyBitmap","IOException"+ e.getMessage()); 
			mIconfilePath = "";
			return;
		}finally{
			try {
				fOut.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mIconfilePath = f != null ? f.getAbsolutePath() : "";
	}


	/**
	 * Without a network only the network dialog appears, and with an empty path nothing happens.
	 * Otherwise the new img is shown in the head at once, the upload is sent, and the wait dialog
	 * and 30-second timeout start.
	 */
	private void uploadIcon(String iconPath) {
		if(!ConnectManager.getInstance().isNetAvailable()){
			AbilityManager.getInstance(ContactPreferenceActivity.this).showNetworkUnavailableDialog(ContactPreferenceActivity.this);
		}else if(!TextUtils.isEmpty(iconPath)){
			mIVhead.setImageBitmap(img);
			PresenceManager preferenceManager = PresenceManager.getInstance();
			preferenceManager.uploadIcon(iconPath);
			showUploadWaitDialog();
			updateInfo=UPDATE_ICON;
			mTimer = new Timer();
			mTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(ID_HANDLER_TIMEOUT);
				}
			}, TIME_DURATION);
		}
	}

	/**
	 * Displays newStatus before any result arrives, then publishes the status it was given; every
	 * caller passes newStatus, so both match. uploadFailed reverts the display if the publish
	 * fails.
	 */
	private void uploadStatus(Status status) {
		mIVstate.setBackgroundResource(UIUtity.getRCSStatusImage(newStatus));
		mTVstate.setText(UIUtity.getRCSStatusTxt(newStatus));
		PresenceManager preferenceManager = PresenceManager.getInstance();
		preferenceManager.publishClientStatus(status);
		showUploadWaitDialog();
		updateInfo=UPDATE_STATUS;
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(ID_HANDLER_TIMEOUT);
			}
		}, TIME_DURATION);
	}

	/**
	 * isUploading gates both result callbacks, and cancelling the wait dialog counts as a failure
	 * and restores the previous head and status.
	 */
	private void showUploadWaitDialog() {

		LoggerUtil.d("PRES", TAG, "showUploadWaitDialog", "showUploadWaitDialog");
		isUploading = true;
		mUploadWaitDialog = new RCSProgressDialog(this);
		mUploadWaitDialog.setMessage(getString(R.string.profile_upload_wait));
		mUploadWaitDialog.setIndeterminate(true);
		mUploadWaitDialog.setCancelable(true);
		mUploadWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				uploadFailed();
			}
		});
		mUploadWaitDialog.show();		
	}

	/**
	 * Restores the head and status from the client's current presence info, undoing the values
	 * shown while the upload was pending.
	 */
	private void uploadFailed() {

		dismissUploadWaitDialog();
		PresenceInfo presenceInfo = ClientManager.getInstance().getCurrentContext().getPresenceInfo();
		Drawable drawable = UIUtity.getImage(presenceInfo.getIconPath());
		Status status = presenceInfo.getStatus();
		mIVhead.setImageDrawable(drawable);
		mIVstate.setBackgroundResource(UIUtity.getRCSStatusImage(status));
		mTVstate.setText(UIUtity.getRCSStatusTxt(status));
	}

	//PresenceEventListener
	@Override
	public void onPresStatIconLoadOk(boolean success, String etag) {// ignore

	}

	@Override
	public void onWinFoUpdated(long dwLstId) {// ignore

	}

	@Override
	public void onSubscribeBuddiesPresenceFinish(boolean success) {// ignore

	}

	@Override
	public void onSubsWinFoOk(boolean success) {// ignore

	}

	@Override
	public void onPresRuleLoadOk(boolean success) {// ignore

	}

	@Override
	public void onPresPermsLoadOk(boolean success) {// ignore

	}

	@Override
	public void onPresPermUploadFinish(boolean success) {// ignore

	}

	/**
	 * Acts only while isUploading, so a result that arrives after a timeout or a cancel is
	 * ignored. On success newStatus becomes mStatus and is written into the presence info as
	 * status and previous status, and into PresenceManager as the old status.
	 */
	@Override
	public void onPresPubStatusFinish(boolean success) {
		if (isUploading) {
			if (success) {
				dismissUploadWaitDialog();
				mStatus = newStatus;
				if (newStatus != null) {
					mIVstate.setBackgroundResource(UIUtity.getRCSStatusImage(newStatus));
					mTVstate.setText(UIUtity.getRCSStatusTxt(newStatus));
					PresenceInfo presenceInfo = ClientManager.getInstance().getCurrentContext().getPresenceInfo();
					presenceInfo.setStatus(mStatus);
					presenceInfo.setPreStatus(mStatus);
					PresenceManager.getInstance().setOldStatus(mStatus);
					Toast.makeText(this, R.string.profile_upload_success, Toast.LENGTH_LONG)
					.show();
				}	
			} else {
				showReuploadDialog();
			}
		}	}

	@Override
	public void onPermUploadIcon(boolean success, String etag) {
		LoggerUtil.d("BDY", TAG, "onPermUploadIcon", "BuddyService onPermUploadIcon()" + " success:" + success + " etag:" + etag + " isUploading:" + isUploading);
		if (isUploading) {
			if (success) {
				dismissUploadWaitDialog();
				PresenceInfo presenceInfo = ClientManager.getInstance().getCurrentContext().getPresenceInfo();
				presenceInfo.setIconPath(mIconfilePath);
				ConfigurationManager.getInstance().setUserEtag(etag);
				Toast.makeText(this, R.string.profile_upload_success, Toast.LENGTH_LONG)
				.show();
			} else {
				showReuploadDialog();
			}
		}

	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
		// The flag is cleared before the dialog is built, so one failure queues exactly one retry
		// dialog.
		if(isShowReuploadDialog){
			isShowReuploadDialog = false;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					uploadFailed();
				}
			});
			// The negative button, labelled yes, repeats the upload chosen by updateInfo; a status
			// retry happens only if newStatus still differs from mStatus.
			builder.setMessage(R.string.update_timeout).setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if(updateInfo==UPDATE_ICON){
						uploadIcon(mIconfilePath);
					}else if(updateInfo==UPDATE_STATUS){
						if (mStatus != newStatus) {
							uploadStatus(newStatus);
						}
					}
				}
			}).setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
				// The positive button, labelled no, and cancelling the dialog both call
				// uploadFailed, which restores the previous head and status.
				public void onClick(DialogInterface dialog, int which) {
					uploadFailed();						
				}
			}).show();	
		}
	}

	/**
	 * Clearing isUploading first makes later result callbacks for this upload no-ops; the timer is
	 * cancelled so its timeout cannot fire.
	 */
	private void dismissUploadWaitDialog() {
		isUploading = false;
		if(mTimer != null){
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
		if (mUploadWaitDialog != null && mUploadWaitDialog.isShowing()) {
			mUploadWaitDialog.dismiss();
		}

	}

	/**
	 * 关闭等待框，待窗口获得焦点时显示重传对话框
	 */
	private void showReuploadDialog() {
		// The retry dialog is built in onWindowFocusChanged, once the window has focus again after
		// the wait dialog closes.
		dismissUploadWaitDialog();
		isShowReuploadDialog = true;
	}

	@Override
	public void statusOffline() {
		mTVstate.setText(R.string.contact_list_state_off);
		mIVstate.setBackgroundResource(R.drawable.def_ic_offline);	
	}

	@Override
	public void statusParamChanged(ParamType param) {
		// ignore		
	}

	@Override
	public void statusRestore() {
		// Falls back to Online when no status has been loaded yet.
		if (mStatus == null) {
			mStatus = Status.Online;
		}
		mTVstate.setText(UIUtity.getRCSStatusTxt(mStatus));
		mIVstate.setBackgroundResource(UIUtity.getRCSStatusImage(mStatus));	
	}

	/**
	 * Refreshes only the nickname, home page and note from the current presence info; the avatar,
	 * status and account keep the values set by initData and later uploads.
	 */
	private void refreshProfileInfo() {
		ClientManager client = ClientManager.getInstance();
		try {
			if (client.getCurrentContext() != null) {
				mInfo = client.getCurrentContext().getPresenceInfo();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		if(mInfo == null){
			mInfo = new PresenceInfo() ;
		}
		if (mInfo != null) {
			if (mInfo.getDisplayName().length() > 0) {
				mTVnickname.setText(mInfo.getDisplayName());
			} else {
				mTVnickname.setText(R.string.preference_name);
			}
			if (mInfo.getHomePage() == null) {
				mTVweblink.setTextColor(Color.rgb(245, 164, 99));
			} else if(mInfo.getHomePage().length() > 0) {
				mTVweblink.setText(Html.fromHtml("<u>"+mInfo.getHomePage()+"</u>"));
			}else {
				mTVweblink.setText(R.string.preference_homePage);
			}
			if (mInfo.getNote().length() > 0) {
				mTVsignature.setText(mInfo.getNote(), TextView.BufferType.SPANNABLE);  
				Spannable str=(Spannable)mTVsignature.getText();
				mTVsignature.setText(NewFaceUtil.emotionShortCut(ContactPreferenceActivity.this, str));
			} else {
				mTVsignature.setText(R.string.preference_sign);
			}
		} else {
			mTVnickname.setText(R.string.preference_name);
			mTVweblink.setText(R.string.preference_homePage);
			mTVsignature.setText(R.string.preference_sign);
		}
	}

}
