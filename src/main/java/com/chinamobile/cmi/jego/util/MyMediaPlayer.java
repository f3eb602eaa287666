/*
 * Plays the default notification sound through one shared MediaPlayer held by a lazily created
 * singleton. getInstance() creates both the instance and the player, so calls should go through
 * it. The AudioManager is cached from the first Context passed in, and playback is skipped when
 * the notification stream volume is zero.
 */
package com.chinamobile.cmi.jego.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

public class MyMediaPlayer
{
	
	private static AudioManager audioManager;
	private static MediaPlayer player;
	private static MyMediaPlayer myMediaPlayer;
	private static final String TAG = "MyMediaPlayer";
	
	private Uri msgSoundUri;
	
	/**
	 * Synchronized so that concurrent first calls cannot create two instances or two players.
	 */
	public static synchronized MyMediaPlayer getInstance() {
		
		Logger.v("MyMediaPlayer getInstance() Access");
		
		if(myMediaPlayer == null) {
			myMediaPlayer = new MyMediaPlayer();
		}
		if(player == null) {
			player  = new MediaPlayer();
		}
		return myMediaPlayer;
	}
	

	public void playMsgSound(Context context)
    {
		
		if	(audioManager == null) {
			audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		}
		msgSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // A volume of 0 means the notification stream is silent, so nothing is played.
        if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0)
        {
			try {
				// Reset returns the shared player to its idle state, so it can take a new data
				// source even after an earlier sound.
				player.reset();
				player.setDataSource(context, msgSoundUri);
				player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				player.setLooping(false);
				player.prepare();
				player.start();
			}
			catch (Exception e) {
				Logger.e(e);
			}
        }
        else
        {
        	LoggerUtil.d("GEN", TAG, "playMsgSound", "notification stream volume is 0");
        }
    }
	
	public void stopMsgSound(Context context) {
		if(audioManager != null) {
			// The outer check passes only after playMsgSound has run at least once and cached the
			// AudioManager.
			if(player.isPlaying()) {
				player.stop();
			}
		}
	}

}
