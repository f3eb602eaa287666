/*
 * Callbacks for the login result with its SIP status code, network loss, registration failure and
 * logout reason.
 */
package com.chinamobile.cmi.jego.app.client;

import com.chinamobile.cmi.jego.app.context.ClientContext;

public interface ClientEventListener {

	void onLoginFinish(ClientContext info, boolean rslt, long sipStatusCode);

	void onNetUnvailable();

	void onRegFailed();

	void onLogout(int reasonCode);

}
