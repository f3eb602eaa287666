/*
 * Adapts a contact cursor to list rows with alphabetical section headers. newView builds a
 * view-holder and sizes a spacer to one twelfth of the device width. bindView fills the name from
 * the NAME column through a reusable char buffer, loads the photo from ICON_PATH, and toggles the
 * RCS icon from column 4. getView shows a letter header on the first row of each section and
 * shifts the drawer layout down when a header is shown. Sections come from the RCSAlphabetIndexer
 * that updateIndex builds over SORT_NAME; until then every section lookup returns -1 and no row
 * gets a header.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.util.RCSAlphabetIndexer;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.UIUtity;

public class ContactCursorAdapter extends ResourceCursorAdapter {

    private SectionIndexer mIndexer;

    private ContactPhotoLoader mPhotoLoader;

    /**
     * This is the final entry of the index string, so '#' is the only non-letter that positionTo
     * accepts as a starting character.
     */
    private static final char CHARACTER_BOTTOM = '#';

    private Context mContext;

    public ContactCursorAdapter(Context context, int layout, Cursor c, ContactPhotoLoader photoLoader) {
        // Passing false disables auto-requery, so cursor changes reach this adapter only through
        // an explicit swap by the owner.
        super(context, layout, c, false);
        this.mPhotoLoader = photoLoader;
        this.mContext = context;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final View view = super.newView(context, cursor, parent);
        final UIUtity.ContactListItemCache holder = new UIUtity.ContactListItemCache();
        holder.head = (ImageView) view.findViewById(R.id.iv_head);
        holder.name = (TextView) view.findViewById(R.id.tv_name);
        holder.rcsRelation = (ImageView) view.findViewById(R.id.iv_rcs_relation);
        holder.layoutDrawer = (LinearLayout) view.findViewById(R.id.drawer);
        holder.seprater = (TextView) view.findViewById(R.id.separator);
        holder.signLayout = (LinearLayout) view.findViewById(R.id.tv_sign_layout);

        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        final int width = UIUtity.getDeviceWidth(context);
        // On a 1080-pixel-wide screen, for example, the spacer becomes 90 pixels wide.
        params.width = width / 12;
        final View vView = view.findViewById(R.id.iv_view);
        vView.setLayoutParams(params);

        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        final UIUtity.ContactListItemCache cache = (UIUtity.ContactListItemCache) view
                .getTag();
        
        // The name is copied into the holder's char buffer instead of being allocated as a new
        // String on each bind, and only sizeCopied characters are shown.
        int nameColIndex = cursor.getColumnIndex("NAME");
        cursor.copyStringToBuffer(nameColIndex, cache.nameBuffer);
        final int size = cache.nameBuffer.sizeCopied;
        cache.name.setText(cache.nameBuffer.data, 0, size);
		
        mPhotoLoader.loadPhoto(cache.head, cursor.getString(cursor.getColumnIndex("ICON_PATH")));
        
        // Column 4 is read by its fixed index rather than by name, and 0 hides the RCS relation
        // icon while any other value shows it.
        long matched_capability = cursor.getLong(4);
        if (0 == matched_capability) {
        	cache.rcsRelation.setVisibility(View.GONE);
        } else {
        	cache.rcsRelation.setVisibility(View.VISIBLE);
		}

        cache.signLayout.setVisibility(View.GONE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final long st=System.currentTimeMillis();
        final View v = super.getView(position, convertView, parent);

        final UIUtity.ContactListItemCache cache = (UIUtity.ContactListItemCache) v
                .getTag();
        // A header appears only when this position is the first position of its section; its text
        // is the section title's first character if that is a letter, and "#" otherwise.
        final int section = getSectionForPosition(position);
        if (getPositionForSection(section) == position) {
            final String title = (String) mIndexer.getSections()[section];
            cache.seprater.setVisibility(View.VISIBLE);
            final char firstletter = title.charAt(0);
            if (StringUtil.isLetter(firstletter)) {
                cache.seprater.setText(""+firstletter);
            } else {
                cache.seprater.setText("#");
            }

            // 因为此联系人项要显示头部，故Y向坐标向下移头部高度部分
            final int hasSeparator = (int) mContext
            .getResources().getDimension(R.dimen.buddy_6_fuction_y_hashead);

            final AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
            		AbsoluteLayout.LayoutParams.MATCH_PARENT,
                    AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                    0, hasSeparator);
            cache.layoutDrawer.setLayoutParams(params);
        } else {
            // Both branches set fresh layout params on every call because rows are recycled and
            // may have carried the other offset.
            cache.seprater.setVisibility(View.GONE);

            final int noSeparator = (int) mContext
            .getResources().getDimension(R.dimen.buddy_6_fuction_y_nohead);
            final AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
            		AbsoluteLayout.LayoutParams.MATCH_PARENT,
                    AbsoluteLayout.LayoutParams.WRAP_CONTENT,
                    0, noSeparator);
            cache.layoutDrawer.setLayoutParams(params);
        }
        return v;
    }

    @Override
    public int getCount()
    {
        return super.getCount();
    }

    @Override
    public Object getItem(int position) {
        return super.getItem(position);
    }

    /**
     * Returns -1 when no index has been built yet, which the callers here treat as "no section".
     */
    public int getPositionForSection(int sectionIndex) {
        return mIndexer == null ? -1 : mIndexer.getPositionForSection(sectionIndex);
    }

    public int getSectionForPosition(int position) {
        return mIndexer == null ? -1 : mIndexer.getSectionForPosition(position);
    }

    /**
     * Starting from the first character of the string, the search steps backward until a section
     * yields a position; for example "D" with no D entries tries C, then B, then A, and stops at
     * '@' with -1. An empty string makes charAt throw.
     */
    public int positionTo(String selectString) {
        char characterToFound = selectString.charAt(0);
        int positionToFound;

        while (characterToFound >= 'A' || characterToFound == CHARACTER_BOTTOM ) {

            positionToFound = getPosition(characterToFound);
            if (positionToFound > -1) {
                return positionToFound;
            }
            characterToFound--;
        }

        return -1;
    }

    /**
     * Maps 'A' to section 0 through 'Z' to 25 and '#' to 26; any other character yields index -1,
     * which is passed on to the section lookup.
     */
    private int getPosition(char characterToFound) {
        String index = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";
        int section = index.indexOf(characterToFound);
        int count = getPositionForSection(section);
        return count;
    }

    /**
     * A null cursor keeps the previous indexer, so headers and positions keep following the old
     * data.
     */
    public void updateIndex(Cursor cursor) {
        if (cursor != null) {
            mIndexer = new RCSAlphabetIndexer(cursor, cursor.getColumnIndex("SORT_NAME"),
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ#");
        }
    }
}
