package com.chinamobile.cmi.jego.call;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.zenrimex.lemon.shadow.MtcPeer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = DebugLogShadow.class)
public class ProbeTest {
    static Object PROBE_SVC;
    @Test
    public void probe() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        CallHost.launch();
        com.chinamobile.cmi.jego.util.LoggerUtil.setLogOpen(true); com.chinamobile.cmi.jego.util.LoggerUtil.setLogLevel(2);
        CallHost.login("+86", "13800000001");
        System.out.println("LOGGED " + ConfigurationManager.isHasLogined());
        MtcPeer.capabilities("+8613800000002", 0xffffffffL);
        android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
        task.topActivity = new android.content.ComponentName("com.android.phone", "com.android.phone.InCallScreen");
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class)).setTasks(java.util.Arrays.asList(task));
        System.out.println("TASKS " + RuntimeEnvironment.getApplication().getSystemService(android.app.ActivityManager.class).getRunningTasks(1));
        Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        ring.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        ring.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "13800000002");
        RuntimeEnvironment.getApplication().sendBroadcast(ring);
        PROBE_SVC = CallHost.services();
        System.out.println("SVC " + PROBE_SVC);
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        Intent off = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        off.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK);
        RuntimeEnvironment.getApplication().sendBroadcast(off);
        CallHost.next(3000);
        Thread.sleep(300); CallHost.next(100);
        System.out.println("LOGGED2 " + ConfigurationManager.isHasLogined() + " idle " + org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).isIdle());
        Object svc = CallHost.services();
        java.lang.reflect.Field hf = com.chinamobile.cmi.jego.service.ListenerService.class.getDeclaredField("mHandler"); hf.setAccessible(true);
        android.os.Handler h = (android.os.Handler) hf.get(PROBE_SVC);
        System.out.println("H " + (h.getLooper() == android.os.Looper.getMainLooper()) + " " + h.hasMessages(4) + " " + h.getLooper().getThread());
        System.out.println("FRAME " + com.chinamobile.cmi.jego.app.capacity.AbilityManager.getRcsFrameworkType());
        System.out.println("until " + CallHost.until(() -> com.chinamobile.cmi.jego.service.ListenerService.mButtonImage.isEnabled()));
        System.out.println("img " + com.chinamobile.cmi.jego.service.ListenerService.mButtonImage.isEnabled());
    }
}
