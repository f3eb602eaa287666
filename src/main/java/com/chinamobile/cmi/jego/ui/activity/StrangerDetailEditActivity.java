/*
 * Shows a detail screen for a phone number that is not a saved contact, and lets the user save it
 * as a new contact or add it to an existing one. onCreate wires the two buttons and registers a
 * ContactManager callback and a broadcast receiver. Each onStart re-reads the launching intent
 * into mCurrAllContact, fills the header and the ContactDetailInfo editor, picks the first
 * queryable number as mCurrPhone and asks AbilityManager to look up capabilities. Results from
 * file, video and image pickers return through onActivityResult and go to FileTransUtils with the
 * current contact and mCurrPhone. onDestroy undoes the registrations made in onCreate.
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
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.file.FileTransUtils;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.ui.view.ContactDetailInfo;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements CallTermedCallback so that callTermed can rerun initData while registered, and
 * OnClickListener for the two add buttons wired in onCreate.
 */
public class StrangerDetailEditActivity extends SkinableActivity implements
ContactManager.CallTermedCallback, View.OnClickListener {

    private ImageView mHead;

    private ImageView mHeadBorder;

    private TextView mName;

    private TextView mNickName;

    /**
     * Looked up in initReference, so it stays null until the first onStart; onDestroy checks for
     * that.
     */
    private ContactDetailInfo mEditor;

    private AbilityManager mAbilityManager;

    /**
     * Read from the "key_im_member_detail" extra in initStart. When true, initData takes the
     * number of the first entry in "key_participant_array" and passes it to the editor as the
     * selected number.
     */
    private boolean isShowIMMembersDetail = false;

    private boolean isModifyContact = false;

    /**
     * Number whose row alone is rebuilt when a REFRESH_ONE_PHONE_VIEW message arrives.
     */
    private String queryOptionNum = "";

    /**
     * A no-argument Handler binds to the Looper of the thread that creates it, here the thread
     * constructing the activity. Both cases redraw the status icon and the editor's group section.
     * They differ only in whether every phone row is rebuilt or just the row for queryOptionNum.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REFRESH_ALL_PHONE_VIEW:
                setFriendStatusAndSign();
                mEditor.updateRcsPhone(mCurrAllContact, false);
                mEditor.updateGroup(mCurrAllContact);
                break;
            case REFRESH_ONE_PHONE_VIEW:
                setFriendStatusAndSign();
                mEditor.updateRcsPhone(mCurrAllContact, queryOptionNum, false);
                mEditor.updateGroup(mCurrAllContact);
                break;
            default:
                break;
            }
        }
    };

    private static final String TAG = "StrangerDetailEditActivity";

    /**
     * Contact being shown. It is rebuilt from the intent on every onStart and may be replaced in
     * initData by the service contact, so it can differ from what the intent carried.
     */
    private ContactAllInfo mCurrAllContact;

    /**
     * When non-null, this entry takes precedence in initStart and enables the status icon in
     * setFriendStatusAndSign.
     */
    private Phone mCurrBuddy;

    /**
     * Target number for the add buttons and for file sends. initStart sets it to the first entry
     * of mPhonelist; setCurPhoneNumber and excuteOperatorWithType overwrite it only with a
     * non-null number.
     */
    private String mCurrPhone;

    /**
     * Numbers sent for capability lookup; rebuilt from scratch in initStart.
     */
    List<String> mPhonelist;

    private static final int REFRESH_ALL_PHONE_VIEW = 0;
    private static final int REFRESH_ONE_PHONE_VIEW = 1;

    /**
     * Kept across activity recreation through onSaveInstanceState and onCreate, so request 15 can
     * still resolve it after a restart.
     */
    private Uri imageUri;

	/**
	 * Held so onDestroy can unregister it; it is nulled after unregistering so the null check
	 * there skips a repeat.
	 */
	private NotifyDataChangedReciver dataChangedReciver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerUtil.d("GRP", TAG, "onCreate",
                "onCreate access!");
        super.onCreate(savedInstanceState);
        // A recreated activity restores the URI it saved in onSaveInstanceState. On first launch
        // the bundle is null and imageUri stays null.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("image_uri");
        }
        setContentView(R.layout.stranger_detail_edit);

		findViewById(R.id.add_contact).setOnClickListener(this);
		findViewById(R.id.addto_exist_contact).setOnClickListener(this);
        mAbilityManager = AbilityManager.getInstance(this.getApplicationContext());
        // Paired with unregisterCallback in onDestroy.
        ContactManager.getInstance().registerCallback(this);
		// Paired with unregisterReceiver in onDestroy.
		registerDataChangedReceiver();
    }

    private void initIntentData() {
		// The "view_stranger_detail_phone" extra must be a Phone. A missing extra or any other
		// type leaves mCurrAllContact as it was.
		Serializable obj = this.getIntent().getSerializableExtra("view_stranger_detail_phone");
		if (null != obj && obj instanceof Phone){
			Phone phone = (Phone)obj;
			mCurrAllContact  = ContactAllInfo.create();
			ArrayList<Phone> phones  = new ArrayList<Phone>();
			phones.add(phone);
			mCurrAllContact.setPhones(phones);
			// With no saved contact behind it, the number doubles as the first name and the
			// nickname of the new contact.
			mCurrAllContact.getContactInfo().setFirstName(phone.getNumber());
			mCurrAllContact.getContactInfo().setNickName(phone.getNumber());
		}
        getIntent().getIntExtra("friendType",-1);
        isModifyContact = getIntent().getBooleanExtra("modify_contact", false);
        // Having neither a contact nor a buddy means there is nothing to show. finish() only
        // schedules the close, so onStart still goes on into initStart, which reaches its own
        // finish branch.
        if (mCurrAllContact == null && mCurrBuddy == null) {   
            finish();
        } else if(mCurrAllContact == null && mCurrBuddy != null) {
            Phone phone = mCurrBuddy;
            mCurrAllContact = ContactAllInfo.getContactEditBeanByContactId(
                    this.getContentResolver(), phone.getContactId());
        }
    }

    @Override
    protected void onDestroy() {
        // The editor is set only after initReference has run, so a destroy that happens before the
        // first onStart finds it null.
        if (mEditor != null) {
            mEditor.clearViews();
        }
        ContactManager.getInstance().unregisterCallback(this);
		if(null != dataChangedReciver){
			unregisterReceiver(dataChangedReciver);
			dataChangedReciver = null;
		}
        super.onDestroy();
    }

    /**
     * 设置状态和签名
     */
    private void setFriendStatusAndSign() {
        LoggerUtil.d("GRP", TAG, "setFriendStatusAndSign",
                "setFriendStatusAndSign");
        // The "Previous" extra names the launching screen. The icon is touched only when this
        // extra equals "Friends".
        String previous = (String) this.getIntent().getSerializableExtra(
                "Previous");

        if (mCurrBuddy != null && "Friends".equals(previous)) {
            ImageView status = (ImageView) findViewById(R.id.rcs_status);
            // RCS 好友
            Phone phone = mCurrBuddy;
            // Friends get the image that UIUtity maps from their status. Everyone else gets
            // resource 0, which clears the background.
            if (phone.getIsRcseFriend()) {
            	int resid = UIUtity.getRCSStatusImage(phone.getStatus(), false);
            	status.setBackgroundResource(resid);
            } else {
                // 系统联系人
                status.setBackgroundResource(0);
            }
        }
    }

    /**
     * Must run before initData, which writes into these views without null checks.
     */
    private void initReference() {
        mHead = (ImageView) findViewById(R.id.contact_detail_head);
        mHeadBorder = (ImageView) findViewById(R.id.contact_detail_head_border);
        mName = (TextView) findViewById(R.id.contact_rcs_name);
        mNickName = (TextView) findViewById(R.id.contact_rcs_nickname);
        // Get the object of the Editor
        mEditor = (ContactDetailInfo) findViewById(R.id.stranger_detail_editor);
        setFriendStatusAndSign();
    }

    private void initData() {
        LoggerUtil.d("GRP", TAG, "initData", "initData access!");

        // 获取IM群组成员信息
        String selectPhoneNum = "";
        // Only the first participant is used. A missing array leaves selectPhoneNum as the empty
        // string.
        if (isShowIMMembersDetail) {
            Parcelable[] parcel = getIntent().getParcelableArrayExtra(
                    "key_participant_array");
            if (parcel != null) {
                ParticipantInfo participant = (ParticipantInfo) parcel[0];
                selectPhoneNum = URIHelper.parseUriPhoneNumber(participant
                        .getURI());
            }
        }

        if (mCurrAllContact != null || mCurrBuddy != null) {
            boolean isRcsServiceNumber = false;
            String displayName = ""; // 用于标识要显示的联系人名称，因为可能是普通联系人

            // 获取联系人全息信息
            if (mCurrAllContact != null) {
                displayName = mCurrAllContact.getContactInfo().getName();
                List<Phone> ricophones = mCurrAllContact.getPhones();
                // The service-number check applies only to a contact with exactly one phone. For
                // example, a contact with two phones, one of which matches, is still shown as a
                // normal contact.
                if (ricophones != null && ricophones.size() == 1) {
                    String number = ricophones.get(0).getNumber();
                    String ricoNumber = ""
                            + ConfigurationManager.getInstance()
                            .getRicoNumber();
                    // The configured number is made into text by concatenation, so the check is a
                    // plain string match against the phone's number.
                    if (number.equals(ricoNumber)) {
                        isRcsServiceNumber = true;
                    }
                }
            }

            // 欧拉服务号
            if (isRcsServiceNumber) {
                // For the service number, the name comes from resources, and the contact is
                // replaced by a new one that wraps the configured service info.
                displayName = getString(R.string.rico_service);
                ContactInfo serviceInfo = ConfigurationManager.getInstance()
                        .getRicoService();
                // Without configured service info the method returns here, before the name,
                // editor, head image and title are set.
                if(serviceInfo == null) {
                    return;
                }
                mCurrAllContact = ContactAllInfo.create();
                mCurrAllContact.setContactInfo(serviceInfo);
            }

            mName.setText(displayName);
            mEditor.initData(mCurrAllContact, selectPhoneNum, this, false);

            if (mCurrAllContact != null) {
                mHead.setImageDrawable(UIUtity.getHeadeImage(
                        mCurrAllContact.getContactInfo(), false));
                // Blacked contacts get the blacklist border drawn over the head image.
                if (mCurrAllContact.getContactInfo().isBlacked()) {
                    mHeadBorder
                    .setImageDrawable(getResources()
                            .getDrawable(
                                    R.drawable.blue_contact_detail_blacklist));
                }
            }
            

            TextView title = (TextView) findViewById(R.id.comm_title);
            title.setText(R.string.contact_detail_activitytitle);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Uri uri;
        String selectedVideoPath;
        // A cancelled or failed result skips every branch and only reaches super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            // Request 10 sends the file named in the "fileName" extra to mCurrPhone on behalf of
            // the current contact.
            case 10: 
                if(null != data) {
                    FileTransUtils.prepareSendFile(this, mCurrAllContact.getContactInfo(), mCurrPhone, data.getStringExtra("fileName"));
                }
                break;
            // Request 12 resolves the returned content URI to a file path with UIUtity before
            // sending. A null result returns early, which skips super.
            case 12: 
                if (null != data) {
                    uri = data.getData();
                    selectedVideoPath = UIUtity.getRealPathFromURI(this, uri);
                    FileTransUtils.prepareSendFile(this, mCurrAllContact.getContactInfo(), mCurrPhone, selectedVideoPath);                    
                } else {
                    return;
                }
                break;
            // Request 14 stores the picked URI in imageUri and checks the MIME type that the
            // content resolver reports before sending.
            case 14: 
            	if(data.getData() != null) {
	                imageUri = data.getData();
	                //无论从哪里获得的图片,都要根据类型过滤
	                String dataType = getContentResolver().getType(imageUri); 
	                // For example, "image/jpeg" passes, while "image/gif", "video/mp4" and a null
	                // type are rejected with a toast.
	                if(dataType != null && dataType.contains("image/") && !dataType.contains("image/gif")) {
	                    String selectedImagePath = getRealPathFromURI(imageUri);
	                    // A URI with no path behind it leaves nothing to send, so the user gets a
	                    // toast instead.
	                    if(selectedImagePath == null) {
	                        Toast.makeText(this.getApplicationContext(),
	                                getString(R.string.get_iamge_failed), Toast.LENGTH_SHORT)
	                                .show();
	                        return;
	                    }
	                    FileTransUtils.prepareSendFile(this, mCurrAllContact.getContactInfo(), mCurrPhone, selectedImagePath);
	                } else {
	                    Toast.makeText(this.getApplicationContext(),
	                            getString(R.string.type_wrong), Toast.LENGTH_LONG)
	                            .show();
	                    // Pauses the calling thread for 100 ms before returning; an interruption
	                    // is only logged.
	                    try {
	                        Thread.sleep(100);                
	                    } catch (InterruptedException e) {
	                        e.printStackTrace();
	                        LoggerUtil.e("GRP", TAG, "onActivityResult",
	                                e.getMessage());
	                    }
	                    return;
	                }
            	}else{
            		 Toast.makeText(this.getApplicationContext(),
 	                        getString(R.string.get_iamge_failed), Toast.LENGTH_SHORT)
 	                        .show();
            		 return;
            	}
                break;
            // Request 15 reads the image from the stored imageUri instead of from data, which is
            // why imageUri survives recreation. Every path through this case returns, so super is
            // never called for it.
            case 15: 
                String selectedImagePath = getRealPathFromURI(imageUri);
                if(selectedImagePath == null || selectedImagePath.equals("")){
                    Toast.makeText(this.getApplicationContext(),
                            getString(R.string.get_iamge_failed), Toast.LENGTH_SHORT)
	                        .show();
                    return;
                } else {
                    FileTransUtils.prepareSendFile(this, mCurrAllContact.getContactInfo(), mCurrPhone, selectedImagePath);
                    return;
                }
            default: break;
            }

        }

        // Reached for non-OK results, for unlisted request codes, and for the non-returning paths
        // of requests 10, 12 and 14.
        super.onActivityResult(requestCode, resultCode, data);
    }

    public String getRealPathFromURI(Uri contentUri) {
        // Reads the MediaStore DATA column of the first row, which holds the file system path of
        // the media item.
        String[] proj = {MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor
                .getColumnIndex(MediaStore.Images.Media.DATA);
        // A missing column and an empty cursor both give null, which callers treat as failure.
        // managedQuery leaves the cursor's lifecycle to the activity, so it is not closed here.
        if (column_index < 0 || !cursor.moveToFirst()) {
            return null;
        }
        return cursor.getString(column_index);
    }

    /**
     * 获取启动IM详单Activity的Intent
     * 
     * @param contactInfo
     *            联系人
     * @return Intent
     */
    public Intent getStartMessageActivityIntent(ContactInfo contactInfo,int type,String number) {
        LoggerUtil.d("GRP", TAG, "getStartMessageActivityIntent",
                "getStartMessageActivityIntent access!");
        // Builds the intent but does not start it; the caller decides when to launch
        // MessageActivity. "im_from_where" is always 0.
        Intent imIntent = new Intent(this, MessageActivity.class);
        imIntent.putExtra("key_operator_type", type);
        imIntent.putExtra("key_content_info", contactInfo);
        imIntent.putExtra("key_operator_phone", number);
        imIntent.putExtra("im_from_where", 0);
        return imIntent;
    }

    @Override
    protected void onStart() {
        LoggerUtil.d("GRP", TAG, "onStart", "onStart");
        super.onStart();
        // The intent is re-read on every start. A new intent adopted in onNewIntent, or a return
        // from another screen, therefore rebuilds the whole view from the current intent.
        initIntentData();
        initStart();
    }

    private void updateRCSEAbility() {
        updateRCSEAbility(mPhonelist);
    }
    
    private void initStart() {
        LoggerUtil.d("GRP", TAG, "initStart", "initStart");
        isShowIMMembersDetail = getIntent().getBooleanExtra(
                "key_im_member_detail", false);
        // A buddy takes precedence, and only its single number is queried.
        if (mCurrBuddy != null) {
            initReference();
            initData();
            mPhonelist = new ArrayList<String>();
            Phone phone = mCurrBuddy;
            mPhonelist.add(phone.getNumber());
            updateRCSEAbility();
            
        } else if (mCurrAllContact != null) {
            initReference();
            initData();
            List<Phone> phones = mCurrAllContact.getPhones();
            mPhonelist = new ArrayList<String>();
            
            // 过滤Rico号码，不需要进行能力查询
            String ricoNumber = ConfigurationManager.getInstance()
                    .getRicoNumber();

            if (phones != null && phones.size() > 0) {
                for (Phone phone : phones) {

                    if (phone != null) {
                        String num = phone.getRCSNumber();
                        // The filter compares the RCS form of each number but adds the plain
                        // number. Phones with a null RCS number, or whose RCS number equals the
                        // configured service number, are left out. For example, phones A, B and S,
                        // where S is the service number, give mPhonelist [A, B].
                        if (num != null && !num.equals(ricoNumber)) {
                            mPhonelist.add(phone.getNumber());
                        }
                    }

                }
            }
            updateRCSEAbility();
        } else {
            finish();
        } 
        
        // The first queried number becomes the default target. An empty list leaves mCurrPhone
        // unchanged.
        if(mPhonelist != null && mPhonelist.size()>=1){
        	mCurrPhone = mPhonelist.get(0);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    public boolean excuteOperatorWithType(String phonenumber, ContactInfo info,
            int operatorType) {
    	// A null number keeps the previous mCurrPhone but is still passed on to UIUtity.
    	if(phonenumber!=null){
    		mCurrPhone = phonenumber;
    	}
        UIUtity.excuteOperatorWithType(phonenumber, info, operatorType, this);
        // Always returns false, whatever the operation did.
        return false;
    }

    public void setCurPhoneNumber(String phonenumber) {
    	if(phonenumber!=null){
    		mCurrPhone = phonenumber;
    	}
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void updateDateAfterSearchFinish() {
        LoggerUtil.d("GRP", TAG, "updateDateAfterSearchFinish",
                "mCurrContact:" + mCurrAllContact + " mCurrBuddy:" + mCurrBuddy);
        // Requires mCurrAllContact to be set, since its contact id is read directly. If the reload
        // fails, the current contact is kept.
        ContactAllInfo contactAll = ContactAllInfo
                .getContactEditBeanByContactId(this.getContentResolver(),
                		mCurrAllContact.getContactInfo().getId());
        if (contactAll != null) {
            mCurrAllContact = contactAll;
        }

        // The instanceof test also serves as a null check, so without a buddy nothing is
        // refetched.
        if (mCurrBuddy instanceof Phone) {
            Phone phone = mCurrBuddy;
            phone = ContactManager.getInstance().getPhoneByPhoneId(
                    phone.getId());
            if (phone != null) {
                mCurrBuddy = phone;
            }
        }
        LoggerUtil.d("GRP", TAG, "updateDateAfterSearchFinish",
                "mCurrContact:" + mCurrAllContact + " mCurrBuddy:" + mCurrBuddy);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // singleTop 启动模式才能收到 onNewIntent 回调接口
        if (IntentDataBinder.getInstance().getContactData() != null) {
            setIntent(intent);
        }
    }

    /**
     * Update the capabilites of the RCSE contact.
     *
     * @param phoneNumbers
     *            The phone numbers to query
     */
    private void updateRCSEAbility(List<String> phoneNumbers) {
        int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
        LoggerUtil.d("GRP", TAG, "updateRCSEAbility",
                "int rcsFrameworkType:" + rcsFrameworkType);
        // Framework type 0 only logs, and any value other than 0, 1 or 2 does nothing.
        switch (rcsFrameworkType) {
        case 0:
            LoggerUtil.d("GRP", TAG, "updateRCSEAbility",
                    "isRCSFramwork");
            break;
        // Type 1 queries every given number, filtered only by doSearchAblility.
        case 1:
            LoggerUtil.d("GRP", TAG, "updateRCSEAbility",
                    "isRCSEFramwork");
            doSearchAblility(phoneNumbers);
            break;
        case 2:
            //富通信平台-能力中心开关
            boolean isHaveRcsAbilityModule = AbilityManager
                    .isHaveRcsModuleService(Const.RCS_PRESENCE_MODULE);

            //如果有富通信能力中心则走如下流程
            if (isHaveRcsAbilityModule) {
                // A null or empty list ends the method before any subscription or search.
                if (phoneNumbers == null || phoneNumbers.isEmpty()) {
                    return;
                }
                List<String> templist = new ArrayList<String>();
                // Example: for [A, a friend; B, with stored ability 5 and an unblocked contact; C,
                // with ability 0], B is added as a buddy and [B, C] is searched.
                for (String phoneNum : phoneNumbers) {
                    //如果联系人不是好友则需要进行查询RCSE能力
                    if (BuddyManager.getInstance().isRCSFriendNumber(phoneNum)) {
                        LoggerUtil.d("GRP", TAG,
                                "updateRCSEAbility", "phoneNum is friend!");
                        continue;
                    }

                    long tempAbility = ContactManager.getInstance()
                            .getRCSAbilityByPhoneNumber(
                            		phoneNum);

                    ContactInfo info = ContactManager.getInstance()
                            .getContactByPhoneNumber(phoneNum);
                    if (tempAbility != 0L
                            && info != null && !info.isBlacked()) {
                        LoggerUtil.i("GRP", TAG,
                                "updateRCSEAbility", "如果有RCSE能力，有不是RCS好友则，发起订阅");
                        BuddyManager.getInstance().addBuddy(0L, phoneNum,
                        		phoneNum, true);
                    }
                    // Every non-friend number is queried, whether or not it was subscribed above.
                    templist.add(phoneNum);
                }

                if (templist != null && templist.size() > 0) {
                    doSearchAblility(templist);
                }
            } else {
                // Without the presence module, this falls back to the same search as type 1.
                doSearchAblility(phoneNumbers);
            }

            break;
        }
    }

    private void doSearchAblility(List<String> phonelist) {
        LoggerUtil.d("GRP", TAG, "doSearchAblility",
                "List<String> phonelist" + phonelist);
        List<String> templist = new ArrayList<String>();
        // AbilityManager.isNeedSearchCap decides for each number. The search runs only if at least
        // one number remains, and the remaining numbers are passed as an array.
        if (phonelist != null && !phonelist.isEmpty()) {
            LoggerUtil.d("GRP", TAG, "doSearchAblility",
                    "doSearchAblility phonelist:" + phonelist.toString());
            for (String phoneNum : phonelist) {
            	if(mAbilityManager.isNeedSearchCap(phoneNum)){
            		templist.add(phoneNum);
            	}
            }
            if (templist.size() > 0) {
                LoggerUtil.d("GRP", TAG, "doSearchAblility",
                        "doSearchAblility templist:" + templist.toString());
                mAbilityManager.search(templist
                                .toArray(new String[templist.size()]), false);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Pairs with the restore in onCreate.
        outState.putParcelable("image_uri", imageUri);
    }

    public void setImageUri(Uri imageUri) {
    	LoggerUtil.d("GRP", TAG, "setImageUri",
        "setImageUri:"+imageUri);
        // Lets other code set the URI that request 15 later resolves.
        this.imageUri = imageUri;
    }

    @Override
    public void callTermed() {
        // Refreshes the views from the current fields without re-reading the intent or querying
        // abilities again.
        initData();       
    }
    
	private void addContact() {
		// Nothing happens without a current number. After the editor is launched this screen
		// finishes, so pressing back does not return here.
		if(mCurrPhone != null && mCurrPhone.length() > 0){
			Intent i = new Intent(this, ContactEditorActivity.class);
			i.putExtra("is_new_contact", true);
			i.putExtra("is_add_new_phone_number", mCurrPhone);
			i.setAction("com.chinamobile.cmi.jego.contact_add_other");
			startActivity(i);
			finish();
		}
	}
	
	private void addToExistContact() {
		// Same guard as addContact; the target screen receives the number in "key_phone", and this
		// screen then finishes.
		if(mCurrPhone != null && mCurrPhone.length() > 0){
			Intent newIntent = new Intent(this, AddToContactsActivity.class);
			newIntent.putExtra("key_phone", mCurrPhone);
			newIntent.putExtra("is_new_contact", false);
			startActivity(newIntent);
			finish();
		}
	}
	
	private void registerDataChangedReceiver() {
		dataChangedReciver = new NotifyDataChangedReciver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.huawei.refresh_data");
		// Only senders holding Const.PERMISSION_INTERNAL_BROADCAST can reach this receiver.
		this.registerReceiver(dataChangedReciver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_contact:
			addContact();
			break;

		case R.id.addto_exist_contact:
			addToExistContact();
			break;

		default:
			break;
		}
	}

	class NotifyDataChangedReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A refresh_data broadcast closes this screen rather than refreshing it.
			if (intent.getAction().equals("com.huawei.refresh_data")) {
				StrangerDetailEditActivity.this.finish();
			}
		}

	}
}
