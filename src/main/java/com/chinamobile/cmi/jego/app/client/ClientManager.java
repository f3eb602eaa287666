/*
 * Bridges the native client library's callback events to the rest of the app and holds the
 * signed-in user's state. initialize registers this singleton with EventDispatcher, accept narrows
 * the event codes to the client range, and onEvent turns login, logout, restrain, resume and stop
 * events into ClientEventListener calls, ConnectManager state, broadcasts and StatusCallBack
 * calls. The current ClientContext, set by login(name, password, status) or loginSuccess, is where
 * the account, the decrypted password and the CFD flag are read from. A context that is set and
 * loaded is required before login(); uninitialize stops and destroys the native client. disableCFD
 * and onCbChangeCFD share wait4ChangeCDF, so a reply to an internal CFD change is handled here and
 * is not broadcast.
 */
package com.chinamobile.cmi.jego.app.client;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.KeepAliveManager;
import com.chinamobile.cmi.jego.app.LoginLogic;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.presence.PresenceManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.client.profile.ProfileManager;
import com.chinamobile.cmi.jego.app.context.ClientContext;
import com.chinamobile.cmi.jego.app.context.ContextManager;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.app.message.Utils;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.ui.activity.UpgradeActivity;
import com.chinamobile.cmi.jego.util.AESUtil;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcDm;
import com.zenrimex.lemon.mtc.MtcPush;
import com.zenrimex.lemon.mtc.MtcPushCb;
import com.zenrimex.lemon.mtc.MtcRpg;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Date;
import java.util.Enumeration;

/**
 * Eager singleton: the single instance is built when the class is initialised, and that also
 * installs it as the MtcPushCb callback, so unpush results reach mtcPushCbUnPush.
 */
public class ClientManager implements RCSEventListener, MtcPushCb.Callback {
    private static final String TAG = "ClientManager";
    /**
     * Static, so one value is shared by the whole process; this class only stores and returns it.
     */
    private static boolean isCancelLogin = false;

    /**
     * Set by the STOP event when option requests were paused. The RESUME event clears it only when
     * no call is active or cached, so a later RESUME can still resume them.
     */
    private boolean isOnPauseOption = false;

    /**
     * @return isCancelLogin
     */
    public static boolean isCancelLogin() {
        return isCancelLogin;
    }

    /**
     * @param isCancelLogin
     *         the isCancelLogin to set
     */
    public static void setCancelLogin(boolean isCancelLogin) {
        ClientManager.isCancelLogin = isCancelLogin;
    }

    /**
     * Single observer of connection and setting changes. statusOffline runs on restrain,
     * statusRestore on resume, and statusParamChanged(RCS_MODULE) after the CFD flag changes.
     */
    public interface StatusCallBack {
        void statusOffline();

        void statusParamChanged(ParamType type);

        void statusRestore();
    }

    /**
     * Preferred-APN row of the telephony provider, read by getAPN.
     */
    private final static Uri apnUri = Uri
            .parse("content://telephony/carriers/preferapn");
    /**
     * Created at class load, so the constructor's MtcPushCb.setCallback runs the first time this
     * class is touched.
     */
    private static ClientManager clientManager = new ClientManager();
    /**
     * Holds the listeners added through addEventListener and removed through removeEventListener.
     */
    private final ListenerProxy<ClientEventListener> listenerProxy = new ListenerProxy<ClientEventListener>(
            ClientEventListener.class);
    /**
     * Proxy that onEvent and testLogoutByServer call. It starts out forwarding to listenerProxy's
     * listeners and is replaced by setClientEventListener.
     */
    private ClientEventListener eventListener = listenerProxy
            .createProxyListener();
    /**
     * Null until setCurrentContext. login() refuses to run unless this is set and loaded, and the
     * profile getters catch the failure when it is null.
     */
    private ClientContext currentContext = null;
    private ProfileManager profileManager;
    /**
     * Assigned on LOGIN_OK and cleared by uninitialize, so it is null before the first successful
     * login.
     */
    public PresenceManager presenceManager;
    private StatusCallBack statusCallBack;
    /**
     * Becomes true on LOGIN_OK and false on LOGIN_FAILED; no other event changes it.
     */
    private boolean mLoginFlag = false;
    /**
     * whether is exit by user
     */
    private boolean exitByUser = false;

    /**
     * Set by disableCFD before the request is sent, so the next onCbChangeCFD updates the profile
     * instead of broadcasting. It is cleared there and by resetParams.
     */
    private boolean wait4ChangeCDF = false;

    /**
     * Starts true and resetParams sets it back to true; only callers of setFirstLogin change it
     * otherwise.
     */
    private boolean isFirstLogin = true;

    /**
     * Read on LOGIN_OK: when true, an unpush is sent even if an earlier unpush already succeeded.
     */
    private boolean isVerifyCodeEntried = false;

    public boolean isWait4ChangeCDF() {
        return wait4ChangeCDF;
    }

    public void setWait4ChangeCDF(boolean flag) {
        wait4ChangeCDF = flag;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    public boolean isVerifyCodeEntried() {
        return isVerifyCodeEntried;
    }

    public void setVerifyCodeEntried(boolean isVerifyCodeEntried) {
        this.isVerifyCodeEntried = isVerifyCodeEntried;
    }

    /**
     * Private so only the static instance exists.
     */
    private ClientManager() {
        MtcPushCb.setCallback(this);
    }

    /**
     * get Client Manager instance
     *
     * @return ClientManager instance
     */
    public static ClientManager getInstance() {
        return clientManager;
    }

    /**
     * Each call builds a fresh combined proxy, so a second call replaces the listener from the
     * first call instead of adding another one.
     */
    public void setClientEventListener(ClientEventListener clientEventListener) {
        // The listener set here hears each event first, then the listeners added through
        // addEventListener; removeEventListener does not take it off.
        ListenerProxy<ClientEventListener> both = new ListenerProxy<ClientEventListener>(ClientEventListener.class);
        both.add(clientEventListener);
        both.add(listenerProxy.createProxyListener());
        this.eventListener = both.createProxyListener();
    }

    /**
     * The dir argument is only logged. After registration, onEvent receives the codes that
     * accept() lets through. Each call creates a new ProfileManager.
     */
    public void initialize(String dir) throws RCSException {
        LoggerUtil.d("REG", TAG, "initialize", "ClientManager initialize() Access" + " String dir:" + dir);
        EventDispatcher.getInstance().registerEventDispatcher(this);
        profileManager = new ProfileManager();
    }

    /**
     * Stops, closes and destroys the native client in that order. With both managers nulled,
     * getProfileManager will run initialize again and presenceManager stays null until the next
     * LOGIN_OK.
     */
    public void uninitialize() {
        LoggerUtil.d("REG", TAG, "uninitialize", "ClientManager uninitialize() Access");
        EventDispatcher.getInstance().unregisterEventDispatcher(this);
        MtcCli.stop();
        MtcCli.close();
        MtcCli.destroy();
        profileManager = null;
        presenceManager = null;
    }

    public ClientContext getCurrentContext() {
        return currentContext;
    }

    public PresenceManager getPresenceManager() {
        return presenceManager;
    }

    /**
     * The argument must not be null, because its account is read for the log before it is stored.
     */
    public void setCurrentContext(ClientContext currentContext) {
        LoggerUtil.d("REG", TAG, "setCurrentContext", "...>setCurrentContext");
        LoggerUtil.d("REG", TAG, "setCurrentContext", "currentContext " + currentContext.getAccount());
        this.currentContext = currentContext;
    }

    /**
     * Collapses the native result to 0 for success and 1 for any non-zero code. onEvent handles
     * the LOGIN_OK and LOGIN_FAILED events that report login results.
     */
    public int login() throws RCSException {
        LoggerUtil.d("REG", TAG, "login", "ClientManager login() Access");
        if (this.currentContext == null || !this.currentContext.isLoaded()) {
            throw new RCSException(
                    "should set context or context should load successfully!");
        } else {
            LoggerUtil.d("REG", TAG, "login", "=user login=MtcCli.login()==");
            return MtcCli.login() == 0 ? 0 : 1;
        }
    }

    /**
     * The fail reason is stored before sendNetStateBroad(0), because that broadcast reads it back
     * into its extra.
     */
    public void setLoginFailed(int failReason) {
        ConnectManager.getInstance().setNetworkState(false);
        ConnectManager.getInstance().setFailReason(failReason);
        ClientManager.getInstance().sendNetStateBroad(0);
    }

    public static long ipToLong(String strIp) {
        LoggerUtil.d("REG", TAG, "ipToLong", "String strIp" + strIp);
        long[] ip = new long[4];
        // 先找到IP地址字符串中.的位置
        int position1 = strIp.indexOf(".");
        int position2 = strIp.indexOf(".", position1 + 1);
        int position3 = strIp.indexOf(".", position2 + 1);
        // 将每个.之间的字符串转换成整型
        ip[0] = Long.parseLong(strIp.substring(0, position1));
        ip[1] = Long.parseLong(strIp.substring(position1 + 1, position2));
        ip[2] = Long
                .parseLong(strIp.substring(position2 + 1, position3));
        ip[3] = Long.parseLong(strIp.substring(position3 + 1));
        return (ip[0] << 24) + (ip[1] << 16) + (ip[2] << 8) + ip[3];
    }

    public static String ipToString(long dwIp) {
        return ((dwIp >> 24) & 0xFF) + "." + ((dwIp >> 16) & 0xFF) + "."
                + ((dwIp >> 8) & 0xFF) + "." + (dwIp & 0xFF);
    }

    public String getIP() {
        String ipaddress = "0.0.0.0";
        try {
            Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
                while (enumIpAddr.hasMoreElements()) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && !inetAddress.isLinkLocalAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {

        }
        return ipaddress;
    }

    /**
     * Returns the SSID in the form WifiManager reports for the current connection.
     */
    private String getWifiSSID() {
        LoggerUtil.d("REG", TAG, "getWifiSSID", "getWifiSSID");
        WifiManager mWifiManager = (WifiManager) RCSApplication.getInstance()
                .getSystemService(Context.WIFI_SERVICE);
        return mWifiManager.getConnectionInfo().getSSID();
    }

    /**
     * Reads the "apn" column of the first preferred-APN row. Returns "" when there is no row or no
     * such column, or when an exception is caught; the cursor is closed in finally either way.
     */
    private String getAPN() {
        LoggerUtil.d("REG", TAG, "getAPN", "getAPN");
        String apn = "";
        Cursor c = RCSApplication.getInstance().getContentResolver().query(apnUri, null, null, null, null);
        try {
            if (c.moveToFirst()) {
                int index = c.getColumnIndex("apn");
                if (index >= 0)
                    apn = c.getString(index);
            }
        } catch (Exception e) {
            LoggerUtil.e("REG", TAG, "getAPN", e.getMessage());
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }

        return apn;
    }

    /**
     * Dispatches on the event code; codes without a case are only logged.
     */
    @Override
    public void onEvent(RCSEvent event) {
        LoggerUtil.d("REG", TAG, "onEvent", "event.getEventCode()" + event.getEventCode());
        switch (event.getEventCode()) {
            case EventCodeConstants.MtcCliCb.MTC_CLI_CB_NET_UNAVAILABLE:
                LoggerUtil.d("REG", TAG, "onEvent", "MTC_CLI_CB_NET_UNAVAILABLE");
                eventListener.onNetUnvailable();
                LoggerUtil.d("REG", TAG, "onEvent", "ps network is unvailable!");
                break;
            case EventCodeConstants.MtcCliCb.MTC_CLI_CB_REG_FAILED:
                LoggerUtil.d("REG", TAG,"onEvent", "MTC_CLI_CB_REG_FAILED");
                eventListener.onRegFailed();
                LoggerUtil.d("REG", TAG, "onEvent", "register on server failed!");
                break;
            case EventCodeConstants.MtcCliCb.MTC_CLI_CB_LOGIN_OK:
                LoggerUtil.d("REG", TAG, "onEvent", "MTC_CLI_CB_LOGIN_OK");
                //默认自动重连
                MtcCli.enableRelogin(true);

                // Resets the offline timer and clears the logout state. Zeroing the configured
                // logout code means a later server logout of type 21 reports reason 0 unless the
                // code is set again.
                Utils.resetImOfflineTimer();
                ConfigurationManager
                        .setLogoutting(false);
                ConfigurationManager.getInstance().setConfigLogoutCode(0);

                SharedPreferences sp = RCSApplication
                        .getInstance().getSharedPreferences(
                                "upload_flag",
                                Context.MODE_PRIVATE);
                boolean isCrashed = sp.getBoolean(
                        "is_crashed_flag", false);
                int dmMode = ConfigurationManager.getInstance().getDmMode();
                // The crash flag is cleared only when the DM mode is non-zero, so with mode 0 it
                // stays set for a later login. When auto-upload is 1, a feedback flag is left for
                // the upload code.
                if (isCrashed
                        && dmMode != 0) {

                    sp.edit()
                            .putBoolean("is_crashed_flag", false)
                            .commit();
                    int autoFlag = ConfigurationManager.getInstance().getAuto_Upload_Flag();
                    if (1 == autoFlag) {
                        sp.edit().putBoolean("upload_need_feedback_flag", true).commit();
                    }
                }

                // Presence is available from here on; it is null before any successful login.
                presenceManager = PresenceManager.getInstance();
                // Listeners hear of the successful login, with reason 0, before keep-alive and
                // buddy updates start.
                eventListener.onLoginFinish(currentContext, true, 0);
                //启动保活
                String[] keepAlive = new String[1];
                // getParm fills the one-slot array. Keep-alive starts only when the value is
                // exactly "1"; null or any other value leaves it off.
                MtcDm.getParm("./3GPP_IMS/RCS/Keep_Alive_Enabled", keepAlive);
                LoggerUtil.d("REG", TAG, "onEvent", "keep alive switch is " + keepAlive[0]);
                if ("1".equals(keepAlive[0])) {
                    KeepAliveManager.getInstance().startKeepAlive();
                }
                LoggerUtil.d("REG", TAG,"onEvent", "login on server Success!");
                mLoginFlag = true;
                if (!UIUtity.isShieldBubBuddy()) {
                    // 启动朋友圈自动更新
                    AutoAddBuddyManager.getInstance().initAddBuddyOperate();
                }
                // Only when common push is supported: after a verify code was entered the unpush
                // is always sent. Otherwise it is sent only until mtcPushCbUnPush has recorded a
                // status-0 reply.
                if (AbilityManager.getInstance(RCSApplication.getInstance()).isSupportCommonPush()) {
                    if (isVerifyCodeEntried) {
                        MtcPush.pushUnPush((short) 0, "NULL");
                    } else {
                        if (!ConfigurationManager.getInstance().getUnPushSuccess()) {
                            MtcPush.pushUnPush((short) 0, "NULL");
                        }
                    }
                }
                break;
            case EventCodeConstants.MtcCliCb.MTC_CLI_CB_LOGIN_FAILED:
                // The first parameter is stringified so a null becomes "null" and fails the digit
                // test.
                LoggerUtil.d("REG", TAG, "onEvent", "Login failed event.getParameters()[0] is: " + event.getParameters()[0]);
                String loginFailedReason = event.getParameters()[0] + "";
                // matches needs the whole string to be digits, e.g. 403 gives reason 403, while
                // "null" or "-1" report reason 0. The cast needs the parameter to be a Long.
                if (!TextUtils.isEmpty(loginFailedReason) && loginFailedReason.matches("^[0-9]+")) {
                    long loginFailReason = (Long) event.getParameters()[0];
                    eventListener.onLoginFinish(currentContext, false, loginFailReason);
                } else {
                    LoggerUtil.d("REG", TAG, "onEvent", "login failed reason is null");
                    eventListener.onLoginFinish(currentContext, false, 0);
                }
                LoggerUtil.d("REG", TAG, "onEvent", "login on server Failed!");
                mLoginFlag = false;
                break;
            // Const.isLogoutCallback is true only while the logout listeners run and is reset
            // after the switch.
            case EventCodeConstants.MtcCliCb.MTC_CLI_CB_SERV_LOGOUT:
                Const.isLogoutCallback = true;
                // 取消登录定时器
                LoginLogic.getInstance().cancelTimer();
                LoggerUtil.d("REG", TAG, "onEvent", "MTC_CLI_CB_SERV_LOGOUT");

                // The first parameter must be an Integer, or the cast throws.
                int event_type = (Integer) event.getParameters()[0];
                int reason = 0;
                // Type 21 maps configured logout code 1 to reason 1, code 2 to reason 2 and
                // anything else to 0, then zeroes the code; every other type gives reason 3.
                switch (event_type) {
                    case 21:
                        int logoutCode = ConfigurationManager.getInstance().getConfigLogoutCode();
                        if (logoutCode == 1) {
                            reason = 1;
                        } else if (logoutCode == 2) {
                            reason = 2;
                        }
                        ConfigurationManager.getInstance().setConfigLogoutCode(0);

                        eventListener.onLogout(reason);
                        break;

                    default:
                        reason = 3;
                        eventListener.onLogout(reason);
                        break;
                }
                Const.isLogoutCallback = false;
                LoggerUtil.d("REG", TAG, "onEvent", "exit normally time is : " + new Date() + "isLogoutCallback : " + Const.isLogoutCallback);
                break;
            // The network is marked down before the code is mapped, so listeners of the later
            // broadcast already see it offline.
            case EventCodeConstants.MtcCliCb.MTC_CLI_CB_RESTRAIN_OPERATION:
                LoggerUtil.d("REG", TAG, "onEvent", "MTC_CLI_CB_RESTRAIN_OPERATION");
                ConnectManager.getInstance().setNetworkState(false);
                int failReason = (Integer) event.getParameters()[0];
                LoggerUtil.d("REG", TAG, "onEvent", "restrain reason is: " + failReason);
                // Maps 27 to 0, 28 to -1, 29 to 4, 30 to 5 and 38 to 3. Any other code keeps the
                // previous fail reason, which the broadcast then carries.
                switch (failReason) {
                    case 27:
                        ConnectManager.getInstance().setFailReason(0);
                        break;
                    case 28:
                        ConnectManager.getInstance().setFailReason(-1);
                        break;
                    case 29:
                        ConnectManager.getInstance().setFailReason(4);
                        break;
                    case 30:
                        ConnectManager.getInstance().setFailReason(5);
                        // Code 30 also stops keep-alive and sends the forced-logout broadcast,
                        // before the general no-network broadcast below.
                        KeepAliveManager.getInstance().cancelKeepAlive();
                        //如果被强制登出，发送广播
                        Intent intent = new Intent("com.chinamobile.cmi.jego.forced_logout");
                        RCSApplication.getInstance().sendBroadcast(intent);
                        break;
                    case 38:
                        ConnectManager.getInstance().setFailReason(3);
                        break;
                }
                // Sent after the fail reason is set, because the extra is read from
                // ConnectManager.
                sendNetStateBroad(0);
                if (statusCallBack != null) {
                    statusCallBack.statusOffline();
                }
                break;
            // Mirrors restrain: online state, resume broadcast and statusRestore, in that order.
            case EventCodeConstants.MtcCliCb.MTC_CLI_CB_RESUME_OPERATION:
                LoggerUtil.d("REG", TAG, "onEvent", "MTC_CLI_CB_RESUME_OPERATION");
                ConnectManager.getInstance().setNetworkState(true);
                sendNetStateBroad(2);
                if (statusCallBack != null) {
                    statusCallBack.statusRestore();
                }
                boolean isHasCall = CallStateManager.getInstance().hasCall();
                boolean isHasCacheCall = CallStateManager.getInstance().hasCacheCall();
                LoggerUtil.d("REG", TAG, "onEvent", "isHasCall value is : " + isHasCall + ", isHasCacheCall value is :" + isHasCacheCall);
                // Option requests resume only if STOP paused them and no call is active or cached;
                // otherwise the flag stays set for a later resume.
                if (isOnPauseOption && !isHasCall && !isHasCacheCall) {
                    isOnPauseOption = false;
                    AbilityManager.getInstance(RCSApplication.getInstance()).onResumeOptionOperate();
                }
                Utils.resetImOfflineTimer();
                if (!UIUtity.isShieldBubBuddy()) {
                    if (!isHasCall && !isHasCacheCall) {
                        // 启动朋友圈自动更新
                        AutoAddBuddyManager.getInstance().resumeAddBuddyOperate();
                    }
                }
                // The resend runs on a new thread, so onEvent returns without waiting for it.
                new Thread() {
                    public void run() {
                        Utils.reSendMsgOnLoginSuccess();
                    }
                }.start();
                break;
            // Cancels an upgrade download in progress, marks the network down and pauses buddy
            // updates. When options are running it pauses them and sets the flag that RESUME
            // checks.
            case EventCodeConstants.MtcCliCb.MTC_CLI_CB_STOP_OPERATION:
                LoggerUtil.d("REG", TAG, "onEvent", "MTC_CLI_CB_STOP_OPERATION");
                if (UpgradeActivity.isDownloading) {
                    sendCancelUpgradeBroad();
                }
                ConnectManager.getInstance().setNetworkState(false);
                if (!UIUtity.isShieldBubBuddy()) {
                    // 停止朋友圈自动更新
                    AutoAddBuddyManager.getInstance().stopAddBuddyOperate();
                }
                if (ConfigurationManager.getInstance().isRunOptions()) {
                    isOnPauseOption = true;
                    AbilityManager.getInstance(RCSApplication.getInstance()).onPauseOptionOperate();
                }
                break;
        }
    }

    /**
     * The wait flag is set before changeCFD, so the reply in onCbChangeCFD disables the profile
     * flag instead of broadcasting. The password comes from getPassword, which is "" without a
     * profile.
     */
    public void disableCFD() {
        String impu = ConfigurationManager.getInstance()
                .getDmAuthNameForCall();
        String password = getPassword();
        LoggerUtil.d("REG", TAG, "disableCFD", "impu : " + impu);
        wait4ChangeCDF = true;
        MtcRpg.changeCFD(impu, "", 1, password);
    }

    /**
     * 0 sends no-network with ConnectManager's fail reason as an extra, 1 sends server-busy and 2
     * sends resume; any other value sends nothing.
     */
    public void sendNetStateBroad(int netState) {
        LoggerUtil.d("REG", TAG, "sendNetStateBroad", "int netState" + netState);
        Intent intent = null;
        switch (netState) {
            case 0:
                intent = new Intent("com.chinamobile.cmi.jego.no_available_network");
                intent.putExtra("network_restrain_reason",
                        ConnectManager.getInstance().getFailReason());
                LoggerUtil.d("REG", TAG, "sendNetStateBroad", "ACTION_NO_AVAILABLE_NETWORK");
                break;
            case 2:
                intent = new Intent("com.chinamobile.cmi.jego.network_resume");
                LoggerUtil.d("REG", TAG, "sendNetStateBroad", "ACTION_NETWORK_RESUME");
                break;
            case 1:
                intent = new Intent("com.chinamobile.cmi.jego.server_busy");
                LoggerUtil.d("REG", TAG, "sendNetStateBroad", "ACTION_SERVER_BUSY");
                break;
            default:
        }
        if (intent != null) {
            RCSApplication.getInstance().sendBroadcast(intent);
        }
    }


    private void sendCancelUpgradeBroad() {
        LoggerUtil.d("REG", TAG, "sendCancelUpgradeBroad", "sendCancelUpgradeBroad");
        Intent intent = new Intent("com.chinamobile.cmi.jego.dm_cancel_upgrade");
        if (intent != null) {
            RCSApplication.getInstance().sendBroadcast(intent);
        }
    }

    /**
     * Same reason mapping as the SERV_LOGOUT case but without the logout timer or
     * Const.isLogoutCallback. For example, type 21 with logout code 2 calls onLogout(2) and zeroes
     * the code.
     */
    public void testLogoutByServer(int event_type) {
        LoggerUtil.d("REG", TAG, "testLogoutByServer", "int event_type" + event_type);
        int reason = 0;
        switch (event_type) {
            case 21:
                int logoutCode = ConfigurationManager.getInstance().getConfigLogoutCode();
                if (logoutCode == 1) {
                    reason = 1;
                } else if (logoutCode == 2) {
                    reason = 2;
                }
                ConfigurationManager.getInstance().setConfigLogoutCode(0);

                eventListener.onLogout(reason);
                break;

            default:
                reason = 3;
                eventListener.onLogout(reason);
                break;
        }
    }

    /**
     * Both bounds are exclusive, so MTC_CLI_CB_MIN and MTC_CLI_CB_MAX are never delivered.
     */
    @Override
    public boolean accept(int eventCode) {
        return eventCode > EventCodeConstants.MtcCliCb.MTC_CLI_CB_MIN && eventCode < EventCodeConstants.MtcCliCb.MTC_CLI_CB_MAX;
    }

    /**
     * add client event listener
     *
     * @param listener
     */
    public void addEventListener(ClientEventListener listener) {
        // The listener's class is logged, so a null listener throws before it is added.
        LoggerUtil.d("REG", TAG, "addEventListener", "ClientManager addEventListener() Access");
        LoggerUtil.d("REG", TAG, "addEventListener", "===================== addEventListener =========" + String.valueOf(listener.getClass()));
        this.listenerProxy.add(listener);
    }

    public void removeEventListener(ClientEventListener listener) {
        LoggerUtil.d("REG", TAG, "removeEventListener", "ClientManager removeEventListener() Access");
        this.listenerProxy.remove(listener);
    }

    /**
     * Initialises lazily, which also registers for events. If initialize throws, the exception is
     * printed and the field is returned unchanged, possibly null.
     */
    public ProfileManager getProfileManager() {
        if (profileManager == null) {
            try {
                String dir = RCSApplication.getInstance().getApplicationContext().getDir("profiles", 2).getAbsolutePath();
                initialize(dir);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return profileManager;
    }

    /**
     * Returns "" when there is no context or profile. Otherwise the profile account is passed
     * through ValidateUtil.getNumberStandrad, while a null account is returned as null. After an
     * RCSException the empty string is normalised.
     */
    public String getAccount() {
        String account = "";
        try {
            ClientContext context = getCurrentContext();
            if (context == null) {
                return "";
            }
            ProfileInfo profileInfo = context.getProfile();
            if (profileInfo == null) {
                return "";
            }
            account = profileInfo.getAccount();
        } catch (RCSException e) {
            e.printStackTrace();
        }
        if (account != null)
            account = ValidateUtil.getNumberStandrad(account);
        return account;
    }

    /**
     * Decrypts the stored password with the account as key. Returns "" when the profile is null or
     * when reading it throws, for example with no current context.
     */
    public String getPassword() {
        ProfileInfo profileInfo = null;
        try {
            profileInfo = getInstance().getCurrentContext().getProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String decryptPass;
        if (profileInfo == null) {
            LoggerUtil.e("REG", TAG, "getPassword", "profileInfo is null ");
            decryptPass = "";
        } else {
            String password = profileInfo.getPassword();
            decryptPass = new String(AESUtil.decrypt(password, profileInfo.getAccount()));
        }

        return decryptPass;
    }

    /**
     * Prepares a context but does not call MtcCli.login. The context is made current before
     * loadParam. On any exception it returns what was built so far: null if creation failed,
     * otherwise a context that may lack its params or status.
     */
    public ClientContext login(String name
            , String password, Status status) {
        LoggerUtil.d("REG", TAG, "login", "String name:" + name + ",String status:" + status);
        ClientContext mLoginContext = null;
        try {
            getProfileManager().getProfile(name);
            mLoginContext = ContextManager.createClientContext(name, password);
            setCurrentContext(mLoginContext);
            ContextManager.loadParam(mLoginContext);
            mLoginContext.setStatus(status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mLoginContext;
    }

    /**
     * Makes the context current before selectProfile reads it.
     */
    public ProfileInfo loginSuccess(ClientContext clientContext, boolean shieldBubBuddy) {
        setCurrentContext(clientContext);
        LoggerUtil.d("REG", TAG, "loginSuccess", "boot finish=2");
        return getProfileManager().selectProfile(clientContext);
    }

    public StatusCallBack getStatusCallBack() {
        return statusCallBack;
    }

    public void setStatusCallBack(StatusCallBack statusCallBack) {
        this.statusCallBack = statusCallBack;
    }

    /**
     * Forwards the query result code as a broadcast extra for the UI.
     */
    public void onCbQueryCLNGS(Context context, int statusCode) {
        LoggerUtil.d("REG", TAG, "onCbQueryCLNGS", "statusCode : " + statusCode);
        Intent intent = new Intent();
        intent.setAction("com.chinamobile.cmi.jego.query_clng");
        intent.putExtra("com.chinamobile.cmi.jego.rpg_cb_code", statusCode);

        context.sendBroadcast(intent);
    }

    /**
     * Forwards the change result code as a broadcast extra for the UI.
     */
    public void onCbChangeCLNGS(Context context, int statusCode) {
        LoggerUtil.d("REG", TAG, "onCbChangeCLNGS", "statusCode : " + statusCode);
        Intent intent = new Intent();
        intent.setAction("com.chinamobile.cmi.jego.change_clng");
        intent.putExtra("com.chinamobile.cmi.jego.rpg_cb_code", statusCode);

        context.sendBroadcast(intent);
    }

    /**
     * Forwards the query result code as a broadcast extra for the UI.
     */
    public void onCbQueryCFD(Context context, int statusCode) {
        LoggerUtil.d("REG", TAG, "onCbQueryCFD", "statusCode : " + statusCode);
        Intent intent = new Intent();
        intent.setAction("com.chinamobile.cmi.jego.query_cfd");
        intent.putExtra("com.chinamobile.cmi.jego.rpg_cb_code", statusCode);

        context.sendBroadcast(intent);
    }

    /**
     * When disableCFD is waiting, status 0 clears the profile's CFD flag and a non-zero status
     * leaves it as it was. The observer is told in both cases and the flag is cleared, so the next
     * reply is broadcast.
     */
    public void onCbChangeCFD(Context context, int statusCode) {
        LoggerUtil.d("REG", TAG, "onCbChangeCFD", "statusCode : " + statusCode);
        if (wait4ChangeCDF) {
            if (statusCode == 0) {
                LoggerUtil.d("REG", TAG, "onCbChangeCFD", "RPG_OP_SUCCESS disable CFD Success");
                setCFDEnable(false);
            }
            if (statusCallBack != null) {
                statusCallBack.statusParamChanged(ParamType.RCS_MODULE);
            }
            wait4ChangeCDF = false;
        } else {
            Intent intent = new Intent();
            intent.setAction("com.chinamobile.cmi.jego.change_cfd");
            intent.putExtra("com.chinamobile.cmi.jego.rpg_cb_code", statusCode);
            context.sendBroadcast(intent);
        }
    }

    /**
     * set CFD enable or disable
     *
     * @param enable
     */
    public void setCFDEnable(boolean enable) {
        ProfileInfo profileInfo = null;
        try {
            profileInfo = getInstance().getCurrentContext().getProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (profileInfo == null) {
            LoggerUtil.e("REG", TAG, "setCFDEnable", "profileInfo is null ");
        } else {
            profileInfo.setCFDEnable(enable);
        }
        if (statusCallBack != null) {
            statusCallBack.statusParamChanged(ParamType.RCS_MODULE);
        } else {
            LoggerUtil.e("REG", TAG, "setCFDEnable", "statusCallBack is null ");
        }
    }

    /**
     * whether CFD is enabled
     *
     * @return
     */
    public boolean isCFDEnable() {
        ProfileInfo profileInfo = null;
        try {
            profileInfo = getInstance().getCurrentContext().getProfile();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (profileInfo == null) {
            LoggerUtil.e("REG", TAG, "isCFDEnable", "profileInfo is null ");
            // default return true
            return true;
        } else {
            return profileInfo.isCFDEnable();
        }
    }

    /**
     * Needs a current profile: getCurrentProfile is dereferenced without a check. CFD is set back
     * to enabled, which also notifies the observer.
     */
    public void resetParams() {
        LoggerUtil.e("REG", TAG, "resetParams", "reset Params");
        setCFDEnable(true);
        wait4ChangeCDF = false;
        getInstance().getProfileManager().getCurrentProfile().setConfigVoIPTraficFeePrompt(false);
        getInstance().getProfileManager().getCurrentProfile().setNotNoticeIpSmsOverAgain(false);
        isFirstLogin = true;
    }

    /**
     * if is logout by user
     *
     * @param isByUser
     */
    public void setIsExitByUser(boolean isByUser) {
        exitByUser = isByUser;
    }

    public boolean isExitByUser() {
        return exitByUser;
    }

    /**
     * Reports the flag set by the last LOGIN_OK or LOGIN_FAILED event.
     */
    public boolean mLoginFlag() {
        return mLoginFlag;
    }

    /**
     * Push results are ignored; 0 is returned.
     */
    @Override
    public int mtcPushCbPush(long dwPushId, long dwStatCode) {
        return 0;
    }

    /**
     * Only status 0 records success, which LOGIN_OK reads to skip further unpushes. A non-zero
     * status leaves the earlier value.
     */
    @Override
    public int mtcPushCbUnPush(long dwPushId, long dwStatCode) {
        LoggerUtil.e("REG", TAG, "mtcPushCbUnPush", "dwStatCode:" + dwStatCode + "dwPushId:" + dwPushId);
        if (dwStatCode == 0L) {
            ConfigurationManager.getInstance().setUnPushSuccess(true);
        }
        return 0;
    }
}
