package com.chinamobile.cmi.jego.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.activity.CallActivity;
import com.chinamobile.cmi.jego.ui.activity.DialActivity;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The in-call screen and the VoIP call hub: calls placed, answered, held, merged and ended. */
@RunWith(RobolectricTestRunner.class)
public class CallScreenTest {

    @Before
    public void start() throws Exception {
        CallHost.launch();
    }

    @After
    public void stop() {
        // a call a failed test left up ends, so that the next test starts without one
        for (int i = 0; i < 3 && CallStateManager.getInstance().hasCall(); i++) {
            Call left = CallStateManager.getInstance().getFirstActiveFgCall();
            CallHost.hangUp((left != null ? left : CallStateManager.getInstance().getFirstActiveBgCall()).getmSessionId());
        }
        Host.stop();
    }

    /**
     * Dials the number on the dial pad and picks the paid call; returns what opens. (Opened alone,
     * the pad asks for the home screen that hosts it; the test keeps to the pad.)
     */
    private static Activity dial(String number) throws Exception {
        Activity dial = Host.startTab(new Intent(RuntimeEnvironment.getApplication(), DialActivity.class));
        ((EditText) dial.findViewById(R.id.telenumber)).setText(number);
        dial.findViewById(R.id.dialbuttoncall).performClick();
        AlertDialog type = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(type.getListView()).performItemClick(0);
        return Host.next(0);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Outgoing: the paid call rings with the balance shown, then talks; mute, keypad tone, end and call log. */
    @Test
    public void outgoingCall() throws Exception {
        MtcPeer.balance("25.00", "2030-01-01", "0", "2030-01-01");
        Activity screen = dial("13800000002");
        assertTrue(screen instanceof CallActivity);
        assertEquals("Calling…", text(screen, R.id.call_last_time));
        Host.idle(100);
        assertEquals("Balance: 25.00", text(screen, R.id.call_account_money));
        Host.idle(1500);
        assertTrue(text(screen, R.id.call_last_time).matches("00:0\\d"));
        long sess = CallStateManager.getInstance().getFgCallSessId();
        assertTrue(CallManager.getInstance().hasTalk(sess));

        screen.findViewById(R.id.call_mute).performClick();
        assertTrue(CallManager.getInstance().sessGetMicMute(sess));
        screen.findViewById(R.id.call_dialer).performClick();
        screen.findViewById(R.id.call_dialbutton5).performClick();
        assertEquals("5", text(screen, R.id.call_local_name));

        screen.findViewById(R.id.end_call).performClick();
        Host.idle(2500);
        assertTrue(screen.isFinishing());
        assertFalse(CallStateManager.getInstance().hasCall());
        try (Cursor log = screen.getContentResolver().query(RCSTables.TCallLog.CONTENT_URI, null,
                RCSTables.TCallLog.NUMBER + "=?", new String[] {"+8613800000002"}, null)) {
            assertEquals(1, log.getCount());
        }
    }

    /** Incoming: the hub opens the screen ringing; answered, it talks in call audio; the peer hangs up. */
    @Test
    public void incomingCallAnswered() throws Exception {
        long[] call = new long[1];
        Activity screen = CallHost.ring(call);
        assertTrue(screen instanceof CallActivity);
        assertEquals("+8613800000002", text(screen, R.id.call_local_name));
        assertEquals("Answer", text(screen, R.id.voice));
        screen.findViewById(R.id.receive_as_voice).performClick();
        Host.idle(1500);
        assertTrue(CallManager.getInstance().hasTalk(call[0]));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.end_call).getVisibility());
        AudioManager audio = screen.getSystemService(AudioManager.class);
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());
        CallHost.hangUp(call[0]);
        assertTrue(screen.isFinishing());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    /** Reject: the call is declined at the network and the screen closes. */
    @Test
    public void incomingCallRejected() throws Exception {
        long[] call = new long[1];
        Activity screen = CallHost.ring(call);
        screen.findViewById(R.id.reject_call).performClick();
        Host.idle(2500);
        assertFalse(CallManager.getInstance().hasTalk(call[0]));
        assertFalse(CallStateManager.getInstance().hasCall());
        assertTrue(screen.isFinishing());
    }

    /** Video: the peer adds video; the video screen takes over, with its own mute and end. */
    @Test
    public void peerAddsVideo() throws Exception {
        long[] call = new long[1];
        Activity screen = CallHost.talk(call);
        MtcPeer.addVideo(call[0]);
        Host.idle(500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.video_incall_screen).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.voice_call_contianer).getVisibility());
        screen.findViewById(R.id.mute_video_call).performClick();
        assertTrue(CallManager.getInstance().sessGetMicMute(call[0]));
        screen.findViewById(R.id.end_video_call).performClick();
        Host.idle(2500);
        assertTrue(screen.isFinishing());
    }

    /** Multi-call: a second caller; hold the first and answer; swap; merge into a conference; end it. */
    @Test
    public void secondCallMergedIntoConference() throws Exception {
        long[] first = new long[1];
        Activity screen = CallHost.talk(first);
        long second = MtcPeer.call("sip:+8613800000005@" + Host.DOMAIN, false);
        assertSame(screen, Host.next(100));
        screen.findViewById(R.id.receive_as_voice).performClick();
        AlertDialog how = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        shadowOf(how.getListView()).performItemClick(0);
        Host.idle(1500);
        assertTrue(CallManager.getInstance().hasHold(first[0]));
        assertTrue(CallManager.getInstance().hasTalk(second));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_swap).getVisibility());

        screen.findViewById(R.id.call_swap).performClick();
        assertTrue(Host.until(() -> CallStateManager.getInstance().getFgCallSessId() == first[0], 5000));
        assertFalse(CallManager.getInstance().hasHold(first[0]));
        assertTrue(CallManager.getInstance().hasHold(second));

        screen.findViewById(R.id.call_merge).performClick();
        Host.idle(1500);
        assertEquals("Conference call", text(screen, R.id.call_local_name));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.call_split).getVisibility());
        screen.findViewById(R.id.end_call).performClick();
        Host.idle(2500);
        assertTrue(screen.isFinishing());
    }

    /** A second call placed during a call is made as that request asks: its contact name and paid mode. */
    @Test
    public void secondOutgoingCallTakesItsOwnRequest() throws Exception {
        long[] first = new long[1];
        Activity screen = CallHost.talk(first);
        CallUtil.startCMICall("13800000007", screen, null, "Bob Lee");
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
        assertSame(screen, Host.next(100));
        Host.idle(1500);
        assertTrue(CallManager.getInstance().hasHold(first[0]));
        Call second = CallStateManager.getInstance().getFirstActiveFgCall();
        assertEquals("Bob Lee", second.getOutgoingContactName());
        String[] peer = new String[2];
        CallManager.getInstance().sessGetPeerUri(second.getmSessionId(), peer);
        assertTrue(peer[1], peer[1].endsWith(";user=phone"));
    }

    /** Once both calls have moved into the conference, end call ends the conference left on the screen. */
    @Test
    public void conferenceAloneEnded() throws Exception {
        long[] first = new long[1];
        Activity screen = CallHost.talk(first);
        long second = MtcPeer.call("sip:+8613800000005@" + Host.DOMAIN, false);
        Host.next(100);
        screen.findViewById(R.id.receive_as_voice).performClick();
        shadowOf(((AlertDialog) ShadowAlertDialog.getLatestDialog()).getListView()).performItemClick(0);
        Host.idle(1500);
        screen.findViewById(R.id.call_merge).performClick();
        Host.idle(1500);
        CallHost.hangUp(first[0]);
        CallHost.hangUp(second);
        assertTrue(CallStateManager.getInstance().hasActiveConference());
        screen.findViewById(R.id.end_call).performClick();
        Host.idle(2500);
        assertFalse(CallStateManager.getInstance().hasCall());
        assertTrue(screen.isFinishing());
    }

    /** The network refuses the hold the user pressed: the call stays up and unheld. */
    @Test
    public void refusedHoldKeepsCall() throws Exception {
        long[] call = new long[1];
        Activity screen = CallHost.talk(call);
        MtcPeer.refuseHold(call[0]);
        screen.findViewById(R.id.call_hold).performClick();
        Host.idle(2500);
        assertTrue(CallManager.getInstance().hasTalk(call[0]));
        assertFalse(CallManager.getInstance().hasHold(call[0]));
        assertFalse(screen.isFinishing());
    }

    /** A GSM call ringing holds the VoIP call; when the phone goes idle it is resumed. */
    @Test
    public void gsmCallHoldsVoipCall() throws Exception {
        long[] call = new long[1];
        CallHost.talk(call);
        CallHost.gsm(TelephonyManager.EXTRA_STATE_RINGING, "13800000004");
        assertTrue(CallManager.getInstance().hasHold(call[0]));
        CallHost.gsm(TelephonyManager.EXTRA_STATE_IDLE, "13800000004");
        assertFalse(CallManager.getInstance().hasHold(call[0]));
        CallHost.hangUp(call[0]);
    }

    /** Dialling a GSM number holds the VoIP call and says so. */
    @Test
    public void gsmDialHoldsVoipCall() throws Exception {
        long[] call = new long[1];
        CallHost.talk(call);
        Intent out = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "13800000003");
        RuntimeEnvironment.getApplication().sendOrderedBroadcast(out, null);
        Host.idle(100);
        assertTrue(CallManager.getInstance().hasHold(call[0]));
        assertEquals("The call is on hold", Host.toast());
        CallHost.hangUp(call[0]);
    }

    /**
     * The rules calls rest on: without the call services in the operator's module list the paid
     * call is refused and the hub declines incoming calls; with them, a video call is still
     * declined while another call is up.
     */
    @Test
    public void callsRefusedByRules() throws Exception {
        modules("IM;FT");
        assertNull(dial("13800000002"));
        assertEquals("Calls are turned off by your service settings", Host.toast());
        long declined = MtcPeer.call(CallHost.PEER, false);
        assertNull(Host.next(100));
        assertFalse(CallStateManager.getInstance().isCallRegisteredbySessionId(declined));

        modules("");
        long[] call = new long[1];
        CallHost.talk(call);
        long video = MtcPeer.call("sip:+8613800000006@" + Host.DOMAIN, true);
        Host.idle(100);
        assertFalse(CallStateManager.getInstance().isCallRegisteredbySessionId(video));
        assertTrue(CallManager.getInstance().hasTalk(call[0]));
        CallHost.hangUp(call[0]);
    }

    /** The operator's DM server changes the list of services the account may use. */
    private static void modules(String list) {
        MtcPeer.dm("./HuaweiExt/Common/RCSModules", list);
        MtcPeer.raise("dmCbParmChanged", "./HuaweiExt/Common/RCSModules", list);
        Host.idle(100);
    }

    /** Call errors: a 6xx or 5xx error is told on the screen; a lost network ends the call. */
    @Test
    public void callErrorsShown() throws Exception {
        long[] call = new long[1];
        Activity screen = CallHost.talk(call);
        MtcPeer.raise("callCbError", call[0], 604L);
        Host.idle(100);
        assertEquals("Call failed", text(screen, R.id.call_last_time));
        MtcPeer.raise("callCbError", call[0], 503L);
        Host.idle(100);
        assertEquals("Call failed because of an internal error", text(screen, R.id.call_last_time));
        MtcPeer.raise("callCbError", call[0], 12L);
        Host.idle(2500);
        assertTrue(screen.isFinishing());
        CallHost.hangUp(call[0]);
    }
}
