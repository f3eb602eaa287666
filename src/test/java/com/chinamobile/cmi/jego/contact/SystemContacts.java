/*
 * Backs the contacts authority with an in-memory SQLite database that onCreate builds. query sends
 * each matched URI to the raw_contacts table or to one of three views, and insert, update and
 * delete write the raw_contacts and data tables. Every data write goes through changed, which
 * recomputes the raw contact's name and version, and every write ends in notifyChange. The static
 * helpers add and email go through the application's content resolver, so install must run first.
 * Each provider instance opens its own empty database.
 */
package com.chinamobile.cmi.jego.contact;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the device's contacts provider ({@link ContactsContract}), which Robolectric lacks: raw contacts
 * and their data rows in SQLite, one contact per raw contact. Like the system's, it counts a raw contact's version
 * up on every change of its data, keeps deleted raw contacts flagged until a sync adapter removes them, derives
 * the display name from the structured name (else the first number), and notifies raw-contact observers.
 */
public class SystemContacts extends ContentProvider {

    /**
     * URI match codes. UriMatcher gives NO_MATCH (-1) for any other URI, which reaches the default
     * branches and throws.
     */
    private static final int RAW = 1, RAW_ID = 2, ENTITY = 3, DATA = 4, DATA_ID = 5, CONTACTS = 6;
    private static final UriMatcher URIS = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Column list shared by the data table and both data views: mimetype, then data1 to data15,
     * completed once by the static block.
     */
    private static final StringBuilder DATA_COLUMNS = new StringBuilder("mimetype");

    static {
        URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts", RAW);
        URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts/#", RAW_ID);
        URIS.addURI(ContactsContract.AUTHORITY, "raw_contacts/#/entity", ENTITY);
        URIS.addURI(ContactsContract.AUTHORITY, "data", DATA);
        URIS.addURI(ContactsContract.AUTHORITY, "data/#", DATA_ID);
        URIS.addURI(ContactsContract.AUTHORITY, "contacts", CONTACTS);
        // Appends ", data1" through ", data15" in order.
        for (int i = 1; i <= 15; i++) {
            DATA_COLUMNS.append(", data").append(i);
        }
    }

    /**
     * Set in onCreate and kept for the provider's life; everything in it is lost with the
     * instance.
     */
    private SQLiteDatabase db;

    /** Installs a fresh, empty contacts provider on the device. */
    static void install() {
        Robolectric.setupContentProvider(SystemContacts.class, ContactsContract.AUTHORITY);
    }

    /** Adds a contact as the user would in the phone's contacts app; returns its raw contact id. */
    static long add(String given, String family, String... numbers) {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues name = new ContentValues();
        name.put("raw_contact_id", raw);
        name.put("mimetype", StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.GIVEN_NAME, given);
        name.put(StructuredName.FAMILY_NAME, family);
        // The name row goes in first, so the changed call it triggers already sets display_name;
        // phone rows after it keep that name and only bump the version. For example, add("Ann",
        // "Lee", "1", "2") leaves version 1 + 3 = 4.
        resolver.insert(ContactsContract.Data.CONTENT_URI, name);
        // With no numbers, only the name row is written.
        for (String number : numbers) {
            ContentValues phone = new ContentValues();
            phone.put("raw_contact_id", raw);
            phone.put("mimetype", Phone.CONTENT_ITEM_TYPE);
            phone.put(Phone.NUMBER, number);
            phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
            resolver.insert(ContactsContract.Data.CONTENT_URI, phone);
        }
        return raw;
    }

    /** Adds an e-mail address to the raw contact, as the contacts app does. */
    static void email(long raw, String address) {
        ContentValues email = new ContentValues();
        email.put("raw_contact_id", raw);
        email.put("mimetype", Email.CONTENT_ITEM_TYPE);
        email.put(Email.ADDRESS, address);
        email.put(Email.TYPE, Email.TYPE_HOME);
        // Going through the provider means this insert also counts the raw contact's version up
        // and recomputes its display name.
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, email);
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                + " version INTEGER DEFAULT 1, deleted INTEGER DEFAULT 0, account_name TEXT, account_type TEXT,"
                + " aggregation_mode INTEGER DEFAULT 0, display_name TEXT)");
        // Only data15 is declared BLOB; the other data columns carry no type, so values keep the
        // type they are inserted with.
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, "
                + DATA_COLUMNS.toString().replace("data15", "data15 BLOB") + ")");
        // v_data puts contact_id, display_name and account_name next to each data row. The inner
        // join drops data rows with no raw contact but keeps those of raw contacts flagged
        // deleted.
        db.execSQL("CREATE VIEW v_data AS SELECT data._id AS _id, raw_contact_id, " + DATA_COLUMNS
                + ", contact_id, display_name, account_name FROM data JOIN raw_contacts ON raw_contacts._id = raw_contact_id");
        // v_entity left-joins, so a raw contact with no data still yields one row with a null
        // data_id. Its _id is the raw contact's id, which the ENTITY query filters on.
        db.execSQL("CREATE VIEW v_entity AS SELECT raw_contacts._id AS _id, contact_id, version, deleted, display_name,"
                + " data._id AS data_id, " + DATA_COLUMNS + " FROM raw_contacts LEFT JOIN data ON raw_contact_id = raw_contacts._id");
        // v_contacts has one row per undeleted raw contact. has_phone_number is 1 when any phone
        // data row exists, else 0.
        db.execSQL("CREATE VIEW v_contacts AS SELECT contact_id AS _id, display_name, _id AS name_raw_contact_id,"
                + " EXISTS (SELECT 1 FROM data WHERE raw_contact_id = raw_contacts._id AND mimetype = '"
                + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM raw_contacts WHERE deleted = 0");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        switch (URIS.match(uri)) {
            case RAW:
                return db.query("raw_contacts", projection, selection, args, null, null, sortOrder);
            case RAW_ID:
                // For the id URIs, the caller's selection is narrowed to "_id = <id from the
                // URI>".
                return db.query("raw_contacts", projection, and(selection, "_id", uri), args, null, null, sortOrder);
            case ENTITY:
                // The id is the second path segment; for example, raw_contacts/7/entity gives 7.
                long raw = Long.parseLong(uri.getPathSegments().get(1));
                return db.query("v_entity", projection, and(selection, "_id = " + raw), args, null, null, sortOrder);
            case DATA:
                return db.query("v_data", projection, selection, args, null, null, sortOrder);
            case DATA_ID:
                return db.query("v_data", projection, and(selection, "_id", uri), args, null, null, sortOrder);
            case CONTACTS:
                return db.query("v_contacts", projection, selection, args, null, null, sortOrder);
            default:
                throw new IllegalArgumentException(uri.toString());
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id;
        if (URIS.match(uri) == RAW) {
            // account_name is the null-column hack, so the empty values that add passes still
            // insert a row with every default.
            id = db.insert("raw_contacts", "account_name", values);
            ContentValues contact = new ContentValues();
            contact.put("contact_id", id);
            // contact_id is set to the raw contact's own id. There is no aggregation: each raw
            // contact is its own contact.
            db.update("raw_contacts", contact, "_id = " + id, null);
        } else if (URIS.match(uri) == DATA) {
            id = db.insert("data", null, values);
            // The values must carry raw_contact_id; getAsLong gives null without it, and unboxing
            // null throws.
            changed(values.getAsLong("raw_contact_id"));
        } else {
            throw new IllegalArgumentException(uri.toString());
        }
        notifyChange();
        // The new row id is appended to the URI given, e.g. data plus id 12 gives data/12.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int match = URIS.match(uri);
        int count;
        if (match == RAW || match == RAW_ID) {
            // Writing raw_contacts directly does not count the version up; only data changes do.
            count = db.update("raw_contacts", values, match == RAW ? selection : and(selection, "_id", uri), args);
        } else if (match == DATA || match == DATA_ID) {
            String where = match == DATA ? selection : and(selection, "_id", uri);
            // The affected raw ids are read before the update, because afterwards the new values
            // may no longer match the selection.
            long[] raws = rawIds(where, args);
            count = db.update("data", values, where, args);
            for (long raw : raws) {
                changed(raw);
            }
        } else {
            throw new IllegalArgumentException(uri.toString());
        }
        notifyChange();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int match = URIS.match(uri);
        int count;
        if (match == RAW || match == RAW_ID) {
            String where = match == RAW ? selection : and(selection, "_id", uri);
            // A sync adapter deletes for real. The data rows go first, through a subquery on the
            // same selection, because that subquery needs the raw rows still present.
            if (uri.getBooleanQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, false)) {
                db.execSQL("DELETE FROM data WHERE raw_contact_id IN (SELECT _id FROM raw_contacts"
                        + (where == null ? "" : " WHERE " + where) + ")", args == null ? new Object[0] : args);
                count = db.delete("raw_contacts", where, args);
            } else {
                // Any other caller only flags the rows with deleted = 1. The rows and their data
                // stay, v_contacts drops them, the version is not bumped, and count is the number
                // flagged.
                ContentValues deleted = new ContentValues();
                deleted.put("deleted", 1);
                count = db.update("raw_contacts", deleted, where, args);
            }
        } else if (match == DATA || match == DATA_ID) {
            String where = match == DATA ? selection : and(selection, "_id", uri);
            // The raw ids must be read before the delete, since the rows are gone after it.
            long[] raws = rawIds(where, args);
            count = db.delete("data", where, args);
            for (long raw : raws) {
                changed(raw);
            }
        } else {
            throw new IllegalArgumentException(uri.toString());
        }
        notifyChange();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * The caller's selection is wrapped in parentheses so an OR inside it cannot escape the added
     * clause. A null selection yields the clause alone.
     */
    private static String and(String selection, String clause) {
        return selection == null ? clause : "(" + selection + ") AND " + clause;
    }

    /**
     * parseId reads the last path segment as a long; for example, data/12 gives "_id = 12".
     */
    private static String and(String selection, String column, Uri uri) {
        return and(selection, column + " = " + ContentUris.parseId(uri));
    }

    private long[] rawIds(String where, String[] args) {
        // The distinct query means a raw contact touched by several rows is bumped only once.
        try (Cursor c = db.query(true, "data", new String[] {"raw_contact_id"}, where, args, null, null, null, null)) {
            long[] ids = new long[c.getCount()];
            for (int i = 0; c.moveToNext(); i++) {
                ids[i] = c.getLong(0);
            }
            return ids;
        }
    }

    /** A data row of the raw contact changed: its version counts up and its display name follows. */
    private void changed(long raw) {
        // The name is given and family (data2, data3) joined by a space and trimmed, so a missing
        // part leaves no stray space: "Ann" with no family gives "Ann".
        String name = "";
        try (Cursor c = db.rawQuery("SELECT trim(ifnull(data2, '') || ' ' || ifnull(data3, '')) FROM data"
                + " WHERE raw_contact_id = " + raw + " AND mimetype = ?", new String[] {StructuredName.CONTENT_ITEM_TYPE})) {
            if (c.moveToFirst()) {
                name = c.getString(0);
            }
        }
        // If there is no name row, or both its parts are empty, the lowest-_id phone number
        // becomes the name. With no phone either, the name is null.
        if (name.isEmpty()) {
            try (Cursor c = db.rawQuery("SELECT data1 FROM data WHERE raw_contact_id = " + raw + " AND mimetype = ?"
                    + " ORDER BY _id", new String[] {Phone.CONTENT_ITEM_TYPE})) {
                name = c.moveToFirst() ? c.getString(0) : null;
            }
        }
        // Version and name change in one statement, so each data insert, update or delete adds
        // exactly one to every raw contact it touched.
        db.execSQL("UPDATE raw_contacts SET version = version + 1, display_name = ? WHERE _id = " + raw,
                new Object[] {name});
    }

    private void notifyChange() {
        // Only the raw contacts URI is notified, whichever URI was written.
        getContext().getContentResolver().notifyChange(ContactsContract.RawContacts.CONTENT_URI, null);
    }
}
