/*
 * Fills contact rows in a list from a cursor, with a letter header above the first row of each
 * alphabetical section. newView looks up each row's child views once and stores them as the row's
 * tag. bindView reads that tag back and fills the row in one of two layouts, chosen by
 * AbilityManager.getRcsFrameworkType. getView then shows or hides the letter header using
 * mIndexer, which updateIndex builds from a cursor with a SORT_NAME column. positionTo uses the
 * same index to turn a letter into the first row position, for jumping through the list.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.util.RCSAlphabetIndexer;
import com.chinamobile.cmi.jego.util.UIUtity;

public class BuddyCursorAdapter extends ResourceCursorAdapter
{
    private static final String TAG = "BuddyAdapter";

    /**
     * Supplied by the constructor; both fill methods pass it the head ImageView and the ICON_PATH
     * value.
     */
    private ContactPhotoLoader mPhotoLoader;

    /**
     * Stays null until updateIndex runs. While it is null both section lookups return -1, so
     * getView compares -1 with a real position, the test fails, and every header stays hidden.
     */
    private RCSAlphabetIndexer mIndexer;

    public BuddyCursorAdapter(Context context, int layout, Cursor c, ContactPhotoLoader loader)
    {
        // The false argument turns off automatic requery, so the rows reflect the cursor as it was
        // handed in.
        super(context, layout, c, false);
        mPhotoLoader = loader;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent)
    {
        // The parent class inflates the row layout id given to the constructor.
        View view = super.newView(context, cursor, parent);
        // Move the following views into one class
        UIUtity.ContactListItemCache cache = new UIUtity.ContactListItemCache();
        cache.layoutRoot = (LinearLayout) view.findViewById(R.id.root);
        cache.head = (ImageView) view.findViewById(R.id.iv_head);
        cache.name = (TextView) view.findViewById(R.id.tv_name);
        cache.signLayout = (LinearLayout) view.findViewById(R.id.tv_sign_layout);
        cache.sign = (TextView) view.findViewById(R.id.tv_sign);
        cache.status = (ImageView) view.findViewById(R.id.iv_status);
        cache.rcsRelation = (ImageView) view.findViewById(R.id.iv_rcs_relation);
        cache.layoutDrawer = (LinearLayout) view.findViewById(R.id.drawer);
        cache.seprater = (TextView) view.findViewById(R.id.separator);
        // bindView and getView cast this tag back to the cache, so every row must come from this
        // method.
        view.setTag(cache);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor)
    {
        UIUtity.ContactListItemCache cache = (UIUtity.ContactListItemCache) view.getTag();

        // Value 0 selects the layout with status and signature, and 1 selects the layout with the
        // relation icon. Any other value falls to default, so nothing is written and a recycled
        // row keeps its previous content.
        int rcsFramework = AbilityManager.getRcsFrameworkType();
        switch (rcsFramework)
        {
            case 0:
                getRCSItemView(cache, cursor, context, view);
                break;

            case 1:
                getRCSEItemView(cache, cursor, context, view);
                break;

            default:
                break;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The parent class calls bindView here, and both fill methods hide the header. The header
        // decision below therefore runs after binding and overrides that default.
        View v = super.getView(position, convertView, parent);
        UIUtity.ContactListItemCache cache = (UIUtity.ContactListItemCache) v.getTag();

        // Example: if section 2 ("C") starts at row 5, row 5 shows "C" and rows 6 onward in that
        // section hide the header.
        int section = getSectionForPosition(position);
        //If it is the starting position of the section
        if (getPositionForSection(section) == position)
        {
            String title = (String) mIndexer.getSections()[section];
            cache.seprater.setVisibility(View.VISIBLE);
            char firstletter = title.charAt(0);
            // A title that starts with a space is shown as "#" instead of a blank header.
            if (firstletter != ' ')
            {
                cache.seprater.setText("" + firstletter);
            }
            else
            {
                cache.seprater.setText("#");
            }
        }
        else
        {
            cache.seprater.setVisibility(View.GONE);
        }
        return v;
    }

    @Override
    public Object getItem(int position)
    {
        return super.getItem(position);
    }

    /**
     * Search the position in the list according to the index of the arrangement
     * 
     * @param index
     *            The order of the sections
     * @return The first position of the section
     */
    public int getPositionForSection(int index)
    {
        //Used to indicate whether the position has been found
        int result = -1;

        // Returning -1 here keeps getView and getPosition working before updateIndex has been
        // called.
        if (mIndexer == null)
        {
            return result;
        }
        else
        {
            return mIndexer.getPositionForSection(index);
        }
    }

    /**
     * Search for the index of the section where the position is based on the
     * position in the list
     * 
     * @param position
     *            The position in the list
     * @return The index of the section, or -1 without an indexer
     */
    public int getSectionForPosition(int position)
    {

        // With no indexer, -1 makes getView's comparison fail, so no header is shown.
        if (mIndexer == null)
        {
            return -1;
        }
        else
        {
            return mIndexer.getSectionForPosition(position);
        }
    }

    public int positionTo(String str)
    {
        // str must be non-empty, or charAt throws. Only its first character counts.
        char firstLetter = str.charAt(0);
        int pos = -1;
        // Tries the letter first, then steps back one character at a time until a position above
        // -1 is found. Example: with no index, "C" tries C, B and A, drops to '@', the loop ends,
        // and -1 is returned. '#' sits below 'A' in character order, so for '#' the next try is
        // '"' and the loop stops there.
        while (firstLetter >= 'A' || firstLetter == '#')
        {
            pos = getPosition(firstLetter);
            if (pos > -1)
            {
                break;
            }
            firstLetter--;
        }

        return pos;
    }

    private int getPosition(char firstLetter)
    {
        // A character's offset in this string is its section number, so 'A' is 0 and '#' is 26.
        // This must match the string in updateIndex.
        String index = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

        int section = index.indexOf(firstLetter);
        int position = getPositionForSection(section);

        return position;
    }

    public void updateIndex(Cursor cursor)
    {
        // The indexer reads SORT_NAME from this cursor. The cursor should hold the same rows the
        // adapter shows, or section positions will not match the rows on screen.
        mIndexer = new RCSAlphabetIndexer(cursor, cursor.getColumnIndex("SORT_NAME"),
                "ABCDEFGHIJKLMNOPQRSTUVWXYZ#");
    }

    /**
     * Fills the row from the cursor for rcs-e
     * 
     */
    private void getRCSEItemView(UIUtity.ContactListItemCache cache, Cursor cursor, Context context, View view)
    {
        // RCS-e rows show a relation icon and no status or signature. The name falls back to the
        // phone number when it is empty.
        String name = cursor.getString(cursor.getColumnIndex("NAME"));
        String headPath = cursor.getString(cursor.getColumnIndex("ICON_PATH"));
        String phoneNumber = cursor.getString(cursor.getColumnIndex("NUMBER"));
        cache.layoutDrawer.setVisibility(View.GONE);
        cache.seprater.setVisibility(View.GONE);
        cache.signLayout.setVisibility(View.GONE);
        cache.status.setVisibility(View.GONE);
        cache.rcsRelation.setVisibility(View.VISIBLE);
        cache.rcsRelation.setImageResource(R.drawable.rico_icon_selector);
        if (TextUtils.isEmpty(name))
        {
            name = phoneNumber;
        }
        cache.name.setText(name);
        // The iv_view spacer gets a width of one twelfth of the device width, using integer
        // division. For example, 720 pixels gives 60 and 1080 gives 90.
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.width = UIUtity.getDeviceWidth(context) / 12;
        view.findViewById(R.id.iv_view).setLayoutParams(layoutParam);
        mPhotoLoader.loadPhoto(cache.head, headPath);
    }

    /**
     * Fills the row from the cursor for rcs
     * 
     */
    private void getRCSItemView(UIUtity.ContactListItemCache cache, Cursor cursor, Context context, View view)
    {
        String name = cursor.getString(cursor.getColumnIndex("NAME"));
        String headPath = cursor.getString(cursor.getColumnIndex("ICON_PATH"));
        // The stored BUDDY_STATUS integer is used as an ordinal into Status.values(), so it must
        // lie between 0 and the count of constants minus one, or the array lookup throws.
        Status status = Status.values()[cursor.getInt(cursor.getColumnIndex("BUDDY_STATUS"))];

        String phoneNumber = cursor.getString(cursor.getColumnIndex("NUMBER"));
        cursor.getInt(cursor.getColumnIndex("BUDDY_PRES_RELATION"));
        // The BUDDY_NOTE text goes into the signature line, which is shown only in this layout.
        cache.sign.setText(cursor.getString(cursor.getColumnIndex("BUDDY_NOTE")));
        cache.layoutDrawer.setVisibility(View.GONE);
        cache.seprater.setVisibility(View.GONE);
        cache.signLayout.setVisibility(View.VISIBLE);
        
        cache.rcsRelation.setVisibility(View.GONE);
        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParam.width = UIUtity.getDeviceWidth(context) / 12;
        view.findViewById(R.id.iv_view).setLayoutParams(layoutParam);
        // The phone number is shown when the stored name is null or empty.
        cache.name.setText(TextUtils.isEmpty(name) ? phoneNumber : name);

        UIUtity.getDeviceWidth(context);
        mPhotoLoader.loadPhoto(cache.head, headPath);
    }
}
