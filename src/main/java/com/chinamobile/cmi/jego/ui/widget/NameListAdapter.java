/*
 * Lists strings, each row with a delete area that carries its row position as a tag and passes
 * clicks to the listener from setImageClickListener. That listener can then call removeItem with
 * the tag. setDatas replaces the data without notifying the view, so the caller must refresh the
 * list after it.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.util.Logger;

import java.util.ArrayList;
import java.util.Set;

public class NameListAdapter extends SkinableAdapter {

	private ArrayList<String> datas = new ArrayList<String>();
	private View.OnClickListener	listener;

	private Context context;

	public NameListAdapter(Context context) {
		Logger.v(getClass().getName() + "NameListAdapter(Context context) Access");
		this.context = context;
	}

	@Override
	public int getCount() {
		Logger.v(getClass().getName() + "getCount() Access");
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		Logger.v(getClass().getName() + "getItem(int position) Access");
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		Logger.v(getClass().getName() + "getItemId(int position) Access");
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Logger.v(getClass().getName() + "getView(int position, View convertView, ViewGroup parent) Access");
		if (convertView == null) {
			// There is no holder, so child views are looked up on every call, whether the row is
			// new or recycled.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_login_name, null);
		}
		LinearLayout imglayout = (LinearLayout) convertView.findViewById(R.id.item_name_img_delete);
		TextView tv_item = (TextView) convertView.findViewById(R.id.item_name_tv);
		tv_item.setText(datas.get(position));
		// The position tag is how the click listener knows which row to remove.
		imglayout.setTag(position);
		// With no listener set, a recycled row keeps whatever listener it was given earlier.
		if (listener != null) {
			imglayout.setOnClickListener(listener);
		}
		return convertView;
	}

	public void removeItem(int postion) {
		Logger.v(getClass().getName() + "removeItem(int postion) Access");
		// The empty check only skips the empty case. The position must still be within range.
		if (!datas.isEmpty()) {
			datas.remove(postion);
			notifyDataSetChanged();
		}
	}

	public void setImageClickListener(View.OnClickListener listener) {
		Logger.v(getClass().getName() + "setImageClickListener(View.OnClickListener listener) Access");
		this.listener = listener;
	}

	public void setDatas(ArrayList<String> datas) {
		Logger.v(getClass().getName() + "setDatas(ArrayList<String> datas) Access");
		// Keeps the caller's list itself, so later edits through removeItem change that list too.
		this.datas = datas;
	}

	public void setDatas(Set<String> values) {
		Logger.v(getClass().getName() + "setDatas(Set<String> values) Access");
		// Copies the set into a new list, so row order follows the set's iteration order.
		datas = new ArrayList<String>(values);
	}
}
