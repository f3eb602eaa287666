package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.contact.CachedContact;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.ui.activity.BuddyFoundListActivity;
import com.chinamobile.cmi.jego.ui.activity.MessageActivity;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NewFaceUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.UIUtity.IMConversationListItemHolder;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;

import java.util.List;

/**
 * Conversation list adapter. getView relies on this column order: 0 conversation id, 1 session
 * type name, 2 last message id, 3 content, 4 message type code, 5 last message time, 6 sender
 * name, 7 state.
 */
public class EntryIMAdapterCursor extends SkinableAdapterCursor {

    private static final String TAG = "EntryIMAdapterCursor";

    public static final int INVALID_CONVERSATION_ID = -100;

    public static final int TYPE_SINGLE = 0;
    public static final int TYPE_MULTI = 1;

    public static class ContactBase {
        public String contactName;
        public String iconPath;
    }

    public static class ConversationData {
        public long conversationId;
        public String parNumber;
        public MessageSessionType conversationType;
    }

    private final LayoutInflater mInflater;
    private final Context mContext;
    private View.OnClickListener mClickListener;
    private View.OnLongClickListener mLongClickListener;

    private int mType;

    public EntryIMAdapterCursor(Context context, int layout,
            Cursor conversationCursor, boolean autoRequery) {
        // The public constructor always uses TYPE_SINGLE, so mType is TYPE_MULTI only through the
        // private constructor.
        this(context, layout, conversationCursor, autoRequery, TYPE_SINGLE);
    }

    private EntryIMAdapterCursor(Context context, int layout,
            Cursor conversationCursor, boolean autoRequery, int type) {
        this(context, layout, conversationCursor);
        mType = type;
    }

    private EntryIMAdapterCursor(Context context, int layout,
            Cursor conversationCursor) {
        super(context, layout, conversationCursor);
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }

    public int getType() {
        LoggerUtil.d("IM", TAG, "getType", "mType :" + mType);
        return mType;
    }

    private void setGroupItemView(IMConversationListItemHolder tempHolder,
            int pos, String names) {
        LoggerUtil.d("IM", TAG, "setGroupItemView", "pos:" + pos
                + " names:" + names);
        tempHolder.imGroupName.setText(names);
        tempHolder.imGroupName.setVisibility(View.VISIBLE);
        tempHolder.imName.setVisibility(View.GONE);
    }

    private void setImNameVisible(IMConversationListItemHolder tempHolder,
            int pos, String names) {

        tempHolder.imName.setText(names);
        tempHolder.imName.setVisibility(View.VISIBLE);
        tempHolder.imGroupName.setVisibility(View.GONE);
    }

    /**
     * Looks up only the first participant. An empty list throws IndexOutOfBoundsException.
     */
    public static ContactInfo getParticipantContactInfo(
            List<ParticipantInfo> particiList) {
        LoggerUtil.d("IM", TAG, "getParticipantContactInfo", null);
        String phNumber = getPhoneNumberFromParticipantInfo(particiList);
        return ContactManager.getInstance().getContactByPhone(phNumber);
    }

    /**
     * Returns "" instead of null when the URI has no parsable number.
     */
    public static String getPhoneNumberFromParticipantInfo(ParticipantInfo partici) {
        LoggerUtil.d("IM", TAG, "getPhoneNumberFromParticipantInfo", null);
        String phNumber = URIHelper.parseUriPhoneNumber(partici.getURI());
        if (phNumber == null) {
            phNumber = "";
        }
        return phNumber;
    }

    private static String getPhoneNumberFromParticipantInfo(List<ParticipantInfo> particiList) {
        LoggerUtil.d("GEN", TAG, "getPhoneNumberFromParticipantInfo", null);
        String phNumber = URIHelper.parseUriPhoneNumber(particiList.get(0).getURI());
        if (phNumber == null) {
            phNumber = "";
        }
        return phNumber;
    }

    public void swtichToMessageActivity(long conversationId) {
        LoggerUtil.d("IM", TAG, "swtichToMessageActivity", null);
        Intent intent = new Intent(mContext, MessageActivity.class);
        // NEW_TASK lets the start succeed when mContext is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("conversation_id", conversationId);
        intent.putExtra("im_from_where", 1);
        mContext.startActivity(intent);
    }

    public void swtichToBuddyFoundListActivity(long conversationId) {
        Intent intent = new Intent(mContext, BuddyFoundListActivity.class);
        intent.putExtra("conversation_id", conversationId);
        mContext.startActivity(intent);
    }

    public void setListener(View.OnClickListener onClickListener,
            View.OnLongClickListener longClickLinstener) {
        LoggerUtil.d("IM", TAG, "setListener", null);
        mClickListener = onClickListener;
        mLongClickListener = longClickLinstener;
    }

    /**
     * Rows are recycled, so the old compound drawable is cleared first; otherwise an image or
     * voice icon from an earlier row would stay.
     */
    private void setImContent(long messageId, MessageType messageType, String senderName, String msgContent, int state, IMConversationListItemHolder tempHolder) {
        LoggerUtil.d("IM", TAG, "setImContent", null);
        tempHolder.imContent.setCompoundDrawables(null, null, null, null);
        // The "sending" text is shown only when there is no sender name. File, image and voice
        // types take their status from the ShareInfo transfer status; other types take it from the
        // message state.
        if (senderName == null) {
            if (messageType == MessageType.ImageShare || messageType == MessageType.Share
                    || messageType == MessageType.PUSH_TO_TALK) {
                ShareInfo shareInfo = MessageLogManager.getInstance().getWrapperShareInfo(messageId);
                // With no ShareInfo, the row falls through to the normal type label.
                if (shareInfo != null) {
                    int transferStatus = shareInfo.getTransferStatus();
                    // transfer states that still count as sending
                    if (transferStatus == TransferStatus.IMAGE_SENDER_WAIT
                            || transferStatus == TransferStatus.IMAGE_SENDER_SENDING
                            || transferStatus == TransferStatus.FILE_SEND_WAIT
                            || transferStatus == TransferStatus.FILE_SENDING) {
                        tempHolder.imContent.setText(mContext.getString(R.string.ipsms_is_sending));
                        return;
                    }
                }
            } else if (state == 1
                    || state == 14
                    || state == 0) {
                tempHolder.imContent.setText(mContext.getString(R.string.ipsms_is_sending));
                return;
            }
        }
        String content = msgContent;
        switch (messageType) {
        case Share:
            content = mContext.getString(R.string.message_type_file);
            tempHolder.imContent.setText(content);
            break;
        case ImageShare:
            Drawable imageShareDraw = mContext.getResources().getDrawable(R.drawable.im_list_img);
            imageShareDraw.setBounds(0, 0, imageShareDraw.getIntrinsicWidth(), imageShareDraw.getIntrinsicHeight());
            tempHolder.imContent.setCompoundDrawables(imageShareDraw, null, null, null);
            tempHolder.imContent.setText("");
            break;
        case PUSH_TO_TALK:
            Drawable pttDraw = mContext.getResources().getDrawable(R.drawable.im_list_ptt);
            pttDraw.setBounds(0, 0, pttDraw.getIntrinsicWidth(), pttDraw.getIntrinsicHeight());
            tempHolder.imContent.setCompoundDrawables(pttDraw, null, null, null);
            tempHolder.imContent.setText("");
            break;
        case GEOGRAPHY:
        case GEOGRAPHY_SHARE:
            content = mContext.getString(R.string.message_type_location);
            tempHolder.imContent.setText(content);
            break;
        case BuddyFound:
            tempHolder.imContent.setText(mContext.getString(R.string.buddy_found_im_content));
            break;
        default:
            // HTML tags are removed before face codes are turned into images.
            NewFaceUtil.setFaceText(mContext, tempHolder.imContent, Utils.filterHtmlTag(content));
            break;
        }
    }

    private void setImTime(long lastMsgTime, IMConversationListItemHolder tempHolder) {
        // 0 means no last message time. The time view is blanked so a recycled row does not show
        // another conversation's time.
        if (lastMsgTime != 0) {
            tempHolder.imTime.setText(UIUtity.getMsgDateString(lastMsgTime, mContext));
        } else {
            String nullContent = "";
            tempHolder.imTime.setText(nullContent);
            LoggerUtil.e("IM", TAG, "setImTime", "data.getLastMessage() are null or empty");
        }
    }

    /**
     * conversationInfoType must be non-null. Any image that fails to load falls back to the
     * default contact head.
     */
    private Drawable getHeaderImage(MessageSessionType conversationInfoType, String iconPath) {
        LoggerUtil.d("IM", TAG, "getHeaderImage", null);
        Drawable headerDrawable;
        if (conversationInfoType.equals(MessageSessionType.BuddyFound)) {
            headerDrawable = mContext.getResources().getDrawable(R.drawable.d_buddy_found_list_head);
        } else if (conversationInfoType.equals(MessageSessionType.SystemIM)) {
            headerDrawable = mContext.getResources().getDrawable(R.drawable.im_system_head);
        } else {
            headerDrawable = UIUtity.getImage(iconPath);
            if (headerDrawable == null) {
                int headresid = R.drawable.im_default_contact_head;
                headerDrawable = ConfigurationManager.getInstance().getContext().getResources().getDrawable(headresid);
            }
        }
        return headerDrawable;
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        LoggerUtil.d("IM", TAG, "onContentChanged", null);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMConversationListItemHolder holder;
        // ViewHolder pattern: views are found once per inflated row and reused through the tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.im_msg_history_item, null);

            holder = new IMConversationListItemHolder();
            holder.imHeader = (ImageView) convertView
                    .findViewById(R.id.im_list_header);
            holder.imName = (TextView) convertView.findViewById(R.id.im_list_name);
            holder.imCount = (TextView) convertView.findViewById(R.id.im_list_count);
            holder.imGroupName = (TextView) convertView.findViewById(R.id.im_list_group_name);
            holder.mIMList = (ViewGroup) convertView
                    .findViewById(R.id.im_list_relativeLayout);
            holder.headerLayout = (ViewGroup) convertView.findViewById(R.id.linearlayout_im_head);
            holder.imContent = (TextView) convertView.findViewById(R.id.im_list_content);
            holder.imTime = (TextView) convertView.findViewById(R.id.im_list_time);
            holder.imDraft = (TextView) convertView.findViewById(R.id.im_traft_title);
            convertView.setTag(holder);
        } else {
            holder = (IMConversationListItemHolder) convertView.getTag();
        }
        final Cursor cursor = (Cursor) getItem(position);
        // valueOf throws IllegalArgumentException if column 1 does not match a MessageSessionType
        // name exactly.
        final MessageSessionType conversationType = MessageSessionType.valueOf(cursor.getString(1));
        final boolean isGroupMode = conversationType == MessageSessionType.OnetoN
                || conversationType == MessageSessionType.SMSOnetoN;
        if (isGroupMode) {
            holder.imHeader.setImageDrawable(mContext.getResources().getDrawable(
                    R.drawable.d_hwblue_default_head_group));
        }
        // A recycled row may have been hidden, so it is made visible again.
        convertView.setVisibility(View.VISIBLE);

        LoggerUtil.d("IM", TAG, "getView", "data != null");

        final MessageType lastMsgType = MessageType.int2enum(cursor.getInt(4));

        String name;
        long conversationId = cursor.getLong(0);
        String particationNum = "";
        // Group conversations get a fixed label and skip the participant lookup.
        if (isGroupMode) {
            if (conversationType == MessageSessionType.OnetoN) {
                name = mContext.getString(R.string.im_list_group_chat);
            } else {
                name = mContext.getString(R.string.im_list_group_sms);
            }

            setGroupItemView(holder, position, name);
        } else {

            List<ParticipantInfo> particiList = MessageLogManager.getInstance()
                    .getParticipantionsByConversationId(conversationId);
            if (particiList != null && particiList.size() > 0) {
                particationNum = UIUtity.getPhoneNumberFromParticipantInfo(particiList.get(0));
                // The number is normalised before the contact cache lookup, so different spellings
                // of one number find the same contact.
                CachedContact contact = CachedContact.get(ValidateUtil.getNumberStandard(particationNum), false);
                holder.imHeader.setImageDrawable(getHeaderImage(conversationType, contact.getIconPath()));
                if (conversationType == MessageSessionType.SystemIM) {
                    name = particiList.get(0).getFriendlyName();
                    // A system conversation with no friendly name shows the raw URI.
                    if (name == null || "".equals(name)) {
                        name = particiList.get(0).getURI();
                    }
                } else if (conversationType == MessageSessionType.BuddyFound) {
                    name = mContext.getString(R.string.buddy_found_title);
                } else {
                    name = contact.getName();
                    // A contact with no name falls back to the phone number.
                    if (TextUtils.isEmpty(name)) {
                        name = particationNum;
                    }
                }
                setImNameVisible(holder, position, name);
            }
        }
        int unreadCount = MessageLogManager.getInstance().getMessageDAO()
                .getUnReadableMsgCount(conversationId);
        // A count of 0 or less hides the badge. Counts of 1 to 99 are shown as digits, and 100 or
        // more as "...".
        if (unreadCount <= 0) {
            holder.imCount.setVisibility(View.GONE);
        } else {
            if (unreadCount < 100) {
                holder.imCount.setText(String.valueOf(unreadCount));
            } else {
                holder.imCount.setText("...");
            }
            holder.imCount.setVisibility(View.VISIBLE);
        }

        ConversationData data = new ConversationData();
        data.conversationId = conversationId;
        data.parNumber = particationNum;
        data.conversationType = conversationType;

        // Stored under a keyed tag so the holder in the plain tag is kept. Click listeners read
        // this data to learn which conversation was tapped.
        convertView.setTag(R.id.im_list_relativeLayout, data);
        if (mClickListener != null) {
            convertView.setOnClickListener(mClickListener);
        }
        if (mLongClickListener != null) {
            convertView.setOnLongClickListener(mLongClickListener);
        }

        setImContent(cursor.getLong(2), lastMsgType, cursor.getString(6), cursor.getString(3), cursor.getInt(7), holder);
        setImTime(cursor.getLong(5), holder);

        return convertView;
    }
}
