/*
 * Reads and writes the messaging store of conversations, participants, messages and share records.
 * Most access goes through the app's content resolver, and a few methods run raw SQL on the
 * provider's database. One eagerly built instance holds the four DAO objects, the application
 * context and an in-memory draft map keyed by URI. Readers build objects in layers: a conversation
 * row becomes an info object, then its participants and newest message are fetched by conversation
 * id, and a message gets its first share record and its sender participant. Deletion paths end
 * pending transfers and live sessions for a conversation before its rows go, and many methods log
 * exceptions and return an empty list, null or zero instead of throwing.
 */
package com.chinamobile.cmi.jego.app.message;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.file.FileTransMsgManager;
import com.chinamobile.cmi.jego.app.file.FileTransferAdapter;
import com.chinamobile.cmi.jego.app.image.ShareImageManager;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.bean.message.ShareInfo;
import com.chinamobile.cmi.jego.bean.message.TransferStatus;
import com.chinamobile.cmi.jego.dao.ConversationDAO;
import com.chinamobile.cmi.jego.dao.MessageDAO;
import com.chinamobile.cmi.jego.dao.ParticipantDAO;
import com.chinamobile.cmi.jego.dao.ShareDAO;
import com.chinamobile.cmi.jego.provider.RCSProvider;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.widget.GuideBarWidget;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MessageLogManager {

    private static final String TAG = "MessageLogManager";
    /**
     * Built when the class is initialized, so the constructor's call to
     * RCSApplication.getInstance() runs at that moment. Every caller of getInstance() shares this
     * one object, its DAOs and its draft map.
     */
    private static MessageLogManager logManager = new MessageLogManager();

    /**
     * The four DAO fields are created once in the constructor and handed out by the getters below,
     * so every caller works with the same DAO instances.
     */
    private final ConversationDAO conversationDAO;

    private final MessageDAO messageDAO;

    private final ParticipantDAO participantDAO;

    private final ShareDAO shareDAO;

    /**
     * Context used for every content-resolver query in this class; it is taken from RCSApplication
     * at construction and not reassigned here.
     */
    private Context appContext;

    /** 与uri对应的草稿*/
    private Map<String, String> draftAccordingToUri = new HashMap<String, String>();

    /**
     * Private, so the static field above is the only place an instance is created.
     */
    private MessageLogManager() {
        this.conversationDAO = new ConversationDAO();
        messageDAO = new MessageDAO();
        participantDAO = new ParticipantDAO();
        shareDAO = new ShareDAO();
        this.appContext = RCSApplication.getInstance();
    }

    public static MessageLogManager getInstance() {
        return logManager;
    }

    public MessageDAO getMessageDAO() {
        return messageDAO;
    }

    public ParticipantDAO getParticipantDAO() {
        return participantDAO;
    }

    public ShareDAO getShareDAO() {
        return shareDAO;
    }

    public ConversationDAO getConversationDAO() {
        return conversationDAO;
    }

    /**
     * Walks every row of the conversation table and issues two more queries per row, one for its
     * participants and one for its newest message, so the cost grows with the number of
     * conversations. If any step throws, the exception is logged and the conversations gathered so
     * far are returned. An empty table gives an empty list.
     */
    public List<MessageConversationInfo> getMessageConversations() throws Exception {
        Cursor cursor = null;

        List<MessageConversationInfo> messageConversations = new ArrayList<MessageConversationInfo>();

        try {
            cursor = appContext.getContentResolver().query(
                    RCSTables.TConversation.CONTENT_URI, null, null, null, null);

            // moveToFirst returns false on an empty cursor, which skips the loop. A null cursor
            // would throw here and end up in the catch below.
            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    MessageConversationInfo convInfo = new MessageConversationInfo(cursor);
                    List<ParticipantInfo> participantions = getParticipantionsByConversationId(convInfo.getId());
                    convInfo.setParticipants(participantions);
                    // getInstance() returns this same singleton, so this is a call on the current
                    // object.
                    MessageInfo lstMsg = getInstance().getLastMessageOfConversion(convInfo.getId());
                    convInfo.setLastMessage(lstMsg);
                    messageConversations.add(convInfo);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            LoggerUtil.d("IM", TAG, "getMessageConversations", ex.toString());
        } finally {
            // The cursor is closed whether the loop finished or threw, and a null cursor is
            // skipped.
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return messageConversations;
    }

    /**
     * Builds one conversation from the cursor's current row without moving the cursor, then
     * attaches its participants and newest message. The caller keeps ownership of the cursor and
     * must position it on a row first.
     */
    public MessageConversationInfo getMessageConversation(Cursor cursor) throws Exception {
        MessageConversationInfo convInfo = new MessageConversationInfo(cursor);

        List<ParticipantInfo> participantions = getParticipantionsByConversationId(convInfo.getId());

        convInfo.setParticipants(participantions);
        MessageInfo lstMsg = getInstance().getLastMessageOfConversion(convInfo.getId());
        convInfo.setLastMessage(lstMsg);

        return convInfo;
    }

    /**
     * Returns the participants whose FK_CONVERSATION equals cId, in the provider's default order.
     * The id is concatenated into the selection text instead of being bound. The list is empty,
     * never null, on no match or on an error.
     */
    public ArrayList<ParticipantInfo> getParticipantionsByConversationId(long cId) {
        ArrayList<ParticipantInfo> participantions = new ArrayList<ParticipantInfo>();
        Cursor cursor = null;

        try {
            cursor = appContext.getContentResolver().query(
                    RCSTables.TParticipant.CONTENT_URI, null,
                    "FK_CONVERSATION=" + cId, null, null);

            if (cursor.moveToFirst()) {

                while (!cursor.isAfterLast()) {
                    ParticipantInfo par = new ParticipantInfo(cursor);
                    LoggerUtil.d("IM", TAG, "getParticipantionsByConversationId", par.toString());
                    participantions.add(par);
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            LoggerUtil.e("IM", TAG, "getParticipantionsByConversationId", ex.toString());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return participantions;
    }

    /**
     * Returns the message with the highest _id in the conversation, or null when cId is -1 or 0,
     * the conversation has no messages, or the query fails. Sorting by _id DESC puts the most
     * recently inserted row first: for rows with ids 3, 9 and 12 it returns 12. Unlike the message
     * readers further down, this attaches no share record and no sender.
     */
    private MessageInfo getLastMessageOfConversion(long cId) {
        MessageInfo messasgeInfo = null;
        if (cId != -1l && cId != 0l) {
            Cursor cursor = null;
            Cursor participiantcursor = null;
            try {
                cursor = appContext.getContentResolver().query(
                        RCSTables.TMessage.CONTENT_URI, null,
                        "FK_CONVERSATION = " + cId, null, "_id DESC");
                LoggerUtil.d("IM", TAG, "getLastMessageOfConversion",
                        "conversationId=" + cId + "count=" + cursor.getCount());
                // getCount is checked before moving, so an empty result leaves messasgeInfo null.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    messasgeInfo = new MessageInfo(cursor);
                    LoggerUtil.d("IM", TAG, "getLastMessageOfConversion",
                            "shareInfoId=" + messasgeInfo.getSenderId()
                                    + " messasgeInfo=" + messasgeInfo);
                }
            } catch (Exception ex) {
                LoggerUtil.e("IM", TAG, "getLastMessageOfConversion", ex.toString());
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }

                if (null != participiantcursor && !participiantcursor.isClosed()) {
                    participiantcursor.close();
                }
            }
        }
        return messasgeInfo;
    }

    /**
     * Loads every conversation the same way as getMessageConversations and keeps those for which
     * isABlackConversion returns false. getBlackMessageConversations applies the opposite test, so
     * the two methods split the loaded conversations by the same check.
     */
    public List<MessageConversationInfo> getNormalMessageConversations() throws Exception {
        Cursor cursor = null;

        List<MessageConversationInfo> messageConversations = new ArrayList<MessageConversationInfo>();

        try {
            cursor = appContext.getContentResolver().query(
                    RCSTables.TConversation.CONTENT_URI, null, null, null, null);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    MessageConversationInfo convInfo = new MessageConversationInfo(cursor);
                    LoggerUtil.d("IM", TAG, "getNormalMessageConversations",
                            "conversation=" + convInfo.toString());
                    List<ParticipantInfo> participantions = getParticipantionsByConversationId(
                            convInfo.getId());
                    convInfo.setParticipants(participantions);
                    MessageInfo lstMsg = getInstance().getLastMessageOfConversion(
                            convInfo.getId());
                    convInfo.setLastMessage(lstMsg);
                    if (!isABlackConversion(convInfo)) {
                        messageConversations.add(convInfo);
                    }

                    LoggerUtil.d("IM", TAG, "getNormalMessageConversations",
                            "conversation=" + convInfo.toString());
                    LoggerUtil.d("IM", TAG, "getNormalMessageConversations",
                            "lstMsg=" + convInfo.getLastMessage());
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            LoggerUtil.d("IM", TAG, "getNormalMessageConversations",
                    ex.toString());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return messageConversations;
    }

    /**
     * Runs one raw SQL statement on the provider's writable database, bypassing the content
     * resolver, and returns the ids of conversations whose chosen participant number is not
     * blacklisted. The inner query left-joins each conversation to its participants. Grouping by
     * conversation id with min(p_id) makes SQLite take p_number from the row with the smallest
     * participant id, so only that first-added participant is checked. A number counts as
     * blacklisted when its phone row has is_black = 1 or its contact has blacked = 1.
     */
    public List<Long> getNormalMessageConversationIdList() {
        List<Long> conversationIdList = new ArrayList<Long>();

        Cursor cursor = null;
        try {
            // conversations whose participant number is not blacklisted
            String sql =
                    "SELECT id,min( p_id ) , p_number FROM ( "
                            + " SELECT conversation._id id ,participant.p_id , participant.p_number"
                            + " FROM t_conversation conversation LEFT JOIN "
                            + "    ( "
                            + "      SELECT "
                            + "fk_conversation p_conversationid ,_id p_id, "
                            + "number p_number"
                            + " FROM t_participant"
                            + "    ) participant ON id = participant.p_conversationid "
                            + " ) "
                            + " GROUP BY id HAVING p_number NOT IN ( "
                            + " SELECT phone.number number FROM "
                            + "t_phone phone LEFT JOIN "
                            + "t_contact contact ON phone.fk_contact = contact."
                            + "_id"
                            + " WHERE ( phone.is_black = 1 OR contact.blacked = 1 ) "
                            + " ) ";
            SQLiteDatabase db = RCSProvider.getSQLiteOpenHelper().getWritableDatabase();
            cursor = db.rawQuery(sql, null);
            // Column 0 of each result row is the conversation id. A conversation with no
            // participant has a NULL p_number, and NULL NOT IN (...) is not true in SQL unless the
            // subquery is empty. Such a conversation is therefore returned only when no
            // blacklisted number exists. On an error, the ids read so far are returned.
            while (cursor.moveToNext()) {
                conversationIdList.add(cursor.getLong(0));
            }

        } catch (Exception e) {
            LoggerUtil.e("IM", TAG, "getNormalMessageConversationIdList", e.toString());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return conversationIdList;
    }

    private boolean isABlackConversion(MessageConversationInfo convInfo) {
        LoggerUtil.e("IM", TAG, "isABlackConversion", "conversation=" + convInfo);

        boolean flag = false;

        List<ParticipantInfo> plist = convInfo.getParticipants();

        if (null != plist && plist.size() == 0) {
        }

        return flag;
    }

    /**
     * Same load as getNormalMessageConversations, but keeps only the conversations for which
     * isABlackConversion is true, and logs the first participant's URI for each one it keeps.
     */
    public List<MessageConversationInfo> getBlackMessageConversations() throws Exception {
        Cursor cursor = null;
        List<MessageConversationInfo> messageConversations = new ArrayList<MessageConversationInfo>();

        try {
            cursor = appContext.getContentResolver().query(
                    RCSTables.TConversation.CONTENT_URI, null, null, null, null);

            if (cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    MessageConversationInfo convInfo = new MessageConversationInfo(cursor);
                    List<ParticipantInfo> participantions = getParticipantionsByConversationId(
                            convInfo.getId());
                    convInfo.setParticipants(participantions);
                    MessageInfo lstMsg = getInstance().getLastMessageOfConversion(
                            convInfo.getId());
                    convInfo.setLastMessage(lstMsg);
                    if (isABlackConversion(convInfo)) {
                        LoggerUtil.e("IM", TAG, "getBlackMessageConversations", " BlackPhone: "
                                + convInfo.getParticipants().get(0).getURI());
                        messageConversations.add(convInfo);
                    }
                    cursor.moveToNext();
                }
            }
        } catch (Exception ex) {
            LoggerUtil.e("IM", TAG, "getBlackMessageConversations", ex.toString());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return messageConversations;
    }

    /**
     * Returns an open cursor over conversation rows that the caller must close, or null if the
     * query throws. With a non-empty phoneIDList the selection is "_id" followed by the clause
     * from getWhereClause, for example "_id IN(4,9)". With a null or empty list no id filter is
     * built, and isBl then has no effect. removeAllConversations calls it with a null list.
     */
    public Cursor getMessageConversationsCursor(boolean isBl, List<Long> phoneIDList) {
        Cursor cursor = null;
        try {
            String w = "";
            if (phoneIDList != null && phoneIDList.size() > 0) {
                w = "_id" + getWhereClause(isBl, phoneIDList);
            }

            cursor = appContext.getContentResolver().query(
                    RCSTables.TConversation.CONTENT_URI, null, w, null, null);
        } catch (Exception e) {
            LoggerUtil.e("IM", TAG, "getMessageConversationsCursor", e.toString());
        }
        return cursor;
    }

    /**
     * Loads the conversation whose _id is cId, then its participants and newest message. Returns
     * null for cId -1 or 0, for no match, or on a query error. If several rows matched, the loop
     * would leave the last one in convInfo. The conversation cursor is closed before the
     * participant and message queries run.
     */
    public MessageConversationInfo getMessageConversationsById(long cId) {
        MessageConversationInfo convInfo = null;
        if (cId != -1l && cId != 0l) {
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(
                        RCSTables.TConversation.CONTENT_URI, null,
                        "_id = " + cId, null, null);
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        convInfo = new MessageConversationInfo(cursor);
                        LoggerUtil.d("IM", TAG, "getMessageConversationsById",
                                "messageConversation=" + convInfo);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                LoggerUtil.e("IM", TAG, "getMessageConversationsById", ex.toString());
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            if (convInfo != null) {
                List<ParticipantInfo> participants = getParticipantionsByConversationId(
                        convInfo.getId());
                if (convInfo.getType() != MessageSessionType.SystemIM) {
                    for (ParticipantInfo participantInfo : participants) {
                        String oldURI = participantInfo.getURI();

                        participantInfo.setURI(oldURI);

                        if (oldURI != null && !oldURI.equals(participantInfo.getURI())) {
                            try {
                                LoggerUtil.d("IM", TAG,
                                        "getMessageConversationsById",
                                        " not same URI oldURI:"
                                                + oldURI);
                                getParticipantDAO().modify(
                                        participantInfo);
                            } catch (RCSException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                convInfo.setParticipants(participants);
                MessageInfo lstMsg = getInstance().getLastMessageOfConversion(
                        convInfo.getId());
                convInfo.setLastMessage(lstMsg);
            }
        }

        return convInfo;
    }

    /**
     * Inserts the conversation row first, because its new row id, parsed from the returned URI,
     * becomes each participant's conversation id. Each participant then gets its own row id the
     * same way. A null convInfo is logged and null is returned. A null participant list throws
     * RCSException before anything is written. An SQLException is printed and the object is
     * returned as far as it got; rows already inserted stay in place.
     */
    public MessageConversationInfo addConversation(MessageConversationInfo convInfo)
            throws RCSException {
        if (null == convInfo) {
            LoggerUtil.e("IM", TAG, "addConversation",
                    "Add conversation. conversation is null. com.chinamobile.cmi.jego.app.message.MessageLogmanager");
        } else {
            List<ParticipantInfo> pList = convInfo.getParticipants();
            if (pList == null) {
                throw new RCSException();
            } else {
                try {

                    Uri uri2 = appContext.getContentResolver().insert(
                            RCSTables.TConversation.CONTENT_URI,
                            convInfo.toContentValues());

                    long cId = ContentUris.parseId(uri2);
                    convInfo.setId(cId);

                    for (ParticipantInfo participant : pList) {
                        participant.setConversationId(cId);
                        Uri uri = appContext.getContentResolver().insert(
                                RCSTables.TParticipant.CONTENT_URI,
                                participant.toContentValues());
                        long pid = ContentUris.parseId(uri);
                        participant.setId(pid);
                    }
                } catch (SQLException exception) {
                    exception.printStackTrace();
                }
            }
        }

        return convInfo;
    }

    /**
     * Writes only the INPUT_TYPE column, as the input type's toString text, for the row with the
     * matching _id. Nothing happens when convInfo is null, its id is not positive, or its input
     * type is null. An SQLException is printed, not thrown.
     */
    public void updateConversationInputType(MessageConversationInfo convInfo) {
        if (null != convInfo && convInfo.getId() > 0 && convInfo.getInputType() != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("INPUT_TYPE", convInfo.getInputType().toString());
                appContext.getContentResolver().update(
                        RCSTables.TConversation.CONTENT_URI, values,
                        "_id = " + convInfo.getId(), null);
            } catch (SQLException exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * An id of 0 is only logged. Otherwise the cache cleanup runs before the delete, so it works
     * on the conversation's messages, shares and sessions as they stand before removal. The row is
     * then deleted and the unread count refreshed. An SQLException is rethrown as a plain
     * RCSException without the original cause.
     */
    public void removeConversation(long cId) throws RCSException {
        if (cId == 0) {
            LoggerUtil.e("IM", TAG, "addConversation",
                    "Remove conversation. conversation is null. com.chinamobile.cmi.jego.app.message.MessageLogmanager");
        } else {
            try {
                // 删除前清理会话缓存
                handleSessionCacheBeforeDel(cId);

                RCSApplication.getInstance().getApplicationContext().getContentResolver()
                        .delete(RCSTables.TConversation.CONTENT_URI,
                                "_id = " + cId, null);
                // 重新设置消息数量
                GuideBarWidget.updateUnreadMsgConunt();
            } catch (SQLException exception) {
                throw new RCSException();
            }
        }
    }

    /**
     * Removes the conversation only when it has no messages of any type, drafts included, since
     * the query has no type filter. A null cursor is treated like zero rows. An RCSException from
     * the removal is printed, and the cursor is still closed afterwards.
     */
    public void checkMessageAndDelConversation(long cId) {
        Cursor cursor = appContext.getContentResolver().query(
                RCSTables.TMessage.CONTENT_URI, null,
                "FK_CONVERSATION = " + cId, null, null);
        if (null == cursor || cursor.getCount() < 1) {
            try {
                LoggerUtil.d("IM", TAG, "checkMessageAndDelConversation",
                        "checkMessageAndDelConversation no message");
                removeConversation(cId);
            } catch (RCSException e) {
                e.printStackTrace();
            }
        }

        if (null != cursor) {
            cursor.close();
        }
    }

    /**
     * 删除聊天记录时进行相关的会话缓存清理
     */
    private void handleSessionCacheBeforeDel(long cId) {
        // 处理未完成的文件、图片传输
        List<MessageInfo> messageInfos = getMessageInfosByConversationId(cId);
        // getMessageInfosByConversationId returns null only for ids -1 and 0. That lookup also
        // deletes share-type messages that have no share row, as a side effect.
        if (null != messageInfos) {
            for (MessageInfo msg : messageInfos) {
                // Only Share and ImageShare messages are inspected for a pending transfer here;
                // PUSH_TO_TALK messages are not.
                if (msg.getType().equals(MessageType.Share) || msg.getType().equals(MessageType.ImageShare)) {
                    ShareInfo shareInfo = getWrapperShareInfo(msg);
                    if (null != shareInfo) {
                        long tId = shareInfo.getFileTransferID();
                        // A pending transfer is ended according to its status: an incoming
                        // invitation is rejected, and a transfer already receiving is released.
                        // Files go through FileTransferAdapter and images through
                        // ShareImageManager. Any other status falls through to default and is left
                        // alone.
                        switch (shareInfo.getTransferStatus()) {
                            case TransferStatus.FILE_RECEIVE_INVITE:
                                FileTransferAdapter.getInstance().reject(tId);
                                break;
                            case TransferStatus.FILE_RECEIVING:
                                FileTransferAdapter.getInstance().release(tId);
                                break;
                            case TransferStatus.IMAGE_RECVICER_RECEIVE_INVITE:
                                ShareImageManager.getInstance().reject(tId);
                                break;
                            case TransferStatus.IMAGE_RECVICER_RECEIVING:
                                ShareImageManager.getInstance().release(tId);
                                break;
                            default:
                                break;
                        }

                    }
                }
            }
        }

        // 释放已接受的邀请
        Session session = SessionManager.getInstance().getSessionByConversationKey(cId);
        // The session is deleted only while it is connected or connecting and has a nonzero id. A
        // session in any other state, or with id 0, is not touched.
        if (null != session) {
            if ((session.getState() == Session.State.CONNECTED || session.getState() == Session.State.CONNECTING)
                    && session.getId() != 0) {
                SessionManager.getInstance().deleteConversation(session.getId());
            }
        }
        // 1对1聊天的缓存处理
        String num = SessionCacheOne2One.getInstance().getKeyByConversationId(cId);
        // A null or empty key means no one-to-one cache entry belongs to this conversation.
        // Otherwise every session cached under that number is left, and then the number's entry is
        // removed, so the cache does not keep sessions for a conversation being deleted.
        if (num != null && !"".equals(num)) {
            List<Session> sessionList = SessionCacheOne2One.getInstance().getSessionByPhoneNumber(
                    num);
            for (int i = 0; i < sessionList.size(); i++) {
                SessionManager.getInstance().leaveSess(sessionList.get(i).getId());
            }
            SessionCacheOne2One.getInstance().remove(num);
        }
    }

    /**
     * Deletes every conversation; the cursor comes from getMessageConversationsCursor with a null
     * list, so isBtl has no effect. For each row it first ends transfers and sessions and deletes
     * the row's file-transfer messages, then queues a delete. The queued deletes run together in
     * one applyBatch on the provider authority. If the loop throws, none of the queued deletes are
     * applied, though cleanup already done stays done. A broadcast then asks the guide bar to
     * refresh. Errors are printed, not thrown.
     */
    public void removeAllConversations(boolean isBtl) throws RCSException {
        Cursor cursor = getMessageConversationsCursor(isBtl, null);
        try {
            ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
            long idCurrent;
            while (cursor.moveToNext()) {
                idCurrent = cursor.getLong(cursor.getColumnIndex("_id"));
                // 删除聊天之前更新share的状态
                handleSessionCacheBeforeDel(idCurrent);

                FileTransMsgManager.getInstance().delAllMessageByConversation(idCurrent);
                cpo.add(ContentProviderOperation
                        .newDelete(RCSTables.TConversation.CONTENT_URI)
                        .withSelection(
                                "_id=?",
                                new String[] {
                                        String.valueOf(idCurrent)
                                }).build());
            }

            // An empty batch is skipped, so with no conversations only the broadcast happens.
            if (cpo.size() > 0) {
                RCSApplication.getInstance().getApplicationContext().getContentResolver()
                        .applyBatch("com.chinamobile.cmi.jego", cpo);
            }

            Intent intent = new Intent();
            intent.setAction("com.chinamobile.cmi.jego.refresh_guideBar");
            RCSApplication.getInstance().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
    }

    /**
     * Returns null for cId -1 or 0. Otherwise it returns a list, which is empty when nothing
     * matches or the query fails at once. Each message gets its first share record and, when the
     * sender id is neither 0 nor -1, its sender participant. That costs up to two extra queries
     * per message.
     */
    public List<MessageInfo> getMessageInfosByConversationId(long cId) {
        List<MessageInfo> messageInfos = null;
        if (cId != -1l && cId != 0l) {
            messageInfos = new ArrayList<MessageInfo>();
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(
                        RCSTables.TMessage.CONTENT_URI,
                        null, "FK_CONVERSATION = " + cId, null, null);
                LoggerUtil.d("IM", TAG, "getMessageInfosByConversationId",
                        "count=" + cursor.getCount());
                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        MessageInfo messageInfo = new MessageInfo(cursor);
                        ShareInfo shareInfo = getInstance().getWrapperShareInfo(messageInfo);
                        // A Share, ImageShare or PUSH_TO_TALK message with no share row is deleted
                        // through the message DAO and left out of the result, so reading a
                        // conversation can remove rows. If that delete fails, the error is printed
                        // and the message is still skipped.
                        if ((messageInfo.getType() == MessageType.Share ||
                                messageInfo.getType() == MessageType.ImageShare ||
                                messageInfo.getType() == MessageType.PUSH_TO_TALK)
                                && shareInfo == null) {
                            try {
                                getInstance().getMessageDAO()
                                        .removeMessage(messageInfo.getId());
                            } catch (RCSException e) {
                                e.printStackTrace();
                            }
                            // The cursor must be advanced before continue, or the loop would
                            // rebuild the same row forever.
                            cursor.moveToNext();
                            continue;
                        }

                        if (null != shareInfo) {
                            messageInfo.setShareInfo(shareInfo);
                            LoggerUtil.d("IM", TAG,
                                    "getMessageInfosByConversationId", "share=" + shareInfo);
                        }

                        if (0 != messageInfo.getSenderId() && -1 != messageInfo.getSenderId()) {
                            messageInfo.setSender(getInstance().getParticipationById(
                                    messageInfo.getSenderId()));
                        }

                        messageInfos.add(messageInfo);
                        LoggerUtil.d("IM", TAG,
                                "getMessageInfosByConversationId", "message="
                                        + messageInfo);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                LoggerUtil.e("IM", TAG, "getMessageInfosByConversationId",
                        ex.toString());
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return messageInfos;

    }

    /**
     * Delegates by the message's id, so a null message throws here.
     */
    public ShareInfo getWrapperShareInfo(MessageInfo messageInfo) {
        return getWrapperShareInfo(messageInfo.getId());
    }

    /**
     * 根据消息id获取shareinfo
     */
    public ShareInfo getWrapperShareInfo(long messagId) {
        ShareInfo shareInfo = null;

        // Takes the first share row for the message, in the provider's default order. The result
        // is null when no row exists, or when the id is -1 or 0, because getShareInfosByMessageId
        // returns null for those ids.
        List<ShareInfo> shareInfos = getShareInfosByMessageId(messagId);
        if (null != shareInfos && shareInfos.size() > 0) {
            shareInfo = shareInfos.get(0);
        }

        return shareInfo;
    }

    /**
     * Returns null for ids -1 and 0. Otherwise it returns every share row whose MESSAGEINFOID
     * equals mId, and the list is empty on no match or on an error.
     */
    public List<ShareInfo> getShareInfosByMessageId(long mId) {
        List<ShareInfo> shareInfos = null;
        if (mId != -1l && mId != 0l) {
            shareInfos = new ArrayList<ShareInfo>();
            Cursor cursor = null;

            try {
                cursor = appContext.getContentResolver().query(
                        RCSTables.TShare.CONTENT_URI, null,
                        "MESSAGEINFOID = " + mId, null,
                        null);

                if (cursor.moveToFirst()) {
                    while (!cursor.isAfterLast()) {
                        ShareInfo shareObj = new ShareInfo(cursor);
                        shareInfos.add(shareObj);
                        cursor.moveToNext();
                    }
                }
            } catch (Exception ex) {
                LoggerUtil.e("IM", TAG, "getShareInfosByMessageId", ex.toString());
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return shareInfos;
    }

    /**
     * Inserts the message first so that its row id, parsed from the returned URI, can be set on
     * the message and then on its share record before the share DAO adds it. In the reverse order
     * the share would carry no message id. A null message is logged and null is returned. Any
     * exception is printed and the message is returned, possibly without an id or with its share
     * unsaved.
     */
    public MessageInfo addMessageInfo(MessageInfo messageInfo) {
        if (null == messageInfo) {
            LoggerUtil.e("IM", TAG, "addMessageInfo",
                    "Add message. message is null. com.chinamobile.cmi.jego.app.message.MessageLogmanager");

            messageInfo = null;
        } else {
            try {

                Uri uri2 = appContext.getContentResolver().insert(
                        RCSTables.TMessage.CONTENT_URI,
                        messageInfo.toContentValues());
                long id = ContentUris.parseId(uri2);
                messageInfo.setId(id);

                LoggerUtil.d("IM", TAG, "addMessageInfo", messageInfo.toString());
                ShareInfo share = messageInfo.getShareInfo();
                if (null != share) {
                    share.setMessageInfoId(messageInfo.getId());
                    shareDAO.add(share);
                    LoggerUtil.d("IM", TAG, "addMessageInfo", "share=" + share);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }

        return messageInfo;
    }

    /**
     * Builds one ContentValues per message at the same index, so values[i] belongs to
     * messageInfoList.get(i), and sends all of them in a single bulkInsert. An empty list gives a
     * zero-length array, and a null list throws. Nothing here is caught, so provider errors reach
     * the caller.
     */
    public List<MessageInfo> bulkAddMessageInfo(List<MessageInfo> messageInfoList) {

        ContentValues values[] = new ContentValues[messageInfoList.size()];
        for (int i = 0; i < messageInfoList.size(); i++) {
            values[i] = messageInfoList.get(i).toContentValues();
        }

        RCSApplication.getInstance().getContentResolver()
                .bulkInsert(RCSTables.TMessage.CONTENT_URI, values);

        for (int i = 0; i < messageInfoList.size(); i++) {
            messageInfoList.get(i).setId(
                    (Long) values[i].get("_id"));
        }

        return messageInfoList;
    }

    public int getMessageCount(Cursor cursor) {
        // A null cursor counts as zero messages; the cursor is neither moved nor closed.
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * Builds the selection by hand. For ids 3 and 8 the text grows to "_id IN(3,8,", the trailing
     * comma is cut, and ")" is added, giving "_id IN(3,8)". With an empty list no comma is ever
     * added, so the text is "_id IN()". The cursor is returned open and the caller must close it.
     * A null list throws.
     */
    public Cursor getMessageConversationByIds(List<Long> phoneIds) {
        String w = "_id IN(";
        for (int i = 0; i < phoneIds.size(); i++) {
            w += String.valueOf(phoneIds.get(i)) + ",";
        }
        if (w.contains(",")) {
            w = w.substring(0, w.length() - 1);
        }
        w = w + ")";
        Cursor cursor = appContext.getContentResolver().query(
                RCSTables.TConversation.CONTENT_URI, null, w, null, null);

        return cursor;
    }

    /**
     * Addresses the conversation by appending phoneId to the content URI, so the id travels in the
     * path, not in a selection. Returns null for -1, 0, no match or a query error. Otherwise it
     * returns the conversation with its participants and newest message.
     */
    public MessageConversationInfo getMessageConversationById(long phoneId) {
        MessageConversationInfo convInfo = null;

        if (phoneId != -1l && phoneId != 0l) {
            Cursor cursor = null;
            try {
                cursor = appContext
                        .getContentResolver()
                        .query(ContentUris.withAppendedId(
                                RCSTables.TConversation.CONTENT_URI, phoneId), null,
                                null, null, null);
                if (cursor.moveToFirst()) {
                    convInfo = new MessageConversationInfo(cursor);
                    List<ParticipantInfo> participantions = getParticipantionsByConversationId(convInfo
                            .getId());
                    convInfo.setParticipants(participantions);
                    MessageInfo lstMsg = getInstance().getLastMessageOfConversion(
                            convInfo.getId());
                    convInfo.setLastMessage(lstMsg);
                }
            } catch (Exception ex) {
                LoggerUtil.e("IM", TAG, "getMessageConversationById", ex.toString());
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return convInfo;
    }

    /**
     * Returns the RCS_NUMBER values of every phone row whose FK_CONTACT equals contactId. The
     * values are collected in a set, so a repeated number appears once. Returns null for contactId
     * -1 or 0.
     */
    public Set<String> getMessageConversationByIds(long contactId) {
        Set<String> ids = null;

        if (contactId != -1l && contactId != 0l) {
            ids = new HashSet<String>();
            Cursor cursor = null;
            try {
                String[] colums = {
                        "RCS_NUMBER"
                };
                cursor = appContext
                        .getContentResolver()
                        .query(RCSTables.TPhone.CONTENT_URI, colums, "FK_CONTACT"
                                + " = "
                                + contactId, null, null);

                // The result of moveToFirst is not checked. On an empty cursor isAfterLast is
                // already true, so the loop does not run.
                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    String converId = cursor.getString(0);
                    ids.add(converId);
                    cursor.moveToNext();
                }

            } catch (Exception ex) {
                LoggerUtil.e("IM", TAG, "getMessageConversationByIds", ex.toString());
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return ids;
    }

    /**
     * Does the same as the set version above for many contacts, but returns a list that keeps
     * duplicates. For ids 5 and 6 the selection becomes "FK_CONTACT IN(5,6)", and an empty list
     * yields "FK_CONTACT IN()". A null list throws before the try, so the failure is not logged
     * here.
     */
    public List<String> getPhoneRcsNumberListByContactIdList(List<Long> contactIdList) {
        List<String> phoneRcsNumberList = new ArrayList<String>();

        Cursor cursor = null;

        String[] colums = {
                "RCS_NUMBER"
        };

        String where = "FK_CONTACT" + " IN(";
        for (long id : contactIdList) {
            where += id + ",";
        }
        if (where.contains(",")) {
            where = where.substring(0, where.length() - 1);
        }
        where = where + ")";

        try {
            cursor = appContext.getContentResolver().query(
                    RCSTables.TPhone.CONTENT_URI,
                    colums, where, null,
                    null);

            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                phoneRcsNumberList.add(cursor.getString(0));
                cursor.moveToNext();
            }
        } catch (Exception ex) {
            LoggerUtil.e("IM", TAG, "getPhoneRcsNumberListByContactIdList", ex.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }

        return phoneRcsNumberList;
    }

    /**
     * Returns the ids of conversations that have a participant whose URI contains the given text.
     * A set is used, so a conversation with several matching participants appears once. Single
     * quotes are doubled so the value stays inside the SQL string literal: "12'3" gives URI LIKE
     * '%12''3%'. A null or blank phone returns null rather than an empty set.
     */
    public Set<Long> getMessageConversationByPhone(String phone) {
        Set<Long> ids = null;

        if (null != phone && !phone.trim().equals("")) {
            ids = new HashSet<Long>();
            Cursor cursor = null;
            try {
                String[] colums = {
                        "FK_CONVERSATION"
                };
                cursor = appContext
                        .getContentResolver()
                        .query(RCSTables.TParticipant.CONTENT_URI,
                                colums,
                                "URI"
                                        + " " + "LIKE '%"
                                        + StringUtil.rTrim(phone.replaceAll("'", "''"))
                                        + "%'", null, null);

                cursor.moveToFirst();

                while (!cursor.isAfterLast()) {
                    Long converId = (Long) cursor.getLong(0);
                    ids.add(converId);
                    cursor.moveToNext();
                }

            } catch (Exception ex) {
                LoggerUtil.e("IM", TAG, "getMessageConversationByPhone", ex.toString());
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return ids;
    }

    /**
     * Looks up one participant by row id. Returns null for -1, 0, no match or an error.
     */
    public ParticipantInfo getParticipationById(long pId) {
        ParticipantInfo par = null;
        if (pId != -1l && pId != 0l) {

            Cursor cursor = null;

            try {
                cursor = appContext.getContentResolver().query(
                        RCSTables.TParticipant.CONTENT_URI, null,
                        "_id = " + pId, null, null);

                if (cursor.moveToFirst()) {
                    par = new ParticipantInfo(cursor);
                }

            } catch (Exception ex) {
                LoggerUtil.e("IM", TAG, "getParticipationById", ex.toString());
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }

        return par;
    }

    /**
     * Finds a message by its MESSAGEID column, not by row id as getMessageInfoById does. It
     * attaches the first share record and, for sender ids other than 0 and -1, the sender
     * participant. Returns null for msgid -1 or 0, no match or a query error. With several matches
     * only the first row is used.
     */
    public MessageInfo getMessageInfoByMsgId(long msgid) {
        MessageInfo messageInfo = null;
        if (msgid != -1l && msgid != 0l) {
            Cursor cursor = null;
            try {
                cursor = appContext.getContentResolver().query(
                        RCSTables.TMessage.CONTENT_URI, null,
                        "MESSAGEID=" + msgid, null, null);
                if (cursor.moveToFirst()) {
                    messageInfo = new MessageInfo(cursor);
                    ShareInfo sInfo = getInstance().getWrapperShareInfo(messageInfo);

                    if (null != sInfo) {
                        messageInfo.setShareInfo(sInfo);
                        LoggerUtil.d("IM", TAG, "getMessageInfoByMsgId",
                                "share.getFilePath=" + sInfo.getFilePath());
                    }

                    if (0 != messageInfo.getSenderId() && -1 != messageInfo.getSenderId()) {
                        messageInfo.setSender(getInstance().getParticipationById(
                                messageInfo.getSenderId()));
                    }
                }
            } catch (Exception ex) {
                LoggerUtil.e("IM", TAG, "getMessageInfoByMsgId", ex.toString());
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            if (messageInfo != null) {
                messageInfo.setConversationId(messageInfo.getConversationId());
            }
        }

        return messageInfo;
    }

    /**
     * Same attachments as getMessageInfoByMsgId, but the message is addressed by row id appended
     * to the content URI.
     */
    public MessageInfo getMessageInfoById(long msgid) {
        MessageInfo messageInfo = null;
        if (msgid != -1l && msgid != 0l) {
            Cursor cursor = null;
            try {
                cursor = appContext
                        .getContentResolver()
                        .query(ContentUris.withAppendedId(
                                RCSTables.TMessage.CONTENT_URI, msgid), null, null, null,
                                null);

                if (cursor.moveToFirst()) {
                    messageInfo = new MessageInfo(cursor);

                    ShareInfo sInfo = getInstance().getWrapperShareInfo(messageInfo);
                    if (null != sInfo) {
                        messageInfo.setShareInfo(sInfo);
                        LoggerUtil.e("IM", TAG, "getMessageInfoById",
                                "share.getFilePath=" + sInfo.getFilePath());
                    }

                    if (0 != messageInfo.getSenderId() && -1 != messageInfo.getSenderId()) {
                        messageInfo.setSender(getInstance().getParticipationById(
                                messageInfo.getSenderId()));
                    }

                }
            } catch (Exception ex) {
                LoggerUtil.e("IM", TAG, "getMessageInfoById", ex.toString());
            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }

            if (messageInfo != null) {
                messageInfo.setConversationId(messageInfo.getConversationId());
            }
        }

        return messageInfo;
    }

    /**
     * Returns the _id values of contact rows whose NAME contains contactName, with quotes doubled
     * as in getMessageConversationByPhone. A null contactName throws inside the try, so the error
     * is logged and an empty list is returned.
     */
    public List<Long> searchConversationIdsByName(String contactName) {
        LoggerUtil.d("IM", TAG, "searchConversationIdsByName", "content="
                + contactName);

        Cursor cursor = null;
        List<Long> contactIds = new ArrayList<Long>();
        try {

            String[] colums = {
                    "_id"
            };
            cursor = appContext
                    .getContentResolver()
                    .query(RCSTables.TContact.CONTENT_URI,
                            colums,
                            "NAME LIKE '%"
                                    + StringUtil.rTrim(contactName.replaceAll("'", "''")) + "%'",
                            null,
                            null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                Long converId = cursor.getLong(0);
                // contains() on a list drops repeated ids, but its cost grows with the square of
                // the result size.
                if (!contactIds.contains(converId)) {
                    contactIds.add(converId);
                }
            }
        } catch (Exception ex) {
            LoggerUtil.d("IM", TAG, "searchConversationIdsByName", ex.toString());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return contactIds;
    }

    public int getUnReadableMsgCountExclude(long conversationIdIgnore) {
        // Delegates to the message DAO, where the exclusion rule is implemented.
        return messageDAO.getUnReadableMsgCountExclude(conversationIdIgnore);
    }

    /**
     * Counts the conversation's messages of every type except DRAFT, which is matched by its enum
     * ordinal, so reordering MessageType changes which rows are skipped. Returns 0 for ids -1 and
     * 0, for no rows, or when the query fails.
     */
    public int getMsgCountByConversationId(long conversationIdIgnore) {
        int count = 0;
        Cursor cursor = null;
        if (conversationIdIgnore != -1l && conversationIdIgnore != 0l) {
            try {
                String[] columns = new String[] {
                        "_id"
                };
                cursor = appContext
                        .getContentResolver()
                        .query(RCSTables.TMessage.CONTENT_URI,
                                columns,
                                "FK_CONVERSATION = " + conversationIdIgnore + " and TYPE"
                                        + " NOT IN ("
                                        + MessageType.DRAFT.ordinal() + ")", null,
                                null);

                if (cursor.moveToFirst()) {
                    count = cursor.getCount();
                }
            } catch (Exception e) {
                LoggerUtil.d("IM", TAG, "getMsgCountByConversationId",
                        e.toString());

            } finally {
                if (null != cursor && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return count;
    }

    /**
     * Marks the conversation's unread messages as read by setting HAS_READ to 1 and STATE to 5.
     * Only rows with a non-null SENDER_NAME and HAS_READ = 0 are changed. Errors from the update
     * are not caught here.
     */
    public void setAllMsgReadedByConversationId(long cId) {
        LoggerUtil.d("IM", TAG, "setAllMsgReadedByConversationId",
                "conversationId:" + cId);
        ContentValues values = new ContentValues();
        values.put("STATE", Integer.valueOf(5));
        values.put("HAS_READ", Integer.valueOf(1));
        appContext.getContentResolver().update(
                RCSTables.TMessage.CONTENT_URI,
                values, " FK_CONVERSATION =" + cId + " AND HAS_READ"
                        + " = 0 AND "
                        + "SENDER_NAME"
                        + " IS NOT NULL",
                null);
    }

    /**
     * Non-static inner class holding a contact's row id and name. Each instance is tied to a
     * MessageLogManager, which retrieveContactIDNameList supplies.
     */
    public class ContactIDName {

        private long _id;
        private String contactName;

        public void setId(long id) {
            this._id = id;
        }

        public long getId() {
            return _id;
        }

        public void setName(String name) {
            this.contactName = name;
        }

        public String getName() {
            return contactName;
        }
    };

    /**
     * Non-static holder for a participant's row id, conversation id and URI, filled by
     * retrieveSimpleParticipantObjList.
     */
    public class SimpleParticipantObj {
        private long _id;
        private long conversationId;
        private String uri;

        public void setId(long id) {
            this._id = id;
        }

        public long getId() {
            return _id;
        }

        public void setConversationId(long conversationId) {
            this.conversationId = conversationId;
        }

        public long getConversationId() {
            return conversationId;
        }

        public void setUri(String uri) {
            this.uri = uri;
        }

        public String getUri() {
            return uri;
        }
    };

    /**
     * Reads _id and NAME for every contact row, at positions 0 and 1 to match the projection. On
     * an error it returns the rows read so far.
     */
    public List<ContactIDName> retrieveContactIDNameList() {
        Cursor cursor = null;
        List<ContactIDName> retValue = new ArrayList<ContactIDName>();
        try {
            String[] colums = {
                    "_id", "NAME"
            };
            cursor = appContext.getContentResolver().query(RCSTables.TContact.CONTENT_URI, colums,
                    null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                ContactIDName contact = new ContactIDName();
                contact.setId(cursor.getLong(0));
                contact.setName(cursor.getString(1));
                retValue.add(contact);
            }
        } catch (Exception ex) {
            LoggerUtil.d("IM", TAG, "retrieveContactIDNameList", ex.toString());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return retValue;
    }

    /**
     * Reads _id, FK_CONVERSATION and URI for every participant. The getLong and getString
     * positions follow the projection order, so the two must change together.
     */
    public List<SimpleParticipantObj> retrieveSimpleParticipantObjList() {
        Cursor cursor = null;
        List<SimpleParticipantObj> retValue = new ArrayList<SimpleParticipantObj>();
        try {
            String[] colums = {
                    "_id", "FK_CONVERSATION", "URI"
            };
            cursor = appContext.getContentResolver().query(
                    RCSTables.TParticipant.CONTENT_URI,
                    colums, null, null, null);

            for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                SimpleParticipantObj obj = new SimpleParticipantObj();
                obj.setId(cursor.getLong(0));
                obj.setConversationId(cursor.getLong(1));
                obj.setUri(cursor.getString(2));
                retValue.add(obj);
            }

        } catch (Exception ex) {
            LoggerUtil.d("IM", TAG, "retrieveSimpleParticipantObjList", ex.toString());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return retValue;
    }

    /**
     * Returns a clause suffix such as " IN(4,9)" that callers place after a column name, or null
     * when phoneIDList is null. The listed ids come from a join of participants to phone rows on
     * number, filtered by is_black = 1 when isBl is true and 0 otherwise. Duplicates are kept: two
     * matching participants in conversation 4 give " IN(4,4)". With no matching row the result is
     * " IN()". On an error it is whatever text had been built, possibly empty.
     */
    public static String getWhereClause(boolean isBl, List<Long> phoneIDList) {
        String where = null;
        if (null == phoneIDList) {
            return where;
        }

        where = "";
        Cursor cursor = null;
        try {
            SQLiteDatabase db = RCSProvider.getSQLiteOpenHelper().getWritableDatabase();

            if (phoneIDList != null && !phoneIDList.isEmpty()) {
                StringBuilder place_holder = new StringBuilder();
                // at most 500 ids are bound
                int count_all = phoneIDList.size() < 500 ? phoneIDList.size() : 500;
                // At most the first 500 ids are used. For a list of 3 the array has length 3 and
                // the placeholder text becomes "?,?,?".
                String[] values = new String[count_all];
                for (int position = 0; position < count_all && position < 500; position++) {
                    if (place_holder.length() > 0) {
                        place_holder.append(",");
                    }
                    place_holder.append("?");

                    values[position] = phoneIDList.get(position).toString();
                }

                if (isBl) {
                    String sql = "SELECT participant.fk_conversation conversationId"
                            + " FROM t_participant participant"
                            + " JOIN t_phone phone ON participant.number = phone.number"
                            + " WHERE phone.is_black = 1 AND "
                            + "conversationId IN (?) ";
                    // The single ? in the template is replaced by the placeholder text, for
                    // example "conversationId IN (?,?,?)". The number of ? marks then equals
                    // values.length, and each id is bound as a parameter rather than concatenated.
                    sql = sql.replaceAll("\\?", place_holder.toString());
                    cursor = db.rawQuery(sql, values);
                }

                if (!isBl) {
                    String sql = "SELECT participant.fk_conversation conversationId"
                            + " FROM t_participant participant"
                            + " JOIN t_phone phone ON participant.number = phone.number"
                            + " WHERE phone.is_black = 0 AND "
                            + "conversationId IN (?) ";
                    sql = sql.replaceAll("\\?", place_holder.toString());
                    cursor = db.rawQuery(sql, values);
                }

            } else {

                // This branch handles an empty list: nothing is bound, and every positive
                // conversation id with a matching participant is selected.
                if (isBl) {
                    String sql = "SELECT participant.fk_conversation conversationId"
                            + " FROM t_participant participant"
                            + " JOIN t_phone phone ON participant.number = phone.number"
                            + " WHERE phone.is_black = 1 AND "
                            + "conversationId > 0 ";
                    cursor = db.rawQuery(sql, null);
                }

                if (!isBl) {
                    String sql = "SELECT participant.fk_conversation conversationId"
                            + " FROM t_participant participant"
                            + " JOIN t_phone phone ON participant.number = phone.number"
                            + " WHERE phone.is_black = 0 AND "
                            + "conversationId > 0 ";
                    cursor = db.rawQuery(sql, null);
                }

            }

            where += " IN(";
            StringBuffer cIds = new StringBuffer();

            // Exactly one of the two branches above set the cursor, because isBl is either true or
            // false.
            while (cursor.moveToNext()) {
                if (cIds.length() > 0) {
                    cIds.append(",");
                }
                cIds.append(cursor.getLong(0));
            }

            where += cIds.toString() + ")";

        } catch (Exception ex) {
            LoggerUtil.e("IM", TAG, "getWhereClause", ex.toString());
        } finally {
            if (null != cursor) {
                cursor.close();
            }

        }

        return where;
    }

    /**
     * Counts messages in the conversation whose TYPE is one of eight types and whose SENDER_NAME
     * is not null. The eight ? marks in TYPE in (...) take the first eight arguments and the ninth
     * ? takes the conversation id. Adding a type therefore means adding both a ? and an argument
     * before the id. Types are stored as enum ordinals, so their order in MessageType matters.
     * Returns 0 on error.
     */
    public long getImFtRecordCount(long conversationId) {
        LoggerUtil.d("IM", TAG, "getImFtRecordCount", "conversationId="
                + conversationId);
        long count = 0;
        final String[] projection = new String[] {
                "_id"
        };
        final String selection = "TYPE in (?,?,?,?,?,?,?,?) and SENDER_NAME"
                + " is not null and FK_CONVERSATION=?";

        final String[] selectionArgs = new String[] {
                String.valueOf(MessageType.IM.ordinal()),
                String.valueOf(MessageType.DeliveryIM.ordinal()),
                String.valueOf(MessageType.Share.ordinal()),
                String.valueOf(MessageType.ImageShare.ordinal()),
                String.valueOf(MessageType.PUSH_TO_TALK.ordinal()),
                String.valueOf(MessageType.GEOGRAPHY.ordinal()),
                String.valueOf(MessageType.GEOGRAPHY_SHARE.ordinal()),
                String.valueOf(MessageType.NOTICE.ordinal()),
                String.valueOf(conversationId)
        };

        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver()
                    .query(RCSTables.TMessage.CONTENT_URI, projection,
                            selection,
                            selectionArgs,
                            null);

            // Only the row count is used; the _id projection keeps each row small.
            count = cursor.getCount();
        } catch (Exception e) {
            LoggerUtil.e("IM", TAG, "getImFtRecordCount", e.toString());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        LoggerUtil.d("IM", TAG, "getImFtRecordCount", "ret count=" + count);
        return count;
    }

    /**
     * Returns the CONTENT of the first DRAFT-type message stored for the conversation, or null if
     * there is none or the query fails. This stored draft is separate from the in-memory drafts
     * keyed by URI below.
     */
    public String getDraft(long conversationId) {
        String draft = null;

        final String selection = "TYPE=? and FK_CONVERSATION=?";

        final String[] selectionArgs = new String[] {
                String.valueOf(MessageType.DRAFT.ordinal()),
                String.valueOf(conversationId)
        };

        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver()
                    .query(RCSTables.TMessage.CONTENT_URI,
                            new String[] {
                                "CONTENT"
                            },
                            selection,
                            selectionArgs,
                            null);
            if (cursor.moveToFirst()) {
                draft = cursor.getString(cursor.getColumnIndex("CONTENT"));
            }
        } catch (Exception e) {
            LoggerUtil.e("IM", TAG, "getDraft", e.toString());
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return draft;
    }

    /**
     * Deletes every DRAFT-type message of the conversation using bound arguments. Errors are not
     * caught.
     */
    public void removeDraft(long cId) {
        final String where = "TYPE=? and FK_CONVERSATION=?";

        final String[] selectionArgs = new String[] {
                String.valueOf(MessageType.DRAFT.ordinal()),
                String.valueOf(cId)
        };

        appContext.getContentResolver().delete(
                RCSTables.TMessage.CONTENT_URI, where, selectionArgs);
    }

    /**
     * Counts BuddyFound messages across all conversations. Returns 0 when there are none or the
     * query fails.
     */
    public int getMessageCountByType() {
        int messageCount = 0;
        Cursor cursor = null;
        try {
            cursor = appContext.getContentResolver().query(RCSTables.TMessage.CONTENT_URI, null,
                    "TYPE=" + MessageType.BuddyFound.ordinal(), null, null);
            if (cursor != null) {
                messageCount = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return messageCount;
    }

    /**
     * Deletes every conversation whose TYPE equals the quoted text of
     * MessageSessionType.BuddyFound, then broadcasts the guide-bar refresh. Conversation types are
     * matched as text here, while message types in this class are matched by ordinal.
     */
    public void deleteConversationByType() {
        try {
            appContext.getContentResolver().delete(
                    RCSTables.TConversation.CONTENT_URI,
                    "TYPE"
                            + "=" + "'" + MessageSessionType.BuddyFound
                            + "'", null);
            // 重新设置消息数量
            Intent intent = new Intent();
            intent.setAction("com.chinamobile.cmi.jego.refresh_guideBar");
            RCSApplication.getInstance().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes the messages matching a where clause built by the caller. Once no BuddyFound message
     * remains in any conversation, it also deletes the BuddyFound conversations. The count is
     * taken after the delete, so the rows just removed are not counted.
     */
    private void deleteMessage(String where) {
        LoggerUtil.d("IM", TAG, "deleteMessage", where);
        try {
            appContext.getContentResolver().delete(
                    RCSTables.TMessage.CONTENT_URI, where, null);
            int messageCountByType = getMessageCountByType();
            if (messageCountByType == 0) {
                LoggerUtil.d("IM", TAG, "deleteConversationByType", null);
                deleteConversationByType();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds "CONTACTID IN (...)" by hand, with the loop running one step past the last index to
     * close the bracket. For [4, 7]: i=0 appends "4,", i=1 is the last element and appends "7",
     * i=2 appends ")". The result is "CONTACTID IN (4,7)". An empty list gives "CONTACTID IN ()".
     */
    public void deleteMessageByContactId(ArrayList<Long> contactID) {
        StringBuilder bBuilder = new StringBuilder("CONTACTID").append(" IN (");
        if (contactID != null) {
            int size = contactID.size();
            for (int i = 0; i <= size; i++) {
                if (i == size) {
                    bBuilder.append(")");
                } else if (size - i == 1) {
                    bBuilder.append(contactID.get(i));
                } else {
                    bBuilder.append(contactID.get(i)).append(",");
                }
            }
        }
        String where = bBuilder.toString();
        deleteMessage(where);
    }

    /**
     * Builds a contact id list as above, plus a quoted number list, and deletes messages matching
     * both, joined with AND. Each number has its single quotes doubled and is wrapped in quotes,
     * so ["12'3", "45"] becomes PHONENUMBER IN ('12''3','45').
     */
    public void deleteMessageByContactIdAndNumber(long[] contactID, List<String> numberList) {
        StringBuilder bBuilder = new StringBuilder("CONTACTID").append(" IN (");
        if (contactID != null) {
            int size = contactID.length;
            for (int i = 0; i <= size; i++) {
                if (i == size) {
                    bBuilder.append(")");
                } else if (size - i == 1) {
                    bBuilder.append(contactID[i]);
                } else {
                    bBuilder.append(contactID[i]).append(",");
                }
            }
        }
        StringBuilder numberBuilder = new StringBuilder("PHONENUMBER").append(" IN (");
        if (numberList != null) {
            int size = numberList.size();
            for (int i = 0; i <= size; i++) {
                if (i == size) {
                    numberBuilder.append(")");
                } else if (size - i == 1) {
                    numberBuilder.append("'" + String.valueOf(numberList.get(i)).replace("'", "''") + "'");
                } else {
                    numberBuilder.append("'" + String.valueOf(numberList.get(i)).replace("'", "''") + "'").append(",");
                }
            }
        }
        String where = bBuilder.toString().concat(" AND ").concat(numberBuilder.toString());
        deleteMessage(where);
    }

    /**
     * Deletes every BuddyFound message by ordinal, then always removes the BuddyFound
     * conversations and sends their refresh broadcast. Errors are printed.
     */
    public void deleteAllMessageByType() {
        try {
            LoggerUtil.d("IM", TAG, "deleteAllMessageByType", null);
            appContext.getContentResolver().delete(
                    RCSTables.TMessage.CONTENT_URI,
                    "TYPE"
                            + "=" + MessageType.BuddyFound.ordinal(), null);
            deleteConversationByType();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Raw SQL inner-joins the conversation's BuddyFound messages with their contacts, so a message
     * without a matching contact row is left out. The type and the conversation id fill the two ?
     * marks, in that order. Each row is copied column by column into a new MessageInfo, with
     * DATE_TIME read as milliseconds into a Date. The list is empty on no match or on an error.
     */
    public List<MessageInfo> getMessageInfosByConversationIdAndType(long conversationId) {
        Cursor cursor = null;
        List<MessageInfo> infos = new ArrayList<MessageInfo>();
        try {
            String id = String.valueOf(conversationId);
            String type = String.valueOf(MessageType.BuddyFound.ordinal());
            SQLiteDatabase db = RCSProvider.getSQLiteOpenHelper().getWritableDatabase();
            cursor = db.rawQuery(
                    "SELECT contact.name, message._id, message.fk_conversation, message.type, message.phonenumber, message.contactid, message.phoneid,message.has_read,message.date_time from t_message message inner join t_contact contact on message.contactid = contact._id and type = ? and fk_conversation = ?",
                    new String[] {
                            type, id
                    });
            if (cursor != null) {
                // On an empty cursor, moveToFirst leaves isAfterLast true, so no row is read.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    MessageInfo info = new MessageInfo();
                    info.setId(cursor.getLong(cursor.getColumnIndex("_id")));
                    info.setContactName(cursor.getString(cursor
                            .getColumnIndex("NAME")));
                    info.setPhoneNumber(cursor.getString(cursor
                            .getColumnIndex("PHONENUMBER")));
                    info.setPhoneId(cursor.getInt(cursor
                            .getColumnIndex("PHONEID")));
                    info.setContactId(cursor.getInt(cursor
                            .getColumnIndex("CONTACTID")));
                    info.setHasRead(cursor.getInt(cursor
                            .getColumnIndex("HAS_READ")) == 1 ? true : false);
                    info.setConversationId(cursor.getInt(cursor
                            .getColumnIndex("FK_CONVERSATION")));
                    info.setType(MessageType.int2enum(cursor.getInt(cursor
                            .getColumnIndex("TYPE"))));
                    info.setDateTime(new Date(cursor.getLong(cursor
                            .getColumnIndex("DATE_TIME"))));
                    infos.add(info);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (null != cursor && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return infos;
    }

    /**
     * Saves the participant through the participant DAO. A failure is printed and logged, not
     * thrown.
     */
    public void updateParticipant(ParticipantInfo participant) {
        try {
            participantDAO.modify(participant);
        } catch (RCSException e) {
            e.printStackTrace();
            LoggerUtil.d("IM", TAG, "updateParticipant", e.getMessage());
        }
    }

    /**
     * 添加uri对应的草稿
     * 
     * @param draft
     */
    public void putDraft(String uri, String draft) {
        // Keeps the draft in memory only, replacing any earlier draft for the same URI. It is gone
        // when the process ends and is never written to the message table.
        draftAccordingToUri.put(uri, draft);
    }

    /**
     * 获取uri对应的草稿
     * 
     * @param uri
     */
    public String getDraft(String uri) {
        // Returns null both when the URI has no entry and when a null draft was stored for it.
        if (draftAccordingToUri.containsKey(uri)) {
            return draftAccordingToUri.get(uri);
        } else {
            return null;
        }
    }

    /**
     * 移除uri对应的草稿
     * 
     * @param uri
     */
    public void removeDraft(String uri) {
        // Removing a URI that has no entry does nothing.
        draftAccordingToUri.remove(uri);
    }

}
