/*
 * An Android screen for call settings: call waiting, four call-forwarding numbers (always, no
 * answer, busy, unreachable) and whether caller ID is shown. onCreate inflates the layout and
 * fetches the configuration and current profile, and onStart then copies the profile's values into
 * the views. Tapping a toggle flips it, stores the new state on the profile and, when the matching
 * configured prefix is non-empty, sends a supplementary-service string through
 * CallUtil.psCallForSetting. Tapping a forwarding row opens an input dialog whose Save or Discard
 * button writes a number or the "Disabled" sentinel into the profile, the row's tag and its label.
 * Each forwarding row's tag always holds its current value, and both onClick and the dialog rely
 * on it.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.ui.view.SettingItemView;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.ListItemsUtils;
import com.chinamobile.cmi.jego.util.Logger;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;

public class SettingCallActivity extends SkinableActivity implements OnClickListener {
    private static final String TAG = "SettingCallActivity";
    /**
     * Name of the SharedPreferences file that getSettings and getEditor both open in private mode.
     */
    private final String SP_TAG = "save_map";
    private ConfigurationManager config;
    /**
     * The input dialog currently on screen, or null when none is open; each dialog listener checks
     * it first, so a second click after dismissal does nothing.
     */
    private AlertDialog dialog;
    /**
     * Edit field of the most recent dialog; its tag carries the id of the forwarding row that
     * opened it, which the Save and Discard listeners switch on.
     */
    private EditText mNumberEdit;
    private Button mSettingDialogSave;
    private LinearLayout mLi;
    private ProfileInfo profile;
    private SettingItemView mCallWaiting;
    private LinearLayout mForwardAlways;
    private TextView mForwardAlwaysNumber;
    private LinearLayout mForwardNoAnswer;
    private TextView mForwardNoAnswerNumber;
    private LinearLayout mForwardBusy;
    private TextView mForwardBusyNumber;
    private LinearLayout mForwardUnreach;
    private TextView mForwardUnreachNumber;
    private SettingItemView mShowCallerId;
    
    /**
     * Keeps Save disabled while the field is empty, so the Save button can never store an empty
     * number; showInputDialog starts Save disabled and the first typed character enables it.
     */
    private TextWatcher dialogTextWatcher = new TextWatcher() {

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void afterTextChanged(Editable s) {
            if (TextUtils.isEmpty(s)) {
                mSettingDialogSave.setEnabled(false);
            } else {
                mSettingDialogSave.setEnabled(true);
            }
        }
    };

    /**
     * Reads the row id and the typed number before dismissing, then stores the number and, if an
     * activation prefix is configured, dials prefix + number + "#", e.g. a prefix "*X*" with
     * number 12345 sends "*X*12345#".
     */
    private OnClickListener dialogSaveListener = new OnClickListener() {

        public void onClick(View v) {
            if (null != dialog && dialog.isShowing()) {
                // Unboxes the Integer tag set in showInputDialog; the value is a layout id such as
                // R.id.call_setting_forward_busy.
                int viewId = (Integer) mNumberEdit.getTag();
                String number = mNumberEdit.getText().toString();
                // The dialog is dismissed and cleared only after its values are read, so a later
                // click finds dialog null and is ignored.
                dialog.dismiss();
                dialog = null;

                switch (viewId) {
                    case R.id.call_setting_forward_always:
                        profile.setCallForwardAlwaysNumber(number);
                        mForwardAlways.setTag(number);
                        mForwardAlwaysNumber.setText(number);
                        // Only the always branch refreshes, because only unconditional forwarding
                        // changes whether the other three rows are enabled.
                        refreshViews();
                        String codeCFU = config.getSupplementaryService_PrefixForActivateCFU();
                        // With an empty prefix the profile and label still change, but no request
                        // is sent.
                        if (TextUtils.isEmpty(codeCFU) == false) {
                            CallUtil.psCallForSetting((codeCFU + number + "#"), SettingCallActivity.this);
                        }
                        break;
                    case R.id.call_setting_forward_no_answer:
                        profile.setCallForwardNoAnswerNumber(number);
                        mForwardNoAnswer.setTag(number);
                        mForwardNoAnswerNumber.setText(number);
                        String codeCFNRy = config.getSupplementaryService_PrefixForActivateCFNRy();
                        if (TextUtils.isEmpty(codeCFNRy) == false) {
                            CallUtil.psCallForSetting((codeCFNRy + number + "#"), SettingCallActivity.this);
                        }
                        break;
                    case R.id.call_setting_forward_busy:
                        profile.setCallForwardBusyNumber(number);
                        mForwardBusy.setTag(number);
                        mForwardBusyNumber.setText(number);
                        String codeCFB = config.getSupplementaryService_PrefixForActivateCFB();
                        if (TextUtils.isEmpty(codeCFB) == false) {
                            CallUtil.psCallForSetting((codeCFB + number + "#"), SettingCallActivity.this);
                        }
                        break;
                    case R.id.call_setting_forward_unreach:
                        profile.setCallForwardUnreachNumber(number);
                        mForwardUnreach.setTag(number);
                        mForwardUnreachNumber.setText(number);
                        String codeCFNRc = config.getSupplementaryService_PrefixForActivateCFNRc();
                        if (TextUtils.isEmpty(codeCFNRc) == false) {
                            CallUtil.psCallForSetting((codeCFNRc + number + "#"), SettingCallActivity.this);
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    };

    /**
     * Clears a forwarding entry by writing the "Disabled" sentinel; it only runs when the row had
     * a number, since showInputDialog hides the Discard button for rows already tagged "Disabled".
     */
    private OnClickListener dialogDiscardListener = new OnClickListener() {

        public void onClick(View v) {
            if (null != dialog && dialog.isShowing()) {
                int viewId = (Integer) mNumberEdit.getTag();
                dialog.dismiss();
                dialog = null;

                switch (viewId) {
                    case R.id.call_setting_forward_always:
                        profile.setCallForwardAlwaysNumber("Disabled");
                        mForwardAlways.setTag("Disabled");
                        mForwardAlwaysNumber.setText("Disabled");
                        // Re-enables the no-answer, busy and unreachable rows now that the always
                        // number is "Disabled".
                        refreshViews();
                        String codeCFU = config.getSupplementaryService_PrefixForDeactivateCFU();
                        if (TextUtils.isEmpty(codeCFU) == false) {
                            // Deactivation strings are sent exactly as configured, with no number
                            // or trailing "#" appended.
                            CallUtil.psCallForSetting(codeCFU, SettingCallActivity.this);
                        }
                        
                        break;
                    case R.id.call_setting_forward_no_answer:
                        profile.setCallForwardNoAnswerNumber("Disabled");
                        mForwardNoAnswer.setTag("Disabled");
                        mForwardNoAnswerNumber.setText("Disabled");
                        String codeCFNRy = config.getSupplementaryService_PrefixForDeactivateCFNRy();
                        if (TextUtils.isEmpty(codeCFNRy) == false) {
                            CallUtil.psCallForSetting(codeCFNRy, SettingCallActivity.this);
                        }
                        break;
                    case R.id.call_setting_forward_busy:
                        profile.setCallForwardBusyNumber("Disabled");
                        mForwardBusy.setTag("Disabled");
                        mForwardBusyNumber.setText("Disabled");
                        String codeCFB = config.getSupplementaryService_PrefixForDeactivateCFB();
                        if (TextUtils.isEmpty(codeCFB) == false) {
                            CallUtil.psCallForSetting(codeCFB, SettingCallActivity.this);
                        }
                        break;
                    case R.id.call_setting_forward_unreach:
                        profile.setCallForwardUnreachNumber("Disabled");
                        mForwardUnreach.setTag("Disabled");
                        mForwardUnreachNumber.setText("Disabled");
                        String codeCFNRc = config.getSupplementaryService_PrefixForDeactivateCFNRc();
                        if (TextUtils.isEmpty(codeCFNRc) == false) {
                            CallUtil.psCallForSetting(codeCFNRc, SettingCallActivity.this);
                        }
                        break;
                    default:
                        break;
                }
            }

        }
    };

    /**
     * Closes the dialog without touching the profile, tags or labels.
     */
    private OnClickListener dialogCancelListener = new OnClickListener() {

        public void onClick(View v) {
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Logger.v(TAG + " onCreate() Access");
        super.onCreate(savedInstanceState);
        // initViews must run before onStart, and getConfig must set profile before then, because
        // initConfig in onStart reads both the views and the profile.
        this.initViews();
        this.getConfig();
    }

    private void initConfig() {
        Logger.v(TAG + " initConfig() Access");
        this.initCallConfig();

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds every view's state from the profile each time the activity starts, after
        // onCreate has set up views and profile.
        this.initConfig();

    }

    private void initViews() {
        Logger.v(TAG + " initViews() Access");
        setContentView(R.layout.setting_call);
        this.mLi = (LinearLayout) this.findViewById(R.id.call_setting_linear_layout);
        this.mCallWaiting = (SettingItemView) this.findViewById(R.id.call_setting_waiting);
        this.mCallWaiting.setText(R.string.call_setting_waiting);
        this.mForwardAlways = (LinearLayout) this.findViewById(R.id.call_setting_forward_always);
        this.mForwardAlwaysNumber = (TextView) this.mForwardAlways.findViewById(R.id.call_setting_forward_always_number);        
        this.mForwardNoAnswer = (LinearLayout) this.findViewById(R.id.call_setting_forward_no_answer);
        this.mForwardNoAnswerNumber = (TextView) this.mForwardNoAnswer
                .findViewById(R.id.call_setting_forward_no_answer_number);
        this.mForwardBusy = (LinearLayout) this.findViewById(R.id.call_setting_forward_busy);
        this.mForwardBusyNumber = (TextView) this.mForwardBusy.findViewById(R.id.call_setting_forward_busy_number);
        this.mForwardUnreach = (LinearLayout) this.findViewById(R.id.call_setting_forward_unreach);
        this.mForwardUnreachNumber = (TextView) this.mForwardUnreach
                .findViewById(R.id.call_setting_forward_unreach_number);
        this.mShowCallerId = (SettingItemView) this.findViewById(R.id.call_setting_show_caller_id);
        this.mShowCallerId.setText(R.string.call_setting_show_id);

        // Three calls pass the call-waiting row, the four forwarding rows and the caller-ID row
        // together with this activity as listener; onClick below switches on exactly these ids.
        ListItemsUtils.setListItems(this.getBaseContext(), this.mLi, this, this.mCallWaiting);
        ListItemsUtils.setListItems(this.getBaseContext(), this.mLi, this, this.mForwardAlways, this.mForwardNoAnswer,
                this.mForwardBusy, this.mForwardUnreach);
        ListItemsUtils.setListItems(this.getBaseContext(), this.mLi, this, this.mShowCallerId);

    }

    /**
     * Builds a new dialog on every call; viewId is stored as the tag of both the inflated layout
     * and the edit field, and tag is the row's current value: "Disabled" gives an empty hint and
     * no Discard button, while any other value is shown as the hint and Discard is offered.
     */
    private void showInputDialog(int viewId, String tag) {
        Builder builder = new Builder(this);
        LinearLayout setting_dialog = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.call_setting_dialog,
                null);
        setting_dialog.setTag(viewId);

        TextView title = (TextView) setting_dialog.findViewById(R.id.call_setting_dialog_title);
        this.mNumberEdit = (EditText) setting_dialog.findViewById(R.id.call_setting_dialog_edit);
        this.mNumberEdit.setTag(viewId);
        this.mSettingDialogSave = (Button) setting_dialog.findViewById(R.id.call_setting_dialog_save);

        Button discard = (Button) setting_dialog.findViewById(R.id.call_setting_dialog_discard);
        Button cancel = (Button) setting_dialog.findViewById(R.id.call_setting_dialog_cancel);

        if ("Disabled".equals(tag)) {
            mNumberEdit.setHint("");
            discard.setVisibility(View.GONE);
        } else {
            mNumberEdit.setHint(tag);
            discard.setVisibility(View.VISIBLE);
            discard.setOnClickListener(dialogDiscardListener);
        }

        // Save starts disabled because the new field is empty; dialogTextWatcher enables it once
        // text is entered.
        this.mSettingDialogSave.setEnabled(false);

        // Each dialog inflates a fresh EditText, so the watcher is attached once per field.
        this.mNumberEdit.addTextChangedListener(dialogTextWatcher);
        this.mSettingDialogSave.setOnClickListener(dialogSaveListener);
        cancel.setOnClickListener(dialogCancelListener);

        // An id outside the four forwarding rows leaves the title as inflated.
        switch (viewId) {
            case R.id.call_setting_forward_always:
                title.setText(R.string.call_setting_forwarding_always);
                break;
            case R.id.call_setting_forward_no_answer:
                title.setText(R.string.call_setting_forwarding_no_answer);
                break;
            case R.id.call_setting_forward_busy:
                title.setText(R.string.call_setting_forwarding_busy);
                break;
            case R.id.call_setting_forward_unreach:
                title.setText(R.string.call_setting_forwarding_unreach);
                break;
            default:
                break;
        }

        builder.setView(setting_dialog);
        this.dialog = builder.create();
        this.dialog.show();

    }

    /**
     * Fetches the configuration singleton and the current profile; every listener and
     * initCallConfig dereference these fields.
     */
    private void getConfig() {
        Logger.v(TAG + " getConfig() Access");
        config = ConfigurationManager.getInstance();
        profile = ClientManager.getInstance().getProfileManager().getCurrentProfile();

    }

    // While unconditional forwarding is active, the other forwarding options are disabled
    protected void refreshViews() {       
        // The comparison is against the literal sentinel, so any other string, including an empty
        // one, counts as active forwarding and disables the other three rows.
        if (!profile.getCallForwardAlwaysNumber().equals("Disabled")) {
            mForwardNoAnswer.setEnabled(false);
            mForwardBusy.setEnabled(false);
            mForwardUnreach.setEnabled(false);
        } else {
            mForwardNoAnswer.setEnabled(true);
            mForwardBusy.setEnabled(true);
            mForwardUnreach.setEnabled(true);
        }
    }
    
    /**
     * Tags are first filled from the profile and the labels are then read back from those tags, so
     * each label matches the tag that onClick later passes to showInputDialog.
     */
    private void initCallConfig() {
        this.mCallWaiting.setChecked(profile.isCallWaiting());
        this.mForwardAlways.setTag(profile.getCallForwardAlwaysNumber());
        this.mForwardNoAnswer.setTag(profile.getCallForwardNoAnswerNumber());
        this.mForwardBusy.setTag(profile.getCallForwardBusyNumber());
        this.mForwardUnreach.setTag(profile.getCallForwardUnreachNumber());
        this.mForwardAlwaysNumber.setText(this.mForwardAlways.getTag().toString());
        this.mForwardNoAnswerNumber.setText(this.mForwardNoAnswer.getTag().toString());
        this.mForwardBusyNumber.setText(this.mForwardBusy.getTag().toString());
        this.mForwardUnreachNumber.setText(this.mForwardUnreach.getTag().toString());
        this.mShowCallerId.setChecked(profile.isCallShowId());
        // Runs last so the enabled state of the forwarding rows matches the always number just
        // loaded.
        refreshViews();
        
    }

 
    
    /**
     * Dispatches on the id of the clicked row; ids not listed fall through to default and are
     * ignored.
     */
    public void onClick(View v) {

        Logger.v(TAG + " onClick() Access");

        switch (v.getId()) {
            case R.id.call_setting_waiting:
                SettingItemView sivWaiting = (SettingItemView) v;
                // Toggles first and then reads isChecked, so the profile and the choice of code
                // both use the new state: checked sends the activation prefix, unchecked sends the
                // deactivation prefix.
                sivWaiting.toggle();
                profile.setCallWaiting(sivWaiting.isChecked());
                if (sivWaiting.isChecked()) {
                    String codeCWT = config.getSupplementaryservice_PrefixforActivateCWT();
                    if (TextUtils.isEmpty(codeCWT) == false) {
                        CallUtil.psCallForSetting(codeCWT, this);
                    }

                } else {
                    String codeCWT = config.getSupplementaryService_PrefixForDeactivateCWT();
                    if (TextUtils.isEmpty(codeCWT) == false) {
                        CallUtil.psCallForSetting(codeCWT, this);
                    }

                }
                break;
            case R.id.call_setting_forward_always:
            case R.id.call_setting_forward_no_answer:
            case R.id.call_setting_forward_busy:
            case R.id.call_setting_forward_unreach:
                // The row's tag holds its current number or "Disabled", which decides the hint and
                // whether Discard appears.
                this.showInputDialog(v.getId(), v.getTag().toString());
                break;
            case R.id.call_setting_show_caller_id:
                SettingItemView sivShowId = (SettingItemView) v;
                sivShowId.toggle();
                profile.setCallShowId(sivShowId.isChecked());
                // The logic is inverted relative to the toggle: turning caller-ID display off
                // sends the CLIR activation code, and turning it on sends the CLIR deactivation
                // code.
                if (!sivShowId.isChecked()) {
                    String codeCLIR = config.getSupplementaryService_PrefixForActivateCLIR();
                    if (TextUtils.isEmpty(codeCLIR) == false) {
                        CallUtil.psCallForSetting(codeCLIR, this);
                    }

                } else {
                    String codeCLIR = config.getSupplementaryService_PrefixForDeactivateCLIR();
                    if (TextUtils.isEmpty(codeCLIR) == false) {
                        CallUtil.psCallForSetting(codeCLIR, this);
                    }

                }
                break;
            default:
                break;
        }

    }

    /**
     * Opens the file through the application instance; getEditor uses the activity's
     * getSharedPreferences with the same name and mode, so both reach the same preferences file.
     */
    private SharedPreferences getSettings() {
        return RCSApplication.getInstance().getSharedPreferences(SP_TAG, MODE_PRIVATE);
    }

    /**
     * Overloads the framework's resource-based getString with a lookup by key in the SP_TAG
     * preferences, returning def through SharedPrefenceUtil when the key is absent.
     */
    public String getString(String configName, String def) {
        return SharedPrefenceUtil.getString(this.getSettings(), configName, def);
    }

    @SuppressWarnings("unused")
    private boolean setString(String configName, String value) {
        // Null or empty values are never written and the method returns false; otherwise the
        // result of SharedPrefenceUtil.putString is returned.
        if (TextUtils.isEmpty(value) == false) {
            return SharedPrefenceUtil.putString(this.getEditor(), configName, value);
        }

        return false;
    }

    private Editor getEditor() {

        // Creates a new editor on each call, so every setString uses its own editor.
        SharedPreferences settings = getSharedPreferences(SP_TAG, MODE_PRIVATE);
        Editor editor = settings.edit();
        return editor;
    }
}
