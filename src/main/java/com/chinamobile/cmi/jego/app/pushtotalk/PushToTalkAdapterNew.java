/*
 * Records push-to-talk voice clips to AMR-NB files with MediaRecorder, plays them back with
 * MediaPlayer, and passes transfer queries and sends through to MtcImPtt and MtcImFile under the
 * ShareAdapter interface. One shared instance holds at most one recorder and one player at a time,
 * and starting either while one already exists returns false. During playback a proximity sensor
 * listener moves output between the music stream and the voice-call stream by releasing the player
 * and reopening the same file at the same position. Audio focus is requested when recording or
 * playback starts and abandoned on recording stop, on playback error or completion, and optionally
 * in stopPlay; each play finish or error is reported to registered PushToTalkEventListener
 * objects.
 */
package com.chinamobile.cmi.jego.app.pushtotalk;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.share.ShareAdapter;
import com.chinamobile.cmi.jego.bean.message.ParticipantInfo;
import com.chinamobile.cmi.jego.ui.activity.MessageActivity;
import com.chinamobile.cmi.jego.ui.widget.RCSToast;
import com.chinamobile.cmi.jego.util.ActUtil;
import com.chinamobile.cmi.jego.util.ListenerProxy;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.ProximitySensor;
import com.chinamobile.cmi.jego.util.URIHelper;
import com.zenrimex.lemon.mtc.MtcImFile;
import com.zenrimex.lemon.mtc.MtcImPtt;

import java.io.File;
import java.io.IOException;

public class PushToTalkAdapterNew implements ShareAdapter, ProximitySensor.ProximityChangeListener, AudioManager.OnAudioFocusChangeListener {
    private final String TAG = "PushToTalkAdapterNew";
    /**
     * Path of the file being played, kept so onProximityChanged can reopen it on another stream.
     */
    private String pcFileName;
    /**
     * Shared instance, created on the first getInstance call and kept for the life of the process.
     */
    private static PushToTalkAdapterNew mSelfAdapter = null;
    /**
     * True while playback goes to the music stream; onProximityChanged flips it on each switch,
     * and startPlay and releaseProximitySensor set it back to true.
     */
    private boolean isSpeakerMode = true;
    private final ListenerProxy<PushToTalkEventListener> listenerProxy = new ListenerProxy<PushToTalkEventListener>(PushToTalkEventListener.class);
    /**
     * Completion and error handlers call onPttPlayFinish on this object; addEventListener and
     * removeEventListener change the set of listeners held by listenerProxy.
     */
    private final PushToTalkEventListener listener = this.listenerProxy.createProxyListener();

    private PushToTalkAdapterNew() {
    }

    public void addEventListener(PushToTalkEventListener listener) {
        this.listenerProxy.add(listener);
    }

    public void removeEventListener(PushToTalkEventListener listener) {
        this.listenerProxy.remove(listener);
    }

    public static PushToTalkAdapterNew getInstance() {
        if (mSelfAdapter == null) {
            mSelfAdapter = new PushToTalkAdapterNew();
        }
        return mSelfAdapter;
    }

    /**
     * Non-null from a successful prepare in rec4PttStart until rec4PttStop or the error listener
     * releases it, which is why rec4PttStart refuses to start a second recording.
     */
    private MediaRecorder mediaRecorder = null;

    /**
     * Set only after start succeeds and cleared by rec4PttStop.
     */
    private boolean onRecord = false;

    /**
     * Returns false without touching the recorder when the file name is null or a recording
     * already exists; on any failure in prepare or start the recorder is released and focus
     * abandoned before returning false.
     */
    public boolean rec4PttStart(String pcFileName) {
        LoggerUtil.d("PTT", TAG, "rec4PttStart", "pcFileName=" + pcFileName);
        if (pcFileName == null) {
            LoggerUtil.d("PTT", TAG, "rec4PttStart", "ret false");
            return false;
        }
        if (mediaRecorder != null) {
            LoggerUtil.d("PTT", TAG, "rec4PttStart", "mediaRecorder!=null ret false");
            return false;
        }

        mediaRecorder = new MediaRecorder();
        mediaRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                // stop can throw when the recorder never reached a recording state; catching it
                // lets release, the null reset and focus abandonment still run.
                try {
                    mediaRecorder.stop();
                } catch (Exception e) {
                    LoggerUtil.e("PTT", TAG, "onError", e.toString());
                }
                mediaRecorder.release();
                mediaRecorder = null;
                abandonAudioFocus();
            }
        });

        // MediaRecorder requires source, then output format, then encoder, then output file,
        // before prepare; a different order throws IllegalStateException.
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        mediaRecorder.setOutputFile(pcFileName);
        try {
            mediaRecorder.prepare();
            // Focus is requested only after prepare succeeds and just before start, so the failure
            // paths below must abandon it again.
            requestAudioFocus();
            mediaRecorder.start();
        } catch (RuntimeException e) {
            mediaRecorder.release();
            mediaRecorder = null;
            abandonAudioFocus();
            LoggerUtil.d("PTT", TAG, "rec4PttStart", e.toString());
            LoggerUtil.d("PTT", TAG, "rec4PttStart", "ret false");
            return false;
        } catch (IOException e) {
            mediaRecorder.release();
            mediaRecorder = null;
            abandonAudioFocus();
            LoggerUtil.d("PTT", TAG, "rec4PttStart", e.toString());
            LoggerUtil.d("PTT", TAG, "rec4PttStart", "ret false");
            return false;
        }

        onRecord = true;
        LoggerUtil.d("PTT", TAG, "rec4PttStart", "ret true");
        return true;
    }

    public boolean isOnRecord() {
        LoggerUtil.d("PTT", TAG, "isOnRecord", "ret " + onRecord);
        return onRecord;
    }


    /**
     * Returns the peak amplitude MediaRecorder has measured since the previous call, or 0 when no
     * recorder exists.
     */
    public int getVoiceVolume() {
        if (mediaRecorder != null) {
            return mediaRecorder.getMaxAmplitude();
        }
        return 0;
    }

    private float voiceVolume;

    public float getVoiceVolume1() {
        return voiceVolume;
    }

    /**
     * Can be called with no active recording, in which case it only clears the flag, abandons
     * focus and logs; a throwing stop is logged and the recorder is still released.
     */
    public void rec4PttStop() {
        onRecord = false;
        abandonAudioFocus();
        LoggerUtil.d("PTT", TAG, "rec4PttStop", null);
        if (null == mediaRecorder) {
            LoggerUtil.d("PTT", TAG, "rec4PttStop", "null == mediaRecorder");
        } else {
            try {
                mediaRecorder.stop();
            } catch (Exception e) {
                LoggerUtil.e("PTT", TAG, "rec4PttStop",
                        e.toString());
            }
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Non-null from playPttStart until completion, error, playStop or a proximity switch drops it.
     */
    private MediaPlayer mediaPlayer = null;

    /**
     * Returns false for a null name, a missing file or an existing player. audioStreamType picks
     * the output stream, and currentPosition is the millisecond offset to start from, which lets
     * onProximityChanged resume after switching streams.
     */
    public boolean playPttStart(String pcFileName, int audioStreamType, int currentPosition) {
        LoggerUtil.d("PTT", TAG, "playPttStart", "pcFileName=" + pcFileName + " audioStreamType:" + audioStreamType + " currentPosition:" + currentPosition);
        if (pcFileName == null) {
            LoggerUtil.d("PTT", TAG, "playPttStart", "ret false");
            return false;
        }
        if (!new File(pcFileName).exists()) {
            LoggerUtil.d("PTT", TAG, "playPttStart", "not exists ret false");
            return false;
        }
        if (mediaPlayer != null) {
            LoggerUtil.d("PTT", TAG, "playPttStart", "null != mediaPlayer,ret false");
            return false;
        }
        mediaPlayer = new MediaPlayer();
        this.pcFileName = pcFileName;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                AudioManager mAudioManager = (AudioManager) RCSApplication
                        .getInstance().getSystemService(Context.AUDIO_SERVICE);
                // The audio mode is restored to normal except on the model whose mode playPttStart
                // never changes.
                if (!Build.MODEL.equalsIgnoreCase("MI 3")) {
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                }
                mp.release();
                releaseProximitySensor();
                mediaPlayer = null;
                abandonAudioFocus();
                listener.onPttPlayFinish();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                AudioManager mAudioManager = (AudioManager) RCSApplication
                        .getInstance().getSystemService(Context.AUDIO_SERVICE);
                if (!Build.MODEL.equalsIgnoreCase("MI 3")) {
                    mAudioManager.setMode(AudioManager.MODE_NORMAL);
                }
                releaseProximitySensor();
                mediaPlayer = null;
                abandonAudioFocus();
                listener.onPttPlayFinish();
                // Returning false makes MediaPlayer also invoke the completion listener after this
                // handler.
                return false;
            }
        });
        try {
            AudioManager audioManager = (AudioManager) RCSApplication
                    .getInstance().getSystemService(Context.AUDIO_SERVICE);
            // The audio mode is left untouched on the "MI 3" model
            if (!Build.MODEL.equalsIgnoreCase("MI 3")) {
                // The voice-call stream is paired with in-call mode so sound goes to the earpiece;
                // any other stream resets the mode to normal.
                if (audioStreamType == AudioManager.STREAM_VOICE_CALL) {
                    audioManager.setMode(AudioManager.MODE_IN_CALL);
                } else {
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
            // The stream type is set in every case except a non-voice-call stream on that model,
            // where the player keeps its default stream.
            if (!Build.MODEL.equalsIgnoreCase("MI 3") || audioStreamType == AudioManager.STREAM_VOICE_CALL) {
                mediaPlayer.setAudioStreamType(audioStreamType);
            }
            mediaPlayer.setDataSource(pcFileName);
            mediaPlayer.prepare();
            // Seeking after prepare and before start resumes from the given offset; startPlay
            // passes 0.
            mediaPlayer.seekTo(currentPosition);
            requestAudioFocus();
        } catch (IllegalArgumentException e) {
            mediaPlayer.release();
            mediaPlayer = null;
            abandonAudioFocus();
            LoggerUtil.d("PTT", TAG, "playPttStart", e.toString());
            LoggerUtil.d("PTT", TAG, "playPttStart", "ret false");
            return false;
        } catch (IllegalStateException e) {
            mediaPlayer.release();
            abandonAudioFocus();
            LoggerUtil.d("PTT", TAG, "playPttStart", e.toString());
            mediaPlayer = null;
            LoggerUtil.d("PTT", TAG, "playPttStart", "ret false");
            return false;
        } catch (IOException e) {
            mediaPlayer.release();
            abandonAudioFocus();
            LoggerUtil.d("PTT", TAG, "playPttStart", e.toString());
            mediaPlayer = null;
            LoggerUtil.d("PTT", TAG, "playPttStart", "ret false");
            return false;
        }
        // Runs only when prepare and seek succeeded; the player stays referenced until completion
        // or error.
        mediaPlayer.start();
        LoggerUtil.d("PTT", TAG, "playPttStart", "mediaPlayer.start()");
        return true;
    }

    /**
     * Stops and releases only the player; audio mode, proximity sensor and focus are left as they
     * are, which stopPlay handles around this call.
     */
    public void playStop() {
        LoggerUtil.d("PTT", TAG, "playStop", null);
        if (null == mediaPlayer) {
            LoggerUtil.d("PTT", TAG, "playStop", "null == mediaPlayer");
        } else {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    /**
     * Null uri or file name returns -1 without calling MtcImPtt; any negative result from MtcImPtt
     * is normalised, so -5 becomes -1 while 0 and positive ids pass unchanged.
     */
    private long sndPtt(long dwCookie, String pcUri, String pcFileName, long dwTimeLen) {
        LoggerUtil.d("PTT", TAG, "sndPtt", "dwCookie=" + dwCookie + ",pcUri=" + pcUri + ",pcFileName=" + pcFileName + ",dwTimeLen=" + dwTimeLen);
        if (pcUri == null || pcFileName == null) {
            return -1L;
        }
        long ret = MtcImPtt.sndPtt(dwCookie, pcUri, pcFileName, dwTimeLen);
        LoggerUtil.d("PTT", "MtcImPtt", "sndPtt", "(dwCookie=" + dwCookie + ",pcUri=" + pcUri + ",pcFileName=" + pcFileName + ",dwTimeLen=" + dwTimeLen + ")=" + ret);
        ret = ret < 0L ? -1L : ret;
        return ret;
    }

    public boolean isPttTrs(long dwTrsfId) {
        LoggerUtil.d("PTT", TAG, "isPttTrs", "dwTrsfId=" + dwTrsfId);
        // A negative id is only logged; the query still goes to MtcImPtt.
        if (dwTrsfId < 0L) {
            LoggerUtil.d("PTT", TAG, "isPttTrs", "dwTrsfId is invalid id");
        }
        boolean ret = MtcImPtt.isPttTrs(dwTrsfId);
        LoggerUtil.d("PTT", TAG, "isPttTrs", "ret " + ret);
        return ret;
    }

    public long getPttTimeLen(long dwTrsfId) {
        LoggerUtil.d("PTT", TAG, "getPttTimeLen", "dwTrsfId=" + dwTrsfId);
        // As in isPttTrs, a negative id is logged but still passed on.
        if (dwTrsfId < 0L) {
            LoggerUtil.d("PTT", TAG, "getPttTimeLen", "dwTrsfId is invalid id");
        }
        long ret = MtcImPtt.getPttTimeLen(dwTrsfId);
        LoggerUtil.d("PTT", TAG, "getPttTimeLen", "ret " + ret);
        return ret;
    }

    @Override
    public long send(long dwCookie, String pcUri, String pcFileName, long dwTimeLen) {
        return sndPtt(dwCookie, pcUri, pcFileName, dwTimeLen);
    }

    @Override
    public ParticipantInfo getParticipantInfo(long dwTrsfId) {
        LoggerUtil.d("PTT", TAG, "getParticipantInfo", "dwTrsfId=" + dwTrsfId);
        if (dwTrsfId < 0L) {
            return null;
        }
        // getPartp fills the two slots; slot 0 is used as the friendly name and slot 1 as the URI
        // from which the number is parsed.
        String[] partInfo = new String[2];

        MtcImFile.getPartp(dwTrsfId, partInfo);
        ParticipantInfo participantInfo = new ParticipantInfo();
        participantInfo.setFriendlyName(partInfo[0]);
        participantInfo.setURI(partInfo[1]);
        participantInfo.setNumber(URIHelper.parseNumberFromUri(partInfo[1]));
        LoggerUtil.d("PTT", TAG, "getParticipantInfo", "ret " + participantInfo);
        return participantInfo;
    }


    @Override
    public String getFileName(long dwTrsfId) {
        LoggerUtil.d("PTT", TAG, "getFileName", "dwTrsfId=" + dwTrsfId);
        // A negative id yields this empty string without calling MtcImFile.
        String ret = "";
        if (dwTrsfId < 0L) {
            LoggerUtil.d("PTT", TAG, "getFileName", "ret " + ret);
        } else {
            ret = MtcImFile.getName(dwTrsfId);
            LoggerUtil.d("PTT", TAG, "getFileName", "ret " + ret);
        }
        return ret;
    }

    @Override
    public long getFileDuration(long dwTrsfId) {
        return getPttTimeLen(dwTrsfId);
    }


    @Override
    public int getFileSize(long dwTrsfId) {
        LoggerUtil.d("PTT", TAG, "getFileSize", "dwTrsfId=" + dwTrsfId);
        // A negative id yields 0 without calling MtcImFile.
        int ret = 0;
        if (dwTrsfId < 0L) {
            LoggerUtil.d("PTT", TAG, "getFileSize", "ret " + ret);
        } else {
            ret = MtcImFile.getSize(dwTrsfId);
            LoggerUtil.d("PTT", TAG, "getFileSize", "ret " + ret);
        }
        return ret;
    }


    @Override
    public void accept(long dwTrsfId, String pcFileName) {
        LoggerUtil.d("PTT", TAG, "accept", "dwTrsfId=" + dwTrsfId + ",pcFileName=" + pcFileName);
        if (dwTrsfId < 0L) {
            return;
        }
        if (pcFileName == null) {
            return;
        }
        // A return of 0 is treated as success; anything else is only logged.
        int ret = MtcImFile.accept(dwTrsfId, pcFileName);
        if (ret == 0) {
            LoggerUtil.d("PTT", TAG, "accept", "accept file ok");
        } else {
            LoggerUtil.d("PTT", TAG, "accept", "accept file failed");
        }
    }

    @Override
    public void reject(long dwTrsfId) {
    }

    @Override
    public void release(long dwTrsfId) {
    }

    @Override
    public void cancel(long dwTrsfId) {
    }

    /**
     * Set by onHeadsetPlugChanged; while true, startPlay leaves the proximity sensor off so output
     * stays on the music stream.
     */
    private boolean headsetPlug = false;

    /**
     * Every playback started here begins on the music stream at position 0, with the sensor armed
     * unless a headset is plugged in.
     */
    @Override
    public boolean startPlay(String filePath) {
        LoggerUtil.d("PTT", TAG, "startPlay", "");
        if (!headsetPlug) {
            startProximitySensor();
        }
        isSpeakerMode = true;
        return playPttStart(filePath, AudioManager.STREAM_MUSIC, 0);
    }

    /**
     * Registers this adapter for proximity callbacks before resuming the sensor, so readings reach
     * onProximityChanged.
     */
    private void startProximitySensor() {
        ProximitySensor.setProximityChangeListener(this);
        ProximitySensor.getInstance(
                RCSApplication.getInstance()).resume();
    }

    /**
     * Order matters: the sensor is released first so no proximity callback reopens the player
     * while playStop is tearing it down.
     */
    @Override
    public void stopPlay(boolean needAbandonAudioFocus) {
        LoggerUtil.d("PTT", TAG, "stopPlay", "needAbandonAudioFocus=" + needAbandonAudioFocus);
        releaseProximitySensor();
        playStop();
        AudioManager mAudioManager = (AudioManager) RCSApplication
                .getInstance().getSystemService(Context.AUDIO_SERVICE);
        if (!Build.MODEL.equalsIgnoreCase("MI 3")) {
            mAudioManager.setMode(AudioManager.MODE_NORMAL);
        }
        if (needAbandonAudioFocus) {
            abandonAudioFocus();
        }
    }

    /**
     * Turns off the message screen's black-screen mode, pauses and releases the sensor,
     * unregisters this listener and returns to speaker mode; used by the completion and error
     * handlers, stopPlay and headset plug-in.
     */
    private void releaseProximitySensor() {
        Context activity = ActUtil.getMessageActivity();
        if (activity != null) {
            ((MessageActivity) activity).enableBlackScreen(false);
        }
        ProximitySensor.getInstance(
                RCSApplication.getInstance()).pause();
        ProximitySensor.getInstance(
                RCSApplication.getInstance()).release();
        ProximitySensor.setProximityChangeListener(null);
        isSpeakerMode = true;
    }

    /**
     * A reading of 0 is treated as near. While playing on the speaker, near restarts playback on
     * the voice-call stream at the current position and blanks the screen; any other reading
     * restores the screen and, if on the earpiece, restarts on the music stream. For example, near
     * at 3200 ms releases the player and calls playPttStart with STREAM_VOICE_CALL and 3200.
     */
    @Override
    public void onProximityChanged(float proximity) {
        System.out.println("proximity = " + proximity);
        if (proximity == 0) {
            Context activity = null;
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (isSpeakerMode) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.release();
                    // Clearing the field first lets playPttStart pass its existing-player check.
                    mediaPlayer = null;
                    playPttStart(pcFileName, AudioManager.STREAM_VOICE_CALL, currentPosition);
                    activity = ActUtil.getMessageActivity();
                    if (activity != null) {
                        ((MessageActivity) activity).enableBlackScreen(true);
                    }
                    showPlayModeToast(R.string.voice_play_mode_phone);
                    isSpeakerMode = false;
                }
            }
        } else {
            // The black screen is cleared on every non-zero reading, whether or not anything is
            // playing.
            Context activity = ActUtil.getMessageActivity();
            if (activity != null) {
                ((MessageActivity) activity).enableBlackScreen(false);
            }
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (!isSpeakerMode) {
                    int currentPosition = mediaPlayer.getCurrentPosition();
                    mediaPlayer.release();
                    mediaPlayer = null;
                    playPttStart(pcFileName, AudioManager.STREAM_MUSIC, currentPosition);
                    showPlayModeToast(R.string.voice_play_mode_speaker);
                    isSpeakerMode = true;
                }
            }
        }
    }

    /**
     * Shows a short toast at bottom centre, raised by the rcs_toast_gravity_bottom dimension.
     */
    private void showPlayModeToast(int playModeResId) {
        Toast toast = RCSToast.makeText(
                RCSApplication.getInstance(), playModeResId,
                Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
                RCSApplication.getInstance().getResources()
                        .getDimensionPixelSize(R.dimen.rcs_toast_gravity_bottom));
        toast.show();
    }

    /**
     * Focus changes from other apps are ignored; playback and recording continue.
     */
    @Override
    public void onAudioFocusChange(int focusChangeState) {
    }

    public void abandonAudioFocus() {
        LoggerUtil.d("PTT", TAG, "abandonAudioFocus()", "[access]");
        AudioManager audioManager = (AudioManager) RCSApplication.getInstance().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.abandonAudioFocus(this);
    }

    public void requestAudioFocus() {
        LoggerUtil.d("PTT", TAG, "requestAudioFocus()", "[access]");
        AudioManager am = (AudioManager) RCSApplication.getInstance().getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // The same transient focus on the voice-call stream is requested for both recording and
        // playback.
        am.requestAudioFocus
                (this, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    /**
     * Always records the plug state for the next startPlay; only during active playback does it
     * also stop or start the sensor right away.
     */
    public void onHeadsetPlugChanged(boolean plug) {
        LoggerUtil.d("PTT", TAG, "onHeadsetPlugChanged", "headsetPlug=" + plug);
        headsetPlug = plug;
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            if (plug) {
                releaseProximitySensor();
            } else {
                startProximitySensor();
            }
        }
    }
}
