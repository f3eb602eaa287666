/*
 * Message kinds, whose declaration order also gives each kind its integer code.
 */
package com.chinamobile.cmi.jego.bean.message;

/**
 * 描述：消息类型
 */

public enum MessageType {

    IM, DeliveryIM,
    SMS,
    System,
    Share, ImageShare, PUSH_TO_TALK, GEOGRAPHY, GEOGRAPHY_SHARE,
    NOTICE, DRAFT, BuddyFound;

    /**
     * Maps an ordinal back to its kind, e.g. 2 gives SMS; an index outside 0..11 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static MessageType int2enum(int i){
        return MessageType.values()[i];
    }

}
