/*
 * Declares a static native getter and setter for one long value.
 */
package com.zenrimex.lemon.mtc;

public class MtcContactCfg
{
  public static native long getMaxSize();

  public static native int setMaxSize(long maxSize);
}
