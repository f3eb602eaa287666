/*
 * Base activity for screens that show shared video. Subclasses call the two-argument onCreate to
 * set their layout and get the shared VideoShareManager. They then assign the video view and its
 * frame before calling createVideoView, and call destroyVideoView to remove it.
 */
package com.chinamobile.cmi.jego.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.chinamobile.cmi.jego.app.media.VideoShareManager;

/**
 * 任务活动类
 * 
 */
public class TaskActivity extends Activity {
    /** 视频共享控制类 */
    protected VideoShareManager mControl = null;

    /** 视频显示View核心 */
    protected View mVV = null;

    /** 视频承载对象 */
    protected FrameLayout videoFrame = null;

    /**
     * 活动创建函数
     * 
     * @param savedInstanceState
     *            状态数据
     * @param layout
     *            对应布局
     * @see #onCreate(Bundle)
     */
    protected void onCreate(Bundle savedInstanceState, int layout) {
        // Overload for subclasses; only the manager is fetched once, and the layout is set each
        // call.
        super.onCreate(savedInstanceState);
        if (null == mControl) {
            mControl = VideoShareManager.getInstance();
        }
        setContentView(layout);
    }

    /**
     * 创建视频显示View并加入承载对象
     * 
     * @return void
     */
    protected void createVideoView() {
        // Precondition: mVV and videoFrame are both set; the view fills the frame.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT);
        videoFrame.addView(mVV, lp);
    }

    /**
     * 将视频隐藏并移除
     */
    protected void destroyVideoView() {
        // mVV is nulled after removal, so a second call does nothing.
        if (null != mVV) {
            mVV.setVisibility(View.GONE);
            videoFrame.removeView(mVV);
            mVV = null;
        }
    }
}
