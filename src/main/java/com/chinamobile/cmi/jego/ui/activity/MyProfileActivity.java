/*
 * Shows the signed-in account on the profile screen and opens ChangePasswordActivity for it. The
 * shown value is reloaded in onResume, so it updates when the user returns from another screen.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.util.EntryUtil;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;

public class MyProfileActivity extends SkinableActivity implements View.OnClickListener {
    private LinearLayout changePassword;
    private TextView accountContent;
    private String account;
    private static final String INPUT_NUMBER = "input_number";
    private static final String PREFERENCE = "_preference";
    private void findViews() {
        changePassword = (LinearLayout) findViewById(R.id.my_profile_change_password);
        changePassword.setOnClickListener(this);
        accountContent = (TextView) findViewById(R.id.my_profile_account_content);
    }

    /**
     * Reads "input_number" from a per-account preferences file named
     * EntryUtil.encryptAccount(account + "_preference"). When the key is absent, it falls back to
     * the account from ContactManager.
     */
    private void setAccountContent() {
        String tempAccount = ContactManager.getInstance().getMyAccount();
        account = SharedPrefenceUtil.getString(ConfigurationManager.getInstance().getContext()
        .getSharedPreferences(EntryUtil.encryptAccount(tempAccount + PREFERENCE), Context.MODE_PRIVATE),
        INPUT_NUMBER, tempAccount);
        accountContent.setText(account);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_my_profile);
        findViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        setAccountContent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        Intent intent = new Intent();
        switch (id) {
            case R.id.my_profile_change_password:
                intent.setClass(this, ChangePasswordActivity.class);
                // Passes the displayed value, which is set in onResume before the screen can take
                // a click.
                intent.putExtra("change_password_account", account);
                startActivity(intent);
                break;

            default:
                break;
        }
    }
}
