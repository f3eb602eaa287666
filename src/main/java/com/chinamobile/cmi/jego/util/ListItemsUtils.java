package com.chinamobile.cmi.jego.util;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.chinamobile.cmi.jego.R;

import java.util.ArrayList;

/**
 * <ul>
 * <li>The utils for setting List Items background</li>
 * </ul>
 */
public final class ListItemsUtils {
	private final static String TAG = "ListItemsUtils";

	private ListItemsUtils() {
	}

	/**
	 * The method to set List Items background.
	 * <ul>
	 * <li>single item background :itembg_single</li>
	 * <li>first item background :itembg_single_an</li>
	 * <li>middle item background :itembg_middle_an</li>
	 * <li>end item background :itembg_down_an</li>
	 * </ul>
	 * 
	 * @param context
	 *            The Context of activity .
	 * @param parentView
	 *            The parent ViewGroup of those items .
	 * @param listener
	 *            The OnClickListener .
	 * @param resIds
	 *            The id of views .
	 */
	public static void setListItems(Context context, ViewGroup parentView, View.OnClickListener listener, int... resIds) {
		if (resIds.length <= 0) {
			LoggerUtil.e("PRES", TAG, "setListItems", "No item!");
			return;
		} else {
			View[] items = new View[resIds.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = parentView.findViewById(resIds[i]);
			}
			setListItems(context, parentView, listener, items);
		}
	}

	public static void setNoFocusListItems(Context context, ViewGroup parentView, View.OnClickListener listener, int... resIds) {
		if (resIds.length <= 0) {
			LoggerUtil.e("PRES", TAG, "setListItems", "No item!");
			return;
		} else {
			View[] items = new View[resIds.length];
			for (int i = 0; i < items.length; i++) {
				items[i] = parentView.findViewById(resIds[i]);
			}
			setNoFocusListItems(context, parentView, listener, items);
		}
	}

	/**
	 * The method to set List Items background.
	 * <ul>
	 * <li>single item background :itembg_single</li>
	 * <li>first item background :itembg_single_an</li>
	 * <li>middle item background :itembg_middle_an</li>
	 * <li>end item background :itembg_down_an</li>
	 * </ul>
	 * 
	 * @param context
	 *            The Context of activity .
	 * @param parentView
	 *            The parent ViewGroup of those items .
	 * @param listener
	 *            The OnClickListener .
	 * @param items
	 *            All the items which are going to change .
	 */
	public static void setListItems(Context context, ViewGroup parentView, View.OnClickListener listener, View... items) {
		if (items.length <= 0) {
			LoggerUtil.e("PRES", TAG, "setListItems", "No item!");
			return;
		} else if (context == null) {
			LoggerUtil.e("PRES", TAG, "setListItems", "Context null!");
			return;
		} else if (parentView == null) {
			LoggerUtil.e("PRES", TAG, "setListItems", "ViewGroup null!");
			return;
		} else if (items.length == 1) {
			if (null != items[0]) {
				items[0].setOnClickListener(listener);
				items[0].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.d_settings_itembg_single));
			}

		} else {
			if (null != items[0]) {
				items[0].setOnClickListener(listener);
				items[0].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.d_settings_itembg_single_an));
			}
			for (int i = 1; i < items.length - 1; i++) {
				if (null != items[i]) {
					items[i].setOnClickListener(listener);
					items[i].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.d_settings_itembg_middle_an));
				}
			}
			if (null != items[items.length - 1]) {
				items[items.length - 1].setOnClickListener(listener);
				items[items.length - 1].setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.d_settings_itembg_down_an));
			}
		}
	}

	public static void setNoFocusListItems(Context context, ViewGroup parentView, View.OnClickListener listener, View... items) {
		if (items.length <= 0) {
			LoggerUtil.e("PRES", TAG, "setListItems", "No item!");
			return;
		} else if (context == null) {
			LoggerUtil.e("PRES", TAG, "setListItems", "Context null!");
			return;
		} else if (parentView == null) {
			LoggerUtil.e("PRES", TAG, "setListItems", "ViewGroup null!");
			return;
		} else if (items.length == 1) {
			if (null != items[0]) {
				items[0].setOnClickListener(listener);
				items[0].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.d_contact_detail_itembg_single));
			}

		} else {
			if (null != items[0]) {
				items[0].setOnClickListener(listener);
				items[0].setBackgroundDrawable(context.getResources().getDrawable(R.drawable.d_contact_detail_itembg));
			}
			for (int i = 1; i < items.length - 1; i++) {
				if (null != items[i]) {
					items[i].setOnClickListener(listener);
					items[i].setBackgroundDrawable(context.getResources()
							.getDrawable(R.drawable.d_contact_detail_itembg_middle));
				}
			}
			if (null != items[items.length - 1]) {
				items[items.length - 1].setOnClickListener(listener);
				items[items.length - 1].setBackgroundDrawable(context.getResources().getDrawable(
						R.drawable.d_contact_detail_itembg_down));
			}
		}
	}

	public static void setListItems(Context context, ViewGroup parentView, View.OnClickListener listener,
			ArrayList<? extends View> items) {
		if (items.size() <= 0) {
			LoggerUtil.e("PRES", TAG, "setListItems", "No item!");
			return;
		} else {
			View[] itemss = new View[items.size()];
			items.toArray(itemss);
			setListItems(context, parentView, listener, itemss);
		}
	}

	public static void setNoFocusListItems(Context context, ViewGroup parentView, View.OnClickListener listener,
			ArrayList<? extends View> items) {
		if (items.size() <= 0) {
			LoggerUtil.e("PRES", TAG, "setListItems", "No item!");
			return;
		} else {
			View[] itemss = new View[items.size()];
			items.toArray(itemss);
			setNoFocusListItems(context, parentView, listener, itemss);
		}
	}
}
