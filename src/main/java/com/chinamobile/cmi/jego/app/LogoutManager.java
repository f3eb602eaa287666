/*
 * Finishes the app after logout. exitApp collects logs on a worker thread, then posts to a handler
 * that, if a user had logged in, rejects pending image and file messages and removes service
 * notifications, and then calls stopApp. stopApp recycles contact sync, unregisters this listener
 * and broadcasts the finish-self action. The singleton registers with EventDispatcher when it is
 * created.
 */
package com.chinamobile.cmi.jego.app;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.app.file.FileTransMsgManager;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.util.Logger;
import com.chinamobile.cmi.jego.util.LoggerUtil;

/**
 * 登出时做资源回收
 */
public class LogoutManager implements RCSEventListener {
	private static final String ACTION_FINISH_SELF = "com.chinamobile.cmi.jego.finishself";
	private static LogoutManager instance;
	private final static int ID_FINISH_GET_ALL_LOG = 0; 

	/**
	 * The no-argument Handler binds to the Looper of the thread that first calls getInstance, so
	 * that thread must have a Looper.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case ID_FINISH_GET_ALL_LOG:
				// Notifications and pending transfers are released only after a login; stopApp
				// runs either way.
				if(ConfigurationManager.isHasLogined()) {
					//释放Notifications
					ImImageShareManager.getInstance().rejectAllMessage();
					FileTransMsgManager.getInstance().rejectAllMessage();
					RCSService.removeAllRCSStartedNotifications(RCSApplication.getInstance());
				}
				stopApp();
				System.gc();
				break;

			default:
				break;
			}
		}
	};
	
	private LogoutManager() {
		EventDispatcher.getInstance().registerEventDispatcher(this);
		isExitApp = false;
		
	}

	/**
	 * The first call constructs the instance and registers it with EventDispatcher; later calls
	 * return the same object.
	 */
	public static LogoutManager getInstance() {
		if (instance == null) {
			instance = new LogoutManager();
		}
		return instance;
	}

	public void exitApp() {
		LoggerUtil.d("REG", "LogoutManager", "exitApp", "exitApp");
		// getAllLog runs off the calling thread, and the handler is only told it finished; no log
		// data is passed.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				LogUploadManager.getInstance().getAllLog();
				android.os.Message msg = new Message();
				msg.what = ID_FINISH_GET_ALL_LOG;
				mHandler.sendMessage(msg);
			}
		}).start();
	
	}

	@Override
	public boolean accept(int eventId) {
		// Accepts only the server-logout callback and the two watcher-info unsubscribe results.
		if (eventId == EventCodeConstants.MtcCliCb.MTC_CLI_CB_SERV_LOGOUT || eventId == EventCodeConstants.MtcPressCb.MTC_PRES_CB_UNSUBS_WINFO_OK || eventId == EventCodeConstants.MtcPressCb.MTC_PRES_CB_UNSUBS_WINFO_FAILED) {
			return true;
		}
		return false;
	}

	@Override
	public void onEvent(RCSEvent event) {

	}
	/**
	 * 退出应用
	 */
	public void stopApp() {
		LoggerUtil.d("REG", "LogoutManager", "stopApp", "stopApp");
		// 联系人同步状态恢复
		AndroidContactSyncManager.getInstance().recyle();
		EventDispatcher.getInstance().unregisterEventDispatcher(this);
		Intent intent = new Intent(ACTION_FINISH_SELF);
	    RCSApplication.getInstance().sendBroadcast(intent);;
 
		Logger.i("service destroy and logout");
	}
	
	/**退出RCS*/
	public static boolean isExitApp;
	
}
