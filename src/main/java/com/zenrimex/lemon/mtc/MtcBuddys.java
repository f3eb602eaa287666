/*
 * Declares static native calls for the whole buddy list: load and upload, size-and-index access to
 * buddies and groups, lookup by URI or name, and adding or removing entries. Buddies and groups
 * come back as long handles. Removal comes in two forms: rmvBuddy takes a group handle and an
 * index, while rmvBuddyL takes a buddy handle.
 */
package com.zenrimex.lemon.mtc;

public class MtcBuddys {

    /**
     * These hold the same values as MtcBuddy's priority and relation constants, so either class's
     * constants give the same int to addBuddy.
     */
    public static final int EN_MTC_BUDDY_PRIORITY_LOW = 0;
    public static final int EN_MTC_BUDDY_PRIORITY_NORMAL = 1;
    public static final int EN_MTC_BUDDY_PRIORITY_HIGH = 2;

    public static final int EN_MTC_BUDDY_RELATION_PENDING = 0;
    public static final int EN_MTC_BUDDY_RELATION_ACTIVE = 1;
    public static final int EN_MTC_BUDDY_RELATION_BUFF = 2;

    public static native int load();

    public static native int upload();

    public static native int getBuddySize();

    public static native long getBuddy(int index);

    public static native long addBuddy(long grp, String uri, String dispName, int priority,
                                       int relation);

    public static native long addBuddyL(long grp, String uri, String dispName, int priority);

    public static native int rmvBuddy(long grp, int index);

    public static native int rmvBuddyL(long buddy);

    public static native long findBuddy(String uri);

    public static native long searchBuddy(String uri);

    public static native int getGrpSize();

    public static native long getGrp(int index);

    public static native long findGrp(String name);

    public static native long addGrp(long grp, String name, String dispName);

    public static native int rmvGrp(long grp);

    public static native int rmvGrpL(long grp);
}
