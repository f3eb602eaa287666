/*
 * Names the error and state codes a tunnel client reports and holds one static listener that
 * receives a type and a reason as two ints. Error codes are negative: -1 to -12, then -99, -100
 * and -400. States use 0 to 2, so the two sets never overlap. Unlike the other callback classes,
 * it carries no event-code annotations.
 */
package com.zenrimex.lemon.mtc;

public class MtcSvnCb {

    /* TCP tunnel error */
    public static final int EN_MSVNF_SVN_TCP_CONNECT_ERR = -1;
    public static final int EN_MSVNF_SVN_PROXY_CONNECT_ERR = -2;
    public static final int EN_MSVNF_SVN_PROXY_INFO_ERR = -3;
    public static final int EN_MSVNF_SVN_TLS_HANDSHAKE_ERR = -4;

    /* Access Controller error */
    public static final int EN_MSVNF_SVN_USER_INFO_ERR = -5;
    public static final int EN_MSVNF_SVN_VIP_UNAVAILABLE = -6;
    public static final int EN_MSVNF_SVN_USER_EXCEED_LIMIT = -7;
    public static final int EN_MSVNF_SVN_USER_IP_DENY = -8;
    public static final int EN_MSVNF_SVN_TUNNEL_DISABLED = -9;
    public static final int EN_MSVNF_SVN_USERID_INVALID = -10;
    public static final int EN_MSVNF_SVN_TUNNEL_CLOSED = -11;
    public static final int EN_MSVNF_SVN_UDPS_TUNNEL_BLOCK = -12;
    public static final int EN_MSVNF_SVN_GATEWAY_EXCEPTION = -99;
    public static final int EN_MSVNF_SVN_SYSTEM_EXCEPTION = -100;

    /* Unknown error */
    public static final int EN_MSVNF_SVN_UNKNOWN_ERR = -400;

    /* State */
    public static final int EN_MSVNF_SVN_STATE_OFFLINE = 0;
    public static final int EN_MSVNF_SVN_STATE_ONLINE = 1;
    public static final int EN_MSVNF_SVN_STATE_CONNECTING = 2;

    /**
     * A single static slot that setCallback overwrites.
     */
    static Callback mCallback;

    public interface Callback {
        void mtcSvnCbNotify(int iType, int iReason);
    }

    static public void setCallback(Callback callback) {
        mCallback = callback;
    }

}
