/*
 * Draws its image as an avatar cut out by a mask bitmap. Each setImage override converts the new
 * image into the head bitmap. onDraw draws the mask into an offscreen layer, then draws the head
 * with SRC_OUT, so the head shows only where the mask is transparent and is cleared where the mask
 * is opaque. The xfermode, paint and draw filter are static, so all instances share them.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.chinamobile.cmi.jego.R;

public class RoundRectImageView extends ImageView {

    private Bitmap mask;
    private Bitmap head;
    
    private Rect mMaskRect;
    private Rect mDestRect;
    private Rect mHeadRect;
    
    /**
     * The constructors set this mode on the shared paint again each time, and the head draw in
     * onDraw uses it.
     */
    private static PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT);
    private static Paint mPaint = new Paint();
    private static PaintFlagsDrawFilter mFilter = new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
    
    public RoundRectImageView(Context aContext ) {
        super(aContext);
        mPaint.setXfermode(mode);
    }
    public RoundRectImageView(Context aContext, AttributeSet aAttrs) {
        super(aContext, aAttrs);
        mPaint.setXfermode(mode);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {

        super.setImageBitmap(bm);
        initBitmap(bm);
    }
    
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        initBitmap(drawable);
    }

    /**
     * The resource is loaded once more as a drawable so it can be converted into the head bitmap.
     */
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        Drawable drawable = getResources().getDrawable(resId);
        initBitmap(drawable);
    }
    

	@Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // An offscreen layer keeps SRC_OUT compositing against the mask alone, not against
        // whatever lies behind the view.
        int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.MATRIX_SAVE_FLAG |Canvas.CLIP_SAVE_FLAG |Canvas.HAS_ALPHA_LAYER_SAVE_FLAG |Canvas.FULL_COLOR_LAYER_SAVE_FLAG |Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        // Set once from the size at the first draw and reused afterwards.
        if(mDestRect == null){
        	mDestRect = new Rect(0, 0, getWidth(), getHeight());
        }
        
        //draw mask
        if(mMaskRect == null){
        	// Views wider than 62 px use the large mask. The choice is made once, because
        	// mMaskRect is kept after the first draw.
        	if(getWidth() > 62){
        		mask = BitmapFactory.decodeResource(getResources(), R.drawable.header_mask);
        	}else{
        		mask = BitmapFactory.decodeResource(getResources(), R.drawable.header_mask_small);
        	}
        	mMaskRect = new Rect(0, 0, mask.getWidth(), mask.getHeight());
        }
        canvas.setDrawFilter(mFilter);
        if(mask != null){
        	canvas.drawBitmap(mask, mMaskRect, mDestRect, null);
        }
        
        //draw head
        if(head == null){
        	initBitmap(getDrawable());
        }
        if(head != null){
        	canvas.drawBitmap(head, mHeadRect, mDestRect, mPaint);
        }
        // Restoring to saveCount composites the layer back onto the canvas; the outer restore
        // matches the first save.
        canvas.restoreToCount(saveCount);
        canvas.restore();
        
        
    }
    
    /**
     * Renders the drawable at its intrinsic size into a new bitmap. A drawable without an
     * intrinsic size reports -1 and is rendered at the view's size, or at least 1 px. Drawables with transparency keep
     * their alpha in ARGB_8888; opaque ones use RGB_565 at half the memory.
     */
    private void initBitmap(Drawable drawable){
        if(drawable != null){
            int width = drawable.getIntrinsicWidth();
            int height = drawable.getIntrinsicHeight();
            if (width <= 0) {
                width = Math.max(getWidth(), 1);
            }
            if (height <= 0) {
                height = Math.max(getHeight(), 1);
            }
            Bitmap bitmap = Bitmap.createBitmap(width, 
                                                height, 
                                                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888: Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
            initBitmap(bitmap);
        }
    }
    
    /**
     * The source rect covers the whole bitmap, so onDraw scales the full image into mDestRect; a
     * null bitmap leaves the previous head in place.
     */
    private void initBitmap(Bitmap bitmap){
        if(bitmap != null){
            head = bitmap;
            mHeadRect = new Rect(0, 0, head.getWidth(), head.getHeight());
        }
    }
    
}
