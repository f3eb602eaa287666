package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.contact.InviteBuddyManager;
import com.chinamobile.cmi.jego.bean.InviteBuddyInfo;
import com.chinamobile.cmi.jego.util.RCSAlphabetIndexer;
import com.chinamobile.cmi.jego.util.UIUtity;

/**
 * Binds rows with NAME, SORT_NAME and ICON_PATH columns plus NUMBER for type 2 or ADDRESS for type
 * 1. Check box state is kept in InviteBuddyManager's invite list.
 */
public class UnbuddyCursorAdapter extends ResourceCursorAdapter implements
		CompoundButton.OnCheckedChangeListener, View.OnClickListener {
	/**
	 * Only type 1 reads the id from column 0. Type 2 looks up the "_id" column by name.
	 */
	private static final int TCONTACT_ID_INDEX = 0;

	private int type;

	private RCSAlphabetIndexer mIndexer;
	private ContactPhotoLoader mPhotoLoader;
	private final ArrayList<InviteBuddyInfo> mPrechecked = new ArrayList<InviteBuddyInfo>();

	public UnbuddyCursorAdapter(Context context, int resource, Cursor cursor,
			ContactPhotoLoader photoLoader, int type) {
		super(context, resource, cursor);
		mPhotoLoader = photoLoader;
		this.type = type;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View convertView = super.newView(context, cursor, parent);

		UIUtity.UnbuddyItemHolder viewHolder = new UIUtity.UnbuddyItemHolder();
		viewHolder.name = (TextView) convertView.findViewById(R.id.unbuddy_list_username_tv);
		viewHolder.info = (TextView) convertView.findViewById(R.id.unbuddy_list_usernumber_tv);
		viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.unbuddy_list_del_cb);
		viewHolder.head = (ImageView) convertView.findViewById(R.id.iv_unbuddy_head);
		viewHolder.item = (ViewGroup)convertView.findViewById(R.id.rl_unbuddy_item);
		viewHolder.seprater = (TextView) convertView.findViewById(R.id.separator);
		convertView.setTag(viewHolder);

		return convertView;
	}

	@Override
	public void bindView(View convertView, Context context, Cursor cursor) {
		UIUtity.UnbuddyItemHolder vh = (UIUtity.UnbuddyItemHolder) convertView.getTag();

		// Copying into the holder's reusable buffer avoids creating a String for the name on every
		// bind.
		cursor.copyStringToBuffer(cursor.getColumnIndex("NAME"),
				vh.nameBuffer);
		int size = vh.nameBuffer.sizeCopied;
		vh.name.setText(vh.nameBuffer.data, 0, size);

		InviteBuddyInfo ub = null;
		// 2: numbers, 1: mail addresses
		if (2 == type) {
			cursor.copyStringToBuffer(cursor
					.getColumnIndex("NUMBER"),
					vh.numberOrMailBuffer);
			ub = new InviteBuddyInfo(cursor.getLong(cursor.getColumnIndex("_id")),cursor.getString(cursor
					.getColumnIndex("NAME")));
			vh.checkBox.setTag(ub);
		}
		if (1 == type) {
			cursor.copyStringToBuffer(cursor
					.getColumnIndex("ADDRESS"),
					vh.numberOrMailBuffer);
			ub = new InviteBuddyInfo(cursor.getLong(TCONTACT_ID_INDEX),cursor.getString(cursor
					.getColumnIndex("NAME")));
			vh.checkBox.setTag(ub);
		}
		// For a type other than 1 or 2, the number buffer is not refilled here and ub stays null.
		size = vh.numberOrMailBuffer.sizeCopied;
		vh.info.setText(vh.numberOrMailBuffer.data, 0, size);
		
		// 头像
		mPhotoLoader.loadPhoto(vh.head, cursor
				.getString(cursor.getColumnIndex("ICON_PATH")));
		// Listeners are attached before setChecked below, so setChecked runs onCheckedChanged and
		// updates the invite list.
		vh.item.setOnClickListener(UnbuddyCursorAdapter.this);
		vh.checkBox.setOnCheckedChangeListener(UnbuddyCursorAdapter.this);
		
		// While a contact id is set, each row shows checked the first time it is bound and, through
		// the listener, is added to the invite list.
		if (InviteBuddyManager.getInstance().getContactId() > 0
				&& (ub == null || !mPrechecked.contains(ub))) {
			if (ub != null) {
				mPrechecked.add(ub);
			}
			vh.checkBox.setChecked(true);
		} else {
			boolean isExist = false;
			if (ub != null) {
				// contains depends on InviteBuddyInfo equality.
				isExist = InviteBuddyManager.getInstance().getInviteData()
						.contains(ub);
			}

			vh.checkBox.setChecked(isExist);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		UIUtity.UnbuddyItemHolder vh = (UIUtity.UnbuddyItemHolder) v.getTag();
		// The separator shows only on the first row of a section. Without updateIndex, both calls
		// return -1 and no separator appears.
		int section = getSectionForPosition(position);
		if (getPositionForSection(section) == position) {
			String code = (String) mIndexer.getSections()[section];
			vh.seprater.setVisibility(View.VISIBLE);
			
			char firstletter = code.charAt(0);			
			
			// A section starting with a blank is labelled "#".
			if(firstletter != ' '){
				vh.seprater.setText(firstletter+"");				
			}else
				vh.seprater.setText("#");

		} else {
			vh.seprater.setVisibility(View.GONE);
		}
		return v;
	}

	/**
	 * Given the index of a section within the array of section objects, returns
	 * the starting position of that section within the cursor.
	 * 
	 * @param sectionIndex
	 *            the index of the section within the array of section objects
	 * @return the starting position of that section within the cursor, or -1 if
	 *         there is no indexer yet
	 */
	public int getPositionForSection(int sectionIndex) {
		if (mIndexer == null) {
			return -1;
		}

		return mIndexer.getPositionForSection(sectionIndex);
	}

	/**
	 * Given a position within the list adapter's data set, get the
	 * corresponding section index.
	 * 
	 * @param position
	 * 
	 * @return the corresponding section index, or -1 if there is no indexer yet
	 */
	public int getSectionForPosition(int position) {
		if (mIndexer == null) {
			return -1;
		}

		return mIndexer.getSectionForPosition(position);
	}

	/**
	 * Walks back from the given letter to the nearest section that has entries.
	 */
	public int positionTo(String sectionName) {
		int position;
		// Walks backward from the first character. For "D" it tries D, C, B, then A, and returns
		// the first section start found. '#' sorts below 'A', so for "#" only '#' itself is tried.
		// An empty sectionName throws.
		for (char key = sectionName.charAt(0); key >= 'A' || key == '#'; key--) {
			position = getPosition(key);
			if (position > -1) {
				return position;
			}
		}
		position = -1;
		return position;
	}

	private int getPosition(char key) {
		// A character not in this string gives -1, which is passed to the indexer unchanged.
		int section = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(key);
		int position = getPositionForSection(section);
		return position;
	}

	/**
	 * Updates or creates the section indexer, using a cursor as the data
	 * source.
	 * 
	 * @param cursor
	 *            the current data cursor
	 */
	public void updateIndex(Cursor cursor) {
		// The alphabet must match the one in getPosition. With it, '#' is section 26.
		mIndexer = new RCSAlphabetIndexer(cursor,
				cursor.getColumnIndex("SORT_NAME"),
				"ABCDEFGHIJKLMNOPQRSTUVWXYZ#");
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		InviteBuddyInfo item = (InviteBuddyInfo) buttonView.getTag();
		if (isChecked) {
			// The contains check keeps a checked row from being added twice.
			if (!InviteBuddyManager.getInstance().getInviteData()
					.contains(item)) {
				InviteBuddyManager.getInstance().getInviteData().add(item);
			}
		} else {
			// remove depends on InviteBuddyInfo equality.
			InviteBuddyManager.getInstance().getInviteData().remove(item);
		}
	}

	/**
	 * Clicking a row toggles its check box, which then updates the invite list through
	 * onCheckedChanged.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_unbuddy_item:
			// Requires the check box to sit inside the rl_unbuddy_item container.
			CheckBox cb = (CheckBox) v.findViewById(R.id.unbuddy_list_del_cb);
			if(cb.isChecked()){
				cb.setChecked(false);
			}else{
				cb.setChecked(true);
			}
			break;
		}
	}
}
