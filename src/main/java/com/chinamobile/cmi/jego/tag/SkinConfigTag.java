/*
 * String constants for skin config.xml tag names: theme, title, data, download directory, icon,
 * and per-item package name, size and file.
 */
package com.chinamobile.cmi.jego.tag;

/**
 * 皮肤config.xml xml标签值
 */
public class SkinConfigTag {
	public final static String THEME = "theme";
	public final static String TITLE = "title";
	public final static String DATA = "data";
	public final static String DOWN_DIR = "downdir";
	public final static String ICON = "icon";
	public final static String ITEM = "item";
	public final static String PACKAGE_NAME = "packagename";
	public final static String SIZE = "size";
	public final static String FILE = "file";
}
