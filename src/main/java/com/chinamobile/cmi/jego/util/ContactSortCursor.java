/*
 * Wraps a cursor to present its rows in a different order without copying row data. sortList maps
 * each visible position to a row index in the wrapped cursor, and every move method translates
 * through it while mPos tracks the visible position. The one-argument constructor keeps the
 * original order. The two-argument one reads a string column from every row and sorts so that keys
 * starting with a letter come before others, with ties broken by String.compareTo. getPosition
 * reports the visible position, not the wrapped one.
 */
package com.chinamobile.cmi.jego.util;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ContactSortCursor extends CursorWrapper {

	private static final String TAG = "ContactSortCursor";
	private Cursor mCursor;

	public static class SortEntry {
		public String key;
		public int order;
	}

	private ArrayList<SortEntry> sortList = null;
	/**
	 * -1 means before the first row and sortList.size() means after the last, matching the usual
	 * cursor convention.
	 */
	int mPos = -1;

	public ContactSortCursor(Cursor cursor) {
		super(cursor);
		this.mCursor = cursor;
		sortList = new ArrayList<ContactSortCursor.SortEntry>();
		if (cursor != null) {
			for (int i = 0; i < cursor.getCount(); i++) {
				SortEntry entry = new SortEntry();
				entry.order = i;
				sortList.add(entry);
			}
		}
	}

	public ContactSortCursor(Cursor cursor, String columnName) {
		super(cursor);
		LoggerUtil.d("IM", "ContactSortCursor", "ContactSortCursor",
				"ContactSortCursor");
		this.mCursor = cursor;
		if (mCursor != null) {
			sortList = new ArrayList<ContactSortCursor.SortEntry>(
					mCursor.getCount());
			// Reading the keys walks the wrapped cursor through every row and leaves it after the
			// last row.
			if (mCursor.moveToFirst()) {
				int i = 0;
				while (!mCursor.isAfterLast()) {
					SortEntry sortKey = new SortEntry();
					sortKey.key = cursor.getString(cursor
							.getColumnIndex(columnName));
					sortKey.order = i;
					sortList.add(sortKey);
					mCursor.moveToNext();
					i++;
				}
			}
		}

		if (sortList != null) {
			// entries starting with a letter come first
			Collections.sort(sortList, new Comparator<SortEntry>() {

				@Override
				public int compare(SortEntry object1, SortEntry object2) {
					String string1 = object1.key.trim();
					String string2 = object2.key.trim();

					int minLen = Math.min(string1.length(), string2.length());
					// When either trimmed key is empty the letter test is skipped and compareTo
					// puts the empty key first.
					if (minLen > 0) {
						// Example: "Bob" against "3am" gives bA true and bB false, so -1 puts
						// "Bob" first.
						boolean bA = StringUtil.isLetter(string1.charAt(0));
						boolean bB = StringUtil.isLetter(string2.charAt(0));
						if (!bA && bB) {
							return 1;
						} else if (bA && !bB) {
							return -1;
						}
					}
					return string1.compareTo(string2);
				}

			});
		}
	}

	@Override
	public boolean moveToPosition(int position) {
		boolean ret = false;
		// Example: if the first sorted entry has order 3, position 0 moves the wrapped cursor to
		// row 3.
		if (position >= 0 && position < sortList.size()) {
			mPos = position;
			int order = sortList.get(position).order;
			ret = mCursor.moveToPosition(order);
		} else {
			// Out-of-range positions clamp mPos to -1 or size, and the wrapped cursor is given the
			// raw position, so it reports false.
			if (position < 0) {
				mPos = -1;
			}
			if (position >= sortList.size()) {
				mPos = sortList.size();
			}
			ret = mCursor.moveToPosition(position);
		}
		return ret;
	}

	@Override
	public boolean moveToFirst() {
		return moveToPosition(0);
	}

	@Override
	public boolean moveToLast() {
		return moveToPosition(getCount() - 1);
	}

	@Override
	public boolean moveToNext() {
		// Relative moves start from mPos, so they step through the sorted order rather than the
		// wrapped cursor's own position.
		return moveToPosition(mPos + 1);
	}

	@Override
	public boolean moveToPrevious() {
		return moveToPosition(mPos - 1);
	}

	@Override
	public boolean move(int offset) {
		return moveToPosition(mPos + offset);
	}

	@Override
	public int getPosition() {
		return mPos;
	}

}
