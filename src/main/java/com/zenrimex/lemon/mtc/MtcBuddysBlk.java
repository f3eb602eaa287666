/*
 * Native list-level calls for a collection of entries: load, upload, count, index access, add with
 * a priority, removal by group and index or by handle, and lookup by a string value. Only the
 * priority constants, 0 to 2, are declared here.
 */
package com.zenrimex.lemon.mtc;

public class MtcBuddysBlk {

    public static final int EN_MTC_BUDDY_PRIORITY_LOW = 0;
    public static final int EN_MTC_BUDDY_PRIORITY_NORMAL = 1;
    public static final int EN_MTC_BUDDY_PRIORITY_HIGH = 2;

    public static native int load();

    public static native int upload();

    public static native int getBuddySize();

    public static native long addBuddy(long grp, String uri, String dispName,int priority);

    public static native int rmvBuddy(long grp, int index);

    public static native int rmvBuddyL(long buddy);

    public static native long getBuddy(int index);

    public static native long findBuddy(String value);

}
