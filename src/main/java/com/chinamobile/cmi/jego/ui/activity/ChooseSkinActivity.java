/*
 * Shows two radio buttons for choosing between the default and blue skins, and restyles this
 * screen as soon as one is checked. onCreate records the theme in effect at entry. Each check sets
 * the SkinManager theme, fills that theme's map if it is empty, applies it here and records the
 * choice in aftTheme. onStop saves the chosen theme name and notifies SkinManager listeners only
 * when the choice differs from the entry theme.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.ui.theme.BlueTheme;
import com.chinamobile.cmi.jego.ui.theme.Default;

public class ChooseSkinActivity extends SkinableActivity implements
		OnCheckedChangeListener {

	private final static String TAG = "ChooseSkinActivity";
	private RadioButton mRBdefault, mRBblue;
	private Context mContext;
	/**
	 * Theme at entry, compared with aftTheme in onStop to decide whether listeners must be
	 * notified.
	 */
	private SkinManager.THEME befTheme;
	private SkinManager.THEME aftTheme;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.choose_skin);
		befTheme = SkinManager.getInstance().getTheme();
		// Starting equal means leaving without a change saves the same theme and skips
		// notification.
		aftTheme = befTheme;
		initViews();
		setOnClickListeners();
	}

	/**
	 * initial view in layout
	 */
	private void initViews() {
		Log.d(TAG, "initView");
		mRBdefault = (RadioButton) findViewById(R.id.rb_skin_default);
		mRBblue = (RadioButton) findViewById(R.id.rb_skin_blue);
		// Runs before setOnClickListeners attaches this activity as listener, so the initial check
		// does not call onCheckedChanged.
		if (SkinManager.getInstance().isDefaultTheme())
			mRBdefault.setChecked(true);
		else
			mRBblue.setChecked(true);

	}

	private void setOnClickListeners() {
		mRBdefault.setOnCheckedChangeListener(this);
		mRBblue.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onStart() {
		// The layout root is registered with the skin manager before super.onStart.
		registerSkinManager((ViewGroup) findViewById(R.id.skin_layout_root));
		super.onStart();
	}

	@Override
	protected void onStop() {
		Log.d(TAG, "onDestroy");
		Log.d(TAG, "aftTheme" + aftTheme);
		Log.d(TAG, "befTheme" + befTheme);
		// The theme is saved on every stop, even when nothing changed.
		SkinManager.getInstance().saveTheme(mContext, SkinManager.getInstance().getThemeName(aftTheme));
		if (!aftTheme.equals(befTheme)) {
			SkinManager.getInstance().notifyListeners();
		}
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.rb_skin_default:
			if (isChecked) {
				// Unchecking the other button keeps exactly one checked; its callback arrives with
				// isChecked false and does nothing.
				mRBblue.setChecked(false);
				SkinManager.getInstance().setTheme(SkinManager.THEME.DEFAULT);

				// An empty map means the theme's entries are not loaded yet, so they are added
				// before applyTheme uses them.
				if (Default.getDefaultMap().size() == 0) {
					SkinManager.getInstance().addDefaultSkin();
				}
				applyTheme(Default.getInstance());
				aftTheme = SkinManager.THEME.DEFAULT;
			}
			break;
		case R.id.rb_skin_blue:
			if (isChecked) {
				mRBdefault.setChecked(false);
				SkinManager.getInstance().setTheme(SkinManager.THEME.BLUE);
				
				if (BlueTheme.getBlueMap().size() == 0) {
					SkinManager.getInstance().addBlueSkin();
				}
				applyTheme(BlueTheme.getInstance());
				aftTheme = SkinManager.THEME.BLUE;
				BlueTheme.getInstance();
			} 
			break;
		default:
			break;
		}
	}
}
