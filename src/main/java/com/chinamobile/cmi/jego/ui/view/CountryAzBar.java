/*
 * Builds a vertical index strip and reports which cell a finger is over to an OnCharTouchListener.
 * The strip is filled with either the letters A to Z or the numbers 3 to 20, depending on
 * UIUtity.isTraditionalChinese(), and ends with a "#" cell. Each touch turns the touched cell's
 * top plus the finger's y into a position along the bar, and mappingViewFromY divides that
 * position into equal rows. Lifting the finger sends ACTION_UP. The text colour comes from the
 * current skin, and changeTheme rebuilds everything so a new skin takes effect.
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
import com.chinamobile.cmi.jego.util.UIUtity;

public class CountryAzBar extends LinearLayout {
	private int textSize;
	private LinearLayout linearLayout;

	private Context mContext;
	private LinearLayout azBarLayout;
	private LinearLayout ivSearch;
	private TextView tvSymbol;
	private OnCharTouchListener mOnTouchListener;
	private int baseY;
	private float deltaY;
	private int azTextColor;
	/**
	 * These match the "top" and "#" strings that mappingViewFromY returns for the first and last
	 * rows.
	 */
	public static final String CHAR_TOP = "top";
	public static final String CHAR_BOTTOM = "#";
	/**
	 * Sent to the listener on release, so it can tell a release apart from any cell value.
	 */
	public String ACTION_UP = "ACTION_UP";

	public CountryAzBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initailViews();

	}

	/**
	 * Also called from changeTheme after all children are removed, so each call inflates a fresh
	 * layout and re-reads the size and colour.
	 */
	private void initailViews() {

		linearLayout = (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.contact_azbar, null);
		this.textSize = getResources().getDimensionPixelSize(R.dimen.a_z_bar_text_size);

		azBarLayout = (LinearLayout) linearLayout.findViewById(R.id.contact_list_azbar);
		ivSearch = (LinearLayout) azBarLayout.findViewById(R.id.az_search);

		// If neither theme matches, azTextColor keeps its previous value.
		if (SkinManager.getInstance().isDefaultTheme()) {
			azTextColor = getResources().getColor(R.color.rico_button_text);
		} else if (SkinManager.getInstance().isBlueTheme()) {
			azTextColor = getResources().getColor(R.color.white);
		}

		// The search cell shares the same listener, so touches starting on it map through the same
		// row arithmetic.
		ivSearch.setOnTouchListener(onTouchListener);

		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		params.weight = 1;
		// This choice must agree with the branch in mappingViewFromY, since both assume the same
		// cell count.
		if(UIUtity.isTraditionalChinese()){
			makeCountTextView(params);
		}else{
			makeAzTextView(params);
		}
		// The "#" cell is added after the generated cells, so it is always the last row of the
		// bar.
		tvSymbol = new TextView(mContext);
		tvSymbol.setLayoutParams(params);
		tvSymbol.setGravity(Gravity.CENTER);
		tvSymbol.setTextColor(azTextColor);
		tvSymbol.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tvSymbol.setText(CHAR_BOTTOM);
		tvSymbol.setOnTouchListener(onTouchListener);
		azBarLayout.addView(tvSymbol);
		addView(linearLayout, params);
	}

	public void changeSkin() {
	}

	public View.OnTouchListener onTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				// The cell's top within the bar plus the touch y inside that cell gives the
				// finger's position along the bar. Later moves go to the same cell, so baseY stays
				// fixed while deltaY changes.
				baseY = v.getTop();
				deltaY = event.getY();
				if (v instanceof TextView && mOnTouchListener != null) {
					mOnTouchListener.onCharTouch(mappingViewFromY(baseY,
							(int) deltaY));
				} else {
					if (v.getId() == R.id.az_search) {
						if (mOnTouchListener != null) {
							mOnTouchListener.onCharTouch(mappingViewFromY(
									baseY, (int) deltaY));
						}
					}

				}
				// The pressed background is shown only between down and up.
				azBarLayout.setBackgroundResource(R.drawable.bg_azbar);
				break;
			case MotionEvent.ACTION_UP:
				azBarLayout.setBackgroundColor(getResources().getColor(
						R.color.transparent));
				if (mOnTouchListener != null) {
					// With no listener set, a touch only changes the background.
					mOnTouchListener.onCharTouch(ACTION_UP);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				deltaY = event.getY();
				if (mOnTouchListener != null) {
					mOnTouchListener.onCharTouch(mappingViewFromY(baseY,
							(int) deltaY));
				}
			default:
				break;
			}
			return true;
		}
	};

	// Maps a touch position to the letter (or number) of the cell under it.
	private String mappingViewFromY(int baseY, int deltaY) {
		String result;
		int textViewHeight;
		int count;
		if(!UIUtity.isTraditionalChinese()){
			// Here the bar is split into 28 rows: row 0 reports "top", rows 1 to 26 are letters,
			// and row 27 reports "#".
			count = 28;
			textViewHeight = linearLayout.getMeasuredHeight() / count;
			// This check runs first, so a finger dragged past the bottom of the bar still reports
			// "#". A negative position falls into the "top" case.
			if (baseY + deltaY >= linearLayout.getMeasuredHeight()
					- textViewHeight) {
				result = "#";
			} else if (baseY + deltaY < textViewHeight) {
				result = "top";
			} else {
				// The row index plus 64 gives a letter. With height 560, each cell is 20; y=25
				// gives row 1, which is 'A'; y=539 gives 'Z'; y≥540 gives "#".
				result = String.valueOf((char) ((baseY + deltaY) / textViewHeight + 64));
			}
		}else{
			// Here there are 20 rows: row 0 reports "top", rows 1 to 18 are the numbers 3 to 20
			// (row 18 gives 18+2), and row 19 reports "#".
			count = 20;
			textViewHeight = linearLayout.getMeasuredHeight() / count;
			if (baseY + deltaY >= linearLayout.getMeasuredHeight()
					- textViewHeight) {
				result = "#";
			} else if (baseY + deltaY < textViewHeight) {
				result = "top";
			} else {
				// Row 1 maps to "3", matching the first number made by makeCountTextView. With
				// height 400, y=30 gives 30/20+2 = 3.
				result = String.valueOf((baseY + deltaY) / textViewHeight + 2);
			}
		}
		Log.d("ContactAzBar", "result : " + result);
		return result;
	}

	private void makeAzTextView(LayoutParams params) {
		int length = 26;
		int i = 0;
		// Starting at 65 with i from 0 to 25 yields 'A' through 'Z'.
		char c = 65;
		int hideindex = 0;
		while (i < length) {
			TextView tvLetter = new TextView(mContext);
			tvLetter.setGravity(Gravity.CENTER);
			tvLetter.setTextColor(azTextColor);
			tvLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			char cNext = (char) (c + i);
			if (hideindex == 0 || cNext == 'L' || cNext == 'N') {
				hideindex = -2;
				tvLetter.setLayoutParams(params);
				tvLetter.setText(String.valueOf(cNext));
			} else {
				hideindex++;
				tvLetter.setLayoutParams(params);
				tvLetter.setText(String.valueOf(cNext));
			}
			tvLetter.setOnTouchListener(onTouchListener);
			azBarLayout.addView(tvLetter, params);
			i++;
		}
	}

	private void makeCountTextView(LayoutParams params) {
		// Eighteen cells starting at 3 yield the labels 3 to 20.
		int length = 18;
		int i = 0;
		int c = 3;
		int hideindex = 0;
		while (i < length) {
			TextView tvLetter = new TextView(mContext);
			tvLetter.setGravity(Gravity.CENTER);
			tvLetter.setTextColor(azTextColor);
			tvLetter.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			int cNext = (c + i);		
			if (hideindex == 0) {
				hideindex = -2;
				tvLetter.setLayoutParams(params);
				tvLetter.setText(String.valueOf(cNext));
			} else {
				hideindex++;
				tvLetter.setLayoutParams(params);
				tvLetter.setText(String.valueOf(cNext));
			}
			tvLetter.setOnTouchListener(onTouchListener);
			azBarLayout.addView(tvLetter, params);
			i++;
		}
	}

	public void setOnCharTouchListener(OnCharTouchListener onTouchListener) {
		mOnTouchListener = onTouchListener;
	}

	public void setAzbarHeader(int resid) {
	}

	/**
	 * Receives "top", "#", a single letter or number, or the ACTION_UP string.
	 */
	public interface OnCharTouchListener {
		public void onCharTouch(String word);
	};

	/**
	 * Rebuilds only if the bar has already been built, so calling it before construction finishes
	 * does nothing.
	 */
	public void changeTheme() {
		if (getChildCount() > 0) {
			this.removeAllViews();
			initailViews();
		}
		
	}
}
