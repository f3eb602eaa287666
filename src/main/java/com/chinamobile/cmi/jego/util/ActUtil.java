/*
 * Keeps a shared static list of registered contexts and uses the status of the BaseActivity
 * entries in it to tell when the app moves between foreground and background. onResumeApp switches
 * to foreground when at least one registered BaseActivity is not in status 4: it sets the in-RCS
 * flag, cancels the RCS notification and calls MtcCli.setBackground(false). onStopActivity does
 * the reverse when every registered BaseActivity has status 4. Both results depend on activities
 * being added with registerContext and removed with unregisterContext. getMessageActivity finds a
 * MessageActivity in the same list.
 */
package com.chinamobile.cmi.jego.util;

import android.app.Activity;
import android.content.Context;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.ui.activity.BaseActivity;
import com.chinamobile.cmi.jego.ui.activity.MessageActivity;
import com.zenrimex.lemon.mtc.MtcCli;

import java.util.ArrayList;
import java.util.List;

public class ActUtil {
    /**
     * Shared by every method here and kept in registration order; add does not check for
     * duplicates, so one context registered twice appears twice.
     */
    public static List<Context> contexts = new ArrayList<Context>();

    public static void onResumeApp() {
        Logger.v("ActUtil onResumeApp() Access");
        if(contexts==null || contexts.size()==0){
            return;
        }
        // is stays true only while every BaseActivity seen so far has status 4, and has records
        // whether any BaseActivity was seen; for example, statuses 4 and 2 give is false and has
        // true, so the foreground branch runs.
        boolean is = true;
        boolean has = false;
        for (int i = 0; i < contexts.size(); i++) {
            if(contexts.get(i) instanceof Activity && contexts.get(i) instanceof BaseActivity){
                has = true;
                BaseActivity act = ((BaseActivity)contexts.get(i));
                // status 4: activity is stopped
                if(act.getStatus()==4){
                    is = is && true;
                }else{
                    is = is && false;
                }    
            }
        }
        if(!is & has){
            RCSApplication.setInRCS(true);
            NotificationUtil.cancleNotification(RCSApplication.getInstance(), Const.RCS_NOTIFYCATION_ID);
            LoggerUtil.d("ActUtil","isInRCS:true") ;
            MtcCli.setBackground(false);
        }
    }
    
    public static void onStopActivity(Activity activity) {
        Logger.v(" ActUtilonStopActivity(Activity activity) Access");
        if(contexts==null || contexts.size()==0){
            return;
        }
        boolean is = true;
        boolean has = false;
        for (int i = 0; i < contexts.size(); i++) {
            if(contexts.get(i) instanceof Activity && contexts.get(i) instanceof BaseActivity){
                has = true;
                BaseActivity act = ((BaseActivity)contexts.get(i));
                // status 4: activity is stopped
                if(act.getStatus()==4){
                    is = is && true;
                }else{
                    is = is && false;
                }    
            }
        }
        // Without has, a list holding only non-BaseActivity contexts would leave is true and
        // wrongly switch the app to background.
        if(is & has){
            RCSApplication.setInRCS(false);
            LoggerUtil.d("ActUtil","isInRCS:false") ;
            MtcCli.setBackground(true);
        }
    }

    public static void registerContext(Context context) {
        Logger.v("ActUtil registerContext(Context context) Access");
        contexts.add(context);
    }

    public static void unregisterContext(Context context) {
        Logger.v("ActUtil unregisterContext(Context context) Access");
        // remove(Object) drops only the first equal entry, and an unregistered context leaves the
        // list unchanged.
        contexts.remove(context);
    }
    
    public static  Context getMessageActivity() {
        Logger.v("ActUtil getMessageActivity Access");
        if (contexts == null || contexts.size() == 0) {
            return null;
        } else {
            // Returns the earliest registered MessageActivity, or null when none is registered.
            for (int i = 0; i < contexts.size(); i++) {
                if (contexts.get(i) instanceof MessageActivity) {
                    return contexts.get(i);
                }
            }
            return null;
        }       
    }

}
