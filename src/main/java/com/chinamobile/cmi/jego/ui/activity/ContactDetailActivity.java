/*
 * Shows a detail screen for one contact or buddy phone: it loads both from intent extras, fills
 * name, company and head image into two parallel header layouts, and switches between a normal
 * header and an invite header based on whether any of the contact's numbers counts as an RCS
 * phone. Capability results, buddy broadcasts, client status callbacks and contact-sync broadcasts
 * all lead to messages on mHandler, whose three message kinds re-run the ContactDetailInfo updates
 * and updateRecommendFunction. refreshDetailActivity is the full reload: load data, toggle the
 * header, bind views, then start a capability query. onCreate runs it, and onStart either runs it
 * again or only reloads data, depending on the modify_contact extra. Receivers and callbacks
 * registered in onCreate are undone in onDestroy, and the ability listener added in onStart is
 * removed in onStop.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityNotifyListener;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.ParamType;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.context.ClientContext;
import com.chinamobile.cmi.jego.app.file.FileTransUtils;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.ui.view.ContactDetailInfo;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.AnimationController;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Several sources (ability notifications, the ContactManager call callback, ClientManager status
 * changes and two broadcast receivers) can update the same two fields, mCurrContact and
 * mCurrBuddy, and the same views.
 */
public class ContactDetailActivity extends SkinableActivity implements AbilityNotifyListener,
		ContactManager.CallTermedCallback, View.OnClickListener, ClientManager.StatusCallBack {
	private ViewGroup vgInviteFriend;
	private View vInviteFriend;

	private ImageView mHead;
	private TextView mName;
	private TextView mCompany;
	private ImageView mHeadNotJego;
	private TextView mNameNoteJego;
	private TextView mCompanyNotJego;
	private ContactDetailInfo mEditor;
	private Button btnEditContact;
	private Button btnCancel;
	private View mContactDetailTip;
	/**
	 * Buddy phone resolved from the friendId extra; when it is non-null, initData takes one of the
	 * buddy branches, the edit button depends on the framework type, and the sync receiver ignores
	 * changes.
	 */
	private Phone mCurrBuddy;
	/**
	 * Number that picked files are sent to; setCurPhoneNumber keeps the previous value when given
	 * null.
	 */
	private String mCurrPhone;
	/**
	 * Full contact record; for a buddy with no stored contact it is built in memory and holds only
	 * the buddy phone.
	 */
	private ContactAllInfo mCurrContact;
	private BroadcastReceiver loadBudFinishReceiver;
	private NotifyDataChangedReciver dataChangedReciver;
	private AbilityManager mAbilityManager;
	private static final String TAG = "ContactDetailActivity";

	private static final int REFRESH_ALL_PHONE_VIEW = 0;// 刷新所有UI显示和功能开通情况的 消息标识
	private static final int REFRESH_ONE_PHONE_VIEW = 1;// 刷新一个号码显示UI的 消息标识
	private static final int REFRESH_ONE_PHONE_FUNCTION = 2;// 刷新功能开通情况的

	private boolean isFromIm;

	/**
	 * Number whose capability result or removal caused the latest refresh; only
	 * REFRESH_ONE_PHONE_VIEW reads it, to redraw just that row.
	 */
	private String queryOptionNum = "";

	/**
	 * Re-read from the modify_contact extra on every onStart; it selects a full refresh over a
	 * data reload and limits searchRCSECap to the new_phone_list numbers.
	 */
	private boolean isFormEdit;

	/**
	 * Stays 1 until initIntentContactData finds a contact or buddy and reads the real type from
	 * AbilityManager.
	 */
	private int rcsFrameworkType = 1;

	private AnimationController animationController = new AnimationController();

	/**
	 * Created on the main thread, so every sendEmptyMessage call here runs its view updates on the
	 * UI thread, whichever callback sent it.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The ALL and ONE cases differ only in whether queryOptionNum narrows the row update;
			// the FUNCTION case also skips the group refresh.
			case REFRESH_ALL_PHONE_VIEW:
				mEditor.updateRcsPhone(mCurrContact, isFromIm);
				mEditor.updateGroup(mCurrContact);
				updateRecommendFunction();
				break;
			case REFRESH_ONE_PHONE_VIEW:
				mEditor.updateRcsPhone(mCurrContact, queryOptionNum, isFromIm);
				mEditor.updateGroup(mCurrContact);
				updateRecommendFunction();
				break;
			case REFRESH_ONE_PHONE_FUNCTION:
				mEditor.updateRcsPhone(mCurrContact, isFromIm);
				updateRecommendFunction();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtil.d("GRP", TAG, "onCreate", "onCreate access!");
		super.onCreate(savedInstanceState);
		// The layout must be set before initViews looks up views, and initViews must run before
		// refreshDetailActivity, because initData writes to those views.
		setContentView(R.layout.def_contact_detail);
		mAbilityManager = AbilityManager.getInstance(getApplicationContext());
		initReceiver();

		ContactManager.getInstance().registerCallback(this);
		registerDataChangedReceiver();
		ClientManager.getInstance().setStatusCallBack(this);
		// Read before the first refresh because initData passes it to the editor; onPause later
		// resets it and nothing reads the extra again.
		isFromIm = getIntent().getBooleanExtra("view_from_im", false);
		initViews();

		refreshDetailActivity();
	}

	private void initIntentContactData() {
		LoggerUtil.d("GRP", TAG, "initintentData", "initintentData");

		// Both ids default to 0 when their extra is missing.
		long id = getIntent().getLongExtra("view_contact_detail_id", 0);
		this.mCurrContact = ContactAllInfo.getContactEditBeanByContactId(getContentResolver(), id);
		long friendId = getIntent().getLongExtra("friendId", 0);
		this.mCurrBuddy = ContactManager.getInstance().getPhoneByPhoneId(friendId);
		// finish only schedules closing, so refreshDetailActivity keeps running after this
		// returns, with both fields null.
		if (mCurrContact == null && mCurrBuddy == null) {
			LoggerUtil.e("GRP", TAG, "initintentData", "getContactInfo from DB null,id:" + id);
			finish();
		} else {
			// Buddy-only case: look up the contact that owns the buddy phone, and if there is
			// none, make a one-phone ContactAllInfo so later code can read phones and contact info
			// in the same way.
			if (mCurrContact == null && mCurrBuddy != null) {
				Phone phone = mCurrBuddy;
				this.mCurrContact = ContactAllInfo.getContactEditBeanByContactId(getContentResolver(),
						phone.getContactId());
				if (mCurrContact == null) {
					mCurrContact = ContactAllInfo.create();
					List<Phone> phones = new ArrayList<Phone>();
					phones.add(mCurrBuddy);
					mCurrContact.setPhones(phones);
				}

			}

			rcsFrameworkType = AbilityManager.getRcsFrameworkType();
		}
	}

	@Override
	protected void onDestroy() {
		LoggerUtil.d("GRP", TAG, "onDestroy", "onDestroy");

		// Each receiver is unregistered once and the field is cleared, so a second onDestroy pass
		// does not unregister the same receiver again.
		if (loadBudFinishReceiver != null) {
			unregisterReceiver(loadBudFinishReceiver);
			this.loadBudFinishReceiver = null;
		}
		if (mEditor != null) {
			mEditor.clearViews();
		}
		ContactManager.getInstance().unregisterCallback(this);
		// ClientManager holds a single status callback, and passing null detaches this activity
		// from it.
		ClientManager.getInstance().setStatusCallBack(null);
		if (dataChangedReciver != null) {
			unregisterReceiver(dataChangedReciver);
			dataChangedReciver = null;
		}
		super.onDestroy();
	}

	/**
	 * True when any phone number exactly equals the logged-in account string, with no normalising;
	 * getAccount is called again for every phone, and no contact gives false.
	 */
	public boolean isSelf() {
		if (mCurrContact != null) {
			List<Phone> phoneList = mCurrContact.getPhones();
			for (Phone phone : phoneList) {
				if (getAccount().equals(phone.getNumber())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 返回当前登录帐号
	 */
	public String getAccount() {
		LoggerUtil.d("GRP", TAG, "getAccount", "getAccount");
		String account = "";
		try {
			ClientContext context = ClientManager.getInstance().getCurrentContext();
			if (context == null) {
				LoggerUtil.e("GRP", TAG, "getAccount", "can't receive current account");
				return "";
			}
			ProfileInfo profileInfo = context.getProfile();
			if (profileInfo == null) {
				LoggerUtil.e("GRP", TAG, "getAccount", "can't receive current account");
				return "";
			} else {
				account = profileInfo.getAccount();
			}
		} catch (RCSException e1) {
			LoggerUtil.e("GRP", TAG, "getAccount", e1.getMessage());
			e1.printStackTrace();
		}
		return account;
	}

	/**
	 * Uses request code 9, which onActivityResult has no case for, so its result passes straight
	 * to super; the buddy extras are added only when a buddy is shown.
	 */
	private void handMenuEdit(ContactAllInfo contact, String fromString) {
		Intent intent = new Intent(this, ContactEditorActivity.class);
		intent.setAction("edit_contact_from_menu");
		intent.putExtra("contact_id", contact.getContactInfo().getId());
		if(mCurrBuddy != null){
			intent.putExtra("FROM_ACTIVITY", fromString);
			intent.putExtra("DETAIL_FRIEND_ID", mCurrBuddy.getNumber());
		}
		startActivityForResult(intent, 9);
	}

	/**
	 * Has three branches: a buddy that UIUtity judges an RCS friend, a buddy judged an RCSE
	 * friend, and no buddy. A buddy matching neither check leaves the header and editor untouched,
	 * but the title and invite listener below are still set. Only the buddy branches fall back to
	 * the buddy number when the name is empty. Company text is hidden in both header layouts when
	 * it is null or "".
	 */
	private void initData() {
		LoggerUtil.d("GRP", TAG, "initData", "initData access!");
		if (mCurrContact != null || mCurrBuddy != null) {
			if (mCurrBuddy != null) {
				if (UIUtity.isRCSFriend(mCurrBuddy, rcsFrameworkType)) {
					String disPlayName = this.mCurrContact.getContactInfo().getName();
					String company = this.mCurrContact.getContactInfo().getCompany();
					if (StringUtil.isEmpty(disPlayName)) {
						disPlayName = mCurrBuddy.getNumber();
					}
					mName.setText(disPlayName);
					mCompany.setText(company);
					mNameNoteJego.setText(disPlayName);
					mCompanyNotJego.setText(company);

					if (company == null || "".equals(company)) {
						mCompany.setVisibility(View.GONE);
						mCompanyNotJego.setVisibility(View.GONE);
					} else {
						mCompany.setVisibility(View.VISIBLE);
						mCompanyNotJego.setVisibility(View.VISIBLE);
					}

					this.mHead.setImageDrawable(UIUtity.getHeadeImage(mCurrContact.getContactInfo(), false));
					this.mHeadNotJego.setImageDrawable(UIUtity.getHeadeImage(mCurrContact.getContactInfo(), false));
					mEditor.initData(mCurrContact, mCurrBuddy, this, rcsFrameworkType);
				} else if (UIUtity.isRCSEFriend(mCurrBuddy, rcsFrameworkType)) {
					String namePhone = "";
					if (this.mCurrContact != null) {
						namePhone = this.mCurrContact.getContactInfo().getName();
					}
					if (StringUtil.isEmpty(namePhone)) {
						namePhone = mCurrBuddy.getNumber();
					}
					String company = this.mCurrContact.getContactInfo().getCompany();
					mName.setText(namePhone);
					mCompany.setText(company);
					mNameNoteJego.setText(namePhone);
					mCompanyNotJego.setText(company);

					if (company == null || "".equals(company)) {
						mCompany.setVisibility(View.GONE);
						mCompanyNotJego.setVisibility(View.GONE);
					} else {
						mCompany.setVisibility(View.VISIBLE);
						mCompanyNotJego.setVisibility(View.VISIBLE);
					}
					this.mHead.setImageDrawable(UIUtity.getHeadeImage(mCurrContact.getContactInfo(), false));
					this.mHeadNotJego.setImageDrawable(UIUtity.getHeadeImage(mCurrContact.getContactInfo(), false));
					mEditor.initData(mCurrContact, mCurrBuddy, this, rcsFrameworkType);
				}
			} else {
				String selectPhoneNum = getIntent().getStringExtra("view_phone_number");
				String displayName = this.mCurrContact.getContactInfo().getName();
				String company = this.mCurrContact.getContactInfo().getCompany();
				mName.setText(displayName);
				mCompany.setText(company);
				mNameNoteJego.setText(displayName);
				mCompanyNotJego.setText(company);
				if (company == null || "".equals(company)) {
					mCompany.setVisibility(View.GONE);
					mCompanyNotJego.setVisibility(View.GONE);
				} else {
					mCompany.setVisibility(View.VISIBLE);
					mCompanyNotJego.setVisibility(View.VISIBLE);
				}
				// Without a buddy, the editor gets the number chosen by the caller through
				// view_phone_number, plus isFromIm, in place of the buddy and framework type.
				mEditor.initData(mCurrContact, selectPhoneNum, this, isFromIm);

				if (mCurrContact != null) {
					this.mHead.setImageDrawable(UIUtity.getHeadeImage(mCurrContact.getContactInfo(), false));
					this.mHeadNotJego.setImageDrawable(UIUtity.getHeadeImage(mCurrContact.getContactInfo(), false));
				}
			}
			// The title depends on the contact alone, even when a buddy is shown.
			if (UIUtity.isRCSEFriend(mCurrContact)) {
				((TextView) findViewById(R.id.comm_title)).setText(R.string.contact_detail_friend_title);
			} else {
				((TextView) findViewById(R.id.comm_title)).setText(R.string.contact_detail_activitytitle);
			}
			// Set only when a contact or buddy was found, so a screen that is closing never gets
			// an invite click.
			vgInviteFriend.setOnClickListener(this);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LoggerUtil.d("GRP", TAG, "onActivityResult", "onActivityResult access!");
		// Only RESULT_OK results are handled here. Cases that break fall through to super, the
		// empty-data path of case 12 returns without it, and case 15 always returns without it.
		if (resultCode == RESULT_OK) {
			String videoPath;
			Uri uri;
			switch (requestCode) {
			// The file name arrives as the fileName extra and is sent to mCurrPhone with the
			// contact's info.
			case 10:
				if (data != null) {
					String filename = data.getStringExtra("fileName");
					LoggerUtil.d("GRP", TAG, "onActivityResult", "onActivityResult KEY_FILE_NAME:" + filename);
					FileTransUtils.prepareSendFile(this, mCurrContact.getContactInfo(), mCurrPhone, filename);
				}
				break;
			case 12:
				if (data != null) {
					uri = data.getData();
					// Turns the returned content URI into a filesystem path before sending.
					videoPath = UIUtity.getRealPathFromURI(this, uri);
					FileTransUtils.prepareSendFile(this, mCurrContact.getContactInfo(), mCurrPhone, videoPath);
				} else {
					return;
				}
				break;
			case 14:
				if (data != null && data.getData() != null) {
					// Stores the picked URI in imageUri, overwriting any URI set through
					// setImageUri.
					imageUri = data.getData();
					String dataType = getContentResolver().getType(imageUri);
					// Rejects a null MIME type, any type without image/ in it, and GIF images, for
					// example a type of image/gif or video/mp4.
					if (dataType == null || !dataType.contains("image/") || dataType.contains("image/gif")) {
						Toast toast = RCSToast.makeText(getApplicationContext(), R.string.type_wrong, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
						toast.show();
						try {
							// Blocks the main thread for 100 ms after showing the toast, before
							// returning.
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
							LoggerUtil.e("GRP", TAG, "onActivityResult", e.getMessage());
						}
						return;
					}
					String imagePath = getRealPathFromURI(imageUri);
					FileTransUtils.prepareSendFile(this, mCurrContact.getContactInfo(), mCurrPhone, imagePath);
				} else {
					Toast toast = RCSToast.makeText(getApplicationContext(), R.string.get_iamge_failed,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
					toast.show();
					return;
				}
				break;
			case 15:
				// Reads imageUri instead of the returned intent, so setImageUri must be called
				// before this request is launched.
				String imagePath = getRealPathFromURI(imageUri);
				if (imagePath == null || imagePath.equals("")) {
					Toast toast = RCSToast.makeText(getApplicationContext(), R.string.get_iamge_failed,
							Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
					toast.show();
				} else {
					FileTransUtils.prepareSendFile(this, mCurrContact.getContactInfo(), mCurrPhone, imagePath);
				}
				return;

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shared between setImageUri and request codes 14 and 15.
	 */
	private Uri imageUri;

	/**
	 * Queries through managedQuery, so the activity manages the cursor's lifetime, and returns the
	 * image DATA column of the first row.
	 */
	public String getRealPathFromURI(Uri contentUri) {
		LoggerUtil.d("GRP", TAG, "getRealPathFromURI", "getRealPathFromURI() Access");
		String[] proj = { MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Video.Media.DATA };
		Cursor cursor = managedQuery(contentUri, proj, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onStart() {
		super.onStart();
		this.isFormEdit = getIntent().getBooleanExtra("modify_contact", false);
		this.mAbilityManager.addNotifyListener(this);
		// The edit button is hidden while a call is in progress, and nothing in this activity
		// shows it again.
		if (CallManager.getInstance().hasCall()) {
			this.btnEditContact.setVisibility(View.GONE);
		}

		// On a first launch with modify_contact set, the full refresh runs twice, once from
		// onCreate and once here.
		if (isFormEdit) {
			refreshDetailActivity();
		} else {
			initIntentContactData();
			// Without edit mode only the data is reloaded, and the FUNCTION message redraws phone
			// rows and the header from it.
			this.mHandler.sendEmptyMessage(REFRESH_ONE_PHONE_FUNCTION);
		}

		// The tip fades in on every start until a tap on it stores the flag in
		// ConfigurationManager.
		if (!ConfigurationManager.getInstance().getContactDetailTip()) {
			animationController.fadeIn(mContactDetailTip, 200, 200);
		} else {
			mContactDetailTip.setVisibility(View.GONE);
		}
	}

	private void initViews() {
		LoggerUtil.d("GRP", TAG, "initViews", "initViews!");

		vInviteFriend = findViewById(R.id.invite_user);
		vgInviteFriend = (ViewGroup) findViewById(R.id.rl_invite_user);
		mHead = (ImageView) findViewById(R.id.contact_detail_head);
		mName = (TextView) findViewById(R.id.contact_rcs_name);
		mCompany = (TextView) findViewById(R.id.contact_rcs_company);
		
		mHeadNotJego = (ImageView) findViewById(R.id.contact_detail_head_not_jego);
		mNameNoteJego = (TextView) findViewById(R.id.contact_rcs_name_not_jego);
		mCompanyNotJego = (TextView) findViewById(R.id.contact_rcs_company_not_jego);
		
		mEditor = (ContactDetailInfo) findViewById(R.id.contact_detail_editor);
		btnEditContact = (Button) findViewById(R.id.edit_contact);
		btnCancel = (Button) findViewById(R.id.back_contact);
		btnEditContact.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		mHead.setOnClickListener(this);
		mHeadNotJego.setOnClickListener(this);

		mContactDetailTip = findViewById(R.id.contact_detail_tip);
		mContactDetailTip.setOnClickListener(this);
	}

	/**
	 * Runs only for framework types 1 and 2. In edit mode it queries only the numbers from
	 * new_phone_list, each wrapped in a new Phone that holds just the number, and with no new
	 * numbers it skips the query. Otherwise it queries every phone of the contact.
	 */
	private void searchRCSECap() {
		if (1 == this.rcsFrameworkType
				|| 2 == this.rcsFrameworkType) {
			List<Phone> phones = new ArrayList<Phone>();

			LoggerUtil.d("GRP", TAG, "searchRCSECap", "isFormEdit value is : " + isFormEdit);
			if (isFormEdit) {
				List<String> newPhones = getIntent().getStringArrayListExtra("new_phone_list");
				if (null == newPhones || newPhones.isEmpty()) {
					return;
				}
				for (String number : newPhones) {
					Phone phone = new Phone();
					phone.setNumber(number);
					phones.add(phone);
				}

			} else {
				if (mCurrContact != null) {
					phones.addAll(mCurrContact.getPhones());
				}
			}

			AbilityManager.getInstance(this).capQueryInContactDetail(phones);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// After this, capability results are no longer delivered to this activity until onStart
		// adds it again.
		this.mAbilityManager.removeNotifyListner(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	public void setCurPhoneNumber(String phonenumber) {
		if (phonenumber != null) {
			mCurrPhone = phonenumber;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Cleared so that refreshes after the screen is paused no longer treat it as opened from
		// IM.
		isFromIm = false;
	}

	@Override
	public void onstartSearchFinish(Map<String, Long> phoneCapMap) {
		LoggerUtil.d("GRP", TAG, "onstartSearchFinish", "onstartSearchFinish " + "mCurrContact:" + mCurrContact);
		if (mCurrContact != null) {
			List<Phone> phones = mCurrContact.getPhones();
			for (Phone phone : phones) {
				String tempNum = phone.getRCSNumber();
				if (phoneCapMap.keySet().contains(tempNum)) {
					queryOptionNum = tempNum;
					updateDateAfterSearchFinish();
					mHandler.sendEmptyMessage(REFRESH_ALL_PHONE_VIEW);
					break;
				}
			}
		}
	}

	/**
	 * Reloads the contact by id and the buddy by phone id, keeping the old object whenever the
	 * reload returns null. Every caller checks mCurrContact for null first, because its id is read
	 * unconditionally here.
	 */
	private void updateDateAfterSearchFinish() {
		LoggerUtil.d("GRP", TAG, "updateDateAfterSearchFinish", "mCurrContact:" + mCurrContact + " "
						+ "mCurrBuddy:" + mCurrBuddy);
		ContactAllInfo contact = ContactAllInfo.getContactEditBeanByContactId(getContentResolver(), mCurrContact
				.getContactInfo().getId());
		if (contact != null) {
			mCurrContact = contact;
		}

		if (mCurrBuddy != null) {
			Phone phone = mCurrBuddy;
			phone = ContactManager.getInstance().getPhoneByPhoneId(phone.getId());
			if (phone != null) {
				mCurrBuddy = phone;
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// The new intent replaces the current one only when IntentDataBinder holds contact data;
		// otherwise later onStart calls keep reading the old extras.
		if (IntentDataBinder.getInstance().getContactData() != null) {
			setIntent(intent);
		}
	}

	private void initReceiver() {
		LoggerUtil.d("GRP", TAG, "initReceiver", "initReceiver");

		// A load finish sends a full refresh. A removal parses the number from the RemoveBuddy
		// URI. An icon change reloads data, sets both head images at once, then sends a full
		// refresh.
		loadBudFinishReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				LoggerUtil.d("GRP", TAG, "onReceive", "String action:" + action);
				if (action.equals("com.chinamobile.cmi.jego.load_buddy_finish")) {
					ContactDetailActivity.this.mHandler.sendEmptyMessage(REFRESH_ALL_PHONE_VIEW);
				} else if (action.equals("com.chinamobile.cmi.jego.remove_buddy_finish")) {
					String buddyUri = (String) intent
							.getSerializableExtra("RemoveBuddy");
					String buddyNumber = URIHelper.parseUriPhoneNumber(buddyUri);
					removeContactBuddy(buddyNumber);
				} else if (action.equals("com.chinamobile.cmi.jego.add_buddy_finish")) {
					// nothing to refresh when a buddy is added
				} else if (action.equals("com.chinamobile.cmi.jego.change_buddy_finish")) {
					// nothing to refresh when a buddy is changed
				} else if (action.equals("com.chinamobile.cmi.jego.icon_change")) {
					if (mCurrContact != null) {
						String buddyUri = (String) intent
								.getSerializableExtra("BuddyIconChange");
						String buddyNumber = URIHelper.parseUriPhoneNumber(buddyUri);

						List<Phone> phones = mCurrContact.getPhones();
						for (Phone phone : phones) {
							String tempNum = phone.getRCSNumber();
							Log.d(TAG, "onstartSearchFinish " + "tempNum :" + tempNum);
							// Matched against getRCSNumber, while removals are matched against
							// ValidateUtil.getNumberStandard of the raw number.
							if (buddyNumber.equals(tempNum)) {
								updateDateAfterSearchFinish();
								mHead.setImageDrawable(UIUtity.getHeadeImage(mCurrContact.getContactInfo(), false));
								mHeadNotJego.setImageDrawable(UIUtity.getHeadeImage(mCurrContact.getContactInfo(), false));
								mHandler.sendEmptyMessage(REFRESH_ALL_PHONE_VIEW);
								break;
							}
						}
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.chinamobile.cmi.jego.load_buddy_finish");
		filter.addAction("com.chinamobile.cmi.jego.remove_buddy_finish");
		filter.addAction("com.chinamobile.cmi.jego.add_buddy_finish");
		filter.addAction("com.chinamobile.cmi.jego.icon_change");
		filter.addAction("com.chinamobile.cmi.jego.change_buddy_finish");

		if (loadBudFinishReceiver != null) {
			// The permission argument means only senders that hold
			// Const.PERMISSION_INTERNAL_BROADCAST reach this receiver.
			registerReceiver(loadBudFinishReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
		}
	}

	private void removeContactBuddy(String buddyNum) {
		LoggerUtil.d("GRP", TAG, "removeContactBuddy", "removeContactBuddy");
		if (null == mCurrContact || null == buddyNum) {
			return;
		}
		if (mCurrContact != null) {
			List<Phone> phones = mCurrContact.getPhones();
			for (Phone phone : phones) {
				String tempNum = ValidateUtil.getNumberStandard(phone.getNumber());
				LoggerUtil.d("GRP", TAG, "removeContactBuddy", "onstartSearchFinish " + "tempNum :" + tempNum);
				// A match reloads data and sends REFRESH_ONE_PHONE_VIEW, so only the removed
				// number's row is redrawn; later phones are not checked.
				if (buddyNum.equals(tempNum)) {
					queryOptionNum = buddyNum;
					updateDateAfterSearchFinish();
					mHandler.sendEmptyMessage(REFRESH_ONE_PHONE_VIEW);
					break;
				}
			}
		}
	}

	public void setImageUri(Uri imageUri) {
		LoggerUtil.d("GRP", TAG, "setImageUri", "setImageUri:" + imageUri);
		// Request code 15 reads this value when its result arrives.
		this.imageUri = imageUri;
	}

	@Override
	public void callTermed() {

	}

	/**
	 * 注册监听广播
	 */
	private void registerDataChangedReceiver() {
		LoggerUtil.e("GRP", TAG, "registerDataChangedReceiver", "registerDataChangedReceiver");
		this.dataChangedReciver = new NotifyDataChangedReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.huawei.refresh_data");
		// Registered with the same internal permission as the buddy receiver;
		// NotifyDataChangedReciver handles the action.
		registerReceiver(this.dataChangedReciver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
	}

	/**
	 * Returns at most one number: the first phone that counts as RCS for the framework type. Type
	 * 0 accepts isRcsUser or isRcsFriend, type 1 accepts getIsRcseFriend, and any other type gives
	 * an empty list. Callers only check its size.
	 */
	private List<String> getRCSPhone() {
		List<String> addRcsPhones = new ArrayList<String>();
		if (mCurrContact != null) {
			List<Phone> allPhones = mCurrContact.getPhones();
			for (int i = 0; i < allPhones.size(); i++) {
				String phoneNumber = allPhones.get(i).getNumber();
				if(rcsFrameworkType == 0){
	            	if(allPhones.get(i).isRcsUser()
	                		|| allPhones.get(i).isRcsFriend()){
	            		addRcsPhones.add(phoneNumber);
	                    return addRcsPhones;
	            	}
	            } else if(rcsFrameworkType == 1){
	            if(allPhones.get(i).getIsRcseFriend()){
                	addRcsPhones.add(phoneNumber);
                	return addRcsPhones;
                }
	        }
			}
		}
		return addRcsPhones;
	}

	/**
	 * With a buddy it returns only the buddy number; otherwise it returns every contact number
	 * whose phone is not isRcsRealFriend.
	 */
	private List<String> getNoRCSList() {
		List<String> addRcsPhones = new ArrayList<String>();
		if (mCurrBuddy != null) {
			addRcsPhones.add(mCurrBuddy.getNumber());

		} else if (mCurrContact != null) {
			List<Phone> allPhones = mCurrContact.getPhones();
			for (int i = 0; i < allPhones.size(); i++) {
				String phoneNumber = allPhones.get(i).getNumber();
				if (!allPhones.get(i).isRcsRealFriend()) {
					addRcsPhones.add(phoneNumber);
				}
			}
		}
		return addRcsPhones;
	}

	/**
	 * The invite header appears only when there is no call, capability-discovery message type is
	 * on, the contact has at least one phone, and getRCSPhone is empty. Example: with type 1 and
	 * two phones, neither an RCSE friend, the invite header shows. Discovery mode with no contact
	 * leaves visibility unchanged, and every other case shows the normal header.
	 */
	private void updateRecommendFunction() {
		if (!CallManager.getInstance().hasCall()) {
			if (ConfigurationManager.getInstance().isCapDiscoveryMessageType()) {
				if (null != mCurrContact) {
					if (getRCSPhone().size() == 0 && null != mCurrContact.getPhones()
							&& mCurrContact.getPhones().size() > 0) {
						findViewById(R.id.contact_detail_title_not_jego).setVisibility(View.VISIBLE);
						findViewById(R.id.contact_detail_title).setVisibility(View.GONE);
						vInviteFriend.setVisibility(View.VISIBLE);
						vgInviteFriend.setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.contact_detail_title_not_jego).setVisibility(View.GONE);
						findViewById(R.id.contact_detail_title).setVisibility(View.VISIBLE);
						vInviteFriend.setVisibility(View.GONE);
						vgInviteFriend.setVisibility(View.GONE);
					}
				}
			} else {
				findViewById(R.id.contact_detail_title_not_jego).setVisibility(View.GONE);
				findViewById(R.id.contact_detail_title).setVisibility(View.VISIBLE);
				vInviteFriend.setVisibility(View.GONE);
				vgInviteFriend.setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.contact_detail_title_not_jego).setVisibility(View.GONE);
			findViewById(R.id.contact_detail_title).setVisibility(View.VISIBLE);
			vInviteFriend.setVisibility(View.GONE);
			vgInviteFriend.setVisibility(View.GONE);
		}
	}

	/**
	 * 刷新详情界面展示信息
	 */
	private void refreshDetailActivity() {
		LoggerUtil.d("GRP", TAG, "onStart", "onStart");
		// Data must be loaded before the header toggle and view binding read it, and the
		// capability query runs last so its results update views that are already bound.
		initIntentContactData();
		updateRecommendFunction();
		initData();

		searchRCSECap();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_contact:
			finish();
			break;
		case R.id.edit_contact:
			if (mCurrBuddy == null) {
				handMenuEdit(mCurrContact, "FROM_BUDDY_DETAIL");
			} else {
				// A local copy, re-read from AbilityManager, hides the field. With a buddy only
				// type 1 opens the editor, yet the analytics event is sent in every case.
				int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
				switch (rcsFrameworkType) {
				case 1:
					if (mCurrContact != null) {
						handMenuEdit(mCurrContact, "FROM_BUDDY_DETAIL");
					}
					break;

				default:
					break;
				}
			}
			AnalysisManager.getInstance().sendAnalysisEvent("contactdetails",
					"btn_contactdetails_edit");
			break;
		case R.id.rl_invite_user:
			Intent intent = new Intent();
			intent.setClass(this, SettingTellFriendActivity.class);
			// Passes the contact id to the tell-a-friend screen, flagged as coming from this
			// detail view.
			intent.putExtra("contact_id", mCurrContact.getContactInfo().getId());
			intent.putExtra("is_from_detail", true);
			startActivity(intent);
			break;
		case R.id.contact_detail_tip:
			animationController.fadeOut(mContactDetailTip, 200, 200);
			// Stores the dismissed flag so that later onStart calls hide the tip instead of fading
			// it in.
			ConfigurationManager.getInstance().setContactDetailTip(true);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void statusOffline() {
		// Status changes redraw phone rows and the header without refreshing groups.
		mHandler.sendEmptyMessage(REFRESH_ONE_PHONE_FUNCTION);
	}

	@Override
	public void statusRestore() {
		mHandler.sendEmptyMessage(REFRESH_ONE_PHONE_FUNCTION);
	}

	@Override
	public void statusParamChanged(ParamType param) {
		switch (param) {
		case RCS_MODULE:
			// Of the ParamType values, only RCS_MODULE causes a refresh.
			mHandler.sendEmptyMessage(REFRESH_ONE_PHONE_FUNCTION);
			break;
        default:
            break;
		}
	}
	
	/**
	 * 更新联系人广播接收器
	 */
	class NotifyDataChangedReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.huawei.refresh_data")) {
				// Only a screen showing a stored contact without a buddy reacts. A sync id in the
				// delete list closes the screen, and one in the modify list runs a full refresh.
				if (null != mCurrContact && null == mCurrBuddy) {
					List<Long> deleteList = AndroidContactSyncManager.getInstance().getDeleteList();
					List<Long> modifyList = AndroidContactSyncManager.getInstance().getModifyList();
					if (null != deleteList
							&& deleteList.contains(mCurrContact.getContactInfo().getSyncid())) {
						// 当前联系人已被删除
						finish();
					} else if (null != modifyList
							&& modifyList.contains(mCurrContact.getContactInfo().getSyncid())) {
						// 更新当前联系人
						refreshDetailActivity();
					}
					// Both lists are cleared whether or not they matched, so a later broadcast
					// sees only lists set after this one.
					AndroidContactSyncManager.getInstance().setDeleteList(null);
					AndroidContactSyncManager.getInstance().setModifyList(null);
				}
			}
		}
	}
}
