/*
 * Lazily created singleton theme backed by one static HashMap, which every instance shares and
 * getDefaultMap hands out.
 */
package com.chinamobile.cmi.jego.ui.theme;

import com.chinamobile.cmi.jego.util.Logger;

import java.util.HashMap;

public class Default implements Theme {
	public static HashMap<Integer, int[]> defaultMap = new HashMap<Integer, int[]>();

	private static Default mInstance = null;
	
	@Override
	public int[] getDrawableID(int key) {
		// The key is boxed for the lookup, which yields null for a key never put.
		return defaultMap.get(key);
	}

	public void put(int key, int[] values) {
		// Putting an existing key replaces its array.
		defaultMap.put(key, values);
	}
	
	public static HashMap<Integer, int[]> getDefaultMap() {
		return defaultMap;
	}
		
	public static Default getInstance()
	{
		Logger.v("Default getInstance() Access");
		if ( mInstance == null )
		{
			mInstance = new Default();
		}
		return mInstance;
	}

}
