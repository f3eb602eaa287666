/*
 * Shows the push-to-talk playback volume as up to three image bars, stepped by a Handler loop.
 * startBlink shows the view and posts the first step. Each step reads the volume from
 * PushToTalkAdapterNew, converts it to decibels, updates the bars and reposts itself after
 * ANIMATION_TIME ms. stopBlink removes pending steps, clears mIsRunning and hides the view, and
 * the handler also stops reposting once mIsRunning is false.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.pushtotalk.PushToTalkAdapterNew;
import com.chinamobile.cmi.jego.util.LoggerUtil;

/**
 * im ptt 扬声播放显示控件
 */
public class PttVoiceView extends RelativeLayout {

    private final String TAG = "PttVoiceView";
    /**
     * Step codes: the handler shows one, two or three bars for these.
     */
    protected static final int MSG_ONE = 0x0;
    protected static final int MSG_TWO = 0x1;
    protected static final int MSG_THREE = 0x2;

    /**
     * Delay in milliseconds between animation steps.
     */
    public int ANIMATION_TIME = 150;

    protected int MSG_VOICE_VOLUME;
    private ImageView voiceImageView1;
    private ImageView voiceImageView2;
    private ImageView voiceImageView3;
    private Handler mHandler;
    /**
     * Held per instance, so starting or stopping one view leaves any other instance's animation
     * as it is.
     */
    private boolean mIsRunning = false;

    float DROPOFF_STEP = 0.18F;
    float mCurrentAngle;

    public PttVoiceView(Context aContext, AttributeSet aAttrs) {
	super(aContext, aAttrs);

	initialViews(aContext);

	mHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
		try {
		    // A message arriving after stopBlink clears any pending steps and reposts nothing,
		    // which ends the loop.
		    if (!mIsRunning) {
			mHandler.removeMessages(MSG_TWO);
			mHandler.removeMessages(MSG_ONE);
			mHandler.removeMessages(MSG_THREE);
		    } else {
			int vv = PushToTalkAdapterNew.getInstance().getVoiceVolume();
			// Decibels as 10*log10(volume): a volume of 10000 gives 40 dB. A volume of 0 gives
			// negative infinity, which getDecibelLevel maps to level 0.
			double db = Math.log(vv) / Math.log(10) * 10;

			LoggerUtil.d("PTT", TAG, "handleMessage", "mHandler.getVoiceVolume():"+vv+" db:"+db);
			Message message = null;
			switch (msg.what) {
			// Resets to a single bar, then moves to two bars only when the level is at least 1.
			case MSG_ONE: {
			    voiceImageView1.setVisibility(View.VISIBLE);
			    voiceImageView2.setVisibility(View.GONE);
			    voiceImageView3.setVisibility(View.GONE);

			    message = Message.obtain();
			    message.what = getDecibelLevel(db) != 0 ? MSG_TWO
				: MSG_ONE;
			    sendMessageDelayed(message, ANIMATION_TIME);
			    break;
			}
			// Adds the second bar without hiding the first. It goes on to three bars only at level
			// 2; otherwise it returns to MSG_ONE, which hides bars 2 and 3.
			case MSG_TWO: {
			    voiceImageView2.setVisibility(View.VISIBLE);

			    message = Message.obtain();
			    message.what = getDecibelLevel(db) != 2 ? MSG_ONE
				: MSG_THREE;
			    sendMessageDelayed(message, ANIMATION_TIME);
			    break;
			}
			// The full display lasts one step and always falls back to MSG_ONE.
			case MSG_THREE: {
			    voiceImageView3.setVisibility(View.VISIBLE);

			    message = Message.obtain();
			    message.what = MSG_ONE;
			    sendMessageDelayed(message, ANIMATION_TIME);
			    break;
			}
			default:
			    break;
			}
		    }
		} catch (OutOfMemoryError e) {
		    System.gc();
		}
	    }
	};

    }

    /**
     * Above 40 dB gives level 2, above 35 gives 1, and anything else gives 0. For example, 38 dB
     * gives 1 and exactly 40 dB also gives 1.
     */
    private int getDecibelLevel(double vv) {
	int level = 0;
	if (vv > 40) {
	    level = 2;
	} else if (vv > 35) {
	    level = 1;
	} else {
	    level = 0;
	}

	return level;
    }

    private void initialViews(Context aContext) {
	// The context must be an Activity, or this cast throws.
	RelativeLayout view = (RelativeLayout) ((Activity) aContext)
		.getLayoutInflater().inflate(R.layout.im_ptt_voice, null);

	voiceImageView1 = (ImageView) view.findViewById(R.id.ptt_voice1);
	voiceImageView2 = (ImageView) view.findViewById(R.id.ptt_voice2);
	voiceImageView3 = (ImageView) view.findViewById(R.id.ptt_voice3);

	LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
		LayoutParams.WRAP_CONTENT);
	addView(view, lp);
    }

    /**
     * Does nothing while running or while any step is pending, so repeated calls never start a
     * second loop.
     */
    public void startBlink() {
	if (mHandler != null) {
	    synchronized (mHandler) {
		if (!mIsRunning && (!mHandler.hasMessages(MSG_ONE)
			&& !mHandler.hasMessages(MSG_TWO) && !mHandler
			.hasMessages(MSG_THREE))) {
		    this.setVisibility(View.VISIBLE);
		    mIsRunning = true;
		    voiceImageView1.setVisibility(View.GONE);
		    voiceImageView2.setVisibility(View.GONE);
		    voiceImageView3.setVisibility(View.GONE);
		    PushToTalkAdapterNew.getInstance()
			    .getVoiceVolume();
		    mHandler.sendMessage(Message.obtain(mHandler, MSG_ONE));
		}
	    }
	}
    }

    /**
     * Removing the queued steps here stops the loop at once, instead of waiting for the next
     * message to see mIsRunning false.
     */
    public void stopBlink() {
	if (mHandler != null) {
	    synchronized (mHandler) {
		mHandler.removeMessages(MSG_ONE);
		mHandler.removeMessages(MSG_TWO);
		mHandler.removeMessages(MSG_THREE);
		mIsRunning = false;
		this.setVisibility(GONE);
	    }
	}
    }
}
