/*
 * Declares the conference event callbacks as one listener interface, each method tagged with its
 * event code, and keeps the installed listener in one static field that setCallback overwrites.
 * The events cover the call's course (incoming, outgoing, alerted, connected, disconnected),
 * accepted invites, kicks and changes, local hold and unhold with their ok and failed results,
 * remote hold, participant updates and errors, each keyed by the conference id.
 */
package com.zenrimex.lemon.mtc;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackClassAnnotation;
import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;

/**
 * Conference callbacks, codes 4001 to 4017 of EventCodeConstants.MtcConfCb. All but two take only
 * the conference id.
 */
@CallbackClassAnnotation(codeRangeBegin = 4001, codeRangeEnd = 5000)
public class MtcConfCb {

    // Single static listener: setCallback replaces it, and null clears it.
    static Callback mCallback;

    /**
     * One listener serves all conferences at once, and it tells them apart by the confId that each
     * method receives.
     */
    public static void setCallback(Callback cb) {
        mCallback = cb;
    }

    public interface Callback {
        /**
         * The codes run from 4001 to 4017 in declaration order with none skipped, well inside the
         * declared range that ends at 5000.
         */
        @CallbackMethodAnnotation(eventCode = 4001)
        int mtcConfCbIncoming(long confId);

        @CallbackMethodAnnotation(eventCode = 4002)
        int mtcConfCbOutgoing(long confId);

        @CallbackMethodAnnotation(eventCode = 4003)
        int mtcConfCbAlerted(long confId);

        @CallbackMethodAnnotation(eventCode = 4004)
        int mtcConfCbConned(long confId);

        @CallbackMethodAnnotation(eventCode = 4005)
        int mtcConfCbDisced(long confId);

        @CallbackMethodAnnotation(eventCode = 4006)
        int mtcConfCbIvtAcpt(long confId);

        @CallbackMethodAnnotation(eventCode = 4007)
        int mtcConfCbKickAcpt(long confId);

        /* Callback parameter: conference id, participant uri, participant state */
        @CallbackMethodAnnotation(eventCode = 4008)
        int mtcConfCbPtptUpdt(long confId, String uri, long state);

        @CallbackMethodAnnotation(eventCode = 4009)
        int mtcConfCbMdfyAcpt(long confId);

        @CallbackMethodAnnotation(eventCode = 4010)
        int mtcConfCbMdfyed(long confId);

        @CallbackMethodAnnotation(eventCode = 4011)
        int mtcConfCbHoldOk(long confId);

        /**
         * Hold and unhold failures carry only the conference id; only mtcConfCbError (4017) passes
         * an error code.
         */
        @CallbackMethodAnnotation(eventCode = 4012)
        int mtcConfCbHoldFailed(long confId);

        @CallbackMethodAnnotation(eventCode = 4013)
        int mtcConfCbUnHoldOk(long confId);

        @CallbackMethodAnnotation(eventCode = 4014)
        int mtcConfCbUnHoldFailed(long confId);

        @CallbackMethodAnnotation(eventCode = 4015)
        int mtcConfCbHeld(long confId);

        @CallbackMethodAnnotation(eventCode = 4016)
        int mtcConfCbUnHeld(long confId);

        /* Callback parameter: conference id, error code */
        @CallbackMethodAnnotation(eventCode = 4017)
        int mtcConfCbError(long confId, long errCode);
    }
}
