/*
 * Radio-style setting row built like the check-box row. The constructor inflates
 * setting_radio_item_view into this layout and keeps its text and image children, and the text
 * calls go to the label. The checked flag is held here. setChecked and toggle both update it and
 * pick single_box2 when checked or single_box1 when not, so the image follows the flag only once
 * one of them has been called.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.cmi.jego.R;

/**
 * <p>Title: SettingRadioItemView.java</p>
 * 设置界面单选框选项组件
 * 
 */


public class SettingRadioItemView extends LinearLayout{
	
	private TextView tv;
	private ImageView img;
	private boolean isChecked;
	
	public SettingRadioItemView(Context context,AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	private void init(Context context){
		// Throws ClassCastException unless the context is an Activity.
		LinearLayout ll = (LinearLayout) ((Activity)context).getLayoutInflater().inflate(R.layout.setting_radio_item_view, this);
		tv = (TextView) ll.findViewById(R.id.setting_item_text);
		img = (ImageView) ll.findViewById(R.id.setting_item_img);
	}

	public boolean isChecked() {
		return isChecked;
	}

	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
		if(this.isChecked)
			img.setBackgroundResource(R.drawable.single_box2);
		else 
			img.setBackgroundResource(R.drawable.single_box1);
	}
	
	/**
	 * toggle set checked
	 */
	public void toggle() {
		isChecked = !isChecked;
		if(isChecked)
			img.setBackgroundResource(R.drawable.single_box2);
		else 
			img.setBackgroundResource(R.drawable.single_box1);
	}

	/**
	 * Takes a resource id and applies it to the whole row, not to the state image.
	 */
	public void setBackground(int bgId) {
		setBackgroundResource(bgId);
	}
	
	public void setText(int text){
		tv.setText(text);
	}
	
	public void setText(CharSequence text){
		tv.setText(text);
	}
	
	public CharSequence getText(){
		
		return tv.getText();
	}
	
	public void setTextColor(int color){
		tv.setTextColor(color);
	}
	
	public void setTextAppearance(int resId){
			tv.setTextAppearance(getContext(), resId);
	}
	
}
