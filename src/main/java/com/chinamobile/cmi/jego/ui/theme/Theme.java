/*
 * Maps an int key to an int array: put stores an entry and getDrawableID looks it up.
 */
package com.chinamobile.cmi.jego.ui.theme;

public interface Theme {
	public int[] getDrawableID(int key);

	public void put(int key, int[] values);

}
