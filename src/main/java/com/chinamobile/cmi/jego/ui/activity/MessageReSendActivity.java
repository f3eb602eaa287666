/*
 * Dialog that offers to resend a message as SMS. onCreate loads the message named by the
 * "message_id" extra, along with its conversation, and closes at once if the message cannot be
 * found. It shows the message text, or a longitude/latitude reading for a map link, next to the
 * conversation's display name. Confirming rewrites the message as a fresh unread SMS and hands it
 * to MessageManager; cancelling just closes the dialog.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.message.MessageLogManager;
import com.chinamobile.cmi.jego.app.message.MessageManager;
import com.chinamobile.cmi.jego.bean.message.MessageConversationInfo;
import com.chinamobile.cmi.jego.bean.message.MessageInfo;
import com.chinamobile.cmi.jego.bean.message.MessageType;
import com.chinamobile.cmi.jego.util.UIUtity;

import java.util.Date;
import java.util.StringTokenizer;

public class MessageReSendActivity extends Activity implements View.OnClickListener {
    private TextView mIMContent;
    private TextView title;
    private Button mIMOK;
    private Button mIMCancel;
    private TextView mTVUseSMS;
    private MessageInfo mMsgInfo;
    private MessageConversationInfo mConversationInfo;
    private TextView mIMName;
    private String displayName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.msg_resend_dialog_activity);
        mIMContent = (TextView) findViewById(R.id.im_msg_dialog_content);
        mTVUseSMS = (TextView) findViewById(R.id.im_msg_dialog_content_use_sms);
        mIMOK = (Button) findViewById(R.id.im_ok_btn_dialog);
        mIMCancel = (Button) findViewById(R.id.im_back_btn_dialog);
        mIMName = (TextView) findViewById(R.id.im_msg_dialog_name);
        title = (TextView) findViewById(R.id.msg_notice_title);

        // An id of 0, which is also the default when the extra is missing, closes the dialog
        // before any lookup.
        long msgId = getIntent().getLongExtra("message_id", 0);
        if (msgId == 0) {
            finish();
            return;
        }
        mMsgInfo = MessageLogManager.getInstance().getMessageDAO().findById(msgId);
        if (mMsgInfo == null) {
            finish();
            return;
        }
        mConversationInfo = MessageLogManager.getInstance().getMessageConversationById(mMsgInfo.getConversationId());
        String msgContent = mMsgInfo.getContent();
        MessageType type = mMsgInfo.getType();
        // The hint about using SMS is shown only when the message is not already an SMS; SMS
        // messages get the SMS failure title below instead.
        if (type == MessageType.SMS) {
            mTVUseSMS.setVisibility(View.INVISIBLE);
        } else {
            mTVUseSMS.setVisibility(View.VISIBLE);
        }

        if (msgContent != null && msgContent.startsWith("http://maps.google.com/?q=")) {
            mIMContent.setText(getGegraphicalString(msgContent));
        } else {
            mIMContent.setText(msgContent, TextView.BufferType.SPANNABLE);
        }

        if (mMsgInfo.getType() == MessageType.SMS) {
            title.setText(ConfigurationManager.getInstance().getContext()
                    .getString(R.string.sms_msg_dialog_send_fail_title));
        }
        displayName = UIUtity.getConversationDipName(mConversationInfo);
        mIMName.setText(" " + displayName + ": ");
        mIMOK.setOnClickListener(this);
        mIMCancel.setOnClickListener(this);
    }

    private String getGegraphicalString(String msgContent) {

        String nauticaStr = mMsgInfo.getContent().replace("http://maps.google.com/?q=", "");
        // 以逗号为分隔符
        String del = ",";
        StringTokenizer strln = new StringTokenizer(nauticaStr, del);
        double[] nautica = new double[2];
        try {
            while (strln.hasMoreTokens()) {
                for (int i = 0; i < 2; i++) {
                    nautica[i] = Double.parseDouble(strln.nextToken());
                }
            }
        } catch (RuntimeException e) {
            return msgContent;
        }

        String ssLongitude = ConfigurationManager.getInstance().getContext().getString(R.string.longitude);
        String ssLatitude = ConfigurationManager.getInstance().getContext().getString(R.string.latitude);
        StringBuffer strTemp = new StringBuffer();
        strTemp.append(ssLongitude + " :").append(nautica[1]).append("\r\n").append(ssLatitude + " :")
                .append(nautica[0]);

        return strTemp.toString();

    }

    public void onClick(View v) {

        switch (v.getId()) {
        case R.id.im_back_btn_dialog:
            finish();
            break;
        case R.id.im_ok_btn_dialog:
            // The message becomes an unread, unreceived SMS stamped with the current time and no
            // sender, and is resent through MessageManager with the flag set to true.
            mMsgInfo.setType(MessageType.SMS);
            mMsgInfo.setDateTime(new Date());
            mMsgInfo.setHasRead(false);
            mMsgInfo.setHasReceived(false);
            mMsgInfo.setSender(null);
            mMsgInfo.setState(14);
            MessageManager.getInstance().sendMessage(mMsgInfo, true);
            finish();
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
