/*
 * Reacts to the platform's phone-state broadcasts so that an app call gives way when a cellular
 * call rings and recovers when the phone goes idle. On ringing it stops any playing term tone and
 * saves the app's audio settings. Then, depending on whether foreground and background calls exist
 * and on their states, it holds the active call or terminates one that is still setting up,
 * flagging held calls with setmIsHoldedbyCS. On idle it restores the audio settings and repeats
 * the hold action only for a held foreground call that carries that flag. Call state comes from
 * CallStateManager, session actions from CallManager and UI actions from the callback.
 */
package com.chinamobile.cmi.jego.app.calls;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.chinamobile.cmi.jego.util.LoggerUtil;

public class CSPhoneStateReceiver extends BroadcastReceiver {

	public static final String TAG = "CSPhoneStateReceiver";

	CallScreenOnClickListener mCallBack;

	public CSPhoneStateReceiver() {
		// The callback is read once here, so this receiver keeps whatever CallStateManager held at
		// construction, possibly null; every use below checks for null.
		mCallBack = CallStateManager.getInstance().getCallBack();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Call activeFgCall = CallStateManager.getInstance().getFirstActiveFgCall();
		Call activeBgCall = CallStateManager.getInstance().getFirstActiveBgCall();
		String stateStr = intent.getStringExtra(android.telephony.TelephonyManager.EXTRA_STATE);
		String number = intent.getStringExtra(android.telephony.TelephonyManager.EXTRA_INCOMING_NUMBER);

		if (TelephonyManager.EXTRA_STATE_RINGING.equals(stateStr)) {
			LoggerUtil.i("CALL", TAG, "onReceive()", "[CSPhoneStateReceiver :EXTRA_STATE_RINGING " + number);

			// The media player state is restored before the term tone is stopped.
			if (CallRingtoneManager.getInstance().isTermtonePlaying()) {
				CallRingtoneManager.getInstance().restoreMediaPlayerState();
				CallRingtoneManager.getInstance().stopTermtone();
			}

			// Only a foreground call exists: an ACTIVE or HOLDING call is held unless its session
			// is already held, and any other state with a real session is terminated and the UI
			// told.
			if (!CallStateManager.getInstance().hasActiveBgCall() && CallStateManager.getInstance().hasActiveFgCall()) {
				long sessionId = activeFgCall.getmSessionId();
				CallManager.getInstance().saveRCSAudoManagerConfig(context);

				if (activeFgCall.getState() == Call.State.ACTIVE || activeFgCall.getState() == Call.State.HOLDING) {

					// -1 is the id that Call.init and resetCall assign, so it means no session.
					if (-1 != sessionId) {
						if (!CallManager.getInstance().hasHold(sessionId)) {
							holdCurrentCall();
							activeFgCall.setmIsHoldedbyCS(true);
						}
					}

				} else if (-1 != sessionId) {

					if (!CallStateManager.getInstance().hasActiveBgCall()) {
						CallManager.getInstance().sessTerm(sessionId, 1);
						if (null != mCallBack) {
							mCallBack.termFgCall(sessionId, true);
						}
					}

				}
			} else if (CallStateManager.getInstance().hasActiveBgCall()
			        && CallStateManager.getInstance().hasActiveFgCall()) {
				// Both calls exist: the background call is ended and an active or holding
				// foreground call is put on hold, with the flag set only when sessHold returns 0.
				if (activeFgCall.getState() == Call.State.ACTIVE || activeFgCall.getState() == Call.State.HOLDING) {

					CallManager.getInstance().sessTerm(activeBgCall.getmSessionId(), 0);
					if (0 == CallManager.getInstance().sessHold(activeFgCall.getmSessionId())) {
						activeFgCall.setmIsHoldedbyCS(true);
					}

				} else if (activeFgCall.getState() == Call.State.INCOMING) {

					// An incoming foreground call is dropped and the background call is held
					// instead, flagged only on a 0 result.
					if (0 == CallManager.getInstance().sessHold(activeBgCall.getmSessionId())) {
						activeBgCall.setmIsHoldedbyCS(true);
					}
					CallManager.getInstance().sessTerm(activeFgCall.getmSessionId(), 0);

					if (null != mCallBack) {
						mCallBack.termFgCall(activeFgCall.getmSessionId(), false);
					}
				} else if (activeFgCall.getState() == Call.State.ACTIVE || activeFgCall.getState() == Call.State.HOLDING) {
				} else {

					// Any other foreground state, for example DIALING or WAITING, is terminated.
					CallManager.getInstance().sessTerm(activeFgCall.getmSessionId(), 0);
					if (null != mCallBack) {
						activeBgCall.setmIsHoldedbyCS(true);
						mCallBack.termFgCall(activeFgCall.getmSessionId(), false);
					}
				}
			}
		} else if (TelephonyManager.EXTRA_STATE_IDLE.equals(stateStr)) {
			LoggerUtil.i("CALL", TAG, "onReceive()", "[CSPhoneStateReceiver :EXTRA_STATE_IDLE " + number);

			// On idle, the foreground call is acted on only if it is held and this receiver
			// flagged it; the flag is then cleared so a later idle broadcast does not repeat the
			// hold action.
			if (null != activeFgCall && -1 != activeFgCall.getmSessionId()) {
				CallManager.getInstance().restoreRCSAudioManagerConfig(context);

				long sessionId = activeFgCall.getmSessionId();

				if (CallManager.getInstance().hasHold(sessionId)) {

					if (activeFgCall.ismIsHoldedbyCS()) {
						holdCurrentCall();
						activeFgCall.setmIsHoldedbyCS(false);
					}
				}
			}
		}
	}

	/**
	 * Works through the UI callback rather than CallManager, so nothing happens when no callback
	 * was captured.
	 */
	private void holdCurrentCall() {
		LoggerUtil.i("CALL", TAG, "onReceive()", "mCallBack.onHoldClicked()");
		if (null != mCallBack) {
			mCallBack.onHoldClicked();
		}
	}
}
