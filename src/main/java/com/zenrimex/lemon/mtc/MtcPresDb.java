/*
 * Static native getters and setters for presence timing values held as longs. They cover
 * subscription expiry, watcher-info expiry, publish expiry and a hyper-availability period, plus
 * the publish ETag string.
 */
package com.zenrimex.lemon.mtc;

public class MtcPresDb {


    public static native long   getSubsPresExpire();

    public static native int   setSubsPresExpire(long dwExpire);

    public static native long   getSubsWinfoExpire();

    public static native int   setSubsWinfoExpire(long dwExpire);

    public static native long getPubPresExpire();

    public static native int   setPubPresExpire(long dwExpire);

    public static native String getPubETag();

    /**
     * setPubETag returns long, unlike every other setter in this class, which returns int.
     */
    public static native long   setPubETag(String sETag);

    public static native long   getHyperAvailPeriod();

    public static native int   setHyperAvailPeriod(long dwPeriod);


}
