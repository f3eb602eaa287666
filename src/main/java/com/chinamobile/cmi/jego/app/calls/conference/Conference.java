/*
 * Tracks one conference call's state and elapsed seconds. Two parallel inputs drive it: broadcasts
 * caught by an inner receiver, and ConferenceEventListener callbacks. Both are filtered by
 * conference id and funnelled into updateState. Entering CONNED starts a one-second timer that
 * counts into mDuration and pushes formatted time to the rejection callback. After an unhold the
 * existing count keeps running instead. init must run before any event arrives, since it creates
 * the timer and registers the receiver; resetCall stops the timer, restores defaults and
 * unregisters.
 */
package com.chinamobile.cmi.jego.app.calls.conference;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.app.calls.BaseCall;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.util.DateUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.Timer;
import java.util.TimerTask;

public class Conference extends ConferenceDecorator implements ConferenceEventListener {
    private String mCnfUri;
    private long mConfId;

    private int mDuration;

    private long mStartTime;

    private boolean mIsMock;

    private Conference.State mState;

    /**
     * Set on a successful unhold so the CONNED transition that follows does not start another
     * timer; that transition clears it again.
     */
    private boolean hasHoldOnce = false;

    private ConfTimer mConfTimer;
    private Context mContext;

    private ConfStateReceiver mStateReceiver;
    private boolean mIsCallIncoming = false;
    protected BaseCall baseCall;
    private Call.CallRejectionInterface callRejectionInter;

    private static final String TAG = "Conference";

    class ConfStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without CONF_ID yields -1, which passes the check below and so applies
            // to this conference whatever its id.
            long sessId = intent.getLongExtra("CONF_ID", -1);
            LoggerUtil.d("CALL", TAG, "ConfStateReceiver.onReceive()",
                    "[Receive call state event, session Id is:" + sessId + ",action:"
                            + intent.getAction() + "]");

            if (sessId != -1 && sessId != mConfId) {
                return;
            }

            // Each action is tested independently. Outgoing, incoming and alert set DIALINGIN;
            // connected and unholdok set CONNED; holdok sets ONHOLD; disconnected and error set
            // DISCED. The remaining actions change nothing.
            if (intent.getAction().equals("com.huawei.voip.conf.outgoing")) {
                updateState(State.DIALINGIN);
            }
            if (intent.getAction().equals("com.cienet.voip.conf.incoming")) {
                updateState(State.DIALINGIN);
            }
            if (intent.getAction().equals("com.huawei.voip.conf.alert")) {
                updateState(State.DIALINGIN);
            }
            if (intent.getAction().equals("com.cienet.voip.conf.connected")) {
                updateState(State.CONNED);
            }
            if (intent.getAction().equals("com.cienet.voip.conf.disconnected")) {
                updateState(State.DISCED);
            }
            if (intent.getAction().equals("com.cienet.voip.conf.AcptIvite")) {

            }
            if (intent.getAction().equals("com.cienet.voip.conf.MemberRemoved")) {

            }
            if (intent.getAction().equals("com.cienet.voip.conf.MemberUpdate")) {

            }
            if (intent.getAction().equals("com.cienet.voip.conf.PeerAcptModify")) {

            }
            if (intent.getAction().equals("com.cienet.voip.conf.PeerModify")) {

            }
            if (intent.getAction().equals("com.cienet.voip.conf.holdok")) {
                updateState(State.ONHOLD);
            }
            if (intent.getAction().equals("com.cienet.voip.conf.holdfail")) {

            }
            if (intent.getAction().equals("com.cienet.voip.conf.unholdok")) {
                // Must be set before updateState so the CONNED branch sees it and skips starting
                // the timer.
                hasHoldOnce = true;
                updateState(State.CONNED);
            }
            if (intent.getAction().equals("com.cienet.voip.unholdfail")) {

            }
            if (intent.getAction().equals("com.cienet.voip.conf.heldok")) {

            }
            if (intent.getAction().equals("com.cienet.voip.conf.unheld")) {

            }
            if (intent.getAction().equals("com.cienet.voip.conf.error")) {
                updateState(State.DISCED);
            }
        }

    }

    /**
     * Wraps a java.util.Timer whose background thread runs Task every second, starting
     * immediately.
     */
    private class ConfTimer {

        private final long delay = 1000L;
        Timer timer;

        public class Task extends TimerTask {
            /**
             * Belongs to each Task instance, so every task scheduled by startTimer counts from
             * zero.
             */
            private int count = 0;

            @Override
            public void run() {
                // Example: on the 65th tick count is 65; that value is formatted by
                // DateUtil.getDateOnlyMS for the callback and stored raw in mDuration.
                count++;
                String callTime = DateUtil.getDateOnlyMS(count);
                // Runs on the timer's thread, not the main thread; the callback is skipped while
                // unset or while the state is IDLE.
                if (callRejectionInter != null && mState != State.IDLE) {
                    callRejectionInter.updateCallTime(mConfId, callTime, true);
                }
                mDuration = count;
            }

        }

        public ConfTimer() {
            timer = new java.util.Timer();
        }

        void startTimer() {
            Task task = new Task();
            // Initial delay 0 makes the first tick immediate, so mDuration is 1 right after
            // connecting.
            timer.schedule(task, 0, delay);
        }

        void stopTimer() {
            // A cancelled Timer accepts no new tasks, so timing again needs a fresh ConfTimer, as
            // init creates.
            timer.cancel();
        }

    }

    /**
     * Only baseCall is set here; init must follow before any other method, which rely on the
     * context, timer and receiver.
     */
    public Conference(BaseCall baseCall) {
        this.baseCall = baseCall;
    }

    public void init(Context context) {
        mCnfUri = "";
        mConfId = -1;
        mDuration = 0;
        // Starting in DISCED makes isIdle true until a connect event arrives.
        mState = State.DISCED;
        mIsMock = false;
        mContext = context;
        mConfTimer = new ConfTimer();
        mStateReceiver = new ConfStateReceiver();
        // Runs last because registration needs mContext and mStateReceiver assigned above.
        registerStateReceiver();
    }

    /**
     * mState is updated before the switch, so every target is recorded. Only CONNED has a side
     * effect: it starts the timer unless the previous step was a successful unhold.
     */
    private void updateState(State targetState) {
        LoggerUtil.d("CALL", TAG, "updateState()", "[mConfId:" + mConfId + ",targetState:"
                + targetState + ",current state:" + mState + "]");
        mState = targetState;

        switch (targetState) {
        case CONNED:
            if (!hasHoldOnce) {
                mConfTimer.startTimer();
            }
            hasHoldOnce = false;
            break;
        case DISCED:
            mState = State.DISCED;
            break;

        default:
            break;
        }
    }

    /**
     * isAlive is false only for DISCED and DISCING; isRinging is true only for ALERTING, isDialing
     * only for DIALINGIN, isHolding only for ONHOLD.
     */
    public static enum State {
        PENDING, DIALINGIN, DIALINGOUT, ALERTING, CONNED, ONHOLD, DISCING, DISCED, IDLE;

        public boolean isAlive() {
            return (this != DISCED) && (this != DISCING);
        }

        public boolean isRinging() {
            return this == ALERTING;
        }

        public boolean isDialing() {
            return this == DIALINGIN;
        }

        public boolean isHolding() {
            return this == ONHOLD;
        }
    }

    public String getmCnfUri() {
        return mCnfUri;
    }

    public int getmDuration() {
        return mDuration;
    }

    public State getConfState() {
        return mState;
    }

    public long getmConfId() {
        return mConfId;
    }

    public void setmConfId(long confId) {
        this.mConfId = confId;
    }

    public void setmCnfUri(String mcnfUri) {
        this.mCnfUri = mcnfUri;
    }

    public void setStartTime(long startTime) {
        this.mStartTime = startTime;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public boolean isMock() {
        return mIsMock;
    }

    public void setMock(boolean isMock) {
        this.mIsMock = isMock;
    }

    public boolean isCallIncoming() {
        return mIsCallIncoming;
    }

    public void setCallIncoming(boolean isCallIncoming) {
        this.mIsCallIncoming = isCallIncoming;
    }

    /**
     * Idle means DISCED or DISCING; PENDING and IDLE count as not idle.
     */
    @Override
    public boolean isIdle() {
        return !getConfState().isAlive();
    }

    @Override
    public boolean isRinging() {
        return getConfState().isRinging();
    }

    @Override
    public void resetCall() {
        // The timer is stopped first so no further scheduled ticks overwrite mDuration after it is
        // reset.
        mConfTimer.stopTimer();
        hasHoldOnce = false;
        mCnfUri = "";
        mConfId = -1;
        mDuration = -1;
        mState = State.DISCED;
        unRegisterStateReceiver();
    }

    /**
     * Register receivers for BroadcastReceiver.
     */
    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.huawei.voip.conf.outgoing");
        filter.addAction("com.cienet.voip.conf.incoming");
        filter.addAction("com.huawei.voip.conf.alert");
        filter.addAction("com.cienet.voip.conf.connected");
        filter.addAction("com.cienet.voip.conf.disconnected");
        filter.addAction("com.cienet.voip.conf.AcptIvite");
        filter.addAction("com.cienet.voip.conf.MemberRemoved");
        filter.addAction("com.cienet.voip.conf.MemberUpdate");
        filter.addAction("com.cienet.voip.conf.PeerAcptModify");
        filter.addAction("com.cienet.voip.conf.PeerModify");
        filter.addAction("com.cienet.voip.conf.holdok");
        filter.addAction("com.cienet.voip.conf.holdfail");
        filter.addAction("com.cienet.voip.conf.unholdok");
        filter.addAction("com.cienet.voip.unholdfail");
        filter.addAction("com.cienet.voip.conf.heldok");
        filter.addAction("com.cienet.voip.conf.unheld");
        filter.addAction("com.cienet.voip.conf.error");

        // Passing the permission limits delivery to senders that hold it; with a null handler,
        // onReceive runs on the main thread.
        mContext.registerReceiver(mStateReceiver, filter, Const.PERMISSION_INTERNAL_BROADCAST, null);
    }

    public void unRegisterStateReceiver() {
        // The null check and the reset below make a repeated call a no-op instead of unregistering
        // twice.
        if (mStateReceiver != null) {
            mContext.unregisterReceiver(mStateReceiver);
            mStateReceiver = null;
        }
    }

    @Override
    public void setCallBack(Call.CallRejectionInterface callRejectionInterface) {
        this.callRejectionInter = callRejectionInterface;
    }

    @Override
    public boolean isHolding() {
        return getConfState().isHolding();
    }

    /**
     * The listener callbacks mirror the broadcast mapping but require an exact id match, with no
     * -1 wildcard. Each returns 0 whatever happens.
     */
    @Override
    public int onConferenceIncoming(long dwConfId) {
        if (dwConfId == mConfId) {
            updateState(State.DIALINGIN);
        }
        return 0;
    }

    @Override
    public int onConferenceOutgoing(long dwConfId) {
        if (dwConfId == mConfId) {
            updateState(State.DIALINGIN);
        }
        return 0;
    }

    @Override
    public int onConferenceAlert(long dwConfId) {
        if (dwConfId == mConfId) {
            updateState(State.DIALINGIN);
        }
        return 0;
    }

    @Override
    public int onConferenceConnected(long dwConfId) {
        if (dwConfId == mConfId) {
            updateState(State.CONNED);
        }
        return 0;
    }

    @Override
    public int onConferenceDisconnected(long dwConfId) {

        if (dwConfId == mConfId) {
            updateState(State.DISCED);
        }
        return 0;
    }

    @Override
    public int onConferenceAcptIvt(long dwConfId) {
        return 0;
    }

    @Override
    public int onConferenceRemoved(long dwConfId) {
        return 0;
    }

    @Override
    public int onConferenceMemberSatUpdate(long dwConfId, String pcUri, long dwState) {
        return 0;
    }

    @Override
    public int onConferencePeerAcptMdy(long dwConfId) {
        return 0;
    }

    @Override
    public int onConferencePeerModifyed(long dwConfId) {
        return 0;
    }

    @Override
    public int onConferenceHoldOk(long dwConfId) {
        if (dwConfId == mConfId) {
            updateState(State.ONHOLD);
        }
        return 0;
    }

    @Override
    public int onConferenceHoldFailed(long dwConfId) {
        if (dwConfId == mConfId) {
        }
        return 0;
    }

    @Override
    public int onConferenceUnholdOk(long dwConfId) {
        if (dwConfId == mConfId) {
            // Set before updateState for the same reason as in the broadcast path: it keeps the
            // running timer as the only one.
            hasHoldOnce = true;
            updateState(State.CONNED);
        }
        return 0;
    }

    @Override
    public int onConferenceUnholdFailed(long dwConfId) {
        // Unlike the broadcast unhold-failure action, this callback puts the state back to ONHOLD.
        if (dwConfId == mConfId) {
            updateState(State.ONHOLD);
        }
        return 0;
    }

    @Override
    public int onConferencePeerHold(long dwConfId) {
        return 0;
    }

    @Override
    public int onConferencePeerUnhold(long dwConfId) {
        return 0;
    }

    /**
     * The status code is ignored; an error ends the conference the same way a disconnect does.
     */
    @Override
    public int onConferenceError(long dwConfId, long dwStatCode) {
        if (dwConfId == mConfId) {
            updateState(State.DISCED);
        }
        return 0;
    }

    @Override
    public String toString() {
        return "Conference [mCnfUri=" + mCnfUri + ", mConfId=" + mConfId + ", mDuration="
                + mDuration + ", mStartTime=" + mStartTime + ", mIsMock=" + mIsMock + ", mState="
                + mState + ", hasHoldOnce=" + hasHoldOnce + ", mConfTimer=" + mConfTimer
                + ", mContext=" + mContext + ", mStateReceiver=" + mStateReceiver
                + ", mIsCallIncoming=" + mIsCallIncoming + ", baseCall=" + baseCall
                + ", callRejectionInter=" + callRejectionInter + "]";
    }

}
