/*
 * Connects the app's message store, session caches, contact data and the Mtc SDK (MtcIm,
 * MtcImSess, MtcPartp, MtcBuddy) for instant messaging, through static helpers that share no
 * instance state. Incoming invitations flow from recieveInvitation into recieveMessage, which
 * builds and persists a MessageInfo and hands it to sendReceiveMessageIntent. That method then
 * chooses between a broadcast, a dialog or a status-bar notification, and always ends in
 * receiveMsgRingVibrator. Read-receipt ("display") reports are sent by sendMsgDisplay, which
 * records a receipt state on the message; the state-2 rows are later retried by the two
 * failed-display loops. Other helpers convert between SDK participant lists and ParticipantInfo
 * objects, resolve nicknames, count unread messages, and look up or create conversations.
 */
package com.chinamobile.cmi.jego.app.message;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.context.ClientContext;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.pushtotalk.PushToTalkAdapterNew;
import com.chinamobile.cmi.jego.app.pushtotalk.PushToTalkManager;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.bean.message.ParticipantStatus;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.activity.MessageReSendActivity;
import com.chinamobile.cmi.jego.ui.activity.MessageSendProcessor;
import com.chinamobile.cmi.jego.ui.widget.GuideBarWidget;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.MyMediaPlayer;
import com.chinamobile.cmi.jego.util.NotificationUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.zenrimex.lemon.mtc.MtcBuddy;
import com.zenrimex.lemon.mtc.MtcIm;
import com.zenrimex.lemon.mtc.MtcImSess;
import com.zenrimex.lemon.mtc.MtcPartp;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Utils
{
    
    private static final String TAG = "Utils";

    /**
     * Captured once when the class is initialised and used only by the unread-count helpers; every
     * other method here calls MessageLogManager.getInstance() on each use instead.
     */
    private static MessageLogManager msgLogManager = MessageLogManager.getInstance();

    /**
     * add the message
     * 
     * @param messageInfo
     * @return
     */
    public static long saveMsgInfo(MessageInfo messageInfo)
    {
        // The stored copy returned by addMessageInfo replaces the local reference, so the id read
        // below is the one the store assigned.
        try
        {
            messageInfo = MessageLogManager.getInstance()
                    .addMessageInfo(messageInfo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If addMessageInfo throws, the exception is only printed and messageInfo still refers to
        // the caller's object, so its unchanged id is returned.
        return messageInfo.getId();
    }

    /**
     * update or insert message
     * 
     * @param messageInfo
     * @return
     */
    public static long saveOrUpdate(MessageInfo messageInfo)
    {
        // A positive id is taken to mean the row already exists, so it is modified; any id of zero
        // or less causes an insert.
        if (messageInfo.getId() > 0L)
        {
            return updateMsgInfo(messageInfo);
        }
        else
        {
            return saveMsgInfo(messageInfo);
        }
    }

    /**
     * handle message send display.
     * 
     * @param messageInfo
     *            messageInfo
     */
    public static long sendMsgDisplay(MessageInfo messageInfo)
    {
        // Stays 0 on every early exit, so a 0 result means no display report went out; only a
        // non-zero SDK id counts as success.
        long lMsgId = 0;
		if (messageInfo == null || messageInfo.getSender() == null)
		{
			LoggerUtil
					.e("IM", TAG, "sendMsgDisplay",
							"null error");
			return lMsgId;
		}

		// Messages whose sender did not ask for a display report get receipt state 4 and are never
		// sent; the state is only set on the object, not written to the store.
		if (!messageInfo.isPneeddisp())
		{
			LoggerUtil.e("IM", TAG, "sendMsgDisplay",
					"no need to show display");
			messageInfo.setReceiptMsgState(4);
			return lMsgId;
		}
		else
		{
			// Login or Network is not available.
			if (!ConfigurationManager.isHasLogined()
					|| (!ConnectManager.getInstance().isNetAvailable()))
			{
				LoggerUtil
						.e("IM", TAG, "sendMsgDisplay",
								"Network is not available or hasnot logined");
				// State 2 is the value that sendAllFailedMsgDisplay and sendFailedMsgDisplay query
				// for, so a message skipped here while offline or logged out is picked up by those
				// retries later.
				messageInfo.setReceiptMsgState(2);
				return lMsgId;
			}
		}

        final String pcUri = messageInfo.getSender()
                .getURI();
        final String pdwGlobalMsgId = messageInfo.getGlobalMessageId();
        final String pcDateTime = messageInfo.getGlobalMessageDateTime();

        // The pager-mode report goes to the sender URI with the sender's global message id and
        // date-time; a non-zero return is the receipt message id, and 0 means failure.
        lMsgId = MtcIm.pMsgSendDisplay(0, pcUri, pdwGlobalMsgId, pcDateTime);

        if (0 != lMsgId)
        {
            LoggerUtil.d("IM", TAG, "sendMsgDisplay", "MtcIm.pMsgSendDisplay OK pcUri:"
                    + pcUri + " pdwGlobalMsgId:" + pdwGlobalMsgId);
            // Only fields on messageInfo change here; callers must persist them, as the two retry
            // loops do with updateMsgInfoReceiptMsg right after calling this method.
            messageInfo.setReceiptMsgId(lMsgId);
            messageInfo.setReceiptMsgState(3);
        }
        else
        {
            LoggerUtil.e("IM", TAG, "sendMsgDisplay",
                    "MtcIm.pMsgSendDisplay  ZFail pcUri:" + pcUri
                            + " pdwGlobalMsgId:" + pdwGlobalMsgId);
            // A failed SDK call also leaves state 2, so the message stays eligible for the next
            // retry pass.
            messageInfo.setReceiptMsgState(2);
        }
        return lMsgId;
    }

    /**
     * send all the failed receiption message back.
     */
    public static void sendAllFailedMsgDisplay()
    {
        LoggerUtil.d("IM", TAG, "sendAllFailedMsgDisplay", "");
        Cursor cursor = null;
        try
        {
            // Selects every message in all conversations whose receipt state is 2; after each
            // retry the new state is written back, so a success leaves the set (state 3) while a
            // failure stays at 2.
            String strSql = "RECEIPTMSGSTATE =2";
            cursor = RCSApplication
                    .getInstance()
                    .getContentResolver()
                    .query(RCSTables.TMessage.CONTENT_URI, null, strSql, null,
                            null);
            // An empty cursor puts isAfterLast true at once, so the loop body never runs and
            // nothing is sent.
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                MessageInfo messageInfo = new MessageInfo(cursor);
                sendMsgDisplay(messageInfo);
                LoggerUtil.d("IM", TAG, "sendAllFailedMsgDisplay", "messageInfo :"
                        + messageInfo);
                // Persists the receipt id and state that sendMsgDisplay set on this in-memory
                // copy; without this the row would keep state 2 and be resent on every pass.
                updateMsgInfoReceiptMsg(messageInfo);
                cursor.moveToNext();
            }
        }
        catch (Exception e)
        {
            LoggerUtil.e("IM", TAG, "sendFailedMsgDisplay", e.toString());
        }
        finally
        {
            // The finally block closes the cursor whether the loop ends normally or through the
            // catch block.
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
    }

    /**
     * send failed receiption messages back.
     * 
     * @param mConversationId
     *            mConversationId
     */
    public static void sendFailedMsgDisplay(long mConversationId)
    {
        LoggerUtil.d("IM", TAG, "sendFailedMsgDisplay", "mConversationId="
                + mConversationId);
        Cursor cursor = null;
        try
        {
            // Same retry as sendAllFailedMsgDisplay but limited to one conversation; for id 42 the
            // selection is "FK_CONVERSATION =42 AND RECEIPTMSGSTATE =2".
            String strSql = "FK_CONVERSATION =" + mConversationId
                    + " AND RECEIPTMSGSTATE =2";
            cursor = RCSApplication
                    .getInstance()
                    .getContentResolver()
                    .query(RCSTables.TMessage.CONTENT_URI, null, strSql, null,
                            null);
            cursor.moveToFirst();

            while (!cursor.isAfterLast())
            {
                MessageInfo messageInfo = new MessageInfo(cursor);
                sendMsgDisplay(messageInfo);
                // Writes back the receipt state set by sendMsgDisplay so successful reports are
                // not selected again.
                updateMsgInfoReceiptMsg(messageInfo);
                cursor.moveToNext();
            }
        }
        catch (Exception e)
        {
            LoggerUtil.e("IM", TAG, "sendFailedMsgDisplay", e.toString());
        }
        finally
        {
            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
    }

    /**
     * update message info
     * 
     * @param messageInfo
     *            messageInfo
     * @return return value
     */
    public static long updateMsgInfo(MessageInfo messageInfo)
    {
        try
        {
            // modify returns the object to report; on an exception the caller's object is kept and
            // its own id is returned.
            messageInfo = MessageLogManager.getInstance()
                    .getMessageDAO()
                    .modify(messageInfo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return messageInfo.getId();
    }

    /**
     * update receipt message info.
     * 
     * @param messageInfo
     *            messageInfo
     */
    public static void updateMsgInfoReceiptMsg(MessageInfo messageInfo)
    {
        try
        {
            // Persists only the receipt-related fields that sendMsgDisplay sets; exceptions are
            // printed and swallowed, so callers get no failure signal.
            MessageLogManager.getInstance()
                    .getMessageDAO()
                    .updateMsgInfoReceiptMsg(messageInfo);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * update the state of the messages still in sending in database
     **/
    public static void updateSengingMsgState()
    {
        try
        {
            // The whole state change happens inside the DAO; this wrapper only prints any
            // exception it throws.
            MessageLogManager.getInstance()
                    .getMessageDAO()
                    .updateSengingMsgState();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    
   /**
    * 
    * resend all unsent messages after login success
    * 
    */
    public static void reSendMsgOnLoginSuccess()
    {
        LoggerUtil.d("IM", TAG, "reSendMsgOnLoginSuccess", "access");
        // Fetched once up front; messages that are not sent in this pass remain unsent in the
        // store for a later call.
        List<MessageInfo> readyMsgList = MessageLogManager.getInstance()
                .getMessageDAO()
                .getAllUnsentMsgs();
        for (MessageInfo msg : readyMsgList)
        {
            // Network availability is checked before each message, so losing the network part way
            // through stops the rest of the list at once rather than skipping single items.
            if (!ConnectManager.getInstance()
                    .isNetAvailable())
            {
                LoggerUtil.d("GEN", TAG, "reSendMsgOnLoginSuccess",
                        "network unavailable");
                return;
            }
            // Text IM messages are resent directly; every other type is treated as a file share
            // and must still have its local file.
            if (msg.getType() == MessageType.IM)
            {
                MessageSendProcessor.sendImPage(msg, true);
            }
            else
            {
                // Non-IM messages must carry share info with a file path; a message whose file has
                // been deleted is logged and skipped, leaving it unsent.
                String filePath = msg.getShareInfo()
                        .getFilePath();
                File file = new File(filePath);
                if (!file.exists())
                {
                    LoggerUtil.e("GEN", TAG, "reSendMsgOnLoginSuccess",
                            "File is not exists, filePath : " + filePath);
                    continue;
                }
                // Only image shares and push-to-talk messages have a retry path; any other file
                // type whose file exists falls through with no action.
                if (msg.getType() == MessageType.ImageShare)
                {
                    ImImageShareManager.getInstance()
                            .retry(msg);
                }
                else if (msg.getType() == MessageType.PUSH_TO_TALK)
                {
                    PushToTalkManager.getInstance()
                            .retry(msg);
                }
            }

        }
    }

    /** Offers to resend the failed message as SMS (MessageReSendActivity). */
    public static void sendMessageSendFailIntent(Context context,long id)
    {
        Intent intent = new Intent(context, MessageReSendActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required by Android when starting an activity from a
        // non-Activity context, which is what checkMsgStateForReleaseConversation passes in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The receiving activity reads the message under the "message_id" extra key, so this key
        // must match there.
        intent.putExtra("message_id", id);
        context.startActivity(intent);
    }

    
    public static void sendFailAndToast(Context context, String nickName, int resId)
    {
        String displayName;

        displayName = nickName;

        // The toast text is the nickname, a space, then the resource string, for example a name
        // followed by the text for resId.
        final String msg = displayName + " " + context.getString(resId);

        Toast toast = RCSToast.makeText(context, msg, Toast.LENGTH_SHORT);
        // Anchored at the bottom centre and lifted 120 pixels from the bottom edge.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
        toast.show();
    }

    public static void recieveInvitation(Context context, long sessId)
    {
        LoggerUtil.d("IM", TAG, "recieveInvitation", "sessId=" + sessId);
        SessionManager sessionManager = SessionManager.getInstance();
        // Only the general SessionCache is checked here; one-to-one sessions are kept in
        // SessionCacheOne2One, which is consulted further down.
        Session session = SessionCache.getInstance()
                .getSession(sessId);
        // An invitation is handled only when no session is cached for this id or the cached one is
        // CLOSED; otherwise it is just logged.
        if (session == null
                || session.getState() == Session.State.CLOSED)
        {
            // The inviting party comes from getOriginalParticipant; if the SDK cannot provide it,
            // the invitation is cancelled at the bottom of this method.
            ParticipantInfo sender = getOriginalParticipant(sessId);
            LoggerUtil.d("IM", TAG, "recieveInvitation", "sender="
                    + (sender == null ? " NULL" : sender.toString()));
            List<ParticipantInfo> participants = new ArrayList<ParticipantInfo>();
            if (sender != null)
            {
                // The sender is marked Online before the participant list is used to find or
                // create the conversation.
                sender.setStatus(ParticipantStatus.Online);
                participants.add(sender);
                // Any session type other than OnetoOne, including the null that getSessionType
                // returns for unknown codes, is handled by the group branch.
                if (getSessionType(sessId) == MessageSessionType.OnetoOne)
                {
                    // With exactly one participant and a one-to-one type, an existing conversation
                    // with this peer is reused; otherwise an unsaved one with id 0 is built.
                    MessageConversationInfo conversationInfo = createConversationForSession(
                            sessId, participants);

                    long[] pdwMsgId = new long[1];
                    // Fills pdwMsgId[0] with the id of the message carried inside the invitation;
                    // 0 means the invitation carried no message.
                    long ret = MtcImSess.getIvtMsg(sessId, pdwMsgId);
                    LoggerUtil.d("IM", "MtcImSess", "getIvtMsg",
                            "(dwSessId=" + sessId + ")=" + ret);
                    LoggerUtil.d("IM", "MtcImSess", "getIvtMsg",
                            "ret msgId=" + pdwMsgId[0]);

                    final String peerUri = participants.get(0)
                            .getURI();
                    final String peerNumber = URIHelper
                            .parseNumberFromUri(peerUri);

                    // Checked before the new session is added to the cache, so this is true only
                    // when an earlier session with the same peer number already exists.
                    boolean remoteFirst = SessionCacheOne2One.getInstance()
                            .hasSession(peerNumber);

                    // New incoming one-to-one sessions start as CONNECTING with RECEIVE direction;
                    // accept or decline below decides what happens next.
                    session = new Session(sessId, MessageSessionType.OnetoOne,
                            Session.State.CONNECTING,
                            Session.SessionType.RECEIVE);

                    // Save defferNotify for sessionId.
                    boolean[] pIsDeferNotify = new boolean[1];
                    // The defer-notify flag from the SDK is stored on the session because the
                    // remoteFirst decision below depends on it.
                    MtcImSess.getIsDeferNotify(sessId, pIsDeferNotify);
                    LoggerUtil.d("IM", TAG, "recieveInvitation", "sessionId:"
                            + sessId + " pIsDefferNotify[0]:"
                            + pIsDeferNotify[0]);
                    session.setDeferNotify(pIsDeferNotify[0]);

                    session.setConversation(conversationInfo);
                    // The session must be in SessionCacheOne2One before recieveMessage runs,
                    // because recieveMessage looks it up there by peer number and session id and
                    // returns early if it is missing.
                    SessionCacheOne2One.getInstance()
                            .add(peerNumber, session);

                    // 保存消息
                    if (pdwMsgId[0] != 0)
                    {
                        String[] mGlobalMsgId = new String[1];
                        // The global message id is used to check whether this message was already
                        // stored, so a repeated invitation does not create a duplicate row.
                        MtcImSess.msgGetGlobalMsgId(sessId, pdwMsgId[0],
                                mGlobalMsgId);
                        LoggerUtil
                                .d("IM", TAG, "MtcImSess.msgGetGlobalMsgId",
                                        "ret mGlobalMsgId=" + mGlobalMsgId[0]);
                        MessageInfo msgInfo = MessageLogManager.getInstance()
                                .getMessageDAO()
                                .findByglobalMessageId(mGlobalMsgId[0]);
                        // A stored message has a positive id; only when the lookup gives zero or
                        // less is the message fetched and saved through recieveMessage.
                        if (msgInfo.getId() <= 0)
                        {
                        	recieveMessage(context, sessId, pdwMsgId[0]);
                        }
                    }

                    // With an earlier session for this peer, the new one is accepted only if it
                    // defers notification; otherwise it is declined and removed from the cache.
                    // Without an earlier session it is always accepted.
                    if (remoteFirst)
                    {
                        if (session.isDeferNotify())
                        {
                            sessionManager.accept(sessId);
                        }
                        else
                        {
                            SessionManager.getInstance()
                                    .decline(sessId);

                            SessionCacheOne2One.getInstance()
                                    .remove(peerNumber, session);
                        }
                    }
                    else
                    {
                        sessionManager.accept(sessId);
                    }
                }
                else
                {
                    // The sender is cleared, so the group conversation gets an empty list; with a
                    // size other than 1, createConversationForSession skips the reuse lookup and
                    // returns a new conversation with id 0.
                    participants.clear();
                    MessageConversationInfo conversationInfo = createConversationForSession(
                            sessId, participants);

                    // Group sessions are created directly in CONNECTED state and added to
                    // SessionCache before the SDK accept call.
                    Session newSession = new Session(sessId, true,
                            conversationInfo, Session.State.CONNECTED);
                    newSession.setType(MessageSessionType.OnetoN);
                    SessionCache.getInstance()
                            .add(newSession);

                    sessionManager.accept(sessId);

                    System.out
                            .println("best guess for recieveInvitation");
                    for (int i = 0; i < participants.size(); i++)
                    {
                        ParticipantInfo p = participants.get(i);
                        System.out.println(p.getURI() + "\t"
                                + p.getStatus()
                                        .toString());
                    }
                    System.out.println("best guess for recieveInvitation");
                }
            }
            else
            {
                // No original participant could be read, so the invitation is cancelled instead of
                // accepted.
                sessionManager.cancel(sessId);
            }
        }
        else
        {
            LoggerUtil.d("IM", TAG, "recieveInvitation",
                    "sessoin !=null && sessoin.state!=Session.State.CLOSED");
        }
    }

    public static void recieveMessage(Context context, long sessId, long msgId)
    {
        LoggerUtil.d("IM", TAG, "recieveMessage", "sessId=" + sessId + ",msgId="
                + msgId);

        SessionManager sessionManager = SessionManager.getInstance();
        // The session type selects the cache: one-to-one sessions are keyed by peer phone number
        // and id in SessionCacheOne2One, and everything else by id in SessionCache.
        MessageSessionType type = getSessionType(sessId);

        Session session = null;
        if (type == MessageSessionType.OnetoOne)
        {
            // The peer URI comes from the session's participant and is reduced to the phone number
            // used as the cache key.
            String uri = getUriBySessId(sessId);
            String phoneNum = URIHelper.parseNumberFromUri(uri);
            session = SessionCacheOne2One.getInstance()
                    .get(phoneNum, sessId);
        }
        else
        {
            session = SessionCache.getInstance()
                    .getSession(sessId);
        }
        // Messages for sessions not in either cache are dropped without being stored.
        if (session == null)
        {
            LoggerUtil.d("IM", TAG, "recieveMessage", "session==null");
            return;
        }

        MessageConversationInfo conversationInfo = session.getConversation();

        // Called before the conversation id is used, so a conversation the user deleted is
        // restored first.
        sessionManager.restoreConversationIfDelete(session);

        if (session == null || conversationInfo == null)
        {
            return;
        }

        // A zero message id means there is nothing to fetch from the SDK.
        if (msgId == 0)
        {
            return;
        }
        // The session id is passed for both of the first two arguments of createSessionMessage.
        MessageInfo message = sessionManager.createSessionMessage(sessId,
                sessId, msgId, type);

        if (message != null)
        {

            // Two-slot output array: slot 0 receives a name and slot 1 a URI; getMessageUri fills
            // it and setNickName may read or refill it.
            String[] sA = new String[2];
            String messageUri = getMessageUri(sessId, msgId, sA);

            if (messageUri != null)
            {
                // A saved contact's display name for the sender's number takes priority; only when
                // it is empty does setNickName fall back to names reported by the SDK.
                String RCSNumber = URIHelper.parseUriPhoneNumber(messageUri);
                String msgNickName = ContactManager.getInstance()
                        .getDisplayNameByPhoneNumber(RCSNumber);
                if (!TextUtils.isEmpty(msgNickName))
                {
                    message.setNickName(msgNickName);
                }
                else
                {
                    String nickName = null;
                    setNickName(nickName, message, sessId, msgId, sA);

                }
            }
            // Persisted after the nickname is set, so the stored row carries the resolved name.
            updateMsgInfo(message);

            LoggerUtil.d("IM", TAG, "recieveMessage", "msgId=" + msgId
                    + ",sessId=" + sessId + ",content="
                    + message.getContent());
            // The conversation id is read from the session again after
            // restoreConversationIfDelete, not from the reference captured before it.
            sendReceiveMessageIntent(context, session.getConversation()
                    .getId(), msgId, message, sessId);

        }

    }

    public static void sendReceiveMessageIntent(Context context,
            long conversantionKey, long messageId, MessageInfo messageInfo,
            long sessionId)
    {
        LoggerUtil.d("IM", TAG, "sendReceiveMessageIntent", "conversantionKey="
                + conversantionKey + ",messageId=" + messageId + ",sessId="
                + sessionId + ",messageInfo=" + messageInfo);

        // The intent is filled and broadcast only on the in-app path below; in the notification
        // path it is never sent.
        Intent toIntent = new Intent();
        MessageConversationInfo messageConversationInfo = null;
        ContactInfo contactInfo = null;
        String phoneNum = null;
        try
        {
            messageConversationInfo = MessageLogManager.getInstance()
                    .getMessageConversationsById(conversantionKey);
            // Stranger bookkeeping runs only for conversations with exactly one participant; for
            // groups phoneNum stays null.
            if (messageConversationInfo.getParticipants()
                    .size() == 1)
            {
                phoneNum = URIHelper
                        .parseUriPhoneNumber(((ParticipantInfo) messageConversationInfo
                                .getParticipants()
                                .get(0)).getURI());
				contactInfo = ContactManager.getInstance()
						.getContactByPhoneNumber(phoneNum);
				// A number not in contacts is saved as a stranger if unknown, or updated with
				// updatePhone(id, 1) if it is already a stranger that is not an RCS user.
				if (contactInfo == null)
				{
					Phone phone = ContactManager.getInstance()
							.getPhoneByNumIncStranger(phoneNum);
					if (phone == null)
					{
						ContactManager.getInstance()
								.saveStrangerByNumber(phoneNum, true);
					}
					else if (phone.isStranger()
							&& !ContactManager.getInstance()
									.isRCSUser(phone))
					{
						ContactManager.getInstance()
								.updatePhone(phone.getId(), 1);
					}
				}
            }
        }
        catch (Exception e)
        {
            // Any lookup failure is only logged; the method goes on with whichever of the
            // conversation, contact and phone number were set.
            LoggerUtil.e("IM", TAG, "sendReceiveMessageIntent", e.toString());
        }

        boolean[] pNeedDisp = new boolean[1];
        String[] sGlobalMsgId = new String[1];
        String[] sMsgDateTime = new String[1];

        // Reports whether the sender asked for a display report; when false, the global id and
        // date-time are never fetched and stay unset on the message.
        MtcImSess.msgGetIfNeedDisp(sessionId, messageId, pNeedDisp);
        LoggerUtil.d("IM", "MtcImSess", "msgGetIfNeedDisp", "dwSessId="
                + sessionId + ",dwMsgId=" + messageId);
        LoggerUtil.d("IM", "MtcImSess", "msgGetIfNeedDisp", "pNeedDisp=" + pNeedDisp[0]);
        // The session id is set before any of the persist calls below, so every stored copy
        // carries it.
        messageInfo.setSessionId(sessionId);

        if (pNeedDisp[0])
        {

            MtcImSess.msgGetGlobalMsgId(sessionId, messageId, sGlobalMsgId);
            MtcImSess.msgGetGlobalMsgDateTime(sessionId, messageId,
                    sMsgDateTime);
            messageInfo.setGlobalMessageId(sGlobalMsgId[0]);
            messageInfo.setGlobalMessageDateTime(sMsgDateTime[0]);
            messageInfo.setPneeddisp(pNeedDisp[0]);
        }

        // The in-app path is taken only when RCSApplication.isInRCS() is true and there is no
        // active foreground call; otherwise the message is announced by dialog or notification.
        if (RCSApplication.isInRCS()
                && !CallStateManager.getInstance()
                        .hasActiveFgCall())
        {

            // When the incoming conversation equals RCSApplication.conversantionKey, the message
            // is marked read at once and, if requested, a display report is sent straight away.
            if (RCSApplication.conversantionKey == conversantionKey)
            {
                messageInfo.setHasRead(true);
                updateMsgInfo(messageInfo);

                // active read msg
                if (pNeedDisp[0])
                {
                    // A CONNECTED one-to-one session is looked up by phone number and session id;
                    // if there is none, the report goes out in pager mode instead.
                    Session currentSession = SessionCacheOne2One
                            .getInstance()
                            .get(phoneNum, sessionId);
                    if (currentSession != null
                            && currentSession.getState() == Session.State.CONNECTED)
                    {
                        // msgSendDisplay returns 0 on success, the opposite of pMsgSendDisplay
                        // below, where a non-zero result means success.
                        if (0 == MtcImSess.msgSendDisplay(sessionId,
                                sGlobalMsgId[0], sMsgDateTime[0]))
                        {
                            LoggerUtil
                                    .d("IM", TAG, "sendReceiveMessageIntent",
                                            "MtcIm.msgSendDisplay ZOK");
                        }
                        else
                        {

                            LoggerUtil
                                    .e("IM", TAG, "sendReceiveMessageIntent",
                                            "MtcIm.msgSendDisplay  ZFail");
                        }
                    }
                    else
                    {
                        if (currentSession != null)
                        {
                            LoggerUtil
                                    .d("IM", TAG, "sendReceiveMessageIntent",
                                            "currentSession state:"
                                                    + currentSession.getState());
                        }
                        // The pager-mode report goes to the message sender's URI, or null if the
                        // message has no sender.
                        ParticipantInfo sender = messageInfo.getSender();
                        String senderUri = null;
                        if (sender != null)
                        {
                            senderUri = sender.getURI();
                        }
                        if (0 != MtcIm.pMsgSendDisplay(0, senderUri,
                                sGlobalMsgId[0], sMsgDateTime[0]))
                        {
                            LoggerUtil.d("IM", TAG, "sendReceiveMessageIntent",
                                    "MtcIm.pMsgSendDisplay ZOK");
                        }
                        else
                        {
                            LoggerUtil
                                    .e("IM", TAG, "sendReceiveMessageIntent",
                                            "MtcIm.pMsgSendDisplay  ZFail");
                        }
                    }

                }
                // Receivers of "received_current_contact_msg" get the stored message id under
                // "message_id".
                toIntent.setAction("received_current_contact_msg");
                toIntent.putExtra("message_id", messageInfo.getId());
            }
            else
            {
                updateMsgInfo(messageInfo);

                // "received_others_msg" is broadcast with an empty bundle, so receivers get no
                // message details.
                toIntent.setAction("received_others_msg");
                Bundle mBundle = new Bundle();
                toIntent.putExtras(mBundle);

                // Messages from blacklisted contacts still arrive and are broadcast, but do not
                // start the guide bar blink.
                if (contactInfo == null || !contactInfo.isBlacked())
                    GuideBarWidget.startBlink();
            }
            context.sendBroadcast(toIntent);
        }
        else
        {
        	// Outside the app, or during a foreground call, the message is stored unread and the
        	// user is alerted unless the contact is blacklisted.
        	updateMsgInfo(messageInfo);
            if (contactInfo == null || !contactInfo.isBlacked())
            {
				ProfileInfo profileInfo;
				profileInfo = ClientManager.getInstance()
						.getProfileManager()
						.getCurrentProfile();
				// With new-message notification off, no dialog or status-bar entry is shown,
				// though the guide bar still blinks below.
				if (profileInfo.isNewMessageNotify())
				{
					String name = UIUtity.getConversationDipName(messageConversationInfo);
					boolean notifyRemianSets;

					notifyRemianSets = profileInfo.getNotifyRemianSets();
					boolean iscal = ImImageShareManager.getInstance()
							.isOnCalling();

					// The dialog is used only when the profile setting from getNotifyRemianSets is
					// on and no call is in progress; otherwise a status-bar notification shows the
					// total unread count from getUnreadMsgCount.
					if (notifyRemianSets && !iscal)
					{// 显示对话框。
						NotificationUtil.imDialogAlert(messageInfo, name,
								context);

					}
					else
					{
						NotificationUtil.showNotification(context,
								getUnreadMsgCount(), name,
								messageInfo.getContent(),
								messageInfo.getType());
					}
				}
				GuideBarWidget.startBlink();
			}
        }
        // Runs on every path, including blacklisted contacts and the in-app path;
        // receiveMsgRingVibrator applies its own suppression checks.
        receiveMsgRingVibrator();
    }

    public static MessageSessionType getSessionType(long sessionId)
    {
        LoggerUtil.d("IM", TAG, "getSessionType", "sessionId=" + sessionId);
        MessageSessionType type = null;
        // SDK participant-type codes: 0 maps to OnetoOne and 2 to OnetoN; 1 and any other value
        // leave the result null.
        int typeCode = MtcImSess.getPartpType(sessionId);
        switch (typeCode)
        {
            case 0:// 0:P2P
                type = MessageSessionType.OnetoOne;
                break;
            case 1:// 1:目前暂时没有
                break;
            case 2:// 2:多人
                type = MessageSessionType.OnetoN;
                break;
            default:
                LoggerUtil.e("IM", TAG, "getSessionType", "unknow session type");
        }
        // A null result fails every comparison with OnetoOne, so callers such as recieveMessage
        // and recieveInvitation treat it like a group session.
        LoggerUtil.e("IM", TAG, "getSessionType", "ret " + type);
        return type;
    }

    /**
     * get the number of unread message
     * 
     * @return Integer
     */
    public static int getUnreadMsgCount()
    {
        // Returns 0 if reading the conversations or the count throws, since the sum is added in
        // one step at the end.
        int unreadMsgCount = 0;
        List<MessageConversationInfo> normalConversationInfos;
        List<Long> normalConversationIdList = new ArrayList<Long>();
        try
        {
            // Only the conversations returned as normal are counted; unread messages elsewhere are
            // not included.
            normalConversationInfos = msgLogManager.getNormalMessageConversations();
            for (MessageConversationInfo normalConversationInfo : normalConversationInfos)
            {
                normalConversationIdList.add(normalConversationInfo.getId());
            }

            // All conversation ids go to the DAO in one call; an empty list is passed as is when
            // there are no normal conversations.
            unreadMsgCount += msgLogManager.getMessageDAO()
                    .getUnReadableMsgCount(normalConversationIdList);
        }
        catch (Exception e)
        {
            LoggerUtil.e("IM", TAG, "getUnreadMsgCount", e.toString());
        }
        return unreadMsgCount;
    }

    public static int getUnreadMsgCountnotinclude(MessageConversationInfo conversationInfo)
    {
        LoggerUtil.d("IM", TAG, "getUnreadMsgCountnotinclude", "messageConversation=" + conversationInfo);
        List<Long> normalConversationIdList = new ArrayList<Long>();
        int unreadMsgCount = 0;
        try
        {
            // Same count as getUnreadMsgCount, minus the given conversation; for normal ids [1, 2,
            // 3] and a conversation with id 2, the DAO is asked about [1, 3].
            normalConversationIdList = msgLogManager.getNormalMessageConversationIdList();
            List<Long> conversationIdListNotInclude = new ArrayList<Long>();
            for (Long normalConversationId : normalConversationIdList)
            {
                if (normalConversationId != conversationInfo.getId())
                {
                    conversationIdListNotInclude.add(normalConversationId);
                }
            }
            unreadMsgCount += msgLogManager.getMessageDAO()
                    .getUnReadableMsgCount(conversationIdListNotInclude);
        }
        catch (Exception e)
        {
            LoggerUtil.e("IM", TAG, "getUnreadMsgCountnotinclude", e.toString());
        }
        return unreadMsgCount;
    }

    public static MessageConversationInfo getConversationByPhone(String phone)
    {
        LoggerUtil.d("IM", TAG, "getConversationByPhone", "phoneNum=" + phone);

        // The participant's name is the contact's name when the phone belongs to a contact,
        // otherwise the raw phone string.
        ContactInfo info = ContactManager.getInstance()
                .getContactByPhone(phone);
        String uri = URIHelper.genertateAUri(phone);
        String name = null;
        if (info != null)
        {
            name = info.getName();
        }
        else
        {
            name = phone;
        }
        List<ParticipantInfo> participants = new ArrayList<ParticipantInfo>();
        participants.add(new ParticipantInfo(uri, name));
        // MessageManager resolves the single-participant list to a conversation; this helper only
        // builds that list.
        MessageConversationInfo conversationInfo = MessageManager.getInstance()
                .getMessageConversationInfo(participants);

        return conversationInfo;
    }

    public static ParticipantInfo getMessageSender(long sessionId, long msgId)
    {
        String[] sA = new String[2];
        // A zero message id returns null without calling the SDK.
        if (msgId != 0)
        {
            // A return of 0 means success; sA[0] then holds the friendly name and sA[1] the URI,
            // which is also parsed into the participant's number.
            int ret = MtcImSess.msgGetPartp(sessionId, msgId, sA);
            LoggerUtil.d("IM", "MtcImSess", "msgGetPartp", "(dwSessId="
                    + sessionId + ",dwMsgId=" + msgId + ")=" + ret);
            LoggerUtil.d("IM", "MtcImSess", "msgGetPartp", "ret name="
                    + sA[0] + ",uri=" + sA[1]);
            if (ret == 0)
            {
                ParticipantInfo info = new ParticipantInfo();
                info.setFriendlyName(sA[0]);
                info.setURI(sA[1]);
                info.setNumber(URIHelper.parseNumberFromUri(sA[1]));
                return info;
            }
        }
        return null;
    }

    public static ParticipantInfo getOriginalParticipant(long sessionId)
    {
        String[] sA = new String[2];
        // recieveInvitation uses this participant as the inviting sender; any non-zero return code
        // gives null.
        int ret = MtcImSess.getOrigPartp(sessionId, sA);
        LoggerUtil.d("IM", "MtcImSess", "getOrigPartp", "(dwSessId="
                + sessionId + ")=" + ret);
        LoggerUtil.d("IM", "MtcImSess", "getOrigPartp", "ret name="
                + sA[0] + ",uri=" + sA[1]);
        if (ret == 0)
        {
            ParticipantInfo info = new ParticipantInfo();
            info.setFriendlyName(sA[0]);
            info.setURI(sA[1]);
            info.setNumber(URIHelper.parseNumberFromUri(sA[1]));
            return info;
        }
        return null;
    }

    public static MessageConversationInfo createConversationForSession(
            long sessionId, List<ParticipantInfo> participants)
    {
        LoggerUtil.d("IM", TAG, "createConversationForSession",
                "sessionId=" + sessionId + ",participants.size="
                        + (participants == null ? 0 : participants.size()));
        MessageConversationInfo conversationInfo = null;
        // A null participant list gives a null result; an empty list still yields a new, unsaved
        // conversation.
        if (participants != null)
        {
            MessageSessionType sessionType = getSessionType(sessionId);
            // Reuse is tried only for a one-to-one session with exactly one participant, and the
            // first match returned by the DAO wins.
            if (sessionType == MessageSessionType.OnetoOne
                    && participants.size() == 1)
            {
                List<MessageConversationInfo> temp = MessageLogManager
                        .getInstance()
                        .getConversationDAO()
                        .checkConversationExist(participants, sessionType);
                if (temp != null && temp.size() > 0)
                {
                    conversationInfo = temp.get(0);
                    LoggerUtil.d("IM", TAG, "createConversationForSession",
                            "An One2One conversation found {ID="
                                    + conversationInfo.getId()
                                    + ",participants.size="
                                    + participants.size());
                }
            }
            if (conversationInfo == null)
            {
                // The new conversation is not stored here; id 0 marks it as unsaved, and its type
                // may be null when getSessionType did not recognise the code.
                conversationInfo = new MessageConversationInfo(sessionType);
                conversationInfo.setId(0);
                conversationInfo.setParticipants(participants);
            }

        }
        return conversationInfo;
    }

    static long convertToSDKParticipantList(List<ParticipantInfo> participants)
    {
        LoggerUtil.d("IM", TAG, "convertToSDKParticipantList",
                "participants=" + participants);
        // Stays 0 only when lstCreate itself throws; a failure while adding still returns the
        // partly filled list handle.
        long dwLstHandle = 0;
        try
        {
            // 2: multi-party list
            dwLstHandle = MtcPartp.lstCreate(2);
            LoggerUtil.d("IM", "MtcPartp", "lstCreate", "(iType="
                    + 2 + ")="
                    + dwLstHandle);
            // Each add result is only logged, so one failed participant does not stop the rest
            // from being added.
            for (ParticipantInfo participant : participants)
            {
                long ret = MtcPartp.lstAddPartp(dwLstHandle,
                        participant.getFriendlyName(), participant.getURI());
                LoggerUtil.d("IM", "MtcPartp", "lstAddPartp", "(dwLstId="
                        + dwLstHandle + ",pcName="
                        + participant.getFriendlyName() + ",pcUri="
                        + participant.getURI() + ")=" + ret);
            }
        }
        catch (Exception e)
        {
            LoggerUtil.e("IM", TAG, "convertToSDKParticipantList", e.toString());
        }
        return dwLstHandle;
    }

    public static long convertToSDKParticipantList(ArrayList<String> phoneList,
            long mSessId)
    {
        LoggerUtil.d("IM", TAG, "convertToSDKParticipantList",
                "phoneList=" + phoneList + ",sessionId=" + mSessId);
        long dwPartpLstId = 0;
        try
        {
            // With no session a fresh type-2 list is created; otherwise the session's existing
            // participant list is used, so the numbers are appended to it.
            if (mSessId == 0)
                dwPartpLstId = MtcPartp.lstCreate(2);
            else
                dwPartpLstId = MtcImSess.getPartpLstId(mSessId);

            MessageAdapter instance = MessageAdapter.getInstance();
            for (int i = 0; i < phoneList.size(); i++)
            {
                // The phone string is used as the participant name, and MessageAdapter supplies
                // the matching URI.
                String name = phoneList.get(i);
                String uri = instance.getUri(name);

                long lstAddPartpRet = MtcPartp.lstAddPartp(dwPartpLstId, name,
                        uri);
                LoggerUtil.d("IM", "MtcPartp", "lstAddPartp", "(dwLstId="
                        + dwPartpLstId + ",pcName=" + name + ",pcUri=" + uri
                        + ")=" + lstAddPartpRet);
            }
        }
        catch (Exception e)
        {
            LoggerUtil.e("IM", "MtcPartp", "lstAddPartp", e.toString());
        }
        LoggerUtil.d("IM", TAG, "convertToSDKParticipantList", "ret participantListId="
                + dwPartpLstId);
        return dwPartpLstId;
    }

    static List<ParticipantInfo> convertToParticipants(long lstId)
    {

        LoggerUtil.d("IM", TAG, "convertToParticipants", "listId=" + lstId);
        int size = MtcPartp.lstGetSize(lstId);
        LoggerUtil.d("IM", "MtcPartp", "lstGetSize", "(listId=" + lstId + ")="
                + size);
        List<ParticipantInfo> p2pList = new ArrayList<ParticipantInfo>();
        String[] sA = new String[2];
        // Looked up once before the loop; a null value matches no URI, so no entry is excluded as
        // the current user.
        String currentUserPaticipantUri = getCurrentUserPaticipantUri();

        for (int i = 0; i < size; i++)
        {
            // A non-zero return is treated as the participant's handle and is later passed to
            // MtcPartp.getStat; 0 skips the entry.
            long ret = MtcPartp.lstGetPartp(lstId, i, sA);
            LoggerUtil.d("IM", "MtcPartp", "lstGetPartp", "(dwLstId="
                    + lstId + ",iIndex=" + i + ")=" + ret);
            LoggerUtil.d("IM", "MtcPartp", "lstGetPartp", "ret name="
                    + sA[0] + ",uri=" + sA[1]);
            String uri = sA[1];
            if (uri != null)
            {
                // Everything from the first semicolon on is removed, so "tel:+100;x=y" becomes
                // "tel:+100" before it is compared and stored.
                uri = uri.replaceAll(";.*$", "");
            }
            // Entries are skipped when the SDK returned 0, the URI is missing, or the bare URI
            // equals the current user's URI.
            if (ret != 0 && uri != null
                    && !uri.equals(currentUserPaticipantUri))
            {
                // Ignore current user in participant.
                ParticipantInfo p2p = new ParticipantInfo();
                p2p.setFriendlyName(sA[0]);
                p2p.setURI(uri);
                p2p.setNumber(URIHelper.parseNumberFromUri(uri));
                int stat = MtcPartp.getStat(ret);
                LoggerUtil.d("IM", "MtcPartp", "getStat", "(id=" + ret + ")="
                        + stat);
                // 0: online
                p2p.setStatus(stat == 0 ? ParticipantStatus.Online
                        : ParticipantStatus.Offline);
                p2pList.add(p2p);
            }

            // Both slots are cleared after each index so a read that fills nothing cannot reuse
            // the previous participant's values.
            sA[0] = null;
            sA[1] = null;
        }
        return p2pList;
    }

    public static String getCurrentUserPaticipantUri()
    {
        ClientContext context = ClientManager.getInstance()
                .getCurrentContext();
        if (context != null)
        {
            String account = context.getAccount();
            if (account != null)
            {
                // The account is turned into a URI with the same genertateAUri helper used for
                // other participants, so the exclusion checks compare like with like.
                String s = URIHelper.genertateAUri(account);
                LoggerUtil.d("IM", TAG, "getCurrentUserPaticipantUri", "ret "
                        + s);
                return s;
            }
        }
        LoggerUtil.d("IM", TAG, "getCurrentUserPaticipantUri", "ret null");
        return null;
    }

    public static String getCurrentUserPhoneNumber()
    {
        ClientContext mContext = ClientManager.getInstance()
                .getCurrentContext();
        // Never returns null: a missing context or account gives an empty string.
        String account = "";
        if (mContext != null)
        {
            account = mContext.getAccount();
            if (account != null)
            {
                LoggerUtil.d("IM", TAG, "getCurrentUserPhoneNumber", "ret "
                        + account);
            }
            else
            {
                LoggerUtil.d("IM", TAG, "getCurrentUserPhoneNumber", "ret ");
                account = "";
            }
        }
        else
        {
            LoggerUtil.d("IM", TAG, "getCurrentUserPhoneNumber", "ret ");
            account = "";
        }
        return account;
    }

    public static void
            checkMsgStateForReleaseConversation(
                    MessageConversationInfo conversationInfo, Session session)
    {
        LoggerUtil.d("IM", TAG, "checkMsgStateForReleaseConversation",
                "conversationId=" + conversationInfo.getId() + ",conversationType="
                        + conversationInfo.getType());
        // Ready messages are selected by the session's sent local id and the conversation id.
        List<MessageInfo> messageInfos = MessageLogManager.getInstance()
                .getMessageDAO()
                .getReadyMessage(session.getSentLocalId(),
                        conversationInfo.getId());
        LoggerUtil.d("IM", TAG, "checkMsgStateForReleaseConversation",
                "messageInfos.size=" + messageInfos.size());
        // Each selected message gets state 3 and is persisted, and one resend activity is started
        // per message; three messages mean three starts.
        for (MessageInfo messageInfo : messageInfos)
        {
            messageInfo.setState(3);
            updateMsgInfo(messageInfo);
            sendMessageSendFailIntent(ConfigurationManager.getInstance()
                    .getContext(), messageInfo.getId());
        }
    }

    public static String getMessageUri(long sessId, Long msgId, String[] sA)
    {
        LoggerUtil.d("IM", TAG, "getMessageUri",
                "sessId=" + sessId + ",messageId=" + msgId);
        String uri = null;
        // The SDK writes into the caller's array, so after this call the caller can read the name
        // in sA[0] and the URI in sA[1].
        if (MtcImSess.msgGetPartp(sessId, msgId, sA) == 0)
        {
            if (sA[1] != null)
            {
                uri = sA[1];
            }
            else
            {
                // When the message has no participant URI, the session's participant URI is used
                // instead.
                String[] ss = new String[2];
                if (MtcImSess.getPartp(sessId, ss) == 0)
                {
                    if (ss[1] != null)
                    {
                        uri = ss[1];
                    }
                }
                else
                {
                    LoggerUtil.d("IM", TAG, "getMessageUri",
                            "MtcImSess.getPartp method invoking fail");
                }
            }
        }
        else
        {
            LoggerUtil.d("IM", TAG, "getMessageUri",
                    "MtcImSess.msgGetPartp method invoking fail");
        }
        LoggerUtil.d("IM", TAG, "getMessageUri", "ret " + uri);
        // Null when msgGetPartp fails, or when neither the message nor the session participant
        // gives a URI.
        return uri;
    }

    private static void setNickName(String nickName, MessageInfo message,
            long sessId, long messageId, String[] sA)
    {
        // The RCS framework type picks where the nickname comes from; values other than 0, 1 and 2
        // leave the nickname untouched.
        int rcsFrameworkType = AbilityManager.getRcsFrameworkType();
        LoggerUtil.e("IM", TAG, "setNickName", "rcsFrameworkType:" + rcsFrameworkType);
        if (rcsFrameworkType == 1)
        {
            if (MtcImSess.msgGetPartp(sessId, messageId, sA) == 0)
            {
                String name = sA[0];
                // A null, blank or "user" name counts as missing; "  user " trims to "user", so
                // the phone number parsed from the URI is used instead.
                if (name == null || name.trim()
                        .equals("") || name.trim()
                        .equals("user"))
                {
                    String uri = sA[1];
                    if (uri != null)
                    {
                        String phoneNum = URIHelper.parseUriPhoneNumber(uri);
                        message.setNickName(phoneNum);
                    }
                }
                else
                {
                    message.setNickName(name);
                }

            }
            else
            {
                LoggerUtil.e("IM", TAG, "setNickName", "MtcImSess.msgGetPartp error");
            }
        }
        else if (rcsFrameworkType == 0)
        {
            String[] ss = new String[2];
            // Type 0 reads into its own array ss, so the caller's sA is not refilled on this path.
            if (MtcImSess.msgGetPartp(sessId, messageId, ss) == 0)
            {
                if (ss[1] != null)
                {
                    String mtcInterfaceBuddyDisplayName = null;
                    try
                    {
                        // Any exception, such as no buddy for the URI, leaves the display name
                        // null and leads to the phone-number fallback.
                        mtcInterfaceBuddyDisplayName = MtcBuddy
                                .getPresDispName(ContactManager.getInstance()
                                        .getBuddyByBuddyUri(ss[1])
                                        .getBuddyId());
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The same blank or "user" test as for SDK names; passing it makes the buddy's
                    // presence display name the nickname.
                    if (mtcInterfaceBuddyDisplayName != null
                            && !mtcInterfaceBuddyDisplayName.trim()
                                    .equals("")
                            && !mtcInterfaceBuddyDisplayName.trim()
                                    .equals("user"))
                    {
                        message.setNickName(mtcInterfaceBuddyDisplayName);
                        LoggerUtil.e("IM", TAG, "setNickName",
                                "mtcInterfaceBuddyDisplayName = "
                                        + mtcInterfaceBuddyDisplayName);
                    }
                    else
                    {
                        String uri = ss[1];
                        if (uri != null)
                        {
                            String phoneNum = URIHelper.parseUriPhoneNumber(uri);
                            message.setNickName(phoneNum);
                        }
                    }
                }
                else
                {
                    String uri = ss[1];
                    if (uri != null)
                    {
                        String phoneNum = URIHelper.parseUriPhoneNumber(uri);
                        message.setNickName(phoneNum);
                    }
                }

            }
            else
            {
                LoggerUtil.e("IM", TAG, "setNickName", "MtcImSess.msgGetPartp error");
            }
        }
        else if (rcsFrameworkType == 2)
        {
            // For type 2, rcsSetNickName runs both when the name is missing and when msgGetPartp
            // fails.
            if (MtcImSess.msgGetPartp(sessId, messageId, sA) == 0)
            {
                String name = sA[0];
                if (name == null || name.trim()
                        .equals("") || name.trim()
                        .equals("user"))
                {
                    rcsSetNickName(sessId, sA, message);
                }
                else
                {
                    message.setNickName(name);
                }
            }
            else
            {
                LoggerUtil.e("IM", TAG, "setNickName", "MtcImSess.msgGetPartp error");
                rcsSetNickName(sessId, sA, message);
            }
        }
    }

    /**
     * getParticpantsFromSDK
     *
     *
     * @param listId
     * @param updateType
     * @return
     */
    public static List<ParticipantInfo> getParticpantsFromSDK(long listId,
            int updateType)
    {
        LoggerUtil.d("IM", TAG, "getParticpantsFromSDK", "listId=" + listId
                + ",updateType=" + updateType);
        String[] sA = new String[2];
        // Unlike convertToParticipants, only online participants are returned; offline ones are
        // built but dropped.
        int size = MtcPartp.lstGetSize(listId);
        String currentUserPaticipantUri = getCurrentUserPaticipantUri();
        List<ParticipantInfo> changeList = new ArrayList<ParticipantInfo>();
        for (int i = 0; i < size; i++)
        {
            long ret = MtcPartp.lstGetPartp(listId, i, sA);
            LoggerUtil.d("IM", "MtcPartp", "lstGetPartp", "(dwLstId=" + listId
                    + ",iIndex=" + i + ")=" + ret);
            LoggerUtil.d("IM", "MtcPartp", "lstGetPartp", "ret name="
                    + sA[0] + ",uri=" + sA[1]);
            String uri = sA[1];
            String friendlyName = sA[0];
            if (uri != null)
            {
                // Parameters after the first semicolon are removed so the URI can be compared with
                // the current user's bare URI.
                uri = uri.replaceAll(";.*$", "");
            }
            // Entries with a 0 result, no URI or the current user's URI are skipped, as in
            // convertToParticipants.
            if (ret != 0 && uri != null
                    && !uri.equals(currentUserPaticipantUri))
            {
                // Ignore current user in participant.
                int stat = MtcPartp.getStat(ret);
                LoggerUtil.d("IM", "MtcPartp", "getStat", "(id=" + ret + ")="
                        + stat);
                ParticipantInfo p = new ParticipantInfo();
                p.setURI(uri);
                p.setNumber(URIHelper.parseNumberFromUri(uri));
                p.setFriendlyName(friendlyName);
                // 0: online
                if (stat == 0)
                {
                    // Only a status of 0 adds the participant to the result list.
                    p.setStatus(ParticipantStatus.Online);
                    changeList.add(p);
                }
                else
                {
                    p.setStatus(ParticipantStatus.Offline);
                }
            }
        }
        // The SDK list is deleted after reading, so the caller must not use listId again; the
        // return code is not checked.
        long iRet = MtcPartp.lstDelete(listId);

        return changeList;
    }

    private static void rcsSetNickName(long sessId, String[] sA, MessageInfo message)
    {
        String[] ss = new String[2];
        // Uses the session's participant rather than the message's, then the same buddy-name and
        // phone-number fallback as setNickName's type-0 path.
        if (MtcImSess.getPartp(sessId, ss) == 0)
        {
            if (ss[1] != null)
            {
                String mtcInterfaceBuddyDisplayName = null;
                try
                {
                    mtcInterfaceBuddyDisplayName = MtcBuddy
                            .getPresDispName(ContactManager.getInstance()
                                    .getBuddyByBuddyUri(ss[1])
                                    .getBuddyId());
                }
                catch (Exception e)
                {}
                // A non-blank buddy display name other than "user" wins; otherwise the phone
                // number parsed from the URI is used.
                if (mtcInterfaceBuddyDisplayName != null
                        && !mtcInterfaceBuddyDisplayName.trim()
                                .equals("")
                        && !mtcInterfaceBuddyDisplayName.trim()
                                .equals("user"))
                {
                    message.setNickName(mtcInterfaceBuddyDisplayName);
                    LoggerUtil.d("IM", TAG, "rcsSetNickName",
                            "mtcInterfaceBuddyDisplayName = "
                                    + mtcInterfaceBuddyDisplayName);
                }
                else
                {
                    String uri = ss[1];
                    if (uri != null)
                    {
                        String phoneNum = URIHelper.parseUriPhoneNumber(uri);
                        message.setNickName(phoneNum);
                    }
                }
            }
            else
            {
                String uri = ss[1];
                if (uri != null)
                {
                    String phoneNum = URIHelper.parseUriPhoneNumber(uri);
                    message.setNickName(phoneNum);
                }
            }
        }
        else
        {
            // When getPartp fails, the message nickname is left as it was.
            LoggerUtil.d("IM", TAG, "rcsSetNickName", "MtcImSess.getPartp error");
        }
    }

    public static String getUriBySessId(long sessionId)
    {

        String[] sA = new String[2];
        // The return code is ignored, so the result is null whenever the SDK does not fill the URI
        // slot.
        MtcImSess.getPartp(sessionId, sA);
        String uri = sA[1];
        LoggerUtil.d("IM", TAG, "getUriBySessId", "session[dwSessId:" + sessionId
                + "] retValue[uri:" + uri + "]");
        return uri;

    }

    public static ParticipantInfo getSender(long sessionId)
    {
        String[] sA = new String[2];
        // A zero session id returns null without calling the SDK.
        if (sessionId != 0)
        {
            // Reads the session's participant rather than a message's; a non-zero return gives
            // null.
            int ret = MtcImSess.getPartp(sessionId, sA);
            LoggerUtil.d("IM", "MtcImSess", "getPartp", "(dwSessId="
                    + sessionId + ")=" + ret);
            LoggerUtil.d("IM", "MtcImSess", "getPartp", "ret name="
                    + sA[0] + ",uri=" + sA[1]);
            if (ret == 0)
            {
                ParticipantInfo info = new ParticipantInfo();
                info.setFriendlyName(sA[0]);
                info.setURI(sA[1]);
                info.setNumber(URIHelper.parseNumberFromUri(sA[1]));
                return info;
            }
        }
        return null;
    }

    /**
     * Synchronized so that within this process two callers cannot both miss the lookup and both
     * insert a conversation for the same participant and type.
     */
    public static synchronized MessageConversationInfo getOrCreateConversation(
            String participantUri, String nickName, MessageSessionType type)
    {
        MessageConversationInfo conversation = null;
        Uri.Builder builder = RCSTables.TConversation.CONVERSATION_PARTICIPANT_URI
                .buildUpon();
        // The participant URI and conversation type are passed as query parameters on the provider
        // URI rather than as a selection.
        builder.appendQueryParameter("participantUri", participantUri);
        builder.appendQueryParameter("type", type.toString());
        Uri uri = builder.build();
        Cursor cursor = null;
        try
        {
            cursor = RCSApplication
                    .getInstance()
                    .getContentResolver()
                    .query(uri, null, null, null, null);

            // Only the first matching row is used; any others are ignored.
            if (cursor.moveToNext())
            {
                LoggerUtil.d("GEN", TAG, "getOrCreateConversation",
                        "participantUri=" + participantUri + ",friendlyName="
                                + nickName + ",type=" + type + ",get");
                conversation = new MessageConversationInfo(cursor);
                ParticipantInfo participantInfo = new ParticipantInfo(cursor);
                // The participant id is read from column 5 and the conversation id from column 0,
                // so these indexes depend on the column order the provider returns.
                participantInfo.setId((cursor.getLong(5)));
                conversation.setId((cursor.getLong(0)));
                List<ParticipantInfo> participants = new ArrayList<ParticipantInfo>();
                participants.add(participantInfo);
                conversation.setParticipants(participants);
            }
            else
            {
                LoggerUtil.d("GEN", TAG, "getOrCreateConversation",
                        "participantUri=" + participantUri + ",friendlyName="
                                + nickName + ",type=" + type + ",create");
                conversation = new MessageConversationInfo();

                conversation.setType(type);

                ParticipantInfo participantInfo = new ParticipantInfo();
                // New conversations created here get a participant flagged as system, carrying the
                // given nickname and URI.
                participantInfo.setSystem(true);
                participantInfo.setFriendlyName(nickName);
                participantInfo.setURI(participantUri);
                List<ParticipantInfo> participants = new ArrayList<ParticipantInfo>();
                participants.add(participantInfo);
                conversation.setParticipants(participants);

                // addConversation returns the stored conversation, which replaces the unsaved
                // object.
                conversation = MessageLogManager.getInstance()
                        .addConversation(conversation);
            }

        }
        catch (Exception e)
        {
            // Errors are logged at debug level only, and whatever conversation was assigned so
            // far, possibly null, is returned.
            LoggerUtil.d("IM", TAG, "getOrCreateConversation", e.getMessage());
        }
        finally
        {

            if (cursor != null && !cursor.isClosed())
            {
                cursor.close();
            }
        }
        return conversation;
    }

    public static void startVibrator()
    {
        AudioManager audioManager = (AudioManager) RCSApplication
                .getInstance()
                .getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        LoggerUtil.d("GEN", TAG, "startVibrator",
                "audioManager.getVibrateSetting() NOTIFICATION="
                        + audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION));

        // The condition reduces to: vibrate unless the ringer is silent and notification vibration
        // is set to off.
        if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_SILENT || ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) && audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_NOTIFICATION) != AudioManager.VIBRATE_SETTING_OFF))
        {
            Vibrator vibrator = (Vibrator) RCSApplication.getInstance()
                    .getSystemService(Context.VIBRATOR_SERVICE);
            long[] pattern = { 100, 250, 100, 500 }; // OFF/ON/OFF/ON...
            // 100 ms off, 250 ms on, 100 ms off, 500 ms on; a repeat index of -1 plays the pattern
            // once.
            vibrator.vibrate(pattern, -1);

        }
    }

    public static void startRing()
    {
        AudioManager audioManager = (AudioManager) RCSApplication
                .getInstance()
                .getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        LoggerUtil.d("GEN", TAG, "startRing",
                "audioManager.getRingerMode()=" + audioManager.getRingerMode());

        // The sound plays only in normal ringer mode; vibrate and silent modes produce no sound
        // here.
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
        {
            MyMediaPlayer.getInstance()
                    .playMsgSound(RCSApplication.getInstance());
        }

    }

    public static void receiveMsgRingVibrator()
    {

        // checkOfflineSmooth both tests and updates the shared flags, so calling it has a side
        // effect even when the result is false.
        boolean flag = checkOfflineSmooth();
        if (flag)
        {
            return;
        }

        // No alert is given while a push-to-talk recording is in progress.
        if (PushToTalkAdapterNew.getInstance()
                .isOnRecord())
        {
            return;
        }

        ProfileInfo profileInfo = ClientManager.getInstance()
                .getProfileManager()
                .getCurrentProfile();
        if (!profileInfo.isNewMessageNotify())
        {
            LoggerUtil.d("GEN", TAG, "receiveMsgRingVibrator",
                    "isNewMessageNotify=false return");
            return;
        }

        boolean hasCall = ImImageShareManager.getInstance()
                .isOnCalling();

        boolean isNewMessageRing = profileInfo.isNewMessageRing();
        boolean isNewMessageVibrator = profileInfo.isNewMessageVibrator();
        LoggerUtil.d("GEN", TAG, "receiveMsgRingVibrator", "isNewMessageRing="
                + isNewMessageRing + ",isNewMessageVibrator=" + isNewMessageVibrator);

        // The ring is skipped during a call, but vibration still happens if it is enabled.
        if (isNewMessageRing && !hasCall)
        {
            startRing();
        }

        if (isNewMessageVibrator)
        {
            startVibrator();
        }

    }

    public static void receiveFriendMsgRingVibrator()
    {

        // Same checks as receiveMsgRingVibrator, but using the friend-message ring and vibrate
        // settings.
        boolean flag = checkOfflineSmooth();
        if (flag)
        {
            return;
        }

        if (PushToTalkAdapterNew.getInstance()
                .isOnRecord())
        {
            return;
        }

        ProfileInfo profileInfo = ClientManager.getInstance()
                .getProfileManager()
                .getCurrentProfile();
        if (!profileInfo.isNewMessageNotify())
        {
            LoggerUtil.d("GEN", TAG, "receiveFriendMsgRingVibrator",
                    "isNewMessageNotify=false return");
            return;
        }

        boolean hasCall = ImImageShareManager.getInstance()
                .isOnCalling();

        boolean isFriendNewMessageRing = profileInfo.isFriendNewMessageRing();
        boolean isFriendNewMessageVibrator = profileInfo.isFriendNewMessageVibrator();
        LoggerUtil.d("GEN", TAG, "receiveMsgRingVibrator",
                "isFriendNewMessageRing=" + isFriendNewMessageRing + ",isFriendNewMessageVibrator="
                        + isFriendNewMessageVibrator);

        // As for other messages, the ring is skipped during a call while vibration is not.
        if (isFriendNewMessageRing && !hasCall)
        {
            startRing();
        }

        if (isFriendNewMessageVibrator)
        {
            startVibrator();
        }

    }

    public static boolean checkOfflineSmooth()
    {
        boolean flag = false;
        // Returns true only when both shared flags are already true, and leaves hasRecImOnLogOn
        // true either way; after resetImOfflineTimer clears it, the first call returns false and
        // later calls return true while imOfflineTimerRun stays true.
        if (Const.imOfflineTimerRun && Const.hasRecImOnLogOn)
        {
            Const.hasRecImOnLogOn = true;
            flag = true;
            LoggerUtil.d("GEN", TAG, "checkOfflineSmooth", "ret true");
        }
        else
        {
            Const.hasRecImOnLogOn = true;
            flag = false;
            LoggerUtil.d("GEN", TAG, "checkOfflineSmooth",
                    "imOfflineTimerRun=" + Const.imOfflineTimerRun + ",hasRecImOnLogOn="
                            + Const.hasRecImOnLogOn);
        }
        return flag;
    }

    public static void resetImOfflineTimer()
    {
        LoggerUtil.d("GEN", TAG, "resetImOfflineTimer", null);

        // The flag is cleared before the timer starts, so the next checkOfflineSmooth call is not
        // suppressed.
        Const.hasRecImOnLogOn = false;
        RCSApplication.getInstance()
                .start15sTimer();
    }

    /**
     * 通知消息
     * 
     * @param messageInfo
     */
    public static void receiveMsgNotify(MessageInfo messageInfo)
    {
        ProfileInfo profileInfo = ClientManager.getInstance()
                .getProfileManager()
                .getCurrentProfile();
        // Returns at once when RCSApplication.isInRCS() is true or new-message notification is off
        // in the profile.
        boolean isExitApp = RCSApplication.isInRCS();
        if (isExitApp || !profileInfo.isNewMessageNotify())
        {
            return;
        }
        // The dialog path needs the profile setting from getNotifyRemianSets and no call in
        // progress; during a call it falls through to the status-bar path.
        if (profileInfo.getNotifyRemianSets())
        {
            if (!ImImageShareManager.getInstance()
                    .isOnCalling())
            {// 显示对话框。
                try
                {
                    boolean isFriendNewMessageRing = profileInfo.isFriendNewMessageRing();
                    boolean isFriendNewMessageVibrator = profileInfo.isFriendNewMessageVibrator();
                    // A BuddyFound message is dropped when both friend ring and friend vibrate are
                    // off; other types are always shown.
                    if (!(isFriendNewMessageRing || isFriendNewMessageVibrator)
                            && messageInfo.getType() == MessageType.BuddyFound)
                    {
                        LoggerUtil.e("IM", TAG, "receiveMsgNotify",
                                "isFriendNewMessageRing:" + isFriendNewMessageRing
                                        + " isFriendNewMessageVibrator:" + isFriendNewMessageVibrator
                                        + " msgType:" + messageInfo.getType());
                        return;
                    }
                    NotificationUtil.imDialogAlert(messageInfo, messageInfo.getSenderName(),
                            ConfigurationManager.getInstance()
                                    .getContext());
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Returns after the dialog attempt even if it threw, so the status-bar path is not
                // used as a fallback.
                return;
            }
        }

        // 默认无法显示浮出对话框，显示通知到通知栏
        MessageType msgType = messageInfo.getType();

        // IM, SMS and BuddyFound messages go to the status bar with the unread count from
        // getUnreadMsgCount.
        if (msgType == MessageType.IM || msgType == MessageType.SMS
                || msgType == MessageType.BuddyFound)
        {
            boolean isFriendNewMessageRing = profileInfo.isFriendNewMessageRing();
            boolean isFriendNewMessageVibrator = profileInfo.isFriendNewMessageVibrator();

            // For example, with both friend settings off, an IM is still shown but a BuddyFound
            // message is only logged.
            if ((isFriendNewMessageRing || isFriendNewMessageVibrator)
                    || msgType != MessageType.BuddyFound)
            {
                NotificationUtil.showNotification(ConfigurationManager
                        .getInstance()
                        .getContext(), getUnreadMsgCount(),
                        messageInfo.getSenderName(), messageInfo.getContent(),
                        messageInfo.getType());
            }
            else
            {
                LoggerUtil.e("IM", TAG, "receiveMsgNotify",
                        "isFriendNewMessageRing:" + isFriendNewMessageRing
                                + " isFriendNewMessageVibrator:"
                                + isFriendNewMessageVibrator);
            }
        }
        else if (msgType == MessageType.GEOGRAPHY
                || msgType == MessageType.GEOGRAPHY_SHARE)
        {
            // Geography messages use the share notification with the conversation id and a fixed
            // tip string instead of the message content.
            NotificationUtil.sendShareNotification(messageInfo
                    .getConversationId(),
                    messageInfo.getSenderName(),
                    R.string.share_geo_dialog_tips_up);
        }
        else
        {
            LoggerUtil.e("IM", TAG, "handlerReceiverIPSMS", "unknow MessageType="
                    + msgType);
        }
    }

    public static void
            sendScanFileBroadcast(String theFilePath)
    {
        LoggerUtil.d("IM", TAG, "sendScanFileBroadcast",
                "fileName:" + theFilePath);
        // The path is wrapped into a file Uri and handed to the Uri overload.
        Uri fileUri = Uri.fromFile(new File(theFilePath));
        Utils.sendScanFileBroadcast(fileUri);
    }

    public static void sendScanFileBroadcast(Uri localUri)
    {
        // 扫描多媒体库
        Intent localIntent = new Intent(
                "android.intent.action.MEDIA_SCANNER_SCAN_FILE", localUri);
        // Sent through the application context with the standard media-scanner action, so the file
        // becomes visible in the media library.
        RCSApplication.getInstance()
                .sendBroadcast(localIntent);
    }
    
    
    public static long getOrCreateThreadId(List<String> recipients)
    {
        LoggerUtil.d("GEN", TAG, "getOrCreateThreadId","recipients=" + recipients);

        // The telephony provider's threadID URI takes one "recipient" parameter per address and
        // returns the matching SMS/MMS thread id.
        Uri.Builder uriBuilder = Uri.parse("content://mms-sms/threadID")
                .buildUpon();
        for (String recipient : recipients)
        {
            uriBuilder.appendQueryParameter("recipient", recipient);
        }
        Uri uri = uriBuilder.build();
        LoggerUtil.d("GEN", TAG, "getOrCreateThreadId","uri=" + uri);
        long ret = 0;
        Cursor cursor = RCSApplication.getInstance()
                .getContentResolver()
                .query(uri, new String[] { "_id" }, null, null, null);
        if (cursor != null)
        {
            try
            {
                // The thread id is the first row's _id; a null cursor or an empty result returns
                // 0.
                if (cursor.moveToFirst())
                {
                    ret = cursor.getLong(0);
                }
                else
                {
                    LoggerUtil.e("GEN", TAG, "getOrCreateThreadId",("getOrCreateThreadId returned no rows!"));
                }
            }
            finally
            {
                cursor.close();
            }
        }
        return ret;
    }
    
    
    public static String filterHtmlTag(String content)
    {
        // Null or empty input is returned unchanged.
        if (!TextUtils.isEmpty(content))
        {
            String retString;
            String temp = content;

            // 先过滤<a" 这种带链接格式的</a>标签
            retString = temp.replaceAll("<a\\s.*?href=\"([^\"]+)\"[^>]*>", "");
            // Only the anchor tags are removed and the link text is kept, so <a href="x">hi</a>
            // becomes "hi"; an opening tag needs whitespace after "<a" and a double-quoted href to
            // match.
            retString = retString.replaceAll("</a>", "");
            return retString;
        }

        return content;
    }
}
