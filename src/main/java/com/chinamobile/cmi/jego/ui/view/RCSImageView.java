/*
 * ImageView that clips its drawing to a rounded rectangle with 6 px corner radii. The constructor
 * calls View.setLayerType with type 1 (software) through reflection; if that call throws, it is
 * only logged. onDraw rebuilds the clip path from the current size on each draw.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.lang.reflect.Method;

public class RCSImageView extends ImageView {
    private final static String TAG = "RCSImageView";
    private static final float ROUND_SIZE = 6;

    public RCSImageView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);

        try {
            Class<?> viewCls = Class.forName("android.view.View");
            Method m = viewCls.getDeclaredMethod("setLayerType", new Class[] {
                    int.class, Paint.class });
            m.invoke(this, 1, null);
        } catch (Exception e) {
            LoggerUtil.d("GRP", TAG, "onDraw", "Exception" + e.getMessage());
        }
    }

    /**
     * If clipPath throws, the exception is logged and the image is drawn unclipped; save and
     * restore keep the clip from reaching later drawing.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        Path clipPath = new Path();
        int w = this.getWidth();
        int h = this.getHeight();
        clipPath.addRoundRect(new RectF(0, 0, w, h), ROUND_SIZE, ROUND_SIZE,
                Path.Direction.CCW);
        try {
            canvas.clipPath(clipPath);
        } catch (Exception e) {
            LoggerUtil.d("GRP", TAG, "onDraw", "Exception" + e.getMessage());
        }
        super.onDraw(canvas);
        canvas.restore();
    }
}
