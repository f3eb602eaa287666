/*
 * Serializable record of one message-history entry, holding its group id, own id, content type,
 * sender contact details, text content and time. It only stores values; the setters check nothing,
 * so any of them can be left null or zero.
 */
package com.chinamobile.cmi.jego.bean.msghistory;

import com.chinamobile.cmi.jego.bean.contact.ContactInfo;

import java.io.Serializable;
import java.util.Date;

public class MsgHistoryInfo implements Serializable {
	/**
	 * Fixed at 1, so serialized forms stay readable only while field changes remain compatible.
	 */
	private static final long serialVersionUID = 1L;
	// 群组ID
	private long groupId;
	// ID
	private long id;
	// 消息类型
	private MsgType msgtype;
	// 联系人的相关信息
	private ContactInfo contactinfo = new ContactInfo();
	// 消息内容
	private String msgInfo;
	// 消息处理的时间
	private Date msgDate;

	public long getGroupId() {
		return groupId;
	}

	public void setGroupId(long groupid) {
		this.groupId = groupid;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setMsgType(MsgType type) {
		this.msgtype = type;
	}

	public MsgType getMsgType() {
		return msgtype;
	}

	public void setContactInfo(ContactInfo contactinfo) {
		this.contactinfo = contactinfo;
	}

	public ContactInfo getContactInfo() {
		return contactinfo;
	}

	public void setMsginfo(String msginfo) {
		this.msgInfo = msginfo;
	}

	public String getMsginfo() {
		return msgInfo;
	}

	public void setMsgDate(Date msgdate) {
		this.msgDate = msgdate;
	}

	public Date getMsgDate() {
		return msgDate;
	}

}
