/*
 * Binds CallLogBean records to call log rows and handles taps on them. getView fills a recycled
 * holder for each row, looks up the display name through CachedContact on every bind and writes it
 * back into the bean, and tags the row's detail area with that bean so onClick can recover it. A
 * row tap places a call. A tap on the detail area either places a call (while a call is active and
 * Const.isFromPanelAdd is set) or opens a detail screen. A long press opens a dialog whose item
 * indexes map to contact detail or add, edit-before-call, and delete. Placing a call from a row
 * tap, or opening a non-voicemail detail, clears unread missed calls when any exist, and
 * notifyDataSetChanged also re-reads voicemail settings from VoiceMailManager.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.calls.ClearMissedCallsService;
import com.chinamobile.cmi.jego.app.contact.CachedContact;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.CallLogBean;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.ui.activity.CallLogDetailActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactEditorActivity;
import com.chinamobile.cmi.jego.ui.activity.HomeGroupActivity;
import com.chinamobile.cmi.jego.ui.activity.VoiceMailDetailActivity;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.DateUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.chinamobile.cmi.jego.voice.VoiceMailManager;

import java.util.ArrayList;
import java.util.List;

/**
 * One instance serves as the click listener for every row's detail area, which getView registers;
 * the item click and long click callbacks run only when the owning list registers this adapter for
 * them.
 */
public class CallLogAdapter extends BaseAdapter implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
	private static final String TAG = null;

	/**
	 * The constructor replaces this empty list with the caller's list reference, so deleteCalllog
	 * removes entries from the caller's own list; a null list makes getCount report 0.
	 */
	private List<CallLogBean> mCallLogs = new ArrayList<CallLogBean>();
	private final Context mContext;

	/**
	 * Written only in notifyDataSetChanged, from VoiceMailManager's configured voicemail count and
	 * show flag.
	 */
	private int allMsg;
	private boolean isShowVoiceMail;

	public CallLogAdapter(Context context, List<CallLogBean> calllogs) {
		mContext = context;
		mCallLogs = calllogs;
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
		UIUtity.CalllogItemHolder holder = null;
		CallLogBean calllog = null;
		// A row is inflated once and its child views are cached in a holder stored as the view's
		// tag; the detail listener is set only at inflation because the listener is this adapter
		// and never changes.
		if (convertView == null) {
			holder = new UIUtity.CalllogItemHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.calllog_list_row, null);
			convertView.findViewById(R.id.calllog_detail).setOnClickListener(
					this);
			holder.mLeftHotpiont = convertView
					.findViewById(R.id.calllog_lefthotpoint);
			holder.mEntryDetail = convertView.findViewById(R.id.calllog_detail);
			holder.mImageView = (ImageView) convertView
					.findViewById(R.id.typeicon);
			holder.mName = (TextView) convertView.findViewById(R.id.contactname);
			holder.mCount = (TextView) convertView.findViewById(R.id.call_log_count);
			holder.mNumType = (TextView) convertView.findViewById(R.id.phonetype);
			holder.mDate = (TextView) convertView.findViewById(R.id.calltime);

			convertView.setTag(holder);

		} else {
			holder = (UIUtity.CalllogItemHolder) convertView.getTag();
		}

		calllog = mCallLogs.get(position);
		// The tag is reset on every bind because a recycled row would otherwise still carry the
		// previous row's bean, and onClick would act on the wrong record.
		holder.mEntryDetail.setTag(calllog);

		if (calllog != null) {
			displayCallTypeIcon(calllog, holder);

			// The name is resolved on each bind from the standardized RCS number, and it
			// overwrites the bean's stored name, so later detail intents, calls and dialogs use
			// this lookup result.
			String contactName = CachedContact.get(
					ValidateUtil.getNumberStandard(calllog.getRCSNumber()), false)
					.getName();
			
			calllog.setName(contactName);
			// A name is shown only if one was found and the number is not the anonymous marker;
			// the count label is hidden for a single call and otherwise reads "(n)", for example a
			// count of 3 shows "(3)".
			if (!TextUtils.isEmpty(calllog.getName())
					&& !calllog.getNumber().equalsIgnoreCase(
							"Anonymous@Anonymous.invalid")) {
				holder.mName.setText(calllog.getName());
				if (calllog.getCount() == 1) {
					holder.mCount.setVisibility(View.GONE);
				} else {
					holder.mCount.setVisibility(View.VISIBLE);
					holder.mCount.setText("("+String.valueOf(calllog.getCount())+")");
				}
			} else {
				// Without a usable name, the first line falls back to the localized anonymous
				// label for the marker number or to the raw number, with the same count rule as
				// above.
				if (calllog.getCount() == 1) {
					holder.mCount.setVisibility(View.GONE);
					if (calllog.getNumber().equalsIgnoreCase(
							"Anonymous@Anonymous.invalid")) {
						holder.mName.setText(RCSApplication.getInstance()
								.getString(R.string.call_anonymous));
					} else {
						holder.mName.setText(calllog.getNumber());
					}
				} else {
					if (calllog.getNumber().equalsIgnoreCase(
							"Anonymous@Anonymous.invalid")) {
						holder.mName.setText(RCSApplication.getInstance()
								.getString(R.string.call_anonymous));
					} else {
						holder.mName.setText(calllog.getNumber());
					}
					holder.mCount.setVisibility(View.VISIBLE);
					holder.mCount.setText("("+String.valueOf(calllog.getCount())+")");
				}
			}
			// The second line reads "unknown" for anonymous or unnamed entries, and shows the
			// number under the name for saved contacts.
			final String num = calllog.getNumber();
			if (num.equalsIgnoreCase("Anonymous@Anonymous.invalid")
					|| TextUtils.isEmpty(calllog.getName())) {
				holder.mNumType.setText(mContext
						.getString(R.string.calllog_list_unknow));
			} else {
				holder.mNumType.setText(num);
			}
			final CharSequence sDate = DateUtil.getDateTimeString(
					calllog.getDate(), mContext);
			holder.mDate.setText(sDate);

		}

		return convertView;
	}

	/**
	 * A record counts as voicemail when either the bean flag or VoiceMailManager says so; that
	 * opens the voicemail screen with no extras, while any other record opens
	 * CallLogDetailActivity with number, count, date, current name and missed flag.
	 */
	public void detailCallog(CallLogBean calllog,boolean isAllMissedCallRecord) {
		if (calllog.isVoiceMail() || VoiceMailManager.getInstance().isVoiceMail(calllog)) {
			Intent intent = new Intent(mContext, VoiceMailDetailActivity.class);
			mContext.startActivity(intent);
		} else {
			Intent i = new Intent(mContext, CallLogDetailActivity.class);
			i.putExtra("key_calllog", calllog.getNumber());
			i.putExtra("key_calllog_count", calllog.getCount());
			i.putExtra("key_calllog_date", calllog.getDate());
			i.putExtra("key_calllog_cur_contact_name", calllog.getName());
			i.putExtra("key_missedCall_flag", isAllMissedCallRecord);
			mContext.startActivity(i);

			// The missed-call clear runs only when ContactManager reports unread missed calls,
			// which avoids starting the clear when there is nothing to clear.
			if (!ContactManager.getInstance().isUnreadMissedCallEmpty()) {
				ClearMissedCallsService.clearAllMissedCall();
			}
		}
	}

	public void callPhoneNum(CallLogBean calllog) {
		final String num = calllog.getNumber();
		CallUtil.cMICall(num, mContext,false,null, calllog.getName());
	}

	/**
	 * The record is removed from the shared list by equals(), then the list is refreshed, which
	 * also re-reads the voicemail fields.
	 */
	public void deleteCalllog(CallLogBean calllog) {
		mCallLogs.remove(calllog);
		notifyDataSetChanged();
	}

	/**
	 * The position is resolved through getItem, an analytics event is sent, and the number is
	 * dialled with the bean's resolved name before unread missed calls are cleared.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final CallLogBean bean = (CallLogBean) getItem(position);
		AnalysisManager.getInstance().sendAnalysisEvent("callrecord", "btn_callrecord_contact");
		CallUtil.cMICall(bean.getNumber(), mContext,false,null, bean.getName());
		if (!ContactManager.getInstance().isUnreadMissedCallEmpty()) {
			ClearMissedCallsService.clearAllMissedCall();
        }

	}

	@Override
	public void onClick(View v) {

		// This is the bean that getView stored on the detail view during the latest bind of this
		// row.
		final CallLogBean bean = (CallLogBean) v.getTag();

		switch (v.getId()) {
		case R.id.calllog_detail: {

			// 判断是否从信息面板进入
			if (CallStateManager.getInstance().hasCall()  && Const.isFromPanelAdd) {
				LoggerUtil.d("CALL", TAG,"onItemClick","bean : "+bean);
				final String numStr = bean.getNumber();
				AnalysisManager.getInstance().sendAnalysisEvent("callrecordall", "btn_callrecordall_contact");
				// Unlike a row tap, this call passes true as the third argument to cMICall and
				// does not clear missed calls.
				CallUtil.cMICall(numStr, mContext,true,null, bean.getName());

			} else {
				// The missed flag is derived from the bean's type, so only MISSED_TYPE entries
				// open the detail screen in missed-call mode.
				detailCallog(bean,bean.getType()==CallLog.Calls.MISSED_TYPE);
			}

			break;
		}
		}
	}

	/**
	 * The number counts as a saved contact only when a ContactInfo is found and its id is not -1,
	 * and that choice selects both the menu array and the meaning of item 0; returning true
	 * consumes the long press.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final CallLogBean bean = (CallLogBean) getItem(position);

		final ContactInfo contactInfo = ContactManager.getInstance()
				.getOlderVersionContactInfoByNumber(bean.getNumber());

		final boolean hasAdded = contactInfo != null
				&& contactInfo.getId() != -1;
		// The code climbs the getParent chain to the outermost activity and uses it as the
		// dialog's context, so a list hosted in an embedded child activity still gets a window; a
		// non-Activity context leaves paraActivity null.
		Activity paraActivity = null;
		if (mContext instanceof Activity) {
			paraActivity = (Activity) mContext;
			while (paraActivity.getParent() != null) {
				paraActivity = paraActivity.getParent();
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(paraActivity);
		builder.setTitle(mContext.getString(R.string.please_select));
		final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				// One listener serves both menus by index: 0 opens contact detail for saved
				// numbers or the add-contact editor prefilled with the number for strangers, 1
				// edits the number before calling, and 2 deletes logs.
				switch (which) {
				case 0: {

					if (hasAdded) {
						UIUtity.startContactDetailActivity(
								contactInfo.getId(), mContext, false, "");
						AnalysisManager.getInstance().sendAnalysisEvent(
								"callrecordall", "btn_callrecordall_details");
					} else {

						final Intent i = new Intent(mContext,
								ContactEditorActivity.class);
						i.putExtra("is_new_contact", true);
						i.putExtra("is_add_new_phone_number", bean.getNumber());
						i.setAction("com.chinamobile.cmi.jego.contact_add_other");
						mContext.startActivity(i);

					}
					break;
				}
				case 1:
					HomeGroupActivity.editNumberBeforeCall(bean.getNumber(),
							mContext);
					break;

				case 2:
					// Deletion goes through ContactManager with the number and a missed-only flag
					// taken from this entry's type; this adapter's list is not changed here.
					ContactManager.getInstance().deleteCallLogs(bean.getNumber(),
							bean.getType()==CallLog.Calls.MISSED_TYPE);
					break;

				default:
					break;
				}

			}

		};
		if (hasAdded) {
			builder.setItems(mContext.getResources().getStringArray(
					R.array.calllog_context_menu_contact), listener);
		} else {
			builder.setItems(mContext.getResources().getStringArray(
					R.array.calllog_context_menu_stranger), listener);
		}
		builder.create().show();
		return true;
	}

	@Override
	public void notifyDataSetChanged() {
		// The base notification runs first, then the voicemail count and show flag are refreshed
		// on every data change, including deleteCalllog.
		super.notifyDataSetChanged();
		allMsg = VoiceMailManager.getInstance().getConfigVoicemailCount();
		isShowVoiceMail = VoiceMailManager.getInstance().isShowVoiceMail();
	}

	/**
	 * Enum.valueOf maps the bean's call_log_type string to AUDIO or VIDEO and throws for any other
	 * string; missed calls reuse the incoming icon with the missed name color, and types outside
	 * the three cases leave the recycled row's icon and color as they were.
	 */
	private void displayCallTypeIcon(CallLogBean calllog,
			UIUtity.CalllogItemHolder holder) {
		if (calllog != null) {
			Const.CallType values = Const.CallType.valueOf(calllog.getCall_log_type());
			switch (values) {
			case AUDIO:
				switch(calllog.getType()){
					case CallLog.Calls.OUTGOING_TYPE:
						holder.mName.setTextColor(mContext.getResources()
								.getColorStateList(R.color.black_color_selector));
						holder.mImageView
								.setImageResource(R.drawable.call_log_audio_outgoing_selector);
						break;
					case CallLog.Calls.INCOMING_TYPE:
						holder.mName.setTextColor(mContext.getResources()
								.getColorStateList(R.color.black_color_selector));
						holder.mImageView
								.setImageResource(R.drawable.call_log_audio_incoming_selector);
						break;
					case CallLog.Calls.MISSED_TYPE:
						holder.mName.setTextColor(mContext.getResources()
								.getColorStateList(R.color.call_log_list_missed_color_selector));
						holder.mImageView
								.setImageResource(R.drawable.call_log_audio_incoming_selector);
						break;
				}
				break;
			case VIDEO:
				switch(calllog.getType()){
					case CallLog.Calls.OUTGOING_TYPE:
						holder.mImageView
								.setImageResource(R.drawable.call_log_video_outgoing_selector);
						holder.mName.setTextColor(mContext.getResources()
								.getColorStateList(R.color.black_color_selector));
						break;
					case CallLog.Calls.INCOMING_TYPE:
						holder.mImageView
								.setImageResource(R.drawable.call_log_video_incoming_selector);
						holder.mName.setTextColor(mContext.getResources()
								.getColorStateList(R.color.black_color_selector));
						break;
					case CallLog.Calls.MISSED_TYPE:
						holder.mImageView
								.setImageResource(R.drawable.call_log_video_incoming_selector);
						holder.mName.setTextColor(mContext.getResources()
								.getColorStateList(R.color.call_log_list_missed_color_selector));
						break;
				}
				break;
			}
		}
	}
}
