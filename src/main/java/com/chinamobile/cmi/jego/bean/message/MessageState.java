/*
 * Integer codes for a short message's lifecycle, from ready to send through sent, delivered and
 * read. It also has separate codes for IP message send and receipt outcomes and their combined
 * results.
 */
package com.chinamobile.cmi.jego.bean.message;

/**
 * 描述：短信状态的常量表
 */
public interface MessageState {


    public static final int READY_TO = 0;
    public static final int SENT = 1;
    public static final int SEND_OK = 2;
    public static final int SEND_FAILED = 3;
    public static final int HAVE_RECEIVED = 4;
    public static final int HAVE_READ = 5;
    public static final int SENTING = 6;
    public static final int IPSMS_SEND_OK = 7;
    public static final int IPSMS_SEND_FAILED = 8;
    public static final int IPSMS_RECEIPT_OK = 9;
    public static final int IPSMS_RECEIPT_FAILED = 10;
    public static final int IPSMS_SEND_FAILED_RECEIPT_FAILED = 11;
    public static final int IPSMS_SEND_OK_RECEIPT_FAILED = 12;
    public static final int IPSMS_SEND_OK_RECEIPT_OK = 13;
    /**
     * RESENT takes the next value after the IP message codes, so 0 to 14 are each used once and a
     * new state needs a value above 14.
     */
    public static final int RESENT = 14;


}
