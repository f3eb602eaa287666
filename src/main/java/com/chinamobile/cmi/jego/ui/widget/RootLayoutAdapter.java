/*
 * A LinearLayout root that hides a row's delete button when a touch-down lands outside that
 * button. setHideView records the row, whose tag must be a ContactItemHolder. The row is cleared
 * once its button is hidden, so later touches do nothing until it is set again. Down events are
 * also offered to an optional listener before the children see them. All other actions pass
 * straight through.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.chinamobile.cmi.jego.util.UIUtity;

/**
 *<p> Description: Root Layout</p> 
 */
public class RootLayoutAdapter extends LinearLayout {
	
	private RootViewEventListener eventListener;

	public RootLayoutAdapter(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RootLayoutAdapter(Context context) {
		super(context);
	}

	private View mView = null;
	
	public void setHideView(View view,Object param){
		mView = view;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean intercept = true;
		switch(ev.getAction()){
		case MotionEvent.ACTION_DOWN:
			if(mView != null){
				Button delBtn = getDelBtn(mView);
				if(delBtn != null){
					int[] location = { 0, 0};
					int x = (int)ev.getRawX();
					int y = (int)ev.getRawY();
					int h = delBtn.getMeasuredHeight();
					int w = delBtn.getMeasuredWidth();
					delBtn.getLocationOnScreen(location);
					// Uses screen coordinates, and the edges count as inside. Example: a button at
					// (100, 200) sized 50x40 covers x 100–150; a touch at (160, 210) is outside,
					// so the button is hidden.
					if(x < location[0] || y < location[1] ||
							x > (location[0] + w) || y > (location[1] + h)){
						UIUtity.hideDelBtn(mView, true);
						mView = null;
					}
				}
			}
			// the listener may consume the down event before the children see it
			if (null == eventListener || !eventListener.onRootMotionEvent(ev)) {
				// If the listener consumes the event, children never see it and true is returned.
				intercept = super.dispatchTouchEvent(ev);
			} 
			break;
		default:
				intercept = super.dispatchTouchEvent(ev);
				break;
		}
		return intercept;
	}
	
	/**
	 * Returns null when the tag is not a ContactItemHolder, which leaves the button shown.
	 */
	private Button getDelBtn(View view){
		Button delBtn = null;
		final Object holder = view.getTag();
		if(holder instanceof UIUtity.ContactItemHolder){
			UIUtity.ContactItemHolder itemholder = (UIUtity.ContactItemHolder)holder;
			delBtn = itemholder.del;
		}
		return delBtn;
	}
	
	public RootViewEventListener getEventListener(){
		return eventListener;
	}
	
	public void setEventListener(final RootViewEventListener eventListener){
		this.eventListener = eventListener;
	}

}
