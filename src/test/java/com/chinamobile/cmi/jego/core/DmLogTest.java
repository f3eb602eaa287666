/*
 * Tests how the client handles device-management (DM) log requests and DM parameters, running
 * under Robolectric. A JDK HttpServer on a loopback port acts as the log server and records each
 * multipart upload. Each test raises native callbacks through MtcPeer, then drives activities,
 * broadcasts and waits through Host. logServer, part and unzip turn a recorded upload back into
 * the files it carried, so assertions can read the log text two zip layers down. setUp idles Host
 * once before each test, and tearDown stops any server before Host.stop().
 */
package com.chinamobile.cmi.jego.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.service.LogUploadService;
import com.chinamobile.cmi.jego.ui.activity.SettingAboutActivity;
import com.chinamobile.cmi.jego.ui.activity.UploadDialogActivity;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.sun.net.httpserver.HttpServer;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@RunWith(RobolectricTestRunner.class)
public class DmLogTest {

    /**
     * Built per test instance, and JUnit makes a new instance for each test method, so every test
     * gets the application from its own Host.fresh() call.
     */
    private final Application app = Host.fresh();

    /** Request bodies the log server got. */
    private final List<byte[]> uploads = new CopyOnWriteArrayList<>();

    /**
     * Stays null in tests that never call logServer, which is why tearDown checks it before
     * stopping.
     */
    private HttpServer server;

    /**
     * Holds the full upload URL with the port chosen at bind time; tests hand it to the client as
     * the DM log destination.
     */
    private String url;

    @Before
    public void setUp() throws Exception {
        Host.idle(0);
    }

    @After
    public void tearDown() {
        if (server != null) {
            // A zero delay stops at once instead of waiting for open exchanges, so the port is
            // released before the next test.
            server.stop(0);
        }
        Host.stop();
    }

    /** A log server on 127.0.0.1 that answers each upload with the given HTTP status. */
    private void logServer(int status) throws IOException {
        // Port 0 lets the OS pick a free port, and backlog 0 asks for the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/log", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            exchange.getRequestBody().transferTo(body);
            // Puts the Content-Type header line in front of the body so that part() can find the
            // multipart boundary in the same bytes. ISO-8859-1 maps each byte to one char, so
            // binary zip data survives the round trip through a String.
            uploads.add(("Content-Type: " + exchange.getRequestHeaders().getFirst("Content-Type") + "\r\n")
                    .concat(body.toString(StandardCharsets.ISO_8859_1)).getBytes(StandardCharsets.ISO_8859_1));
            // A length of -1 sends no body; the client only sees the status.
            exchange.sendResponseHeaders(status, -1);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/log";
    }

    /** The entries of a zip, by name. */
    private static Map<String, byte[]> unzip(byte[] zip) throws IOException {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // Reads each entry to its end with readAllBytes; if two entries share a name, the
            // later one wins.
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    /** The bytes of the multipart part named name in an upload (its Content-Type line first). */
    private static byte[] part(byte[] upload, String name) {
        String text = new String(upload, StandardCharsets.ISO_8859_1);
        // Takes the boundary from after "boundary=" up to the first CRLF, which ends the
        // Content-Type line added by logServer; delimiters in the body are that boundary with "--"
        // in front, so "boundary=abc" gives "--abc".
        String boundary = "--" + text.substring(text.indexOf("boundary=") + 9, text.indexOf("\r\n"));
        int head = text.indexOf("name=\"" + name + "\"");
        // Skips the part's headers by moving to the blank line after its name attribute; the +4
        // steps over CRLF CRLF.
        int start = text.indexOf("\r\n\r\n", head) + 4;
        // Ends at the CRLF before the next delimiter, so the returned bytes are only the part's
        // body.
        int end = text.indexOf("\r\n" + boundary, start);
        return text.substring(start, end).getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * The DM server asks for the logs, the user agrees in the upload dialog, and the zipped logs
     * reach the log server; the feedback entry in About goes away again.
     */
    @Test
    public void agreedUploadSendsZippedLogs() throws Exception {
        logServer(200);
        // Writes a log into the app's file directory before the DM request, so the upload has
        // content to zip.
        File log = new File(RCSApplication.fileDirectory, "zos.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "login ok".getBytes(StandardCharsets.UTF_8));
        // Stands in for the DM server asking for logs at url; after this, About is expected to
        // show the feedback entry.
        MtcPeer.raise("dmCbPostDmLog", url);
        Host.idle(0);
        Activity about = Host.start(new Intent(app, SettingAboutActivity.class));
        assertEquals(View.VISIBLE, about.findViewById(R.id.lin_lin_feedback).getVisibility());

        // Passes the URL as the needUploadLog extra, as the DM request would.
        Activity dialog = Host.start(new Intent(app, UploadDialogActivity.class).putExtra("needUploadLog", url));
        dialog.findViewById(R.id.log_upload_ok).performClick();
        // The feedback entry hiding marks the end of the upload; the wait gives up after 5000 ms.
        Host.until(() -> about.findViewById(R.id.lin_lin_feedback).getVisibility() == View.GONE, 5000);

        assertTrue(dialog.isFinishing());
        assertEquals(1, uploads.size());
        // The "file" part is a zip that holds zos.zip, which in turn holds zos.log.
        byte[] logs = unzip(part(uploads.get(0), "file")).get("zos.zip");
        assertEquals("login ok", new String(unzip(logs).get("zos.log"), StandardCharsets.UTF_8));
        assertEquals(about.getString(R.string.upload_result_success), Host.toast());
        // The temporary zip at getLogZipPath must be gone after a successful upload.
        assertFalse(new File(FileUtils.getInstance().getLogZipPath()).exists());
    }

    /** A log server that refuses the upload is tried three times, then the failure is shown. */
    @Test
    public void refusedUploadRetriesThenFails() throws Exception {
        logServer(500);
        MtcPeer.raise("dmCbPostDmLog", url);
        Host.idle(0);
        // The broadcast carries the URL in extraDmUploadLogUrl and starts the upload without
        // showing the dialog.
        app.sendBroadcast(new Intent("com.chinamobile.cmi.jego.dm_upload_log").putExtra("extraDmUploadLogUrl", url));
        Host.until(() -> app.getString(R.string.upload_result_failed).equals(Host.toast()), 5000);
        // Each 500 answer leads to another attempt, so one refused upload gives three requests
        // before the failure toast.
        assertEquals(3, uploads.size());
    }

    /** Declining the upload dialog closes it and starts no upload. */
    @Test
    public void declinedUploadSendsNothing() throws Exception {
        // The URL never needs to answer, because cancelling must not upload anything.
        Activity dialog = Host.start(new Intent(app, UploadDialogActivity.class).putExtra("needUploadLog", "http://127.0.0.1/log"));
        dialog.findViewById(R.id.log_upload_cancel).performClick();
        Host.idle(0);
        assertTrue(dialog.isFinishing());
        assertEquals(null, Host.service(LogUploadService.class));
        // The DM report value expected after a decline; UpgradeTest checks the same value when a
        // forced upgrade is declined.
        assertEquals(902, MtcPeer.dmReport());
    }

    /** A log file the client closed is zipped into the SD card's log folder. */
    @Test
    public void closedLogIsZippedToSdCard() throws Exception {
        File log = new File(RCSApplication.fileDirectory, "sip.1.log");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), "REGISTER".getBytes(StandardCharsets.UTF_8));
        // The callback passes the closed file's path; here sip.1.log is expected to end up inside
        // sip.zip in the SD-card log folder.
        MtcPeer.raise("utilCbLogFileClosed", log.getPath());
        Host.idle(0);
        File zip = new File(FileUtils.getSDAppLogDir(), "sip.zip");
        assertEquals("REGISTER", new String(unzip(Files.readAllBytes(zip.toPath())).get("sip.1.log"), StandardCharsets.UTF_8));
        assertFalse(log.exists());
    }

    /**
     * The SMS, delivery-report and 2G file-transfer parameters DM provisions are applied once DM started,
     * and again when the server changes one; values out of range are not taken.
     */
    @Test
    public void dmParametersAreApplied() throws Exception {
        // Each row holds a DM path, the value provisioned before login, and the value the server
        // sends later as a change, which is the setting without DM.
        String[][] parameters = {{"./HuaweiExt/SMS/ModeType", "1", ""}, {"./HuaweiExt/SMS/DeliveryNotification", "yes", "no"},
                {"./HuaweiExt/SMS/ReveiveTimer", "30000", "0"}, {"./3GPP_IMS/RCS/SMS_Over_IP_Networks_Indication", "2", "1"},
                {"./HuaweiExt/IM/EnableFileTrFor2G", "no", "yes"}};
        for (String[] parameter : parameters) {
            MtcPeer.dm(parameter[0], parameter[1]);
        }
        Host.login("86", "CN", "13800000002");
        MessageManager messages = MessageManager.getInstance();
        assertEquals(1, messages.getIpSmsModeType());
        assertTrue(messages.getSmsDeliverynotification());
        assertEquals(30000, messages.getSmsReveivetimer());
        assertEquals(2, messages.getCsorps());
        assertFalse(ConfigurationManager.IM_ENABLEFILETRFOR2G);

        // 7 is out of range for ModeType, so the mode is expected to become -1 instead of taking
        // 7.
        MtcPeer.raise("dmCbParmChanged", "./HuaweiExt/SMS/ModeType", "7");
        Host.idle(0);
        assertEquals(-1, messages.getIpSmsModeType());
        // The server sets the others back to what they are without DM.
        for (String[] parameter : parameters) {
            // Removes the stored DM value before raising the change, so the new setting comes only
            // from the callback value.
            MtcPeer.dm(parameter[0], null);
            MtcPeer.raise("dmCbParmChanged", parameter[0], parameter[2]);
        }
        Host.idle(0);
        assertFalse(messages.getSmsDeliverynotification());
        assertEquals(1, messages.getCsorps());
        assertTrue(ConfigurationManager.IM_ENABLEFILETRFOR2G);
    }
}
