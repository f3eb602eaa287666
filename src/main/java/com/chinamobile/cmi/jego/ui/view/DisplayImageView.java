/*
 * Shows one image in a ViewPager page, with pinch zoom and drag applied through the image matrix.
 * getBitmapWidthAndHeight must run once the drawable is set, because it reads the screen and
 * bitmap sizes and fits the image. setViewPager must be called before any touch, since the pager
 * is used on every gesture. A gesture snapshots matrix into savedMatrix, builds a candidate in
 * matrix1, and copies it into matrix only if the zoom limits or edge clamps accept it. While the
 * image is wider than the screen or being pinched, the pager is told not to intercept, so swipes
 * page only at fit size or after a drag hits a horizontal edge.
 */
package com.chinamobile.cmi.jego.ui.view;

import java.lang.reflect.Field;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.FloatMath;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;

import com.chinamobile.cmi.jego.ui.activity.DisplayImageActivity;
import com.chinamobile.cmi.jego.util.LoggerUtil;

public class DisplayImageView extends ImageView {

	private static final String TAG = "DisplayImageView";
	/**
	 * matrix is the transform on screen, matrix1 is the candidate being tested, and savedMatrix is
	 * the snapshot from the start of a gesture.
	 */
	Matrix matrix = new Matrix();
	Matrix matrix1 = new Matrix();
	Matrix savedMatrix = new Matrix();
	float screenWidth;
	/**
	 * Measured from the display, minus the status bar height.
	 */
	float screenHeight;
	float bmpWidth;
	float bmpHeight;
	float statusBarHeight;
	PointF start = new PointF();
	PointF mid = new PointF();
	float oldDist;
	/**
	 * Where the first finger went down; both drags and taps are measured from here.
	 */
	float x_down = 0;
	float y_down = 0;
	boolean matrixCheck = false;
	private ViewPager mViewPager;
	static final int NONE = 0;
	static final int DRAG = 1;
	static final int ZOOM = 2;
	private int mode = NONE;
	/**
	 * Compared with the release time to tell a tap from a drag.
	 */
	private long downTime = 0;

	Context mContext;
	boolean isFirst = true;

	public DisplayImageView(Context context) {
		super(context);
		mContext = context;
	}

	public void setViewPager(ViewPager aViewPager) {

		this.mViewPager = aViewPager;
	}

	public DisplayImageView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		mContext = context;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			downTime = System.currentTimeMillis();
			mode = DRAG;
			x_down = event.getX();
			y_down = event.getY();
			// Moves are applied to this snapshot rather than accumulated, so each move event sets
			// an absolute offset from the start of the gesture.
			savedMatrix.set(matrix);

			if (isBigScale()) {
				mViewPager.requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP:
			// A short touch without movement counts as a tap
			if (System.currentTimeMillis() - downTime < 300) {
				// A tap means a release within 300 ms and less than 10 px of the down point. The
				// context must be a DisplayImageActivity for the cast to work.
				if (Math.abs(event.getX() - x_down) < 10
						&& Math.abs(event.getY() - y_down) < 10) {
					((DisplayImageActivity) mContext).showOrHideTitle();
				}
			}

			if (mode == ZOOM) {
				makeImageCenter();
			}

			// If the image has shrunk below the screen in both dimensions, it snaps back to the
			// fitted size.
			if (isSmallScale()) {
				initBitmapView();
			}
			mViewPager.requestDisallowInterceptTouchEvent(false);
			mode = NONE;
			break;
		case MotionEvent.ACTION_CANCEL:
		// The gesture ends here with mode NONE, so the remaining finger does nothing until a new
		// down.
		case MotionEvent.ACTION_POINTER_UP:

			if (mode == ZOOM) {
				makeImageCenter();
			}

			if (isSmallScale()) {
				initBitmapView();
			}
			mode = NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			mode = ZOOM;
			// This is the baseline distance; each later move scales by newDist / oldDist, so 200
			// px growing to 300 px gives 1.5.
			oldDist = spacing(event);
			savedMatrix.set(matrix);
			midPoint(mid, event);
			mViewPager.requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				if (isBigScale()) {
					matrix1.set(savedMatrix);
					float[] bmpSize = new float[2];
					getBmpSize(savedMatrix, bmpSize);

					float deltaX = event.getX() - x_down;
					float deltaY = event.getY() - y_down;
					// On any axis where the image fits on screen, movement is locked.
					if (bmpSize[0] <= screenWidth) {
						deltaX = 0;
					}
					if (bmpSize[1] <= screenHeight) {
						deltaY = 0;
					}
					matrix1.postTranslate(deltaX, deltaY);
					// The clamp corrects matrix1 in either case. When it reports a horizontal edge
					// hit, the pager is allowed to intercept again so the swipe turns into a page
					// change.
					matrixCheck = matrixCheckDraged();
					if (!matrixCheck) {
						matrix.set(matrix1);
					} else {
						matrix.set(matrix1);
						mViewPager.requestDisallowInterceptTouchEvent(false);
					}
				}

			} else if (mode == ZOOM && spacing(event) > 10f) {
				matrix1.set(savedMatrix);
				float newDist = spacing(event);
				float scale = newDist / oldDist;
				matrix1.postScale(scale, scale, screenWidth / 2, screenHeight / 2);
				// A zoom is rejected when both sides exceed twice the screen or both fall below a
				// tenth of it; matrix then keeps the last accepted scale.
				matrixCheck = matrixCheckZoomed(scale);
				if (!matrixCheck) {
					matrix.set(matrix1);
				}
			}
			break;
		}
		setImageMatrix(matrix);
		return true;
	}

	/**
	 * Maps the top-left, top-right and bottom-left corners of the bitmap through the affine part
	 * of the matrix and measures the two edges, so the size holds under rotation too. At scale 2,
	 * a 100x50 bitmap measures 200x100.
	 */
	private void getBmpSize(Matrix matrix, float[] bmpSize) {
		float[] values = new float[9];
		matrix.getValues(values);
		float m11 = values[0];
		float m12 = values[1];
		float m13 = values[2];
		float m21 = values[3];
		float m22 = values[4];
		float m23 = values[5];
		float leftTopX = 0 * m11 + 0 * m12 + m13;
		float leftTopY = 0 * m21 + 0 * m22 + m23;

		float rightTopX = bmpWidth * m11 + 0 * m12 + m13;
		float rightTopY = bmpWidth * m21 + 0 * m22 + m23;

		float leftBottomX = 0 * m11 + bmpHeight * m12 + m13;
		float leftBottomY = 0 * m21 + bmpHeight * m22 + m23;

		float widthLength = FloatMath.sqrt((leftTopX - rightTopX)
				* (leftTopX - rightTopX) + (leftTopY - rightTopY)
				* (leftTopY - rightTopY));

		float heightLength = FloatMath.sqrt((leftTopX - leftBottomX)
				* (leftTopX - leftBottomX) + (leftTopY - leftBottomY)
				* (leftTopY - leftBottomY));
		bmpSize[0] = widthLength;
		bmpSize[1] = heightLength;

	}

	/**
	 * Uses the same corner method as getBmpSize but measures only the top edge.
	 */
	private float getCurrentBmpWidth(Matrix matrix) {
		float[] values = new float[9];
		matrix.getValues(values);
		float m11 = values[0];
		float m12 = values[1];
		float m13 = values[2];
		float m21 = values[3];
		float m22 = values[4];
		float m23 = values[5];
		float leftTopX = 0 * m11 + 0 * m12 + m13;
		float leftTopY = 0 * m21 + 0 * m22 + m23;

		float rightTopX = bmpWidth * m11 + 0 * m12 + m13;
		float rightTopY = bmpWidth * m21 + 0 * m22 + m23;

		float widthLength = FloatMath.sqrt((leftTopX - rightTopX)
				* (leftTopX - rightTopX) + (leftTopY - rightTopY)
				* (leftTopY - rightTopY));
		return widthLength;
	}

	private boolean matrixCheckZoomed(float scale) {
		float[] bmpSize = new float[2];
		getBmpSize(matrix1, bmpSize);
		float widthLength = bmpSize[0];
		float heightLength = bmpSize[1];

		if ((widthLength > screenWidth * 2 && heightLength > screenHeight * 2)
				|| (widthLength < screenWidth / 10 && heightLength < screenHeight / 10)) {
			return true;
		}

		return false;
	}

	/**
	 * When the image fits across, it is centred: with screenWidth 480, left 40 and right 400,
	 * moveX = (480-400-40)/2 = 20, leaving 60 px on each side. Otherwise, a gap at one edge is
	 * closed by pulling that edge to the screen border. The vertical axis is handled the same way.
	 * Only the x of the top-right corner and the y of the bottom-left corner are read, so this
	 * assumes an unrotated matrix.
	 */
	private void makeImageCenter() {
		float[] values = new float[9];
		matrix.getValues(values);
		float m11 = values[0];
		float m12 = values[1];
		float m13 = values[2];
		float m21 = values[3];
		float m22 = values[4];
		float m23 = values[5];
		float leftTopX = 0 * m11 + 0 * m12 + m13;
		float leftTopY = 0 * m21 + 0 * m22 + m23;

		float rightTopX = bmpWidth * m11 + 0 * m12 + m13;

		float leftBottomY = 0 * m21 + bmpHeight * m22 + m23;

		float moveX = 0.0f;
		float moveY = 0.0f;

		if ((rightTopX - leftTopX) <= screenWidth) {
			moveX = (screenWidth - rightTopX - leftTopX) / 2;
			matrix.postTranslate(moveX, 0);
		} else {
			if (leftTopX < 0 && rightTopX < screenWidth) {
				moveX = screenWidth - rightTopX;
				matrix.postTranslate(moveX, 0);
			}

			if (leftTopX > 0 && rightTopX > screenWidth) {
				moveX = 0 - leftTopX;
				matrix.postTranslate(moveX, 0);
			}
		}

		if ((leftBottomY - leftTopY) <= screenHeight) {
			moveY = (screenHeight - leftBottomY - leftTopY) / 2;
			matrix.postTranslate(0, moveY);
		} else {
			if (leftTopY < 0 && leftBottomY < screenHeight) {
				moveY = screenHeight - leftBottomY;
				matrix.postTranslate(0, moveY);
			}

			if (leftTopY > 0 && leftBottomY > screenHeight) {
				moveY = 0 - leftTopY;
				matrix.postTranslate(0, moveY);
			}
		}

	}

	/**
	 * Pulls matrix1's edges back to the screen wherever a drag opened a gap. It returns true only
	 * for horizontal corrections; vertical ones are applied silently.
	 */
	private boolean matrixCheckDraged() {

		boolean isOutside = false;

		float[] values = new float[9];
		matrix1.getValues(values);
		float m11 = values[0];
		float m12 = values[1];
		float m13 = values[2];
		float m21 = values[3];
		float m22 = values[4];
		float m23 = values[5];
		float leftTopX = 0 * m11 + 0 * m12 + m13;
		float leftTopY = 0 * m21 + 0 * m22 + m23;

		float rightTopX = bmpWidth * m11 + 0 * m12 + m13;

		float leftBottomY = 0 * m21 + bmpHeight * m22 + m23;

		if (leftTopX < 0 && rightTopX < screenWidth) {
			matrix1.postTranslate(screenWidth - rightTopX, 0);
			isOutside = true;
		}

		if (leftTopX > 0 && rightTopX > screenWidth) {
			matrix1.postTranslate(0 - leftTopX, 0);
			isOutside = true;
		}

		if (leftTopY < 0 && leftBottomY < screenHeight) {
			matrix1.postTranslate(0, screenHeight - leftBottomY);
		}

		if (leftTopY > 0 && leftBottomY > screenHeight) {
			matrix1.postTranslate(0, 0 - leftTopY);
		}

		return isOutside;

	}

	/**
	 * Requires two pointers, which holds in ZOOM mode because that mode starts only at a second
	 * finger's down.
	 */
	@SuppressLint("FloatMath")
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	/**
	 * Only the width counts, because that decides whether horizontal drags belong to the image or
	 * to the pager.
	 */
	private boolean isBigScale() {
		float widthLength = getCurrentBmpWidth(matrix);
		if (widthLength > screenWidth) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when the image is smaller than the screen in both dimensions.
	 */
	private boolean isSmallScale() {
		float[] bmpSize = new float[2];
		getBmpSize(matrix, bmpSize);
		if (bmpSize[0] < screenWidth && bmpSize[1] < screenHeight) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Must run after the drawable is set, and only within a DisplayImageActivity, because both are
	 * read here before the image is fitted.
	 */
	public void getBitmapWidthAndHeight() {
		statusBarHeight = getStatusBarHeight();
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager manager = ((DisplayImageActivity) mContext)
				.getWindowManager();
		Display display = manager.getDefaultDisplay();
		display.getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels - statusBarHeight;
		bmpWidth = getDrawable().getIntrinsicWidth();
		bmpHeight = getDrawable().getIntrinsicHeight();
		LoggerUtil.d("IS", TAG, "getBitmapWidthAndHeight", "screenWidth:"
				+ screenWidth + " screenHeight:" + screenHeight + " bmpWidth:"
				+ bmpWidth + " bmpHeight:" + bmpHeight);
		initBitmapView();
	}

	/**
	 * Replaces all three matrices, centres the bitmap, then scales it about the screen centre by
	 * the smaller fit ratio. For a 480x760 screen and a 960x760 bitmap, it translates by (-240,
	 * 0), uses scale min(0.5, 1) = 0.5, and shows 480x380 centred.
	 */
	public void initBitmapView() {
		matrix = new Matrix();
		matrix1 = new Matrix();
		savedMatrix = new Matrix();
		matrix.postTranslate((screenWidth - bmpWidth) / 2, (screenHeight - bmpHeight) / 2);

		float scaleX = screenWidth / bmpWidth;
		float scaleY = screenHeight / bmpHeight;

		float scale = scaleX;
		if (scaleX > scaleY) {
			scale = scaleY;
		}

		matrix.postScale(scale, scale, screenWidth / 2, screenHeight / 2);
		setImageMatrix(matrix);
	}

	// Reads the hidden system dimension for the status bar via reflection
	private int getStatusBarHeight() {
		try {
			Class c = Class.forName("com.android.internal.R$dimen");
			Object obj = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(obj).toString());
			return getResources().getDimensionPixelSize(x);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// On any failure the height is 0, so screenHeight becomes the full display height.
		return 0;

	}

}
