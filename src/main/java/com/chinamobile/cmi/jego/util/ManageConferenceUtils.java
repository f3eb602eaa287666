package com.chinamobile.cmi.jego.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.calls.conference.Conference;
import com.chinamobile.cmi.jego.ui.activity.CallActivity;

/**
 * 
 * @Class Name ManageConferenceUtils
 * @Description the tools class is used to management call screen for MTC conference call
 * 
 */
public class ManageConferenceUtils {

    /**
     * The TAG
     */
    private final String TAG = ManageConferenceUtils.class.getSimpleName();
    /**
     * The call activity instance
     */
    private CallActivity mCallActivity;
    /**
     * The conference panel
     */
    private ViewGroup mConferencePanel;
    /**
     * The conference view
     */
    private TextView mConferenceState;

    /**
     * Instantiates a new manage conference utils
     * 
     * @param iCallActivity
     * @param iCallStateManager
     */
    public ManageConferenceUtils(CallActivity iCallActivity, CallStateManager iCallStateManager) {
        // The state manager argument is not kept; each update receives it again as a parameter.
        mCallActivity = iCallActivity;
    }

    /**
     * Initialize manage conference panel
     */
    public void initConferencePanel() {
        // Inflating happens once, because a ViewStub is removed from the layout after its first
        // inflate, and a second inflate would fail.
        if (mConferencePanel == null) {
            ViewStub stub = (ViewStub) mCallActivity.findViewById(R.id.manageConferencePanelStub);
            stub.inflate();
            // The panel is looked up by its own id after inflating, since the stub's id no longer
            // resolves to it.
            mConferencePanel = (ViewGroup) mCallActivity.findViewById(R.id.manageConferencePanel);
            if (mConferencePanel == null) {
                throw new IllegalStateException("Couldn't find mConferencePanel!");
            }

            // mConferenceState stays null until this runs, so initConferencePanel must be called
            // before updateState.
            mConferenceState = (TextView) mCallActivity.findViewById(R.id.conferenceState);

        }
    }

    /**
     * Update conference state when there is change in the call state
     * 
     * @param csm
     */
    public void updateState(CallStateManager csm) {
        Log.d(TAG, "updateState(" + csm + ")...");

        // Refresh the conference display while a conference is present
        Conference conf = csm.getFirstActiveConference();
        // A null conference skips the update entirely.
        if (conf != null && conf.getConfState() != Conference.State.DISCED
                && conf.getConfState() != Conference.State.DISCING) {
            updateConferenceCreator(csm);
        }
    }

    /**
     * Update conference screen when conference creator is present
     * 
     * @param csm
     */
    private void updateConferenceCreator(CallStateManager csm) {
        Log.d(TAG, "updateConferenceCreator()...");

        displayMainCallStatus(csm, null);
    }

    /**
     * Display the conference state text
     * 
     * @param csm
     * @param conf
     */
    private void displayMainCallStatus(CallStateManager csm, Conference conf) {
        // The label is set only while an active conference exists; otherwise the previous text
        // stays.
        if (csm.getFirstActiveConference() != null) {
            mConferenceState.setText(R.string.conf_State);
        }
    }

    /**
     * Display caller information for multi call
     * 
     * @param csm
     */
    public final void displayCallerInfoForMultiCallRow(CallStateManager csm) {
    }

    /**
     * Set visibility of conference panel
     * 
     * @param visible
     */
    public void setPanelVisible(boolean visible) {
        if (mConferencePanel != null) {
            mConferencePanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Update multi call row when there is change
     * 
     * @param mCallStateManager
     */
    public void updateMultiCallRow(CallStateManager mCallStateManager) {
    }
}
