/*
 * Shows a chosen default icon and, on save, returns it to the calling screen. The icon's drawable
 * resource id and an optional PresenceInfo arrive as intent extras. Save sends both back in a
 * RESULT_OK intent and then finishes the activity.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.bean.buddy.PresenceInfo;
import com.chinamobile.cmi.jego.util.LoggerUtil;

public class PreferencePictureActivity extends SkinableActivity {
	public static final String KEY_DEFULT_ICON = "key_default_icon";

	private static final String TAG = "PreferencePictureActivity";
	private ImageView mImg;
	private Button mSave;
	/**
	 * Drawable resource id from the KEY_DEFULT_ICON extra; stays 0 when the extra is absent and is
	 * returned as is.
	 */
	private int imgPath;
	private PresenceInfo mInfo;

	/**
	 * Set only from the START_FROM_PREFERENCE extra; chooses which activity class the result
	 * intent names.
	 */
	private boolean startFromPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LoggerUtil.d("PRES", TAG, "onCreate",
				" onCreate() Access");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_picture_choose);
		mImg = (ImageView) findViewById(R.id.preference_picture_choose);
		mSave = (Button) findViewById(R.id.preference_picture_save);

		if (getIntent().getSerializableExtra(KEY_DEFULT_ICON) != null) {
			imgPath = (Integer) getIntent().getSerializableExtra(
					KEY_DEFULT_ICON);

			mImg.setImageResource(imgPath);
		}

		if (getIntent().getSerializableExtra("temp_info") != null) {
			mInfo = (PresenceInfo) getIntent().getSerializableExtra(
					"temp_info");
		}

		if (getIntent().getBooleanExtra(
				"START_FROM_PREFERENCE", false)) {
			startFromPreference = true;
		}

		mSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoggerUtil.d("PRES", TAG, "onClick",
						" onClick() Access");
				Intent intent = null;
				// setResult only hands this intent back to the caller; the class named in it is
				// not started here.
				if (startFromPreference) {
					intent = new Intent(PreferencePictureActivity.this,
							ContactPreferenceActivity.class);
				} else {
					intent = new Intent(PreferencePictureActivity.this,
							ContactPreferenceEditActivity.class);
				}
				intent.putExtra(KEY_DEFULT_ICON, imgPath);
				intent.putExtra("temp_info", mInfo);
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}

	@Override
	protected void onStart() {
		// The skin manager is registered on the root layout before super.onStart runs.
		registerSkinManager((ViewGroup) findViewById(R.id.contact_def_pic_choose_layout_root));
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

}
