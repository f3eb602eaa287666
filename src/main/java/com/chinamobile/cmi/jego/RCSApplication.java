package com.chinamobile.cmi.jego;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.calls.NotificationMgr;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.CachedContact;
import com.chinamobile.cmi.jego.service.CallService;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.ui.activity.HomeGroupActivity;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.zenrimex.lemon.mtc.MtcCli;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The application: process-wide state shared by services and screens, and the start of the native
 * client before the first screen.
 */
public class RCSApplication extends Application {
    private static final String TAG = "RCSApplication";

    public static final boolean DEBUG = false;

    /** Action and extra of the broadcast that carries a verification code read from an SMS. */
    public static final String ref_verificationCode_action = "com.chinamobile.cmi.jego.action_verification_code";
    public static final String verificationCode = "verificationCode";

    private static final Pattern VERIFICATION_CODE = Pattern.compile("\\b\\d{4,8}\\b");

    private static RCSApplication instance;

    /** Id of the conversation open in MessageActivity, -1 when none. */
    public static long conversantionKey = -1;

    /** Uri to display name of incoming buddy requests whose dialog is already open. */
    public static Map<String, String> buddyUris = new ConcurrentHashMap<String, String>();

    /** Uris of buddy adds that this user started. */
    public static Map<String, String> addBuddyMaps = new ConcurrentHashMap<String, String>();

    /** Images shared during the current call, and the index of the one shown. */
    public static List<Uri> mShareImageUri = new ArrayList<Uri>();
    public static int mCurrentView = 0;

    /** Seconds of the running share or call, ticked by the services. */
    public static int mTimerCount = 0;

    /** The app's private log directory. */
    public static String fileDirectory;

    public static HomeGroupActivity mHomeActivty;

    private static volatile boolean inRCS = false;
    private static long currentNotifyConversationId = -1;
    private static int currentNotifyId = -1;
    private static String mVerificationCode;
    private static boolean autoSetVerificationCode = false;

    private BroadcastReceiver smsVerifyCodeReceiver;

    public RCSApplication() {
        // Set here, not in onCreate, because static initialisers of other classes call
        // getInstance() as soon as anything touches them.
        instance = this;
    }

    public static RCSApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        fileDirectory = getApplicationInfo().dataDir + File.separator + "log";
        // The configuration's setters need its context before the first screen writes to it.
        ConfigurationManager.getInstance().init(this);
        // The first touch of MtcCli loads the client and must happen on the main thread. Its
        // callbacks are installed (EventDispatcher, through ClientManager.initialize) before the
        // client is opened on the profile directory and started.
        File profiles = getDir(Const.PROFILESBASEDIR, MODE_PRIVATE);
        MtcCli.init(new File(profiles, "provisions.xml").getAbsolutePath());
        try {
            ClientManager.getInstance().initialize(profiles.getAbsolutePath());
        } catch (RCSException e) {
            LoggerUtil.e(TAG, "initialize failed", e);
        }
        MtcCli.open(profiles.getAbsolutePath());
        MtcCli.start();
        // The call log's name cache and missed-call notifications live as long as the process.
        CachedContact.init(this);
        NotificationMgr.init(this);
        // With auto-run on, the services run with the process; LogoActivity starts them when it is off.
        if (ConfigurationManager.getInstance().getEnableConfigNameAutoRun()) {
            startService(new Intent(this, CallService.class));
            RCSService.start(this);
        }
    }

    public static boolean isInRCS() {
        return inRCS;
    }

    public static void setInRCS(boolean isInRCS) {
        inRCS = isInRCS;
    }

    public static long getCurrentNotifyConversationId() {
        return currentNotifyConversationId;
    }

    public static void setCurrentNotifyConversationId(long conversationId) {
        currentNotifyConversationId = conversationId;
    }

    public static int getCurrentNotifyId() {
        return currentNotifyId;
    }

    public static void setCurrentNotifyId(int notifyId) {
        currentNotifyId = notifyId;
    }

    /**
     * Marks the 15 seconds after login in which offline messages arrive in a burst and raise only
     * one alert (see Utils.checkOfflineSmooth).
     */
    public void start15sTimer() {
        Const.imOfflineTimerRun = true;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                Const.imOfflineTimerRun = false;
            }
        }, 15000);
    }

    public static String getVerificationCode() {
        return mVerificationCode;
    }

    public void setVerificationCode(String code) {
        mVerificationCode = code;
    }

    public static boolean isAutoSetVerificationCode() {
        return autoSetVerificationCode;
    }

    public static void setAutoSetVerificationCode(boolean autoSet) {
        autoSetVerificationCode = autoSet;
    }

    /**
     * Listens for incoming SMS while a verification code is awaited. The code found in one is
     * kept and broadcast with ref_verificationCode_action.
     */
    public void registerSmsVerifyCodeReceiver() {
        if (smsVerifyCodeReceiver != null) {
            return;
        }
        smsVerifyCodeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                StringBuilder body = new StringBuilder();
                for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                    body.append(sms.getMessageBody());
                }
                Matcher matcher = VERIFICATION_CODE.matcher(body);
                if (matcher.find()) {
                    setVerificationCode(matcher.group());
                    sendBroadcast(new Intent(ref_verificationCode_action).setPackage(getPackageName())
                            .putExtra(verificationCode, matcher.group()));
                }
            }
        };
        registerReceiver(smsVerifyCodeReceiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
    }

    public void unregisterSmsVerifyCodeReceiver() {
        if (smsVerifyCodeReceiver != null) {
            unregisterReceiver(smsVerifyCodeReceiver);
            smsVerifyCodeReceiver = null;
        }
    }
}
