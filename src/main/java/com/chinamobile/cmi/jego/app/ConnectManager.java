/*
 * Keeps app-wide network status in one shared instance: an availability flag and a failure-reason
 * code that other code sets, and that showNetworkToast reads to decide whether to show the
 * server-unavailable toast. It also inspects the live connection. isWifiNet decides how
 * getLocalIpAddress finds the device address: from the Wi-Fi connection info, or by scanning
 * network interfaces in a name-priority order. isNetworkChanged compares that address with the one
 * seen on its previous call. The remaining methods query Wi-Fi and mobile state through the system
 * ConnectivityManager and WifiManager.
 */
package com.chinamobile.cmi.jego.app;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.view.Gravity;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 处理网络连接相关辅助类
 *
 */
public class ConnectManager {
    public static final String TAG = "ConnectManager";
    /***********************网络参数********************************************/


    private static final Uri apnUri = Uri.parse("content://telephony/carriers/preferapn");

    /**
     * Created when the class loads; getInstance always returns this same object, so the state
     * below is shared by every caller.
     */
    private static ConnectManager mConnectManager = new ConnectManager();

    /**
     * 记录网络连接是否可用。
     */
    private boolean networkState = true;

    /**
     * Failure-reason codes stored in failReason and read by showNetworkToast; SERVER_UNAVAILABLE
     * and NETWORK_RESUME are the two listed codes that produce no toast there.
     */
    public static final int NO_TOAST = -1;
    public static final int NO_NETWORK = 0;
    public static final int SERVER_UNAVAILABLE = 1;
    public static final int NETWORK_RESUME = 2;
    public static final int SERVER_CONNECTING = 3;
    public static final int SERVER_DISCONNECTED = 4;
    public static final int SERVER_FORCE_LOGOUT = 5;
    public static final int DM_START_FAILED = 6;

    /**
     * 记录网络连接没有建立成功的原因。
     */
    private int failReason = NO_TOAST;

    /**
     * 记录上一次IP地址。
     */
    private String historyIpAddr = "";

    private ConnectManager() {
    }

    public static ConnectManager getInstance() {
        return mConnectManager;
    }

    /**
     * 检查网络是否可用
     *
     * @return 返回网络是否可用的状态
     */
    public boolean isNetAvailable() {
        // Returns only the last value given to setNetworkState or resetNetworkState, starting as
        // true; it does not query the system.
        return networkState;
    }

    /**
     * 检查网络状态并给用户toast提示。
     */
    public void showNetworkToast() {
        // Every listed reason shows the same server_unavailable message, centred horizontally and
        // 120 pixels up from the bottom. SERVER_UNAVAILABLE (1), NETWORK_RESUME (2) and any code
        // outside -1 to 6 reach default and show nothing.
        int toastReason = getFailReason();
        // The application object serves as context, so this can be called without an activity.
        Context context = RCSApplication.getInstance();
        switch (toastReason) {
            case NO_TOAST:
            case NO_NETWORK:
            case SERVER_CONNECTING:
            case SERVER_DISCONNECTED:
            case SERVER_FORCE_LOGOUT:
            case DM_START_FAILED:
                Toast toast = RCSToast.makeText(context, R.string.server_unavailable, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 120);
                toast.show();
                break;
            default:
                break;
        }
    }

    /**
     * 刷新网络状态的值
     *
     * @param state 刷新值
     */
    public void setNetworkState(boolean state) {
        networkState = state;
    }

    public int getFailReason() {
        return failReason;
    }

    public void setFailReason(int failReason) {
        this.failReason = failReason;
    }

    /**
     * 重置网络状态参数。
     */
    public void resetNetworkState() {
        // Returns both fields to their starting values, so a later showNetworkToast uses NO_TOAST
        // until setFailReason is called again.
        networkState = true;
        failReason = NO_TOAST;
    }

    /**
     * 判断网络IP是否变化。
     *
     * @return 判断结果
     */
    public boolean isNetworkChanged() {
        boolean isNetworkChanged;
        String ipAddr = getLocalIpAddress();
        // A null address counts as different from a non-null stored value. Since historyIpAddr
        // starts as "", the first call with any address returns true; two null results in a row
        // give false on the second.
        if (ipAddr == null ? historyIpAddr != null : !ipAddr.equals(historyIpAddr)) {
            isNetworkChanged = true;
        } else {
            isNetworkChanged = false;
        }
        LoggerUtil.d("REG", TAG, "isNetworkChanged()",
                "[isNetworkChanged:" + isNetworkChanged + ",historyIpAddr:" + historyIpAddr + ",ipAddr:" + ipAddr + "]");
        // The new address is stored even when unchanged or null, so each call compares only
        // against the call just before it.
        historyIpAddr = ipAddr;
        return isNetworkChanged;
    }

    /**
     * 获取本地IP地址。
     */
    public String getLocalIpAddress() {
        // On Wi-Fi the address comes from WifiInfo. Otherwise the IPv4 addresses of each up
        // interface are collected, and one is chosen by interface name; the result is null if
        // nothing fits.
        String ip = null;
        //1.判断是否为wifi网络
        if (!isWifiNet()) {
            // nameList keeps every IPv4 hit in discovery order, so an interface with two addresses
            // appears twice; networkMap keeps the last IPv4 address seen for each interface name.
            List<String> nameList = new ArrayList<String>();//存储可以使用的接口的名称
            Map<String, String> networkMap = new HashMap<String, String>();

            try {
                for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                    LoggerUtil.d(TAG, "getLocalIpAddress networkInterface.getName() == " + ni.getName());
                    // 2.先判断是否是可用网路
                    boolean isUp = false;
                    // isUp is read by reflection on the runtime class. If the method is missing or
                    // the call fails, isUp stays false and the interface is skipped.
                    Class localClass = ni.getClass();
                    Method mathodIsUp;
                    try {
                        mathodIsUp = localClass.getDeclaredMethod("isUp");
                        try {
                            isUp = (Boolean) mathodIsUp.invoke(ni);
                            LoggerUtil.d(TAG, "mathod isUp return:" + isUp);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (SecurityException e1) {
                        e1.printStackTrace();
                    } catch (NoSuchMethodException e1) {
                        e1.printStackTrace();
                    }

                    LoggerUtil.d(TAG, "isUp  == " + isUp);

                    if (isUp) {
                        Map<String, String> networkStatus = new HashMap<String, String>(); //用来存储需要的接口名称和ip
                        for (InetAddress ia : Collections.list(ni.getInetAddresses())) {
                            boolean isLoopbackAddress = ia.isLoopbackAddress();
                            LoggerUtil.d(TAG, "isLoopbackAddress  == " + isLoopbackAddress);
                            // Only IPv4 addresses are recorded, and IPv6 ones are ignored; a
                            // loopback address is stored under its interface name just like any
                            // other.
                            if (isLoopbackAddress && ia instanceof Inet4Address) {
                                String loopbackIp = ia.getHostAddress().toString();// 本地ip
                                networkStatus.put("networkName", ni.getName());
                                networkStatus.put("ip", loopbackIp);
                                nameList.add(ni.getName());
                                networkMap.put(ni.getName(), loopbackIp);
                                LoggerUtil.d(TAG, "loopbackIp  == " + loopbackIp);
                            } else if (!isLoopbackAddress && ia instanceof Inet4Address) {
                                ip = ia.getHostAddress().toString();
                                networkStatus.put("networkName", ni.getName());
                                networkStatus.put("ip", ip);
                                nameList.add(ni.getName());
                                networkMap.put(ni.getName(), ip);
                                LoggerUtil.d(TAG, "getLocalIpAddress  == " + ip);
                            }//计入list
                        }
                    }
                }
            } catch (SocketException e) {
            }

            //3.如果获取到3g或2g情况下对应的接口名称使用已经知道的名称获取其ip
            for (int i = 0; i < NAMES_3G_AND_2G.length; i++) {
                // Prefixes are tried in array order, so a name containing "ccmni" wins over one
                // containing "eth" even if found later. For example, nameList [wlan0, eth0,
                // ccmni0] returns the address of ccmni0.
                String UpName = NAMES_3G_AND_2G[i];
                int lenght = nameList.size();
                for (int m = 0; m < lenght; m++) {
                    String name = nameList.get(m);
                    if (name.contains(UpName)) {
                        LoggerUtil.d(TAG, "return 1upName  == " + name);
                        ip = networkMap.get(name);
                        return ip;
                    }
                }
            }

            //4.如果3g或2g没有获取到，这里再找一遍
            ip = null;
            // Returns the first collected name that is not "lo" (ignoring case) and has no "usb"
            // in it. A usb name only records its address, so with [lo, usb0] the address of usb0
            // is returned below.
            for (int i = 0; i < nameList.size(); i++) {
                //利用Android设备下个接口名称规律不同进行筛选
                String name = nameList.get(i);
                if (!name.equalsIgnoreCase(loopbackIp)) {
                    if (!name.contains(usbNetWork)) {// 不是本地usb
                        LoggerUtil.d(TAG, "return 2upName  == " + name);
                        ip = networkMap.get(name);
                        return ip;
                    } else {// 是本地usb
                        ip = networkMap.get(name);
                    }
                }
            }
            if (ip != null) {
                LoggerUtil.d(TAG, "return usbIp  == " + ip);
                return ip;
            }
            //5.只获取到接口名称为lo的情况下，返回其ip（127.0.0.1）
            LoggerUtil.d(TAG, "return loopbackIp  == ");
            // Reached only when nothing but "lo", or nothing at all, was collected; the lookup
            // gives null when there is no "lo" entry.
            ip = networkMap.get(loopbackIp);
            return ip;

        } else {
            WifiManager wifiManager = (WifiManager) RCSApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // getIpAddress packs the IPv4 address into an int, which Formatter.formatIpAddress
            // turns into dotted text.
            int ipAddress = wifiInfo.getIpAddress();
            LoggerUtil.e("", "wifiManager  == " + Formatter.formatIpAddress(ipAddress));
            ip = Formatter.formatIpAddress(ipAddress);

        }
        return ip;
    }

    /**
     * Names used by getLocalIpAddress. usbNetWork is matched as a substring. loopbackIp is
     * compared as a whole name, ignoring case in step 4 and as the exact map key in step 5.
     * NAMES_3G_AND_2G entries are matched as substrings in priority order.
     */
    private final String usbNetWork = "usb";
    private final String loopbackIp = "lo";
    private final String[] NAMES_3G_AND_2G = {"ccmni", "cc2mni", "eth", "ppp"};


    /**
     * 判断是否是wifi网络
     */
    public boolean isWifiNet() {
        // With no active network this returns false, so getLocalIpAddress takes the
        // interface-scanning path.
        NetworkInfo networkInfo = AbilityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        }

        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {// 是wifi
            return true;
        }
        return false;
    }

    /**
     * 获取WIFI SSID。
     */
    public String getWifiSSID() {
        String SSID;
        WifiManager mWifiManager = (WifiManager) RCSApplication.getInstance().getSystemService(Context.WIFI_SERVICE);
        WifiInfo mWifiInfo = mWifiManager.getConnectionInfo();
        SSID = mWifiInfo.getSSID();
        // A null SSID becomes an empty string, so callers need no null check.
        if (SSID == null) {
            SSID = "";
        }
        return SSID;
    }

    /**
     * 获取APN，当前系统不开放此接口，只返回提示信息。
     */
    public String getAPN() {
        LoggerUtil.d("REG", TAG, "getAPN()", "[getAPN access]");
        // Always returns this fixed message; no APN lookup is done.
        return "getAPN access,4.2 OS not public this API";
    }

    /**
     * 检测WIFI是否连接上
     *
     * @return 连接上返回TRUE，未连接上返回FALSE
     */
    public boolean isWiFiConnected() {
        ConnectivityManager cm = (ConnectivityManager) RCSApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // CONNECTING counts as connected here, so this can be true before the link carries
        // traffic.
        if (networkInfo != null && (networkInfo.getState() == NetworkInfo.State.CONNECTED || networkInfo.getState() == NetworkInfo.State.CONNECTING)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 检测3G/2G是否连接上
     *
     * @return 如果3G/2G上，并且wifi没有连接返回TRUE，否则无网络或者网络状态为WIFI,返回FALSE
     */
    public boolean is3GOr2GConnected() {
        ConnectivityManager cm = (ConnectivityManager) RCSApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo gprsInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // True only when mobile is connected or connecting and isWiFiConnected is false; when both
        // are up, this returns false.
        if (gprsInfo != null && (gprsInfo.getState() == NetworkInfo.State.CONNECTED || gprsInfo.getState() == NetworkInfo.State.CONNECTING) && !isWiFiConnected()) {
            return true;
        } else {
            return false;
        }
    }
}
