/*
 * An EditText whose text size moves between 24 and 36 sp so its content fits the view width, and
 * which hides the soft keyboard. Each measure pass first runs tryResize, which steps mTextSize one
 * sp at a time and re-measures the text with the view's Paint. Focus, window focus, touch and
 * selection changes each call setInactive, which reflectively ends the input method's connection.
 * They then hide the soft keyboard if the input method still reports this view as active.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.lang.reflect.Method;

public class DigitsEditText extends EditText{

    private static final int MAX_TEXT_SIZE = 36;
    private static final int MIN_TEXT_SIZE = 24;

    private static final String TAG = "DigitsEditText";

    /**
     * Current size in sp, kept across measures so each resize starts from the last result rather
     * than from MAX_TEXT_SIZE.
     */
    private int mTextSize = MAX_TEXT_SIZE;

    public DigitsEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before super.onMeasure, so getMeasuredWidth inside tryResize returns the width from
        // the previous measure pass.
        tryResize();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Grows first while the text fits and the size is below 36, then shrinks while it overflows
     * and the size is above 24; a grow step past the fit is taken back by the shrink loop.
     * Example: 300 px available and text measuring 320 at 36 sp skips the first loop and drops one
     * sp at a time until it fits or reaches 24.
     */
    private void tryResize() {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
        float textWidth = getPaint().measureText(getText().toString());
        float width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();

        while (width >= textWidth && mTextSize <MAX_TEXT_SIZE) {
            if (mTextSize < MAX_TEXT_SIZE) {
                mTextSize += 1;
                setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
                textWidth = getPaint().measureText(getText().toString());
            } else {
                return;
            }
        }
        while (width < textWidth) {
            // The check comes before the decrement, so the size stops at MIN_TEXT_SIZE.
            if (mTextSize > MIN_TEXT_SIZE) {
                mTextSize -= 1;
                setTextSize(TypedValue.COMPLEX_UNIT_SP, mTextSize);
                textWidth = getPaint().measureText(getText().toString());
            } else {
                return;
            }
        }
    }

    /**
     * Calls the InputMethodManager's non-public finishInputLocked through reflection; if that
     * fails, the exception is printed and the caller still goes on to hide the keyboard.
     */
    private void setInactive(InputMethodManager imm) {
        try {
            Method method = imm.getClass().getDeclaredMethod("finishInputLocked");
            method.setAccessible(true);
            method.invoke(imm);
            LoggerUtil.d("CALL", TAG, "onSelectionChanged()", "[imm.isActive(this)=" + imm.isActive(this) + "]");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override  
    protected void onFocusChanged(boolean focused, int direction,  
            Rect previouslyFocusedRect) {  
        super.onFocusChanged(focused, direction, previouslyFocusedRect);  
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);  
        setInactive(imm);
        // Hides the keyboard only if the input method still treats this view as active after
        // setInactive.
        if (imm != null && imm.isActive(this)) {  
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);  
        }  
    }

    @Override  
    public void onWindowFocusChanged(boolean hasWindowFocus) {  
        super.onWindowFocusChanged(hasWindowFocus);
        if (hasWindowFocus) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            setInactive(imm);
            if (imm != null && imm.isActive(this)) {  
                imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);  
            }  
        }  
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super runs first, so normal tap handling, which can bring up the soft keyboard, finishes
        // before the keyboard is hidden.
        boolean ret = super.onTouchEvent(event);
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        setInactive(imm);
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
        return ret;
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        InputMethodManager imm = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        setInactive(imm);
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
        super.onSelectionChanged(selStart, selEnd);
    }
}
