/*
 * Lets a user reset their password. It takes a phone number, a new password and a confirmation,
 * and checks them locally. After the user confirms the number in a dialog, it asks MtcRpg for a
 * verification code and shows a progress dialog that the user cannot cancel. The result comes back
 * as a broadcast to an inner receiver that is registered from onStart to onStop. On "402" that
 * receiver opens VerificationCodeActivity with the entered number and password. Any other numeric
 * code is turned into an error message, and in both cases the progress dialog is closed.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.ui.widget.RCSProgressDialog;
import com.chinamobile.cmi.jego.util.BitmapTools;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.zenrimex.lemon.mtc.MtcRpg;

public class ResetPasswordActivity extends SkinableActivity implements View.OnClickListener,
        DialogInterface.OnCancelListener {
    private Button resetCancel = null;

    private Button verifyNumber = null;

    private EditText phoneNumber = null;

    private EditText password = null;

    private EditText confirmPassword = null;

    private RCSProgressDialog mDialog = null;

    /**
     * Created once in onStart and reused across stop/start cycles; it is registered in each
     * onStart and unregistered in each onStop, so a reply broadcast is handled only while the
     * screen is visible.
     */
    private ResetRpgCallBackReverver receiver = null;

    private void findViews() {
        resetCancel = (Button) findViewById(R.id.reset_cancel);
        resetCancel.setOnClickListener(this);
        verifyNumber = (Button) findViewById(R.id.reset_verification_button);
        verifyNumber.setOnClickListener(this);
        phoneNumber = (EditText) findViewById(R.id.reset_phone_number);
        password = (EditText) findViewById(R.id.reset_new_pwd);
        confirmPassword = (EditText) findViewById(R.id.reset_confirm_password);
        Bitmap bitmap = BitmapTools.scaleBitmap(R.drawable.service_background, this);
        ImageView imageview = (ImageView) findViewById(R.id.background_main_image);
        imageview.setImageBitmap(bitmap);
    }

    /**
     * Checks the fields in order and stops at the first failure, showing a toast and focusing a
     * field. The phone number must be non-empty and at most 20 characters after trimming, so 21
     * digits fail. The trimmed password must be 6 to 16 characters long, so " abcde " trims to 5
     * and fails.
     */
    private boolean verifyResetPasswordField() {
        String phoneNumberValue = phoneNumber.getText().toString();
        if (TextUtils.isEmpty(phoneNumberValue)) {
            Toast.makeText(this, R.string.common_phone_number_error, Toast.LENGTH_LONG).show();
            phoneNumber.requestFocus();
            return false;
        }
        if (!TextUtils.isEmpty(phoneNumberValue) && phoneNumberValue.trim().length() > 20) {
            Toast.makeText(this, R.string.phoneNumber_exceed_max_lenth_error, Toast.LENGTH_LONG)
                    .show();
            phoneNumber.requestFocus();
            return false;
        }

        String passwordValue = password.getText().toString();
        if (passwordValue != null) {
            passwordValue = passwordValue.trim();
            if (passwordValue.length() < 6 || passwordValue.length() > 16) {
                Toast.makeText(this, R.string.password_exceed_max_lenth_error, Toast.LENGTH_LONG)
                        .show();
                password.requestFocus();
                return false;
            }
        }

        String confirmPasswordValue = confirmPassword.getText().toString();
        // The confirmation is compared with the untrimmed password text. For example, password "
        // abcdef" and confirmation "abcdef" do not match, even though the trimmed password passes
        // the length check. On a mismatch, focus moves to the password field.
        if (confirmPasswordValue == null || "".equals(confirmPasswordValue)
                || !confirmPasswordValue.equals(password.getText().toString())) {
            Toast.makeText(this, R.string.common_confirmPassword_error, Toast.LENGTH_LONG).show();
            password.requestFocus();
            return false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password);
        findViews();
        // Sets the server address and language in onCreate; a click cannot happen until after
        // this, so both are in place before any verification request.
        UIUtity.setRpgAddress();
        UIUtity.setLanguage();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (null == receiver) {
            receiver = new ResetRpgCallBackReverver();
        }
        registerRpgCallBackReceiver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterRpgCallBackReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.reset_cancel:
                UIUtity.hideSoftInputMethod(this);
                finish();
                break;
            case R.id.reset_verification_button:
                boolean verifyResult = verifyResetPasswordField();
                if (verifyResult) {
                    // Shows the number on its own line so the user can confirm it before anything
                    // is sent. The negative "continue" button sends the request, and the positive
                    // "cancel" button only dismisses the dialog.
                    new AlertDialog.Builder(this)
                            .setMessage(
                                    String.format(getString(R.string.register_popup_msg),
                                            "\n" + phoneNumber.getText().toString()))
                            .setNegativeButton(getString(R.string.overwritten_continue),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // The outcome does not come back here; it arrives
                                            // later as a broadcast handled by
                                            // ResetRpgCallBackReverver, which also closes the
                                            // progress dialog.
                                            MtcRpg.requestVeriyCodeForResetPwd(phoneNumber
                                                    .getText().toString());
                                            showProgressDialog();
                                        }
                                    }).setPositiveButton(getString(R.string.comm_cancel),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * show the progress dialog
     */
    private void showProgressDialog() {
        mDialog = new RCSProgressDialog(this);
        mDialog.setOnCancelListener(this);
        mDialog.setMessage(getString(R.string.common_verification_code_explain3));
        mDialog.setIndeterminate(true);
        // Not cancelable, so the back key cannot dismiss it; it goes away when the receiver gets a
        // numeric return code.
        mDialog.setCancelable(false);
        mDialog.show();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Dismisses only if the dialog is still showing, so a cancel after the receiver has closed
        // it does nothing.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    private void registerRpgCallBackReceiver() {
        if (receiver != null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.chinamobile.cmi.jego.service_return_code");
            // Only senders holding Const.PERMISSION_INTERNAL_BROADCAST can deliver the return code
            // to this receiver.
            registerReceiver(receiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
    }

    private void unregisterRpgCallBackReceiver() {
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    /**
     * Handles the result of the verification-code request. Because matches tests the whole string,
     * the code must be all digits: "402" is accepted, while "40x" or a missing extra is ignored
     * and leaves the progress dialog showing.
     */
    private class ResetRpgCallBackReverver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            getParent();
            String returnCode = intent.getStringExtra("register_return_code");
            if (null != returnCode && returnCode.matches("^[0-9]+")) {
                // On "402", automatic verification-code handling and the SMS receiver are switched
                // on before VerificationCodeActivity starts, so both are active once that screen
                // opens.
                if ("402".equals(returnCode)) {
                    RCSApplication.setAutoSetVerificationCode(true);
                    RCSApplication.getInstance().registerSmsVerifyCodeReceiver();
                    String phoneNumberValue = phoneNumber.getText().toString();
                    String passwordValue = password.getText().toString();
                    Intent aIntent = new Intent();
                    aIntent.setClass(ResetPasswordActivity.this, VerificationCodeActivity.class);
                    // The raw, untrimmed field texts are passed on, with is_from_register set to
                    // false.
                    aIntent.putExtra("reset_user_name", phoneNumberValue);
                    aIntent.putExtra("reset_user_password", passwordValue);
                    aIntent.putExtra("is_from_register", false);
                    startActivity(aIntent);
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                } else {
                    if (mDialog != null && mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // Any other numeric code is mapped to a message by UIUtity; if the message is
                    // empty, nothing is shown beyond the closed progress dialog.
                    String message = UIUtity.getErrorMessageByReturnCode(
                            ResetPasswordActivity.this, returnCode);
                    if (!TextUtils.isEmpty(message)) {
                        UIUtity.showMessageDialog(context, message);
                    }
                }
            }
        }
    }
}
