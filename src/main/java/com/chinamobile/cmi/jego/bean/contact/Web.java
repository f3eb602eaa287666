package com.chinamobile.cmi.jego.bean.contact;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * Web Object.
 * 
 */
public class Web implements Serializable {

    /**
     * serialVersionUID .
     */
    private static final long serialVersionUID = 1L;
    /**
     * Null after the no-arg constructor until setType() is called. toContentValues() calls
     * type.ordinal() and so needs it set.
     */
    private WebType type;
    private String url;
    private long id;
    private long fkContactId;
    private int dataId;

    /**
     * Constructor of Web.
     */
    public Web() {
        this.url = "";
    }

    /**
     * Constructor of Web.
     * 
     * @param cursor Cursor
     */
    public Web(Cursor cursor) {
        // The "" is replaced right away by the cursor value, which may be null.
        this.url = "";
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        fkContactId = cursor.getLong(cursor.getColumnIndex("FK_CONTACT"));
        url = cursor.getString(cursor.getColumnIndex("URL"));
        // The TYPE column holds the WebType ordinal written by toContentValues().
        type = WebType.values()[cursor.getInt(cursor.getColumnIndex("TYPE"))];
        dataId = cursor.getInt(cursor.getColumnIndex("DATAID"));

    }

    /**
     * set Web Url
     * 
     * @param url String
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * get Web Url
     * 
     * @return String
     */
    public String getUrl() {
        return url;
    }

    /**
     * set Web Type
     * 
     * @param type WebType
     */
    public void setType(WebType type) {
        this.type = type;
    }

    /**
     * get Web Type
     * 
     * @return WebType
     */
    public WebType getType() {
        return type;
    }

    /**
     * set Web Id
     * 
     * @param id long
     */
    public void setId(long id) {
        this.id = id;
    }

    /**
     * get Web ID
     * 
     * @return long
     */
    public long getId() {
        return id;
    }

    /**
     * get fkContactId
     * 
     * @return long
     */
    public long getFkContactId() {
        return fkContactId;
    }

    /**
     * set Fk Contact Id
     * 
     * @param fkContactId long
     */
    public void setFkContactId(long fkContactId) {
        this.fkContactId = fkContactId;

    }

    /**
     * get Content Values
     * 
     * @return ContentValues
     */
    public ContentValues toContentValues() {
        final ContentValues vaules = new ContentValues();
        // Stored as the WebType ordinal, so the order of WebType constants matters.
        vaules.put("TYPE", type.ordinal());
        vaules.put("URL", url);
        vaules.put("FK_CONTACT", fkContactId);
        vaules.put("DATAID", dataId);
        return vaules;
    }

    /**
     * @return the fkContactId
     */
    public long getContactId() {
        // Returns the same field as getFkContactId().
        return fkContactId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

    /**
     * @return the dataId
     */
    public int getDataId() {
        return dataId;
    }

}
