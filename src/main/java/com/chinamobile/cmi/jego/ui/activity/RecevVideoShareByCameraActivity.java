/*
 * Plays a received video share. On creation it reads a session id from the launching intent,
 * starts receiving video for that session on a background task, and sets up the renderer view. It
 * then waits for the user or the session listener to end it. The activity registers itself with
 * mControl as a VideoEventListener in onCreate and removes itself in onDestroy, so callbacks such
 * as inTermetedFinish reach it only while it exists. Its back and stop buttons stop the session,
 * destroy the video view and close the screen, and the system back key is ignored.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.media.VideoEventListener;
import com.huawei.videoengine.ViERenderer;

public class RecevVideoShareByCameraActivity extends TaskActivity
        implements View.OnClickListener, VideoEventListener {

    private BroadcastReceiver broadcastReceiver;
    protected Button back = null;
    protected Button stop = null;
    /**
     * Session id from the "sessionId" extra; 0 means none was given and turns every button click
     * into a no-op.
     */
    protected long sessionId = 0;
    protected Button cancle = null;
    protected ReceVideoTask rVtask = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.share_video_bycamera);
        mControl.addListener(this);

        Intent intent = getIntent();
        Log.d("RCS", "the session id is:" + intent.getStringExtra("sessionId"));
        // A missing extra becomes "0"; Long.parseLong throws NumberFormatException for a
        // non-numeric string such as "abc", which would end onCreate here.
        sessionId = Long.parseLong(intent.getStringExtra("sessionId") == null ? "0" : intent
                .getStringExtra("sessionId"));

        videoFrame = (FrameLayout) findViewById(R.id.video_frame);
        // Receiving starts before the buttons and the renderer are set up, because the call runs
        // on an AsyncTask thread and onCreate does not wait for it.
        rVtask = new ReceVideoTask();
        rVtask.execute();

        back = (Button) findViewById(R.id.back);
        cancle = (Button) findViewById(R.id.cancle);
        stop = (Button) findViewById(R.id.stop);

        back.setOnClickListener(this);
        // This screen is stopped rather than cancelled, so the cancel button is hidden and never
        // gets a click listener.
        cancle.setVisibility(View.GONE);
        stop.setVisibility(View.VISIBLE);
        stop.setOnClickListener(this);

        mVV = ViERenderer.CreateRenderer(this, true);
        createVideoView();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in onResume and unregistered in onPause, so the receiver listens only while
        // the screen is in the foreground; its onReceive does nothing.
        IntentFilter filter = new IntentFilter("TERMINATE");
        broadcastReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };
        registerReceiver(broadcastReceiver, filter);
        Log.d("RCS", "Recv broadcastReceiver unregisterReceiver ");
    }

    @Override
    protected void onPause() {
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            broadcastReceiver = null;
            Log.d("RCS", "Recv broadcastReceiver unregisterReceiver ");
        }

        super.onPause();
    }

    /**
     * Runs the blocking receiveVideo call off the UI thread; the returned 0 is not used because
     * there is no onPostExecute.
     */
    public class ReceVideoTask extends AsyncTask<Void, Integer, Long> {

        @Override
        protected Long doInBackground(Void... value) {
            mControl.receiveVideo(sessionId, (short) 0, (short) 0, (short) 0,
                    (short) 300, (short) 200);
            return 0L;
        }

        @Override
        protected void onProgressUpdate(Integer... value) {
        }

    }

    @Override
    public void onClick(View view)
    {
        // Clicks are ignored until a nonzero session id is known, so stopVideo and cancelVideo are
        // never called with 0.
        if (0 != sessionId)
        {
            switch (view.getId())
            {
                case R.id.back:
                    mControl.stopVideo(sessionId);
                    destroyVideoView();
                    finish();
                    break;
                case R.id.cancle:
                    mControl.cancelVideo(sessionId);
                    finish();
                    break;
                case R.id.stop:
                    mControl.stopVideo(sessionId);
                    destroyVideoView();
                    finish();
                default:
                    break;
            }
        }
    }

    @Override
    public void onVshrCbRtpEvent(long dwSessId, long dwEvent) {
    }

    @Override
    public void onVshrCbError(long dwSessId, long dwReason) {
    }

    @Override
    public void inTermetedFinish(long id, long reason) {
        // Shown when the listener reports an interrupted session; its only button finishes the
        // activity, which then removes the listener in onDestroy.
        AlertDialog.Builder builder = new AlertDialog.Builder(RecevVideoShareByCameraActivity.this);
        builder.setNegativeButton("confirm", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RecevVideoShareByCameraActivity.this.finish();
            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onTalkingFinish(long id) {
    }

    @Override
    public void onBackPressed() {
        // dont go back
    }

    @Override
    protected void onDestroy() {
        mControl.removeListner(this);
        super.onDestroy();
    }

}
