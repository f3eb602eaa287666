/*
 * Static native bindings for watcher information, with int constants for event kinds (0 to 8) and
 * watcher states (0 to 3). getSize and getOne(int) give indexed access. subs and unSubs take no
 * arguments and share their names with the SubsWinfo callbacks in MtcPresCb.
 */
package com.zenrimex.lemon.mtc;

public class MtcPresWinfo {

    public static final int EN_MTC_PRES_WINFO_EVNT_SUBS = 0;

    public static final int EN_MTC_PRES_WINFO_EVNT_APPROV = 1;

    public static final int EN_MTC_PRES_WINFO_EVNT_DEACTIVE = 2;

    public static final int EN_MTC_PRES_WINFO_EVNT_PROBATION = 3;

    public static final int EN_MTC_PRES_WINFO_EVNT_REJECT = 4;

    public static final int EN_MTC_PRES_WINFO_EVNT_TIMEOUT = 5;

    public static final int EN_MTC_PRES_WINFO_EVNT_GIVEUP = 6;

    public static final int EN_MTC_PRES_WINFO_EVNT_NORES = 7;

    public static final int EN_MTC_PRES_WINFO_EVNT_OTHER = 8;

    /**
     * State values restart at 0, so 0 means PENDING here but SUBS in the event constants above;
     * check which group a value belongs to before naming it.
     */
    public static final int EN_MTC_PRES_WINFO_STAT_PENDING = 0;

    public static final int EN_MTC_PRES_WINFO_STAT_ACTIVE = 1;

    public static final int EN_MTC_PRES_WINFO_STAT_WAITING = 2;

    public static final int EN_MTC_PRES_WINFO_STAT_TERM = 3;

    public static native int   getSize();

    /**
     * dwWatcherId and sWatcher are arrays so that the native side can return a long id and a
     * String alongside the int result. Each needs at least one slot.
     */
    public static native int   getOne(int iIndex,long[] dwWatcherId, String[] sWatcher);

    public static native int   subs();

    public static native int   unSubs();

}
