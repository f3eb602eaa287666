/*
 * Keeps Status values in a list in the order addItem is called and renders each one into an
 * item_status row, filling its icon and text through UIUtity lookups. Each addItem notifies the
 * list, so an attached view redraws right away.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.util.ArrayList;
import java.util.List;

/**
 * The presence states offered in the status chooser, each shown with its icon and text (layout
 * item_status).
 */
public class StatusAdapter extends SkinableAdapter {

    private final Context mContext;
    /**
     * Duplicates are kept; a Status added twice shows twice.
     */
    private final List<Status> mItems = new ArrayList<Status>();

    public StatusAdapter(Context context) {
        mContext = context;
    }

    public void addItem(Status status) {
        mItems.add(status);
        // Called on every add, so adding several items redraws once per item.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so ids are not stable when items change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; both the icon and the text are set again below, so no earlier
        // status remains.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_status, parent, false);
        }
        // Throws for a position outside 0..getCount()-1.
        Status status = mItems.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_status)).setImageResource(
                UIUtity.getRCSStatusImage(status));
        ((TextView) convertView.findViewById(R.id.tv_state)).setText(UIUtity.getRCSStatusTxt(status));
        return convertView;
    }
}
