/*
 * Watches touches on their way to its children and reports a quick vertical swipe to a listener.
 * On ACTION_DOWN it calls onSlide and records the raw Y and the time in fields that the later
 * ACTION_UP reads. The up event counts as a swipe if it comes within 300 ms and has moved more
 * than 30 pixels.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.chinamobile.cmi.jego.util.LoggerUtil;

/**
 * <p>Title: SlideUpLinearLayout.java</p>
 * 控制面板上滑组件
 * 
 */

public class SlideUpLinearLayout extends LinearLayout{

	private static final String TAG = "SlideUpLayout";
	float y_down = 0;
	long downTime = 0;
	private OnSlideUpListener mSlideUpListener;
	
	public SlideUpLinearLayout(Context context) {
		super(context);
	}
	
	public SlideUpLinearLayout(Context context, AttributeSet attrs) {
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
				if(mSlideUpListener != null){
					mSlideUpListener.onSlide();
				}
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
				// Either direction qualifies. Down at y=500 and up at y=460 after 200 ms gives 40
				// > 30, and an up at y=540 qualifies as well.
				if (diffTime < 300 && (((y_down - event.getRawY()) > 30) || ((event
						.getRawY() - y_down) > 30))) {
					if(mSlideUpListener != null){
						mSlideUpListener.onSlideUp(this);
						// Returning true intercepts the gesture, so the children do not get this
						// up event as a normal release. With no listener, the event passes through
						// to them.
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
		
		/**
		 * panel layout on touch deal with slide
		 */
		public void onSlide();
	}
}
