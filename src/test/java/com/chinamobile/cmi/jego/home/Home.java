package com.chinamobile.cmi.jego.home;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.chinamobile.cmi.jego.Const;
import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.contact.CallLogBean;
import com.chinamobile.cmi.jego.ui.activity.HomeGroupActivity;

import org.robolectric.RuntimeEnvironment;

/** The home screen's jobs' part beside Host: the home screen reached from the launcher, its tabs and the call log. */
final class Home {

    static final String ME = "51234567";

    /** The home screen of the test. */
    static HomeGroupActivity home;

    private Home() {
    }

    /** Logs in as the Hong Kong number ME. */
    static void login() {
        Host.login("+852", "HK", ME);
    }

    /** Starts the app as the launcher does and returns the home screen the splash routes to. */
    static HomeGroupActivity launch() throws Exception {
        Host.launch();
        return home = (HomeGroupActivity) Host.next(1500);
    }

    /** Starts the splash with the intent and returns the home screen it routes to. */
    static HomeGroupActivity launch(Intent atSplash) throws Exception {
        Host.start(atSplash);
        return home = (HomeGroupActivity) Host.next(1500);
    }

    /** The next activity the app asked for, not started (a screen of another area), or null. */
    static Intent started() {
        Host.idle(0);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Taps the home screen's guide bar frame and returns the tab it shows. */
    static Activity tab(int frameId) {
        home.findViewById(frameId).performClick();
        Host.idle(0);
        return Host.tab(home);
    }

    /**
     * Logs a call of the given type (1 in, 2 out, 3 missed, 4 voice mail) the given minutes ago,
     * as CallManager does when a call ends; returns its id.
     */
    static long call(String number, int type, int minutesAgo) {
        CallLogBean call = new CallLogBean();
        call.setNumber(number);
        call.setName(ContactManager.getInstance().getDisplayNameByPhoneNumber(number));
        call.setType(type);
        call.setCall_log_type(Const.CallType.AUDIO.getType());
        call.setDate(System.currentTimeMillis() - minutesAgo * 60000L);
        return ContactManager.getInstance().addCallLogs(call);
    }

    /** Long-presses a list row, as the list reports it to its listener. */
    static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(position), position,
                position);
    }
}
