package com.chinamobile.cmi.jego.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.service.ListenerService;
import com.chinamobile.cmi.jego.ui.activity.AboutActivity;
import com.chinamobile.cmi.jego.ui.activity.CameraShareActivity;
import com.chinamobile.cmi.jego.ui.activity.ImageShareActivity;
import com.chinamobile.cmi.jego.ui.activity.RecevVideoShareByCameraActivity;
import com.chinamobile.cmi.jego.ui.activity.ShareFileDialogActivity;
import com.chinamobile.cmi.jego.ui.activity.ShareImageDialogActivity;
import com.chinamobile.cmi.jego.ui.activity.VideoAlertActivity;
import com.chinamobile.cmi.jego.ui.activity.VideoChooseActivity;
import com.chinamobile.cmi.jego.ui.activity.VideoShareActivity;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/** Sharing during a call: the share buttons over the phone's call, video, image and file shares. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final String NUMBER = "13800000002";

    private static final long ALL = 0xffffffffL;

    /** The capability bit of picture share (4; video share is 8). */
    private static final long PICTURE = 4;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        CallHost.launch();
    }

    @After
    public void stop() throws Exception {
        CallHost.gsm(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
        Host.stop();
    }

    /** The peer, an RCS user with these capability bits, calls on GSM and the call is taken; returns the share buttons. */
    private static View gsmCall(long capabilities) throws Exception {
        MtcPeer.capabilities(CallHost.PEER, capabilities);
        CallHost.gsm(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        CallHost.gsm(TelephonyManager.EXTRA_STATE_OFFHOOK, NUMBER);
        View buttons = (View) ListenerService.mButtonImage.getParent();
        Host.until(() -> buttons.getVisibility() == View.VISIBLE && ListenerService.mButtonImage.isEnabled(), 5000);
        return buttons;
    }

    private static boolean enabled(View buttons, int id) {
        return buttons.findViewById(id).isEnabled();
    }

    /** The phone's call starts the share buttons over its call screen; idle removes them and brings back the app's screen. */
    @Test
    public void shareButtonsDuringGsmCall() throws Exception {
        View buttons = gsmCall(ALL);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertTrue(buttons.isAttachedToWindow());
        assertTrue(enabled(buttons, R.id.share_picture_button));
        assertTrue(enabled(buttons, R.id.share_video_button));
        assertEquals("Share picture", ((Button) buttons.findViewById(R.id.share_picture_button)).getText().toString());
        CallHost.gsm(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
        Activity back = Host.next(0);
        assertFalse(buttons.isAttachedToWindow());
        assertTrue(back instanceof AboutActivity);
    }

    /** The call ends where the platform lists none of the app's tasks (own tasks only): the share buttons still go. */
    @Test
    public void shareButtonsGoWhenNoTaskListed() throws Exception {
        View buttons = gsmCall(ALL);
        shadowOf(app.getSystemService(ActivityManager.class)).setTasks(List.of());
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
        Host.idle(20);
        assertFalse(buttons.isAttachedToWindow());
    }

    /** Each share button follows its own capability bit: a peer that takes pictures but not video. */
    @Test
    public void shareButtonsFollowCapabilities() throws Exception {
        View buttons = gsmCall(PICTURE);
        // an earlier test's capability query (sent 500 ms after its call ended) may answer first
        assertTrue(Host.until(() -> !enabled(buttons, R.id.share_video_button), 3000));
        assertTrue(enabled(buttons, R.id.share_picture_button));
    }

    /** The share-video button opens the camera share, which sends once the peer takes it; back ends it. */
    @Test
    public void cameraShareFromGsmCall() throws Exception {
        gsmCall(ALL).findViewById(R.id.share_video_button).performClick();
        assertTrue(Host.next(0) instanceof VideoChooseActivity);
        Activity camera = Host.next(0);
        assertTrue(camera instanceof CameraShareActivity);
        Host.idle(100);
        assertEquals(1, ((FrameLayout) camera.findViewById(R.id.video_frame)).getChildCount());
        camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(camera.isFinishing());
    }

    /** The peer shares its camera during the call; accepted, its video shows; the share stops as the call ends. */
    @Test
    public void incomingVideoShareAccepted() throws Exception {
        gsmCall(ALL);
        MtcPeer.videoShare(CallHost.PEER);
        Activity alert = Host.next(0);
        assertTrue(alert instanceof VideoAlertActivity);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity camera = Host.next(100);
        assertTrue(camera instanceof CameraShareActivity);
        assertEquals(1, ((FrameLayout) camera.findViewById(R.id.video_frame)).getChildCount());
        CallHost.gsm(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
        assertTrue(camera.isFinishing());
    }

    /** A video share with no call going is refused unasked; during a call, No refuses it and closes the prompt. */
    @Test
    public void videoShareRefused() throws Exception {
        MtcPeer.videoShare(CallHost.PEER);
        assertNull(Host.next(100));
        gsmCall(ALL);
        MtcPeer.videoShare(CallHost.PEER);
        Activity alert = Host.next(0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertNull(Host.next(100));
        assertTrue(alert.isFinishing());
    }

    /** Accepting a peer's video-file share opens the video-file screen, which lists the videos in its folder; once the share talks it can be stopped. */
    @Test
    public void videoFileShare() throws Exception {
        gsmCall(ALL);
        File folder = new File(Environment.getExternalStorageDirectory(), "vedio");
        folder.mkdirs();
        Files.write(new File(folder, "trip.mp4").toPath(), new byte[] {0});
        long share = MtcPeer.videoShare(CallHost.PEER, 1);
        assertTrue(Host.next(0) instanceof VideoAlertActivity);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity screen = Host.next(100);
        assertTrue(screen instanceof VideoShareActivity);
        ShadowAlertDialog.reset();
        screen.findViewById(R.id.scan).performClick();
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertTrue(((TextView) screen.findViewById(R.id.filePath)).getText().toString().endsWith("vedio/trip.mp4"));
        MtcPeer.raise("vShrCbTalking", share);
        Host.idle(100);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.stop).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.cancle).getVisibility());
        screen.findViewById(R.id.stop).performClick();
        assertTrue(screen.isFinishing());
    }

    /** The older camera-receive screen (nothing in the app opens it) shows the peer's video and stops it. */
    @Test
    public void cameraVideoOnOlderScreen() throws Exception {
        gsmCall(ALL);
        long share = MtcPeer.videoShare(CallHost.PEER);
        Host.next(100);
        Activity screen = Host.start(new Intent(app, RecevVideoShareByCameraActivity.class)
                .putExtra("sessionId", String.valueOf(share)));
        assertEquals(1, ((FrameLayout) screen.findViewById(R.id.video_frame)).getChildCount());
        screen.findViewById(R.id.stop).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(0, ((FrameLayout) screen.findViewById(R.id.video_frame)).getChildCount());
    }

    /** Sending: the share-picture button opens the image share; a gallery picture goes to the peer. */
    @Test
    public void imageShareSent() throws Exception {
        gsmCall(ALL).findViewById(R.id.share_picture_button).performClick();
        Activity share = Host.next(0);
        assertTrue(share instanceof ImageShareActivity);
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
        Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.offer(picture("holiday.jpg"))));
        TextView progress = share.findViewById(R.id.transfer_present);
        assertEquals("Waiting for the other side to accept…", progress.getText().toString());
        Host.idle(100);
        assertEquals("Shared", progress.getText().toString());
        assertTrue(share.isFinishing());
    }

    /** Receiving: a picture the peer shares during the call is taken at once (the default) and shown to save. */
    @Test
    public void imageShareReceived() throws Exception {
        gsmCall(ALL);
        MtcPeer.image(CallHost.PEER, picture("peer.jpg").getPath(), 0);
        Activity share = CallHost.started();
        assertTrue(share instanceof ImageShareActivity);
        Host.idle(100);
        Button save = share.findViewById(R.id.image_share_end_transfer);
        assertEquals("Save", save.getText().toString());
        assertEquals(View.VISIBLE, share.findViewById(R.id.ViewFlipper01).getVisibility());
        File got = new File(ConfigurationManager.getInstance().getFileStoredLocation(), "ReceivedImages/peer.jpg");
        assertTrue(got.exists());
        save.performClick();
        assertTrue(share.isFinishing());
        assertTrue(Host.toast().contains(got.getPath()));
    }

    /** With pictures not taken at once, a dialog names the picture and its sender; Accept opens the image share. */
    @Test
    public void imageShareAsked() throws Exception {
        ConfigurationManager.getInstance().setEnableConfigNameAutoReceivePic(false);
        gsmCall(ALL);
        MtcPeer.image(CallHost.PEER, picture("offer.jpg").getPath(), 0);
        Host.idle(100);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ShareImageDialogActivity);
        assertEquals("offer.jpg", ((TextView) ask.findViewById(R.id.image_name)).getText().toString());
        assertEquals("+8613800000002 wants to share an image",
                ((TextView) ask.findViewById(R.id.participant_name)).getText().toString());
        ask.findViewById(R.id.share_ok).performClick();
        assertFalse(ask.isShowing());
        Activity share = CallHost.started();
        assertTrue(share instanceof ImageShareActivity);
        assertTrue(((TextView) share.findViewById(R.id.transfer_present)).getText().toString().matches("\\d+%"));
    }

    /** With pictures not taken at once, a picture offered during a VoIP call is asked for; Accept opens the image share. */
    @Test
    public void imageShareAskedDuringVoipCall() throws Exception {
        ConfigurationManager.getInstance().setEnableConfigNameAutoReceivePic(false);
        long[] call = new long[1];
        CallHost.talk(call);
        MtcPeer.image(CallHost.PEER, picture("voip.jpg").getPath(), 0);
        Host.idle(100);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ShareImageDialogActivity);
        ask.findViewById(R.id.share_ok).performClick();
        assertFalse(ask.isShowing());
        Activity share = CallHost.started();
        assertTrue(share instanceof ImageShareActivity);
        assertTrue(((TextView) share.findViewById(R.id.transfer_present)).getText().toString().matches("\\d+%"));
        CallHost.hangUp(call[0]);
    }

    /** With files not taken at once, a file offered during a VoIP call is asked for; accepted, it is received. */
    @Test
    public void fileSharedDuringCall() throws Exception {
        ConfigurationManager.getInstance().setEnableConfigNameAutoReceiveFile(false);
        ClientManager.getInstance().getProfileManager().getCurrentProfile().setNotifyRemianSets(true);
        long[] call = new long[1];
        CallHost.talk(call);
        File notes = new File(app.getExternalFilesDir(null), "notes.txt");
        Files.write(notes.toPath(), "minutes".getBytes(StandardCharsets.UTF_8));
        MtcPeer.file(CallHost.PEER, notes.getPath(), "text/plain");
        Host.idle(100);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ShareFileDialogActivity);
        assertEquals("notes.txt", ((TextView) ask.findViewById(R.id.image_name)).getText().toString());
        assertEquals("+8613800000002 sent you a file", ((TextView) ask.findViewById(R.id.participant_name)).getText().toString());
        ask.findViewById(R.id.share_ok).performClick();
        Host.idle(100);
        File got = new File(ConfigurationManager.getInstance().getFileStoredLocation(), "ReceivedFiles/notes.txt");
        assertEquals("minutes", new String(Files.readAllBytes(got.toPath()), StandardCharsets.UTF_8));
        CallHost.hangUp(call[0]);
    }

    private File picture(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
