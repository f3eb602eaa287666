/*
 * Defines presence error constants and a single static Callback whose 25 methods each carry a
 * CallbackMethodAnnotation event code. All of those codes fall between 7001 and 7027, inside the
 * 7001 to 8000 range declared on the class. Most operations come as an Ok and Failed pair. Failed
 * methods receive a long error code, which can be compared with the int constants here. The
 * callback is stored in a static field, and setCallback simply replaces it.
 */
package com.zenrimex.lemon.mtc;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackClassAnnotation;
import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;

@CallbackClassAnnotation (codeRangeBegin = 7001, codeRangeEnd = 8000)
public class MtcPresCb {

    // The first group runs 0 to 10 with no constant for 2, so a received value of 2 matches no
    // name here.
    public static final int MTC_PRES_ERR_NO = 0;
    public static final int MTC_PRES_ERR_AUTH_FAILED = 1;
    public static final int MTC_PRES_ERR_FORBIDDEN = 3;
    public static final int MTC_PRES_ERR_NOT_FOUND = 4;
    public static final int MTC_PRES_ERR_NOT_ACPTED = 5;
    public static final int MTC_PRES_ERR_TEMP_UNAVAIL = 6;
    public static final int MTC_PRES_ERR_REQ_TERMED = 7;
    public static final int MTC_PRES_ERR_INTERNAL_ERR = 8;
    public static final int MTC_PRES_ERR_SRV_UNAVAIL = 9;
    public static final int MTC_PRES_ERR_OTHER = 10;

    // The second group starts at 20 and runs through 29 with no gaps. AUTH_FAILED is 21 here
    // against 1 above, but the offsets do not line up across the groups: NOT_FOUND is 4 above and
    // 29 here.
    public static final int MTC_PRES_OMA_ERR_NO = 20;
    public static final int MTC_PRES_OMA_ERR_AUTH_FAILED = 21;
    public static final int MTC_PRES_OMA_ERR_CONN_FAILED = 22;
    public static final int MTC_PRES_OMA_ERR_SEND_FAILED = 23;
    public static final int MTC_PRES_OMA_ERR_SERV_DISCED = 24;
    public static final int MTC_PRES_OMA_ERR_SERV_ERR = 25;
    public static final int MTC_PRES_OMA_ERR_REQ_TIMEOUT = 26;
    public static final int MTC_PRES_OMA_ERR_BAD_XML_MSG = 27;
    public static final int MTC_PRES_OMA_ERR_REPEATED = 28;
    public static final int MTC_PRES_OMA_ERR_NOT_FOUND = 29;


    // Package-private and static, so there is one callback for the whole process. setCallback
    // replaces it without synchronization and accepts null.
    static Callback  mCallback;

    public static void setCallback(Callback c) {
        mCallback = c;
    }

    public  interface Callback {

        @CallbackMethodAnnotation(eventCode = 7001)
        void mtcPresCbPubStatusOk();

        /**
         * dwErrCode is a long while the MTC_PRES_ERR constants are int. A comparison such as
         * dwErrCode == MTC_PRES_ERR_FORBIDDEN still works, because the int widens to long.
         */
        @CallbackMethodAnnotation(eventCode = 7002)
        void mtcPresCbPubStatusFailed(long dwErrCode);

        @CallbackMethodAnnotation(eventCode = 7003)
        void mtcPresCbUnPubStatusOk();

        @CallbackMethodAnnotation(eventCode = 7004)
        void mtcPresCbUnPubStatusFailed(long dwErrCode);

        @CallbackMethodAnnotation(eventCode = 7005)
        void mtcPresCbSubsBuddyLstOk();

        @CallbackMethodAnnotation(eventCode = 7006)
        void mtcPresCbSubsBuddyLstFailed(long dwErrCode);

        @CallbackMethodAnnotation(eventCode = 7007)
        void mtcPresCbUnSubsBuddyLstOk();

        @CallbackMethodAnnotation(eventCode = 7008)
        void mtcPresCbUnSubsBuddyLstFailed(long dwErrCode);

        @CallbackMethodAnnotation(eventCode = 7009)
        void mtcPresCbSubsWinfoOk();

        @CallbackMethodAnnotation(eventCode = 7010)
        void mtcPresCbSubsWinfoFailed(long dwErrCode);

        @CallbackMethodAnnotation(eventCode = 7011)
        void mtcPresCbUnSubsWinfoOk();

        @CallbackMethodAnnotation(eventCode = 7012)
        void mtcPresCbUnSubsWinfoFailed(long dwErrCode);

        /**
         * Unlike the Failed callbacks, this one has no Ok or Failed pairing and takes a long named
         * iErrType.
         */
        @CallbackMethodAnnotation(eventCode = 7013)
        void mtcPresCbWinfoUpdated(long iErrType);

        @CallbackMethodAnnotation(eventCode = 7014)
        void mtcPresCbRuleLoadOk();

        @CallbackMethodAnnotation(eventCode = 7015)
        void mtcPresCbRuleLoadFailed(long dwErrCode);

        /**
         * Codes 7016 and 7017 are not used. 7027 sits here, out of numeric order, and its success
         * counterpart 7026 is at the end of the interface.
         */
        @CallbackMethodAnnotation(eventCode = 7027)
        void mtcPresCbStatIconUploadFailed(long dwErrCode);

        @CallbackMethodAnnotation(eventCode = 7018)
        void mtcPresCbSrvLoadOk();

        @CallbackMethodAnnotation(eventCode = 7019)
        void mtcPresCbSrvLoadFailed(long dwErrCode);

        @CallbackMethodAnnotation(eventCode = 7020)
        void mtcPresCbPermLoadOk();

        @CallbackMethodAnnotation(eventCode = 7021)
        void mtcPresCbPermLoadFailed(long dwErrCode);

        @CallbackMethodAnnotation(eventCode = 7022)
        void mtcPresCbPermUploadOk();

        /**
         * This is the only callback with two arguments: an int iType comes before the long error
         * code.
         */
        @CallbackMethodAnnotation(eventCode = 7023)
        void mtcPresCbPermUploadFailed(int iType, long dwErrCode);

        /**
         * Only 7024 and this file's 7026 pass a String sFile; every other Ok callback takes no
         * arguments.
         */
        @CallbackMethodAnnotation(eventCode = 7024)
        void mtcPresCbStatIconLoadOk(String sFile);

        @CallbackMethodAnnotation(eventCode = 7025)
        void mtcPresCbStatIconLoadFailed(long dwErrCode);

        @CallbackMethodAnnotation(eventCode = 7026)
        void mtcPresCbStatIconUploadOk(String sFile);
    }

}
