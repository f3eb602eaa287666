/*
 * Reacts to the boot-completed broadcast by starting RCSService with operation code 10, but only
 * while the auto-run configuration flag reads false. Any other action is logged and ignored.
 */
package com.chinamobile.cmi.jego.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.util.LoggerUtil;

public class BootStartRecevier extends BroadcastReceiver {


	static final String ACTION_BOOT = "android.intent.action.BOOT_COMPLETED";

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean isAutoRun = ConfigurationManager.getInstance()
				.getEnableConfigNameAutoRun();
		LoggerUtil.d("REG", "BootStartRecevier", "onReceive",
				"onReceive Action :" + intent.getAction());
		if (intent.getAction().equals(ACTION_BOOT)) {
			LoggerUtil.d("REG", "BootStartRecevier", "onReceive",
					"onReceive BOOT_COMPLETED");
			if( !isAutoRun ){
				startOperation(10);
			}
			
		}

	}


	/**
	 * Starts the service from the application context rather than the receiver's context, and
	 * passes the code under the "operation" extra for RCSService to read.
	 */
	private void startOperation(int operation) {
		Context context = RCSApplication.getInstance();
		Intent workIntent = new Intent(context, RCSService.class);
		workIntent.putExtra("operation", operation);
		context.startService(workIntent);
	}

}
