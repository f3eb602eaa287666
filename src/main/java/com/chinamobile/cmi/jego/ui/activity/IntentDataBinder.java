/*
 * Process-wide holder for one ContactInfo passed between screens: setContactData stores it,
 * getContactData returns it typed as Object, and it stays until overwritten.
 */
package com.chinamobile.cmi.jego.ui.activity;

import com.chinamobile.cmi.jego.bean.contact.ContactInfo;

public class IntentDataBinder {

    private static IntentDataBinder intentDataBinder = new IntentDataBinder();
    private ContactInfo data;

    public static IntentDataBinder getInstance() {
        return intentDataBinder;
    }

    private IntentDataBinder() {
    }

    public void setContactData(ContactInfo data) {
        this.data = data;
    }

    public Object getContactData() {
        return data;
    }
}
