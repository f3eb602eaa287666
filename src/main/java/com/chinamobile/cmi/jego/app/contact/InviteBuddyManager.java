/*
 * Keeps a single shared instance holding a list of invite entries and one contact id, so screens
 * can pass them to each other. The setter replaces the list reference, and it has no
 * synchronization.
 */
package com.chinamobile.cmi.jego.app.contact;

import com.chinamobile.cmi.jego.bean.InviteBuddyInfo;

import java.util.ArrayList;
import java.util.List;

public class InviteBuddyManager {

	private static final InviteBuddyManager inviteBuddyManager = new InviteBuddyManager();
	public List<InviteBuddyInfo> inviteData = new ArrayList<InviteBuddyInfo>();

	private long contactId;

	public static InviteBuddyManager getInstance() {
		return inviteBuddyManager;
	}

	public List<InviteBuddyInfo> getInviteData() {
		return inviteData;
	}

	public void setInviteData(List<InviteBuddyInfo> inviteData) {
		this.inviteData = inviteData;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
	}
	
}
