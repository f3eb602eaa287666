package com.chinamobile.cmi.jego.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.activity.EntryIMActvity;
import com.chinamobile.cmi.jego.ui.widget.EntryIMAdapterCursor;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.robolectric.RuntimeEnvironment;

/** The messaging jobs' part beside Host: the peer, a conversation opened as its list row does, and what the app stored. */
final class Chat {

    static final String ME = "61234567";
    static final String PEER_NUMBER = "+85291234567";
    static final String PEER = "sip:" + PEER_NUMBER + "@" + Host.DOMAIN;

    private Chat() {
    }

    /** Logs in as the Hong Kong number ME. */
    static void login() {
        Host.login("852", "HK", ME);
    }

    /** Logs in, lets an RCS peer write to us and opens that chat. */
    static Activity chatWithPeer() throws ClassNotFoundException {
        login();
        MtcPeer.pageMessage(PEER, "hello there");
        Host.idle(300);
        return open(1);
    }

    /** Opens the conversation list (the chats tab of the home screen) and taps the conversation's row. */
    static Activity open(long conversationId) throws ClassNotFoundException {
        ListView list = Host.start(new Intent(RuntimeEnvironment.getApplication(), EntryIMActvity.class))
                .findViewById(R.id.im_listview_all);
        Host.idle(300);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i).findViewById(R.id.im_list_relativeLayout);
            if (row != null && ((EntryIMAdapterCursor.ConversationData) row.getTag(R.id.im_list_relativeLayout))
                    .conversationId == conversationId) {
                row.performClick();
                return Host.next(0);
            }
        }
        throw new AssertionError("no conversation " + conversationId + " in the list");
    }

    /** Hands the finished screen's result to the screen that started it for a result with this intent. */
    static void result(Activity caller, Intent request, Activity finished) {
        shadowOf(caller).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** The column of the stored message that carries the named file, or null. */
    static String messageOfShare(String fileName, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                RCSTables.TMessageJoinTShareInfo.CONTENT_URI, new String[] {column}, "FILE_NAME=?",
                new String[] {fileName}, "T_MESSAGE._ID")) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** How many stored messages match the selection. */
    static int count(String selection, String... args) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RCSTables.TMessage.CONTENT_URI,
                null, selection, args, null)) {
            return c.getCount();
        }
    }

    /** The stored message's column, found by its text, or null when there is no such message. */
    static String message(String content, String column) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(RCSTables.TMessage.CONTENT_URI,
                new String[] {column}, "CONTENT=?", new String[] {content}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The row view of the list that the view with the given id belongs to, at the given list position, or null. */
    static View row(ListView list, int id, int index) {
        int seen = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            if (view != null && seen++ == index) {
                return view;
            }
        }
        return null;
    }
}
