/*
 * Once bound, listens for call-state changes and for call-termination, call-error or self-finish
 * broadcasts, and reports each one to the OnShareTermeted callback as execute(61456, true,
 * sessionId). bind registers the receiver on the context given to the constructor, and unBind
 * unregisters it. The hasBind flag makes a repeated call to either method do nothing, so the two
 * calls must be paired.
 */
package com.chinamobile.cmi.jego.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.chinamobile.cmi.jego.app.share.OnShareTermeted;

public class CallEndReceiver extends BroadcastReceiver {

	public CallEndReceiver(Context context, OnShareTermeted termeted) {
		this.context = context;
		this.termeted = termeted;

	}

	private final Context context;
	private OnShareTermeted termeted;
	private boolean hasBind = false;

	public void bind() {
		if (!hasBind) {
			hasBind = true;
			IntentFilter iFilter = new IntentFilter();
			iFilter.addAction("android.intent.action.PHONE_STATE");
			iFilter.addAction("com.huawei.voip.termed");
			iFilter.addAction("com.cienet.voip.error");
			iFilter.addAction("com.chinamobile.cmi.jego.finishself");
			context.registerReceiver(this, iFilter);
		}
	}

	public void unBind() {
		if (hasBind) {
			hasBind = false;
			context.unregisterReceiver(this);
		}

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if (action.equals("android.intent.action.PHONE_STATE")) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A phone-state change is reported only once the call state is idle, and with -1
			// because no session id comes with that broadcast.
			if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				termeted.execute(61456, true, -1);
			}
		}else if(action.equals("com.chinamobile.cmi.jego.finishself")){
			// The session id defaults to -1 when the broadcast has no SESS_ID extra.
			long sessionId = intent.getLongExtra("SESS_ID", -1);
			termeted.execute(61456, true, sessionId);
		}
		else if (action.equals("com.huawei.voip.termed")||action.equals("com.cienet.voip.error")) {
			long sessionId = intent.getLongExtra("SESS_ID", -1);
			termeted.execute(61456, true, sessionId);
		}

	}
};
