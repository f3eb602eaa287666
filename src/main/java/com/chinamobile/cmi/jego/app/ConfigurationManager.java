/*
 * Keeps the app's settings in one lazily created singleton, drawing on three sources. Values live
 * in the private "config" SharedPreferences file, where some keys are prefixed with the logged-in
 * account so each user keeps separate values; in a static map of device-management (DM) parameters
 * keyed by slash-separated paths; and in a static map of default server addresses. Static booleans
 * hold session state such as login, logout and relogin in memory only. DM getters parse text, fall
 * back to fixed defaults and clamp out-of-range numbers, and many switch on getDmMode, where mode
 * 0 ignores the DM map in favour of locally stored choices. init must supply a Context before any
 * setter that goes through getEditor can write; reads go through the application instance and work
 * earlier.
 */
package com.chinamobile.cmi.jego.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.message.ImTypeEnum;
import com.chinamobile.cmi.jego.ui.activity.ContactListActvity;
import com.chinamobile.cmi.jego.util.EntryUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.SharedPrefenceUtil;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.zenrimex.lemon.mtc.MtcCall;
import com.zenrimex.lemon.mtc.MtcImSess;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class ConfigurationManager {

    private static final java.lang.String CONFERENCE_NAME = "Conference-Factory";

    /**
     * Built once when the class loads, from URIHelper.getDomainName(), so a domain change
     * afterwards does not alter it. The result is "sip:Conference-Factory@" followed by that
     * domain.
     */
    public static final java.lang.String CONFIRENCE_URI =
            "sip:" + CONFERENCE_NAME + "@" + URIHelper.getDomainName();

    /**
     * Three-character prefix that checkRoaming compares against the first three characters of both
     * the SIM operator code and the network operator code.
     */
    private static final java.lang.String CHINA_MMC = "460";

    private static final java.lang.String CONFIG_SCREEN_HEIGHT = "screen_height";

    private static final java.lang.String CONFIG_SCREEN_WIDTH = "screen_width";

    private static final java.lang.String ACCOUNT = "account";

    /**
     * Name of the SharedPreferences file behind both getSettings and getEditor. Global and
     * per-user settings share this one file; per-user keys differ only by their account prefix.
     */
    private static final java.lang.String CONFIG_FILE_NAME = "config";

    private static final java.lang.String CONFIG_SKIN_INDEX = "skin_index";

    private static final java.lang.String CONFIG_BUDDY_OPTION = "config_buddy_option";

    private static final java.lang.String CONFIG_SYNC_CIRCLE_OPTION = "config_sync_circle_option";

    private static final java.lang.String CONFIG_DEFINE_OPTION = "config_define_option";

    private static final java.lang.String CONFIG_QUALITY_OPTION = "config_quality_option";

    private static final java.lang.String CONFIG_VOICE_AND_VIDEO_TALKING_VOLUME =
            "config_voice_and_video_talking_volume";

    private static final java.lang.String CONFIG_BUDDY_CIRCLE = "config_buddy_circle";

    /**
     * Along with CONFIG_BUDDY_NEXT_CHECK_TIME and CONFIG_ABILITY_CHECK_TIME, this is stored
     * through getUserKeyName. The real preference key is therefore the current account followed by
     * this text, and each account keeps its own timestamps.
     */
    public static final java.lang.String CONFIG_BUDDY_CHECK_TIME = "config_buddy_check_time";

    private static final java.lang.String FILE_STORED_LOCATION = "file_stored_location";

    public static final java.lang.String CONFIG_BUDDY_NEXT_CHECK_TIME =
            "config_buddy_next_check_time";

    private static final java.lang.String CONFIG_ABILITY_CHECK_TIME = "config_ability_check_time";

    private static final java.lang.String LOGOUT_CODE = "logout_code";

    public static final java.lang.String USER_ETAG = "user_etag";
    
    /**
     * Used only through getUserKeyName, so the Wi-Fi-only choice is kept per account rather than
     * once for the device.
     */
    private static final String CONFIG_WIFI_ONLY = "wifi_only_flag";

    private static final java.lang.String CONFIG_NAME_AUTO_RUN = "auto_run";

    private static final java.lang.String CONFIG_NAME_AUTO_SYNC = "auto_sync";

    public static final java.lang.String CONFIG_BUDDY_DISCOVERY_MODULE =
            "config_buddy_discovery_module";

    public static final java.lang.String CONFIG_BUDDY_DISCOVERY_DURING =
            "config_buddy_discovery_during";

    public static final java.lang.String FIRST_AUTO_ADD_BUDDY = "first_auto_add_buddy";

    private static final java.lang.String USER_IS_LOGIN = "user_is_login";

    private static final java.lang.String CONFIG_ENABLE_HME_LOGS = "config_enable_hme_logs";

    private static final java.lang.String CONFIG_REGULAR_CALL_PROMPT = "config_regular_call_prompt";

    private static final java.lang.String IS_FIRST_OPTIONS_DONE = "is_first_options_done";

    private static final java.lang.String IS_ENTER_HOMEGROUPACTIVITY = "enter_homegroupactivity";

    private static final String IS_RUN_OPTIONS = "is_run_options";

    // =========================config name
    // start================================//
    private static final String CONFIG_NAME_AUTO_RECEIVE_PIC = "auto_receive_pic";

    private static final String CONFIG_NAME_AUTO_RECEIVE_FILE = "auto_receive_file";

    private static final String CONFIG_ALLOW_SAVE_SHARE_FILE = "allow_save_share_file";

    private static final String CONFIG_SHAKE_CHANGE_SKIN = "shake_change_skin";

    private static final String CONFIG_SHAKE_CHANGE_CONTACT_SORT = "shake_change_contact_sort";

    private static final String FOLLOW_LOGIN_FLAG = "follow_login_flag";

    private static final String CONFIG_SEND_SMS_OFFLINE = "send_sms_to_offline_friends";

    private static final String MSG_SENT_REQ = "msg_sent_req";

    private static final String MSG_DISP_REQ = "msg_disp_req";

    private static final String MSG_REF_DISP_REQ = "msg_ref_disp_req";

    /**
     * Key for the locally stored NAB database name. The DM map's own NAB entries, read by
     * getCommon_nabDBName and getCommon_Nabdbname, are separate from it.
     */
    public static final java.lang.String NABDBNAME = "nabDBName";
    // ==========================config name end====================
    public static final String COMMON_BLACKLISTEFFECTIVEFUNCRANGE =
            "./HuaweiExt/Common/BlackListEffectiveFuncRange";

    private static final String NAB_PROGRESS_STRING = "NAB_PROGRESS_STRING";

    public static final java.lang.String REFUSE_TO_SEND_DISPLAY_NOFITY = "refuse_disp_notify";

    public static final java.lang.String REQUEST_DISPLAY_NOTIFY = "req_disp_notify";

    public static final java.lang.String REQUEST_DELIVER_NOTIFY = "req_deliver_notify";

    /**
     * DM path read both by getSupplementaryService_PrefixForVoiceMail, which returns the raw
     * entry, and by getVoiceMailNumber, which turns a missing or "null" entry into an empty
     * string.
     */
    public static final String SupplementaryService_PrefixForVoiceMail =
            "./HuaweiExt/SupplementaryService/PrefixForVoiceMail";

    /**
     * Compile-time constant. setMsgDeliverType passes the stored per-user choice from
     * isReqDeliverNotify to the session layer, not this value.
     */
    public static final boolean ISREQTOSENTDELI = true;

    /**
     * The DEFAULT_*IP and DEFAULT_NBASERVERURL values are lookup keys into ipAddressMap, not
     * addresses. Getters pass ipAddressMap.get(key) as their fallback, so the fallback is null
     * until that map holds an entry for the key.
     */
    private static final java.lang.String DEFAULT_DMSERVERIP = "DEFAULT_DMSERVERIP";

    /**
     * Fallback domain for both getServerDomainName and getFrameworkDomainName when nothing has
     * been saved under their keys.
     */
    private static final java.lang.String DEFAULT_SERVERDOMAIN = "hosting.com";

    private static final java.lang.String DEFAULT_SERVERIP = "DEFAULT_SERVERIP";

    private static final java.lang.String DEFAULT_PROXYSERVERIP = "DEFAULT_PROXYSERVERIP";

    private static final java.lang.String DEFAULT_FRIENDSERVERIP = "DEFAULT_FRIENDSERVERIP";

    /**
     * Port defaults are kept as text. The catch branches of the port getters also parse them with
     * Long.parseLong, so each must stay a plain digit string.
     */
    private static final java.lang.String DEFAULT_SERVERPORT = "5060";

    private static final java.lang.String DEFAULT_PROXYSERVERPORT = "8040";

    private static final java.lang.String DEFAULT_FRIENDSERVERPORT = "8080";

    private static final java.lang.String DEFAULT_DMSERVERHTTPSPORT = "443";

    private static final java.lang.String DEFAULT_DMSERVERPORT = "443";

    private static final java.lang.String DEFAULT_NABSERVERIP = "DEFAULT_NBASERVERIP";

    private static final java.lang.String DEFAULT_NABSERVERPORT = "8045";

    private static final java.lang.String DEFAULT_NBASERVERURL = "DEFAULT_NBASERVERURL";

    /**
     * Preference key for the DM mode, which defaults to DEFAULT_DMMODE (1). Mode 0 makes
     * getServerDomainName, getRcsFrameworkType, isHasModuleService, isHaveModuleService and
     * several DM getters ignore the DM map.
     */
    private static final java.lang.String DMMODE = "DmMode";

    private static final java.lang.String DMSERVERHTTPSPORT = "DmServerHttpsPort";

    private static final java.lang.String DMSERVERIP = "DmServerIP";

    private static final java.lang.String DMSERVERPORT = "DmServerPort";

    private static final java.lang.String SERVERDOMAIN = "ServerDomain";

    private static final java.lang.String FRAMEWORKDOMAIN = "FrameworkDomain";

    private static final java.lang.String SERVERIP = "ServerIP";

    private static final java.lang.String PROXYSERVERIP = "ProxyServerIp";

    private static final java.lang.String FRIENDSERVERIP = "FriendServerIP";

    private static final java.lang.String SERVERPORT = "ServerPort";

    private static final java.lang.String PROXYSERVERPORT = "ProxyServerPort";

    private static final java.lang.String FRIENDSERVERPORT = "FriendServerPort";

    private static final java.lang.String RPGSERVERIP = "RpgServerIP";

    private static final java.lang.String RPGSERVERPORT = "RpgServerPort";

    private static final java.lang.String AREACODE = "AreaCode";

    private static final java.lang.String CALLREDIRECTSERVERIP = "CallRedirectServerIP";

    private static final java.lang.String CALLREDIRECTSERVERPORT = "CallRedirectServerPort";

    /**
     * Value getConfigSkinIndex returns when no skin index has been saved.
     */
    private static final int DEFAULT_CONFIGSKININDEX = 1;

    private static final int DEFAULT_CONFIGBUDDYOPTION = 1;

    private static final int DEFAULT_DMMODE = 1;

    /**
     * Computed once at class load as the external storage directory's absolute path, then the
     * platform file separator, then the folder name. getFileStoredLocation returns it when nothing
     * is stored under FILE_STORED_LOCATION.
     */
    private static final java.lang.String DEFAULT_FILE_STORED_LOCATION = Environment
            .getExternalStorageDirectory().getAbsolutePath() + File.separator + "JEGO";

    /**
     * Splits each line of the last-name asset into key and value. The same dash is the only
     * separator, so a line such as "a-b-c" stores a mapped to b and drops c.
     */
    private static final java.lang.String DM_PARAM_SEPARATOR_STRING = "-";

    private static final java.lang.String DEFAULT_BUDDY_DISCOVERY_MODULE = "1";

    /**
     * Module key prefixes. setRcsModuleByFrameworkType and getRcsModuleByFrameworkType append the
     * framework type number, so the IM flag for framework 2 lives under "rcs_im_module2".
     */
    private static final java.lang.String RCS_LS_MODULE = "rcs_ls_module";

    private static final java.lang.String RCS_FT_MODULE = "rcs_ft_module";

    private static final java.lang.String RCS_SMS_MODULE = "rcs_sms_module";

    private static final java.lang.String RCS_IM_MODULE = "rcs_im_module";

    private static final java.lang.String RCS_SHARE_BASE_CALL_MODULE = "rcs_share_base_call_module";

    private static final java.lang.String RCS_SHARE_BASE_IM_MODULE = "rcs_share_base_im_module";

    private static final java.lang.String RCS_SHARE_ALONE_MODULE = "rcs_share_alone_module";

    private static final java.lang.String RCS_PRESENCE_MODULE = "rcs_presence_module";

    private static final java.lang.String RCS_VIDEO_OVER_IP_MODULE = "rcs_video_over_ip_module";

    private static final java.lang.String RCS_VOIP_MODULE = "rcs_voip_module";

    private static final java.lang.String RCS_VOCS_MODULE = "rcs_vocs_module";

    private static final java.lang.String RCS_NAB_MODULE = "rcs_nab_module";

    private static final java.lang.String RCS_FROMWORK = "rcs_fromwork";

    /**
     * Asset file read once, in the constructor, to fill lastNameParamsMapping.
     */
    private static final java.lang.String LAST_NAME_PARAM_PATH = "last_name_param.txt";

    public static final java.lang.String SECRETKEY = "secretKey";

    public static final java.lang.String IM_SMS_TIP = "im_sms_tip";

    public static final java.lang.String IM_TIP = "im_tip";

    public static final java.lang.String CONTACT_LIST_TIP = "contact_list_tip";

    public static final java.lang.String CONTACT_DETAIL_TIP = "contact_detail_tip";

    public static final java.lang.String SETTING_TIP = "setting_tip";

    public static final java.lang.String VIDEO_CODEC_PARAM = "video_codec_param";

    /**
     * Stored per account through setUserBoolean, so each login keeps its own flag.
     */
    private static final String UNPUSH_SUCCESS = "unPushSuccess";

    /**
     * Process-wide flag held in memory only. It starts false at each process start and is not
     * saved to preferences.
     */
    private static boolean SET_SIP_REG_IP_ERROR = false;

    private static boolean notifySdkFlag = false;

    public static final java.lang.String CONTACTS_PERMISSION = "contacts_permission";

    public static final java.lang.String NABSERVERIP = "nabServerIP";

    public static final java.lang.String NABSERVERPORT = "nabServerPort";

    public static final java.lang.String NABSERVERURI = "nabServerUri";

    public static final java.lang.String NBASERVERURL = "nbaServerUrl";

    public static final java.lang.String NABPASSWORD = "nabPassWord";

    public static final java.lang.String NABUSERNAME = "nabUserName";

    public static final java.lang.String NABIMEISTRING = "nabImeiString";

    private static final java.lang.String DEFAULT_NABUSERNAME = "testuserw4";

    /**
     * Memory-only counterpart to the persisted FOLLOW_LOGIN_FLAG that isFollowLogin reads. The two
     * are set independently.
     */
    private static boolean isFollowLoginEntered = false;

    public static int ACTIVE_COEFFICIENT = 4;

    public static int PASV_COEFFICIENT = 3;

    /**
     * Multiplier applied to the byte length that StringUtil.getStringByte reports, both in
     * DOMAIN_URI_LENGTH and in getDomainUrlLength.
     */
    public static int DOMAIN_COEFFICIENT = 7;

    public static int EXPANSION_SPACE = 7;

    /**
     * Computed once at class load from the DEFAULT_SERVERIP constant text itself.
     * getDomainUrlLength, by contrast, measures the current ipAddressMap entry for
     * DEFAULT_FRIENDSERVERIP each time it is called.
     */
    public static int DOMAIN_URI_LENGTH = StringUtil.getStringByte(DEFAULT_SERVERIP)
            * DOMAIN_COEFFICIENT;

    public static int ACTIVE_URI_LENGTH = 0;

    /**
     * Static DM parameter table shared by every getter that reads a slash path. getDMParamsMapping
     * hands back this same instance, so any writes through that returned map land here directly.
     */
    private static final Map<java.lang.String, java.lang.String> dmParamsMapping = new HashMap<>();

    /**
     * Static table of default addresses, keyed by the DEFAULT_* names. getIPAddressMapping returns
     * this same instance, and the address getters read their fallbacks from it.
     */
    private static final Map<java.lang.String, java.lang.String> ipAddressMap = new HashMap<>();

    /**
     * Memory-only flag with a static getter and setter. It is not persisted and resets to false on
     * process restart.
     */
    private static boolean RELOGIN_MODE = false;

    public static boolean IM_ENABLEFILETRFOR2G = true;

    /**
     * Both group names are resolved at class load through RCSApplication.getInstance(). The class
     * must therefore not load before the application object exists, and the strings keep the
     * locale that was active at that moment.
     */
    public static String SYSTEM_GROUP_NAME1 = RCSApplication.getInstance().getApplicationContext()
            .getString(R.string.contact_detault_group);

    public static String SYSTEM_GROUP_NAME2 = RCSApplication.getInstance().getApplicationContext()
            .getString(R.string.comm_stranger_list);

    /**
     * Three-state result of isHasModuleService. UNKNOW is returned only for the NAB module when
     * the DM module list is empty.
     */
    public enum HasModule {
        TRUE,
        FALSE,
        UNKNOW
    }

    public static boolean isFollowLoginEntered() {
        return isFollowLoginEntered;
    }

    public static void setFollowLoginEntered(boolean isFollowLoginEntered) {
        ConfigurationManager.isFollowLoginEntered = isFollowLoginEntered;
    }

    /**
     * These static flag accessors read and write plain static fields with no locking. A value seen
     * here is whatever the last setter call in the process left.
     */
    public static boolean isSipRegIpError() {
        return SET_SIP_REG_IP_ERROR;
    }

    public static void setSipRegIpError(boolean sipRegError) {
        ConfigurationManager.SET_SIP_REG_IP_ERROR = sipRegError;
    }

    public static boolean isReloginMode() {
        return ConfigurationManager.RELOGIN_MODE;
    }

    public static void setReloginMode(boolean reloginMode) {
        ConfigurationManager.RELOGIN_MODE = reloginMode;
    }

    /**
     * 0XFFFFFFFF is an int literal equal to -1, so ret starts as -1L. The regex must match the
     * whole string because String.matches is used, so "12" gives 12L while " 12" or "1a" keeps -1.
     * A digit string too long for a long makes Long.valueOf throw NumberFormatException.
     */
    public long getRedundancyMode() {
        long ret = 0XFFFFFFFF;
        java.lang.String redundancyModeString = dmParamsMapping
                .get("./HuaweiExt/Common/SipServerRedundancyMode");
        if (!TextUtils.isEmpty(redundancyModeString) && redundancyModeString.matches("^[0-9]+")) {
            ret = Long.valueOf(redundancyModeString.trim());
        }
        return ret;
    }

    public static void setLogining(boolean logining) {
        ConfigurationManager.isLogining = logining;
    }

    /**
     * Instance accessors over the static isEnterHomeGroupActivity field. Every instance sees the
     * same value, and only the singleton exists.
     */
    public boolean isEnterHomeGroupAct() {
        return ConfigurationManager.isEnterHomeGroupActivity;
    }

    public void setEnterHomeGroupAct(boolean isEnterHomeGroupAct) {
        ConfigurationManager.isEnterHomeGroupActivity = isEnterHomeGroupAct;
    }

    public static boolean isUpgradeNeedLogout() {
        return isUpgradeNeedLogout;
    }

    public static void setUpgradeNeedLogout(boolean isLogout) {
        ConfigurationManager.isUpgradeNeedLogout = isLogout;
    }

    /**
     * hasLogined, contactSyncOK, isLogining, isUpgradeNeedLogout, isEnterHomeGroupActivity and
     * isLogoutting are static. Each starts false when the process starts, and none of them is
     * written to preferences.
     */
    private static boolean hasLogined = false;

    public static boolean contactSyncOK = false;

    private static boolean isLogining = false;

    private static boolean isUpgradeNeedLogout = false;

    private static boolean isEnterHomeGroupActivity = false;

    private static boolean isLogoutting = false;

    /**
     * Filled once by the constructor from the asset file and only read afterwards, through
     * getLastNamePinyin.
     */
    private Map<java.lang.String, java.lang.String> lastNameParamsMapping = new HashMap<java.lang.String, java.lang.String>();

    /**
     * Returns null for a null or empty name. Otherwise it returns the map value, which is also
     * null when the asset had no line for that name.
     */
    public java.lang.String getLastNamePinyin(java.lang.String lastName) {
        return (lastName != null && !"".equals(lastName)) ? lastNameParamsMapping.get(lastName)
                : null;
    }

    /**
     * The constructor body runs after all instance field initializers, so TAG and
     * lastNameParamsMapping already exist even though they are declared below. Reordering them
     * into static or lazy fields would change that guarantee.
     */
    private ConfigurationManager() {
        initLastNameFromAssets(LAST_NAME_PARAM_PATH);
    }

    /**
     * Indexed directly by the rcsModuleType argument in isHasModuleService and
     * isHaveModuleService, so the array order must line up with those type numbers and an index
     * outside its 18 entries throws. Matching against the DM list ignores case.
     */
    private static final java.lang.String[] RCS_MODULE_NAME = {
            "VoCS", "VoIP", "Video Over IP", "Presence", "Shared alone", "Shared base IM",
            "Shared base Call", "IM", "SMS", "FT", "LS", "NAB", "VoPS", "Cross-domain Call",
            "In-domain Call", "In-domain Callin", "Cross-domain Callin", "Video Over IP Callin"
    };

    private void initLastNameFromAssets(java.lang.String paramPath) {
        java.lang.String tmp;
        BufferedReader reader = null;
        try {
            // Opens the asset through the application instance, not mContext, so it works before
            // init. If the asset cannot be opened, the IOException is logged and the map stays
            // empty.
            final InputStream is = RCSApplication.getInstance().getAssets().open(paramPath);
            reader = new BufferedReader(new InputStreamReader(is));

            while ((tmp = reader.readLine()) != null) {
                // For the line "a-b", values is {"a", "b"} and the map gets a mapped to b. A later
                // line with the same key overwrites the earlier one.
                final java.lang.String[] values = tmp.split(DM_PARAM_SEPARATOR_STRING);
                // Lines with no dash split into a single element and are skipped, which includes
                // blank lines.
                if (values != null && values.length > 1)
                    lastNameParamsMapping.put(values[0], values[1]);
            }
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        } finally {
            // Closing the reader also closes the wrapped asset stream. The null check covers the
            // case where open failed before the reader was built.
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.e(TAG, e.getMessage());
                }
        }
    }

    private final java.lang.String TAG = "ConfigurationManager";

    /**
     * Created on first getInstance call and then kept for the life of the process.
     */
    private static ConfigurationManager sInstance;

    /**
     * Held in memory only, set through setIMSI and read through getIMSI. It is null until the
     * first set.
     */
    private static java.lang.String strIMSI = null;

    /**
     * Null until init. getEditor, getAccountEditor and getCapDiscoveryMsg depend on it, while
     * getSettings does not.
     */
    private Context mContext;

    public static java.lang.String getIMSI() {
        return strIMSI;
    }

    public static boolean isHasLogined() {
        return hasLogined;
    }

    public static void setHasLogined(boolean isLogined) {
        hasLogined = isLogined;
    }

    public static boolean isContactSyncOK() {
        return contactSyncOK;
    }

    public static void setContactSyncOK(boolean isContactSyncOK) {
        contactSyncOK = isContactSyncOK;
    }

    public static boolean isLogoutting() {
        return isLogoutting;
    }

    public static void setLogoutting(boolean isLogout) {
        isLogoutting = isLogout;
    }

    public static void setIMSI(java.lang.String imsi) {
        strIMSI = imsi;
    }

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first calls still
     * build exactly one instance, and with it one read of the asset file.
     */
    public static synchronized ConfigurationManager getInstance() {
        if (sInstance == null) {
            sInstance = new ConfigurationManager();
        }
        return sInstance;
    }

    /**
     * Returns null while mContext is null, that is before init. setDmMode, setUiRcsFrameworkType
     * and other callers that chain putInt(...).commit() on the result then fail. Each call makes a
     * fresh editor for the same "config" file that getSettings reads.
     */
    private SharedPreferences.Editor getEditor() {
        SharedPreferences.Editor editor = null;
        if (mContext != null) {
            final SharedPreferences settings = mContext.getSharedPreferences(CONFIG_FILE_NAME,
                    Context.MODE_PRIVATE);
            editor = settings.edit();
        }
        return editor;
    }

    /**
     * Reads through the application instance rather than mContext, so getters work before init.
     * The file name matches getEditor, so values written there are read back here.
     */
    private SharedPreferences getSettings() {
        return RCSApplication.getInstance().getSharedPreferences(CONFIG_FILE_NAME,
                Context.MODE_PRIVATE);
    }

    /**
     * Concatenates with no separator. If the account is "u1", the key for "auto_sync" becomes
     * "u1auto_sync", so each account's values stay apart within the one file.
     */
    private java.lang.String getUserKeyName(java.lang.String configName) {
        return LoginLogic.getInstance().getAccount() + configName;
    }

    /**
     * 初始化相关数据
     * 
     * @param context 上下文
     */
    public void init(Context context) {
        // Sets the context that getEditor needs for writes, and registers the application context
        // (not the passed one) with ContactManager. It must run before any setter.
        mContext = context;
        ContactManager.getInstance().registerApplicationContext(context.getApplicationContext());
    }

    /**
     * Releases the ability and buddy managers and sets ContactListActvity.firstLoad, so the
     * contact list acts as on a first load next time. Stored preferences are left untouched.
     */
    public void recyle() {
        AbilityManager.getInstance(RCSApplication.getInstance().getApplicationContext()).recyle();
        BuddyManager.getInstance().recyle();
        ContactListActvity.firstLoad = true;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * The getUser* and setUser* helpers below all route the key through getUserKeyName. Their
     * values therefore follow whichever account LoginLogic reports at the moment of the call.
     */
    private boolean getUserBoolean(java.lang.String configName, boolean def) {
        return SharedPrefenceUtil.getBoolean(getSettings(), getUserKeyName(configName), def);
    }

    public long getUserLong(java.lang.String configName, long def) {
        return SharedPrefenceUtil.getLong(getSettings(), getUserKeyName(configName), def);
    }

    private java.lang.String getUserString(java.lang.String configName, java.lang.String def) {
        return SharedPrefenceUtil.getString(getSettings(), getUserKeyName(configName), def);
    }

    private boolean setUserBoolean(java.lang.String configName, boolean value) {
        return SharedPrefenceUtil.putBoolean(getEditor(), getUserKeyName(configName), value);
    }

    public boolean setUserLong(java.lang.String configName, long value) {
        return SharedPrefenceUtil.putLong(getEditor(), getUserKeyName(configName), value);
    }

    /**
     * A null or empty value is ignored and the call returns false, so the previous stored value
     * remains. A setting saved through this helper cannot be cleared back to empty.
     */
    private boolean setString(java.lang.String configName, java.lang.String value) {
        if (!TextUtils.isEmpty(value)) {
            return SharedPrefenceUtil.putString(getEditor(), configName, value);
        } else {
            return false;
        }
    }

    /**
     * Accepts only non-empty all-digit text: "5060" is stored, while "50 60", "-1" and "" return
     * false and leave the old port in place.
     */
    private boolean setDigitsOnlyString(java.lang.String configName, java.lang.String value) {
        if (!TextUtils.isEmpty(value) && TextUtils.isDigitsOnly(value)) {
            return SharedPrefenceUtil.putString(getEditor(), configName, value);
        } else {
            return false;
        }
    }

    /**
     * Unlike setString, this performs no empty check, so an empty string does replace the stored
     * per-user value.
     */
    private boolean setUserString(java.lang.String configName, java.lang.String value) {
        return SharedPrefenceUtil.putString(getEditor(), getUserKeyName(configName), value);
    }

    /**
     * Parses the DM entry with no fallback. A missing entry, that is parseInt(null), or non-digit
     * text throws NumberFormatException to the caller.
     */
    public int getAuto_Upload_Flag() {

        java.lang.String autoFlag = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/UPMO/LogSetting/AutoFlag");
        int flag = Integer.parseInt(autoFlag);
        return flag;
    }

    public java.lang.String getOtherFaq() {
        return ConfigurationManager.dmParamsMapping.get("./HuaweiExt/Other/FAQ");
    }

    public java.lang.String getOtherTemrsOfService() {
        return ConfigurationManager.dmParamsMapping.get("./HuaweiExt/Other/TermsOfService");
    }

    public java.lang.String getOtherUserSupport() {
        return ConfigurationManager.dmParamsMapping.get("./HuaweiExt/Other/UserSupport");
    }

    /**
     * A missing entry gives true, and "0" gives false. Any other integer, for example "2", stays
     * true, while non-numeric text throws NumberFormatException.
     */
    public boolean getPrintableFlag() {
        boolean result = true;
        java.lang.String printable = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/UPMO/LogSetting/Printable");
        if (printable != null) {
            int flag = Integer.parseInt(printable);
            if (flag == 0) {
                result = false;
            }
        }
        return result;
    }

    public java.lang.String getDmAuthName() {
        java.lang.String authName = ConfigurationManager.dmParamsMapping
                .get("./3GPP_IMS/RCS/Private_user_identity");
        return authName;
    }

    /**
     * Prefers the first public identity from the DM list. If it is empty, the private identity is
     * used with "sip:" prepended, so "user@domain" becomes "sip:user@domain". If both are empty,
     * the empty or null value passes through unchanged.
     */
    public java.lang.String getDmAuthNameForCall() {
        java.lang.String authName = ConfigurationManager.dmParamsMapping
                .get("./3GPP_IMS/RCS/Public_user_identity_List/1/Public_user_identity");
        if (TextUtils.isEmpty(authName)) {
            authName = ConfigurationManager.dmParamsMapping
                    .get("./3GPP_IMS/RCS/Private_user_identity");
            if (!TextUtils.isEmpty(authName)) {
                authName = "sip:" + authName;
            }
        }
        return authName;
    }

    public java.lang.String getDmAuthNameIMPU1() {
        java.lang.String authName = ConfigurationManager.dmParamsMapping
                .get("./3GPP_IMS/RCS/Public_user_identity_List/1/Public_user_identity");
        return authName;
    }

    /**
     * No setter in this class writes FILE_STORED_LOCATION, so the value comes from elsewhere or
     * falls back to DEFAULT_FILE_STORED_LOCATION.
     */
    public java.lang.String getFileStoredLocation() {
        return SharedPrefenceUtil.getString(getSettings(), FILE_STORED_LOCATION,
                DEFAULT_FILE_STORED_LOCATION);
    }

    /**
     * Goes through setString, so a null or empty address is silently dropped and the stored one is
     * kept.
     */
    public void setDmServerAddress(java.lang.String dmServerAddress) {
        setString(DMSERVERIP, dmServerAddress);
    }

    /**
     * The fallback is ipAddressMap's entry for DEFAULT_DMSERVERIP, which is null while that map
     * lacks it.
     */
    public java.lang.String getDmServerAddress() {
        return SharedPrefenceUtil.getString(getSettings(), DMSERVERIP,
                ipAddressMap.get(DEFAULT_DMSERVERIP));
    }

    public void setDmServerPort(java.lang.String dmServerPort) {
        setDigitsOnlyString(DMSERVERPORT, dmServerPort);
    }

    /**
     * If SharedPrefenceUtil.getString throws, for example because the key holds a long from an
     * earlier write, the value is read as a long and turned back into text. With nothing stored,
     * the default "443" parses to 443 and returns "443". The other port getters below follow the
     * same pattern.
     */
    public java.lang.String getDmServerPort() {
        java.lang.String port;
        try {
            port = SharedPrefenceUtil.getString(getSettings(), DMSERVERPORT, DEFAULT_DMSERVERPORT);
        } catch (Exception e) {
            port = java.lang.String.valueOf(getSettings().getLong(DMSERVERPORT,
                    Long.parseLong(DEFAULT_DMSERVERPORT)));
        }
        return port;
    }

    public void setServerDomainName(java.lang.String dmServerDomainName) {
        LoggerUtil.d("GEN", TAG, "setServerDomainName",
                "dmServerDomainName = " + dmServerDomainName);
        setString(SERVERDOMAIN, dmServerDomainName);
    }

    public java.lang.String getFrameworkDomainName() {
        java.lang.String frameworkDomainName = SharedPrefenceUtil.getString(getSettings(),
                FRAMEWORKDOMAIN, DEFAULT_SERVERDOMAIN);
        LoggerUtil.d("GEN", TAG, "getFrameworkDomainName",
                "frameworkDomainName = " + frameworkDomainName);
        return frameworkDomainName;
    }

    public void setFrameworkDomainName(java.lang.String dmServerDomainName) {
        LoggerUtil.d("GEN", TAG, "setFrameworkDomainName",
                "dmServerDomainName = " + dmServerDomainName);
        setString(FRAMEWORKDOMAIN, dmServerDomainName);
    }

    /**
     * In DM mode 0 this returns the framework domain instead of the ServerDomain key, so
     * setServerDomainName has no visible effect until the mode changes. getDmMode is reached
     * through getInstance, which is this same singleton.
     */
    public java.lang.String getServerDomainName() {
        java.lang.String serverDomainName;
        final int dmMode = ConfigurationManager.getInstance().getDmMode();
        if (dmMode == 0) {
            serverDomainName = getFrameworkDomainName();
        } else {
            serverDomainName = SharedPrefenceUtil.getString(getSettings(), SERVERDOMAIN,
                    DEFAULT_SERVERDOMAIN);
            LoggerUtil.d("GEN", TAG, "getServerDomainName",
                    "serverDomainName = " + serverDomainName);
        }
        return serverDomainName;
    }

    public void setDmHttpsPort(java.lang.String dmServerHttpsPort) {
        setDigitsOnlyString(DMSERVERHTTPSPORT, dmServerHttpsPort);
    }

    public java.lang.String getDmHttpsPort() {
        java.lang.String port;
        try {
            port = SharedPrefenceUtil.getString(getSettings(), DMSERVERHTTPSPORT,
                    DEFAULT_DMSERVERHTTPSPORT);

        } catch (Exception e) {
            port = java.lang.String.valueOf(getSettings().getLong(DMSERVERHTTPSPORT,
                    Long.parseLong(DEFAULT_DMSERVERHTTPSPORT)));
        }
        return port;
    }

    public void setSipServerAddress(java.lang.String sipServerAddress) {
        setString(SERVERIP, sipServerAddress);
    }

    public java.lang.String getSipServerAddress() {
        return SharedPrefenceUtil.getString(getSettings(), SERVERIP,
                ipAddressMap.get(DEFAULT_SERVERIP));
    }

    public void setSipServerPort(java.lang.String sipServerPort) {
        setDigitsOnlyString(SERVERPORT, sipServerPort);
    }

    public java.lang.String getSipServerPort() {
        java.lang.String port;
        try {
            port = SharedPrefenceUtil.getString(getSettings(), SERVERPORT, DEFAULT_SERVERPORT);
        } catch (Exception e) {
            port = java.lang.String.valueOf(getSettings().getLong(SERVERPORT,
                    Long.parseLong(DEFAULT_SERVERPORT)));
        }
        return port;
    }

    public void setSipFriendServerAddress(java.lang.String sipFriendServerAddress) {
        setString(FRIENDSERVERIP, sipFriendServerAddress);
    }

    public java.lang.String getSipFriendServerAddress() {
        return SharedPrefenceUtil.getString(getSettings(), FRIENDSERVERIP,
                ipAddressMap.get(DEFAULT_FRIENDSERVERIP));
    }

    public void setSipFriendServerPort(java.lang.String sipFriendServerPort) {
        setDigitsOnlyString(FRIENDSERVERPORT, sipFriendServerPort);
    }

    public java.lang.String getSipFriendServerPort() {
        java.lang.String port;
        try {
            port = SharedPrefenceUtil.getString(getSettings(), FRIENDSERVERPORT,
                    DEFAULT_FRIENDSERVERPORT);
        } catch (Exception e) {
            port = java.lang.String.valueOf(getSettings().getLong(FRIENDSERVERPORT,
                    Long.parseLong(DEFAULT_FRIENDSERVERPORT)));
        }
        return port;
    }

    public void setSipProxyServerAddress(java.lang.String sipProxyServerAddress) {
        setString(PROXYSERVERIP, sipProxyServerAddress);
    }

    public java.lang.String getSipProxyServerAddress() {
        return SharedPrefenceUtil.getString(getSettings(), PROXYSERVERIP,
                ipAddressMap.get(DEFAULT_PROXYSERVERIP));
    }

    public void setSipProxyServerPort(java.lang.String sipProxyServerPort) {
        setDigitsOnlyString(PROXYSERVERPORT, sipProxyServerPort);
    }

    public java.lang.String getSipProxyServerPort() {
        java.lang.String port;
        try {
            port = SharedPrefenceUtil.getString(getSettings(), PROXYSERVERPORT,
                    DEFAULT_PROXYSERVERPORT);
        } catch (Exception e) {
            port = java.lang.String.valueOf(getSettings().getLong(PROXYSERVERPORT,
                    Long.parseLong(DEFAULT_PROXYSERVERPORT)));
        }
        return port;
    }

    public java.lang.String getSipConferenceUri() {
        java.lang.String sipConferenceUri = ConfigurationManager.dmParamsMapping
                .get("./IM/RCS/CONF-FCTY-URI");
        return sipConferenceUri;
    }

    public void setDmMode(int dmMode) {
        getEditor().putInt(DMMODE, dmMode).commit();
    }

    public int getDmMode() {
        return getSettings().getInt(DMMODE, DEFAULT_DMMODE);
    }

    public void setUiRcsFrameworkType(int rcsFrameworkType) {
        getEditor().putInt(RCS_FROMWORK, rcsFrameworkType).commit();
    }

    public int getUiRcsFrameworkType() {
        return getSettings().getInt(RCS_FROMWORK, 1);
    }

    /**
     * Starts at 1. In mode 0 it takes the locally chosen framework type; otherwise it parses the
     * DM entry, and empty or unparsable text keeps 1. Example: a DM value of "3" gives 3.
     */
    public int getRcsFrameworkType() {
        int rcsFrameworkType = 1;
        final int mDmMode = getDmMode();
        if (mDmMode == 0) {
            rcsFrameworkType = getUiRcsFrameworkType();
        } else {
            final java.lang.String rcsframeWorkTypeStr = ConfigurationManager.dmParamsMapping
                    .get("./HuaweiExt/Common/RCSFramework");
            if (!StringUtil.isEmpty(rcsframeWorkTypeStr)) {
                try {
                    rcsFrameworkType = Integer.parseInt(rcsframeWorkTypeStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Any result outside 0 to 3 becomes 2, so a DM value of "7" or a stored -1 yields
        // framework 2, while valid values pass through unchanged.
        if (rcsFrameworkType <= -1 || rcsFrameworkType >= 4) {
            rcsFrameworkType = 2;
        }
        return rcsFrameworkType;
    }

    /**
     * Stores the flag under the module prefix plus the framework number, for example
     * "rcs_ft_module1". An unrecognised module constant matches no case and writes nothing. The
     * call needs init to have run so that getEditor has a context.
     */
    public void setRcsModuleByFrameworkType(int rcsFrameworkType, int rcsModule,
            boolean isRcsModuleChecked) {

        switch (rcsModule) {
            case Const.RCS_VOCS_MODULE:
                SharedPrefenceUtil.putBoolean(getEditor(), RCS_VOCS_MODULE + rcsFrameworkType,
                        isRcsModuleChecked);
                break;
            case Const.RCS_VOIP_MODULE:
                SharedPrefenceUtil.putBoolean(getEditor(), RCS_VOIP_MODULE + rcsFrameworkType,
                        isRcsModuleChecked);
                break;
            case Const.RCS_VIDEO_OVER_IP_MODULE:
                SharedPrefenceUtil.putBoolean(getEditor(),
                        RCS_VIDEO_OVER_IP_MODULE + rcsFrameworkType, isRcsModuleChecked);
                break;
            case Const.RCS_PRESENCE_MODULE:
                SharedPrefenceUtil.putBoolean(getEditor(), RCS_PRESENCE_MODULE + rcsFrameworkType,
                        isRcsModuleChecked);
                break;
            case Const.RCS_SHARE_ALONE_MODULE:
                SharedPrefenceUtil.putBoolean(getEditor(), RCS_SHARE_ALONE_MODULE + rcsFrameworkType,
                        isRcsModuleChecked);
                break;
            case Const.RCS_SHARE_BASE_IM_MODULE:
                SharedPrefenceUtil.putBoolean(getEditor(), RCS_SHARE_BASE_IM_MODULE + rcsFrameworkType,
                        isRcsModuleChecked);
                break;
            case Const.RCS_SHARE_BASE_CALL_MODULE:
                SharedPrefenceUtil.putBoolean(getEditor(),
                        RCS_SHARE_BASE_CALL_MODULE + rcsFrameworkType, isRcsModuleChecked);
                break;
            case Const.RCS_IM_MODULE:
                SharedPrefenceUtil.putBoolean(getEditor(), RCS_IM_MODULE + rcsFrameworkType,
                        isRcsModuleChecked);
                break;
            case Const.RCS_SMS_MODULE:
                SharedPrefenceUtil.putBoolean(getEditor(), RCS_SMS_MODULE + rcsFrameworkType,
                        isRcsModuleChecked);
                break;
            case Const.RCS_FT_MODULE:
                SharedPrefenceUtil.putBoolean(getEditor(), RCS_FT_MODULE + rcsFrameworkType,
                        isRcsModuleChecked);
                break;
            case Const.RCS_LS_MODULE:
                SharedPrefenceUtil.putBoolean(getEditor(), RCS_LS_MODULE + rcsFrameworkType,
                        isRcsModuleChecked);
                break;
            case Const.RCS_NAB_MODULE:
                SharedPrefenceUtil.putBoolean(getEditor(), RCS_NAB_MODULE + rcsFrameworkType,
                        isRcsModuleChecked);
                break;
            default:
                break;
        }
    }

    /**
     * A stored flag always wins; the defaults below apply only when nothing was saved. VoCS,
     * share-base-call, IM, SMS, FT and LS default true for types below 3 and false from 3 up. VoIP
     * and video-over-IP default false only for type 1. Presence and share-alone default true for
     * types 0 and 2, share-base-IM defaults true only for type 2, and NAB always defaults false.
     */
    public boolean getRcsModuleByFrameworkType(int rcsFrameworkType, int rcsModule) {
        boolean ret = false;
        switch (rcsModule) {
            case Const.RCS_VOCS_MODULE:
                if (rcsFrameworkType >= 3) {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_VOCS_MODULE
                            + rcsFrameworkType, false);
                } else {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(),
                            RCS_VOCS_MODULE + rcsFrameworkType, true);
                }
                break;
            case Const.RCS_VOIP_MODULE:
                if (rcsFrameworkType == 1) {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(),
                            RCS_VOIP_MODULE + rcsFrameworkType, false);
                } else {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(),
                            RCS_VOIP_MODULE + rcsFrameworkType, true);
                }
                break;
            case Const.RCS_VIDEO_OVER_IP_MODULE:
                if (rcsFrameworkType == 1) {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_VIDEO_OVER_IP_MODULE
                            + rcsFrameworkType, false);
                } else {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_VIDEO_OVER_IP_MODULE
                            + rcsFrameworkType, true);
                }
                break;
            case Const.RCS_PRESENCE_MODULE:
                if ((rcsFrameworkType == 0) || (rcsFrameworkType == 2)) {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_PRESENCE_MODULE
                            + rcsFrameworkType, true);
                } else {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_PRESENCE_MODULE
                            + rcsFrameworkType, false);
                }
                break;
            case Const.RCS_SHARE_ALONE_MODULE:
                if ((rcsFrameworkType == 0) || (rcsFrameworkType == 2)) {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_SHARE_ALONE_MODULE
                            + rcsFrameworkType, true);
                } else {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_SHARE_ALONE_MODULE
                            + rcsFrameworkType, false);
                }
                break;
            case Const.RCS_SHARE_BASE_IM_MODULE:
                if (rcsFrameworkType == 2) {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_SHARE_BASE_IM_MODULE
                            + rcsFrameworkType, true);
                } else {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_SHARE_BASE_IM_MODULE
                            + rcsFrameworkType, false);
                }
                break;
            case Const.RCS_SHARE_BASE_CALL_MODULE:
                if (rcsFrameworkType >= 3) {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_SHARE_BASE_CALL_MODULE
                            + rcsFrameworkType, false);
                } else {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_SHARE_BASE_CALL_MODULE
                            + rcsFrameworkType, true);
                }
                break;
            case Const.RCS_IM_MODULE:
                if (rcsFrameworkType >= 3) {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_IM_MODULE
                            + rcsFrameworkType, false);
                } else {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(),
                            RCS_IM_MODULE + rcsFrameworkType, true);
                }
                break;
            case Const.RCS_SMS_MODULE:
                if (rcsFrameworkType >= 3) {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_SMS_MODULE
                            + rcsFrameworkType, false);
                } else {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_SMS_MODULE
                            + rcsFrameworkType, true);
                }
                break;
            case Const.RCS_FT_MODULE:
                if (rcsFrameworkType >= 3) {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(), RCS_FT_MODULE
                            + rcsFrameworkType, false);
                } else {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(),
                            RCS_FT_MODULE + rcsFrameworkType, true);
                }
                break;
            case Const.RCS_LS_MODULE:
                if (rcsFrameworkType >= 3) {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(),
                            RCS_LS_MODULE + rcsFrameworkType, false);
                } else {
                    ret = SharedPrefenceUtil.getBoolean(getSettings(),
                            RCS_LS_MODULE + rcsFrameworkType, true);
                }
                break;
            case Const.RCS_NAB_MODULE:
                ret = SharedPrefenceUtil.getBoolean(getSettings(),
                        RCS_NAB_MODULE + rcsFrameworkType, false);
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Mode 0 always gives FALSE. An empty DM module list gives UNKNOW for NAB and TRUE for every
     * other module. Otherwise the answer is TRUE only when the module's name appears in the
     * semicolon-separated list.
     */
    public HasModule isHasModuleService(int rcsModuleType) {
        final int mDmMode = getDmMode();

        if (mDmMode == 0) {
            return HasModule.FALSE;
        } else {
            final java.lang.String module = ConfigurationManager.dmParamsMapping
                    .get("./HuaweiExt/Common/RCSModules");
            LoggerUtil.d("GEN", TAG, "isHaveModuleService", "module = " + module);
            if (StringUtil.isEmpty(module)) {
                if (Const.RCS_NAB_MODULE == rcsModuleType) {
                    return HasModule.UNKNOW;
                }
                return HasModule.TRUE;
            }
            // Entries are compared as split, without trimming. "VoIP;IM" matches IM, but "VoIP;
            // IM" yields " IM" and does not match.
            final java.lang.String[] modules = module.split(";");
            final int length = modules.length;

            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    if (RCS_MODULE_NAME[rcsModuleType].equalsIgnoreCase(modules[i])) {
                        return HasModule.TRUE;
                    }
                }
            }

            return HasModule.FALSE;
        }
    }

    /**
     * Returns a boolean with different defaults from isHasModuleService. Mode 0 reads the
     * per-framework stored flag. An empty DM list gives true except for NAB, which gives false. A
     * name match gives true.
     */
    public boolean isHaveModuleService(int rcsModuleType) {
        boolean result = true;
        boolean ret = false;
        final int mDmMode = getDmMode();
        if (mDmMode == 0) {
            int rcsFrameworkType = getRcsFrameworkType();
            ret = getRcsModuleByFrameworkType(rcsFrameworkType, rcsModuleType);
        } else {
            final java.lang.String module = ConfigurationManager.dmParamsMapping
                    .get("./HuaweiExt/Common/RCSModules");
            LoggerUtil.d("GEN", TAG, "isHaveModuleService", "module = " + module);
            if (StringUtil.isEmpty(module)) {
                if (Const.RCS_NAB_MODULE == rcsModuleType) {
                    result = false;
                }
                return result;
            }
            final java.lang.String[] modules = module.split(";");
            final int length = modules.length;

            if (length > 0) {
                for (int i = 0; i < length; i++) {
                    if (RCS_MODULE_NAME[rcsModuleType].equalsIgnoreCase(modules[i])) {
                        return result;
                    }
                }
            }
        }
        // Reached in mode 0 with the stored flag, or in DM mode when no list entry matched. In
        // that second case ret is still false, so the method returns false.
        result = ret;
        return result;
    }

    public java.lang.String getCapDiscoveryCapInfoExpiry() {
        java.lang.String ret = ConfigurationManager.dmParamsMapping
                .get("./CapDiscovery/Ext/RCS-e/capInfoExpiry");
        return ret;
    }

    public java.lang.String getOtherContentForInvitingBuddy() {
        java.lang.String ret = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Other/ContentForInvitingBuddy");
        return ret;
    }

    public java.lang.String getOtherContentForRecommendingService() {
        java.lang.String ret = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Other/ContentForRecommendingService");
        return ret;
    }

    /**
     * True only when the DM mode is not 0 and the entry parses to exactly 1. "1" gives true; "0",
     * "2", text or a missing entry give false.
     */
    public boolean getDisplayHotAppIndication() {
        boolean result = true;
        int ret = 0;
        final int mDmMode = getDmMode();
        if (mDmMode == 0) {
            result = false;
        } else {
            java.lang.String hotAppStr = ConfigurationManager.dmParamsMapping
                    .get("./HuaweiExt/Other/DisplayHotAppIndication");
            Log.i(TAG, "getDisplayHotAppIndication hotAppStr:" + hotAppStr);
            if (!StringUtil.isEmpty(hotAppStr)) {
                try {
                    ret = Integer.parseInt(hotAppStr.trim());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret == 1 ? result : false;
    }

    public java.lang.String getBuddyManagementDiscoveryMode() {
        java.lang.String ret = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/BuddyManagement/DiscoveryMode");
        return ret;
    }

    public java.lang.String getCommonGroupServer1() {
        java.lang.String ret = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/GroupServer1");
        return ret;
    }

    public java.lang.String getImsPcscfAddress1() {
        java.lang.String ret = ConfigurationManager.dmParamsMapping
                .get("./3GPP_IMS/RCS/LBO_P-CSCF_Address/1/Address");
        return ret;
    }

    public java.lang.String getXdmAggregationProxy1() {
        java.lang.String ret = ConfigurationManager.dmParamsMapping.get("./XDM/RCS/URI");
        return ret;
    }

    public boolean isEnableConfigChangeSkin() {
        return SharedPrefenceUtil.getBoolean(getSettings(), CONFIG_SHAKE_CHANGE_SKIN, false);
    }

    public boolean isEnableConfigChangeContactSort() {
        return SharedPrefenceUtil.getBoolean(getSettings(), CONFIG_SHAKE_CHANGE_CONTACT_SORT, false);
    }

    public boolean isFollowLogin() {
        return SharedPrefenceUtil.getBoolean(getSettings(), FOLLOW_LOGIN_FLAG, false);
    }

    public void setFollowLogin(boolean isFollowLogin) {
        SharedPrefenceUtil.putBoolean(getEditor(), FOLLOW_LOGIN_FLAG, isFollowLogin);
    }

    public int getConfigSkinIndex() {
        return getSettings().getInt(CONFIG_SKIN_INDEX, DEFAULT_CONFIGSKININDEX);
    }

    public void setConfigSkinIndex(int configSkinIndex) {
        getEditor().putInt(CONFIG_SKIN_INDEX, configSkinIndex).commit();
    }

    public int getConfigBuddyOption() {
        return getSettings().getInt(CONFIG_BUDDY_OPTION, DEFAULT_CONFIGBUDDYOPTION);
    }

    public void setConfigBuddyOption(int configBuddyOption) {
        getEditor().putInt(CONFIG_BUDDY_OPTION, configBuddyOption).commit();
    }

    public int getConfigSyncCircleOption() {
        return getSettings().getInt(CONFIG_SYNC_CIRCLE_OPTION, -1);
    }

    public void setConfigSyncCircleOption(int configSyncCircleOption) {
        getEditor().putInt(CONFIG_SYNC_CIRCLE_OPTION, configSyncCircleOption).commit();
    }

    public boolean getEnableConfigDefineOption() {
        return SharedPrefenceUtil.getBoolean(getSettings(), CONFIG_DEFINE_OPTION, false);
    }

    public void setEnableConfigDefineOption(boolean isEnableConfigDefineOption) {
        SharedPrefenceUtil.putBoolean(getEditor(), CONFIG_DEFINE_OPTION,
                isEnableConfigDefineOption);
    }

    public int getConfigQualityOption() {
        return getSettings().getInt(CONFIG_QUALITY_OPTION, -1);
    }

    public void setConfigQualityOption(int configQualityOption) {
        getEditor().putInt(CONFIG_QUALITY_OPTION, configQualityOption).commit();
    }

    /**
     * When no volume has been saved, it returns the live voice-call stream volume, so an unsaved
     * setting follows the system level.
     */
    public int getConfigVoiceAndVideoTalkingVolume() {
        AudioManager audio = (AudioManager) RCSApplication.getInstance().getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);

        int streamVolume = audio.getStreamVolume(android.media.AudioManager.STREAM_VOICE_CALL);
        return getSettings().getInt(CONFIG_VOICE_AND_VIDEO_TALKING_VOLUME, streamVolume);
    }

    public void setConfigVoiceAndVideoTalkingVolume(int streamVolume) {
        getEditor().putInt(CONFIG_VOICE_AND_VIDEO_TALKING_VOLUME, streamVolume).commit();
    }

    /**
     * Mode 0 gives an empty string. Otherwise it returns the DM entry, which is null when absent,
     * and ignores the int that setConfigBuddyCircle stores.
     */
    public java.lang.String getConfigBuddyCircle() {
        java.lang.String configBuddyCircle;
        final int mDmMode = getDmMode();
        if (mDmMode == 0) {
            configBuddyCircle = "";
        } else {
            configBuddyCircle = ConfigurationManager.dmParamsMapping
                    .get("./HuaweiExt/BuddyManagement/DiscoveryPeriod");
        }
        return configBuddyCircle;
    }

    /**
     * Writes an int under CONFIG_BUDDY_CIRCLE, kept apart from the DM-map text that
     * getConfigBuddyCircle returns.
     */
    public void setConfigBuddyCircle(int configBuddyCircle) {
        getEditor().putInt(CONFIG_BUDDY_CIRCLE, configBuddyCircle).commit();
    }

    /**
     * These check-time values are per account and default to 0 when nothing was saved for the
     * current account.
     */
    public long getConfigBuddyCheckTime() {
        return getUserLong(CONFIG_BUDDY_CHECK_TIME, 0L);
    }

    public void setConfigBuddyCheckTime(long configBuddyCheckTime) {
        setUserLong(CONFIG_BUDDY_CHECK_TIME, configBuddyCheckTime);
    }

    public long getConfigBuddyNextCheckTime() {
        return getUserLong(CONFIG_BUDDY_NEXT_CHECK_TIME, 0L);
    }

    public void setConfigBuddyNextCheckTime(long configBuddyNextCheckTime) {
        setUserLong(CONFIG_BUDDY_NEXT_CHECK_TIME, configBuddyNextCheckTime);
    }

    public long getConfigAbilityCheckTime() {
        return getUserLong(CONFIG_ABILITY_CHECK_TIME, 0L);
    }

    public void setConfigAbilityCheckTime(long configAbilityCheckTime) {
        setUserLong(CONFIG_ABILITY_CHECK_TIME, configAbilityCheckTime);
    }

    public int getConfigLogoutCode() {
        return getSettings().getInt(LOGOUT_CODE, 0);
    }

    public void setConfigLogoutCode(int configLogoutCode) {
        getEditor().putInt(LOGOUT_CODE, configLogoutCode).commit();
    }
    
    public boolean getEnableConfigWifiOnly() {
        return SharedPrefenceUtil.getBoolean(getSettings(), getUserKeyName(CONFIG_WIFI_ONLY), false);
    }

    public void setEnableConfigWifiOnly(boolean isEnableConfigWifiOnly) {
        SharedPrefenceUtil
                .putBoolean(getEditor(), getUserKeyName(CONFIG_WIFI_ONLY), isEnableConfigWifiOnly);
    }

    /**
     * Auto-run, auto-receive of pictures and auto-receive of files default to true. The other
     * global flags in this block default to false when unsaved.
     */
    public boolean getEnableConfigNameAutoRun() {
        return SharedPrefenceUtil.getBoolean(getSettings(), CONFIG_NAME_AUTO_RUN, true);
    }

    public void setEnableConfigNameAutoRun(boolean isEnableConfigNameAutoRun) {
        SharedPrefenceUtil.putBoolean(getEditor(), CONFIG_NAME_AUTO_RUN, isEnableConfigNameAutoRun);
    }

    /**
     * Screen size is stored globally, and 0 comes back for either dimension before anything has
     * been saved.
     */
    public void setConfigScreenHeight(int screenHeight) {
        SharedPrefenceUtil.putInt(getEditor(), CONFIG_SCREEN_HEIGHT, screenHeight);
    }

    public int getConfigScreenHeight() {
        return SharedPrefenceUtil.getInt(getSettings(), CONFIG_SCREEN_HEIGHT, 0);
    }

    public void setConfigScreenWidth(int screenWidth) {
        SharedPrefenceUtil.putInt(getEditor(), CONFIG_SCREEN_WIDTH, screenWidth);
    }

    public int getConfigScreenWidth() {
        return SharedPrefenceUtil.getInt(getSettings(), CONFIG_SCREEN_WIDTH, 0);
    }

    public boolean getEnableConfigNameAutoReceivePic() {
        return SharedPrefenceUtil.getBoolean(getSettings(), CONFIG_NAME_AUTO_RECEIVE_PIC, true);
    }

    public void setEnableConfigNameAutoReceivePic(boolean isEnableConfigNameAutoRun) {
        SharedPrefenceUtil.putBoolean(getEditor(), CONFIG_NAME_AUTO_RECEIVE_PIC,
                isEnableConfigNameAutoRun);
    }

    public boolean getEnableConfigNameAutoReceiveFile() {
        return SharedPrefenceUtil.getBoolean(getSettings(), CONFIG_NAME_AUTO_RECEIVE_FILE, true);
    }

    public void setEnableConfigNameAutoReceiveFile(boolean isEnableConfigNameAutoRun) {
        SharedPrefenceUtil.putBoolean(getEditor(), CONFIG_NAME_AUTO_RECEIVE_FILE,
                isEnableConfigNameAutoRun);
    }

    public boolean getEnableConfigShareFile() {
        return SharedPrefenceUtil.getBoolean(getSettings(), CONFIG_ALLOW_SAVE_SHARE_FILE, false);
    }

    public void setEnableConfigShareFile(boolean isEnableConfigShareFile) {
        SharedPrefenceUtil.putBoolean(getEditor(), CONFIG_ALLOW_SAVE_SHARE_FILE,
                isEnableConfigShareFile);
    }

    public boolean getEnableConfigSendSmsOffline() {
        return SharedPrefenceUtil.getBoolean(getSettings(), CONFIG_SEND_SMS_OFFLINE, false);
    }

    public void setEnableConfigSendSmsOffline(boolean isEnableConfigSendSmsOffline) {
        SharedPrefenceUtil.putBoolean(getEditor(), CONFIG_SEND_SMS_OFFLINE,
                isEnableConfigSendSmsOffline);
    }

    public boolean getEnableConfigMsgSentReq() {
        return SharedPrefenceUtil.getBoolean(getSettings(), MSG_SENT_REQ, false);
    }

    public void setEnableConfigMsgSentReq(boolean isEnableConfigMsgSentReq) {
        SharedPrefenceUtil.putBoolean(getEditor(), MSG_SENT_REQ, isEnableConfigMsgSentReq);
    }

    public boolean getEnableConfigMsgDispReq() {
        return SharedPrefenceUtil.getBoolean(getSettings(), MSG_DISP_REQ, false);
    }

    public void setEnableConfigMsgDispReq(boolean isEnableConfigMsgDispReq) {
        SharedPrefenceUtil.putBoolean(getEditor(), MSG_DISP_REQ, isEnableConfigMsgDispReq);
    }

    public boolean getEnableConfigMsgRefDispReq() {
        return SharedPrefenceUtil.getBoolean(getSettings(), MSG_REF_DISP_REQ, false);
    }

    public void setEnableConfigMsgRefDispReq(boolean isEnableConfigMsgRefDispReq) {
        SharedPrefenceUtil
                .putBoolean(getEditor(), MSG_REF_DISP_REQ, isEnableConfigMsgRefDispReq);
    }

    /**
     * The NAB setters go through setString or setDigitsOnlyString, so empty input is ignored and
     * the previous value stays stored.
     */
    public void setNabImeiString(java.lang.String nabImeiString) {
        setString(NABIMEISTRING, nabImeiString);
    }

    public void setNABDBName(java.lang.String nabDBName) {
        setString(NABDBNAME, nabDBName);
    }

    public java.lang.String getNabImeiString() {
        return SharedPrefenceUtil.getString(getSettings(), NABIMEISTRING, "");
    }

    public void setNabUsername(java.lang.String nabUserName) {
        setString(NABUSERNAME, nabUserName);
    }

    /**
     * An empty or missing stored name is replaced by a fixed fallback literal, so this never
     * returns an empty name.
     */
    public java.lang.String getNabUsername() {
        java.lang.String nabUsername = SharedPrefenceUtil.getString(getSettings(), NABUSERNAME, "");
        if (StringUtil.isEmpty(nabUsername)) {
            nabUsername = "testuserw4";
        }

        return nabUsername;
    }

    public void setNabPassword(java.lang.String nabPassword) {
        setString(NABPASSWORD, nabPassword);
    }

    /**
     * Like getNabUsername, an empty stored value is replaced by a fixed fallback literal rather
     * than returned empty.
     */
    public java.lang.String getNabPassword() {
        java.lang.String nabPassword = SharedPrefenceUtil.getString(getSettings(), NABPASSWORD, "");
        if (StringUtil.isEmpty(nabPassword)) {
            nabPassword = "NAB_PASSWORD_PLACEHOLDER";
        }
        return nabPassword;
    }

    public void setNabServerAddress(java.lang.String nabServerAddress) {
        setString(NABSERVERIP, nabServerAddress);
    }

    /**
     * An empty stored address falls back to ipAddressMap's DEFAULT_NABSERVERIP entry, which may
     * itself be null.
     */
    public java.lang.String getNabServerAddress() {
        java.lang.String nabServerAddress = SharedPrefenceUtil.getString(getSettings(), NABSERVERIP,
                "");
        return StringUtil.isEmpty(nabServerAddress) ? ipAddressMap.get(DEFAULT_NABSERVERIP)
                : nabServerAddress;
    }

    public void setNabServerPort(java.lang.String nabServerPort) {
        setDigitsOnlyString(NABSERVERPORT, nabServerPort);
    }

    public java.lang.String getNabServerPort() {
        return SharedPrefenceUtil.getString(getSettings(), NABSERVERPORT, DEFAULT_NABSERVERPORT);
    }

    public void setNabServerUri(java.lang.String nabServerUri) {
        setString(NABSERVERURI, nabServerUri);
    }

    /**
     * Both getNabServerUri and getNabServerUrl fall back to the same DEFAULT_NBASERVERURL entry in
     * ipAddressMap, although each has its own preference key.
     */
    public java.lang.String getNabServerUri() {
        java.lang.String nabServerUri = SharedPrefenceUtil.getString(getSettings(), NABSERVERURI, "");
        return StringUtil.isEmpty(nabServerUri) ? ipAddressMap.get(DEFAULT_NBASERVERURL)
                : nabServerUri;
    }

    public void setNabServerUrl(java.lang.String nabServerUrl) {
        setString(NBASERVERURL, nabServerUrl);
    }

    public java.lang.String getNabServerUrl() {
        java.lang.String nabServerUrl = SharedPrefenceUtil.getString(getSettings(), NBASERVERURL, "");
        return StringUtil.isEmpty(nabServerUrl) ? ipAddressMap.get(DEFAULT_NBASERVERURL)
                : nabServerUrl;
    }

    /**
     * Any empty result is returned as "", so the stored value comes back unchanged and an empty
     * one comes back as the empty string.
     */
    public java.lang.String getNabDBName() {
        java.lang.String nabDBName = SharedPrefenceUtil.getString(getSettings(), NABDBNAME, "");
        if (StringUtil.isEmpty(nabDBName)) {
            nabDBName = "";
        }
        return nabDBName;
    }

    /**
     * The caller-supplied name is used as the preference key itself. Saving an empty option is
     * ignored by setString, so the previous option remains.
     */
    public java.lang.String getSupplementaryServiceOption(java.lang.String whichSupplementaryServiceName) {
        return SharedPrefenceUtil.getString(getSettings(), whichSupplementaryServiceName, "");
    }

    public void setSupplementaryServiceOption(java.lang.String whichSupplementaryServiceName,
            java.lang.String supplementaryServiceOption) {
        setString(whichSupplementaryServiceName, supplementaryServiceOption);
    }

    /**
     * Starts from PAGE_IM_VIA_RCS's ordinal. A numeric DM value outside the ordinals from
     * PAGE_IM_VIA_RCS to PAGE_IM_VIA_MSX reverts to the RCS ordinal. Non-numeric text makes
     * Integer.valueOf throw NumberFormatException out of this method.
     */
    public int getImModeType() {
        int imModetype = ImTypeEnum.PAGE_IM_VIA_RCS.ordinal();
        final java.lang.String dmImModeTypeStr = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/IM/ModeType");
        LoggerUtil.d("IM", TAG, "getImModeType", "dmImModeTypeStr="
                + dmImModeTypeStr);
        if (!StringUtil.isEmpty(dmImModeTypeStr)) {
            imModetype = Integer.valueOf(dmImModeTypeStr.trim());
        }
        if ((imModetype < ImTypeEnum.PAGE_IM_VIA_RCS.ordinal())
                || (imModetype > ImTypeEnum.PAGE_IM_VIA_MSX.ordinal())) {
            imModetype = ImTypeEnum.PAGE_IM_VIA_RCS.ordinal();
        }
        return imModetype;
    }

    /**
     * With no entry the result stays 0, and negative entries are also raised to 0. Non-numeric
     * text throws NumberFormatException from Long.valueOf.
     */
    public long getSharePictureMaxSize() {
        long sharePictureMaxSize = 0;
        final java.lang.String dmImMaxMessageSizeStr = ConfigurationManager.dmParamsMapping
                .get("./3GPP_IMS/RCS/MaxSizeImageShare");
        if (!StringUtil.isEmpty(dmImMaxMessageSizeStr)) {
            sharePictureMaxSize = Long.valueOf(dmImMaxMessageSizeStr.trim());
        }
        // 设置分享大小不限
        if (sharePictureMaxSize < 0) {
            sharePictureMaxSize = 0;
        }
        LoggerUtil.d("IS", TAG, "getSharePictureMaxSize",
                " sharePictureMaxSize=" + sharePictureMaxSize);
        return sharePictureMaxSize;
    }

    /**
     * Defaults to 1200. Zero or negative entries also revert to 1200, so the result is always
     * positive. Non-numeric text throws from Integer.valueOf.
     */
    public int getImMaxMessageSize() {
        int imMessageSize = 1200;
        final java.lang.String dmImMaxMessageSizeStr = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/IM/MaxMessageSize");
        LoggerUtil.d("IM", TAG, "getImMaxMessageSize", "dmImMaxMessageSizeStr="
                + dmImMaxMessageSizeStr);
        if (!StringUtil.isEmpty(dmImMaxMessageSizeStr)) {
            imMessageSize = Integer.valueOf(dmImMaxMessageSizeStr.trim());
        }
        if (imMessageSize <= 0) {
            imMessageSize = 1200;
        }
        return imMessageSize;
    }

    /**
     * The default is 20971520 (20 × 1024 × 1024) and is used only when the entry is empty. A DM
     * value is taken as is, and negatives become 0.
     */
    public long getFtMaxSize() {
        long dmImMaxSizeFt = 20971520L;
        final java.lang.String dmImMaxSizeFtStr = ConfigurationManager.dmParamsMapping
                .get("./IM/RCS/Ext/RCS/MaxSizeFileTr");
        LoggerUtil.d("FT", TAG, "getFtMaxSize",
                "dmParamsMapping.get(MtcDm.IM_MAXSIZEFILETR)=" + dmImMaxSizeFtStr);
        if (!StringUtil.isEmpty(dmImMaxSizeFtStr)) {
            dmImMaxSizeFt = Long.valueOf(dmImMaxSizeFtStr.trim());
        }
        if (dmImMaxSizeFt < 0) {
            dmImMaxSizeFt = 0;
        }
        LoggerUtil.d("FT", TAG, "getFtMaxSize", " dmImMaxSizeFt="
                + dmImMaxSizeFt);
        Log.d(TAG, "ConfigurationManager.getFtMaxSize()=" + dmImMaxSizeFt);
        return dmImMaxSizeFt;
    }

    /**
     * The DM entry is multiplied by 1024 while the default 5242880 is used unscaled: "2048" gives
     * 2097152. Negatives become 0, and non-numeric text throws from Long.valueOf.
     */
    public long getFtWarnSize() {
        long dmImFtWarnSize = 5242880L;
        final java.lang.String dmImFtWarnSizeStr = ConfigurationManager.dmParamsMapping
                .get("./IM/RCS/Ext/RCS-e/ftWarnSize");
        LoggerUtil.d("FT", TAG, "getFtWarnSize",
                "DM_PARAMS_MAP.get(MtcDm.DM_IM_FTWARNSIZE)=" + dmImFtWarnSizeStr);
        if (!StringUtil.isEmpty(dmImFtWarnSizeStr)) {
            dmImFtWarnSize = Long.valueOf(dmImFtWarnSizeStr.trim()) * 1024;
        }
        if (dmImFtWarnSize < 0) {
            dmImFtWarnSize = 0;
        }
        LoggerUtil.d("FT", TAG, "getFtWarnSize",
                " dmImFtWarnSize=" + dmImFtWarnSize);
        Log.d(TAG, "ConfigurationManager.getFtWarnSize()=" + dmImFtWarnSize);
        return dmImFtWarnSize;
    }

    /**
     * The boolean is inverted relative to the DM flag. A missing entry or "0" returns true, while
     * "1" returns false.
     */
    public boolean isImNotSupportIcon() {
        int ret = 0;
        final java.lang.String dmImSupportIconStr = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/IM/SupportIcon");
        LoggerUtil.d("IM", TAG, "IsImSupportIcon", "dmImSupportIconStr="
                + dmImSupportIconStr);
        if (!StringUtil.isEmpty(dmImSupportIconStr)) {
            ret = Integer.valueOf(dmImSupportIconStr.trim());
        }
        return ret == 0;
    }

    public java.lang.String getCurVersion() {
        return "V0.1.6.3-02230011";
    }

    public java.lang.String getAboutVersion() {
        return "Ver 1.6.3";
    }

    /**
     * The phone number itself is the preference key in the shared "config" file, with no prefix.
     * getRCS_ENickName reads it back, or returns "" if nothing was saved.
     */
    public boolean setRCS_ENickName(java.lang.String number, java.lang.String nickname) {
        return SharedPrefenceUtil.putString(getEditor(), number, nickname);
    }

    public java.lang.String getRCS_ENickName(java.lang.String number) {
        return SharedPrefenceUtil.getString(getSettings(), number, "");
    }

    /**
     * Auto-sync is stored per account and defaults to true for an account that has never saved it.
     */
    public void setAutoSync(boolean autoSync) {
        setUserBoolean(CONFIG_NAME_AUTO_SYNC, autoSync);
    }

    public boolean getAutoSync() {
        return getUserBoolean(CONFIG_NAME_AUTO_SYNC, true);
    }

    public void setUserLogin(boolean isLogin) {
        setUserBoolean(USER_IS_LOGIN, isLogin);
    }

    public boolean isUserLogin() {
        return getUserBoolean(USER_IS_LOGIN, false);
    }

    /**
     * The run-options flag is global, while setFirstOptionsDone below is stored per account. The
     * two are read independently.
     */
    public void setRunOptions(boolean isRunOptions) {
        SharedPrefenceUtil.putBoolean(getEditor(), IS_RUN_OPTIONS, isRunOptions);
    }

    public boolean isRunOptions() {
        return SharedPrefenceUtil.getBoolean(getSettings(), IS_RUN_OPTIONS, false);
    }

    public void setFirstOptionsDone(boolean isFirstOptionsDone) {
        setUserBoolean(IS_FIRST_OPTIONS_DONE, isFirstOptionsDone);
    }

    public boolean isFirstOptionsDone() {
        return getUserBoolean(IS_FIRST_OPTIONS_DONE, false);
    }

    public void setFirstAutoAddBuddy(boolean isFirstAutoAddBuddy) {
        setUserBoolean(FIRST_AUTO_ADD_BUDDY, isFirstAutoAddBuddy);
    }

    public boolean getFirstAutoAddBuddy() {
        return getUserBoolean(FIRST_AUTO_ADD_BUDDY, true);
    }

    public void setConfigBuddyDiscoveryDuring(boolean isBuddyDiscoveryDuring) {
        setUserBoolean(CONFIG_BUDDY_DISCOVERY_DURING, isBuddyDiscoveryDuring);
    }

    public boolean getConfigBuddyDiscoveryDuring() {
        return getUserBoolean(CONFIG_BUDDY_DISCOVERY_DURING, false);
    }

    public void setConfigBuddyDiscoveryModule(java.lang.String configBuddyDiscoveryModule) {
        setUserString(CONFIG_BUDDY_DISCOVERY_MODULE, configBuddyDiscoveryModule);
    }

    public java.lang.String getConfigBuddyDiscoveryModule() {
        return getUserString(CONFIG_BUDDY_DISCOVERY_MODULE, DEFAULT_BUDDY_DISCOVERY_MODULE);
    }

    /**
     * The three receipt settings default to true per account. setMsgDeliverType pushes them to the
     * IM session layer, which is where they take effect.
     */
    public void setReqDispNotify(boolean checked) {
        setUserBoolean(REQUEST_DISPLAY_NOTIFY, checked);
    }

    public boolean isReqDispNotify() {
        return getUserBoolean(REQUEST_DISPLAY_NOTIFY, true);
    }

    public void setReqDeliverNotify(boolean checked) {
        setUserBoolean(REQUEST_DELIVER_NOTIFY, checked);
    }

    public boolean isReqDeliverNotify() {
        return getUserBoolean(REQUEST_DELIVER_NOTIFY, true);
    }

    public void setRefuseSendDispNotify(boolean checked) {
        setUserBoolean(REFUSE_TO_SEND_DISPLAY_NOFITY, checked);
    }

    public boolean isRefuseSendDispNotify() {
        return getUserBoolean(REFUSE_TO_SEND_DISPLAY_NOFITY, true);
    }

    /**
     * Pushes the three per-account receipt settings into MtcImSess. All three default to true, so
     * with nothing saved the calls pass true, true and true.
     */
    public void setMsgDeliverType() {
        MtcImSess.cfgSetIsReqToSentDeli(isReqDeliverNotify());
        MtcImSess.cfgSetIsReqToSentDisp(isReqDispNotify());
        MtcImSess.cfgSetIsRefuseSentDisp(isRefuseSendDispNotify());
    }

    /**
     * Builds a service contact only when the DM service number is present, is not the literal text
     * "null", and AbilityManager's framework type is not 3. A new ContactInfo is created on each
     * call.
     */
    public ContactInfo getRicoService() {

        java.lang.String rico_number = getRicoNumber();
        ContactInfo info = null;
        if (!"null".equalsIgnoreCase(rico_number) && !StringUtil.isEmpty(rico_number)) {
            if(AbilityManager.getRcsFrameworkType() != 3){
                info = new ContactInfo();
                info.setFirstName(RCSApplication.getInstance().getString(R.string.rico_service));
                info.setNickName(RCSApplication.getInstance().getString(R.string.rico_service));
                info.setSortName(1);
                info.setSearchName(1);
            }
        }
        return info;
    }

    public java.lang.String getRicoNumber() {
        java.lang.String rico_number = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Other/ServiceNumber");
        return rico_number;
    }

    /**
     * Builds a full ContactInfo just to test for one, then returns a fixed sort key, or an empty
     * string when no service contact applies.
     */
    public java.lang.String getRicoSortName() {
        return getRicoService() != null ? "RCSKEFU" : "";
    }

    public java.lang.String getSupplementaryService_PrefixForVoiceMail() {
        return ConfigurationManager.dmParamsMapping
                .get(ConfigurationManager.SupplementaryService_PrefixForVoiceMail);

    }

    /**
     * In mode 0, this and getCommon_nabDBName return an empty string instead of reading the DM
     * map.
     */
    public java.lang.String getCommon_nabserverurl() {
        java.lang.String common_nabserverurl;
        final int mDmMode = getDmMode();
        if (mDmMode == 0) {
            common_nabserverurl = "";
        } else {
            common_nabserverurl = ConfigurationManager.dmParamsMapping
                    .get("./HuaweiExt/Common/NabServerUrl");
        }
        return common_nabserverurl;
    }

    public java.lang.String getCommon_nabDBName() {
        java.lang.String common_nabDBName;
        final int mDmMode = getDmMode();
        if (mDmMode == 0) {
            common_nabDBName = "";
        } else {
            common_nabDBName = ConfigurationManager.dmParamsMapping.get("./HuaweiExt/Common/NabDBName");
        }
        return common_nabDBName;
    }

    public java.lang.String getNabAddr() {
        java.lang.String nabAddr = ConfigurationManager.dmParamsMapping
                .get("./DS/SyncAgent1Huawei/SyncServer2/AppAddr/1/Addr");
        return nabAddr;
    }

    public java.lang.String getNabPort() {
        java.lang.String nabPort = ConfigurationManager.dmParamsMapping
                .get("./DS/SyncAgent1Huawei/SyncServer2/AppAddr/1/Port/HTTPS/PortNbr");
        return nabPort;
    }

    public java.lang.String getCommon_Nabdbname() {
        java.lang.String common_Nabdbname = ConfigurationManager.dmParamsMapping
                .get("./DS/SyncAgent1Huawei/SyncServer2/Resource/1/URI");
        return common_Nabdbname;
    }

    public java.lang.String getUserName() {
        return ConfigurationManager.dmParamsMapping.get("./3GPP_IMS/RCS/Ext/RCS/UserName");
    }

    public java.lang.String getUserPassword() {
        return ConfigurationManager.dmParamsMapping.get("./3GPP_IMS/RCS/Ext/RCS/UserPwd");
    }

    public java.lang.String getCommon_Phone_Netmodel_3G() {
        java.lang.String common_Phone_Netmodel_3G = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/Phone_NetModel_3G");
        return common_Phone_Netmodel_3G;
    }

    public java.lang.String getCommon_Phone_Netmodel_Wifi() {
        java.lang.String common_Phone_Netmodel_Wifi = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/Phone_NetModel_Wifi");
        return common_Phone_Netmodel_Wifi;
    }

    public java.lang.String getSupplementaryservice_PrefixforActivateCWT() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForActivateService/CWT");
    }

    public java.lang.String getSupplementaryService_PrefixForDeactivateCWT() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CWT");
    }

    public java.lang.String getSupplementaryService_PrefixForActivateCFU() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForActivateService/CFU");
    }

    public java.lang.String getSupplementaryService_PrefixForDeactivateCFU() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CFU");
    }

    public java.lang.String getSupplementaryService_PrefixForActivateCFB() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForActivateService/CFB");
    }

    public java.lang.String getSupplementaryService_PrefixForDeactivateCFB() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CFB");
    }

    public java.lang.String getSupplementaryService_PrefixForActivateCFNRy() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForActivateService/CFNRy");
    }

    public java.lang.String getSupplementaryService_PrefixForDeactivateCFNRy() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CFNRy");
    }

    public java.lang.String getSupplementaryService_PrefixForActivateCFNRc() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForActivateService/CFNRc");
    }

    public java.lang.String getSupplementaryService_PrefixForDeactivateCFNRc() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CFNRc");
    }

    public java.lang.String getSupplementaryService_PrefixForActivateCLIR() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForActivateService/CLIR");
    }

    public java.lang.String getSupplementaryService_PrefixForDeactivateCLIR() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CLIR");
    }

    public java.lang.String getSupplementaryService_PrefixForActivateCLIP() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForActivateService/CLIP");
    }

    public java.lang.String getSupplementaryService_PrefixForDeactivateCLIP() {
        return ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SupplementaryService/PrefixForDeactivateService/CLIP");
    }

    public java.lang.String getSms_Modetype() {
        java.lang.String sms_Modetype = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SMS/ModeType");
        return sms_Modetype;
    }

    public java.lang.String getSms_Deliverynotification() {
        java.lang.String sms_Deliverynotification = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SMS/DeliveryNotification");
        return sms_Deliverynotification;
    }

    public java.lang.String getSms_Reveivetimer() {
        java.lang.String sms_Reveivetimer = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/SMS/ReveiveTimer");
        return sms_Reveivetimer;
    }

    public java.lang.String getIms_Smspreferredoverip() {
        java.lang.String ims_Smspreferredoverip = ConfigurationManager.dmParamsMapping
                .get("./3GPP_IMS/RCS/SMS_Over_IP_Networks_Indication");
        return ims_Smspreferredoverip;
    }

    /**
     * An empty or missing DM entry becomes "yes", so callers always get text. The
     * IM_ENABLEFILETRFOR2G field is not consulted.
     */
    public java.lang.String getIm_Enablefiletrfor2G() {
        java.lang.String param = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/IM/EnableFileTrFor2G");
        LoggerUtil.d("GEN", TAG, "getIm_Enablefiletrfor2G", "param=" + param);
        if (TextUtils.isEmpty(param)) {
            param = "yes";
        }
        return param;
    }

    public java.lang.String getIm_SupportResourceList() {
        java.lang.String im_SupportResourceList = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/IM/SupportResourceList");
        return im_SupportResourceList;
    }

    public java.lang.String getCommon_BlacklistEffectiveFuncRange() {
        java.lang.String common_BlacklistEffectiveFuncRange = ConfigurationManager.dmParamsMapping
                .get(COMMON_BLACKLISTEFFECTIVEFUNCRANGE);
        return common_BlacklistEffectiveFuncRange;
    }

    public java.lang.String getCapdiscovery_Pollingperiod() {
        java.lang.String capdiscovery_Pollingperiod = ConfigurationManager.dmParamsMapping
                .get("./CapDiscovery/Ext/RCS-e/pollingPeriod");
        return capdiscovery_Pollingperiod;
    }

    public java.lang.String getImCapAlwaysOn() {
        java.lang.String imCapAlwaysOn = ConfigurationManager.dmParamsMapping
                .get("./IM/RCS/Ext/RCS-e/imCapAlwaysON");
        return imCapAlwaysOn;
    }

    public java.lang.String getFtCapAlwaysOn() {
        java.lang.String ftCapAlwaysOn = ConfigurationManager.dmParamsMapping
                .get("./IM/RCS/Ext/RCS-e/fileCapAlwaysON");
        return ftCapAlwaysOn;
    }

    public Map<java.lang.String, java.lang.String> getDMParamsMapping() {
        return ConfigurationManager.dmParamsMapping;
    }

    /**
     * These use the DM path strings as plain preference keys. The booleans here are separate from
     * the DM-map text that getCommon_Phone_Netmodel_Wifi and getCommon_Phone_Netmodel_3G return.
     */
    public boolean getCommonPhoneNetModelWifi() {
        return SharedPrefenceUtil.getBoolean(getSettings(),
                "./HuaweiExt/Common/Phone_NetModel_Wifi", false);
    }

    public void setCommonPhoneNetModelWifi(boolean value) {
        SharedPrefenceUtil.putBoolean(getEditor(), "./HuaweiExt/Common/Phone_NetModel_Wifi", value);
    }

    public void setCommonPhoneNetModel3G(boolean value) {
        SharedPrefenceUtil.putBoolean(getEditor(), "./HuaweiExt/Common/Phone_NetModel_3G", value);
    }

    public boolean getCommonPhoneNetModel3G() {
        return SharedPrefenceUtil.getBoolean(getSettings(),
                "./HuaweiExt/Common/Phone_NetModel_3G", false);
    }

    /**
     * Both null and the literal text "null" are turned into an empty string, so callers can test
     * for emptiness alone.
     */
    public java.lang.String getVoiceMailNumber() {
        java.lang.String voice_number = ConfigurationManager.dmParamsMapping
                .get(ConfigurationManager.SupplementaryService_PrefixForVoiceMail);
        // 如果是空就是没设置维护语音信箱功能
        if (voice_number == null || "null".equalsIgnoreCase(voice_number)) {
            voice_number = "";
        }
        return voice_number;
    }

    public java.lang.String getConfFactoryUri() {
        final java.lang.String factoryUri = ConfigurationManager.dmParamsMapping
                .get("./IMS conferencing/RCS/Conf_Factory_URI");
        return factoryUri;
    }

    public void setSecretKey(java.lang.String secreyKey) {
        setString(SECRETKEY, secreyKey);
    }

    /**
     * Reads with SharedPreferences.getString directly, while setSecretKey writes through
     * SharedPrefenceUtil.putString. Both use the same SECRETKEY key.
     */
    public java.lang.String getSecretKey() {
        return getSettings().getString(SECRETKEY, "");
    }

    public void setVideoCodecParam(int videoCodecParam) {
        setString(VIDEO_CODEC_PARAM, String.valueOf(videoCodecParam));
    }

    /**
     * setVideoCodecParam stores an int as text, for example 3 as "3", which parses back to 3. When
     * nothing is saved, the default "0" gives 0, and text that is not an integer makes
     * Integer.valueOf throw.
     */
    public int getVideoCodecParam() {
        return Integer.valueOf(SharedPrefenceUtil.getString(getSettings(), VIDEO_CODEC_PARAM, "0") != null ? SharedPrefenceUtil.getString(getSettings(), VIDEO_CODEC_PARAM, "0") : "0");
    }

    public Map<java.lang.String, java.lang.String> getIPAddressMapping() {
        return ConfigurationManager.ipAddressMap;
    }

    /**
     * Recomputed on each call from the current ipAddressMap entry, times DOMAIN_COEFFICIENT (7).
     * The static DOMAIN_URI_LENGTH is fixed at class load.
     */
    public static int getDomainUrlLength() {
        return StringUtil.getStringByte(ipAddressMap.get(DEFAULT_FRIENDSERVERIP))
                * ConfigurationManager.DOMAIN_COEFFICIENT;
    }

    /**
     * Defaults to 180000, and in mode 0 the DM map is skipped. The entry is multiplied by 1000, so
     * "60" gives 60000; unparsable text is logged and leaves 180000.
     */
    public long getCapDiscoveryQueryingPeriod() {
        long ret = 180000;
        final int mDmMode = getDmMode();
        if (mDmMode != 0) {
            final java.lang.String period = ConfigurationManager.dmParamsMapping
                    .get("./CapDiscovery/Ext/RCS-e/queryingPeriod");
            LoggerUtil.d("GEN", TAG, "getCapDiscoveryQueryingPeriod",
                    " period=: " + period);
            if (!StringUtil.isEmpty(period)) {
                try {
                    ret = Long.parseLong(period.trim()) * 1000;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Stores under RPGSERVERIP, the key that getBossServerAddress reads.
     */
    public void setBossServerAddress(java.lang.String rpgServerAddress) {
        setString(ConfigurationManager.RPGSERVERIP, rpgServerAddress);
    }

    public java.lang.String getBossServerAddress() {
        return SharedPrefenceUtil.getString(getSettings(), RPGSERVERIP,
                "www.boss-server.example");
    }

    /**
     * Stores under CALLREDIRECTSERVERIP, which is the key getRpgServerAddress reads.
     */
    public void setRpgServerAddress(java.lang.String callRedirectServerAddress) {
        setString(CALLREDIRECTSERVERIP, callRedirectServerAddress);
    }

    public java.lang.String getRpgServerAddress() {
        return SharedPrefenceUtil.getString(getSettings(), CALLREDIRECTSERVERIP,
                "203.0.113.10");
    }

    /**
     * Uses setString, not setDigitsOnlyString, so any non-empty text is kept as the port, unlike
     * the SIP and DM port setters.
     */
    public void setRpgServerPort(java.lang.String rpgServerPort) {
        setString(RPGSERVERPORT, rpgServerPort);
    }

    public java.lang.String getRpgServerPort() {
        return SharedPrefenceUtil.getString(getSettings(), RPGSERVERPORT,
                "443");
    }

    public void setCallRedirectServerPort(java.lang.String callRedirectServerPort) {
        setString(CALLREDIRECTSERVERPORT, callRedirectServerPort);
    }

    public java.lang.String getCallRedirctServerPort() {
        return SharedPrefenceUtil.getString(getSettings(), CALLREDIRECTSERVERPORT,
                "443");
    }

    /**
     * A non-empty code is stored with both key and value passed through EntryUtil.encrypt, in the
     * separate "areacode" file. An empty string is stored unencrypted under the encrypted key, and
     * null writes nothing.
     */
    public void setAreaCode(java.lang.String areaCode) {
        if (areaCode != null && areaCode.length() != 0) {
            getAreaCodeName()
                    .edit()
                    .putString(EntryUtil.encrypt("code"),
                            EntryUtil.encrypt(areaCode)).commit();
        } else if ("".equals(areaCode)) {
            getAreaCodeName().edit()
                    .putString(EntryUtil.encrypt("code"), areaCode)
                    .commit();
        }
    }

    /**
     * Reads "code" through SharedPrefenceUtil from the same "areacode" file that setAreaCode
     * writes.
     */
    public java.lang.String getAreaCode() {
        return SharedPrefenceUtil.getString(getAreaCodeName(), "code",
                "");
    }

    private SharedPreferences getAreaCodeName() {
        return RCSApplication.getInstance().getSharedPreferences("areacode",
                Context.MODE_PRIVATE);
    }

    /**
     * Reads "loginCountry" from the same "areacode" file; this class itself never writes that key.
     */
    public java.lang.String getCountryCode() {
        return SharedPrefenceUtil.getString(RCSApplication.getInstance()
                .getApplicationContext()
                .getSharedPreferences("areacode", Context.MODE_PRIVATE),
                "loginCountry", "");
    }

    /**
     * True only for an all-digit entry equal to 1. "01" also parses to 1, while "1 " fails the
     * regex and gives false.
     */
    public boolean isCapDiscoveryMessageType() {
        boolean result = true;
        int ret = 0;
        final java.lang.String discoveryType = ConfigurationManager.dmParamsMapping
                .get("./CapDiscovery/Ext/RCS-e/querytype");
        if (!TextUtils.isEmpty(discoveryType) && discoveryType.matches("^[0-9]+")) {
            ret = Integer.parseInt(discoveryType);
        }
        return ret == 1 ? result : false;
    }

    /**
     * Needs init to have set mContext, because the default message comes from mContext.getString
     * when the DM entry is empty or missing.
     */
    public java.lang.String getCapDiscoveryMsg() {
        java.lang.String ret;
        final java.lang.String discoveryType = ConfigurationManager.dmParamsMapping
                .get("./CapDiscovery/Ext/RCS-e/querymsg");
        if (TextUtils.isEmpty(discoveryType)) {
            ret = mContext.getString(R.string.default_capdiscovery_msg);
        } else {
            ret = discoveryType;
        }
        return ret;
    }

    public java.lang.String getUserEtag() {
        return getUserString(USER_ETAG, "");
    }

    public void setUserEtag(java.lang.String etag) {
        setUserString(USER_ETAG, etag);
    }

    public static boolean isNotifySdkFlag() {
        return notifySdkFlag;
    }

    public static void setNotifySdkFlag(boolean notifySdkFlag) {
        ConfigurationManager.notifySdkFlag = notifySdkFlag;
    }

    /**
     * Defaults to 3000. Only an all-digit entry replaces it, and a digit string too long for a
     * long throws from Long.parseLong.
     */
    public long getCommonLocalRingbackTime() {
        long defaultRingbackTime = 3000L;
        final java.lang.String ringbackStr = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/LocalRBT");
        if (!TextUtils.isEmpty(ringbackStr) && ringbackStr.matches("^[0-9]+")) {
            defaultRingbackTime = Long.parseLong(ringbackStr);
        }
        return defaultRingbackTime;
    }

    /**
     * Returns null before init. It edits the separate "account" preferences file, the same one
     * that getAccount reads.
     */
    public SharedPreferences.Editor getAccountEditor() {
        SharedPreferences.Editor editor = null;
        if (mContext != null) {
            final SharedPreferences settings = mContext.getSharedPreferences(ACCOUNT,
                    Context.MODE_PRIVATE);
            editor = settings.edit();
        }
        return editor;
    }

    public SharedPreferences getAccount() {
        return RCSApplication.getInstance().getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
    }

    public void setRegularCallPrompt(boolean value) {
        setUserBoolean(CONFIG_REGULAR_CALL_PROMPT, value);
    }

    public boolean getRegularCallPrompt() {
        return getUserBoolean(CONFIG_REGULAR_CALL_PROMPT, false);
    }

    /**
     * The preference is saved only when MtcCall.ManagerHMELog returns 0. On any other result the
     * error is logged and the previous stored choice stays.
     */
    public void setEnableHMELog(boolean enabled) {
        if (MtcCall.ManagerHMELog(enabled) == 0)
            SharedPrefenceUtil.putBoolean(getEditor(), CONFIG_ENABLE_HME_LOGS, enabled);
        else
            LoggerUtil.e("GEN", TAG, "setEnableHMELog()", "[setEnableHMELog err]");
    }

    public boolean getEnableHMELog() {
        return SharedPrefenceUtil.getBoolean(getSettings(), CONFIG_ENABLE_HME_LOGS, false);
    }

    /**
     * An empty account stores the flag under the current login's per-user key. A named account
     * uses account plus suffix, which is the same key when that account is the one logged in.
     */
    public void setContactsPermission(java.lang.String account, boolean permission) {
        if (TextUtils.isEmpty(account))
            setUserBoolean(CONTACTS_PERMISSION, permission);
        else
            SharedPrefenceUtil.putBoolean(getEditor(), account + CONTACTS_PERMISSION, permission);
    }

    public boolean hasContactsPermission(java.lang.String account) {
        return TextUtils.isEmpty(account) ? getUserBoolean(CONTACTS_PERMISSION, false)
                : SharedPrefenceUtil.getBoolean(getSettings(), account + CONTACTS_PERMISSION, false);
    }

    /**
     * In-memory flag with its own getter and setter, not saved to preferences and not kept in step
     * with the persisted per-account flags above.
     */
    public boolean contactsPermission = false;
    
    public boolean hasContactsPermission() {
        return contactsPermission;
    }
    
    public void setContactsPermission(boolean permission) {
        Log.i("123", "setContactsPermission:" + permission);
        this.contactsPermission = permission;
    }

    /**
     * 上次登录的账号若没有保存过联系人权限，则默认授予并保存
     */
    public void upgradeContactsPermission() {
        // The last-login account comes from the "areacode" file under "key_last_login", defaulting
        // to an empty string.
        java.lang.String account = SharedPrefenceUtil.getString(RCSApplication.getInstance()
                .getApplicationContext().getSharedPreferences("areacode", Context.MODE_PRIVATE),
                "key_last_login", "");
        Map<java.lang.String, ?> map = SharedPrefenceUtil.getAll(getSettings());
        Log.i(TAG, "upgradeContactsPermission account:" + account);
        // The lookup passes the key through EntryUtil.encrypt, so it matches only entries whose
        // stored key names are in encrypted form. If none is found, both the persisted flag for
        // that account and the in-memory flag are set to true.
        if (map.containsKey(EntryUtil.encrypt(account + CONTACTS_PERMISSION))) {
            // 有保存的记录，不需要处理
        } else {
            // 没有记录，默认授予联系人权限
            Log.i(TAG, "had not save");
            setContactsPermission(account, true);
            setContactsPermission(true);
        }
        Log.i(TAG, "upgradeContactsPermission end");
    }

    public java.lang.String getCommonSupportPush() {
        java.lang.String pushMode = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/SupportPUSH");
        return pushMode;
    }

    public void setUnPushSuccess(boolean unPush) {
        setUserBoolean(UNPUSH_SUCCESS, unPush);
    }

    public boolean getUnPushSuccess() {
        return getUserBoolean(UNPUSH_SUCCESS, false);
    }

    public void setIMTip(boolean value) {
        setUserBoolean(IM_TIP, value);
    }

    public boolean getIMTip() {
        return getUserBoolean(IM_TIP, false);
    }

    public void setIMSMSTip(boolean value) {
        setUserBoolean(IM_SMS_TIP, value);
    }

    public boolean getIMSMSTip() {
        return getUserBoolean(IM_SMS_TIP, false);
    }

    public void setContactListTip(boolean value) {
        setUserBoolean(CONTACT_LIST_TIP, value);
    }

    public boolean getContactListTip() {
        return getUserBoolean(CONTACT_LIST_TIP, false);
    }

    public void setContactDetailTip(boolean value) {
        setUserBoolean(CONTACT_DETAIL_TIP, value);
    }

    public boolean getContactDetailTip() {
        return getUserBoolean(CONTACT_DETAIL_TIP, false);
    }

    public void setSettingTip(boolean value) {
        setUserBoolean(SETTING_TIP, value);
    }

    public boolean getSettingTip() {
        return getUserBoolean(SETTING_TIP, false);
    }

    /**
     * 判断当前移动网络是否处于漫游状态
     */
    public boolean checkRoaming(Context context) {
        boolean result = false;
        boolean isRoaming = false;
        // The active network comes from AbilityManager, while telephony data comes from the passed
        // context. A missing network, or a network that is not mobile, returns false.
        final NetworkInfo mActiveNetworkInfo = AbilityManager.getActiveNetworkInfo();
        if (mActiveNetworkInfo != null) {
            int netWorkType = mActiveNetworkInfo.getType();
            if (netWorkType == ConnectivityManager.TYPE_MOBILE) {
                TelephonyManager telManager = (TelephonyManager) context
                        .getSystemService(Context.TELEPHONY_SERVICE);
                // The SIM must be ready before the operator codes are read; otherwise this returns
                // false straight away.
                if (telManager.getSimState() != TelephonyManager.SIM_STATE_READY) {
                    /* SIM 不可用 */
                    LoggerUtil.e("GEN", TAG, "checkRoaming",
                            "SIM is not available");
                    return result;
                }
                /* 当前为移动数据网络 */
                if (mActiveNetworkInfo.isAvailable()) {
                    // Both operator strings must be at least three characters long, because each
                    // is cut with substring(0, 3) below.
                    java.lang.String simMCC = telManager.getSimOperator();
                    java.lang.String netMCC = telManager.getNetworkOperator();
                    LoggerUtil.d("GEN", TAG, "checkRoaming", "netWorkType:"
                            + netWorkType + " simMCC:" + simMCC + " netMcc:" + netMCC);
                    // Roaming is reported only when the SIM's first three characters equal
                    // CHINA_MMC and the network's do not. A SIM that starts with any other code
                    // always yields false.
                    if (simMCC.substring(0, 3).equals(ConfigurationManager.CHINA_MMC)) {
                        if (!netMCC.substring(0, 3).equals(ConfigurationManager.CHINA_MMC)) {
                            /* SIM卡MCC为460，当前网络MCC不是460 */
                            isRoaming = true;
                        }
                    }
                    result = isRoaming;
                }
            }
        }
        return result;
    }

    public void setNabProgress(int progress) {
        SharedPrefenceUtil.putInt(getEditor(), NAB_PROGRESS_STRING, progress);
    }

    public int getNabProgress() {
        return SharedPrefenceUtil.getInt(getSettings(), NAB_PROGRESS_STRING, 0);
    }

    public java.lang.String getNabServerVersion() {
        java.lang.String nabversion = ConfigurationManager.dmParamsMapping
                .get("./DS/SyncAgent1Huawei/SyncServer2/Ext/1/ServerVersion");

        return nabversion;
    }

    /**
     * Defaults to 8. Unparsable text and negative values also give 8, while 0 is accepted as is.
     */
    public int getBatchCapabilityMsgFrequence() {
        int frequence = 8;
        final java.lang.String frequenceStr = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/batchCapabilityMsgFrequence");
        if (!StringUtil.isEmpty(frequenceStr)) {
            try {
                frequence = Integer.parseInt(frequenceStr.trim());
            } catch (NumberFormatException e) {
                frequence = 8;
                e.printStackTrace();
            }
            if (frequence < 0) {
                frequence = 8;
            }
        }
        return frequence;
    }

    /**
     * Defaults to 600, and unparsable text also gives 600. A negative value becomes 0 rather than
     * 600, so "-5" yields 0.
     */
    public int getBatchCapabilityPeriod() {
        int secondTime = 600;
        final java.lang.String periodStr = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/BatchCapabilityPeriod");
        System.out.println(" periodStr :" + periodStr);
        if (!StringUtil.isEmpty(periodStr)) {
            try {
                secondTime = Integer.parseInt(periodStr.trim());
            } catch (NumberFormatException e) {
                secondTime = 600;
                e.printStackTrace();
            }
            if (secondTime < 0) {
                secondTime = 0;
            }
        }
        return secondTime;
    }

    public java.lang.String getAndroidUpdateUrl() {
        java.lang.String urlStr = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/AndroidUpdateURL");

        return urlStr;
    }

    public java.lang.String getVoucherHeadUrl() {
        java.lang.String headUrlStr = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/VoucherHeadURL");

        return headUrlStr;
    }

    /**
     * True only when the entry parses to exactly 1. A missing, unparsable or other numeric entry
     * gives false.
     */
    public boolean getVoucherSupportedState() {
        boolean result = true;
        int temp = 0;
        final java.lang.String tempStr = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/SupportDisplayVoucher");
        LoggerUtil.d("GEN", TAG, "getVoucherSupportedState",
                "tempStr = " + tempStr);
        if (!StringUtil.isEmpty(tempStr)) {
            try {
                temp = Integer.parseInt(tempStr.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return temp == 1 ? result : false;
    }

    /**
     * Only 0 to 3 are accepted; anything else, or an unparsable entry, gives 0.
     */
    public int getAnalysisLibType() {
        int AnalysisType = 0;
        final java.lang.String type = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/AnalysisLibType");
        // A missing or empty entry skips both parsing and the range check, leaving the starting 0.
        if (!StringUtil.isEmpty(type)) {
            try {
                AnalysisType = Integer.parseInt(type.trim());
            } catch (NumberFormatException e) {
                AnalysisType = 0;
                e.printStackTrace();
            }
            if (AnalysisType < 0 || AnalysisType > 3) {
                AnalysisType = 0;
            }
        }
        return AnalysisType;
    }

    /**
     * Like getVoucherSupportedState, only an entry that parses to exactly 1 returns true.
     */
    public boolean getSupportDisplayMarketingPage() {
        boolean result = true;
        int temp = 0;
        final java.lang.String tempStr = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/SupportDisplayMarketingPage");
        LoggerUtil.d("GEN", TAG, "getSupportDisplayMarketingPage", "tempStr = "
                + tempStr);
        if (!StringUtil.isEmpty(tempStr)) {
            try {
                temp = Integer.parseInt(tempStr.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return temp == 1 ? result : false;
    }

    public java.lang.String getMarketingPageURL() {
        java.lang.String marketingPageURL = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/MarketingPageURL");

        return marketingPageURL;
    }

    public java.lang.String getAndroidIAPURL() {
        java.lang.String androidIAPURL = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/AndroidIAPURL");

        return androidIAPURL;
    }

    /**
     * Defaults to 0. Unparsable text and negative numbers also return 0.
     */
    public int getMarketingPageVersion() {
        int version = 0;
        final java.lang.String versionStr = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/MarketingPageVersion");
        if (!StringUtil.isEmpty(versionStr)) {
            try {
                version = Integer.parseInt(versionStr.trim());
            } catch (NumberFormatException e) {
                version = 0;
                e.printStackTrace();
            }
            if (version < 0) {
                version = 0;
            }
        }
        return version;
    }

    /**
     * True only for an entry that parses to exactly 1. Anything else, including a missing entry,
     * means false.
     */
    public boolean isSupportSMS() {
        boolean result = true;
        int code = 0;
        final java.lang.String str = ConfigurationManager.dmParamsMapping
                .get("./HuaweiExt/Common/SupportSMS");
        if (!StringUtil.isEmpty(str)) {
            try {
                code = Integer.parseInt(str.trim());
            } catch (NumberFormatException e) {
                code = 0;
                e.printStackTrace();
            }
        }

        return code == 1 ? result : false;
    }

}
