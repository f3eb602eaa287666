/*
 * Contract for starting and stopping a periodic keep-alive, shared by the manager and its handler.
 */
package com.chinamobile.cmi.jego.app;

interface KeepAliveInterface {
	public void startKeepAlive();
	
	public void stopKeepAlive();
}
