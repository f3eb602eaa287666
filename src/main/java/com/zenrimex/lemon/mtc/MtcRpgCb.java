/*
 * Holds status and request-type codes for provisioning results, plus one static slot for the
 * listener that receives them. The class annotation reserves event codes 100201 to 100210, and the
 * single callback method uses 100201, the first code in that range. Most status values repeat
 * MtcRpg's numbers under slightly different names: 460 is RPG_OP_STATUS_VERIFY_MAX_TIMES here and
 * RPG_OP_MAX_VERIFY_CODE_RETRYS there.
 */
package com.zenrimex.lemon.mtc;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackClassAnnotation;
import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;

@CallbackClassAnnotation(codeRangeBegin = 100201,codeRangeEnd = 100210)
public class MtcRpgCb {

    public static final int RPG_OP_STATUS_SUCCESS                 = 0;
    /*Defined for return status*/
    public static final int RPG_OP_STATUS_DUPLICATE_REGISTER      = 201;
    public static final int RPG_OP_STATUS_WRONG_VERIFY_CODE       = 202;
    public static final int RPG_OP_STATUS_WRONG_ORIGINAL_PWD      = 203;
    public static final int RPG_OP_STATUS_INVALID_REQUEST         = 204;
    public static final int RPG_OP_STATUS_OUTDATED_VERIFY_CODE    = 205;
    public static final int RPG_OP_STATUS_SERVER_ERROR            = 206;
    public static final int RPG_OP_STATUS_WRONG_USERNAME_FORMAT   = 207;
    public static final int RPG_OP_STATUS_REQUEST_VERIFY_CODE_FAILED     = 208;
    public static final int RPG_OP_STATUS_VERIFY_CODE_MISSED              = 402;
    /**
     * These two lack the STATUS_ prefix but are status values like their neighbours, 209 and 210,
     * the same numbers MtcRpg gives these names.
     */
    public static final int RPG_OP_REQUEST_USER_NOT_EXISTED		  = 209;
    public static final int RPG_OP_FAILED_RESET_PWD                       = 210;
    public static final int RPG_OP_STATUS_VERIFY_MAX_TIMES                = 460;
    public static final int RPG_OP_STATUS_SERVER_BUSY                     = 503;

    /*MTC error defined*/
    public static final int RPG_OP_STATUS_REQUEST_TIMEOUT          = 900;
    public static final int RPG_OP_STATUS_SERVER_UNREACHABLE       = 901;
    public static final int RPG_OP_STATUS_INTERNAL_ERROR           = 902;
    public static final int RPG_OP_STATUS_UNKNOWN_ERROR            = 999;

    //*** Request type ***
    public static final int RPG_OP_TYPE_REGISTER                  = 0;
    public static final int RPG_OP_TYPE_RESETPWD                  = 1;
    public static final int RPG_OP_TYPE_CHANGEPWD                 = 2;


    /**
     * A single package-private static slot. Each setCallback call replaces the previous listener,
     * and null is stored as given.
     */
    static Callback mCallback;

    public interface Callback {
        @CallbackMethodAnnotation(eventCode = 100201)
        void rpgCbPostProvisionResult(int type, int status, String szData);
    }

    static public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
