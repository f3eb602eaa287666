/*
 * Wraps SharedPreferences so that every key passes through EntryUtil.encrypt before it is stored
 * or looked up, and string values are encrypted on write and decrypted on read. Writers use
 * commit, so each put returns whether the write reached storage.
 */
package com.chinamobile.cmi.jego.util;

import android.content.SharedPreferences;

import java.util.Map;

public class SharedPrefenceUtil {

	public static boolean putString(SharedPreferences.Editor editor, String key,
			String value) {
		// Null or empty values are refused, so an empty string can never be stored.
		if (null == value || value.length() == 0 || null == key
				|| key.length() == 0) {
			return false;
		}

		editor.putString(EntryUtil.encrypt(key), EntryUtil.encrypt(value));
		return editor.commit();
	}

	public static String getString(SharedPreferences sp, String key,
			String defaultValue) {
		// A null or empty key returns null, not defaultValue.
		if (null == key || key.length() == 0) {
			return null;
		}

		String value = sp.getString(EntryUtil.encrypt(key),defaultValue);
		// A value equal to the default is returned without decrypting, so the default passes
		// through unchanged.
		if (value != null && value.equals(defaultValue)){
			return value;
		}
		return value != null ? EntryUtil.decrypt(value) : value;
	}

	public static boolean putBoolean(SharedPreferences.Editor editor, String key, boolean value) {
		if (null == key || key.length() == 0) {
			return false;
		}
		editor.putBoolean(EntryUtil.encrypt(key), value);
		return editor.commit();
	}

	public static boolean getBoolean(SharedPreferences sp, String key,
			boolean defaultValue) {
		// Unlike the put methods, the get, remove and int/long/boolean readers do not check the
		// key for null or empty.
		boolean value = sp.getBoolean(EntryUtil.encrypt(key), defaultValue);
		return value;
	}

	public static void remove(SharedPreferences.Editor editor, String key) {
		editor.remove(EntryUtil.encrypt(key));
		editor.commit();
	}

	public static boolean putLong(SharedPreferences.Editor editor, String key,
			long value) {
		if (null == key || key.length() == 0) {
			return false;
		}
		editor.putLong(EntryUtil.encrypt(key), value);
		return editor.commit();
	}

	public static long getLong(SharedPreferences sp, String key,
			long defaultValue) {
		long value = sp.getLong(EntryUtil.encrypt(key), defaultValue);
		return value;
	}

	public static boolean putInt(SharedPreferences.Editor editor, String key, int value) {
		if (null == key || key.length() == 0) {
			return false;
		}
		editor.putInt(EntryUtil.encrypt(key), value);
		return editor.commit();
	}

	public static int getInt(SharedPreferences sp, String key, int defaultValue) {
		int value = sp.getInt(EntryUtil.encrypt(key), defaultValue);
		return value;
	}

	/**
	 * The map holds the stored form: encrypted keys and encrypted string values.
	 */
	public static Map<String, ?> getAll(SharedPreferences sp) {
		Map<String, ?> map = sp.getAll();
		return map;
	}

}
