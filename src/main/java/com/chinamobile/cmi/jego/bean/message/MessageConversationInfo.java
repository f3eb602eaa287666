/*
 * Models one conversation: local id, display name, session type, input mode, draft text,
 * participant list, and its last message both as an object and as a row id. The Cursor constructor
 * reads a stored row by column name, and toContentValues writes back only the name, type and input
 * mode. Participants, draft, last message and ids are set through the setters outside those two
 * paths. compareTo orders conversations by their last message's time and places those without one
 * after. equals and hashCode use only the local id.
 */
package com.chinamobile.cmi.jego.bean.message;

import android.content.ContentValues;
import android.database.Cursor;

import com.chinamobile.cmi.jego.util.DateUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 
 * @see 本类用来记录会话相关信息，本类提供了相关访问接口。
 * 
 */
public class MessageConversationInfo implements Serializable,
        Comparable<MessageConversationInfo>
{
    /** 序列化Id */
    private static final long serialVersionUID = -7601566311296180930L;
    /** 唯一id */
    private long id;
    /**
     * Row id of the last message, read from FK_LAST_MESSAGE. It is kept apart from lastMessage,
     * which compareTo reads, so setting one does not update the other.
     */
    private long lastMessageId;
    /** 参与者列表 */
    private List<ParticipantInfo> participants = new ArrayList<ParticipantInfo>();
    /** 列表中显示的名称 */
    private String displayName;
    /** 会话最后一条消息 */
    private MessageInfo lastMessage;
    /** 用户输入类型 */
    private MessageInputType inputType = MessageInputType.TEXT;
    /** 会话类型 */
    private MessageSessionType type;
    /**
     * 存储草稿内容
     */
    private String draftContent = null;

    /**
     * 生成{@code MessageConversationInfo}的一个实例
     * 
     */
    public MessageConversationInfo()
    {

    }

    /**
     * 生成{@code MessageConversationInfo}的一个实例
     * 
     * @param cursor
     *            光标
     */
    public MessageConversationInfo(Cursor cursor)
    {

       
        // Only the row's own columns are loaded; participants stays an empty list and lastMessage
        // stays null until set.
        id = cursor.getLong(cursor.getColumnIndex("_id"));
        displayName = cursor.getString(cursor
                .getColumnIndex("DISPLAY_NAME"));
        lastMessageId = cursor.getLong(cursor.getColumnIndex("FK_LAST_MESSAGE"));
        // TYPE and INPUT_TYPE hold enum constant names. Enum.valueOf throws
        // IllegalArgumentException for a name no constant has, and NullPointerException for a null
        // column value.
        type = MessageSessionType.valueOf(cursor
                .getString(cursor
                .getColumnIndex("TYPE")));
        inputType = MessageInputType.valueOf(cursor
                .getString(cursor
                .getColumnIndex("INPUT_TYPE")));
    }

    /**
     * 生成{@code MessageConversationInfo}的一个实例
     * 
     * @param type
     *            会话类型
     */
    public MessageConversationInfo(MessageSessionType type)
    {
        // Only the type is set; id stays 0 and inputType keeps its TEXT default until the caller
        // changes them.
        this.type = type;
    }

    public String getDraftContent()
    {
        return draftContent;
    }

    public void setDraftContent(String draftContent)
    {
        this.draftContent = draftContent;
    }

    /**
     * 获取本地唯一id
     * 
     * @return 会话本地id
     */
    public long getId()
    {
        return id;
    }

    /**
     * 设置本地唯一id
     * 
     * @param id
     *            会话本地id
     */
    public void setId(long id)
    {
        this.id = id;
    }

    /**
     * 获取显示的名字
     * 
     * @return 获取的显示名称
     */
    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * 设置显示的名字
     * 
     * @param displayName
     *            显示名称
     */
    public void setDisplayName(String displayName)
    {
        this.displayName = displayName;
    }

    /**
     * 设置参与者列表
     * 
     * @param participants
     *            参与者列表
     */
    public void setParticipants(List<ParticipantInfo> participants)
    {
        // Keeps the caller's list reference as given, so later changes to that list show here;
        // passing null replaces the empty default.
        this.participants = participants;
    }

    /**
     * 获取参与者列表
     * 
     * @return 参与者列表
     */
    public List<ParticipantInfo> getParticipants()
    {
        return participants;
    }

    /**
     * 设置会话最后一条消息
     * 
     * @param lastMessage
     *            最后一条消息
     */
    public void setLastMessage(MessageInfo lastMessage)
    {
        this.lastMessage = lastMessage;
    }

    /**
     * 获取最后一条消息
     * 
     * 
     * @return 最后一条消息
     */
    public MessageInfo getLastMessage()
    {
        return lastMessage;
    }

    /**
     * 设置会话类型
     * 
     * @param type
     *            会话类型
     */
    public void setType(MessageSessionType type)
    {
        this.type = type;
    }

    /**
     * 获取会话类型
     * 
     * @return 会话类型
     */
    public MessageSessionType getType()
    {
        return type;
    }

    /**
     * 设置输入方式
     * 
     * @param inputType
     *            输入方式
     */
    public void setInputType(MessageInputType inputType)
    {
        this.inputType = inputType;
    }

    /**
     * 获取输入方式
     * 
     * @return 输入方式
     */
    public MessageInputType getInputType()
    {
        return this.inputType;
    }

    /** {@inheritDoc} */
    @Override
    public String toString()
    {
        String retStr = "";
        retStr += "id:" + id;
        retStr += "|displayName:" + displayName;
        // type.toString() needs type to be set; the no-argument constructor leaves it null.
        retStr += "|type:" + type.toString();
        return retStr;
    }

    /**
     * 最新消息id
     * @return 会话最新的Id
     */
    public long getLastMessageId()
    {
        return lastMessageId;
    }

    /**
     * 根据最新消息id进行设置
     * @param messageId 最新信息id
     */
    public void setLastMessageId(final long messageId)
    {
        this.lastMessageId = messageId;
    }

    
    @Override
    public int compareTo(final MessageConversationInfo another)
    {
        int result;
        
        // Reference checks come first: the same MessageInfo object or two nulls give 0. A missing
        // last message on the other side gives -1, and on this side 1, so conversations without
        // messages sort after those with one. The same pattern then applies to the two dates. Only
        // when both exist does the sign of DateUtil.getIntervalMilliSeconds(anotherTime, lastTime)
        // decide: positive gives -1, negative gives 1, zero gives 0.
        if (another.lastMessage == lastMessage)
        {
            result = 0;
        }
        else if (another.lastMessage == null)
        {
            result = -1;
        }
        else if (lastMessage == null)
        {
            result = 1;
        }
        else
        {
            final Date anotherTime = another.lastMessage == null ? null
                    : another.lastMessage.getDateTime();
            final Date lastTime = lastMessage == null ? null : lastMessage
                    .getDateTime();
            
            if (anotherTime == lastTime)
            {
                result = 0;
            }
            else if (anotherTime == null)
            {
                result = -1;
            }
            else if (lastTime == null)
            {
                result = 1;
            }
            else
            {
                long diff = DateUtil.getIntervalMilliSeconds(anotherTime,
                        lastTime);
                if (diff > 0)
                {
                    result = -1;
                }
                else if (diff < 0)
                {
                    result = 1;
                }
                else
                {
                    result = 0;
                }
            }
        }
        return result;
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean equals(final Object object)
    {
        boolean result = true;
        // The same reference is equal at once. Otherwise only another MessageConversationInfo with
        // the same local id matches, so two unsaved conversations both at id 0 compare equal.
        if (object != this)
        {
            if (object != null && object instanceof MessageConversationInfo)
            {
                final MessageConversationInfo msgInfo = (MessageConversationInfo) object;
                result = msgInfo.getId() == id;
            }
            else
            {
                result = false;
            }
        }
        return result;
    }
    
    @Override
    public int hashCode()
    {
        // XOR of the id's high and low 32 bits, the same fold the message beans use, so equal ids
        // give equal hashes.
        return (int) (getId() ^ (getId() >>> 32));
    }
    /**
     * 把bean信息转换为ContentValues
     * 
     * @return 返回ContentValues
     */
    public ContentValues toContentValues()
    {
        // Writes enum names via toString, which the Cursor constructor turns back with valueOf.
        // _id and FK_LAST_MESSAGE are not written, so callers set those columns themselves. type
        // and inputType must be non-null here.
        ContentValues values = new ContentValues();
        values.put("DISPLAY_NAME", displayName);
        values.put("TYPE", type.toString());
        values.put("INPUT_TYPE", inputType.toString());
        return values;
    }
}
