/*
 * Shows a static help screen. onCreate inflates the help layout, binds four text views and fills
 * two from string resources and two from fixed contact text. onStart registers the root view with
 * the skin manager after super.onStart.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;

public class HelpActivity extends SkinableActivity {
    
    private TextView mTvHelpText;
    private TextView mTvHelp;
    private TextView mRCSemail;
    private TextView mRCSphone;
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
        initView();
        setData();
    }

    protected void onStart() {
        super.onStart();
        registerSkinManager((ViewGroup)findViewById(R.id.lin_root_help));
    }

    private void setData() {
        mTvHelpText.setText(R.string.help_text);
        mTvHelp.setText(R.string.help);
        // The contact lines are fixed literals, not string resources, so they are the same in
        // every locale.
        mRCSemail.setText("support@helpdesk.example");
        mRCSphone.setText("+00 000 00000000");
        
    }

    private void initView() {
        mTvHelpText = (TextView) findViewById(R.id.tv_help_text);
        mTvHelp = (TextView) findViewById(R.id.tv_help);
        mRCSemail = (TextView) findViewById(R.id.help_rcs_service_email);
        mRCSphone = (TextView) findViewById(R.id.help_rcs_service_phone);
        
    }
}
