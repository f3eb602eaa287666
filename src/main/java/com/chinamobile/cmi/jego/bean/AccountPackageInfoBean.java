/*
 * Groups an account package's name and footer text with two lists of string maps, one for item
 * rows and one for footer links, so they can be serialized as a single object.
 */
package com.chinamobile.cmi.jego.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class AccountPackageInfoBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String accountPackageName;
	private String accountPackageFooter;
	/**
	 * Each map is one row keyed by names the caller chooses; the list is null until set, and the
	 * setter keeps the given list itself, so later changes made by the caller show through.
	 */
	private ArrayList<HashMap<String,String>> itemList;
	private ArrayList<HashMap<String,String>> footHrefList;
	
	
	public String getAccountPackageName() {
		return accountPackageName;
	}
	public void setAccountPackageName(String accountPackageName) {
		this.accountPackageName = accountPackageName;
	}
	public String getAccountPackageFooter() {
		return accountPackageFooter;
	}
	public void setAccountPackageFooter(String accountPackageFooter) {
		this.accountPackageFooter = accountPackageFooter;
	}
	public ArrayList<HashMap<String, String>> getItemList() {
		return itemList;
	}
	public void setItemList(ArrayList<HashMap<String, String>> itemList) {
		this.itemList = itemList;
	}
	public ArrayList<HashMap<String, String>> getFootHrefList() {
		return footHrefList;
	}
	public void setFootHrefList(ArrayList<HashMap<String, String>> footHrefList) {
		this.footHrefList = footHrefList;
	}
	
	
	

}
