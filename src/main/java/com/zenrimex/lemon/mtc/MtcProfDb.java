/*
 * Static native get and set pairs for two boolean flags and an avatar file path; each setter
 * returns int.
 */
package com.zenrimex.lemon.mtc;

public class MtcProfDb {

    public static native boolean getAutoLogin();

    public static native int   setAutoLogin(boolean bAutoLogin);

    public static native boolean getRemPwd();

    public static native int   setRemPwd(boolean bRemPwd);

    public static native String getAvatarFile();

    public static native int   setAvatarFile(String sFile);

}
