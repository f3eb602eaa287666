/*
 * Root frame layout that inspects the first touch of each gesture before its children see it. A
 * view registered with setHideView may carry a ContactItemHolder tag with a del button. If so, a
 * touch landing outside that button's screen rectangle passes the view to UIUtity.hideDelBtn and
 * clears the registration. An optional RootViewEventListener may then consume the down event, in
 * which case no child receives it.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.chinamobile.cmi.jego.util.UIUtity;

public class FrameLayoutRoot extends FrameLayout {

    public FrameLayoutRoot(Context context) {
        super(context);
    }

    public FrameLayoutRoot(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Cleared only after a touch outside its button. It stays set while touches land on the button
     * or while its tag holds no button.
     */
    private View mView = null;

    public void setHideView(View view) {
        mView = view;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // getAction is not masked, so only a plain ACTION_DOWN matches; moves, ups and pointer
        // downs go straight to the default dispatch.
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            if (mView != null) {
                Button delBtn = getDelBtn(mView);
                if (delBtn != null) {
                    int[] location = { 0, 0 };
                    int hit_x = (int) ev.getRawX();
                    int hit_y = (int) ev.getRawY();

                    int height = delBtn.getMeasuredHeight();
                    int width = delBtn.getMeasuredWidth();
                    delBtn.getLocationOnScreen(location);

                    // Raw coordinates and getLocationOnScreen are both screen-based, and the edges
                    // count as inside. For example, a 50x40 button at (100,200) keeps touches with
                    // x from 100 to 150 and y from 200 to 240.
                    if (hit_x < location[0] || hit_y < location[1]
                            || hit_x > location[0] + width
                            || hit_y > location[1] + height) {

                        UIUtity.hideDelBtn(mView, true);
                        mView = null;
                    }
                }
            }

            // Returning true here stops the down event before super runs, so the children never
            // start the gesture.
            if (eventListener != null && eventListener.onRootMotionEvent(ev)) {
                return true;
            }
            break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns null for an untagged view or a tag of any other type.
     */
    private Button getDelBtn(View view) {
        Button delBtn = null;
        Object holder = view.getTag();
        if (holder instanceof UIUtity.ContactItemHolder) {
            UIUtity.ContactItemHolder itemholder = (UIUtity.ContactItemHolder) holder;
            delBtn = itemholder.del;
        }
        return delBtn;
    }

    private RootViewEventListener eventListener;

    public RootViewEventListener getEventListener() {
        return eventListener;
    }

    public void setEventListener(RootViewEventListener eventListener) {
        this.eventListener = eventListener;
    }
}
