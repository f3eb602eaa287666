package com.chinamobile.cmi.jego.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.SmsManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.app.message.SessionCacheOne2One;
import com.chinamobile.cmi.jego.receiver.SmsSentStateReceiver;
import com.chinamobile.cmi.jego.ui.activity.BuddyFoundListActivity;
import com.chinamobile.cmi.jego.ui.activity.CallActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactDetailActivity;
import com.chinamobile.cmi.jego.ui.activity.MessageActivity;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.util.NewFaceUtil;
import com.zenrimex.lemon.mtc.MtcDm;
import com.zenrimex.lemon.shadow.MtcPeer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Chatting with a peer and the service side of incoming messages. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private static final String FRIEND_NUMBER = "+85290000002";
    private static final String FRIEND = "sip:" + FRIEND_NUMBER + "@" + Host.DOMAIN;

    private final Application app = Host.fresh();

    @After
    public void close() {
        Host.stop();
    }

    private static void type(Activity screen, String text) {
        ((EditText) screen.findViewById(R.id.im_msg)).setText(text);
        screen.findViewById(R.id.im_msg_send).performClick();
    }

    /** Login through RCSService, then a peer's page message lands in the provider, the notification and the chat. */
    @Test
    public void loginThenIncomingMessageEndToEnd() throws Exception {
        Chat.login();
        assertTrue(ConfigurationManager.isHasLogined());
        RCSApplication.setInRCS(false); // no screen of the app is in front
        MtcPeer.pageMessage(Chat.PEER, "hello there");
        Host.idle(500);

        assertEquals("1", Chat.message("hello there", "FK_CONVERSATION"));
        Notification note = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(8888);
        assertEquals(app.getString(R.string.unread_msg_count, 1), note.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(Host.text(Chat.open(1)).contains("hello there"));
    }

    /** Page mode: a sent text is stored as sent, the peer's typing shows, its reports mark it delivered and read. */
    @Test
    public void pageModeSendTypingAndReports() throws Exception {
        Chat.login();
        long incoming = MtcPeer.pageMessage(Chat.PEER, "hello there");
        Host.idle(300);
        Activity screen = Chat.open(1);

        type(screen, "hi back");
        Host.idle(300);
        assertEquals("2", Chat.message("hi back", "STATE"));
        assertEquals("", ((EditText) screen.findViewById(R.id.im_msg)).getText().toString());

        MtcPeer.raise("imCbPMsgRecvComposingStat", incoming, true);
        Host.idle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.isTyping).getVisibility());

        String id = Chat.message("hi back", "GLOBALMESSAGEID");
        assertTrue(MtcPeer.delivered(id));
        Host.idle(100);
        assertEquals("4", Chat.message("hi back", "STATE"));
        assertTrue(MtcPeer.displayed(id));
        Host.idle(100);
        assertEquals("5", Chat.message("hi back", "STATE"));
    }

    /** Session mode: the first message opens the session (estabM), the next goes on it; the peer's chat lands. */
    @Test
    public void sessionModeOpensThenReusesTheSession() throws Exception {
        Chat.login();
        MtcPeer.raise("dmCbParmChanged", MtcDm.IM_MODETYPE, "1");
        MtcPeer.pageMessage(Chat.PEER, "hello there");
        Host.idle(300);
        Activity screen = Chat.open(1);

        type(screen, "one");
        Host.idle(300);
        assertEquals("2", Chat.message("one", "STATE"));
        assertNotNull(SessionCacheOne2One.getInstance().getConnectedSession(Chat.PEER_NUMBER));
        type(screen, "two");
        Host.idle(300);
        assertEquals("2", Chat.message("two", "STATE"));
        assertEquals(Chat.message("one", "SESSIONID"), Chat.message("two", "SESSIONID"));

        MtcPeer.sessionMessage(Chat.PEER, "in the session");
        Host.idle(300);
        assertTrue(Host.text(screen).contains("in the session"));
        assertEquals(1, Chat.count("CONTENT=?", "in the session"));
    }

    /** The face grid offers the 29 pinned face drawables; a face goes into the text drawn as its picture. */
    @Test
    public void emoticonFromTheFaceGrid() throws Exception {
        Activity screen = Chat.chatWithPeer();

        screen.findViewById(R.id.im_face).performClick();
        GridView faces = screen.findViewById(R.id.grid_view_face);
        assertEquals(View.VISIBLE, faces.getVisibility());
        assertEquals(29, faces.getAdapter().getCount());
        for (int i = 0; i < 29; i++) {
            assertEquals(2130837915L + i, faces.getAdapter().getItemId(i));
            assertTrue(screen.getResources().getResourceEntryName(2130837915 + i).startsWith("def_face_"));
        }

        faces.performItemClick(null, 23, faces.getAdapter().getItemId(23));
        Spanned text = ((EditText) screen.findViewById(R.id.im_msg)).getText();
        assertEquals(NewFaceUtil.mFaceSymbol[23], text.toString());
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertEquals(View.GONE, faces.getVisibility());
    }

    /** SMS fallback: the first tap shows the SMS tip, the next switches to SMS with the fee prompt; the SMS goes out. */
    @Test
    public void smsFallbackWithItsPrompts() throws Exception {
        Activity screen = smsChat();
        screen.findViewById(R.id.iv_is_paied).performClick();
        Host.idle(500);
        View tip = screen.findViewById(R.id.im_sms_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        tip.performClick();
        Host.idle(500);
        assertEquals(View.GONE, tip.getVisibility());
        screen.findViewById(R.id.iv_is_paied).performClick();
        PopupWindow fee = shadowOf(app).getLatestPopupWindow();
        assertTrue(fee.isShowing());
        assertEquals(screen.getString(R.string.im_need_paid), ((TextView) fee.getContentView()).getText().toString());
        EditText input = screen.findViewById(R.id.im_msg);
        assertEquals(screen.getString(R.string.sms_mode), input.getHint().toString());

        type(screen, "by sms");
        Host.idle(300);
        assertEquals("2", Chat.message("by sms", "TYPE"));
        assertEquals("2", Chat.message("by sms", "STATE"));
    }

    /** SMS text is cut to three parts with a notice, and more than one part asks before it goes. */
    @Test
    public void smsTextLimitedToThreePartsAndWarnedAbout() throws Exception {
        Activity screen = smsChat();
        toSms(screen);
        EditText input = screen.findViewById(R.id.im_msg);
        input.setText("x".repeat(460));
        assertEquals(459, input.getText().length());
        assertEquals(screen.getString(R.string.im_ip_sms_over_limit), Host.toast());

        screen.findViewById(R.id.im_msg_send).performClick();
        assertEquals(0, Chat.count("TYPE=2"));
        RCSAlertDialog warning = (RCSAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) warning.findViewById(R.id.prompt_text)).getText().toString().contains("3"));
        warning.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle(300);
        assertEquals(1, Chat.count("TYPE=2 AND FK_SENDER=-1"));
    }

    /** A long Chinese IP SMS is cut into parts that join back into the same text. */
    @Test
    public void longChineseIpSmsPartsJoinBackWhole() throws Exception {
        Chat.login();
        String text = "\u4f60\u597d".repeat(30); // 60 characters, 180 bytes in UTF-8
        List<String> parts = MessageManager.getInstance().splitIPSMS(text, new ArrayList<String>());
        assertEquals(2, parts.size());
        assertEquals(text, MessageManager.getInstance().integrateIPSMS(parts));
    }

    /** A message delivered twice is stored once; the typing notice goes away when the peer stays silent. */
    @Test
    public void repeatedDeliveryAndSilentTyping() throws Exception {
        Chat.login();
        long incoming = MtcPeer.pageMessage(Chat.PEER, "only once");
        Host.idle(300);
        MtcPeer.raise("imCbPMsgRecvMsg", incoming);
        Host.idle(300);
        assertEquals(1, Chat.count("CONTENT=?", "only once"));

        Activity screen = Chat.open(1);
        MtcPeer.raise("imCbPMsgRecvComposingStat", incoming, true);
        Host.idle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.isTyping).getVisibility());
        Host.idle(70000);
        assertEquals(View.GONE, screen.findViewById(R.id.isTyping).getVisibility());
    }

    /** SMS result per part: a failed part fails the SMS and offers to resend it, which sends it again. */
    @Test
    public void smsSentStateThenResend() throws Exception {
        Activity screen = smsChat();
        toSms(screen);
        type(screen, "by sms");
        Host.idle(300);
        long id = Long.parseLong(Chat.message("by sms", "_id"));

        smsPartSent(id, 2, Activity.RESULT_OK);
        assertEquals("2", Chat.message("by sms", "STATE"));
        smsPartSent(id, 2, SmsManager.RESULT_ERROR_GENERIC_FAILURE);
        assertEquals("3", Chat.message("by sms", "STATE"));
        Activity resend = Host.next(100);
        assertTrue(Host.text(resend).contains("by sms"));
        resend.findViewById(R.id.im_ok_btn_dialog).performClick();
        assertTrue(resend.isFinishing());
        Host.idle(300);
        assertEquals("2", Chat.message("by sms", "STATE"));
    }

    /** A message the network fails offers Resend, which sends it again; Delete removes a message. */
    @Test
    public void failedMessageResentThenDeleted() throws Exception {
        Activity screen = Chat.chatWithPeer();
        type(screen, "hi back");
        Host.idle(300);
        MtcPeer.raise("imCbPMsgSendFailed", Long.parseLong(Chat.message("hi back", "MESSAGEID")), 408L);
        Host.idle(300);
        assertEquals("3", Chat.message("hi back", "STATE"));

        ListView list = screen.findViewById(R.id.lv_msg_record);
        Chat.row(list, R.id.im_msg_send_text, 0).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.im_msg_dialog_btn_resend), menu.getListView().getAdapter().getItem(2));
        shadowOf(menu).clickOnItem(2);
        Host.idle(300);
        assertEquals("2", Chat.message("hi back", "STATE"));

        Chat.row(list, R.id.im_msg_receive_text, 0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        Host.idle(300);
        assertEquals(null, Chat.message("hello there", "STATE"));
        assertFalse(Host.text(screen).contains("hello there"));
    }

    /** Forward: a long press offers Forward; the friend picked from the list gets the text in a chat of its own. */
    @Test
    public void forwardToAFriend() throws Exception {
        Chat.login();
        MtcPeer.pageMessage(FRIEND, "I am Bob");
        MtcPeer.pageMessage(Chat.PEER, "hello there");
        Host.idle(300);
        Host.contact("Bob", FRIEND_NUMBER, false);
        Activity screen = Chat.open(2);

        Chat.row((ListView) screen.findViewById(R.id.lv_msg_record), R.id.im_msg_receive_text, 0).performLongClick();
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(2);
        Activity pick = Host.next(300);
        assertTrue(Host.text(pick).contains("Bob"));
        ListView friends = pick.findViewById(R.id.im_listview_select);
        friends.performItemClick(friends.getChildAt(0), 0, 0);
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        Activity forwarded = Host.next(300);
        assertTrue(Host.text(forwarded).contains("Bob"));
        assertTrue(Host.text(forwarded).contains("hello there"));
        assertEquals(1, Chat.count("CONTENT=? AND FK_SENDER=-1", "hello there"));
    }

    /** Stranger found: saving a chatting stranger as a contact adds a found-friend row that leads to its details. */
    @Test
    public void strangerFoundListLeadsToTheContact() throws Exception {
        Chat.login();
        MtcPeer.pageMessage(Chat.PEER, "hello there");
        Host.idle(300);
        Host.contact("Bob", Chat.PEER_NUMBER, false);
        Host.idle(300);

        Activity found = Host.start(new Intent(app, BuddyFoundListActivity.class)
                .putExtra("conversation_id", 2L));
        assertTrue(Host.text(found).contains("Bob"));
        Chat.row((ListView) found.findViewById(R.id.buddy_found_list_view), R.id.detail_button, 0).performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
    }

    /** New-message pop-up: with pop-ups on, a message from the background shows its text; Reply opens the chat. */
    @Test
    public void newMessagePopUpOpensTheChat() throws Exception {
        Chat.login();
        ClientManager.getInstance().getProfileManager().getCurrentProfile().setNotifyRemianSets(true);
        RCSApplication.setInRCS(false); // no screen of the app is in front
        MtcPeer.pageMessage(Chat.PEER, "are you there?");
        Activity popUp = Host.next(300);
        assertTrue(Host.text(popUp).contains("are you there?"));

        popUp.findViewById(R.id.im_ok_btn_dialog).performClick();
        Activity reply = Host.next(100);
        assertEquals(MessageActivity.class, reply.getClass());
        assertTrue(Host.text(reply).contains("are you there?"));
    }

    /** A draft stays when the chat is left and comes back when it is opened again. */
    @Test
    public void draftKeptWhenLeavingTheChat() throws Exception {
        Activity screen = Chat.chatWithPeer();
        ((EditText) screen.findViewById(R.id.im_msg)).setText("unsent words");
        screen.findViewById(R.id.im_back_to_history).performClick();
        assertTrue(screen.isFinishing());

        Activity again = Chat.open(1);
        assertEquals("unsent words", ((EditText) again.findViewById(R.id.im_msg)).getText().toString());
    }

    /** Call: the call button offers the ways to call the peer; a free call on mobile data goes on past the fee prompt. */
    @Test
    public void callThePeerFromTheChat() throws Exception {
        Activity screen = Chat.chatWithPeer();
        screen.findViewById(R.id.im_call).performClick();
        AlertDialog ways = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ways.isShowing());
        Cursor item = (Cursor) ways.getListView().getAdapter().getItem(1);
        assertEquals(screen.getString(R.string.free_call), item.getString(2));
        shadowOf(ways).clickOnItem(1);
        Host.press(DialogInterface.BUTTON_NEGATIVE);
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(Chat.PEER_NUMBER, call.getStringExtra("CALL_NUM"));
    }

    /** A chat with an RCS peer where the operator offers SMS (DM SupportSMS, SMS over LTE). */
    private Activity smsChat() throws Exception {
        Chat.login();
        MtcPeer.raise("dmCbParmChanged", MtcDm.DM_COMMON_SUPPORTSMS, "1");
        MtcPeer.raise("dmCbParmChanged", MtcDm.SMS_MODETYPE, "1");
        MtcPeer.pageMessage(Chat.PEER, "hello there");
        Host.idle(300);
        return Chat.open(1);
    }

    /** Switches the chat to SMS: the first tap shows the SMS tip, tapping it away and tapping again switches. */
    private static void toSms(Activity screen) {
        screen.findViewById(R.id.iv_is_paied).performClick();
        screen.findViewById(R.id.im_sms_tip).performClick();
        screen.findViewById(R.id.iv_is_paied).performClick();
    }

    /** The platform's report on one part of an SMS, as SmsSentStateReceiver.getBroadcast's PendingIntent carries it. */
    private void smsPartSent(long id, int parts, int result) throws Exception {
        Intent sent = new Intent(SmsSentStateReceiver.SENT_SMS_ACTION).setPackage(app.getPackageName());
        sent.putExtra("messageInfoId", id).putExtra("child_message_count", parts);
        app.sendOrderedBroadcast(sent, null, null, null, result, null, null);
        Host.idle(100);
    }
}
