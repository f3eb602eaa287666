/*
 * Bundles connection settings as strings: server IP, port, URI and URL, user name, password, an
 * IMEI string and a database name. Most setters return this, so a caller can chain them in one
 * expression; unlike the other beans here, the class is not Serializable.
 */
package com.chinamobile.cmi.jego.bean;

public class NABCfgParams {

	private String imeiString;
	
	private String password;
	
	private String serverIP;
	
	private String serverPort;
	
	private String serverUri;
	
	private String serverUrl;
	
	private String userName;
	
	private String dbName;

	public String getServerUrl() {
		return serverUrl;
	}

	public NABCfgParams setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
		return this;
	}

	public String getServerPort() {
		return serverPort;
	}

	public NABCfgParams setServerPort(String serverPort) {
		this.serverPort = serverPort;
		return this;
	}

	public String getServerUri() {
		return serverUri;
	}

	public NABCfgParams setServerUri(String serverUri) {
		this.serverUri = serverUri;
		return this;
	}

	public String getUserName() {
		return userName;
	}

	public NABCfgParams setUserName(String userName) {
		this.userName = userName;
		return this;
	}

	public String getPassword() {
		return password;
	}

	public NABCfgParams setPassword(String password) {
		this.password = password;
		return this;
	}

	public String getImeiString() {
		return imeiString;
	}

	public NABCfgParams setImeiString(String imeiString) {
		this.imeiString = imeiString;
		return this;
	}
	
	public String getServerIP() {
		return serverIP;
	}

	public NABCfgParams setServerIP(String serverIP) {
		this.serverIP = serverIP;
		return this;
	}

	public String getDbName() {
		return dbName;
	}

	/**
	 * Unlike the other setters this returns void, so it must be called as its own statement rather
	 * than inside a chain.
	 */
	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	/**
	 * Lists every field except dbName, so the database name never appears in this string.
	 */
	@Override
	public String toString() {
		return "NABCfgParams [imeiString=" + imeiString + ", password="
				+ password + ", serverIP=" + serverIP + ", serverPort="
				+ serverPort + ", serverUri=" + serverUri + ", serverUrl="
				+ serverUrl + ", userName=" + userName + "]";
	}
	
	
}
