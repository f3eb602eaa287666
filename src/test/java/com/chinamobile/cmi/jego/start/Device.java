package com.chinamobile.cmi.jego.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * The system's part around Host: starts the activities and services the app asks for, hands each
 * running service its later start intents, and destroys activities that finished, as Android does.
 */
final class Device {

    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /** Starts the activity the intent names, with the services the app starts meanwhile. */
    Activity start(Intent intent) throws ClassNotFoundException {
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        screens.add(screen);
        runServices();
        return screen.get();
    }

    /** Lets the main Looper run for the given time, then starts the next activity the app asked for, or null. */
    Activity next(long millis) throws ClassNotFoundException {
        runServices();
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
            if (screen.get().isFinishing()) {
                screen.pause().stop().destroy();
                screens.remove(screen);
            }
        }
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity activity = started == null || started.getComponent() == null ? null : start(started);
        runServices();
        return activity;
    }

    /** Delivers the service start intents sent so far, creating each service on its first start. */
    private void runServices() throws ClassNotFoundException {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Destroys the services, so that none of them hears the client's callbacks in a later test. */
    void stop() {
        for (ServiceController<? extends Service> service : services.values()) {
            service.destroy();
        }
    }
}
