/*
 * Defines the client event callback: error, registration-event and connection-state codes, and a
 * Callback interface whose methods carry event codes from 3002 to 3015 inside the class range of
 * 3001 to 4000. One handler sits in the static mCallback; setCallback installs it, and a later
 * call replaces the earlier one.
 */
package com.zenrimex.lemon.mtc;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackClassAnnotation;
import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;

@CallbackClassAnnotation(codeRangeBegin = 3001, codeRangeEnd = 4000)
public class MtcCliCb {
    /**
     * The failure codes run from 0 to 11 with no gaps. Code 0 is the no-error value, and codes 2
     * to 11 are registration errors.
     */
    final public static int MTC_CLI_ERR_NO = 0;
    final public static int MTC_CLI_ERR_LCL_FAILED = 1;
    final public static int MTC_CLI_REG_ERR_SEND_MSG = 2;
    final public static int MTC_CLI_REG_ERR_AUTH_FAILED = 3;
    final public static int MTC_CLI_REG_ERR_INVALID_USER = 4;
    final public static int MTC_CLI_REG_ERR_TIMEOUT = 5;
    final public static int MTC_CLI_REG_ERR_SERV_BUSY = 6;
    final public static int MTC_CLI_REG_ERR_SERV_NOT_REACH = 7;
    final public static int MTC_CLI_REG_ERR_SRV_FORBIDDEN = 8;
    final public static int MTC_CLI_REG_ERR_SRV_UNAVAILIABLE = 9;
    final public static int MTC_CLI_REG_ERR_OTHER = 10;
    final public static int MTC_CLI_REG_ERR_SYS_TIME = 11;

    /**
     * The registration event states take 20 to 25, so they never overlap the failure codes above;
     * 12 to 19 are left undefined.
     */
    final public static int MTC_STAT_REG_EVNT_EXPIRED = 20;
    final public static int MTC_STAT_REG_EVNT_DEACTED = 21;
    final public static int MTC_STAT_REG_EVNT_PROBATION = 22;
    final public static int MTC_STAT_REG_EVNT_UNREGED = 23;
    final public static int MTC_STAT_REG_EVNT_REJED = 24;
    final public static int MTC_STAT_REG_EVNT_OTHER = 25;

    /**
     * The connection states use 27 to 30 and then jump to 38, so 26 and 31 to 37 are not defined
     * here.
     */
    final public static int MTC_CLI_NET_UNAVAILABLE = 27;
    final public static int MTC_CLI_SRV_CONNECTING = 28;
    final public static int MTC_CLI_SRV_DISCONNECTED = 29;
    final public static int MTC_CLI_SRV_FORCE_LOGOUT = 30;
    final public static int MTC_CLI_SRV_RECONNECTING = 38;

    /**
     * Most handlers return int, but mtcCliCbNetForbidden returns void. Failure codes arrive as
     * long, which holds the full unsigned 32-bit range, while mtcCliCbServLogout takes an int
     * status plus a long param. Codes 3001 and 3014 have no method.
     */
    public interface Callback {
    @CallbackMethodAnnotation(eventCode = 3002)
    int mtcCliCbNetUnavailable();

    @CallbackMethodAnnotation(eventCode = 3003)
    int mtcCliCbNetChanged();

    /* Callback parameter: none
    */
    @CallbackMethodAnnotation(eventCode = 3004)
    int mtcCliCbRegOk();

    /* Callback parameter: error code(unsigned int)
    */
    @CallbackMethodAnnotation(eventCode = 3005)
    int  mtcCliCbRegFailed(long errCode);

    /* Callback parameter: none
    */
    @CallbackMethodAnnotation(eventCode = 3006)
    int mtcCliCbLoginOk();

    /* Callback parameter: error code(unsigned int)
    */
    @CallbackMethodAnnotation(eventCode = 3007)
    int mtcCliCbLoginFailed(long errCode);


    @CallbackMethodAnnotation(eventCode = 3008)
    int mtcCliCbLclLogout();

    /* Callback parameter: status(unsigned int), param(unsigned int)
    */
    @CallbackMethodAnnotation(eventCode = 3009)
    int mtcCliCbServLogout(int status, long param);

    /* Callback parameter: none
    */
    @CallbackMethodAnnotation(eventCode = 3010)
    void mtcCliCbNetForbidden();

    /* Callback parameter:
      param1: event code
      param2: the type of operability restraint
    */
    @CallbackMethodAnnotation(eventCode = 3011)
    int mtcCliCbRestrainOperation(int operability);

    @CallbackMethodAnnotation(eventCode = 3012)
    int  mtcCliCbResumeOperation();

    @CallbackMethodAnnotation(eventCode = 3013)
    int mtcCliCbStopOperation();

    @CallbackMethodAnnotation(eventCode = 3015)
    int mtcCliCbReStartKeepAliveTimer();
    }
    /**
     * The field is static and package-private, so all users of the class share one handler, and it
     * stays null until setCallback runs.
     */
    static Callback mCallback;

    public static void setCallback(Callback cb) {
        mCallback = cb;
    }
}
