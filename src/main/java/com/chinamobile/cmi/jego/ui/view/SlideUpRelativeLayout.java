/*
 * Does the same quick-swipe detection as the linear version, on a RelativeLayout and with a
 * one-method listener. ACTION_DOWN stores the raw Y and the time. ACTION_UP calls onSlideUp when
 * under 300 ms have passed and the finger moved more than 30 pixels up or down.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.chinamobile.cmi.jego.util.LoggerUtil;

public class SlideUpRelativeLayout extends RelativeLayout{
	private static final String TAG = "SlideUpRelativeLayout";
	/**
	 * Set on each ACTION_DOWN and read on the matching ACTION_UP. Both start at zero.
	 */
	float y_down = 0;
	long downTime = 0;
	private OnSlideUpListener mSlideUpListener;
	
	public SlideUpRelativeLayout(Context context) {
		super(context);
	}
	
	public SlideUpRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setSlideUpListener(OnSlideUpListener slideUpListener){
		mSlideUpListener = slideUpListener;
	}
	
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		final int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
			{
				y_down = event.getRawY();
				downTime = System.currentTimeMillis();
				LoggerUtil.d("GEN",TAG,"onInterceptTouchEvent",""
						+ " onTouch ACTION_DOWN y_down:"+y_down+" downTime:"+downTime);
				break;
			}
			case MotionEvent.ACTION_UP:
			{
				
				long diffTime = System.currentTimeMillis() - downTime;
				LoggerUtil.d("GEN",TAG,"onInterceptTouchEvent",""
						+ " onTouch ACTION_UP y_up:"+event.getRawY()+" diffTime:" + diffTime);
				if (diffTime < 300 && (((y_down - event.getRawY()) > 30) || ((event
						.getRawY() - y_down) > 30))) {
					if(mSlideUpListener != null){
						mSlideUpListener.onSlideUp(this);
						// Taking the event here keeps the children from handling this release.
						// Without a listener, the gesture is left to them.
						return true;
					}
				}
				break;
			}
		}
		
		return false;
	}
	
	public interface OnSlideUpListener{
		/**
		 * call when panel slide up
		 * @param view
		 */
		public void onSlideUp(View view);
	}
}
