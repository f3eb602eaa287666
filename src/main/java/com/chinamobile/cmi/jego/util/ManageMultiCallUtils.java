package com.chinamobile.cmi.jego.util;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.ui.activity.CallActivity;

/**
 * 
 * @Class Name ManageMultiCallUtils
 * @Description the tools class is used to management call screen for multi-calls
 * 
 */
public class ManageMultiCallUtils implements CallStateManager.SwapFinishListener {
    /**
     * The TAG
     */
    private final String TAG = ManageMultiCallUtils.class.getSimpleName();
    /**
     * The call activity instance
     */
    private CallActivity mCallActivity;
    /**
     * The call panel
     */
    private ViewGroup mMultiCallPanel;
    /**
     * Primary Call View
     */
    private ViewGroup mPrimaryCallInfo;
    /**
     * The second call view
     */
    private TextView mSecondaryCallName;
    private TextView mSecondaryCallStatus;
    /**
     * The primary call view
     */
    private TextView mPrimaryCallName;
    private TextView mPrimaryCallStatus;
    /**
     * The Hold status view
     */
    private ImageView mPrimaryCallHoldStatus, mSecondaryCallHoldStatus;
    private static final boolean DBG = true;

    /**
     * Instantiates a new manage multi call utils
     * 
     * @param iCallActivity the call activity instance
     * @param iCallStateManager the call state manager instance
     */
    public ManageMultiCallUtils(CallActivity iCallActivity, CallStateManager iCallStateManager) {
        mCallActivity = iCallActivity;
    }

    /**
     * Initialize multi-call panel of call screen
     */
    public void initMultiCallPanel() {
        // This is a one-time inflate guarded by the null check, for the same ViewStub reason as
        // the conference panel.
        if (mMultiCallPanel == null) {
            ViewStub stub = (ViewStub) mCallActivity.findViewById(R.id.manageMultiCallPanelStub);
            stub.inflate();
            mMultiCallPanel =
                    (ViewGroup) mCallActivity.findViewById(R.id.manageMultiCallPanel);
            if (mMultiCallPanel == null) {
                throw new IllegalStateException("Couldn't find manageMultiCallPanel!");
            }

            // These views stay null until this method runs, so every update method depends on
            // initMultiCallPanel having been called first.
            mPrimaryCallInfo =
                    (ViewGroup) mCallActivity.findViewById(R.id.primaryCallInfo);
            mSecondaryCallName = (TextView) mCallActivity.findViewById(R.id.secondaryCallName);
            mSecondaryCallStatus = (TextView) mCallActivity.findViewById(R.id.secondaryCallStatus);
            mPrimaryCallName = (TextView) mCallActivity.findViewById(R.id.primaryCallName);
            mPrimaryCallStatus = (TextView) mCallActivity.findViewById(R.id.primaryCallStatus);
            mPrimaryCallHoldStatus =
                    (ImageView) mCallActivity.findViewById(R.id.primary_call_hold_image);
            mSecondaryCallHoldStatus =
                    (ImageView) mCallActivity.findViewById(R.id.secondary_call_hold_image);
        }
    }

    /**
     * Update screen of call when there is a change in the call
     * 
     * @param csm the call state manager instance
     */
    public void updateState(CallStateManager csm) {
        // Each call is looked up once here; updateForegroundCall fetches them again.
        Call ringingCall = csm.getFirstActiveRingingCall();
        Call fgCall = csm.getFirstActiveFgCall();
        Call bgCall = csm.getFirstActiveBgCall();

        // Both a foreground and a background call exist and no other call is ringing over them
        if ((ringingCall == null || ringingCall.getState() == Call.State.IDLE || fgCall == null
                || fgCall.getState().isDialing()) && bgCall != null && fgCall != null) {
            updateForegroundCall(csm);
        }
    }

    /**
     * Update screen of call if there is no call present
     * 
     * @param csm the call state manager instance
     */
    private void updateNoCall(CallStateManager csm) {
        Log.d(TAG, "updateNoCall()...");
        displayMainCallStatus(csm, null);
        displayOnHoldCallStatus(csm, null);
    }

    /**
     * Update screen of call if there is foreground call present
     * 
     * @param csm the call state manager instance
     */
    private void updateForegroundCall(CallStateManager csm) {
        Call fgCall = csm.getFirstActiveFgCall();
        Call bgCall = csm.getFirstActiveBgCall();

        // An IDLE foreground call is replaced by the held call, so the panel shows the call that
        // is still alive.
        if (fgCall != null && fgCall.getState() == Call.State.IDLE) {
            if (DBG)
                Log.d(TAG, "updateForegroundCall: no active call, show holding call");
            fgCall = bgCall;
        }

        displayOnHoldCallStatus(csm, fgCall);
    }

    /**
     * Update screen of call if there is new incoming call present
     * 
     * @param csm the call state manager instance
     */
    private void updateRingingCall(CallStateManager csm) {
        Log.d(TAG, "updateRingingCall()...");
        Call ringingCall = csm.getFirstActiveRingingCall();
        displayMainCallStatus(csm, ringingCall);
        displayOnHoldCallStatus(csm, null);
    }

    /**
     * Display status of on-hold call
     * 
     * @param csm the call state manager instance
     * @param fgCall the foreground call
     */
    private void displayOnHoldCallStatus(CallStateManager csm, Call fgCall) {
        // The two-row display is filled only when both an active foreground call and an active
        // background call exist; otherwise the views keep their old content.
        if (csm.hasActiveFgCall() && csm.hasActiveBgCall()) {
            updateTwoWayUserName(csm);
            updateTwoWayCallingTimeAndState(csm);
        }
    }

    /**
     * Update name view of two call
     * @param csm The call state manager instance
     */
    private void updateTwoWayUserName(CallStateManager csm) {
        if (csm.hasActiveFgCall() && csm.hasActiveBgCall()) {
            Call fgCall = csm.getFirstActiveFgCall();
            Call bgCall = csm.getFirstActiveBgCall();
            String fgCallDispName = CallManager.getInstance().getCallerDispName(fgCall.getmSessionId());
            mPrimaryCallName.setText(fgCallDispName);
            String bgCallDispName = CallManager.getInstance().getCallerDispName(bgCall.getmSessionId());
            mSecondaryCallName.setText(bgCallDispName);
        }
    }

    /**
     * Update call state and time for two call
     * @param csm The call state manager instance
     */
    public void updateTwoWayCallingTimeAndState(CallStateManager csm) {
        if (csm.hasActiveFgCall() && csm.hasActiveBgCall()) {
            Call fgCall = csm.getFirstActiveFgCall();
            Call.State fgState = fgCall.getState();
            Call bgCall = csm.getFirstActiveBgCall();

            // foreground call fgCall
            if (fgState == Call.State.WAITING || fgState== Call.State.DIALING) {
                mPrimaryCallStatus.setText(fgCall.state2String());
                mPrimaryCallHoldStatus.setImageResource(R.drawable.mulitcall_normal_blue);
            } else {
                // A zero duration also shows the state text; once the duration is non-zero it is
                // shown through DateUtil.getDateOnlyMS.
                if(fgCall.getmDuration()==0)
                	mPrimaryCallStatus.setText(fgCall.state2String());
                else
                	mPrimaryCallStatus.setText(DateUtil.getDateOnlyMS(fgCall.getmDuration()));
                mPrimaryCallHoldStatus.setImageResource(R.drawable.mulitcall_normal_blue);
            }

            // background call bgCall
            mSecondaryCallStatus.setText(bgCall.state2String());
            // The background row always gets the hold icon, and the foreground row gets the normal
            // icon.
            mSecondaryCallHoldStatus.setImageResource(R.drawable.mulitcall_hold);
        }
    }

    /**
     * Display call status on call screen
     * 
     * @param csm the call state manager
     * @param call the call instance
     */
    private void displayMainCallStatus(CallStateManager csm, Call call) {
        if (DBG)
            Log.d(TAG, "displayMainCallStatus(call " + call + ")...");

        // A null call leaves the main row unchanged, including its visibility.
        if (call != null) {
            mPrimaryCallInfo.setVisibility(View.VISIBLE);

            Call.State state = call.getState();
            if (DBG)
                Log.d(TAG, "  - call.state: " + call.getState());

            // This switch only logs; every state, including IDLE and unexpected ones, still
            // reaches updateDisplayForPerson.
            switch (state) {
                case HOLDING:
                case DISCONNECTED:
                case DIALING:
                case INCOMING:
                case WAITING:
                    break;
                case ACTIVE:
                case DISCONNECTING: {
                    if (DBG)
                        Log.d(TAG, "displayMainCallStatus: start periodicUpdateTimer");
                    break;
                }
                case IDLE: {
                    Log.w(TAG, "displayMainCallStatus: IDLE call in the main call card!");
                    break;
                }
                default: {
                    Log.w(TAG, "displayMainCallStatus: unexpected call state: " + state);
                    break;
                }
            }
            updateDisplayForPerson(call);
        }
    }

    /**
     * Update display of name for person
     * 
     * @param call call instance
     */
    private void updateDisplayForPerson(Call call) {
    	String fgCallDispName = CallManager.getInstance().getCallerDispName(call.getmSessionId());
        mPrimaryCallName.setText(fgCallDispName);
    }

    /**
     * Set visibility of panel of call screen
     * 
     * @param visible parameter to set visible or not
     */
    public void setPanelVisible(boolean visible) {
        if (mMultiCallPanel != null) {
            mMultiCallPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Handle when set swap call is completed
     * @param isSuccessed the boolean value to check swap is done or not
     */
    @Override
    public void onSwapFinish(boolean isSuccessed) {
        // This uses the CallStateManager singleton rather than an instance passed in, because the
        // listener callback carries only the result.
        CallStateManager csm = CallStateManager.getInstance();

        // A failed swap leaves the two rows as they were.
        if (isSuccessed) {
            updateTwoWayUserName(csm);
            updateTwoWayCallingTimeAndState(csm);
        }
    }
}
