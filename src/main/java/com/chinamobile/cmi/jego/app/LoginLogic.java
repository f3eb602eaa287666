/*
 * Keeps the login form input (country code, abbreviation, phone number, password) in one shared
 * instance and saves it to the "areacode" preferences. It drives RCSService through intents that
 * carry an "operation" extra. startNormalLogin logs in with values the caller supplies.
 * startFollowLogin logs in again with the saved account and decrypts the saved password first.
 * changeAccount and exitRCSProgram first tear down several managers, then either hand the logout
 * to the service, call the SDK logout directly, or pass control to LogoutManager. forceQuit and
 * cancelTimer wrap the wait for the logout callback in a 20 s watchdog.
 */
package com.chinamobile.cmi.jego.app;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.presence.PresenceManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.client.profile.ProfileManager;
import com.chinamobile.cmi.jego.app.contact.AndroidContactSyncManager;
import com.chinamobile.cmi.jego.app.dm.DMManager;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.message.SessionManager;
import com.chinamobile.cmi.jego.receiver.UpgradeBroadcastReceiver;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.util.AESUtil;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NumberNormalizerAndMatching;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcNabCb;
import com.zenrimex.lemon.mtc.MtcRpg;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录逻辑类
 */	
public class LoginLogic {
	private static final String TAG = "LoginLogic";
	public static final String LOGIN_STATUS = "loginlogic_login_status";
	public static final String COUNTRY_CODE = "loginlogic_country_code";
	public static final String COUNTRY_NAME = "loginlogic_country_name";
	public static final String COUNTRY_ABBRE = "loginlogic_country_abbre";
	// 单例子
	private static LoginLogic mLoginLogic = new LoginLogic();
	//退出登录后等待注销回调的最长时间，超时后启动服务
	private static final int FORCE_QUIT_TIME = 20000;
	
	/**
	 * Both login paths pass this as the login_status extra.
	 */
	public static final int ONLINE_SATAUS = 0;
	
	/**选中的国家代号*/
	private  String mCountryCode;
	/**选中的国家缩写*/
	private  String mCountryCodeAbbre;
	/**输入的手机号码*/
	private  String mPhoneNumber;
	/**输入的密码*/
	private  String mPassword;

	/**
	 * forceQuit sets this and cancelTimer clears it; it is null while no watchdog is pending.
	 */
	private Timer mTimer;
	
	private LoginLogic(){
	}
	
	public static LoginLogic getInstance(){
		return mLoginLogic;
	}
	
	/**查找上次登录帐号对应的ProfileInfo*/
	public ProfileInfo isLoginedAccount() {
		ProfileInfo profile = null;
		LoggerUtil.d("GEN", "LoginLogic", "isLoginedAccount", "set nab parmas succussfully");
		ProfileManager pm = ClientManager.getInstance().getProfileManager();
		
		// Profiles are matched against the account last saved by setFollowLoginNextTime; the first
		// match wins, and null is returned when the list is null or empty or nothing matches.
		ArrayList<ProfileInfo> profileInfos = (ArrayList<ProfileInfo>)pm.listAllProfiles();
		if (null == profileInfos || profileInfos.isEmpty()) {
			return null;
		} 
		else {
			// 首先匹配上次先记录的登陆帐号
			SharedPreferences share = RCSApplication.getInstance().getSharedPreferences("areacode", Context.MODE_PRIVATE);
			String account = SharedPrefenceUtil.getString(share, "account", "");
			for (ProfileInfo pinfo : profileInfos) {
				if (pinfo.getAccount().equals(account)) {
					profile = pinfo;
					break;
				}
			}
			
		}
		
		return profile;
	}
	
	public  String getAccount(){
		// Caches the stored account lazily; once the field is non-null it is not read from
		// preferences again, so only setFollowLoginNextTime keeps it current.
		if(account==null){
			Log.i(TAG, "null == account");
			account = isHasLoginedAccount();
		}
		Log.i(TAG, "getAccount:"+account);
		return account;
	}
	

	
	/**
	 * Cache for getAccount, written by getAccount and by setFollowLoginNextTime.
	 */
	private String account = null;
	/**
	 * Reads the saved account straight from preferences on every call, without using the cached
	 * field.
	 */
	public String isHasLoginedAccount(){
		String account = SharedPrefenceUtil.getString(
				RCSApplication.getInstance().getSharedPreferences("areacode", Context.MODE_PRIVATE),
				"account", "");
		return account;
	}
	
	/**
	 * Returns the value as stored, which is encrypted with the account as the AES key;
	 * startFollowLogin decrypts it.
	 */
	public String isHasLoginedAccountPassword(){
		String password = SharedPrefenceUtil.getString(
				RCSApplication.getInstance().getSharedPreferences("areacode", Context.MODE_PRIVATE),
				"password", "");
		return password;
	}
	
	
	
	/**
	 * Must run after the country, phone number and password setters, because it reads those values
	 * from this instance.
	 */
	public  void setFollowLoginNextTime(){
		ConfigurationManager.getInstance().setFollowLogin(true);
		SharedPreferences loginPref = RCSApplication.getInstance().getSharedPreferences("areacode", Context.MODE_PRIVATE);
		String countryCodeAbbre = LoginLogic.getInstance().getCountryCodeAbbre();
		String countryCode = LoginLogic.getInstance().getCountryCode();
		// Each value goes through a fresh editor, so the values are written one by one, not as one
		// batch.
		SharedPrefenceUtil.putString(loginPref.edit(),"loginContryAbbre",countryCodeAbbre);
		LoggerUtil.d("REG", "LoginLogic", "handleLoginResponse", "store in Const.loginCountryAbbre is : " + countryCodeAbbre);
		SharedPrefenceUtil.putString(loginPref.edit(),"loginCountry",countryCode);
		String cutNum = LoginLogic.getInstance().getPhoneNumber();
		// The normalized number becomes both the saved account and the AES key for the password,
		// so startFollowLogin must decrypt with exactly this string.
		cutNum = ValidateUtil.getNumberStandard(cutNum);
		 account = cutNum;
		SharedPrefenceUtil.putString(loginPref.edit(),"account",cutNum);
		String encryptPass = AESUtil.encryptToStr(LoginLogic.getInstance().getPassword(), cutNum);
		SharedPrefenceUtil.putString(loginPref.edit(),"password",encryptPass);
	}
	
	
	/**
	 * 启动服务，登陆当前帐号
	 */
	public  void startFollowLogin(){
		LoggerUtil.d("GEN", "LoginLogic", "startFollowLogin", "startFollowLogin enter");
		String lastAccount = isHasLoginedAccount();
		// Without a saved account nothing happens; with one, the login activity is told to finish
		// before the service is started.
		if (!TextUtils.isEmpty(lastAccount)) {
			LoggerUtil.d("GEN", "LoginLogic", "startFollowLogin", "profileinfo is not null");
			Intent intent2 = new Intent("com.chinamobile.cmi.jego.finish.loginactivity");
			RCSApplication.getInstance().sendBroadcast(intent2);
			String account = lastAccount;
			String password = SharedPrefenceUtil.getString(RCSApplication.getInstance().getSharedPreferences("areacode", Context.MODE_PRIVATE),
					"password", "");
			// 解密保存的密码
			password = new String(AESUtil.decrypt(password, account));

			LoggerUtil.d("GEN", "LoginLogic", "startFollowLogin", "account =" + account);

			// 当前启动服务如果启动了 直接调用RCSService的onStartCommand方法
			// 如果没有启动过则调用其onCreat->onStartcommand方法
			Intent loginIntent = new Intent(RCSApplication.getInstance(), RCSService.class);
			// Carries the same extras as startNormalLogin, but here the number normalizer's static
			// fields are set after the service is started, not before.
			loginIntent.putExtra("operation", 2);
			loginIntent.putExtra("login_accout", account);
			loginIntent.putExtra("login_password", password);
			loginIntent.putExtra("login_status", ONLINE_SATAUS);
			RCSApplication.getInstance().startService(loginIntent);
			NumberNormalizerAndMatching.nationaal = ConfigurationManager.getInstance().getCountryCode();
			NumberNormalizerAndMatching.areaCode = ConfigurationManager.getInstance().getAreaCode();
			// 开启保活
			KeepAliveManager.getInstance().scheduleKeepAlive();
			ConfigurationManager.getInstance().setEnterHomeGroupAct(true);
		} 
	}
	
	/**
	 * 启动服务执行指定操作
	 * @param opration
	 */
	public void startOperation(int opration){
		// Uses the application context, so no activity is needed; RCSService reads the operation
		// extra.
		Context context = RCSApplication.getInstance();
		Intent oprationIntent = new Intent(context,RCSService.class);
		oprationIntent.putExtra("operation", opration);
		context.startService(oprationIntent);
	}
	
	/**
	 * 切换账号
	 */
	public  void changeAccount(){
		LoggerUtil.d("GEN", "LoginLogic", "changeAccount", "changeAccount enter");
		ConnectManager.getInstance().resetNetworkState();
		ConfigurationManager.setFollowLoginEntered(false);
		ConfigurationManager.getInstance().setFollowLogin(false);
		//联系人同步状态恢复
		AndroidContactSyncManager.getInstance().notSyncWhenLogout();
		//启动服务
		startOperation(7);
		Context context = RCSApplication.getInstance();
		UpgradeBroadcastReceiver.setManualUpgrade(false);
		LoggerUtil.d("GEN", "LoginLogic", "changeAccount", "releaseAllSession");
		SessionManager.getInstance().releaseAllSession();
		// 停掉学邻伴
		MtcNabCb.setCallback(null);
		AutoAddBuddyManager.getInstance().recyle();
		AbilityManager.getInstance(context).resetAsyncLoader();
		ClientManager.getInstance().resetParams();
		ConfigurationManager.setContactSyncOK(false);
		ImImageShareManager.getInstance().clearListIMshareImageInfo();
		// A non-null current context counts as logged in, and only in that case is the service
		// listener removed and a logout sent.
		if(ClientManager.getInstance().getCurrentContext()!=null){//登录状态
			ConfigurationManager.setLogoutting(true);
			ConfigurationManager.getInstance().recyle();
			ClientManager.getInstance().removeEventListener(RCSService.self);
			// When there is no connection and the fail reason is 0 or 5, the SDK logout is called
			// here and the method returns, skipping the branches below.
			if(!ConnectManager.getInstance().isNetAvailable()){
				int errCode = ConnectManager.getInstance().getFailReason();
				if(errCode==0||errCode==5){
					RCSService.isChangeAccount = true;
					// setLogoutting(true) just above makes this test pass unless the flag changes
					// in between.
					if (ConfigurationManager.isLogoutting()) {
						MtcCli.enableRelogin(false);
						MtcCli.logout();
						// logoutting时候接收接不通知了
						ConfigurationManager.setNotifySdkFlag(false);
					}
					return;
				}
			}
			// When the network is available, the logout goes to the service as operation 3.
			// Otherwise the SDK logout runs locally, unless UIUtity.isShieldBubBuddy() is true; in
			// that case exitAccountDirect sends operation 5.
			if(AbilityManager.isNetwortAvailable()){
				startOperation(3);
			}else{
				if (!UIUtity.isShieldBubBuddy()) {
					RCSService.isChangeAccount = true;
					
					PresenceManager.getInstance().uninitialize();
					runLogoutMethod();
				}else{
					exitAccountDirect();
				}
			}
		}
		else{//非登录状态
			if (!UIUtity.isShieldBubBuddy()) {
				PresenceManager.getInstance().uninitialize();
				runLogoutMethod();
			}
			// Sent only in the not-logged-in branch; it is the same action that
			// LogoutManager.stopApp broadcasts.
			Intent finishIntent = new Intent("com.chinamobile.cmi.jego.finishself");
			context.sendBroadcast(finishIntent);
		}
	}
	
	/**账号退出操作*/
	public void exitAccountDirect(){
		LoggerUtil.d("GEN", "LoginLogic", "exitAccountDirect", "exitAccountDirect enter");
		startOperation(5);
	}
	/**退出应用*/
	public void exitRCSProgram(){
		LoggerUtil.d("GEN", "LoginLogic", "exitRCSProgram", "exitRCSProgram enter");
		// This cleanup runs whether or not anyone is logged in; the logout steps below run only
		// when the current context is non-null.
		SessionManager.getInstance().releaseAllSession();
		ConfigurationManager.getInstance().setEnterHomeGroupAct(false);
		// 退出应用时重置资费提示
		ClientManager.getInstance().getProfileManager().getCurrentProfile().setConfigVoIPTraficFeePrompt(false);
		ClientManager.getInstance().getProfileManager().getCurrentProfile().setNotNoticeIpSmsOverAgain(false);
		MtcNabCb.setCallback(null);
		AutoAddBuddyManager.getInstance().recyle();
		AbilityManager.getInstance(RCSApplication.getInstance()).resetAsyncLoader();
		DMManager.getInstance().stopDM();
		if(ClientManager.getInstance().getCurrentContext()!=null){
			ClientManager.getInstance().setIsExitByUser(true);
			ConfigurationManager.setLogoutting(true);
			// The same early SDK logout and return as in changeAccount, but
			// RCSService.isChangeAccount is left unset.
			if(!ConnectManager.getInstance().isNetAvailable()){
				int errCode = ConnectManager.getInstance().getFailReason();
				if(errCode==0||errCode==5){
					if (ConfigurationManager.isLogoutting()) {
						MtcCli.enableRelogin(false);
						MtcCli.logout();
						// logoutting时候接收接不通知了
						ConfigurationManager.setNotifySdkFlag(false);
					}
					return;
				}
			}
			if(AbilityManager.isNetwortAvailable()){
				// When online, the exit goes to the service as operation 4. When offline, the
				// local logout (skipped when shielded) is followed by LogoutManager.exitApp, which
				// collects logs and then finishes the app.
				startOperation(4);
			}else{
				if (!UIUtity.isShieldBubBuddy()) {
					PresenceManager.getInstance().uninitialize();
					runLogoutMethod();
				}

				LogoutManager.getInstance().exitApp();
				LoggerUtil.d("GEN", "LoginLogic", "exitRCSProgram", "exitRCSProgram exit time is " + new Date());
			}
		}
	}
	
	public void runLogoutMethod(){
		// Does nothing unless the logoutting flag is set. Relogin is disabled before logout, and
		// SDK notification is turned off after it.
		if(ConfigurationManager.isLogoutting()){//离线
			MtcCli.enableRelogin(false);
			MtcCli.logout();
			// logoutting时候接收接不通知了
			ConfigurationManager.setNotifySdkFlag(false);
		}
	}
	
	/**
	 * 登录服务
	 */
	public  void startNormalLogin(Context context,String lastAccount,String password,String country){
		// The caller supplies the plain password and the country here; no broadcast, keep-alive or
		// preference write happens.
		Intent loginIntent = new Intent(context,RCSService.class);
		loginIntent.putExtra("operation", 2);
		loginIntent.putExtra("login_accout", lastAccount);
		loginIntent.putExtra("login_password", password);
		loginIntent.putExtra("login_status", ONLINE_SATAUS);
		NumberNormalizerAndMatching.nationaal = country;
		NumberNormalizerAndMatching.areaCode = ConfigurationManager.getInstance().getAreaCode();
		context.startService(loginIntent);
	}

	/**
	 * @return the mCountryCode
	 */
	public String getCountryCode() {
		return mCountryCode;
	}

	/**
	 * @param countryCode the mCountryCode to set
	 */
	public void setCountryCode(String countryCode) {
		this.mCountryCode = countryCode;
	}

	/**
	 * @return the mCountryCodeAbbre
	 */
	public String getCountryCodeAbbre() {
		return mCountryCodeAbbre;
	}

	/**
	 * @param countryCodeAbbre the mCountryCodeAbbre to set
	 */
	public void setCountryCodeAbbre(String countryCodeAbbre) {
		this.mCountryCodeAbbre = countryCodeAbbre;
	}

	/**
	 * @return the mPhoneNumber
	 */
	public String getPhoneNumber() {
		return mPhoneNumber;
	}

	/**
	 * @param phoneNumber the mPhoneNumber to set
	 */
	public void setPhoneNumber(String phoneNumber) {
		this.mPhoneNumber = phoneNumber;
	}
	
	/**
	 * 获取密码
	 * @return
	 */
	public String getPassword(){
		return mPassword;
	}
	
	/**
	 * 设置密码
	 * @param passwd
	 */
	public void setPassword(String passwd){
		mPassword = passwd;
	}
	
	/**获取随机密码**/
	public String getRandomPassword(){
		// The SDK call fills the one-element array as an out parameter, and its first slot is
		// returned unchanged.
		String[] randpassword = new String[1];
		MtcRpg.getPwdForRegisterWithBoss(randpassword);//获取随机密码	
		String password = randpassword[0];
		return password;
	}
	
	/**
	 * 账号登陆后需要删除的配置文件信息
	 * @param path
	 */
	public void delConfFile(String path){
	    // Deletes each entry directly under path except those named param and rootcert.pem. If
	    // path cannot be listed, listFiles returns null and nothing is deleted.
	    File file = new File(path);
		File[] array = file.listFiles();
		if (array != null) {
			for (int i = 0; i < array.length; i++) {
				File file2 = array[i];
				//不删除param和rootcert.pem
				String  fileString = file2.getName();
				if (fileString.equals("param")||fileString.equals("rootcert.pem")) {
					continue;
				}
				FileUtils.delAllFile(file2.getAbsolutePath());
			}
		}
	}
	
	/**
	 * Operation 11 is sent only from the forceQuit watchdog.
	 */
	private void startRcsService() {
		Intent intent = new Intent(RCSApplication.getInstance(), RCSService.class);
		intent.putExtra("operation", 11);
		RCSApplication.getInstance().startService(intent);
	}
	
	/**启动定时器*/
	public void forceQuit(){
		// Schedules a one-shot task on the Timer's own thread. After FORCE_QUIT_TIME (20 000 ms),
		// it starts the service only if Const.isLogoutCallback is still false.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				LoggerUtil.d("REG", TAG,"forceQuit","isLogoutCallback : " + Const.isLogoutCallback );
				if(!Const.isLogoutCallback){
					startRcsService();
				}
				
			}
		}, FORCE_QUIT_TIME);
	}

	//取消timer计时
	public void cancelTimer(){
		try {
			// Cancels any pending watchdog and nulls the field, so repeated calls do nothing more
			// and a later forceQuit starts with a new Timer.
			if(mTimer != null){
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
