/*
 * Tests the upgrade flow. DM offers a version, either through MtcPeer.offerUpgrade when the user
 * checks from About or through a raised dmCbPostUpgrade callback. The client compares that version
 * with the running one and prompts through UpgradeDialogActivity. UpgradeActivity then downloads
 * the package, resumes after a cliCbResumeOperation callback, checks the MD5 and starts the
 * installer. PackageServer is a raw-socket HTTP server on loopback that can break off its first
 * answer halfway and can honour or ignore Range; it records each request's Range header so tests
 * can check the resume offset. The tests expect prompts to wait for the contact.entered broadcast,
 * so most of them send it first.
 */
package com.chinamobile.cmi.jego.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.UpgradeManager;
import com.chinamobile.cmi.jego.bean.UpgradeInfo;
import com.chinamobile.cmi.jego.ui.activity.SettingAboutActivity;
import com.chinamobile.cmi.jego.ui.activity.UpgradeActivity;
import com.chinamobile.cmi.jego.ui.activity.UpgradeDialogActivity;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

    /**
     * The version the client reports as running; offers are compared with it section by section.
     */
    private static final String RUNNING = "V0.1.6.3-02230011";

    /**
     * Its third section is 7 against 6 in RUNNING, so it counts as newer.
     */
    private static final String NEWER = "V0.1.7.0-03010000";

    private final Application app = Host.fresh();

    @Before
    public void setUp() throws Exception {
        Host.idle(0);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /**
     * Settings > About > check for update asks DM: the running version gets a
     * toast and the progress dialog goes away, an older one (higher in a later section) nothing, a newer one the
     * prompt.
     */
    @Test
    public void manualCheckShowsOffer() throws Exception {
        // Marks the contact list as entered; without this the prompt is held back, as
        // dmOfferWaitsForContactList shows.
        app.sendBroadcast(new Intent("com.chinamobile.cmi.jego.contact.entered"));
        Activity about = Host.start(new Intent(app, SettingAboutActivity.class));
        // The arguments are version, download URL, MD5, two empty strings, and a flag: 0 gives the
        // optional-upgrade message and 1 the forced one, as the later prompts show.
        MtcPeer.offerUpgrade(RUNNING, "", "", "", "", 0);
        about.findViewById(R.id.lin_check_update).performClick();
        Host.idle(300);
        assertEquals(about.getString(R.string.no_need_upgrade), Host.toast());
        // The progress dialog opened by the check has to be closed once the answer arrives.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A null from Host.next means no new activity was started, so no prompt appeared.
        assertNull(Host.next(0));
        // This version is older: its third section is 5, below 6, even though its build part
        // 03010000 is higher than 02230011.
        MtcPeer.offerUpgrade("V0.1.5.9-03010000", "", "", "", "", 0);
        about.findViewById(R.id.lin_check_update).performClick();
        Host.idle(300);
        assertNull(Host.next(0));

        // A newer version with a URL and the placeholder MD5 "00" is enough to bring up the
        // prompt.
        MtcPeer.offerUpgrade(NEWER, "http://127.0.0.1/jego.apk", "00", "", "", 0);
        about.findViewById(R.id.lin_check_update).performClick();
        Host.idle(300);
        Activity prompt = Host.next(0);
        assertTrue(prompt instanceof UpgradeDialogActivity);
        assertTrue(Host.text(prompt).contains(prompt.getString(R.string.upgrade_option_msg)));
    }

    /** DM answers with a version of fewer sections that the running one begins with: it is not newer, and told so. */
    @Test
    public void manualCheckOfShorterVersion() throws Exception {
        app.sendBroadcast(new Intent("com.chinamobile.cmi.jego.contact.entered"));
        Activity about = Host.start(new Intent(app, SettingAboutActivity.class));
        // The offer's sections are a prefix of RUNNING's, and a shorter match is not counted as
        // newer, so the same no-upgrade toast appears.
        MtcPeer.offerUpgrade("V0.1.6.3", "", "", "", "", 0);
        about.findViewById(R.id.lin_check_update).performClick();
        Host.idle(300);
        assertEquals(about.getString(R.string.no_need_upgrade), Host.toast());
        assertNull(Host.next(0));
    }

    /** An offer the DM server pushes waits until the contact list was entered, then prompts. */
    @Test
    public void dmOfferWaitsForContactList() throws Exception {
        Host.start(new Intent(app, SettingAboutActivity.class));
        // The final 1 marks the offer as forced, so the prompt that shows later carries
        // upgrade_force_msg.
        MtcPeer.raise("dmCbPostUpgrade", NEWER, "http://127.0.0.1/jego.apk", "00", "", "", 1);
        Host.idle(300);
        assertNull(Host.next(0));

        app.sendBroadcast(new Intent("com.chinamobile.cmi.jego.contact.entered"));
        Host.idle(100);
        Activity prompt = Host.next(0);
        assertTrue(prompt instanceof UpgradeDialogActivity);
        assertTrue(Host.text(prompt).contains(prompt.getString(R.string.upgrade_force_msg)));
    }

    /** Accepting opens the update page that DM configured; declining a forced upgrade quits the app. */
    @Test
    public void promptOpensConfiguredPageOrQuits() throws Exception {
        String page = "http://127.0.0.1:8080/jego/update";
        // Sets the update page through a DM parameter change; accepting the prompt must open this
        // page instead of the APK URL.
        MtcPeer.raise("dmCbParmChanged", "./HuaweiExt/Common/AndroidUpdateURL", page);
        app.sendBroadcast(new Intent("com.chinamobile.cmi.jego.contact.entered"));
        Host.start(new Intent(app, SettingAboutActivity.class));
        MtcPeer.raise("dmCbPostUpgrade", NEWER, "http://127.0.0.1/jego.apk", "00", "", "", 0);
        Host.idle(300);
        Activity prompt = Host.next(0);
        prompt.findViewById(R.id.ok_btn_dialog).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so later checks see only
        // intents started after it.
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(page, store.getDataString());
        assertTrue(prompt.isFinishing());

        MtcPeer.raise("dmCbPostUpgrade", NEWER, "http://127.0.0.1/jego.apk", "00", "", "", 1);
        Host.idle(300);
        Activity forced = Host.next(0);
        // Declining a forced upgrade quits, so the test waits for the prompt to finish and then
        // checks the DM report value.
        forced.findViewById(R.id.back_btn_dialog).performClick();
        assertTrue(Host.until(forced::isFinishing, 5000));
        assertEquals(902, MtcPeer.dmReport());
    }

    /**
     * The package is downloaded from the URL DM offered; when the connection breaks it resumes from
     * the bytes it has once the network is back, checks the MD5 and hands the file to the installer on exit.
     */
    @Test
    public void downloadResumesAndInstalls() throws Exception {
        // 300 KiB (307200 bytes) of seeded random data, so the content is the same on every run.
        byte[] apk = new byte[300 * 1024];
        new Random(7).nextBytes(apk);
        // Formats the MD5 as 32 lowercase hex digits; treating the digest as unsigned and padding
        // with zeros keeps leading zero bytes.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        // With breakFirst, the first answer stops after 153600 bytes and is then reset.
        try (PackageServer server = new PackageServer(apk, true)) {
            Host.login("86", "CN", "13800000001");
            app.sendBroadcast(new Intent("com.chinamobile.cmi.jego.contact.entered"));
            Host.start(new Intent(app, SettingAboutActivity.class));
            MtcPeer.raise("dmCbPostUpgrade", NEWER, server.url, md5, "", "", 0);
            Host.idle(300);
            Activity prompt = Host.next(0);
            // Starts the downloader with the prompt's extras, which carry the offer.
            Host.start(new Intent(app, UpgradeActivity.class).putExtras(prompt.getIntent()));
            // After the broken first answer, the download must have stopped and no installer may
            // have started yet.
            Host.until(() -> server.requests.size() == 1 && !UpgradeActivity.isDownloading, 5000);
            assertNull(shadowOf(app).peekNextStartedActivity());

            // Signals that the network is back, which starts the resumed request.
            MtcPeer.raise("cliCbResumeOperation");
            Host.until(() -> shadowOf(app).peekNextStartedActivity() != null, 5000);
            // The resumed request asks for bytes=153600-, which is half of 307200 and equals the
            // bytes already written.
            assertEquals("bytes=" + apk.length / 2 + "-", server.requests.get(1));
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            // The installer intent points at the file stored at getFullFileName.
            assertEquals(UpgradeManager.getFullFileName(), install.getData().getPath());
            assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath())));
        }
    }

    /** From a server that ignores Range: the resumed answer is the whole package, which is written from the start. */
    @Test
    public void downloadResumesFromServerWithoutRanges() throws Exception {
        byte[] apk = new byte[300 * 1024];
        new Random(9).nextBytes(apk);
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(apk)));
        // With ranges false, the server ignores Range and sends the whole package with 200 OK.
        try (PackageServer server = new PackageServer(apk, true, false)) {
            UpgradeInfo offer = new UpgradeInfo(NEWER, server.url, md5, "", "", 0);
            Activity download = Host.start(new Intent(app, UpgradeActivity.class).putExtra("extraDmUpgradeInfo", offer));
            Host.until(() -> server.requests.size() == 1 && !UpgradeActivity.isDownloading, 5000);
            MtcPeer.raise("cliCbResumeOperation");
            Host.until(download::isFinishing, 5000);
            // The client still asks from 153600, but the file must equal the package, so the full
            // 200 answer has to be written from offset 0 and not appended.
            assertEquals("bytes=" + apk.length / 2 + "-", server.requests.get(1));
            assertTrue(Arrays.equals(apk, Files.readAllBytes(new File(UpgradeManager.getFullFileName()).toPath())));
        }
    }

    /** A package that does not match the MD5 DM gave is deleted, and the user is told. */
    @Test
    public void corruptPackageIsDiscarded() throws Exception {
        // Serves 1000 zero bytes without a break, against an MD5 that does not match them.
        try (PackageServer server = new PackageServer(new byte[1000], false)) {
            UpgradeInfo offer = new UpgradeInfo(NEWER, server.url, "0123456789abcdef0123456789abcdef", "", "", 0);
            Activity download = Host.start(new Intent(app, UpgradeActivity.class).putExtra("extraDmUpgradeInfo", offer));
            Host.until(download::isFinishing, 5000);
            assertEquals(download.getString(R.string.upgrade_download_version_corrupted), Host.toast());
            // Only one request may reach the server, and the mismatched file must be deleted.
            assertTrue(server.requests.size() == 1 && !new File(UpgradeManager.getFullFileName()).exists());
        }
    }

    /**
     * Serves the package on 127.0.0.1, the requested range of it; with breakFirst the first answer breaks
     * off (reset) after half of it. Keeps each request's Range header ("" when none).
     */
    private static final class PackageServer implements AutoCloseable {
        /**
         * Range values in arrival order; the server thread adds to the list while the test thread
         * reads it, hence a copy-on-write list.
         */
        final List<String> requests = new CopyOnWriteArrayList<>();
        final String url;
        /**
         * Port 0 binds a free port; field initializers run before the constructor body, so the
         * constructor can build url from the port.
         */
        private final ServerSocket socket = new ServerSocket(0, 0, InetAddress.getByName("127.0.0.1"));

        PackageServer(byte[] apk, boolean breakFirst) throws IOException {
            this(apk, breakFirst, true);
        }

        PackageServer(byte[] apk, boolean breakFirst, boolean ranges) throws IOException {
            url = "http://127.0.0.1:" + socket.getLocalPort() + "/jego.apk";
            // Serves one connection at a time until close() shuts the socket.
            Thread thread = new Thread(() -> {
                while (!socket.isClosed()) {
                    try (Socket client = socket.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "ISO-8859-1"));
                        String range = "";
                        // Reads header lines up to the blank line that ends them; any request body
                        // is ignored.
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                            if (line.toLowerCase().startsWith("range:")) {
                                // Matches the header name without regard to case and drops
                                // "range:" (6 chars), keeping only the value.
                                range = line.substring(6).trim();
                            }
                        }
                        requests.add(range);
                        OutputStream out = client.getOutputStream();
                        // Strips all non-digits, so "bytes=153600-" gives 153600; with no header
                        // or with ranges off, it serves from 0.
                        int from = range.isEmpty() || !ranges ? 0 : Integer.parseInt(range.replaceAll("\\D+", ""));
                        // Returns 200 for a full answer and 206 for a partial one; Content-Length
                        // is the remaining length, so a broken answer comes up short of it.
                        out.write(((from == 0 ? "HTTP/1.1 200 OK" : "HTTP/1.1 206 Partial Content")
                                + "\r\nContent-Length: " + (apk.length - from) + "\r\nConnection: close\r\n\r\n")
                                .getBytes("ISO-8859-1"));
                        // Only the first request the server ever gets is broken.
                        boolean breakOff = breakFirst && requests.size() == 1;
                        // A broken answer writes apk.length / 2 bytes starting at from, which is 0
                        // on the first request.
                        out.write(apk, from, breakOff ? apk.length / 2 : apk.length - from);
                        out.flush();
                        if (breakOff) {
                            // The pause lets the client read the half that was sent; SO_LINGER 0
                            // makes close send a reset instead of a normal end of stream.
                            Thread.sleep(200);
                            client.setSoLinger(true, 0);
                        }
                    } catch (IOException | InterruptedException e) {
                        // closed
                    }
                }
            });
            // Runs as a daemon thread so a blocked accept cannot keep the JVM alive.
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void close() throws IOException {
            // Closing the socket makes the blocked accept throw, and the loop ends because the
            // socket is closed.
            socket.close();
        }
    }
}
