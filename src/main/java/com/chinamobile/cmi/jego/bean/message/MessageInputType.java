package com.chinamobile.cmi.jego.bean.message;

// 消息会话输入方式
public enum MessageInputType {
    /**
     * Stored by name in INPUT_TYPE, so renaming a constant makes valueOf fail on existing rows.
     */
    VOICE_CHAT, // 聊天输入方式为：按住说话
    TEXT, // 基于文本聊天
    IPSMS;
}
