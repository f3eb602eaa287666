/*
 * Declares static native calls for groups, looked up by int index or by String name, and for
 * string paths handed to native code. No logic runs in Java, so the native library must be loaded
 * before any call.
 */
package com.zenrimex.lemon.mtc;

public class MtcContacts
{
  public static native long addGrp(long cookie, String name);

  public static native int flush(String path);

  public static native int getAllSize();

  public static native long getGrp(int index);

  public static native int getGrpSize();

  public static native long getGrpX(String name);

  public static native int importF(String path);

  public static native int importX(String source, int type);

  public static native int load(String path);

  public static native int rmvAllGrp();

  public static native int rmvGrp(long group);

  public static native int validate(String path);
}
