/*
 * A vertical A–Z index bar for a contact list that turns touches into a letter, "top" or "#", and
 * passes it to an OnCharTouchListener. initailViews inflates the bar and fills it with 28
 * equal-weight cells: the search row, 26 letter views and a "#" view. All cells share one touch
 * listener, which turns the touch position into a cell through mappingViewFromY. The bar
 * background is highlighted while a finger is down. changeTheme rebuilds the cells so the text
 * colour follows the current skin.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.SkinManager;

public class ContactAzBar extends LinearLayout {

	/**
	 * Shared by the search row, every letter view and the "#" view. It returns true for every
	 * event so that MOVE and UP keep arriving at the view that received DOWN.
	 */
	public View.OnTouchListener onTouchListener;

	private LinearLayout azBarLayout, ivSearch;
	private LinearLayout linearLayout;

	public static final String CHAR_TOP = "top";
	public static final String CHAR_BOTTOM = "#";
	/**
	 * Sent to the listener in place of a letter when the finger lifts or the gesture is cancelled.
	 */
	public String ACTION_UP = "ACTION_UP";
	private TextView tvSymbol;
	private float textSize;
	private Context mContext;
	/**
	 * Picked from the skin in initailViews. If the skin is neither the default nor the blue theme,
	 * the previous value is kept, which is 0 on first build.
	 */
	private int azTextColor;

	private OnCharTouchListener mOnTouchListener;

	public ContactAzBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		this.onTouchListener = new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_DOWN:
					// getTop() is the touched cell's offset inside the bar and getY() is relative
					// to that cell, so their sum is the finger's position in the bar. MOVE reuses
					// this baseY because later events in the gesture are still relative to the
					// same cell.
					baseY = v.getTop();
					deltaY = event.getY();
					if (v instanceof TextView && mOnTouchListener != null) {
						mOnTouchListener.onCharTouch(mappingViewFromY(baseY,
								(int) deltaY));
					} else if (v.getId() == R.id.az_search
							&& mOnTouchListener != null) {
						mOnTouchListener.onCharTouch(mappingViewFromY(baseY,
								(int) deltaY));
					}
					// DOWN is reported only for a letter or "#" view or the search row, but the
					// highlight is set in every case.
					azBarLayout.setBackgroundResource(R.drawable.bg_azbar);
					break;
				case MotionEvent.ACTION_MOVE:
					deltaY = event.getY();
					if (mOnTouchListener != null) {
						mOnTouchListener.onCharTouch(mappingViewFromY(baseY,
								(int) deltaY));
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// UP and CANCEL both clear the highlight and report ACTION_UP, so every
					// gesture ends with that string.
					azBarLayout.setBackgroundColor(getResources().getColor(
							R.color.transparent));
					if (mOnTouchListener != null) {
						mOnTouchListener.onCharTouch(ACTION_UP);
					}
					break;
				}

				return true;
			}
		};
		initailViews();
	}

	// 初始化布局
	private void initailViews() {
		// Inflated with no parent, so it is attached later by addView at the end of this method.
		linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.contact_azbar, null);
		textSize = getResources().getDimension(R.dimen.a_z_bar_text_size);
		azBarLayout = (LinearLayout) linearLayout
				.findViewById(R.id.contact_list_azbar);
		ivSearch = (LinearLayout) azBarLayout.findViewById(R.id.az_search);

		if (SkinManager.getInstance().isDefaultTheme()) {
			azTextColor = getResources().getColor(R.color.rico_button_text);
		} else if (SkinManager.getInstance().isBlueTheme()) {
			azTextColor = getResources().getColor(R.color.white);
		}
		ivSearch.setOnTouchListener(onTouchListener);

		LinearLayout.LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		layoutParams.gravity = Gravity.CENTER;
		layoutParams.weight = 1;
		// Letters go in before "#", so the child order is search row, A to Z, then "#". That gives
		// the 28 cells that mappingViewFromY divides the height by.
		makeAzTextView(layoutParams);
		tvSymbol = new TextView(mContext);
		tvSymbol.setLayoutParams(layoutParams);
		tvSymbol.setGravity(Gravity.CENTER);
		tvSymbol.setTextColor(azTextColor);
		tvSymbol.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tvSymbol.setText(CHAR_BOTTOM);
		tvSymbol.setOnTouchListener(onTouchListener);
		azBarLayout.addView(tvSymbol);

		// The same params object, with weight 1, is shared by every cell and by this root.
		addView(linearLayout, layoutParams);
	}

	public void changeSkin() {

	}

	/**
	 * Kept between calls of onTouch so that MOVE events can reuse the baseY captured on DOWN.
	 */
	private int baseY;
	private float deltaY;

	/**
	 * 根据当前投影点返回对应的首字母（顶部区域返回top，底部区域返回#）
	 * 
	 * @return
	 */
	private String mappingViewFromY(int baseY, int deltaY) {
		// One cell height. For example, a measured height of 560 gives cells of 20 px. Before
		// layout the height is 0, and then the first two branches between them cover every y, so
		// no division by zero happens.
		int height = linearLayout.getMeasuredHeight() / 28;
		String result;
		// The last cell returns "#". With 560 px, any y of 540 or more does.
		if (baseY + deltaY >= linearLayout.getMeasuredHeight() - height) {
			result = CHAR_BOTTOM;
		} else if (baseY + deltaY < height) {
			result = CHAR_TOP;
		} else {
			// 第0格为顶部区域，第1格对应A
			result = (char) ((baseY + deltaY) / height + '@') + "";

			// Integer division can leave spare pixels at the bottom. For example, a height of 570
			// gives cells of 20 px, and y = 545 gives 27, which is '[', so the result is clamped
			// to Z.
			if (result.charAt(0) > 'Z') {
				result = 'Z' + "";
			}
		}

		Log.d("ContactAzBar", "result : " + result);
		return result;
	}

	/**
	 * 创建A-Z字母的textview
	 * 
	 * @param layoutParams
	 */
	private void makeAzTextView(LayoutParams layoutParams) {
		char base = 'A';
		TextView tv;
		int len = 26;
		int hideindex = 0;
		char curchar = 'A';
		for (int i = 0; i < len; i++) {
			tv = new TextView(mContext);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(azTextColor);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			curchar = (char) (base + i);
			// Both branches set the same params and text, so all 26 letters are shown whatever
			// value hideindex holds.
			if (hideindex == 0 || curchar == 'L' || curchar == 'N') {
				hideindex = -2;
				tv.setLayoutParams(layoutParams);
				tv.setText(curchar + "");
			}
			else {
				hideindex++;
				tv.setLayoutParams(layoutParams);
				tv.setText(curchar + "");
			}
			tv.setOnTouchListener(onTouchListener);
			azBarLayout.addView(tv, layoutParams);
		}
	}

	/** 字符点击事件监听器器 */
	public interface OnCharTouchListener {
		/**
		 * 字符点击事件函数
		 * 
		 * @param str
		 *            当前投影点首字母
		 */
		public void onCharTouch(String str);
	}

	public void setOnCharTouchListener(OnCharTouchListener onTouchListener) {
		this.mOnTouchListener = onTouchListener;
	}

	public void setAzbarHeader(int resId) {
	}

	public void changeTheme() {
		// Rebuilds only if the bar was already built. The registered OnCharTouchListener is kept,
		// and the text colour is recomputed from the current skin.
		if (this.getChildCount() > 0) {
			this.removeAllViews();
			initailViews();
		}
	}

}
