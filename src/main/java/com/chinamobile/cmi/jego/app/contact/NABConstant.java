/*
 * Integer codes: -1 and 0 for a sync result, 1 to 4 for the kind of contact operation.
 */
package com.chinamobile.cmi.jego.app.contact;

public class NABConstant {
	public static final int IOper_sync_failed = -1;
	public static final int IOper_sync_success = 0;

	public static final int IOper_add_acontact = 1;
	public static final int IOper_delete_acontact = 2;
	public static final int IOper_modify_acontact = 3;
	public static final int IOper_all_contacts = 4;
}
