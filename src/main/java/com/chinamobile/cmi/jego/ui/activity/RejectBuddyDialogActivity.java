package com.chinamobile.cmi.jego.ui.activity;

import com.chinamobile.cmi.jego.R;

/**
 * Tells the user that a buddy rejected their request. BuddyService starts it in a new task with
 * the buddy's display name in "RejectBuddy".
 */
public class RejectBuddyDialogActivity extends RemoveBuddyDialogActivity {

    @Override
    protected String getNotice() {
        return getString(R.string.buddy_reject_ok, getIntent().getStringExtra("RejectBuddy"));
    }
}
