/*
 * Deprecated presentation-form codes kept as strings, plus the "present" key name.
 */
package com.chinamobile.cmi.jego.tag;

/**
 * 呈现方式
 */
@Deprecated
public class PresentFormTag {
	public final static String VoWifi_VALUE = "2";
	public final static String VoCS_PGM_VALUE = "01";
	public final static String VoPS_IM_VALUE = "12";
	public final static String VoPS_PGM_VALUE = "11";
	public final static String VoPS_IM_Encrypt_VALUE = "121";
	public final static String PRESENT = "present";
}
