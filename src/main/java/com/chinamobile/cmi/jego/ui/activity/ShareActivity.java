/*
 * Base activity for a media share that closes itself when the share ends. It listens for
 * phone-state changes, a finish-self action and two VoIP termination actions. When one of these
 * signals the end, onShareTermeted marks the finish, closes the activity and returns the user to
 * the call screen. Which call screen is chosen depends on mFrom. The receiver lives from onCreate
 * to onDestroy, and the registered flag keeps registration and unregistration paired.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;

public class ShareActivity extends Activity {
	private String TAG = "ShareActivity";

	protected boolean isTermetedFinish = false;
	/**
	 * Protected and read only by showCallScreen; nothing in this class assigns it, so it stays 0
	 * unless set from outside.
	 */
	protected int mFrom;
	private final String ACTION_FINISH_SELF = "com.chinamobile.cmi.jego.finishself";
	private boolean registered = false;
	private BroadcastReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				Call call = CallStateManager.getInstance().getFirstActiveFgCall();
				// A foreground call whose session id is neither -1 nor 0 counts as a PS call.
				// While one exists, phone-state broadcasts are ignored, and only the other actions
				// can end the share.
				boolean isHasPSCall = ((call != null)&&(call.getmSessionId() != -1 && call.getmSessionId() != 0));
				
				if (action.equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED) && !isHasPSCall) {
					TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
					int callState = tm.getCallState();
					// Only a transition to idle ends the share; ringing or off-hook states leave
					// it running.
					if (callState == TelephonyManager.CALL_STATE_IDLE) {
						LoggerUtil.d("VS", TAG, "onCreate.receiver.onReceive", "CALL_STATE_IDLE by MTCVSHR_STAT_TERM_BYE");
						// 61456 = MTCVSHR_STAT_TERM_BYE
						onShareTermeted(61456L, true);
						
					} 
				} else if (action.equals(ACTION_FINISH_SELF)) {
					finish();
				} else if (action.equals("com.huawei.voip.termed") || action.equals("com.cienet.voip.error")) {
					onShareTermeted(61456L, true);
				}
			}
		};
		IntentFilter filter = new IntentFilter();
		filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
		filter.addAction(ACTION_FINISH_SELF);
		filter.addAction("com.huawei.voip.termed");
		filter.addAction("com.cienet.voip.error");

		if (!registered) {
			registered = true;
			LoggerUtil.d("VS", TAG, "onCreate", "registered");
			registerReceiver(receiver, filter);
		}

	}

	@Override
	protected void onStop() {
		LoggerUtil.d("VS", TAG, "onStop", null);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LoggerUtil.d("VS", TAG, "onDestroy", null);
		// Clearing receiver after unregistering makes a second pass through onDestroy skip the
		// unregister call.
		if (registered && null != receiver) {
			registered = false;
			unregisterReceiver(receiver);
			receiver = null;
		}
		super.onDestroy();
	}

	public boolean dispatchKeyEvent(KeyEvent event) {
		switch (event.getKeyCode()) {
		// Search and menu presses are consumed here by returning true, so they never reach the
		// default handling.
		case KeyEvent.KEYCODE_SEARCH:
		case KeyEvent.KEYCODE_MENU:
			break;
		default:
			return super.dispatchKeyEvent(event);
		}
		return true;
	}
	
	protected void onShareTermeted(long error, boolean needShow) {
		// The flag is set before finish(), so it is already true while the activity is being torn
		// down.
		isTermetedFinish = true;
		finish();
		showCallScreen();
	}
	
	protected void showCallScreen() {
		LoggerUtil.d("VS", TAG, "showCallScreen", null);
		try {
			if (mFrom == Const.IMAGE_FROM_VOCS) {
				CallUtil.showCallScreen();
			} else if (mFrom == Const.IMAGE_FROM_VOPS) {
				// For the VOPS source, CallActivity is reopened only while a foreground or
				// background call is still active; otherwise no screen is shown. Exceptions are
				// caught, so a failed launch does not stop the finish.
				if (CallStateManager.getInstance().hasActiveBgCall() || CallStateManager.getInstance().hasActiveFgCall()) {
					Intent intent = new Intent(this, CallActivity.class);
					intent.setAction("com.huawei.voip.jumpBackCallscreen");
					intent.putExtra("CALLNOTIFICATION", true);
					this.startActivity(intent);
				}			
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
}
