/*
 * Offers two separate ways, from one shared instance, to repeat a keep-alive every three minutes.
 * startKeepAlive and stopKeepAlive drive a Handler loop that calls MtcKeepalive.KeepaliveStart and
 * reposts itself; it runs only while the process lives. scheduleKeepAlive and cancelKeepAlive
 * instead register and remove a repeating wake-up alarm that broadcasts to KeepAliveReceiver.
 */
package com.chinamobile.cmi.jego.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.receiver.KeepAliveReceiver;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcKeepalive;

public class KeepAliveManager implements KeepAliveInterface{
	
	private static KeepAliveManager mInstance = new KeepAliveManager();
	
	private KeepAliveHandler mKeepAliveHandler;
	private Context mContext;
	
	public static final String TAG = "KeepAliveManager";

	private KeepAliveManager() {
		super();
		mContext = RCSApplication.getInstance();
		// The handler binds to the looper of the thread that creates it. Since the instance is
		// built when the class loads, that thread must have a looper.
		mKeepAliveHandler = new KeepAliveHandler();
	}
	
	public static KeepAliveManager getInstance() {
		return mInstance;
	}

	@Override
	public void startKeepAlive() {
		mKeepAliveHandler.startKeepAlive();
	}

	@Override
	public void stopKeepAlive() {
		mKeepAliveHandler.stopKeepAlive();
	}
	
	private class KeepAliveHandler extends Handler implements KeepAliveInterface{
		private long period = 0;
		private Runnable mRunnable;

		@Override
		public void startKeepAlive() {
			// The first keep-alive fires 180000 ms (3 minutes) after start, not immediately; each
			// run then posts the runnable held in mRunnable again with the same delay.
			mRunnable = new Runnable(){

				@Override
				public void run() {
					Log.d("wl", "send SIP message");
					MtcKeepalive.KeepaliveStart();
					Log.d("wl", "start period = " + period);
					period = 1000 * 180;    // 3分钟
					postDelayed(mRunnable, period);
				}
			};
			period = 1000 * 180;
			Log.d("wl", "start period = " + period);
			postDelayed(mRunnable, period);
		}

		@Override
		public void stopKeepAlive() {
			// Removes pending posts of the current runnable and clears it; calling this when
			// nothing was started only resets period.
			if(mRunnable != null) {
				removeCallbacks(mRunnable);
				mRunnable = null;
			}
			
			period = 0;
			Log.d("wl", "end keep alive");
		}
		
	}

	public void scheduleKeepAlive() {
		LoggerUtil.e("REG", TAG, "scheduleKeepAlive",
				"start keepalive feature");

		// 得到AlarmManager实例
		AlarmManager am;
		am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// 创建PendingIntent
		Intent intent = new Intent(mContext, KeepAliveReceiver.class);
		// FLAG_CANCEL_CURRENT:意思是如果当前系统中已经存在一个相同的PendingIntent对象，那么就将先将已有的PendingIntent取消，然后重新生成一个PendingIntent对象。

		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		// 3分钟启动一次保活服务
		long currentTime = System.currentTimeMillis();
		// The first alarm fires at now + 180000 ms, then roughly every 180000 ms. Being inexact,
		// the system may shift deliveries, and RTC_WAKEUP wakes the device for them.
		long triggerAtTime = currentTime + 3 * 60 * 1000;
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime,
				3 * 60 * 1000, sender);
	}

	public void cancelKeepAlive() {
		LoggerUtil.e("REG", TAG, "cancelKeepAlive",
				"cancel keepalive feature");
		AlarmManager am;
		am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);

		// This intent and request code 0 must match scheduleKeepAlive for the lookup to find its
		// PendingIntent; if none exists, nothing is cancelled.
		Intent intent = new Intent(mContext, KeepAliveReceiver.class);
		// FLAG_NO_CREATE:如果描述的PendingIntent不存在，并不创建相应的PendingIntent对象而是直接返回null
		PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent,
				PendingIntent.FLAG_NO_CREATE);
		if (sender != null) {
			am.cancel(sender);
		}
	}
}
