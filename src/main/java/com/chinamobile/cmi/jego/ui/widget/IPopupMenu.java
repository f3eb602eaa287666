/*
 * Shows a popup with two items, whose clicks are reported to the OnItemClick listener as 0 and 1.
 * The window is built lazily on the first show call. After that, show toggles it: it opens only
 * when both the isShowing flag and the window report hidden, and otherwise it dismisses.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.chinamobile.cmi.jego.R;

public class IPopupMenu {
	private PopupWindow popupWindow = null;
	private boolean isShowing = false;
	private final Activity context;
	public IPopupMenu(Activity context) {
		this.context = context;
	}

	public void show(View parent) {
		if (popupWindow == null) {
			init();
		}
		// A second show call while the popup is open closes it instead of opening another one.
		if (!isShowing && !popupWindow.isShowing()) {
			popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 1,parent.getBottom());
			isShowing = true;
		} else {
			popupWindow.dismiss();
			isShowing = false;
		}
	}

	private void init() {
		View view = context.getLayoutInflater().inflate(R.layout.im_popup_all_content, null, false);
		View item;
		item = view.findViewById(R.id.im_popup_menu_camera);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The flag is cleared before dismissing, so the next show call opens the popup
				// rather than trying to close it.
				isShowing = false;
				popupWindow.dismiss();
				onItemClick.onClick(0);
			}
		});
		item = view.findViewById(R.id.im_popup_menu_gallery);
		item.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isShowing = false;
				popupWindow.dismiss();
				onItemClick.onClick(1);
			}
		});
		popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		popupWindow.setOutsideTouchable(false);
		// Not focusable, so the popup does not take key input away from the activity.
		popupWindow.setFocusable(false);
		popupWindow.update();
	}

	public void close() {
		if (popupWindow != null && popupWindow.isShowing()) {
			isShowing = false;
			popupWindow.dismiss();
		}
	}

	/**
	 * A no-op default lets item clicks run before setOnItemClick is called without a null
	 * listener.
	 */
	private OnItemClick onItemClick = new OnItemClick() {
		public void onClick(int postion) {

		}
	};

	public interface OnItemClick {
		public void onClick(int postion);
	}

	public void setOnItemClick(OnItemClick onItemClick) {
		this.onItemClick = onItemClick;
	}
}
