/*
 * Single-method function interface that turns one IN value into an OUT result.
 */
package com.chinamobile.cmi.jego.util.closure;

public interface Processor<IN, OUT> {
	OUT process(IN unit);
}
