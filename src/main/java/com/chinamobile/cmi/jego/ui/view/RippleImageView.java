/*
 * ImageView that plays a looping three-frame voice message animation. Sent or received frames are
 * chosen from the first attribute of rippleImageViewStyle, which defaults to true (sent). start
 * swaps the animation in as the image and runs it; stop halts it and shows a fixed play icon.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.chinamobile.cmi.jego.R;

public class RippleImageView extends ImageView {
    private AlphaAnimation alphaAnimation;
    private AnimationDrawable animationDrawable;
    private boolean isSend = true;
    public RippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Measures how long construction takes and prints it to standard output.
        long startTime = System.currentTimeMillis();
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.rippleImageViewStyle);
        // Index 0 of the styleable; when the attribute is absent, the view uses sent frames. The
        // TypedArray is recycled as soon as it has been read.
        boolean  test  = a.getBoolean(0,true);
        a.recycle();
        isSend = test;
        // Must run after isSend is set, because the frame choice reads it.
        initAnimation();
        long endTime = System.currentTimeMillis();
        System.out.println("xiaohao:"+(endTime-startTime));
    }

    private void initAnimation() {
        // Fades from 0.1 to full opacity over 300 ms and reverses forever.
        alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        alphaAnimation.setDuration(300);// 设置动画显示时间
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        animationDrawable = new AnimationDrawable();
        Resources resources = getResources();
        if(isSend){
            // Each frame lasts 300 ms, so one cycle takes 900 ms.
            animationDrawable.addFrame(resources.getDrawable(R.drawable.voicemessage0001), 300);
            animationDrawable.addFrame(resources.getDrawable(R.drawable.voicemessage0003), 300);
            animationDrawable.addFrame(resources.getDrawable(R.drawable.voicemessage0005), 300);
        }else{
            animationDrawable.addFrame(resources.getDrawable(R.drawable.voicemessagereceived0001), 300);
            animationDrawable.addFrame(resources.getDrawable(R.drawable.voicemessagereceived0003), 300);
            animationDrawable.addFrame(resources.getDrawable(R.drawable.voicemessagereceived0005), 300);
        }
        // Not one-shot, so the frames repeat until stop.
        animationDrawable.setOneShot(false);
        animationDrawable.setVisible(true,true);
    }
    /**
     * Stopping first lets start() take effect even if the animation was already running.
     */
    public void start() {
        animationDrawable.stop();
        this.setImageDrawable(animationDrawable);
        animationDrawable.start();
    }

    /**
     * Replaces the animation with the static icon after halting it.
     */
    public void stop() {
        animationDrawable.stop();
        this.setImageResource(R.drawable.black_im_talk_play_normal);
    }
    
    public boolean isSend(){
        return isSend;
    }
}
