/*
 * Holds one postal address of a contact and maps it to and from database rows that share its
 * column names. The Cursor constructor reads a row, and toContentValues builds the values for the
 * same columns, with the type stored as its enum ordinal and the owner stored as FK_CONTACT.
 * setContactInfo links an in-memory ContactInfo and copies its id into that foreign key, so the
 * link has to be set before toContentValues for the values to name that contact.
 */
package com.chinamobile.cmi.jego.bean.contact;

import android.content.ContentValues;
import android.database.Cursor;

import java.io.Serializable;

public class Address implements Serializable {
    private static final long serialVersionUID = 2L;
    private long id;
    private long fkContactId;
    /**
     * Text parts default to empty strings, but the Cursor constructor takes whatever the row
     * holds, so a NULL column leaves the field null.
     */
    private String location = "";
    private String pobox = "";
    private String neighborhood = "";
    private String city = "";
    private String region = "";
    private String postcode = "";
    private String country = "";
    private int dataId;

    /**
     * New addresses default to Home, which is written as ordinal 0.
     */
    private AddressType type = AddressType.Home;

    /**
     * The linked contact is kept only in memory; toContentValues writes fkContactId, not this
     * reference.
     */
    private ContactInfo contact;


    public Address() {
    }

    /**
     * Expects a cursor already positioned on a row. The _id read here is not among the values
     * toContentValues builds. A stored TYPE of 3 or more, past the three AddressType constants,
     * makes the values() lookup throw ArrayIndexOutOfBoundsException.
     */
    public Address(Cursor cursor) {
        this.id = cursor.getLong(cursor.getColumnIndex("_id"));
        this.fkContactId = cursor.getLong(cursor.getColumnIndex("FK_CONTACT"));
        this.location = cursor.getString(cursor.getColumnIndex("LOCATION"));
        this.pobox = cursor.getString(cursor.getColumnIndex("POBOX"));
        this.neighborhood = cursor.getString(cursor.getColumnIndex("NEIGHBORHOOD"));
        this.city = cursor.getString(cursor.getColumnIndex("CITY"));
        this.region = cursor.getString(cursor.getColumnIndex("REGION"));
        this.postcode = cursor.getString(cursor.getColumnIndex("POSTCODE"));
        this.country = cursor.getString(cursor.getColumnIndex("COUNTRY"));
        this.dataId = cursor.getInt(cursor.getColumnIndex("DATA_ID"));
        // The TYPE column holds the enum ordinal written by toContentValues.
        this.type = AddressType.values()[cursor.getInt(cursor.getColumnIndex("TYPE"))];
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId() {
        return this.id;
    }

    public String getLocation() {
        return this.location;
    }

    public void setType(AddressType type) {
        this.type = type;
    }

    public AddressType getType() {
        return type;
    }

    public ContactInfo getContactInfo() {
        return contact;
    }

    /**
     * A null argument clears the object link but keeps the previous fkContactId. A non-null one
     * overwrites it, so a contact with id 12 makes FK_CONTACT 12.
     */
    public void setContactInfo(ContactInfo contactinfo) {
        if (contactinfo != null) {
            this.fkContactId = contactinfo.getId();
        }
        this.contact = contactinfo;
    }

    public long getFkContactId() {
        return fkContactId;
    }

    public void setFkContactId(long fkContactId) {
        this.fkContactId = fkContactId;
    }

    /**
     * _id is not included. TYPE is the ordinal, so Office is written as 1, and reordering
     * AddressType changes what stored rows mean.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();

        values.put("TYPE", type.ordinal());
        values.put("LOCATION", location);
        values.put("POBOX", pobox);
        values.put("NEIGHBORHOOD", neighborhood);
        values.put("CITY", city);
        values.put("REGION", region);
        values.put("POSTCODE", postcode);
        values.put("COUNTRY", country);
        values.put("FK_CONTACT", fkContactId);
        values.put("DATA_ID", dataId);

        return values;
    }

    /**
     * Returns the same foreign key as getFkContactId.
     */
    public long getConactId() {
        return fkContactId;
    }

    public String getPobox() {
        return pobox;
    }

    public void setPobox(String pobox) {
        this.pobox = pobox;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public int getDataId() {
        return dataId;
    }

    public void setDataId(int dataId) {
        this.dataId = dataId;
    }

}
