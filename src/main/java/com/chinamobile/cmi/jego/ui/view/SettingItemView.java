/*
 * Wraps the inflated setting_item_view layout as a check-box style row. The constructor inflates
 * the children into this layout and keeps the label, the state image and an optional icon, and the
 * text setters forward to the label. The checked flag is held only here. setChecked and toggle
 * both store it and show d_k2 when checked or d_k1 when not, so the image follows the flag only
 * after one of them has run.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;

/**
 * <p>Title: SettingItemView.java</p>
 * 设置界面复选框选项组件
 * 
 */

public class SettingItemView extends LinearLayout {

	private TextView tv;
	private ImageView img;
	private ImageView icon;
	private boolean isChecked;

	public SettingItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// The context must be an Activity or this cast throws. Inflating with this as root
		// attaches the layout's children to this view and returns this view, so the lookups below
		// search its own children.
		LinearLayout ll = (LinearLayout) ((Activity) context)
				.getLayoutInflater().inflate(R.layout.setting_item_view, this);
		tv = (TextView) ll.findViewById(R.id.setting_item_text);
		img = (ImageView) ll.findViewById(R.id.setting_item_img);
		icon = (ImageView) ll.findViewById(R.id.setting_item_icon);
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		if(this.isChecked)
			img.setBackgroundResource(R.drawable.d_k2);
		else
			img.setBackgroundResource(R.drawable.d_k1);
	}

	/**
	 * toggle set checked
	 */
	public void toggle() {
		isChecked = !isChecked;
		if(isChecked)
			img.setBackgroundResource(R.drawable.d_k2);
		else
			img.setBackgroundResource(R.drawable.d_k1);
	}

	public void setBackground(int bgId) {
		setBackgroundResource(bgId);
	}

	public void setText(int text) {
		tv.setText(text);
	}

	public void setText(CharSequence text) {
		tv.setText(text);
	}

	public CharSequence getText() {

		return tv.getText();
	}

	public void setTextColor(int color) {
		tv.setTextColor(color);
	}

	public void setTextAppearance(int resId) {
		tv.setTextAppearance(getContext(), resId);
	}

	/**
	 * The icon is shown only through this call. The constructor leaves its visibility as the
	 * layout sets it.
	 */
	public void showIcon(int drawableId) {
		icon.setBackgroundResource(drawableId);
		icon.setVisibility(View.VISIBLE);
	}
}
