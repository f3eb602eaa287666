/*
 * Callbacks that receive a ContactInfo when RCS capability or a buddy is found.
 */
package com.chinamobile.cmi.jego.app.contact;

import com.chinamobile.cmi.jego.bean.contact.ContactInfo;

public interface ContactEventListener {

	public void onRCSAbilityFound(ContactInfo contactInfo);


	public void onBuddyFound(ContactInfo contactInfo);

}
