/*
 * Changes an account's password. onCreate builds the form and registers a receiver for result
 * broadcasts, and onResume reads the account from the intent. Submit validates the three fields,
 * shows a progress dialog and calls MtcRpg.changePwd; the outcome arrives later as a broadcast. A
 * "0" code with a message shows a dialog whose OK button logs out, and onLogout then opens
 * RegisterActivity. Other numeric codes show a mapped error. onDestroy unregisters the receiver,
 * dismisses the dialog and stops the change request.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.util.BitmapTools;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcRpg;

public class ChangePasswordActivity extends SkinableActivity implements View.OnClickListener {
    private static final String TAG = "ChangePasswordActivity";

    private Button cancelButton;

    private Button submitButton;

    private EditText oldPassword;

    private EditText newPassword;

    private EditText confirmPassword;

    private String account;

    private String oldPasswordValue;

    private String newPasswordValue;

    private RCSProgressDialog progressDialog = null;

    /**
     * Created with the field, so it is never null, and it lives as long as the activity.
     */
    private ChangePasswordCallBackReceiver receiver = new ChangePasswordCallBackReceiver();

    private class ChangePasswordCallBackReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            getParent();
            String returnCode = intent.getStringExtra("register_return_code");
            String msg = intent.getStringExtra("register_return_msg");
            // Rejects a missing code or any code that is not all digits. matches() checks the
            // whole string, so "12a" is ignored, and the progress dialog stays open.
            if (returnCode == null || !returnCode.matches("^[0-9]+")) {
                LoggerUtil.d("REG", TAG, "onReceive", "returnCode is illegal.");
                return;
            }
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            // Code "0" with an empty message dismisses the dialog and shows nothing, so no logout
            // happens.
            if ("0".equals(returnCode)) {
                LoggerUtil.d("REG", TAG, "onReceive", "msg is : " + msg);
                if (!TextUtils.isEmpty(msg)) {
                    showMessageDialog(context, msg);
                }
            }
            else {
                // Any non-zero numeric code is turned into text for display. If the lookup returns
                // empty text, nothing is shown.
                String strMsg = UIUtity.getErrorMessageByReturnCode(ChangePasswordActivity.this, returnCode);
                if (!TextUtils.isEmpty(strMsg)) {
                    UIUtity.showMessageDialog(context, strMsg);
                }
            }
        }
    }

    private void getAccountFromIntent() {
        Intent intent = getIntent();
        // Read again on every resume. The result is null if the extra is missing.
        account = intent.getStringExtra("change_password_account");
        LoggerUtil.d("REG", TAG, "getAccountFromIntent", "account is : " + account);
    }

    private void findViews() {
        cancelButton = (Button)findViewById(R.id.changePassword_cancel);
        cancelButton.setOnClickListener(this);

        submitButton = (Button)findViewById(R.id.changePassword_submit);
        submitButton.setOnClickListener(this);

        oldPassword = (EditText)findViewById(R.id.changePassword_old_password);
        newPassword = (EditText)findViewById(R.id.changePassword_new_password);
        confirmPassword = (EditText)findViewById(R.id.changePassword_confirm_password);
        // add imageview set backgroud
        Bitmap bitmap = BitmapTools.scaleBitmap(R.drawable.service_background, this);
        ((ImageView)findViewById(R.id.background_main_image)).setImageBitmap(bitmap);
    }

    private void changePassword() {
        // Uses the values stored by verifyChangePasswordField, so it must run only after that
        // method returns true. The returned value is only logged.
        int ret = MtcRpg.changePwd(account, oldPasswordValue, newPasswordValue);
        LoggerUtil.d("REG", TAG, "changePassword", "change password result is : " + ret);
    }

    private boolean verifyChangePasswordField() {
        LoggerUtil.d("REG", TAG, "verifyChangePasswordField", "verifyChangePasswordField");
        oldPasswordValue = oldPassword.getText().toString();
        // Old and new passwords must each be 6 to 16 characters. For example, "abcde" (5) fails,
        // the toast is shown and focus moves to that field.
        if (TextUtils.isEmpty(oldPasswordValue) || oldPasswordValue.length() < 6
                || oldPasswordValue.length() > 16) {
            Toast.makeText(this, R.string.password_exceed_max_lenth_error, Toast.LENGTH_LONG)
                    .show();
            oldPassword.requestFocus();
            return false;
        }
        newPasswordValue = newPassword.getText().toString();
        if (TextUtils.isEmpty(newPasswordValue) || newPasswordValue.length() < 6
                || newPasswordValue.length() > 16) {
            Toast.makeText(this, R.string.password_exceed_max_lenth_error, Toast.LENGTH_LONG)
                    .show();
            newPassword.requestFocus();
            return false;
        }
        String confirmPasswordValue = confirmPassword.getText().toString();
        // The confirmation must equal the new password exactly. Only the toast for the first
        // failing check is shown.
        if (confirmPasswordValue == null || "".equals(confirmPasswordValue)
                || !confirmPasswordValue.equals(newPasswordValue)) {
            Toast.makeText(this, R.string.common_confirmPassword_error, Toast.LENGTH_LONG).show();
            return false;
        }
        // Rejects a new password equal to the old one, even when it passes all the earlier checks.
        if (newPasswordValue != null && newPasswordValue.equals(oldPasswordValue)) {
            Toast.makeText(ChangePasswordActivity.this, R.string.same_pass_word_error,
                    Toast.LENGTH_LONG).show();
            return false;
        }

        return true;
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            // Nulled so that a second call, for example from onDestroy after logout, does nothing.
            progressDialog = null;
        }
    }

    private void stopSDK() {
        int ret = MtcRpg.stopChangePwd();
        LoggerUtil.d("REG", TAG, "stopSDK", "stop change password result is : " + ret);
    }

    private void registerRpgCallBackReceiver() {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.chinamobile.cmi.jego.service_return_code");
            // From API 33 the receiver is registered as not exported. Older versions restrict
            // senders by requiring the internal broadcast permission.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(receiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
            }
        }
    }

    private void unregisterRpgCallBackReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    private void Logout() {
        String waitMsg = getString(R.string.config_logout);
        showProgressDialog(waitMsg);
        // The progress dialog stays up until the logout finishes and onLogout leaves this screen.
        LoginLogic.getInstance().changeAccount();
    }

    @Override
    public void onLogout(int cause) {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
        ChangePasswordActivity.this.finish();
    }

    private void showMessageDialog(final Context context, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        String btnOK = context.getString(R.string.common_ok_button);
        builder.setMessage(msg)
                .setPositiveButton(btnOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        Logout();
                    }
                }).setCancelable(false).show();
    }

    private void showProgressDialog(String msg) {
        // Creates a new dialog on each call and replaces the stored reference.
        progressDialog = new RCSProgressDialog(this);
        progressDialog.setMessage(msg);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.change_password);
        findViews();
        UIUtity.setRpgAddress();
        UIUtity.setLanguage();
        // Registered in onCreate, before any submit is possible, so a result broadcast is not
        // missed.
        registerRpgCallBackReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        getAccountFromIntent();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterRpgCallBackReceiver();
        dismissProgressDialog();
        // Stops the change request after the receiver is gone, so no result from it is handled.
        stopSDK();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        LoggerUtil.d("REG", TAG, "onClick", "id:" + id);
        switch (id) {
            case R.id.changePassword_cancel:
                UIUtity.hideSoftInputMethod(this);
                finish();
                break;
            case R.id.changePassword_submit:
                // Nothing is sent unless every field check passes. A failed check leaves the form
                // open for correction.
                if (verifyChangePasswordField()) {
                    UIUtity.hideSoftInputMethod(this);
                    final String waitMsg = getString(R.string.change_password_msg_changing);
                    showProgressDialog(waitMsg);
                    changePassword();
                }
                break;
            default:
                break;
        }
    }
}
