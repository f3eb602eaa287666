/*
 * Lists messages as rows showing the contact name, the number and an unread marker. A date divider
 * appears above a row when its time differs enough from the row before it. Tapping the row or its
 * detail button marks the message read, saves it through Utils.updateMsgInfo, and opens
 * ContactDetailActivity for that contact. When the adapter is registered as the list's long-click
 * listener, a long press opens a dialog. Its first option deletes the message through
 * MessageManager, removes it from the list and redraws. The list given to the constructor is held
 * by reference, so these removals also change the caller's list.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.ui.activity.ContactDetailActivity;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.util.Date;
import java.util.List;

public class BuddyFoundListAdapter extends BaseAdapter implements View.OnClickListener,
        AdapterView.OnItemLongClickListener {
    private Context mContext;

    /**
     * A null list gives a count of zero, so no rows are built.
     */
    private List<MessageInfo> datas;

    public BuddyFoundListAdapter(Context context, List<MessageInfo> list) {
        mContext = context;
        datas = list;
    }

    @Override
    public int getCount() {
        return (datas == null) ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // A row's id is its position, not a message id.
        return position;
    }

    /**
     * 需要根据时间差来判断which time the message is occurred
     */
    private boolean needShowTimeDivisionLine(MessageInfo messageInfo, int position) {
        // The first row always shows the date. Every other row asks UIUtity.needMsgTimestamp
        // whether the gap from the previous row's message date calls for a divider.
        boolean isNeedShowTimes = false;
        if (position == 0) {
            isNeedShowTimes = true;
        } else {
            // Previous Message data
            MessageInfo messageInfoPrevious = (MessageInfo) getItem(position - 1);
            Date lastDate = messageInfoPrevious.getDateTime();
            // Date to - be - show
            Date newDate = messageInfo.getDateTime();

            if (UIUtity.needMsgTimestamp(lastDate, newDate)) {
                isNeedShowTimes = true;

            }

        }
        return isNeedShowTimes;
    }

    private void showDate(int position, View convertView, MessageInfo messageInfo) {

        // The date views are looked up on each bind rather than kept in the holder.
        FrameLayout dateFL = (FrameLayout) convertView.findViewById(R.id.fl_date);
        TextView dateSendTv = (TextView) dateFL.findViewById(R.id.tv_date);

        if (needShowTimeDivisionLine(messageInfo, position)) {
            dateFL.setVisibility(View.VISIBLE);

            CharSequence date = UIUtity.getMsgFormatDate(messageInfo.getDateTime(), mContext);
            dateSendTv.setText(date);
        } else {
            dateFL.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BuddyFoundHolder holder;
        // A layout is inflated only when there is no recycled view. Recycled views bring their
        // holder back through the tag.
        if (convertView == null) {
            holder = new BuddyFoundHolder();
            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the row root's own layout parameters are not applied.
            convertView = inflater.inflate(R.layout.buddy_found_list_row, null);
            holder.name = (TextView) convertView.findViewById(R.id.buddy_found_row_name);
            holder.number = (TextView) convertView.findViewById(R.id.buddy_found_row_number);
            holder.isReadSign = (TextView) convertView.findViewById(R.id.buddy_found_is_read_sign);
            holder.rowLayout = (LinearLayout) convertView.findViewById(R.id.buddy_found_row_layout);
            holder.detail = (Button) convertView.findViewById(R.id.detail_button);
            convertView.setTag(holder);
        } else {
            holder = (BuddyFoundHolder) convertView.getTag();
        }

        if (datas != null) {
            MessageInfo info = datas.get(position);
            holder.name.setText(info.getContactName());
            holder.number.setText(info.getPhoneNumber());
            // The marker is visible only while the message is unread.
            if (info.hasRead()) {
                holder.isReadSign.setVisibility(View.GONE);
            } else {
                holder.isReadSign.setVisibility(View.VISIBLE);
            }

            showDate(position, convertView, info);
            // The message is tagged on both the row layout and the detail button, so onClick can
            // recover it from whichever view was tapped. onItemLongClick reads it from the row
            // layout.
            holder.rowLayout.setTag(info);
            holder.rowLayout.setOnClickListener(this);

            holder.detail.setTag(info);
            holder.detail.setOnClickListener(this);

        }
        return convertView;
    }

    private void swtichToContactDetail(MessageInfo info) {
        // The read flag is set before the message is saved, so the stored record carries it.
        info.setHasRead(true);

        Utils.updateMsgInfo(info);

        Intent intent = new Intent(mContext, ContactDetailActivity.class);
        // The detail screen receives the contact id and phone number, along with flags showing
        // where it was opened from.
        intent.putExtra("view_contact_detail_id", info.getContactId());
        intent.putExtra("Previous", "Friends");
        intent.putExtra("view_from_im", true);
        intent.putExtra("view_phone_number", info.getPhoneNumber());
        mContext.startActivity(intent);
    }

    private class BuddyFoundHolder {
        public TextView name;

        public TextView number;

        public TextView isReadSign;

        public LinearLayout rowLayout;

        public Button detail;
    }

    @Override
    public void onClick(View v) {
        // The row and the detail button lead to the same action, and taps on any other view are
        // ignored.
        switch (v.getId()) {

            case R.id.buddy_found_row_layout:
            case R.id.detail_button:
                MessageInfo messageInfo = (MessageInfo) v.getTag();
                swtichToContactDetail(messageInfo);
                break;

            default:
                break;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, final long id) {
        // The row view carries the holder; the message is tagged on its row layout
        BuddyFoundHolder holder = (BuddyFoundHolder) view.getTag();
        // The row's tag is the holder set in getView, and the holder's row layout carries the
        // message.
        final MessageInfo info = (MessageInfo) holder.rowLayout.getTag();
        showDeleteDialog(info);
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }

    private void showDeleteDialog(final MessageInfo info) {
        ListViewDialog dialog = new ListViewDialog(mContext,
                R.string.choose_action,
                R.array.del,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // Which 0 is the first entry of R.array.del. The message is
                                // deleted from the store first, then removed from the shared list
                                // by equality, and only if the list holds it.
                                MessageManager.getInstance().delMsgById(info.getId());
                                if (datas != null) {
                                    if (datas.contains(info)) {
                                        datas.remove(info);
                                    }
                                }
                                // Redraws the list so the removed row disappears and the date
                                // dividers are worked out again.
                                notifyDataSetChanged();
                                break;
                            default:
                                break;
                        }
                    }

                });
        dialog.showDialog();
    }
}
