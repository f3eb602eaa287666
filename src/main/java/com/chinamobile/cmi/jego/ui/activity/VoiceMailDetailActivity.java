/*
 * Shows how to reach the voicemail number and the counts of new and new emergency voicemail
 * messages that VoiceMailManager holds, and tapping the number row dials it. The counts and row
 * visibility are refreshed on create, on every resume, and each time the manager calls
 * notifiedRefresh after this screen registers itself in onResume. Skin handling is attached to the
 * root layout on each start.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.voice.VoiceMailManager;

public class VoiceMailDetailActivity extends SkinableActivity implements VoiceMailManager.RefreshVoiceMail {

    TextView voiceNewCount;

    TextView voiceNewemergencyCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_mail_detail);
        View voiceNum = findViewById(R.id.voice_mail_click);
        voiceNewCount = (TextView) findViewById(R.id.voice_mail_new_text);
        TextView description = (TextView) findViewById(R.id.voice_mail_description);

        String voice_number = ConfigurationManager.getInstance().getVoiceMailNumber();
        // A null or empty configured number falls back to the built-in default, which is used both
        // in the text and for dialling.
        if (voice_number == null || "".equalsIgnoreCase(voice_number)) {
            voice_number = "10086";
        }
        description.setText(Html.fromHtml(getString(R.string.voice_mail_description, voice_number)));
        voiceNewemergencyCount = (TextView) findViewById(R.id.voice_mail_emergency_new_text);

        // A final copy is needed because the anonymous click listener captures it.
        final String number = voice_number;
        voiceNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallUtil.voiceMailCall(number, VoiceMailDetailActivity.this, false, null);
            }
        });
        showOrHideMessage();
    };

    private void showOrHideMessage() {
        int newMsgCount = VoiceMailManager.getInstance().getNewMessageCount();
        int emergencyMsgCount = VoiceMailManager.getInstance().getNewEmergencyMessageCount();
        // Each count is prefixed with a space before display.
        if (voiceNewCount != null) {
            voiceNewCount.setText(" " + newMsgCount);
        }

        if (voiceNewemergencyCount != null) {
            voiceNewemergencyCount.setText(" " + emergencyMsgCount);
        }
        // Both rows are hidden only when mIsNewNMessage() is true and both counts are zero. For
        // example, counts of 0 and 1 show the rows. Counts of 0 and 0 with the flag false also
        // show them.
        if (VoiceMailManager.getInstance().mIsNewNMessage() && newMsgCount == 0
                && emergencyMsgCount == 0) {
            findViewById(R.id.new_emergency_message).setVisibility(View.GONE);
            findViewById(R.id.new_message).setVisibility(View.GONE);
        } else {
            findViewById(R.id.new_emergency_message).setVisibility(View.VISIBLE);
            findViewById(R.id.new_message).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registers the root layout with the skin manager on each start, so the current skin is
        // applied whenever the screen becomes visible.
        registerSkinManager((ViewGroup) findViewById(R.id.voice_mail_layout_root));
    }

    @Override
    protected void onResume() {
        showOrHideMessage();
        // After this, the manager can call notifiedRefresh to update the counts while the screen
        // is open.
        VoiceMailManager.getInstance().registerCallBack(this);
        super.onResume();
    }

    @Override
    public void notifiedRefresh() {
        showOrHideMessage();
    }

}
