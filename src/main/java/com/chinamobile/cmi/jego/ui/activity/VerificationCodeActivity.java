/*
 * Runs the registration step where the user enters the SMS verification code sent to their number.
 * onCreate binds the views, pre-fills the code if the application holds an auto-filled one,
 * registers a broadcast receiver and starts a 60-second countdown before the resend link becomes
 * usable. Submitting checks the network and the field, shows a progress dialog and calls
 * MtcRpg.commitRegisterWithBoss. The receiver then reacts to the numeric return code: "0" or "1"
 * starts a login and, three seconds later, opens the next screen, while other codes restart the
 * countdown, open the email reminder or show an error. The countdown state, the cancel button's
 * enabled flag and isNeedExp are shared between the click handlers, the receiver and the two
 * Handler runnables.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.KeepAliveManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.ui.view.LinkableTextView;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcRpg;

import java.io.File;

public class VerificationCodeActivity extends SkinableActivity implements View.OnClickListener{
    /**
     * Holds the countdown text, whose last part becomes the resend link once the countdown reaches
     * zero.
     */
    private LinkableTextView serviceText ; 
    private static final long UPDATE_TIME_INTERVAL = 1000L;
    private static final int DURALTIMER = 60;
    private static final String DEFAULT_WAIT_TIME = "60";
    private Button cancelButton = null;
    private Button submitButton = null;
    private TextView verificationTitle = null;
    private RCSProgressDialog progressDialog = null;
    private RCSProgressDialog verifyCodeProgressDialog = null;
    /**
     * Seconds left before resend is allowed; mRunnable lowers it by one per tick, and the resend
     * link resets it to DURALTIMER.
     */
    private int scheduleNumber = 60;
    private VerifyCodeCallBackReverver receiver = new VerifyCodeCallBackReverver();
    private String userName, userContrycode, userCountrycodeAbbre;
    private EditText verificationCode = null;
    private static final String TAG = "VerificationCodeActivity";
    /**
     * Chooses the screen mDialogRunnable opens: true for return code "0" (ExperienceActivity),
     * false for "1" (HomeGroupActivity).
     */
    private boolean isNeedExp = false;
    
	/**
	 * Dismisses the registration dialog and cancels any pending navigation, so a forced logout
	 * does not lead on to the next screen.
	 */
	@Override
	protected void onForcedLogout() {
		if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
		}
		mDialogHandler.removeCallbacks(mDialogRunnable);
		mDialogRunnable = null;
	}
    /**
     * Must run after findViews because it writes to verificationTitle. The extra keys must match
     * the ones the launching activity puts in.
     */
    private void getUserInfoFromIntent(){
    	Intent intent = getIntent();
    	userName = intent.getStringExtra("register_user_name");
    	userContrycode = intent.getStringExtra("register_user_countrycode");
    	userCountrycodeAbbre = intent.getStringExtra("regsiter_countrycode_abbre");
    	verificationTitle.setText((R.string.register_title));
    	
    	TextView desc = (TextView)findViewById(R.id.notice);
    	// The country code and number are joined without a separator: "86" and "123" give "86123".
    	desc.setText(String.format(getString(R.string.register_verify_info), userContrycode + userName));
    }

    /**
     * Menu is consumed. Back hides the keyboard and, while the cancel button is disabled, returns
     * false without going back to registration.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {	
    	switch (keyCode) {
    	case KeyEvent.KEYCODE_MENU:	
    		return true;
    	case KeyEvent.KEYCODE_BACK:	
    		UIUtity.hideSoftInputMethod(this);
    		if(!cancelButton.isEnabled()){
    			return false;
    		}
    		goToRegisterActivity();
    		return true;
         }
    	return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Sends the number back so RegisterActivity can refill its fields; finish removes this screen
     * from the back stack.
     */
    private void goToRegisterActivity() {
         Intent mainIntent = new Intent(VerificationCodeActivity.this,
          			 RegisterActivity.class);      
          	 mainIntent.putExtra("back_to_registeractivity",true);    	 
          	 mainIntent.putExtra("register_last_user_name",userName);    	
	         mainIntent.putExtra("register_last_user_countrycode",userContrycode);
	         mainIntent.putExtra("register_last_user_countrycode_abbre",userCountrycodeAbbre);
          	 startActivity(mainIntent);
          	 finish();	
    }
    private void findViews() {
    	verificationCode = (EditText) findViewById(R.id.verification_code);
        cancelButton = (Button) findViewById(R.id.verification_cancel);
        cancelButton.setOnClickListener(this);
        submitButton = (Button) findViewById(R.id.verification_button);
        submitButton.setOnClickListener(this);
        verificationTitle = (TextView)findViewById(R.id.verification_title);
        serviceText = (LinkableTextView) findViewById(R.id.verification_code_explain2);
        // Starts with the fixed "60" text; the link stays unclickable until mRunnable reaches
        // zero.
        serviceText.setLinkableText(
                String.format(getString(R.string.register_code_resend_part1), DEFAULT_WAIT_TIME), 
                getString(R.string.register_code_resend_part2), 
                getString(R.string.register_code_resend_part3),
                R.color.rcs_setting_text_color, R.color.register_remind_term_of_service_color,
                R.color.register_count_down, new LinkableTextView.LinkableClickListener() {
                    @Override
                    public void onClick() {
                    }
                });
        serviceText.setClickable(false);
    }
    /**
     * Only rejects an empty field; a code made only of spaces passes here and is trimmed in
     * submitRequest.
     */
    private boolean verifyVerificationCode() {
    	String VerificationCode = verificationCode.getText().toString();
		if (TextUtils.isEmpty(VerificationCode)) {
			Toast toast = RCSToast.makeText(this, getResources().getString(
					R.string.common_verification_code_error), R.drawable.register_popup_bg,
					Toast.LENGTH_LONG);
			// Shows the toast near the top, 160 pixels down, so the soft keyboard does not cover
			// it.
			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 160);
			toast.show();
			verificationCode.requestFocus();
			return false;
			
		}
		return true;
    }
    
    private void submitRequest() {
		String VerificationCode = verificationCode.getText().toString();
		// Trims surrounding spaces, so " 1234 " is sent as "1234".
		if (!TextUtils.isEmpty(VerificationCode)) {
			VerificationCode = VerificationCode.trim();
		}
		
    	LoggerUtil.d("REG", TAG, "submitRequest", "commitRegisterWithBoss");
		// No result is read here; the activity reacts to the return code that reaches
		// VerifyCodeCallBackReverver.
		MtcRpg.commitRegisterWithBoss(userContrycode ,
				userName, 0, VerificationCode);
	}
    
    /**
     * Back stops the pending operation through MtcRpg.stopOperation(0) before dismissing, so the
     * request is not left running behind a closed dialog.
     */
    private void showProgressDialog() {
    	String message = getString(R.string.register_msg_registering);
        progressDialog = new RCSProgressDialog(this);
        progressDialog.setMessage(message);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
            		KeyEvent event) {
            	boolean ret = true;  
                // This branch is empty on purpose: returning true swallows Search while the dialog
                // shows, and keys other than Search and Back return false.
                if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) { 
                } else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
			     	MtcRpg.stopOperation(0);
		         	dialog.dismiss();
                }else {
            	    ret = false;
                }
                return ret;
            }
		});
        progressDialog.show();
    }
    
    /**
     * Shown while a new code is requested; the receiver dismisses it when any numeric return code
     * arrives.
     */
    private void showVerifyCodeProgressDialog() {
    	String message = getString(R.string.common_verification_code_explain3);
    	verifyCodeProgressDialog = new RCSProgressDialog(this);
    	verifyCodeProgressDialog.setMessage(message);
    	verifyCodeProgressDialog.setIndeterminate(true);
    	verifyCodeProgressDialog.setCancelable(true);
    	verifyCodeProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
    		@Override
    		public boolean onKey(DialogInterface dialog, int keyCode,
    				KeyEvent event) {
    			boolean ret = true;  
    			if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) { 
    			} else if(event.getKeyCode() == KeyEvent.KEYCODE_BACK){
    				MtcRpg.stopOperation(0);
    				dialog.dismiss();
    			}else {
    				ret = false;
    			}
    			return ret;
    		}
    	});
    	verifyCodeProgressDialog.show();
    }
    
    /**
     * findViews must come first because the steps after it use the bound views; the first
     * countdown tick is posted 50 ms later.
     */
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verification_code);
		findViews();
		setverificationCode();
        registerRpgCallBackReceiver();
        getUserInfoFromIntent();
        mHandler.postDelayed(mRunnable, 50L);
	}
    
    /**
     * Pre-fills only when the application flag is set and a stored code is present.
     */
    private void setverificationCode() {
		if (RCSApplication.isAutoSetVerificationCode() && !TextUtils.isEmpty(RCSApplication.getVerificationCode())) {
			verificationCode.setText(RCSApplication.getVerificationCode());
		}		
	}    

	@Override
	protected void onResume() {
		super.onResume();
		
		verificationCode.requestFocus();
	}
   /**
    * Clears the application-wide auto-fill flag and code so a later screen does not reuse them,
    * and removes pending callbacks so neither runnable touches a finished activity.
    */
   @Override
   protected void onDestroy() {
	   RCSApplication.setAutoSetVerificationCode(false);
	   RCSApplication.getInstance().setVerificationCode(null);
	   RCSApplication.getInstance().unregisterSmsVerifyCodeReceiver();
	   mHandler.removeCallbacks(mRunnable);
	   mDialogHandler.removeCallbacks(mDialogRunnable);
	   super.onDestroy();
	   unregisterRpgCallBackReceiver();
   }
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
			case R.id.verification_cancel:
				AnalysisManager.getInstance().sendAnalysisEvent("reg_vcode", "btn_reg_vcode_back");
				UIUtity.hideSoftInputMethod(this);
				goToRegisterActivity();
				break;
			case R.id.verification_button:
				AnalysisManager.getInstance().sendAnalysisEvent("reg_vcode", "btn_reg_vcode_next");
				// Ignores submit while a resend request is still pending.
				if (verifyCodeProgressDialog != null && verifyCodeProgressDialog.isShowing()) {
					return;
				}
				if(!AbilityManager.isNetwortAvailable()){
					Toast toast = RCSToast.makeText(this, getResources().getString(R.string.register_no_network), R.drawable.register_popup_bg, Toast.LENGTH_SHORT);
	    			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 160);
				    toast.show();	
				    return;
				}				
				if(verifyVerificationCode()){	
		    		// Recorded before the request is sent, once the field has passed the empty
		    		// check.
		    		ClientManager.getInstance().setVerifyCodeEntried(true);
			    	UIUtity.hideSoftInputMethod(this);
			    	showProgressDialog();
			    	submitRequest();
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Because of the permission argument, only senders holding Const.PERMISSION_INTERNAL_BROADCAST
	 * can deliver these two actions.
	 */
	private void registerRpgCallBackReceiver() {
		if (null != receiver) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.chinamobile.cmi.jego.service_return_code");
			filter.addAction(RCSApplication.ref_verificationCode_action);
			registerReceiver(receiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
		}
	}
	
	private void unregisterRpgCallBackReceiver() {
		if (null != receiver) {
			unregisterReceiver(receiver);
		}
	}
	
	/**
	 * Handles two broadcasts: an auto-filled verification code, and a registration return code.
	 */
	private class VerifyCodeCallBackReverver extends BroadcastReceiver {

		public void onReceive(Context context, Intent intent) {
			LoggerUtil.d("REG", TAG, "VerifyCodeCallBackReverver", " intent.getAction():" + intent.getAction());
			if (RCSApplication.ref_verificationCode_action.equals(intent.getAction())) {
				autoSetVerificationCode(intent);
				
			} else {
				String returnCode = intent.getStringExtra("register_return_code");
			
				LoggerUtil.d("REG", TAG, "VerifyCodeCallBackReverver", " returnCode:" + returnCode);
				// matches needs the whole string to be digits, so null, "" or "abc" are ignored
				// and leave any dialog showing.
				if (null != returnCode && returnCode.matches("^[0-9]+")) {
					if (verifyCodeProgressDialog != null && verifyCodeProgressDialog.isShowing()) {
						verifyCodeProgressDialog.dismiss();
					}
					
					// On "0" or "1", a random password is generated, the login data is stored and
					// a normal login is started; navigation waits 3000 ms in mDialogRunnable.
					if (returnCode.equals("0") || returnCode.equals("1")) {
						String pasaword = LoginLogic.getInstance().getRandomPassword();
						String userInfo =  userContrycode + userName; 
						LoginLogic.getInstance().setCountryCode(userContrycode);
						LoginLogic.getInstance().setCountryCodeAbbre(userCountrycodeAbbre);
						LoginLogic.getInstance().setPhoneNumber(userName);
						LoginLogic.getInstance().setPassword(pasaword);
						
	    				ConfigurationManager.setNotifySdkFlag(true);
	    				LoginLogic.getInstance().startNormalLogin(VerificationCodeActivity.this,userInfo ,pasaword ,userContrycode);
	    				LoginLogic.getInstance().setFollowLoginNextTime();
	    				if(returnCode.equals("1")){
	    					isNeedExp = false;
	    				}else{
	    					isNeedExp = true;
	    				}    				
	    				mDialogHandler.postDelayed(mDialogRunnable, 3000);	    				    				    				    			
					} else {
						
						// Any other code ends the registration attempt, so the registration dialog
						// is dismissed before the code is handled.
						if(progressDialog!=null && progressDialog.isShowing()){
			             	progressDialog.dismiss();
						}
				       if (returnCode.equals("402")) {
							// Posts the countdown runnable again after 50 ms.
							mHandler.postDelayed(mRunnable, 50);
						} else if (returnCode.equals("412")) {
							 // Passes the number on under the same register_ keys this activity
							 // reads, then closes itself.
							 Intent mainIntent = new Intent(VerificationCodeActivity.this,
 							 							    EmailRemindActivity.class);    		    	 
					    	 mainIntent.setClass(VerificationCodeActivity.this, EmailRemindActivity.class);	     
						     mainIntent.putExtra("register_user_name",userName);    	 
						     mainIntent.putExtra("register_user_countrycode",userContrycode);
						     mainIntent.putExtra("regsiter_countrycode_abbre",userCountrycodeAbbre);
					    	 startActivity(mainIntent);
					    	 finish();
						} else {
							// An empty message is only logged, and the user sees nothing.
							String message = UIUtity.getErrorMessageByReturnCode(VerificationCodeActivity.this, returnCode);
				    		if (!TextUtils.isEmpty(message)) {
				    			Toast toast = RCSToast.makeText(VerificationCodeActivity.this, message, R.drawable.register_popup_bg, Toast.LENGTH_LONG);
				    			toast.setGravity(Gravity.TOP | Gravity.CENTER, 0, 160);
							    toast.show();	
				    		} else {
				    			LoggerUtil.e("REG", TAG, "onReceive", " the getErrorMessageByReturnCode message is null ");
				    		}
						}
					}
				}
			}
		}
	}
    /**
     * Runs mDialogRunnable; onForcedLogout and onDestroy remove the pending post.
     */
    private Handler mDialogHandler = new Handler();
    /**
     * Dismisses the registration dialog and opens the experience or home screen depending on
     * isNeedExp.
     */
    private Runnable mDialogRunnable = new Runnable() {
    	public void run() { 
    		if(progressDialog!=null && progressDialog.isShowing()){
             	progressDialog.dismiss();
    		}
    		
    		if(isNeedExp){
    			enterExperienceActivity();
    		}else{
    			enterHomeGroupActivity();
    		}
    			    		
    	} 
    };
    
    /**
     * Schedules keep-alive and sets the home-group flag before opening HomeGroupActivity.
     */
    private void enterHomeGroupActivity() {
    	KeepAliveManager.getInstance().scheduleKeepAlive();
    	ConfigurationManager.getInstance().setEnterHomeGroupAct(true);
    	Intent intent = new Intent();
		intent.setClass(VerificationCodeActivity.this, HomeGroupActivity.class);
		startActivity(intent);
		finish();
    }
    
    /**
     * Passes the number under experience_ keys, which differ from the register_ keys used
     * elsewhere.
     */
    private void enterExperienceActivity() {
    	Intent mainIntent = new Intent(VerificationCodeActivity.this,
    								   ExperienceActivity.class);	
 		   mainIntent.putExtra("experience_account",userName);    	 
 		   mainIntent.putExtra("experience_countrycode",userContrycode);
 		   mainIntent.putExtra("experience_countrycode_abbre",userCountrycodeAbbre); 
		startActivity(mainIntent);
        finish(); 
        finish();
    }
    
    private Handler mHandler = new Handler();
    /**
     * Counts down once per second; from 60 it shows 60 down to 1, and the tick after that runs the
     * else branch, which shows 0 and enables resend.
     */
    private Runnable mRunnable = new Runnable() {
    		
        public void run() { 
            	
            	if(scheduleNumber > 0){
            		long startTime = System.currentTimeMillis();
	    	    	serviceText.setLinkableText(
	    	                String.format(getString(R.string.register_code_resend_part1), Integer.valueOf(scheduleNumber)), 
	    	                getString(R.string.register_code_resend_part2), 
	    	                getString(R.string.register_code_resend_part3),
	    	                R.color.rcs_setting_text_color, R.color.rcs_setting_text_color,
	    	                R.color.register_count_down, new LinkableTextView.LinkableClickListener() {
	    	                    @Override
	    	                    public void onClick() {
	    	                    }
	    	                });
	            	scheduleNumber--;
	            	// Subtracts the time this tick took: if updating the text took 30 ms, the next
	            	// tick runs after 970 ms. A negative delay is treated as zero by Handler.
	            	long delay = UPDATE_TIME_INTERVAL - (System.currentTimeMillis() - startTime);
	            	mHandler.postDelayed(mRunnable, delay);
            	} else {
            		// Re-enables Back and cancel and gives the link its highlight color.
            		cancelButton.setEnabled(true);
                    mHandler.removeCallbacks(mRunnable);
                    serviceText.setClickable(true);
            		serviceText.setLinkableText(
            				String.format(getString(R.string.register_code_resend_part1), Integer.valueOf(scheduleNumber)), 
            				getString(R.string.register_code_resend_part2), 
            				getString(R.string.register_code_resend_part3),
            				R.color.rcs_setting_text_color, R.color.register_remind_term_of_service_color,
            				R.color.register_count_down, new LinkableTextView.LinkableClickListener() {
            					@Override
            					public void onClick() {
            						// Resets the counter and disables cancel, but the countdown
            						// only resumes when mRunnable is posted again, as the 402
            						// branch does.
            						AnalysisManager.getInstance().sendAnalysisEvent("reg_vcode", "btn_reg_vcode_retry");
            						scheduleNumber = DURALTIMER;
            						// Builds the app's private "conf" directory path from the
            						// package name, and delConfFile is called on it before a new
            						// code is requested.
            						String jegoDir = "/data/data/"+ getApplicationContext().getPackageName() +File.separator +"conf";
            						LoggerUtil.d("REG", TAG, "mRunnable", "requestVeriyCodeForRegisterWithBoss");
            						LoginLogic.getInstance().delConfFile(jegoDir);
            						MtcRpg.requestVeriyCodeForRegisterWithBoss(userContrycode, userName);
            						cancelButton.setEnabled(false);
            						showVerifyCodeProgressDialog();
            					}
            				});
            	}
    	} 
	};
		
	/**
	 * Fills the field with the code carried in the broadcast's RCSApplication.verificationCode
	 * extra.
	 */
	private void autoSetVerificationCode(Intent intent) {
		verificationCode.setText(intent.getStringExtra(RCSApplication.verificationCode));
	}
}
