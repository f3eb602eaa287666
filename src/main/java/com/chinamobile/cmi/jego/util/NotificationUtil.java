/*
 * Posts and cancels status-bar notifications for unread messages, shared content, missed calls and
 * the ongoing call, and opens the incoming-message dialog activity. Each method gets the
 * NotificationManager from a context (either the caller's or the application instance) and posts
 * under a fixed id or under a string resource id that the caller supplies. Several static fields
 * carry state between calls. notiManager is only set by showNotification, and callNotification is
 * built by missedCallNotification and later reposted by callingTimeNotification.
 * mShareNotificationId and mConversationId record the one share notification that
 * checkShareNotification and removeShareNotification can cancel. While a call exists, tapping a
 * message or share notification opens the in-call screen from CallUtil.
 */
package com.chinamobile.cmi.jego.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.calls.NotificationMgr;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.ui.activity.HomeGroupActivity;
import com.chinamobile.cmi.jego.ui.activity.MessageActivity;
import com.chinamobile.cmi.jego.ui.activity.RecevieMsgDialogActivity;
import com.chinamobile.cmi.jego.ui.widget.GuideBarWidget;

public class NotificationUtil
{

    private static final String TAG = NotificationUtil.class.getSimpleName();
     /**
      * Holds Integer.MIN_VALUE, the same id that callingNotification posts under as a literal, so
      * cancelCallNotification and callingTimeNotification act on that ongoing-call slot.
      */
     static final int mCallNotifiId = Integer.MIN_VALUE;
     /**
      * Assigned only by missedCallNotification; callingTimeNotification edits its contentView and
      * reposts it, so it must have been built before that method runs.
      */
     static Notification callNotification;
    /**
     * Cached by showNotification; the no-argument cancleNotification reads it and does nothing
     * while it is still null.
     */
    private static NotificationManager notiManager;

    /** id of the currently shown share notification */
     static int mShareNotificationId = -1;

    /** conversation the shared content belongs to */
     static long mConversationId = -1;

    /**
     * show the unread message in the notify bar
     * 
     * @param context
     * @param unReadMsgCount
     * @param contactName
     * @param content
     * @param type message type
     */
    public static void showNotification(Context context, int unReadMsgCount, String contactName, String content, MessageType type) {
		Logger.v("NotificationUtilshowNotification(Context context, int unReadMsgCount, String contactName, String content) Access");
		notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
		// For buddy-found, push-to-talk and image-share messages the content reads as a phrase
		// after the name, so the ticker joins the two with a space; every other type gets "name:
		// content".
		if(type==MessageType.BuddyFound||type==MessageType.PUSH_TO_TALK||type==MessageType.ImageShare){
				notification = new Notification(R.drawable.icon_notification, contactName + " " + content, System.currentTimeMillis());
		}else{
				notification = new Notification(R.drawable.icon_notification, contactName + ": " + content, System.currentTimeMillis());
		}
		// Plain assignment, so auto-cancel is the only flag and the notification disappears when
		// tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(context, HomeGroupActivity.class);
		// During a call the tap leads to the in-call screen, and the IM-list extra and reset flag
		// below are not added to that intent.
		if(CallManager.getInstance().hasCall()) {
			intent = CallUtil.createNotifyInCallIntent();
		}else {
			intent.putExtra("key_start_im_list", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}

		// Request code 0 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and overwrites
		// its extras instead of creating a second one.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The title is the app name and the text is the count formatted into unread_msg_count; the
		// latest sender and content appear only in the ticker set above.
		notification.setLatestEventInfo(context, context.getResources().getString(R.string.app_name), context.getString(R.string.unread_msg_count, unReadMsgCount), contentIntent);
		// Cancelling first and then notifying under the same id drops the earlier unread
		// notification, so only one ever exists under RCS_NOTIFYCATION_ID.
		notiManager.cancel(Const.RCS_NOTIFYCATION_ID);
		notiManager.notify(Const.RCS_NOTIFYCATION_ID, notification);
	}

	/**
	 * Cancle the notification
	 */
	public static void cancleNotification() {
		Logger.v("NotificationUtil cancleNotification() Access");
		if (notiManager != null) {
			notiManager.cancel(Const.RCS_NOTIFYCATION_ID);
		}
	}

	public static void cancleNotification(Context context, int notifyId) {
		Logger.v("NotificationUtil cancleNotification() Access");
		// Unlike the overload above, this gets the manager from the given context, so it works
		// even if showNotification has never run.
		NotificationManager nmManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nmManager.cancel(notifyId);
	}

	/**
	 * Show im dislog
	 * 
	 * @param msgInfo
	 * @param context
	 */
	public static void imDialogAlert(final MessageInfo msgInfo, Context context) {
		Logger.v("NotificationUtil imDialogAlert(String name, String content, Context context) Access");
		// The conversation is looked up to derive the display name, and the whole conversation
		// object is also passed to the dialog.
		MessageConversationInfo info = MessageLogManager.getInstance().getMessageConversationById(msgInfo.getConversationId());
		String showName = UIUtity.getConversationDipName(info);

		Intent intent = new Intent(context, RecevieMsgDialogActivity.class);
		// NEW_TASK is required because context may be a non-Activity context such as the
		// application.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The raw content goes in unchanged here, while the overload below strips HTML tags and
		// swaps in tip text for image and push-to-talk messages.
		intent.putExtra("im_content", msgInfo.getContent());
		intent.putExtra("key_conversation_content", info);
		intent.putExtra("im_displayname", showName);
		intent.putExtra("key_msg_id",msgInfo.getId());
		context.startActivity(intent);
	}

	/**
	 * Same dialog as above, but the display name comes from the caller instead of the
	 * conversation.
	 */
	public static void imDialogAlert(final MessageInfo msgInfo, String name, Context context) {
		Logger.v("NotificationUtil imDialogAlert(String name, String content, Context context) Access");
		MessageConversationInfo info = MessageLogManager.getInstance().getMessageConversationById(msgInfo.getConversationId());
		Intent intent = new Intent(context, RecevieMsgDialogActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String content = msgInfo.getContent();
		// Image-share and push-to-talk messages show a fixed tip string rather than their stored
		// content.
		if (msgInfo.getType() == MessageType.ImageShare)
			content = context.getString(R.string.share_image_dialog_tips_up);
		else if (msgInfo.getType() == MessageType.PUSH_TO_TALK)
			content = context.getString(R.string.receive_ptt_dialog_tips_up);
		intent.putExtra("im_content", Utils.filterHtmlTag(content));
		intent.putExtra("key_conversation_content", info);
		intent.putExtra("im_displayname", name);
		intent.putExtra("key_msg_id",msgInfo.getId());
		context.startActivity(intent);
	}

    /**
     * show a release notification
     */
    public static void sendReleaseNotification(long conversationId, String number, int description) {
        // An empty Intent is wrapped, so this notification names no target activity.
        Intent intent = new Intent();
        // cancle the notification
        checkShareNotification(description, conversationId);
        sendNotification(R.drawable.icon_notification, number, RCSApplication.getInstance().getString(description), intent, description);
    }

    /**
     * some file have been shared, we show a tips notification
     * 
     * @param description : the tips shown in the drop down notification bar
     */
    public static void sendShareNotification(long conversationId, String number, int description) {
        Context context = RCSApplication.getInstance();
        // cancle the notification
        checkShareNotification(description, conversationId);
        Intent intent = null;
        // During a call the tap opens the in-call screen; otherwise it opens the conversation
        // given by conversationId.
        if (CallManager.getInstance().hasCall()) {
            intent = CallUtil.createNotifyInCallIntent();
        } else {
            intent = new Intent(context, MessageActivity.class);
            intent.putExtra("conversation_id", conversationId);
            intent.putExtra("im_from_where", 1);
        }
        sendNotification(R.drawable.icon_notification, number, context.getString(description), intent, description);
    }

    /**
     * get call notification icon id
     * 
     * @param sessID
     * @return call notification icon id integer
     */
    public static int getCallingNotifyIconId(long sessID) {
        // Every path returns icon_notification; the call lookup and sessID only feed the debug
        // log.
        int nNotifyIcon = R.drawable.icon_notification;
        Call call = CallStateManager.getInstance().getFirstActiveFgCall();
        Log.d(TAG, "getCallingNotifyIconId()[sessId" + sessID + ",activeFgCall:" + call + "]");
        return nNotifyIcon;
    }

    /**
     * get miscall notification icon id
     * 
     * @param callType
     * @return miscall notification icon id
     */
    public static int getMisCallNotifyIconId(int callType) {
        // callType is ignored and the same icon is returned for every type.
        int nNotifyIcon = R.drawable.icon_notification;

        return nNotifyIcon;
    }

    /**
     * get miscall notification string id
     * 
     * @param callType
     * @return miscall notification string id
     */
    public static int getMisCallNotifyTxtId(int callType) {
        // The voice text is the default, so any callType other than VIDEO also yields the voice
        // string; for example, VIDEO's type value gives missed_notification_video_call.
        int nNotifyTextId = R.string.missed_notification_voice_call;
        if (Const.CallType.VIDEO.getType()==callType)
        {
            nNotifyTextId = R.string.missed_notification_video_call;
        }
        else if(Const.CallType.AUDIO.getType()==callType)
        {
            nNotifyTextId = R.string.missed_notification_voice_call;
        }

        return nNotifyTextId;
    }

    /**
     * get call notification string id
     * 
     * @param sessID
     * @return call notification string id
     */
    public static int getCallingNotifyTxtId(long sessID) {
        int nNotifyTextId = R.string.dialing_notification_call;

        // The text follows the first active foreground call, not the session named by sessID,
        // which only appears in the log.
        Call activeFgCall = CallStateManager.getInstance().getFirstActiveFgCall();

       
        // With no such call, or in a state other than DIALING, INCOMING or ACTIVE, the dialing
        // text stays; an INCOMING or ACTIVE call whose type is neither AUDIO nor VIDEO also keeps
        // it.
        if (null != activeFgCall)
        {
        	// 根据当前call状态获取对应的通知栏文字
        	switch (activeFgCall.getState()) {
    		case DIALING:
                nNotifyTextId = R.string.dialing_notification_call;
    			break;
    		case INCOMING:
    			if (activeFgCall.getmType() == Call.CallType.AUDIO) {
    				nNotifyTextId = R.string.incoming_notification_voice_call;
    			} else if (activeFgCall.getmType() == Call.CallType.VIDEO) {
    				nNotifyTextId = R.string.incoming_notification_video_call;
    			}
    			break;
    		case ACTIVE:
    			if (activeFgCall.getmType() == Call.CallType.AUDIO) {
    				nNotifyTextId = R.string.progress_notification_voice_call;
    			} else if (activeFgCall.getmType() == Call.CallType.VIDEO) {
    				nNotifyTextId = R.string.progress_notification_video_call;
    			}
    			break;
    		default:
    			break;
    		}
        }
        LoggerUtil.d("CALL", TAG, "getCallingNotifyTxtId()", "[sessId" + sessID + ",activeFgCall:" + activeFgCall + "]");
        return nNotifyTextId;
    }

    public static void callingNotification(long sessID, boolean canToVideo) {
        // Nothing is posted unless sessID is registered and a foreground call is active, so a
        // stale session cannot bring the notification back.
        if (!CallStateManager.getInstance().isCallRegisteredbySessionId(sessID) || !CallStateManager.getInstance().hasActiveFgCall())
        {
            return;
        }

        Context context = RCSApplication.getInstance();
        Intent intent = CallUtil.createNotifyInCallIntent();
        // canToVideo switches the tap target from the notify-in-call intent to the full in-call
        // intent.
        if(canToVideo)
        {
            intent = CallUtil.createInCallIntent();
        }

        // The extra is added whichever intent was chosen.
        intent.putExtra("CALLNOTIFICATION", true);
        String strNotifyTitle = context.getResources().getString(getCallingNotifyTxtId(sessID));

        Notification notification = null;
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // A null ticker means no scrolling text; the icon and title come from the two helpers
        // above.
        notification = new Notification(getCallingNotifyIconId(sessID), null, System.currentTimeMillis());
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
        notification.setLatestEventInfo(context, strNotifyTitle, "", contentIntent);
        // FLAG_NO_CLEAR keeps the ongoing-call notification through "clear all"; only
        // cancelCallNotification removes it.
        notification.flags |= Notification.FLAG_NO_CLEAR;
        // Integer.MIN_VALUE equals mCallNotifiId, which is the slot that cancelCallNotification
        // cancels.
        notificationManager.notify(Integer.MIN_VALUE, notification);
        LoggerUtil.d("CALL", TAG, "getCallingNotifyTxtId()", "[callingNotification:" + sessID + "]");
    }

    public static void missedCallNotification(int Count, int callType) {
        Context context = RCSApplication.getInstance();
        NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.chinamobile.cmi.jego.start_call_log");

        callNotification = new Notification(getMisCallNotifyIconId(callType), null, 0);
        // The deleteIntent fires when the user dismisses the notification, so the missed calls are
        // cleared through NotificationMgr.
        callNotification.deleteIntent = NotificationMgr.getDefault().createClearMissedCallsIntent();

        PendingIntent pendingIntentt = PendingIntent.getActivity(context, 0, intent, 0);

        callNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        // The count is appended with no separator, for example the missed-call text immediately
        // followed by "3".
        String strNotifyTitle = context.getResources().getString(getMisCallNotifyTxtId(callType)) + String.valueOf(Count);

        callNotification.setLatestEventInfo(context, strNotifyTitle, "", pendingIntentt);
        LoggerUtil.d("CALL", TAG, "missedCallNotification()", "[Count:" + Count + ",callType:" + callType + "]");
        // LED settings must be applied before notify, because the posted notification carries
        // them.
        NotificationMgr.configureLedNotification(callNotification);

        // A fixed id distinct from mCallNotifiId, so the missed-call and ongoing-call
        // notifications can be shown together.
        notiManager.notify(-2113929216, callNotification);
    }

    public static void callingTimeNotification(int time) {
        Context context = RCSApplication.getInstance();
        NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String strsecondLine = context.getResources().getString(R.string.calling_notification);
        String strNotifyTitle = null;
        // Both branches build the same title; the conference check applies only when no foreground
        // call is active. Either way callNotification is reposted under mCallNotifiId, replacing
        // whatever that slot shows, and its contentView must contain R.id.time.
        if (CallStateManager.getInstance().hasActiveFgCall()) {
			strNotifyTitle = strsecondLine + " (" + DateUtil.getDateOnlyMS(time) + ")";
			callNotification.contentView.setTextViewText(R.id.time, strNotifyTitle);
			notiManager.notify(mCallNotifiId, callNotification);
		} else if (CallStateManager.getInstance().hasActiveConference()) {
			strNotifyTitle = strsecondLine + " (" + DateUtil.getDateOnlyMS(time) + ")";
			callNotification.contentView.setTextViewText(R.id.time, strNotifyTitle);
			notiManager.notify(mCallNotifiId, callNotification);
		}
    }

    /**
     * cancel the call notification
     * 
     * @param sessID
     */
    public static void cancelCallNotification(long sessID) {
        Context context = RCSApplication.getInstance();
        NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // sessID is ignored; the single ongoing-call slot is cancelled whichever session ended.
        notiManager.cancel(mCallNotifiId);
    }

    /**
     * check if a new image have been shared when the notification have been shown
     * 
     * @param oldNotificationId
     * @param conversationId
     */
    public static void checkShareNotification(int oldNotificationId, long conversationId) {
        Context context = RCSApplication.getInstance();

        // With no application context, the tracking fields are left unchanged.
        if (context != null)
        {
            // For a real conversation the tracked share notification is removed first; with -1 it
            // stays showing, yet tracking still moves to the new id.
            if (conversationId != -1)
            {
                // cancle the notification for new one coming
                removeShareNotification(mShareNotificationId);
            }
            // Recorded so that the next share or release notification can cancel this one.
            mConversationId = conversationId;
            mShareNotificationId = oldNotificationId;
        }
    }

    /**
     * cancle the notification
     * 
     * @param notificationId : notification id which want to be cancled
     */
    public static void removeShareNotification(int notificationId) {
        Context context = RCSApplication.getInstance();

        // -1 is the "nothing tracked" value, so there is nothing to cancel.
        if (notificationId == -1) {
            return;
        }
        // Only the currently tracked id is cancelled and the tracking reset; any other id passed
        // in is ignored.
        if (mShareNotificationId == notificationId) {
            NotificationManager nm = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            nm.cancel(notificationId);
            mConversationId = -1;
            mShareNotificationId = -1;
        }
    }

    /**
     * intent, notificationId will de used
     */
    private static void sendNotification(int nIconId, String strFirstLine, String strSecondLine, Intent intent,
            int notificationId) {
        Context context = RCSApplication.getInstance();

        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // strFirstLine serves as both the ticker and the title.
        Notification notification = new Notification(nIconId, strFirstLine, System.currentTimeMillis());
        // Request code 0 with FLAG_UPDATE_CURRENT means that intents differing only in extras
        // share one PendingIntent, and the latest extras apply to every shown notification that
        // uses it.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setLatestEventInfo(context, strFirstLine, strSecondLine, contentIntent);
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        // Android pattern: wait 100 ms, vibrate 250 ms, pause 100 ms, vibrate 500 ms.
        long[] vibrate = { 100, 250, 100, 500 };
        notification.vibrate = vibrate;
        notificationManager.notify(notificationId, notification);
        // After each posted notification the guide bar widget is made to blink.
        GuideBarWidget.startBlink();
    }

    /**
     * remove all of notifications
     */
    public static void removeNotifications(Context context) {
    	// This only acts if showNotification cached a manager, so the same id is cancelled again
    	// below through the given context.
    	cancleNotification();
    	NotificationManager notificationManager = (NotificationManager) context
    			.getSystemService(Context.NOTIFICATION_SERVICE);
    	if (notificationManager != null) {
    		notificationManager.cancel(Const.RCS_NOTIFYCATION_ID);
    		// These two string ids are the ones that share and push-to-talk notifications post
    		// under; notifications with other description ids stay, and the share tracking fields
    		// are not reset.
    		notificationManager.cancel(R.string.share_image_sendok);
    		notificationManager.cancel(R.string.receive_ptt_dialog_tips_up);
    	}
    }
}
