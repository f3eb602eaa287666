/*
 * Holds one capability-query callback in the static mCallback, and setCallback replaces any
 * earlier one. Each method gets a query id and is tagged with code 8001 or 8002, inside the class
 * range of 8001 to 9000.
 */
package com.zenrimex.lemon.mtc;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackClassAnnotation;
import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;

@CallbackClassAnnotation(codeRangeBegin = 8001,codeRangeEnd = 9000)
public class MtcCapqCb {
    public interface Callback {
    /* Callback parameter:
    param1: event code
    param2: notify by query Id
  */
    @CallbackMethodAnnotation(eventCode = 8001)
    void mtcCapQCbNotify(long queryId);

    @CallbackMethodAnnotation(eventCode = 8002)
    void mtcCapQCbNotifyEx(long queryId);
    }
    static Callback mCallback;

    public static void setCallback(Callback cb) {
        mCallback = cb;
    }
}
