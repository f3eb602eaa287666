/*
 * Models one call session: its number, session id, type, state and a one-second duration timer,
 * all driven by call-engine events from CallManager. init must run first; it sets defaults,
 * creates the timer and registers the call for events, and resetCall undoes this. Each event
 * handler acts only when the event's session id matches mSessionId, then updateState moves the
 * state and starts or stops the timer. While the call is live, each timer tick reports the
 * formatted elapsed time through CallRejectionInterface and stores the tick count in mDuration.
 */
package com.chinamobile.cmi.jego.app.calls;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.util.DateUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.util.Timer;
import java.util.TimerTask;

public class Call implements BaseCall, CallEventListener {

	public interface PhoneStateListener {
		void onPhoneStateChanged(State state);
	}

	private String mCallNumber;
	private long mSessionId;
	private int mDuration;
	private CallType mType;
	private String mUri;

	private long startTime;

	private State mState;

	private boolean mIsMute;
	private boolean mIsHold;
	private boolean mSpeakerIsOn;
	/**
	 * Set true by CSPhoneStateReceiver when a ringing cellular call makes it hold this call, and
	 * cleared there once the phone is idle again.
	 */
	private boolean mIsHoldedbyCS = false;

	/**
	 * Set by the unhold and unheld events just before updateState(ACTIVE), so that resuming keeps
	 * the running timer task instead of scheduling a second one; updateState clears it again.
	 */
	private boolean hasHoldOnce = false;
	private Context mContext;

	/**
	 * Created only in init; updateState and resetCall dereference it, so a Call must be
	 * initialised before any matching event or reset.
	 */
	private CallTimer mCallTimer;
	private boolean isCallIncoming = false;
	private CallRejectionInterface callRejectionInterface;
	private boolean answerAsVideo;

	private static final String TAG = Call.class.getSimpleName();
	private String mPureNumber;
	private String outgoingContactName;

	public Call(Context context) {
		mContext = context;
	}

	public Call() {
	}

	/**
	 * Assigns the target first; then IDLE, DISCONNECTING and DISCONNECTED stop the timer and
	 * collapse to IDLE, so a call driven through here never rests in the two disconnect states.
	 * ACTIVE starts the timer unless the call is resuming from hold, and the result is always
	 * true.
	 */
	private boolean updateState(State targetState) {
		LoggerUtil.d("CALL", TAG, "updateState()", "sessionId= " + mSessionId + " targetState= "
		        + targetState + " current state= " + mState);

		mState = targetState;
		switch (targetState) {
		case IDLE:
		case DISCONNECTING:
		case DISCONNECTED:
			// Timer.cancel is final: this CallTimer can no longer schedule tasks, and only init
			// creates a new one.
			mCallTimer.stopTimer();
			mState = State.IDLE;
			break;
		case ACTIVE:
			// Trace: talking starts the timer; a successful hold gives HOLDING with the task still
			// running; a successful unhold sets hasHoldOnce, so ACTIVE skips startTimer here and
			// the count carries on.
			if (!hasHoldOnce) {
				mCallTimer.startTimer(mSessionId);
			}
			hasHoldOnce = false;
			break;
		default:
			break;
		}

		return true;
	}

	public void setCallBack(CallRejectionInterface callRejectionInter) {
		this.callRejectionInterface = callRejectionInter;
	}

	/**
	 * isAlive treats IDLE, DISCONNECTED and DISCONNECTING as ended; HELD counts as alive like
	 * HOLDING, but only HOLDING is reported by isHolding.
	 */
	public enum State {
		IDLE,
		ACTIVE,
		HOLDING,
		INCOMING,
		DIALING,
		WAITING,
		DISCONNECTED,
		DISCONNECTING,
		HELD;

		public boolean isAlive() {
			return this != IDLE && this != DISCONNECTED && this != DISCONNECTING;
		}

		public boolean isRinging() {
			return this == INCOMING || this == WAITING;
		}

		public boolean isDialing() {
			return this == DIALING;
		}

		public boolean isHolding() {
			return this == HOLDING;
		}
	}

	public enum CallType {
		AUDIO,
		VIDEO,
		CONFRENCE,
		VIDEOCONF,
		AUDIOCONF
	}

	public interface CallRejectionInterface {

		void updateCallTime(long sessionId, String time, boolean cancel);
	}

	public String getmCallNumber() {
		return mCallNumber;
	}

	public int getmDuration() {
		return mDuration;
	}

	public CallType getmType() {
		return mType;
	}

	public String getmUri() {
		return mUri;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;
	}

	public State getState() {
		return mState;
	}

	/**
	 * IDLE, and HELD through the default case, map to the dialing string; mContext must have been
	 * set through the constructor or init before getString is called.
	 */
	public String state2String() {
		int id = R.string.call_state_dialing;
		switch (mState) {
		case IDLE:
			id = R.string.call_state_dialing;
			break;
		case ACTIVE:
			id = R.string.call_state_active;
			break;
		case HOLDING:
			id = R.string.call_state_holding;
			break;
		case INCOMING:
			id = R.string.call_state_incoming;
			break;
		case DIALING:
			id = R.string.call_state_dialing;
			break;
		case WAITING:
			id = R.string.call_state_waiting;
			break;
		case DISCONNECTED:
			id = R.string.call_state_disconnected;
			break;
		case DISCONNECTING:
			id = R.string.call_state_disconnecting;
			break;
		default:
			break;
		}
		return mContext.getString(id);
	}

	public void setState(State state) {
		this.mState = state;
	}

	public long getmSessionId() {
		return mSessionId;
	}

	public void setmSessionId(long mSessionId) {
		this.mSessionId = mSessionId;
	}

	public void setmCallNumber(String callNumber) {
		this.mCallNumber = callNumber;
	}

	public String getmPureNumber() {
		return mPureNumber;
	}

	public void setmPureNumber(String mPureNumber) {
		this.mPureNumber = mPureNumber;
	}

	public void setmType(CallType type) {
		this.mType = type;
	}

	public boolean ismIsHoldedbyCS() {
		return mIsHoldedbyCS;
	}

	public void setmIsHoldedbyCS(boolean mIsHoldedbyCS) {
		this.mIsHoldedbyCS = mIsHoldedbyCS;
	}

	public void setUri(String uri) {
		this.mUri = uri;
	}

	public boolean isCallIncoming() {
		return isCallIncoming;
	}

	public void setCallIncoming(boolean isCallIncoming) {
		this.isCallIncoming = isCallIncoming;
	}

	public boolean isMute() {
		return mIsMute;
	}

	public boolean ismIsHold() {
		return mIsHold;
	}

	public void setmIsHold(boolean mIsHold) {
		this.mIsHold = mIsHold;
	}

	public void setMute(boolean mIsMute) {
		this.mIsMute = mIsMute;
	}

	public boolean isSpeakerIsOn() {
		return mSpeakerIsOn;
	}

	public void setSpeakerIsOn(boolean mSpeakerIsOn) {
		this.mSpeakerIsOn = mSpeakerIsOn;
	}

	public void onSessionCallInvoked() {
		updateState(State.DIALING);
	}

	public boolean isIdle() {
		return !getState().isAlive();
	}

	public boolean isRinging() {
		return getState().isRinging();
	}

	/**
	 * Unlike init, sets mDuration to -1 and creates no new timer, so a reset call needs init
	 * before it can be timed again; it also unregisters from CallManager and drops the time
	 * callback.
	 */
	public void resetCall() {
		mCallTimer.stopTimer();
		hasHoldOnce = false;
		mCallNumber = "";
		mSessionId = -1;
		mDuration = -1;
		mType = CallType.AUDIO;
		mUri = "";
		mState = State.IDLE;
		CallManager.getInstance().removeEventListener(this);
		setCallBack(null);
	}

	abstract interface OnTickListener {

		abstract void onTickForCallTimeElapsed(long timeElapsed);
	}

	private class CallTimer {
		Timer timer;

		public CallTimer() {
			timer = new Timer();
		}

		/**
		 * Runs the task at once and then every 1000 ms; each call schedules a new Task whose count
		 * starts at 0.
		 */
		void startTimer(long sessionId) {
			Task timerTask = new Task(sessionId);
			long delay = 1000L;
			timer.schedule(timerTask, 0, delay);
		}

		void stopTimer() {
			timer.cancel();
		}

		public class Task extends TimerTask {
			private int count;

			Task(long sessionId) {
				super();
				this.count = 0;
			}

			@Override
			public void run() {
				// The count is incremented before formatting, so the first tick, which fires
				// immediately, reports 1, and after 65 ticks the formatter gets 65.
				count += 1;
				String displayTime = DateUtil.getDateOnlyMS(count);

				// A "missed" result from the formatter is shown as the enum name WAITING instead.
				if (!TextUtils.isEmpty(displayTime) && displayTime.equalsIgnoreCase("missed")) {
					displayTime = State.WAITING.toString();
				}
				// Runs on the Timer's own thread; the UI update is skipped while the call is IDLE
				// or has no callback, but mDuration is still updated.
				if (callRejectionInterface != null && mState != State.IDLE) {
					callRejectionInterface.updateCallTime(mSessionId, displayTime, false);
				}
				mDuration = count;
			}
		}
	}

	public boolean isAnswerAsVideo() {
		return answerAsVideo;
	}

	/**
	 * Returns the value it was given.
	 */
	public boolean setAnswerAsVideo(boolean answerAsVideo) {
		this.answerAsVideo = answerAsVideo;
		return answerAsVideo;
	}

	public boolean isHolding() {

		return this.getState().isHolding();
	}

	@Override
	public String toString() {
		return "Call [mCallNumber=" + mCallNumber + ", mSessionId=" + mSessionId + ", mDuration=" + mDuration
				+ ", mType=" + mType + ", mUri=" + mUri + ", startTime=" + startTime + ", mState=" + mState
				+ ", mIsMute=" + mIsMute + ", mIsHold=" + mIsHold + ", mIsHoldedbyCS=" + mIsHoldedbyCS
				+ ", hasHoldOnce=" + hasHoldOnce + ", mCallTimer=" + mCallTimer + ", isCallIncoming=" + isCallIncoming
				+ ", mPureNumber=" + mPureNumber + "]";
	}

	@Override
	public void init(Context context) {
		mCallNumber = "";
		mSessionId = -1;
		mDuration = 0;
		mType = CallType.AUDIO;
		mUri = "";
		mState = State.IDLE;
		mContext = context;
		mCallTimer = new CallTimer();
		CallManager.getInstance().addEventListener(this);
	}

	@Override
	public void onCallIncoming(long dwSessId) {
		// Every handler below first compares session ids, so events for other sessions leave this
		// call unchanged.
		if (dwSessId == mSessionId) {
			updateState(State.INCOMING);
		}
	}

	@Override
	public void onCallOutgoing(long dwSessId) {
	}

	@Override
	public void onCallAlerted(long dwSessId) {
		if (dwSessId == mSessionId) {
			updateState(State.WAITING);
		}
	}

	@Override
	public void onCallTalking(long dwSessId) {
		if (dwSessId == mSessionId) {
			updateState(State.ACTIVE);
		}
	}

	@Override
	public void onCallTermed(long dwSessId, long dwStatCode) {
		if (dwSessId == mSessionId) {
			// Termination and errors both pass through DISCONNECTING, which updateState turns into
			// IDLE with the timer stopped.
			updateState(State.DISCONNECTING);
		}
	}

	@Override
	public void onCallHoldOk(long dwSessId) {
		if (dwSessId == mSessionId) {
			updateState(State.HOLDING);
		}
	}

	@Override
	public void onCallHoldFailed(long dwSessId) {
		// A failed hold leaves the state as it was.
		if (dwSessId == mSessionId) {
		}
	}

	@Override
	public void onCallUnHoldOk(long dwSessId) {
		if (dwSessId == mSessionId) {
			hasHoldOnce = true;
			updateState(State.ACTIVE);
		}
	}

	@Override
	public void onCallUnHoldFailed(long dwSessId) {
		// A failed resume puts the call back to HOLDING.
		if (dwSessId == mSessionId) {
			updateState(State.HOLDING);
		}
	}

	@Override
	public void onCallHeld(long dwSessId) {
		if (dwSessId == mSessionId) {
			// A hold from the other side gives HELD without stopping the timer; onCallUnHeld
			// returns to ACTIVE through the same hasHoldOnce path, so no second task is scheduled.
			updateState(State.HELD);
		}
	}

	@Override
	public void onCallUnHeld(long dwSessId) {
		if (dwSessId == mSessionId) {
			hasHoldOnce = true;
			updateState(State.ACTIVE);
		}
	}

	@Override
	public int onCallRedirect(long dwSessId) {
		// The int callbacks in this class return 0 and change no state.
		return 0;
	}

	@Override
	public int onCallError(long dwSessId, long dwStatCode) {
		if (dwSessId == mSessionId) {
			updateState(State.DISCONNECTING);
		}
		return 0;
	}

	@Override
	public void onCallAddVideoReq(long dwSessId) {
	}

	@Override
	public void onCallAddVideoOk(long dwSessId) {
	}

	@Override
	public void onCallAddVideoFailed(long dwSessId) {
	}

	@Override
	public void onCallRmvVideoOk(long dwSessId) {
	}

	@Override
	public void onCallRmvVideoFailed(long dwSessId) {
	}

	@Override
	public int mtccallCbNetQty(long dwSessId, long dwStatCode) {
		return 0;
	}

	@Override
	public int onCallCbMdfyed(long dwSessId) {
		return 0;

	}

	@Override
	public int onCallCbRtpEvent(long dwSessId, long dwEvent) {
		return 0;
	}

	@Override
	public int onCallCbTimeoutNoSignal(long dwSessId) {
		return 0;
	}

	public String getOutgoingContactName() {
		return outgoingContactName;
	}

	public void setOutgoingContactName(String outgoingContactName) {
		this.outgoingContactName = outgoingContactName;
	}

	@Override
	public int mtcCallCbAddVideoReq(long dwSessId) {
		return 0;
	}

}
