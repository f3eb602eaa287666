package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * A list whose rows can be reordered by dragging them by their grab area, the square at the
 * right end of the row. The dragged row follows the finger as a floating copy, and the list
 * scrolls when it nears an edge. The first FIXED_ROWS rows (the system groups) and the last row
 * (the "add" row) can't be dragged, and nothing is dropped above the fixed rows.
 */
public class ListViewInterceptor extends ListView {

    public interface DropListener {
        void drop(int from, int to);
    }

    /**
     * Told of edits that are not text changes, such as a reorder.
     */
    public interface GroupEditedListener extends TextWatcher {
        void otherEdited();
    }

    private static final int FIXED_ROWS = 2;

    private DropListener mDropListener;
    private GroupEditedListener mGroupEditedListener;
    private Bitmap mDragBitmap;
    private int mDragFrom;
    private int mDragY;
    /** Distance from the touch point to the dragged row's top. */
    private int mDragOffset;

    public ListViewInterceptor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDropListener(DropListener listener) {
        mDropListener = listener;
    }

    public void addTextChangedListener(GroupEditedListener listener) {
        mGroupEditedListener = listener;
    }

    public void removeTextChangedListener(GroupEditedListener listener) {
        if (mGroupEditedListener == listener) {
            mGroupEditedListener = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mDropListener != null) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            int position = pointToPosition(x, y);
            if (position >= FIXED_ROWS && position < getCount() - 1) {
                View row = getChildAt(position - getFirstVisiblePosition());
                if (x >= row.getRight() - row.getHeight()) {
                    mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(),
                            Bitmap.Config.ARGB_8888);
                    row.draw(new Canvas(mDragBitmap));
                    mDragFrom = position;
                    mDragY = y;
                    mDragOffset = y - row.getTop();
                    invalidate();
                    return true;
                }
            }
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mDragBitmap == null) {
            return super.onTouchEvent(ev);
        }
        mDragY = (int) ev.getY();
        switch (ev.getAction()) {
        case MotionEvent.ACTION_MOVE:
            int edge = getHeight() / 4;
            if (mDragY < edge) {
                smoothScrollBy(mDragY - edge, 0);
            } else if (mDragY > getHeight() - edge) {
                smoothScrollBy(mDragY - getHeight() + edge, 0);
            }
            invalidate();
            break;
        case MotionEvent.ACTION_UP:
            mDragBitmap = null;
            invalidate();
            int to = pointToPosition(0, mDragY);
            if (to == INVALID_POSITION) {
                to = mDragY < 0 ? getFirstVisiblePosition() : getLastVisiblePosition();
            }
            to = Math.max(to, FIXED_ROWS);
            if (to != mDragFrom) {
                mDropListener.drop(mDragFrom, to);
                if (mGroupEditedListener != null) {
                    mGroupEditedListener.otherEdited();
                }
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            mDragBitmap = null;
            invalidate();
            break;
        default:
            break;
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mDragBitmap != null) {
            canvas.drawBitmap(mDragBitmap, 0, mDragY - mDragOffset, null);
        }
    }
}
