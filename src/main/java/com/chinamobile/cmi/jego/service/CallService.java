/*
 * Runs as an Android service that receives call events from CallManager, image-share events from
 * ShareImageManager and tone callbacks from CallRingtoneManager. It turns most of them into app
 * broadcasts carrying a SESS_ID extra. onCreate registers the service with those three managers
 * and two broadcast receivers, and onDestroy removes the same set, so the service only reacts
 * while it is alive. For incoming calls it decides whether to reject, ring or open the in-call
 * screen. When a call ends it chooses between playing a termination tone and broadcasting the end
 * at once. It also restores audio focus and audio settings once no foreground call is left, and it
 * drives a static one-second share timer whose count lives in RCSApplication.mTimerCount.
 */
package com.chinamobile.cmi.jego.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.calls.AudioFocusController;
import com.chinamobile.cmi.jego.app.calls.Call;
import com.chinamobile.cmi.jego.app.calls.CallEventListener;
import com.chinamobile.cmi.jego.app.calls.CallManager;
import com.chinamobile.cmi.jego.app.calls.CallRingtoneManager;
import com.chinamobile.cmi.jego.app.calls.CallStateManager;
import com.chinamobile.cmi.jego.app.calls.conference.Conference;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.image.ImImageShareManager;
import com.chinamobile.cmi.jego.app.image.ShareImageEventListener;
import com.chinamobile.cmi.jego.app.image.ShareImageManager;
import com.chinamobile.cmi.jego.app.share.ShareTimeListener;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.util.CallUtil;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.NotificationUtil;
import com.chinamobile.cmi.jego.util.PhoneUtils;
import com.chinamobile.cmi.jego.util.UIUtity;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.zenrimex.lemon.mtc.MtcCli;

import java.util.HashMap;
import java.util.Map;

public class CallService extends DefaultService implements ShareImageEventListener, CallEventListener,
        CallRingtoneManager.IRingtoneCallCallback {

    /**
     * Holds this class's own fully qualified name as a plain string.
     */
    public static final String CALLSERVICE_CLASS_NAME = "com.chinamobile.cmi.jego.service.CallService";
    private static final String TAG = "CallService";
    /**
     * Created and registered in registerReceiver(), then unregistered and set to null in
     * unregisterReceiver().
     */
    ProgressReceiver receiver;
    /**
     * 共享时间监听
     */
    private static ShareTimeListener mShareTimeListener;

    /**
     * Posts LOOP_FUNC once, after one second; each run posts itself again, so ticks go on until
     * stopTimer removes the pending callback.
     */
    public static void startTimer() {
        mHandlerTimer.postDelayed(LOOP_FUNC, 1 * 1000);
    }

    /**
     * Resets the shared count before removing the callback, so the next startTimer counts again
     * from 1. ProgressReceiver also calls this when the clean-status broadcast arrives.
     */
    public static void stopTimer() {
        RCSApplication.mTimerCount = 0;
        mHandlerTimer.removeCallbacks(LOOP_FUNC);
    }

    /**
     * Each tick adds one to RCSApplication.mTimerCount, lets the listener refresh if one is set,
     * and schedules the next tick. Starting from 0 after stopTimer, three ticks leave the count at
     * 3 about three seconds after startTimer.
     */
    private static final Runnable LOOP_FUNC = new Runnable() {
        @Override
        public void run() {
            ++RCSApplication.mTimerCount;
            if (null != mShareTimeListener) {
                mShareTimeListener.refreshTimer();
            }
            mHandlerTimer.postDelayed(LOOP_FUNC, 1 * 1000);
        }
    };

    /**
     * Created when the class is initialized, so it is bound to the Looper of that thread, and
     * LOOP_FUNC runs there.
     */
    private static Handler mHandlerTimer = new Handler();
    /**
     * Holds the latest session id seen in onCallAlerted or onCallTalking. onCallTalking logs the
     * video state of the previous value before it overwrites it.
     */
    private long sessTermed;
    private CallServiceReceiver mCallServiceReceiver = null;

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    /**
     * Registration order here matches removal in onDestroy. The device-model flags in Const are
     * recomputed on every creation from a case-insensitive match on Build.MODEL.
     */
    @Override
    public void onCreate() {
        super.onCreate();
		/* 清除所有notification */
        NotificationManager notificationManager = (NotificationManager) RCSApplication.getInstance()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, including any left from an
        // earlier call.
        notificationManager.cancelAll();
        LoggerUtil.d("CALL", TAG, "onCreate()", "[CallService create!]");

        CallManager.getInstance().addEventListener(this);
        ShareImageManager.getInstance().addEventListener(this);
        registerReceiver();
        Const.isSamsungI9000OrI909 = (Build.MODEL.equalsIgnoreCase("GT-I9000") || Build.MODEL
                .equalsIgnoreCase("SCH-i909"));
        Const.isMB860OrG12 = (Build.MODEL.equalsIgnoreCase("MB860") || Build.MODEL.equalsIgnoreCase("HTC Desire S"));
        CallRingtoneManager.getInstance().addCallback(this);
    }

    /**
     * Only logs; the restart behaviour comes from DefaultService's return value.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LoggerUtil.d("CALL", TAG, "onStartCommand()", "[CallService start!]");
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Undoes each registration made in onCreate before calling the superclass, so no callbacks
     * reach the service after it is torn down.
     */
    @Override
    public void onDestroy() {
        LoggerUtil.d("CALL", TAG, "onDestroy()", "[CallService destroy!]");
        NotificationUtil.cancelCallNotification(-1L);
        CallManager.getInstance().removeEventListener(this);
        ShareImageManager.getInstance().removeEventListener(this);
        unregisterReceiver();
        CallRingtoneManager.getInstance().removeCallback(this);
        super.onDestroy();
    }

    /**
     * Offers an incoming image share only when checkSdCard passes, the peer URI is known, its
     * number is not on the blacklist and a foreground call is active. It then broadcasts the share
     * id, the source constant, the foreground call's session id and the peer URI. Any exception
     * from these lookups is caught and logged, so the invite is dropped without stopping the
     * service.
     */
    @Override
    public void onFileRecvInvite(long dwShareId) {
        LoggerUtil.d("IS", TAG, "onFileRecvInvite()", "");
        if (ImImageShareManager.getInstance().checkSdCard(dwShareId, this.getApplicationContext())) {
            String phoNumShareID;
            try {
                /* 图片共享功放黑名单 --start */
                ParticipantInfo participantInfo = ShareImageManager.getInstance().getParticipantInfo(dwShareId);
                if (participantInfo.getURI() == null) {
                    LoggerUtil.d("IS", TAG, "onFileRecvInvite", "null == participantInfo.getURI()");
                    return;
                }
                phoNumShareID = participantInfo.getURI();
                // The blacklist is checked against the phone number parsed from the URI, while the
                // broadcast carries the full URI.
                boolean isInBlack = UIUtity.checkPhoneIsBlack(URIHelper.parseUriPhoneNumber(phoNumShareID));
                if (isInBlack) {
                    LoggerUtil.d("IS", TAG, "onFileRecvInvite", "isInBlack" + phoNumShareID);
                    return;
                }
                /* 图片共享功放黑名单 -- end */
                if (!CallStateManager.getInstance().hasActiveFgCall()) {
                    LoggerUtil.d("IS", TAG, "onFileRecvInvite", "!CallStateManager.getInstance().hasActiveFgCall()");
                    return;
                }
                Call activeFgCall = CallStateManager.getInstance().getActiveFgCall();
                Bundle myBundel = new Bundle();
                myBundel.putLong("dwShareId", dwShareId);
                myBundel.putInt("image_from", Const.IMAGE_FROM_VOPS);
                myBundel.putLong("sessId", activeFgCall.getmSessionId());
                myBundel.putString("pcUri", phoNumShareID);
                Intent intent = new Intent();
                intent.setAction("com.chinamobile.cmi.jego.share.image");
                intent.putExtras(myBundel);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sendBroadcast(intent);
            } catch (Exception e) {
                LoggerUtil.d("IS", TAG, "Exception", e.getMessage());
            }
        }

    }

    /**
     * This and the image-transfer callbacks below only log; the service takes no other action on
     * them.
     */
    @Override
    public void onImageAcpted(long dwShareId) {
        LoggerUtil.i("CALL", TAG, "onImageAcpted()", "[dwShareId:" + dwShareId + "]");
    }

    @Override
    public void onImageRecvCancel(Long dwShareId) {
        LoggerUtil.i("CALL", TAG, "onImageRecvCancel()", "[dwShareId:" + dwShareId + "]");
    }

    @Override
    public void onImageRecvDone(long dwShareId, long dwRecvSize, long dwTotalSize) {
        LoggerUtil.i("CALL", TAG, "onImageRecvDone()", "[dwShareId:" + dwShareId + ",dwRecvSize:" + dwRecvSize
                + ",dwTotalSize:" + dwTotalSize + "]");

    }

    @Override
    public void onImageRecving(long dwShareId, long dwRecvSize, long dwTotalSize) {
        LoggerUtil.i("CALL", TAG, "onImageRecving()", "[dwShareId:" + dwShareId + ",dwRecvSize:" + dwRecvSize
                + ",dwTotalSize:" + dwTotalSize + "]");
    }

    @Override
    public void onImageRejected(long dwShareId) {
        LoggerUtil.i("CALL", TAG, "onImageRejected()", "[dwShareId:" + dwShareId + "]");
    }

    @Override
    public void onImageReleased(long dwTrsfId, long dwStatCode) {
        LoggerUtil.i("CALL", TAG, "onImageRejected()", "[dwTrsfId:" + dwTrsfId + ",dwStatCode:" + dwStatCode + "]");
    }

    @Override
    public void onImageSendFailed(long dwShareId, long dwStatCode) {
        LoggerUtil.i("CALL", TAG, "onImageRejected()", "[dwShareId:" + dwShareId + ",dwStatCode:" + dwStatCode + "]");
    }

    @Override
    public void onImageSending(long dwShareId, long dwSentSize, long dwTotalSize) {
        LoggerUtil.i("CALL", TAG, "onImageSending()", "[dwShareId:" + dwShareId + ",dwSentSize:" + dwSentSize
                + ",dwTotalSize:" + dwTotalSize + "]");
    }

    @Override
    public void onImageSendOK(long dwShareId, long dwSentSize, long dwTotalSize) {
        LoggerUtil.i("CALL", TAG, "onImageSendOK()", "[dwShareId:" + dwShareId + ",dwSentSize:" + dwSentSize
                + ",dwTotalSize:" + dwTotalSize + "]");
    }

    /**
     * Drops the last shared image URI and points mCurrentView at the new last index. With three
     * entries, index 2 is removed and mCurrentView becomes 1; with one entry the list empties and
     * mCurrentView becomes -1. A null or empty list is left untouched.
     */
    public void removeImageFromList() {
        if (RCSApplication.mShareImageUri != null && RCSApplication.mShareImageUri.size() != 0) {
            RCSApplication.mShareImageUri.remove(RCSApplication.mShareImageUri.size() - 1);
            RCSApplication.mCurrentView = RCSApplication.mShareImageUri.size() - 1;
        }
    }

    /**
     * Every return path calls resetMediatCall(doNext), pairing it with the mediatCall() made
     * first. The checks run in a fixed order: permission, existing calls, conference, then
     * isCSInCalling. Only a call that passes all of them rings, is registered and opens the
     * in-call screen. Rejections pass reason 1 to sessTerm, except the first check, which passes
     * 2.
     */
    @Override
    public void onCallIncoming(long dwSessId) {
        boolean doNext = CallStateManager.getInstance().mediatCall();
        LoggerUtil.i("CALL", TAG, "onCallIncoming()", "[doNext:" + doNext + ",dwSessId:" + dwSessId + "]");
        //判断是否允许接听
        if (!CallManager.getInstance().canReceive(dwSessId) || !doNext) {
            CallManager.getInstance().sessTerm(dwSessId, 2);
            CallStateManager.getInstance().resetMediatCall(doNext);
            return;
        }
        // Runs only when some call already exists. With an active foreground call that is an
        // incoming audio call, and a new audio call, none of the three branches matches and the
        // new call goes on. If activefgCall is null, only the video check on the new call applies.
        if (CallStateManager.getInstance().hasActiveBgCall() || CallStateManager.getInstance().hasActiveFgCall()
                || CallStateManager.getInstance().hasActiveRingingCall()) {
            Call activefgCall = CallStateManager.getInstance().getFirstActiveFgCall();
            if (CallManager.getInstance().sessPeerOfferVideo(dwSessId)) {
                CallManager.getInstance().sessTerm(dwSessId, 1);
                CallStateManager.getInstance().resetMediatCall(doNext);
                LoggerUtil.i("CALL", TAG, "onCallIncoming()", "[hasActiveFgCall][IncomingCallIsVideo]");
                return;
            } else if (activefgCall != null
                    && CallManager.getInstance().sessPeerOfferVideo(activefgCall.getmSessionId())) {
                CallManager.getInstance().sessTerm(dwSessId, 1);
                CallStateManager.getInstance().resetMediatCall(doNext);
                LoggerUtil.i("CALL", TAG, "onCallIncoming()", "[hasVideoCallActivefgCall]");
                return;
            } else if (activefgCall != null && !activefgCall.isCallIncoming()) {
                CallManager.getInstance().sessTerm(dwSessId, 1);
                CallStateManager.getInstance().resetMediatCall(doNext);
                LoggerUtil.i("CALL", TAG, "onCallIncoming()", "[hasOutCallActivefgCall]");
                return;
            }
        }
        // Saves the system audio settings before setAudioMode changes them below; handleOnCallTerm
        // restores them once no foreground call remains.
        CallManager.getInstance().saveSysAudioManagerConfig(this);
        LoggerUtil.i("CALL", TAG, "onCallIncoming()", "[AudioManager mode3:"
                + ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getMode() + "]");

        //判断是否正在终端响铃
        if (CallRingtoneManager.getInstance().isTermtonePlaying()) {
            CallRingtoneManager.getInstance().restoreMediaPlayerState();
            CallRingtoneManager.getInstance().stopTermtone();
        }
        Call firstFgCall = CallStateManager.getInstance().getFirstActiveFgCall();
        // New calls are refused while a conference is active or the first foreground call is a
        // Conference.
        if (CallStateManager.getInstance().hasActiveConference()
                || (firstFgCall != null && firstFgCall instanceof Conference)) {
            CallManager.getInstance().sessTerm(dwSessId, 1);
            CallStateManager.getInstance().resetMediatCall(doNext);
            LoggerUtil.i("CALL", TAG, "onCallIncoming()", "[hasActiveConference]");
            return;

        }

        if (CallUtil.isCSInCalling(this)) {
            CallManager.getInstance().sessTerm(dwSessId, 1);
            CallStateManager.getInstance().resetMediatCall(doNext);
            LoggerUtil.i("CALL", TAG, "onCallIncoming()", "[isCSInCalling]");
            return;
        }
        LoggerUtil.i("CALL", TAG, "onCallIncoming()", "[callStateManagerInstance:" + CallStateManager.getInstance()
                + "]");
        // Ringing starts only when there is no call or only cached, ended calls. Stopping first
        // and then setting the audio mode lets startRing begin from a clean state. With another
        // live call, no ringtone is played.
        if (CallStateManager.getInstance().hasOnlyCacheCall() || !CallStateManager.getInstance().hasCall()) {
            CallManager.getInstance().stopRing();
            CallManager.getInstance().setAudioMode(false, dwSessId);
            CallManager.getInstance().startRing();
            LoggerUtil.i("CALL", TAG, "onCallIncoming()", "[AudioManager mode4:"
                    + ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE)).getMode() + "]");
        }

        // Pause ptt feature broadcast if exists the ptt feature
        Intent stopPTT = new Intent();
        // This broadcast goes out before the call is registered, carrying the new session id.
        stopPTT.putExtra("SESS_ID", dwSessId);
        stopPTT.setAction("com.cienet.voip.incomingcall");
        sendBroadcast(stopPTT);
        boolean sessPeerOfferVideo = CallManager.getInstance().sessPeerOfferVideo(dwSessId);
        LoggerUtil.i("CALL", TAG, "onCallIncoming()", "[The call service call in coming sess id is:" + dwSessId
                + ",sessPeerOfferVideo:" + sessPeerOfferVideo + "]");

        // Registers the new Call in INCOMING state before the in-call screen is started.
        internalRegistCall(dwSessId);
        CallStateManager.getInstance().resetMediatCall(doNext);
        if (doNext) {
            // IS_VIDEO_CALL is only added when the peer offers video; for audio calls the extra is
            // absent rather than false.
            Intent intent = CallUtil.createInCallIntent();
            intent.setAction("com.cienet.voip.action.call.incoming");
            intent.putExtra("INCOME_CALL", true);
            intent.putExtra("INCOMING_SESS_ID", dwSessId);
            if (CallManager.getInstance().sessPeerOfferVideo(dwSessId)) {

                intent.putExtra("IS_VIDEO_CALL", true);
            }
            startActivity(intent);
        } else {
            CallManager.getInstance().sessTerm(dwSessId, 1);
        }
    }

    /**
     * Broadcasts the redirect, shows a long toast and returns 0.
     */
    @Override
    public int onCallRedirect(long dwSessId) {
        //when call is redirected, show tip to user.
        Intent intent = new Intent();
        intent.setAction("com.huawei.voip.redirect");
        intent.putExtra("SESS_ID", dwSessId);
        sendBroadcast(intent);
        LoggerUtil.i("CALL", TAG, "onCallRedirect()", "[dwSessId:" + dwSessId + "]");
        Toast.makeText(this.getApplicationContext(), this.getString(R.string.calling_call_redirect), Toast.LENGTH_LONG).show();
        return 0;
    }

    /**
     * Only broadcasts the outgoing session id.
     */
    @Override
    public void onCallOutgoing(long dwSessId) {
        Intent intent = new Intent();
        intent.setAction("com.huawei.voip.outgoing");
        intent.putExtra("SESS_ID", dwSessId);
        sendBroadcast(intent);
    }

    /**
     * Records the session, turns the speaker on for a video foreground call unless a wired headset
     * is plugged in, and starts Bluetooth control. It then picks local ringback from the
     * early-media status. A non-zero status removes any scheduled local ringback. A zero status
     * with a configured local ringback time of 0 schedules it. A zero status with a non-zero time
     * does neither.
     */
    @Override
    public void onCallAlerted(long dwSessId) {
        sessTermed = dwSessId;
        LoggerUtil.d("CALL", TAG, "onCallAlerted()", "[dwSessId:" + dwSessId + ",sessGetEarlyMediaStatus:"
                + CallManager.getInstance().sessGetEarlyMediaStatus(dwSessId, false) + "]");
        Call call = CallStateManager.getInstance().getFirstActiveFgCall();
        if (call != null && call.getmType() == Call.CallType.VIDEO) {
            AudioManager audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
            CallUtil.setSpeakerphoneState(RCSApplication.getInstance().getApplicationContext(),
                    !audioManager.isWiredHeadsetOn());
        }
        CallManager.startBTControl();
        if (CallManager.getInstance().sessGetEarlyMediaStatus(dwSessId, false) != 0) {
            CallRingtoneManager.getInstance().removeLocalRingbackSchedule();
        } else if ((ConfigurationManager.getInstance().getCommonLocalRingbackTime() == 0)
                && (CallManager.getInstance().sessGetEarlyMediaStatus(dwSessId, false) == 0)) {
            CallRingtoneManager.getInstance().scheduleLocalRingback();
        }
        Intent intent = new Intent();
        intent.putExtra("SESS_ID", dwSessId);
        intent.setAction("com.huawei.voip.alert");
        sendBroadcast(intent);
    }

    /**
     * Order matters: ringback and ringing are stopped before routing changes, and sessTermed is
     * updated before setCallSpeaker reads it. Options are paused here and resumed in
     * handleOnCallTerm.
     */
    @Override
    public void onCallTalking(long dwSessId) {
        CallRingtoneManager.getInstance().removeLocalRingbackSchedule();
        CallManager.getInstance().stopRing();
        AudioManager audioManager = (AudioManager) this
                .getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        LoggerUtil.d("CALL", TAG, "onCallTalking()", "[speaker state before"
                + audioManager.isSpeakerphoneOn() + ",sessHasVideo:"
                + CallManager.getInstance().sessHasVideo(sessTermed) + ",AudioMode before set :" + audioManager.getMode() + "]");
        sessTermed = dwSessId;
        setCallSpeaker(sessTermed);
        // On API 11 and above the mode becomes MODE_IN_COMMUNICATION, except on one excluded
        // model. Another model is then forced to MODE_IN_CALL, so on that model the mode is set
        // twice and ends as MODE_IN_CALL.
        if (Build.VERSION.SDK_INT >= 11 && !Build.MODEL.equalsIgnoreCase("Lenovo K900")) {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
        if (Build.MODEL.equalsIgnoreCase("GT-I9103")) {
            audioManager.setMode(AudioManager.MODE_IN_CALL);
        }
        LoggerUtil.d("CALL", TAG, "onCallTalking()", "[speaker state after"
                + audioManager.isSpeakerphoneOn() + ",sessHasVideo:"
                + CallManager.getInstance().sessHasVideo(sessTermed) + ",AudioMode before after :" + audioManager.getMode() + "]");
        onPauseOptionOperate(dwSessId);
        Intent intent = new Intent();
        intent.putExtra("SESS_ID", dwSessId);
        intent.setAction("com.huawei.voip.talking");
        sendBroadcast(intent);
    }

    /**
     * Only ever turns the speaker on, and only for a session with video while no wired headset is
     * plugged in. Otherwise the current routing is left as it is.
     */
    private void setCallSpeaker(long dwSessId) {
        AudioManager mAudioManager = (AudioManager) this.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        LoggerUtil.d("CALL", TAG, "setCallSpeaker()", "[isSpeakerphoneOn:" + mAudioManager.isSpeakerphoneOn() + "]");
        if (CallManager.getInstance().sessHasVideo(dwSessId) && !mAudioManager.isWiredHeadsetOn()) {
            CallUtil.setSpeakerphoneState(getApplicationContext(), true);
        }
    }

    /**
     * If the active foreground call is a video call with a different session, the whole event is
     * ignored. Otherwise ringing stops, the call is logged and the ended call is moved to the
     * cache. If only cached calls remain and the end was not started locally, a tone is prepared
     * through handleEarlyMediaStatus. In every other case handleOnCallTerm, the callback this
     * service registered with CallRingtoneManager, is called directly.
     */
    @Override
    public void onCallTermed(long dwSessId, long dwStatCode) {
        LoggerUtil.d("CALL", TAG, "onCallTermed()", "[dwSessId:" + dwSessId + ",dwStatCode:" + dwStatCode + "]");
        if (CallStateManager.getInstance().hasActiveFgCall()) {
            Call videoCall = CallStateManager.getInstance().getFirstActiveFgCall();
            if (videoCall.getmType() == Call.CallType.VIDEO
                    && videoCall.getmSessionId() != dwSessId) {
                return;
            }
        }
        if (!CallStateManager.getInstance().hasActiveFgCall()) {
            CallRingtoneManager.getInstance().stopRingBack();
        }
        CallRingtoneManager.getInstance().removeLocalRingbackSchedule();
        CallManager.getInstance().stopRing();
        CallManager.getInstance().addCallLog(dwSessId);
        // The ended call must be moved to the cache first, so that hasOnlyCacheCall below counts
        // it.
        CallStateManager.getInstance().updateTermCall2CacheCall(dwSessId);
        if (CallStateManager.getInstance().hasOnlyCacheCall()
                && !CallStateManager.getInstance().isInitiativeEndCall()) {
            LoggerUtil.d("CALL", TAG, "onCallTermed()", "[need to play the terminated tone,send terminated broad after the tone play over" + ".]");
            // The status code is turned into a description, and PhoneUtils maps that description
            // to a tone type.
            String terminateReason = CallManager.getInstance().sessGetStatDesc(dwStatCode);
            handleEarlyMediaStatus(terminateReason, dwSessId, (int) dwStatCode);
        } else {
            LoggerUtil.d("CALL", TAG, "onCallTermed()", "[needn't to play the terminated tone,send terminated broad right" + ".]");
            handleOnCallTerm(dwSessId, dwStatCode);
        }
        AudioManager mAudioManager = (AudioManager) this.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // Bluetooth SCO is stopped for every termination that passes the first check, even when
        // other calls remain.
        mAudioManager.stopBluetoothSco();
        mAudioManager.setBluetoothScoOn(false);
    }

    /**
     * This and the hold and unhold callbacks below each broadcast one action with the session id
     * and nothing else.
     */
    @Override
    public void onCallHoldOk(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "onCallHoldOk()", "[dwSessId:" + dwSessId + "]");
        Intent intent = new Intent();
        intent.putExtra("SESS_ID", dwSessId);
        intent.setAction("com.cienet.voip.holdok");
        sendBroadcast(intent);
    }

    @Override
    public void onCallHoldFailed(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "onCallHoldFailed()", "[dwSessId:" + dwSessId + "]");
        Intent intent = new Intent();
        intent.putExtra("SESS_ID", dwSessId);
        intent.setAction("com.cienet.voip.holdfail");
        sendBroadcast(intent);
    }

    @Override
    public void onCallUnHoldOk(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "onCallUnHoldOk()", "[dwSessId:" + dwSessId + "]");
        Intent intent = new Intent();
        intent.putExtra("SESS_ID", dwSessId);
        intent.setAction("com.cienet.voip.unholdok");
        sendBroadcast(intent);
    }

    @Override
    public void onCallUnHoldFailed(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "onCallUnHoldFailed()", "[dwSessId:" + dwSessId + "]");
        Intent intent = new Intent();
        intent.putExtra("SESS_ID", dwSessId);
        intent.setAction("com.cienet.voip.unholdfail");
        sendBroadcast(intent);
    }

    @Override
    public void onCallHeld(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "onCallHeld()", "[dwSessId:" + dwSessId + "]");
        Intent intent = new Intent();
        intent.putExtra("SESS_ID", dwSessId);
        intent.setAction("com.cienet.voip.heldok");
        sendBroadcast(intent);
    }

    /**
     * After the unheld broadcast, a session whose peer is a focus is joined as a conference with
     * this side marked as not the caller. A connected broadcast then follows, the same steps as in
     * onCallCbMdfyed.
     */
    @Override
    public void onCallUnHeld(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "onCallUnHeld()", "[dwSessId:" + dwSessId + "]");
        Intent intent = new Intent();
        intent.putExtra("SESS_ID", dwSessId);
        intent.setAction("com.cienet.voip.unheld");
        sendBroadcast(intent);
        //in conference situation
        if (CallManager.getInstance().sessPeerIsFocus(dwSessId)) {
            CallStateManager.getInstance().joinConfCallAndRegisterd(getApplicationContext(),
                    dwSessId, dwSessId, "", false);
            CallStateManager.getInstance().setConfCaller(false);
            Intent mockConnected = new Intent();
            mockConnected.setAction("com.cienet.voip.conf.connected");
            sendBroadcast(mockConnected);
        }


    }

    /**
     * Forwards the raw status code as the long extra NETQUALITY_STATUS and returns 0.
     */
    @Override
    public int mtccallCbNetQty(long dwSessId, long dwStatCode) {
        LoggerUtil.d("CALL", TAG, "mtccallCbNetQty()", "[dwSessId:" + dwSessId + ",dwStatCode:" + dwStatCode + "]");
        Intent intent = new Intent();
        intent.putExtra("SESS_ID", dwSessId);
        intent.putExtra("NETQUALITY_STATUS", dwStatCode);
        intent.setAction("com.cienet.voip.netquality");
        sendBroadcast(intent);
        return 0;
    }

    /**
     * Gives up audio focus only when no foreground call is left. It adds a reason extra by code
     * range: 503 gets the server-internal reason, 603 the call-error reason, and 486 no reason
     * extra. It then clears the local ringback schedule and panel flags and notifies
     * ContactManager. The call itself is not unregistered here.
     */
    @Override
    public int onCallError(long dwSessId, long dwStatCode) {
        LoggerUtil.d("CALL", TAG, "onCallError()", "[dwSessId:" + dwSessId + ",dwStatCode:" + dwStatCode + "]");
        if (!CallStateManager.getInstance().hasActiveFgCall()) {
            AudioFocusController.getInstance().abandonAudioFocus(); // Abandon the audio focus
        }
        Intent intent = new Intent();
        intent.setAction("com.cienet.voip.error");
        intent.putExtra("SESS_ID", dwSessId);
        if ((dwStatCode >= 500) && (dwStatCode <= 599)) {
            intent.putExtra("com.cienet.voip.ErrorReseaon", "com.cienet.voip.ServerInternelError");
        }
        if ((dwStatCode >= 600) && (dwStatCode <= 699)) {
            intent.putExtra("com.cienet.voip.ErrorReseaon", "com.cienet.voip.CallError");
        }
        sendBroadcast(intent);
        CallRingtoneManager.getInstance().removeLocalRingbackSchedule();
        Const.isFromPanel = false;
        Const.isFromPanelAdd = false;
        ContactManager.getInstance().notifyCallTermed();

        return 0;
    }

    /**
     * Builds the same error broadcast as onCallError, plus a PLAY_TONE_TYPE extra. It is called
     * only from handleOnCallTerm, when the early-media status is 0.
     */
    private void sendPlayStoneBroad(long dwSessId, long dwStatCode) {
        Intent intent = new Intent();
        intent.setAction("com.cienet.voip.error");
        intent.putExtra("SESS_ID", dwSessId);
        if ((dwStatCode >= 500) && (dwStatCode <= 599)) {
            intent.putExtra("com.cienet.voip.ErrorReseaon", "com.cienet.voip.ServerInternelError");
        }
        if ((dwStatCode >= 600) && (dwStatCode <= 699)) {
            intent.putExtra("com.cienet.voip.ErrorReseaon", "com.cienet.voip.CallError");
        }
        intent = handlePlayStoneBroadStateStatus(dwStatCode, intent);
        sendBroadcast(intent);
    }

    @Override
    public void onCallAddVideoReq(long dwSessId) {
    }

    /**
     * Delegates straight to CallManager after logging.
     */
    @Override
    public void onCallAddVideoOk(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "onCallAddVideoOk()", "[dwSessId:" + dwSessId + "]");
        CallManager.getInstance().onCallAddVideoOk(dwSessId);
    }

    @Override
    public void onCallAddVideoFailed(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "onCallAddVideoFailed()", "[dwSessId:" + dwSessId + "]");
    }

    /**
     * If the event matches the first foreground call and that call is a video call, a
     * remove-video-ok broadcast is sent. In any other case with a foreground call, that call's
     * type becomes AUDIOCONF. Example: foreground session 7 as video, event for 7 broadcasts;
     * event for 9 retypes session 7. Nothing happens without a foreground call.
     */
    @Override
    public void onCallRmvVideoOk(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "onCallRmvVideoOk()", "[dwSessId:" + dwSessId + "]");
        if (CallStateManager.getInstance().hasActiveFgCall()) {
            Call fgCall = CallStateManager.getInstance().getFirstActiveFgCall();
            if (CallStateManager.isSameCallbySessId(fgCall, dwSessId)
                    && Call.CallType.VIDEO == fgCall.getmType()) {
                Intent message = new Intent("com.cienet.voip.conf.rmvVideoOk");
                sendBroadcast(message);
            } else {
                CallStateManager.getInstance().getFirstActiveFgCall().setmType(Call.CallType.AUDIOCONF);
            }
        }
    }

    @Override
    public void onCallRmvVideoFailed(long dwSessId) {
    }

    /**
     * Always broadcasts the modify event. The conference join for a focus peer is skipped while
     * isCallInterchange() is true. Returns 0.
     */
    @Override
    public int onCallCbMdfyed(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "onCallCbMdfyed()", "[dwSessId:" + dwSessId + ",sessPeerOfferVideo:" + CallManager.getInstance().sessPeerOfferVideo(dwSessId)
                + ",sessPeerOfferAudio:" + CallManager.getInstance().sessPeerOfferAudio(dwSessId) + "]");
        Intent intent = new Intent();
        intent.putExtra("SESS_ID", dwSessId);
        intent.setAction("com.huawei.voip.mdfacpt");
        sendBroadcast(intent);
        if (!CallManager.getInstance().isCallInterchange()) {
            if (CallManager.getInstance().sessPeerIsFocus(dwSessId)) {
                CallStateManager.getInstance().joinConfCallAndRegisterd(getApplicationContext(),
                        dwSessId, dwSessId, "", false);
                CallStateManager.getInstance().setConfCaller(false);
                Intent mockConnected = new Intent();
                mockConnected.setAction("com.cienet.voip.conf.connected");
                sendBroadcast(mockConnected);
            }
        }
        return 0;
    }

    /**
     * Both receivers are registered with Const.PERMISSION_INTERNAL_BROADCAST, so only senders
     * holding that permission reach them. This no-argument helper wraps Context.registerReceiver.
     */
    private void registerReceiver() {
        // progress bar clear broadcast receiver
        receiver = new ProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.cleanstatus");
        if (null != receiver) {
            this.registerReceiver(receiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
        mCallServiceReceiver = new CallServiceReceiver();
        IntentFilter mCallServiceintentFilter = new IntentFilter();
        mCallServiceintentFilter.addAction("com.cienet.voip.action.call.stopringing");
        mCallServiceintentFilter.addAction("com.cienet.voip.action.call.stopringback");
        if (null != mCallServiceReceiver) {
            this.registerReceiver(mCallServiceReceiver, mCallServiceintentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
    }

    /**
     * Listens for the clean-status action and resets the share timer.
     */
    private class ProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            /*Reset the share timer*/
            stopTimer();
        }

    }

    /**
     * Clears each field after unregistering, so a second call does nothing instead of
     * unregistering twice.
     */
    private void unregisterReceiver() {
        if (null != mCallServiceReceiver) {
            unregisterReceiver(mCallServiceReceiver);
            mCallServiceReceiver = null;
        }
        if (null != receiver) {
            unregisterReceiver(receiver);
            receiver = null;
        }

    }

    /**
     * Set only when a type-1 pause actually ran, so resume calls AbilityManager only after a
     * matching pause.
     */
    private boolean isOnPauseOption = false;

    /**
     * Branches on the framework type. Type 0 stops automatic buddy adding unless
     * isShieldBubBuddy() is true. Type 1 pauses options only when isRunOptions() is true. Any
     * other type does nothing.
     */
    private void onPauseOptionOperate(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "onPauseOptionOperate()", "[isOnPauseOption:" + isOnPauseOption + ",sessId:" + dwSessId + "]");
        int stamp = AbilityManager.getRcsFrameworkType();
        switch (stamp) {
            case 0:
                if (!UIUtity.isShieldBubBuddy()) {
                    AutoAddBuddyManager.getInstance().stopAddBuddyOperate();
                }
                break;
            case 1:
                if (!ConfigurationManager.getInstance().isRunOptions()) {
                    LoggerUtil.d("CALL", TAG, "onPauseOptionOperate()", "[isRunOptions values is : " + false + "]");
                    break;

                }
                isOnPauseOption = true;
                AbilityManager abilityManager = AbilityManager.getInstance(this);
                abilityManager.onPauseOptionOperate();
                break;
            default:
                break;
        }

    }

    /**
     * Mirrors onPauseOptionOperate. Type 1 resumes options only if a pause was recorded and clears
     * the flag first, so repeated terminations resume once.
     */
    private void onResumeOptionOperate(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "onResumeOptionOperate()", "[isOnPauseOption:" + isOnPauseOption + ",sessId:" + dwSessId + "]");
        int stamp = AbilityManager.getRcsFrameworkType();
        switch (stamp) {
            case 0:
                if (!UIUtity.isShieldBubBuddy()) {
                    AutoAddBuddyManager.getInstance().resumeAddBuddyOperate();
                }
                break;
            case 1:
                if (isOnPauseOption) {
                    isOnPauseOption = false;
                    AbilityManager abilityManager = AbilityManager.getInstance(this);
                    abilityManager.onResumeOptionOperate();
                }
                break;
            default:
                break;
        }

    }

    /**
     * dwEvent is only logged; the broadcast carries just the session id. Returns 0.
     */
    @Override
    public int onCallCbRtpEvent(long dwSessId, long dwEvent) {
        LoggerUtil.d("CALL", TAG, "onCallCbRtpEvent()", "[dwSessId:" + dwSessId + ",dwEvent:" + dwEvent + "]");
        Intent intent = new Intent();
        intent.setAction("com.huawei.voip.rtpevent");
        intent.putExtra("SESS_ID", dwSessId);
        sendBroadcast(intent);
        return 0;
    }


    /**
     * Maps the status code, cast to int, to a PLAY_TONE_TYPE extra. Codes 0, 1, 2, 3, 5, 9 and 11
     * give 5; codes 4 and 10 give 4; codes 6, 24 and 25 give 1; code 8 gives 3; code 23 gives 2.
     * Any other code, such as 7, adds no extra. The same intent is returned.
     */
    private Intent handlePlayStoneBroadStateStatus(long dwStatCode, Intent intent) {
        switch ((int) dwStatCode) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 5:
            case 9:
            case 11: {
                intent.putExtra("PLAY_TONE_TYPE", 5);
                break;
            }
            case 4:
            case 10: {
                intent.putExtra("PLAY_TONE_TYPE", 4);
                break;
            }
            case 6:
            case 24:
            case 25: {
                intent.putExtra("PLAY_TONE_TYPE", 1);
                break;
            }
            case 8: {
                intent.putExtra("PLAY_TONE_TYPE", 3);
                break;
            }
            case 23: {
                intent.putExtra("PLAY_TONE_TYPE", 2);
                break;
            }
            default:
                break;
        }
        return intent;
    }

    /**
     * The tone type comes from the status description, and a termination tone is wanted unless the
     * code is 22, 24 or 27. Ringback is chosen when early-media status is 0, the call is
     * registered and the code is not 21; otherwise playTermtone runs. Example: code 24 on a
     * registered call with status 0 plays ringback without a termination tone; code 21 always goes
     * to playTermtone.
     */
    private void handleEarlyMediaStatus(String terminateReason, long dwSessId, int dwStatCode) {
        LoggerUtil.d("CALL", TAG, "handleEarlyMediaStatus()", "[terminateReason:" + terminateReason + ",dwSessId:" + dwSessId + ",dwStatCode:" + dwStatCode + "]");
        int playToneType = PhoneUtils.getPlayToneType(terminateReason);
        boolean needPlayTermtone;
        if ((dwStatCode != 22)
                && (dwStatCode != 24)
                && (dwStatCode != 27)) {
            needPlayTermtone = true;
        } else {
            needPlayTermtone = false;
        }
        CallRingtoneManager.getInstance().prepareMediaPlayerState(dwSessId, dwStatCode);
        boolean isRegistered = CallStateManager.getInstance().isCallRegisteredbySessionId(dwSessId);
        if ((CallManager.getInstance().sessGetEarlyMediaStatus(dwSessId, false) == 0)
                && isRegistered
                && (dwStatCode != 21)) {
            CallRingtoneManager.getInstance().playRingback(playToneType, needPlayTermtone, dwStatCode,
                    dwSessId);
        } else {
            CallRingtoneManager.getInstance().playTermtone(dwSessId, dwStatCode, needPlayTermtone);
        }
    }

    /**
     * Resets the locally-ended flag and broadcasts the end with STATE_CODE. Code 21 also empties
     * the shared image list and resets the view index. Full cleanup runs when there is no active
     * conference, when it is not a mock conference, or when the ended session is the conference
     * itself. The ended leg of a mock conference therefore skips unregistering and audio restore.
     */
    @Override
    public void handleOnCallTerm(long dwSessId, long dwStatCode) {
        LoggerUtil.d("CALL", TAG, "handleOnCallTerm()", "[dwSessId:" + dwSessId + ",dwStatCode:" + dwStatCode + "]");
        CallStateManager.getInstance().resetInitiativeEndCall();
        Intent intent = new Intent();
        intent.putExtra("SESS_ID", dwSessId);
        intent.putExtra("STATE_CODE", dwStatCode);
        intent.setAction("com.huawei.voip.termed");
        sendBroadcast(intent);
        if (dwStatCode == 21L) {
            RCSApplication.mShareImageUri.clear();
            RCSApplication.mCurrentView = 0;
        }
        short sdkPlayState = CallManager.getInstance().sessGetEarlyMediaStatus(dwSessId, false);
        switch (sdkPlayState) {
            case 0:
                sendPlayStoneBroad(dwSessId, dwStatCode);
                break;
            default:
                break;
        }
        //check if mock conference call
        Conference conference = CallStateManager.getInstance().getFirstActiveConference();
        if (conference == null || !conference.isMock()
                || dwSessId == conference.getmConfId()) {
            // The disconnected broadcast is sent only while a conference is active and this side
            // did not start it.
            if (CallStateManager.getInstance().hasActiveConference()
                    && !CallStateManager.getInstance().isConfCaller()) {
                Intent mockDiscconnected = new Intent();
                mockDiscconnected.setAction("com.cienet.voip.conf.disconnected");
                sendBroadcast(mockDiscconnected);
            }
            CallStateManager.getInstance().internalUnregisterCall(dwSessId);
            onResumeOptionOperate(dwSessId);
            Const.isFromPanel = false;
            Const.isFromPanelAdd = false;
            ContactManager.getInstance().notifyCallTermed();
            // Audio focus and the settings saved in onCallIncoming are restored only once no
            // foreground call is left.
            if (!CallStateManager.getInstance().hasActiveFgCall()) {
                AudioFocusController.getInstance().abandonAudioFocus(); // Abandon the audio focus
                CallManager.getInstance().restoreSysAudioManagerConfig(this);
            }
        }

    }

    /**
     * Calls MtcCli.keepAlive before broadcasting the no-signal timeout, then returns 0.
     */
    @Override
    public int onCallCbTimeoutNoSignal(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "onCallCbTimeoutNoSignal()", "[dwSessId:" + dwSessId + "]");
        MtcCli.keepAlive();
        Intent intent = new Intent();
        intent.putExtra("SESS_ID", dwSessId);
        intent.setAction("com.cienet.voip.timeoutNoSignal");
        sendBroadcast(intent);
        return 0;
    }

    public static ShareTimeListener getShareTimeListener() {
        return mShareTimeListener;
    }

    /**
     * @param shareTimeListener mShareTimeListener to set
     */
    public static void setShareTimeListener(ShareTimeListener shareTimeListener) {
        // Replaces any previous listener; passing null stops the timer ticks from notifying
        // anyone.
        mShareTimeListener = shareTimeListener;
    }

    public static Map<Long, Boolean> calllogMapping = new HashMap<Long, Boolean>();
    /**
     * Reads the peer id into the two-slot array and uses slot 1 as the raw URI. It builds a Call
     * in INCOMING state, starting now, with the URI and the number parsed from it as both call
     * number and pure number. The call is marked incoming and handed to registerVideoConf.
     */
    private void internalRegistCall(long mSessId) {
        String[] peerIds = { "", "" };
        CallManager.getInstance().sessGetPeerId(mSessId, peerIds);
        String mNum = peerIds[1];
        LoggerUtil.d("CALL", TAG, "internalRegistCall()",
                "[Incoming call sessGetPeerUri mSessId :" + mSessId + ",sessGetPeerUri number:"
                        + mNum + "]");
        Call inCall = new Call(getApplicationContext());
        inCall.init(getApplicationContext());
        inCall.setState(Call.State.INCOMING);
        inCall.setmSessionId(mSessId);
        inCall.setStartTime(System.currentTimeMillis());
        inCall.setUri(mNum);
        mNum = URIHelper.parseNumberFromUri(mNum);
        inCall.setmCallNumber(mNum);
        inCall.setmPureNumber(mNum);
        inCall.setCallIncoming(true);
        CallStateManager.getInstance().registerVideoConf(inCall);
    }

    /**
     * The request is broadcast only when it belongs to the first foreground call; requests for
     * other sessions, or when no foreground call exists, are ignored. Returns 0.
     */
    @Override
    public int mtcCallCbAddVideoReq(long dwSessId) {
        LoggerUtil.d("CALL", TAG, "mtcCallCbAddVideoReq()",
                "[dwSessId:" + dwSessId + "]");
        if (CallStateManager.getInstance().hasActiveFgCall()) {
            Call fgCall = CallStateManager.getInstance().getFirstActiveFgCall();
            if (CallStateManager.isSameCallbySessId(fgCall, dwSessId)) {
                Intent message = new Intent("com.cmi.voip.conf.addvideoreq");
                sendBroadcast(message);
            }
        }
        return 0;
    }

    /**
     * An intent with a null action is ignored. The stop-ringing action stops the ringtone, and the
     * stop-ringback action stops ringback.
     */
    private class CallServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null && "com.cienet.voip.action.call.stopringing".equals(intent.getAction())) {
                CallManager.getInstance().stopRing();
            }
            if (intent.getAction() != null && "com.cienet.voip.action.call.stopringback".equals(intent.getAction())) {
                CallRingtoneManager.getInstance().stopRingBack();
            }
        }
    }
}
