/*
 * A ListView that closes an attached WrappingSlidingDrawer with an animation on any touch while
 * the drawer is open, then handles the touch as usual.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class DialSearchListView extends ListView {
    private WrappingSlidingDrawer slidingdrawer;

    /**
     * Until addSidingDrawer is called, touches go straight to normal list handling.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (slidingdrawer != null) {
            if (slidingdrawer.isOpened()) {
                slidingdrawer.animateClose();
            }
        }
        return super.onTouchEvent(ev);
    }

    public DialSearchListView(Context context) {
        super(context);
    }

    public DialSearchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DialSearchListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addSidingDrawer(WrappingSlidingDrawer dialpadDrawer) {
        slidingdrawer = dialpadDrawer;
    }
}
