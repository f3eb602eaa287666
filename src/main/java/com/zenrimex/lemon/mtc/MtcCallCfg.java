/*
 * Declares native call-camera and log settings: rotation is set as a short from the 0, 90, 180 and
 * 270 constants but read back as a long, along with a default-log switch, the camera count and a
 * rotation per camera.
 */
package com.zenrimex.lemon.mtc;

public class MtcCallCfg {
    public static final short EN_MTC_CAMERA_ROTATE_0 = 0;
    public static final short EN_MTC_CAMERA_ROTATE_90 = 90;
    public static final short EN_MTC_CAMERA_ROTATE_180 = 180;
    public static final short EN_MTC_CAMERA_ROTATE_270 = 270;

    public static native int setCameraRotate(short rotate);
    public static native long getCameraRotate();
    public static native int setUseDftLog(boolean enable);
    public static native boolean getUseDftLog();
    public static native long getCameraCount();
    public static native int GetCurrentUsingCamera();
    public static native long GetCameraRotateByID(int id);
}
