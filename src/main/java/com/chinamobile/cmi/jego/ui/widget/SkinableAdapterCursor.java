/*
 * A ResourceCursorAdapter that inflates the given layout for each row. Its bindView writes
 * nothing, so rows show the layout as inflated. It has the same skin lookup helpers as
 * SkinableAdapter, each forwarding to the SkinFactoryUtil singleton.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ResourceCursorAdapter;

import com.chinamobile.cmi.jego.util.SkinFactoryUtil;

/**
 * SkinableAdapterCursor
 * 
 */
public class SkinableAdapterCursor extends ResourceCursorAdapter {

	/**
	 * autoRequery is passed unchanged to ResourceCursorAdapter, which decides whether the cursor
	 * is requeried when its data changes.
	 */
	public SkinableAdapterCursor(Context context, int layout, Cursor c,
			boolean autoRequery) {
		super(context, layout, c, autoRequery);
	}

	public SkinableAdapterCursor(Context context, int layout, Cursor c) {
		super(context, layout, c);
	}

	/**
	 * Empty, so no cursor column is ever shown in the row.
	 */
	public void bindView(View view, Context context, Cursor cursor) {
	}

	/**
	 * 根据LayoutViewID查找布局文件(xml)
	 * 
	 */
	public View findLayoutViewById(int id) {
		// Fetches the singleton on every call, so lookups follow the current skin.
		return SkinFactoryUtil.getInstance().getLayoutView(id);
	}

	/**
	 * 根据WidgetLayoutViewID查找控件所需要的布局id
	 * 
	 */
	public View findWidgetViewById(int layoutViewId, int id) {
		return SkinFactoryUtil.getInstance().getWidgetView(layoutViewId, id);
	}

	/**
	 * 根据R.id.x查找布局文件的ID
	 * 
	 */
	public int findLayoutViewId(int id) {
		return SkinFactoryUtil.getInstance().getLayoutViewID(id);
	}

	/**
	 * 根据R.id.x查找控件的ID
	 * 
	 */
	public int findWidgetViewId(int id) {
		return SkinFactoryUtil.getInstance().getWidgetViewID(id);
	}

	/**
	 * 根据drawable ID查找Drawable对象
	 * 
	 */
	public Drawable findDrawableById(int id) {

		return SkinFactoryUtil.getInstance().getDrawable(id);
	}

	/**
	 * 获取Color
	 * 
	 */
	public int findColorById(int id) {

		return SkinFactoryUtil.getInstance().getColor(id);
	}

	/**
	 * 获取String
	 * 
	 */
	public String findStringById(int id) {

		return SkinFactoryUtil.getInstance().getString(id);
	}

	/**
	 * 获取上下文
	 * 
	 */
	public Context getTargetContext() {

		return SkinFactoryUtil.getInstance().getTargetContext();
	}

}
