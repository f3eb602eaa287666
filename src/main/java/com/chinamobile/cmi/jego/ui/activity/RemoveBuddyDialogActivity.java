package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;

/**
 * Tells the user that a buddy removed them. BuddyService starts it in a new task with the buddy's
 * display name in "RemoveBuddy". The screen closes with its dialog.
 */
public class RemoveBuddyDialogActivity extends Activity implements DialogInterface.OnDismissListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RCSAlertDialog dialog = new RCSAlertDialog.Builder(this).setMessage(getNotice())
                .setNeutralButton(getString(R.string.comm_ok), null).create();
        dialog.setOnDismissListener(this);
        dialog.show();
    }

    /**
     * The text of the notice, with the display name from the intent.
     */
    protected String getNotice() {
        return getString(R.string.buddy_remove_ok, getIntent().getStringExtra("RemoveBuddy"));
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        finish();
    }
}
