/*
 * Lets a root layout's owner consume touch-down events before the children see them.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.view.MotionEvent;

public interface RootViewEventListener {
	boolean onRootMotionEvent(final MotionEvent event);
}
