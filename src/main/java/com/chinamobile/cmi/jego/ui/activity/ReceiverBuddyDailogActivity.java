/*
 * Shows an incoming buddy request, carried as a serialized Phone in the "BuddyApply" extra, and
 * lets the user pick accept, ignore or block before confirming. initData fills in the name line
 * and finishes at once when the extra is missing or when BuddyManager.searchBuddyInXml returns a
 * value above zero for the request URI. The three option rows behave as a single choice through
 * view tags, and handlerOKBtn reads those tags to decide what to do. On back and on destroy, the
 * URI is removed from RCSApplication.buddyUris.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.URIHelper;

public class ReceiverBuddyDailogActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "ReceiverBuddyDailogActivity";

    private Button confirmBtn;

    private LinearLayout agreeLayout;

    private LinearLayout ingoreLayout;

    private LinearLayout blackLayout;

    private ImageButton agreeBtn;

    private ImageButton ingoreBtn;

    private ImageButton blackBtn;

    private Phone phone;

    private String uri;

    private String displayName;

    private TextView buddyNameView;

    private String phoneNumber;

    /**
     * Marker set as the tag of the chosen option layout. A non-null tag is how handlerOKBtn knows
     * which option was picked.
     */
    private final static String tag = "buddy";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buddy_add_apply);
        // initView runs first because initData writes into buddyNameView.
        initView();
        initData();

    }

    private void initData() {
        Intent intent = getIntent();
        // With a null intent nothing is filled in and the dialog stays open.
        if (intent != null) {
            phone = (Phone) intent.getSerializableExtra("BuddyApply");
            if (phone != null) {
                uri = phone.getBuddyUri();
                phoneNumber = URIHelper.parseUriPhoneNumber(uri);
                displayName = phone.getBuddyDisplayName();
                ContactManager contactManager = ContactManager.getInstance();
                // The local contact name is looked up by the phone's own number and shown with the
                // number parsed from the URI, for example "Name(12345)". Without a local name,
                // only the number is shown.
                String nameStr = contactManager.getDisplayNameByPhoneNumber(phone.getNumber());
                if (!TextUtils.isEmpty(nameStr)) {
                    nameStr = nameStr + "(" + phoneNumber + ")";
                } else {
                    nameStr = phoneNumber;
                }
                LoggerUtil.d("BDY", TAG, "initData()", "not isAutoDisoveryBuddy....");
                BuddyManager buddyManager = BuddyManager.getInstance();
                // A result of zero or less shows the request. Anything greater closes the dialog
                // without showing it.
                if (buddyManager.searchBuddyInXml(uri) <= 0) {
                    LoggerUtil.d("BDY", TAG, "initData()", "buddy uri is : "
                            + uri);
                    buddyNameView.setText(nameStr);
                } else {
                    finish();
                }
            } else {
                finish();
            }
        }
    }

    private void initView() {
        confirmBtn = (Button) findViewById(R.id.buddy_ok_btn);

        agreeLayout = (LinearLayout) findViewById(R.id.buddy_add_layout);

        ingoreLayout = (LinearLayout) findViewById(R.id.buddy_ignore_layout);

        blackLayout = (LinearLayout) findViewById(R.id.buddy_black_layout);

        agreeBtn = (ImageButton) findViewById(R.id.buddy_add_button);
        ingoreBtn = (ImageButton) findViewById(R.id.buddy_ignore_button);

        blackBtn = (ImageButton) findViewById(R.id.buddy_black_button);

        buddyNameView = (TextView) findViewById(R.id.buddy_Info_Num);

        confirmBtn.setOnClickListener(this);
        agreeLayout.setOnClickListener(this);
        ingoreLayout.setOnClickListener(this);
        blackLayout.setOnClickListener(this);

        // Confirm stays disabled until one of the three options is picked.
        confirmBtn.setEnabled(false);
    }

    @Override
    public void onBackPressed() {
        // Removes the URI from the shared set before closing. onDestroy removes it again.
        RCSApplication.buddyUris.remove(uri);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        // Each option case tags the clicked layout, clears the other two tags, switches the three
        // drawables and enables confirm, so only one tag is set at a time.
        case R.id.buddy_add_layout:
            view.setTag(tag);
            ingoreLayout.setTag(null);
            blackLayout.setTag(null);
            agreeBtn.setBackgroundResource(R.drawable.rcs_singlechoice_choose);
            ingoreBtn.setBackgroundResource(R.drawable.rcs_singlechoice_nochoose);
            blackBtn.setBackgroundResource(R.drawable.rcs_singlechoice_nochoose);
            confirmBtn.setEnabled(true);
            break;
        case R.id.buddy_ignore_layout:
            view.setTag(tag);
            agreeLayout.setTag(null);
            blackLayout.setTag(null);
            agreeBtn.setBackgroundResource(R.drawable.rcs_singlechoice_nochoose);
            ingoreBtn.setBackgroundResource(R.drawable.rcs_singlechoice_choose);
            blackBtn.setBackgroundResource(R.drawable.rcs_singlechoice_nochoose);
            confirmBtn.setEnabled(true);
            break;
        case R.id.buddy_black_layout:
            view.setTag(tag);
            agreeLayout.setTag(null);
            ingoreLayout.setTag(null);
            agreeBtn.setBackgroundResource(R.drawable.rcs_singlechoice_nochoose);
            ingoreBtn.setBackgroundResource(R.drawable.rcs_singlechoice_nochoose);
            blackBtn.setBackgroundResource(R.drawable.rcs_singlechoice_choose);
            confirmBtn.setEnabled(true);
            break;
        case R.id.buddy_ok_btn:
            handlerOKBtn();
            break;
        default:
            break;
        }

    }

    /**
     * handle OK button.
     */
    private void handlerOKBtn() {
        BuddyManager buddyManager = BuddyManager.getInstance();
        // Accept, not in contacts: an id of 0 is added as a may-know person, and a non-zero
        // may-know type is reset to 0 with relation 1 and saved. Accept, in contacts: relation 1
        // is saved. Save failures are only printed, and acceptFriendApply runs in every accept
        // case.
        if (agreeLayout.getTag() != null) {
            LoggerUtil.d("BDY", TAG, "handlerOKBtn()", "confirmBtn agreeLayout uri is :"
                    + uri);
            ContactManager manager = ContactManager.getInstance();
            if (phone.getContactId() <= 0) { // The contact is not in contacts
                if (phone.getId() == 0) {
                    manager.addMayKnowPeople(phone);
                } else if (phone.getMayKnowType() != 0) {
                    phone.setMayKnowType(0);
                    phone.setBuddyPresRelation(1);
                    try {
                        manager.modifyPhone(phone);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else { // The contact is in contacts
                phone.setBuddyPresRelation(1);
                try {
                    manager.modifyPhone(phone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            buddyManager.acceptFriendApply(0L, displayName, uri, 2);

        } else if (ingoreLayout.getTag() != null) {
            LoggerUtil.d("BDY", TAG, "handlerOKBtn()", "confirmBtn ingoreLayout uri is :"
                    + uri);
        } else if (blackLayout.getTag() != null) {
            LoggerUtil.d("BDY", TAG, "handlerOKBtn()", "confirmBtn blackLayout uri is :"
                    + uri + "  phoneNumber:" + phoneNumber);
        }
        // Finishes whatever was chosen. onDestroy then removes the URI from
        // RCSApplication.buddyUris.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        RCSApplication.buddyUris.remove(uri);
    }

}
