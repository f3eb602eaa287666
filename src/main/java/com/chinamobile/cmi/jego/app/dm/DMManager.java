/*
 * DMManager drives a device-management (DM) session through the MtcDm SDK and keeps the DM
 * parameter map in ConfigurationManager filled. The expected order is: initDM sets the SDK work
 * path and version; startDM configures credentials, ports and the server, stops any running
 * session, reports connectivity to MtcCli, and then starts the session. Callback codes that pass
 * accept arrive in onEvent and are relayed to registered DMEventListener objects through a proxy.
 * On the start callback the parameter map is loaded from the DM server by reflection, or else from
 * an encrypted parameter file on the SD card or in the assets. Outcomes reach the rest of the app
 * as broadcast intents and SharedPreferences flags.
 */
package com.chinamobile.cmi.jego.app.dm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.util.EntryUtil;
import com.chinamobile.cmi.jego.util.FileUtils;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcCliCfg;
import com.zenrimex.lemon.mtc.MtcCliDb;
import com.zenrimex.lemon.mtc.MtcDm;
import com.zenrimex.lemon.mtc.MtcImDb;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Implements RCSEventListener so the event dispatcher can route MtcDm callback codes here; accept
 * decides which codes reach onEvent.
 */
public class DMManager implements RCSEventListener {
    private static final String TAG = "DMManager";

    /**
     * Used both as the initial output slot passed to getParams and as the value stored for a
     * parameter line that has a key but nothing after the separator.
     */
    private static final String NULL_STRING = "";

    /**
     * Each decrypted parameter line is split at the first occurrence only, so values may contain
     * colons: "a:b:c" gives key "a" and value "b:c".
     */
    private static final String DM_PARAM_SEPARATOR_STRING = ":";

    /**
     * Name of the asset read by initParamsFromAssets; its raw bytes are also copied to
     * RCS_PARAM_SERVER_PATH.
     */
    private static final String RCS_PARAM_LOCAL_PATH = "rcs_params_local.txt";

    /**
     * Computed once when the class loads, from FileUtils' SD card root. writeParamsToSdCard writes
     * this file, initParamsFromSDCard reads it and deleteParams may remove it.
     */
    private static final String RCS_PARAM_SERVER_PATH = FileUtils.getInstance()
            .getSDCardRoot() + "rcs_params.txt";

    /**
     * Holds the registered DMEventListener instances; addEventListener and removeEventListener
     * change its contents.
     */
    private final ListenerProxy<DMEventListener> listenerProxy = new ListenerProxy<DMEventListener>(
            DMEventListener.class);

    /**
     * Proxy that onEvent and onDMPostDMLog call; a call on it goes to the listeners held by
     * listenerProxy.
     */
    private final DMEventListener listener = listenerProxy
            .createProxyListener();

    /**
     * Reference fetched once at construction. The file parsers and the domain lookup use this
     * reference, while initParamsFromDmServer and clearDMMap fetch the map from
     * ConfigurationManager again on each call.
     */
    private Map<String, String> dmParamsMapping = ConfigurationManager
            .getInstance().getDMParamsMapping();

    /**
     * Created lazily by getInstance; the constructor is private.
     */
    private static DMManager instance;

    /**
     * Optional; it is invoked on the DM start callback only when it is not null.
     */
    private RefreshUICallBack refreshCallBack;

    /**
     * Hook that lets a screen refresh itself once DM parameters have been loaded on start.
     */
    public interface RefreshUICallBack {
        void refreshUICallBack();
    }

    /**
     * Declaration order matches the integers 0 to 3 that getBlackListEffectiveFuncRange maps from
     * the configured string.
     */
    public enum BlackListEffectiveFuncRange {
        /**
         * 生效功能范围：屏蔽Presence
         */
        SHIELD_PRESENCE,
        /**
         * 生效功能范围：屏蔽Presence、IM
         */
        SHIELD_PRESENCE_IM,
        /**
         * 生效功能范围：屏蔽Presence、IM、“信息共享”
         */
        SHIELD_PRESENCE_IM_RCS,
        /**
         * 生效功能范围：屏蔽Presence、IM、“信息共享”、ftthumb
         */
        SHIELD_ALL;
    }

    /**
     * Reports the active network to MtcCli before the DM session starts. A null NetworkInfo leads
     * to notifyNetDisconnect. An available Wi-Fi network leads to notifyNetConnect with type 1,
     * the local IP and the SSID. An available mobile network leads to type 0, the local IP and the
     * APN. An unavailable network, or an available one of any other type, produces no
     * notification.
     */
    private void notifySdkAboutNetworkState() {
        NetworkInfo mActiveNetworkInfo = AbilityManager
                .getActiveNetworkInfo();
        MtcCliCfg.setWifiOnlyFlag(false);
        if (MtcCliCfg.getWifiOnlyFlag()) {
            if (mActiveNetworkInfo == null) {
                LoggerUtil.d("REG",
                        TAG, "login",
                        "mActiveNetworkInfo==net is null");
                MtcCli.notifyNetDisconnect();
            }
            if (mActiveNetworkInfo != null
                    && mActiveNetworkInfo.isAvailable()) {
                if (mActiveNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    LoggerUtil.d("REG",
                            TAG, "login",
                            "WifiOnly net is wifi");
                    String ip = ConnectManager.getInstance()
                            .getLocalIpAddress();
                    String ssid = ConnectManager.getInstance()
                            .getWifiSSID();
                    MtcCli.notifyNetConnect(1, ip, ssid, "");
                }
                if (mActiveNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    LoggerUtil.d("REG",
                            TAG, "login",
                            "WifiOnly net is moblie");
                    String ip = ConnectManager.getInstance()
                            .getLocalIpAddress();
                    String apn = ConnectManager.getInstance()
                            .getAPN();
                    MtcCli.notifyNetConnect(0, ip, "", apn);
                }
            }
        } else {
            // A null NetworkInfo fails the next check as well, so only the disconnect notice is
            // sent.
            if (mActiveNetworkInfo == null) {
                LoggerUtil.d("REG",
                        TAG, "login",
                        "mActiveNetworkInfo==net is null");
                MtcCli.notifyNetDisconnect();
            }
            if (mActiveNetworkInfo != null
                    && mActiveNetworkInfo.isAvailable()) {
                LoggerUtil.d("REG",
                        TAG, "login", "net yes");
                if (mActiveNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    LoggerUtil.d("REG",
                            TAG, "login", "net is wifi");
                    String ip = ConnectManager.getInstance()
                            .getLocalIpAddress();
                    String ssid = ConnectManager.getInstance()
                            .getWifiSSID();
                    MtcCli.notifyNetConnect(1, ip, ssid, "");
                }
                if (mActiveNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    String ip = ConnectManager.getInstance()
                            .getLocalIpAddress();
                    String apn = ConnectManager.getInstance()
                            .getAPN();
                    MtcCli.notifyNetConnect(0, ip, "", apn);
                    LoggerUtil.d("REG",
                            TAG, "login",
                            "net is moblie");
                }

            }
        }
    }

    /**
     * Synchronized so that two first calls on different threads cannot create two instances.
     */
    public static synchronized DMManager getInstance() {
        if (instance == null) {
            instance = new DMManager();
        }
        return instance;
    }

    private DMManager() {
    }

    /**
     * Sets the version, then credentials that depend on the DM mode. Mode 2 uses the IMSI as
     * username and the configured HTTPS port, with no password; any other mode uses the given
     * username and password. Only when those steps return 0 are the server address, port and mode
     * pushed. The return value reflects the version and credential steps only, not setSrvAddr or
     * setDmMode. A non-numeric port string makes Long.parseLong throw NumberFormatException out of
     * this method.
     */
    private boolean initMtcDmServerParam(String pcUsername, String pcPasswd,
            String pcCurVersion) {
        // The password is masked in the log text.
        LoggerUtil.d("REG", TAG, "initMtcDmServerParam",
                "String pcUsername:" + pcUsername + ",String pcPasswd:"
                        + "******" + ",String pcCurVersion:" + pcCurVersion);
        boolean ret = false;
        int dmMode = ConfigurationManager.getInstance().getDmMode();
        if (0 == MtcDm.setCurVersion(pcCurVersion)) {
            if (dmMode == 2) {
                if (0 == MtcDm.setUsername(ConfigurationManager.getIMSI())) {
                    String dmHttpsPort = ConfigurationManager.getInstance()
                            .getDmHttpsPort();
                    ret = setHttpsPort(Long.parseLong(dmHttpsPort));
                }
            } else {
                if (0 == MtcDm.setUsername(pcUsername))
                {
                    if (0 == MtcDm.setPassword(pcPasswd))
                    {
                        ret = true;
                    }
                }
            }
            if (ret) {
                String dmServerIp = ConfigurationManager.getInstance()
                        .getDmServerAddress();
                String dmServerPort = ConfigurationManager.getInstance()
                        .getDmServerPort();
                LoggerUtil.d("REG", TAG, "initMtcDmServerParam",
                        "dm server ip is: " + dmServerIp + "dm server ip is: " + dmServerPort);
                setSrvAddr(dmServerIp, Long.parseLong(dmServerPort));
                setDmMode(dmMode);
            }
        }
        return ret;
    }

    /**
     * Returns true only when the parameter setup and MtcDm.start both return success. Any running
     * session is stopped first, and the network state is sent before start so the SDK knows its
     * connectivity. When start fails, a failure broadcast with status 401 is sent. The success
     * broadcast is not sent from here.
     */
    public boolean startDM(String pcUsername, String pcPasswd,
            String pcCurVersion) {
        LoggerUtil.d("REG", TAG, "startDM",
                "String pcUsername:" + pcUsername + ",String pcPasswd:"
                        + "******" + ",String pcCurVersion:" + pcCurVersion);
        boolean isOK = false;
        LoggerUtil.d("REG", TAG, "startDM",
                "step into startDM");
        isOK = initMtcDmServerParam(pcUsername, pcPasswd, pcCurVersion);
        if (isOK) {
            stopDM();
            notifySdkAboutNetworkState();
            if (0 == MtcDm.start()) {
                LoggerUtil.d("REG", TAG, "startDM",

                        "pcUsername[" + String.format("%s", pcUsername)
                                + "] pcCurVersion["
                                + String.format("%s", pcCurVersion) + "]");
            } else {
                isOK = false;
                sendDMStartBroad(401);
            }
        } else {
            LoggerUtil.d("REG", TAG, "startDM",
                    "pcUsername[" + String.format("%s", pcUsername)
                            + "]pcPassword[" + "******"
                            + "]pcCurVersion["
                            + String.format("%s", pcCurVersion) + "]");
        }
        return isOK;
    }

    /**
     * Runs three SDK steps in order: work path under the app data directory, a fixed version
     * string, then init. A nonzero result at any step ends the chain, and only a 0 from init
     * returns true. startDM later sets the version again from its own argument.
     */
    public boolean initDM() {
        LoggerUtil.d("REG", TAG, "initDM", "initDM");
        boolean isOK = false;
        if (MtcDm.setWorkPath("data/data/com.chinamobile.cmi.jego") == 0) {
            if (MtcDm.setCurVersion("V0.1.6.3-02230011") == 0) {
                if (0 == MtcDm.init()) {
                    LoggerUtil.d("REG", TAG, "initDM",
                            "initDM ZOK");
                    isOK = true;
                } else {
                    LoggerUtil.d("REG", TAG, "initDM",
                            "initDM ZFAILED");
                }
            }
        }
        return isOK;
    }

    /**
     * The SDK result is only logged. startDM calls this before every start.
     */
    public void stopDM() {
        LoggerUtil.d("REG", TAG, "stopDM", "stopDM");
        if (0 == MtcDm.stop()) {
            LoggerUtil.d("REG", TAG, "stopDM", "stopDM ZOK");
        } else {
            LoggerUtil.d("REG", TAG, "stopDM",
                    "stopDM ZFAILED");
        }
    }

    public void setRefreshCallBack(RefreshUICallBack refreshCallBack) {
        this.refreshCallBack = refreshCallBack;
    }

    /**
     * The parameters array layout depends on the event code. The upgrade event reads six entries
     * (five Strings, then an Integer); the start event reads one Integer; the parameter-changed
     * event reads two Strings. Fewer entries or other types throw from the array access or the
     * cast.
     */
    @Override
    public void onEvent(RCSEvent event) {
        switch (event.getEventCode()) {
        /**
         * 软件自动更新提醒
         */
            case EventCodeConstants.MtcDmCb.MTC_DM_CB_UPGRADE:
                LoggerUtil.d("REG", TAG, "onEvent",
                        "DM_CB_UPGRADE new version is: "
                                + event.getParameters()[0]);
                LoggerUtil.d("REG", TAG, "onEvent",
                        "DM_CB_UPGRADE url is: " + event.getParameters()[1]);
                LoggerUtil.d("REG", TAG, "onEvent",
                        "onEvent()...>case EventCodeConstants.MtcDmCb.MTC_DM_CB_UPGRADE:");
                LoggerUtil.d("REG", TAG, "onEvent",
                        "onDMUpgrade()");
                Object[] parameters = event.getParameters();
                listener.onDMUpgrade((String) parameters[0],// 版本号
                        (String) parameters[1],// http地址
                        (String) parameters[2],
                        (String) parameters[3],
                        (String) parameters[4],
                        (Integer) parameters[5]
                );
                break;
            /**
             * DM 平台初始化成功
             */
            case EventCodeConstants.MtcDmCb.MTC_DM_CB_START:
                // The parameter map is loaded before AnalysisManager, the UI callback and the
                // listeners run, so each of them sees the loaded values.
                LoggerUtil.d("REG", TAG, "onEvent",
                        "Receive SDK DM Start Cb");
                initDMParamsMaping();
                // 代表DM已经初始化，可以使用执行业务的指令
                AnalysisManager.getInstance().initAnalysisFromDM();
                if (refreshCallBack != null) {
                    refreshCallBack.refreshUICallBack();
                }
                listener.onDMStart(
                        (Integer) event.getParameters()[0]);
                break;
            /**
             * 参数有过改变
             */
            case EventCodeConstants.MtcDmCb.MTC_DM_CB_PARM_CHANGED:
            /**
             * 参数有改变
             *
             * @param param1
             *            改变的参数
             * @param param2
             *            改变参数的值
             */
                listener.onDMParmChanged(
                        (String) event.getParameters()[0],
                        (String) event.getParameters()[1]);
                break;
            // Sets the feedback flag and the reason 0 in the "upload_flag" preferences before
            // broadcasting. Each edit uses commit, which writes synchronously, so a receiver of
            // the broadcast reads the updated flags.
            case EventCodeConstants.MtcDmCb.MTC_DM_CB_POST_LOG:
                LoggerUtil.d("REG", TAG, "onEvent",
                        "need upload log");
                SharedPreferences spu = RCSApplication.getInstance()
                        .getSharedPreferences("upload_flag", 0);
                spu.edit().putBoolean("upload_need_feedback_flag", true)
                        .commit();
                spu.edit().putInt("upload_reason", 0).commit();
                Intent intent = new Intent("com.chinamobile.cmi.jego.dm_upload");
                RCSApplication.getInstance().sendBroadcast(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Both bounds are exclusive, so the MIN and MAX marker codes themselves are rejected.
     */
    @Override
    public boolean accept(int eventCode) {
        boolean result = false;
        if (eventCode > EventCodeConstants.MtcDmCb.MTC_DM_CB_MIN
                && eventCode < EventCodeConstants.MtcDmCb.MTC_DM_CB_MAX) {
            result = true;
        }
        return result;
    }

    /**
     * 开始进行固件升级。
     *
     * @return 函数调用结果。ZOK发送成功，ZFAILED发送失败。
     */
    public boolean doDMUpgrade() {
        // Returns true only when MtcDm.upgrade returns 0.
        LoggerUtil.d("REG", TAG, "doDMUpgrade",
                "Mtc...>upgrade()");
        boolean result = true;
        if (0 != MtcDm.upgrade()) {
            result = false;
        }
        LoggerUtil.d("REG", TAG, "doDMUpgrade",
                "result is: " + result);
        if (result) {
            LoggerUtil.d("REG", TAG, "doDMUpgrade",
                    "upgrade ZOK");
        } else {
            LoggerUtil.d("REG", TAG, "doDMUpgrade",
                    "upgrade ZFAILED");
        }
        return result;
    }

    /**
     * 将固件升级结果返回给平台。
     *
     * @return 函数调用结果。ZOK发送成功，ZFAILED发送失败。
     */
    public boolean notifyDMUpgradeResult(int upgradeStatus) {
        // The status is passed to the SDK unchanged; true only on a 0 return.
        LoggerUtil.d("REG", TAG,
                "notifyDMUpgradeResult", "int upgradeStatus:" + upgradeStatus);
        LoggerUtil.d("REG", TAG,
                "notifyDMUpgradeResult", "Mtc...>upgradeResult()");
        boolean result = true;
        if (0 != MtcDm.upgradeResult(upgradeStatus)) {
            result = false;
        }
        if (result) {
            LoggerUtil.d("REG", TAG,
                    "notifyDMUpgradeResult", "upgrade ZOK");
        } else {
            LoggerUtil.d("REG", TAG,
                    "notifyDMUpgradeResult", "upgrade ZFAILED");
        }
        return result;
    }

    /**
     * 作用：同步读取getParm(String,String[])参数并将结果赋予String[] 读取dm指定节点的参数值
     */
    public boolean getParams(String[] projection, String key) {
        // projection is the output array: after a 0 result the caller reads the value from
        // projection[0]. initParamsFromDmServer passes a one-slot array preset to the empty
        // string. No value is returned through this method's result beyond success or failure.
        boolean result;
        int resultCode = MtcDm.getParm(key, projection);
        /** 同步地去读取指定key的参数值. */
        if (resultCode != 0) {
            result = false;

        } else {
            result = true;
        }
        return result;
    }

    /**
     * Picks the source of the parameter map. When the DM mode is not 0 the server is tried first;
     * the file fallback runs when the mode is 0 or the server read fails. On the first fallback,
     * deleteParams removes the SD copy, the existence check then fails, and the assets are parsed,
     * which writes a fresh SD copy. On later fallbacks the preference flag stops the deletion, so
     * the SD copy is parsed instead.
     */
    public void initDMParamsMaping() {
        LoggerUtil.d("REG", TAG, "initDMParamsMaping",
                "initDMParamsMaping");
        boolean isGetDMServerSuccess = true;
        int dmMode = ConfigurationManager.getInstance().getDmMode();
        /* dmMode=0:关闭DM */
        if (dmMode != 0) {
            if (!initParamsFromDmServer()) {
                isGetDMServerSuccess = false;
                LoggerUtil.d("REG", TAG,
                        "initDMParamsMaping", "initParamsFromDmServer failed!");
            }
        } else {
            isGetDMServerSuccess = false;
            LoggerUtil.d("REG", TAG,
                    "initDMParamsMaping", "initParams DM mode is close!");
        }

        if (!isGetDMServerSuccess) {
            deleteParams(RCS_PARAM_SERVER_PATH);
            if (FileUtils.isFileExist(RCS_PARAM_SERVER_PATH)) {
                initParamsFromSDCard(RCS_PARAM_SERVER_PATH);
                LoggerUtil.d("REG", TAG,
                        "initDMParamsMaping", "initParamsFromSDCard");
            } else {
                LoggerUtil.d("REG", TAG,
                        "initDMParamsMaping", "initParamsFromAssets");
                initParamsFromAssets(RCS_PARAM_LOCAL_PATH);
            }
        }
    }


    /**
     * Treats each public static field of MtcDm as a String parameter key. For each key that
     * getParams reads, the value is stored, change notifications are registered for it, and
     * isSubscribeChanged is run on it. The three caught reflection exceptions make the result
     * false. A public static field holding a non-String value would throw ClassCastException,
     * which is not caught here.
     */
    private boolean initParamsFromDmServer() {
        LoggerUtil.d("REG", TAG,
                "initParamsFromDmServer", "initParamsFromDmServer");

        boolean ret = true;
        try {
            Class<MtcDm> c = MtcDm.class;
            // Field.get ignores the instance argument for static fields, but creating it means an
            // inaccessible or missing no-argument constructor raises InstantiationException or
            // IllegalAccessException and returns false.
            Object obj = c.newInstance();
            Field[] fields = c.getDeclaredFields();
            for (int i = 0; i < fields.length; i++) {
                int modifierValue = fields[i].getModifiers();
                if (Modifier.isPublic(modifierValue)
                        && Modifier.isStatic(modifierValue)) {
                    String key = (String) fields[i].get(obj);
                    String[] projection = new String[] { NULL_STRING };
                    if (getParams(projection, key)) {
                        ConfigurationManager.getInstance().getDMParamsMapping()
                                .put(key, projection[0]);
                        if (projection != null) {
                            LoggerUtil.d("REG", TAG,
                                    "initParamsFromDmServer", "KEY = [" + key
                                            + "]  VALUE = [" + projection[0]
                                            + "]");

                        }
                        // Registering each key is what makes later server-side changes to it
                        // arrive as MTC_DM_CB_PARM_CHANGED events.
                        MtcDm.regParmChangeNotif(key);
                        isSubscribeChanged(key, projection[0]);
                    }
                }

            }
            // The buddy discovery mode is copied only when it is non-blank, and it is trimmed
            // first, so " 1 " is stored as "1".
            String mBuddyManageModule = ConfigurationManager.getInstance()
                    .getBuddyManagementDiscoveryMode();
            if (!TextUtils.isEmpty(mBuddyManageModule) && !TextUtils.isEmpty(mBuddyManageModule.trim())) {
                ConfigurationManager.getInstance()
                        .setConfigBuddyDiscoveryModule(
                                mBuddyManageModule.trim());
            }
        } catch (IllegalArgumentException e) {
            LoggerUtil.e("REG", TAG,
                    "initParamsFromDmServer", e.getMessage());
            ret = false;
        } catch (IllegalAccessException e) {
            LoggerUtil.e("REG", TAG,
                    "initParamsFromDmServer", e.getMessage());
            ret = false;

        } catch (InstantiationException e) {
            LoggerUtil.e("REG", TAG,
                    "initParamsFromDmServer", e.getMessage());
            ret = false;
        }

        // Runs even after a caught exception, so the domain comes from whatever the map holds at
        // that point, and it may be null.
        String domain = dmParamsMapping
                .get("./3GPP_IMS/RCS/Home_network_domain_name");
        ConfigurationManager.getInstance().setServerDomainName(domain);

        return ret;

    }

    /**
     * Acts on one fixed parameter key only. A value of "0" turns the registration-event
     * subscription off; any other value, including an empty one, turns it on.
     */
    private void isSubscribeChanged(String parmNameStr, String parmValueStr) {
        if ("./HuaweiExt/Common/SubForRegOn".equals(parmNameStr)) {
            LoggerUtil.d("GEN",
                    TAG, "isSubscribeChanged", "parmValueStr = "
                            + parmValueStr);
            if ("0".equals(parmValueStr)) {
                MtcCliDb.setSubsRegEvnt(false);
            } else {
                MtcCliDb.setSubsRegEvnt(true);
            }
        }
    }

    /**
     * Reads the whole asset with a single read sized by available(). The raw, still-encrypted
     * bytes are copied to the SD card before decryption, so that copy has the same format
     * initParamsFromSDCard expects. The text is built with the platform default charset, decrypted
     * by EntryUtil.decrypt and parsed line by line. A line longer than one character is split at
     * its first colon, so "k:v" stores k mapped to v. A lone ":" stores an empty key with an empty
     * value. Empty lines and one-character lines without a colon are skipped.
     */
    private void initParamsFromAssets(String paramPath) {
        LoggerUtil.d("REG", TAG,
                "initParamsFromAssets", "String paramPath:" + paramPath);
        InputStream is = null;
        try {
            is = RCSApplication.getInstance().getAssets()
                    .open(paramPath);
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            writeParamsToSdCard(buffer);

            String[] values = EntryUtil.decrypt(new String(buffer)).split("\n");
            for (int i = 0; i < values.length; i++) {
                if (values != null) {
                    if (values[i].length() > 1) {
                        dmParamsMapping.put(
                                values[i].substring(0,
                                        values[i].indexOf(DM_PARAM_SEPARATOR_STRING)),
                                values[i].substring(values[i].indexOf(DM_PARAM_SEPARATOR_STRING)
                                        + DM_PARAM_SEPARATOR_STRING.length()));
                    } else if (values[i].contains(DM_PARAM_SEPARATOR_STRING)) {
                        dmParamsMapping.put(
                                values[i].substring(0,
                                        values[i].indexOf(DM_PARAM_SEPARATOR_STRING)), NULL_STRING);
                    }
                }
            }
        } catch (IOException e) {
            // Read errors are only logged, so the map keeps whatever entries were added before the
            // failure.
            LoggerUtil.e("REG", TAG,
                    "initParamsFromAssets", e.getMessage());
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    LoggerUtil.e("REG",
                            TAG, "initParamsFromAssets", e.getMessage());
                }
            }
        }
    }

    /**
     * Parses the SD card copy with the same single read, decryption and line rules as
     * initParamsFromAssets, but does not write the file back.
     */
    private void initParamsFromSDCard(String paramPath) {
        LoggerUtil.d("REG", TAG,
                "initParamsFromSDCard", "String paramPath:" + paramPath);
        InputStream is = null;
        try {
            is = new FileInputStream(new File(paramPath));
            int length = is.available();
            byte[] buffer = new byte[length];
            is.read(buffer);
            String[] values = EntryUtil.decrypt(new String(buffer)).split("\n");
            for (int i = 0; i < values.length; i++) {
                if (values != null) {
                    if (values[i].length() > 1) {
                        dmParamsMapping.put(
                                values[i].substring(0,
                                        values[i].indexOf(DM_PARAM_SEPARATOR_STRING)),
                                values[i].substring(values[i].indexOf(DM_PARAM_SEPARATOR_STRING)
                                        + DM_PARAM_SEPARATOR_STRING.length()));
                    } else if (values[i].contains(DM_PARAM_SEPARATOR_STRING)) {
                        dmParamsMapping.put(
                                values[i].substring(0,
                                        values[i].indexOf(DM_PARAM_SEPARATOR_STRING)), NULL_STRING);
                    }
                }
            }
        } catch (IOException e) {
            LoggerUtil.e("REG", TAG,
                    "initParamsFromSDCard", e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                LoggerUtil.e("REG", TAG,
                        "initParamsFromSDCard", e.getMessage());
            }
        }

    }

    /**
     * Deletes the file at most once per app data lifetime. The file is removed only while the
     * "need_delete_rcs_params" flag is still false, and the flag is set true after every call. The
     * first call therefore removes an existing copy, and later calls leave it alone.
     */
    private void deleteParams(String paramsPath) {
        LoggerUtil.d("REG", TAG, "deleteParams",
                "String paramsPath:" + paramsPath);
        SharedPreferences sp = RCSApplication.getInstance()
                .getSharedPreferences("upload_config_flag", 0);
        File file = new File(paramsPath);
        if (!sp.getBoolean("need_delete_rcs_params", false) && file.exists()) {
            file.delete();
        }
        sp.edit().putBoolean("need_delete_rcs_params", true).commit();
    }

    /**
     * Writes only when FileUtils reports an SD card. FileOutputStream replaces any existing
     * content, so the file always holds the latest asset bytes. IO errors are printed and not
     * passed on.
     */
    private void writeParamsToSdCard(byte[] buffer) {
        FileOutputStream fos = null;
        InputStream is = null;
        try {
            if (FileUtils.isHasSDCard()) {
                File file = new File(RCS_PARAM_SERVER_PATH);
                if (!file.exists()) {
                    file.createNewFile();
                }
                fos = new FileOutputStream(file);
                fos.write(buffer);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void uploadLog(String url) {
    }

    /**
     * Registered listeners receive the upgrade, start, parameter-changed and post-log
     * notifications relayed through the proxy.
     */
    public void addEventListener(DMEventListener listener) {
        listenerProxy.add(listener);
    }

    public void removeEventListener(DMEventListener listener) {
        listenerProxy.remove(listener);
    }

    /**
     * 初始化conf文件(存储到 data/data/com.chinamobile.cmi.jego/conf)
     */
    public void initConf() {
        if (!FileUtils.isFileExist("data/data/com.chinamobile.cmi.jego/conf")) {
            LoggerUtil.d("REG", TAG, "initConf",
                    "创建新conf");
            FileUtils.copyAssets(RCSApplication.getInstance(),
                    "conf",
                    "data/data/com.chinamobile.cmi.jego/conf");
        } else if (!FileUtils.digestMD5("data/data/com.chinamobile.cmi.jego/conf/param",
                "conf/param")) {
            LoggerUtil.d("REG", TAG, "initConf",
                    "更新conf");
            FileUtils.deleteFile("data/data/com.chinamobile.cmi.jego/conf");
            FileUtils.copyAssets(RCSApplication.getInstance(),
                    "conf",
                    "data/data/com.chinamobile.cmi.jego/conf");
        }
    }

    /**
     * 获取DM功能开关状态。
     *
     * @return 函数调用结果。true为已经开启，false为没有开启
     */
    public boolean getDmUsageFlag() {
        // Mirrors the SDK flag directly; the branches only choose the log text.
        boolean result = true;
        if (MtcDm.getDmUsageFlag()) {
            LoggerUtil.d("REG", TAG, "getDmUsageFlag",
                    "getDmUsageFlag ZOK");
        } else {
            result = false;
            LoggerUtil.d("REG", TAG, "getDmUsageFlag",
                    "getDmUsageFlag ZFAILED");
        }
        return result;
    }

    /**
     * 设置DM模式。
     *
     * @return 函数调用结果。ZOK发送成功，ZFAILED发送失败。
     */
    public boolean setDmMode(int dmMode) {
        // True only when MtcDm.setDmMode returns 0; initMtcDmServerParam ignores this result.
        boolean result;
        if (MtcDm.setDmMode(dmMode) == 0) {
            result = true;
        } else {
            result = false;
        }
        if (result) {
            LoggerUtil.d("REG", TAG, "setDmMode",
                    "setDmMode ZOK");
        } else {
            LoggerUtil.d("REG", TAG, "setDmMode",
                    "setDmMode ZFAILED");
        }
        return result;
    }

    /**
     * 设置服务器的https端口号。
     *
     * @return 函数调用结果。ZOK发送成功，ZFAILED发送失败。
     */
    public boolean setHttpsPort(long dmHttpsPort) {
        // True only on a 0 return. In DM mode 2, initMtcDmServerParam uses this result as its own.
        boolean result;
        if (MtcDm.setHttpsPort(dmHttpsPort) == 0) {
            result = true;
        } else {
            result = false;
        }
        if (result) {
            LoggerUtil.d("REG", TAG, "setHttpsPort",
                    "setHttpsPort ZOK");
        } else {
            LoggerUtil.d("REG", TAG,
                    "setHttpsPort", "setHttpsPort ZFAILED");
        }
        return result;
    }

    /**
     * 用于配置DM服务器地址，IP&Port
     *
     * @param srvAddr
     *            服务器地址可为IP地址或域名
     * @param port
     *            端口
     */
    public void setSrvAddr(String srvAddr, long port) {
        // The SDK result is only logged, so callers cannot detect a failed address setup.
        LoggerUtil.d("REG", TAG, "setSrvAddr",
                "String srvAddr:" + srvAddr + ",long port:" + port);
        if (MtcDm.setSrvAddr(srvAddr, port) == 0) {
            LoggerUtil.d("REG", TAG, "setSrvAddr",
                    "setSrvAddr ZOK");
        } else {
            LoggerUtil.d("REG", TAG, "setSrvAddr",
                    "setSrvAddr ZFAILED");
        }
    }

    /**
     * 设置服务器的url地址。
     *
     * @param srvUrl
     *            升级组件服务器的url地址
     */
    public void setSrvUrl(String srvUrl) {
        // The SDK result is only logged and not returned.
        if (MtcDm.setSrvUrl(srvUrl) == 0) {
            LoggerUtil.d("REG", TAG, "setSrvUrl",
                    "setSrvUrl ZOK");
        } else {
            LoggerUtil.d("REG", TAG, "setSrvUrl",
                    "setSrvUrl ZFAILED");
        }
    }

    /**
     * 获取黑名单记录的生效功能范围
     *
     * @return BlackListEffectiveFuncRange 默认屏蔽presence
     */
    public BlackListEffectiveFuncRange getBlackListEffectiveFuncRange() {
        // Maps the configured string to a range. A null or empty string leaves the value at 0,
        // which gives SHIELD_PRESENCE. A non-numeric string returns null. "2" gives
        // SHIELD_PRESENCE_IM_RCS, while "7" matches no case and returns null.
        LoggerUtil.d("REG", TAG,
                "getBlackListEffectiveFuncRange",
                "getBlackListEffectiveFuncRange");
        BlackListEffectiveFuncRange blackListEffective = null;
        int value = 0;
        String blackStr = ConfigurationManager.getInstance()
                .getCommon_BlacklistEffectiveFuncRange();
        if (!TextUtils.isEmpty(blackStr)) {
            try {
                value = Integer.parseInt(blackStr);
            } catch (NumberFormatException e) {
                LoggerUtil.e("REG", TAG,
                        "getBlackListEffectiveFuncRange", e.getMessage());
                return blackListEffective;
            }
        }
        switch (value) {
            case 0:
                blackListEffective = BlackListEffectiveFuncRange.SHIELD_PRESENCE;
                break;
            case 1:
                blackListEffective = BlackListEffectiveFuncRange.SHIELD_PRESENCE_IM;
                break;

            case 2:
                blackListEffective = BlackListEffectiveFuncRange.SHIELD_PRESENCE_IM_RCS;
                break;

            case 3:
                blackListEffective = BlackListEffectiveFuncRange.SHIELD_ALL;
                break;

            default:
                break;
        }
        return blackListEffective;
    }

    /**
     * Status 0 counts as success: the conference factory URI is pushed to MtcImDb first, a blank
     * or null URI skips that push, and a failure is only logged. Any other status, such as the 401
     * from startDM, sends the failure action. Both intents carry the status under
     * "extraDMStartStatus".
     */
    public void sendDMStartBroad(int status) {
        LoggerUtil.d("REG", TAG,
                "sendDMStartBroad", "int status:" + status);
        Intent intent = null;
        if (status == 0) {
            String sipConferenceUri = ConfigurationManager
                    .getInstance().getSipConferenceUri();
            LoggerUtil.d("REG", TAG,
                    "sendDMStartBroad",
                    "MtcImDb.setConfFactUriConst.CONFIRENCE_URI:"
                            + sipConferenceUri);
            if (sipConferenceUri == null || "".equals(sipConferenceUri.trim())
                    || 0 != MtcImDb
                    .setConfFactUri(sipConferenceUri)) {
                LoggerUtil.d("REG", TAG,
                        "sendDMStartBroad",
                        "MtcImDb.setConfFactUriConst.CONFIRENCE_URI);"
                                + sipConferenceUri + " Failed");
            }
            LoggerUtil.d("REG", TAG,
                    "sendDMStartBroad", "DM start success");
            intent = new Intent("com.chinamobile.cmi.jego.dm_start_success");
        } else {
            LoggerUtil.d("REG", TAG,
                    "sendDMStartBroad", "DM start fail");
            intent = new Intent("com.chinamobile.cmi.jego.dm_start_failed");
        }
        if (intent != null) {
            intent.putExtra("extraDMStartStatus",
                    status);
            RCSApplication.getInstance().sendBroadcast(intent);
        }

    }

    /**
     * Forwards the parameter unchanged to every registered listener through the proxy.
     */
    public void onDMPostDMLog(String param) {
        listener.onDMPostDmLog(param);
    }

    /**
     * Clears the map held by ConfigurationManager; the null check covers a configuration that has
     * no map.
     */
    public void clearDMMap() {
        LoggerUtil.d("REG", TAG,
                "clearDMMap", "clearDMMap");
        Map<String, String> map = ConfigurationManager.getInstance()
                .getDMParamsMapping();
        if (map != null) {
            map.clear();
        }
    }

}
