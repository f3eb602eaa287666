/*
 * Holds one account's credentials, status and presence, and writes that account's SIP registration
 * and XCAP settings into the MtcCliDb store. load() writes the basic login fields, applies them,
 * subscribes to registration events, then starts DM with the credentials and pushes the video
 * codec setting. updateAccountsInfo() optionally replaces the credentials and rebuilds the full
 * server configuration, reading it either from DM parameters or from local settings depending on
 * the DM mode. Each configuration pass turns change-applying off first and ends with
 * setApplyChange(true) and applyAll(). The static context field is one value shared by every
 * instance.
 */
package com.chinamobile.cmi.jego.app.context;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.cmi.jego.RCSException;
import com.chinamobile.cmi.jego.app.ConfigurationManager;
import com.chinamobile.cmi.jego.app.client.ClientManager;
import com.chinamobile.cmi.jego.app.client.profile.ProfileInfo;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.app.dm.DMManager;
import com.chinamobile.cmi.jego.bean.buddy.PresenceInfo;
import com.chinamobile.cmi.jego.bean.buddy.Status;
import com.chinamobile.cmi.jego.util.LoggerUtil;
import com.chinamobile.cmi.jego.util.StringUtil;
import com.zenrimex.lemon.mtc.MtcCallDb;
import com.zenrimex.lemon.mtc.MtcCli;
import com.zenrimex.lemon.mtc.MtcCliCfg;
import com.zenrimex.lemon.mtc.MtcCliDb;

/**
 * 上下文管理Content上下文管理 初始化分为两步：load() start()
 * 
 */
public class ClientContext {
	/**
	 * Application context
	 */
	public static Context context;

	/**
	 * Account associated to the context
	 */
	private String account;

	/**
	 * Account Password
	 */
	private String password;

	/**
	 * 状态 Client status
	 */
	private Status status;

	/**
	 * Presence information
	 */
	private PresenceInfo presenceInfo = new PresenceInfo();

	/**
	 * Flag indicating if context is loaded
	 */
	private boolean loaded;

	/**
	 * 构造函数
	 * 
	 * @param accout
	 *            User to associated to the context
	 */
	ClientContext(String accout) {
		// With this constructor the password stays null until setPassword() or
		// updateAccountsInfo() sets it.
		this.account = accout;
	}

	/**
	 * 构造函数
	 * 
	 * @param accout
	 *            User to associated to the context
	 */
	ClientContext(String accout, String password) {
		this.account = accout;
		this.password = password;
	}

	// 更新账户信息
	public void updateAccountsInfo(String username, String password) {
		// The password is masked in the log; only the user name is written in clear.
		LoggerUtil.d("REG", "ClientContext", "updateAccountsInfo", "String username:" + username + ",String password:"
				+ "******");

		// Credentials are replaced only when both are non-empty; otherwise the stored ones are
		// kept, but the configuration below is still rebuilt from them.
		if (!StringUtil.isEmpty(username) && !StringUtil.isEmpty(password)) {
			this.account = username;
			this.password = password;
		}

		initUser();
	}

	private void initUser() {
		LoggerUtil.d("REG", "ClientContext", "initUser", "ClientContext initUser() Access");

		ProfileInfo profile;
		try {
			// A non-zero DM mode selects the DM-driven configuration; zero selects the locally
			// stored settings.
			profile = ClientManager.getInstance().getProfileManager().getProfile(this.account);
			// DM模式为0时使用本地设置
			if (ConfigurationManager.getInstance().getDmMode() != 0) {
				initServerConfigFromDM(profile);
			} else {
				initServerConfigFromSetting(profile);
			}
		} catch (RCSException e) {
			// A failing profile lookup is printed and the configuration is built as for a missing
			// profile.
			e.printStackTrace();
			if (ConfigurationManager.getInstance().getDmMode() != 0) {
				initServerConfigFromDM(null);
			} else {
				initServerConfigFromSetting(null);
			}
		}

	}

	private void initServerConfigFromDM(ProfileInfo profile) {
		LoggerUtil.d("REG", "ClientContext", "initServerConfigFromDM", "ClientContext initServerConfigFromDM() Access");
		// Change-applying is off for the writes that follow; the method turns it back on and calls
		// applyAll() at its end.
		MtcCliDb.setApplyChange(false);

		String authName = ConfigurationManager.getInstance().getDmAuthName();
		// 主认证身份（AuthName）
		String impu = ConfigurationManager.getInstance().getDmAuthNameIMPU1();
		if (!TextUtils.isEmpty(impu) && impu.length() >= 4) {
			MtcCliDb.setUserName(impu.replace("sip:", ""));
		} else {
			if (authName != null && authName.length() > 4) {
				MtcCliDb.setUserName(authName);
			} else {
				MtcCliDb.setUserName(this.account);
			}
		}
		// Server addresses are configured only when a profile was found; without one only the
		// nickname is set, to the account.
		if (profile != null) {

			// 设置用户昵称
			this.setNickName();

			// SIP注册地址，格式为地址:端口号
			String regIp = ConfigurationManager.getInstance().getImsPcscfAddress1();

			// dealIpAddr() returns null, [address], [address, port] or [address, port, path], and
			// each server block below branches on that length.
			String[] sipRegIps = this.dealIpAddr(regIp);

			// 主域（RegRealm）*
			String imsRealM = (String) ConfigurationManager.getInstance().getDMParamsMapping().get("./3GPP_IMS/RCS/Home_network_domain_name");
		
			// 协议服务器
			String xCapAgProxyUri = ConfigurationManager.getInstance().getXdmAggregationProxy1();

			// Xcap 服务器地址
			String xcapHostUri = ConfigurationManager.getInstance().getCommonGroupServer1();

		
			String[] xCapAgProxys = this.dealIpAddr(xCapAgProxyUri);

			String[] xcapHostUris = this.dealIpAddr(xcapHostUri);

			// Change-applying is switched back on here, so the remaining settings in this branch
			// are written with it on.
			MtcCliDb.setApplyChange(true);

			// 设置demo SIP协议服务器
			// sip认证身份 (AuthName)
			if (authName != null && authName.length() > 4) {
				MtcCliDb.setAuthName(authName);
			} else {
				MtcCliDb.setAuthName(this.account + "@" + imsRealM);
			}

			// 鉴权密码 (AuthPass)
			MtcCliDb.setAuthPass(this.password);

			// 注册开关 0:注销 ，1：注册
			MtcCliDb.setUserReg(true);
						
			// Sip协议服务器
			if (sipRegIps != null) {
				if (sipRegIps.length == 1) {
					// IP地址
					if (MtcCliDb.setSipRegIp(sipRegIps[0]) != 0) {
						// A non-zero return from setSipRegIp records an error flag on
						// ConfigurationManager; configuration continues.
						ConfigurationManager.setSipRegIpError(true);
					}
					// 端口号
					MtcCliDb.setSipRegPort(5060L);
				}

				if (sipRegIps.length == 2) {
					// IP地址
					if (MtcCliDb.setSipRegIp(sipRegIps[0]) != 0) {
						ConfigurationManager.setSipRegIpError(true);
					}
					// 端口号
					if (!StringUtil.isEmpty(sipRegIps[1])) {
						// A non-numeric port throws NumberFormatException, which is not caught
						// here.
						MtcCliDb.setSipRegPort(Long.parseLong(sipRegIps[1].trim()));
					} else {
						MtcCliDb.setSipRegPort(5060L);
					}
				}
			}

			// sip服务器域名
			MtcCliDb.setSipRegRealm(imsRealM);
			// 鉴视身份
			if (authName != null && authName.length() > 4) {
				// The XCAP auth name always carries a "sip:" prefix, added only when missing.
				if (authName.startsWith("sip:")) {
					MtcCliDb.setXcapAuthName(authName);
				} else {
					MtcCliDb.setXcapAuthName("sip:" + authName);
				}
			} else {
				MtcCliDb.setXcapAuthName("sip:" + this.account + "@" + imsRealM);
			}
			// 鉴权密码
			MtcCliDb.setXcapAuthPass(this.password);
			// 鉴权用户ID
			MtcCliDb.setXcapUserId("sip:" + this.account + "@" + imsRealM);
			// 代理服务器
			if (xCapAgProxys != null) {
				// 代理IP
				if (xCapAgProxys.length > 0) {
					MtcCliDb.setXcapAgProxyIp(xCapAgProxys[0]);
				}

				// 代理端口
				if (xCapAgProxys.length > 1 && !StringUtil.isEmpty(xCapAgProxys[1])) {
					MtcCliDb.setXcapAgProxyPort(Long.parseLong(xCapAgProxys[1]));
				}

				// 文档路径
				if (xCapAgProxys.length > 2) {
					MtcCliDb.setXcapRoot(xCapAgProxys[2]);
				}
			}

			// xcap服务器 设置demo sip的XCAP服务器地址和端口
			if (xcapHostUris != null) {
				// Only one- and two-part results set the XCAP host; a three-part result sets
				// nothing here.
				if (xcapHostUris.length == 1) {
					// IP地址
					if (xcapHostUris[0] != null && !"".equals(xcapHostUris[0])) {
						MtcCliDb.setXcapHost(xcapHostUris[0]);
					}
				} else if (xcapHostUris.length == 2) {
					// IP地址
					if (xcapHostUris[0] != null && !"".equals(xcapHostUris[0])) {
						MtcCliDb.setXcapHost(xcapHostUris[0]);
					}

					// 端口号
					if (xcapHostUris[1] != null && !"".equals(xcapHostUris[1])) {
						// The locally configured friend-server port must parse as a number before
						// the port from the DM address is used; a failure in either parse is
						// caught, printed and leaves the XCAP port unset.
						try {
							// 配置的端口无效时不设置XCAP端口
							Integer.parseInt(ConfigurationManager.getInstance().getSipFriendServerPort());

							MtcCliDb.setXcapHostPort(Integer.parseInt(xcapHostUris[1]));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		else {

			this.setNickNamePhoneNum();

		}

		// Runs for both branches: enables network detection, re-enables change-applying and
		// applies everything written above.
		MtcCliCfg.setSuptNetDetect(true);
		MtcCliDb.setApplyChange(true);
		MtcCliDb.applyAll();

	}

	/**
	 * Unlike the DM path, this path sets the nickname from the profile but configures every server
	 * address whether or not a profile exists.
	 */
	private void initServerConfigFromSetting(ProfileInfo profile) {
		LoggerUtil.d("REG", "ClientContext", "initServerConfigFromSetting",
				"ClientContext initServerConfigFromSetting() Access");

		MtcCliDb.setApplyChange(false);

		String authName = ConfigurationManager.getInstance().getDmAuthName();

		// 主认证身份（AuthName）
		String impu = ConfigurationManager.getInstance().getDmAuthNameIMPU1();
		if (!TextUtils.isEmpty(impu) && impu.length() >= 4) {
			MtcCliDb.setUserName(impu.replace("sip:", ""));
		} else {
			if (authName != null && authName.length() > 4) {
				MtcCliDb.setUserName(authName);
			} else {
				MtcCliDb.setUserName(this.account);
			}
		}
		if (profile != null) {

			// 设置用户昵称
			this.setNickName();

			LoggerUtil.d("REG", "ClientContext", "initServerConfigFromSetting",
					"ConfigurationManager.getInstance().getRCS_ENickName(ContactManager.getInstance().getMyAccount()) = "
							+ ConfigurationManager.getInstance().getRCS_ENickName(
									ContactManager.getInstance().getMyAccount()));

		}

		else {

			this.setNickNamePhoneNum();

		}

		// sip协议服务器IP
		String regIp = ConfigurationManager.getInstance().getSipServerAddress();

		LoggerUtil.d("REG", "ClientContext", "initServerConfigFromSetting", "getSipServerAddress---" + regIp);

		// 主域（RegRealm）*
		String imsRealM = ConfigurationManager.getInstance().getServerDomainName();

		LoggerUtil.d("REG", "ClientContext", "initServerConfigFromSetting", "getServerDomainName---" + imsRealM);

		// sip服务器端口
		long serverPort = Integer.parseInt(ConfigurationManager.getInstance().getSipServerPort());

		LoggerUtil.d("REG", "ClientContext", "initServerConfigFromSetting", "getSipServerPort---" + serverPort);

		LoggerUtil.d("REG", "ClientContext", "initServerConfigFromSetting", "Login user name:" + this.account + "@"
				+ imsRealM);
		LoggerUtil.d("REG", "ClientContext", "initServerConfigFromSetting", "Login password:" + "******");

		// 设置demo SIP协议服务器
		// sip认证身份 (AuthName)
		if (authName != null && authName.length() > 4) {
			MtcCliDb.setAuthName(authName);
		} else {
			MtcCliDb.setAuthName(this.account + "@" + imsRealM);
		}

		// 鉴权密码 (AuthPass)
		MtcCliDb.setAuthPass(this.password);

		// 注册开关 0:注销 ，1：注册
		MtcCliDb.setUserReg(true);
		// 设置Sip协议服务器地址和端口
		if (MtcCliDb.setSipRegIp(regIp) != 0) {
			ConfigurationManager.setSipRegIpError(true);
		}
		MtcCliDb.setSipRegPort(serverPort);

		// sip服务器域名
		MtcCliDb.setSipRegRealm(imsRealM);

		// 鉴视身份(xcapAuthName)
		if (authName != null && authName.length() > 4) {
			if (authName.startsWith("sip:")) {
				MtcCliDb.setXcapAuthName(authName);
			} else {
				MtcCliDb.setXcapAuthName("sip:" + authName);
			}
		} else {
			MtcCliDb.setXcapAuthName("sip:" + this.account + "@" + imsRealM);
		}
		// 鉴权密码
		MtcCliDb.setXcapAuthPass(this.password);

		// 设置代理服务器ip和端口
		String proxyIp = ConfigurationManager.getInstance().getSipProxyServerAddress();

		// Parsed as int, then widened to long for setXcapAgProxyPort.
		long proxyPort = Integer.parseInt(ConfigurationManager.getInstance().getSipProxyServerPort());

		LoggerUtil.d("REG", "ClientContext", "initServerConfigFromSetting", "getSipProxyServerPort---" + proxyPort);

		// 设置demo sip XCAP服务器地址和端口
		MtcCliDb.setXcapAgProxyIp(proxyIp);
		MtcCliDb.setXcapAgProxyPort(proxyPort);

		String xcapHost = ConfigurationManager.getInstance().getSipFriendServerAddress();

		LoggerUtil.d("REG", "ClientContext", "initServerConfigFromSetting", "getSipFriendServerAddress---" + xcapHost);

		// 设置demo sip的XCAP服务器地址和端口
		MtcCliDb.setXcapHost(xcapHost);

		int xcapPort = Integer.parseInt(ConfigurationManager.getInstance().getSipFriendServerPort());

		LoggerUtil.d("REG", "ClientContext", "initServerConfigFromSetting", "getSipFriendServerPort---" + xcapPort);

		MtcCliDb.setXcapHostPort(xcapPort);

		// The XCAP root is fixed to "/services" on this path, whereas the DM path takes it from
		// the proxy address.
		MtcCliDb.setXcapRoot("/services");

		MtcCliDb.setXcapUserId("sip:" + this.account + "@" + imsRealM);

		MtcCliCfg.setSuptNetDetect(true);
		MtcCliDb.setApplyChange(true);
		MtcCliDb.applyAll();

	}

	/**
	 * 处理IP:port/path 或IP:port类
	 * 
	 * @param ipAddr
	 * @return String[]
	 */
	private String[] dealIpAddr(String ipAddr) {
		String[] ret = null;

		String[] strs = null;

		if (ipAddr == null) {
			ret = null;
			return ret;
		}

		strs = ipAddr.split(":");

		if (strs != null) {
			// IP:port类型
			if (strs.length == 2) {
				String temp = strs[1];

				if (temp != null && temp.contains("/")) {
					String[] temps = strs[1].split("/");

					if (temps != null && temps.length > 0) {

						ret = new String[3];

						ret[0] = strs[0];

						ret[1] = temps[0];

						ret[2] = "/" + (temps.length > 1 ? temps[1] : "");

					}

				} else {
					ret = new String[2];
					ret[0] = strs[0];
					ret[1] = strs[1];
				}

			}
			// IP类型
			else {
				ret = new String[1];
				ret[0] = strs[0];
			}
		}

		return ret;
	}

	/**
	 * 获取密码 Gets account password
	 * 
	 * @return Password
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * 设置密码 Sets account password
	 * 
	 * @param password
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 获取账号 Gets account
	 * 
	 * @return Account
	 */
	public String getAccount() {
		return account;
	}

	/**
	 * 获取presence信息 Gets presence info
	 * 
	 * @return Presence info
	 */
	public PresenceInfo getPresenceInfo() {
		return presenceInfo;
	}

	/**
	 * 为上下文设置presence information Sets the presence info for the context
	 * 
	 * @param presenceInfo
	 *            PresenceInfo instance
	 */
	public void setPresenceInfo(PresenceInfo presenceInfo) {
		this.presenceInfo = presenceInfo;
	}

	/**
	 * 设置登录账号、密码和域名
	 */
	private void setParameters() {

		// Writes the raw account as user name and takes the realm from local settings, without the
		// IMPU or DM auth-name rules used in the later configuration passes.
		String realm = ConfigurationManager.getInstance().getServerDomainName();

		MtcCliDb.setApplyChange(false);

		// 设置登录账号
		MtcCliDb.setUserName(this.account);

		// 设置登录密码
		MtcCliDb.setAuthPass(this.password);

		// 设置服务器域名
		MtcCliDb.setSipRegRealm(realm);

		// 设置SIP注册状态
		MtcCliDb.setUserReg(true);


		ConfigurationManager.getInstance().setMsgDeliverType();

		MtcCliDb.setApplyChange(true);

		MtcCliDb.applyAll();

		// 订阅注册事件
		MtcCliDb.setSubsRegEvnt(true);

	}

	/**
	 * loaded becomes true only after setParameters() and start() both return without throwing. The
	 * full server configuration is not written here; it is written by updateAccountsInfo().
	 */
	void load() {
		LoggerUtil.d("REG", "ClientContext", "load", "ClientContext load() Access");

		LoggerUtil.d("REG", "ClientContext", "load", "MtcCli.open");
		LoggerUtil.d("REG", "ClientContext", "load", "ClientContext...>load()");
		this.setParameters();
		this.start();
		this.loaded = true;
	}

	/**
	 * 
	 * @Description:输入IPv4地址,将其转换为16进制编码 xxx.xxx.xxx.xxx->0x0a0a0a0a
	 * @return String
	 */
	private String getLocalIp() {
		LoggerUtil.d("REG", "ClientContext", "getLocalIp", "ClientContext getLocalIp() Access");

		String str = this.account.substring(0, this.account.indexOf(":"));
		String temp = null;
		String retLocalIp = null;
		if (str != null) {
			String[] strs = str.split("\\.");
			retLocalIp = "0x";
			int len = strs.length;
			for (int i = len - 1; i != -1; i--) {

				temp = Integer.toHexString(Integer.parseInt(strs[i]));
				if (temp.length() < 2) {
					temp = "0" + temp;
				}
				retLocalIp += temp;

			}
		}
		return retLocalIp;

	}

	private void start() {
		LoggerUtil.d("REG", "ClientContext", "start", "ClientContext start() Access");
		LoggerUtil.d("REG", "ClientContext", "start", "...>start()");

		// The account, password and a fixed version string are passed to DM.
		DMManager.getInstance().startDM(account, password, "V0.1.6.3-02230011");

		// 设置视频编解码参数
		this.setVideoCodecParamtoSDK();
		

	}
		
	/**
	 * 关闭SDK Closes SDK
	 */
	public void destroy() {
		// Closes the MtcCli layer; load() is the step in this class that configured it.
		MtcCli.close();
	}

	/**
	 * Reports whether load() has finished.
	 */
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 * @throws RCSException
	 */
	public ProfileInfo getProfile() throws RCSException {
		// Queries the profile manager on each call; nothing is cached here.
		return ClientManager.getInstance().getProfileManager().getProfile(account);
	}

	/**
	 * 获取状态 Gets status
	 * 
	 * @return Status
	 */
	public Status getStatus() {
		return status;
	}

	/**
	 * 设置状态 Sets status
	 * 
	 * @param status
	 *            Status
	 */
	public void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * 判断是EN还是CN
	 */
	private void setNickName() {
		LoggerUtil.d("REG", "ClientContext", "setNickName", "ClientContext setNickName() Access");

		// Framework types 1 and 2 use the nickname stored for ContactManager's current account; a
		// blank or missing one, or any other type, falls back to the account.
		int frameworkType = ConfigurationManager.getInstance().getRcsFrameworkType();

		// 1EN2CN
		if (frameworkType == 1 || frameworkType == 2) {
			String fields = ConfigurationManager.getInstance().getRCS_ENickName(
					ContactManager.getInstance().getMyAccount());
			
			if (fields == null || "".equals(fields.trim())) {
				this.setNickNamePhoneNum();
			} else {
				MtcCliDb.setNickName(fields);
				MtcCli.setNickNameP(fields);
			}
		}

		else {

			this.setNickNamePhoneNum();

		}

	}

	/**
	 * 设置用户昵称
	 */
	private void setNickNamePhoneNum() {
		// The nickname is written both to the settings store and directly through MtcCli.
		MtcCliDb.setNickName(account);
		MtcCli.setNickNameP(account);
		
	}
	
	
	private void setVideoCodecParamtoSDK(){
	
		// The codec value comes from configuration and is read back from MtcCallDb for the log
		// line.
		int codecParam = ConfigurationManager.getInstance().getVideoCodecParam();
		MtcCallDb.setVideoCodecSet(codecParam);
		MtcCallDb.setVideoCodecSet(codecParam);
		LoggerUtil.d("REG", "ClientContext", "setVideoCodecParamtoSDK", "setVideoCodecParamtoSDK get value form SDK codecParam:"+ MtcCallDb.getVideoCodecSet());
		
	}

}
