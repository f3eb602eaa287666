/*
 * Binds friend rows from a cursor with NAME, NUMBER and ICON_PATH columns into list items, and
 * shows a letter header above the first row of each alphabet section. newView builds a holder of
 * child views and stores it as the view's tag. bindView fills that holder from the current cursor
 * row. getView then shows or hides the separator using the section index that updateIndex builds
 * from the SORT_NAME column. positionTo maps a letter to the first row of the nearest section at
 * or before it.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.util.RCSAlphabetIndexer;
import com.chinamobile.cmi.jego.util.UIUtity;

public class IMSelectFriendCursorAdapter extends ResourceCursorAdapter {

	private ContactPhotoLoader mPhotoLoader;

	private RCSAlphabetIndexer mIndexer;

	public IMSelectFriendCursorAdapter(Context context, int layout, Cursor c,ContactPhotoLoader photoLoader) {
		// Passing false for autoRequery means the adapter will not requery the cursor by itself
		// when its data changes.
		super(context, layout, c, false);
		mPhotoLoader = photoLoader;
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		final View view = super.newView(context, cursor, parent);
		UIUtity.IMSelectFriendItemCache itemCache = new UIUtity.IMSelectFriendItemCache();
		itemCache.head = (ImageView)view.findViewById(R.id.iv_unbuddy_head);
		itemCache.name = (TextView)view.findViewById(R.id.unbuddy_list_username_tv);
		itemCache.seprater = (TextView)view.findViewById(R.id.separator);
		itemCache.number = (TextView)view.findViewById(R.id.unbuddy_list_usernumber_tv);
		itemCache.checkBox = (CheckBox)view.findViewById(R.id.unbuddy_list_del_cb);
		view.setTag(itemCache);
		return view;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final UIUtity.IMSelectFriendItemCache itemCache = (UIUtity.IMSelectFriendItemCache)view.getTag();
    	final int nameColumnIndex = cursor.getColumnIndex("NAME");
        // Copying into the holder's reusable buffer avoids creating a String for every bind. Only
        // sizeCopied characters are valid, because the buffer may still hold a longer earlier name
        // past that point.
        cursor.copyStringToBuffer(nameColumnIndex,itemCache.nameBuffer);
        final int nameSize = itemCache.nameBuffer.sizeCopied;
        itemCache.name.setText(itemCache.nameBuffer.data,0,nameSize);
        mPhotoLoader.loadPhoto(itemCache.head, cursor.getString(cursor.getColumnIndex("ICON_PATH")));
        itemCache.checkBox.setVisibility(View.GONE);
        final int numberColumnIndex = cursor.getColumnIndex("NUMBER");
        cursor.copyStringToBuffer(numberColumnIndex, itemCache.numberBuffer);
        int numberSize = itemCache.numberBuffer.sizeCopied;
        itemCache.number.setText(itemCache.numberBuffer.data,0,numberSize);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		UIUtity.IMSelectFriendItemCache itemCache = (UIUtity.IMSelectFriendItemCache)v.getTag();
		String section ;
		// Without an index, both lookups return -1, which never equals a row position, so every
		// separator stays hidden.
		int index = getSectionForPosition(position);
		// A row starts a section only if it is that section's first position. For example, if
		// section B begins at row 5, row 5 shows "B" and rows 6 onward hide the separator.
		if (getPositionForSection(index) == position) {
			section = (String) mIndexer.getSections()[index];
			itemCache.seprater.setVisibility(View.VISIBLE);
			char key = section.charAt(0);
			// A section key that is a space is shown as "#".
			if(key!= ' '){
				itemCache.seprater.setText("" + key);
			}else{
				itemCache.seprater.setText("#");
			}
		} else {
			itemCache.seprater.setVisibility(View.GONE);
		}
		return v;
	}

	public int getPositionForSection(int sectionIndex) {
		return  mIndexer == null ? -1 : mIndexer.getPositionForSection(sectionIndex);
	}

	public int getSectionForPosition(int position) {
		return  mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
	}

	/**
	 * Walks down from the first character of str one code point at a time until some section has a
	 * position above -1. For example, "D" with no D rows tries C, then B. For "#" it tries only
	 * that section, because the next character down is below 'A' and not '#', so the loop ends
	 * with -1.
	 */
	public int positionTo(String str) {
		int position = -1;
		char firstChar = str.charAt(0);
		while (firstChar >= 'A' || firstChar == '#') {
			if ((position = getPosition(firstChar)) > -1) {
				break;
			}
			firstChar--;
		}
		return position;
	}

	private int getPosition(char firstChar) {
		// Uses the same alphabet string that updateIndex passes to the indexer, so a character's
		// index here is its section number there. A character not in the list gives -1.
		String charList  = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
		int index  = charList .indexOf(firstChar);
		int position = getPositionForSection(index);
		return position;
	}

	public void updateIndex(Cursor cursor) {
		// Rebuilds the index for the given cursor, so call it whenever the adapter is given a new
		// cursor or sections will point at stale rows.
		mIndexer = new RCSAlphabetIndexer(cursor,
				cursor.getColumnIndex("SORT_NAME"),"ABCDEFGHIJKLMNOPQRSTUVWXYZ#");
	}

}
