package com.chinamobile.cmi.jego.app.dm;

/**
 * 终端管理事件监听器。
 *
 */
public interface DMEventListener {

	/**
	 * 配置参数改变事件。
	 * 
	 * @param appName
	 *            配置所属应用名称
	 * @param parmName
	 *            参数名称
	 */
	void onDMParmChanged(String appName, String parmName);

	/**
	 * 日志上报。
	 * 
	 * @param logDir
	 *            日志目录名称
	 */
	void onDMPostDmLog(String logDir);

	/**
	 * 软件升级。
	 * 
	 * @param appId
	 *            应用标识
	 * @param version
	 *            版本号
	 * @param checksum
	 *            升级包校验值
	 * @param checksumType
	 *            升级包校验类型。如MD5
	 * @param url
	 *            下载地址
	 * @param upgTyp
	 *            升级类型。<l> 1 立即 <l>2 按时间 <l> 3 按 wifi <l> 4 开机自动升级
	 */
	void onDMUpgrade(String appId, String version, String checksum,
			String checksumType, String url, int upgTyp);

	/**
	 * 配置请求启动。
	 * 
	 * @param nType
	 *            <l> 1 WiFi连接时
	 */
	void onDMStart(int nType);

}
