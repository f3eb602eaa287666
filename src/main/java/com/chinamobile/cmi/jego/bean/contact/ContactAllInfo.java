/*
 * Gathers a contact and its phones, addresses, organizations and mails into one object.
 * getContactEditBeanByContactId loads the contact row first. Only if that row exists does it run
 * one query per child table filtered by FK_CONTACT, building each list with that type's Cursor
 * constructor. create gives an empty bean around a new ContactInfo. Only the phone list is created
 * on demand; the other lists stay null until they are set or their query returns rows.
 */
package com.chinamobile.cmi.jego.bean.contact;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;

import com.chinamobile.cmi.jego.provider.RCSTables;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContactAllInfo implements Serializable {
    private static final long serialVersionUID = 2693114806455996564L;

    private static final String TAG = "ContactEditBean";

    private ContactInfo mContactInfo;
    private List<Phone> mPhones;
    private List<Mail> mMails;
    private List<Address> mAddresses;
    /**
     * The loader never fills this list; only setWebs does.
     */
    private List<Web> mWebs;
    private List<Organization> mOrganizations;

    /**
     * The constructor is private, so instances come from create or the loader.
     */
    private ContactAllInfo() {

    }

    /**
     * @return the phones
     */
    public List<Phone> getPhones() {
        // Creates an empty list on first use so callers can add phones without a null check; the
        // other list getters do not do this.
        if (null == mPhones) {
            mPhones = new ArrayList<Phone>();
        }
        return mPhones;
    }

    /**
     * @param phones the phones to set
     */
    public void setPhones(List<Phone> phones) {
        this.mPhones = phones;
    }

    /**
     * @return the mails
     */
    public List<Mail> getMails() {
        return mMails;
    }

    /**
     * @param mails the mails to set
     */
    public void setMails(List<Mail> mails) {
        this.mMails = mails;
    }

    public List<Address> getAddresses() {
        return mAddresses;
    }

    public void setAddresses(List<Address> addresses) {
        this.mAddresses = addresses;
    }

    public List<Web> getWebs() {
        return mWebs;
    }

    public void setWebs(List<Web> webs) {
        this.mWebs = webs;
    }

    public List<Organization> getOrganizations() {
        return mOrganizations;
    }

    public void setOrganizations(List<Organization> organizations) {
        this.mOrganizations = organizations;
    }

    @Override
    public String toString() {

        // Delegates to the contact info, which must be set; create always sets one.
        return mContactInfo.toString();
    }

    /**
     * @return the contactInfo
     */
    public ContactInfo getContactInfo() {
        return mContactInfo;
    }

    /**
     * @param contactInfo the contactInfo to set
     */
    public void setContactInfo(ContactInfo contactInfo) {
        this.mContactInfo = contactInfo;
    }

    public static ContactAllInfo create() {
        ContactAllInfo bean = new ContactAllInfo();
        bean.setContactInfo(new ContactInfo());
        return bean;
    }

    /**
     * 通过联系人ID直接查询数据库，获取联系人bean
     * 
     * @param contactId 数据库唯一ID
     */
    public static ContactAllInfo getContactEditBeanByContactId(ContentResolver resolver, long contactId) {
        // Only -1 counts as no id; every other value, 0 included, goes on to the query.
        if (-1 == contactId) {
            LoggerUtil.e("GRP", TAG, "getContactInfo", "contactId is null ");
            return null;
        }

        ContactAllInfo bean = new ContactAllInfo();
        Cursor cursor = null;
        try {
            // Queries the contact by URI id and excludes rows whose FLAG is 2; only the first row
            // of the result is used.
            cursor = resolver.query(ContentUris.withAppendedId(RCSTables.TContact.CONTENT_URI, contactId), null, "FLAG!= 2",
                    null, null);
            if (null != cursor && cursor.moveToFirst()) {
                ContactInfo info = new ContactInfo(cursor);
                bean.setContactInfo(info);
            }
            if (null != cursor) {
                cursor.close();
            }

            // When no contact matches, the method returns null before any child table is queried.
            if (null == bean.getContactInfo()) {
                return null;
            }

            // 查询电话的所有数据，添加到电话类型列表中
            cursor = resolver.query(RCSTables.TPhone.CONTENT_URI, null, "FK_CONTACT=" + contactId, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                List<Phone> phones = new ArrayList<Phone>();
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    Phone item = new Phone(cursor);
                    phones.add(item);
                    cursor.moveToNext();
                }
                bean.setPhones(phones);
            }
            // Each cursor is closed before the variable is reused for the next table. The finally
            // block closes whichever cursor is still open when an exception cuts the sequence
            // short.
            if (null != cursor) {
                cursor.close();
            }

            // 查询地址的所有数据，添加到地址列表中
            cursor = resolver.query(RCSTables.TAddress.CONTENT_URI, null, "FK_CONTACT=" + contactId, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                List<Address> addresses = new ArrayList<Address>();
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    Address item = new Address(cursor);
                    addresses.add(item);
                    cursor.moveToNext();
                }
                bean.setAddresses(addresses);
            }
            if (null != cursor) {
                cursor.close();
            }

            // 查询组织的所有数据，添加到组织列表中
            cursor = resolver.query(RCSTables.TOrganization.CONTENT_URI, null, "FK_CONTACT=" + contactId, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                List<Organization> organizations = new ArrayList<Organization>();
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    Organization item = new Organization(cursor);
                    organizations.add(item);
                    cursor.moveToNext();
                }
                bean.setOrganizations(organizations);
            }
            if (null != cursor) {
                cursor.close();
            }

            // 查询邮件的所有数据，添加到邮件列表中
            cursor = resolver.query(RCSTables.TMail.CONTENT_URI, null, "FK_CONTACT=" + contactId, null, null);
            if (null != cursor && cursor.getCount() > 0) {
                List<Mail> mails = new ArrayList<Mail>();
                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    Mail item = new Mail(cursor);
                    mails.add(item);
                    cursor.moveToNext();
                }
                bean.setMails(mails);
            }
            if (null != cursor) {
                cursor.close();
            }

            return bean;
        }
        catch (Exception e) {
            // On any exception the method logs and falls through to the last return, which hands
            // back the bean with only the parts loaded before the failure.
            LoggerUtil.e("GRP", TAG, "getContactInfo", "Exception " + e.getMessage());
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // This is reached only after an exception, since the try block returns on both success and
        // a missing contact.
        return bean;
    }
}
