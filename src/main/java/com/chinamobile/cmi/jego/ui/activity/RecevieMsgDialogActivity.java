/*
 * Shows an incoming message as a small dialog-style screen, with the sender's display name as the
 * title, the message text, and reply and back buttons. All data comes from intent extras and is
 * read in onResume rather than onCreate. Because onNewIntent replaces the stored intent, a new
 * message delivered to an existing instance is shown on its next resume. Reply opens the in-call
 * screen when a call is active; otherwise it opens the conversation screen chosen by conversation
 * type. Both paths close the dialog.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageSessionType;
import com.chinamobile.cmi.jego.ui.widget.GuideBarWidget;
import com.chinamobile.cmi.jego.util.CallUtil;

public class RecevieMsgDialogActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "RecevieMsgDialogActivity";

    private Button mIMOK, mIMCancel;

    private TextView mIMContent, mTitle;

    /**
     * Conversation taken from the "key_conversation_content" extra; its id and type pick the
     * screen that reply opens.
     */
    private MessageConversationInfo mConversationInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getIntent();
        setContentView(R.layout.msg_receive_dialog_activity);
        LinearLayout sendLayout = (LinearLayout) findViewById(R.id.im_msg_dialog_send_to_layout);
        // The send-to row of the layout is hidden because this dialog only displays a received
        // message.
        sendLayout.setVisibility(View.GONE);
        initView();

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Without setIntent, getIntent would keep returning the first intent, and initData would
        // show the old message again.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        System.out.println("RecevieMsgDialogActivityonResume: ");
        initData();
    }

    private void initView() {
        mIMContent = (TextView) findViewById(R.id.im_msg_dialog_content);
        mTitle = (TextView) findViewById(R.id.msg_notice_title);
        mIMOK = (Button) findViewById(R.id.im_ok_btn_dialog);
        mIMCancel = (Button) findViewById(R.id.im_back_btn_dialog);
    }

    private void initData() {

        mIMOK.setText(getString(R.string.im_alert_reply));

        if (getIntent().getSerializableExtra("key_conversation_content") != null) {
            mConversationInfo = (MessageConversationInfo) getIntent().getSerializableExtra(
                    "key_conversation_content");
        } else {
            // A missing extra gives an empty conversation object, which the id check below then
            // judges.
            mConversationInfo = new MessageConversationInfo();
        }

        if (mConversationInfo.getId() == 0) {
            // When the id is 0, finish only schedules closing, so the views below are still filled
            // in before the screen goes away.
            finish();
        }

        String content = "";
        String displayName = "";
        if (getIntent().getStringExtra("im_content") != null) {
            content = getIntent().getStringExtra("im_content");
        }
        if (getIntent().getStringExtra("im_displayname") != null)
            displayName = getIntent().getStringExtra("im_displayname");

        mTitle.setText(displayName);
        // location messages are wrapped in a marker and shown as a fixed text
        if (content != null && content.startsWith("@Loc:@")
                && content.endsWith("@Loc:@")) {
            String mapContent = getResources().getString(R.string.map_dialog_content);
            mIMContent.setText(mapContent);
        } else {
            mIMContent.setText(content, TextView.BufferType.SPANNABLE);
        }

        mIMOK.setOnClickListener(this);
        mIMCancel.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.im_back_btn_dialog:
                finish();
                break;
            case R.id.im_ok_btn_dialog:
                // An ongoing call takes priority, so reply returns to the in-call screen instead
                // of opening the conversation.
                if (CallManager.getInstance().hasCall()) {
                    Intent intentCall = CallUtil.createInCallIntent();
                    startActivity(intentCall);
                } else {
                    GuideBarWidget.stopBlink();
                    Intent intent;
                    if (mConversationInfo.getType() == MessageSessionType.BuddyFound) {
                        intent = new Intent(this, BuddyFoundListActivity.class);
                    } else {
                        intent = new Intent(this, MessageActivity.class);
                        // im_from_where is set to 1 only for MessageActivity, not for the
                        // buddy-found list.
                        intent.putExtra("im_from_where", 1);
                    }
                    intent.putExtra("conversation_id", mConversationInfo.getId());
                    startActivity(intent);
                }
                // Reached on both reply paths, so the dialog is closed whenever reply opens
                // another screen.
                finish();
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
