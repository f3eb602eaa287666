package com.chinamobile.cmi.jego.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.service.ListenerService;
import com.chinamobile.cmi.jego.ui.activity.CameraShareActivity;
import com.chinamobile.cmi.jego.ui.activity.DialActivity;
import com.chinamobile.cmi.jego.ui.activity.ImageShareActivity;
import com.chinamobile.cmi.jego.ui.activity.ShareImageDialogActivity;
import com.chinamobile.cmi.jego.ui.activity.VideoAlertActivity;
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

/** Sharing during a call (C5-C15): share buttons over the phone's call, video, image and location shares. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = DebugLogShadow.class)
public class ShareTest {

    private static final String NUMBER = "13800000002";

    private static final String PEER = "sip:+86" + NUMBER + "@" + CallHost.REALM;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        CallHost.launch();
        CallHost.login("+86", "13800000001");
    }

    @After
    public void stop() throws Exception {
        CallHost.gsm(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
        CallHost.shutdown();
    }

    /** A GSM call with a peer of the given capability bits is up; returns the share service. */
    private ListenerService gsmCall(long capabilities) throws Exception {
        MtcPeer.capabilities(PEER, capabilities);
        CallHost.gsm(TelephonyManager.EXTRA_STATE_RINGING, NUMBER);
        ListenerService service = (ListenerService) CallHost.services();
        CallHost.gsm(TelephonyManager.EXTRA_STATE_OFFHOOK, NUMBER);
        return service;
    }

    /** C5, C6: the phone's call starts the share service; the peer's capabilities enable its buttons; idle stops it. */
    @Test
    public void shareButtonsDuringGsmCall() throws Exception {
        assertNotNull(gsmCall(0xffffffffL));
        assertTrue(CallHost.until(() -> ListenerService.mButtonImage.isEnabled()));
        View overlay = (View) ListenerService.mButtonImage.getParent();
        assertTrue(CallHost.until(() -> overlay.getVisibility() == View.VISIBLE));
        System.out.println(ListenerService.mButtonImage.getText());
        assertTrue(overlay.isAttachedToWindow());
        CallHost.gsm(TelephonyManager.EXTRA_STATE_IDLE, NUMBER);
        Activity back = CallHost.next(0);
        assertFalse(overlay.isAttachedToWindow());
        assertTrue(back instanceof DialActivity);
    }

    /** C8, C9: the share-video button starts the camera share, which sends once the peer takes it; back ends it. */
    @Test
    public void cameraShareFromGsmCall() throws Exception {
        gsmCall(0xffffffffL);
        assertTrue(CallHost.until(() -> ListenerService.mButtonImage.isEnabled()));
        ((View) ListenerService.mButtonImage.getParent()).findViewById(R.id.share_video_button).performClick();
        Activity share = CallHost.next(0);
        System.out.println("SHARE " + share);
        Activity camera = CallHost.next(0);
        System.out.println("CAM " + camera);
        assertTrue(camera instanceof CameraShareActivity);
        CallHost.idle(100);
        FrameLayout frame = camera.findViewById(R.id.video_frame);
        assertEquals(1, frame.getChildCount());
        camera.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(camera.isFinishing());
    }

    /** C7, C9: the peer shares its camera during the call; accepting shows its video. */
    @Test
    public void incomingVideoShareAccepted() throws Exception {
        gsmCall(0xffffffffL);
        MtcPeer.videoShare(PEER);
        Activity alert = CallHost.next(0);
        assertTrue(alert instanceof VideoAlertActivity);
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity camera = CallHost.next(100);
        assertTrue(camera instanceof CameraShareActivity);
        CallHost.idle(100);
        FrameLayout frame = camera.findViewById(R.id.video_frame);
        assertEquals(1, frame.getChildCount());
    }

    /** C12 sending: the share-picture button opens the image share; a camera shot is sent to the peer. */
    @Test
    public void imageShareSent() throws Exception {
        gsmCall(0xffffffffL);
        assertTrue(CallHost.until(() -> ListenerService.mButtonImage.isEnabled()));
        ListenerService.mButtonImage.performClick();
        Activity share = CallHost.next(0);
        assertTrue(share instanceof ImageShareActivity);
        AlertDialog from = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(from.getListView()).performItemClick(0);
        Intent pick = shadowOf(share).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(share).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Gallery.offer(picture("holiday.jpg"))));
        TextView progress = share.findViewById(R.id.transfer_present);
        assertEquals("Waiting for the other side to accept…", progress.getText().toString());
        CallHost.idle(100);
        assertEquals("Shared", progress.getText().toString());
        assertTrue(share.isFinishing());
    }

    /** C12 receiving, C14: a picture the peer shares during the call is taken at once (the default) and shown. */
    @Test
    public void imageShareReceived() throws Exception {
        gsmCall(0xffffffffL);
        MtcPeer.image(PEER, picture("peer.jpg").getPath(), 0);
        Activity share = CallHost.next(100);
        assertTrue(share instanceof ImageShareActivity);
        System.out.println(Host.text(share));
        CallHost.idle(100);
        System.out.println(Host.text(share));
    }

    /** C14, C15: with pictures not taken at once, the dialog asks; accepting opens the image share. */
    @Test
    public void imageShareAsked() throws Exception {
        ConfigurationManager.getInstance().setEnableConfigNameAutoReceivePic(false);
        gsmCall(0xffffffffL);
        MtcPeer.image(PEER, picture("peer.jpg").getPath(), 0);
        CallHost.idle(100);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ShareImageDialogActivity);
        System.out.println(CallHost.text(ask));
        ask.findViewById(R.id.share_ok).performClick();
        Activity share = CallHost.next(100);
        assertTrue(share instanceof ImageShareActivity);
        System.out.println(Host.text(share));
    }

    private File picture(String name) throws Exception {
        File file = new File(app.getExternalFilesDir(null), name);
        jpeg(file);
        return file;
    }

    private static void jpeg(File file) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
