/*
 * Shows one suggested ("may know") phone entry and lets the user turn it into a contact or dismiss
 * it. The phone id comes from the launching intent, and initData looks it up through
 * ContactManager on every resume. It fills the name, status icon, head image and the
 * ContactDetailInfo editor, and closes the screen when no phone is found. While resumed, a
 * broadcast receiver re-reads the phone on buddy and icon changes and refreshes the affected
 * views. A tap on the add button opens a three-item dialog that leads to the contact editors or
 * revokes the suggestion.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.file.FileTransUtils;
import com.chinamobile.cmi.jego.bean.contact.ContactAllInfo;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.ui.view.ContactDetailInfo;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.util.ArrayList;
import java.util.List;

public class MayKnowContactDetailActivity extends SkinableActivity {
	
	private static final String TAG = "MayKnowContactDetailActivity";

	/**
	 * Registered in onResume and set back to null in onPause, so the null check there keeps it
	 * from being unregistered twice.
	 */
	private BroadcastReceiver loadBudFinishReceiver;
	private ContactDetailInfo mEditor;
	private ImageView mHead;
	private ImageView mStatus;
	private ImageView mAddContact;
	private TextView name;
	/**
	 * The phone on display; every reload replaces it, and a null result from ContactManager ends
	 * the screen.
	 */
	private Phone mMayKnowPhone;
	private Context mContext;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.may_know_contact_detail);
	    // Kept so the click listeners and intents below use the activity itself as their Context.
	    mContext = MayKnowContactDetailActivity.this;
	    
	    // Only views are bound here; data loads in onResume, so it is refreshed each time the
	    // screen comes back.
	    initView();
    }	
	
	private void initView(){		
		name = (TextView) findViewById(R.id.contact_rcs_name);
		mEditor = (ContactDetailInfo) findViewById(R.id.contact_detail_editor);
		mHead = (ImageView) findViewById(R.id.contact_detail_head);
		mStatus = (ImageView) findViewById(R.id.rcs_status);
		mAddContact = (ImageView) findViewById(R.id.add_contact);
		mAddContact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				showAddContactDialog(mContext);
			}
		});
	}	
	
	/**
	 * Refreshes status, name and editor from the current phone but not the head image, which
	 * updateHead handles. The status icon shows only for real RCS friends; otherwise background
	 * resource 0 clears it.
	 */
	private void updatePresenceInfo(){
		LoggerUtil.d("GRP", TAG, "updatePresenceInfo", "mMayKnowPhone:"+mMayKnowPhone);
		if(mMayKnowPhone.isRcsRealFriend()){
			int resid = UIUtity.getRCSStatusImage(mMayKnowPhone.getBuddyStatus(), false);
			mStatus.setBackgroundResource(resid);
		}else{
			mStatus.setBackgroundResource(0);
		}		
		String display = mMayKnowPhone.getBuddyDisplayName();
		// TextUtils.isEmpty covers both null and "", so a phone with no buddy display name shows
		// its number instead.
		if(TextUtils.isEmpty(display))
			display = mMayKnowPhone.getNumber();
		name.setText(display);	
		mEditor.updateRCSInfo(mMayKnowPhone);		
	}
	
	private void updateHead(){
		mHead.setImageDrawable(UIUtity.getHeadeImage(mMayKnowPhone, false));		
	}

	private void initData() {
		
		// A missing extra yields id 0, which is looked up like any other; a null result finishes
		// the activity below.
		long mayKnowPhoneID = getIntent().getLongExtra("KEY_MAY_KNOW_PEOPLE_ID",0);
		mMayKnowPhone = ContactManager.getInstance().getPhoneByPhoneId(mayKnowPhoneID);
		
		if(mMayKnowPhone != null){
			
			// Wraps the single phone in a ContactAllInfo so the editor gets the same shape it
			// would get for a full contact.
			ContactAllInfo contactInfo = ContactAllInfo.create();
			List<Phone> phones = new ArrayList<Phone>();
			phones.add(mMayKnowPhone);
			contactInfo.setPhones(phones);
			
			mEditor.initSuggestionData(contactInfo, mMayKnowPhone, this);
			
			// Same presence and name logic as updatePresenceInfo, followed by the head image, so
			// the first load fills every view.
			if(mMayKnowPhone.isRcsRealFriend()){
				int resid = UIUtity.getRCSStatusImage(mMayKnowPhone.getBuddyStatus(), false);
				mStatus.setBackgroundResource(resid);
			}else{
				mStatus.setBackgroundResource(0);
			}		
			String display = mMayKnowPhone.getBuddyDisplayName();
			if(TextUtils.isEmpty(display))
				display = mMayKnowPhone.getNumber();
			name.setText(display);	
			mEditor.updateRCSInfo(mMayKnowPhone);	
			mHead.setImageDrawable(UIUtity.getHeadeImage(mMayKnowPhone, false));
		}else{
			finish();
		}
	}
	
	private void showAddContactDialog(Context mContext) {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);	
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// The index follows the item order in R.array.suggestion_detail_add_contact: 0
				// creates a new contact, 1 adds to an existing one, 2 revokes the suggestion and
				// closes the screen. Reordering the array changes which action each item triggers.
				switch (which) {
				
	                case 0:
	                	
	                	addToNewContact();
	                    break;
	                    
	                case 1:
	                	
	                	addToExistContact();
	                	break;
	                	
	                case 2:
	                	BuddyManager.getInstance().revokeMayKnowPeople(mMayKnowPhone);
	                	finish();
	                	break;
	            }
	                
            }
        };
		
		builder.setItems(R.array.suggestion_detail_add_contact, listener);
	    builder.create().show();        
	}
	
	/**
	 * add phone to new contact
	 */
	private void addToNewContact(){
		Intent i = new Intent(mContext, ContactEditorActivity.class);
		// Passes the number and also the phone id under KEY_MAY_KNOW_PEOPLE_ID, the same key
		// initData reads, so the editor knows which suggestion it came from.
		i.putExtra("is_new_contact", true);
		i.putExtra("is_add_new_phone_number",mMayKnowPhone.getNumber());
		i.putExtra("KEY_MAY_KNOW_PEOPLE_ID", mMayKnowPhone.getId());
		i.setAction("com.chinamobile.cmi.jego.contact_add_other");
		mContext.startActivity(i);
	}
	
	/**
	 * add phone to exist contact
	 */
	private void addToExistContact(){
	    Intent newIntent = new Intent(mContext,AddToContactsActivity.class);
	    newIntent.putExtra("key_phone", mMayKnowPhone.getNumber());
	    newIntent.putExtra("is_new_contact", false);
	    newIntent.putExtra("KEY_MAY_KNOW_PEOPLE_ID", mMayKnowPhone.getId());
		mContext.startActivity(newIntent);		
	}	
	
	/**
	 * Called from every onResume and paired with the unregister in onPause, so a fresh receiver is
	 * made each time the screen resumes.
	 */
	private void initReceiver(){
		LoggerUtil.d("GRP", TAG, "initReceiver", "initReceiver");
		loadBudFinishReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();	
				LoggerUtil.d("GRP", TAG, "onReceive", "String action:"+action);
				// Broadcasts that arrive with no phone loaded are ignored, since the id to re-read
				// comes from the current phone.
				if(mMayKnowPhone == null)
					return;
				if(action.equals("com.chinamobile.cmi.jego.change_buddy_finish")){
					mMayKnowPhone = ContactManager.getInstance().getPhoneByPhoneId(mMayKnowPhone.getId());
					if(mMayKnowPhone == null)
						finish();
					else 
						updatePresenceInfo();
				}else if(action.equals("com.chinamobile.cmi.jego.icon_change")){
					mMayKnowPhone = ContactManager.getInstance().getPhoneByPhoneId(mMayKnowPhone.getId());
					if(mMayKnowPhone == null)
						finish();
					else 
						updateHead();
				}else{
					// For load, remove and may-know update broadcasts the phone is only re-read.
					// The screen closes if the phone has gone, but no view is redrawn.
					mMayKnowPhone = ContactManager.getInstance().getPhoneByPhoneId(mMayKnowPhone.getId());
					if(mMayKnowPhone == null)
						finish();					
				}	
			}			
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.chinamobile.cmi.jego.load_buddy_finish");
		intentFilter.addAction("com.chinamobile.cmi.jego.remove_buddy_finish");
		intentFilter.addAction("com.chinamobile.cmi.jego.icon_change");
		intentFilter.addAction("com.chinamobile.cmi.jego.change_buddy_finish");	
		intentFilter.addAction("ACTION_MAY_KNOW_PEOPLE_UPDATE");	
		// Registered with Const.PERMISSION_INTERNAL_BROADCAST, so only senders holding that
		// permission reach the receiver.
		if (loadBudFinishReceiver != null)
			registerReceiver(loadBudFinishReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);	
	}	

	@Override
	protected void onResume() {
		super.onResume();
		// initData runs before initReceiver, so mMayKnowPhone is set, or the activity is
		// finishing, before any broadcast is handled.
		initData();
		initReceiver();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (loadBudFinishReceiver != null) {
			unregisterReceiver(loadBudFinishReceiver);
			loadBudFinishReceiver = null;
		}
	}	
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes the onResume that follows load the phone id from the
		// new intent.
		setIntent(intent);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LoggerUtil.d("GRP", TAG, "onActivityResult", "onActivityResult access!");
		// -1 is Activity.RESULT_OK. Only request code 10 is acted on: it sends the returned file
		// name to the current phone number with an empty ContactInfo.
		if (resultCode == -1) {
			switch (requestCode) {
			case 10:
				if (data != null) {
					LoggerUtil.d("GRP", TAG, "onActivityResult", "onActivityResult KEY_FILE_NAME:"
							+ data.getStringExtra("fileName"));
					FileTransUtils.prepareSendFile(this, new ContactInfo(), mMayKnowPhone.getNumber(),
							data.getStringExtra("fileName"));
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);

	}
}
