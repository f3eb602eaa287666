/*
 * Carries one account package entry as plain strings: its status, code, name, description, the
 * type and value of the bound number, effective and expiry times, and a validity period with its
 * unit. Every field starts null and is read and written only through its paired getter and setter,
 * which store the value as given with no parsing or checks, so the instance can be serialized and
 * passed between components unchanged.
 */
package com.chinamobile.cmi.jego.bean;

import java.io.Serializable;

public class AccountPackageInfo implements Serializable{

	/**
	 * Fixed at 1L; changing it makes previously serialized instances fail to deserialize with an
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;
	private String packageStatus;	//Account Package 条目状态
	private String packageCode;	//Account Package Code
	private String packageName;    //Account Package name
	private String packageDesc;// 描述
	private String packageBindingdnType;// 绑定号码的类型
	private String packageBindingMSISDN;// 绑定号码值
	/**
	 * Dates are kept as raw strings, so any format check or comparison has to be done by the
	 * caller.
	 */
	private String packageEffectiveDate;// 生效时间
	private String packageExpiryDate;// 过期时间
	/**
	 * Read together with packageValidityUnit; neither value is converted to a number here.
	 */
	private String packageValidityPeriod;// 有效期
	private String packageValidityUnit;// 有效期单位
	
	public String getPackageStatus() {
		return packageStatus;
	}
	public void setPackageStatus(String packageStatus) {
		this.packageStatus = packageStatus;
	}
	public String getPackageCode() {
		return packageCode;
	}
	public void setPackageCode(String packageCode) {
		this.packageCode = packageCode;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getPackageDesc() {
		return packageDesc;
	}
	public void setPackageDesc(String packageDesc) {
		this.packageDesc = packageDesc;
	}
	public String getPackageBindingMSISDN() {
		return packageBindingMSISDN;
	}
	public void setPackageBindingMSISDN(String packageBindingMSISDN) {
		this.packageBindingMSISDN = packageBindingMSISDN;
	}
	public String getPackageEffectiveDate() {
		return packageEffectiveDate;
	}
	public void setPackageEffectiveDate(String packageEffectiveDate) {
		this.packageEffectiveDate = packageEffectiveDate;
	}
	public String getPackageExpiryDate() {
		return packageExpiryDate;
	}
	public void setPackageExpiryDate(String packageExpiryDate) {
		this.packageExpiryDate = packageExpiryDate;
	}
	public String getPackageValidityPeriod() {
		return packageValidityPeriod;
	}
	public void setPackageValidityPeriod(String packageValidityPeriod) {
		this.packageValidityPeriod = packageValidityPeriod;
	}
	public String getPackageValidityUnit() {
		return packageValidityUnit;
	}
	public void setPackageValidityUnit(String packageValidityUnit) {
		this.packageValidityUnit = packageValidityUnit;
	}
	public String getPackageBindingdnType() {
		return packageBindingdnType;
	}
	public void setPackageBindingdnType(String packageBindingdnType) {
		this.packageBindingdnType = packageBindingdnType;
	}
	

}
