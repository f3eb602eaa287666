/*
 * Declares a static native getter and setter for one string value.
 */
package com.zenrimex.lemon.mtc;

public class MtcConfDb
{
  public static native String getFactUri();

  public static native int setFactUri(String uri);
}
