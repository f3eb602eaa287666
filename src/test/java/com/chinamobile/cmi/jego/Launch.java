package com.chinamobile.cmi.jego;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start: does the launcher's part (MAIN/LAUNCHER from the manifest), lets the splash route on,
 * and shows each screen that comes up on its own. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Host.start(launcher);
        for (int hop = 0; screen != null && hop < 5; hop++) {
            Host.show(screen);
            screen = Host.next(1500);
        }
    }
}
