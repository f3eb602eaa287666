/*
 * Shows the terms of service from a static layout and closes when its cancel button is tapped.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.util.UIUtity;

/**
 * The terms of service, as static text; the cancel button closes the screen.
 */
public class TermServiceActivity extends SkinableActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.term_service_layout);
        findViewById(R.id.account_manager_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is given this listener in onCreate, so this id check is the sole
        // path to closing.
        if (v.getId() == R.id.account_manager_cancel) {
            UIUtity.hideSoftInputMethod(this);
            finish();
        }
    }
}
