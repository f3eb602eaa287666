package com.chinamobile.cmi.jego.util;

import android.database.Cursor;
import android.database.DataSetObserver;
import android.text.TextUtils;
import android.widget.SectionIndexer;

import java.util.Arrays;

/**
 * Letter sections over a cursor ordered by its sort column. A row belongs to the section of the
 * upper-cased first character of that column; a row starting with anything outside the alphabet
 * belongs to its last section ('#'). The rows are read on first use and again after the cursor
 * changes, so the sections hold however the rows are ordered (BINARY order puts '#' rows first).
 */
public class RCSAlphabetIndexer extends DataSetObserver implements SectionIndexer {
    private final Cursor mCursor;
    private final int mColumnIndex;
    private final String mAlphabet;
    private final String[] mSections;

    /** Section of each row; null until read. */
    private int[] mRowSections;

    /** First row of each section, -1 for an empty one. */
    private int[] mFirstRows;

    public RCSAlphabetIndexer(Cursor cursor, int sortedColumnIndex, String alphabet) {
        mCursor = cursor;
        mColumnIndex = sortedColumnIndex;
        mAlphabet = alphabet;
        mSections = new String[alphabet.length()];
        for (int i = 0; i < mSections.length; i++) {
            mSections[i] = String.valueOf(alphabet.charAt(i));
        }
        cursor.registerDataSetObserver(this);
    }

    @Override
    public Object[] getSections() {
        return mSections;
    }

    /**
     * First row of the section; for an empty section the first row of the next section that has
     * rows, or the row count when none has.
     */
    @Override
    public int getPositionForSection(int section) {
        readRows();
        for (int s = Math.max(section, 0); s < mFirstRows.length; s++) {
            if (mFirstRows[s] >= 0) {
                return mFirstRows[s];
            }
        }
        return mRowSections.length;
    }

    @Override
    public int getSectionForPosition(int position) {
        readRows();
        return mRowSections[position];
    }

    @Override
    public void onChanged() {
        mRowSections = null;
    }

    @Override
    public void onInvalidated() {
        mRowSections = null;
    }

    private void readRows() {
        if (mRowSections != null) {
            return;
        }
        int saved = mCursor.getPosition();
        mRowSections = new int[mCursor.getCount()];
        mFirstRows = new int[mSections.length];
        Arrays.fill(mFirstRows, -1);
        for (int i = 0; mCursor.moveToPosition(i); i++) {
            String name = mCursor.getString(mColumnIndex);
            int section = TextUtils.isEmpty(name) ? -1
                    : mAlphabet.indexOf(Character.toUpperCase(name.charAt(0)));
            if (section < 0) {
                section = mSections.length - 1;
            }
            mRowSections[i] = section;
            if (mFirstRows[section] < 0) {
                mFirstRows[section] = i;
            }
        }
        mCursor.moveToPosition(saved);
    }
}
