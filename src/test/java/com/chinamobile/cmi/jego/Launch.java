package com.chinamobile.cmi.jego;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The program's start on a phone fresh from the install: does the launcher's part (MAIN/LAUNCHER from the
 * manifest), lets the splash route on, and shows each screen that comes up on its own. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void start() throws Exception {
        Host.fresh();
        Activity screen = Host.launch();
        for (int hop = 0; screen != null && hop < 5; hop++) {
            Host.show(screen);
            screen = Host.next(1500);
        }
    }
}
