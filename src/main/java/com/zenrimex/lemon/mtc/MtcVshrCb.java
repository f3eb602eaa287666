/*
 * Holds image format codes and one static listener for video share events. The class annotation
 * reserves codes 9000 to 10000, and the methods use 9001 to 9008, with 9007 declared last. Every
 * handler returns an int.
 */
package com.zenrimex.lemon.mtc;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackClassAnnotation;
import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;

@CallbackClassAnnotation(codeRangeBegin = 9000,codeRangeEnd = 10000)
public class MtcVshrCb {
    static Callback mCallback;

    public static final int MTCVSHR_IMAGE_FMT_YUV420 = 0;
    public static final int MTCVSHR_IMAGE_FMT_RGB24  = 1;
    public static final int MTCVSHR_IMAGE_FMT_RGB32  = 2;

    public interface Callback {
        @CallbackMethodAnnotation(eventCode = 9001)
        public int mtcVShrCbIncoming(long ulCookie);

        @CallbackMethodAnnotation(eventCode = 9002)
        public int mtcVShrCbOutgoing(long ulCookie);

        @CallbackMethodAnnotation(eventCode = 9003)
        public int mtcVShrCbAlerted(long ulCookie);

        @CallbackMethodAnnotation(eventCode = 9004)
        public int mtcVShrCbTalking(long ulCookie);

        @CallbackMethodAnnotation(eventCode = 9005)
        public int mtcVShrCbTermed(long ulCookie, long ulReason);

        @CallbackMethodAnnotation(eventCode = 9006)
        public int mtcVShrCbError(long ulCookie, long ulReason);

        @CallbackMethodAnnotation(eventCode = 9008)
        public int mtcVShrCbRTPEvent(long ulCookie, long ulRTPEvent);

        @CallbackMethodAnnotation(eventCode = 9007)
        public int mtcVShrCbVideoInput(long[] pulCookie, byte[] pYuvData, byte[] pUData, byte[] pVData);
    }

    static public void setCallback(Callback callback) {
        mCallback = callback;
    }
}
