/*
 * A vertical options panel built from a list of MenuItem entries. Callers add items with addMenu
 * and register a listener, then call calculateLayout to turn the list into one or two rows of
 * equal-width TextViews. A click hides the whole panel, then reports the item's title resource id
 * and its enabled flag to the listener. removeAllViews also empties the item list, so the menu can
 * be rebuilt from scratch.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;

import java.util.ArrayList;

public class OptionsMenuAdapter extends LinearLayout {

    /**
     * Scaled by screen density in both constructors, for example 7 × 2.0 = 14 px at density 2.0.
     */
    private static final float DEFAULT_TEXT_SIZE = 7;
    private static final int MAX_ROWS = 2;
    private static final int MAX_ITMES_PER_ROW = 4;
    /**
     * Eight items at most, from 4 per row × 2 rows.
     */
    private static final int MAX_TOTAL_ITEMS = MAX_ITMES_PER_ROW * MAX_ROWS;

    private ArrayList<MenuItem> itemList = new ArrayList<MenuItem>();
    private Context mContext;
    private Resources resources;
    private int defItemHeight;
    private float defTxtSize;

    public interface OptionsMenuEventListener {
        public void onMenuClick(int menuId, boolean isEnabled);
    }

    private OptionsMenuEventListener optionsMenuListener;

    public OptionsMenuAdapter(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mContext = ctx;
        resources = mContext.getResources();
        this.setOrientation(LinearLayout.VERTICAL);
        defTxtSize = mContext.getResources().getDisplayMetrics().density * DEFAULT_TEXT_SIZE;
        // The styled attribute at index 1 overrides the density-scaled default text size; the
        // array is recycled once it has been read.
        TypedArray ta = ctx.obtainStyledAttributes(attrs, R.styleable.OptionsMenuAdapter);
        defItemHeight = resources.getDimensionPixelSize(R.dimen.guide_bar_height);
        defTxtSize = ta.getDimension(1, defTxtSize);
        ta.recycle();
        initialize();
    }

    public OptionsMenuAdapter(Context ctx) {
        super(ctx);
        mContext = ctx;
        resources = mContext.getResources();
        this.setOrientation(LinearLayout.VERTICAL);
        defItemHeight = resources.getDimensionPixelSize(R.dimen.guide_bar_height);
        defTxtSize = mContext.getResources().getDisplayMetrics().density * DEFAULT_TEXT_SIZE;
        initialize();
    }

    /**
     * titleId is both the string resource and the id given to the item's view, so it is the id
     * reported on click; title is the text actually shown.
     */
    public static class MenuItem {
        String title;
        int titleId;
        int drawable;
        boolean enable;
        public MenuItem(int drawable,int titleId,boolean enable){
            this.drawable= drawable;
            this.titleId = titleId;
            this.enable = enable;
        }
    }

    private void initialize() {
        // The panel hides itself on every click, even with no listener registered. The MenuItem is
        // read back from the view's tag, which getRowMenuItem sets.
        listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisibility(View.GONE);
                if (optionsMenuListener != null) {
                    MenuItem item  = (MenuItem)v.getTag();
                    optionsMenuListener.onMenuClick(v.getId(),item.enable);
                }
            }
        };
    }

    public OptionsMenuEventListener getOptionsMenuListener() {
        return optionsMenuListener;
    }

    public void setOptionsMenuListener(OptionsMenuEventListener listener) {
        optionsMenuListener = listener;
    }

    /**
     * Assigned in initialize, which both constructors call, so it exists before any row is built.
     */
    private OnClickListener listener;

    public MenuItem addMenu(int drawable,int title) {
        return addMenu(drawable,title,true);
    }
    public MenuItem addMenu(int drawable,int title,boolean enable) {
        MenuItem item = new MenuItem(drawable, title, enable);
        // The title is resolved from the string resource right away, so a missing resource id
        // throws here rather than at layout time.
        item.title = mContext.getResources().getString(title);
        itemList.add(item);
        return item;
    }

    /**
     * The given string is shown instead of a resource lookup, but titleId is still used as the
     * view id and click id.
     */
    public MenuItem addMenu(int drawable,int title,String str, boolean enable) {
        MenuItem item = new MenuItem(drawable, title, enable);
        item.title = str;
        itemList.add(item);
        return item;
    }

    /**
     * Under 4 items gives one row, 4 to 8 give two rows, and more than 8 add nothing. Zero items
     * still add an empty row of defItemHeight. A second call appends rows again.
     */
    public void calculateLayout() {
        int nums = itemList.size();
        if (nums < MAX_ITMES_PER_ROW) {// one line
            LinearLayout lay = getRowMenuItem(itemList,0,nums);
            addView(lay);
        } else if (nums <= MAX_TOTAL_ITEMS) { // two line
            // The top row takes the larger half. For example, 5 items give topEnd 3 (rows of 3 and
            // 2), 8 items give 4 and 4, and 4 items give 2 and 2.
            int topEnd = nums%2 == 0?nums/2:nums/2+1;
            addView(getRowMenuItem(itemList,0,topEnd));
            addView(getRowMenuItem(itemList,topEnd,nums));
        }
    }

    /**
     * Builds one row of cells from index start up to end. end is clamped to the list size, and
     * each cell has weight 1, so the cells share the row width equally.
     */
    private LinearLayout getRowMenuItem(ArrayList<MenuItem> list,int start,int end){
        LinearLayout ll_holder = new LinearLayout(mContext);
        ll_holder.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, defItemHeight));
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        layoutParams.weight = 1;
        int listSize = list.size();
        int tEnd = listSize > end?end:listSize;
        TextView tv = null;
        for (int i = start; i < tEnd; i++) {
            MenuItem itemName = list.get(i);
            tv = new TextView(mContext);
            tv.setText(itemName.title);
            // The pixel dimension is divided back by density and truncated to an int before
            // setTextSize. For example, 25 px at density 2.0 gives 12.5, which becomes 12.
            float textSize = resources.getDimensionPixelSize(R.dimen.guide_bar_textsize) / mContext.getResources().getDisplayMetrics().density;
            tv.setTextSize((int) textSize);
            if (itemName.drawable !=0) {
                tv.setGravity(Gravity.CENTER);
                Drawable drawTop = resources.getDrawable(itemName.drawable);
                // Bounds are left 0, top im_options_menu_top, and right and bottom both
                // im_bottom_menubar. setCompoundDrawables draws with these bounds as given, so the
                // icon is as tall as the bar size minus the top offset.
                drawTop.setBounds(0, resources.getDimensionPixelSize(R.dimen.im_options_menu_top), resources
                        .getDimensionPixelSize(R.dimen.im_bottom_menubar), resources
                        .getDimensionPixelSize(R.dimen.im_bottom_menubar));
                tv.setCompoundDrawables(null, drawTop, null, null);
            } else {
                tv.setGravity(Gravity.CENTER);
            }
            tv.setCompoundDrawablePadding(0);
            tv.setPadding(0, 3, 0, 0);
            // Two items with the same title resource id get the same view id and cannot be told
            // apart by onMenuClick's id.
            tv.setId(itemName.titleId);
            tv.setOnClickListener(listener);
            tv.setTag(itemName);
            tv.setBackgroundResource(R.drawable.black_menu_bg_selector);
            tv.setEnabled(itemName.enable);
            if (itemName.enable) {
                tv.setTextColor(resources.getColor( R.color.im_enable_text_color));
            } else {
                tv.setTextColor(resources.getColor(R.color.im_disable_text_color));
            }
            ll_holder.addView(tv, layoutParams);
        }
        return ll_holder;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        itemList.clear();
    }
}
