/*
 * Shows a system-alert dialog that offers a location share coming from a phone number passed in
 * the intent. onCreate sizes the content 20 pixels narrower than the display, then reads the share
 * id and number. It shows the matching contact name or the bare number and closes at once for
 * blacklisted numbers. OK opens the in-call screen during a call, otherwise GeographyShareActivity
 * with the same id and number, while Cancel only closes the dialog.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;

public class ShareGeographyDialogActivity extends Dialog implements
		View.OnClickListener {

	private static final String TAG = "ShareGeographyDialogActivity";

	private Context context = null;

	private Intent intent = null;

	private Button mbtn_Ok;

	private Button mbtn_Cancel;

	private TextView mTVName;

	/**
	 * Share id, 0 when the extra is missing; it is forwarded unchanged to GeographyShareActivity.
	 */
	private Long iMessageId;

	
	/**
	 * Sender number as received, possibly in URI form; the blacklist check and the contact lookup
	 * both start from it.
	 */
	private String iMessagePhoneNum;
	
	
	public ITelephony telephony;
	public ShareGeographyDialogActivity(Context context, Intent intent) {
		super(context, R.style.UpgradeDialog);
		this.intent = intent;
		this.context = context;
		this.getWindow()
				.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtil
				.d("Location", TAG, "onCreate", null);
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.share_geo_dialog, null);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		// Content width is the display width minus 20 pixels, e.g. 720 gives 700, with height
		// wrapping the content.
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width - 20,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout, params);
		
		
		
		// Must run before initViews, which reads iMessagePhoneNum for the blacklist check and the
		// name lookup.
		getDataFromIntent(intent);
		initViews();
	}

	// Shows the contact name for the number, or the bare number if no named contact exists
	private void setUserInfo(String imMessagePhoneNum2) {
		// The number is first pulled out of the URI, then normalised only for the contact search;
		// the fallback text is the parsed number, not the normalised one.
		String mPhone=URIHelper.parseUriPhoneNumber(imMessagePhoneNum2);
		String phoneNumber=ValidateUtil.getNumberStandard(mPhone);
		ContactInfo contactInfo=ContactManager.getInstance().getContactByPhone(phoneNumber);
		if(contactInfo==null||StringUtil.isEmpty(contactInfo.getName())){
			mTVName.setText(mPhone);
		}else{
			mTVName.setText(""+contactInfo.getName());
		}
	}

	private void initViews() {
		mbtn_Ok = (Button) findViewById(R.id.share_ok);
		mbtn_Cancel = (Button) findViewById(R.id.share_cancel);
		mTVName = (TextView) findViewById(R.id.participant_name);

		// Blacklisted numbers close the dialog as soon as it is shown. A dismiss here, while
		// show() is still creating the dialog, would do nothing, so it is posted.
		Boolean mIfDismiss=UIUtity.checkPhoneIsBlack(iMessagePhoneNum);
		if(mIfDismiss==true){
			getWindow().getDecorView().post(new Runnable() {
				public void run() {
					dismiss();
				}
			});
		}
		// Buttons are wired even when a dismiss is pending, since the posted dismiss runs only
		// after show() returns.
		mbtn_Ok.setOnClickListener(this);
		mbtn_Cancel.setOnClickListener(this);
		setUserInfo(iMessagePhoneNum);
	}

	private void getDataFromIntent(Intent intent) {
		// getLongExtra falls back to 0 when no share id was sent.
		iMessageId = intent.getLongExtra("dwShareId", 0);
		LoggerUtil.d("Location", TAG, "getDataFromIntent", "ShareGeographyDialogActivity iMessageId :" + iMessageId);

		// Null when the extra is absent; the value is passed on as is.
		iMessagePhoneNum = intent.getStringExtra("PHONENUM");
		LoggerUtil.d("Location", TAG, "getDataFromIntent", "ShareGeographyDialogActivity iMessagePhoneNum :" + iMessagePhoneNum);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_ok:
			// During a call the user is taken back to the call screen, and the share id and number
			// are not forwarded.
			if (CallManager.getInstance().hasCall()) {
			  Intent intent1 = CallUtil.createInCallIntent();
				context.startActivity(intent1);
			}else{
					Intent intent = new Intent(context,
							GeographyShareActivity.class);
					intent.putExtra("dwShareId",
							iMessageId);
					intent.putExtra("PHONENUM",
							iMessagePhoneNum);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
			}
			break;
		case R.id.share_cancel:
			// Cancel sends no reply for the share; it only closes the dialog below.
			break;
		}
		this.dismiss();
	}

}
