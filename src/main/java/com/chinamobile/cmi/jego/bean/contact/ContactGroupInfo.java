/*
 * Carries one contact group between the database and its callers. It is built from a cursor's
 * current row or filled through setters, then turned back into ContentValues for writing.
 */
package com.chinamobile.cmi.jego.bean.contact;

import android.content.ContentValues;
import android.database.Cursor;

import com.chinamobile.cmi.jego.provider.RCSTables.TContactGroup;

/**
 * A row of T_CONTACT_GROUP.
 */
public class ContactGroupInfo {
    private long id;
    private String name;
    private boolean defaultgroup;
    /**
     * Written to COOKIE by toContentValues and read from it by the cursor constructor.
     */
    private int cookie;

    public ContactGroupInfo() {
    }

    /** Reads the cursor's current row. */
    public ContactGroupInfo(Cursor cursor) {
        // The cursor must already be positioned on a row. Columns are looked up by name, so their
        // order in the query doesn't matter.
        id = cursor.getLong(cursor.getColumnIndex(TContactGroup.ID));
        name = cursor.getString(cursor.getColumnIndex(TContactGroup.NAME));
        // Only a stored 1 reads as the default group; 0 and any other value read as false.
        // toContentValues writes it back as 1 or 0.
        defaultgroup = cursor.getInt(cursor.getColumnIndex(TContactGroup.ISDEFAULT)) == 1;
        cookie = cursor.getInt(cursor.getColumnIndex(TContactGroup.COOKIE));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isDefaultgroup() {
        return defaultgroup;
    }

    public void setDefaultgroup(boolean defaultgroup) {
        this.defaultgroup = defaultgroup;
    }

    public void setCookie(int cookie) {
        this.cookie = cookie;
    }

    /** NAME, ISDEFAULT (1 or 0) and COOKIE; the id is left to the table. */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(TContactGroup.NAME, name);
        values.put(TContactGroup.ISDEFAULT, defaultgroup ? 1 : 0);
        values.put(TContactGroup.COOKIE, cookie);
        return values;
    }

    @Override
    public String toString() {
        return "ContactGroupInfo [id=" + id + ", name=" + name + ", defaultgroup=" + defaultgroup
                + ", cookie=" + cookie + "]";
    }
}
