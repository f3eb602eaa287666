/*
 * Lets the user invite a preselected set of contacts with an editable message, either by SMS (type
 * 2) or by email (type 1). initData reads the type and the contact list from the launching intent
 * and fills the grid adapter. The send button builds an SQL IN clause from the adapter's ids and
 * looks up phone numbers or mail addresses through ContactManager. SMS sending runs in SaveSmsTask
 * off the main thread, while email opens a chooser; both paths end by broadcasting
 * "invite_contact". The invite receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.contact.InviteBuddyManager;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.bean.InviteBuddyInfo;
import com.chinamobile.cmi.jego.ui.widget.InviteBuddyAdapter;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public class InviteBuddyActivity extends SkinableActivity implements View.OnClickListener {
    private static final String TAG = "InviteBuddyActivity";
    private GridView mContactsGridView;
    private InviteBuddyAdapter mAdapter;
    private EditText inviteBuddyMessage;
    private Button backButton;
    private Button sendButton;
    /**
     * Invite channel read from the "invite_buddy_type" extra, where 2 means SMS and 1 means email;
     * it picks the adapter's list, the lookup column and the send path.
     */
    private int type;
    /**
     * Fixed grid height in pixels, applied once the list holds INVITE_BUDDY_COUNT or more contacts
     * so the grid stops growing with its content.
     */
    private static final int INVITE_BUDDY_GRIDVIEW_HEIGHT = 160; // SUPPRESS
    // CHECKSTYLE
    private static final int INVITE_BUDDY_COUNT = 9;

    private void findViews() {
        mContactsGridView = (GridView) findViewById(R.id.invite_buddy_select_contact);
        inviteBuddyMessage = (EditText) findViewById(R.id.invite_buddy_message);
        backButton = (Button) findViewById(R.id.invite_buddy_back);
        backButton.setOnClickListener(this);
        sendButton = (Button) findViewById(R.id.invite_buddy_send);
        sendButton.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_buddy);
        findViews();
        registerInviteContactReceiver();
        // initData runs after findViews because it writes into the message field and the grid that
        // findViews looks up.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        unRegisterInviteContactReceiver();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.invite_buddy_back:
                // Leaving resets the manager's contact id to -1, the same as onKeyDown does for
                // the back key.
                InviteBuddyManager.getInstance().setContactId(-1L);
                finish();
                break;
            case R.id.invite_buddy_send:
                // SMS needs a SIM card; without one the user only gets a toast, and nothing is
                // queried or sent.
                if (2 == type && !AndroidContactSyncManager.hasIccCard()) {
                    Toast toast = RCSToast.makeText(getApplicationContext(), R.string.no_sim_card, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120); // SUPPRESS
                    // CHECKSTYLE
                    toast.show();
                    break;
                }
                List<InviteBuddyInfo> dataList = mAdapter.getDatas();
                // With nothing selected the user is warned and the method stops, so no empty "IN
                // ()" clause is built.
                if (dataList.size() == 0) {
                    Toast toast = RCSToast.makeText(getApplicationContext(), R.string.select_contact_error,
                                Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120); // SUPPRESS
                    // CHECKSTYLE
                    toast.show();
                    break;
                }
                // Builds the IN clause from the selected ids. For ids 3 and 7 this gives " IN
                // (3,7,", then the trailing comma is cut and ")" appended, giving " IN (3,7)".
                StringBuilder whereBuilder = new StringBuilder(" IN (");
                if (!dataList.isEmpty()) {
                    for (InviteBuddyInfo rawId : dataList) {
                        whereBuilder.append(rawId.getId()).append(",");
                    }
                }

                String whereString = whereBuilder.toString();
                if (whereString.contains(",")) {
                    whereString = whereString.substring(0, whereString.length() - 1);
                }
                whereString = whereString + ")";

                // SMS matches the clause against "_id" and email against "FK_CONTACT". The SMS
                // branch breaks here, so the broadcast below runs only for email; SaveSmsTask
                // sends its own broadcast.
                if (2 == type) {
                    // the broadcast is sent once the SMS task has finished
                    new SaveSmsTask().execute("_id" + whereString);
                    break;
                } else if (1 == type) {
                    sendEmail(ContactManager.getInstance().getMailAddressListBySelection(
                            "FK_CONTACT" + whereString));
                }
                Intent intent = new Intent();
                intent.setAction("invite_contact");
                sendBroadcast(intent);

                break;
            default:
                break;
        }
    }

    /**
     * Looks up the numbers and sends the SMS on a worker thread, then on the main thread shows a
     * "sent" toast and broadcasts "invite_contact". params[0] is the full selection, such as "_id
     * IN (3,7)".
     */
    private class SaveSmsTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            sendSMS(ContactManager.getInstance().getNumberListBySelection(params[0]));
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Toast toast = RCSToast.makeText(getApplicationContext(), R.string.have_sent, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120); // SUPPRESS
            // CHECKSTYLE
            toast.show();
            Intent intent = new Intent();
            intent.setAction("invite_contact");
            sendBroadcast(intent);
        }
    }

    /**
     * Reads the type and the matching serializable contact list from the extras; mAdapter is only
     * created when type is 1 or 2. The list size decides the grid height: 9 contacts trigger the
     * fixed height, while 8 keep the layout's own height.
     */
    private void initData() {
        int count = 0;
        Bundle mBundle = getIntent().getExtras();
        type = mBundle.getInt("invite_buddy_type");
        if (2 == type) {
            inviteBuddyMessage.setText(R.string.invite_buddy_message_sms);
            ArrayList<InviteBuddyInfo> phoneIds = (ArrayList<InviteBuddyInfo>) mBundle.getSerializable("invite_phoneIds");
            mAdapter = new InviteBuddyAdapter(this, phoneIds, type);
            count = phoneIds.size();
        } else if (1 == type) {
            ArrayList<InviteBuddyInfo> contactIds = (ArrayList<InviteBuddyInfo>) mBundle
                    .getSerializable("invite_contactIds");
            mAdapter = new InviteBuddyAdapter(this, contactIds, type);
            count = contactIds.size();
        }

        if (count >= INVITE_BUDDY_COUNT) {
            mContactsGridView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    INVITE_BUDDY_GRIDVIEW_HEIGHT)); // SUPPRESS CHECKSTYLE
        }
        mContactsGridView.setAdapter(mAdapter);
    }

    /**
     * Opens an email chooser in which the first address becomes the mailto recipient and the rest
     * go in EXTRA_EMAIL; for [a, b, c] this gives mailto:a plus {b, c}. The passed list loses its
     * first element. With no addresses only a toast is shown.
     */
    private void sendEmail(List<String> emailAddrs) {
        if (emailAddrs == null || emailAddrs.size() == 0) {
            Toast toast = RCSToast.makeText(getApplicationContext(), R.string.show_no_mail, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120); // SUPPRESS
            // CHECKSTYLE
            toast.show();
        } else {
            String fristEmail = emailAddrs.get(0);
            emailAddrs.remove(fristEmail);
            Intent email = new Intent(Intent.ACTION_SENDTO);
            email.setData(Uri.parse("mailto:" + fristEmail));
            int emailAddrsSize = emailAddrs.size();
            if (emailAddrsSize > 0) {
                String[] emails = new String[emailAddrsSize];
                for (int i = 0; i < emailAddrsSize; i++) {
                    emails[i] = emailAddrs.get(i);
                }
                LoggerUtil.d("GEN", TAG, "sendEmail", "emails length is : " + emails.length);
                email.putExtra(Intent.EXTRA_EMAIL, emails);
            }
            String message = inviteBuddyMessage.getText().toString();
            try {
                // Encodes the message with the platform default charset and decodes the bytes as
                // UTF-8; an empty message is left as it is.
                if (!TextUtils.isEmpty(message)) {
                    message = new String(message.getBytes(), "UTF-8");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            email.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
            email.putExtra(Intent.EXTRA_TEXT, message);
            email.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(Intent.createChooser(email, ""));
        }
    }

    /**
     * Runs on SaveSmsTask's worker thread. It splits the message into SMS-sized parts with
     * divideMessage and sends them to each non-empty number. A failure for one number is caught,
     * so the other numbers are still tried. Afterwards one row is written to the system SMS
     * provider, whatever was sent.
     */
    private void sendSMS(List<String> phoneNumbers) {
        SmsManager sms = SmsManager.getDefault();
        ArrayList<String> texts;
        String message = inviteBuddyMessage.getText().toString();
        try {
            if (!TextUtils.isEmpty(message)) {
                message = new String(message.getBytes(), "UTF-8");
                texts = sms.divideMessage(message);

                for (int i = 0; i < phoneNumbers.size(); i++) {
                    try {
                        if (!phoneNumbers.get(i).equals("")) {
                            sms.sendMultipartTextMessage(phoneNumbers.get(i), null, texts, null, null);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // All numbers share one conversation thread, and type 2 stores the row with the Telephony
        // sent-message type.
        long threadId = Utils.getOrCreateThreadId(phoneNumbers);
        ContentValues values = new ContentValues();
        values.put("thread_id", threadId);
        values.put("date", System.currentTimeMillis());
        values.put("type", 2); // SUPPRESS CHECKSTYLE
        values.put("body", message);
        getContentResolver().insert(Uri.parse("content://sms"), values);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back clears the contact id and finishes, like the back button, then still passes the key
        // to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            InviteBuddyManager.getInstance().setContactId(-1L);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
}
