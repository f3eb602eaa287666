/*
 * Front thread that takes player commands on its own Looper and forwards each one to the
 * DoWorkThread held in ConfigMrg.do_work. For every message it first makes sure the worker runs
 * and waits until the worker's handler exists. It then copies what, obj and, for some commands,
 * the data bundle into a fresh worker message. Passing obj along unchanged lets the worker reply
 * straight to the original caller's Handler, so no result comes back through this thread.
 */
package com.chinamobile.cmi.jego.app.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class RunMsgLoop extends Thread
{
    /**
     * Assigned only inside run(), with no wait-and-notify step like DoWorkThread's, so it stays
     * null until the started thread reaches that assignment.
     */
    public Handler mHandler;
    
    private Bundle UserData;// 用户数据
    
    private Message work_msg;// 消息对象
    
    @Override
    public void run()
    {
        Looper.prepare();
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                // 确保业务线程已经运行，否则启动业务线程
                ConfigMrg.RunWorkingThread();
                // A worker just started has no handler until its run() creates it, so wait for
                // it, as HandlerThread.getLooper does.
                synchronized (ConfigMrg.do_work)
                {
                    // The loop ends when the handler appears or when the worker is no longer
                    // alive; DoWorkThread.run's notifyAll on this same object wakes the wait, and
                    // an interrupt just loops back to check again.
                    while (ConfigMrg.do_work.isAlive() && ConfigMrg.do_work.mHandler == null)
                    {
                        try
                        {
                            ConfigMrg.do_work.wait();
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                }
                
                // Every case below posts to do_work.mHandler, so each relies on the wait above
                // having seen it set.
                switch (msg.what)
                {
                    // Open, play, seek and cut-frame carry their data bundle across, while the
                    // other commands forward only what and obj.
                    case ConfigMrg.MSG_OPEN_FILE:
                        UserData = msg.getData();
                        // 关键代码：通知业务线程打开文件，然后接收业务的返回消息
                        work_msg = ConfigMrg.do_work.mHandler.obtainMessage();
                        work_msg.setData(UserData);
                        work_msg.what = ConfigMrg.MSG_OPEN_FILE;
                        work_msg.obj = msg.obj;
                        work_msg.sendToTarget();
                        break;
                    
                    case ConfigMrg.MSG_CLOSE_FILE:
                        work_msg = ConfigMrg.do_work.mHandler.obtainMessage();
                        work_msg.what = ConfigMrg.MSG_CLOSE_FILE;
                        work_msg.obj = msg.obj;
                        work_msg.sendToTarget();
                        break;
                    case ConfigMrg.MSG_PLAY_FILE:
                        UserData = msg.getData();
                        work_msg = ConfigMrg.do_work.mHandler.obtainMessage();
                        work_msg.what = ConfigMrg.MSG_PLAY_FILE;
                        work_msg.obj = msg.obj;
                        work_msg.setData(UserData);
                        work_msg.sendToTarget();
                        break;
                    case ConfigMrg.MSG_PAUSE_PLAYER:
                        work_msg = ConfigMrg.do_work.mHandler.obtainMessage();
                        work_msg.what = ConfigMrg.MSG_PAUSE_PLAYER;
                        work_msg.obj = msg.obj;
                        work_msg.sendToTarget();
                        break;
                    case ConfigMrg.MSG_RESUME_PLAYER:
                        work_msg = ConfigMrg.do_work.mHandler.obtainMessage();
                        work_msg.what = ConfigMrg.MSG_RESUME_PLAYER;
                        work_msg.obj = msg.obj;
                        work_msg.sendToTarget();
                        break;
                    
                    case ConfigMrg.MSG_SEEK_PLAYER:
                        UserData = msg.getData();
                        work_msg = ConfigMrg.do_work.mHandler.obtainMessage();
                        work_msg.what = ConfigMrg.MSG_SEEK_PLAYER;
                        work_msg.obj = msg.obj;
                        work_msg.setData(UserData);
                        work_msg.sendToTarget();
                        break;
                    
                    case ConfigMrg.MSG_FRAME_TO_FORWARD:
                        work_msg = ConfigMrg.do_work.mHandler.obtainMessage();
                        work_msg.what = ConfigMrg.MSG_FRAME_TO_FORWARD;
                        work_msg.obj = msg.obj;
                        work_msg.sendToTarget();
                        break;
                    case ConfigMrg.MSG_FRAME_TO_BACK:
                        work_msg = ConfigMrg.do_work.mHandler.obtainMessage();
                        work_msg.what = ConfigMrg.MSG_FRAME_TO_BACK;
                        work_msg.obj = msg.obj;
                        work_msg.sendToTarget();
                        break;
                    
                    case ConfigMrg.MSG_CUT_FRAME:
                        UserData = msg.getData();
                        work_msg = ConfigMrg.do_work.mHandler.obtainMessage();
                        work_msg.what = ConfigMrg.MSG_CUT_FRAME;
                        work_msg.obj = msg.obj;
                        work_msg.setData(UserData);
                        work_msg.sendToTarget();
                        break;
                    
                    case ConfigMrg.MSG_CUR_TIME:
                        work_msg = ConfigMrg.do_work.mHandler.obtainMessage();
                        work_msg.what = ConfigMrg.MSG_CUR_TIME;
                        work_msg.obj = msg.obj;
                        work_msg.sendToTarget();
                        break;
                    // Codes with no case here, such as MSG_SET_MODE and MSG_GET_TIME, never reach
                    // the worker, even though the worker was still started and awaited above.
                    default:
                        break;
                }
            }
        };
        // Blocks here handling messages until this thread's looper is quit.
        Looper.loop();
    }
}
