/*
 * Base activity that ties screens to the shared SkinManager and listens for app-wide broadcasts.
 * Views are attached for theme updates in two ways, and each way is tracked so it can be detached.
 * Root groups go in mViewGroups and are detached in onDestroy, while single views go in mViews and
 * are detached in onStop. onCreate registers one receiver for finish-self and skin-change and
 * another for logout. onDestroy unregisters both, so the two methods must run as a pair. A logout
 * broadcast calls onLogout, which subclasses may override. The default onLogout sends the user to
 * TipActivity or RegisterActivity, comparing the version TipActivity stores with the app's current
 * version.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.SkinManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.service.RCSService;
import com.chinamobile.cmi.jego.ui.theme.BlueTheme;
import com.chinamobile.cmi.jego.ui.theme.Default;
import com.chinamobile.cmi.jego.ui.theme.Theme;
import com.chinamobile.cmi.jego.util.AndroidUtil;
import com.chinamobile.cmi.jego.util.Logger;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.SkinFactoryUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 为了实现换肤功能,需要让实现换肤的父Activity继承本类.
 */
public class SkinableActivity extends BaseActivity {

    private static final String TAG = "SkinableActivity";

    // Intent Change Name
    public static final String ACTION_SKIN_CHANGED = "com.chinamobile.cmi.jego.skinchange";

    public static final String ACTION_FINISH_SELF = "com.chinamobile.cmi.jego.finishself";

    private LogoutStatusBroadcastReceiver mLogoutStatusBroadcastReceiver;

    /**
     * 已经加强过的UI控件集合.
     */
    private final List<View> mViews = new ArrayList<View>();

    /**
     * 通过registerSkinManager注册的根布局集合.
     */
    private final List<View> mViewGroups = new ArrayList<View>();

    /**
     * Set to null in onDestroy; the null checks around it use that to mean already unregistered.
     */
    protected FinishReceiver mFinishReceiver = new FinishReceiver();

    // 标志可否进行皮肤改变.
    public boolean needChangeSkin = false;

    public void setNeedChangeSkin(boolean needChange) {
        this.needChangeSkin = needChange;
    }

    /**
     * 实现皮肤切换接口.
     */
    public void applyTheme() {
        Logger.v("SkinableActivity applyTheme() Access");
        SkinManager.getInstance().applyTheme();
    }

    /**
     * 实现皮肤切换接口.
     * 
     * @param theme
     */
    public void applyTheme(Theme theme) {
        Logger.v("SkinableActivity applyTheme() Access");
        SkinManager.getInstance().applyTheme(theme);
    }

    /**
     * 注册主题管理器
     */
    public boolean registerSkinManager(ViewGroup vieWGroup) {
        Log.d(TAG, "themeChanged" + needChangeSkin);
        // The group is passed to SkinManager before the null check, but only a non-null group not
        // already present is recorded for detaching in onDestroy. initConfig then applies the
        // current theme.
        SkinManager.getInstance().attachToSubject(vieWGroup);
        if (vieWGroup != null && !mViewGroups.contains(vieWGroup)) {
            mViewGroups.add(vieWGroup);
        }
        initConfig();
        return true;
    }

    /**
     * @功能描述:活动注册View被管理, 避免重复注册
     * @param view
     * @return
     */
    public boolean registSkinManager(View view) {
        // Returns the result of attaching only for a new view; a null or already registered view
        // returns false without attaching.
        Logger.v("SkinableActivity registSkinManager() Access");
        if (view != null) {
            if (!mViews.contains(view)) {
                mViews.add(view);
                return SkinManager.getInstance().attachToSubject(view);
            } else {
                Logger.e("already contain this view");
            }
        } else {
            Logger.e("can't pass a null to attach");
        }
        return false;
    }

    /**
     * The inflated layout has no parent. The view found in it is attached but not added to mViews,
     * so unregisterSkinManager does not detach it. The method always returns true, whether
     * needRegister is set or not.
     */
    public boolean registerOtherView(Activity act, int layoutId, int viewId, boolean needRegister) {
        if (needRegister) {
            Logger.v("SkinableActivity registerOtherView() Access");
            View layout = LayoutInflater.from(this).inflate(layoutId, null);
            Log.d(TAG, "layout = " + layout);
            View view = layout.findViewById(viewId);
            Log.d(TAG, "view = " + view);
            SkinManager.getInstance().attachToSubject(view);
            initConfig();
        }
        return true;
    }

    public boolean registerOtherSkinManager(Activity act, ViewGroup vieWGroup) {
        Logger.v("SkinableActivity registerOtherSkinManager() Access");
        // Walks the tree depth-first. Each leaf and then each group itself goes through
        // registSkinManager, so all of them are added to mViews. For example, a group holding a
        // TextView and a LinearLayout with a Button registers the TextView, the Button, the
        // LinearLayout, then the outer group.
        int childCount = vieWGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = vieWGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                // is ViewGroup
                registerOtherSkinManager(act, (ViewGroup) child);
            } else {
                registSkinManager(child);

            }
        }
        // attach itself
        registSkinManager(vieWGroup);

        return true;

    }

    /**
     * @功能描述:个别页面有加载的时候会有一些移除的要求 那么我提供一个接口在activity使用后移除对应的观察者
     * @param removeView 需要移除观察者（监听皮肤变化）
     * @return
     */
    public boolean unregistSkinManager(View removeView) {
        Logger.v("SkinableActivity unregistSkinManager() Access");
        if (removeView != null) {
            return SkinManager.getInstance().detachFromSubject(removeView);
        } else {
            Logger.e("can't pass a null to detach");
        }
        return false;
    }

    /**
     * @功能描述:activity 自带的皮肤移除接口
     * @return
     */
    public boolean unregisterSkinManager() {
        Logger.v("SkinableActivity unregisterSkinManager() Access");
        // Every tracked view is detached, and then the list is cleared so the next registration
        // starts empty.
        for (View view : mViews) {
            SkinableActivity.this.unregistSkinManager(view);
        }
        mViews.clear();
        return true;
    }

    public static boolean isSyncDone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate; subclasses call setContentView after this returns.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 注册Intent过滤器
        registerIntentReceivers();
        // Any theme other than the default marks this screen as needing a skin change.
        if (!SkinManager.getInstance().isDefaultTheme()) {
            needChangeSkin = true;
        }
        registerLogoutReceiver();
    }

    private void registerIntentReceivers() {
        Logger.v("SkinableActivity registerIntentReceivers() Access");
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(SkinableActivity.ACTION_FINISH_SELF);
        intentFilter.addAction(SkinableActivity.ACTION_SKIN_CHANGED);
        if (mFinishReceiver != null) {
            // Sending needs the internal broadcast permission, and the same applies to every
            // receiver registered here.
            registerReceiver(mFinishReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        }
    }

    @Override
    protected void onStart() {
        Logger.v("SkinableActivity onStart() Access");
        super.onStart();
    }

    @Override
    protected void onResume() {
        Logger.v("SkinableActivity onResume() Access");
        // 初始化ConfigurationManager
        ConfigurationManager.getInstance().init(getApplicationContext());
        super.onResume();
    }

    @Override
    protected void onPause() {
        Logger.v("SkinableActivity onPause() Access");
        super.onPause();
    }

    @Override
    protected void onStop() {
        needChangeSkin = false;
        // Single views are detached on each stop; root groups stay attached until onDestroy.
        unregisterSkinManager();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Logger.v("SkinableActivity onDestroy() Access");
        needChangeSkin = true;
        if (null != mFinishReceiver) {
            // The field is cleared after unregistering, so a second onDestroy pass does not
            // unregister it again.
            unregisterReceiver(mFinishReceiver);
            mFinishReceiver = null;
        }
        unRegisterLogoutReceiver();
        // Detaches each root group that registerSkinManager recorded.
        for (View view : mViewGroups) {
            unregistSkinManager(view);
        }
        mViewGroups.clear();
        super.onDestroy();
    }

    protected class FinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.v("SkinableActivity onReceive() Access");
            // 判断是否关闭发送者
            if (intent.getAction().equals(SkinableActivity.ACTION_FINISH_SELF)) {
                // Every live SkinableActivity registers this receiver, so one finish-self
                // broadcast closes all of them.
                SkinableActivity.this.finish();
            }
            // 判断是否切换皮肤
            if (intent.getAction().equals(SkinableActivity.ACTION_SKIN_CHANGED)) {
                // Only sets the flag; the theme is not applied here.
                needChangeSkin = true;
            }
        }
    }

    private void initConfig() {
        // Chooses between the two themes by SkinManager's default-theme state and applies it
        // through SkinManager.
        if (SkinManager.getInstance().isDefaultTheme()) {
            applyTheme(Default.getInstance());
        } else {
            applyTheme(BlueTheme.getInstance());
        }
    }

    private void registerLogoutReceiver() {
        mLogoutStatusBroadcastReceiver = new LogoutStatusBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Three actions are registered, but the receiver below acts only on logout success.
        intentFilter.addAction("com.chinamobile.cmi.jego.login.finish");
        intentFilter.addAction("com.chinamobile.cmi.jego.logout.success");
        intentFilter.addAction("com.chinamobile.cmi.jego.reg.failed");
        registerReceiver(mLogoutStatusBroadcastReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
        Log.d(TAG, "==registerReceiver==registerReceiver=");
    }

    private void unRegisterLogoutReceiver() {
        // Null only if registerLogoutReceiver never ran.
        if (mLogoutStatusBroadcastReceiver != null) {
            unregisterReceiver(mLogoutStatusBroadcastReceiver);
        }
    }

    private class LogoutStatusBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 当退出注销成功时
            if ("com.chinamobile.cmi.jego.logout.success".equals(action)) {
                // 注销原因
                int reason = intent.getIntExtra("reason", 0);
                SkinableActivity.this.onLogout(reason);
            }
        }
    }

    /**
     * ShutDownAndReLogin overrides this with a log call only, so the redirect never happens there.
     */
    public void onLogout(int reason) {
        // 判断是否是注销状态
        if (!ClientManager.getInstance().isExitByUser() && !RCSService.isLogining) {
        	ConfigurationManager.setHasLogined(false);
            SharedPreferences sp = getSharedPreferences("upload_config_flag", MODE_PRIVATE);
            int oldVersion = sp.getInt("version_tip", 0);
            int currentVersion = AndroidUtil.getAppVersion(this);
            
            LoggerUtil.d("REG", "SkinableActivity", "onLogout", "oldVersion:"+oldVersion+" currentVersion:"+currentVersion);
            
            Intent intent = new Intent();
            // TipActivity.enterRegisterActivity stores the app version under version_tip. A
            // different stored value, including the default 0 when it was never saved, shows the
            // guide first; a match goes straight to RegisterActivity.
            if (oldVersion != currentVersion) {
            	intent.setAction(TipActivity.ACTION_FROM_LOGOUT);
                intent.setClass(this, TipActivity.class);
            } else {
            	intent.setClass(this, RegisterActivity.class);
            }
            startActivity(intent);
            // The logged-out screen closes after the next screen starts.
            finish();
        }
    }

    /**
     * 根据布局文件ID获取布局对象文件
     * 
     * @param id
     * @return
     */
    public View findLayoutViewById(int id) {
        // This method and the find methods below it return the layouts, widgets, ids, drawables,
        // colours and strings of SkinFactoryUtil, not this activity's resources.
        return SkinFactoryUtil.getInstance().getLayoutView(id);
    }

    /**
     * 根据布局对象和控件ID获取控件对象
     * 
     * @param layout
     * @param id
     * @return
     */
    public View findWidgetViewById(int layout, int id) {
        return SkinFactoryUtil.getInstance().getWidgetView(layout, id);
    }

    /**
     * 根据布局文件ID获取布局对象文件ID
     * 
     * @param id
     * @return
     */
    public int findLayoutViewId(int id) {
        return SkinFactoryUtil.getInstance().getLayoutViewID(id);
    }

    /**
     * 根据控件ID获取控件对象ID
     * 
     * @param id
     * @return
     */
    public int findWidgetViewId(int id) {
        return SkinFactoryUtil.getInstance().getWidgetViewID(id);
    }

    /**
     * 根据图片ID,获取图片Drawable对象
     * 
     * @param id
     * @return
     */
    public Drawable findDrawableById(int id) {
        return SkinFactoryUtil.getInstance().getDrawable(id);
    }

    /**
     * 根据颜色ID,获取颜色对应值
     * 
     * @param id
     * @return
     */
    public int findColorById(int id) {
        return SkinFactoryUtil.getInstance().getColor(id);
    }

    /**
     * 根据String ID 获取字符串
     * 
     * @param id
     * @return
     */
    public String findStringById(int id) {
        return SkinFactoryUtil.getInstance().getString(id);
    }

    public Context getTargetContext() {
        return SkinFactoryUtil.getInstance().getTargetContext();
    }

    public InviteContactReceiver mInviteContactReceiver;

    public void registerInviteContactReceiver() {
        mInviteContactReceiver = new InviteContactReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("invite_contact");
        // Must be called before unRegisterInviteContactReceiver, which passes the field straight
        // to unregisterReceiver.
        registerReceiver(mInviteContactReceiver, intentFilter, Const.PERMISSION_INTERNAL_BROADCAST, null);
    }

    public void unRegisterInviteContactReceiver() {
        unregisterReceiver(mInviteContactReceiver);
    }

    // 只在邀请联系人相关页面中生效
    private class InviteContactReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Finishes only when the receiving context is one of these three screens; on any other
            // subclass the broadcast is ignored.
            if ((context instanceof UnBuddyActivity || context instanceof SettingTellFriendActivity || context instanceof InviteBuddyActivity)
                    && intent != null && intent.getAction().equals("invite_contact")) {
                SkinableActivity.this.finish();
            }

        }

    }

}
