package com.chinamobile.cmi.jego;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Instrumentation;
import android.content.AsyncQueryHandler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The system's part that Robolectric leaves out or does otherwise than a device, for every test (robolectric.properties). */
public final class HostShadows {

    /** Each registered receiver and what hands it the broadcasts. */
    private static final Map<BroadcastReceiver, BroadcastReceiver> RECEIVERS = new HashMap<>();

    /** Receivers registered while this test runs, and those registered in earlier tests (ended processes). */
    private static final Set<BroadcastReceiver> CURRENT = new HashSet<>();
    private static final Set<BroadcastReceiver> EARLIER = new HashSet<>();

    /** A new process: what earlier ones registered went with them. */
    static void newProcess() {
        EARLIER.addAll(CURRENT);
        CURRENT.clear();
    }

    private HostShadows() {
    }

    /**
     * Services are created, started and stopped on the main thread after the request, as on Android (Robolectric
     * only records the requests, which tests can still read); a receiver that an activity registers is handed that
     * activity as its context.
     */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ServiceRequests extends ShadowContextImpl {
        @RealObject
        private Context context;

        @Implementation
        protected ComponentName startService(Intent service) {
            ComponentName name = super.startService(service);
            if (service.getComponent() != null) {
                Intent intent = new Intent(service);
                Host.requested(intent);
                new Handler(Looper.getMainLooper()).post(() -> Host.deliver(intent));
            }
            return name;
        }

        @Implementation
        protected boolean stopService(Intent service) {
            boolean stopped = super.stopService(service);
            if (service.getComponent() != null) {
                Intent intent = new Intent(service);
                new Handler(Looper.getMainLooper()).post(() -> Host.stopped(intent));
            }
            return stopped;
        }

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
            return registerReceiver(receiver, filter, null, null, 0);
        }

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, int flags) {
            return registerReceiver(receiver, filter, null, null, flags);
        }

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission,
                Handler scheduler) {
            return registerReceiver(receiver, filter, permission, scheduler, 0);
        }

        @Implementation
        protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String permission,
                Handler scheduler, int flags) {
            CURRENT.add(receiver);
            Context owner = ReflectionHelpers.callInstanceMethod(context, "getOuterContext");
            if (!(owner instanceof Activity)) {
                return super.registerReceiver(receiver, filter, permission, scheduler, flags);
            }
            BroadcastReceiver delivery = new BroadcastReceiver() {
                @Override
                public void onReceive(Context sender, Intent intent) {
                    receiver.setPendingResult(getPendingResult());
                    receiver.onReceive(owner, intent);
                }
            };
            RECEIVERS.put(receiver, delivery);
            Instrumentation instrumentation = ReflectionHelpers.callInstanceMethod(
                    RuntimeEnvironment.getActivityThread(), "getInstrumentation");
            return ReflectionHelpers.callInstanceMethod(shadowOf(instrumentation),
                    "registerReceiver", ClassParameter.from(BroadcastReceiver.class, delivery),
                    ClassParameter.from(IntentFilter.class, filter), ClassParameter.from(String.class, permission),
                    ClassParameter.from(Handler.class, scheduler), ClassParameter.from(int.class, flags),
                    ClassParameter.from(Context.class, owner));
        }

        @Implementation
        protected void unregisterReceiver(BroadcastReceiver receiver) {
            BroadcastReceiver delivery = RECEIVERS.remove(receiver);
            if (EARLIER.remove(receiver) && !CURRENT.contains(receiver)) {
                return; // an app singleton still holds a receiver of an earlier test's process
            }
            CURRENT.remove(receiver);
            super.unregisterReceiver(delivery == null ? receiver : delivery);
        }
    }

    /** ActivityManager lists a service as running from its start request until it is stopped. */
    @Implements(ActivityManager.class)
    public static class RunningServices extends ShadowActivityManager {
        @Implementation
        protected List<ActivityManager.RunningServiceInfo> getRunningServices(int maxNum) {
            List<ActivityManager.RunningServiceInfo> list = new ArrayList<>();
            for (String name : Host.running()) {
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(RuntimeEnvironment.getApplication(), name);
                list.add(info);
            }
            return list;
        }
    }

    /**
     * AsyncQueryHandler as on a device: its queries run on the worker thread (through the subclass's own worker where
     * it has one) and the answer comes later on the caller's Looper. Robolectric's own shadow runs them at once in the
     * caller, which skips the custom workers.
     */
    @Implements(AsyncQueryHandler.class)
    public static class RealAsyncQueries {
    }

    /** The phone holds a SIM card unless its SIM state says it is absent. */
    @Implements(TelephonyManager.class)
    public static class SimCard extends ShadowTelephonyManager {
        @Implementation
        protected boolean hasIccCard() {
            return getSimState() != TelephonyManager.SIM_STATE_ABSENT;
        }
    }

    /** The SIM's SMS service splits a text into GSM 7-bit parts: one of up to 160 characters, else parts of 153. */
    @Implements(SmsManager.class)
    public static class SmsParts extends ShadowSmsManager {
        @Implementation
        protected ArrayList<String> divideMessage(String text) {
            ArrayList<String> parts = new ArrayList<>();
            int size = text.length() <= 160 ? 160 : 153;
            for (int i = 0; i < text.length(); i += size) {
                parts.add(text.substring(i, Math.min(text.length(), i + size)));
            }
            return parts;
        }
    }
}
