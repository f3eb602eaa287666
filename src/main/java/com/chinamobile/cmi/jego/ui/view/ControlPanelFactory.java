/*
 * Declares a factory that builds a control panel as a LinearLayout, with or without XML
 * attributes.
 */
package com.chinamobile.cmi.jego.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public interface ControlPanelFactory {
	public LinearLayout createControlPanel(Context context, AttributeSet attrs);

	public LinearLayout createControlPanel(Context context);
}
