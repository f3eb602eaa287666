package com.chinamobile.cmi.jego.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class MsgExplore {
    private final Chat chat = new Chat();

    @After
    public void close() {
        chat.close();
    }

    void state() throws Exception {
        chat.idle(500);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            System.out.println("NOTIF " + n.extras.get("android.title") + " / " + n.extras.get("android.text") + " / " + n.tickerText);
        }
        Intent a;
        while ((a = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) System.out.println("ACT " + a + " " + a.getExtras());
        System.out.println("DIALOG " + ShadowDialog.getLatestDialog() + " TOAST " + Chat.toast());
        Dump.table(RCSTables.TMessage.CONTENT_URI);
        Dump.table(RCSTables.TShare.CONTENT_URI);
    }

    File file(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream o = new FileOutputStream(f)) { o.write("some notes".getBytes()); }
        return f;
    }

    @Test
    public void incoming() throws Exception {
        chat.login();
        RCSApplication.setInRCS(false);
        System.out.println("EXT " + android.os.Environment.getExternalStorageDirectory() + " " + android.os.Environment.getExternalStorageDirectory().exists() + " " + android.os.Environment.getExternalStorageDirectory().getUsableSpace() + " " + com.chinamobile.cmi.jego.util.FileUtils.getInstance().getavailableBlocksSDCard());
        System.out.println("=== FILE toasts " + org.robolectric.shadows.ShadowToast.shownToastCount());
        MtcPeer.file(Chat.PEER, file("notes.txt").getPath(), "text/plain");
        state();
        System.out.println("=== FILE popup");
        ClientManager.getInstance().getProfileManager().getCurrentProfile().setNotifyRemianSets(true);
        MtcPeer.file(Chat.PEER, file("notes2.txt").getPath(), "text/plain");
        state();
        System.out.println("=== FILE auto " );
        ConfigurationManager.getInstance().setEnableConfigNameAutoReceiveFile(true);
        MtcPeer.file(Chat.PEER, file("notes3.txt").getPath(), "text/plain");
        state();
    }
}
