/*
 * Handles location sharing tied to an ongoing call. On receipt, seeLocMsgAtCall decides whether an
 * incoming location message should raise a prompt, and if so broadcasts it within the app. On
 * send, sendLocAtCall resolves the one-to-one conversation for a phone number into the shared
 * conversationInfo field, then sends an empty-content geography-share message into it. Because of
 * this, getConversationByPhone must run before that field is read.
 */
package com.chinamobile.cmi.jego.app.message;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.ui.activity.MessageSendProcessor;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GeoMessageManager {

    private static final String TAG = "GeoMessageManager";
    /**
     * Set by getConversationByPhone and read by sendLocAtCall straight after; it holds the
     * conversation for the latest number sent to.
     */
    private MessageConversationInfo conversationInfo;

    private GeoMessageManager() {
    }

    private static GeoMessageManager instance = null;

    public static GeoMessageManager getInstance() {
        if (instance == null) {
            instance = new GeoMessageManager();
        }
        return instance;
    }

    /**
     * Returns true only when the sender URI yields a non-empty number, a foreground call is active
     * outside the message screen, and the sender is not a blacked contact; an unknown number
     * counts as not blacked. In every other case it returns false and sends nothing.
     */
    public boolean seeLocMsgAtCall(Context context, MessageInfo messageInfo) {
        LoggerUtil.d("Location", TAG, "seeLocMsgAtCall", "messageInfo=" + messageInfo);
        String phoneNum = URIHelper.parseUriPhoneNumber(messageInfo.getSender()
                .getURI());
        if (phoneNum != null && !TextUtils.isEmpty(phoneNum)) {
            ContactInfo contactInfo = ContactManager.getInstance().getContactByPhoneNumber(phoneNum);
            if (isDialogAlert(phoneNum, messageInfo.getContent())) {
                if(contactInfo==null||!contactInfo.isBlacked()){
                    Intent intent=new Intent();
                    intent.putExtra("dwShareId",messageInfo.getMessageId());
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("PHONENUM", phoneNum);
                    intent.setAction("com.chinamobile.cmi.jego.share.location");
                    // setPackage keeps the broadcast within this app's own receivers; the extras
                    // carry the message id as dwShareId and the sender number as PHONENUM.
                    intent.setPackage(context.getPackageName());
                    context.sendBroadcast(intent);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Decides from call and screen state: true when a first active foreground call exists and the
     * current activity name does not contain MessageActivity.
     */
    private boolean isDialogAlert(String phoneNum, String msgContent) {
        Call mCall = CallStateManager.getInstance().getFirstActiveFgCall();
        if (mCall != null && !UIUtity.getCurrentActivityName().contains("MessageActivity")) {
            return true;
        }
        return false;
    }

    private void getConversationByPhone(String phoneNum) {
        List<ParticipantInfo> lstParticipantInfo = new ArrayList<ParticipantInfo>();
        String participantUri;
        ContactInfo mContactInfo = ContactManager.getInstance().getContactByPhone(phoneNum);
        participantUri = URIHelper.genertateAUri(phoneNum);
        // Falls back to the bare number as display name when no contact matches.
        String displayName=phoneNum;
        if(mContactInfo!=null){
            displayName=mContactInfo.getName();
        }
        ParticipantInfo participantInfo = new ParticipantInfo(participantUri, displayName);
        lstParticipantInfo.add(participantInfo);
        conversationInfo = new MessageConversationInfo(MessageSessionType.OnetoOne);
        conversationInfo.setParticipants(lstParticipantInfo);
        conversationInfo.setDisplayName("");
        // The locally built conversation is replaced by what MessageManager returns for the same
        // participant list, so that lookup decides the final id.
        conversationInfo = MessageManager.getInstance().getMessageConversationInfo(lstParticipantInfo);
    }

    public void sendLocAtCall(String phoneNum, Context context) {
        MessageInfo message = new MessageInfo();
        MessageSendProcessor messageSendProcessor = new MessageSendProcessor(context);
        getConversationByPhone(phoneNum);
        // Stamped with the current time and empty content; the type GEOGRAPHY_SHARE is what marks
        // it as a location share.
        message = new MessageInfo(new Date(), "");
        message.setType(MessageType.GEOGRAPHY_SHARE);
        // Depends on getConversationByPhone having set conversationInfo; a null result from
        // MessageManager would throw here.
        message.setConversationId(conversationInfo.getId());
        messageSendProcessor.sendMsg(message, conversationInfo);
    }
}
