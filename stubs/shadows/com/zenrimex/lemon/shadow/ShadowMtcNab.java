package com.zenrimex.lemon.shadow;

import static com.zenrimex.lemon.shadow.SdkCore.get;
import static com.zenrimex.lemon.shadow.SdkCore.num;
import static com.zenrimex.lemon.shadow.SdkCore.post;
import static com.zenrimex.lemon.shadow.SdkCore.set;

import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcNab;
import com.zenrimex.lemon.mtc.MtcNabReturn;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native client's network address book (NAB) natives and the address-book
 * server. An upload asks for one contact at a time; after it the server answers each uploaded
 * contact as synced (operation 0) and sends the contacts it holds that this device has not seen
 * (operation 1, added through MtcPeer.nabContact) and the changes it holds (operation 3, through
 * MtcPeer.nabChange).
 */
@Implements(value = MtcNab.class, isInAndroidSdk = false)
public class ShadowMtcNab {

    /** Element code of a contact's operation: 0 synced, 1 added, 2 deleted, 3 modified. */
    static final int ITEM_OPER = 33554432;

    private static MtcNabReturn result(int success, int item, long value, String text) {
        MtcNabReturn r = new MtcNabReturn();
        r.iSuccess = success;
        r.i_Item = item;
        r.i_Value = (int) value;
        if (text != null) {
            r.setS_Value(text.getBytes());
            r.i_Lenth = r.s_Value.length;
        }
        return r;
    }

    @SuppressWarnings("unchecked")
    private static List<Long> list(long id, String key) {
        return (List<Long>) get(id, key);
    }

    @SuppressWarnings("unchecked")
    private static List<Object[]> elements(long contact) {
        return (List<Object[]>) get(contact, "elements");
    }

    @Implementation
    protected MtcNabReturn Init() {
        return result(0, 0, SdkCore.add("nab", "uploaded", new ArrayList<Long>(),
                "updates", new ArrayList<Long>()), null);
    }

    /**
     * Operations 201 (slow sync) and 203 (refresh from the client) upload every contact (type 0),
     * others the changed ones (1).
     */
    @Implementation
    protected MtcNabReturn Start(long sess, int op, String anchor) {
        if (list(sess, "uploaded") == null) {
            return result(MtcCli.ZFAILED, 0, 0, null);
        }
        set(sess, "type", op == 201 || op == 203 ? 0 : 1);
        post("nabCbSyncNextData", sess, (int) num(sess, "type"));
        return result(0, 0, sess, null);
    }

    @Implementation
    protected MtcNabReturn CreateContact(long sess, int type) {
        return result(0, 0, SdkCore.add("nabContact", "oper", 0, "elements",
                new ArrayList<Object[]>()), null);
    }

    @Implementation
    protected int FillContactElementString(long sess, long contact, int item, String value,
            int len) {
        elements(contact).add(new Object[] {item, value});
        return MtcCli.ZOK;
    }

    /** The contact is uploaded; the next one is asked for. */
    @Implementation
    protected int FillContactOK(long sess, long contact) {
        list(sess, "uploaded").add(contact);
        post("nabCbSyncNextData", sess, (int) num(sess, "type"));
        return MtcCli.ZOK;
    }

    /** Ends the upload: the server's updates follow, then the sync completes. */
    @Implementation
    protected int Sync(long sess, boolean end) {
        List<Long> updates = list(sess, "updates");
        updates.addAll(list(sess, "uploaded"));
        List<Long> held = new ArrayList<>(SdkCore.ids("nabContact", "oper", 1));
        held.addAll(SdkCore.ids("nabContact", "oper", 3));
        for (long c : held) {
            if (!SdkCore.flag(c, "sent")) {
                set(c, "sent", true);
                updates.add(c);
            }
        }
        if (!updates.isEmpty()) {
            post("nabCbSyncUpdateData", sess);
        }
        post("nabCbSyncOK", String.valueOf(System.currentTimeMillis()), sess);
        return MtcCli.ZOK;
    }

    @Implementation
    protected int GetContactUpdateCount(long sess) {
        return list(sess, "updates").size();
    }

    /** The next update's contact id, or 0 when none is left. */
    @Implementation
    protected MtcNabReturn GetContactUpdate(long sess) {
        List<Long> updates = list(sess, "updates");
        return result(0, 0, updates == null || updates.isEmpty() ? 0 : updates.remove(0), null);
    }

    /** The operation, then each element of the contact; iSuccess 1 after the last. */
    @Implementation
    protected MtcNabReturn GetContactElement(long sess, long contact) {
        int i = (int) num(contact, "cursor");
        set(contact, "cursor", i + 1);
        if (i == 0) {
            return result(0, ITEM_OPER, num(contact, "oper"), null);
        }
        List<Object[]> elements = elements(contact);
        if (elements == null || i > elements.size()) {
            set(contact, "cursor", 0);
            return result(MtcCli.ZFAILED, 0, 0, null);
        }
        Object[] e = elements.get(i - 1);
        return result(0, (Integer) e[0], 0, (String) e[1]);
    }
}
