/*
 * Contract for call objects that must be given a Context to initialise before use.
 */
package com.chinamobile.cmi.jego.app.calls;

import android.content.Context;

public interface BaseCall {
	
	void init(Context context);

}
