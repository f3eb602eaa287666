/*
 * Holds this device's own messaging capabilities and answers questions about the network, enabled
 * modules and call types for the capability query layer. setLclCapT turns the network class from
 * getNetWorkType, the module switches from ConfigurationManager and the call state into four 0/1
 * flags, packs them into a bit mask and hands it to MtcCapq. A single instance, built by
 * getInstance, registers with EventDispatcher so that capability query callbacks reach onEvent and
 * are forwarded to listeners added through addListener. Batch and scenario searches, contact
 * deletions and pause or resume are passed on to AsyncLoader or ScenariosSearchLoader, and
 * startAbilityQueryService starts or stops the buddy and query services after login and contact
 * sync.
 */
package com.chinamobile.cmi.jego.app.capacity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.BuddyManager;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.presence.PresenceManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.context.ClientContext;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.bean.buddy.PresenceInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.service.AbilityQueryService;
import com.chinamobile.cmi.jego.service.BuddyService;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcCapq;
import com.zenrimex.lemon.mtc.MtcPresPerm;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AbilityManager implements RCSEventListener {

    /**
     * Matched as a case label in getNetWorkType, where it maps to T3G like the other EVDO types.
     */
    private static final int NETWORK_TYPE_EVDO_B = 12;// android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
    private static final String TAG = "AbilityManager";
    /**
     * Each of these four flags is set to 0 or 1 by set2GAbility or set3GOrWifiAbility;
     * getMyCapacity and getLocalCapAbility read them as binary digits, so only 0 and 1 keep one
     * bit per flag, while other values either make parseLong throw or shift the other bits.
     */
    private long canIM = 0;
    private long canFile = 0;
    private long canImage = 0;
    private long canVedio = 0;
    // key tel is phone number, value Long is capacity
    private HashMap<String, Long> contactCapacity;
    /**
     * The single instance created lazily by getInstance; setLclCapT and getLocalCapAbility read
     * the flags through it rather than through this.
     */
    private static AbilityManager manager = null;
    /**
     * Network classes returned by getNetWorkType; setAbility and isSupportFT compare against the
     * literals 1, 2 and 3, so these values must stay in step with those checks.
     */
    private final int T2G_EDGE = 1;// 2g & edge
    private final int T3G = 2;// 3g
    private final int THSPA_WIFI = 3;// h tv4 wifi
    /**
     * Fetched once when the class loads, so the static helpers below all read modules, framework
     * type and DM values from this same ConfigurationManager instance.
     */
    private static ConfigurationManager mConfigManager = ConfigurationManager.getInstance();
    /**
     * The parse round trip leaves each constant equal to its hex literal as an int.
     */
    public static final int codeMustBe = Integer.parseInt(String.valueOf(0xF001));
    public static final int codeMayBe = Integer.parseInt(String.valueOf(0xF002));
    public static final int codeNot = Integer.parseInt(String.valueOf(0xF003));
    private Context context = null;
    /**
     * Numbers treated as the user's own, shared across the class and cleared by recyle and
     * clearMyNum; entries are stored as given, so duplicates and null values stay in the list.
     */
    private static List<String> myNums = new ArrayList<String>();

    /**
     * Last share flags passed to setLclCapT, kept so isCanImageShare and isCanVideoShare can
     * report them later.
     */
    private boolean isCanImageShare = false;
    private boolean isCanVideoShare = false;

    /**
     * Call kinds reported by getCurrentAvaiablePhone from the CS voice, VoIP, video over IP and
     * VoPS module switches.
     */
    public enum AvaiablePhoneType {
        VOCS, VoIP, Video, CSANDIP, CSANDVIDEO, IPANDVIDEO, ALL, NONE
    }

    public static void addMyNum(String myselfNumber) {
        myNums.add(myselfNumber);
    }

    /**
     * Removes only the first equal entry, so a number added twice remains once.
     */
    public static void removeMyNum(String myselfNumber) {
        myNums.remove(myselfNumber);
    }

    public static void clearMyNum() {
        myNums.clear();
    }

    /**
     * Returns the live shared list, so changes made by a caller affect every later reader.
     */
    public static List<String> getMyNums() {
        return myNums;
    }

    /**
     * Holds the listeners added by addListener and removed by removeListner; onEvent talks only to
     * the listener field created from it.
     */
    public final ListenerProxy<AbilityEventListener> proxy = new ListenerProxy<AbilityEventListener>(
            AbilityEventListener.class);

    /**
     * Object from proxy.createProxyListener; onEvent calls onCapQCbQueryFinish and
     * onCapQCbQueryExFinish on it.
     */
    AbilityEventListener listener = proxy.createProxyListener();

    /**
     * Holds the listeners from addContactListener and removeContactListener; contactListener is
     * the object created from it.
     */
    public final ListenerProxy<ContactAbilityUpateNotifyListener> contactProxy = new ListenerProxy<ContactAbilityUpateNotifyListener>(
            ContactAbilityUpateNotifyListener.class);
    ContactAbilityUpateNotifyListener contactListener = contactProxy.createProxyListener();


    /**
     * Asks AsyncLoader to reset its state; does nothing when no loader was obtained.
     */
    public void resetAsyncLoader() {
        if (mAsyncLoader != null) {
            mAsyncLoader.reset();
        }
    }

    /**
     * Reads the SIM line number and adds it to myNums without any check; TelephonyManager may
     * return null or an empty string, which is then stored as is.
     */
    public static void checkLocalPhoneNumber(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String myselfNumber = telephonyManager.getLine1Number();
        addMyNum(myselfNumber);
        LoggerUtil.d("OPT", TAG, "checkLocalPhoneNumber", "LocalPhoneNumber:" + myselfNumber);

    }

    /**
     * Strips capabilities reported for the user's own number: phoneNum is normalized with
     * ValidateUtil and compared with the logged-in account, a match returns 0, and any other
     * number or a null account keeps lACapOSet. For example, with the account equal to the
     * normalized phoneNum and lACapOSet 11, the result is 0.
     */
    public static long cancelMyselfCap(String phoneNum, long lACapOSet) {
        LoggerUtil.d("OPT", TAG, "cancelMyselfCap", "String phoneNum:" + phoneNum
                + "long lACapOSet:" + lACapOSet);
        String account = ClientManager.getInstance().getAccount();
        String standerNumber = ValidateUtil.getNumberStandrad(phoneNum);
        return (account == null || !account.equals(standerNumber)) ? lACapOSet : 0;

    }

    /**
     * The first call builds the instance from the application context, so contexts passed by later
     * callers are ignored and no activity is held.
     */
    public static AbilityManager getInstance(Context context) {
        if (manager == null) {
            manager = new AbilityManager(context.getApplicationContext());
        }

        return manager;
    }

    private AsyncLoader mAsyncLoader = null;

    /**
     * Registering here is what routes capability query events to onEvent; AsyncLoader receives
     * this manager and the application context.
     */
    private AbilityManager(Context context) {
        this.context = context;
        EventDispatcher.getInstance().registerEventDispatcher(this);
        mAsyncLoader = AsyncLoader.getInstance(this, context);
    }

    /**
     * Clears the static own-number list and the contact capacity map when one was set; the four
     * capability flags, the listeners and the loader are left as they are.
     */
    public void recyle() {
        LoggerUtil.d("OPT", TAG, "recyle", "recyle");
        myNums.clear();
        if (null != contactCapacity)
            contactCapacity.clear();
    }


    public long getCanIM() {
        return canIM;
    }

    public void setCanIM(long canIM) {
        this.canIM = canIM;
    }

    public long getCanFile() {
        return canFile;
    }

    public void setCanFile(long canFile) {
        this.canFile = canFile;
    }

    public long getCanImage() {
        return canImage;
    }

    public void setCanImage(long canImage) {
        this.canImage = canImage;
    }

    public long getCanVedio() {
        return canVedio;
    }

    public void setCanVedio(long canVedio) {
        this.canVedio = canVedio;
    }

    public HashMap<String, Long> getContactCapacity() {
        return contactCapacity;
    }

    public void setContactCapacity(HashMap<String, Long> contactCapacity) {
        this.contactCapacity = contactCapacity;
    }

    /**
     * Both callbacks are dropped before login. The plain notify is forwarded only for framework
     * types 1 and 2, while the extended notify is forwarded for any type; in both cases the first
     * event parameter is cast to Long, so any other type throws ClassCastException.
     */
    @Override
    public void onEvent(RCSEvent event) {
        switch (event.getEventCode()) {

            case EventCodeConstants.MtcCapq.MTC_CAPQ_CB_NOTIFY: {
                if (ConfigurationManager.isHasLogined()) {
                    int rcsFrameworkType = getRcsFrameworkType();
                    if (	rcsFrameworkType == 1
                            || rcsFrameworkType == 2) {
                        listener.onCapQCbQueryFinish((Long) event.getParameters()[0]);
                    }
                }
                break;
            }
            case EventCodeConstants.MtcCapq.MTC_CAPQ_CB_NOTIFY_EX: {
                LoggerUtil.d("OPT", TAG, "onEvent", "AbilityManager MTC_CAPQ_CB_NOTIFY_EX");
                if (ConfigurationManager.isHasLogined()) {
                    listener.onCapQCbQueryExFinish((Long) event.getParameters()[0]);
                }
                break;
            }

            default: {
                break;
            }
        }
    }

    /**
     * Claims only codes strictly between MTC_CAPQ_CB_MIN and MTC_CAPQ_CB_MAX; the two bounds
     * themselves are rejected.
     */
    @Override
    public boolean accept(int eventCode) {
        return eventCode > EventCodeConstants.MtcCapq.MTC_CAPQ_CB_MIN && eventCode < EventCodeConstants.MtcCapq.MTC_CAPQ_CB_MAX;
    }



    public void addListener(AbilityEventListener listener) {
        proxy.add(listener);
    }

    public void removeListner(AbilityEventListener listener) {
        proxy.remove(listener);
    }

    /**
     * Plain list for onstartSearchFinish listeners: adding the same listener twice makes it
     * receive each result twice, and each removal drops only one occurrence.
     */
    List<AbilityNotifyListener> listeners = new ArrayList<AbilityNotifyListener>();

    public void addNotifyListener(AbilityNotifyListener listener) {
        listeners.add(listener);
    }

    public void removeNotifyListner(AbilityNotifyListener listener) {
        listeners.remove(listener);
    }

    /**
     * Calls each listener in registration order with the same map; size is read on every pass, so
     * a listener appended during the loop is reached as well.
     */
    public void notifyListeners(Map<String, Long> phoneCapMap) {
        for (int i = 0; i < listeners.size(); i++) {
            AbilityNotifyListener listener = listeners.get(i);
            listener.onstartSearchFinish(phoneCapMap);
        }
    }

    public void addContactListener(ContactAbilityUpateNotifyListener listener) {
        contactProxy.add(listener);
    }

    public void removeContactListener(ContactAbilityUpateNotifyListener listener) {
        contactProxy.remove(listener);
    }

    /**
     * 延时启动批量能力搜索
     * 
     * @param isFromSetting
     * @param isFromDmChange
     */
    public void batchSearch(final boolean isFromSetting, final boolean isFromDmChange) {
        LoggerUtil.d("OPT", TAG, "batchSearch", "boolean isFromSetting:" + isFromSetting
                + ",boolean isFromDmChange:" + isFromDmChange);
        try {
            // A one-shot Timer fires after 500 ms and is cancelled inside run so its thread ends;
            // the IM module is checked when the task fires, not when batchSearch is called, and
            // errors are logged and swallowed, so the caller never learns whether the cyclic
            // search started.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    timer.cancel();
                    try {
                        boolean isHaveImModule = isHaveRcsModuleService(Const.RCS_IM_MODULE);
                        if (isHaveImModule) {
                            mAsyncLoader.startCyclicitySearch(isFromSetting, isFromDmChange);
                        }


                    } catch (Exception e) {
                        LoggerUtil.d("OPT", TAG, "batchSearch TimerTask error", e.getMessage());
                    }
                }
            }, 500);

        } catch (Exception e) {
            LoggerUtil.d("OPT", TAG, "batchSearch error", e.getMessage());
        }

    }

    /**
     * 能力查询场景化搜索
     * 
     * @param uri
     * @param isMessageTpye
     */
    public void search(String[] uri, boolean isMessageTpye) {
        // Nothing happens unless UIUtity.enabledOperation allows it, the IM module is on and at
        // least one URI is given; a null or empty array is ignored silently.
        LoggerUtil.d("OPT", TAG, "search", "search");
        if (UIUtity.enabledOperation()) {
            boolean isHaveImModule = isHaveRcsModuleService(Const.RCS_IM_MODULE);
            if (isHaveImModule) {
                if (uri != null && uri.length > 0) {
                    ScenariosSearchLoader.getInstance().startScenariosSearch(uri, isMessageTpye);
                }
            }
        }

    }

    /**
     * Builds the mask by writing canIm, canFile, canImage and canVedio side by side as decimal
     * digits and reading the string in base 2, so canIm lands in the highest bit. With canIm 1,
     * canFile 0, canImage 1 and canVedio 1 the string is "1011" and the result is 11.
     */
    public long getMyCapacity(long canVedio, long canImage, long canFile, long canIm) {
        LoggerUtil.d("OPT", TAG, "getMyCapacity", "long canVedio:" + canVedio + ",long canImage:"
                + canImage + ",long canFile:" + canFile + ",long canIm:" + canIm);
        StringBuilder sb = new StringBuilder();
        sb.append(canIm).append(canFile).append(canImage).append(canVedio);
        LoggerUtil.d("OPT", TAG, "getMyCapacity", "Capacity is : " + Long.parseLong(sb.toString(), 2));
        return Long.parseLong(sb.toString(), 2);// 按二进制解析拼接后的字符串
    }

    public int getNetWorkType() {
        LoggerUtil.d("OPT", TAG, "getNetWorkType", "AbilityManager getNetWorkType() Access");
        // Starts from T3G, which also stays the result for any subtype not listed below; without a
        // TelephonyManager the type defaults to CDMA and so maps to T2G_EDGE.
        int ret = T3G;// default 3g

        int type = TelephonyManager.NETWORK_TYPE_CDMA;
        TelephonyManager teleManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (teleManager != null) {
            type = teleManager.getNetworkType();
            LoggerUtil.d("OPT", TAG, "getNetWorkType",
                    "teleManager.getNetworkType() return: " + type);
        }
        switch (type) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
                ret = T2G_EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_EDGE:
                ret = T2G_EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_UMTS:
                ret = T3G;
                break;
            case TelephonyManager.NETWORK_TYPE_CDMA:
                ret = T2G_EDGE;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
                ret = T3G;
                break;
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                ret = T3G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                ret = THSPA_WIFI;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
                ret = THSPA_WIFI;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPA:
                ret = THSPA_WIFI;
                break;
            case NETWORK_TYPE_EVDO_B:
                ret = T3G;
                break;
            // Subtypes not listed, such as 1xRTT or newer ones, keep the T3G default.
            default:
                break;
        }

        // 判断wifi是否连接上，如果连接上,就不管当前3G和2G的连接选择相应的服务
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo currentNetWorkInfo = conManager
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // A connected Wi-Fi link overrides the cellular class, so an EDGE phone on Wi-Fi returns 3
        // rather than 1.
        if ((currentNetWorkInfo != null) && currentNetWorkInfo.isConnected()) {
            // wifi连接成功
            ret = THSPA_WIFI;
        }
        return ret;
    }

    // 2g
    private void set2GAbility(boolean isHaveImModule, boolean isHaveFtModule, boolean isHaveIsModule) {
        // On 2G, file transfer needs both the FT module and the DM switch read by
        // isImEnablefiletrfor2G, and video share is always off whatever the modules say; IM and
        // image share simply follow their modules.
        LoggerUtil.d("OPT", TAG, "set2GAbility", "boolean isHaveImModule:" + isHaveImModule
                + ",boolean isHaveFtModule:" + isHaveFtModule + ",boolean isHaveIsModule:"
                + isHaveIsModule);
        if (isHaveImModule) {
            setCanIM(1);
        } else {
            setCanIM(0);
        }

        if (isHaveFtModule) {
            if (isImEnablefiletrfor2G()) {
                setCanFile(1);
            } else {
                setCanFile(0);
            }
        } else {
            setCanFile(0);
        }

        if (isHaveIsModule) {
            setCanImage(1);
        } else {
            setCanImage(0);
        }

        setCanVedio(0);

    }

    // 3g，wifi
    private void set3GOrWifiAbility(boolean isHaveImModule, boolean isHaveFtModule,
            boolean isHaveVsModule, boolean isHaveIsModule) {
        // On 3G or Wi-Fi each flag follows its module, except video share, which also needs a
        // camera reported by checkCameraHardware.
        LoggerUtil.d("OPT", TAG, "set3GOrWifiAbility", "boolean isHaveImModule:" + isHaveImModule
                + ",boolean isHaveFtModule:" + isHaveFtModule + ",boolean isHaveVsModule:"
                + isHaveVsModule + ",boolean isHaveIsModule:" + isHaveIsModule);
        if (isHaveImModule) {
            setCanIM(1);
        } else {
            setCanIM(0);
        }

        if (isHaveFtModule) {
            setCanFile(1);
        } else {
            setCanFile(0);
        }

        if (isHaveIsModule) {
            setCanImage(1);
        } else {
            setCanImage(0);
        }

        if (!isHaveVsModule) {
            setCanVedio(0);
        } else {
            if (checkCameraHardware()) {
                setCanVedio(1);
            } else {
                setCanVedio(0);
            }
        }

    }

    // 根据网络类型和模块业务设置本地能力
    private void setAbility(boolean isCanimageShare, boolean isCanvideoShare) {
        LoggerUtil.d("OPT", TAG, "set3GOrWifiAbility", "setAbility isCanImageShare:" + isCanimageShare
                + " isCanVideoShare:" + isCanvideoShare+" has call:"+CallManager.getInstance().hasCall());
        // Image and video share both depend on the same share-based-call module and are checked
        // only when the caller allows them; an active call then clears file, video and image share
        // but leaves IM as its module says.
        int netWorkType = this.getNetWorkType();
        boolean isHaveImModule = isHaveRcsModuleService(Const.RCS_IM_MODULE);
        boolean isHaveFtModule = isHaveRcsModuleService(Const.RCS_FT_MODULE);
        boolean isHaveVsModule = false;
        boolean isHaveIsModule = false;

        if (isCanimageShare) {
            isHaveIsModule = isHaveRcsModuleService(Const.RCS_SHARE_BASE_CALL_MODULE);
        }
        if (isCanvideoShare) {
            isHaveVsModule = isHaveRcsModuleService(Const.RCS_SHARE_BASE_CALL_MODULE);
        }
        //电话状态下，FT/VS/IS能力为假
        if(CallManager.getInstance().hasCall()){
            isHaveFtModule=false;
            isHaveVsModule=false;
            isHaveIsModule=false;
        }
        // The case labels are the literal values of T2G_EDGE, T3G and THSPA_WIFI; 3G and Wi-Fi
        // share one rule set, and any other value would leave the previous flags in place.
        switch (netWorkType) {
            case 1: {
                set2GAbility(isHaveImModule, isHaveFtModule, isHaveIsModule);
                break;
            }
            case 2: {
                set3GOrWifiAbility(isHaveImModule, isHaveFtModule, isHaveVsModule, isHaveIsModule);
                break;
            }
            case 3: {
                set3GOrWifiAbility(isHaveImModule, isHaveFtModule, isHaveVsModule, isHaveIsModule);
                break;
            }

            default:
                break;
        }
    }


    /**
     * 获取当前使用能力显示方案
     * 
     */
    public static int getRcsFrameworkType() {

        // Reads the value from the shared ConfigurationManager; in this class, types 1 and 2
        // enable the capability query callbacks, the local capability mask and
        // AbilityQueryService.
        return mConfigManager.getRcsFrameworkType();
    }

    /**
     * 返回当前模块业务是否可用
     * 
     */
    public static boolean isHaveRcsModuleService(int rcsModuleType) {
        return mConfigManager.isHaveModuleService(rcsModuleType);
    }

    /**
     * Denies file transfer only when the network class is 2G, the static
     * ConfigurationManager.IM_ENABLEFILETRFOR2G flag is false and the framework type is 1; every
     * other combination, including type 2 on 2G, returns true.
     */
    public boolean isSupportFT() {
        LoggerUtil.d("OPT", TAG, "isSupportFT", "isSupportFT");
        boolean isSupport = true;
        int netWorkType = this.getNetWorkType();
        int rcsFrameworkType = getRcsFrameworkType();
        if (netWorkType == 1 && !ConfigurationManager.IM_ENABLEFILETRFOR2G
                && 1 == rcsFrameworkType) {
            isSupport = false;
        }
        return isSupport;
    }

    /**
     * A period of 0 turns throttling off. Otherwise the period is compared with the millisecond
     * gap between now and each matching phone's last RCS check, and a single recent record skips
     * the query: with a period of 5000 and a check 3000 ms ago the result is false. Records
     * without a check time never block a query.
     */
    public boolean isNeedSearchCap(String phoneNum) {
        LoggerUtil.d("OPT", TAG, "isNeedSearchCap", "String phoneNum" + phoneNum);
        long period = ConfigurationManager.getInstance().getCapDiscoveryQueryingPeriod();
        LoggerUtil.d("OPT", TAG, "isNeedSearchCap", "isNeedSearchCap period:" + period);
        if (period == 0) {
            return true;
        }
        Date current = new Date();
        long newDate = current.getTime();

        List<Phone> phoneList = ContactManager.getInstance().getPhoneListByNumber(phoneNum);
        if (phoneList.size() > 0) {
            for (Phone phone : phoneList) {
                if (null != phone && phone.getLastRCSCheckTime() != null) {
                    long oldDate = phone.getLastRCSCheckTime().getTime();
                    if (newDate - oldDate <= period) {
                        return false;
                    }
                }
            }
        }
        return true;
    }
    /**
     * With DM mode 0 the stored boolean is used. In any other mode the DM string is trimmed and
     * must be all digits and equal 1, so " 1 " and "01" give true while "yes" or an empty value
     * give false; a digit string beyond int range makes Integer.valueOf throw
     * NumberFormatException.
     */
    private static boolean isCommonPhoneNetModelWifi(){
    	 boolean useWiFi = false;
    	   LoggerUtil.d("OPT", TAG, "isCommonPhoneNetModelWifi", "isCommonPhoneNetModelWifi");
    	   if(ConfigurationManager.getInstance().getDmMode() == 0){
    		useWiFi = ConfigurationManager.getInstance().getCommonPhoneNetModelWifi();
    	}else{
    	useWiFi = false;
        String common_phone_netmodel_wifi = ConfigurationManager.getInstance().getCommon_Phone_Netmodel_Wifi();
        LoggerUtil.d("OPT", TAG, "isCommonPhoneNetModelWifi", "MtcDm.COMMON_PHONE_NETMODEL_WIFI from DM:"+common_phone_netmodel_wifi);
        if (common_phone_netmodel_wifi != null && !TextUtils.isEmpty(common_phone_netmodel_wifi.trim()) && TextUtils.isDigitsOnly(common_phone_netmodel_wifi.trim())) {
        	int commonPhoneNetModelInt = Integer.valueOf(common_phone_netmodel_wifi.trim());
            if(commonPhoneNetModelInt == 1){
            	useWiFi = true;
            }
            else
            	useWiFi = false;
        }
        else
        	useWiFi = false;
    	}
        
        return useWiFi;
    }
    /**
     * Same rule as isCommonPhoneNetModelWifi for the 3G setting, but the DM string is not trimmed,
     * so surrounding spaces fail the digit test and give false.
     */
    private static boolean isCommonPhoneNetModel3G(){
    	boolean useWiFi = false;
        LoggerUtil.d("OPT", TAG, "isCommonPhoneNetModel3G", "isCommonPhoneNetModel3G");
        if(ConfigurationManager.getInstance().getDmMode()==0){
        	useWiFi = ConfigurationManager.getInstance().getCommonPhoneNetModel3G();
        	}else{
       useWiFi = false;
        String common_phone_netmodel_wifi = ConfigurationManager.getInstance().getCommon_Phone_Netmodel_3G();
        LoggerUtil.d("OPT", TAG, "isCommonPhoneNetModel3G", "MtcDm.COMMON_PHONE_NETMODEL_3G from DM:"+common_phone_netmodel_wifi);
        if (common_phone_netmodel_wifi != null && !TextUtils.isEmpty(common_phone_netmodel_wifi) && TextUtils.isDigitsOnly(common_phone_netmodel_wifi)) {
        	int commonPhoneNetModelInt = Integer.valueOf(common_phone_netmodel_wifi);
            if(commonPhoneNetModelInt == 1){
            	useWiFi = true;
            }
            else
            	useWiFi = false;
        }
        else
        	useWiFi = false;
        }
        
      return useWiFi;
    }
    /**
     * Returns true when both settings are on. Otherwise each network must be ruled out, either by
     * its setting or by being unusable per isWiFior3GAvailable: with both settings off, Wi-Fi down
     * and mobile on EDGE the result is true, while a connected Wi-Fi link with its setting off
     * gives false. The log calls repeat every check, so each helper runs more than once per call.
     */
    private static boolean shouldHidePsByNetModule() {

    	boolean shouldHidePs = false;
    	LoggerUtil.d("OPT", TAG, "shouldHidePsByNetModule", "isCommonPhoneNetModelWifi():"
				+ isCommonPhoneNetModelWifi());
		LoggerUtil.d("OPT", TAG, "shouldHidePsByNetModule", "isCommonPhoneNetModel3G():"
				+ isCommonPhoneNetModel3G());
		LoggerUtil.d(
				"OPT",
				TAG,
				"shouldHidePsByNetModule",
				"isWiFior3GAvailable(ConnectivityManager.TYPE_WIFI)():"
						+ isWiFior3GAvailable(ConnectivityManager.TYPE_WIFI));
		LoggerUtil.d(
				"OPT",
				TAG,
				"shouldHidePsByNetModule",
				"isWiFior3GAvailable(ConnectivityManager.TYPE_MOBILE)():"
						+ isWiFior3GAvailable(ConnectivityManager.TYPE_MOBILE));
    	if(isCommonPhoneNetModelWifi() && isCommonPhoneNetModel3G()){
    		shouldHidePs = true;
    	}
    	else {
    		if(isCommonPhoneNetModelWifi() || !isWiFior3GAvailable(ConnectivityManager.TYPE_WIFI)){
    			if(isCommonPhoneNetModel3G() || !isWiFior3GAvailable(ConnectivityManager.TYPE_MOBILE))
    				shouldHidePs = true;
    		}
    	}
    	return shouldHidePs;
    }
    /**
     * 返回是否存在wifi或者3G网络
     * 
     * @param networkType wifi:ConnectivityManager.TYPE_WIFI; 3G:ConnectivityManager.TYPE_MOBILE
     */
    public static boolean isWiFior3GAvailable(int networkType) {
        LoggerUtil.d("OPT", TAG, "isWiFior3GAvailable", "int networkType" + networkType);
        // The initial true is always overwritten. A connected Wi-Fi link counts whatever its
        // subtype; any other type counts only when connected with a subtype of 3 or more, so a
        // mobile link with subtype 2 returns false. A missing ConnectivityManager or NetworkInfo
        // gives false.
        boolean ret = true;
        ConnectivityManager connect = (ConnectivityManager) com.chinamobile.cmi.jego.RCSApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect != null) {
            NetworkInfo netInfo = connect.getNetworkInfo(networkType);
            if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                int netSubtype = netInfo.getSubtype();
                LoggerUtil.d("OPT", TAG, "isWiFior3GAvailable", "isWiFior3GAvailable,netSubtype:"
                        + netSubtype);
                if (networkType == ConnectivityManager.TYPE_WIFI || netSubtype >= 3) {
                    ret = true;
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    /**
     * True when either the mobile or the Wi-Fi NetworkInfo is CONNECTED, with no speed test; other
     * transports are not looked at.
     */
    public static boolean isNetwortAvailable() {
        LoggerUtil.d("OPT", TAG, "isNetwortAvailable", "isNetwortAvailable");
        boolean ret = true;
        ConnectivityManager connect = (ConnectivityManager) com.chinamobile.cmi.jego.RCSApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect != null) {
            NetworkInfo mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED)
                    || (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED)) {
                return true;
            } else {
                return false;
            }
        } else {
            ret = false;
        }

        return ret;
    }

    /**
     * Unlike isNetwortAvailable, scans every NetworkInfo from getAllNetworkInfo and stops at the
     * first CONNECTED one, so any transport counts; a missing manager or a null array gives false.
     */
    public static boolean isNetworkAvailable() {
		boolean isAvailable = false;
		ConnectivityManager cm = (ConnectivityManager) RCSApplication
				.getInstance().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		if (cm != null) {
			
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						isAvailable = true;
						break;
					}
				}
			}
		}
		return isAvailable;
	}

    /**
     * Uses the stored application context and lifts the toast 120 pixels above the bottom edge.
     */
    public void showNoNetworkToast() {
        Toast mToast = RCSToast.makeText(context, R.string.rpg_op_server_unreachable,
                Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
        mToast.show();
    }


    /**
     * Connected Wi-Fi always means false. A connected mobile link means false only for subtypes
     * from UMTS upward; CDMA, 1xRTT and iDEN are excluded by name because their subtype codes sit
     * above UMTS, so the numeric test alone would count them as fast. No manager, no mobile info
     * or a disconnected mobile link gives true.
     */
    public static boolean isOnly2GOrNoNetAvailable() {
        LoggerUtil.d("OPT", TAG, "isOnly2GOrNoNetAvailable", "isOnly2GOrNoNetAvailable");
        boolean ret = false;
        ConnectivityManager connect = (ConnectivityManager) com.chinamobile.cmi.jego.RCSApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect != null) {
            NetworkInfo mobile = connect.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifi = connect.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null && wifi.getState() == NetworkInfo.State.CONNECTED) {
                return false;
            }
            if (mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) {
                int netSubtype = mobile.getSubtype();
                if (netSubtype >= TelephonyManager.NETWORK_TYPE_UMTS
                        && netSubtype != TelephonyManager.NETWORK_TYPE_CDMA
                        && netSubtype != TelephonyManager.NETWORK_TYPE_1xRTT
                        && netSubtype != TelephonyManager.NETWORK_TYPE_IDEN) {
                    return false;
                } else
                    return true;
            } else {
                return true;
            }
        } else {
            ret = true;
        }

        return ret;
    }


    /**
     * Follows getNetWorkType, so Wi-Fi makes this false even when the cellular link is EDGE.
     */
    public boolean isNetwork2G() {
        return T2G_EDGE == getNetWorkType();
    }

    /**
     * Branches are checked in order and the first match wins. CS voice with VoPS, or with both
     * VoIP and video, gives ALL, and VoPS without CS voice gives IPANDVIDEO. For example, CS voice
     * and video without VoIP or VoPS gives CSANDVIDEO, and all four off gives NONE.
     */
    public AvaiablePhoneType getCurrentAvaiablePhone() {
        LoggerUtil.d("OPT", TAG, "getCurrentAvaiablePhone", "getCurrentAvaiablePhone");

        boolean isVocsService = isHaveRcsModuleService(Const.RCS_VOCS_MODULE);
        boolean isVoIPService = isHaveRcsModuleService(Const.RCS_VOIP_MODULE);
        boolean isVideoOverIpService = isHaveRcsModuleService(Const.RCS_VIDEO_OVER_IP_MODULE);
        boolean isVoPsService = isHaveRcsModuleService(Const.RCS_VOPS_MODULE);
        LoggerUtil.d("OPT", TAG, "getCurrentAvaiablePhone",
                "getCurrentAvaiablePhone isVocsService:" + isVocsService + "  isVoIPService:"
                        + isVoIPService + " isVideoOverIpService:" + isVideoOverIpService
                        + " isVoPsService:" + isVoPsService);
        if (isVocsService && (isVoPsService || (isVoIPService && isVideoOverIpService))) {
            return AvaiablePhoneType.ALL;
        } else if (isVocsService && isVoIPService && !isVideoOverIpService) {
            return AvaiablePhoneType.CSANDIP;
        } else if (isVocsService && !isVoIPService && isVideoOverIpService) {
            return AvaiablePhoneType.CSANDVIDEO;
        } else if (!isVocsService && isVoIPService && isVideoOverIpService) {
            return AvaiablePhoneType.IPANDVIDEO;
        }
        else if (!isVocsService && isVoPsService) {
            return AvaiablePhoneType.IPANDVIDEO;
        } else if (isVocsService && !isVoIPService && !isVideoOverIpService) {
            return AvaiablePhoneType.VOCS;
        } else if (!isVocsService && isVoIPService && !isVideoOverIpService) {
            return AvaiablePhoneType.VoIP;
        } else if (!isVocsService && !isVoIPService && isVideoOverIpService) {
            return AvaiablePhoneType.Video;
        } else {
            return AvaiablePhoneType.NONE;
        }
    }


    /**
     * return the active connection, or null if the device is offline
     */
    public static NetworkInfo getActiveNetworkInfo() {
        LoggerUtil.d("OPT", TAG, "getActiveNetworkInfo", "getActiveNetworkInfo");
        ConnectivityManager connect = (ConnectivityManager) com.chinamobile.cmi.jego.RCSApplication
                .getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connect != null)
            return connect.getActiveNetworkInfo();
        else
            return null;
    }

    /**
     * Only a value made wholly of digits that parses to 1 enables it, so "1" and "001" give true;
     * null, "yes" or other numbers give false, and a digit string too long for int makes parseInt
     * throw NumberFormatException.
     */
    public static boolean IsImCapAlwaysOn() {
        boolean ret = false;
        String imCapAlwaysOn = ConfigurationManager.getInstance().getImCapAlwaysOn();
        LoggerUtil.d("OPT", TAG, "IsImCapAlwaysOn", "IsImCapAlwaysOn:" + imCapAlwaysOn);
        int state = 0;
        if (imCapAlwaysOn != null && imCapAlwaysOn.matches("^[0-9]+")) {
            state = Integer.parseInt(imCapAlwaysOn);
        }
        if (state == 1) {
            ret = true;
        }
        return ret;
    }

    /**
     * The configured value is only logged; the result is true for every value, including null.
     */
    public static boolean IsFtCapAlwaysOn() {
        String ftCapAlwaysOn = ConfigurationManager.getInstance().getFtCapAlwaysOn();
        LoggerUtil.d("OPT", TAG, "IsFtCapAlwaysOn", "ftCapAlwaysOn:" + ftCapAlwaysOn);
        return true;
    }

    /**
     * Same parsing as IsImCapAlwaysOn: true only for an all-digit value equal to 1.
     */
    public static boolean IsImSupportResourceList() {
        boolean ret = false;
        String imSupportResourceList = ConfigurationManager.getInstance()
                .getIm_SupportResourceList();
        LoggerUtil.d("OPT", TAG, "IsImSupportResourceList", "imSupportResourceList:"
                + imSupportResourceList);
        int state = 0;
        if (imSupportResourceList != null && imSupportResourceList.matches("^[0-9]+")) {
            state = Integer.parseInt(imSupportResourceList);
        }
        if (state == 1) {
            ret = true;
        }
        return ret;
    }

    /**
     * sync conact by delete
     * 
     * @param phone
     */
    public void syncConactByDelete(Phone phone) {
        // The log line calls phone.toString, so a null phone throws NullPointerException before
        // the loader is reached; a missing loader makes the call a no-op.
        LoggerUtil.d("OPT", TAG, "syncConactByDelete", "Phone phone" + phone.toString());
        if (mAsyncLoader != null) {
            mAsyncLoader.syncConactByDelete(phone);
        }
    }

    public void syncConactsByDelete(List<Phone> phones) {
        if (mAsyncLoader != null) {
            mAsyncLoader.syncConactsByDelete(phones);
        }
    }

    /**
     * Stores the share flags, recomputes the four capability fields through setAbility and, for
     * framework types 1 and 2 only, pushes the getMyCapacity mask to MtcCapq. The fields are read
     * through the static manager, which is this object once getInstance has run. Any exception is
     * printed and swallowed, so the caller cannot tell whether the mask was sent.
     */
    public void setLclCapT(boolean isCanImageShare, boolean isCanVideoShare) {
        try {
            this.isCanImageShare = isCanImageShare;
            this.isCanVideoShare = isCanVideoShare;
            setAbility(isCanImageShare, isCanVideoShare);
            LoggerUtil.d("OPT", TAG, "setLclCapT", "CanIM is : " + manager.getCanIM() + " CanFile is : " 
                    + manager.getCanFile() + " CanImage is : " + manager.getCanImage() 
                    + " CanVedio is : " + manager.getCanVedio());
           int rcsFrameworkType = getRcsFrameworkType();
            if (rcsFrameworkType == 1
					|| rcsFrameworkType == 2) {
                MtcCapq.mtcCapQSetLclCapT(manager.getMyCapacity(manager.getCanIM(), manager.getCanFile(), 
                		manager.getCanImage(), manager.getCanVedio()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Check if this device has a camera
     */
    private boolean checkCameraHardware() {
        // Asks the package manager of ConfigurationManager's context for FEATURE_CAMERA, so that
        // context has to be set before video share is evaluated.
        LoggerUtil.d("OPT", TAG, "checkCameraHardware", "checkCameraHardware");
        boolean ret = true;
        if (ConfigurationManager.getInstance().getContext().getPackageManager()
                .hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            LoggerUtil.d("OPT", TAG, "checkCameraHardware", "have camera hardware");
            ret = true;
        } else {
            LoggerUtil.d("OPT", TAG, "checkCameraHardware", "not have camera hardware");
            ret = false;
        }
        return ret;
    }

    public void setCapQSetCalleeUri(String number) {
        // Normalizes the number, builds a URI with URIHelper and hands it to MtcCapq; a return of
        // 0 is logged as success and anything else as failure, with nothing reported back to the
        // caller.
        LoggerUtil.d("OPT", TAG, "setCapQSetCalleeUri", "String number" + number);
        String numberStandrad = ValidateUtil.getNumberStandrad(number);
        if (MtcCapq.mtcCapQSetCalleeUri(URIHelper
                .genertateAUri(numberStandrad)) == 0) {
            LoggerUtil.d("OPT", TAG, "setCapQSetCalleeUri", "setCapQSetCalleeUri OK uri:"
                    + URIHelper.genertateAUri(numberStandrad));
        }
        else {
            LoggerUtil.d("OPT", TAG, "setCapQSetCalleeUri", "setCapQSetCalleeUri FAILED uri:"
                    + URIHelper.genertateAUri(numberStandrad));
        }
    }

    /**
     * DM配置是否允许2G网络下发送文件
     */
    public boolean isImEnablefiletrfor2G() {
        // True only when the DM value, after trimming, equals "yes" in any letter case, so " YES "
        // passes; null, empty and every other string give false.
        LoggerUtil.d("OPT", TAG, "isImEnablefiletrfor2G", "isImEnablefiletrfor2G");
        boolean ret = false;
        String im_enablefiletrfor2g = ConfigurationManager.getInstance().getIm_Enablefiletrfor2G();

        LoggerUtil.d("OPT", TAG, "isImEnablefiletrfor2G",
                "isImEnablefiletrfor2G IM_ENABLEFILETRFOR2G:" + im_enablefiletrfor2g);
        if (im_enablefiletrfor2g == null) {
            ret = false;
        } else {
            im_enablefiletrfor2g = im_enablefiletrfor2g.trim();
            if (!TextUtils.isEmpty(im_enablefiletrfor2g)) {
                if (im_enablefiletrfor2g.equalsIgnoreCase("yes")) {
                    ret = true;
                } else {
                    ret = false;
                }
            } else {
                ret = false;
            }

        }
        return ret;
    }

    /**
     * Both pause and resume only forward to AsyncLoader and do nothing when it is missing.
     */
    public void onPauseOptionOperate() {
        LoggerUtil.d("OPT", TAG, "onPauseOptionOperate",
                "Enter AbilityManager onPauseOptionOperate.");
        if (mAsyncLoader != null) {
            mAsyncLoader.onPauseOptionOperate();
        }
    }

    public void onResumeOptionOperate() {
        LoggerUtil.d("OPT", TAG, "onResumeOptionOperate",
                "Enter AbilityManager onResumeOptionOperate.");
        if (mAsyncLoader != null) {
            mAsyncLoader.onResumeOptionOperate();
        }
    }

    public boolean isCanImageShare() {
        return isCanImageShare;
    }

    public boolean isCanVideoShare() {
        return isCanVideoShare;
    }

    /**
     * Reports whether the device declares FEATURE_TELEPHONY, that is whether it has
     * circuit-switched phone support at all.
     */
    public static boolean isHasCSModule(Context context) {
        boolean ret = context.getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_TELEPHONY);
        LoggerUtil.d("OPT", TAG, "isHasCSModule", "isHasCSModule ret:" + ret);
        return (ret);
    }


    /**
     * Packs the same four flags as getMyCapacity but in reverse order, video in the highest bit
     * and IM in the lowest: IM 1, file 0, image 1 and video 1 give "1101", which is 13.
     */
    public long getLocalCapAbility() {
        LoggerUtil.d("OPT", TAG, "getLocalCapAbility", "getLocalCapAbility");
        StringBuilder sb = new StringBuilder();
        sb.append(manager.getCanVedio()).append(manager.getCanImage()).append(manager.getCanFile())
                .append(manager.getCanIM());
        return Long.parseLong(sb.toString(), 2);
    }


    /**
     * 联系人同步完成的回调会执行两次，只需要执行一次
     * 
     * @param contactSyncOK
     */
    public void startAbilityQueryService(Context context, boolean contactSyncOK) {
        LoggerUtil.d("OPT", TAG, "startAbilityQueryService", "startAbilityQueryService contactSyncOK:"
                + contactSyncOK);
        // When contactSyncOK is true, a call after the flag is already set returns at once, and
        // the first such call sets the flag and carries on; a false argument skips this check and
        // just re-evaluates the services.
        if (contactSyncOK) {
            if (ConfigurationManager.isContactSyncOK()) {
                LoggerUtil.d("OPT", TAG, "startAbilityQueryService",
                        "is the second contact synck ok information");
                return;
            } else {
                ConfigurationManager.setContactSyncOK(contactSyncOK);
            }
        }
        LoggerUtil.d("OPT", TAG, "startAbilityQueryService",
                "startAbilityQueryService ok " + ConfigurationManager.isHasLogined() + "  "
                        + ConfigurationManager.isContactSyncOK());
        // Before login nothing is started. With contacts permission the services wait until
        // contact sync has finished; without that permission they start straight away.
        if (ConfigurationManager.isHasLogined()) {
                if (ConfigurationManager.getInstance().hasContactsPermission() && !ConfigurationManager.isContactSyncOK()) {
                    return;
                }
                // BuddyService runs only while buddies are not shielded, and AbilityQueryService
                // only for framework types 1 and 2; each is stopped when its condition no longer
                // holds, so repeated calls keep both in step with the settings.
                if(!UIUtity.isShieldBubBuddy() ){
                    if (!CallUtil.isServiceRunning(context, BuddyService.class.getName())) {
                        context.startService(new Intent(context, BuddyService.class));
                    }
                } else {
                    if (CallUtil.isServiceRunning(context, BuddyService.class.getName())) {
                        context.stopService(new Intent(context, BuddyService.class));
                    }
                }

                if ((getRcsFrameworkType() == 1)
                        || (getRcsFrameworkType() == 2)) {
                    if (!CallUtil.isServiceRunning(context, AbilityQueryService.class.getName())) {
                        context.startService(new Intent(context, AbilityQueryService.class));
                    }
                }
                else {
                    if (CallUtil.isServiceRunning(context, AbilityQueryService.class.getName())) {
                        context.stopService(new Intent(context, AbilityQueryService.class));
                    }
                }
                // Buddy loading runs only when BuddyService is reported running: it resets the
                // buddy subscription and update state, sets the presence nickname from the current
                // client context when one exists, then initializes presence and loads buddies. An
                // RCSException is printed and the remaining steps are skipped.
                if (!UIUtity.isShieldBubBuddy() && CallUtil.isServiceRunning(context, BuddyService.class.getName())) {
                    try {
                        LoggerUtil.d("OPT", TAG, "startAbilityQueryService",
                                "============ load friends =========== ");
                        AutoAddBuddyManager.getInstance().setbSubsBuddyLstOK(false);
                        BuddyManager.getInstance().setUpdateBuddyStatus(0);
                        ClientContext clientContext = ClientManager.getInstance()
                                .getCurrentContext();
                        if (null != clientContext) {
                            PresenceInfo presenceInfo = clientContext.getPresenceInfo();
                            MtcPresPerm.setNickName(presenceInfo.getDisplayName());
                        }
                        PresenceManager.getInstance().initPresenceLoad();
                        BuddyManager.getInstance().load();

                    } catch (RCSException e) {
                        e.printStackTrace();
                    }
                }

        }
    }

    public void capQueryInContactDetail(List<Phone> phoneList) {
        mAsyncLoader.capQueryInContactDetail(phoneList);
    }

    public void capQueryNewContact(List<String> phoneList) {
        mAsyncLoader.capQueryNewContact(phoneList);
    }

    /**
     * Built with the caller's context rather than the stored application context, since a dialog
     * needs a window to attach to; its only button just dismisses it.
     */
    public void showNetworkUnavailableDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getResources().getString(R.string.network_unavailable))
                .setPositiveButton(context.getResources().getString(R.string.common_ok_button),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.dismiss();

                            }
                        }).show();
    }

    public void sendSipMessage(String number) {
        mAsyncLoader.sendSipMessage(number);
    }
    /**
     * True only for an all-digit DM value equal to 1, without trimming; null, empty, padded or
     * non-digit values give false.
     */
    public boolean isSupportCommonPush(){
    	boolean useWiFi = false;
        String common_support_push = ConfigurationManager.getInstance().getCommonSupportPush();
        LoggerUtil.d("OPT", TAG, "isSupportCommonPush", "MtcDm.COMMON_SUPPORTPUSH from DM:"+common_support_push);
        if (common_support_push != null && !TextUtils.isEmpty(common_support_push) && TextUtils.isDigitsOnly(common_support_push)) {
        	int commonSupportPushInt = Integer.valueOf(common_support_push);
            if(commonSupportPushInt == 1){
            	useWiFi = true;
            }
            else
            	useWiFi = false;
        }
        else
        	useWiFi = false;
        
        return useWiFi;
    }
}
