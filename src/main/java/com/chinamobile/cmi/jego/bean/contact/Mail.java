/*
 * Stores one e-mail address of a contact and converts it between a database row and ContentValues
 * that share the same column names. TYPE is held as the MailType ordinal and the owner as
 * FK_CONTACT.
 */
package com.chinamobile.cmi.jego.bean.contact;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

/**
 * @description: 电邮地址：电子邮箱地址的存储Bean
 */
public class Mail implements Serializable {
    private static final long serialVersionUID = 1L;
    private long id;
    private long fkContactId;
    /**
     * 电子邮箱地址
     */
    private String address = "";
    /**
     * New mails default to TYPE_OTHER, which is stored as ordinal 2.
     */
    private MailType type = MailType.TYPE_OTHER;

    private int dataId;

    public Mail() {

    }

    /**
     * TYPE is read back as the MailType ordinal. A NULL address column gives null
     * instead of the empty default.
     */
    public Mail(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.fkContactId = cursor.getLong(cursor.getColumnIndex("FK_CONTACT"));
        this.address = cursor.getString(cursor.getColumnIndex("ADDRESS"));
        this.type = MailType.values()[cursor.getInt(cursor.getColumnIndex("TYPE"))];// 按序号存储
        this.dataId = cursor.getInt(cursor.getColumnIndex("DATA_ID"));

    }

    /**
     * Accepts null, and toContentValues then passes it on as the ADDRESS value.
     */
    public void setAddress(String adress) {
        this.address = adress;
    }

    public String getAddress() {
        return address;
    }

    public void setType(MailType type) {
        this.type = type;
    }

    public MailType getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public long getFkContactId() {
        return fkContactId;
    }

    public void setFkContactId(long fkContactId) {
        this.fkContactId = fkContactId;
    }

    /**
     * _id is not included. TYPE follows MailType's declared order, so TYPE_WORK is written as 1
     * and TYPE_MOBILE as 3, and reordering that enum changes what existing rows mean.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("TYPE", type.ordinal());
        values.put("ADDRESS", address);

        values.put("FK_CONTACT", fkContactId);
        values.put("DATA_ID", dataId);

        return values;
    }

    /**
     * Returns the same value as getFkContactId.
     */
    public long getContactId() {
        return fkContactId;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

}
