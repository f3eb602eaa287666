package com.chinamobile.cmi.jego.contact;

import android.app.Activity;
import android.content.Intent;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.ui.activity.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ProbeLog.class, Session.RunningServices.class, Session.ServiceRequests.class, Session.AsyncQueries.class})
public class ContactProbe {
    Session s;
    @After public void stop() { s.stop(); }

    void open(Intent i) {
        try {
            Activity a = s.start(i);
            s.run(200);
            System.out.println("SCREEN " + a.getClass().getSimpleName() + " finishing=" + a.isFinishing() + "\n" + Host.text(a) + "----");
        } catch (Throwable t) {
            System.out.println("SCREEN " + i.getComponent().getShortClassName() + " FAILED " + t);
            t.printStackTrace(System.out);
        }
    }

    @Test
    public void screens() throws Exception {
        s = new Session();
        SystemContacts.install();
        SystemContacts.add("Ann", "Lee", "13800000001");
        s.login("13800138000");
        s.run(1000);
        Phone p = new Phone(); p.setNumber("13800000077");
        open(new Intent(s.app, AddToContactsActivity.class).putExtra("key_phone", "13800000077").putExtra("is_new_contact", false));
        open(new Intent(s.app, ChooseHeadActivity.class).putExtra("is_new_contact", true));
        open(new Intent(s.app, DefaultGridActivity.class).putExtra("is_new_contact", true));
        open(new Intent(s.app, StrangerDetailEditActivity.class).putExtra("view_stranger_detail_phone", p));
        open(new Intent(s.app, MayKnowPeopleListActivity.class));
        open(new Intent(s.app, MayKnowContactDetailActivity.class).putExtra("KEY_MAY_KNOW_PEOPLE_ID", 1L));
        open(new Intent(s.app, EditGroupActivity.class));
        open(new Intent(s.app, RemoveBuddyDialogActivity.class).putExtra("RemoveBuddy", "Ann"));
        open(new Intent(s.app, RejectBuddyDialogActivity.class).putExtra("RejectBuddy", "Ann"));
        open(new Intent(s.app, SettingTellFriendActivity.class));
        open(new Intent(s.app, UnBuddyActivity.class).putExtra("Tell Friend", 2));
        open(new Intent(s.app, ContactEditorActivity.class).setAction("com.chinamobile.cmi.jego.contact_add_other").putExtra("is_new_contact", true).putExtra("is_add_new_phone_number", "13800000077"));
    }
}
