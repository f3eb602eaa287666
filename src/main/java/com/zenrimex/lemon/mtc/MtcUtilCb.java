/*
 * Holds one static listener that is given, under event code 3014, the path of a closed log file;
 * setCallback replaces it.
 */
package com.zenrimex.lemon.mtc;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;

public class MtcUtilCb {
    static public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public interface Callback {
        @CallbackMethodAnnotation(
                eventCode = 3014
        )
        void logFileClosed(String pcPath);
    }

    static Callback mCallback;
}
