/*
 * Static native bindings for the user's presence profile. They cover note, nickname and home page
 * strings, load and upload calls, and status-icon handling through file import and export,
 * key-based loading, a type and a clear call.
 */
package com.zenrimex.lemon.mtc;

public class MtcPresPerm {

    /**
     * Icon types 0 to 3 are int, but getIconType and setIconType use short. Passing one needs a
     * cast, as in setIconType((short) EN_MTC_PRES_ICON_PNG).
     */
    public static final int EN_MTC_PRES_ICON_NULL = 0;

    public static final int EN_MTC_PRES_ICON_GIF = 1;

    public static final int EN_MTC_PRES_ICON_JPEG = 2;

    public static final int EN_MTC_PRES_ICON_PNG = 3;

    /**
     * Upload selectors 0 to 3 are int, so they fit upload(int iType) without a cast.
     */
    public static final int EN_MTC_PRES_UPLOAD_ALL = 0;

    public static final int EN_MTC_PRES_UPLOAD_NOTE = 1;

    public static final int EN_MTC_PRES_UPLOAD_NICKNAME = 2;

    public static final int EN_MTC_PRES_UPLOAD_HOMEPAGE = 3;

    public static native int   load();

    public static native int   upload(int iType);

    public static native String getNote();

    public static native int   setNote(String sNote);

    public static native String getNickName();

    public static native int   setNickName(String sNickName);

    public static native String getHomePage();

    public static native int   setHomePage(String sHomePage);

    public static native int   loadIcon(String sKey);

    public static native int   uploadIcon();

    public static native int   clrIconData();

    /**
     * hasIconData and clrIconData both take no arguments, so a caller can check the icon state
     * before calling uploadIcon or exportIconFile.
     */
    public static native boolean hasIconData();

    public static native short getIconType();

    public static native int   importIconFile(String sFile);

    public static native int   exportIconFile(String sFile);

    public static native int   setIconType(short sType);

}
