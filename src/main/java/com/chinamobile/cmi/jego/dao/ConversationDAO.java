/*
 * Looks up, updates and deletes conversation rows and their participant rows through the
 * application's content resolver. checkConversationExist gathers candidate conversations from the
 * participant table. It matches numbers of six or more digits by trailing digits and shorter or
 * unparsable ones by exact URI, and it loads each candidate once through MessageLogManager. It
 * then keeps only those whose session type and full participant set equal the request. The other
 * methods each send a single update, delete or query keyed by conversation id.
 */
package com.chinamobile.cmi.jego.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.bean.message.ParticipantStatus;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.URIHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConversationDAO {
    // Log tag
    private static final String TAG = "ConversationDAO";

    /**
     * Returns every stored conversation of the given session type whose participants are exactly
     * the given ones. A null or empty list gives an empty result, and any exception is logged and
     * returns the list as built so far.
     */
    public List<MessageConversationInfo> checkConversationExist(
            List<ParticipantInfo> participants, MessageSessionType sessiontype) {
        LoggerUtil.d("IM", TAG, "checkConversationExist", "participants=" + participants
                + ",sessiontype=" + sessiontype);
        List<MessageConversationInfo> conversations = new ArrayList<MessageConversationInfo>();

        if (participants == null || participants.size() == 0)
            return conversations;
        try {
            // Keyed by conversation id, so a conversation reached through several participant rows
            // is loaded and checked only once.
            Map<Long, MessageConversationInfo> conversationmap = new HashMap<Long, MessageConversationInfo>();
            // Collects one "?," placeholder per participant that must match by exact URI; uriArgs
            // holds the matching values in the same order.
            StringBuffer uris = new StringBuffer();
            List<String> uriArgs = new ArrayList<String>();
            Cursor cursor = null;
            uris.append("(");
            for (ParticipantInfo participant : participants) {
                String suburi = URIHelper.parseUriPhoneNumber(participant.getURI());
                // Numbers that are null or shorter than six digits cannot take the suffix route,
                // so their whole URI goes into the IN list instead.
                if (suburi == null || suburi.length() < 6) {
                    uris.append("?,");
                    uriArgs.add(String.valueOf(participant.getURI()));
                }
                // 根据地址的后6位查询，是否有合适的记录。
                else {

                    // The LIKE on the last six digits only narrows the rows; for number
                    // 13800138000 the pattern is %138000%, and each row is checked properly below.
                    cursor = RCSApplication
                            .getInstance()
                            .getContentResolver()
                            .query(RCSTables.TParticipant.CONTENT_URI, null,
                                    "URI LIKE ?",
                                    new String[]{"%" + suburi.substring(suburi.length() - 6) + "%"},
                                    null);
                    if (cursor != null) {
                        cursor.moveToFirst();
                        while (!cursor.isAfterLast()) {
                            int index = cursor.getColumnIndex("URI");
                            String tempuri = cursor.getString(index);
                            boolean flag;
                            String numbertemp = URIHelper.parseUriPhoneNumber(tempuri);
                            // 判断两个号码的末N位是否一致，N至少为6
                            if (numbertemp != null
                                    && numbertemp.length() >= 6
                                    && numbertemp.length() <= suburi.length())
                                flag = suburi.regionMatches(suburi.length() - numbertemp.length(),
                                        numbertemp, 0, numbertemp.length());
                            else if (numbertemp != null && numbertemp.length() >= 6
                                    && suburi.length() <= numbertemp.length())
                                flag = numbertemp.regionMatches(numbertemp.length()
                                        - suburi.length(), suburi, 0, suburi.length());
                            else
                                flag = false;
                            if (flag) {
                                index = cursor.getColumnIndex("FK_CONVERSATION");
                                // The conversation id is read as an int and widened to long for
                                // the map key.
                                int conversatonid = cursor.getInt(index);
                                MessageConversationInfo conversation = conversationmap
                                        .get((long) conversatonid);
                                if (conversation == null) {
                                    conversation = MessageLogManager.getInstance()
                                            .getMessageConversationsById(conversatonid);
                                    // A failed lookup is not cached, so a later row with the same
                                    // id queries again.
                                    if (conversation != null) {
                                        conversationmap.put((long) conversatonid, conversation);
                                    }
                                }
                            }
                            cursor.moveToNext();
                        }
                        cursor.close();
                    }
                }
            }
            LoggerUtil.d("IM", TAG, "checkConversationExist", "Participants selection args: " + uriArgs);
            int size = 0;
            // Runs only when some participant needed an exact match; the trailing comma is dropped
            // so "(?,?," becomes "(?,?)".
            if (uris.length() > 1) {
                uris.deleteCharAt(uris.lastIndexOf(","));
                uris.append(")");

                cursor = RCSApplication
                        .getInstance()
                        .getContentResolver()
                        .query(RCSTables.TParticipant.CONTENT_URI, null,
                                " URI IN" + uris, uriArgs.toArray(new String[0]), null);
                if (cursor != null) {
                    size = cursor.getCount();
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                        int index = cursor.getColumnIndex("FK_CONVERSATION");
                        int conversatonid = cursor.getInt(index);
                        MessageConversationInfo conversation = conversationmap.get((long) conversatonid);
                        if (conversation == null) {
                            conversation = MessageLogManager.getInstance()
                                    .getMessageConversationsById(conversatonid);
                            if (conversation != null) {
                                conversationmap.put((long) conversatonid, conversation);
                            }
                        }
                        cursor.moveToNext();
                    }
                    cursor.close();
                }
                // When exact-match participants were requested but no row matched any of them, the
                // result is empty regardless of the suffix matches.
                if (size <= 0)
                    return conversations;
            }
            long id;
            for (Iterator<Long> keys = conversationmap.keySet().iterator(); keys.hasNext();) {
                id = keys.next().longValue();
                MessageConversationInfo conversation = conversationmap.get(id);
                List<ParticipantInfo> tempParticipants = conversation.getParticipants();
                // A candidate is kept only with the same participant count, the same session type
                // and containsAll in both directions, which compares through
                // ParticipantInfo.equals.
                if (participants.size() == tempParticipants.size()
                        && sessiontype == conversation.getType()) {
                    if (tempParticipants.containsAll(participants)
                            && participants.containsAll(tempParticipants)) {
                        LoggerUtil.d("IM", TAG, "checkConversationExist",
                                "Conversation find in databases: id=" + id);
                        conversations.add(conversation);
                    }
                }
            }
        } catch (Exception e) {
            // Failures are logged at debug level only, and the caller sees the list filled up to
            // that point.
            LoggerUtil.d("IM", TAG, "checkConversationExist", e.getMessage());
        }
        return conversations;
    }

    /**
     * Writes all of the conversation's content values over the row with its id and returns the
     * same object.
     */
    public MessageConversationInfo modify(MessageConversationInfo conversation) {
        RCSApplication
                .getInstance()
                .getContentResolver()
                .update(RCSTables.TConversation.CONTENT_URI, conversation.toContentValues(),
                        "_id=" + conversation.getId(), null);
        return conversation;
    }

    /**
     * Deletes the conversation row by id; participant rows are not touched here.
     */
    public void delete(MessageConversationInfo conversation) {
        RCSApplication
                .getInstance()
                .getContentResolver()
                .delete(RCSTables.TConversation.CONTENT_URI,
                        "_id=" + conversation.getId(), null);
    }

    /**
     * Marks the conversation's participants Offline, but only those currently Online; rows with
     * other statuses stay as they are.
     */
    public void updateSessionParticipantsState(long conversationId) {

        ContentValues values = new ContentValues();
        values.put("STATUS", ParticipantStatus.Offline.toString());
        RCSApplication
                .getInstance()
                .getContentResolver()
                .update(
                        RCSTables.TParticipant.CONTENT_URI,
                        values,
                        "FK_CONVERSATION = " + conversationId + " and STATUS = '"
                                + ParticipantStatus.Online.toString() + "'", null);

    }

    // Is session exists in storage
    public boolean checkExist(MessageConversationInfo conversation) {
        Cursor cursor = null;
        try {
            // Only the id column is needed, since the answer depends on whether any row exists.
            String[] project = {
                "_id"
            };
            cursor = RCSApplication
                    .getInstance()
                    .getContentResolver()
                    .query(RCSTables.TConversation.CONTENT_URI, project,
                            "_id=" + conversation.getId(), null, null);
            if (cursor.moveToFirst()) {
                return true;
            }
        } catch (Exception e) {
            // A failed query is logged and reported as not existing.
            LoggerUtil.e("IM", TAG, "checkExist", e.getMessage());
        }finally{
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return false;
    }

}
