/*
 * Lets the user invite contacts by SMS or email. Both rows start UnBuddyActivity with a "Tell
 * Friend" mode, 2 for SMS and 1 for email, and pass on contact_id when one was supplied. onResume
 * rereads the launching intent's extras each time. It then decides whether the email row appears
 * and whether the no-contacts view is shown. The invite-contact receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.ui.view.NoContactView;

public class SettingTellFriendActivity extends SkinableActivity implements View.OnClickListener{
	private ViewGroup sendEmail;
	private ViewGroup sendSMS;
	private Button cancel;
	/**
	 * Becomes -1 when the launching intent has no contact_id, and is forwarded only when positive.
	 */
	private long contactId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_tell_friend);
		initView();
		registerInviteContactReceiver();
	}
	private void initView() {
		sendEmail = (ViewGroup) findViewById(R.id.lin_send_email);
		sendSMS = (ViewGroup) findViewById(R.id.lin_send_sms);
		cancel = (Button) findViewById(R.id.tell_friend_cancel);
		sendEmail.setOnClickListener(this);
		sendSMS.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	private void checkHasContacts(){
		NoContactView noContactView = (NoContactView)findViewById(R.id.contact_no_data_view);
		boolean hasPermission = ConfigurationManager.getInstance().hasContactsPermission();
		// The empty view appears only when contacts permission is missing and ContactManager also
		// reports no contact. Either condition alone hides it.
		if (!hasPermission && !ContactManager.getInstance().hasContact()){
			noContactView.setVisibility(View.VISIBLE);	
		}else{
			noContactView.setVisibility(View.GONE);
		}
	}
	
	private void showSendEmailTab(boolean isFromDetail){
		boolean isHaveEmail = false;
		// Coming from a contact's detail checks only that contact's email. Otherwise
		// ContactManager is asked about the whole contact set.
		if(isFromDetail){
			// 是否有邮箱地址
			isHaveEmail = ContactManager.getInstance().contactIsHaveEmail(contactId);
		}else{
			// 是否有邮箱地址
			isHaveEmail = ContactManager.getInstance().allContactIsHaveEmail();
		}		
		if(isHaveEmail){
			sendEmail.setVisibility(View.VISIBLE);
			// When the email row is hidden, the SMS row becomes the only item and takes the
			// single-item background.
			sendSMS.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_settings_itembg_single_an));
		}else{
			sendEmail.setVisibility(View.GONE);
			sendSMS.setBackgroundDrawable(getResources().getDrawable(R.drawable.d_settings_itembg_single));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		contactId = getIntent().getLongExtra("contact_id", -1);
		boolean isFromDetail = getIntent().getBooleanExtra("is_from_detail", false);
		showSendEmailTab(isFromDetail);
		checkHasContacts();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		case R.id.tell_friend_cancel: {
			this.finish();
			break;
		}
		case R.id.lin_send_sms: {// 通过SMS发送
			Intent smsIntent = new Intent();
			smsIntent.setClass(this, UnBuddyActivity.class);
			if(contactId>0){
				smsIntent.putExtra("contact_id", contactId);
			}
			smsIntent.putExtra("Tell Friend", 2);
			startActivity(smsIntent);			
			break;
		}
		case R.id.lin_send_email: {// 通过EMAIL发送
			Intent emailIntent = new Intent();
			emailIntent.setClass(this, UnBuddyActivity.class);
			if(contactId>0){
				emailIntent.putExtra("contact_id", contactId);
			}
			emailIntent.putExtra("Tell Friend", 1);
			startActivity(emailIntent);
			break;
		}
		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		unRegisterInviteContactReceiver();
		super.onDestroy();
	}
}
