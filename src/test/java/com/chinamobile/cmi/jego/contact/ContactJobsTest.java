package com.chinamobile.cmi.jego.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.chinamobile.cmi.jego.Host;
import com.chinamobile.cmi.jego.R;
import com.chinamobile.cmi.jego.app.buddy.auto.AutoAddBuddyManager;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.bean.InviteBuddyInfo;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.bean.contact.ContactGroupInfo;
import com.chinamobile.cmi.jego.bean.contact.ContactInfo;
import com.chinamobile.cmi.jego.bean.contact.Phone;
import com.chinamobile.cmi.jego.ui.activity.AddToContactsActivity;
import com.chinamobile.cmi.jego.ui.activity.ChooseHeadActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactDetailActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactEditorActivity;
import com.chinamobile.cmi.jego.ui.activity.ContactListActvity;
import com.chinamobile.cmi.jego.ui.activity.ContractsGroupActivity;
import com.chinamobile.cmi.jego.ui.activity.DefaultGridActivity;
import com.chinamobile.cmi.jego.ui.activity.EditGroupActivity;
import com.chinamobile.cmi.jego.ui.activity.HomeGroupActivity;
import com.chinamobile.cmi.jego.ui.activity.IntentDataBinder;
import com.chinamobile.cmi.jego.ui.activity.InviteBuddyActivity;
import com.chinamobile.cmi.jego.ui.activity.MayKnowContactDetailActivity;
import com.chinamobile.cmi.jego.ui.activity.MayKnowPeopleListActivity;
import com.chinamobile.cmi.jego.ui.activity.ReceiverBuddyDailogActivity;
import com.chinamobile.cmi.jego.ui.activity.RejectBuddyDialogActivity;
import com.chinamobile.cmi.jego.ui.activity.RemoveBuddyDialogActivity;
import com.chinamobile.cmi.jego.ui.activity.SettingTellFriendActivity;
import com.chinamobile.cmi.jego.ui.activity.StrangerDetailEditActivity;
import com.chinamobile.cmi.jego.ui.activity.UnBuddyActivity;
import com.chinamobile.cmi.jego.ui.widget.RCSAlertDialog;
import com.zenrimex.lemon.mtc.MtcBuddy;
import com.zenrimex.lemon.mtc.MtcBuddys;
import com.zenrimex.lemon.shadow.MtcPeer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

import java.util.ArrayList;
import java.util.List;

/** Jobs K1-K17: contacts, buddies, groups and invitations, from the login on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ProbeLog.class, Session.RunningServices.class, Session.ServiceRequests.class,
        Session.AsyncQueries.class, Session.ManagedDialogs.class, Session.SimCard.class,
        Session.SmsParts.class})
public class ContactJobsTest {

    private Session session;

    @Before
    public void freshInstall() {
        session = new Session();
        SystemContacts.install();
    }

    @After
    public void stop() {
        session.stop();
    }

    /** K17, K1: the phone's contacts are mirrored at login; a contact's detail shows its number as a Jego user's. */
    @Test
    public void contactDetail() throws Exception {
        SystemContacts.add("Ann", "Lee", "13800000011");
        MtcPeer.capabilities("+85213800000011", 15);
        session.login("13800138011");
        Activity detail = detail("Ann Lee");
        assertTrue(detail instanceof ContactDetailActivity);
        session.run(1000);
        String text = Host.text(detail);
        System.out.println(text);
        assertTrue(text, text.contains("Ann Lee") && text.contains("13800000011"));
        Phone phone = ContactManager.getInstance().getPhoneByPhoneNumber("13800000011");
        System.out.println("PHONE " + phone);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.rico_logo_rico).getVisibility());
    }

    /** Opens the contact's details from the contacts list, as a tap on its row does. */
    private Activity detail(String name) throws Exception {
        Activity list = session.start(new Intent(session.app, ContactListActvity.class));
        session.run(300);
        ListView rows = list.findViewById(R.id.contact_list_az_lv);
        for (int i = 0; i < rows.getCount(); i++) {
            Cursor row = (Cursor) rows.getItemAtPosition(i);
            if (name.equals(row.getString(row.getColumnIndex("NAME")))) {
                rows.performItemClick(null, i, rows.getItemIdAtPosition(i));
                return session.next(0);
            }
        }
        throw new AssertionError(name + " not listed");
    }

    /** K14: a contact who doesn't use Jego can be invited from the details; SMS leads to the contacts to invite. */
    @Test
    public void inviteChannel() throws Exception {
        SystemContacts.add("Dan", "Ho", "13800000014");
        session.login("13800138014");
        MtcPeer.raise("dmCbParmChanged", "./CapDiscovery/Ext/RCS-e/querytype", "1");
        session.run(500);
        Activity detail = detail("Dan Ho");
        session.run(500);
        Activity channel = session.tap(detail, R.id.rl_invite_user);
        assertTrue(channel instanceof SettingTellFriendActivity);
        assertEquals(View.GONE, channel.findViewById(R.id.lin_send_email).getVisibility());
        Activity pick = session.tap(channel, R.id.lin_send_sms);
        assertTrue(pick instanceof UnBuddyActivity);
        assertEquals(2, pick.getIntent().getIntExtra("Tell Friend", 0));
        assertEquals(ContactManager.getInstance().getContactByPhoneNumber("13800000014").getId(),
                pick.getIntent().getLongExtra("contact_id", 0));
    }

    /** Opens the contacts to invite by SMS, as the settings' recommend entry and its SMS row do. */
    private Activity invitees() throws Exception {
        Activity channel = session.start(new Intent(session.app, SettingTellFriendActivity.class));
        Activity pick = session.tap(channel, R.id.lin_send_sms);
        session.run(300);
        return pick;
    }

    /** Ticks the listed number and confirms; returns the invitation screen. */
    private Activity choose(Activity pick, String number) throws Exception {
        ListView rows = pick.findViewById(R.id.unbuddy_list_az_lv);
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (number.equals(((TextView) row.findViewById(R.id.unbuddy_list_usernumber_tv)).getText().toString())) {
                row.findViewById(R.id.rl_unbuddy_item).performClick();
                return session.tap(pick, R.id.unbuddy_list_btn_submit);
            }
        }
        throw new AssertionError(number + " not listed");
    }

    /** K15: contacts who aren't Jego friends are listed; the ticked number goes to the invitation. */
    @Test
    public void pickInvitees() throws Exception {
        SystemContacts.add("Eve", "Wu", "13800000015");
        SystemContacts.add("Fay", "Lu", "13800000016");
        session.login("13800138015");
        Activity pick = invitees();
        String text = Host.text(pick);
        assertTrue(text, text.contains("Eve Wu") && text.contains("Fay Lu"));
        Activity invite = choose(pick, "13800000016");
        assertTrue(invite instanceof InviteBuddyActivity);
        List<?> phones = (List<?>) invite.getIntent().getSerializableExtra("invite_phoneIds");
        assertEquals(1, phones.size());
        assertEquals(ContactManager.getInstance().getPhoneByPhoneNumber("13800000016").getId(),
                ((InviteBuddyInfo) phones.get(0)).getId());
        assertEquals(2, invite.getIntent().getIntExtra("invite_buddy_type", 0));
    }

    /** K16: the invitation goes out as an SMS to each chosen number, is kept in the SMS store, and closes the flow. */
    @Test
    public void sendInvitations() throws Exception {
        SystemContacts.add("Gil", "Ng", "13800000017");
        session.login("13800138017");
        Activity pick = invitees();
        Activity invite = choose(pick, "13800000017");
        invite.findViewById(R.id.invite_buddy_send).performClick();
        session.run(500);
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("13800000017", sms.getDestinationAddress());
        assertEquals(session.app.getString(R.string.invite_buddy_message_sms), String.join("", sms.getParts()));
        assertTrue(invite.isFinishing() && pick.isFinishing());
    }

    /** K10: with automatic friend discovery off, a friend request asks the user; agreeing makes the requester a buddy. */
    @Test
    public void friendRequest() throws Exception {
        session.login("13800138020");
        MtcPeer.raise("dmCbParmChanged", "./HuaweiExt/BuddyManagement/DiscoveryMode", "0");
        session.run(1500);
        MtcPeer.buddyRequest("+85213800000020", "Hal");
        Activity dialog = session.next(0);
        assertTrue(dialog instanceof ReceiverBuddyDailogActivity);
        assertTrue(Host.text(dialog).contains("+85213800000020"));
        assertFalse(dialog.findViewById(R.id.buddy_ok_btn).isEnabled());
        dialog.findViewById(R.id.buddy_add_layout).performClick();
        dialog.findViewById(R.id.buddy_ok_btn).performClick();
        assertTrue(dialog.isFinishing());
        session.run(1000);
        long buddy = MtcBuddys.findBuddy("+85213800000020");
        assertTrue(buddy > 0);
        assertEquals(2, MtcBuddy.getPresRelation(buddy));
        Phone phone = ContactManager.getInstance().getPhoneByNumIncStranger("+85213800000020");
        assertEquals("Hal", phone.getBuddyDisplayName());
        assertEquals(1, phone.getBuddyPresRelation());
    }

    /** K7, K8: a stranger's request, with friend discovery on, makes a suggestion; its row opens its details. */
    @Test
    public void peopleYouMayKnow() throws Exception {
        session.login("13800138021");
        session.run(1500);
        MtcPeer.buddyRequest("+85213800000021", "Ivy");
        session.run(500);
        Activity list = session.start(new Intent(session.app, MayKnowPeopleListActivity.class));
        session.run(300);
        ListView rows = list.findViewById(R.id.may_know_people_list_view);
        assertEquals(1, rows.getChildCount());
        assertTrue(Host.text(list).contains("Ivy"));
        rows.getChildAt(0).performClick();
        Activity detail = session.next(0);
        assertTrue(detail instanceof MayKnowContactDetailActivity);
        assertTrue(Host.text(detail), Host.text(detail).contains("Ivy"));
    }

    /** K12: the presence chain runs at login; a buddy's published presence reaches its phone entry. */
    @Test
    public void buddyPresence() throws Exception {
        SystemContacts.add("Jon", "Ma", "13800000022");
        MtcPeer.capabilities("+85213800000022", 15);
        session.login("13800138022");
        session.run(2500);
        assertTrue(AutoAddBuddyManager.getInstance().isbSubsBuddyLstOK());
        Phone phone = ContactManager.getInstance().getPhoneByPhoneNumber("13800000022");
        assertEquals("+85213800000022", phone.getBuddyUri());
        assertTrue(MtcPeer.presence("+85213800000022", 1, "Jonny", "at work", null));
        session.run(1000);
        phone = ContactManager.getInstance().getPhoneByPhoneNumber("13800000022");
        assertEquals(Status.Busy, phone.getBuddyStatus());
        assertEquals("Jonny", phone.getBuddyDisplayName());
        assertEquals("at work", phone.getBuddyNote());
    }

    /** K13: after login the contacts' numbers are asked for their capabilities, one by one; Jego users are marked. */
    @Test
    public void capabilityDiscovery() throws Exception {
        SystemContacts.add("Kim", "Ko", "13800000023");
        SystemContacts.add("Lin", "Li", "13800000024");
        MtcPeer.capabilities("+85213800000023", 15);
        session.login("13800138023");
        // The first number is asked 2 s after login, the next 2 s later; results are written a second after.
        session.run(6500);
        Phone user = ContactManager.getInstance().getPhoneByPhoneNumber("13800000023");
        Phone other = ContactManager.getInstance().getPhoneByPhoneNumber("13800000024");
        assertTrue(user.getIsRcseFriend());
        assertEquals(15, user.getRcsCapability());
        assertFalse(other.getIsRcseFriend());
        assertNotNull(other.getLastRCSCheckTime());
    }

    /** K17: contacts added or deleted on the phone while the app runs are mirrored; a new Jego user is added as a buddy. */
    @Test
    public void contactSync() throws Exception {
        long mia = SystemContacts.add("Mia", "Fu", "13800000025");
        session.login("13800138025");
        session.run(2500);
        MtcPeer.capabilities("+85213800000026", 15);
        SystemContacts.add("Ned", "Xu", "13800000026");
        session.app.getContentResolver().delete(ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, mia),
                null, null);
        session.run(3000);
        assertEquals("Ned Xu", ContactManager.getInstance().getContactByPhoneNumber("13800000026").getName());
        assertNull(ContactManager.getInstance().getContactByPhoneNumber("13800000025"));
        assertTrue(MtcBuddys.findBuddy("+85213800000026") > 0);
        assertTrue(ContactManager.getInstance().getPhoneByPhoneNumber("13800000026").getIsRcseFriend());
    }

    /** The display name of the phone's contact that holds the number, or null. */
    private String systemName(String number) {
        try (Cursor c = session.app.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[] {"display_name"}, "data1 = ? AND mimetype = ?",
                new String[] {number, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE}, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** K2: a new contact is written to the phone's contacts and the app's tables and its details open; edits and deletion follow it. */
    @Test
    public void editContact() throws Exception {
        session.login("13800138027");
        Activity group = session.start(new Intent(session.app, ContractsGroupActivity.class));
        Activity editor = session.tap(group, R.id.add_new_contact);
        ((EditText) editor.findViewById(R.id.contact_edit_first_name)).setText("Oli");
        ((EditText) editor.findViewById(R.id.contact_edit_last_name)).setText("Pe");
        ((EditText) editor.findViewById(R.id.contact_detail_editor).findViewById(R.id.contactedit_itemDetail))
                .setText("13800000027");
        editor.findViewById(R.id.contact_detail_save).performClick();
        session.run(1000);
        Activity detail = session.next(0);
        assertTrue(Host.text(detail).contains("Oli Pe"));
        assertEquals("Oli Pe", systemName("13800000027"));
        assertEquals("Oli Pe", ContactManager.getInstance().getContactByPhoneNumber("13800000027").getName());

        editor = session.tap(detail, R.id.edit_contact);
        ((EditText) editor.findViewById(R.id.contact_edit_last_name)).setText("Po");
        editor.findViewById(R.id.contact_detail_save).performClick();
        session.run(1000);
        detail = session.next(0);
        assertTrue(Host.text(detail).contains("Oli Po"));
        assertEquals("Oli Po", systemName("13800000027"));

        editor = session.tap(detail, R.id.edit_contact);
        editor.findViewById(R.id.delete_contact).performClick();
        ((RCSAlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_NEGATIVE).performClick();
        session.run(1000);
        assertTrue(editor.isFinishing());
        assertNull(systemName("13800000027"));
        assertNull(ContactManager.getInstance().getContactByPhoneNumber("13800000027"));
    }

    /** Opens a number's details as a stranger's, by the explicit intent the stranger screen is declared for. */
    private Activity stranger(String number) throws Exception {
        Phone phone = new Phone();
        phone.setNumber(number);
        return session.start(new Intent(session.app, StrangerDetailEditActivity.class)
                .putExtra("view_stranger_detail_phone", phone));
    }

    /** K6: a number without a contact shows as a stranger; "create new contact" opens the editor with the number. */
    @Test
    public void strangerDetail() throws Exception {
        session.login("13800138028");
        Activity detail = stranger("13800000028");
        assertTrue(Host.text(detail).contains("13800000028"));
        Activity editor = session.tap(detail, R.id.add_contact);
        assertTrue(editor instanceof ContactEditorActivity);
        assertEquals("com.chinamobile.cmi.jego.contact_add_other", editor.getIntent().getAction());
        assertEquals("13800000028", ((EditText) editor.findViewById(R.id.contact_detail_editor)
                .findViewById(R.id.contactedit_itemDetail)).getText().toString());
        assertTrue(detail.isFinishing());
    }

    /** K3: a number is added to an existing contact chosen from the list, in the phone's contacts and the app's tables. */
    @Test
    public void addToExistingContact() throws Exception {
        SystemContacts.add("Pia", "Yu", "13800000029");
        session.login("13800138029");
        session.run(300);
        Activity pick = session.tap(stranger("13800000030"), R.id.addto_exist_contact);
        assertTrue(pick instanceof AddToContactsActivity);
        session.run(300);
        ListView rows = pick.findViewById(R.id.add_to_contact_list_az_lv);
        rows.performItemClick(null, 0, rows.getItemIdAtPosition(0));
        Activity editor = session.next(0);
        assertEquals("Pia", ((EditText) editor.findViewById(R.id.contact_edit_first_name)).getText().toString());
        editor.findViewById(R.id.contact_detail_save).performClick();
        session.run(1000);
        assertTrue(pick.isFinishing());
        long id = ContactManager.getInstance().getContactByPhoneNumber("13800000029").getId();
        assertEquals(id, ContactManager.getInstance().getContactByPhoneNumber("13800000030").getId());
        assertEquals("Pia Yu", systemName("13800000030"));
    }

    /** K4: the editor's head offers gallery and camera; the camera's shot is cropped and becomes the new contact's head. */
    @Test
    public void chooseHead() throws Exception {
        session.login("13800138031");
        Activity group = session.start(new Intent(session.app, ContractsGroupActivity.class));
        Activity editor = session.tap(group, R.id.add_new_contact);
        ((EditText) editor.findViewById(R.id.contact_edit_first_name)).setText("Quin");
        Activity head = session.tap(editor, R.id.contact_detail_title_head);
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
        ContactInfo contact = (ContactInfo) IntentDataBinder.getInstance().getContactData();
        Bitmap icon = BitmapFactory.decodeFile(contact.getIconPath());
        assertEquals(200, icon.getWidth());
        assertEquals(200, icon.getHeight());
    }

    /** K5: a built-in head picked from the grid goes to the contact as the picture's resource id; the editor follows. */
    @Test
    public void builtInHeads() throws Exception {
        session.login("13800138032");
        ContactInfo contact = new ContactInfo();
        IntentDataBinder.getInstance().setContactData(contact);
        Activity grid = session.start(new Intent(session.app, DefaultGridActivity.class).putExtra("is_new_contact", true));
        GridView heads = grid.findViewById(R.id.preference_picture_grid);
        assertEquals(15, heads.getCount());
        heads.performItemClick(heads.getChildAt(2), 2, 2);
        Intent editor = shadowOf(session.app).getNextStartedActivity();
        assertEquals(ContactEditorActivity.class.getName(), editor.getComponent().getClassName());
        assertTrue(editor.getBooleanExtra("is_new_contact", false));
        assertEquals(String.valueOf(R.drawable.def_ic_head_02), contact.getIconPath());
        assertTrue(grid.isFinishing());
    }

    /** The names of the stored contact groups. */
    private List<String> groupNames() {
        List<String> names = new ArrayList<>();
        for (ContactGroupInfo group : ContactManager.getInstance().getAllContactGroups(session.app)) {
            names.add(group.getName());
        }
        return names;
    }

    /** K9: a group typed into the add row is listed and, on save, stored; the contacts list comes back. */
    @Test
    public void editGroups() throws Exception {
        session.login("13800138033");
        Activity groups = session.start(new Intent(session.app, EditGroupActivity.class));
        ((EditText) groups.findViewById(R.id.et_add_group)).setText("Team");
        groups.findViewById(R.id.iv_add).performClick();
        session.run(100);
        assertTrue(Host.text(groups).contains("Team"));
        assertFalse(groupNames().contains("Team"));
        groups.findViewById(R.id.btn_save_group).performClick();
        assertTrue(groupNames().contains("Team"));
        assertTrue(groups.isFinishing());
        assertTrue(shadowOf(session.app).getNextStartedActivity()
                .getBooleanExtra(HomeGroupActivity.KEY_START_CONTACTLIST, false));
    }

    /** The text the latest dialog shows. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    /** K11: a buddy ending the relation is announced by the contact's name: a friend's as removed, a request's as declined. */
    @Test
    public void buddyEnded() throws Exception {
        SystemContacts.add("Rex", "Ho", "13800000034");
        SystemContacts.add("Sue", "Ng", "13800000035");
        session.login("13800138034");
        session.run(2500);
        assertTrue(MtcPeer.presence("+85213800000034", 0, "Rex", null, null));
        session.run(1000);
        assertEquals(1, MtcBuddy.getPresRelation(MtcBuddys.findBuddy("+85213800000034")));
        assertEquals(0, MtcBuddy.getPresRelation(MtcBuddys.findBuddy("+85213800000035")));

        assertTrue(MtcPeer.unsubscribe("+85213800000034", 2));
        session.run(1000);
        assertTrue(session.next(0) instanceof RemoveBuddyDialogActivity);
        assertEquals(session.app.getString(R.string.buddy_remove_ok, "Rex Ho"), dialogText());
        assertEquals(0, MtcBuddys.findBuddy("+85213800000034"));

        assertTrue(MtcPeer.unsubscribe("+85213800000035", 2));
        session.run(1000);
        assertTrue(session.next(0) instanceof RejectBuddyDialogActivity);
        assertEquals(session.app.getString(R.string.buddy_reject_ok, "Sue Ng"), dialogText());
    }
}
