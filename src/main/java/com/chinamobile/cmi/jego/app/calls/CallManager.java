/*
 * Connects the native MtcCall, MtcMedia and MtcRing call layer to the app through a lazily created
 * singleton. The singleton registers with EventDispatcher and accepts event codes strictly between
 * MTC_CALL_CB_MIN and MTC_CALL_CB_MAX. Each accepted code goes to a proxy CallEventListener built
 * from the listeners added through addEventListener; a few codes become broadcasts instead.
 * Control calls such as dial, answer, hold, mute, DTMF and video start or move go straight to
 * MtcCall and log their result. The class also lays out video windows from the display size, rings
 * and vibrates for incoming calls, saves and restores two AudioManager snapshots, and toggles
 * speaker, mute and Bluetooth SCO routing. It writes call logs and display names from the Call and
 * Conference records in CallStateManager, so those records must still be registered when these
 * methods run.
 */
package com.chinamobile.cmi.jego.app.calls;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.calls.conference.Conference;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.event.EventCodeConstants;
import com.chinamobile.cmi.jego.app.event.EventDispatcher;
import com.chinamobile.cmi.jego.app.event.RCSEvent;
import com.chinamobile.cmi.jego.app.event.RCSEventListener;
import com.chinamobile.cmi.jego.bean.contact.CallLogBean;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.Logger;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.PhoneUtils;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.chinamobile.cmi.jego.util.ValidateUtil;
import com.zenrimex.lemon.mtc.MtcCall;
import com.zenrimex.lemon.mtc.MtcCallCfg;
import com.zenrimex.lemon.mtc.MtcMedia;
import com.zenrimex.lemon.mtc.MtcRing;

import java.util.Arrays;
import java.util.Date;

/**
 * Implements RCSEventListener, so EventDispatcher can first ask accept whether a code belongs here
 * and then deliver it to onEvent.
 */
public class CallManager implements RCSEventListener {

    /**
     * Built once in the constructor from mListenerProxy. Every onEvent branch calls through it, so
     * the branches never loop over listeners and never null-check this field.
     */
    private CallEventListener mCallEventListener;

    /**
     * Holds the listeners that addEventListener and removeEventListener change. The proxy in
     * mCallEventListener is created from this container, so later additions are reached through
     * that same proxy object.
     */
    private final ListenerProxy<CallEventListener> mListenerProxy = new ListenerProxy<CallEventListener>(
            CallEventListener.class);

    private static final String TAG = "CallManager";

    /**
     * The MTC_CALL_CB_ERROR code that onEvent turns into a broadcast carrying SESS_ID instead of
     * passing it to onCallError. Listeners therefore never see this code through onCallError.
     */
    private static final int ERRORNETDISCONNECTION = 12;

    /**
     * The single instance. It is only assigned inside the synchronized getInstance, so at most one
     * instance, and one EventDispatcher registration, ever exists.
     */
    private static CallManager mCallManager = null;

    /**
     * Last number dialled out. setLastestCalloutNumber never stores an anonymous number, so an
     * anonymous dial leaves the previous value in place.
     */
    private String lastestCalloutNumber;

    /**
     * Ring player for incoming calls. It is non-null only between startRing and stopRing;
     * startRing stops and releases any earlier player before creating a new one, so two never play
     * at once.
     */
    private MediaPlayer mMediaPlayerRing;

    private Vibrator mVibrator;

    /**
     * Non-null while a vibrate loop has been started. startRing starts a new thread only when this
     * is null, and stopRing nulls it after clearing mContinueVibrating.
     */
    private VibratorThread mVibratorThread;

    /**
     * Volatile because stopRing writes it on the caller's thread while VibratorThread reads it in
     * its loop. Without volatile the loop might never observe false and would keep vibrating.
     */
    private volatile boolean mContinueVibrating;

    /**
     * Plain snapshot of five AudioManager settings. Two instances are kept: one for the system
     * state and one for the app's own call state.
     */
    class AudioInfo {
        int mode = 0;

        int ringerMode = 0;

        boolean isSpeakerphoneOn = false;

        boolean isBluetoothA2dpOn = false;

        boolean isMicrophoneMute = false;

        @Override
        public String toString() {
            return "AudioInfo [mode=" + mode + ", ringerMode=" + ringerMode + ", isSpeakerphoneOn="
                    + isSpeakerphoneOn + ", isBluetoothA2dpOn=" + isBluetoothA2dpOn
                    + ", isMicrophoneMute=" + isMicrophoneMute + "]";
        }

    }

    /**
     * Snapshot written by saveRCSAudoManagerConfig and read back by restoreRCSAudioManagerConfig.
     * It stays null until the first save, and restore silently does nothing in that case.
     */
    private AudioInfo rcsAudioInfo;

    /**
     * Snapshot written by saveSysAudioManagerConfig and read by restoreSysAudioManagerConfig. Like
     * rcsAudioInfo it is created lazily and reused on each later save.
     */
    private AudioInfo sysAudioInfo;

    /**
     * <br>
     * Function: vibrates repeatedly while the ring is on
     */
    private class VibratorThread extends Thread {
        @Override
        public void run() {
            // Each pass starts a 1000 ms vibration, which does not block, and then sleeps 2000 ms,
            // giving roughly one second on and one second off. After stopRing clears the flag the
            // loop ends within one sleep, and mVibrator.cancel in stopRing cuts the current pulse
            // at once.
            while (mContinueVibrating) {
                mVibrator.vibrate(1000);
                SystemClock.sleep(2000);
            }
        }
    }

    private CallManager() {

        // The proxy must exist before registration below, because onEvent dereferences it as soon
        // as the dispatcher delivers a first event.
        mCallEventListener = mListenerProxy.createProxyListener();

        // ConfigurationManager must already hold a context when the singleton is first created,
        // because getSystemService is called on it here without a check.
        mVibrator = (Vibrator) ConfigurationManager.getInstance().getContext()
                .getSystemService(Context.VIBRATOR_SERVICE);

        // Registration happens only here, so no call events reach this class until getInstance has
        // been called once.
        EventDispatcher.getInstance().registerEventDispatcher(this);
        LoggerUtil.d("CALL", TAG, "CallManager()", "[registerEventDispatcher secceed]");
    }

    /**
     * Synchronized so that two threads racing on first use cannot build two instances. Two
     * instances would each register with EventDispatcher, and every event would then be handled
     * twice.
     */
    public static synchronized CallManager getInstance() {
        if (mCallManager == null) {
            mCallManager = new CallManager();
        }
        return mCallManager;
    }

    /**
     * Callback for the pending hold request, set through setHoldCallActionCb. In onEvent it is
     * notified after the listener proxy on HOLD_OK or HOLD_FAILED. A new setter call replaces the
     * old callback and may set it to null.
     */
    private IHoldUnHoldMediator.HoldCallActionCb holdCallActionCb;

    /**
     * Counterpart of holdCallActionCb for unhold results. It is notified only on UNHOLD_OK and
     * UNHOLD_FAILED, after the listener proxy.
     */
    private IHoldUnHoldMediator.UnHoldCallActionCb unHoldCallActionCb;

    @Override
    public void onEvent(RCSEvent event) {
        // Index 0 of the event parameters is always cast to a Long session id. ALERTED, TERMED,
        // ERROR, RTP_EVENT and NETQTY also read a second entry at index 1. A parameter of any
        // other type throws ClassCastException, and unknown codes fall to default and are ignored.
        switch (event.getEventCode()) {
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_INCOMING:
            // incoming
            mCallEventListener.onCallIncoming((Long) event.getParameters()[0]);
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[Call incoming callback,dwSessId:" + event.getParameters()[0] + "]");
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_OUTGOING:
            // outgoing
            mCallEventListener.onCallOutgoing((Long) event.getParameters()[0]);
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[Call outgoing callback,dwSessId:" + event.getParameters()[0] + "]");
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_ALERTED:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[Call alerted callback,dwSessId:" + event.getParameters()[0] + ",dwAlertType:"
                            + event.getParameters()[1] + "]");

            // The alert type at index 1 is only logged here; the listener receives just the
            // session id.
            Long sessId = (Long) event.getParameters()[0];
            mCallEventListener.onCallAlerted(sessId);

            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_TALKING:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[Call alert talking callback,dwSessId:" + event.getParameters()[0] + "]");
            mCallEventListener.onCallTalking((Long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_TERMED:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[Call termed talking callback,dwSessId:" + event.getParameters()[0] + ",dwReason:"
                            + event.getParameters()[1] + "]");
            // The termination reason at index 1 is passed as the second argument, boxed as Long.
            mCallEventListener.onCallTermed((Long) event.getParameters()[0], (Long) event.getParameters()[1]);

            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_MDFYED:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[mtcCallCbMdfyed(),dwSessId:" + event.getParameters()[0] + "]");

            sessId = (Long) event.getParameters()[0];
            mCallEventListener.onCallCbMdfyed(sessId);

            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_HOLD_OK:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[mtcCallCbHoldOk(),dwSessId:" + event.getParameters()[0] + "]");
            // The listener proxy is notified before the hold callback, so listeners can update
            // call state before the requester reacts.
            mCallEventListener.onCallHoldOk((Long) event.getParameters()[0]);
            if (holdCallActionCb != null) {
                holdCallActionCb.holdCallOk();
            }
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_HOLD_FAILED:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[mtcCallCbHoldFailed(),dwSessId:" + event.getParameters()[0] + "]");
            mCallEventListener.onCallHoldFailed((Long) event.getParameters()[0]);
            if (holdCallActionCb != null) {
                holdCallActionCb.holdCallFailed();
            }
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_UNHOLD_OK:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[mtcCallCbUnHoldOk(),dwSessId:" + event.getParameters()[0] + "]");
            // Same order as the hold branch: listeners first, then the unhold callback if one is
            // set.
            mCallEventListener.onCallUnHoldOk((Long) event.getParameters()[0]);
            if (unHoldCallActionCb != null) {
                unHoldCallActionCb.unHoldCallOk();
            }
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_UNHOLD_FAILED:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[mtcCallCbUnHoldFailed(),dwSessId:" + event.getParameters()[0] + "]");
            mCallEventListener.onCallUnHoldFailed((Long) event.getParameters()[0]);
            if (unHoldCallActionCb != null) {
                unHoldCallActionCb.unHoldCallFailed();
            }
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_HELD:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[mtcCallCbHeld(),dwSessId:" + event.getParameters()[0] + "]");
            mCallEventListener.onCallHeld((Long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_UNHELD:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[mtcCallCbUnHeld(),dwSessId:" + event.getParameters()[0] + "]");
            mCallEventListener.onCallUnHeld((Long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_ADD_VIDEO_OK:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[onCallAddVideoOk(),dwSessId:" + event.getParameters()[0] + "]");
            mCallEventListener.onCallAddVideoOk((Long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_RMV_VIDEO_OK:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[mtcCallCbRmvVideoOk(),dwSessId:" + event.getParameters()[0] + "]");
            mCallEventListener.onCallRmvVideoOk((Long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_ADD_VIDEO_REQ:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[mtcCallCbAddVideoReq(),dwSessId:" + event.getParameters()[0] + "]");

            sessId = (Long) event.getParameters()[0];
            // Unlike most branches, this calls the listener method mtcCallCbAddVideoReq rather
            // than an on-prefixed method.
            mCallEventListener.mtcCallCbAddVideoReq(sessId);

            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_REDIRECT:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[mtcCallCbRedirect(),dwSessId:" + event.getParameters()[0] + "]");
            mCallEventListener.onCallRedirect((Long) event.getParameters()[0]);
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_ERROR:
            LoggerUtil.d("CALL", TAG, "onEvent()", "[mtcCallCbError(),dwSessId:"
                    + event.getParameters()[0] + ",dwErrCode:" + event.getParameters()[1] + "]");

            // network disconnection error
            long errCode = (Long) event.getParameters()[1];
            if (errCode == ERRORNETDISCONNECTION) {
                Intent intent = new Intent();
                // The intent has no component or package set, so it goes to any receiver that
                // registered for this action string.
                intent.setAction("com.huawei.voip.termed");
                Long sessid = (Long) event.getParameters()[0];
                intent.putExtra("SESS_ID", sessid);
                RCSApplication.getInstance().getApplicationContext().sendBroadcast(intent);
            } else {

                mCallEventListener.onCallError((Long) event.getParameters()[0],
                        (Long) event.getParameters()[1]);
            }
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_RTP_EVENT:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[mtccallCbRTPEvent(),dwSessId:" + event.getParameters()[0] + "]");
            // Both the session id and the RTP event value are forwarded; only the session id is
            // logged.
            mCallEventListener.onCallCbRtpEvent((Long) event.getParameters()[0],
                    (Long) event.getParameters()[1]);
            break;

        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_NETQTY:
            // Network quality reaches no listener and is not logged. It is only broadcast, with
            // SESS_ID and NETQUALITY_STATUS as Long extras.
            Intent netQtyIntent = new Intent();
            netQtyIntent.putExtra("SESS_ID", (Long) event.getParameters()[0]);
            netQtyIntent.putExtra("NETQUALITY_STATUS", (Long) event.getParameters()[1]);
            netQtyIntent.setAction("com.cienet.voip.netquality");
            RCSApplication.getInstance().getApplicationContext().sendBroadcast(netQtyIntent);
            break;
        case EventCodeConstants.MtcCallCb.MTC_CALL_CB_TIMEOUT_NO_SIGNAL:
            LoggerUtil.d("CALL", TAG, "onEvent()",
                    "[mtcCallCbTimeOutNoSignal(),dwSessId:" + event.getParameters()[0] + "]");
            mCallEventListener.onCallCbTimeoutNoSignal((Long) event.getParameters()[0]);

            break;
        default:
            break;
        }
    }

    @Override
    public boolean accept(int eventCode) {
        // Both bounds are exclusive: a code equal to MTC_CALL_CB_MIN or MTC_CALL_CB_MAX is
        // rejected. Only codes strictly between them reach onEvent.
        if ((eventCode > EventCodeConstants.MtcCallCb.MTC_CALL_CB_MIN && eventCode < EventCodeConstants.MtcCallCb.MTC_CALL_CB_MAX)) {
            return true;
        }
        return false;
    }

    public void addEventListener(CallEventListener listener) {
        mListenerProxy.add(listener);
    }

    public void removeEventListener(CallEventListener listener) {
        mListenerProxy.remove(listener);
    }

    /**
     * Returns the cookie tied to a session, meaning the value passed as dwCookie to sessCall or
     * sessAnswer.
     */
    public long sessGetCookie(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "sessGetCookie()",
                "[MtcCall.sessGetCookie(),dwSessId:" + dwSessId + "]");
        return MtcCall.sessGetCookie(dwSessId);
    }

    public long sessCall(String pcUri, long dwCookie, boolean bAudio, boolean bVideo) {
        LoggerUtil.d("CALL", TAG, "sessCall()", "[access in sessCall]");
        // A failed create is detected only by the low 32 bits of the result. Both -1L and
        // 0xFFFFFFFFL pass the (int) cast test and are reported as failure.
        long result = MtcCall.sessCall(pcUri, dwCookie, bAudio, bVideo);
        if ((int) result == -1) {
            LoggerUtil.d("CALL", TAG, "sessCall()", "[call session create failed]");
            // On failure, listeners get onCallError with the failed result in place of a session
            // id and error code 604. No ringback is scheduled and the audio mode is left
            // unchanged.
            mCallEventListener.onCallError(result, 604L);
        }
        else {
            // schedule the local ringback if configured
            if (ConfigurationManager.getInstance().getCommonLocalRingbackTime() > 0) {
                // Ringback is scheduled only when the configured local ringback time is above
                // zero; a value of 0 or less skips it.
                CallRingtoneManager.getInstance().scheduleLocalRingback();
            }
	        // isAlert is true here, so setAudioMode only requests audio focus when music is
	        // playing. Speakerphone and Bluetooth SCO stay untouched while the call is being set
	        // up.
	        getInstance().setAudioMode(true, result);
        }

        LoggerUtil.d("CALL", TAG, "sessCall()", "[return result:" + String.valueOf(result)
                + ",dwCookie:" + dwCookie + ",bAudio:" + bAudio + ",bVideo:" + bVideo + "]");
        return result;
    }

    /* when isAlert is false, turn the speakerphone on and start bluetooth control */
    public void setAudioMode(boolean isAlert, long dwSessId) {
        // dwSessId is accepted but not used. The method acts only on the device-wide AudioManager,
        // so it affects every active call alike.
        AudioManager audioManager = (AudioManager) RCSApplication.getInstance()
                .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // close music when call comes in
        if (audioManager.isMusicActive()) {
            // Audio focus is requested only when music is already active, so a silent device never
            // takes focus through this path.
            AudioFocusController.getInstance().requestAudioFocus();
        }
        
        
        if (!isAlert) {
        	boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
            LoggerUtil.d("CALL", TAG, "setAudioMode()",
                    "[setSpeakerphoneOn before " + " isSpeakerphoneOn:" + isSpeakerphoneOn + "]");
        	// Order matters: the speakerphone is forced on first, and startBTControl may then turn
        	// it back off if a Bluetooth adapter is enabled. Swapping the two calls would leave
        	// the speaker on even with Bluetooth available.
        	CallUtil.setSpeakerphoneState(RCSApplication.getInstance().getApplicationContext(), true);
        	CallUtil.printAudioManagerInfo(audioManager);
        	startBTControl();
        	CallUtil.printAudioManagerInfo(audioManager);
        }
    }

    public long sessGetAlertInfo(long dwSessId) {
        // Pass-through to the native alert-info query; the long result is returned unchanged after
        // logging.
        long result = MtcCall.sessGetAlertInfo(dwSessId);
        LoggerUtil.d("CALL", TAG, "sessGetAlertInfo()",
                "[access in sessGetAlertInfo,return result:" + result + ",dwSessId:" + dwSessId
                        + "]");
        return result;
    }

    public short sessGetEarlyMediaStatus(long dwSessId, boolean bVideo) {
        // bVideo selects whether the early-media status of the video or the audio stream is
        // queried.
        short result = MtcCall.sessGetEarlyMediaStatus(dwSessId, bVideo);
        LoggerUtil.d("CALL", TAG, "sessGetEarlyMediaStatus()",
                "[access in sessGetEarlyMediaStatus,return result:" + result + ",dwSessId:"
                        + dwSessId + "]");
        return result;
    }

    public boolean hasTalk(long dwSessId) {
        Logger.v(TAG + " access in hasTalk");
        boolean result = MtcCall.sessHasTalk(dwSessId);
        LoggerUtil.d("CALL", TAG, "hasTalk()", "[access in hasTalk,return result:"
                + result + ",dwSessId:" + dwSessId + "]");
        return result;
    }

    public int sessAnswer(long dwSessId, long dwCookie, boolean bAudio, boolean bVideo) {
        // The int result from the native layer is returned as is. No audio mode, ring or speaker
        // change happens here, so callers must handle those separately.
        int result = MtcCall.sessAnswer(dwSessId, dwCookie, bAudio, bVideo);
        LoggerUtil.d("CALL", TAG, "sessAnswer()", "[access in sessAnswer,return result:"
                + result + ",dwSessId:" + dwSessId + ",dwCookie:" + dwCookie + ",bAudio:" + bAudio
                + ",bVideo:" + bVideo + "]");
        return result;
    }

    public int sessGetPeerId(long dwSessId, String[] peerInfo) {
        // Fills peerInfo in place. Callers in this class pass a two-element array, read index 1 as
        // a peer URI and, in getDispNameFromPAI, index 0 as a display name.
        int result = MtcCall.sessGetPeerId(dwSessId, peerInfo);
        LoggerUtil.d("CALL", TAG, "sessGetPeerId()",
                "[access in sessGetPeerId,return result:" + result + ",dwSessId:" + dwSessId + ",sA:"
                        + Arrays.toString(peerInfo) + "]");
        return result;
    }

    public int sessGetPeerUri(long dwSessId, String[] peerInfo) {
        // Fills peerInfo like sessGetPeerId. isPayCall reads index 1 of the result as the URI it
        // classifies.
        int result = MtcCall.sessGetPeerUri(dwSessId, peerInfo);
        LoggerUtil.d("CALL", TAG, "sessGetPeerUri()",
                "[access in sessGetPeerUri,return result:" + result + ",dwSessId:" + dwSessId
                        + ",sA:" + Arrays.toString(peerInfo) + "]");
        return result;
    }

    public boolean sessPeerIsFocus(long dwSessId) {
        Logger.v(TAG + " access in sessPeerIsFocus");
        boolean result = MtcCall.sessPeerIsFocus(dwSessId);
        LoggerUtil.d("CALL", TAG, "sessPeerIsFocus()",
                "[access in sessPeerIsFocus,return result:" + result + ",dwSessId:" + dwSessId
                        + "]");
        return result;
    }

    public int sessTerm(long dwSessId, long dwReason) {
        // The native result is not checked: the registered ICallInterchange is cleared even if
        // termination fails, so isCallInterchange returns false afterwards.
        int result = MtcCall.sessTerm(dwSessId, dwReason);
        LoggerUtil.d("CALL", TAG, "sessTerm()",
                "[access in sessTerm,return result:" + result + ",dwSessId:" + dwSessId
                        + ",dwReason:" + dwReason + "]");
        registerCallInterchange(null);
        return result;
    }

    public String sessGetStatDesc(long dwStatCode) {
        String result = MtcCall.sessGetStatDesc(dwStatCode);
        LoggerUtil.d("CALL", TAG, "sessGetStatDesc()",
                "[access in sessGetStatDesc,return result:" + result + ",dwStatCode" + dwStatCode
                        + "]");
        return result;
    }

    public int sessDtmf(long dwSessId, short ucDtmfType) {
        // The DTMF type is passed through as a short; the result code is returned unchanged.
        int result = MtcCall.sessDtmf(dwSessId, ucDtmfType);
        LoggerUtil.d("CALL", TAG, "sessDtmf()", "[access in sessDtmf,return result:"
                + result + ",dwSessId:" + dwSessId + ",ucDtmfType:" + ucDtmfType + "]");
        return result;
    }

    public int sessDiv(long dwSessId, String pcUri) {
        Logger.v(TAG + " access in sessDiv");
        int result = MtcCall.sessDiv(dwSessId, pcUri);
        LoggerUtil.d("CALL", TAG, "sessDiv()", "[access in sessDiv,return result:"
                + result + ",dwSessId:" + dwSessId + ",pcUri:" + pcUri + "]");
        return result;

    }

    public int sessHold(long dwSessId) {

        // The return value only reflects whether the request was accepted. The outcome that
        // onEvent handles arrives later as MTC_CALL_CB_HOLD_OK or MTC_CALL_CB_HOLD_FAILED.
        int result = MtcCall.sessHold(dwSessId);
        LoggerUtil.d("CALL", TAG, "sessHold()",
                "[access in sessHold,return result:" + result + ",dwSessId:" + dwSessId + "]");
        return result;
    }

    public int sessUnhold(long dwSessId) {
        // As with sessHold, the final result comes back later through the UNHOLD_OK or
        // UNHOLD_FAILED events.
        int result = MtcCall.sessUnhold(dwSessId);
        LoggerUtil.d("CALL", TAG, "sessUnhold()",
                "[access in sessUnhold,return result:" + result + ",dwSessId:" + dwSessId + "]");
        return result;
    }

    public boolean hasHold(long dwSessId) {
        boolean result = MtcCall.sessHasHold(dwSessId);
        LoggerUtil.d("CALL", TAG, "hasHold()",
                "[access in sessHasHold,return result:" + result + ",dwSessId:" + dwSessId + "]");
        return result;
    }

    public boolean sessGetMicMute(long dwSessId) {
        // Reads the mute state from the native session, not from the Call object. setMuteState
        // uses this value as the truth before it toggles.
        boolean result = MtcCall.sessGetMicMute(dwSessId);
        LoggerUtil.d("CALL", TAG, "sessGetMicMute()",
                "[access in sessGetMicMute,return result:" + result + ",dwSessId:" + dwSessId
                        + "]");
        return result;
    }

    public int sessSetMicMute(long dwSessId, boolean bMute) {
        // setMuteState treats a return value of 0 as success; any other value leaves the app's
        // Call mute flag unchanged.
        int result = MtcCall.sessSetMicMute(dwSessId, bMute);
        LoggerUtil.d("CALL", TAG, "sessSetMicMute()",
                "[access in sessSetMicMute,return result:" + result + ",dwSessId:" + dwSessId
                        + ",bMute:" + bMute + "]");
        return result;
    }

    public boolean sessGetSpkMute(long dwSessId) {
        boolean result = MtcCall.sessGetSpkMute(dwSessId);
        LoggerUtil.d("CALL", TAG, "sessGetSpkMute()",
                "[access in sessGetSpkMute,return result:" + result + ",dwSessId:" + dwSessId
                        + "]");
        return result;
    }

    public int sessSetSpkMute(long dwSessId, boolean bMute) {
        int result = MtcCall.sessSetSpkMute(dwSessId, bMute);
        LoggerUtil.d("CALL", TAG, "sessSetSpkMute()",
                "[access in sessSetSpkMute,return result:" + result + ",dwSessId:" + dwSessId
                        + ",bMute:" + bMute + "]");
        return result;
    }

    public int sessSetMixVoice(long dwSessId, boolean bEnable) {
        Logger.v(TAG + " set mix voice");
        // Pass-through; only the result and arguments are logged.
        int result = MtcCall.sessSetMixVoice(dwSessId, bEnable);
        LoggerUtil.d("CALL", TAG, "sessSetMixVoice()",
                "[access in sessSetMixVoice,return result:" + result + ",dwSessId:" + dwSessId
                        + ",bEnable:" + bEnable + "]");
        return result;
    }

    public long audioGetOutputDev(String pcName) {
        // Queries the native audio output device by name and returns the native result.
        long result = MtcMedia.audioGetOutputDev(pcName);
        LoggerUtil.d("CALL", TAG, "audioGetOutputDev()",
                "[access in audioGetOutputDev,return result:" + result + ",pcName:" + pcName
                        + "]");
        return result;

    }

    public int audioSetOutputDev(String pcName) {
        int result = MtcMedia.audioSetOutputDev(pcName);
        LoggerUtil.d("CALL", TAG, "audioSetOutputDev()",
                "[access in audioSetOutputDev,return result:" + result + ",pcName:" + pcName
                        + "]");
        return result;

    }

    public int play(int iType, long iMilliSeconds) {
        // Plays a native ring of type iType for iMilliSeconds. This path is separate from
        // startRing, which uses a MediaPlayer.
        int result = MtcRing.play(iType, iMilliSeconds);
        LoggerUtil.d("CALL", TAG, "play()", "[access in play,return result:" + result
                + ",iType:" + iType + ",iMilliSeconds:" + iMilliSeconds + "]");
        return result;
    }

    public void stop() {
        LoggerUtil.d("CALL", TAG, "stop()", "[access in stop]");
        // Stops the native ring started by play; it does not affect mMediaPlayerRing or the
        // vibrator.
        MtcRing.stop();
    }

    /****************************
     * 可视电话接口
     *****************************/

    public boolean sessHasVideo(long dwSessId) {
        // addCallLog uses this, together with sessPeerOfferVideo, to classify a zero-duration call
        // as video.
        boolean result = MtcCall.sessHasVideo(dwSessId);
        LoggerUtil.d("CALL", TAG, "sessHasVideo()",
                "[access in sessHasVideo,return result:" + result + ",dwSessId:" + dwSessId + "]");
        return result;

    }

    public int sessStartVideo(long dwSessId, long dwRemoteWin, long dwLocalWin,
            short wRemoteX, short wRemoteY, int wRemoteW, int wRemoteH, short wLocalX, short wLocalY,
            int wLocalW, int wLocalH) {
        // Raw wrapper taking explicit window handles and rectangles. The layout helpers below
        // always pass 0 for both window handles.
        int result = MtcCall.sessStartVideo(dwSessId, dwRemoteWin, dwLocalWin, wRemoteX, wRemoteY,
                wRemoteW, wRemoteH, wLocalX, wLocalY, wLocalW, wLocalH);
        LoggerUtil.d("CALL", TAG, "sessStartVideo()",
                "[access in sessStartVideo,return result:" + result + ",dwSessId:" + dwSessId
                        + ",dwRemoteWin:" + dwRemoteWin + ",dwLocalWin:" + dwLocalWin
                        + ",wRemoteX:" + wRemoteX + ",wRemoteY:" + wRemoteY + ",wRemoteW:"
                        + wRemoteW + ",wRemoteH:" + wRemoteH + ",wLocalX:" + wLocalX + ",wLocalY:"
                        + wLocalY + ",wLocalW:" + wLocalW + ",wLocalH:" + wLocalH + "]");
        return result;
    }

    public int sessStopVideo(long dwSessId) {
        int result = MtcCall.sessStopVideo(dwSessId);
        LoggerUtil.d("CALL", TAG, "sessStopVideo()",
                "[access in sessStopVideo,return result:" + result + ",dwSessId:" + dwSessId + "]");
        return result;
    }

    public int sessSwitchCamera(long dwSessId) {
        int result = MtcCall.sessSwitchCamera(dwSessId);
        LoggerUtil.d("CALL", TAG, "sessSwitchCamera()",
                "[access in sessSwitchCamera,return result:" + result + ",dwSessId:" + dwSessId
                        + "]");
        return result;

    }

    public void sessStartVideoCall(long dwSessId, View videoContainer) {
        LoggerUtil.d("CALL", TAG, "sessSwitchCamera()",
                "[access in sessSwitchCamera,dwSessId:" + dwSessId + "]");

        // Only width and height feed the layout. The container must already be laid out, since
        // before layout Android reports 0 for both and every rectangle would then be empty.
        int[] location = new int[2];
        videoContainer.getLocationOnScreen(location);
        short wRemoteX = 0;
        short wRemoteY = 0;
        int wRemoteW = videoContainer.getWidth();
        int wRemoteH = videoContainer.getHeight();

        // local preview: 2/5 of the width, 3/10 of the height, at the bottom right
        int wLocalW = videoContainer.getWidth() / 5 * 2;
        // Each division runs before the multiply, so results truncate. For a 1080 x 1920 container
        // the local preview is 432 wide (1080/5 = 216, times 2) and 576 high (1920/10 = 192, times
        // 3). It sits at x 648 and y 1344, while the remote video fills the whole container from
        // 0,0.
        int wLocalH = videoContainer.getHeight() / 10 * 3;
        short wLocalX = (short) (videoContainer.getWidth() - wLocalW);
        short wLocalY = (short) (videoContainer.getHeight() - wLocalH);

        MtcCall.sessStartVideo(dwSessId, 0, 0, wRemoteX, wRemoteY, wRemoteW, wRemoteH, wLocalX,
                wLocalY, wLocalW, wLocalH);
        LoggerUtil.d("CALL", TAG, "sessStartVideoCall()", "[dwSessId:" + dwSessId
                + "dwRemoteWin:0\tdwLocalWin:0\twRemoteX:" + wRemoteX + "\twRemoteY:" + wRemoteY
                + "\twRemoteW:" + wRemoteW + "\twRemoteH:" + wRemoteH + "\twLocalX:" + wLocalX
                + "\twLocalY:" + wLocalY + "\twLocalW:" + wLocalW + "\twLocalH: " + wLocalH + "]");
    }

    public void sessStartVideoCallLandscape(long dwSessId, Display display, ViewGroup videoContainer,
            int barHeight, ViewGroup localCamera) {
        LoggerUtil.d("CALL", TAG, "sessStartVideoCallLandscape()",
                "[access in sessStartVideoCallLandscape,dwSessId:" + dwSessId + ",statusBarHeight:"
                        + barHeight + "]");
        // Index layout of params is documented in getVideoCallLayoutParams. With a null display
        // every entry is 0, so the native call gets empty rectangles and the container is sized 0
        // x 0.
        int[] params = getVideoCallLayoutParams(display, videoContainer, barHeight);
        try {
            MtcCall.sessStartVideo(dwSessId, params[0], params[1], (short) params[2],
                    (short) params[3], params[4], params[5], (short) params[6], (short) params[7],
                    params[8], params[9]);
            if (localCamera != null) {
                // localCamera, when given, is sized with entries 4 and 5, the remote rectangle's
                // width and height, and raised above its siblings.
                localCamera.getLayoutParams().width = params[4];
                localCamera.getLayoutParams().height = params[5];
                localCamera.bringToFront();
            }

            // Entries 10 and 11 size the container to the local column. postInvalidate lets this
            // run from a non-UI thread.
            videoContainer.getLayoutParams().width = params[10];
            videoContainer.getLayoutParams().height = params[11];
            videoContainer.postInvalidate();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }

    private int[] getVideoCallLayoutParams(Display display, ViewGroup videoContainer, int barHeight) {
        // Twelve ints: 0 and 1 are window handles (always 0); 2 to 5 are remote x, y, width and
        // height; 6 to 9 are the local rectangle; 10 and 11 are the container width and height.
        // All stay 0 when display is null.
        int[] params = new int[12];
        if (display != null) {
            int screenWidth = display.getWidth();
            int screenHeight = display.getHeight();
            int realScreenWidth = 0;
            int realScreenHeight = 0;
            // Normalises to landscape whichever way the display reports. With a bar of 50, both
            // 1280 x 720 and 720 x 1280 give a usable 1280 x 670. The bar is always subtracted
            // from the short side.
            if (screenWidth > screenHeight) {
                realScreenWidth = screenWidth;
                realScreenHeight = screenHeight - barHeight;
            }
            else {
                realScreenWidth = screenHeight;
                realScreenHeight = screenWidth - barHeight;
            }

            short wRemoteX = 0;
            short wRemoteY = 0;
            // The remote video fills the full usable height, and its width is scaled by the CIF
            // width-to-height ratio to keep that aspect.
            int wRemoteW = (Const.CIF_WIDTH * realScreenHeight) / Const.CIF_HEIGHT;
            int wRemoteH = realScreenHeight;

            // The local preview gets whatever width remains to the right of the remote video, and
            // its height follows the same CIF ratio.
            int wLocalW = realScreenWidth - wRemoteW;
            int wLocalH = (wLocalW * Const.CIF_HEIGHT) / Const.CIF_WIDTH;

            // Swaps the two values so the local width is never smaller than its height, keeping
            // the preview landscape.
            if (wLocalW < wLocalH) {
                int temp = wLocalW;
                wLocalW = wLocalH;
                wLocalH = temp;
            }
            short wLocalX = (short) wRemoteW;
            short wLocalY = 0;

            int videoContainerWidth = wLocalW;
            // The container is as wide as the local preview and takes the height left below it.
            int videoContainerHeight = realScreenHeight - wLocalH;

            // Fallback when the leftover column is narrower than 214 or the space below the
            // preview is under 305. The local width is fixed at 214, and the remote video is
            // refitted into the remaining width.
            if (wLocalW < 214 || videoContainerHeight < 305) {
                wLocalW = 214;
                wLocalH = (wLocalW * Const.CIF_HEIGHT) / Const.CIF_WIDTH;

                if (wLocalW < wLocalH) {
                    int temp = wLocalW;
                    wLocalW = wLocalH;
                    wLocalH = temp;
                }

                // left is the width available to the remote video once the 214-wide local column
                // is placed at the right edge.
                int left = realScreenWidth - wLocalW;
                videoContainerWidth = wLocalW;
                videoContainerHeight = realScreenHeight - wLocalH;

                wLocalX = (short) left;
                wLocalY = 0;
                left = realScreenWidth - wLocalW;
                // Integer division, so this is true only when left is at least realScreenHeight.
                // With left 1066 and height 670 it is true and the video fits the height; with
                // left 600 it is false and the video fits the width. realScreenHeight must be
                // positive or this throws ArithmeticException.
                if (left / realScreenHeight > 0) {
                    // 若大窗口比例较高,则按高来
                    wRemoteH = realScreenHeight;
                    wRemoteW = (wRemoteH * Const.CIF_WIDTH) / Const.CIF_HEIGHT;

                    // Height-fit case: the video is centred horizontally in the left area with
                    // half the spare width on each side.
                    wRemoteX = (short) ((left - wRemoteW) / 2);
                    wRemoteY = 0;
                }
                else {
                    // 若大窗口比例较宽,则按宽来
                    wRemoteW = left;
                    wRemoteH = (wRemoteW * Const.CIF_HEIGHT) / Const.CIF_WIDTH;
                    wRemoteX = 0;
                    // Width-fit case: the video spans the full left width and is centred
                    // vertically in the usable height.
                    wRemoteY = (short) ((realScreenHeight - wRemoteH) / 2);
                }
            }

            LoggerUtil.d("CALL", TAG, "getVideoCallLayoutParams()",
                    "[access in getVideoCallLayoutParams," + " remoteX :" + wRemoteX + " remoteY :"
                            + wRemoteY + " videoWidthLandscape :" + wRemoteW
                            + " videoHeightLandscape:" + wRemoteH + "  localX:" + wLocalX
                            + "  localY:" + wLocalY + " localWidth :" + wLocalW + " localHeight :"
                            + wLocalH + " viewParentWidth :" + videoContainerWidth
                            + " viewParentHeight :" + videoContainerHeight + "]");
            // Both window handles are 0; the other entries follow the index layout described at
            // the top of this method.
            params[0] = 0;// dwRemoteWin
            params[1] = 0;// dwLocalWin
            params[2] = wRemoteX;
            params[3] = wRemoteY;
            params[4] = wRemoteW;
            params[5] = wRemoteH;
            params[6] = wLocalX;
            params[7] = wLocalY;
            params[8] = wLocalW;
            params[9] = wLocalH;
            params[10] = videoContainerWidth;
            params[11] = videoContainerHeight;
        }
        return params;
    }

    public void sessUpdateVideo(long dwSessId, Display display, ViewGroup videoContainer, int barHeight) {
        LoggerUtil.d("CALL", TAG, "sessUpdateVideo()",
                "[access in sessUpdateVideo,dwSessId:" + dwSessId + ",statusBarHeight:" + barHeight
                        + "]");
        // Uses the same layout as the initial start, so after a rotation or bar change the windows
        // move to where a fresh start would put them.
        int[] params = getVideoCallLayoutParams(display, videoContainer, barHeight);
        try {
            // The local and remote windows are moved in place rather than the video being
            // restarted; the container is then resized and raised above its siblings.
            MtcCall.sessMoveLocal(dwSessId, (short) params[6], (short) params[7], params[8],
                    params[9]);
            MtcCall.sessMoveRemote(dwSessId, (short) params[2], (short) params[3], params[4],
                    params[5]);
            videoContainer.getLayoutParams().width = params[10];
            videoContainer.getLayoutParams().height = params[11];
            videoContainer.bringToFront();
            videoContainer.postInvalidate();
        } catch (ArrayIndexOutOfBoundsException e) {

            e.printStackTrace();
        }

    }

    public void sessStartVideoCallLandscapeW(long dwSessId, Display display, ViewGroup videoContainer,
            int barHeight) {
        LoggerUtil.d("CALL", TAG, "sessStartVideoCallLandscapeW()",
                "[access in sessStartVideoCallLandscapeW,dwSessId:" + dwSessId + ",statusBarHeight:"
                        + barHeight + "]");
        // Unlike the params-based variant, display is dereferenced without a null check, so
        // callers must pass a real Display.
        int screenWidth = display.getWidth();
        int screenHeight = display.getHeight();
        int realScreenWidth = 0;
        int realScreenHeight = 0;
        if (screenWidth > screenHeight) {
            realScreenWidth = screenWidth;
            realScreenHeight = screenHeight - barHeight;
        }
        else {
            realScreenWidth = screenHeight;
            realScreenHeight = screenWidth - barHeight;
        }

        short wRemoteX;
        short wRemoteY;
        int wRemoteW;
        int wRemoteH;

        // Always uses the 214-wide local column from the fallback branch of
        // getVideoCallLayoutParams, whatever the screen size.
        int wLocalW = 214;
        int wLocalH = (wLocalW * Const.CIF_HEIGHT) / Const.CIF_WIDTH;
        if (wLocalW < wLocalH) {
            int temp = wLocalW;
            wLocalW = wLocalH;
            wLocalH = temp;
        }
        int videoContainerWidth = wLocalW;
        int videoContainerHeight = realScreenHeight - wLocalH;

        short wLocalX = (short) (realScreenWidth - wLocalW);
        short wLocalY = 0;

        int left = realScreenWidth - wLocalW;
        // Same integer test as the fallback branch: true only when the width left of the local
        // column is at least the usable height.
        if (left / realScreenHeight > 0) {
            // 若大窗口比例较高,则按高来
            wRemoteH = realScreenHeight;
            wRemoteW = (wRemoteH * Const.CIF_WIDTH) / Const.CIF_HEIGHT;
            wRemoteX = (short) ((left - wRemoteW) / 2);
            wRemoteY = 0;
        }
        else {
            // 若大窗口比例较宽,则按宽来
            wRemoteW = left;
            wRemoteH = (wRemoteW * Const.CIF_HEIGHT) / Const.CIF_WIDTH;
            wRemoteX = 0;
            wRemoteY = (short) ((realScreenHeight - wRemoteH) / 2);
        }

        LoggerUtil.d("CALL", TAG, "sessStartVideoCallLandscapeW()", "[start Video :"
                + dwSessId + " start Video :" + 0 + " start Video :" + 0 + " remoteX :" + wRemoteX
                + " remoteY :" + wRemoteY + " videoWidthLandscape :" + wRemoteW
                + " videoHeightLandscape:" + wRemoteH + " localX:" + wLocalX + " localY:" + wLocalY
                + " localWidth :" + wLocalW + " localHeight :" + wLocalH + " viewParentWidth :"
                + videoContainerWidth + " viewParentHeight :" + videoContainerHeight + "]");

        MtcCall.sessStartVideo(dwSessId, 0, 0, wRemoteX, wRemoteY, wRemoteW, wRemoteH, wLocalX,
                wLocalY, wLocalW, wLocalH);
        // The container is sized to the local column, 214 wide and the usable height minus the
        // local height, after the native video start.
        videoContainer.getLayoutParams().width = videoContainerWidth;
        videoContainer.getLayoutParams().height = videoContainerHeight;
        videoContainer.postInvalidate();
    }

    public boolean sessPeerOfferVideo(long dwSessId) {
        // True when the peer's offer contains video. canReceive and addCallLog rely on this to
        // treat a call as video before it has any duration.
        return MtcCall.sessPeerOfferVideo(dwSessId);
    }

    public boolean sessPeerOfferAudio(long dwSessId) {
        // True when the peer's offer contains audio; passed straight through from MtcCall.
        return MtcCall.sessPeerOfferAudio(dwSessId);
    }

    public boolean hasActiveCall() {
        return false;
    }

    public boolean hasHoldCall() {
        return false;
    }

    public void addCallLog(long dwSessId) {

        // Must run while the session's Call is still registered in CallStateManager. It returns
        // early without a Call, and it writes nothing unless some call or conference is still
        // active.
        CallLogBean bean = new CallLogBean();

        Call call = CallStateManager.getInstance().getCallbySessId(dwSessId);
        if (call == null) {
            return;
        }
        String session = "";
        String uri_type = "";
        // For a Conference, session and uri_type stay empty, so the number comes only from the
        // peer-id branch below, or is parsed from an empty string.
        if (call != null && !(call instanceof Conference)) {
            session = call.getmCallNumber();
            uri_type = call.getmUri();
        }

        LoggerUtil.d("CALL", TAG, "addCallLog()", "[access in addCallLog,number:"
                + session + "]");

        String number = URIHelper.parseNumberFromUri(session);

        // When this device is not the conference caller but a conference is active, the logged
        // number is taken from index 1 of the session's peer id instead of the Call.
        if (!CallStateManager.getInstance().isConfCaller()
                && CallStateManager.getInstance().hasActiveConference()) {
            String[] peerInfo = {
                    "", ""
            };
            sessGetPeerId(dwSessId, peerInfo);
            number = URIHelper.parseNumberFromUri(peerInfo[1]);
        }

        // The number is marked as an RCS contact only for an incoming call that isPayCall rejects.
        // Outgoing calls and tel or user=phone URIs pass false.
        addStranger(number, (call.isCallIncoming() && !isPayCall(dwSessId)) ? true : false);

        // The address-book name is looked up first and then replaced by the outgoing contact name
        // when one was recorded, so a dialled contact keeps the name used when dialling.
        String name = ContactManager.getInstance().getDisplayNameByPhoneNumber(number);
        // if outgoing call, name will be contact name instead of nick name
        if (call != null && !TextUtils.isEmpty(call.getOutgoingContactName())) {
            name = call.getOutgoingContactName();
        }
        bean.setName(name);

        bean.setNumber(number);
        bean.setUri_type(uri_type);

        // Fills duration, date and the incoming, missed or outgoing type before the media type is
        // chosen, since that choice reads the Call's duration.
        addDurationAndDate(dwSessId, bean);
        // Video is logged when a connected call was answered as video, or when an unconnected call
        // had or was offered video. Example: duration 0 with the peer offering video gives VIDEO;
        // duration 30 answered as audio gives AUDIO.
        if (call.getmDuration() > 0 && call.isAnswerAsVideo()) {
            bean.setCall_log_type(Const.CallType.VIDEO.getType());
        }
        else if ((call.getmDuration() == 0 && (getInstance().sessHasVideo(dwSessId) || getInstance()
                .sessPeerOfferVideo(dwSessId))))
            bean.setCall_log_type(Const.CallType.VIDEO.getType());
        else
            bean.setCall_log_type(Const.CallType.AUDIO.getType());
        

        // 没有Call了，不能在添加CallLog
        if (CallStateManager.getInstance().hasActiveBgCall()
                || CallStateManager.getInstance().hasActiveFgCall()
                || CallStateManager.getInstance().hasActiveConference() == true) {
            // The log row is written only for a non-empty number other than the voicemail number;
            // otherwise the bean is dropped without notice.
            if (voicemailFilter(number)) {
                ContactManager.getInstance().addCallLogs(bean);
                LoggerUtil.d("CALL", TAG, "addCallLog()", "[access in addCallLog,bean:"
                        + bean + "]");
            }

        }

    }

    // true only for a non-empty number that is not the voicemail number
    public boolean voicemailFilter(String phoneNum) {
        boolean isContinue = false;

        // A null or empty number returns false before any voicemail lookup.
        if (phoneNum != null && !phoneNum.equals("")) {
            String voiceNum = ConfigurationManager.getInstance().getVoiceMailNumber();
            // With no voicemail number configured getVoiceMailNumber gives "", so every number passes.
            if (voiceNum == null) {
                LoggerUtil.d("CALL", TAG, "voicemailFilter()",
                        "[the voice num is null]");
            }
            else {
                // The comparison ignores case and is otherwise exact, so a voicemail number stored
                // in a different format counts as a different number.
                if (voiceNum.equalsIgnoreCase(phoneNum)) {
                    isContinue = false;
                }
                else {
                    isContinue = true;
                }
            }
        }
        else {
            isContinue = false;
        }
        return isContinue;
    }

    /**
     * <br>
     * Function: determines from the phone settings whether an incoming call
     * should vibrate
     */
    private boolean shouldVibrate() {
        LoggerUtil.d("CALL", TAG, "shouldVibrate()", "[enter]");
        AudioManager audioManager = (AudioManager) ConfigurationManager.getInstance().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // True when the ringer's vibrate setting says so, or when the system vibrate-when-ringing
        // setting is 1 and the ring stream volume is above 0. A missing setting reads as -1 and
        // fails the second test.
        return audioManager.shouldVibrate(AudioManager.VIBRATE_TYPE_RINGER)
                || ((Settings.System.getInt(ConfigurationManager.getInstance()
                        .getContext().getContentResolver(),
                        Settings.System.VIBRATE_WHEN_RINGING, -1) == 1) && audioManager
                        .getStreamVolume(AudioManager.STREAM_RING) > 0);
    }

    /**
     * <br>
     * Function:Calling incoming calls to start MediaPlayer sound
     */
    public void startRing() {
        LoggerUtil.d("CALL", TAG, "startRing()", "[enter]");

        // Vibration is decided before the volume check, so a silent ring stream can still vibrate
        // when the ringer's vibrate setting allows it.
        AudioManager audioManager = (AudioManager) ConfigurationManager.getInstance().getContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // A thread is started only if none exists, so a second startRing during ringing does not
        // add a second vibrate loop.
        if (shouldVibrate() && mVibratorThread == null) {
            mContinueVibrating = true;
            mVibratorThread = new VibratorThread();
            mVibratorThread.start();
        }
        // Stops and releases any previous player so the new one below replaces it instead of
        // leaking a second MediaPlayer.
        if (mMediaPlayerRing != null) {
            mMediaPlayerRing.stop();
            mMediaPlayerRing.release();
            mMediaPlayerRing = null;
        }
        // Created on the ring stream from the bundled ring resource; the result may be null, which
        // the start below checks.
        mMediaPlayerRing = PhoneUtils.createRingToneFromRaw(RCSApplication.getInstance()
                .getApplicationContext(), R.raw.ring,
                AudioManager.STREAM_RING);

        // The ring stays silent when either the ring volume or the voice-call volume is 0. The
        // player is still created and kept, so stopRing must release it.
        if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0
                || audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL) == 0) {
            LoggerUtil.d("CALL", TAG, "startRing()",
                    "[skipping ring because volume is zero]");
        }
        else {
            LoggerUtil.d("CALL", TAG, "startRing()",
                    "[mMediaPlayerRing is null:" + (mMediaPlayerRing == null) + "]");
            if (mMediaPlayerRing != null)
                mMediaPlayerRing.start();

            LoggerUtil.d("CALL", TAG, "startRing()", "[out]");
        }
    }

    /**
     * <br>
     * Function: Stop the ringtones and stop the vibration
     */
    public void stopRing() {
        LoggerUtil.d("CALL", TAG, "stopRing()", "[enter]");
        // Releasing and nulling the player lets a later startRing begin cleanly.
        if (mMediaPlayerRing != null) {
            mMediaPlayerRing.stop();
            mMediaPlayerRing.release();
            mMediaPlayerRing = null;
        }
        if (mVibratorThread != null) {
            LoggerUtil.d("CALL", TAG, "stopRing()",
                    "[- stopRing: cleaning up vibrator thread...]");
            // Clearing the flag ends the loop in the running thread after its current sleep.
            // Nulling the reference lets the next startRing create a fresh thread.
            mContinueVibrating = false;
            mVibratorThread = null;
        }
        if (mVibrator != null) {
            // Cancels any vibration now rather than waiting for the thread to finish its sleep.
            mVibrator.cancel();
        }
    }

    public void saveSysAudioManagerConfig(Context context) {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            // One AudioInfo is reused, so each save overwrites the previous system snapshot.
            if (sysAudioInfo == null) {
                sysAudioInfo = new AudioInfo();
            }
            sysAudioInfo.mode = audioManager.getMode();
            sysAudioInfo.ringerMode = audioManager.getRingerMode();
            sysAudioInfo.isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
            sysAudioInfo.isBluetoothA2dpOn = audioManager.isBluetoothA2dpOn();
            sysAudioInfo.isMicrophoneMute = audioManager.isMicrophoneMute();
            LoggerUtil.d("CALL", TAG, "saveSysAudioManagerConfig()",
                    "[sysAudioInfo:" + sysAudioInfo.toString() + "]");
        }
    }

    public void restoreSysAudioManagerConfig(Context context) {
        // Nothing is changed when context is null or when saveSysAudioManagerConfig has not yet
        // run.
        LoggerUtil.d("CALL", TAG, "resetSysAudioManagerConfig()", "");
        if (context != null) {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);

            if (sysAudioInfo != null) {
                LoggerUtil.d("CALL", TAG, "resetSysAudioManagerConfig()",
                        "[resetSysAudioManagerConfig before, sysAudioInfo:" + sysAudioInfo
                                + ",audioManager.isSpeakerphoneOn():"
                                + audioManager.isSpeakerphoneOn() + "]");
                // On one named device model the mode is not restored; only ringer mode, speaker
                // and A2DP are applied there.
                if (!Build.MODEL.equalsIgnoreCase("Lenovo K900")) {
                    audioManager.setMode(sysAudioInfo.mode);
                }

                audioManager.setRingerMode(sysAudioInfo.ringerMode);
                // The speakerphone is always turned off rather than set to the saved value, while
                // the saved microphone mute state is not applied.
                audioManager.setSpeakerphoneOn(false);
                audioManager.setBluetoothA2dpOn(sysAudioInfo.isBluetoothA2dpOn);
                LoggerUtil.d("CALL", TAG, "resetSysAudioManagerConfig()",
                        "[resetSysAudioManagerConfig after, audioManager.isSpeakerphoneOn():"
                                + audioManager.isSpeakerphoneOn() + "]");
            }
        }
    }

    public void saveRCSAudoManagerConfig(Context context) {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            // Separate snapshot from sysAudioInfo, so saving the app's call state never overwrites
            // the saved system state.
            if (rcsAudioInfo == null) {
                rcsAudioInfo = new AudioInfo();
            }
            rcsAudioInfo.mode = audioManager.getMode();
            rcsAudioInfo.ringerMode = audioManager.getRingerMode();
            rcsAudioInfo.isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
            rcsAudioInfo.isBluetoothA2dpOn = audioManager.isBluetoothA2dpOn();
            rcsAudioInfo.isMicrophoneMute = audioManager.isMicrophoneMute();

            LoggerUtil.d("CALL", TAG, "saveRCSAudoManagerConfig()",
                    "[rcsAudioInfo:" + rcsAudioInfo.toString() + "]");
        }
    }

    public void restoreRCSAudioManagerConfig(Context context) {
        if (context != null) {
            AudioManager audioManager = (AudioManager) context
                    .getSystemService(Context.AUDIO_SERVICE);
            // As with the system restore, nothing happens until saveRCSAudoManagerConfig has run
            // at least once.
            if (rcsAudioInfo != null) {
                LoggerUtil.d("CALL", TAG, "restoreRCSAudioManagerConfig()",
                        "[restoreRCSAudioManagerConfig before, rcsAudioInfo:" + rcsAudioInfo + "]");

                if (!Build.MODEL.equalsIgnoreCase("Lenovo K900")) {
                    audioManager.setMode(rcsAudioInfo.mode);
                }
                audioManager.setRingerMode(rcsAudioInfo.ringerMode);
                // Unlike the system restore, the saved speakerphone state is applied here as
                // captured.
                audioManager.setSpeakerphoneOn(rcsAudioInfo.isSpeakerphoneOn);
                audioManager.setBluetoothA2dpOn(rcsAudioInfo.isBluetoothA2dpOn);
                LoggerUtil.d("CALL", TAG, "restoreRCSAudioManagerConfig()",
                        "[restoreRCSAudioManagerConfig after, audioManager.isSpeakerphoneOn():"
                                + audioManager.isSpeakerphoneOn() + "]");
            }
        }
    }

    public boolean hasCall() {
        // True when CallStateManager has any active background call, foreground call or
        // conference.
        return CallStateManager.getInstance().hasActiveBgCall()
                || CallStateManager.getInstance().hasActiveFgCall()
                || CallStateManager.getInstance().hasActiveConference();
    }

    public boolean isCallInterchange() {
        // False when no interchange is registered, including after sessTerm clears it.
        if (interchange != null) {
            return interchange.isCallInterchange();
        }
        return false;
    }

    /**
     * Set by registerCallInterchange and cleared to null by sessTerm; isCallInterchange delegates
     * to it.
     */
    private ICallInterchange interchange;

    public void registerCallInterchange(CallInterchange callInterchange) {
        // Passing null clears the registration, which sessTerm does after every termination.
        interchange = callInterchange;
    }

    /**
     * Single listener used only by onCallAddVideoOk below; it is separate from the listeners
     * behind mListenerProxy.
     */
    OnCallAddVideoListener mOnCallAddVideoListener;

    public void setOnCallAddVideoListener(OnCallAddVideoListener onCallAddVideoListener) {
        mOnCallAddVideoListener = onCallAddVideoListener;
    }

    /**
     * Returns true only when a listener was set and notified. This path is independent of the
     * MTC_CALL_CB_ADD_VIDEO_OK branch in onEvent, which goes to the proxy listener.
     */
    public boolean onCallAddVideoOk(long dwSessId) {
        if (mOnCallAddVideoListener != null) {
            mOnCallAddVideoListener.onCallAddVideoOk(dwSessId);
            return true;
        }
        return false;
    }

    /**
     * Whether an incoming call may be received, based on the roaming state and
     * the available call abilities.
     */

    public boolean canReceive(long sessId) {
        boolean canReceive = true;
        boolean isCallPay = isPayCall(sessId);
        boolean isNetworkRoaming = ConfigurationManager.getInstance().checkRoaming(
                RCSApplication.getInstance());
        // While roaming, every call is accepted before any ability check or peer URI parsing
        // beyond isPayCall.
        if (isNetworkRoaming) {
            // Roaming state we will received all call
            LoggerUtil.d("GEN", TAG, "canReceive()", canReceive + " :" + canReceive);
            return canReceive;
        }
        // A pay call, as classified by isPayCall, needs the cross-domain call-in ability; any
        // other call needs the in-domain one.
        if (isCallPay) {
            canReceive &= AbilityManager.isHaveRcsModuleService(Const.RCS_CROSS_DOMAIN_CALLIN);
        }
        else {
            canReceive &= AbilityManager.isHaveRcsModuleService(Const.RCS_IN_DOMAIN_CALLIN);
        }

        // A video offer overrides the result above. Without the video call-in ability the result
        // becomes the in-domain ability alone; with it the call is accepted. Example: a pay call
        // lacking cross-domain ability but offering video with the video ability present gives
        // true.
        if (!AbilityManager.isHaveRcsModuleService(Const.RCS_VIDEO_OVER_IP_CALLIN)
                && CallManager.getInstance().sessPeerOfferVideo(sessId)) {
            canReceive = AbilityManager.isHaveRcsModuleService(Const.RCS_IN_DOMAIN_CALLIN);
        }
        else if (AbilityManager.isHaveRcsModuleService(Const.RCS_VIDEO_OVER_IP_CALLIN)
                && CallManager.getInstance().sessPeerOfferVideo(sessId)) {
            canReceive = true;
        }

        LoggerUtil.d("GEN", TAG, "canReceive()", canReceive + " :" + canReceive);
        return canReceive;
    }

    public void addStranger(String number, boolean isRcs) {
        // A number that is neither a known stranger nor a contact is stored as a new stranger,
        // with isRcs passed through.
        if (!ContactManager.getInstance().isStrangerExist(number)
                && !ContactManager.getInstance().existInContact(number)) {
            CallLogBean strangerBean = new CallLogBean();
            strangerBean.setNumber(number);
            ContactManager.getInstance().addStranger(strangerBean, isRcs);
        }
        else if (isRcs) {
            // For a known number, an RCS call marks the phone row as an RCS friend and stamps the
            // current time. A non-RCS call on a known number changes nothing.
            ContentValues value = new ContentValues();
            value.put("IS_RCSE_FRIEND", 1);
            value.put("LAST_RCS_CHECK_TIME", new Date().getTime());
            RCSApplication.getInstance().getApplicationContext().getContentResolver()
                    .update(RCSTables.TPhone.CONTENT_URI, value, "NUMBER=?",
                            new String[] {
                                    String.valueOf(number)
                            });
        }

    }

    private void addDurationAndDate(long dwSessId, CallLogBean bean) {
        // With no matching active session the bean gets duration 0, date 0 and the outgoing type.
        int duration = 0;
        long date = 0;
        boolean callTypeIncoming = false;

        // Only the first background call, the first foreground call and the first conference are
        // compared with dwSessId, and later matches overwrite earlier ones. A session that is not
        // first in its group keeps the defaults.
        if (CallStateManager.getInstance().hasActiveBgCall()) {
            Call call = CallStateManager.getInstance().getFirstActiveBgCall();
            if (dwSessId == call.getmSessionId()) {
                duration = call.getmDuration();
                date = call.getStartTime();
                callTypeIncoming = call.isCallIncoming();
            }
        }

        if (CallStateManager.getInstance().hasActiveFgCall()) {
            Call call = CallStateManager.getInstance().getFirstActiveFgCall();
            if (dwSessId == call.getmSessionId()) {
                duration = call.getmDuration();
                date = call.getStartTime();
                callTypeIncoming = call.isCallIncoming();
            }
        }

        // A conference match sets duration and date but never the incoming flag, so a conference
        // is always logged as outgoing.
        if (CallStateManager.getInstance().hasActiveConference()) {
            Conference conf = CallStateManager.getInstance().getFirstActiveConference();
            if (dwSessId == conf.getmConfId()) {
                duration = conf.getmDuration();
                date = conf.getStartTime();
            }

        }

        LoggerUtil.d("CALL", TAG, "addDurationAndDate()",
                "[TCallLog.DURATION" + ":" + duration + "]");

        bean.setDuration(duration);
        bean.setDate(date);

        // An incoming call with zero duration is logged as missed. Example: incoming with duration
        // 0 gives MISSEDCall, and incoming with duration 12 gives INCOMING.
        if (callTypeIncoming) {
            if (duration == 0)
                bean.setType(Const.CallAction.MISSEDCall.getAction());
            else
                bean.setType(Const.CallAction.INCOMING.getAction());
        }
        else {

            bean.setType(Const.CallAction.OUTGOING.getAction());
        }

    }

    /**
     * Caller display name Select the appropriate entry for the contact
     * information, the contact name, and obtain the information does not exist
     * at a specified numerical
     */
    public String getCallerDispName(long sessionId) {
        String callerName = "";
        // 获取到PAI头域中的caller消息
        String[] peerInfo = {
                "", ""
        };
        // Peer info is fetched before the Call lookup because it is also the fallback source when
        // no Call exists.
        getInstance().sessGetPeerId(sessionId, peerInfo);
        Call call = CallStateManager.getInstance().getCallbySessId(sessionId);

        if (call != null) {
            String callNumber = "";
            // Incoming calls take the number from the peer URI at index 1; outgoing calls use the
            // number stored on the Call.
            if (call.isCallIncoming()) {
                callNumber = URIHelper.parseUriPhoneNumber(peerInfo[1]);
            }
            else {
                callNumber = call.getmCallNumber();
            }

            // anonymous caller
            if (PhoneUtils.isAnonymous(callNumber)) {
                // An anonymous number short-circuits with the localized anonymous title, before
                // any contact lookup.
                callerName = getDispNameFromAnonymous(RCSApplication.getInstance()
                        .getApplicationContext());
                LoggerUtil.d("CALL", TAG, "getCallerDispName()",
                        "[getDispNameFromAnonymous:" + callerName + "]");
                return callerName;
            }

            // A name recorded when dialling a contact wins over any lookup for outgoing calls.
            if (!call.isCallIncoming() && !TextUtils.isEmpty(call.getOutgoingContactName())) {
                callerName = call.getOutgoingContactName();
                LoggerUtil.d("CALL", TAG, "getCallerDispName()",
                        "[getOutgoingContactName:" + callerName + "]");
                return callerName;
            }

            // 非匿名 根据URI解析
            callNumber = URIHelper.parseNumberFromUri(callNumber);

            // Both numbers are standardised before comparing. When they differ the Call's stored
            // number is replaced with the parsed number, so later reads from the Call see it.
            String standardNumber = ValidateUtil.getNumberStandard(callNumber);
            String pureNumber = ValidateUtil.getNumberStandard(call.getmPureNumber());
            if (standardNumber.equals(pureNumber)) {
                call.getmPureNumber();
            }
            else {
                call.setmCallNumber(callNumber);
            }

            // 使用纯数字检索
            callerName = ContactManager.getInstance().getDisplayNameByPhoneNumber(standardNumber);

            // With no contact name, an established, holding or held call, or an unanswered
            // incoming call, takes its name from the peer info. An unanswered outgoing call shows
            // the standardised number, and a Call with a null number leaves the name empty.
            if (TextUtils.isEmpty(callerName)) {
                // 未存储的联系人
                boolean isIncomingCall = call.isCallIncoming();

                // FIXME: RCS 从PAI 中获取信息
                if (Call.State.ACTIVE == call.getState() || Call.State.HOLDING == call.getState()
                        || Call.State.HELD == call.getState()) {
                    callerName = getDispNameFromPAI(call);
                }
                else {
                    // the incoming call have not connected
                    if (call.getmCallNumber() != null) {

                        if (isIncomingCall) {
                            callerName = getDispNameFromPAI(call);

                        }
                        else {
                            callerName = standardNumber;
                        }
                    }
                }

            }

        }
        else {
            // Without a Call the name is the number parsed from the peer URI, or empty when none
            // was returned.
            if (!TextUtils.isEmpty(peerInfo[1])) {
                callerName = URIHelper.parseNumberFromUri(peerInfo[1]);
            }
        }
        LoggerUtil.d("CALL", TAG, "getCallerDispName()", "[sessionId:" + sessionId
                + ",dispName" + ":" + callerName + "]");
        return callerName;
    }

    public String getCallerDispNumber(long sessionId) {
        // Stays empty unless a Call exists whose number matches a contact with a non-empty name
        // and is not anonymous.
        String callerNumber = "";

        Call call = CallStateManager.getInstance().getCallbySessId(sessionId);
        if (call != null) {
            ContactInfo contactInfo = ContactManager.getInstance().getContactByPhone(
                    call.getmCallNumber());

            String[] peerInfo = {
                    "", ""
            };
            getInstance().sessGetPeerId(sessionId, peerInfo);

            // The number is revealed only for named contacts; otherwise the caller shows the name
            // alone, as getCallerDispName resolves it.
            if (contactInfo != null && !TextUtils.isEmpty(contactInfo.getName())
                    && !PhoneUtils.isAnonymous(call.getmCallNumber())) {
                callerNumber = call.getmCallNumber();
            }

        }
        return callerNumber;
    }

    private String getDispNameFromPAI(Call call) {
        // 获取PAI的id 一种达过了URI的，一种直接get
        String[] peerInfo = {
                "", ""
        };
        // Index 0 of the peer info is treated as a display name and index 1 as the peer URI.
        getInstance().sessGetPeerId(call.getmSessionId(), peerInfo);

        String callerName = "";
        String callNumber = "";
        String tmpReceivedUri = peerInfo[0];
        String receivedUri = peerInfo[1];
        // The number is parsed from the URI only when one was returned; otherwise callNumber stays
        // empty.
        if (!TextUtils.isEmpty(receivedUri)) {
            callNumber = URIHelper.parseUriPhoneNumber(receivedUri);
            if (call != null) {
                String pureNumber = ValidateUtil.getNumberStandard(call.getmPureNumber());
                if (callNumber.equals(pureNumber)) {
                    call.getmPureNumber();
                }
            }

        }

        LoggerUtil.d("CALL", TAG, "getDispNameFromPAI()", "[get name from is:"
                + tmpReceivedUri + "]");
        // Without a display part the parsed number is returned, which may itself be empty when no
        // URI was present either.
        if (TextUtils.isEmpty(tmpReceivedUri)) {
            callerName = callNumber;
        }
        else {
            // 直接使用PAI uri 头域中的姓名
            callerName = tmpReceivedUri;
            // A display name found in the peer info is also stored as the Call's pure number, so
            // later comparisons with getmPureNumber see this name.
            call.setmPureNumber(callerName);
        }

        return callerName;
    }

    // 使用本地通讯录匹配解析
    private String getDispNameFromAddressBook(ContactInfo contact) {
        // Returns the contact's name, or an empty string when the name is null; contact itself
        // must not be null.
        String callerName = "";
        if (contact.getName() != null) {
            callerName = contact.getName();
        }
        else {
            callerName = "";
        }
        return callerName;
    }

    private String getDispNameFromAnonymous(Context context) {
        String callTitle;
        // Reads the localized anonymous-caller title from resources each time it is called.
        callTitle = context.getResources().getText(R.string.call_anonymous).toString();
        return callTitle;
    }

    private void setCallMute(long sessId) {
        // Flips the app's own mute flag on the Call. setMuteState calls it only after the native
        // mute change succeeded, keeping both in step; a missing Call is ignored.
        Call call = CallStateManager.getInstance().getCallbySessId(sessId);
        if (call != null)
            if (call.isMute()) {
                call.setMute(false);
            }
            else if (!call.isMute()) {
                call.setMute(true);
            }
    }

    public boolean getCallMuteState(long sessId) {
        // Reads the app-side flag kept by setCallMute, not the native state; returns false when no
        // Call matches.
        Call call = CallStateManager.getInstance().getCallbySessId(sessId);
        boolean isMute = false;
        if (call != null) {
            isMute = call.isMute();
            return isMute;
        }
        return isMute;
    }

    public String getLastestCalloutNumber() {
        return lastestCalloutNumber;
    }

    public void setLastestCalloutNumber(String lastestCalloutNumber) {

        // lastest callout number shouldn't be save anonymous number
        if (lastestCalloutNumber == null || !PhoneUtils.isAnonymous(lastestCalloutNumber)) {
            // null is stored, clearing the value, because the condition short-circuits before
            // isAnonymous is called.
            this.lastestCalloutNumber = lastestCalloutNumber;
        }
    }

    public void storeCurrentCallVolume() {
        // store last volume
        AudioManager audioManager = (AudioManager) RCSApplication.getInstance()
                .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        // Only the current voice-call stream volume is stored; the maximum is read for logging
        // alone.
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

        LoggerUtil.d("CALL", TAG, "storeCurrentCallVolume()",
                "[storeCurrentCallVolume streamVolume:" + streamVolume + ",streamMaxVolume:"
                        + streamMaxVolume + "]");
        ConfigurationManager.getInstance().setConfigVoiceAndVideoTalkingVolume(streamVolume);
    }

    public void restoreLastCallVolume() {
        // restore last volume
        AudioManager audioManager = (AudioManager) RCSApplication.getInstance()
                .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int streamVolume = ConfigurationManager.getInstance().getConfigVoiceAndVideoTalkingVolume();
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);

        LoggerUtil.d("CALL", TAG, "restoreLastCallVolume()", "[streamVolume:"
                + streamVolume + "]");
        // The stored volume is applied only when it does not exceed this device's maximum.
        // Example: stored 9 with a maximum of 7 is skipped and leaves the volume as is.
        if (streamVolume <= streamMaxVolume) {
            // FLAG_REMOVE_SOUND_AND_VIBRATE keeps the change silent, with no feedback sound or
            // vibration.
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, streamVolume,
                    AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }

    public void printCallVolume() {
        AudioManager audioManager = (AudioManager) RCSApplication.getInstance()
                .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        // Diagnostic only: reads and logs the current and maximum voice-call volume without
        // changing anything.
        int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
        int streamMaxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
        LoggerUtil.d("CALL", TAG, "printCallVolume()", "[current volume:" + streamVolume
                + "]" + "[Max volume:" + streamMaxVolume + "]");
    }

    public boolean isIncomingCall(long sessionId) {
        // Defaults to false when no Call is registered for the session.
        boolean isIncoming = false;
        Call call = CallStateManager.getInstance().getCallbySessId(sessionId);
        if (call != null) {
            isIncoming = call.isCallIncoming();
        }
        return isIncoming;
    }

    public int getImageSize(long sessId, int[] width_height) {
        // Fills width_height in place from the native layer and returns its result code.
        return MtcCall.sessGetImageSize(sessId, width_height);
    }

    public int getAudioQos(long sessId, int[] audioQos) {
        // Fills audioQos in place and returns the native result code.
        return MtcCall.sessGetAudioQos(sessId, audioQos);
    }

    public int getVideoQos(long sessId, int[] videoQos) {
        // Fills videoQos in place and returns the native result code.
        return MtcCall.sessGetVideoQos(sessId, videoQos);
    }

    public boolean sessIsCCBSCall(long sessId) {
        return MtcCall.sessIsCCBSCall(sessId);
    }

    public void setHoldCallActionCb(IHoldUnHoldMediator.HoldCallActionCb holdCallActionCb) {
        // Replaces any earlier callback; onEvent notifies the one held at the time the hold result
        // arrives.
        this.holdCallActionCb = holdCallActionCb;
    }

    public void setUnHoldCallActionCb(IHoldUnHoldMediator.UnHoldCallActionCb unHoldCallActionCb) {
        // Replaces any earlier unhold callback; null stops notification.
        this.unHoldCallActionCb = unHoldCallActionCb;
    }
    
    public boolean setMuteState() {
        // Returns false, with no toast, when there is neither a foreground call nor a conference.
        boolean muteResult = false;

        if (CallStateManager.getInstance().hasActiveFgCall()
                || CallStateManager.getInstance().hasActiveConference()) {

            Call call = CallStateManager.getInstance().getFirstActiveFgCall();
            Conference conference = CallStateManager.getInstance().getFirstActiveConference();

            // The foreground call's session is preferred; the conference id is used only when
            // getFirstActiveFgCall returns null.
            long curSessionId = (call == null) ? conference.getmConfId() : call.getmSessionId();

            boolean isSilence = CallManager.getInstance().sessGetMicMute(curSessionId);

            LoggerUtil.d("CALL", TAG, "setMuteState()",
                    "[setMuteState " + " is current session sessGetMicMute :" + isSilence + "]");
            // The native mic state decides the direction of the toggle. Success returns the new
            // state; failure returns the old state and shows a toast. Example: muted and unmute
            // returns 0, so the result is false.
            if (isSilence) {
                // Recover the sound
                if (CallManager.getInstance().sessSetMicMute(curSessionId, false) == 0) {
                    // The app flag is flipped only after the native change returns 0, so a failure
                    // leaves both unchanged.
                    getInstance().setCallMute(curSessionId);
                    muteResult = false;

                }
                else {
                    muteResult = isSilence;
                    RCSToast.makeText(
                            RCSApplication.getInstance(),
                            RCSApplication
                                    .getInstance()
                                    .getResources()
                                    .getString(R.string.call_toast_silence_recover_failed),
                            Toast.LENGTH_LONG).show();
                }

            }
            else {
                // silence the calling
                if (CallManager.getInstance().sessSetMicMute(curSessionId, true) == 0) {
                    getInstance().setCallMute(curSessionId);
                    muteResult = true;
                }
                else {
                    muteResult = isSilence;
                    RCSToast.makeText(
                            RCSApplication.getInstance(),
                            RCSApplication.getInstance().getString(
                                    R.string.call_toast_silence_failed), Toast.LENGTH_LONG).show();
                }
            }
        }
        return muteResult;
    }

    public boolean setSpeakerState() {
        
        boolean isSpeakerOn = false;
        
        // Without an active foreground call nothing changes and false is returned.
        if (!CallStateManager.getInstance().hasActiveFgCall()) {
            return isSpeakerOn;
        }

        Call call = CallStateManager.getInstance().getFirstActiveFgCall();
        AudioManager audioManager = (AudioManager) RCSApplication.getInstance()
                .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        
    	boolean isSpeakerphoneOn = audioManager.isSpeakerphoneOn();
        LoggerUtil.d("CALL", TAG, "setSpeakerState()",
                "[isSpeakerphoneOn before :" + isSpeakerphoneOn + "]");
    	CallUtil.printAudioManagerInfo(audioManager);
        // Toggles according to the AudioManager's current speaker state rather than the Call's
        // flag, and records the new state on the Call. Example: speaker off becomes on and returns
        // true.
        if (!isSpeakerphoneOn) {
        	isSpeakerOn = true;
            CallUtil.setSpeakerphoneState(RCSApplication.getInstance().getApplicationContext(), true);
            call.setSpeakerIsOn(true);
            LoggerUtil.d("CALL", TAG, "setSpeakerState()",
                    "[isSpeakerphoneOn after :" + audioManager.isSpeakerphoneOn() + "]");
        	CallUtil.printAudioManagerInfo(audioManager);
        }
        else{
        	isSpeakerOn = false;
        	CallUtil.setSpeakerphoneState(RCSApplication.getInstance().getApplicationContext(), false);
            LoggerUtil.d("CALL", TAG, "setSpeakerState()",
                    "[isSpeakerphoneOn after :" + audioManager.isSpeakerphoneOn() + "]");
        	CallUtil.printAudioManagerInfo(audioManager);
        	call.setSpeakerIsOn(false);
        }
        	
        return isSpeakerOn;
    }
    
    public boolean isUseFrontCamera(){
    	// True only when the native configuration reports camera value 1.
    	int currentCamera = MtcCallCfg.GetCurrentUsingCamera();
    	return (currentCamera == 1)?true:false;
    }

    public boolean isPayCall(long sessId) {
        String[] peerinfo = {
                "", ""
        };
        // Reads index 1 of the peer URI from the native layer directly; the result code is not
        // checked.
        MtcCall.sessGetPeerUri(sessId, peerinfo);
        String uriStr = peerinfo[1];
        LoggerUtil.d("CALL", TAG, "isPayCall", "uri is : " + uriStr);
        // A URI beginning with tel, or beginning with sip and containing user=phone, counts as a
        // pay call. Example: a sip URI without user=phone returns false.
        if (uriStr != null && (uriStr.startsWith("tel") || (uriStr.startsWith("sip") && uriStr.contains("user=phone")))) {
            return true;
        }
        else if (uriStr != null && (uriStr.contains("Anonymous"))) {
            // Anything containing Anonymous, case-sensitive, is also treated as a pay call.
            return true;
        }
        return false;
    }


    public static int audioSetRoute(int type) {
        // Static so it can be used without the singleton; passes the route type to the native
        // media layer and returns its result.
        int result = MtcMedia.audioSetRoute(type);
        LoggerUtil.d("CALL", TAG, "audioSetRoute()", "[param type :" + type + " result= " + result + "]");
        return result;
    }

    /**
     * This is used to deal with bluetooth switch some settings of call
     */
    public static void startBTControl() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        AudioManager audioManager = (AudioManager) RCSApplication.getInstance()
                .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        LoggerUtil.d("CALL", TAG, "startBTControl() ", "[bluetoothAdapter.isEnabled()  :"
                + (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) + 
        		" isBluetoothA2dpOn: " + audioManager.isBluetoothA2dpOn() + 
        		" isBluetoothScoOn: " + audioManager.isBluetoothScoOn() + "]");
        // Only when an adapter exists and is enabled: the speaker is turned off and SCO is enabled
        // and started. Without Bluetooth, audio routing is left unchanged.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() == true) {
            audioManager.setSpeakerphoneOn(false);
            audioManager.setBluetoothScoOn(true);
            audioManager.startBluetoothSco();
        }
    }
    
    public static void stopBTControl(){
        
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        AudioManager audioManager = (AudioManager) RCSApplication.getInstance()
                .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        

        LoggerUtil.d("CALL", TAG, "stopBTControl() ", "[bluetoothAdapter.isEnabled()  :"
                + (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) + 
        		" isBluetoothA2dpOn: " + audioManager.isBluetoothA2dpOn() + 
        		" isBluetoothScoOn: " + audioManager.isBluetoothScoOn() + "]");
        
        // Reverses startBTControl in the opposite order: SCO is stopped first, then its flag is
        // cleared. Nothing is done when Bluetooth is absent or disabled.
        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled() == true) {
            audioManager.stopBluetoothSco();
            audioManager.setBluetoothScoOn(false);
        }
    }
    
    
}
