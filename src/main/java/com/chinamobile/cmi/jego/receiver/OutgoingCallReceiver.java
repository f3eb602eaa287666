/*
 * Reacts to an outgoing call broadcast by making room for it among the app's VoIP calls, which
 * CallStateManager tracks as a foreground and a background call. With only a foreground call, it
 * switches audio settings and then either asks CallManager to hold that call, ending it if the
 * request is refused, or ends a waiting or idle call. With two calls, the foreground call's state
 * decides which one is ended or held. A hold result that arrives later reaches OutgoingVsOneRoute,
 * which is registered with both the mediator and CallManager and clears both registrations when it
 * hears back.
 */
package com.chinamobile.cmi.jego.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.Call.State;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallScreenOnClickListener;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.calls.HoldUnHoldMediator;
import com.chinamobile.cmi.jego.app.calls.IHoldUnHoldMediator;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.LoggerUtil;

/**
 * Capture Outgoing call
 */
public class OutgoingCallReceiver extends BroadcastReceiver {

    private static final String TAG = "OutgoingCallReceiver";

    /**
     * Read once when the receiver object is created, so a callback set on CallStateManager
     * afterwards is not seen by this instance.
     */
    CallScreenOnClickListener mCallBack = CallStateManager.getInstance().getCallBack();

    @Override
    public void onReceive(Context context, Intent intent) {

        Bundle bundle = intent.getExtras();
        // Broadcasts without extras are ignored, and those with extras but no phone number are
        // only logged.
        if (bundle != null) {
            Call activeFgCall = CallStateManager.getInstance().getFirstActiveFgCall();
            Call activeBgCall = CallStateManager.getInstance().getFirstActiveBgCall();
            String phonenumber = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

            if (phonenumber == null) {
                LoggerUtil.d("CALL", TAG, "onReceive()", "[no phonenumber]");
            } else {
                ImImageShareManager.getInstance().setCallState(true, phonenumber);
                if (!CallStateManager.getInstance().hasActiveBgCall()
                        && CallStateManager.getInstance().hasActiveFgCall()) {// 如果当前只有一路电话

                    // 先保存RCS系统的AuioManager配置参数

                    CallManager.getInstance().saveRCSAudoManagerConfig(context);
                    CallManager.getInstance().restoreSysAudioManagerConfig(context);

                    // A session id of -1 is treated as no session, so both the hold and the
                    // terminate steps below are skipped for it.
                    long sessionId = activeFgCall.getmSessionId();
                    // 尝试先对VIOP通话接续Hold,然后再呼叫

                    if (CallManager.getInstance().hasTalk(sessionId) || activeFgCall.getState() == State.ACTIVE) {

                        if (-1 != sessionId) {
                            // attemp to hold call
                            if (CallManager.getInstance().sessHold(sessionId) != 0) {

                                LoggerUtil.d("CALL", TAG, "onReceive()", "[invoke sessHold(" + sessionId
                                        + ") falied]");

                                CallManager.getInstance().sessTerm(sessionId, 0);// terminate
                                                                                 // hold
                                                                                 // call
                            }

                            // Constructing the route registers it with med, and setting it on
                            // CallManager as well lets the later hold result reach holdCallOk or
                            // holdCallFailed.
                            OutgoingVsOneRoute outgoingVsOneRoute = new OutgoingVsOneRoute(activeFgCall, med);
                            CallManager.getInstance().setHoldCallActionCb(outgoingVsOneRoute);
                        }
                    }

                    // Checked independently of the hold step above: a foreground call that is
                    // still waiting or idle is ended rather than held.
                    if (activeFgCall.getState() == State.WAITING || activeFgCall.getState() == State.IDLE) {

                        if (-1 != sessionId) {
                            // terminate the call waiting or incoming call
                            CallManager.getInstance().sessTerm(sessionId, 0);
                        }
                    }

                } else {
                    // With two calls, the foreground call's state picks the action, and each
                    // handled case returns before the final log line.
                    if (CallStateManager.getInstance().hasActiveBgCall()
                            && CallStateManager.getInstance().hasActiveFgCall()) {// 如果目前已有两路VIOP通话
                        // 控制方法:挂断最前台未接起电话，接起在后台的通话

                        if (activeFgCall.getState() == State.WAITING || activeFgCall.getState() == State.IDLE
                                || activeFgCall.getState() == State.DIALING) {

                            // The background call is only marked as held by the CS call here; it
                            // is neither held nor ended, while the unanswered foreground call is
                            // terminated.
                            activeBgCall.setmIsHoldedbyCS(true);

                            // 挂断前台的电话
                            CallManager.getInstance().sessTerm(activeFgCall.getmSessionId(), 0);
                            return;

                        } else if (activeFgCall.getState() == State.ACTIVE
                                || activeFgCall.getState() == State.HOLDING) {

                            // 终止在RCS听筒输出处的电话
                            CallManager.getInstance().sessTerm(activeBgCall.getmSessionId(), 0);
                            // After the background call is ended, the foreground call is marked as
                            // held by the CS call only when sessHold returns 0; otherwise it is
                            // left unmarked.
                            if (0 == CallManager.getInstance().sessHold(activeFgCall.getmSessionId())) {

                                // hold 当前前台的电话

                                activeFgCall.setmIsHoldedbyCS(true);

                                LoggerUtil.d("CALL", TAG, "onReceive()", "[active viop call sessHold successfully]");

                            }
                            return;

                        } else if (activeFgCall.getState() == State.INCOMING) {
                            // With a foreground call ringing in, the background call is held (and
                            // marked only if sessHold returns 0), the incoming call is ended, and
                            // mCallBack, when present, is told the foreground call was terminated.
                            if (0 == CallManager.getInstance().sessHold(activeBgCall.getmSessionId())) {

                                // hold 后台的电话
                                activeBgCall.setmIsHoldedbyCS(true);
                            }
                            CallManager.getInstance().sessTerm(activeFgCall.getmSessionId(), 0);

                            if (mCallBack != null) {
                                mCallBack.termFgCall(activeFgCall.getmSessionId(), false);
                            }
                            return;

                        }
                    }

                    // Reached when there are no VoIP calls, or when the two-call foreground state
                    // matches none of the cases above; only a log line is written.
                    String info = "Detect Calls sample application\n" + "Outgoing number: " + phonenumber;
                    LoggerUtil.d("CALL", TAG, "onReceive()", "[phoneNumber:" + phonenumber + ",bundle:"
                            + bundle.toString() + ",info:" + info + "]");
                }

            }

        }

    }

    /**
     * Created with the receiver, and every OutgoingVsOneRoute made in onReceive registers itself
     * with this one mediator.
     */
    private IHoldUnHoldMediator med = new HoldUnHoldMediator();

    /**
     * Receives the result of the hold requested on the foreground call; either outcome removes the
     * callback from the mediator and from CallManager.
     */
    class OutgoingVsOneRoute implements IHoldUnHoldMediator.HoldCallActionCb {

        IHoldUnHoldMediator mMed = null;

        Call mActiveFgCall = null;

        public OutgoingVsOneRoute(Call activeFgCall, IHoldUnHoldMediator m) {
            this.mMed = m;
            this.mActiveFgCall = activeFgCall;
            mMed.registerHoldCallActionCb(this);

        }

        @Override
        public void holdCallFailed() {
            LoggerUtil.d("CALL", TAG, "OutgoingVsOneRoute", "[active viop call sessHold falied]");
            // On failure, the callback is unregistered first, and then the call that could not be
            // held is terminated.
            mMed.unRegHoldCallActionCb();
            CallManager.getInstance().setHoldCallActionCb(null);

            long sessionId = mActiveFgCall.getmSessionId();
            CallManager.getInstance().sessTerm(sessionId, 0);// terminate
                                                             // hold call

        }

        @Override
        public void holdCallOk() {
            // hold 当前前台的电话
            mActiveFgCall.setmIsHoldedbyCS(true);
            // On success, the call is marked as held by the CS call and a toast is shown through
            // the application context, because no receiver context is kept here.
            LoggerUtil.d("CALL", TAG, "OutgoingVsOneRoute", "[active viop call sessHold successfully]");
            RCSToast.makeText(RCSApplication.getInstance(), R.string.call_toast_status_call_hold_succeed,
                    Toast.LENGTH_LONG).show();
            mMed.unRegHoldCallActionCb();
            CallManager.getInstance().setHoldCallActionCb(null);

        }

    }

}
