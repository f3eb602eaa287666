/*
 * Factory whose two methods build a video control panel from a context, with or without XML
 * attributes, and give each panel the video_control_panel layout.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.chinamobile.cmi.jego.R;

/**
 * 视频通话控制界面组件工厂类
 * 
 */
public class VideoControlPanelFactory implements ControlPanelFactory {

	@Override
	public VideoControlPanel createControlPanel(Context context) {
		return new VideoControlPanel(context);
	}

	@Override
	public VideoControlPanel createControlPanel(Context context,
			AttributeSet attrs) {
		return new VideoControlPanel(context, attrs);
	}

	/**
	 * Declared as an inner class, so each panel needs an enclosing factory instance, which the
	 * factory methods supply as this.
	 */
	public class VideoControlPanel extends CallControlPanel {

		public VideoControlPanel(Context context) {
			super(context);
			initialPanel(context, R.layout.video_control_panel);
		}

		public VideoControlPanel(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialPanel(context, R.layout.video_control_panel);
		}

	}

}
