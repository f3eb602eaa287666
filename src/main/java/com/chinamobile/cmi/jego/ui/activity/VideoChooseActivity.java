/*
 * Opens the camera share screen as the sender for the phone number in the intent, then closes
 * itself straight away from onCreate. It also handles a picked-video result. A content type
 * containing "video/" opens VideoShareActivity with the file's path, and any other result returns
 * to the call screen. A phone-state receiver is registered on resume and unregistered on stop, and
 * it closes the activity when the call goes idle. finishBy records that finish was already
 * requested, so onStop calls finish only when nothing else has.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.Logger;
import com.chinamobile.cmi.jego.util.URIHelper;

public class VideoChooseActivity extends Activity {

    private static final String TAG = "VideoChooseActivity";

    private Uri videoURI = null;
    private String mPcUri = null;
    private ContentResolver mContentResolver;
    private AlertDialog alert;
    private int mFrom;
    /**
     * True once some path has already called finish(), so that onStop does not call it again.
     */
    private boolean finishBy;

    /**
     * Tracks registration so the receiver is never registered or unregistered twice.
     */
    private boolean register = false;

    private BroadcastReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPcUri = getIntent().getStringExtra("key_phone");
        mFrom = getIntent().getIntExtra("camera_from", -1);
        mContentResolver = getContentResolver();
        register = false;

        finishBy = false;
        // Runs before the receiver is created, and cameraShare already calls finish() here.
        cameraShare();

        // When the call goes idle, it returns to the call screen and closes this activity.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context arg0, Intent intent) {
                String action = intent.getAction();
                if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                        CallUtil.showCallScreen();
                        finishBy = true;
                        finish();
                    }
                }
            }
        };
    }

    @Override
    protected void onResume() {
        regReceiver();
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unRegReceiver();
        // Dismisses the alert if one was assigned; no code shown here ever assigns it.
        if (alert != null)
            alert.dismiss();

        if (!finishBy) {
            finishBy = true;
            finish();
        }
    }

    /**
     * Registers only when not already registered and a receiver still exists.
     */
    private void regReceiver() {
        if (!register) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            if (receiver != null) {
                registerReceiver(receiver, filter);
                register = true;
            }
        }
    }

    private void unRegReceiver() {
        if (register && receiver != null) {
            unregisterReceiver(receiver);
            // Clearing the receiver means any later regReceiver call skips registration.
            receiver = null;
            register = false;
        }
    }

    private void cameraShare() {

        // Turns the phone number from the intent into the contact URI that the share screen
        // expects.
        String contactUri = URIHelper.genertateAUri(mPcUri);
        Logger.d("ShareVideo", "chooseVideo");
        Intent intent = new Intent(VideoChooseActivity.this, CameraShareActivity.class);

        intent.putExtra("contact_uri", contactUri);
        intent.putExtra("is_sender", true);
        intent.putExtra("camera_from", mFrom);
        startActivity(intent);
        finishBy = true;
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        Log.v(TAG, " onActivityResult() Access");
        // Any cancelled or failed result returns the user to the call screen without sharing
        // anything.
        if (resultCode != RESULT_OK) {
            CallUtil.showCallScreen();
            finish();
        } else {
            switch (requestCode) {
            default:
                videoURI = data.getData();
                Logger.d("TC", "videoURI = " + videoURI.toString());
                String dataType = mContentResolver.getType(videoURI);
                Logger.d("TC", "dataType = " + dataType);
                // For example, "video/mp4" passes. A null type or "image/jpeg" shows the type
                // error and goes back to the call screen.
                if (dataType != null && dataType.contains("video/")) {
                    String contactImUri = URIHelper
                            .genertateAUri(mPcUri);
                    String filePath = getRealPathFromURI(videoURI);

                    Intent intent = new Intent(VideoChooseActivity.this,
                            VideoShareActivity.class);
                    intent.putExtra("contact_uri", contactImUri);
                    intent.putExtra("file_path", filePath);
                    intent.putExtra("is_sender", true);
                    startActivity(intent);
                    finishBy = true;
                    finish();
                    super.onActivityResult(requestCode, resultCode, data);
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.share_video_type_error),
                            Toast.LENGTH_LONG).show();
                    CallUtil.showCallScreen();
                    finish();
                }
                break;
            }
        }
    }

    /**
     * Reads the DATA column from the first row of the query on the content URI and returns it as a
     * file path.
     */
    private String getRealPathFromURI(Uri contentUri) {

        Log.v(TAG, " getRealPathFromURI() Access");

        String result;
        Cursor cursor = null;
        String[] proj = { MediaStore.Images.Media.DATA };
        cursor = managedQuery(contentUri, proj, null, null, null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        result = cursor.getString(column_index);

        return result;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Any key release closes the activity; only the back key also brings up the call screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            CallUtil.showCallScreen();
        }
        finishBy = true;
        finish();
        return true;
    }
}
