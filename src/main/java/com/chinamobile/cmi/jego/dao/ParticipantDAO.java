/*
 * Reads, finds, inserts, updates and removes participant rows through the application's content
 * resolver. Ids of -1 and 0 are treated as unset: lookups return null, modify throws and remove
 * does nothing. The find method matches a stored participant by phone number within one
 * conversation and, through modify, rewrites its stored URI to the form the caller gave.
 */
package com.chinamobile.cmi.jego.dao;

import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.URIHelper;

/*
 * ParticipantDAO implements data access object pattern for Participant entity
 */
public class ParticipantDAO {

    // Log tag
    private static final String TAG = "ParticipantDAO";

    // get Participant by id
    public ParticipantInfo getParticipantById(long id) {
        ParticipantInfo parInfo = null;
        // An unset id skips the query and returns null.
        if (id != -1L && id != 0L) {
            Cursor cursor = null;
            try {
                cursor = RCSApplication
                        .getInstance()
                        .getContentResolver()
                        .query(RCSTables.TParticipant.CONTENT_URI, null,
                                "_id = " + id, null, null);
                if (cursor.moveToFirst()) {
                    parInfo = new ParticipantInfo(cursor);
                }
            } catch (Exception e) {
                // A failed query is printed and gives null.
                e.printStackTrace();
            }finally{
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
        return parInfo;
    }

    /**
     * Finds a participant of the conversation whose URI number equals or ends with the given one. If
     * its stored URI differs from the given one, the stored URI is rewritten to the given form. A
     * null uri returns null.
     */
    public ParticipantInfo find(long conversationId, String uri) {
        LoggerUtil.d("IM", TAG, "find", "conversationId=" + conversationId + ",uri=" + uri);
        if (uri == null)
            return null;
        ParticipantInfo participant = null;
        Cursor cursor = null;
        // The number is used as a LIKE substring to narrow the rows; each row's number must then
        // equal it or, from 6 digits on, end with it (as ParticipantInfo.equals).
        String phoneNumber = URIHelper.parseUriPhoneNumber(uri);
        try {
            cursor = RCSApplication
                    .getInstance()
                    .getContentResolver()
                    .query(RCSTables.TParticipant.CONTENT_URI,
                            null,
                            "FK_CONVERSATION = " + conversationId + " AND URI LIKE ?",
                            new String[]{"%" + phoneNumber + "%"}, null);
            // Rows are checked in cursor order and the first one that passes wins.
            if (cursor.moveToFirst()) {
                do {
                    ParticipantInfo candidate = new ParticipantInfo(cursor);
                    String number = URIHelper.parseUriPhoneNumber(candidate.getURI());
                    // Numbers under six digits must match exactly: 12345 does not match 912345,
                    // while 138000 matches 13800138000.
                    if (number.equals(phoneNumber)
                            || (phoneNumber.length() >= 6 && number.endsWith(phoneNumber))) {
                        participant = candidate;
                        break;
                    }
                } while (cursor.moveToNext());
            }
            // The stored URI is replaced with the caller's form, and the row is updated to match.
            if (participant != null && !uri.equals(participant.getURI())) {
                LoggerUtil.d("IM", TAG, "find", "need update oldURI:" + participant.getURI());
                participant.setURI(uri);
                modify(participant);
            }
        } catch (Exception exception) {
            // Failures, including those from modify, are logged and the participant is returned as
            // it stands, possibly null.
            exception.printStackTrace();
            LoggerUtil.d("IM", TAG, "find", exception.toString());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return participant;
    }

    // Update participant in storage
    public ParticipantInfo modify(ParticipantInfo object) throws RCSException {
        LoggerUtil.d("IM", TAG, "modify", "object=" + object);
        // Both the conversation id and the row id must be set before an update is sent.
        if (object.getConversationId() == -1L || object.getConversationId() == 0L)
            throw new IllegalArgumentException("Null conversation ");
        if (object.getId() == -1L || object.getId() == 0L)
            throw new IllegalArgumentException("Invalid object, id not initial ");
        RCSApplication
                .getInstance()
                .getContentResolver()
                .update(RCSTables.TParticipant.CONTENT_URI, object.toContentValues(),
                        "_id = " + object.getId(), null);
        return object;
    }

    // Remove participant from storage
    public void remove(ParticipantInfo object) {
        // A participant that was never stored, or has an unset id, is ignored without error.
        if (object.getId() == -1L || object.getId() == 0L)
            return;
        RCSApplication
                .getInstance()
                .getApplicationContext()
                .getContentResolver()
                .delete(RCSTables.TParticipant.CONTENT_URI,
                        "_id=" + object.getId(), null);
    }

    // Save a new participant.
    public ParticipantInfo add(ParticipantInfo participantInfo) {
        Uri uri = RCSApplication.getInstance().getContentResolver()
                .insert(RCSTables.TParticipant.CONTENT_URI, participantInfo.toContentValues());
        // The row id comes from the last segment of the inserted row's URI and is set on the
        // passed object, which is returned.
        long id = ContentUris.parseId(uri);
        participantInfo.setId(id);
        return participantInfo;
    }

}
