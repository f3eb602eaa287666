/*
 * Plays call tones with Android MediaPlayer and tells registered callbacks when a session's tones
 * are over. A caller first registers a per-session state with prepareMediaPlayerState.
 * playRingback then loops a tone picked by type and posts a timer message. When the timer fires,
 * the handler stops that tone and either plays the end tone under a second timer or finishes the
 * session at once. Finishing runs dispatch, which calls every callback and drops the session's
 * state, so later timers for that session do nothing. A local ringback runs on its own player
 * through a delayed runnable on the same handler.
 */
package com.chinamobile.cmi.jego.app.calls;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.PhoneUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * manage the call ringtone
 */
public class CallRingtoneManager {
    private static final String TAG = "MediaManager";

    /**
     * Created on the first getInstance call and shared by every caller from then on.
     */
    private static CallRingtoneManager mInstance = null;

    /**
     * End-tone player; every path that stops it also releases it and sets it to null.
     */
    private MediaPlayer mMediaPlayerTermtone = null;

    /**
     * Looping tone player filled by playRingback. Only one exists, whatever the session.
     */
    private MediaPlayer mMediaPlayerRingBack = null;

    private MediaPlayer mMediaPlayerLocalRingBack;

    /**
     * The same Runnable object is posted and removed, so removeCallbacks can find every pending
     * post of it.
     */
    private Runnable mLocalRingbackThread = new Runnable() {

        @Override
        public void run() {
            playLocalRingback();
        }
    };

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that first
     * creates the singleton. arg1 1 means the ringback timer ran out and arg1 2 means the end-tone
     * timer ran out.
     */
    private Handler mRingtoneHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            LoggerUtil.d("CALL", TAG,
                    "mMediaPlayerHandler.handleMessage()", "[msg:" + msg + "]");
            // Messages that carry no MediaMessage have no session to act on and are ignored.
            if (msg.obj == null || !(msg.obj instanceof MediaMessage)) {
                return;
            }

            MediaMessage mediaMsg = (MediaMessage) msg.obj;
            switch (msg.arg1) {
                case 1:
                    stopRingBack();
                    // The pending entry is dropped here because its message has just been
                    // delivered, so a later playRingback for this session has nothing to cancel.
                    mPendingRingbacks.remove(mediaMsg.dwSessId);
                    // A session with no registered state, either already dispatched or cleared by
                    // restoreMediaPlayerState, only has its tone stopped and gets no callback.
                    if (mediaMsg.needPlayTermtone
                            && mMediaPlayerStates.containsKey(mediaMsg.dwSessId)) {
                        // playTermtone checks the same two conditions, starts the end tone and
                        // posts the arg1 2 message.
                        playTermtone(mediaMsg.dwSessId, mediaMsg.dwStatCode,
                                mediaMsg.needPlayTermtone);
                    } else if (mMediaPlayerStates.containsKey(mediaMsg.dwSessId)) {
                        mMediaPlayerStates.get(mediaMsg.dwSessId).onPlayFinished(
                                mediaMsg.dwSessId, mediaMsg.dwStatCode);
                    }
                    break;
                // End-tone timer: after about 2000 ms the tone is stopped and the session is
                // finished through its state.
                case 2:
                    stopTermtone();
                    if (mMediaPlayerStates.containsKey(mediaMsg.dwSessId)) {
                        mMediaPlayerStates.get(mediaMsg.dwSessId).onPlayFinished(
                                mediaMsg.dwSessId, mediaMsg.dwStatCode);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Each dispatch goes through this list in order. A callback that implements both
     * sub-interfaces receives both calls, and one added twice is called twice.
     */
    private List<IRingtoneCallback> mCallbacks = new ArrayList<IRingtoneCallback>();

    /**
     * Maps a session id to its state. Whether a key is present decides if tones play and if a
     * delayed finish still dispatches.
     */
    private Map<Long, IMediaPlayerState> mMediaPlayerStates = new HashMap<Long, IMediaPlayerState>();

    /**
     * Maps a session id to the MediaMessage of its scheduled ringback timeout, kept so that
     * playRingback can cancel it by object identity.
     */
    private Map<Long, MediaMessage> mPendingRingbacks = new HashMap<Long, MediaMessage>();

    private CallRingtoneManager() {
    }

    public static CallRingtoneManager getInstance() {
        if (mInstance == null) {
            mInstance = new CallRingtoneManager();
        }
        return mInstance;
    }

    public void addCallback(IRingtoneCallback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(IRingtoneCallback callback) {
        mCallbacks.remove(callback);
    }

    /**
     * Tells every callback that the session is over, then removes its state. Removing it
     * afterwards means a second finish for the same session finds no state and does not notify
     * again.
     */
    private void dispatch(long dwSessId, long dwStatCode) {
        LoggerUtil.d("CALL", TAG, "dispatch()", "[stateCode:" + dwStatCode
                + "dwSessId:" + dwSessId + "]");

        for (IRingtoneCallback cb : mCallbacks) {
            if (cb instanceof IRingtoneCallCallback) {
                ((IRingtoneCallCallback)cb).handleOnCallTerm(dwSessId, dwStatCode);
            }
            if (cb instanceof IRingtoneConferenceCallback) {
                ((IRingtoneConferenceCallback)cb).handleOnConferenceDiscnected(dwSessId);
            }
        }
        mMediaPlayerStates.remove(dwSessId);
    }

    /**
     * Registers a state whose onPlayFinished calls dispatch. Registering again for the same id
     * replaces the earlier state.
     */
    public void prepareMediaPlayerState(long dwSessId, long dwStatCode) {
        IMediaPlayerState mediaPlayerState = new IMediaPlayerState() {

            @Override
            public void onPlayFinished(long dwSessId, long dwStatCode) {
                LoggerUtil
                        .d("CALL", TAG,
                                "prepareMediaPlayerState.IMediaPlayerState.onPlayFinished()",
                                "[dwSessId:" + dwSessId + ",dwStatCode:" + dwStatCode + "]");
                dispatch(dwSessId, dwStatCode);
            }
        };
        mMediaPlayerStates.put(dwSessId, mediaPlayerState);

    }

    /**
     * Plays the end tone only when it is requested and the session is still registered. Otherwise
     * it finishes the session at once through dispatch.
     */
    public void playTermtone(long dwSessId, long dwStatCode, boolean needPlayTermtone) {
        LoggerUtil.d("CALL", TAG, "playTermtone()", "[stateCode:" + dwStatCode
                + "needPlayTermtone:" + needPlayTermtone + "]");

        if (needPlayTermtone && mMediaPlayerStates.containsKey(dwSessId)) {
            // Any end tone still playing is stopped and released before a new player takes its
            // place.
            if (null != mMediaPlayerTermtone) {
                mMediaPlayerTermtone.stop();
                mMediaPlayerTermtone.release();
                mMediaPlayerTermtone = null;
            }
            mMediaPlayerTermtone = PhoneUtils.createRingtoneFromAssets(
                    "media/term.mp3", 0);
            // If no player could be made the tone is skipped, but the timer below is still posted,
            // so the callbacks still run about 2000 ms later.
            if (null != mMediaPlayerTermtone) {
                mMediaPlayerTermtone.start();
            }
            Message msg = mRingtoneHandler.obtainMessage();
            msg.arg1 = 2;
            MediaMessage mediaMessage = new MediaMessage(dwSessId, dwStatCode, needPlayTermtone);
            msg.obj = mediaMessage;
            mRingtoneHandler.sendMessageDelayed(msg, 2000L);
        } else {
            dispatch(dwSessId, dwStatCode);
        }
    }

    public boolean isTermtonePlaying() {
        // With no player this returns false rather than calling isPlaying.
        return mMediaPlayerTermtone != null ? mMediaPlayerTermtone.isPlaying() : false;
    }

    /**
     * Does not remove a pending arg1 2 message, so a scheduled finish still dispatches.
     */
    public void stopTermtone() {
        LoggerUtil.d("CALL", TAG, "stopTermtone()", "");
        if (null != mMediaPlayerTermtone) {
            mMediaPlayerTermtone.stop();
            mMediaPlayerTermtone.release();
            mMediaPlayerTermtone = null;
        }
    }

    /**
     * Clears every session state. containsKey is always true for keys taken from the map's own key
     * set, and iterator.remove avoids a ConcurrentModificationException. Pending timers then find
     * no state and end without calling back.
     */
    public void restoreMediaPlayerState() {
        Set<Long> keys = mMediaPlayerStates.keySet();
        Iterator<Long> iterator = keys.iterator();
        while (iterator.hasNext()) {
            long key = iterator.next();
            if (mMediaPlayerStates.containsKey(key)) {
                iterator.remove();
            }
        }
    }

    /**
     * Leaves any pending arg1 1 message in place; when it fires, it still decides whether to play
     * the end tone.
     */
    public void stopRingBack() {
        if (mMediaPlayerRingBack != null) {
            mMediaPlayerRingBack.stop();
            mMediaPlayerRingBack.release();
            mMediaPlayerRingBack = null;
        }
    }

    /**
     * Replaces any earlier ringback for the session and loops the new tone for 2500 ms before the
     * handler takes over. For example, playRingback(2, true, 100, 7) with session 7 registered
     * loops the busy tone and, about 2500 ms later, plays the end tone. About 2000 ms after that,
     * the callbacks get handleOnCallTerm(7, 100).
     */
    public void playRingback(int playToneType, boolean needPlayTermtone, int dwStatCode,
            long dwSessId) {
        LoggerUtil.d("CALL", TAG, "playRingback()", "[playToneType:" + playToneType
                + ",needPlayTermtone:" + needPlayTermtone + ",dwStatCode:" + dwStatCode
                + ",dwSessId:" + dwSessId + "]");
        MediaMessage pendingMsg = mPendingRingbacks.remove(dwSessId);
        if (pendingMsg != null) {
            // obtainMessage leaves what at 0, so this removes only this session's earlier timeout,
            // matched by its MediaMessage object.
            mRingtoneHandler.removeMessages(0, pendingMsg);
        }
        if (mMediaPlayerRingBack != null) {
            mMediaPlayerRingBack.stop();
            mMediaPlayerRingBack.release();
            mMediaPlayerRingBack = null;
        }

        // Types 1, 4 and 5 share one sound, and 2 and 9 share another. Any other type leaves the
        // player null, so control goes straight to playTermtone.
        switch (playToneType) {
            case 1:
                mMediaPlayerRingBack = PhoneUtils.createRingToneFromRaw(
                        RCSApplication.getInstance(), R.raw.call_failed, 0);
                break;
            case 2:
                mMediaPlayerRingBack = PhoneUtils.createRingToneFromRaw(
                        RCSApplication.getInstance(), R.raw.busy, 0);
                break;
            case 3:
                mMediaPlayerRingBack = PhoneUtils.createRingToneFromRaw(
                        RCSApplication.getInstance(), R.raw.term, 0);
                break;
            case 4:
                mMediaPlayerRingBack = PhoneUtils.createRingToneFromRaw(
                        RCSApplication.getInstance(), R.raw.call_failed, 0);
                break;
            case 5:
                mMediaPlayerRingBack = PhoneUtils.createRingToneFromRaw(
                        RCSApplication.getInstance(), R.raw.call_failed, 0);
                break;
            case 9:
                mMediaPlayerRingBack = PhoneUtils.createRingToneFromRaw(
                        RCSApplication.getInstance(), R.raw.busy, 0);
                break;
        }

        // Without a player or a registered session, the looping step is skipped and playTermtone
        // either plays the end tone or dispatches at once.
        if (mMediaPlayerRingBack != null && mMediaPlayerStates.containsKey(dwSessId)) {
            mMediaPlayerRingBack.setLooping(true);
            mMediaPlayerRingBack.start();
            Message msg = mRingtoneHandler.obtainMessage();
            msg.arg1 = 1;
            MediaMessage mediaMsg = new MediaMessage(dwSessId, dwStatCode, needPlayTermtone);
            msg.obj = mediaMsg;
            mPendingRingbacks.put(dwSessId, mediaMsg);
            mRingtoneHandler.sendMessageDelayed(msg, 2500L);
        } else {
            playTermtone(dwSessId, dwStatCode, needPlayTermtone);
        }
    }

    /**
     * Carries the session id, status code and end-tone flag through a handler message. The
     * constructor always overwrites the -1 and false defaults.
     */
    private class MediaMessage {
        long dwSessId = -1;

        long dwStatCode = -1;

        boolean needPlayTermtone = false;

        public MediaMessage(long dwSessId, long dwStatCode, boolean needPlayTermtone) {
            this.dwSessId = dwSessId;
            this.dwStatCode = dwStatCode;
            this.needPlayTermtone = needPlayTermtone;
        }
    }

    /*
     * local ringback
     */
    private void playLocalRingback() {
        LoggerUtil.d("CALL", TAG, "playLocalRingback()", "[]");
        // A post that arrives while the tone is already playing leaves it untouched instead of
        // restarting it.
        if (mMediaPlayerLocalRingBack != null && mMediaPlayerLocalRingBack.isPlaying()) {
            LoggerUtil.d("CALL", TAG, "playLocalRingback()",
                    "[mMediaPlayerLocalRingBack.isPlaying , do return]");
            return;
        }

        // A player that exists but has stopped is released before a new one is made.
        if (mMediaPlayerLocalRingBack != null) {
            mMediaPlayerLocalRingBack.stop();
            mMediaPlayerLocalRingBack.release();
            mMediaPlayerLocalRingBack = null;
        }

        mMediaPlayerLocalRingBack = PhoneUtils.createRingToneFromRaw(RCSApplication.getInstance(),
                R.raw.ringback, 0);
        if (null != mMediaPlayerLocalRingBack) {
            mMediaPlayerLocalRingBack.start();
        }
    }

    private void stopLocalRingBack() {
        LoggerUtil.d("CALL", TAG, "stopLocalRingBack()", "[]");
        if (mMediaPlayerLocalRingBack != null) {
            mMediaPlayerLocalRingBack.stop();
            mMediaPlayerLocalRingBack.release();
            mMediaPlayerLocalRingBack = null;
        }
    }

    public void scheduleLocalRingback() {
        LoggerUtil.d("CALL", TAG, "scheduleLocalRingback()", "[]");
        // The delay comes from configuration. Each call adds another post of the same runnable,
        // and removeLocalRingbackSchedule cancels them all.
        mRingtoneHandler.postDelayed(mLocalRingbackThread, ConfigurationManager.getInstance()
                .getCommonLocalRingbackTime());
    }

    public void removeLocalRingbackSchedule() {
        LoggerUtil.d("CALL", TAG, "removeLocalRingbackSchedule()", "[]");
        mRingtoneHandler.removeCallbacks(mLocalRingbackThread);
        // Stops a ringback that has already started as well as ones still waiting to run.
        stopLocalRingBack();
    }

    /**
     * A non-static inner class, so each instance belongs to one CallRingtoneManager.
     * prepareMediaPlayerState makes the ones stored in the session map.
     */
    public abstract class IMediaPlayerState {
        public abstract void onPlayFinished(long dwSessId, long dwStatCode);
    };

    /**
     * Has no methods of its own; dispatch checks which sub-interfaces a registered callback
     * implements.
     */
    public interface IRingtoneCallback {};

    public interface IRingtoneCallCallback extends IRingtoneCallback {
        void handleOnCallTerm(long dwSessId, long dwStatCode);
    }

    public interface IRingtoneConferenceCallback extends IRingtoneCallback {
        void handleOnConferenceDiscnected(long dwSessId);
    }
}
