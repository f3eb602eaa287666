/*
 * Holds the shared state of the media player pipeline: the IMediaService that every worker call
 * goes to, the DoWorkThread that makes those calls, and the message codes that RunMsgLoop and
 * DoWorkThread exchange. init must run before any message is sent, because it starts the worker
 * and sets Service.
 */
package com.chinamobile.cmi.jego.app.media;

import com.chinamobile.cmi.jego.service.IMediaService;
import com.chinamobile.cmi.jego.util.Logger;

public class ConfigMrg
{
    public static IMediaService Service;
    public static DoWorkThread do_work;
    // 打开文件：1.输入参数：文件名
    public static final int MSG_OPEN_FILE = 1;
    
    public static final int MSG_CLOSE_FILE = 2;
    
    // 播放：输入参数：起始时间
    public static final int MSG_PLAY_FILE = 3;
    
    public static final int MSG_PAUSE_PLAYER = 4;
    
    public static final int MSG_RESUME_PLAYER = 5;
    
    public static final int MSG_SEEK_PLAYER = 6;
    
    public static final int MSG_FRAME_TO_FORWARD = 7;
    
    public static final int MSG_FRAME_TO_BACK = 8;
    
    public static final int MSG_CUT_FRAME = 9;
    
    public static final int MSG_SET_MODE = 10;
    
    // 获取播放时长：输入参数：无
    public static final int MSG_GET_TIME = 11;
    
    public static final int MSG_OPEN_SUC = 12;
    
    public static final int MSG_OPEN_FAILD = 13;
    
    // 关闭完成
    public static final int MSG_CLOSE_FINISH = 14;
    
    public static final int MSG_PLAY_SUC = 15;
    
    public static final int MSG_PLAY_FAILD = 16;
    
    public static final int MSG_CUR_TIME = 17;
    
    /**
     * The worker is started before Service is assigned; it reads Service only while handling a
     * message. Video mode starts at 0 here, and MSG_PLAY_FILE switches it to 2.
     */
    public static void init(IMediaService MediaBox_Service)
    {
        Logger.v("ConfigMrg init Access");
        // 初始化业务线程
        do_work = new DoWorkThread();
        do_work.start();
        // 初始化Service对象
        Service = MediaBox_Service;
        
        Service.setVideoMode(0);
    }
    
    /**
     * The function RunWorkingThread
     * 启动业务线程
     */
    public static void RunWorkingThread()
    {
        if (!do_work.isAlive())
        {
            // A stopped worker cannot start again, so a new one takes its place.
            if (do_work.getState() == Thread.State.TERMINATED)
            {
                do_work = new DoWorkThread();
            }
            do_work.startRuning();
        }
    }
    
    /**
     * The function StopWorkingThread
     * 停止业务线程
     */
    public static void StopWorkingThread()
    {
        // Only a live worker is stopped, so calling this when the worker has already ended does
        // nothing.
        if (do_work.isAlive())
        {
            do_work.stopRunning();
        }
    }
    
}
