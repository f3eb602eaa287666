/*
 * Gives lazy access to TelephonyManager for reading the SIM state, and splits SIM phonebook names
 * carrying a one-letter type suffix into a name and a PhoneType value. The content URI points at
 * Android's SIM phonebook provider.
 */
package com.chinamobile.cmi.jego.util;

import android.content.ContentResolver;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.chinamobile.cmi.jego.bean.contact.PhoneType;

public class SimHelper {
	private Context context = null;
	private ContentResolver resolver = null;
	private TelephonyManager telMgr = null;

	public static final String SURI = "content://icc/adn";

	/**
	 * Column indexes for the name and number in rows read from SURI.
	 */
	public final int NAME_COLUMN = 0;
	public final int NUMBER_COLUMN = 1;
 

	public SimHelper(Context context) {
		this.context = context;
		resolver = context.getContentResolver();

	}

	/**
	 * Created on first use and cached for later calls.
	 */
	public TelephonyManager getTelephonyManager() {
		if (telMgr == null) {
			telMgr = ((TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE));
		}
		return telMgr;
	}

	public int getSimCardState() {
		return getTelephonyManager().getSimState();
	}

	/**
	 * Splits a SIM contact name with an optional "/X" suffix into the name
	 * and its phone type.
	 */
	public static class NamePhoneTypePair {
		/**
		 * Examples: "Tom/W" gives "Tom" as work; "Tom/m" gives mobile; "Tom/X" gives "Tom" as
		 * other; "Tom" stays whole as other; "/W" gives an empty name. A null input leaves name
		 * null and phoneType 0.
		 */
		public NamePhoneTypePair(String nameWithPhoneType) {
			if (null == nameWithPhoneType) {
				return;
			}

			int len = nameWithPhoneType.length();
			if (len - 2 >= 0 && nameWithPhoneType.charAt(len - 2) == '/') {
				switch (Character.toUpperCase(nameWithPhoneType.charAt(len - 1))) {
					case 'W':
						phoneType = PhoneType.TYPE_WORK.getPhoneType();
						break;
					case 'M':
					case 'O': {
						phoneType = PhoneType.TYPE_MOBILE.getPhoneType();
					}
					break;
					case 'H':
						phoneType = PhoneType.TYPE_HOME.getPhoneType();
						break;
					default:
						phoneType = PhoneType.TYPE_OTHER.getPhoneType();
						break;
				}
				name = nameWithPhoneType.substring(0, len - 2);
			} else {
				phoneType = PhoneType.TYPE_OTHER.getPhoneType();
				name = nameWithPhoneType;
			}
		}

		public String name;
		public int phoneType;
	}
}
