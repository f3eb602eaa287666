/*
 * A centred progress dialog built from its own layout. Setters called before the dialog is created
 * store their values in fields. onCreate then inflates the views and applies those values. After
 * creation, setIndeterminate, setIndeterminateDrawable and setLoadingImage act on the ProgressBar
 * directly. setMessage and setmCanceledOnTouchOutside only store a value that onCreate reads.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.util.UIUtity;

public class RCSProgressDialog extends AlertDialog {

	private static RCSProgressDialog customProgressDialog = null;

	private ProgressBar mProgress;
	private TextView mMessageView;
	private Drawable mIndeterminateDrawable;
	private CharSequence mMessage;
	private boolean mIndeterminate;
	private Context context = null;
	private int mWindowWidth = 0;
	private float mWidthRatio = 0.0f;
	private boolean mCanceledOnTouchOutside = false;

	public boolean ismCanceledOnTouchOutside() {
		return mCanceledOnTouchOutside;
	}

	public void setmCanceledOnTouchOutside(boolean mCanceledOnTouchOutside) {
		this.mCanceledOnTouchOutside = mCanceledOnTouchOutside;
	}

	public RCSProgressDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		this.context = context;
	}

	public RCSProgressDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public RCSProgressDialog(Context context, int windowWidth, float widthRatio) {
		super(context, R.style.CustomProgressDialog);
		this.context = context;
		this.mWindowWidth = windowWidth;
		this.mWidthRatio = widthRatio;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setGravity(Gravity.CENTER);
		setContentView(R.layout.rcs_progress_dialog);
		mProgress = (ProgressBar) findViewById(R.id.loadingImageView);
		mMessageView = (TextView) findViewById(R.id.id_tv_loadingmsg);
		// This is overwritten a few lines below by the stored flag.
		mProgress.setIndeterminate(true);

		// mProgress is set by now, so the setter applies the pending drawable to the bar instead
		// of storing it again.
		if (mIndeterminateDrawable != null) {
			setIndeterminateDrawable(mIndeterminateDrawable);
		}
		if (mMessage != null) {
			mMessageView.setText(mMessage);
		}
		// The stored flag is false unless setIndeterminate(true) was called before creation, so by
		// default the bar ends up not indeterminate.
		setIndeterminate(mIndeterminate);
		// This field is read only here, so it must be set before the dialog is first created to
		// have any effect.
		setCanceledOnTouchOutside(mCanceledOnTouchOutside);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (customProgressDialog == null) {
			return;
		}

	}

	public RCSProgressDialog setTitile(String strTitle) {

		return customProgressDialog;
	}

	public void setMessage(String strMessage) {
		// The message is only stored and reaches the text view in onCreate, so calls made after
		// creation do not change the visible text.
		this.mMessage = strMessage;
	}

	public RCSProgressDialog setLoadingImage(int resId) {

		ProgressBar loadingImageView = mProgress;
		// Before onCreate the bar does not exist, so the drawable is kept and applied during
		// creation.
		if (loadingImageView != null) {
			loadingImageView.setIndeterminateDrawable(context.getResources().getDrawable(resId));
		} else {
			mIndeterminateDrawable = context.getResources().getDrawable(resId);
		}

		return this;
	}

	public void setIndeterminate(boolean indeterminate) {
		if (mProgress != null) {
			mProgress.setIndeterminate(indeterminate);
		} else {
			mIndeterminate = indeterminate;
		}
	}

	/**
	 * Before creation, reports the stored flag rather than the bar's state.
	 */
	public boolean isIndeterminate() {
		if (mProgress != null) {
			return mProgress.isIndeterminate();
		} else {
			return mIndeterminate;
		}
	}

	/**
	 * @param verticalMargin
	 *            Y轴偏移量
	 * @param horizontalMargin
	 *            X轴偏移量
	 */
	public void setDialogVerticalMargin(float verticalMargin, float horizontalMargin, int gravity) {
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = gravity;
		if (verticalMargin > 0) {
			// The layout parameter is a fraction of the screen, so the offset is divided by the
			// height from UIUtity.getDeviceHeight. For example, 100 on a 1000-tall device gives
			// 0.1. The horizontal margin is used as given, so it must already be a fraction. Zero
			// or negative values leave either margin unchanged.
			lp.verticalMargin = verticalMargin / UIUtity.getDeviceHeight(context);
		}
		if (horizontalMargin > 0) {
			lp.horizontalMargin = horizontalMargin;
		}
		// The gravity and margins take effect only once they are written back to the window.
		window.setAttributes(lp);
	}

	public void setIndeterminateDrawable(Drawable d) {
		// The same store-or-apply rule as setLoadingImage.
		if (mProgress != null) {
			mProgress.setIndeterminateDrawable(d);
		} else {
			mIndeterminateDrawable = d;
		}
	}

}
