package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * The tour's horizontal pager: each child is one full-width page. A swipe or fling moves to the
 * next or previous page and snaps to it; a swipe past the last page asks the listener whether the
 * tour ends there.
 */
public class TipLayout extends ViewGroup {

    public interface OnViewChangeListener {
        /**
         * Called when the pager moves to the page at position.
         */
        void OnViewChange(int position);

        /**
         * Called with the page count when the user swipes past the last page; returns true when
         * the tour ends there, otherwise the pager snaps back to the last page.
         */
        boolean ifStartLogin(int screenIndex);
    }

    /** Fling speed, in pixels per second, that turns the page whatever the distance. */
    private static final int SNAP_VELOCITY = 600;

    private final Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private OnViewChangeListener mListener;
    private int mCurScreen = 0;
    private float mLastMotionX;

    public TipLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
    }

    public void SetOnViewChangeListener(OnViewChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        if (changed) {
            scrollTo(mCurScreen * width, 0);
        }
    }

    /**
     * Scrolls to the page whichScreen, kept within the pages.
     */
    public void snapToScreen(int whichScreen) {
        whichScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
        int delta = whichScreen * getWidth() - getScrollX();
        mScroller.startScroll(getScrollX(), 0, delta, 0, Math.abs(delta));
        mCurScreen = whichScreen;
        invalidate();
        if (mListener != null) {
            mListener.OnViewChange(whichScreen);
        }
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            if (!mScroller.isFinished()) {
                mScroller.abortAnimation();
            }
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_MOVE:
            scrollBy((int) (mLastMotionX - x), 0);
            mLastMotionX = x;
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            mVelocityTracker.computeCurrentVelocity(1000);
            int velocityX = (int) mVelocityTracker.getXVelocity();
            int whichScreen;
            if (velocityX > SNAP_VELOCITY) {
                whichScreen = mCurScreen - 1;
            } else if (velocityX < -SNAP_VELOCITY) {
                whichScreen = mCurScreen + 1;
            } else {
                whichScreen = (getScrollX() + getWidth() / 2) / getWidth();
            }
            if (whichScreen < getChildCount() || mListener == null
                    || !mListener.ifStartLogin(getChildCount())) {
                snapToScreen(whichScreen);
            }
            mVelocityTracker.recycle();
            mVelocityTracker = null;
            break;
        default:
            break;
        }
        return true;
    }
}
