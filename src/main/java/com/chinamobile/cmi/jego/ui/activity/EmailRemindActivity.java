/*
 * Runs the email step of registration. The phone number and country codes arrive as extras from
 * the launching intent, and the text the user types is sent with MtcRpg.commitRegisterWithBoss.
 * The reply arrives as a broadcast carrying a return code, which the inner receiver handles. Code
 * "0" or "1" starts a login with a random password and, after three seconds, moves to the
 * experience or home screen; other numeric codes show an error toast. Back or cancel return to
 * VerificationCodeActivity with the same extras, and the receiver lives from onCreate to
 * onDestroy.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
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
import com.chinamobile.cmi.jego.ui.view.LinkableTextView;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcRpg;

/**
 * Implements OnClickListener so that the cancel and submit buttons both route through onClick.
 */
public class EmailRemindActivity extends SkinableActivity implements View.OnClickListener {
	private LinkableTextView serviceText;
	private Button cancelButton;
	private Button submitButton;
	private EditText verificationCode;
	private TextView verificationTitle;
	private String userName;
	private String userContrycode;
	private String userCountrycodeAbbre;
	private RCSProgressDialog verifyCodeProgressDialog = null;
	private static final String TAG = "VerificationCodeActivity";
	/**
	 * Created anew by showProgressDialog on each accepted submit, and dismissed by the delayed
	 * runnable, the error branch of the receiver or onForcedLogout.
	 */
	private RCSProgressDialog progressDialog = null;
	/**
	 * Created with the activity, so the null checks in register and unregister always pass and the
	 * two calls stay paired.
	 */
	private VerifyCodeCallBackReverver receiver = new VerifyCodeCallBackReverver();
	/**
	 * Set by the receiver before the runnable is posted, and read by the runnable to choose the
	 * next screen.
	 */
	private boolean isNeedExp = false;
	private Handler mDialogHandler = new Handler();
	/**
	 * Posted 3000 ms after a success code; it closes the registering dialog and then leaves this
	 * screen.
	 */
	private Runnable mDialogRunnable = new Runnable() {

		public void run() {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (isNeedExp) {
				enterExperienceActivity();
			} else {
				enterHomeGroupActivity();
			}
		}
	};



	/**
	 * Must run after findViews because it writes to verificationTitle; any missing extra leaves
	 * its field null, since getStringExtra returns null for absent keys.
	 */
	private void getUserInfoFromIntent() {
		Intent mIntent = this.getIntent();
		userName = mIntent.getStringExtra("register_user_name");
		userContrycode = mIntent.getStringExtra("register_user_countrycode");
		userCountrycodeAbbre = mIntent.getStringExtra("regsiter_countrycode_abbre");
		verificationTitle.setText(R.string.register_title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// MENU and BACK are both consumed by returning true. MENU does nothing, while BACK returns
		// to the verification screen.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU: {

		}
			break;
		case KeyEvent.KEYCODE_BACK: {
			UIUtity.hideSoftInputMethod(EmailRemindActivity.this);
			goToVerificationActivity();
			break;
		}
		default: {
			result = super.onKeyDown(keyCode, event);
		}
		}
		return result;
	}

	private void findViews() {
		verificationCode = (EditText) findViewById(R.id.verification_input_email);
        cancelButton = (Button) findViewById(R.id.verification_email_cancel);
        cancelButton.setOnClickListener(this);
		submitButton = (Button) findViewById(R.id.verification_email_button);
		submitButton.setOnClickListener(this);

		verificationTitle = (TextView) findViewById(R.id.verification_email_title);
		serviceText = (LinkableTextView) findViewById(R.id.verification_email_explain);
		// The explanation text is built from two string parts and two colors. Tapping the linked
		// part logs an analysis event and opens the support page in a browser, with the language
		// suffix from UIUtity.dealUrlLanguage appended.
		serviceText.setLinkableText(getString(R.string.email_verify_info_part1),
				getString(R.string.email_verify_info_part2), R.color.register_remind_service_color,
				R.color.register_remind_term_of_service_color, new LinkableTextView.LinkableClickListener() {

					public void onClick() {
						AnalysisManager.getInstance().sendAnalysisEvent("reg_email", "btn_reg_email_cs");
						Uri uri = Uri.parse("http://www.service-portal.example/support.html" + UIUtity.dealUrlLanguage());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						startActivity(intent);
					}
				});
		serviceText.setClickable(false);
	}

	/**
	 * Checks only that the field is non-empty, with no format check. For example, "" shows a long
	 * toast 160 px below the top, refocuses the field and returns false, while any other text
	 * returns true.
	 */
	private boolean verifyVerificationCode() {
		boolean result = false;
		String verifyCode = verificationCode.getText().toString();
		if (TextUtils.isEmpty(verifyCode)) {
			Toast toast = RCSToast.makeText(EmailRemindActivity.this, getResources().getString(R.string.common_email_address_error),
	                R.drawable.register_popup_bg, Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
			toast.show();
			verificationCode.requestFocus();
		} else {
			result = true;
		}
		return result;
	}

	private void submitRequest() {
		String verifyCode = verificationCode.getText().toString();
		// The reply is asynchronous and arrives as the broadcast handled by
		// VerifyCodeCallBackReverver, not as a return value.
		MtcRpg.commitRegisterWithBoss(userContrycode, userName, 1, verifyCode);
	}

	private void showProgressDialog() {
		String message = getString(R.string.register_msg_registering);
		progressDialog = new RCSProgressDialog(this);
		progressDialog.setMessage(message);
		progressDialog.setIndeterminate(true);
		// The dialog cannot be cancelled, and the key listener swallows SEARCH so that key cannot
		// close it either; other keys return false and get default handling.
		progressDialog.setCancelable(false);
		progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_SEARCH:
					return true;
				}
				return false;
			}
		});
		progressDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.email_verification);
		findViews();
		// Registered before any submit is possible, so a reply cannot be missed; senders need
		// Const.PERMISSION_INTERNAL_BROADCAST.
		registerRpgCallBackReceiver();
		getUserInfoFromIntent();
	}
	
	/**
	 * Turns on automatic verification-code filling and the application's SMS receiver, then passes
	 * back the same three extras under the same keys so the verification screen can restore its
	 * state. finish removes this screen from the back stack.
	 */
	private void goToVerificationActivity() {
		RCSApplication.setAutoSetVerificationCode(true);
		RCSApplication.getInstance().registerSmsVerifyCodeReceiver();
		Intent mainIntent = new Intent(this, VerificationCodeActivity.class);
		mainIntent.putExtra("register_user_name", userName);
		mainIntent.putExtra("register_user_countrycode", userContrycode);
		mainIntent.putExtra("regsiter_countrycode_abbre", userCountrycodeAbbre);
		startActivity(mainIntent);
		finish();
	}

	@Override
	protected void onResume() {
		verificationCode.requestFocus();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dropping pending callbacks keeps the runnable from starting a new activity after
		// destruction; unregistering pairs with the registration in onCreate.
		mDialogHandler.removeCallbacksAndMessages(null);
		unregisterRpgCallBackReceiver();
	}

	public void onClick(View v) {
		switch (v.getId()) {
        case R.id.verification_email_cancel:
            UIUtity.hideSoftInputMethod(EmailRemindActivity.this);
            goToVerificationActivity();
            break;
		case R.id.verification_email_button:
			if (null != verifyCodeProgressDialog && verifyCodeProgressDialog.isShowing()) {
				return;
			}
			AnalysisManager.getInstance().sendAnalysisEvent("reg_email", "btn_reg_email_next");
			// Connectivity is checked before the field, so an offline user with an empty field
			// sees the no-network toast rather than the address error.
			if (!AbilityManager.isNetwortAvailable()) {
				Toast t = RCSToast.makeText(EmailRemindActivity.this, getResources().getString(R.string.register_no_network),
						R.drawable.register_popup_bg, Toast.LENGTH_SHORT);
				t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
				t.show();
				return;
			}
			boolean result = verifyVerificationCode();
			if (result) {
				// The keyboard is hidden and the dialog shown before submitting, so the dialog is
				// already up when the reply arrives.
				UIUtity.hideSoftInputMethod(EmailRemindActivity.this);
				showProgressDialog();
				submitRequest();
			}
			break;
		default:
			break;
		}
	}

	private void registerRpgCallBackReceiver() {
		if (null != receiver) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("com.chinamobile.cmi.jego.service_return_code");
			registerReceiver(receiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
		}
	}

	@Override
	protected void onForcedLogout() {
		super.onForcedLogout();
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Removes any pending navigation so a forced logout does not go on to the home or
		// experience screen.
		mDialogHandler.removeCallbacks(mDialogRunnable);
		mDialogRunnable = null;
	}
	
	private void unregisterRpgCallBackReceiver() {
		if (null != receiver) {
			unregisterReceiver(receiver);
		}
	}

	private class VerifyCodeCallBackReverver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// get the register return code and set the result on the top of
			// the UI
			String returnCode = intent.getStringExtra("register_return_code");
			if (null != returnCode) {
				// String.matches needs the whole string to match, so only all-digit codes pass;
				// "12a" or "" returns silently and leaves the dialog showing.
				if (!returnCode.matches("^[0-9]+")) {
					return;
				}
				if (null != verifyCodeProgressDialog && verifyCodeProgressDialog.isShowing()) {
					verifyCodeProgressDialog.dismiss();
				}
				// Code "1" sets isNeedExp to false and leads to the home screen, while "0" sets it
				// to true and leads to the experience screen.
				if (returnCode.equals("0")
						|| returnCode.equals("1")) {
					// "1" skips the experience screen
					if(returnCode.equals("1")) {
						isNeedExp = false;
					} else {
						isNeedExp = true;
					}
					String password = LoginLogic.getInstance().getRandomPassword();
					// The account is the country code joined to the user name, e.g. "44" + "7700"
					// gives "447700".
					String account = userContrycode + userName;
					LoginLogic.getInstance().setCountryCode(userContrycode);
					LoginLogic.getInstance().setCountryCodeAbbre(userCountrycodeAbbre);
					LoginLogic.getInstance().setPhoneNumber(userName);
					LoginLogic.getInstance().setPassword(password);
                    ConfigurationManager.setNotifySdkFlag(true);
					LoginLogic.getInstance().startNormalLogin(EmailRemindActivity.this, account, password, userContrycode);
                    LoginLogic.getInstance().setFollowLoginNextTime();
					// The registering dialog stays up during these three seconds while the login
					// runs.
					mDialogHandler.postDelayed(mDialogRunnable, 3000L);
				} else {
					// Any other numeric code closes the dialog and maps the code to a message; an
					// empty message is only logged, so the user sees nothing.
					if (null != progressDialog && progressDialog.isShowing()) {
					progressDialog.dismiss();
					}
					String message = UIUtity.getErrorMessageByReturnCode(
							EmailRemindActivity.this, returnCode);
					if (!TextUtils.isEmpty(message)) {
						Toast t = RCSToast.makeText(EmailRemindActivity.this, message,
								R.drawable.register_popup_bg, Toast.LENGTH_LONG);
						t.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
						t.show();
					} else {
						LoggerUtil.e("REG", TAG, "onReceive",
								" the getErrorMessageByReturnCode message is null ");
					}
				}
			}
		}

	}
	
	/**
	 * Keep-alive is scheduled and the home-group flag is set before the home screen starts.
	 */
	private void enterHomeGroupActivity(){
        KeepAliveManager.getInstance().scheduleKeepAlive();
        ConfigurationManager.getInstance().setEnterHomeGroupAct(true);
		Intent intent = new Intent();
		intent.setClass(this, HomeGroupActivity.class);
		startActivity(intent);
		finish();
	}
	
    /**
     * Passes the user's number and country codes under experience_ keys, then removes this screen.
     */
    private void enterExperienceActivity() {
        Intent mainIntent = new Intent(this, ExperienceActivity.class);
        mainIntent.putExtra("experience_account", userName);
        mainIntent.putExtra("experience_countrycode", userContrycode);
        mainIntent.putExtra("experience_countrycode_abbre", userCountrycodeAbbre);
        startActivity(mainIntent);
        finish();
        finish();
    }
}
