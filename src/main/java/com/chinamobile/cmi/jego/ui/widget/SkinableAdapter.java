/*
 * A BaseAdapter that reports an empty list. Used directly, it shows no rows. Its helpers forward
 * skin resource lookups to the SkinFactoryUtil singleton: layouts, widget views, their IDs,
 * drawables, colours, strings and the target context.
 */
package com.chinamobile.cmi.jego.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.chinamobile.cmi.jego.util.SkinFactoryUtil;

/**
 * 主题皮肤类 SkinableAdapter
 * 
 */
public class SkinableAdapter extends BaseAdapter {

    /**
     * A count of 0 means a list never asks this adapter for items or views, so the null results
     * below are never used unless a subclass changes the count.
     */
    public int getCount() {
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        return null;
    }

    /**
     * 根据LayoutViewID查找布局文件(xml)
     * @param id
     * @return
     */
    public View findLayoutViewById(int id) {
        // Each helper fetches the singleton on every call and caches nothing, so a change of skin
        // shows up in the next lookup.
        return SkinFactoryUtil.getInstance().getLayoutView(id);
    }

    /**
     *根据WidgetLayoutViewID查找控件所需要的布局id
     * @param layoutViewId
     * @param id
     * @return
     */
    public View findWidgetViewById(int layoutViewId, int id) {
        // Looks the widget up inside the given layout view ID, not across all layouts.
        return SkinFactoryUtil.getInstance().getWidgetView(layoutViewId, id);
    }

    /**
     * 根据R.id.x查找布局文件的ID
     * @param id
     * @return
     */
    public int findLayoutViewId(int id) {
        // Maps a plain R.id value to the layout ID in the active skin.
        return SkinFactoryUtil.getInstance().getLayoutViewID(id);
    }

    /**
     * 根据R.id.x查找控件的ID
     * @param id
     * @return
     */
    public int findWidgetViewId(int id) {
        return SkinFactoryUtil.getInstance().getWidgetViewID(id);
    }

    /**
     * 根据drawable ID查找Drawable对象
     * @param id
     * @return
     */
    public Drawable findDrawableById(int id) {
        return SkinFactoryUtil.getInstance().getDrawable(id);
    }

    /**
     * 获取Color
     * @param id
     * @return
     */
    public int findColorById(int id) {
        return SkinFactoryUtil.getInstance().getColor(id);
    }

    /**
     * 获取String
     * @param id
     * @return
     */
    public String findStringById(int id) {
        return SkinFactoryUtil.getInstance().getString(id);
    }

    /**
     * 获取上下文
     * @return
     */
    public Context getTargetContext() {
        return SkinFactoryUtil.getInstance().getTargetContext();
    }
}
