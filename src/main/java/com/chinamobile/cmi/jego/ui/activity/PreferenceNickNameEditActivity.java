/*
 * Lets the user edit their display name and upload it as presence data. A text watcher keeps a
 * remaining-character counter against a 60-character limit on the trimmed text. Done checks the
 * network and, when the trimmed name differs from the one loaded at start, shows a wait dialog,
 * arms a 30-second timeout and asks PresenceManager to upload; the activity listens for presence
 * events from onCreate until onDestroy. Success stores the name in the current context's presence
 * info and finishes, while failure or timeout set a flag that shows a retry prompt on the next
 * window focus change.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.presence.PresenceEventListener;
import com.chinamobile.cmi.jego.app.client.presence.PresenceManager;
import com.chinamobile.cmi.jego.bean.buddy.PresenceInfo;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.util.Timer;
import java.util.TimerTask;

public class PreferenceNickNameEditActivity extends SkinableActivity implements
		View.OnClickListener, PresenceEventListener, TextWatcher {

	private static final String TAG = "PreferenceNickNameEditActivity";

	private EditText preferenceEditNickName;
	private LinearLayout editNickNameClear;
	private Button editNickNameDone;
	private TextView nickNameNumber;
	/**
	 * Baseline for deciding whether Done needs an upload; initDate leaves it non-null.
	 */
	private PresenceInfo mInfo;

	private RCSProgressDialog mUploadWaitDialog = null;

	/**
	 * Held only while an upload awaits its result; cancelled and cleared by
	 * dismissUploadWaitDialog.
	 */
	private Timer mTimer = null;
	private static final long TIME_DURATION = 30 * 1000;
	private static final int ID_HANDLER_TIMEOUT = 0;

	/**
	 * Set on failure or timeout and cleared when onWindowFocusChanged shows the prompt.
	 */
	private boolean isShowReuploadDialog = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.def_contact_preference_edit_dialog);
		preferenceEditNickName = (EditText) findViewById(R.id.preference_edit_nickname);
		editNickNameDone = (Button) findViewById(R.id.edit_nickname_done);
		editNickNameClear = (LinearLayout) findViewById(R.id.preference_edit_clear);
		nickNameNumber = (TextView) findViewById(R.id.edit_number);

		// initDate runs before the watcher is attached, so the counter is set here explicitly.
		this.initDate();
		this.setLastNumber();

		preferenceEditNickName.addTextChangedListener(this);
		editNickNameDone.setOnClickListener(this);
		editNickNameClear.setOnClickListener(this);

		PresenceManager.getInstance().addEventListener(this);

	}

	/**
	 * Counts trimmed characters against 60; e.g. "  Tom " counts 3 and shows 57, so surrounding
	 * spaces never use up the limit.
	 */
	private void setLastNumber() {
		String nickName = preferenceEditNickName.getText().toString().trim();
		int len = 60-nickName.toCharArray().length;
		nickNameNumber.setText(String.valueOf(len));
	}

	@Override
	public void afterTextChanged(Editable s) {
		setLastNumber();
		
	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	/**
	 * A missing or failing client context leaves an empty PresenceInfo, so mInfo.getDisplayName()
	 * can be called later.
	 */
	private void initDate() {
		ClientManager client = ClientManager.getInstance();
		try {
			if (client.getCurrentContext() != null) {
				mInfo = client.getCurrentContext().getPresenceInfo();
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		if (mInfo == null) {
			mInfo = new PresenceInfo();
		}
		if (mInfo != null && mInfo.getDisplayName().length() > 0) {
			preferenceEditNickName.setText(mInfo.getDisplayName());
		}

	}

	@Override
	public void onPermUploadIcon(boolean arg0, String arg1) {

	}

	@Override
	public void onPresPermsLoadOk(boolean arg0) {

	}

	@Override
	public void onPresPermUploadFinish(boolean success) {
		LoggerUtil.d("PRES", TAG,
				"onPresPermUploadFinish", "onPresPermUploadFinish success:"
						+ success);
		if (success) {
			uploadSuccess();
		} else {
			showReuploadDialog();
		}
	}

	private void uploadSuccess() {
		dismissUploadWaitDialog();
		if (ClientManager.getInstance().getCurrentContext() != null) {
			PresenceInfo presenceInfo = ClientManager.getInstance()
					.getCurrentContext().getPresenceInfo();
			// Trimmed the same way as the uploaded value, so the stored name matches what was
			// sent.
			String nickName = preferenceEditNickName.getText().toString().trim();
			LoggerUtil.d("PRES", TAG, "uploadSuccess",
					"uploadSuccess nickName:" + nickName);
			presenceInfo.setDisplayName(nickName);
		}
		Toast.makeText(this, R.string.profile_upload_success,
				Toast.LENGTH_LONG).show();
		jumpToPreferenceActivity();
	}

	@Override
	public void onPresPubStatusFinish(boolean arg0) {

	}

	@Override
	public void onPresRuleLoadOk(boolean arg0) {

	}

	@Override
	public void onPresStatIconLoadOk(boolean arg0, String arg1) {

	}

	@Override
	public void onSubscribeBuddiesPresenceFinish(boolean arg0) {

	}

	@Override
	public void onSubsWinFoOk(boolean arg0) {

	}

	@Override
	public void onWinFoUpdated(long arg0) {

	}

	// The retry dialog itself is shown on the next window focus change
	private void showReuploadDialog() {
		dismissUploadWaitDialog();
		isShowReuploadDialog = true;
	}

	/**
	 * The timer and the dialog are each checked first, so success, failure, timeout and onDestroy
	 * can all call this.
	 */
	private void dismissUploadWaitDialog() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		if (mUploadWaitDialog != null && mUploadWaitDialog.isShowing()) {
			mUploadWaitDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling the timer keeps a pending timeout from reaching mHandler after destroy.
		dismissUploadWaitDialog();
		super.onDestroy();
		PresenceManager.getInstance().removeEventListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.preference_edit_clear:
			// Clearing fires the watcher, so the counter goes back to 60.
			preferenceEditNickName.setText("");
			break;
		case R.id.edit_nickname_done:
			UIUtity.hideSoftInputMethod(this);
			handSaveNickName();
			break;
		}
	}

	/**
	 * The retry prompt also calls this, so each attempt gets its own wait dialog and timer.
	 * Trimming before comparing means adding only spaces around an unchanged name finishes without
	 * uploading.
	 */
	private void handSaveNickName() {
		LoggerUtil.d("PRES", TAG, "handSaveNickName",
				"NickName :" + preferenceEditNickName.getText().toString());
		if (!ConnectManager.getInstance().isNetAvailable()) {
			AbilityManager.getInstance(this)
					.showNetworkUnavailableDialog(this);
		} else {

			String nickName = preferenceEditNickName.getText().toString().trim();
			if (nickName != null
					&& !nickName.equals(mInfo.getDisplayName())) {
				showUploadWaitDialog();
				// After 30 seconds without a result the Timer thread posts the timeout message;
				// mHandler turns it into the retry prompt.
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					public void run() {
						mHandler.sendEmptyMessage(ID_HANDLER_TIMEOUT);
					}
				}, TIME_DURATION);

				PresenceManager preferenceManager = PresenceManager
						.getInstance();
				preferenceManager.uploadNickNamePerm(nickName);
			} else {
				jumpToPreferenceActivity();
			}
		}
	}

	private void showUploadWaitDialog() {
		LoggerUtil.d("PRES", TAG, "showUploadWaitDialog",
				"showUploadWaitDialog");
		mUploadWaitDialog = new RCSProgressDialog(this);
		mUploadWaitDialog.setMessage(getString(R.string.profile_upload_wait));
		mUploadWaitDialog.setIndeterminate(true);
		mUploadWaitDialog.setCancelable(true);
		// Cancelling the wait finishes the activity; onDestroy then stops the timer.
		mUploadWaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				uploadFailed();
			}
		});
		mUploadWaitDialog.show();
	}

	private void uploadFailed() {
		jumpToPreferenceActivity();
	}

	private void jumpToPreferenceActivity() {
		finish();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (isShowReuploadDialog) {
			// Cleared before the dialog is built, so a later focus change does not show the prompt
			// again.
			isShowReuploadDialog = false;
			new AlertDialog.Builder(this)
					.setMessage(R.string.update_timeout)
					.setNegativeButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									handSaveNickName();
								}
							})
					.setPositiveButton(R.string.no,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									uploadFailed();
								}
							}).show();
		}
	}

	/**
	 * Built with the looper of the thread that constructs the activity, so timeout messages from
	 * the Timer thread are handled there.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ID_HANDLER_TIMEOUT: {
				showReuploadDialog();
				break;
			}
			}
		};
	};

}
