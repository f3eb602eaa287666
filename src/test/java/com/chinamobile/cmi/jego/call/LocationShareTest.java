package com.chinamobile.cmi.jego.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.activity.GeographyShareActivity;
import com.chinamobile.cmi.jego.ui.activity.ShareGeographyDialogActivity;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A location shared during a VoIP call. On its own, as it is the app's first login: the chat
 * manager that takes location messages stops listening when the RCS service ends, as the process would.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationShareTest {

    @Before
    public void start() throws Exception {
        CallHost.launch();
    }

    @After
    public void stop() {
        Host.stop();
    }

    /**
     * Each location the peer sends during a VoIP call asks to be seen, while one from a blacklisted
     * number does not; seen during the call, the call screen stays in front; once the call is over
     * it shows as a map, and a location that is not two coordinates is refused.
     */
    @Test
    public void locationSharedDuringCall() throws Exception {
        ClientManager.getInstance().getProfileManager().getCurrentProfile().setNotifyRemianSets(true);
        long[] call = new long[1];
        Activity screen = CallHost.talk(call);
        Phone black = new Phone(); // on the blacklist, kept from an older version
        black.setNumber("+8613800000003");
        black.setBlack(true);
        RuntimeEnvironment.getApplication().getContentResolver().insert(RCSTables.TPhone.CONTENT_URI, black.toContentValues());
        MtcPeer.locationMessage("sip:+8613800000003@" + Host.DOMAIN, "121.47,31.23");
        Host.idle(100);
        Dialog blocked = ShadowDialog.getLatestDialog();
        assertTrue(blocked instanceof ShareGeographyDialogActivity);
        assertFalse(blocked.isShowing());
        Dialog map = location("121.47,31.23");
        assertEquals("+8613800000002", ((TextView) map.findViewById(R.id.participant_name)).getText().toString());
        Dialog nowhere = location("nowhere");
        location("1.5,2.5").findViewById(R.id.share_ok).performClick();
        assertSame(screen, Host.next(0));
        CallHost.hangUp(call[0]);

        nowhere.findViewById(R.id.share_ok).performClick();
        Activity refused = Host.next(0);
        assertTrue(refused.isFinishing());
        assertEquals("Could not share the location", Host.toast());

        ServerSocket maps = mapServer();
        try {
            map.findViewById(R.id.share_ok).performClick();
            Activity shown = Host.next(0);
            assertTrue(shown instanceof GeographyShareActivity);
            assertEquals("+8613800000002", ((TextView) shown.findViewById(R.id.who_name)).getText().toString());
            View progress = shown.findViewById(R.id.iv_share_geo_receive_progressBar);
            assertTrue(Host.until(() -> progress.getVisibility() == View.GONE, 5000));
            BitmapDrawable picture = (BitmapDrawable) shown.findViewById(R.id.iv_share_geo_receive).getBackground();
            assertEquals(76, picture.getBitmap().getHeight());
        } finally {
            maps.close();
        }
    }

    /** The peer sends a location; returns the dialog that asks to see it. */
    private static Dialog location(String content) {
        MtcPeer.locationMessage(CallHost.PEER, content);
        Host.idle(100);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ShareGeographyDialogActivity);
        return ask;
    }

    /** The map server, on this machine: web requests go through it, and each gets a map picture. */
    private static ServerSocket mapServer() throws Exception {
        Bitmap map = Bitmap.createBitmap(48, 76, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        map.compress(Bitmap.CompressFormat.PNG, 100, png);
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread answer = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket client = server.accept()) {
                    BufferedReader request = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    for (String line = request.readLine(); line != null && !line.isEmpty(); line = request.readLine()) {
                        continue;
                    }
                    OutputStream reply = client.getOutputStream();
                    reply.write(("HTTP/1.0 200 OK\r\nContent-Type: image/png\r\nContent-Length: " + png.size()
                            + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                    png.writeTo(reply);
                } catch (IOException closed) {
                    return;
                }
            }
        });
        answer.setDaemon(true);
        answer.start();
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
        return server;
    }

}
