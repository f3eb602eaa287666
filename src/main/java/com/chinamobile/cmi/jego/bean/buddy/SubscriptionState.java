/*
 * Declares no constants, so a SubscriptionState variable can only hold null.
 */
package com.chinamobile.cmi.jego.bean.buddy;

import java.io.Serializable;

public enum SubscriptionState implements Serializable {
	;
}
