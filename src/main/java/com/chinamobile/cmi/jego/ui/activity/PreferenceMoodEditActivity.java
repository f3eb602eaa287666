/*
 * Lets the user edit their mood note, with emoticons, and upload it as presence data. Tapping the
 * face grid inserts a symbol at the cursor and draws its image, while the text watcher keeps a
 * remaining-character counter against an 80-character limit. Done checks the network and, when the
 * text differs from the note loaded at start, shows a wait dialog, arms a 30-second timer and asks
 * PresenceManager to upload; the activity listens for presence events from onCreate until
 * onDestroy. Success stores the note in the current context's presence info and finishes, while
 * failure or timeout raise a retry prompt on the next window focus change.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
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
import com.chinamobile.cmi.jego.ui.widget.GridViewFaceAdpater;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NewFaceUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.util.Timer;
import java.util.TimerTask;

public class PreferenceMoodEditActivity extends SkinableActivity implements
		View.OnClickListener, PresenceEventListener, TextWatcher {

	private static final String TAG = "PreferenceMoodEditActivity";

	private EditText preferenceEditMood;
	private LinearLayout editMoodClear;
	private Button preferenceEditMoodDone;
	/**
	 * Presence info from the current client context, or an empty one when none is available; its
	 * note is the baseline that decides whether Done needs an upload at all.
	 */
	private PresenceInfo mInfo;

	/**
	 * Created anew for each upload attempt; if the user cancels it, the activity finishes.
	 */
	private RCSProgressDialog mUploadWaitDialog = null;

	/**
	 * Non-null only while an upload awaits its result; dismissUploadWaitDialog cancels and clears
	 * it, so a late timeout cannot fire after success or destroy.
	 */
	private Timer mTimer = null;
	private static final long TIME_DURATION = 30 * 1000;
	private static final int ID_HANDLER_TIMEOUT = 0;

	/**
	 * Set by a failure or timeout and consumed by onWindowFocusChanged, which shows the retry
	 * dialog once and clears it.
	 */
	private boolean isShowReuploadDialog = false;

	/**
	 * Maximum mood length in characters, used by the counter and by the face insertion guard.
	 */
	private static final int DEF_LENGHT = 80;

	private TextView moodNumber;
	private ImageView ivImFace;
	private GridView gvFace;
	private GridViewFaceAdpater gridViewFaceAdpater;

	/**
	 * Inserts the tapped emoticon at the cursor and renders it as an image; the grid closes after
	 * every tap, even when the text is already full.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// Symbols are only inserted while the text is under the limit, but the inserted symbol
			// can still push the length past it.
			if (preferenceEditMood.getText().length() < DEF_LENGHT ) {
				int cursor = preferenceEditMood.getSelectionEnd();

				String s = NewFaceUtil.mFaceSymbol[position];

				// The symbol text goes in first, so the SpannableString copy below already holds
				// it at cursor up to cursor plus its length.
				preferenceEditMood.getText().insert(cursor, s);
				SpannableString ss = new SpannableString(
						preferenceEditMood.getText());
				@SuppressWarnings("deprecation")
				Drawable d = getResources().getDrawable(
						(int) arg0.getAdapter().getItemId(position));
				// An ImageSpan needs bounds; the intrinsic size draws the face at its natural
				// dimensions.
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
				// Example: cursor at 78 with a three-character symbol gives an end of 81, so no
				// image span is set and the symbol stays as plain text.
				if(s.length() + cursor <= DEF_LENGHT){
					ss.setSpan(span, cursor, s.length() + cursor,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					// Replacing the whole text fires afterTextChanged, which refreshes the
					// counter.
					preferenceEditMood.setText(ss);
					preferenceEditMood.setSelection(s.length() + cursor);
				}

			}
			if (gvFace.isShown()){
				gvFace.setVisibility(View.GONE);
			}
		
		}
	};

	/**
	 * Built with the looper of the thread that constructs the activity, so timeouts posted from
	 * the Timer thread are handled there and not on the Timer thread.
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

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.def_contact_preference_edit_mood);
		preferenceEditMood = (EditText) findViewById(R.id.preference_edit_mood);
		preferenceEditMoodDone = (Button) findViewById(R.id.edit_mood_done);
		editMoodClear = (LinearLayout) findViewById(R.id.preference_edit_clear);
		moodNumber = (TextView) findViewById(R.id.edit_number);

		ivImFace = (ImageView) findViewById(R.id.im_face);
		gvFace = (GridView) findViewById(R.id.grid_view_face);

		int faceBg = R.color.default_Theme_im_face;
		ivImFace.setImageResource(R.drawable.d_black_im_face_btn_selector);
		gvFace.setBackgroundColor(getResources().getColor(faceBg));

		this.initDate();
		this.setLastNumber();

		preferenceEditMood.addTextChangedListener(this);
		preferenceEditMoodDone.setOnClickListener(this);
		editMoodClear.setOnClickListener(this);
		ivImFace.setOnClickListener(this);

		gridViewFaceAdpater = new GridViewFaceAdpater(this);
		gvFace.setAdapter(gridViewFaceAdpater);

		gvFace.setOnItemClickListener(itemClickListener);
		PresenceManager.getInstance().addEventListener(this);

	}

	/**
	 * Shows how many characters remain; e.g. 30 characters shows 50, and text pushed past 80 by a
	 * face symbol shows a negative number.
	 */
	private void setLastNumber() {
		String nickName = preferenceEditMood.getText().toString();
		int len = DEF_LENGHT - nickName.toCharArray().length;
		moodNumber.setText(String.valueOf(len));
	}

	@Override
	public void afterTextChanged(Editable s) {
		NewFaceUtil.emotionShortCut(this, s);
		setLastNumber();

	}

	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * A failing or missing client context falls back to a new PresenceInfo, so handSaveMood can
	 * read mInfo.getNote() later.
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
		if (mInfo != null && mInfo.getNote().length() > 0) {
			// A stored note is loaded as spannable text, then the result of
			// NewFaceUtil.emotionShortCut on it replaces the field's text.
			preferenceEditMood.setText(mInfo.getNote(), TextView.BufferType.SPANNABLE);
			Spannable str = preferenceEditMood.getText();
			preferenceEditMood.setText(NewFaceUtil.emotionShortCut(this, str));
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

	/**
	 * Writes the field's text into the current context's presence info as its note, then toasts
	 * and finishes; without a context only the toast and finish happen.
	 */
	private void uploadSuccess() {
		dismissUploadWaitDialog();
		if (ClientManager.getInstance().getCurrentContext() != null) {
			PresenceInfo presenceInfo = ClientManager.getInstance()
					.getCurrentContext().getPresenceInfo();
			String note = preferenceEditMood.getText().toString();
			LoggerUtil.d("PRES", TAG, "uploadSuccess",
					"uploadSuccess  note: " + note);
			presenceInfo.setNote(note);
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
	 * Both the timer and the dialog are checked first, so success, failure, timeout and onDestroy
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
		// Stopping the timer keeps a pending timeout from posting after the activity is gone;
		// removing the listener stops further upload results reaching it.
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

		// Toggles the face grid; before showing it, the soft keyboard is asked to hide and the
		// grid appears from the receiver callback.
		case R.id.im_face:

			if (gvFace.isShown()) {
				gvFace.setVisibility(View.GONE);
			} else {
				boolean hideIME = UIUtity
						.hideSoftInputMethod(
								this,
								new ResultReceiver(null) {
									@Override
									protected void onReceiveResult(
											int resultCode, Bundle resultData) {
										super.onReceiveResult(resultCode,
												resultData);
										PreferenceMoodEditActivity.this
												.runOnUiThread(new Runnable() {
													@Override
													public void run() {
														gvFace.setVisibility(View.VISIBLE);
													}
												});
									}
								});

				// When the hide call returns false the grid is shown at once rather than through
				// the receiver.
				if (!hideIME) {
					gvFace.setVisibility(View.VISIBLE);
				}
			}
			break;
		case R.id.preference_edit_clear:
			// Clearing fires the text watcher, so the counter returns to 80.
			preferenceEditMood.setText("");
			break;
		case R.id.edit_mood_done:
			UIUtity.hideSoftInputMethod(this);
			gvFace.setVisibility(View.GONE);
			handSaveMood();
			break;

		}
	}

	/**
	 * Uploads only when the network is up and the text differs from the baseline note; unchanged
	 * text just finishes. The retry prompt also calls this, so each attempt gets a fresh wait
	 * dialog and timer.
	 */
	private void handSaveMood() {
		LoggerUtil.d("PRES", TAG, "handSaveMood",
				"Mood :" + preferenceEditMood.getText().toString());
		if (!ConnectManager.getInstance().isNetAvailable()) {
			AbilityManager.getInstance(this)
					.showNetworkUnavailableDialog(this);
		} else {

			String mood = preferenceEditMood.getText().toString();
			if (mood != null && !mood.equals(mInfo.getNote())) {
				showUploadWaitDialog();
				// If no result arrives within 30 seconds the Timer thread posts
				// ID_HANDLER_TIMEOUT, which leads to the retry prompt.
				mTimer = new Timer();
				mTimer.schedule(new TimerTask() {
					public void run() {
						mHandler.sendEmptyMessage(ID_HANDLER_TIMEOUT);
					}
				}, TIME_DURATION);

				PresenceManager preferenceManager = PresenceManager
						.getInstance();
				preferenceManager.uploadNotePerm(mood);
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
			isShowReuploadDialog = false;
			new AlertDialog.Builder(this)
					.setMessage(R.string.update_timeout)
					.setNegativeButton(R.string.yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									handSaveMood();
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
}
