/*
 * Builds voice-call control panels: both createControlPanel overloads construct a
 * VoiceControlPanel, which fills itself from the call_control_panel layout through initialPanel.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.util.AttributeSet;

import com.chinamobile.cmi.jego.R;

public class VoiceControlPanelFactory implements ControlPanelFactory {

	/**
	 * A non-static inner class, so each panel holds a reference to the factory that created it.
	 */
	public class VoiceControlPanel extends CallControlPanel{
		
		public VoiceControlPanel(Context context) {
			super(context);
			initialPanel(context, R.layout.call_control_panel);
		}

		public VoiceControlPanel(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialPanel(context, R.layout.call_control_panel);
		}

	}
	@Override
	public VoiceControlPanel createControlPanel(Context context) {
		return new VoiceControlPanel(context);
	}

	@Override
	public VoiceControlPanel createControlPanel(Context context, AttributeSet attrs) {
		return new VoiceControlPanel(context, attrs);
	}


}
