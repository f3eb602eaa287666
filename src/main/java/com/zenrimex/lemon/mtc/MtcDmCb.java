/*
 * Holds one static listener for device management events, with each interface method tagged by an
 * event code inside the class's declared 9099 to 9104 range.
 */
package com.zenrimex.lemon.mtc;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackClassAnnotation;
import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;

@CallbackClassAnnotation(
    codeRangeBegin = 9099,
    codeRangeEnd = 9104
)
public class MtcDmCb {
    /**
     * Holds only one listener at a time: setCallback overwrites it, and passing null clears it.
     */
    static Callback mCallback;

    public static void setCallback(Callback callback) {
        mCallback = callback;
    }

    public static interface Callback {

        @CallbackMethodAnnotation(eventCode = 9100)
        public void dmCbPostUpgrade(String version, String size, String serverUrl, String url, String fileName, int status);

        @CallbackMethodAnnotation(eventCode = 9101)
        public void dmCbPostStart(int err);

        @CallbackMethodAnnotation(eventCode = 9102)
        public void dmCbParmChanged(String key, String val);

        @CallbackMethodAnnotation(eventCode = 9103)
        public void dmCbPostDmLog(String url);
    }

}
