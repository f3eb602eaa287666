/*
 * Presents the signed-in user's presence: icon path, display name, note, home page, current status
 * and previous status are read from and written straight to a private SharedPreferences file, with
 * each key prefixed by the current account so accounts do not share values. Capability flags and
 * the subscription state, by contrast, live only in this instance's fields. Each getter reopens
 * the preferences through the application instance and each setter commits synchronously, so a
 * value written through one instance is visible to every other instance for the same account.
 */
package com.chinamobile.cmi.jego.bean.buddy;

import android.content.Context;
import android.content.SharedPreferences;

import com.chinamobile.cmi.jego.RCSApplication;
import com.chinamobile.cmi.jego.app.contact.ContactManager;
import com.chinamobile.cmi.jego.util.LoggerUtil;

import java.io.Serializable;

public class PresenceInfo implements Serializable {

	/**
	 * 序列化ID
	 */
	private static final long serialVersionUID = 6473857231244374352L;

	/**
	 * 序列号
	 */
	public static final String serialNo = "1234567890A";
	/**
	 * Name of the SharedPreferences file that every instance reads and writes.
	 */
	private static final String PRESENCE_INFO = "presence_info";
	private static final String ICON_PATH = "icon_path";
	private static final String NOTE = "note";
	private static final String HOME_PAGE = "home_page";
	private static final String DISPLAY_NAME = "display_name";
	private static final String STATE = "state";
	private static final String PRE_STATE = "pre_state";

	/**
	 * 头像路径
	 */
	private String iconPath = "";

	/**
	 * 用户状态描述
	 */
	private String note = "";

	/**
	 * 用户主页
	 */
	private String homePage = "";

	private String displayName = "";

	private long canIM;

	/**
	 * 支持文件传输
	 */
	private long canFileTransfer;

	/**
	 * 支持视频分享
	 */
	private long canVideoShare;

	/**
	 * 支持图片分享
	 */
	private long canImageShare;

	/**
	 * 用户状态
	 */
	private Status status = Status.Online;

	/**
	 * 订阅关系
	 */
	private SubscriptionState subscriptionState;

	public PresenceInfo() {

	}

	/**
	 * Returns an empty string when nothing has been stored under the account's key.
	 */
	public String getIconPath() {
		return getPresenceInfo().getString(getUserKeyName(ICON_PATH), "");
	}

	public void setIconPath(String iconPath) {
		getPresenceInfo().edit().putString(getUserKeyName(ICON_PATH), iconPath).commit();
	}

	public String getDisplayName() {
		return getPresenceInfo().getString(getUserKeyName(DISPLAY_NAME), "");
	}

	public void setDisplayName(String displayName) {
		getPresenceInfo().edit().putString(getUserKeyName(DISPLAY_NAME), displayName).commit();
	}

	public String getNote() {
		return getPresenceInfo().getString(getUserKeyName(NOTE), "");
	}

	public void setNote(String note) {
		getPresenceInfo().edit().putString(getUserKeyName(NOTE), note).commit();
	}

	public String getHomePage() {
		return getPresenceInfo().getString(getUserKeyName(HOME_PAGE), "");
	}

	public void setHomePage(String homePage) {
		getPresenceInfo().edit().putString(getUserKeyName(HOME_PAGE), homePage).commit();
	}

	public long isCanIM() {
		return canIM;
	}

	/**
	 * Capabilities are held as a long, 1 for true and 0 for false, and are not persisted.
	 */
	public void setCanIM(boolean canIM) {
		this.canIM = 0;
		if (canIM) {
			this.canIM = 1;
		}

	}

	public long isCanFileTransfer() {
		return canFileTransfer;
	}

	public void setCanFileTransfer(boolean canFileTransfer) {
		this.canFileTransfer = 0;
		if (canFileTransfer) {
			this.canFileTransfer = 1;
		}
	}

	public long isCanVideoShare() {
		return canVideoShare;
	}

	public void setCanVideoShare(boolean canVideoShare) {
		this.canVideoShare = 0;
		if (canVideoShare) {
			this.canVideoShare = 1;
		}
	}

	public long isCanImageShare() {
		return canImageShare;
	}

	public void setCanImageShare(boolean canImageShare) {
		this.canImageShare = 0;
		if (canImageShare) {
			this.canImageShare = 1;
		}
	}

	/**
	 * Stores the enum's ordinal; getStatus maps it back through Status.valueOf(int), so the enum's
	 * declaration order must stay in step with that switch.
	 */
	public void setStatus(Status status) {
		LoggerUtil.d("PRES", "PresenceInfo", "setStatus", "status" + ":" + status);
		getPresenceInfo().edit().putInt(getUserKeyName(STATE), status.ordinal()).commit();

	}

	/**
	 * With no stored value the default 0 gives Online, and any unrecognized stored code also comes
	 * back as Online.
	 */
	public Status getStatus() {
		Status status = Status.valueOf(getPresenceInfo().getInt(getUserKeyName(STATE), 0));
		LoggerUtil.d("PRES", "PresenceInfo", "getStatus", "status" + ":" + status);
		return status;
	}

	/**
	 * Uses its own key, so it never overwrites the value setStatus stores.
	 */
	public void setPreStatus(Status status) {
		LoggerUtil.d("PRES", "PresenceInfo", "setPreStatus", "status" + ":" + status);
		getPresenceInfo().edit().putInt(getUserKeyName(PRE_STATE), status.ordinal()).commit();

	}

	public Status getPreStatus() {
		Status status = Status.valueOf(getPresenceInfo().getInt(getUserKeyName(PRE_STATE), 0));
		LoggerUtil.d("PRES", "PresenceInfo", "getStatus", "status" + ":" + status);
		return status;
	}

	public void setSubscriptionState(SubscriptionState subscriptionState) {
		this.subscriptionState = subscriptionState;
	}

	public SubscriptionState getSubscriptionState() {
		return subscriptionState;
	}

	/**
	 * Equality rests only on display names as read from preferences; the other fields are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		boolean isEqual = false;
		if (this == o) {
			isEqual = true;
		} else if (o != null && o instanceof PresenceInfo) {
			PresenceInfo info = (PresenceInfo) o;
			isEqual = info.getDisplayName().equals(getDisplayName());
		}

		return isEqual;
	}

	/**
	 * Hashes the same stored display name that equals uses, plus a fixed offset, so equal objects
	 * hash alike.
	 */
	@Override
	public int hashCode() {
		return getDisplayName().hashCode() + 0x20f;
	}

	@Override
	public String toString() {
		return "PresenceInfo [iconPath=" + iconPath + ", note=" + note + ", homePage=" + homePage + ", displayName=" + displayName + ", status=" + status
				+ "]";
	}

	private SharedPreferences getPresenceInfo() {
		return RCSApplication.getInstance().getSharedPreferences(PRESENCE_INFO, Context.MODE_PRIVATE);
	}

	/**
	 * Concatenates the account with the key name; for example, account "acct" and NOTE give
	 * "acctnote", so a different account reads an entirely separate set of values.
	 */
	private String getUserKeyName(String configName) {
		return ContactManager.getInstance().getMyAccount() + configName;
	}

}
