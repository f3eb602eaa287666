/*
 * Describes an available upgrade: the new version string, two download URLs each paired with an
 * MD5 string, and an integer force-upgrade flag. It can be built all at once through the
 * six-argument constructor, or field by field through setters after the empty constructor, and
 * toString prints all six values.
 */
package com.chinamobile.cmi.jego.bean;

import java.io.Serializable;

public class UpgradeInfo implements Serializable{
	private static final long serialVersionUID = 1L;
	private String newVersion;// 更新版本号
	private String urlStr;// 第一URL
	private String urlMd5;// 第一URL对应的MD5
	private String url2Str;// 第二URL
	private String url2Md5;// 第二URL对应的MD5
	private int forceUpgradeFlag;//是否强制升级
	
	/**
	 * Arguments go in field order: version, first URL and its MD5, second URL and its MD5, then
	 * the flag.
	 */
	public UpgradeInfo(String newVersion, String urlStr, String urlMd5, String url2Str, String url2Md5, int forceUpgradeFlag) {
		super();
		this.newVersion = newVersion;
		this.urlStr = urlStr;
		this.urlMd5 = urlMd5;
		this.url2Str = url2Str;
		this.url2Md5 = url2Md5;
		this.forceUpgradeFlag = forceUpgradeFlag;
	}
	
	/**
	 * Leaves every string null and the flag 0 until setters fill them.
	 */
	public UpgradeInfo() {
		
	}

	public String getNewVersion() {
		return newVersion;
	}

	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}

	public String getUrlStr() {
		return urlStr;
	}

	public void setUrlStr(String urlStr) {
		this.urlStr = urlStr;
	}

	public String getUrlMd5() {
		return urlMd5;
	}

	public void setUrlMd5(String urlMd5) {
		this.urlMd5 = urlMd5;
	}

	public String getUrl2Str() {
		return url2Str;
	}

	public void setUrl2Str(String url2Str) {
		this.url2Str = url2Str;
	}

	public String getUrl2Md5() {
		return url2Md5;
	}

	public void setUrl2Md5(String url2Md5) {
		this.url2Md5 = url2Md5;
	}
	
	
	public int getForceUpgradeFlag() {
		return forceUpgradeFlag;
	}

	public void setForceUpgradeFlag(int forceUpgradeFlag) {
		this.forceUpgradeFlag = forceUpgradeFlag;
	}

	@Override
	public String toString() {
		return "UpgradeInfo [newVersion=" + newVersion + ", urlStr=" + urlStr + ", urlMd5=" + urlMd5 + ", url2Str=" + url2Str + ", url2Md5=" + url2Md5 + ", forceUpgradeFlag=" + forceUpgradeFlag + "]";
	}
	
}
