package com.chinamobile.cmi.jego.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The progress dialog of downloads and address book syncs; values set before it is shown are
 * kept by ProgressDialog and applied when it is created.
 */
public class CustomProgressDialog extends ProgressDialog {

    public CustomProgressDialog(Context context) {
        super(context);
    }
}
