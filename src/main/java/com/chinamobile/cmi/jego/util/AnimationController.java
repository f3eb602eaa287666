package com.chinamobile.cmi.jego.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

/**
 * Fades the tip views in and out.
 */
public class AnimationController {

    /** Shows the view, fading it in over durationMillis after delayMillis. */
    public void fadeIn(View view, long durationMillis, long delayMillis) {
        view.setVisibility(View.VISIBLE);
        view.startAnimation(alpha(0f, 1f, durationMillis, delayMillis));
    }

    /** Fades the view out over durationMillis after delayMillis, then hides it (GONE). */
    public void fadeOut(final View view, long durationMillis, long delayMillis) {
        Animation animation = alpha(1f, 0f, durationMillis, delayMillis);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }

    private Animation alpha(float from, float to, long durationMillis, long delayMillis) {
        Animation animation = new AlphaAnimation(from, to);
        animation.setDuration(durationMillis);
        animation.setStartOffset(delayMillis);
        return animation;
    }
}
