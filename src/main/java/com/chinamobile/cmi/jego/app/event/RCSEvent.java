/*
 * Pairs an event code with its parameter array. The constructor stores the array reference as
 * given, and getParameters returns that same reference without copying it.
 */
package com.chinamobile.cmi.jego.app.event;

public class RCSEvent {

	// Event code for system events
	public static final int EVENT_CODE_SYSTEM_CALL_COMING = 0;
	public static final int EVENT_CODE_SYSTEM_MESSAGE_RECEIVED = 1;

	private final int eventCode;
	private final Object[] parameters;

	public RCSEvent(int eventCode, Object[] parameters) {
		super();
		this.eventCode = eventCode;
		this.parameters = parameters;
	}

	public int getEventCode() {
		return eventCode;
	}

	public Object[] getParameters() {
		return parameters;
	}

}
