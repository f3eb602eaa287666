/*
 * Represents one stored chat message with its ids, content, time, sender, read and receipt
 * progress, and an optional share payload. Instances come from the no-argument or date-and-content
 * constructors, or from a Cursor row through either of two constructors. Both cursor constructors
 * read the same columns by name, and the second also builds ShareInfo for share, image-share and
 * push-to-talk messages. toContentValues writes those columns back and stores the type as its
 * ordinal. The setters and update methods keep the integer state in step with the hasRead and
 * hasReceived flags. getSender loads the sender lazily from MessageLogManager by senderId.
 */
package com.chinamobile.cmi.jego.bean.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.chinamobile.cmi.jego.app.message.MessageLogManager;

import java.io.Serializable;
import java.util.Date;

public class MessageInfo implements Serializable {
    // consts
    
    public static final int TYPE_IM = 0;
    
    /**
     * These integer kind codes are separate from the stored TYPE column, which holds MessageType
     * ordinals.
     */
    public static final int TYPE_DELIVERYIM = 1;
    
    public static final int TYPE_SMS = 2;
    
    public static final int TYPE_SYSTEM = 3;
    
    public static final int TYPE_SHARE = 4;
    
    /**
     * 图片分享
     */
    public static final int TYPE_IMAGESHARE = 5;
    
    public static final int TYPE_PUSH_TO_TALK = 6;
    
    /** 地理位置分享消息类型 */
    public static final int TYPE_GEOGRAPHY = 7;
    
    public static final int TYPE_GEOGRAPHY_SHARE = 8;
    
    /**
     * 公告类型
     */
    public static final int TYPE_NOTICE = 9;
    
    private static final long serialVersionUID = -37338916141444220L;
    
    // / 对应会话表中本地唯一id
    private long sessionId;
    
    // / 本地唯一id（消息在手机中存储的id）
    private long id;
    
    // / 消息唯一id
    private long messageId;
    
    /**
     * Global id kept as text, unlike the numeric messageId; read and written under
     * GLOBALMESSAGEID.
     */
    private String globalMessageId;
    
    /** 服务器替换的那个globalmessageid */
    private String globalmessageids;
    
    /**
     * Kept as the text it was given, apart from the local Date in date, and stored under
     * GLOBALMESSAGEDATETIME without parsing.
     */
    private String globalMessageDateTime;
    
    /**
     * Plain string stored under MESSAGEIDS; this class neither splits nor parses it.
     */
    private String messageids;
    
    private String nickName;
    
    private String content;
    
    /**
     * Local message time. toContentValues writes the current time when this is null or at epoch 0.
     * MessageConversationInfo.compareTo orders conversations by it.
     */
    private Date date;
    
    /** 已读标志 */
    private boolean hasRead;
    
    /** 接收标志 */
    private boolean hasReceived;
    
    /**
     * true：发送成功，否则，发送失败 <br>
     * default value is true <br>
     */
    private boolean sendSuccess;
    
    /**
     * Cached sender. When it is null, getSender loads it from senderId, and toContentValues
     * prefers its id over senderId.
     */
    private ParticipantInfo sender;
    
    /** 优先送达标志 */
    private boolean pneeddisp;
    
    /**
     * Defaults to MessageType.IM; stored as its ordinal and restored through MessageType.int2enum.
     */
    private MessageType type;
    
    /**
     * Only the joined-cursor constructor fills this, and only for ImageShare, Share and
     * PUSH_TO_TALK types; otherwise it stays null unless set.
     */
    private ShareInfo shareInfo;
    
    /**
     * <pre>
     * 消息状态，文字版本定义为: 
     * 0.草稿 
     * 1.发件箱 
     * 2.发送中 
     * 3.已发送 
     * 4.已送达 
     * 5.已读
     * <pre>
     */
    private int state;
    
    // 对应participant表中本地唯一id
    private long senderId;
    /**
     * Row id of the owning conversation, read from and written to FK_CONVERSATION.
     */
    private long conversationId;
    
    // / < 三方通信对端的名称
    private String senderName;
    
    private String phoneNumber;// 对端号码
    
    // 被破坏标志
    private boolean hasDamaged;
    
    /**
     * Stored as RECEIPTSTATE and kept apart from receiptMsgState, which tracks the read-receipt
     * message.
     */
    private int receiptstate;
    
    private long receiptMsgId; // 消息读取回执消息相关的id
    
    private int receiptMsgState;// 读回执消息的状态
    
    public long getPhoneId()
    {
        return phoneId;
    }
    
    public void setPhoneId(long phoneId)
    {
        this.phoneId = phoneId;
    }
    
    /**
     * toContentValues writes this as PHONEID, but neither cursor constructor reads it, so after a
     * load it stays 0 until setPhoneId.
     */
    private long phoneId;
    
    private long contactId;// 对端id
    
    private String contactName;// 对端名称
    
    public String getPhoneNumber()
    {
        return phoneNumber;
    }
    
    public void setPhoneNumber(String phoneNumber)
    {
        this.phoneNumber = phoneNumber;
    }
    
    public long getContactId()
    {
        return contactId;
    }
    
    public void setContactId(long contactId)
    {
        this.contactId = contactId;
    }
    
    public String getContactName()
    {
        return contactName;
    }
    
    public void setContactName(String contactName)
    {
        this.contactName = contactName;
    }
    
    /**
     * Defaults that every constructor repeats: sent successfully, type IM, state 1 (outbox in the
     * state list) and senderId -1. getSender treats -1 as having no sender because it only looks
     * up positive ids.
     */
    public MessageInfo()
    {
        sendSuccess = true;
        type = MessageType.IM;
        state = 1;
        senderId = -1L;
    }
    
    /**
     * Every column is read by name, so the query must supply all of them. Flags are stored as
     * integers where only 1 means true, and TYPE is decoded by MessageType.int2enum.
     */
    public MessageInfo(Cursor cursor)
    {
        sendSuccess = true;
        type = MessageType.IM;
        state = 1;
        
        senderId = -1L;
        id = cursor.getLong(cursor
                .getColumnIndex("_id"));
        content = cursor.getString(cursor
                .getColumnIndex("CONTENT"));
        // DATE_TIME holds epoch milliseconds, so a stored 0 becomes a Date at the epoch, not null.
        date = new Date(cursor.getLong(cursor
                .getColumnIndex("DATE_TIME")));
        globalMessageDateTime = cursor.getString(cursor
                .getColumnIndex("GLOBALMESSAGEDATETIME"));
        globalMessageId = cursor.getString(cursor
                .getColumnIndex("GLOBALMESSAGEID"));
        globalmessageids = cursor.getString(cursor
                .getColumnIndex("GLOBALMESSAGEIDS"));
        hasRead = cursor
                .getInt(cursor
                .getColumnIndex("HAS_READ")) == 1;
        hasReceived = cursor.getInt(cursor
                .getColumnIndex("HAS_RECEIVED")) == 1;
        messageId = cursor.getLong(cursor
                .getColumnIndex("MESSAGEID"));
        messageids = cursor.getString(cursor
                .getColumnIndex("MESSAGEIDS"));
        nickName = cursor.getString(cursor
                .getColumnIndex("NICKNAME"));
        pneeddisp = cursor
                .getInt(cursor
                .getColumnIndex("PNEEDDISP")) == 1;
        receiptstate = cursor.getInt(cursor
                .getColumnIndex("RECEIPTSTATE"));
        senderName = cursor.getString(cursor
                .getColumnIndex("SENDER_NAME"));
        // Double negation: true only when SENDSUCCESS is exactly 1, the same result as the == 1
        // test in the joined constructor.
        sendSuccess = !(cursor.getInt(cursor
                .getColumnIndex("SENDSUCCESS")) != 1);
        sessionId = cursor.getLong(cursor
                .getColumnIndex("SESSIONID"));
        state = cursor.getInt(cursor
                .getColumnIndex("STATE"));
        type = MessageType.int2enum(cursor
                .getInt(cursor
                .getColumnIndex("TYPE")));
        
        senderId = cursor.getLong(cursor
                .getColumnIndex("FK_SENDER"));
        conversationId = cursor.getLong(cursor
                .getColumnIndex("FK_CONVERSATION"));
        
        receiptMsgState = cursor.getInt(cursor
                .getColumnIndex("RECEIPTMSGSTATE"));
        receiptMsgId = cursor.getLong(cursor
                .getColumnIndex("receiptMsgId"));
        
        contactId = cursor.getLong(cursor
                .getColumnIndex("CONTACTID"));
        contactName = cursor.getString(cursor
                .getColumnIndex("CONTACTNAME"));
        phoneNumber = cursor.getString(cursor
                .getColumnIndex("PHONENUMBER"));
    }

    //@formatter:off
    /**
     * MessageInfo
     * @param cursor 
     * @param isJoin 进行关联的语句查询
     */
    //@formatter:on
    @SuppressWarnings("boxing")
    public MessageInfo(Cursor cursor, boolean isJoin)
    {
        // Performs the same column reads as the single-argument constructor; the difference comes
        // after them, where share-type messages also get a ShareInfo.
        sendSuccess = true;
        type = MessageType.IM;
        state = 1;
        senderId = -1L;
        id = cursor.getLong(cursor
                .getColumnIndex("_id"));
        content = cursor.getString(cursor
                .getColumnIndex("CONTENT"));
        date = new Date(cursor.getLong(cursor
                .getColumnIndex("DATE_TIME")));
        globalMessageDateTime = cursor.getString(cursor
                .getColumnIndex("GLOBALMESSAGEDATETIME"));
        globalMessageId = cursor.getString(cursor
                .getColumnIndex("GLOBALMESSAGEID"));
        globalmessageids = cursor.getString(cursor
                .getColumnIndex("GLOBALMESSAGEIDS"));
        hasRead = cursor
                .getInt(cursor
                .getColumnIndex("HAS_READ")) == 1;
        hasReceived = cursor.getInt(cursor
                .getColumnIndex("HAS_RECEIVED")) == 1;
        messageId = cursor.getLong(cursor
                .getColumnIndex("MESSAGEID"));
        messageids = cursor.getString(cursor
                .getColumnIndex("MESSAGEIDS"));
        nickName = cursor.getString(cursor
                .getColumnIndex("NICKNAME"));
        pneeddisp = cursor
                .getInt(cursor
                .getColumnIndex("PNEEDDISP")) == 1;
        receiptstate = cursor.getInt(cursor
                .getColumnIndex("RECEIPTSTATE"));
        senderName = cursor.getString(cursor
                .getColumnIndex("SENDER_NAME"));
        sendSuccess = (cursor.getInt(cursor
                .getColumnIndex("SENDSUCCESS")) == 1);
        sessionId = cursor.getLong(cursor
                .getColumnIndex("SESSIONID"));
        state = cursor.getInt(cursor
                .getColumnIndex("STATE"));
        type = MessageType.int2enum(cursor
                .getInt(cursor
                .getColumnIndex("TYPE")));
        
        senderId = cursor.getLong(cursor
                .getColumnIndex("FK_SENDER"));
        
        conversationId = cursor.getLong(cursor
                .getColumnIndex("FK_CONVERSATION"));
        
        receiptMsgState = cursor.getInt(cursor
                .getColumnIndex("RECEIPTMSGSTATE"));
        receiptMsgId = cursor.getLong(cursor
                .getColumnIndex("receiptMsgId"));
        
        contactId = cursor.getLong(cursor
                .getColumnIndex("CONTACTID"));
        contactName = cursor.getString(cursor
                .getColumnIndex("CONTACTNAME"));
        phoneNumber = cursor.getString(cursor
                .getColumnIndex("PHONENUMBER"));
        // ShareInfo is built from the same cursor row, so a query used with this constructor must
        // also carry whatever ShareInfo(cursor, true) reads; other types leave shareInfo null.
        if ((type == MessageType.ImageShare || type == MessageType.Share || type == MessageType.PUSH_TO_TALK))
        {
            shareInfo = new ShareInfo(cursor, true);
        }
    }

    /**
     * 
     * 
     * @param dateTime
     *            时间参数
     * @param content
     *            显示内容
     */
    public MessageInfo(final Date dateTime, final String content)
    {
        // Starts from the shared defaults and sets only time and content; id stays 0 and senderId
        // stays -1 until set.
        sendSuccess = true;
        type = MessageType.IM;
        state = 1;
        senderId = -1L;
        
        date = dateTime;
        this.content = content;
    }
    
    public int getReceiptstate()
    {
        return receiptstate;
    }
    
    public void setReceiptstate(final int reciptstate)
    {
        this.receiptstate = reciptstate;
    }
    
    public String getMessageids()
    {
        return messageids;
    }
    
    public void setMessageids(final String messageids)
    {
        this.messageids = messageids;
    }
    
    public String getGlobalmessageids()
    {
        return globalmessageids;
    }
    
    public void setGlobalmessageids(final String globalmessageids)
    {
        this.globalmessageids = globalmessageids;
    }
    
    /**
     * 获取Id
     * 
     * @return ID
     */
    public long getId()
    {
        return id;
    }
    
    /**
     * 设置Id
     * 
     * @param id
     *            用户ID
     */
    public void setId(final long id)
    {
        this.id = id;
    }
    
    /**
     * 获取状态值
     * 
     * @return 状态值
     */
    public int getstate()
    {
        return state;
    }
    
    /**
     * 设置状态值
     * 
     * @param state
     *            状态值
     */
    public void setState(final int state)
    {
        // Sets only the number; the hasRead and hasReceived flags keep their values, so they can
        // disagree with isHasRead and isHasReceived afterwards.
        this.state = state;
    }
    
    /**
     * get messageId
     * 
     * @return messageId
     */
    public long getMessageId()
    {
        return messageId;
    }
    
    /**
     * set messageId
     * 
     * @param messageId
     *            消息ID
     */
    public void setMessageId(final long messageId)
    {
        this.messageId = messageId;
    }
    
    /**
     * get globalMessageId
     * 
     * @return globalMessageId
     */
    public String getGlobalMessageId()
    {
        return globalMessageId;
    }
    
    /**
     * set globalMessageId
     * 
     * @param globalMessageId
     *            全局消息ID
     */
    public void setGlobalMessageId(final String globalMessageId)
    {
        this.globalMessageId = globalMessageId;
    }
    
    /**
     * get globalMessageDateTime
     * 
     * @return globalMessageDateTime
     */
    public String getGlobalMessageDateTime()
    {
        return globalMessageDateTime;
    }
    
    /**
     * set globalMessageDateTime
     * 
     * @param globalMessageDateTime
     *            全局消息时间
     */
    public void setGlobalMessageDateTime(final String globalMessageDateTime)
    {
        this.globalMessageDateTime = globalMessageDateTime;
    }
    
    /**
     * get content
     * 
     * @return content
     */
    public String getContent()
    {
        return content;
    }
    
    /**
     * set content
     * 
     * @param content
     *            显示内容
     */
    public void setContent(final String content)
    {
        this.content = content;
    }
    
    /**
     * get dateTime
     * 
     * @return dateTime
     */
    public Date getDateTime()
    {
        return date;
    }
    
    /**
     * set dateTime
     * 
     * @param dateTime
     *            时间参数
     */
    public void setDateTime(final Date dateTime)
    {
        this.date = dateTime;
    }

    /**
     * 保存消息发布者信息
     * 
     * @param sender
     *            保存消息发布者信息
     */
    public void setSender(final ParticipantInfo sender)
    {
        // Replaces the cached sender without touching senderId; toContentValues then writes this
        // sender's id.
        this.sender = sender;
    }
    
    /**
     * 获取消息发布者信息
     * 
     * @return 消息发布者信息
     */
    public ParticipantInfo getSender()
    {
        // When no sender is cached and senderId is positive, the participant is fetched through
        // the MessageLogManager singleton and cached, so later calls skip the lookup. If the
        // lookup yields null, the next call tries again. With senderId at -1 or 0, the method
        // returns whatever was set, possibly null.
        if(null == sender && senderId > 0)
        {
            sender = MessageLogManager.getInstance().getParticipationById(senderId);
        }
        return this.sender;
    }
    
    /**
     * get type
     * 
     * @return type
     */
    public MessageType getType()
    {
        return type;
    }
    
    /**
     * set type
     * 
     * @param type
     *            消息类型
     */
    public void setType(final MessageType type)
    {
        this.type = type;
    }
    
    /**
     * set ShareInfo
     * 
     * @param shareInfo
     *            分享信息
     */
    public void setShareInfo(final ShareInfo shareInfo)
    {
        this.shareInfo = shareInfo;
    }
    
    /**
     * get ShareInfo
     * 
     * @return ShareInfo
     */
    public ShareInfo getShareInfo()
    {
        return shareInfo;
    }
    
    /**
     * set hasRead
     * 
     * @param hasRead
     *            已读标志
     */
    public void setHasRead(final boolean hasRead)
    {
        // Setting true also moves state to 5 (read). Setting false clears only the flag and leaves
        // state alone, so a message at 5 still reports isHasRead() true.
        this.hasRead = hasRead;
        if (hasRead)
        {
            this.state = 5;
        }
    }
    
    /**
     * 获取被破坏标志
     * 
     * @return 被破坏标志
     */
    public boolean isHasDamaged()
    {
        return hasDamaged;
    }
    
    /**
     * 设置被破坏标志
     * 
     * @param hasDamaged
     */
    public void setHasDamaged(final boolean hasDamaged)
    {
        this.hasDamaged = hasDamaged;
    }
    
    public boolean isHasRead()
    {
        // Derived from state, not the flag: after setHasRead(true) and then setState(3), hasRead()
        // gives true but this gives false.
        return state == 5;
    }
    
    /**
     * get hasRead
     * 
     * @return hasRead
     */
    public boolean hasRead()
    {
        return this.hasRead;
    }
    
    /**
     * set hasReceived
     * 
     * @param hasReceived
     *            接收标志
     */
    public void setHasReceived(final boolean hasReceived)
    {
        this.hasReceived = hasReceived;
        // Setting true also sets state to 4 (delivered), which moves a message at 5 back to 4;
        // setting false leaves state unchanged.
        if (hasReceived)
        {
            state = 4;
        }
    }
    
    /**
     * 收到回执
     * 
     * 收到回执后对两个变量同时修改
     */
    public void updateForReceived()
    {
        // Unconditional form of setHasReceived(true): the flag and state change together, and
        // hasRead is left as it was.
        this.hasReceived = true;
        state = 4;
    }
    
    /**
     * 消息已读
     */
    public void updateForReaded()
    {
        // Sets the read flag and state 5 together; hasReceived is not touched, so a message read
        // without a receipt keeps hasReceived false.
        this.hasRead = true;
        state = 5;
    }
    
    public boolean isHasReceived()
    {
        // True only at state 4, so a message that has moved on to 5 reports false here even though
        // its hasReceived flag may be true.
        return state == 4;
    }
    
    /**
     * 设置消息是否发送成功
     * 
     * @param sendSuccess
     *            true：发送成功，否则，发送失败
     */
    public void setSendSuccess(final boolean sendSuccess)
    {
        this.sendSuccess = sendSuccess;
    }
    
    /**
     * 得到消息是否发送成功
     * 
     * @return 返回消息是否发送成功标志
     */
    public boolean isSendSuccess()
    {
        return sendSuccess;
    }
    
    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        // Reads fields directly, so it never triggers getSender's lookup. It leaves out nickName,
        // sender, shareInfo, receiptstate, the id strings and the contact fields.
        return "MessageInfo [id=" + id + ", messageId=" + messageId
                + ", content=" + content + ", dateTime=" + date + ", hasRead="
                + hasRead + ", hasReceived=" + hasReceived + ", sendSuccess="
                + sendSuccess + ", senderId=" + senderId + ", type=" + type
                + ", conversationId=" + conversationId + ", globalMessageId="
                + globalMessageId + ", globalMessageDateTime="
                + globalMessageDateTime +

                ", pneeddisp=" + pneeddisp + ", state=" + state
                + ", senderName=" + senderName +

                ", receiptMsgState=" + receiptMsgState + ", receiptMsgId="
                + receiptMsgId + "]";
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object object)
    {
        boolean result = true;
        if (object != null && object instanceof MessageInfo)
        {
            // Identity is the local id only: any two MessageInfo objects with the same id match,
            // including two unsaved ones both at 0, whatever their content or global id.
            if (object == this || id == ((MessageInfo) object).getId())
            {
                result = true;
            }
            else
            {
                result = false;
            }
        }
        else
        {
            result = false;
        }
        return result;
    }
    
    @Override
    public int hashCode()
    {
        // Folds the 64-bit id by XORing its high and low halves, consistent with equals; e.g. id 5
        // gives 5.
        return (int) (getId() ^ (getId() >>> 32));
    }
    
    public void setSenderName(String sendername)
    {
        senderName = sendername;
    }
    
    /**
     * 获取发布者名字
     * 
     * @return 返回发布者名字
     */
    public String getSenderName()
    {
        return senderName;
    }
    
    /**
     * 获取会话ID
     */
    public long getSessionId()
    {
        return this.sessionId;
    }
    
    /**
     * 设置会话ID
     * 
     * @param sessionId
     *            会话ID
     */
    public void setSessionId(long sessionId)
    {
        this.sessionId = sessionId;
    }
    
    public boolean isPneeddisp()
    {
        return pneeddisp;
    }
    
    public void setPneeddisp(boolean pneeddisp)
    {
        this.pneeddisp = pneeddisp;
    }
    
    public String getNickName()
    {
        return nickName;
    }
    
    public void setNickName(String nickName)
    {
        this.nickName = nickName;
    }
    
    /**
     * 获取senderId
     * 
     * @return senderId
     */
    public long getSenderId()
    {
        return senderId;
    }
    
    /**
     * 设置senderId
     * 
     * @param senderId
     *            信息发送ID
     */
    public void setSenderId(final long senderId)
    {
        this.senderId = senderId;
    }
    
    /**
     * 获取MsgConversationID
     * 
     * @return MsgConversationID
     */
    public long getConversationId()
    {
        return this.conversationId;
    }
    
    /**
     * 设置MsgConversationID
     * 
     * @param MsgConversationID
     */
    public void setConversationId(final long MsgConversationID)
    {
        this.conversationId = MsgConversationID;
    }
    
    /**
     * 把bean信息转换为ContentValues
     * 
     * @return 返回ContentValues
     */
    @SuppressWarnings("boxing")
    public ContentValues toContentValues()
    {
        // Column names mirror those the cursor constructors read; _id is not included, so the row
        // key is handled by the caller.
        ContentValues values = new ContentValues();
        values.put("CONTENT", content);
        // 如果时间为0，则取当前时间
        Date now = this.date;
        // A null date or one at epoch 0 is replaced by the current time only in the written
        // values; the date field itself is unchanged.
        if (now != null && now.getTime() != 0)
        {
            now = date;
        }
        else
        {
            now = new Date(System.currentTimeMillis());
        }
        // Written as epoch milliseconds, the form both cursor constructors turn back into a Date.
        values.put("DATE_TIME", now.getTime());
        values.put("GLOBALMESSAGEDATETIME", globalMessageDateTime);
        values.put("GLOBALMESSAGEID", globalMessageId);
        values.put("GLOBALMESSAGEIDS", globalmessageids);
        // Flags go out as 1 or 0, matching the == 1 tests on load.
        values.put("HAS_READ", hasRead ? 1 : 0);
        values.put("HAS_RECEIVED", hasReceived ? 1 : 0);
        values.put("MESSAGEID", messageId);
        values.put("MESSAGEIDS", messageids);
        values.put("NICKNAME", nickName);
        values.put("PNEEDDISP", pneeddisp ? 1 : 0);
        values.put("RECEIPTSTATE", receiptstate);
        values.put("SENDER_NAME", senderName);
        values.put("SENDSUCCESS", sendSuccess ? 1 : 0);
        
        values.put("SESSIONID", sessionId);
        values.put("STATE", state);
        // Stores the enum ordinal, so inserting or reordering MessageType constants changes how
        // existing rows decode through int2enum.
        values.put("TYPE", type.ordinal());
        // A cached sender's own id takes precedence over senderId, so after setSender the stored
        // FK_SENDER follows the object. With neither set, -1 is written.
        values.put("FK_SENDER", sender != null ? sender.getId() : senderId);
        values.put("FK_CONVERSATION", conversationId);
        
        values.put("RECEIPTMSGSTATE", receiptMsgState);
        values.put("receiptMsgId", receiptMsgId);
        
        values.put("CONTACTID", contactId);
        values.put("CONTACTNAME", contactName);
        values.put("PHONENUMBER", phoneNumber);
        values.put("PHONEID", phoneId);
        
        return values;
    }
    
    public int getReceiptMsgState()
    {
        return receiptMsgState;
    }
    
    public void setReceiptMsgState(final int receiptMsgState)
    {
        this.receiptMsgState = receiptMsgState;
    }
    
    public long getReceiptMsgId()
    {
        return receiptMsgId;
    }
    
    /**
     * 消息收到的回执
     * 
     * @param receiptMsgId
     *            收到的回执消息Id
     */
    public void setReceiptMsgId(final long receiptMsgId)
    {
        this.receiptMsgId = receiptMsgId;
    }
    
}
