/*
 * onEvent is called only for event codes that accept approved.
 */
package com.chinamobile.cmi.jego.app.event;

public interface RCSEventListener {

	boolean accept(int eventCode);

	void onEvent(RCSEvent e);

}
