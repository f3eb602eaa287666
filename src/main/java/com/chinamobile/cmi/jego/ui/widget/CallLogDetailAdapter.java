/*
 * Lists the individual calls behind one call log entry as rows showing date, time, duration and a
 * direction icon. getView buckets each timestamp with DateUtil.getDateTimeType into today,
 * yesterday, month-day or full date, formats the time as HH:mm, and renders the duration through
 * convertTimeFormat as minutes and seconds. Missed calls recolor the duration text, so each bind
 * first restores the default colors captured when the row was inflated. setDatas swaps the list
 * without notifying the view.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.bean.contact.CallLogBean;
import com.chinamobile.cmi.jego.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CallLogDetailAdapter extends BaseAdapter {

	private List<CallLogBean> mCallLogs = new ArrayList<CallLogBean>();
	private final Context mContext;
	
	public CallLogDetailAdapter(Context context, List<CallLogBean> calllogs) {
		mContext = context;
		mCallLogs = calllogs;
	}
	
	/**
	 * Only the reference is replaced; the list view sees the new data after notifyDataSetChanged
	 * is called.
	 */
	public void setDatas(List<CallLogBean> callLogList){
		mCallLogs = callLogList;
	}

	@Override
	public int getCount() {
		return (mCallLogs == null) ? 0 : mCallLogs.size();
	}

	@Override
	public Object getItem(int position) {
		return (mCallLogs == null) ? null : mCallLogs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CalllogDetailItemHolder holder = null;

		CallLogBean calllog = null;
		if (convertView == null) {
			holder = new CalllogDetailItemHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.calllog_detail_row, null);
			
			holder.mImgType = (ImageView)convertView.findViewById(R.id.callTypeIcon);
			holder.mDuration = (TextView)convertView.findViewById(R.id.detail_row_call_duation);
			// The inflated colors are captured once per row so a recycled row that showed a missed
			// call can be reset to them later.
			holder.mDefaultDurationColors = holder.mDuration.getTextColors();
			holder.mCallDate = (TextView)convertView.findViewById(R.id.detail_row_call_date);
			holder.mCallTime = (TextView)convertView.findViewById(R.id.detail_row_call_time);

			convertView.setTag(holder);
		} else {
			holder = (CalllogDetailItemHolder) convertView.getTag();
		}

		calllog = mCallLogs.get(position);

		if (calllog != null) {
			 Date date = new Date(calllog.getDate());
			 
			 // Codes 2, 4, 3 and 1 select the labels below; any other code falls to default and
			 // leaves the date text that the recycled row last showed.
			 int type = DateUtil.getDateTimeType(calllog.getDate());
			 switch (type) {
				//今天
				case 2:
					holder.mCallDate.setText(mContext.getString(R.string.today));
					break;
				//昨天	
				case 4:
					holder.mCallDate.setText(mContext.getString(R.string.yesterday));
					break;
				//今年	
				case 3:
					// The formatter is built on each bind and uses the device's default locale and
					// time zone.
					SimpleDateFormat otherFormatter = new SimpleDateFormat("MM-dd");
					holder.mCallDate.setText(otherFormatter.format(date));
					break;
				//往年
				case 1:
					SimpleDateFormat otherYearFormatter = new SimpleDateFormat("yyyy-MM-dd");
					holder.mCallDate.setText(otherYearFormatter.format(date));
					break;

				default:
					break;
				}
			SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
			holder.mCallTime.setText(formatter.format(date));
			
			holder.mDuration.setText(convertTimeFormat(DateUtil.getDuration(calllog.getDuration())));
			
			// The color is reset before displayCallTypeIcon because only missed calls set a color,
			// and a recycled row would otherwise keep the missed color.
			holder.mDuration.setTextColor(holder.mDefaultDurationColors);
			displayCallTypeIcon(calllog, holder);

		}

		return convertView;
	}
	
	/**
	 * Expects an "h:m:s" string from DateUtil.getDuration and throws when there are not exactly
	 * three parts; hours are folded into minutes and values under 10 are zero-padded, so
	 * "01:05:07" gives "65 min 07 sec" and "00:03:09" gives "03 min 09 sec", using the localized
	 * unit strings.
	 */
	private String convertTimeFormat(String time){
		StringBuilder builder = new StringBuilder();
		String[] sArray = time.split(":");
		if(sArray.length != 3){
			throw new RuntimeException();
		}
		int hours = Integer.parseInt(sArray[0]);
		int minutes = Integer.parseInt(sArray[1]);
		int seconds = Integer.parseInt(sArray[2]);
		if(hours > 0){
			minutes += hours*60;
		}
		if(minutes < 10){
			builder.append("0");
		}
		builder.append(minutes).append(" "+mContext.getResources().getString(R.string.calllog_detail_connect_min)+" ");
		if(seconds < 10){
			builder.append("0");
		}
		builder.append(seconds).append(" "+mContext.getResources().getString(R.string.calllog_detail_connect_sec));
		return builder.toString();
	}

	/**
	 * Every row reports disabled, so the list does not select or click-highlight these entries.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Holds a row's views plus the duration's default colors, which are restored on each bind.
	 */
	private static class CalllogDetailItemHolder {
		public ImageView mImgType;
		public TextView mDuration;
		public TextView mCallDate;
		public TextView mCallTime;
		public ColorStateList mDefaultDurationColors;
	}

	/**
	 * Missed calls reuse the incoming icon and recolor the duration text; outgoing and incoming
	 * calls only set the icon, and for those the default color restored in getView applies.
	 */
	private void displayCallTypeIcon(CallLogBean calllog,
			CalllogDetailItemHolder holder) {
		if (calllog != null) {
			Const.CallType values = Const.CallType.valueOf(calllog.getCall_log_type());
			switch (values) {
			case AUDIO:
				switch(calllog.getType()){
				case CallLog.Calls.OUTGOING_TYPE:
					holder.mImgType
							.setImageResource(R.drawable.call_log_audio_outgoing_selector);
					break;
				case CallLog.Calls.INCOMING_TYPE:
					holder.mImgType
							.setImageResource(R.drawable.call_log_audio_incoming_selector);
					break;
				case CallLog.Calls.MISSED_TYPE:
					holder.mDuration.setTextColor(mContext.getResources()
							.getColorStateList(R.color.call_log_list_missed_color_selector));
					holder.mImgType
							.setImageResource(R.drawable.call_log_audio_incoming_selector);
					break;
				}
				break;
			case VIDEO:
				switch(calllog.getType()){
				case CallLog.Calls.OUTGOING_TYPE:
					holder.mImgType
							.setImageResource(R.drawable.call_log_video_outgoing_selector);
					break;
				case CallLog.Calls.INCOMING_TYPE:
					holder.mImgType
							.setImageResource(R.drawable.call_log_video_incoming_selector);
					break;
				case CallLog.Calls.MISSED_TYPE:
					holder.mImgType
							.setImageResource(R.drawable.call_log_video_incoming_selector);
					holder.mDuration.setTextColor(mContext.getResources()
							.getColorStateList(R.color.call_log_list_missed_color_selector));
					break;
				}
				break;
			}
		}
	}

}
