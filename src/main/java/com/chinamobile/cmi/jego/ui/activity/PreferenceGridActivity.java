/*
 * Offers a fixed grid of head drawables and returns the tapped one as a resource id. The adapter
 * maps grid position straight to an index into mThumbIds. Position 0 yields def_rcs_online_head
 * and position 3 yields def_ic_head_03, each sent back under KEY_DEFULT_ICON with RESULT_OK. The
 * caller's "temp_info" PresenceInfo and the START_FROM_PREFERENCE flag are read into fields on
 * creation.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.bean.buddy.PresenceInfo;
import com.chinamobile.cmi.jego.ui.widget.SkinableAdapter;
import com.chinamobile.cmi.jego.util.LoggerUtil;

/**
 * Grid of built-in head images; a tap hands the chosen image back. Cancel closes the screen, and any
 * result from a child screen is passed back.
 */
public class PreferenceGridActivity extends SkinableActivity implements
		View.OnClickListener {

	private final static String TAG = "PreferenceGridActivity";

	/**
	 * Extra key under which the chosen drawable resource id, an int, is returned to the caller.
	 */
	public static final String KEY_DEFULT_ICON = "key_default_icon";

	/**
	 * Array order is the grid order; getCount returns its length, 15, and grid positions index
	 * into it directly.
	 */
	private final Integer[] mThumbIds = { R.drawable.def_rcs_online_head,
			R.drawable.def_ic_head_01, R.drawable.def_ic_head_02,
			R.drawable.def_ic_head_03, R.drawable.def_ic_head_04,
			R.drawable.def_ic_head_05, R.drawable.def_ic_head_06,
			R.drawable.def_ic_head_07, R.drawable.def_ic_head_08,
			R.drawable.def_ic_head_09, R.drawable.def_ic_head_10,
			R.drawable.def_ic_head_11, R.drawable.def_ic_head_12,
			R.drawable.def_ic_head_13, R.drawable.def_ic_head_14 };
	private int selectPath;
	private PresenceInfo mInfo;
	private Button mSave;
	private Button mCancel;

	private boolean startFromPreference;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LoggerUtil.d("PRES", TAG, "onCreate", " onCreate() Access");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_picture_grid);
		// The extra is read only when present, so mInfo stays null for callers that do not send
		// it.
		if (this.getIntent().getSerializableExtra("temp_info") != null)
			mInfo = (PresenceInfo) this.getIntent().getSerializableExtra("temp_info");

		GridView g = (GridView) findViewById(R.id.preference_picture_grid);
		// A fully transparent ColorDrawable hides the grid's default selection highlight.
		g.setSelector(new ColorDrawable(0));
		g.setAdapter(new ImageAdapter(this));

		mCancel = (Button) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);

		if (getIntent().getBooleanExtra("START_FROM_PREFERENCE",
				false)) {
			startFromPreference = true;
		}

		g.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// selectPath holds the drawable resource id at the tapped position, and that id
				// becomes the result extra.
				selectPath = mThumbIds[position];
				ImageAdapter imageAdapter = (ImageAdapter) parent.getAdapter();
				imageAdapter.setSelectedItemPosition(position);
				imageAdapter.notifyDataSetChanged();
				setResult(RESULT_OK, new Intent().putExtra(KEY_DEFULT_ICON, selectPath));
				finish();
			}
		});

	}

	@Override
	protected void onStart() {
		// The skin manager is registered on the grid before super.onStart runs.
		registerSkinManager((ViewGroup) findViewById(R.id.preference_picture_grid));
		super.onStart();
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onDestroy() {
		LoggerUtil.d("PRES", TAG, "onDestroy", " onDestroy() Access");
		super.onDestroy();
	}

	public class ImageAdapter extends SkinableAdapter {

		class PreferenceGridHolder {
			ImageView imageView;
			LinearLayout layout;
		}

		private int mSelectedPosition = -1;

		public ImageAdapter(Context c) {
		}

		@Override
		public int getCount() {
			return mThumbIds.length;
		}

		@Override
		public Object getItem(int position) {
			// Items are identified by position alone, and the drawable for a position is found
			// through mThumbIds.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PreferenceGridHolder holder;
			// Each view is inflated once and then recycled; the holder stored as its tag saves the
			// findViewById lookup on reuse.
			if (convertView == null) {
				holder = new PreferenceGridHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.preference_picture_grid_item, null);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.preference_edit_pic);
				convertView.setTag(holder);
			} else {
				holder = (PreferenceGridHolder) convertView.getTag();
			}
			holder.imageView.setImageResource(mThumbIds[position]);
			return convertView;
		}

		public void setSelectedItemPosition(int position) {
			this.mSelectedPosition = position;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent mv) {
		return super.onTouchEvent(mv);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever result code the child screen returned, this screen reports RESULT_OK with the
		// child's data and closes, passing the data one level up.
		setResult(RESULT_OK, data);
		finish();
	}
}
