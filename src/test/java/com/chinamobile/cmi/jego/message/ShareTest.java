/*
 * Robolectric tests that check how the chat app sends and receives pictures, files, voice clips
 * and locations. Peer traffic is produced through MtcPeer calls, Host.idle lets the queued work
 * run, and the outcome is read back from the TShare content provider, from posted notifications,
 * dialogs and toasts, and from the screens started next. Each test gets a new Application from
 * Host.fresh(), and Host.stop() runs after it. The file and picture helpers write their fixtures
 * into that application's cache directory.
 */
package com.chinamobile.cmi.jego.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.activity.MessageActivity;
import com.chinamobile.cmi.jego.ui.activity.MessageSendProcessor;
import com.chinamobile.cmi.jego.ui.activity.ShareImageDialogActivity;
import com.chinamobile.cmi.jego.ui.activity.StrangerDetailEditActivity;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.google.android.maps.MapView;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

/** Pictures, files, voice clips and locations in a chat and their arrival on the service side. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /**
     * JUnit builds a new instance for each test method, so this initializer runs once per test and
     * no test reuses another test's Application.
     */
    private final Application app = Host.fresh();

    /**
     * Runs after every test, including one whose assertion failed, so the next test does not start
     * while Host is still running.
     */
    @After
    public void close() {
        Host.stop();
    }

    /**
     * Overwrites any cache file with the same name and encodes the text with the platform default
     * charset. The file is returned so that its path can be handed to MtcPeer.
     */
    private File file(String name, String text) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /**
     * Writes a blank 40 by 30 ARGB_8888 bitmap as a PNG. PNG is lossless, so the quality value of
     * 100 has no effect. The try block closes the stream before the file is returned, so the file
     * is complete when a peer sends it.
     */
    private File picture(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Looks the notification up by id in Robolectric's shadow of the NotificationManager. The
     * tests pass either a string resource id or the literal 8888 as the id.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** A file from a peer while the app is in the background is received and notified (auto-receive is on). */
    @Test
    public void incomingFileReceivedAndNotified() throws Exception {
        Chat.login();
        RCSApplication.setInRCS(false); // no screen of the app is in front
        MtcPeer.file(Chat.PEER, file("notes.txt", "some notes").getPath(), "text/plain");
        Host.idle(500);

        // The LIKE pattern allows any directory and any text between the base name and the
        // extension, so a stored copy such as ".../notes(1).txt" still matches. The path read here
        // is then opened to compare the received bytes.
        String path = share("%/notes%.txt", "FILE_PATH");
        assertEquals("17", share("%/notes%.txt", "TRANSFERSTATUS"));
        assertEquals("some notes", new String(Files.readAllBytes(new File(path).toPath())));
        Notification note = notification(R.string.share_file_dialog_tips_up);
        // Formatting the string with an empty argument and trimming it leaves only its fixed
        // words. The check therefore does not depend on how the sender's name is shown.
        String sentYouAFile = app.getString(R.string.share_file_dialog_tips_up, "").trim();
        assertTrue(note.extras.getString(Notification.EXTRA_TEXT).contains(sentYouAFile));
    }

    /** An image and a voice clip from a peer in the background are received and notified. */
    @Test
    public void incomingImageAndVoiceClipReceivedAndNotified() throws Exception {
        Chat.login();
        RCSApplication.setInRCS(false); // no screen of the app is in front
        MtcPeer.image(Chat.PEER, picture("view.png").getPath(), 3);
        Host.idle(500);
        assertEquals("78", share("%/view%.png", "TRANSFERSTATUS"));
        assertTrue(new File(share("%/view%.png", "FILE_PATH")).length() > 0);
        assertEquals(app.getString(R.string.share_image_sendok),
                notification(R.string.share_image_sendok).extras.getString(Notification.EXTRA_TEXT));

        // The clip holds only the six-byte AMR header text and no audio frames. The duration of 3
        // is passed separately, and the FILE_DURATION assertion below reads that same 3 back.
        MtcPeer.pushToTalk(Chat.PEER, file("clip.amr", "#!AMR\n").getPath(), 3);
        Host.idle(500);
        assertEquals("17", share("%/clip%.amr", "TRANSFERSTATUS"));
        assertEquals("3", share("%/clip%.amr", "FILE_DURATION"));
        assertTrue(notification(8888).tickerText.toString().endsWith(app.getString(R.string.receive_ptt_dialog_tips_up)));
    }

    /** Picture: gallery, then the confirm screen; Send shares the image, which the peer takes. */
    @Test
    public void pictureConfirmedThenSent() throws Exception {
        Activity screen = Chat.chatWithPeer();
        screen.findViewById(R.id.im_pic).performClick();
        // The picture button opens a popup window, and its gallery entry is expected to start an
        // ACTION_GET_CONTENT request.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.im_popup_menu_gallery).performClick();
        Intent gallery = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        Intent picked = new Intent().setData(Uri.fromFile(picture("pic.png")));
        // Delivers the picked file URI to the chat screen's result handling, as if the gallery had
        // returned with RESULT_OK.
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, picked);

        // The confirm screen's intent is kept because Chat.result is later given it together with
        // the chat screen and the confirm screen.
        Intent confirmIntent = shadowOf(app).getNextStartedActivity();
        Activity confirm = Host.start(confirmIntent);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.im_confirm_image_save).getVisibility());
        confirm.findViewById(R.id.im_confirm_image_save).performClick();
        Chat.result(screen, confirmIntent, confirm);
        Host.idle(500);
        assertEquals("55", share("%/pic%.png", "TRANSFERSTATUS"));
        assertEquals("2", Chat.messageOfShare("pic.png", "STATE"));
    }

    /** Image viewer: a tap on a received image pages through the chat's images. */
    @Test
    public void imageViewerPagesThroughTheChatImages() throws Exception {
        Chat.login();
        MtcPeer.image(Chat.PEER, picture("one.png").getPath(), 3);
        MtcPeer.image(Chat.PEER, picture("two.png").getPath(), 3);
        Host.idle(500);
        Activity screen = Chat.open(1);
        ListView list = screen.findViewById(R.id.lv_msg_record);
        // Row 1 is the second image. The viewer opens on page index 1, and its title is one-based,
        // so it reads "2/2".
        Chat.row(list, R.id.conter, 1).performClick();

        Activity viewer = Host.next(300);
        ViewPager pager = viewer.findViewById(R.id.im_display_image_view_pager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/2", ((TextView) viewer.findViewById(R.id.im_display_image_title_text)).getText().toString());
        // Moving the pager to index 0 has to update the title at once, because it is read with no
        // idle in between.
        pager.setCurrentItem(0);
        assertEquals("1/2", ((TextView) viewer.findViewById(R.id.im_display_image_title_text)).getText().toString());
    }

    /** Location: a shared location shows in the chat; a tap opens the map stand-in with its marker there. */
    @Test
    public void sharedLocationShownOnTheMap() throws Exception {
        Chat.login();
        // The assertions below show that the first number in q is read as the longitude and the
        // second as the latitude. The E6 values are degrees times one million, so 22.28 becomes
        // 22280000 and 114.17 becomes 114170000.
        MtcPeer.locationMessage(Chat.PEER, "http://maps.google.com/?q=114.17,22.28");
        Host.idle(300);
        Activity screen = Chat.open(1);
        Chat.row((ListView) screen.findViewById(R.id.lv_msg_record), R.id.conter, 0).performClick();

        Activity map = Host.next(300);
        MapView view = map.findViewById(R.id.sel_loc_mapview);
        // A single overlay is expected: the marker at the shared point.
        assertEquals(1, view.getOverlays().size());
        assertEquals(22280000, view.getMapCenter().getLatitudeE6());
        assertEquals(114170000, view.getMapCenter().getLongitudeE6());
        assertEquals(View.GONE, map.findViewById(R.id.sel_loc_search).getVisibility());
    }

    /** Location shared from a call: the network's report marks it sent, or failed, and a toast says so. */
    @Test
    public void sharedLocationMarkedSentOrFailed() throws Exception {
        Chat.login();
        // The conversation is found through the participant list built from the peer's number
        // alone. List.of needs Java 9 or later.
        MessageConversationInfo chat = MessageManager.getInstance().getMessageConversationInfo(
                MessageManager.getInstance().getPartInfoByPhoneNum(List.of(Chat.PEER_NUMBER)));
        // The message gets an empty body and the conversation's id before sendLocation receives it
        // together with the location URL.
        MessageInfo location = new MessageInfo(new Date(), "");
        location.setConversationId(chat.getId());
        String at = "http://maps.google.com/?q=1.5,2.5";
        new MessageSendProcessor(app).sendLocation(chat, MessageType.GEOGRAPHY_SHARE, at, location);
        Host.idle(300);
        // Chat.message is keyed by the URL text, the same value passed to sendLocation.
        assertEquals("2", Chat.message(at, "STATE"));
        assertEquals("Location sent", Host.toast());

        // The stand-in network accepts every send, so its failure report is raised here.
        MtcPeer.raise("imCbPMsgSendFailed", Long.parseLong(Chat.message(at, "MESSAGEID")), 500L);
        Host.idle(300);
        assertEquals("3", Chat.message(at, "STATE"));
        assertEquals("Could not send the location", Host.toast());
    }

    /** Push-to-talk: holding the record button records a clip that is sent on release; a received clip plays. */
    @Test
    public void voiceClipRecordedSentAndPlayed() throws Exception {
        Activity screen = Chat.chatWithPeer();
        MtcPeer.pushToTalk(Chat.PEER, file("clip.amr", "#!AMR\n").getPath(), 3);
        Host.idle(300);
        // The push-to-talk button must bring up the recording panel before the record view
        // receives any touch events.
        screen.findViewById(R.id.im_ptt).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.push_talk_bottom_bg).getVisibility());

        View record = screen.findViewById(R.id.black_im_talk_record);
        // The down and up events use the same point (1, 1) and zero times. The length of the hold
        // comes from the idle and the sleep between them, not from the event timestamps.
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Advances the scheduled work for the hold; the wall-clock part is covered by the sleep.
        Host.idle(2500);
        Thread.sleep(400); // the hold is timed by the wall clock
        record.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.idle(500);
        assertEquals(1, Chat.count("TYPE=6 AND FK_SENDER=-1"));
        String clip = share("%/clip%.amr", "FILE_PATH");
        // Robolectric's ShadowMediaPlayer fails on a data source it has no MediaInfo for.
        // Registering a 3000 ms clip lets playback of the received file be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(3000, 0));
        assertEquals("0", Chat.messageOfShare(new File(clip).getName(), "RECEIPTMSGSTATE"));
        // Row 0 with the ll_im_talk_recv view is the received clip. Its RECEIPTMSGSTATE is checked
        // before and after the tap to show that playing it changes the stored value.
        Chat.row((ListView) screen.findViewById(R.id.lv_msg_record), R.id.ll_im_talk_recv, 0).performClick();
        Host.idle(300);
        // An audio focus request is taken as evidence that playback was started.
        assertNotNull(shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest());
        assertEquals("3", Chat.messageOfShare(new File(clip).getName(), "RECEIPTMSGSTATE"));
        // The recorded clip is matched by the Push_To_Talk folder in its path, which keeps it
        // apart from the received clip.amr row read above.
        assertEquals("6", share("%/Push_To_Talk/%", "TRANSFERSTATUS"));
    }

    /** File: from the peer's details the user browses the SD card, picks a file, and it goes to the peer. */
    @Test
    public void fileChosenInTheExplorerIsSent() throws Exception {
        Chat.login();
        MtcPeer.pageMessage(Chat.PEER, "hello there");
        Host.idle(300);
        // The folder and file are created on external storage so that the explorer lists "docs" at
        // the top level.
        File docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
        Files.write(new File(docs, "plan.txt").toPath(), "the plan".getBytes());
        Phone phone = ContactManager.getInstance().getPhoneByNumIncStranger(Chat.PEER_NUMBER);
        Activity detail = Host.start(new Intent(app, StrangerDetailEditActivity.class)
                .putExtra(Const.VIEW_STRANGER_DETAIL, phone));

        // Starts the file-transfer operation for the peer from the details screen. The next
        // started activity is the browse screen.
        UIUtity.excuteOperatorWithType(Chat.PEER_NUMBER, null, Const.OPERATOR_TYPE_FILE_TRANSFER, detail);
        Intent browseIntent = shadowOf(app).getNextStartedActivity();
        Activity browse = Host.start(browseIntent);
        // Chooses the first item of the dialog that the browse screen shows, which starts the file
        // explorer.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        Intent explorerIntent = shadowOf(app).getNextStartedActivity();
        Activity explorer = Host.start(explorerIntent);
        ListView files = explorer.findViewById(R.id.list_file);
        // If the name is not in the list, position returns -1, and that index is clicked anyway.
        files.performItemClick(null, position(files, "docs"), 0);
        assertEquals(docs.getPath(), ((TextView) explorer.findViewById(R.id.path)).getText().toString());
        files.performItemClick(null, position(files, "plan.txt"), 0);
        // Picking a file, rather than a folder, finishes the explorer.
        assertTrue(explorer.isFinishing());

        // Results go back in the reverse order the screens were started: from the explorer to the
        // browse screen, then from the browse screen to the details screen.
        Chat.result(browse, explorerIntent, explorer);
        assertTrue(browse.isFinishing());
        Chat.result(detail, browseIntent, browse);
        Host.idle(500);
        assertEquals("6", share("%/plan%.txt", "TRANSFERSTATUS"));
        // The screen opened after the send carries the peer's number under the key_operator_phone
        // extra.
        Activity conversation = Host.next(0);
        assertEquals(Chat.PEER_NUMBER, conversation.getIntent().getStringExtra("key_operator_phone"));
    }

    /** With auto-receive off and pop-ups on, a peer's file is offered in a pop-up; accepting receives it. */
    @Test
    public void incomingFileOfferedWhenAutoReceiveIsOff() throws Exception {
        Chat.login();
        RCSApplication.setInRCS(false); // no screen of the app is in front
        // These two settings turn off automatic receiving of files and turn on pop-ups, so an
        // incoming file must wait for the user.
        ConfigurationManager.getInstance().setEnableConfigNameAutoReceiveFile(false);
        ClientManager.getInstance().getProfileManager().getCurrentProfile().setNotifyRemianSets(true);
        MtcPeer.file(Chat.PEER, file("notes.txt", "some notes").getPath(), "text/plain");
        Host.idle(500);
        assertEquals("8", share("%/notes%", "TRANSFERSTATUS"));

        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        // Only the start of the name is checked, because the stored name may carry text after
        // "notes".
        assertTrue(((TextView) offer.findViewById(R.id.image_name)).getText().toString().startsWith("notes"));
        offer.findViewById(R.id.share_ok).performClick();
        Host.idle(500);
        assertEquals("17", share("%/notes%", "TRANSFERSTATUS"));
        // Accepting the offer also opens the message screen.
        assertEquals(MessageActivity.class, Host.next(0).getClass());
    }

    /** With auto-receive off and pop-ups on, a peer's image offered with no SD card is refused, and its pop-up goes. */
    @Test
    public void incomingImageRefusedWithNoSdCard() throws Exception {
        Chat.login();
        RCSApplication.setInRCS(false); // no screen of the app is in front
        ConfigurationManager.getInstance().setEnableConfigNameAutoReceivePic(false);
        ClientManager.getInstance().getProfileManager().getCurrentProfile().setNotifyRemianSets(true);
        File view = picture("card.png");
        // The picture is written to the internal cache directory first, so the file still exists
        // after external storage is marked as removed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The id returned for the offer is what imageRejected checks against.
        long offered = MtcPeer.image(Chat.PEER, view.getPath(), 3);
        Host.idle(500);
        assertTrue(MtcPeer.imageRejected(offered));
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof ShareImageDialogActivity);
        assertFalse(offer.isShowing());
    }

    /** The position of the row with the given name in the explorer's list. */
    private static int position(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (name.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    /** The stored share column of the file whose path matches (LIKE). */
    private String share(String path, String column) {
        // Only the requested column of rows whose FILE_PATH matches the LIKE pattern is fetched.
        // The method returns the first row's value, or null when nothing matches. When several
        // rows match, the provider's default order decides which one is returned. The try block
        // closes the cursor in every case.
        try (android.database.Cursor c = app.getContentResolver().query(
                RCSTables.TShare.CONTENT_URI, new String[] {column}, "FILE_PATH LIKE ?", new String[] {path}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
