/*
 * Drives network address book synchronization through one shared MtcNab object. Connection
 * settings from ConfigurationManager and the current profile are pushed into MtcNab, and the
 * success flag from that step decides whether a sync service is started at all. Sync requests
 * arrive as SyncTask values, are queued without duplicates, and run one at a time on a background
 * thread through NABService. Callers must report completion through syncOK, syncFailed or
 * stopTaskHandler so the next queued task can start. Separate methods open an MtcNab session with
 * a numeric mode and the profile's last sync timestamp, and keep the session id so stopSync can
 * end it.
 */
package com.chinamobile.cmi.jego.app.contact;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.client.profile.ProfileManager;
import com.chinamobile.cmi.jego.bean.NABCfgParams;
import com.chinamobile.cmi.jego.service.NABService;
import com.chinamobile.cmi.jego.util.AESUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.ThreadUtils;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.zenrimex.lemon.mtc.MtcNab;
import com.zenrimex.lemon.mtc.MtcNabReturn;

import java.util.ArrayList;

public class NABManager {
	protected static final String TAG = NABManager.class.getName();
	/** 同步成功 */
	public static final int NAB_FLAG_SYNCDONE = 0;
	/** 同步联系人的类型--标识为所有 */
	public static final int NAB_SYNC_TYPE_ALL = 0;
	/** 同步联系人的类型--标识为发生变化 */
	public static final int NAB_SYNC_TYPE_MODIFIED = 1;
	/** 操作类型--增加 */
	public static final int NAB_OPER_ADD = 1;
	/** 操作类型--删除 */
	public static final int NAB_OPER_DELETE = 2;
	/** 操作类型--修改 */
	public static final int NAB_OPER_MODIFY = 3;
	/** 一次发送记录的上限 */
	public static final short ONCE_SEND_SIZE = 50;
	
	/** 设备信息类型及对应的上限值，传给 setDevInfo */
	private static final int DEVICE_INFO_TYPE = 12;
	/**
	 * 128 * 1024 = 131072. It is passed with DEVICE_INFO_TYPE to setDevInfo during setup and again
	 * before each session starts.
	 */
	private static final int DEV_MAXMAG_SIZE = 128 * 1024;
	
	/** 返回成功--标准返回码值 */
	public static final int IRETURN_SUCCESS = 0;
	private static NABManager instance = null;
	/**
	 * Settings written by setNABConnectParams stay on this object and are reused by every session
	 * method.
	 */
	private MtcNab mMtcNab = new MtcNab();
	/** 当前任务的sessionID */
	private long currentSessionId = 0;
	/**
	 * Null when nobody listens; notifyProgress checks for this before calling it.
	 */
	private IsyncListener mIsyncListener;
	
	/**
	 * Written only by setNABConnectParams. While it is false, startNBAService does nothing, so
	 * queued tasks are used up without a service being started.
	 */
	private boolean isSuccessSetNABParams = false; //NAB 参数是否设置成功
	
	/** 改变Luid的一个随机数 */
	public static int LUID_RANDOM_RANGE = 21474836;
	/**
	 * A new NABService is created for each started sync. It is null until the first one, which the
	 * stop, close and reset helpers check for.
	 */
	private NABService nabService = null;
	
	/**
	 * Because the method is synchronized, concurrent first calls still create only one instance.
	 */
	public static synchronized NABManager getInstance() {
		if (instance == null) {
			instance = new NABManager();
		}
		return instance;
	}

	/**
	 * Exceptions from setup are logged and swallowed, so the instance is still created. The flag
	 * stays false if setup threw before it was assigned.
	 */
	private NABManager() {
		try {
			setNABConnectParams();
			if(isSuccessSetNABParams){
				LoggerUtil.d("GRP",TAG,"NABManager","set nab parmas succussfully");
			}
		} catch (Exception e) {
			LoggerUtil.e("GRP",TAG,"NABManager",e.getMessage());
		}
	}
	/**
	 * 启动NAB进行同步通讯录
	 * 
	 * @param type 同步类型
	 */
	private void startNBAService(int type) {
		
		LoggerUtil.d("GRP",TAG,"startNBAService", "int type:"+type);
		// type is a SyncTask value (0, 1 or 2, or -1 for ERROR) and is handed unchanged to
		// syncByType.
		if(isSuccessSetNABParams){
			Context context = ConfigurationManager.getInstance().getContext();
			nabService = new NABService(context);
			nabService .syncByType(type);	
		}
	}

	
	/**
	 * Copies the stored NAB settings into one NABCfgParams. The port is held as a string here and
	 * parsed back in setNABConnectParams.
	 */
	private NABCfgParams wrapNABCfgParams(){
		LoggerUtil.d("GRP",TAG,"wrapNABCfgParams", "wrapNABCfgParams");
		ConfigurationManager configManager = ConfigurationManager.getInstance();
		NABCfgParams aNABManager = new NABCfgParams();
		aNABManager.setImeiString(configManager.getNabImeiString());
		aNABManager.setUserName(configManager.getNabUsername());
		aNABManager.setPassword(configManager.getNabPassword());
		aNABManager.setServerIP(configManager.getNabServerAddress());
		aNABManager.setServerPort(String.valueOf(configManager.getNabServerPort()));
		aNABManager.setDbName(configManager.getNabDBName());
		aNABManager.setServerUri(configManager.getNabServerUri());
		aNABManager.setServerUrl(configManager.getNabServerUrl());		
		return aNABManager;
	}
	
	/**
	 * 设置NAB连接参数
	 */
	public void setNABConnectParams() {
		LoggerUtil.d("GRP",TAG,"setNABConnectParams", "setNABConnectParams");
		NABCfgParams aNABManager = wrapNABCfgParams();
		int isSuccessSetUserPass =-1;
		ConfigurationManager configManager = ConfigurationManager.getInstance();
		String authName = configManager.getDmAuthName();
		// An auth name longer than four characters is used instead of the configured NAB user
		// name; "abcd" has exactly four, so it falls back. The configured password is used in both
		// cases.
		if(authName!=null && authName.length()>4){
			isSuccessSetUserPass = mMtcNab.SetUserPass(authName, aNABManager.getPassword());
		}else{
			isSuccessSetUserPass = mMtcNab.SetUserPass(aNABManager.getUserName(), aNABManager.getPassword());
		}
		
		int prot = Integer.valueOf(aNABManager.getServerPort()).intValue();
		// The cast keeps only the low 16 bits, so 8080 stays 8080 but 40000 becomes -25536.
		short sPort = (short)prot;
        String ip = aNABManager.getServerIP();
		int isSuccessSetServerInfo = mMtcNab.SetServerInfo(ip,sPort);
		int isSuccessSetNABDBName = mMtcNab.SetDbName(aNABManager.getDbName());
		String impu = ConfigurationManager.getInstance().getDmAuthNameIMPU1();
		int isSuccessSetURI = mMtcNab.SetURI(aNABManager.getServerUrl(),impu);
		 //设置联系人存储的手机号的上限
		int isSuccessSetMaxSize =mMtcNab.setDevInfo(DEVICE_INFO_TYPE, DEV_MAXMAG_SIZE);
		
		// This result is only logged and does not count toward isSuccessSetNABParams.
		int isOnceSendSize = mMtcNab.SetNumberOnceSend(ONCE_SEND_SIZE);
		
		// The five return codes named here must all be 0 for the parameters to count as set.
		if(isSuccessSetUserPass==0 && isSuccessSetURI==0 &&isSuccessSetServerInfo==0
				&& isSuccessSetNABDBName==0 && isSuccessSetMaxSize==0){
		
			isSuccessSetNABParams = true;
			}else{
				isSuccessSetNABParams = false;
			}
		LoggerUtil.d("GRP",TAG,"setNABConnectParams"," Set password OK " + isSuccessSetUserPass
				+ " Set URL OK " + isSuccessSetServerInfo
				+ " Set URI OK " + isSuccessSetURI
				+ " Set MaxSize OK " + isSuccessSetMaxSize
				+ " Set OnceSendMaxSize OK " + isOnceSendSize
				+ " authName : "+authName
				+ " isSuccessSetNABParams : "+isSuccessSetNABParams);
	}
	
	
	/**
	 * Reports the outcome of the most recent setNABConnectParams call.
	 */
	public boolean paramsSet(){
		return isSuccessSetNABParams;
	}
	
	
	
	
	/**
	 * 全同步
	 */
	public void slowSyncNBAlist() {
		LoggerUtil.d("GRP",TAG,"slowSyncNBAlist", "debug-slowSyncNBAlist");
		mMtcNab.setDevInfo(DEVICE_INFO_TYPE, DEV_MAXMAG_SIZE);
		// Init's i_Value serves as the session id and is also kept in currentSessionId for
		// stopSyncNAB. twowaySyncNBAlist and clientSyncNBAlist repeat this sequence.
		MtcNabReturn iReturn = mMtcNab.Init();
		long sessionId = iReturn.i_Value;
		currentSessionId = iReturn.i_Value;
		String timeStamp = getLastSyncTimeStamp();
		// The mode is 201 here, 200 in twowaySyncNBAlist and 203 in clientSyncNBAlist. The start
		// result is only logged.
		MtcNabReturn startReturn = mMtcNab.Start(sessionId, 201, timeStamp);
		LoggerUtil.d("GRP",TAG,"slowSyncNBAlist"," sessionId : " + sessionId + " startReturn.iSuccess : "
				+ startReturn.iSuccess + " timeStamp : " + timeStamp);
	}

	/**
	 * 双向同步
	 */
	public void twowaySyncNBAlist() {
		LoggerUtil.d("GRP",TAG,"twowaySyncNBAlist", "debug-twowaySyncNBAlist");
		mMtcNab.setDevInfo(DEVICE_INFO_TYPE, DEV_MAXMAG_SIZE);
		MtcNabReturn iReturn = mMtcNab.Init();
		long sessionId = iReturn.i_Value;
		currentSessionId = iReturn.i_Value;
		String timeStamp = getLastSyncTimeStamp();
		MtcNabReturn startReturn = mMtcNab.Start(sessionId, 200, timeStamp);
		LoggerUtil.d("GRP",TAG,"twowaySyncNBAlist"," sessionId : " + sessionId + " startReturn.iSuccess : "
				+ startReturn.iSuccess + " timeStamp : " + timeStamp);
	}
	/**
	 * 同步中的客户端同步
	 */
	public void clientSyncNBAlist() {
		LoggerUtil.d("GRP",TAG,"clientSyncNBAlist", "debug-clientSyncNBAlist");
		mMtcNab.setDevInfo(DEVICE_INFO_TYPE, DEV_MAXMAG_SIZE);
		MtcNabReturn iReturn = mMtcNab.Init();
		long sessionId = iReturn.i_Value;
		currentSessionId = iReturn.i_Value;
		String timeStamp = getLastSyncTimeStamp();
		MtcNabReturn startReturn = mMtcNab.Start(sessionId, 203,  timeStamp);
		LoggerUtil.d("GRP",TAG,"clientSyncNBAlist"," sessionId : " + sessionId + " startReturn.iSuccess : "
				+ startReturn.iSuccess + " timeStamp : " + timeStamp);
	}

	private void stopSyncNAB() {
		// A value of 0 means no session has been started. The id is not cleared after Stop, so a
		// second call stops the same id again.
		if (currentSessionId!=0) {
			LoggerUtil.d("GRP",TAG,"stopSyncNAB", "SDK log NABManager mMtcNab.Stop(i): " + (currentSessionId));
			mMtcNab.Stop(currentSessionId);
		}
	}
	
	
	public enum SyncStatus{
		PROCESSING,
		IDLE,
	}
	
	/**
	 * value() is what reaches NABService.syncByType. typeof maps 0 to 2 back to their constants
	 * and any other number to ERROR.
	 */
	public enum SyncTask{
		ERROR(-1),
		SLOW(0),
		TWO_WAY(1),
		CLIENT(2);
		
	    final int type;
	    
		SyncTask(int type){
			this.type = type;
		}
		
		public int value(){
			return type;
		}
		
		public static SyncTask typeof(int type) {
	        switch (type) {                     
	            case 0:
	                return SLOW;
	            case 1:
	                return TWO_WAY;
	            case 2:
	                return CLIENT;
	            default:
	            	return ERROR;
	        }
	    }
	}
	
	private class SyncTaskHandler{
		
		private ArrayList<SyncTask> list;
		
		/**
		 * Stays true until idle() is first called, which means until the first task reports
		 * completion.
		 */
		private boolean isFirst;
		
		private SyncStatus curStatus;
		
		public SyncTaskHandler(){
			list = new ArrayList<SyncTask>();
			isFirst = true;
			curStatus = SyncStatus.IDLE;
		}
		/**
		 * A task already waiting is not added twice. A task that is running has been removed from
		 * the list, so it can be queued again.
		 */
		public void submit(SyncTask task){
			if (!list.contains(task)) {
				list.add(task);
			}
			// A task only starts at once when nothing is running; otherwise it waits until idle()
			// picks it up.
			if (curStatus == SyncStatus.IDLE) {
				curStatus = SyncStatus.PROCESSING;
				executeTask();
			}
		}
		
		public boolean isFirst(){
			return isFirst;
		}
		/**
		 * Called when a task finishes. It starts the next queued task, or marks the handler IDLE
		 * when the list is empty.
		 */
		public void idle(){
			if (isFirst) {
				isFirst= false;
			}
			if (list.size()>0) {
				executeTask();
			}else{
				curStatus = SyncStatus.IDLE;
			}
			
		}
		
		private void executeTask(){
			// Removes from the front, so tasks run in submission order. Both callers check or fill
			// the list first, so it is not empty here.
			final SyncTask task = list.remove(0);
			// The status stays PROCESSING after run() returns; only an explicit idle() call moves
			// the queue on.
			ThreadUtils.execute(new Runnable() {
				
				@Override
				public void run() {
					long t=System.currentTimeMillis();
					startNBAService(task.value());
					t=System.currentTimeMillis()-t;
					LoggerUtil.d("GRP",TAG,"executeTask","debug-set net work params cost time: "+t);
				}
			});
		}
	}
	
	private SyncTaskHandler taskHandler = new SyncTaskHandler();
	
	
	public void submit(SyncTask syncTask) {
		LoggerUtil.d("GRP",TAG,"submit"," submit SyncTask: " + syncTask);
		taskHandler.submit(syncTask);
	}
	

	/**
	 * syncOK, syncFailed and stopTaskHandler all advance the queue in the same way; the outcome is
	 * not recorded.
	 */
	public void syncOK() {
		 taskHandler.idle();
	}
	
	public void syncFailed() {
		 taskHandler.idle();
	}

	/**
	 * True until the first task reports completion through one of those methods.
	 */
	public boolean firstSync() {
		return taskHandler.isFirst();
	}

	public void stopTaskHandler() {
		taskHandler.idle();
	}

	/**
	 * 停止当前同步会话
	 */
	public void stopSync() {
		stopSyncNAB();
	}

	/**
	 * 取得同步时间
	 */
	private String getLastSyncTimeStamp() {
		 // Reads from the current profile, so a profile must be active before any session method
		 // runs.
		 ProfileManager profileManager = ClientManager.getInstance().getProfileManager();
		 ProfileInfo profileInfo = profileManager.getCurrentProfile();
		 return profileInfo.getSyncTimeStamp();
		
	}
	
	public IsyncListener getIsyncListener() {
		return mIsyncListener;
	}
	/**
	 * 设置同步过程，并监听它<br>
	 * 同步结束后可调用{@link #removeSyncListner()}<br>
	 * @param syncListner
	 */
	public void setSyncListner(IsyncListener syncListner) {
		mIsyncListener = syncListner;
	}

	/**
	 * 将同步过程从监听队列剔除
	 */
	public void removeSyncListner() {
		setSyncListner(null);
	}
	
	/**
	 * 保存NAB连接参数并设置到NAB
	 */
	public void storeNABParams(){
		ProfileManager profileManager = ClientManager.getInstance().getProfileManager();
		ProfileInfo profileInfo = profileManager.getCurrentProfile();
		String pwd = profileInfo.getPassword();
		String account = profileInfo.getAccount();
		ConfigurationManager configManager = ConfigurationManager.getInstance();
		// The device id obtained here is stored as the NAB IMEI string.
		TelephonyManager tm = (TelephonyManager)configManager.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String imeiStr = tm.getDeviceId();
		String nabDBName = configManager.getCommon_Nabdbname();
		String nabServerAddr = configManager.getNabAddr();
		String nabServerPort= configManager.getNabPort();

		String nabServerString = "";
		// For an address of "host" and a port of "8080" the result is "host:8080". If either value
		// is empty, an empty string is stored.
		if (!TextUtils.isEmpty(nabServerAddr)&&!TextUtils.isEmpty(nabServerPort)) {
			StringBuffer sb = new StringBuffer(nabServerAddr);
			sb.append(":");
			sb.append(nabServerPort);
			nabServerString = sb.toString();
		}
		
		LoggerUtil.d("GRP",TAG,"storeNABParams",  
				" nabDBName : " + nabDBName
				+ " nabServerAddr : " + nabServerAddr
				+ " nabServerPort : " + nabServerPort
				+ " nabServerString : " + nabServerString);
		configManager.setNabImeiString(imeiStr);
		configManager.setNABDBName(nabDBName);
		// The user name and password are only replaced when the account is non-empty; otherwise
		// the earlier values stay. The stored password is decrypted with the account as the key.
		if (!TextUtils.isEmpty(account)) {
			String nameSpan = (new StringBuilder()).append(account).append("@").append(URIHelper.getDomainName()).toString();
			 configManager.setNabUsername(nameSpan);
			 String pwdStr = new String(AESUtil.decrypt(pwd, account));
			 configManager.setNabPassword(pwdStr);
		}
		
		 configManager.setNabServerPort(nabServerPort);
		 configManager.setNabServerAddress(nabServerAddr);
 		 // The same host:port string is stored as both URL and URI, and SetURI later reads the
 		 // URL.
 		 configManager.setNabServerUrl(nabServerString);
		 configManager.setNabServerUri(nabServerString);
		
		 // Pushes the new values into MtcNab, so paramsSet reflects them.
		 setNABConnectParams();
	}

	public interface  IsyncListener {
		public void setTotalNumber(int total);
		public void onProgress(int value);
		public void onEnd(int count);
		public void onError(int code);
	}
	
	/**
	 * Only onProgress is forwarded here; the other callbacks are invoked elsewhere.
	 */
	public void notifyProgress(int value){
		if(null != mIsyncListener){
			mIsyncListener.onProgress(value);
		}
	}
	
	/**
	 * This method and the two after it do nothing until a sync has created nabService.
	 */
	public void stopProgressThread(){
		LoggerUtil.d("GRP",TAG,"stopProgressThread","nabService : " + nabService);
		  if(nabService!=null)	{
			  nabService.stopProgressThread();
		  }
	}
	
	
	public void closeTimer(){
		  if(nabService!=null)	{
			  nabService.closeTimer();
		  }
	}
	
	public void resetNABLoadParam(){
		 if(nabService!=null){
			 nabService.initNABLoadParam();
		 }
	}
	
	public boolean isSupportFastSync(){
		boolean isFastSync = false;
		ConfigurationManager configManager = ConfigurationManager.getInstance();
		String nabServerVersion = configManager.getNabServerVersion();
		LoggerUtil.d("GRP",TAG,"isSupportFastSync","nabServerVersion : " + nabServerVersion);
		if(!TextUtils.isEmpty(nabServerVersion)){
			// matches() requires the whole string to be digits. "2" and "02" both parse to 2 and
			// enable fast sync, while "2.0" does not.
			if(nabServerVersion.matches("^[0-9]+")){
				int version = Integer.parseInt(nabServerVersion);
				if(version==2){
					isFastSync = true;
				}
			}
		}
		return isFastSync;
	}
	
	public boolean isOpenAutoSync() {
		 LoggerUtil.d("GRP",TAG,"isOpenAutoSync", "isOpenAutoSync");
		boolean isAutoSync = false;
		// Any exception while reading the profile leaves the result false.
		try {
			ProfileManager profileManager = ClientManager.getInstance().getProfileManager();
			ProfileInfo profileInfo = profileManager.getCurrentProfile();
			isAutoSync = profileInfo.getIsSyncNetworkContacts();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isAutoSync;
	}
	
	public boolean isTwoWaySync(){
		// Always returns false, whatever the configuration.
		return false;
	}
	
	public boolean isSyncContactHeadImage(){
		LoggerUtil.d("GRP",TAG,"isSyncContactHeadImage", "isSyncContactHeadImage");
		ProfileManager profileManager = ClientManager.getInstance().getProfileManager();
		ProfileInfo profileInfo = profileManager.getCurrentProfile();
		// Reads the head-image setting straight from the current profile, with no exception
		// handling, unlike isOpenAutoSync.
		boolean state = profileInfo.IsSyncContactHeadImage();
		return state;
	}
}
