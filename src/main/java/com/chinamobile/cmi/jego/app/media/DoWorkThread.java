/*
 * Runs media player commands on its own Looper thread. run() creates mHandler, wakes threads
 * waiting on this object and then loops, handing each message to ConfigMrg.Service. Open, close
 * and play expect msg.obj to be the caller's Handler and post a result code to it, while pause,
 * resume and seek only call the service. startRuning starts the thread and stopRunning quits its
 * looper.
 */
package com.chinamobile.cmi.jego.app.media;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

public class DoWorkThread extends Thread
{
    /**
     * Stays null until run() has created it, so nothing can be sent before the thread has started.
     * run() wakes anyone waiting on this thread once it is set.
     */
    public volatile Handler mHandler;
    
    public boolean runing;
    
    private Bundle UserData;
    
    private Message msg_activity;
    
    public void startRuning()
    {
        runing = true;
        
        Thread.State s = getState();
        
        // A TERMINATED thread cannot be started again, because Thread.start throws
        // IllegalThreadStateException, so ConfigMrg.RunWorkingThread swaps in a fresh worker
        // before calling this.
        if (s == Thread.State.NEW || s == Thread.State.TERMINATED)
        {
            start();
        }
    }
    
    public void stopRunning()
    {
        interrupt();
        // Quitting the looper makes Looper.loop() return so run() ends; if run() has not yet
        // created mHandler there is no looper to quit and only the interrupt is sent.
        Handler h = mHandler;
        if (h != null)
        {
            h.getLooper().quit();
        }
        runing = false;
    }
    
    @Override
    public void run()
    {
        Looper.prepare();
        mHandler = new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case ConfigMrg.MSG_OPEN_FILE:
                        UserData = msg.getData();
                        String File = UserData.getString("File");
                        int ret = ConfigMrg.Service.open(File);
                        
                        // msg.obj must be the caller's Handler; the reply is obtained from it so
                        // that it is handled on the caller's thread.
                        msg_activity = ((Handler)msg.obj).obtainMessage();
                        // A return of 0 from Service.open counts as success, and any other value
                        // is reported as MSG_OPEN_FAILD.
                        if (ret == 0)
                        {
                            msg_activity.what = ConfigMrg.MSG_OPEN_SUC;
                        }
                        else
                        {
                            msg_activity.what = ConfigMrg.MSG_OPEN_FAILD;
                        }
                        Log.i("medai_player", "Total time =" + ConfigMrg.Service.getDuration());
                        msg_activity.sendToTarget();
                        break;
                    case ConfigMrg.MSG_CLOSE_FILE:
                        ConfigMrg.Service.close();
                        msg_activity = ((Handler)msg.obj).obtainMessage();
                        msg_activity.what = ConfigMrg.MSG_CLOSE_FINISH;
                        msg_activity.sendToTarget();
                        
                        break;
                    case ConfigMrg.MSG_PLAY_FILE:
                        UserData = msg.getData();
                        ConfigMrg.Service.setVideoMode(2);
                        // The sender must put start (a double) and ast, vst and sst (ints) in the
                        // bundle; a missing key reads as Bundle's default of 0.
                        int rr =
                            ConfigMrg.Service.play(UserData.getDouble("start"),
                                UserData.getInt("ast"),
                                UserData.getInt("vst"),
                                UserData.getInt("sst"));
                        msg_activity = ((Handler)msg.obj).obtainMessage();
                        
                        if (rr == 0)
                        {
                            msg_activity.what = ConfigMrg.MSG_PLAY_SUC;
                        }
                        else
                        {
                            msg_activity.what = ConfigMrg.MSG_PLAY_FAILD;
                        }
                        msg_activity.sendToTarget();
                        break;
                    
                    case ConfigMrg.MSG_RESUME_PLAYER:
                        ConfigMrg.Service.resume();
                        break;
                    
                    case ConfigMrg.MSG_PAUSE_PLAYER:
                        ConfigMrg.Service.pause();
                        break;
                    
                    case ConfigMrg.MSG_SEEK_PLAYER:
                        UserData = msg.getData();
                        ConfigMrg.Service.seek(UserData.getInt("CurTimer"));
                        break;
                    default:
                        break;
                }
            }
        };
        // Notifying under this thread's monitor lets RunMsgLoop's wait on ConfigMrg.do_work return
        // once mHandler is set.
        synchronized (this)
        {
            notifyAll();
        }
        
        Looper.loop();
    }
}
