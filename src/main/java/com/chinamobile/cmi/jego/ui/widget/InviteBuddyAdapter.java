/*
 * Shows the list of invitees plus one trailing row for adding a contact, and pushes the list to
 * InviteBuddyManager on construction and after every click. Each row's layout and delete button
 * carry the row position as their tag, while the add row's layout carries ADD_INVITE_CONTACT.
 * onClick reads that tag to decide what to do. Deleting edits the caller's list in place.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.contact.InviteBuddyManager;
import com.chinamobile.cmi.jego.bean.InviteBuddyInfo;

import java.util.ArrayList;

public class InviteBuddyAdapter extends SkinableAdapter implements View.OnClickListener {

	/**
	 * -1 cannot collide with a real row position, which is always zero or more.
	 */
	public static final int ADD_INVITE_CONTACT = -1;
	private Context mContext;
	private ArrayList<InviteBuddyInfo> datas;
	private int type;

	public InviteBuddyAdapter(Context mContext, ArrayList<InviteBuddyInfo> datas, int type) {
		this.mContext = mContext;
		this.datas = datas;
		this.type = type;
		InviteBuddyManager.getInstance().setInviteData(datas);
	}

	@Override
	public int getCount() {
		// Adds one row for the add item. For example, 3 invitees give 4 rows, and row 3 is the add
		// row. A null list gives no rows at all.
		return datas == null ? 0 : datas.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		// The add row's position equals datas.size(), so it yields null.
		return position < datas.size() ? datas.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		InviteBuddyItemHolder holder = null;
		if (convertView == null) {
			holder = new InviteBuddyItemHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.def_list_raw_invite_buddy, null);
			holder.contactName = (TextView) convertView.findViewById(R.id.invite_buddy_name);
			holder.delete = (ImageButton) convertView.findViewById(R.id.invite_buddy_delete);
			holder.itemLayout = (ViewGroup) convertView.findViewById(R.id.invite_buddy_item_layout);
			convertView.setTag(holder);
		} else {
			holder = (InviteBuddyItemHolder) convertView.getTag();
		}

		// Listeners are attached on every call because a recycled view may come from either kind
		// of row.
		holder.delete.setOnClickListener(this);
		holder.itemLayout.setOnClickListener(this);

		if (datas != null && position < datas.size()) {
			holder.contactName.setText(datas.get(position).getName());
			// The position tag is how onClick finds which invitee was tapped.
			holder.delete.setTag(position);
			holder.itemLayout.setTag(position);
			holder.itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.invite_friends_bg_selector));
			holder.contactName.setVisibility(View.VISIBLE);
			holder.delete.setVisibility(View.VISIBLE);

		} else {
			// trailing "add contact" item
			holder.itemLayout.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.invite_friends_add_selector));

			holder.contactName.setVisibility(View.GONE);
			holder.delete.setVisibility(View.GONE);
			holder.itemLayout.setTag(ADD_INVITE_CONTACT);
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Every clickable view is tagged before it can be clicked, either with a position or with
		// ADD_INVITE_CONTACT.
		int position = (Integer) v.getTag();
		switch (id) {
		case R.id.invite_buddy_item_layout:
			// Tapping the add row clears the contact id to -1 and finishes the hosting activity.
			// The code then still continues to the setInviteData call below.
			if (position == ADD_INVITE_CONTACT) {
				InviteBuddyManager.getInstance().setContactId(-1L);
				((Activity) mContext).finish();
			}
			InviteBuddyManager.getInstance().setInviteData(datas);
			break;
		case R.id.invite_buddy_delete:
			InviteBuddyInfo item = (InviteBuddyInfo) getItem(position);
			// The contains check skips the null that getItem returns for a position past the data.
			if (datas.contains(item)) {
				datas.remove(item);
				// The refresh re-renders rows, which re-tags the views below the removed one with
				// their shifted positions.
				super.notifyDataSetChanged();
			}
			InviteBuddyManager.getInstance().setInviteData(datas);
			break;
		}
	}

	/**
	 * Returns the same list the adapter edits, not a copy.
	 */
	public ArrayList<InviteBuddyInfo> getDatas() {
		return datas;
	}

	private static class InviteBuddyItemHolder {
		public TextView contactName;
		public ImageButton delete;
		public ViewGroup itemLayout;
	}
}
