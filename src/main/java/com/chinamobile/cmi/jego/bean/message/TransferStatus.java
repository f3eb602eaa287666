/*
 * Integer codes for file-transfer and image-sharing states, grouped by numeric range. File sending
 * uses 0 to 7 and file receiving 8 to 18, bounded by 19. Image sending uses 51 to 60 inside a 50
 * to 70 band, and image receiving uses 72 to 80 inside a 71 to 100 band.
 */
package com.chinamobile.cmi.jego.bean.message;

public class TransferStatus {

    // / Sending file
    // 文件传输状态常量表
    public final static int FILE_SEND_WAIT = 0;
    public final static int FILE_CANCEL_SEND = 1;
    public final static int FILE_PEER_CANCEL_SEND = 2;
    public final static int FILE_SENDING = 3;
    public final static int FILE_CANCEL_SENDING = 4;
    public final static int FILE_PEER_CANCEL_SENDING = 5;
    public final static int FILE_SEND_COMPLETE = 6;
    public final static int FILE_SEND_FAILED = 7;

    // / Receiving file
    // 接收文件状态常量表
    public final static int FILE_RECEIVE_INVITE = 8;
    public final static int FILE_ACCEPT_RECEIVE_INVITE = 9;
    public final static int FILE_CANCEL_RECEIVE_INVITE = 10;
    public final static int FILE_PEER_ACCEPT_RECEIVE_INVITE = 11;
    /**
     * Value 12 is skipped; receive codes go 8 to 11 and then 13 to 18.
     */
    public final static int FILE_PEER_CANCEL_RECEIVE_INVITE = 13;
    public final static int FILE_RECEIVING = 14;
    public final static int FILE_CANCEL_RECEIVING = 15;
    public final static int FILE_PEER_CANCEL_RECEIVING = 16;
    public final static int FILE_RECEIVE_COMPLETE = 17;
    public final static int FILE_RECEIVE_FAILED = 18;
    /**
     * One past the last receive code, 18.
     */
    public final static int FILE_TRANSFER_TYPE_MAX = 19;

    // / Image sharing sender
    // 图片分享发送状态常量表
    public final static int IMAGE_SENDER_MIN = 50;
    public final static int IMAGE_SENDER_WAIT = IMAGE_SENDER_MIN + 1;
    public final static int IMAGE_SENDER_CANCEL_SEND = IMAGE_SENDER_MIN + 2;
    public final static int IMAGE_SENDER_SENDING = IMAGE_SENDER_MIN + 3;
    /**
     * Not in declaration order: SEND_COMPLETE is 55 while CANCEL_SHARING is 54. With the
     * GET_RECVICER codes at the end, the sender codes fill 51 to 60 once each.
     */
    public final static int IMAGE_SENDER_SEND_COMPLETE = IMAGE_SENDER_MIN + 5;
    public final static int IMAGE_SENDER_CANCEL_SHARING = IMAGE_SENDER_MIN + 4;
    public final static int IMAGE_SENDER_SEND_FAILED = IMAGE_SENDER_MIN + 7;
    /**
     * Equals 70, below IMAGE_RECVICER_MIN of 71, so the sender and receiver bands do not overlap.
     */
    public final static int IMAGE_SENDER_MAX = IMAGE_SENDER_MIN + 20;

    // / Image Sharing receiver
    //图片分享接收状态常量表
    public final static int IMAGE_RECVICER_MIN = 71;
    public final static int IMAGE_RECVICER_RECEIVE_INVITE = IMAGE_RECVICER_MIN + 1;
    public final static int IMAGE_RECVICER_ACCEPT_INVITE = IMAGE_RECVICER_MIN + 2;
    public final static int IMAGE_RECVICER_CANCEL_INVITE = IMAGE_RECVICER_MIN + 3;
    /**
     * CANCEL_RECEIVING is 76 and RECEIVING is 75. Together the receiver codes fill 72 to 80
     * without repeats.
     */
    public final static int IMAGE_RECVICER_CANCEL_RECEIVING = IMAGE_RECVICER_MIN + 5;
    public final static int IMAGE_RECVICER_RECEIVING = IMAGE_RECVICER_MIN + 4;
    public final static int IMAGE_RECVICER_RECEIVE_COMPLETE = IMAGE_RECVICER_MIN + 7;
    public final static int IMAGE_RECVICER_RECEIVE_FAILED = IMAGE_RECVICER_MIN + 8;
    public final static int IMAGE_RECVICER_GET_SENDER_CANCEL_SHARING = IMAGE_RECVICER_MIN + 6;// 当sender取消本次分享时
    public final static int IMAGE_RECVICER_GET_SENDER_TIMEOUT = IMAGE_RECVICER_MIN + 9;
    /**
     * A literal 100 rather than an offset from IMAGE_RECVICER_MIN.
     */
    public final static int IMAGE_RECVICER_MAX = 100;

    /**
     * Sender-side codes for the receiver's replies, declared after the receiver group but numbered
     * in the sender band as 58, 59, 56 and 60.
     */
    public static final int IMAGE_SENDER_GET_RECVICER_ACCEPT_INVITE = IMAGE_SENDER_MIN + 8;
    public static final int IMAGE_SENDER_GET_RECVICER_CANCEL_INVITE = IMAGE_SENDER_MIN + 9;
    public static final int IMAGE_SENDER_GET_RECVICER_CANCEL_SHARING = IMAGE_SENDER_MIN + 6;// 当recvicer取消本次分享时
    public static final int IMAGE_SENDER_GET_RECVICER_TIMEOUT = IMAGE_SENDER_MIN + 10;
}
