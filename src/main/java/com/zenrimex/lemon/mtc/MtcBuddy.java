/*
 * Exposes native calls that read and change a single buddy and walk the groups that hold buddies,
 * with every buddy and group passed in and returned as a long handle. Getters return their value
 * directly as a String, boolean, long or int, while setters and loaders return an int. Group calls
 * nest: a group handle yields child groups and buddies by index or by name, and the handles they
 * return feed further group calls. Every member is static and native, so any call made before the
 * native library is linked throws UnsatisfiedLinkError.
 */
package com.zenrimex.lemon.mtc;

public class MtcBuddy {

    /**
     * Presence status codes run from ONLINE 0 to OFFLINE 3 as plain ints, the same type
     * getPresStatus returns, so the two compare directly.
     */
    public static final int EN_MTC_BUDDY_STAT_ONLINE = 0;
    public static final int EN_MTC_BUDDY_STAT_BUSY = 1;
    public static final int EN_MTC_BUDDY_STAT_AWAY = 2;
    public static final int EN_MTC_BUDDY_STAT_OFFLINE = 3;

    /**
     * Priority values 0 to 2 are the same numbers MtcBuddys declares, and they are in the int type
     * that the priority parameter of grpAddBuddy takes.
     */
    public static final int EN_MTC_BUDDY_PRIORITY_LOW = 0;
    public static final int EN_MTC_BUDDY_PRIORITY_NORMAL = 1;
    public static final int EN_MTC_BUDDY_PRIORITY_HIGH = 2;

    /**
     * Relation values run from 0 to 2, but getPresRelation returns a long, so comparing it with
     * these ints widens them; for example, 1L == EN_MTC_BUDDY_RELATION_ACTIVE is true.
     */
    public static final int EN_MTC_BUDDY_RELATION_PENDING = 0;
    public static final int EN_MTC_BUDDY_RELATION_ACTIVE = 1;
    public static final int EN_MTC_BUDDY_RELATION_BUFF = 2;

    public static native String getDispName(long buddy);
    public static native int setDispName(long buddy, String dispName);

    public static native String getUri(long buddy);
    public static native long getGrpId(long buddy);
    public static native long getPresRelation(long buddy);
    public static native int getPresSubState(long buddy);
    public static native int getPresSubTermReason(long buddy);

    public static native int getPresStatus(long buddy);
    public static native String getPresDispName(long buddy);
    public static native String getPresNote(long buddy);

    public static native String getPresHomePage(long buddy);
    public static native boolean getPresSrvImSess(long buddy);
    public static native boolean getPresSrvVoiceCall(long buddy);
    public static native boolean getPresSrvVideoCall(long buddy);
    public static native boolean getPresSrvFileTrsf(long buddy);
    public static native boolean getPresSrvImgShare(long buddy);
    public static native boolean getPresSrvVideoShare(long buddy);

    public static native long getCookie(long buddy);
    public static native int getCookie(long buddy, long cookie);

    public static native int loadPresIcon(long buddy, int type, String path);
    public static native int exportPresIcon(long buddy, String path);
    public static native int clrPresIconData(long buddy);

    public static native String getPresIconPath(long buddy);
    public static native int getPresIconType(long buddy);
    public static native String getPresIconEtag(long buddy);
    public static native String getPresIconData(long buddy);

    public static native long grpFindBuddy(long grp, String uri);

    public static native int grpGetBuddySize(long grp);
    public static native long grpGetBuddy(long grp, int index);

    public static native long grpAddBuddy(long grp, long bud, String name, String dispName,
                                          int priority);

    public static native int grpGetGrpSize(long grp);
    public static native long grpGetGrp(long grp, int index);
    public static native long grpFindGrp(long grp, String name);
    public static native long grpGetPGrp(long grp);

    public static native long grpAddGrp(long grp, long grp2, String name, String dispName);
    public static native long grpAddGrpL(long grp, long grp2, String name, String dispName);

    public static native String grpGetName(long grp);
    public static native String grpGetDispName(long grp);
    public static native int grpSetDispName(long grp, String dispName);
}
