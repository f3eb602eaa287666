/*
 * Shows a grid of built-in head images so the user can pick a contact picture. The contact being
 * edited arrives through IntentDataBinder; a new ContactInfo is used if none is bound. Tapping an
 * image stores its drawable resource id, as a string, as the contact's icon path, rebinds the
 * contact, opens ContactEditorActivity with the is_new_contact flag and closes the grid. The
 * cancel button closes the grid without changing anything.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.ui.view.RCSImageView;
import com.chinamobile.cmi.jego.ui.widget.SkinableAdapter;
import com.chinamobile.cmi.jego.util.LoggerUtil;

public class DefaultGridActivity extends SkinableActivity implements
		OnClickListener {
	private static final String TAG = "DefaultGridActivity";
	/**
	 * Array order is the grid order: a tapped position indexes straight into this array and
	 * getCount returns its length, so position 0 is def_rcs_online_head.
	 */
	private final Integer[] mThumbIds = { R.drawable.def_rcs_online_head,
			R.drawable.def_ic_head_01, R.drawable.def_ic_head_02,
			R.drawable.def_ic_head_03, R.drawable.def_ic_head_04,
			R.drawable.def_ic_head_05, R.drawable.def_ic_head_06,
			R.drawable.def_ic_head_07, R.drawable.def_ic_head_08,
			R.drawable.def_ic_head_09, R.drawable.def_ic_head_10,
			R.drawable.def_ic_head_11, R.drawable.def_ic_head_12,
			R.drawable.def_ic_head_13, R.drawable.def_ic_head_14 };
	private Button mCancel;
	private int selectPath;
	private ContactInfo mInfo;
	private boolean mNewContact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		LoggerUtil.d("PRES", TAG, "onCreate", "onCreate() Access");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preference_picture_grid);
		mCancel = (Button) findViewById(R.id.cancel);
		mCancel.setOnClickListener(this);
		// The contact is handed over through a shared binder rather than the intent; the fallback
		// keeps setIconPath from acting on null.
		mInfo = (ContactInfo) IntentDataBinder.getInstance().getContactData();
		if (mInfo == null) {
			LoggerUtil.d("PRES", TAG, "onCreate", "mInfo = null");
			mInfo = new ContactInfo();
		}
		// The extra is optional; when it is absent mNewContact stays false. The value is forwarded
		// unchanged to the editor.
		if (getIntent().getSerializableExtra("is_new_contact") != null) {
			mNewContact = (Boolean) getIntent().getSerializableExtra(
					"is_new_contact");
		}
		GridView g = (GridView) findViewById(R.id.preference_picture_grid);
		// A transparent selector hides the grid's default highlight on touch.
		g.setSelector(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		g.setAdapter(new ImageAdapter(this));
		g.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// selectPath holds a drawable resource id, not a file path.
				selectPath = mThumbIds[position];
				if (selectPath > 0) {
					Intent intent = new Intent(DefaultGridActivity.this,
							ContactEditorActivity.class);
					// The icon path is the resource id written in decimal by String.valueOf.
					mInfo.setIconPath(String.valueOf(selectPath));
					IntentDataBinder.getInstance().setContactData(mInfo);
					intent.putExtra("is_new_contact", mNewContact);
					startActivity(intent);
					finish();
				}
				// Closes the grid whether or not the editor was opened.
				finish();
			}
		});
	}

	public class ImageAdapter extends SkinableAdapter {
		class PreferenceGridHolder {
			RCSImageView imageView;
			LinearLayout layout;
		}

		/**
		 * -1 means no position has been set; only setSelectedItemPosition changes it.
		 */
		private int mSelectedPosition = -1;

		public ImageAdapter(Context c) {
			LoggerUtil.d("PRES", TAG, "ImageAdapter", " ImageAdapter() Access");

		}

		public int getCount() {
			LoggerUtil.d("PRES", TAG, "getCount", " getCount() Access");
			return mThumbIds.length;
		}

		public Object getItem(int position) {
			LoggerUtil.d("PRES", TAG, "getItem", " getItem() Access");
			// The item is the position itself; the drawable is looked up from mThumbIds in
			// getView.
			return position;
		}

		public long getItemId(int position) {
			LoggerUtil.d("PRES", TAG, "getItemId", " getItemId() Access");
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			PreferenceGridHolder holder;
			// A view is inflated and its image view looked up only when no recycled view is given;
			// the holder kept in the tag saves that lookup on reuse.
			if (convertView == null) {
				holder = new PreferenceGridHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.preference_picture_grid_item, null);
				holder.imageView = (RCSImageView) convertView
						.findViewById(R.id.preference_edit_pic);
				convertView.setTag(holder);
			} else {
				holder = (PreferenceGridHolder) convertView.getTag();
			}
			// The image is set on every call because a recycled view still shows the image of its
			// earlier position.
			holder.imageView.setImageDrawable(getResources().getDrawable(
					mThumbIds[position]));
			return convertView;
		}

		public void setSelectedItemPosition(int position) {
			mSelectedPosition = position;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		LoggerUtil.d("PRES", TAG, "onDestroy", " onDestroy() Access");
		super.onDestroy();
	}

	@Override
	public void onClick(View view) {
		// Only the cancel button is registered with this listener.
		switch (view.getId()) {
		case R.id.cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
