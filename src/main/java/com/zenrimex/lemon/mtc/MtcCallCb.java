package com.zenrimex.lemon.mtc;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackClassAnnotation;
import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;

public class MtcCallCb {
    public static final int MTC_CALL_ERR_NO = 0;
    public static final int MTC_CALL_ERR_AUTH_FAILED = 1;
    /**
     * Each error code is one more than the one before, so ERR_SESS_TMR = 2 and ERR_OTHER = 11.
     * Inserting a constant mid-chain shifts every later value.
     */
    public static final int MTC_CALL_ERR_SESS_TMR = (1 + MTC_CALL_ERR_AUTH_FAILED);
    public static final int MTC_CALL_ERR_FORBIDDEN = (1 + MTC_CALL_ERR_SESS_TMR);
    public static final int MTC_CALL_ERR_NOT_FOUND = (1 + MTC_CALL_ERR_FORBIDDEN);
    public static final int MTC_CALL_ERR_NOT_ACPTED = (1 + MTC_CALL_ERR_NOT_FOUND);
    public static final int MTC_CALL_ERR_TEMP_UNAVAIL = (1 + MTC_CALL_ERR_NOT_ACPTED);
    public static final int MTC_CALL_ERR_REQ_TERMED = (1 + MTC_CALL_ERR_TEMP_UNAVAIL);
    public static final int MTC_CALL_ERR_INTERNAL_ERR = (1 + MTC_CALL_ERR_REQ_TERMED);
    public static final int MTC_CALL_ERR_SRV_UNAVAIL = (1 + MTC_CALL_ERR_INTERNAL_ERR);
    public static final int MTC_CALL_ERR_NOT_EXIST = (1 + MTC_CALL_ERR_SRV_UNAVAIL);
    public static final int MTC_CALL_ERR_OTHER = (1 + MTC_CALL_ERR_NOT_EXIST);

    /**
     * Termination reasons start at 21, clear of the error codes 0 to 11. BYE = 21 through REDIRECT
     * = 27.
     */
    public static final int MTC_CALL_TERM_BYE = 21;
    public static final int MTC_CALL_TERM_CANCEL = (1 + MTC_CALL_TERM_BYE);
    public static final int MTC_CALL_TERM_TIMEOUT = (1 + MTC_CALL_TERM_CANCEL);
    public static final int MTC_CALL_TERM_BUSY = (1 + MTC_CALL_TERM_TIMEOUT);
    public static final int MTC_CALL_TERM_DECLINE = (1 + MTC_CALL_TERM_BUSY);
    public static final int MTC_CALL_TERM_TRSFED = (1 + MTC_CALL_TERM_DECLINE);
    public static final int MTC_CALL_TERM_REDIRECT = (1 + MTC_CALL_TERM_TRSFED);
    /**
     * Alert types are long, to match the long alertType argument of mtcCallCbAlerted. They run 41,
     * 42, 43.
     */
    public static final long MTC_CALL_ALERT_RING = 41;
    public static final long MTC_CALL_ALERT_QUEUED = (1 + MTC_CALL_ALERT_RING);
    public static final long MTC_CALL_ALERT_PROGRESS = (1 + MTC_CALL_ALERT_QUEUED);
    /**
     * Network quality values run 50, 51, 52 and are long, like the netQty argument of
     * mtccallCbNetQty.
     */
    public static final long MTC_CALL_NET_QTY_GOOD = 50;
    public static final long MTC_CALL_NET_QTY_NORMAL = (MTC_CALL_NET_QTY_GOOD + 1);
    public static final long MTC_CALL_NET_QTY_BAD = (MTC_CALL_NET_QTY_NORMAL + 1);

    /**
     * Every eventCode in this interface must lie within 1001 to 2000. Codes jump from 1034 to
     * 1040, so 1035 to 1039 are not used here.
     */
    @CallbackClassAnnotation(codeRangeBegin = 1001,codeRangeEnd = 2000)
    public interface Callback {
    /* Callback parameter:
      param1: event code
      param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1001)
    int mtcCallCbIncoming(long callId);

    /* Callback parameter:
    param1: event code
    param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1002)
    int mtcCallCbOutgoing(long callId);

    /* Callback parameter: 
    param1: event code
    param2: call handle
    param3: alert type in MTC_CALL_ALERT_XXX
    */
    @CallbackMethodAnnotation(eventCode = 1003)
    int mtcCallCbAlerted(long callId, long alertType);

    /**
     * Same single call-handle argument as 1001 and 1002.
     */
    @CallbackMethodAnnotation(eventCode = 1004)
    int mtcCallCbTalking(long callId);

    /* Callback parameter: 
      param1: event code 
      param2: call handle
      param3: termination reason in MTC_CALL_TERM_XXX
    */
    @CallbackMethodAnnotation(eventCode = 1005)
    int mtcCallCbTermed(long callId, long termReason);

    /* Callback parameter: 
      param1: event code 
      param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1006)
    int mtcCallCbMdfyAcpt(long callId);

    /* Callback parameter: 
      param1: event code 
      param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1007)
    int mtcCallCbMdfyed(long callId);

    @CallbackMethodAnnotation(eventCode = 1008)
    int mtcCallCbMdfyReq(long callId);

    /* Callback parameter: 
      param1: event code
      param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1009)

    int mtcCallCbHoldOk(long callId);
    /**
     * Codes 1009 to 1012 pair the Ok and Failed results of hold and of unhold.
     */
    @CallbackMethodAnnotation(eventCode = 1010)
    int mtcCallCbHoldFailed(long callId);
    @CallbackMethodAnnotation(eventCode = 1011)
    int mtcCallCbUnHoldOk(long callId);
    @CallbackMethodAnnotation(eventCode = 1012)
    int mtcCallCbUnHoldFailed(long callId);

    /* Callback parameter: 
      param1: event code
      param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1013)
    int mtcCallCbHeld(long callId);

    /* Callback parameter: 
      param1: event code
      param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1014)
    int mtcCallCbUnHeld(long callId);

    /* Callback parameter: 
      param1: event code
      param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1015)
    int mtcCallCbAddAudioOk(long callId);
    /**
     * Audio add and remove results use 1015 to 1018, and the audio request uses 1019. Video
     * repeats the same pattern at 1020 to 1024.
     */
    @CallbackMethodAnnotation(eventCode = 1016)
    int mtcCallCbAddAudioFailed(long callId);
    @CallbackMethodAnnotation(eventCode = 1017)
    int mtcCallCbRmvAudioOk(long callId);
    @CallbackMethodAnnotation(eventCode = 1018)
    int mtcCallCbRmvAudioFailed(long callId);

    @CallbackMethodAnnotation(eventCode = 1019)
    int mtcCallCbAddAudioReq(long callId);
    @CallbackMethodAnnotation(eventCode = 1020)
    int mtcCallCbAddVideoOk(long callId);
    @CallbackMethodAnnotation(eventCode = 1021)
    int mtcCallCbAddVideoFailed(long callId);
    @CallbackMethodAnnotation(eventCode = 1022)
    int mtcCallCbRmvVideoOk(long callId);
    @CallbackMethodAnnotation(eventCode = 1023)
    int mtcCallCbRmvVideoFailed(long callId);
    @CallbackMethodAnnotation(eventCode = 1024)
    int mtcCallCbAddVideoReq(long callId);

    /* Callback parameter: 
      param1: event code
      param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1025)
    int mtcCallCbRefered(long callId);

    /* Callback parameter: 
      param1: event code
      param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1026)
    int mtcCallCbTrsfAcpt(long callId);

    /* Callback parameter: 
      param1: event code
      param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1027)
    int mtcCallCbTrsfTerm(long callId);

    /* Callback parameter: 
      param1: event code
      param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1028)
    int mtcCallCbTrsfFailed(long callId);

    /* Callback parameter: 
    param1: event code
    param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1029)
    int mtcCallCbRedirect(long callId);

    /* Callback parameter: 
    param1: event code
    param2: call handle
    */
    @CallbackMethodAnnotation(eventCode = 1030)
    int mtcCallCbReplace(long callId);

    /* Callback parameter: 
      param1: event code
      param2: call handle
      param3: error code in MTC_CALL_ERR_XXX
    */
    @CallbackMethodAnnotation(eventCode = 1031)
    int mtcCallCbError(long callId, long errorCode);

    /**
     * Carries only the call handle, so any log detail has to be fetched separately by that handle.
     */
    @CallbackMethodAnnotation(eventCode = 1032)
    int mtcCallCbLogAdded(long callId);

  /* Callback parameter: 
    param1: event code
    param2: call handle
    param3: DTMF value
  */
  @CallbackMethodAnnotation(eventCode = 1033)
  int mtccallCbRTPEvent(long callId, long dtmf);

  /* Callback parameter: 
    param1: event code
    param2: call handle
    param3: network quality
  */
  @CallbackMethodAnnotation(eventCode = 1040)
  int mtccallCbNetQty(long callId, long netQty);

  /* Callback parameter: 
    param1: event code
    param2: call handle
  */
  @CallbackMethodAnnotation(eventCode = 1041)
  int mtcCallCbTimeOutNoSignal(long callId);

  @CallbackMethodAnnotation(eventCode = 1034)
  int mtcCallCbPracked(long callId);
    }

  /**
   * One shared slot, package-private so classes in this package can reach it. It is null until
   * setCallback runs.
   */
  static Callback mCallback;

    /* if call this API again to add the new callback, the old callback will be overwrite */
    public static void setCallback(Callback cb) {
        // Passing null empties the slot.
        mCallback = cb;
    }

}
