/*
 * Callback interface that performs an action on one value and returns nothing.
 */
package com.chinamobile.cmi.jego.util.closure;

public interface Closure<T> {
	void doWith(T unit);
}
