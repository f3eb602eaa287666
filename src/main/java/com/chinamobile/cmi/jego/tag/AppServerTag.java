/*
 * String keys and values for the app-upgrade response. They cover the top element name, the
 * package's path, date, version name, version code, size and name, the upgrade-level key, and the
 * three level values mandatory, optional and none.
 */
package com.chinamobile.cmi.jego.tag;

/**
 * App 升级返回值标签
 */
public class AppServerTag {
	//package name
	public final static String PACKAGE_NAME = "com.chinamobile.cmi.jego";
	public final static String TOP_TAG = "app";
	public final static String APP_PATH = "appPath";
	public final static String APP_DATE = "appDate";
	public final static String APP_VERSION_NAME = "appVersionName";
	public final static String APP_VSERSION_CODE = "appVsersionCode";
	public final static String APP_SIZE = "appSize"; // 安装包文件大小
	public final static String UPDATE_LEVEL = "appUpdateLevel"; // 升级级别
	public final static String APP_NAME = "appName";
	/**
	 * The three upgrade-level values that pair with UPDATE_LEVEL.
	 */
	public final static String MANDATORY = "mandatory";
	public final static String OPTIONL = "optional";
	public final static String NONE = "none";
	
}
