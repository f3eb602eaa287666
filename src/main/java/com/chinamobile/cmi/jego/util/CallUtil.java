/*
 * Static helpers that decide how an outgoing call is placed and then launch it, either through the
 * system dialer as a circuit-switched call or through CallActivity as an in-app voice or video
 * call. cMICall builds a chooser dialog whose rows carry a call type, and a pick goes to
 * voIPOfCmi. That method runs a fixed sequence of blocking checks, then either shows a traffic-fee
 * prompt on mobile data or calls startCmiCallActivity. Regular calls pass through voCSCall, which
 * shows a confirmation until its remembered flag is set, and then csCall fires ACTION_CALL. The
 * shared static state is the ITelephony handle that initCall caches for showCallScreen and
 * endCall, plus the single keyguard lock passed between disableKeyguard and reenableKeyguard.
 */
package com.chinamobile.cmi.jego.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.AnalysisManager;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.ConnectManager;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.calls.conference.Conference;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.ui.activity.CallActivity;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.ui.widget.WrappingSlidingDrawer;
import com.chinamobile.cmi.jego.voice.VoiceMailManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CallUtil
{

    private static final String TAG = "CallUtil";

    /**
     * Positions of the two items in the R.array.cs_ip_call_type list shown by voiceMailCall,
     * matched against the index the dialog passes to onClick.
     */
    private static final int CALL_ITEM_CSANDIP_IP = 0;
    private static final int CALL_ITEM_CSANDIP_CS = 1;

    /**
     * Values stored in the AITEM_TYPE column of the cursor that cMICall builds. They are call
     * types, not list positions: callItemClickListener reads them back from the clicked row, so a
     * row's place in the list does not matter.
     */
    private static final int CMI_CALL_ITEM_FREE_CALL = 1;
    private static final int CMI_CALL_ITEM_PAY_CALL = 2;
    private static final int CMI_CALL_ITEM_VIDEO_CALL = 3;
    
    /**
     * Handled by callItemClickListener as a regular-call choice that clears the edit field and
     * goes through voCSCall.
     */
    private static final int CMI_CALL_ITEM_REGULAR_CALL_ONLY = 4;

    /**
     * Cached binder proxy to the phone service, filled lazily by initCall and read by
     * showCallScreen and endCall; it stays null while the reflective lookup fails, so each later
     * initCall retries.
     */
    private static ITelephony telephony;

    /**
     * 通用拨打联系人详情
     * 
     * @return
     */
    private static boolean callByType(String teleNumber, Context context, int type, boolean needNuify)
    {
        // Only logs the number and type, then reports success; context and needNuify are not read
        // here, so both public callByType overloads below return true without dialing.
        LoggerUtil.d("CALL", TAG, "callByType", "[teleNumber:" + teleNumber + "type: " + type + "]");
        return true;
    }

    /**
     * The one keyguard lock this class holds; disableKeyguard replaces it and reenableKeyguard
     * releases it, so at most one lock is outstanding at a time.
     */
    private static KeyguardManager.KeyguardLock keyguardLock = null;

    
    public static boolean callByTypeWithoutUnify(String teleNumber, Context context, int callType)
    {
        // Delegates with needNuify false, exactly as the three-argument callByType overload does.
        return callByType(teleNumber, context, callType, false);
    }
    
    public static boolean callByType(String teleNumber, Context context, int callType)
    {
        return callByType(teleNumber, context, callType, false);
    }

    /**
     * 通用拨打联系人
     * 
     * @param teleNumber
     * @param context
     */
    public static boolean call(String teleNumber, Context context)
    {
        // Asks for number standardisation (needNuify true) and passes no dial-pad field to clear.
        return call(teleNumber, context, true, null);
    }

    public static boolean startCMICall(String teleNumber, Context context, EditText mEditTelNum, String contactName)
    {

        // needNuify is false here, so callItemClickListener later hands the number to voIPOfCmi
        // unstandardised.
        return cMICall(teleNumber, context, false, mEditTelNum, contactName);
    }

    /**
     * 通用拨打电话号码详情
     * 
     * @param teleNumber 通话号码
     * @param needNuify 是否需要三大运营商标准化
     * @param context 调用接口的activity
     */
    public static boolean call(String teleNumber, Context context, boolean needNuify, EditText mEditTelNum)
    {
        // Logs and returns true; this overload reads none of its other arguments.
        LoggerUtil.d("CALL", TAG, "call()", "[teleNumber:" + teleNumber + ",needNuify:" + needNuify + "]");
        
        return true;
    }

    public static boolean isAirMode(Context context)
    {
        // When the WiFi service is missing, state stays WIFI_STATE_DISABLED, so only the airplane
        // setting decides the result.
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        int state = WifiManager.WIFI_STATE_DISABLED;
        if (wifiManager != null)
            state = wifiManager.getWifiState();
        // Airplane mode is reported only when WiFi is not enabled and the airplane setting reads
        // "1"; with WiFi turned on during flight mode this returns false, so IP calls are still
        // allowed.
        if (state != WifiManager.WIFI_STATE_ENABLED
                && Settings.System.getString(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON).equals("1"))
        {
            Toast.makeText(context, context.getString(R.string.airplane_mode), Toast.LENGTH_SHORT).show();
            return true;
        }
        else
        {
            return false;
        }
    }

    private static void sendTermCallBroadcast(Long callSessionId, Context context)
    {
        // With a null session id nothing is sent, which is how the voCSCall overload without a
        // session skips ending the in-app call.
        if (callSessionId != null)
        {
            Intent intent = new Intent();
            // Receivers of this action get the session id under "term_call_session_id" and are
            // expected to end that in-app call before the regular call starts.
            intent.setAction("com.chinamobile.cmi.jego.action_term_call");
            intent.putExtra("term_call_session_id", callSessionId);
            context.sendBroadcast(intent);
        }
    }

    private static void showRegularCallDialog(final String teleNumber, final Context context,
            final Long sessionId)
    {
        // Climbs from a child activity to its top-most parent so the dialog attaches to the outer
        // window; non-Activity contexts fall back to the context itself.
        Context dialogContext = null;
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            dialogContext = activity;
            while (activity.getParent() != null)
            {
                activity = activity.getParent();
                dialogContext = activity;
            }
        }

        RCSAlertDialog.Builder builder = new RCSAlertDialog.Builder(dialogContext == null ? context
                : dialogContext);
        builder.setPositiveButtonBg(R.drawable.d_dialog_button_positive);
        builder.setNegativeButtonBg(R.drawable.d_dialog_button_negative);
        // The layout is shared with the traffic-fee prompt in traficFeeCheck; only the prompt text
        // and the buttons differ.
        View layout = LayoutInflater.from(context).inflate(R.layout.voip_trafic_fee_prompt_dialog,
                null);
        TextView promptText = (TextView) layout.findViewById(R.id.prompt_text);
        // ToDBC turns full-width characters in the resource text into their half-width forms
        // before display.
        promptText.setText(CallUtil.ToDBC(context.getResources().getString(
                R.string.regular_call_toast)));
        builder.setView(layout);
        // When this box is ticked and the user confirms, the regular-call prompt flag is stored,
        // and voCSCall skips this dialog from then on.
        final CheckBox remberCheck = (CheckBox) layout.findViewById(R.id.cb_rember_prompt);

        // The positive button is wired to cancel and the negative button to confirm, so the roles
        // are swapped against their labels' usual sides.
        builder.setPositiveButton(R.string.comm_cancel,
                new android.content.DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }

                });

        builder.setNegativeButton(R.string.im_OK, new DialogInterface.OnClickListener()
        {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (remberCheck != null && remberCheck.isChecked())
                {
                    // Storing true means "do not prompt again": voCSCall treats a true
                    // getRegularCallPrompt as permission to dial directly.
                    ConfigurationManager.getInstance().setRegularCallPrompt(true);
                }
                // The in-app session is ended first so the regular call does not overlap it;
                // sessionId may be null, in which case no broadcast goes out.
                sendTermCallBroadcast(sessionId, context);
                csCall(teleNumber, context);

            }
        });

        builder.create().show();
    }

    /**
     * Converts full-width characters to half-width. Code 12288 (ideographic space) becomes 32, and
     * any char from 65281 to 65374 is shifted down by 65248 into 33..126; for example 65313
     * becomes 65. Every other char is left as is, and a null input throws on toCharArray.
     */
    public static String ToDBC(String input)
    {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++)
        {
            if (c[i] == 12288)
            {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
    }

    /**
     * 发起一个voLTE CS call
     * 
     * @param teleNumber
     * @param context 调用接口的activity
     */
    public static void voCSCall(String teleNumber, Context context, long sessionId)
    {
        // Unlike the overload without a session, this one always passes a boxed session id, so the
        // terminate broadcast is always sent before dialing.
        LoggerUtil.d("CALL", TAG, "voCSCall", "[Standardized before Number=" + teleNumber + "sessionId="+sessionId + "]");
        boolean isShowPrompt = ConfigurationManager.getInstance().getRegularCallPrompt();
        // A false flag means the user has not chosen to skip the prompt, so the confirmation
        // dialog decides whether the call goes ahead.
        if (!isShowPrompt)
        {
            showRegularCallDialog(teleNumber, context, sessionId);
        }
        else
        {
            sendTermCallBroadcast(sessionId, context);
            csCall(teleNumber, context);
        }

    }
    /**
     * 发起一个voLTE CS call
     * 
     * @param teleNumber
     * @param context 调用接口的activity
     */
    public static void voCSCall(String teleNumber, Context context)
    {
        // Same flow as the session overload, but with no session to end, so no terminate broadcast
        // is sent on either path.
        LoggerUtil.d("CALL", TAG, "voCSCall", "[Standardized before Number=" + teleNumber + "]");
        boolean isShowPrompt = ConfigurationManager.getInstance().getRegularCallPrompt();
        if (!isShowPrompt)
        {
            showRegularCallDialog(teleNumber, context,null);
        }
        else
        {
            csCall(teleNumber, context);
        }

    }

    public static void csCall(String teleNumber, Context context)
    {
        LoggerUtil.d("CALL", TAG, "csCall", "[Standardized before Number=" + teleNumber + "]");
        // The number is standardised before it is recorded and dialed, so the stored "latest
        // callout" number matches what is actually dialed.
        teleNumber = ValidateUtil.getNumberStandard(teleNumber);

        // Recorded before the dialer launches so the CS call can later be matched to this number.
        CallManager.getInstance().setLastestCalloutNumber(teleNumber);

        Uri callUri = null;
        // Global phone numbers are parsed directly; any other input goes through Uri.fromParts,
        // which encodes the number as the scheme-specific part, so characters such as * or # stay
        // part of the number and are not read as URI syntax.
        if (PhoneNumberUtils.isGlobalPhoneNumber(teleNumber))
        {
            callUri = Uri.parse("tel://" + teleNumber);

        }
        else
        {
            callUri = Uri.fromParts("tel", teleNumber, "#");
        }

        if (callUri != null)
        {
            LoggerUtil.d("CALL", TAG, "voCSCall", "[regular call uri=" + callUri + "]");
            // ACTION_CALL dials without showing the dialer and needs the CALL_PHONE permission;
            // startActivity is called on the given context as is.
            Intent intent = new Intent(Intent.ACTION_CALL, callUri);
            context.startActivity(intent);
        }

    }

    /**
     * 发起普通通话
     * 
     * @param teleNumber 被叫号码
     * @param context 当前调用此接口的上下文,一般是Activity
     */
    public static void csCallForSetting(String teleNumber, Context context)
    {
        // Routes through voCSCall without a session id, so the regular-call prompt still applies
        // but no in-app call is ended.
        voCSCall(teleNumber, context);
    }

    public static void psCallForSetting(String teleNumber, Context context)
    {
        // Starts an outgoing in-app call (isIncomeCall false) directly, skipping every check made
        // in voIPOfCmi.
        startCallActivity(context, teleNumber, false);
    }

    /**
     * CMI拨打IP通话
     * <p/>
     * 此接口根据条件如下：
     * <ul>
     * <li>IP通话是否可用,并弹浮出窗</li>
     * <li>当前是否有CS通话,并弹出提示</li>
     * </ul>
     * 
     * @param teleNumber 通话号码
     * @param needNuify 是否需要三大运营商标准化
     * @param context 调用接口的activity
     */
    public static void voIPOfCmi(String teleNumber, Context context, EditText mEditTelNum,
            boolean needNuify, boolean isPayCall, boolean isVideoCall, String contactName)
    {

        LoggerUtil.d("CALL", TAG, "voIPOfCmi()", "[teleNumber:" + teleNumber + ",needNuify:" + needNuify + ",isPayCall:" + isPayCall + ",isVideoCall:" + isVideoCall + ",contactName:" + contactName + "]");

        // Standardisation happens before every check, so the number recorded and dialed below is
        // the standardised one.
        if (needNuify)
        {
            teleNumber = ValidateUtil.getNumberStandard(teleNumber);
        }

        // 如果正在CS进行通话则提示用户
        if (isCSInCalling(context))
        {
            LoggerUtil.d("CALL", TAG, "voIPOfCmi()", "[isCSInCalling true]");
            Toast.makeText(context, context.getString(R.string.cs_incalling), Toast.LENGTH_LONG).show();
            return;
        }
        
        if (CallStateManager.getInstance().hasVideoCall())
        {
            Toast.makeText(context, context.getString(R.string.call_toast_status_call_voip_limited), Toast.LENGTH_LONG).show();
            LoggerUtil.d("CALL", TAG, "voIPOfCmi()", "[hasVideoCall true]");
            return;
        }
        
        Call activeCall = CallStateManager.getInstance().getFirstActiveFgCall();
        // A conference is detected either through the state manager flag or because the first
        // foreground call is itself a Conference.
        if (CallStateManager.getInstance().hasActiveConference() || (activeCall != null && activeCall instanceof Conference))
        {
            Toast.makeText(context, context.getString(R.string.conf_Calling), Toast.LENGTH_LONG).show();
            LoggerUtil.d("CALL", TAG, "voIPOfCmi()", "[hasActiveConference true]");
            return;
        }

        if (!ConnectManager.getInstance().isNetAvailable())
        {
            ConnectManager.getInstance().showNetworkToast();
            LoggerUtil.d("CALL", TAG, "voIPOfCmi()", "[isNetAvailable false]");
            return;
        }

        // A pay call is refused only when the user is neither roaming nor has the cross-domain
        // call service; either condition alone lets it proceed.
        if(isPayCall){
            boolean isRoaming = ConfigurationManager.getInstance().checkRoaming(RCSApplication.getInstance());
            boolean hasCrossDomainCall = AbilityManager.isHaveRcsModuleService(Const.RCS_CROSS_DOMAIN_CALL);
            if(!isRoaming && !hasCrossDomainCall){ 
                Toast toast = RCSToast.makeText(context, R.string.dm_voip_limit, Toast.LENGTH_LONG);
                // Shown 120 pixels above the bottom edge, the same placement that
                // videoRestrictTost uses.
                toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
                toast.show();
                return;
            }
        }
        

        // Mobile data is checked before WiFi. If neither is connected, no branch runs and the
        // method returns silently after passing every earlier check.
        if (ConnectManager.getInstance().is3GOr2GConnected())
        {
            // A false profile flag means the user has not asked to skip the fee warning, so
            // traficFeeCheck shows it and dials only on confirmation.
            if (!ClientManager.getInstance().getProfileManager().getCurrentProfile().getConfigVoIPTraficFeePrompt())
            {
                traficFeeCheck(teleNumber, context, mEditTelNum, isPayCall, isVideoCall, contactName);
            }
            else
            {
                // When the warning is skipped, the dial still needs canDial; if that fails,
                // nothing happens and no toast is shown.
                if (CallStateManager.getInstance().canDial())
                {
                    CallManager.getInstance().setLastestCalloutNumber(teleNumber);
                    if (mEditTelNum != null)
                    {
                        // The dial-pad field is reset to the country code, not cleared, so it is
                        // ready for the next number.
                        mEditTelNum.setText(ConfigurationManager.getInstance().getCountryCode());
                    }

                    startCmiCallActivity(context, teleNumber, isPayCall, isVideoCall, contactName);
                }

            }
        }
        else if (ConnectManager.getInstance().isWiFiConnected())
        {
            // On WiFi the call goes straight to startCmiCallActivity, without the canDial check or
            // fee prompt used on mobile data.
            CallManager.getInstance().setLastestCalloutNumber(teleNumber);
            if (mEditTelNum != null)
            {
                mEditTelNum.setText(ConfigurationManager.getInstance().getCountryCode());
            }
            startCmiCallActivity(context, teleNumber, isPayCall, isVideoCall, contactName);
        }

    }


    /**
     * Voip 对端不是好友,toast
     *
     * @param context 当前调用此接口的上下文,一般是Activity
     */
    public static void voipNoBuddyToast(Context context)
    {
        Toast.makeText(context, R.string.voip_no_buddy, Toast.LENGTH_SHORT).show();
    }

    /**
     * Voip 当前好友不在线,toast
     *
     * @param context 当前调用此接口的上下文,一般是Activity
     */
    public static void voipBuddyNotOnlineToast(Context context)
    {
        Toast.makeText(context, R.string.voip_buddy_not_online, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 开始VOIP 去电Activity
     *
     * @param context 当前调用此接口的上下文,一般是Activity
     * @param teleNumber 被叫号码
     * @param isIncomeCall 是否来电
     */
    public static void startCallActivity(Context context, String teleNumber, Boolean isIncomeCall)
    {
        LoggerUtil.d("CALL", TAG, "startCallActivity()", "[teleNumber:" + teleNumber + ",System time:" + System.currentTimeMillis() + "]");
        // The intent carries the explicit CallActivity target and flags from createInCallIntent;
        // only the action and extras are added here.
        Intent intent = createInCallIntent();
        // CallActivity reads this action together with CALL_NUM and INCOME_CALL, so the same
        // action also serves incoming calls when isIncomeCall is true.
        intent.setAction("com.cienet.voip.action.call.outgoing");
        intent.putExtra("CALL_NUM", teleNumber);
        intent.putExtra("INCOME_CALL", isIncomeCall);// 是否来电
        context.startActivity(intent);
    }

    /**
     * 开始CMI IP通话去电Activity
     * 
     * @param context 当前调用此接口的上下文,一般是Activity
     * @param teleNumber 被叫号码
     * @param isPayCall
     * @param isVideoCall
     */
    public static void startCmiCallActivity(Context context, String teleNumber, boolean isPayCall, Boolean isVideoCall,
            String contactName)
    {
        LoggerUtil.d("CALL", TAG, "startCallActivity()","[teleNumber:"+teleNumber+",System time:" + System.currentTimeMillis() + "]");
        // createInCallIntent sets IS_VIDEO_CALL from the current foreground call; a new video call
        // overrides it to true below, while a voice call keeps that value.
        Intent intent = createInCallIntent();
        intent.setAction("com.cienet.voip.action.call.outgoing");
        intent.putExtra("CALL_NUM", teleNumber);
        intent.putExtra("INCOME_CALL", false);// 是否来电
        intent.putExtra("CALL_PAY_OR_FREE", isPayCall);// 是否付费(cmi)
        intent.putExtra("OUTGOING_CONTACT_NAME", contactName);// 联系人名称
        // isVideoCall is a Boolean, so passing null here would throw on unboxing.
        if (isVideoCall)
        {
            // The number is recorded before the foreground-call check, so it is stored even when
            // the video call is refused.
            CallManager.getInstance().setLastestCalloutNumber(teleNumber);
        	if (CallStateManager.getInstance().hasActiveFgCall())
            {
                Toast.makeText(context, R.string.call_toast_status_call_video_limited, Toast.LENGTH_LONG).show();
                return;
            }
            
            intent.putExtra("IS_VIDEO_CALL", isVideoCall);// 是否视频电话
        }
        
        // The activity is launched only when mediatCall approves. When it refuses, the method ends
        // silently, and the number recorded earlier by callers stays set.
        if (CallStateManager.getInstance().mediatCall())
        {
            // The system audio settings are saved before CallActivity starts, so they are captured
            // before the call changes them.
            CallManager.getInstance().saveSysAudioManagerConfig(context);            
            context.startActivity(intent);
        }
    }

    /**
     * 创建去电Intent
     *
     */
    public static Intent createInCallIntent()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        // NEW_TASK allows launching from a non-Activity context such as a service or receiver.
        // REORDER_TO_FRONT brings an existing CallActivity forward instead of stacking a new one,
        // and EXCLUDE_FROM_RECENTS keeps the call screen out of the recent-apps list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        boolean isVideoCall = false;
        // Reflects the first active foreground call, so reopening the call screen during a video
        // call keeps the video layout; with no active call the extra is false.
        if (CallStateManager.getInstance().hasActiveFgCall()){
            isVideoCall = CallStateManager.getInstance().getFirstActiveFgCall().getmType() == Call.CallType.VIDEO;
        }
        intent.putExtra("IS_VIDEO_CALL", isVideoCall);// 是否视频电话
        // The class is set by package and name, so the intent always resolves to this app's
        // CallActivity whatever action is set later.
        intent.setClassName("com.chinamobile.cmi.jego", CallActivity.class.getName());
        return intent;
    }
    /**
     * 创建去电Intent ,当前activity就是callActivity就发送空的intent
     *
     */
    public static Intent createNotifyInCallIntent()
    {
        Intent intent ;
        // When a call exists and CallActivity is already in front, an empty intent is returned, so
        // whoever fires it does not relaunch or reorder the call screen.
        if (CallManager.getInstance().hasCall() && UIUtity.getCurrentActivityName().contains("CallActivity"))
        {
            intent = new Intent();
        }
        else
        {
            intent = createInCallIntent();
        }
        return intent;
    }

    public static ITelephony initCall()
    {
        // The lookup runs only while the cache is empty. A failed lookup leaves it null, so the
        // next call tries again.
        if (telephony == null)
        {
            /*
             * 步骤1：先获取ServiceManager Class
             */
            Class<?> serviceManager = null;
            Method method_getService = null;
            try
            {
                serviceManager = Class.forName("android.os.ServiceManager");

                /*
                 * 步骤2：获取ServiceManager的getService方法
                 */
                method_getService = serviceManager.getMethod("getService", String.class);
            }
            catch (SecurityException e)
            {
                e.printStackTrace();
            }
            catch (NoSuchMethodException e)
            {
                e.printStackTrace();
            }
            catch (ClassNotFoundException e)
            {
                e.printStackTrace();
            }
            IBinder iBinder = null;
            try
            {
                /*
                 * 步骤3：调用getService获取远程的phone服务
                 */
                iBinder = (IBinder) method_getService.invoke(null, Context.TELEPHONY_SERVICE);

            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
            catch (IllegalAccessException e)
            {
                e.printStackTrace();
            }
            catch (InvocationTargetException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException e)
            {
                e.printStackTrace();
            }
            /*
             * 步骤4：拿到ITelephony的对象
             */
            telephony = ITelephony.Stub.asInterface(iBinder);
        }
        return telephony;
    }

    /**
     * Calls an ITelephony method that later API levels dropped (showCallScreen, endCall) by
     * reflection. Returns its result, or false where the method is missing.
     */
    public static boolean invokeTelephony(ITelephony telephony, String name) throws RemoteException
    {
        try
        {
            if (telephony == null)
            {
                return false;
            }
            // Only a Boolean TRUE result counts as true; a void method such as endCall returns
            // null, which is reported as false.
            return Boolean.TRUE.equals(telephony.getClass().getMethod(name).invoke(telephony));
        }
        catch (InvocationTargetException e)
        {
            // A RemoteException thrown by the target is unwrapped and rethrown, so callers handle
            // it as if they had called the method directly; any other failure becomes false.
            if (e.getCause() instanceof RemoteException)
            {
                throw (RemoteException) e.getCause();
            }
            return false;
        }
        catch (NoSuchMethodException | IllegalAccessException e)
        {
            return false;
        }
    }

    /**
     * 显示通话界面
     */
    public static void showCallScreen()
    {
        // initCall fills the static telephony field, which is passed on next; the result of the
        // invocation is not checked.
        initCall();
        try
        {
            invokeTelephony(telephony, "showCallScreen");

        }
        catch (RemoteException e1)
        {
            e1.printStackTrace();
            LoggerUtil.e("CALL", TAG, "showCallScreen()", "[e1.getMessage():" + e1.getMessage() + "]");
        }
    }
    
    /**
     * 挂断电话
     */
    public static void endCall()
    {
        // As in showCallScreen, the field cached by initCall is used, and a false result (a
        // missing method or no binder) is ignored.
        initCall();
        try
        {
            /*
             * 步骤5：挂断电话
             */
            invokeTelephony(telephony, "endCall");

        }
        catch (RemoteException e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * 判断CS是否在通话中
     * 
     * @param context
     * @return
     */
    public static boolean isCSInCalling(Context context)
    {
        TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Both ringing and off-hook count as busy; only CALL_STATE_IDLE returns false.
        return teleMgr.getCallState() == TelephonyManager.CALL_STATE_IDLE ? false : true;
    }

    /**
     * 判断电话服务是否正在运行
     * 
     * @param context
     * @return
     */
    public static boolean isCallServiceRunning(Context context)
    {
        ActivityManager manager = (ActivityManager) context.getSystemService(
                Context.ACTIVITY_SERVICE);
        boolean isCallServiceRunning = false;
        // Compares class names as exact strings against every running service that
        // getRunningServices returns, stopping at the first match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
        {
            if ("com.chinamobile.cmi.jego.service.CallService".equals(service.service
                    .getClassName()))
            {
                isCallServiceRunning = true;
                break;
            }
        }
        return isCallServiceRunning;
    }

    public static boolean isRCSServiceRunning(Context context)
    {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices)
        {
            // Matches on RCSService.CALLSERVICE_CLASS_NAME rather than the literal used in
            // isCallServiceRunning; both methods return true only on an exact class-name match.
            if (RCSService.CALLSERVICE_CLASS_NAME.equals(runningServiceInfo.service.getClassName()))
            {
                LoggerUtil.d("CALL", TAG, "isRCSServiceRunning()", "[" + RCSService.CALLSERVICE_CLASS_NAME + "is running]");
                return true;
            }
        }
        return false;
    }

    public static boolean isServiceRunning(Context context, String serviceClassName)
    {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningServices = activityManager
                .getRunningServices(Integer.MAX_VALUE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : runningServices)
        {
            // serviceClassName must be a fully qualified class name; a null argument throws as
            // soon as there is any running service to compare.
            if (serviceClassName.equals(runningServiceInfo.service.getClassName()))
            {
                LoggerUtil.d("CALL", TAG, "isServiceRunning()", "[" + serviceClassName + "is running]");
                return true;
            }
        }
        return false;
    }

    /**
     * 发起一个视频通话
     * 
     * @param teleNumber 号码
     * @param context 当前调用此接口的上下文,一般是Activity
     * @param needNuify 是否需要三大运营商标准化
     */
    public static void startVideoCall(Context context, String teleNumber, boolean needNuify)
    {
        // The raw input is kept before standardisation. The "latest callout" number stored below
        // is therefore the unstandardised one, while the intent carries the standardised number.
        String calloutNum = teleNumber;

        if (!ConnectManager.getInstance().isNetAvailable())
        {
            ConnectManager.getInstance().showNetworkToast();
            return;
        }
        // Network availability and 2G are checked before the number is standardised, so a refused
        // call costs no lookup work.
        if (AbilityManager.getInstance(context).isNetwork2G())
        {
            Toast.makeText(context, R.string.net_work_2g_video, Toast.LENGTH_LONG).show();
            return;
        }
        
        if (needNuify)
        {
            teleNumber = ValidateUtil.getNumberStandard(teleNumber);
        }

        // 如果正在CS进行通话则提示用户
        if (isCSInCalling(context))
        {
            Toast.makeText(context, context.getString(R.string.cs_incalling), Toast.LENGTH_LONG).show();
            return;
        }
        
        // Any active foreground call, voice or video, blocks a new video call.
        if (CallStateManager.getInstance().hasActiveFgCall())
        {
            Toast.makeText(context, R.string.call_toast_status_call_video_limited, Toast.LENGTH_LONG).show();
            return;
        }

        CallManager.getInstance().setLastestCalloutNumber(calloutNum);
        LoggerUtil.d("CALL", TAG, "startVideoCall()", "[System time:" + System.currentTimeMillis() + "]");
        Intent intent = CallUtil.createInCallIntent();
        intent.setAction("com.cienet.voip.action.call.outgoing");
        intent.putExtra("CALL_NUM", teleNumber);
        intent.putExtra("INCOME_CALL", false);// 是否来电

        // Overrides the IS_VIDEO_CALL value that createInCallIntent derived from the current call.
        // Unlike startCmiCallActivity, this path launches without consulting mediatCall.
        intent.putExtra("IS_VIDEO_CALL", true);// 是否视频电话

        context.startActivity(intent);
    }

    /**
     * 将号码或URI标准化为SIP URI
     * <li>号码带@ 则表示带域名，直接拼上"sip:"<br>
     * <li>号码不带@且是纯数字或带特殊字符，则拼上域名及";user=phone"<br>
     * <li>号码不带@且含字母，则拼上域名<br>
     * 
     * @param uri 要标准化的号码或URI
     * @param isFreeCall 是否免费通话
     * @return String
     */
    public static String standardiseUri(String uri, boolean isFreeCall)
    {
        // The realm is read from configuration on every call, so a domain change applies to the
        // next normalisation.
        String realm = ConfigurationManager.getInstance().getServerDomainName();
        if (RCSApplication.DEBUG)
            LoggerUtil.d("CALL", TAG, "standardiseUri()", "[The realm is :" + realm + "]");
        // This prefix is inserted after "sip:" below, when the result is neither already prefixed
        // with it nor a + or 00 number at the realm.
        String displayNumber = NumberNormalizerAndMatching.nationaal;

        // Accepts an optional "sip:", then "+" or "00", digits, one or more "@", the realm, and an
        // optional ";user=phone"; the realm text is inserted into the regex as is.
        String REGEX_URI = "(sip:)?(\\+|00)\\d+@+" + realm + "(;user=phone)?";

        String uriString = "";
        // An input already containing "sip:" is taken as is; the "@" branches below overwrite it
        // only when it has no "@".
        if (!(TextUtils.isEmpty(uri)) && uri.contains("sip:"))
        {
            uriString = uri;
        }
        // An input with "@" gets "sip:" prepended here only when it does not already contain
        // "sip:". Otherwise the value set above is kept.
        if (!(TextUtils.isEmpty(uri)) && uri.contains("@") && !uri.contains("sip:"))
        {
            uriString = "sip:" + uri;
        }
        // 不含@的合法号码
        else if ((!(TextUtils.isEmpty(uri)) && !uri.contains("@")) && !(StringUtil.contiansA_Z(uri))
                && StringUtil.isNormalNumber(uri))
        {
            uriString = "sip:" + uri + "@" + realm + ";user=phone";
        }
        else if ((!(TextUtils.isEmpty(uri)) && !uri.contains("@")) && !(StringUtil.contiansA_Z(uri))
                && StringUtil.hasSpecialCharc(uri))
        {
            uriString = "sip:" + uri + "@" + realm + ";user=phone";
        }
        // 不含@的不合法号码
        else if ((!(TextUtils.isEmpty(uri)) && !uri.contains("@")) && (StringUtil.contiansA_Z(uri)))
        {
            uriString = "sip:" + uri + "@" + realm;
        }

        // 用于免费取消 user=phone
        if (isFreeCall)
        {
            uriString = uriString.replace(";user=phone", "");
        }
        // add 国家码
        if ((!uriString.matches(REGEX_URI)) && !uriString.startsWith("sip:" + displayNumber))
        {
            uriString = uriString.replace("sip:", "sip:" + displayNumber);
        }
        return uriString;
    }

    /**
     * 免费固定条码
     *
     * @param uri 要标准化的URI
     */
    public static String freeCallofCMI(String uri)
    {
        // Free calls are normalised without ";user=phone".
        return standardiseUri(uri, true);
    }

    /**
     * 收费固定条码
     *
     * @param uri 要标准化的URI
     */
    public static String PayCallofCMI(String uri)
    {
        // Pay calls keep ";user=phone" on numeric inputs.
        return standardiseUri(uri, false);
    }
    
    /**
     * 设置免提开关
     * @param context 上下文
     * @param state true打开
     */
    public static void setSpeakerphoneState(Context context, boolean state){
        // The application context is used to fetch the audio service, so the service is not tied
        // to the calling activity.
        AudioManager audioManager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        LoggerUtil.d("CALL", TAG, "setSpeakerphoneState()", "[access state:"+state+"]");
        // Audio state and call volume are logged before and after the change, so each switch
        // leaves a before/after pair in the log.
        printAudioManagerInfo(audioManager);
        CallManager.getInstance().printCallVolume();
        audioManager.setSpeakerphoneOn(state);
        
        // 部分机型不切换音频模式
        if(!Build.MODEL.equalsIgnoreCase("Lenovo K900") && !Build.MODEL.equalsIgnoreCase("MI 3")){
            // Speaker on selects MODE_NORMAL and speaker off selects MODE_IN_COMMUNICATION; the
            // mapping is the reverse of what the names might suggest.
            audioManager.setMode(state ? AudioManager.MODE_NORMAL : AudioManager.MODE_IN_COMMUNICATION);
            LoggerUtil.d("CALL", TAG, "setSpeakerphoneState()", "audioManager.getMode():"+audioManager.getMode());
        }
        
        
        // The first active foreground call records the new state, so its own speaker flag matches
        // the audio manager.
        if(CallStateManager.getInstance().hasActiveFgCall()){
        	Call fgCall = CallStateManager.getInstance().getFirstActiveFgCall();
        	fgCall.setSpeakerIsOn(state);
        }
        printAudioManagerInfo(audioManager);
        LoggerUtil.d("CALL", TAG, "setSpeakerphoneState()", "[out++]");
    }

    /**
     * 打印当前音频状态
     * 
     * @param audioManager
     */
    public static void printAudioManagerInfo(AudioManager audioManager)
    {
        // Reads only state and does not change it; a null audioManager throws on the first getter.
        int mode = audioManager.getMode();
        int ringerMode = audioManager.getRingerMode();
        boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        boolean isBluetoothA2dpOn = audioManager.isBluetoothA2dpOn();
        boolean isMicrophoneMute = audioManager.isMicrophoneMute();
        LoggerUtil.d("CALL", TAG, "printAudioManagerInfo()", "[mode:" + mode + " ringerMode: " + ringerMode + " isSpeakerphoneOn: " + isSpeakerphoneOn + " isBluetoothA2dpOn: " + isBluetoothA2dpOn
                + " isMicrophoneMute: " + isMicrophoneMute + " ]");
    }


    /**
     * 转移语音信箱
     * 
     * @param teleNumber
     * @param context
     * @param mEditTelNum
     * @return
     */
    public static boolean voiceMailCall(final String teleNumber, final Context context, boolean needNuify,
            final EditText mEditTelNum)
    {

        // Returns true as soon as the dialog is shown, before the user chooses anything.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.call_out_type);
        builder.setIcon(R.drawable.btn_record_all);
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which)
            {
                // The voice-mail count is reset on any item click, before the chosen item is
                // handled.
                VoiceMailManager.getInstance().handleResetCount();
                switch (which)
                {
                    // The IP item only clears the dial-pad field and places no call; only the CS
                    // item goes on to voCSCall.
                    case CALL_ITEM_CSANDIP_IP:
                        if (mEditTelNum != null)
                        {
                            mEditTelNum.setText("");
                        }
                        break;
                    case CALL_ITEM_CSANDIP_CS:
                        if (mEditTelNum != null)
                        {
                            mEditTelNum.setText("");
                        }
                        CallUtil.voCSCall(teleNumber, context);
                        break;
                    default:
                        break;

                }
            }
        };
        builder.setItems(R.array.cs_ip_call_type, listener);
        builder.create().show();

        return true;
    }

    /**
     * 关闭键盘锁
     * 
     * @param context
     */
    public static void disableKeyguard(Context context)
    {
        KeyguardManager keyguardManager = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // A lock is taken only while the keyguard restricts input; on an unlocked screen nothing
        // changes and any earlier lock stays held.
        if (keyguardManager != null && keyguardManager.inKeyguardRestrictedInputMode())
        {
            // Any earlier lock is re-enabled before a new one is taken, so repeated calls never
            // leave an older lock disabling the keyguard.
            if (keyguardLock != null)
            {
                keyguardLock.reenableKeyguard();
                keyguardLock = null;
            }
            keyguardLock = keyguardManager.newKeyguardLock("CallUtil");
            if (keyguardLock != null)
                keyguardLock.disableKeyguard();
        }
    }

    /**
     * 重开键盘锁
     * 
     * @param context
     */
    public static void reenableKeyguard(Context context)
    {
        // Safe to call repeatedly: after the first release the field is null and later calls do
        // nothing.
        if (keyguardLock != null)
        {
            keyguardLock.reenableKeyguard();
            keyguardLock = null;
        }
    }

    public static boolean cMICall(String teleNumber, Context context, boolean needNuify,
            EditText mEditTelNum, String contactName)
    {
        LoggerUtil.d("CALL", TAG, "cMICall()", "[teleNumber:" + teleNumber + ",needNuify:" + needNuify + "]");

        Context dialogContext = null;
        // Same parent-chain walk as showRegularCallDialog, so the chooser attaches to the outer
        // activity.
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            dialogContext = activity;
            while (activity.getParent() != null)
            {
                activity = activity.getParent();
                dialogContext = activity;
            }
        }

        // Without a network, no dialog is shown and false is returned; every other path returns
        // true once the dialog is up.
        if (!ConnectManager.getInstance().isNetAvailable())
        {
            ConnectManager.getInstance().showNetworkToast();
            return false;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext == null ? context
                : dialogContext);
        builder.setTitle(R.string.call_out_type);

        final int ITEM_FREE = CMI_CALL_ITEM_FREE_CALL;
        final int ITEM_PAY = CMI_CALL_ITEM_PAY_CALL;
        final int ITEM_VIDEO = CMI_CALL_ITEM_VIDEO_CALL;

        boolean hasPayCall = AbilityManager
                .isHaveRcsModuleService(Const.RCS_CROSS_DOMAIN_CALL);
        boolean hasFreeCall = AbilityManager
                .isHaveRcsModuleService(Const.RCS_IN_DOMAIN_CALL);
        boolean hasVideoCall = AbilityManager
                .isHaveRcsModuleService(Const.RCS_VIDEO_OVER_IP_MODULE);
        // The callee's registration and the roaming state are read once here, before the dialog is
        // built, and decide which rows are added.
        boolean isRegister = isRegistered(teleNumber);
        boolean isRoaming = ConfigurationManager.getInstance().checkRoaming(context);

        LoggerUtil.d("CALL", TAG, "cMICall()", "[teleNumber= " + teleNumber
                + ",isHasLogined= " + isHasLogined() + ",isNetAvailable= "
                + ConnectManager.getInstance().isNetAvailable() + ",isRegistered= " + isRegister
                + ",isWifiOnly= " + isWifiOnly() + ",hasPayCall= " + hasPayCall
                + ",hasVideoCall= " + hasVideoCall + ",hasFreeCall= " + hasFreeCall
                + ",isRoaming= " + isRoaming + "]");

        // The _id column is required by the cursor adapter that AlertDialog.setCursor uses.
        // AITEM_TYPE holds the CMI_CALL_ITEM value and AITEM the label shown in the list.
        String[] mCols = new String[] { BaseColumns._ID, "AITEM_TYPE", "AITEM" };
        MatrixCursor cc = new MatrixCursor(mCols);

        // 已登录Jego
        if (isHasLogined() && ConnectManager.getInstance().isNetAvailable())
        {
            // 对方已注册并使用jego
            if (isRegister)
            {
                ArrayList<Object> aitemArray = new ArrayList<Object>(2);
                aitemArray.add(R.string.money_cost_call);
                aitemArray.add(ITEM_PAY);
                aitemArray.add(context.getString(R.string.money_cost_call));
                cc.addRow(aitemArray);
                // A roaming user is offered free and video calls even without those services.
                if (hasFreeCall || isRoaming)
                {
                    ArrayList<Object> aitemFreeArray = new ArrayList<Object>(2);
                    aitemFreeArray.add(R.string.free_call);
                    aitemFreeArray.add(ITEM_FREE);
                    aitemFreeArray.add(context.getString(R.string.free_call));
                    cc.addRow(aitemFreeArray);
                }
                if (hasVideoCall || isRoaming)
                {
                    ArrayList<Object> aitemVideoArray = new ArrayList<Object>(2);
                    aitemVideoArray.add(R.string.video_call);
                    aitemVideoArray.add(ITEM_VIDEO);
                    aitemVideoArray.add(context.getString(R.string.video_call));
                    cc.addRow(aitemVideoArray);
                }
            }
            else
            {
                ArrayList<Object> aitemArray = new ArrayList<Object>(2);
                aitemArray.add(R.string.money_cost_call);
                aitemArray.add(ITEM_PAY);
                aitemArray.add(context.getString(R.string.money_cost_call));
                cc.addRow(aitemArray);
            }

            // A placeholder Phone carrying only the number is used when no contact or stranger
            // record matches, so the capability query always covers the dialed number.
            List<Phone> phones = new ArrayList<Phone>();
            Phone  phone = ContactManager.getInstance().getPhoneByNumIncStranger(teleNumber);
            if (phone == null)
            {
                phone = new Phone();
                phone.setNumber(teleNumber);
            }
            phones.add(phone);
            // 更新用户能力
            AbilityManager.getInstance(context).capQueryInContactDetail(phones);
        }
        else if (!isHasLogined() || !ConnectManager.getInstance().isNetAvailable())
        {
            // 显示付费通话
            ArrayList<Object> aitemArray = new ArrayList<Object>(2);
            aitemArray.add(R.string.money_cost_call);
            aitemArray.add(ITEM_PAY);
            aitemArray.add(context.getString(R.string.money_cost_call));
            cc.addRow(aitemArray);
        }

        // The listener must be attached before create, because the builder copies its settings
        // into the dialog at that point.
        callItemClickListener(builder, teleNumber, context, needNuify, mEditTelNum, contactName, cc);
        builder.create().show();

        return true;

    }

    private static boolean isWifiOnly()
    {
    	return ConfigurationManager.getInstance().getEnableConfigWifiOnly();
    }

    private static boolean isHasLogined()
    {
        return ConfigurationManager.isHasLogined();
    }

    private static boolean isStranger(String number)
    {
        ContactInfo mCurrContact = ContactManager.getInstance()
                .getOlderVersionContactInfoByNumber(number);
        // True when no contact record, in its older-version form, is found for the number.
        return mCurrContact == null ? true : false;
    }

    private static boolean isRegistered(String teleNumber)
    {
        // Standardised first so the lookup key matches the form stored for contacts and strangers.
        teleNumber = ValidateUtil.getNumberStandard(teleNumber);
        Phone phone = ContactManager.getInstance().getPhoneByNumIncStranger(
                teleNumber);
        if (phone == null)
        {
            return false;
        }
        // Registered means the stored phone is flagged as an RCS friend; unknown numbers count as
        // not registered.
        return phone.getIsRcseFriend();
    }

    private static void callItemClickListener(AlertDialog.Builder builder, final String teleNumber, final Context context,
            final boolean needNuify, final EditText mEditTelNum, final String contactName, final MatrixCursor cc)
    {
        LoggerUtil.d("CALL", TAG, "CMI call", "[free and pay call]");

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
               
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // which is the clicked list position, so the cursor moves to that row and reads
                // its AITEM_TYPE value. For example, with rows pay, free, video, clicking position
                // 1 yields type 1, a free call.
                cc.moveToPosition(which);
                int type = cc.getInt(1); 
                LoggerUtil.d("CALL", TAG, "callItemClickListener()", "[onClick "+type+" ]");
                switch (type)
                {

                    case CallUtil.CMI_CALL_ITEM_FREE_CALL:
                        AnalysisManager.getInstance().sendAnalysisEvent("dialpad",
                                "btn_dialpad_jegocall");
                        // The dial-pad field passed on is null, so voIPOfCmi does not reset any
                        // field for these chooser calls.
                        CallUtil.voIPOfCmi(teleNumber, context, null, needNuify, false, false, contactName);
                        break;
                    case CallUtil.CMI_CALL_ITEM_PAY_CALL:
                        AnalysisManager.getInstance().sendAnalysisEvent("dialpad",
                                "btn_dialpad_paidcall");
                        CallUtil.voIPOfCmi(teleNumber, context, null, needNuify, true, false, contactName);
                        break;
                    case CallUtil.CMI_CALL_ITEM_VIDEO_CALL:
                        AnalysisManager.getInstance().sendAnalysisEvent("dialpad",
                                "btn_dialpad_videocall");
                        // A video call needs both a capable CPU (isPhysicalOK) and a connection
                        // faster than GPRS/EDGE (isNot2G); failing either shows the same
                        // restriction toast.
                        if (!CallUtil.isPhysicalOK())
                        {
                            videoRestrictTost(context);
                            break;
                        }
                        if (!CallUtil.isNot2G())
                        {
                            videoRestrictTost(context);
                            break;
                        }
                        CallUtil.voIPOfCmi(teleNumber, context, null, needNuify, false, true, contactName);
                        break;
                    case CallUtil.CMI_CALL_ITEM_REGULAR_CALL_ONLY:
                        AnalysisManager.getInstance().sendAnalysisEvent("dialpad",
                                "btn_dialpad_regularcall");
                        if (mEditTelNum != null)
                        {
                            mEditTelNum.setText("");
                        }
                        CallUtil.voCSCall(teleNumber, context);
                        break;
                }

            }
        };
        // The AITEM column, which is column 2, supplies the visible label of each row.
        builder.setCursor(cc, listener, cc.getColumnName(2));
    }

    private static void traficFeeCheck(final String teleNumber, final Context context,
            final EditText mEditTelNum, final boolean payOrFree, final boolean isVideoCall,
            final String contactName)
    {

        LoggerUtil.d("CALL", TAG, "traficFeeCheck()", "[teleNumber:" + teleNumber + ",payOrFree:"+payOrFree+",isVideoCall:"+isVideoCall+"]");
        Context dialogContext = null;
        // Same parent-chain walk as showRegularCallDialog, so the fee prompt attaches to the outer
        // activity.
        if (context instanceof Activity)
        {
            Activity activity = (Activity) context;
            dialogContext = activity;
            while (activity.getParent() != null)
            {
                activity = activity.getParent();
                dialogContext = activity;
            }
        }
        RCSAlertDialog.Builder builder = new RCSAlertDialog.Builder(dialogContext == null ? context
                : dialogContext);
        builder.setPositiveButtonBg(R.drawable.d_dialog_button_positive);
        builder.setNegativeButtonBg(R.drawable.d_dialog_button_negative);
        View layout = LayoutInflater.from(context).inflate(R.layout.voip_trafic_fee_prompt_dialog,
                null);
        TextView promptText = (TextView) layout.findViewById(R.id.prompt_text);
        promptText.setText(CallUtil.ToDBC(context.getResources().getString(
                R.string.using_3G_traffic_fees_toast)));
        builder.setView(layout);
        final CheckBox remberCheck = (CheckBox) layout.findViewById(R.id.cb_rember_prompt);

        builder.setPositiveButton(R.string.comm_cancel,
                new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }

                });

        // As in showRegularCallDialog, the negative button carries the go-ahead action and the
        // positive button cancels.
        builder.setNegativeButton(R.string.cmi_call_prompt_goon, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if (remberCheck != null && remberCheck.isChecked())
                {
                    // Saving true in the current profile makes voIPOfCmi skip this prompt on later
                    // mobile-data calls for that profile.
                    ClientManager.getInstance().getProfileManager().getCurrentProfile()
                            .setConfigVoIPTraficFeePrompt(true);
                }
                if (mEditTelNum != null)
                {
                    mEditTelNum.setText("");
                }
                // canDial is checked only after the user confirms, so the call state can change
                // while the dialog is open.
                if (CallStateManager.getInstance().canDial())
                {
                    CallManager.getInstance().setLastestCalloutNumber(teleNumber);
                    startCmiCallActivity(context, teleNumber, payOrFree, isVideoCall, contactName);
                }
            }
        });
        builder.create().show();
    }

    public static void editBeforeCall(String teleNumber, EditText mEditTelNum,
            WrappingSlidingDrawer mDrawer)
    {
        // Puts the number in the field for editing instead of dialing, and opens the drawer only
        // when it is closed, so a second call does not animate again.
        mEditTelNum.setText(teleNumber);
        mEditTelNum.requestFocus();
        if (!mDrawer.isOpened())
        {
            mDrawer.animateOpen();
        }
    }
    
    public static boolean isNot2G()
    {
        ConnectivityManager connect = (ConnectivityManager) RCSApplication.getInstance().getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // No active network counts as 2G (false), so a video call is refused when offline.
        NetworkInfo resultNetInfo = connect.getActiveNetworkInfo();
        if (resultNetInfo != null)
        {
            if (resultNetInfo.getType() == ConnectivityManager.TYPE_MOBILE)
            {
                switch (resultNetInfo.getSubtype())
                {
                    // Only GPRS and EDGE subtypes return false; every other mobile subtype, and
                    // any non-mobile network such as WiFi, returns true.
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                        return false;
                }
            }
            return true;
        }
        return false;
    }

    public static boolean isPhysicalOK(){
        // The maximum frequency file holds kHz, so dividing by 1000 gives MHz. For example,
        // 1500000 gives 1500, which passes the 900 threshold.
        String kCpuInfoCurFreqFilePath = "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq";
        //工频频率条件->ARM处理器条件
        int occur = 900;
        int frequency = 6;
        FileReader infoReader = null;
        BufferedReader bufReader = null;
        try {
            infoReader = new FileReader(kCpuInfoCurFreqFilePath);
            bufReader = new BufferedReader(infoReader);
            // A missing file, an empty first line or non-numeric content throws and lands in the
            // catch, which returns false.
            int maxFreq = Integer.parseInt(bufReader.readLine().trim());
            bufReader.close();
            infoReader = new FileReader("/proc/cpuinfo");
            bufReader = new BufferedReader(infoReader);
            String line = "";
            int index = -1;
            // Stops at the first /proc/cpuinfo line containing "ARM". If none does, line ends as
            // null and substring throws, which also returns false.
            while ((line = bufReader.readLine()) != null) {
                index = line.indexOf("ARM");
                if (index != -1) {
                    break;
                } 
            }
            // Takes the single character four places after the start of "ARM". For example, in
            // "ARMv7 Processor" it is '7', which passes because it is above 6; a non-digit there
            // makes valueOf throw and return false.
            line = line.substring(index+4, index+5);
            
            // Frequency is tested before the architecture digit, so a slow CPU fails even when the
            // digit would pass.
            if (maxFreq/1000 < occur) {
                LoggerUtil.d("CALL", TAG, "isPhysicalOK()", "return fasle;");
                return false;
            }
            int arm = Integer.valueOf(line);
            if (arm <= frequency) {
                LoggerUtil.d("CALL", TAG, "isPhysicalOK()", "return fasle;");
                return false;
            }
            
        } catch (Exception e) {
            e.printStackTrace();
            LoggerUtil.d("CALL", TAG, "isPhysicalOK()", "return fasle;");
            return false;
        }finally{
            // Only the readers opened last are closed here, and closing bufReader again after
            // infoReader is harmless.
            if (infoReader != null) {
                try {
                    infoReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufReader != null) {
                try {
                    bufReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        
        return true;
    }

    public static void videoRestrictTost(Context context)
    {
        Toast toast = RCSToast.makeText(context, R.string.call_video_not_support_noti, Toast.LENGTH_LONG);
        // Same bottom placement, 120 pixels up, as the pay-call limit toast in voIPOfCmi.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 120);
        toast.show();
    }

}
