/*
 * A plain menu entry holding a text value, an id and an enabled flag that starts true.
 */
package com.chinamobile.cmi.jego.ui.widget;

public class MenuItem {
	public String value;
	public int id;
	public boolean enable = true;
}
