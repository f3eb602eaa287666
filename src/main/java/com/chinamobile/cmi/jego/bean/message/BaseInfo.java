/*
 * Abstract base for list items that hold a database id, status, conversation id, global id and
 * date, and that subclasses draw and respond to. Subclasses supply the type, content, transfer
 * flag and three view hooks: initView creates a row view, getView fills an existing one, and click
 * handles a tap. The base only stores the shared fields. equals and hashCode depend on the global
 * id alone, and clone copies fields shallowly.
 */
package com.chinamobile.cmi.jego.bean.message;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;

/**
 * 
 * @see 分组列表Item抽象类，分组列表需要异步加载的Item需要从该类继承项目实现自己的Item。
 * @see 同时、需要入库的次类也必需实现Clone函数
 * 
 */

public abstract class BaseInfo implements Cloneable
{
    
    // 消息对应数据库表中的ID域，System类型消息ID为0，此ID仅用户数据库的读写
    private long id;
    /**
     * Raw status number, read and written through getStatus and setStatus; its meaning is defined
     * by callers or subclasses, not here.
     */
    private int state;
    // 发送的msgconversation的session
    private long messageConversationId;
    
    /**
     * 消息唯一标示，System类型消息GlobalId为0(系统消息没有申请过GlobalId，所以设置为0）
     */
    private long globalid;
    /* 日期，msgconversation加入日期 */
    private Date date;
    
    /**
     * 是否正在传输
     * 
     */
    public abstract boolean isTransfering();
    
    // 消息显示的内容
    public abstract String getContent();
    
    /**
     * Leaves every field at its default: the ids and status are 0 and the date is null.
     */
    public BaseInfo()
    {
    }
    
    /**
     * 获取Type
     * 
     */
    public abstract int getType();
    
    /**
     * Shallow copy through Object.clone, so the copy shares the same Date reference. Because this
     * class implements Cloneable, the catch branch is not reached and a copy is returned.
     */
    @Override
    public Object clone()
    {
        Object obj = null;
        try
        {
            obj = super.clone();
        }
        catch (CloneNotSupportedException e)
        {
        }
        return obj;
    }
    
    /**
     * 获取本地使用的消息类型，有各子类置值
     * 
     */
    public enum InfoType
    {
        InfoType_Msg_send, InfoType_Msg_recv, // System
        InfoType_IM_send, InfoType_IM_recv, // IM
        InfoType_File_send, InfoType_File_recv, // 传文件
        InfoType_Image, InfoType_PUSH_TO_TALK,
        InfoType_Geo_send,InfoType_Geo_recv,//地理位置
        InfoType_PUSH_TO_TALK_SEND,InfoType_PUSH_TO_TALK_RECV ,//实时对讲
        InfoType_Max
    }
    
    /**
     * 获取状态
     * 
     * @return
     */
    public int getStatus()
    {
        return state;
    }
    
    /**
     * 设置状态
     * 
     * @param status
     */
    public void setStatus(final int status)
    {
        state = status;
    }
    
    /**
     * 获取GlobalId
     * 
     * @return
     */
    public long getGlobalId()
    {
        return globalid;
    }
    
    /**
     * 设置GlobalId
     * 
     * @param globalId
     */
    public void setGlobalId(final long globalId)
    {
        globalid = globalId;
    }
    
    /**
     * 获取数据库存储的ID
     * 
     * @return
     */
    public long getId()
    {
        return id;
    }
    
    /**
     * 设置数据库存储的ID
     * 
     * @param id
     */
    public void setId(final long id)
    {
        this.id = id;
    }
    
    /**
     * 生成{@code BaseInfo}的一个实例
     * 
     */
    public BaseInfo(Date date, long conversationid, int status)
    {
        this.state = status;
        
        // 只是入库时专用
        this.date = date;
        messageConversationId = conversationid;
    }
    
    public long getConversationId()
    {
        return messageConversationId;
    }
    
    // 获取发布时间日期
    public Date getDate()
    {
        return date;
    }
    
    /**
     * 初始化介面
     * 
     */
    public abstract View initView(ViewGroup parent, Activity activity);
    
    /**
     * 更新介面資料
     * 
     */
    public abstract void getView(View convertView, ViewGroup parent,
            Activity activity, boolean setDemo);
    
    /**
     * 点击
     * 
     */
    public abstract void click(Activity activity, View parent);
    
    /**
     * 更新时间
     * 
     */
    public void updateDate()
    {
        // Assigns a new Date instead of mutating the old one, so a clone that shares the previous
        // Date keeps its own time.
        date = new Date();
    }
    
    /** {@inheritDoc} */
    @Override
    public boolean equals(Object object)
    {
        boolean result = false;
        // Any two BaseInfo objects of any subclass with the same global id are equal, so two items
        // whose global id is still 0 match each other.
        if (object != null && object instanceof BaseInfo)
        {
            if (object == this
                    || globalid == ((BaseInfo) object).getGlobalId())
            {
                result = true;
            }
        }
        return result;
    }
    
    @Override
    public int hashCode()
    {
        // Folds the 64-bit global id into 32 bits by XORing its high and low halves, matching
        // equals; e.g. 0x100000002 gives 1 ^ 2 = 3.
        return (int) (getGlobalId() ^ (getGlobalId() >>> 32));
    }
    
}
