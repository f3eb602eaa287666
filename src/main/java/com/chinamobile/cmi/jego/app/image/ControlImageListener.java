package com.chinamobile.cmi.jego.app.image;

import com.chinamobile.cmi.jego.bean.message.MessageInfo;

/**
 * Actions a user takes on an image-share message. Each one gets the message it applies to, for
 * both sending and receiving.
 */
public interface ControlImageListener
{
    /**
     * 接受传图好友
     * 
     * @param messageInfo
     */
    public void acceptInvatation(MessageInfo messageInfo);

    /**
     * 阅读消息
     * 
     * @param messageInfo
     */
    public void readMessage(MessageInfo messageInfo);

    /**
     * 拒绝传图
     * 
     * @param messageInfo
     */
    public void rejectInvatation(MessageInfo messageInfo);

    /**
     * 取消传图
     * 
     * @param messageInfo
     */
    public void cancelSending(MessageInfo messageInfo);

    /**
     * 取消传图
     * 
     * @param messageInfo
     */

    public void cancelReceiving(MessageInfo messageInfo);

    /**
     * 取消等待状态
     * 
     * @param messageInfo
     */
    public void cancelSendWait(MessageInfo messageInfo);

}
