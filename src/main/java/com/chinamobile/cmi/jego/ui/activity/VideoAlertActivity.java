/*
 * Shows an incoming video-share prompt for the session id passed in the intent, and acts on the
 * user's choice. Accepting opens the camera or video share screen, depending on the session type.
 * Refusing, the call going idle, a finish-self broadcast or leaving the screen all end in
 * rejectVideo. The accepted field is reset to REJECTED on create and resume, and onStop reads it
 * to decide whether the session still needs an automatic reject. rejectBy stops that reject from
 * running a second time after the user has already refused.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.media.VideoEventListener;
import com.chinamobile.cmi.jego.app.media.VideoShareManager;
import com.chinamobile.cmi.jego.service.ListenerService;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.Logger;
import com.zenrimex.lemon.mtc.MtcVshr;

public class VideoAlertActivity extends Activity implements VideoEventListener {

    private long sessionId;
    private VideoShareManager videoShareManager;
    private int mFrom;
    private final int SHOW_INCOMING_DIALOG = 0x01;
    private final int TERMETED = -1;
    private final int REJECTED = 0;
    private final int ACCEPTED = 1;

    private int sessionType;
    /**
     * REJECTED also serves as the "no decision yet" value, so onStop treats a REJECTED session
     * without rejectBy as still pending and rejects it.
     */
    private int accepted;// 0: rejected; 1: accepted; -1: terminated

    private BroadcastReceiver receiver;
    /**
     * Becomes true only when the refuse button is pressed, and is cleared again on create and
     * resume.
     */
    private boolean rejectBy = false;

    private final String ACTION_FINISH_SELF = "com.chinamobile.cmi.jego.finishself";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        sessionId = intent.getLongExtra("sessionId", 0);
        mFrom = intent.getIntExtra("camera_from", -1);
        // A type of 0 later makes the accept button open CameraShareActivity; any other value
        // opens VideoShareActivity.
        sessionType = MtcVshr.mtcVShrGetType(sessionId);
        videoShareManager = VideoShareManager.getInstance();
        videoShareManager.addListener(this);

        accepted = REJECTED;
        rejectBy = false;
        // The first call builds the dialog through onCreateDialog; later calls reuse it.
        showDialog(SHOW_INCOMING_DIALOG);

        // Both finishing paths leave rejectBy false and accepted at REJECTED, so the onStop that
        // follows finish() still calls rejectVideo for the session.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context arg0, Intent intent) {
                String action = intent.getAction();
                if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                        accepted = REJECTED;
                        Toast.makeText(VideoAlertActivity.this,
                                getString(R.string.video_share_cancle), Toast.LENGTH_SHORT).show();
                        CallUtil.showCallScreen();
                        Logger.d("VideoAlert", "finish by CALL_STATE_IDLE");
                        finish();
                    }
                } else if (action.equals(ACTION_FINISH_SELF)) {
                    accepted = REJECTED;
                    Toast.makeText(VideoAlertActivity.this,
                            getString(R.string.video_share_cancle), Toast.LENGTH_SHORT).show();
                    CallUtil.showCallScreen();
                    Logger.d("VideoAlert", "finish by system");
                    finish();
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(ACTION_FINISH_SELF);
        registerReceiver(receiver, filter);

        // The keyguard disabled here is re-enabled in rejectVideo, inTermetedFinish and
        // onVshrCbError.
        CallUtil.disableKeyguard(getApplicationContext());
    }

    protected void onResume() {
        Logger.d("VideoAlert", "onResume");
        // Returning to the screen clears any earlier decision, so a later stop again counts as an
        // unanswered prompt.
        accepted = REJECTED;
        rejectBy = false;
        super.onResume();
    };

    protected void onStop() {
        Logger.d("VideoAlert", "onStop");
        // For example, the call ends, so the receiver sets REJECTED and finishes, and this check
        // calls rejectVideo. After the refuse button, rejectBy is true and this is skipped. After
        // accept, accepted is ACCEPTED and this is skipped.
        if (accepted == REJECTED && !rejectBy) {
            // Set before rejectVideo so that a second onStop cannot reject again.
            accepted = TERMETED;
            Logger.d("VideoAlert", "rejectVideo");
            rejectVideo();
        }
        // dismissDialog throws when no dialog with this id was ever shown, and that exception is
        // ignored here.
        try {
            dismissDialog(SHOW_INCOMING_DIALOG);
        } catch (Exception e) {
        }
        super.onStop();
    };

    @Override
    protected void onDestroy() {
        // Pairs with addListener in onCreate so the manager stops calling back into a destroyed
        // activity.
        videoShareManager.removeListner(this);
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        super.onDestroy();
    }

    protected Dialog onCreateDialog(int id) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case SHOW_INCOMING_DIALOG:
                accepted = REJECTED;
                builder.setTitle(R.string.video_share_alert_title);
                builder.setMessage(R.string.video_share_alert_content);
                builder.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        Intent intent = new Intent();
                        // Set before finish() so the resulting onStop does not reject the session
                        // that was just accepted.
                        accepted = ACCEPTED;
                        if (sessionType == 0) {
                            Logger.d("ShareVideo", "SHOW_INCOMING_DIALOG,ok");
                            intent.setClass(VideoAlertActivity.this, CameraShareActivity.class);
                        } else {
                            intent.setClass(VideoAlertActivity.this, VideoShareActivity.class);
                        }
                        intent.putExtra("sessionId", sessionId);
                        // Marks this side as the receiver of the share rather than the sender.
                        intent.putExtra("is_sender", false);
                        intent.putExtra("camera_from", mFrom);
                        startActivity(intent);
                        finish();
                    }
                });
                builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {

                        // Set before rejectVideo calls finish(), so onStop sees the user's
                        // rejection and does not reject again.
                        rejectBy = true;
                        accepted = REJECTED;
                        Log.d("RCS", "the reject session id is:" + sessionId);
                        Logger.d("VideoAlert", "finish by cancel");
                        rejectVideo();
                    }
                });
                // Back cannot dismiss the prompt; it closes only through a button, a broadcast, a
                // listener callback or the activity stopping.
                builder.setCancelable(false);
                break;
        }
        return builder.create();
    }

    /**
     * Turns the speakerphone off, rejects the session through the manager, shows the call screen,
     * re-enables the keyguard and closes the activity.
     */
    private void rejectVideo() {
        ListenerService.setSpeakerphoneOff(getApplicationContext());
        videoShareManager.rejectVideo(sessionId);
        CallUtil.showCallScreen();
        CallUtil.reenableKeyguard(getApplicationContext());
        finish();
    }

    @Override
    public void onTalkingFinish(long sessionId) {
        // Marks the session accepted so onStop skips the reject, then opens the camera screen as
        // receiver without passing camera_from.
        accepted = ACCEPTED;
        Logger.d("VideoAlert", "onAccept");
        Logger.d("VideoAlertActivity onAccept() called");
        Intent intent = new Intent();
        Logger.d("ShareVideo", "VideoAlertActivity onAccept()");
        intent.setClass(this, CameraShareActivity.class);
        intent.putExtra("sessionId", sessionId);
        intent.putExtra("is_sender", false);
        startActivity(intent);
        finish();
    }

    @Override
    public void inTermetedFinish(long sessionId, long reason) {
        // TERMETED keeps onStop from rejecting a session that has already ended.
        accepted = TERMETED;
        Toast.makeText(this, getString(R.string.video_share_stoped), Toast.LENGTH_SHORT).show();
        CallUtil.showCallScreen();
        ListenerService.setSpeakerphoneOff(getApplicationContext());
        CallUtil.reenableKeyguard(getApplicationContext());
        finish();
    }

    @Override
    public void onVshrCbError(long dwSessId, long dwCause) {
        CallUtil.reenableKeyguard(getApplicationContext());
    }

    @Override
    public void onVshrCbRtpEvent(long dwSessId, long dwEvent) {
    }

}
