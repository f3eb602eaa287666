package com.chinamobile.cmi.jego.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.capacity.AbilityManager;
import com.chinamobile.cmi.jego.app.client.presence.PresenceEventListener;
import com.chinamobile.cmi.jego.app.client.presence.PresenceManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.InviteBuddyInfo;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.bean.contact.ContactGroupInfo;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.ui.activity.AddToContactsActivity;
import com.chinamobile.cmi.jego.ui.activity.ChooseHeadActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactDetailActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactEditorActivity;
import com.chinamobile.cmi.jego.ui.activity.DefaultGridActivity;
import com.chinamobile.cmi.jego.ui.activity.EditGroupActivity;
import com.chinamobile.cmi.jego.ui.activity.ExperienceActivity;
import com.chinamobile.cmi.jego.ui.activity.HomeGroupActivity;
import com.chinamobile.cmi.jego.ui.activity.InviteBuddyActivity;
import com.chinamobile.cmi.jego.ui.activity.IntentDataBinder;
import com.chinamobile.cmi.jego.ui.activity.MayKnowContactDetailActivity;
import com.chinamobile.cmi.jego.ui.activity.MayKnowPeopleListActivity;
import com.chinamobile.cmi.jego.ui.activity.RcsSyncActivity;
import com.chinamobile.cmi.jego.ui.activity.ReceiverBuddyDailogActivity;
import com.chinamobile.cmi.jego.ui.activity.RejectBuddyDialogActivity;
import com.chinamobile.cmi.jego.ui.activity.RemoveBuddyDialogActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingActivity_RCS;
import com.chinamobile.cmi.jego.ui.activity.SettingAddressBookActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingTellFriendActivity;
import com.chinamobile.cmi.jego.ui.activity.StrangerDetailEditActivity;
import com.chinamobile.cmi.jego.ui.activity.UnBuddyActivity;
import com.zenrimex.lemon.mtc.MtcBuddy;
import com.zenrimex.lemon.mtc.MtcBuddys;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/** Contacts, buddies, groups and invitations, from the login on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ManagedDialogs.class)
public class ContactJobsTest {

    private final Application app = Host.fresh();

    @Before
    public void freshInstall() {
        MediaFiles.install();
        SystemContacts.install();
    }

    /** Lets the app's background tasks end, then ends the app as its exit does, so nothing of this test acts in a later one. */
    @After
    public void stop() throws Exception {
        ThreadPoolExecutor tasks = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        Host.until(() -> tasks.getActiveCount() == 0 && tasks.getQueue().isEmpty(), 5000);
        AbilityManager.getInstance(app).resetAsyncLoader();
        AutoAddBuddyManager.getInstance().recyle();
        Host.stop();
    }

    /** Logs in with the number as a new user who lets the app read the contacts; returns the home screen. */
    static Activity login(String number) throws Exception {
        Activity home = Host.signUp(number);
        return home instanceof ExperienceActivity ? Host.tap(home, R.id.login_button) : home;
    }

    /** Opens the contact's details from the home screen's contacts list, as a tap on its row does. */
    private Activity detail(Activity home, String name) throws Exception {
        ListView rows = Host.tab(Host.tab(home)).findViewById(R.id.contact_list_az_lv);
        assertTrue(Host.until(() -> rows.getCount() > 0, 3000));
        for (int i = 0; i < rows.getCount(); i++) {
            Cursor row = (Cursor) rows.getItemAtPosition(i);
            if (name.equals(row.getString(row.getColumnIndex("NAME")))) {
                rows.performItemClick(null, i, rows.getItemIdAtPosition(i));
                return Host.next(0);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** The display name of the phone's contact that holds the number, or null. */
    private String systemName(String number) {
        try (Cursor c = app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {"display_name"}, "data1 = ? AND mimetype = ?",
                new String[] {number, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The name the app's own tables give the number's contact, or null. */
    private static String name(String number) {
        ContactInfo contact = ContactManager.getInstance().getContactByPhoneNumber(number);
        return contact == null ? null : contact.getName();
    }

    /** The text the latest dialog shows. */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
    }

    /** At login the phone's contacts are mirrored; a contact's details show it as a Jego user. */
    @Test
    public void contactDetail() throws Exception {
        SystemContacts.add("Ann", "Lee", "13800000011");
        MtcPeer.capabilities("+85213800000011", 15);
        Activity detail = detail(login("13800138011"), "Ann Lee");
        assertTrue(detail instanceof ContactDetailActivity);
        assertTrue(Host.until(() -> detail.findViewById(R.id.rico_logo_rico).getVisibility() == View.VISIBLE, 3000));
        String text = Host.text(detail);
        assertTrue(text, text.contains("Ann Lee") && text.contains("13800000011"));
    }

    /** A new contact goes to the phone's contacts and the app's tables and its details open; edits and deletion follow. */
    @Test
    public void editContact() throws Exception {
        Activity editor = Host.tap(Host.tab(login("13800138027")), R.id.add_new_contact);
        ((EditText) editor.findViewById(R.id.contact_edit_first_name)).setText("Oli");
        ((EditText) editor.findViewById(R.id.contact_edit_last_name)).setText("Pe");
        ((EditText) editor.findViewById(R.id.contact_detail_editor).findViewById(R.id.contactedit_itemDetail))
                .setText("13800000027");
        editor.findViewById(R.id.contact_detail_save).performClick();
        Activity detail = Host.nextWithin(5000);
        assertTrue(Host.text(detail).contains("Oli Pe"));
        assertEquals("Oli Pe", systemName("13800000027"));
        assertEquals("Oli Pe", name("13800000027"));

        editor = Host.tap(detail, R.id.edit_contact);
        ((EditText) editor.findViewById(R.id.contact_edit_last_name)).setText("Po");
        editor.findViewById(R.id.contact_detail_save).performClick();
        detail = Host.nextWithin(5000);
        assertTrue(Host.text(detail).contains("Oli Po"));
        assertEquals("Oli Po", systemName("13800000027"));

        Activity deleting = Host.tap(detail, R.id.edit_contact);
        deleting.findViewById(R.id.delete_contact).performClick();
        Host.press(Dialog.BUTTON_NEGATIVE);
        assertTrue(Host.until(deleting::isFinishing, 5000));
        assertNull(systemName("13800000027"));
        assertNull(name("13800000027"));
    }

    /** Rules: a contact without a name or without a number is not saved, and the user is told why. */
    @Test
    public void incompleteContact() throws Exception {
        Activity editor = Host.tap(Host.tab(login("13800138036")), R.id.add_new_contact);
        EditText number = editor.findViewById(R.id.contact_detail_editor).findViewById(R.id.contactedit_itemDetail);
        number.setText("13800000036");
        editor.findViewById(R.id.contact_detail_save).performClick();
        assertEquals(app.getString(R.string.please_input_contact_name), Host.toast());
        ((EditText) editor.findViewById(R.id.contact_edit_first_name)).setText("Tom");
        ((EditText) editor.findViewById(R.id.contact_detail_editor).findViewById(R.id.contactedit_itemDetail)).setText("");
        editor.findViewById(R.id.contact_detail_save).performClick();
        assertEquals(app.getString(R.string.no_phone_number), Host.toast());
        Host.run(500);
        assertFalse(editor.isFinishing());
        assertNull(name("13800000036"));
    }

    /** Opens a number's details as a stranger's, by the explicit intent the screen is declared for. */
    private Activity stranger(String number) throws Exception {
        Phone phone = new Phone();
        phone.setNumber(number);
        return Host.start(new Intent(app, StrangerDetailEditActivity.class)
                .putExtra("view_stranger_detail_phone", phone));
    }

    /** A number is added to an existing contact picked from the list, in the phone's contacts and the app's tables. */
    @Test
    public void addToExistingContact() throws Exception {
        SystemContacts.add("Pia", "Yu", "13800000029");
        login("13800138029");
        assertTrue(Host.until(() -> name("13800000029") != null, 3000));
        Activity pick = Host.tap(stranger("13800000030"), R.id.addto_exist_contact);
        assertTrue(pick instanceof AddToContactsActivity);
        ListView rows = pick.findViewById(R.id.add_to_contact_list_az_lv);
        assertTrue(Host.until(() -> rows.getCount() > 0, 3000));
        rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
        Activity editor = Host.next(0);
        assertEquals("Pia", ((EditText) editor.findViewById(R.id.contact_edit_first_name)).getText().toString());
        editor.findViewById(R.id.contact_detail_save).performClick();
        assertTrue(Host.until(pick::isFinishing, 5000));
        assertEquals("Pia Yu", systemName("13800000030"));
        assertEquals(ContactManager.getInstance().getContactByPhoneNumber("13800000029").getId(),
                ContactManager.getInstance().getContactByPhoneNumber("13800000030").getId());
    }

    /** The editor that adds a number to a contact asks to save only on back, and stays open while it asks. */
    @Test
    public void addToExistingContactAsksOnlyOnBack() throws Exception {
        SystemContacts.add("Rae", "Su", "13800000043");
        login("13800138043");
        assertTrue(Host.until(() -> name("13800000043") != null, 3000));
        Activity pick = Host.tap(stranger("13800000044"), R.id.addto_exist_contact);
        ListView rows = pick.findViewById(R.id.add_to_contact_list_az_lv);
        assertTrue(Host.until(() -> rows.getCount() > 0, 3000));
        rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
        Activity editor = Host.next(0);
        assertTrue(editor instanceof ContactEditorActivity);
        Dialog before = ShadowDialog.getLatestDialog();
        editor.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(before, ShadowDialog.getLatestDialog());
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        assertFalse(editor.isFinishing());
    }

    /** The editor's head offers gallery and camera; the camera's shot is cropped and becomes the contact's head. */
    @Test
    public void chooseHead() throws Exception {
        Activity editor = Host.tap(Host.tab(login("13800138031")), R.id.add_new_contact);
        ((EditText) editor.findViewById(R.id.contact_edit_first_name)).setText("Quin");
        Activity head = Host.tap(editor, R.id.contact_detail_title_head);
        assertTrue(head instanceof ChooseHeadActivity);

        head.findViewById(R.id.select_gallery).performClick();
        Intent gallery = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        head.findViewById(R.id.select_camera).performClick();
        Intent camera = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        assertNotNull(camera.getParcelableExtra("output"));
        shadowOf(head).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(head).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals("image/*", crop.getType());

        shadowOf(head).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        assertTrue(head.isFinishing());
        Bitmap icon = BitmapFactory.decodeFile(((ContactInfo) IntentDataBinder.getInstance().getContactData()).getIconPath());
        assertEquals(200, icon.getWidth());
        assertEquals(200, icon.getHeight());
    }

    /** A built-in head picked from the grid goes to the contact as the picture's resource id; the editor follows. */
    @Test
    public void builtInHeads() throws Exception {
        login("13800138032");
        ContactInfo contact = new ContactInfo();
        IntentDataBinder.getInstance().setContactData(contact);
        Activity grid = Host.start(new Intent(app, DefaultGridActivity.class).putExtra("is_new_contact", true));
        GridView heads = grid.findViewById(R.id.preference_picture_grid);
        heads.performItemClick(heads.getChildAt(2), 2, 2);
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals(ContactEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("is_new_contact", false));
        assertEquals(String.valueOf(R.drawable.def_ic_head_02), contact.getIconPath());
        assertTrue(grid.isFinishing());
    }

    /** A number without a contact shows as a stranger; "create new contact" opens the editor with the number. */
    @Test
    public void strangerDetail() throws Exception {
        login("13800138028");
        Activity detail = stranger("13800000028");
        assertTrue(Host.text(detail).contains("13800000028"));
        Activity editor = Host.tap(detail, R.id.add_contact);
        assertTrue(editor instanceof ContactEditorActivity);
        assertEquals("com.chinamobile.cmi.jego.contact_add_other", editor.getIntent().getAction());
        assertEquals("13800000028", ((EditText) editor.findViewById(R.id.contact_detail_editor)
                .findViewById(R.id.contactedit_itemDetail)).getText().toString());
        assertTrue(detail.isFinishing());
    }

    /** A stranger asks to be a friend while friend discovery is on; returns the people-you-may-know list. */
    private Activity suggestion(String me, String from, String name) throws Exception {
        login(me);
        assertTrue(Host.until(() -> AutoAddBuddyManager.getInstance().isbSubsBuddyLstOK(), 3000));
        MtcPeer.buddyRequest(from, name);
        assertTrue(Host.until(() -> ContactManager.getInstance().getPhoneByNumIncStranger(from) != null, 3000));
        return Host.start(new Intent(app, MayKnowPeopleListActivity.class));
    }

    /**
     * A stranger's request, with friend discovery on, is listed as a suggestion whose row opens its details;
     * the details offer to make it a contact, named as the requester; removing it closes the details.
     */
    @Test
    public void suggestedPerson() throws Exception {
        Activity list = suggestion("13800138037", "+85213800000037", "Uma");
        ListView rows = list.findViewById(R.id.may_know_people_list_view);
        assertTrue(Host.until(() -> rows.getChildCount() == 1, 2000));
        assertTrue(Host.text(list).contains("Uma"));
        rows.getChildAt(0).performClick();
        Activity detail = Host.next(0);
        assertTrue(detail instanceof MayKnowContactDetailActivity);
        assertTrue(Host.text(detail).contains("Uma"));

        detail.findViewById(R.id.add_contact).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Activity editor = Host.next(0);
        assertEquals("Uma", ((EditText) editor.findViewById(R.id.contact_edit_first_name)).getText().toString());
        assertEquals("+85213800000037", ((EditText) editor.findViewById(R.id.contact_detail_editor)
                .findViewById(R.id.contactedit_itemDetail)).getText().toString());

        detail.findViewById(R.id.add_contact).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        assertTrue(detail.isFinishing());
        // back from the editor, the list is in front again
        Host.back(editor);
        assertTrue(Host.until(() -> rows.getChildCount() == 0, 2000));
    }

    /** The names of the stored contact groups. */
    private List<String> groupNames() {
        List<String> names = new ArrayList<>();
        for (ContactGroupInfo group : ContactManager.getInstance().getAllContactGroups(app)) {
            names.add(group.getName());
        }
        return names;
    }

    /** A group typed into the add row is listed and, on save, stored; the contacts list comes back. */
    @Test
    public void editGroups() throws Exception {
        login("13800138033");
        Activity groups = Host.start(new Intent(app, EditGroupActivity.class));
        ((EditText) groups.findViewById(R.id.et_add_group)).setText("Team");
        groups.findViewById(R.id.iv_add).performClick();
        Host.run(100);
        assertTrue(Host.text(groups).contains("Team"));
        assertFalse(groupNames().contains("Team"));
        groups.findViewById(R.id.btn_save_group).performClick();
        assertTrue(groupNames().contains("Team"));
        assertTrue(groups.isFinishing());
        assertTrue(shadowOf(app).getNextStartedActivity()
                .getBooleanExtra(HomeGroupActivity.KEY_START_CONTACTLIST, false));
    }

    /** A save with an emptied group name is refused; the screen and its edits stay and nothing is stored. */
    @Test
    public void editGroupsRefusesEmptyName() throws Exception {
        login("13800138044");
        Activity groups = Host.start(new Intent(app, EditGroupActivity.class));
        ((EditText) groups.findViewById(R.id.et_add_group)).setText("Crew");
        groups.findViewById(R.id.iv_add).performClick();
        Host.run(100);
        ListView list = groups.findViewById(R.id.group_list);
        EditText crew = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            View name = list.getChildAt(i).findViewById(R.id.tv_group_name);
            if (name instanceof EditText && "Crew".equals(((EditText) name).getText().toString())) {
                crew = (EditText) name;
            }
        }
        assertNotNull(crew);
        crew.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        crew.setText("");
        groups.findViewById(R.id.btn_save_group).performClick();
        assertEquals(app.getString(R.string.group_edit_name_null), Host.toast());
        assertFalse(groups.isFinishing());
        assertFalse(groupNames().contains("Crew"));
    }

    /** Logs in with friend discovery turned off by the network, so that friend requests ask the user. */
    private void loginAsking(String me) throws Exception {
        login(me);
        MtcPeer.raise("dmCbParmChanged", "./HuaweiExt/BuddyManagement/DiscoveryMode", "0");
        assertTrue(Host.until(() -> AutoAddBuddyManager.getInstance().isbSubsBuddyLstOK(), 3000));
    }

    /** With friend discovery off, a friend request asks the user; agreeing makes the requester a buddy. */
    @Test
    public void friendRequest() throws Exception {
        loginAsking("13800138020");
        MtcPeer.buddyRequest("+85213800000020", "Hal");
        Activity dialog = Host.next(0);
        assertTrue(dialog instanceof ReceiverBuddyDailogActivity);
        assertTrue(Host.text(dialog).contains("+85213800000020"));
        assertFalse(dialog.findViewById(R.id.buddy_ok_btn).isEnabled());
        dialog.findViewById(R.id.buddy_add_layout).performClick();
        dialog.findViewById(R.id.buddy_ok_btn).performClick();
        assertTrue(dialog.isFinishing());
        assertTrue(Host.until(() -> MtcBuddys.findBuddy("+85213800000020") > 0, 3000));
        assertEquals(2, MtcBuddy.getPresRelation(MtcBuddys.findBuddy("+85213800000020")));
        Phone phone = ContactManager.getInstance().getPhoneByNumIncStranger("+85213800000020");
        assertEquals("Hal", phone.getBuddyDisplayName());
        assertEquals(1, phone.getBuddyPresRelation());
    }

    /** Rules: with friend discovery off, a Jego user saved as a new contact is not made a buddy. */
    @Test
    public void newContactNotAddedWhenDiscoveryOff() throws Exception {
        MtcPeer.capabilities("+85213800000039", 15);
        MtcPeer.dm("./HuaweiExt/Common/RCSFramework", "0");
        try {
            Activity home = login("13800138039");
            MtcPeer.raise("dmCbParmChanged", "./HuaweiExt/BuddyManagement/DiscoveryMode", "0");
            MtcPeer.raise("dmCbParmChanged", "./CapDiscovery/Ext/RCS-e/querytype", "1");
            assertTrue(Host.until(() -> AutoAddBuddyManager.getInstance().isbSubsBuddyLstOK(), 3000));
            Activity editor = Host.tap(Host.tab(home), R.id.add_new_contact);
            ((EditText) editor.findViewById(R.id.contact_edit_first_name)).setText("Kim");
            ((EditText) editor.findViewById(R.id.contact_detail_editor).findViewById(R.id.contactedit_itemDetail))
                    .setText("13800000039");
            editor.findViewById(R.id.contact_detail_save).performClick();
            assertTrue(Host.text(Host.nextWithin(5000)).contains("Kim"));
            assertTrue(Host.until(() -> AutoAddBuddyManager.getInstance().modifyUris.isEmpty(), 3000));
            Host.run(500);
            assertEquals(0, MtcBuddys.findBuddy("+85213800000039"));
        } finally {
            MtcPeer.dm("./HuaweiExt/Common/RCSFramework", null);
        }
    }

    /** Rules: a request asks once while its dialog is open; ignoring it adds no buddy and lets a new request ask again. */
    @Test
    public void ignoredFriendRequest() throws Exception {
        loginAsking("13800138038");
        MtcPeer.buddyRequest("+85213800000038", "Val");
        Activity dialog = Host.next(0);
        MtcPeer.buddyRequest("+85213800000038", "Val");
        assertNull(Host.next(0));
        dialog.findViewById(R.id.buddy_ignore_layout).performClick();
        dialog.findViewById(R.id.buddy_ok_btn).performClick();
        Host.next(0);
        assertEquals(0, MtcBuddys.findBuddy("+85213800000038"));
        MtcPeer.buddyRequest("+85213800000038", "Val");
        assertTrue(Host.next(0) instanceof ReceiverBuddyDailogActivity);
    }

    /** A buddy ending the relation is announced by the contact's name: a friend's as removed, a request's as declined. */
    @Test
    public void buddyEnded() throws Exception {
        SystemContacts.add("Rex", "Ho", "13800000034");
        SystemContacts.add("Sue", "Ng", "13800000035");
        login("13800138034");
        assertTrue(Host.until(() -> MtcBuddys.findBuddy("+85213800000034") > 0
                && MtcBuddys.findBuddy("+85213800000035") > 0, 6000));
        assertTrue(MtcPeer.presence("+85213800000034", 0, "Rex", null, null));
        Host.run(500);

        assertTrue(MtcPeer.unsubscribe("+85213800000034", 2));
        assertTrue(Host.nextWithin(3000) instanceof RemoveBuddyDialogActivity);
        assertEquals(app.getString(R.string.buddy_remove_ok, "Rex Ho"), dialogText());
        assertEquals(0, MtcBuddys.findBuddy("+85213800000034"));

        assertTrue(MtcPeer.unsubscribe("+85213800000035", 2));
        assertTrue(Host.nextWithin(3000) instanceof RejectBuddyDialogActivity);
        assertEquals(app.getString(R.string.buddy_reject_ok, "Sue Ng"), dialogText());
    }

    /** The presence chain runs at login; a buddy's published presence reaches its phone entry. */
    @Test
    public void buddyPresence() throws Exception {
        SystemContacts.add("Jon", "Ma", "13800000022");
        login("13800138022");
        assertTrue(Host.until(() -> MtcBuddys.findBuddy("+85213800000022") > 0, 6000));
        assertTrue(AutoAddBuddyManager.getInstance().isbSubsBuddyLstOK());
        assertTrue(MtcPeer.presence("+85213800000022", 1, "Jonny", "at work", null));
        assertTrue(Host.until(() -> ContactManager.getInstance().getPhoneByPhoneNumber("13800000022")
                .getBuddyStatus() == Status.Busy, 3000));
        Phone phone = ContactManager.getInstance().getPhoneByPhoneNumber("13800000022");
        assertEquals("Jonny", phone.getBuddyDisplayName());
        assertEquals("at work", phone.getBuddyNote());
    }

    /** Rules: a failed upload of the user's presence icon reaches the presence listeners as a failure. */
    @Test
    public void iconUploadFailed() throws Exception {
        login("13800138039");
        List<Object> uploads = new ArrayList<>();
        PresenceEventListener listener = (PresenceEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PresenceEventListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    } else if (method.getName().equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    } else if (method.getName().equals("onPermUploadIcon")) {
                        uploads.add(args[0]);
                    }
                    return null;
                });
        PresenceManager.getInstance().addEventListener(listener);
        try {
            MtcPeer.raise("presCbStatIconUploadFailed", 403L);
            Host.run(100);
        } finally {
            PresenceManager.getInstance().removeEventListener(listener);
        }
        assertEquals(List.of(false), uploads);
    }

    /** A contact who doesn't use Jego can be invited from the details; SMS leads to the contacts to invite. */
    @Test
    public void inviteChannel() throws Exception {
        SystemContacts.add("Dan", "Ho", "13800000014");
        Activity home = login("13800138014");
        MtcPeer.raise("dmCbParmChanged", "./CapDiscovery/Ext/RCS-e/querytype", "1");
        Activity detail = detail(home, "Dan Ho");
        assertTrue(Host.until(() -> detail.findViewById(R.id.rl_invite_user).getVisibility() == View.VISIBLE, 3000));
        Activity channel = Host.tap(detail, R.id.rl_invite_user);
        assertTrue(channel instanceof SettingTellFriendActivity);
        assertEquals(View.GONE, channel.findViewById(R.id.lin_send_email).getVisibility());
        Activity pick = Host.tap(channel, R.id.lin_send_sms);
        assertTrue(pick instanceof UnBuddyActivity);
        assertEquals(2, pick.getIntent().getIntExtra("Tell Friend", 0));
        assertEquals(ContactManager.getInstance().getContactByPhoneNumber("13800000014").getId(),
                pick.getIntent().getLongExtra("contact_id", 0));
    }

    /** Opens the contacts to invite by SMS or e-mail, as the settings' recommend entry and the channel's row do. */
    private Activity invitees(int channel) throws Exception {
        Activity channels = Host.start(new Intent(app, SettingTellFriendActivity.class));
        Activity pick = Host.tap(channels, channel);
        ListView rows = pick.findViewById(R.id.unbuddy_list_az_lv);
        assertTrue(Host.until(() -> rows.getChildCount() > 0, 3000));
        return pick;
    }

    /** Ticks the listed number or address and confirms; returns the invitation screen. */
    private Activity choose(Activity pick, String entry) throws Exception {
        ListView rows = pick.findViewById(R.id.unbuddy_list_az_lv);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (entry.equals(((TextView) row.findViewById(R.id.unbuddy_list_usernumber_tv)).getText().toString())) {
                row.findViewById(R.id.rl_unbuddy_item).performClick();
                return Host.tap(pick, R.id.unbuddy_list_btn_submit);
            }
        }
        throw new AssertionError(entry + " not listed");
    }

    /**
     * Contacts who aren't Jego friends are listed; the ticked number goes to the invitation, which goes out
     * as an SMS to each chosen number, and the flow's screens close.
     */
    @Test
    public void sendInvitations() throws Exception {
        SystemContacts.add("Eve", "Wu", "13800000015");
        SystemContacts.add("Gil", "Ng", "13800000017");
        login("13800138017");
        Activity pick = invitees(R.id.lin_send_sms);
        String text = Host.text(pick);
        assertTrue(text, text.contains("Eve Wu") && text.contains("Gil Ng"));
        Activity invite = choose(pick, "13800000017");
        assertTrue(invite instanceof InviteBuddyActivity);
        List<?> phones = (List<?>) invite.getIntent().getSerializableExtra("invite_phoneIds");
        assertEquals(1, phones.size());
        assertEquals(ContactManager.getInstance().getPhoneByPhoneNumber("13800000017").getId(),
                ((InviteBuddyInfo) phones.get(0)).getId());
        assertEquals(2, invite.getIntent().getIntExtra("invite_buddy_type", 0));
        invite.findViewById(R.id.invite_buddy_send).performClick();
        assertTrue(Host.until(() -> invite.isFinishing() && pick.isFinishing(), 3000));
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("13800000017", sms.getDestinationAddress());
        assertEquals(app.getString(R.string.invite_buddy_message_sms), String.join("", sms.getParts()));
    }

    /** Rules: nothing ticked or no SIM sends nothing; by e-mail the invitation goes to the mail app, to the address. */
    @Test
    public void invitationRules() throws Exception {
        SystemContacts.email(SystemContacts.add("Wes", "Bo", "13800000040"), "wes@example.com");
        login("13800138040");
        Activity pick = invitees(R.id.lin_send_sms);
        pick.findViewById(R.id.unbuddy_list_btn_submit).performClick();
        assertEquals(app.getString(R.string.select_contact_error), Host.toast());
        Activity invite = choose(pick, "13800000040");
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        invite.findViewById(R.id.invite_buddy_send).performClick();
        assertEquals(app.getString(R.string.no_sim_card), Host.toast());
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
        invite.findViewById(R.id.invite_buddy_back).performClick();
        pick.findViewById(R.id.unbuddy_list_btn_cancel).performClick();
        Host.next(0);

        Activity mail = choose(invitees(R.id.lin_send_email), "wes@example.com");
        mail.findViewById(R.id.invite_buddy_send).performClick();
        Intent chooser = shadowOf(app).getNextStartedActivity();
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto:wes@example.com", email.getDataString());
        assertEquals(app.getString(R.string.email_subject), email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    /** Rules: the invited contact's numbers come ticked; a number the user unticks stays out after a search. */
    @Test
    public void untickedNumberStaysUnticked() throws Exception {
        SystemContacts.add("Ivy", "Ma", "13800000041", "13800000042");
        login("13800138041");
        assertTrue(Host.until(() -> name("13800000042") != null, 3000));
        long ivy = ContactManager.getInstance().getContactByPhoneNumber("13800000041").getId();
        Activity pick = Host.tap(Host.start(new Intent(app, SettingTellFriendActivity.class)
                .putExtra("contact_id", ivy)), R.id.lin_send_sms);
        ListView rows = pick.findViewById(R.id.unbuddy_list_az_lv);
        assertTrue(Host.until(() -> rows.getChildCount() == 2, 3000));
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if ("13800000042".equals(((TextView) row.findViewById(R.id.unbuddy_list_usernumber_tv)).getText().toString())) {
                row.findViewById(R.id.rl_unbuddy_item).performClick();
            }
        }
        ((EditText) pick.findViewById(R.id.search_edit1)).setText("Ivy");
        Host.idle(300);
        Activity invite = Host.tap(pick, R.id.unbuddy_list_btn_submit);
        List<?> phones = (List<?>) invite.getIntent().getSerializableExtra("invite_phoneIds");
        assertEquals(1, phones.size());
        assertEquals(ContactManager.getInstance().getPhoneByPhoneNumber("13800000041").getId(),
                ((InviteBuddyInfo) phones.get(0)).getId());
    }

    /** Contacts added or deleted on the phone while the app runs are mirrored; a new Jego user is added as a buddy. */
    @Test
    public void contactSync() throws Exception {
        long mia = SystemContacts.add("Mia", "Fu", "13800000025");
        login("13800138025");
        assertTrue(Host.until(() -> name("13800000025") != null, 3000));
        MtcPeer.capabilities("+85213800000026", 15);
        SystemContacts.add("Ned", "Xu", "13800000026");
        app.getContentResolver().delete(
                ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, mia), null, null);
        assertTrue(Host.until(() -> MtcBuddys.findBuddy("+85213800000026") > 0, 6000));
        assertEquals("Ned Xu", name("13800000026"));
        assertNull(name("13800000025"));
        assertTrue(Host.until(() -> ContactManager.getInstance().getPhoneByPhoneNumber("13800000026")
                .getIsRcseFriend(), 3000));
    }

    /**
     * Restoring the network address book brings the server's contacts into the phone's contacts and the app's;
     * a backup right after sends all of them back (the phone's contacts replace the server's). A server change
     * that gives the contact an address and a company keeps the app's address linked to the phone's.
     */
    @Test
    public void networkAddressBook() throws Exception {
        MtcPeer.nabContact(Map.of(67108866, "Xia", 67108865, "Lo", 134217730, "13800000041"));
        login("13800138041");
        Activity book = Host.start(new Intent(app, SettingAddressBookActivity.class));
        book.findViewById(R.id.lin_down_nba_list).performClick();
        assertTrue(Host.until(() -> name("13800000041") != null, 5000));
        assertEquals("Xia Lo", name("13800000041"));
        assertEquals("Xia Lo", systemName("13800000041"));

        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        book.findViewById(R.id.lin_up_nba_list).performClick();
        Host.press(Dialog.BUTTON_NEGATIVE);
        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
        assertEquals(1, MtcPeer.nabUploaded());

        ContactInfo xia = ContactManager.getInstance().getContactByPhoneNumber("13800000041");
        MtcPeer.nabChange(Map.of(50331648, String.valueOf(xia.getLuid()), 67108866, "Xia", 67108865, "Lo",
                134217730, "13800000041", 117440768, "1 Harbour Road", 201326593, "Acme"));
        book.findViewById(R.id.lin_down_nba_list).performClick();
        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000));
        try (Cursor link = app.getContentResolver().query(RCSTables.TAddress.CONTENT_URI, new String[] {"DATA_ID"},
                "FK_CONTACT=" + xia.getId(), null, null)) {
            assertTrue(link.moveToFirst());
            try (Cursor row = app.getContentResolver().query(ContentUris.withAppendedId(
                    ContactsContract.Data.CONTENT_URI, link.getLong(0)), new String[] {"data1"}, null, null, null)) {
                assertTrue(row.moveToFirst());
                assertEquals("1 Harbour Road", row.getString(0));
            }
        }
    }

    /** Yes to local sync at the first-login prompt (auto sync on) and in Settings: its end closes the wait and goes home. */
    @Test
    public void localSyncOnYes() throws Exception {
        SystemContacts.add("Oda", "Li", "13800000042");
        Host.login("86", "CN", "13800138042");
        Host.start(new Intent(app, RcsSyncActivity.class));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        assertTrue(Host.nextWithin(10000) instanceof HomeGroupActivity);
        assertTrue(ConfigurationManager.getInstance().getAutoSync());

        Activity book = Host.tap(Host.startTab(new Intent(app, SettingActivity_RCS.class)), R.id.setting_address);
        book.findViewById(R.id.lin_sync_local_contacts).performClick();
        Host.press(Dialog.BUTTON_NEGATIVE);
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        assertTrue(Host.nextWithin(10000) instanceof HomeGroupActivity);
        assertFalse(wait.isShowing());
    }
}
