package com.chinamobile.cmi.jego.ui.activity;

import com.chinamobile.cmi.jego.R;

/**
 * Edits the own homepage link: the profile editor with only its homepage field. It returns to
 * ContactPreferenceActivity, which stays open beneath and reads the new link when it resumes.
 */
public class PreferenceHomePageEditActivity extends ContactPreferenceEditActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.def_contact_preference_edit_homepage;
    }

    @Override
    protected void leave() {
        finish();
    }
}
