package com.chinamobile.cmi.jego.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.ui.activity.CallActivity;
import com.chinamobile.cmi.jego.ui.activity.DialActivity;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The in-call screen and the VoIP call hub (C1-C4): calls placed, answered, held and ended. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = DebugLogShadow.class)
public class CallScreenTest {

    private static final String PEER = "sip:+8613800000002@" + CallHost.REALM;

    @Before
    public void start() throws Exception {
        CallHost.launch();
        CallHost.login("+86", "13800000001");
    }

    @After
    public void stop() throws Exception {
        CallHost.shutdown();
    }

    /** Dials from the dial pad and picks the paid call; returns the in-call screen. */
    private static Activity dial(String number) throws Exception {
        Activity dial = Host.start(new Intent(RuntimeEnvironment.getApplication(), DialActivity.class));
        ((EditText) dial.findViewById(R.id.telenumber)).setText(number);
        dial.findViewById(R.id.dialbuttoncall).performClick();
        AlertDialog type = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(type.getListView()).performItemClick(0);
        return CallHost.next(0);
    }

    /** A peer calls; returns the in-call screen that the call hub opens. */
    private static Activity ring(long[] call, boolean video) throws Exception {
        call[0] = MtcPeer.call(PEER, video);
        return CallHost.next(100);
    }

    private static String state(Activity screen) {
        return ((TextView) screen.findViewById(R.id.call_last_time)).getText().toString();
    }

    /** C1 outgoing, C2 re-broadcast: ringing, then talking; balance, mute, keypad and end. */
    @Test
    public void outgoingCall() throws Exception {
        MtcPeer.balance("25.00", "2030-01-01", "0", "2030-01-01");
        Activity screen = dial("13800000002");
        assertTrue(screen instanceof CallActivity);
        assertEquals("Calling…", state(screen));
        String shown = Host.text(screen);
        System.out.println(shown);
        CallHost.idle(1500);
        System.out.println(Host.text(screen));
        Call call = CallStateManager.getInstance().getActiveFgCall();
        long sess = call.getmSessionId();
        screen.findViewById(R.id.call_mute).performClick();
        assertTrue(CallManager.getInstance().sessGetMicMute(sess));
        screen.findViewById(R.id.call_dialer).performClick();
        screen.findViewById(R.id.call_dialbutton5).performClick();
        assertEquals("5", ((TextView) screen.findViewById(R.id.call_local_name)).getText().toString());
        screen.findViewById(R.id.end_call).performClick();
        CallHost.idle(3000);
        assertTrue(screen.isFinishing());
        assertFalse(CallStateManager.getInstance().hasCall());
    }

    /** C1 incoming, C2: the hub opens the screen ringing; answer; the peer hangs up. */
    @Test
    public void incomingCallAnswered() throws Exception {
        long[] call = new long[1];
        Activity screen = ring(call, false);
        assertTrue(screen instanceof CallActivity);
        System.out.println(Host.text(screen));
        screen.findViewById(R.id.receive_as_voice).performClick();
        CallHost.idle(1500);
        System.out.println(Host.text(screen));
        assertTrue(CallManager.getInstance().hasTalk(call[0]));
        MtcPeer.hangUp(call[0]);
        CallHost.idle(3000);
        assertTrue(screen.isFinishing());
    }

    /** C1 reject. */
    @Test
    public void incomingCallRejected() throws Exception {
        long[] call = new long[1];
        Activity screen = ring(call, false);
        screen.findViewById(R.id.reject_call).performClick();
        CallHost.idle(3000);
        assertTrue(screen.isFinishing());
        assertFalse(CallStateManager.getInstance().hasCall());
    }

    /** C1 video controls: the peer adds video; the video screen takes over; mute and end there. */
    @Test
    public void peerAddsVideo() throws Exception {
        long[] call = new long[1];
        Activity screen = ring(call, false);
        screen.findViewById(R.id.receive_as_voice).performClick();
        CallHost.idle(1500);
        MtcPeer.addVideo(call[0]);
        CallHost.idle(500);
        View video = screen.findViewById(R.id.video_incall_screen);
        assertEquals(View.VISIBLE, video.getVisibility());
        System.out.println(Host.text(screen));
        screen.findViewById(R.id.mute_video_call).performClick();
        assertTrue(CallManager.getInstance().sessGetMicMute(call[0]));
        screen.findViewById(R.id.end_video_call).performClick();
        CallHost.idle(3000);
        assertTrue(screen.isFinishing());
    }

    /** C3: a GSM call ringing holds the VoIP call; when the phone goes idle it resumes. */
    @Test
    public void gsmCallHoldsVoipCall() throws Exception {
        long[] call = new long[1];
        Activity screen = ring(call, false);
        screen.findViewById(R.id.receive_as_voice).performClick();
        CallHost.idle(1500);
        CallHost.gsm(TelephonyManager.EXTRA_STATE_RINGING, "13800000004");
        assertTrue(CallManager.getInstance().hasHold(call[0]));
        System.out.println(Host.text(screen));
        CallHost.gsm(TelephonyManager.EXTRA_STATE_IDLE, "13800000004");
        assertFalse(CallManager.getInstance().hasHold(call[0]));
        hangUp(call[0]);
    }

    /** C4: dialling a GSM number holds the VoIP call and says so. */
    @Test
    public void gsmDialHoldsVoipCall() throws Exception {
        long[] call = new long[1];
        Activity screen = ring(call, false);
        screen.findViewById(R.id.receive_as_voice).performClick();
        CallHost.idle(1500);
        Intent out = new Intent(Intent.ACTION_NEW_OUTGOING_CALL);
        out.putExtra(Intent.EXTRA_PHONE_NUMBER, "13800000003");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(out, null);
        CallHost.idle(100);
        assertTrue(CallManager.getInstance().hasHold(call[0]));
        assertEquals("The call is on hold", CallHost.toast());
        hangUp(call[0]);
    }

    /** The peer ends the call; the app takes it down (the end tone lasts two seconds). */
    private static void hangUp(long call) {
        MtcPeer.hangUp(call);
        CallHost.idle(2500);
    }
}
