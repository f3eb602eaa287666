/*
 * Binds up to eight menu entries onto a fixed grid of two rows with four cells each, inside the
 * activity's chat_menu layout. Each entry supplies an icon, its click listener and a text
 * resource. Cells are filled in order: row zero, columns zero to three, then row one, columns zero
 * to three. Cells without an entry keep whatever the layout gives them. The finished menu can then
 * be shown or hidden as a whole, and its on-screen visibility can be queried.
 */
package com.chinamobile.cmi.jego.util;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;

import java.util.ArrayList;

public class ChatMenu {

    private Activity mActivity;

    private ArrayList<MenuData> mMenuDatas;

    private int mCount;

    private LinearLayout mChatMenu;

    /**
     * All binding happens here, so the activity's content view must already contain chat_menu, and
     * menuDatas must be non-null.
     */
    public ChatMenu(Activity activity, ArrayList<MenuData> menuDatas) {
        this.mActivity = activity;
        this.mMenuDatas = menuDatas;
        init();
    }

    private void init() {
        // With more than eight entries, elementsList.get(8) throws IndexOutOfBoundsException in
        // the loop below.
        this.mCount = mMenuDatas.size();
        this.mChatMenu = (LinearLayout) mActivity.findViewById(R.id.chat_menu);
        ArrayList<RelativeLayout> elementsList = new ArrayList<RelativeLayout>();
        LinearLayout chat_menu = (LinearLayout) mActivity.findViewById(R.id.chat_menu);
        LinearLayout zero_row = (LinearLayout) chat_menu.findViewById(R.id.zero_row);
        LinearLayout first_row = (LinearLayout) chat_menu.findViewById(R.id.first_row);
        // The column ids repeat in both rows, so each lookup is scoped to its row layout; a search
        // from the activity would find only the first match.
        RelativeLayout zeroColumnOfZeroRow = (RelativeLayout) zero_row
                .findViewById(R.id.zero_column);
        RelativeLayout firstColumnOfZeroRow = (RelativeLayout) zero_row
                .findViewById(R.id.first_column);
        RelativeLayout secondColumnOfZeroRow = (RelativeLayout) zero_row
                .findViewById(R.id.second_column);
        RelativeLayout thirdColumnOfZeroRow = (RelativeLayout) zero_row
                .findViewById(R.id.third_column);
        RelativeLayout zeroColumnOfFirstRow = (RelativeLayout) first_row
                .findViewById(R.id.zero_column);
        RelativeLayout firstColumnOfFirstRow = (RelativeLayout) first_row
                .findViewById(R.id.first_column);
        RelativeLayout secondColumnOfFirstRow = (RelativeLayout) first_row
                .findViewById(R.id.second_column);
        RelativeLayout thirdColumnOfFirstRow = (RelativeLayout) first_row
                .findViewById(R.id.third_column);
        // The order of these adds sets the index mapping, so entry index 5 lands in row one,
        // column one.
        elementsList.add(zeroColumnOfZeroRow);
        elementsList.add(firstColumnOfZeroRow);
        elementsList.add(secondColumnOfZeroRow);
        elementsList.add(thirdColumnOfZeroRow);
        elementsList.add(zeroColumnOfFirstRow);
        elementsList.add(firstColumnOfFirstRow);
        elementsList.add(secondColumnOfFirstRow);
        elementsList.add(thirdColumnOfFirstRow);
        for (int index = 0; index < mCount; index++) {
            MenuData tempMenuData = mMenuDatas.get(index);
            RelativeLayout tempElement = elementsList.get(index);
            ImageView tempIcon = (ImageView) tempElement.findViewById(R.id.iv_chat_menu_item);
            TextView tempDescription = (TextView) tempElement.findViewById(R.id.tv_chat_menu_item);
            tempIcon.setImageResource(tempMenuData.mIconId);
            // Only the icon is clickable; the text and the rest of the cell get no listener.
            tempIcon.setOnClickListener(tempMenuData.mClickListener);
            tempDescription.setText(tempMenuData.mDescriptionId);
        }
    }

    public void showMenu(boolean show) {
        // GONE removes the menu from layout, so surrounding views reclaim its space.
        mChatMenu.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public boolean isShow() {
        // isShown is true only when this view and all its ancestors are visible, so it can be
        // false even after showMenu(true).
        return mChatMenu.isShown();
    }

    public static class MenuData {
        private int mIconId;

        private int mDescriptionId;

        private View.OnClickListener mClickListener;

        public MenuData(int iconId, int descriptionId, View.OnClickListener clickListener) {
            this.mIconId = iconId;
            this.mDescriptionId = descriptionId;
            this.mClickListener = clickListener;
        }
    }
}
