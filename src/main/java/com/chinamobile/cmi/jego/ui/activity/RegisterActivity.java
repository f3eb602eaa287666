/*
 * Registration screen that collects a country code and phone number and has the user confirm the
 * number and choose a contact-sync permission. It then requests a verification code through MtcRpg
 * and waits for the result by broadcast. onCreate loads a decrypted table of country abbreviations
 * to dial codes from assets, then findViews picks the starting country from intent extras, saved
 * preferences or the SIM. The Next button runs verifyRegisterField and one or two dialogs; each
 * path ends in the same sequence: delete the conf files, request the code, show progress.
 * RpgCallBackReverver reacts to the returned code, and mCountryCodeStr and mCountryAbbre are the
 * shared country state read when building requests and the next screen's extras.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.provider.RCSProvider;
import com.chinamobile.cmi.jego.ui.view.LinkableTextView;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.EntryUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NumberNormalizerAndMatching;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcRpg;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Activity for the phone-number step; it is also its own click listener for the checkbox, the Next
 * button and the country row, dispatched by view id in onClick.
 */
public class RegisterActivity extends SkinableActivity implements
		View.OnClickListener {
	/**
	 * Intent extra key; when true, findViews restores the number and country from the other
	 * "register_last_user_*" extras instead of reading the SIM and preferences.
	 */
	public static final String BACK_TO_REGISTERACTIVITY = "back_to_registeractivity";
	private static final String TAG = "RegisterActivity";
	private static final String BACK_TO_TIP = "start_from_logo";
	private static final String URL = "http://www.appterms.example/tnc.jsp";
	private Button verifynNumberBtn;
	private EditText phoneNumber;
	/**
	 * Selected dial code with its leading plus, such as "+44"; it can be null when the SIM
	 * abbreviation has no entry in countryCodeMap and no preference is stored.
	 */
	private String mCountryCodeStr;
	private String mResultMessage;
	/**
	 * Created anew by each showProgressDialog call; onClick checks isShowing to ignore Next taps
	 * while a request is pending.
	 */
	private RCSProgressDialog mDialog = null;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so results arrive for the whole life
	 * of the activity.
	 */
	private RpgCallBackReverver receiver = null;
	private LinkableTextView serviceText;
	private CheckBox checkbox;
	private TextView mCountryCode;
	private TextView mCountryName;
	private LinearLayout mCountryCodeLayout;
	private ImageView mImageView;
	/**
	 * Request code passed to CountrySelectorActivity; onActivityResult switches only on the result
	 * code, not on this value.
	 */
	public static final int SELECT_COUNTRY_RESLUT = 1;
	private ImageView mInputImageView;

	/**
	 * For these five dial codes findViews looks the country name up by abbreviation instead of by
	 * code.
	 */
	private static final String US_COUNTRY_CODE = "+1";
	private static final String BRITISH_COUNTRY_CODE = "+44";
	private static final String AUSTRALIA_COUNTRY_CODE = "+61";
	private static final String ITALIA_COUNTRY_CODE = "+39";
	private static final String KESOVO_COUNTRY_CODE = "+381";
	private final String PARAM_SEPARATOR_STRING = ":";
	private final String NULL_STRING = "";
	/**
	 * Asset file read by initCountryCodeFromAsset; its content passes through EntryUtil.decrypt
	 * before parsing.
	 */
	private final String COUNTRY_CODE_LOCAL_PATH = "countrycode.txt";
	/**
	 * Country abbreviation paired with mCountryCodeStr; it is passed on to
	 * VerificationCodeActivity and used for the name lookup of the five special codes.
	 */
	private String mCountryAbbre = "";
	/**
	 * Filled by initCountryCodeFromAsset with abbreviation keys and dial-code values; findViews
	 * reads it with the SIM country ISO, so it must be loaded first.
	 */
	private final Map<String, String> countryCodeMap = new HashMap<String, String>();
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed so that nothing happens.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back does not take the default path; it broadcasts the finish action and consumes
			// the key, so this activity is not popped by the framework here.
			Intent intent = new Intent(
					"com.chinamobile.cmi.jego.finishself");
			sendBroadcast(intent);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	public Map<String, String> getCountryCodeMapping() {
		return countryCodeMap;
	}

	/**
	 * Reads the whole asset in one buffer sized by available(), decrypts it and splits it on CRLF.
	 * Each line is split at its first colon into key and value, so "ab:+12" maps "ab" to "+12". IO
	 * errors are only logged, which can leave the map partly filled or empty, and findViews then
	 * falls back to preferences or defaults.
	 */
	private void initCountryCodeFromAsset(String path) {
		LoggerUtil.d("REG",
				TAG,
				"initCountryCodeFromAsset",
				"String path:" + path);
		InputStream is = null;

		try {
			is = getAssets().open(path);
			int lenght = is.available();

			byte[] buffer = new byte[lenght];

			is.read(buffer);

			String str = new String(buffer);
			str = EntryUtil.decrypt(str);

			String[] countryCodeList = str.split("\r\n");

			for (int i = 0; i < countryCodeList.length; i++) {
				if (countryCodeList != null) {
					// Lines longer than one character take the text after the separator as the
					// value; shorter lines get an empty value.
					if (countryCodeList[i].length() > 1) {
						getCountryCodeMapping().put(countryCodeList[i].substring(0, countryCodeList[i].indexOf(PARAM_SEPARATOR_STRING)),countryCodeList[i].substring(
										countryCodeList[i].indexOf(PARAM_SEPARATOR_STRING)
												+ PARAM_SEPARATOR_STRING.length()));
					} else {
						getCountryCodeMapping().put(
								countryCodeList[i].substring(
										0,
										countryCodeList[i]
												.indexOf(PARAM_SEPARATOR_STRING)),
								NULL_STRING);
					}
				}
			}

		} catch (IOException e) {
			LoggerUtil.e("REG",
					TAG,
					"initCountryCodeFromAsset",
					e.getMessage());
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					LoggerUtil.e(
							"REG",
							TAG,
							"initCountryCodeFromAsset",
							e.getMessage());
				}
			}
		}
	}
	/**
	 * Number typed in an earlier visit, passed back through the intent; it is null on a first
	 * visit, which makes onClick always show the reconfirm dialog then.
	 */
	private String getUserLastInput() {
		String userName = getIntent().getStringExtra(
				"register_last_user_name");
		return userName;
	}
	/**
	 * Binds views and picks the initial country. On a return visit it uses the intent extras and
	 * ticks the terms checkbox. Otherwise, with a readable SIM country, the stored
	 * "loginCountry"/"loginContryAbbre" preferences win over the SIM-derived defaults. With no SIM
	 * or no ISO string the fallbacks are "+852" and an empty abbreviation.
	 */
	private void findViews() {
		mCountryCode = (TextView) findViewById(R.id.countrycode_tv);
		mCountryName = (TextView) findViewById(R.id.countryname_tv);
		mImageView = (ImageView) findViewById(R.id.register_jiange);
		mCountryCodeLayout = (LinearLayout) findViewById(R.id.countryCode_layout);
		phoneNumber = (EditText) findViewById(R.id.register_phone_number);
		// 服务条款条目
		checkbox = (CheckBox) findViewById(R.id.termOfService);
		checkbox.setOnClickListener(this);
		mCountryCodeLayout.setOnClickListener(this);
		Intent intent = getIntent();
		boolean isBackToRegister = intent.getBooleanExtra(
				BACK_TO_REGISTERACTIVITY, false);
		if (isBackToRegister) {
			String userName = getUserLastInput();
			mCountryAbbre = intent
					.getStringExtra("register_last_user_countrycode_abbre");
			mCountryCodeStr = intent
					.getStringExtra("register_last_user_countrycode");
			if (!TextUtils.isEmpty(userName)) {
				phoneNumber.setText(userName);
			}
			checkbox.setChecked(true);
		} else {
			SharedPreferences sp = RegisterActivity.this.getSharedPreferences(
					"areacode", Context.MODE_PRIVATE);

			TelephonyManager telManager = (TelephonyManager) RegisterActivity.this.
					getSystemService(Context.TELEPHONY_SERVICE);
			String countryShortStr = telManager.getSimCountryIso();
			// The SIM state check matters because getSimCountryIso can still be read when no card
			// is present.
			if (!TextUtils.isEmpty(countryShortStr)
					&& telManager.getSimState() != TelephonyManager.SIM_STATE_ABSENT) {

				// Null when the SIM abbreviation is missing from the asset table; the preference
				// lookup then falls back to null.
				String defaultCountryCode = getCountryCodeMapping()
						.get(countryShortStr);

				LoggerUtil.d("REG",
						TAG,
						"rCSVersion",
						"default country code is : " + defaultCountryCode);

				mCountryCodeStr = SharedPrefenceUtil.getString(sp,
						"loginCountry", defaultCountryCode);
				mCountryAbbre = SharedPrefenceUtil.getString(sp,
						"loginContryAbbre",
						countryShortStr);
				LoggerUtil.d("REG",
						TAG,
						"rCSVersion",
						"countryCode is : " + mCountryCodeStr);
			} else {
				LoggerUtil.d("REG",
						TAG,
						"rCSVersion",
						"can't read countryshort");
				mCountryCodeStr = SharedPrefenceUtil.getString(sp,
						"loginCountry",
						"+852");
				mCountryAbbre = SharedPrefenceUtil.getString(sp,
						"loginContryAbbre",
						"");

				LoggerUtil.d("REG",
						TAG,
						"rCSVersion",
						"countryCode is : " + mCountryCodeStr);
			}

		}
		String countryName = null;
		// Example: with "+1" the name comes from the abbreviation list via mCountryAbbre; with any
		// other code it comes from the login_country list by code.
		if(US_COUNTRY_CODE.equals(mCountryCodeStr)
				|| ITALIA_COUNTRY_CODE.equals(mCountryCodeStr)
				|| BRITISH_COUNTRY_CODE.equals(mCountryCodeStr)
				|| KESOVO_COUNTRY_CODE.equals(mCountryCodeStr)
				|| AUSTRALIA_COUNTRY_CODE.equals(mCountryCodeStr))
			countryName = getCountryNameByAbbre(mCountryAbbre);
		else
			countryName = getCountryName(mCountryCodeStr);
		mCountryCode.setText(mCountryCodeStr);
		mCountryName.setText(countryName);
		// With neither a code nor a name, the code text and the divider image are hidden and the
		// name gets slightly less left padding; onActivityResult makes them visible again.
		if (TextUtils.isEmpty(mCountryCodeStr) && TextUtils.isEmpty(countryName)) {
			mCountryCode.setVisibility(View.GONE);
			mImageView.setVisibility(View.GONE);
			mCountryName.setPadding(20, 0, 0, 0);
		}else {
			mCountryName.setPadding(22, 0, 0, 0);
		}

		verifynNumberBtn = (Button) findViewById(R.id.verification_button);
		verifynNumberBtn.setOnClickListener(RegisterActivity.this);
		serviceText = (LinkableTextView) findViewById(R.id.register_service);
		// Marks part of the service text as a link that opens the terms page in
		// SettingUrlActivity, with a language suffix from UIUtity appended to the base address.
		serviceText.setLinkableText(getString(R.string.register_service_info),
				getString(R.string.register_service_info_part),
				R.color.rcs_setting_text_color,
				R.color.register_remind_term_of_service_color,
				new LinkableTextView.LinkableClickListener() {
					@Override
					public void onClick() {

						UIUtity.hideSoftInputMethod(RegisterActivity.this);
						String httpUrl = URL + UIUtity.dealUrlLanguage();
						Intent intent = new Intent();
						intent.setClass(RegisterActivity.this,
								SettingUrlActivity.class);
						intent.putExtra("FROM_ACTIVITY",
								R.string.setting_help_term);
						intent.putExtra("URL_DATA_STRING",
								httpUrl);
						startActivity(intent);
					}
		});
		mInputImageView = (ImageView) findViewById(R.id.longonclick);
		// Long-press on this image opens FromworkSetActivity; returning false leaves the event
		// unconsumed.
		mInputImageView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this,
						FromworkSetActivity.class);
				intent.putExtra("FromworkSetActivity", true);
				startActivity(intent);
				return false;
			}
		});
	}

	/**
	 * Checks run in order and stop at the first failure, each showing a top-centred toast 160
	 * pixels down and focusing the field. The order is: empty, only zeros (such as "000"), no
	 * country code, then trimmed length over 20 or under 6.
	 */
	private boolean verifyRegisterField() {
		String phoneNumberValue = phoneNumber.getText().toString();
		Toast toast;
		if (TextUtils.isEmpty(phoneNumberValue)) {
			toast = RCSToast.makeText(this,
					getResources().getString(R.string.common_phone_number_error),R.drawable.register_popup_bg,Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
			toast.show();
			phoneNumber.requestFocus();
			return false;
		}

		// Leading zeros are stripped only for this emptiness test; the later length checks still
		// count them, so "0012345" has length 7 and passes.
		String tempPhoneNumber = phoneNumberValue.replaceFirst("^0*", "");
		if (TextUtils.isEmpty(tempPhoneNumber)) {
			toast = RCSToast.makeText(this,
					getResources().getString(R.string.invalid_number),R.drawable.register_popup_bg,Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
			toast.show();
			phoneNumber.requestFocus();
			return false;
		}

		if (TextUtils.isEmpty(mCountryCodeStr)) {
			toast = RCSToast.makeText(this,
					getResources()
							.getString(R.string.common_country_code_error),R.drawable.register_popup_bg,Toast.LENGTH_LONG);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
			toast.show();
			phoneNumber.requestFocus();
			return false;
		}

		if (!TextUtils.isEmpty(phoneNumberValue)) {
			phoneNumberValue = phoneNumberValue.trim();
			if (phoneNumberValue.length() > 20) {
				toast = RCSToast.makeText(this,
						getResources().getString(
								R.string.phoneNumber_exceed_max_lenth_error),R.drawable.register_popup_bg,Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
				toast.show();
				phoneNumber.requestFocus();
				return false;
			} else if (phoneNumberValue.length() < 6) {
				toast = RCSToast.makeText(this,
						getResources().getString(
								R.string.phoneNumber_min_length_error),R.drawable.register_popup_bg,Toast.LENGTH_LONG);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
				toast.show();
				phoneNumber.requestFocus();
				return false;
			}
		}
		return true;
	}
	/**
	 * Finds the first entry containing "." plus the abbreviation and returns the text before its
	 * first "+". For an entry "Name+61.au" and abbreviation "au" the result is "Name". It returns
	 * "" when nothing matches and null for an empty abbreviation.
	 */
	private String getCountryNameByAbbre(String countryAbbre) {
		if (TextUtils.isEmpty(countryAbbre)) {
			return null;
		}

		CharSequence[] countrys = getResources().getTextArray(R.array.login_country_add_countryAbbre);

		String countryName = "";
		if (countrys != null && countrys.length > 0) {
			for (CharSequence cs : countrys) {
				String tempCountry = String.valueOf(cs);
				int index = tempCountry.indexOf("."+countryAbbre);
				if (index != -1) {
					int indexOfPlus = tempCountry.indexOf("+");
					countryName = tempCountry.substring(0, indexOfPlus);

					break;
				}
			}
		}
		return countryName;
	}

	/**
	 * Returns the text before the first occurrence of the code in the first entry that contains
	 * it. For an entry "Name+44" and code "+44" the index is 4, giving "Name". It returns "" when
	 * no entry matches and null for an empty code.
	 */
	private String getCountryName(String countryCode) {
		if (TextUtils.isEmpty(countryCode)) {
			return null;
		}
		CharSequence[] countrys = getResources().getTextArray(R.array.login_country);
		String countryName = "";
		if (countrys != null && countrys.length > 0) {
			for (CharSequence cs : countrys) {
				String tempCountry = String.valueOf(cs);
				int index = tempCountry.indexOf(countryCode);
				if (index != -1) {
					countryName = tempCountry.substring(0, index);
					break;
				}
			}
		}

		return countryName;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		if(UIUtity.isFirstRun(this)){
			UIUtity.clearFristRun(this);
		}
		// Must run before findViews, which reads countryCodeMap to choose the default country.
		initCountryCodeFromAsset(COUNTRY_CODE_LOCAL_PATH);
		findViews();
		registerRpgCallBackReceiver();

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {

		// The Next button is enabled only while the terms checkbox is ticked.
		case R.id.termOfService:
			if (checkbox == null || !checkbox.isChecked()) {
				verifynNumberBtn.setEnabled(false);
			} else {
				verifynNumberBtn.setEnabled(true);
			}
			break;
		case R.id.verification_button:
			// A tap is ignored while a verification request is in progress, which avoids sending
			// duplicate requests.
			if (mDialog != null && mDialog.isShowing()) {
			} else {
				Toast toast;
				if (!AbilityManager.isNetwortAvailable()) {
					toast = RCSToast.makeText(RegisterActivity.this,
									getResources().getString(R.string.register_no_network),R.drawable.register_popup_bg,Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
					toast.show();
					return;
				}
				// Directory of the app's conf files, deleted through LoginLogic before each
				// verification request.
				String dircPath = "/data/data/"
						+ getApplicationContext().getPackageName() + File.separator + "conf";
				if (verifyRegisterField()) {
					AnalysisManager.getInstance().sendAnalysisEvent("reg_phoneno",
							"btn_reg_phoneno_next");
					String phoneNumberValue = phoneNumber.getText().toString()
							.replaceFirst("^0*", "");
					String userName = getUserLastInput();
					// A number that differs from the one passed back (or any number on a first
					// visit) goes through the reconfirm dialog. An unchanged number on a return
					// visit requests the code straight away.
					if (!phoneNumberValue.equals(userName)) {
						showReconfirmedNumDialog(phoneNumberValue, dircPath);
						return;
					}
					LoggerUtil.d("REG",
							TAG,
							"onClick",
							"requestVeriyCodeForRegisterWithBoss");
					LoginLogic.getInstance().delConfFile(dircPath);
					MtcRpg.requestVeriyCodeForRegisterWithBoss(mCountryCodeStr, phoneNumber.getText().toString()
									.replaceFirst("^0*", ""));
					 showProgressDialog();
				}
			}

			break;
		// Opens the country picker; the choice comes back in onActivityResult.
		case R.id.countryCode_layout: {
			AnalysisManager.getInstance().sendAnalysisEvent("reg_phoneno",
					"btn_reg_phoneno_country");
			Intent intent = new Intent(RegisterActivity.this,
					CountrySelectorActivity.class);
			RegisterActivity.this.startActivityForResult(intent,
					SELECT_COUNTRY_RESLUT);
			break;
		}
		}
	}
	/**
	 * Asks whether contacts may be synced. Either button stores the answer both for the full
	 * number (code plus number without leading zeros) and as the global setting, then runs the
	 * same request sequence. The positive button is the "forbidden" choice and the negative button
	 * is the "allowed" one.
	 */
	private void showSyncPromptDialog() {

		RCSAlertDialog.Builder builder = new RCSAlertDialog.Builder(this);
		builder.setPositiveButtonBg(R.drawable.d_dialog_button_positive);
		builder.setNegativeButtonBg(R.drawable.d_dialog_button_negative);
		View layout = LayoutInflater.from(this).inflate(
				R.layout.sync_local_address_book_prompt_dialog, null);
		builder.setView(layout);
		builder.setPositiveButton(R.string.register_forbidden,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ConfigurationManager.getInstance().setContactsPermission(
								mCountryCodeStr + phoneNumber.getText().toString()
								.replaceFirst("^0*", ""), false);
						ConfigurationManager.getInstance().setContactsPermission(false);
						String dircPath = "/data/data/"
								+ getApplicationContext().getPackageName() + File.separator + "conf";
						LoggerUtil.d("REG",
								TAG,
								"showSyncPromptDialog 1",
								"requestVeriyCodeForRegisterWithBoss");
						LoginLogic.getInstance().delConfFile(dircPath);
						MtcRpg.requestVeriyCodeForRegisterWithBoss(mCountryCodeStr, phoneNumber.getText().toString()
										.replaceFirst("^0*", ""));
						showProgressDialog();
					}
				});
		builder.setNegativeButton(R.string.register_allowed,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ConfigurationManager.getInstance().setContactsPermission(
								mCountryCodeStr + phoneNumber.getText().toString()
								.replaceFirst("^0*", ""), true);
						ConfigurationManager.getInstance().setContactsPermission(true);
						String dircPath = "/data/data/"
								+ getApplicationContext().getPackageName() + File.separator + "conf";
						LoggerUtil.d("REG",
								TAG,
								"showSyncPromptDialog 2",
								"requestVeriyCodeForRegisterWithBoss");
						LoginLogic.getInstance().delConfFile(dircPath);
						MtcRpg.requestVeriyCodeForRegisterWithBoss(mCountryCodeStr, phoneNumber.getText().toString()
										.replaceFirst("^0*", ""));
						showProgressDialog();
					}
				});

		builder.create().show();
	}
	/**
	 * Shows the code and number for confirmation. "Re-enter" only records an analytics event,
	 * leaving the user on the form. "Yes" requests the code at once when a contacts permission is
	 * already stored for this full number; otherwise it opens showSyncPromptDialog first.
	 */
	private void showReconfirmedNumDialog(final String phoneNumberValue,
			final String dircPath) {
		RCSAlertDialog.Builder builder = new RCSAlertDialog.Builder(this);
		builder.setPositiveButtonBg(R.drawable.d_dialog_button_positive);
		builder.setNegativeButtonBg(R.drawable.d_dialog_button_negative);
		View layout = LayoutInflater.from(this).inflate(
				R.layout.regist_reconfirmed_num_prompt_dialog, null);
		((TextView) layout.findViewById(R.id.country_code))
				.setText(mCountryCodeStr);
		((TextView) layout.findViewById(R.id.reconfirmed_num))
				.setText(phoneNumberValue);
		builder.setView(layout);
		builder.setPositiveButton(R.string.regist_re_enter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnalysisManager.getInstance().sendAnalysisEvent("reg_confphoneno",
								"btn_reg_confphoneno_edit");
					}
				});
		builder.setNegativeButton(R.string.regist_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (ConfigurationManager.getInstance().hasContactsPermission(
								mCountryCodeStr + phoneNumberValue)) {
							LoggerUtil.d("REG",
									TAG,
									"showReconfirmedNumDialog",
									"requestVeriyCodeForRegisterWithBoss");
							LoginLogic.getInstance().delConfFile(dircPath);
							MtcRpg.requestVeriyCodeForRegisterWithBoss(mCountryCodeStr, phoneNumberValue);
							showProgressDialog();
						} else {
							showSyncPromptDialog();
						}
						AnalysisManager.getInstance().sendAnalysisEvent("reg_confphoneno",
								"btn_reg_confphoneno_ok");
					}
				});
		builder.create().show();

	}

	@Override
	protected void onStart() {

		super.onStart();
	}

	@Override
	protected void onResume() {
		// The button state is re-synced with the checkbox on every resume, because the checkbox
		// can be restored ticked while the button was never enabled.
		phoneNumber.requestFocus();
		if (checkbox.isChecked()) {
			verifynNumberBtn.setEnabled(true);
		}else {
			verifynNumberBtn.setEnabled(false);
		}
		serviceText = (LinkableTextView) findViewById(R.id.register_service);
		// The link text is rebuilt on resume with the same terms-page listener as in findViews.
		serviceText.setLinkableText(getString(R.string.register_service_info),
				getString(R.string.register_service_info_part),
				R.color.rcs_setting_text_color,
				R.color.register_remind_term_of_service_color,
				new LinkableTextView.LinkableClickListener() {
					@Override
					public void onClick() {
						UIUtity.hideSoftInputMethod(RegisterActivity.this);
							String httpUrl = URL + UIUtity.dealUrlLanguage();
							Intent intent = new Intent();
							intent.setClass(RegisterActivity.this,
									SettingUrlActivity.class);
							intent.putExtra("FROM_ACTIVITY",
									R.string.setting_help_term);
							intent.putExtra("URL_DATA_STRING",
									httpUrl);
							startActivity(intent);
					}
				});

		super.onResume();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Pairs with registerRpgCallBackReceiver in onCreate; the receiver field null check covers
		// the case where registration never happened.
		unregisterRpgCallBackReceiver();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK with data changes state; a cancelled picker keeps the current country.
		switch (resultCode) {
		case RESULT_OK:
			if (data != null) {
				String countryName = data
						.getStringExtra("loginlogic_country_name");
				String countryCode = data
						.getStringExtra("loginlogic_country_code");
				String countryAbbre = data
						.getStringExtra("loginlogic_country_abbre");

				mCountryCodeStr = countryCode;
				mCountryCode.setText(mCountryCodeStr);
				mCountryName.setText(countryName);
				// Undoes the hiding that findViews applies when no country was known.
				mCountryCode.setVisibility(View.VISIBLE);
				mImageView.setVisibility(View.VISIBLE);
				// An empty abbreviation from the picker keeps the previous one, so mCountryAbbre
				// can stay paired with an older code.
				if(!TextUtils.isEmpty(countryAbbre))
					mCountryAbbre = countryAbbre;
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows a cancelable, indeterminate wait dialog. The search key is swallowed. Back calls
	 * MtcRpg.stopOperation(0), logs its result and dismisses, which also lets onClick accept Next
	 * again.
	 */
	private void showProgressDialog() {
		mDialog = new RCSProgressDialog(this);
		mDialog.setMessage(getString(R.string.common_verification_code_explain3));
		mDialog.setIndeterminate(true);
		mDialog.setCancelable(true);
		mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				boolean flagBoolean = false;
				if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH) {
					flagBoolean = true;
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					int flag = MtcRpg.stopOperation(0);
					LoggerUtil.d("REG",
							TAG,
							"onKey",
							"flag is: " + flag);
					flagBoolean = true;
					dialog.dismiss();
				}
				return flagBoolean;
			}
		});
		mDialog.show();
	}

	private void registerRpgCallBackReceiver() {
		receiver = new RpgCallBackReverver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.chinamobile.cmi.jego.service_return_code");
		// The permission argument restricts delivery to senders holding
		// Const.PERMISSION_INTERNAL_BROADCAST.
		registerReceiver(receiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
	}
	/**
	 * Runs after a successful request. In the background it cancels any running contact sync, sets
	 * NumberNormalizerAndMatching.nationaal to the chosen code, records the number in
	 * "key_last_login" and switches the database through RCSProvider. On the UI thread it restarts
	 * sync only if contacts permission is stored for this number.
	 */
	private class StartSyncAsyncTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			AndroidContactSyncManager.getInstance().cancelUpdateSyncTask();
			NumberNormalizerAndMatching.nationaal = mCountryCodeStr;
			SharedPreferences sp = RegisterActivity.this.getSharedPreferences("areacode", Context.MODE_PRIVATE);

			String num = phoneNumber.getText().toString().replaceFirst("^0*", "");
			String lastStr = SharedPrefenceUtil.getString(sp, "key_last_login","");
			String cutNum = ValidateUtil.getNumberStandard(num);
			// The stored value is compared with cutNum minus its first character, and the full
			// cutNum is written when they differ.
			if(cutNum != null && cutNum.trim().length() >0) {		
				String cutNumber = cutNum.substring(1);
				if (!lastStr.equals(cutNumber)) {
					SharedPrefenceUtil.putString(sp.edit(), "key_last_login",cutNum);
				}
			}
			RCSProvider.changeDatabase();
			
			return null;
		}
		@Override
		protected void onPostExecute(Void result) {
			if (ConfigurationManager.getInstance().hasContactsPermission(
					mCountryCodeStr + phoneNumber.getText().toString()
					.replaceFirst("^0*", ""))) {
				AndroidContactSyncManager.getInstance().startUpdateSyncTask();
			}
			super.onPostExecute(result);
		}
	}
	/**
	 * Handles the service result broadcast. Only all-digit return codes are acted on; others are
	 * ignored and leave the progress dialog as it is.
	 */
	private class RpgCallBackReverver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			RegisterActivity.this.getParent();
			String returnCode = intent
					.getStringExtra("register_return_code");
			if (returnCode != null && returnCode.matches("^[0-9]+")) {
				// "402" is the only code that moves on: it enables automatic code filling and the
				// SMS receiver, opens VerificationCodeActivity with number, code and abbreviation,
				// starts the sync task and finishes this screen.
				if ("402".equals(returnCode)) {
					RCSApplication.setAutoSetVerificationCode(true);
					RCSApplication.getInstance().registerSmsVerifyCodeReceiver();
					String phoneNumberValue = phoneNumber.getText().toString().replaceFirst("^0*",	"");
					Intent aIntent = new Intent();
					aIntent.setClass(RegisterActivity.this,	VerificationCodeActivity.class);
					aIntent.putExtra("register_user_name",phoneNumberValue);
					aIntent.putExtra("register_user_countrycode",mCountryCodeStr);
					aIntent.putExtra("regsiter_countrycode_abbre",mCountryAbbre);
					startActivity(aIntent);
					if(mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					//同步联系人
					new StartSyncAsyncTask().execute();

					RegisterActivity.this.finish();
				}else{
					// For any other code the dialog is closed and a toast appears only if UIUtity
					// maps the code to a non-empty message.
					if(mDialog != null && mDialog.isShowing()) {
						mDialog.dismiss();
					}
					mResultMessage = UIUtity.getErrorMessageByReturnCode(RegisterActivity.this,returnCode);
					if (!TextUtils.isEmpty(mResultMessage)){
						Toast toast = RCSToast.makeText(
								RegisterActivity.this,
								mResultMessage,R.drawable.register_popup_bg,Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 160);
						toast.show();
					}
				}
			}
		}
	}

	private void unregisterRpgCallBackReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

}
