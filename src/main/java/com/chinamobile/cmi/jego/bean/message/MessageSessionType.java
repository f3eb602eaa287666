/*
 * Conversation kinds, saved by constant name in MessageConversationInfo's TYPE column.
 */
package com.chinamobile.cmi.jego.bean.message;

public enum MessageSessionType {
    OnetoOne,
    OnetoN,
    SMSOnetoN,
    SystemIM,
    BuddyFound // 发现好友类型
}
