/*
 * Lazily created singleton theme whose lookups and puts all go through one static SparseArray, so
 * every instance and getBlueMap share the same entries.
 */
package com.chinamobile.cmi.jego.ui.theme;

import android.util.SparseArray;

import com.chinamobile.cmi.jego.util.Logger;

public class BlueTheme implements Theme {

	public static SparseArray<int[]> blueMap = new SparseArray<int[]>();
	
	private static BlueTheme mInstance = null;

	@Override
	public int[] getDrawableID(int key) {
		// Returns null for a key that was never put.
		return blueMap.get(key);
	}

	public void put(int key, int[] values) {
		blueMap.put(key, values);
	}

	public static SparseArray<int[]> getBlueMap() {
		return blueMap;
	}
	
	public static BlueTheme getInstance()
	{
		Logger.v("red getInstance() Access");
		if ( mInstance == null )
		{
			mInstance = new BlueTheme();
		}
		return mInstance;
	}

}
