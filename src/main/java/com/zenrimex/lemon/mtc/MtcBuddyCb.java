/*
 * Declares the buddy, block-list and revoke-list event callbacks as one listener interface whose
 * methods each carry their event code, with the listener kept in a single static slot. A listener
 * is installed with setCallback and stays in mCallback, where code in the same package reads it,
 * until the next call replaces it. Results come as ok and failed pairs, and every failure except
 * the two search results carries a status code.
 */
package com.zenrimex.lemon.mtc;

import com.chinamobile.cmi.jego.app.event.annotation.CallbackClassAnnotation;
import com.chinamobile.cmi.jego.app.event.annotation.CallbackMethodAnnotation;

/**
 * Buddy, block and revoke list callbacks, codes 2001 to 2038 of EventCodeConstants.MtcBuddyCb.
 * The upload and revoke-modify results have no event code, so they are not dispatched.
 */
@CallbackClassAnnotation(codeRangeBegin = 2001, codeRangeEnd = 3000)
public class MtcBuddyCb {

    // Single static listener: setCallback replaces it, and null clears it.
    static Callback mCallback;

    /**
     * The last call wins: one listener serves every buddy, block and revoke event, so installing a
     * second one drops the first.
     */
    public static void setCallback(Callback cb) {
        mCallback = cb;
    }

    /**
     * Each annotated method is bound to exactly one event code, and the codes follow declaration
     * order from 2001 with no method for 2031, 2032, 2035 or 2036, all inside the class's range of
     * 2001 to 3000.
     */
    public interface Callback {
        @CallbackMethodAnnotation(eventCode = 2001)
        int mtcBuddyCbAllLoadOk();

        @CallbackMethodAnnotation(eventCode = 2002)
        int mtcBuddyCbAllLoadFailed(long statCode);

        int mtcBuddyCbAllUploadOk();

        int mtcBuddyCbAllUploadFailed(long statCode);

        /**
         * Every add pair (group, buddy, block, revoke) has this shape: on success the new id and
         * its string, on failure (2004) only the requested uri and a status code, because a failed
         * add yields no id.
         */
        @CallbackMethodAnnotation(eventCode = 2003)
        int mtcBuddyCbGrpAddOk(long id, String idStr);

        @CallbackMethodAnnotation(eventCode = 2004)
        int mtcBuddyCbGrpAddFailed(String uri, long statCode);

        /**
         * Successful removals of groups, buddies, blocked and revoked entries report only the id
         * string, while their failures also give the numeric id and a status code.
         */
        @CallbackMethodAnnotation(eventCode = 2005)
        int mtcBuddyCbGrpRmvOk(String idStr);

        @CallbackMethodAnnotation(eventCode = 2006)
        int mtcBuddyCbGrpRmvFailed(long id, String idStr, long statCode);

        @CallbackMethodAnnotation(eventCode = 2007)
        int mtcBuddyCbGrpMdfyOk(long id, String idStr);

        @CallbackMethodAnnotation(eventCode = 2008)
        int mtcBuddyCbGrpMdfyFailed(long id, String idStr, long statCode);

        /* Callback parameter: group id, group id string, participant list id */
        @CallbackMethodAnnotation(eventCode = 2009)
        int mtcBuddyCbGrpStaChged(long id, String idStr, long lstId);

        /* Callback parameter: buddy id, buddy uri */
        @CallbackMethodAnnotation(eventCode = 2010)
        int mtcBuddyCbBuddyAddOk(long id, String idStr);

        @CallbackMethodAnnotation(eventCode = 2011)
        int mtcBuddyCbBuddyAddFailed(String uri, long statCode);

        @CallbackMethodAnnotation(eventCode = 2012)
        int mtcBuddyCbBuddyRmvOk(String idStr);

        @CallbackMethodAnnotation(eventCode = 2013)
        int mtcBuddyCbBuddyRmvFailed(long id, String idStr, long statCode);

        @CallbackMethodAnnotation(eventCode = 2014)
        int mtcBuddyCbBuddyMdfyOk(long id, String idStr);

        @CallbackMethodAnnotation(eventCode = 2015)
        int mtcBuddyCbBuddyMdfyFailed(long id, String idStr, long statCode);

        @CallbackMethodAnnotation(eventCode = 2016)
        int mtcBuddyCbBuddyStatChged(long id, String idStr);

        @CallbackMethodAnnotation(eventCode = 2017)
        int mtcBuddyCbBlkAllLoadOk();

        @CallbackMethodAnnotation(eventCode = 2018)
        int mtcBuddyCbBlkAllLoadFailed(long statCode);

        @CallbackMethodAnnotation(eventCode = 2019)
        int mtcBuddyCbBlkBuddyAddOk(long id, String idStr);

        @CallbackMethodAnnotation(eventCode = 2020)
        int mtcBuddyCbBlkBuddyAddFailed(String uri, long statCode);

        @CallbackMethodAnnotation(eventCode = 2021)
        int mtcBuddyCbBlkBuddyRmvOk(String idStr);

        @CallbackMethodAnnotation(eventCode = 2022)
        int mtcBuddyCbBlkBuddyRmvFailed(long id, String idStr, long statCode);

        @CallbackMethodAnnotation(eventCode = 2023)
        int mtcBuddyCbBlkBuddyMdfyOk(long id, String idStr);

        @CallbackMethodAnnotation(eventCode = 2024)
        int mtcBuddyCbBlkBuddyMdfyFailed(long id, String idStr, long statCode);

        @CallbackMethodAnnotation(eventCode = 2025)
        int mtcBuddyCbRvkAllLoadOk();

        @CallbackMethodAnnotation(eventCode = 2026)
        int mtcBuddyCbRvkAllLoadFailed(long statCode);

        @CallbackMethodAnnotation(eventCode = 2027)
        int mtcBuddyCbRvkBuddyAddOk(long id, String idStr);

        @CallbackMethodAnnotation(eventCode = 2028)
        int mtcBuddyCbRvkBuddyAddFailed(String uri, long statCode);

        @CallbackMethodAnnotation(eventCode = 2029)
        int mtcBuddyCbRvkBuddyRmvOk(String idStr);

        @CallbackMethodAnnotation(eventCode = 2030)
        int mtcBuddyCbRvkBuddyRmvFailed(long id, String idStr, long statCode);

        int mtcBuddyCbRvkBuddyMdfyOk(long id, String idStr);

        int mtcBuddyCbRvkBuddyMdfyFailed(long id, String idStr, long statCode);

        /**
         * Search results are matched to their request by searchId alone, and the failure (2034)
         * carries no status code.
         */
        @CallbackMethodAnnotation(eventCode = 2033)
        int mtcBuddyCbSearchRetOk(long searchId);

        @CallbackMethodAnnotation(eventCode = 2034)
        int mtcBuddyCbSearchRetFailed(long searchId);

        /* Callback parameter: buddy id, buddy uri, icon etag */
        @CallbackMethodAnnotation(eventCode = 2037)
        int mtcBuddyCbBuddyIconLoadOk(long id, String idStr, String etag);

        /**
         * A failed icon load reports id, uri and status code but no etag, which only a successful
         * load (2037) delivers.
         */
        @CallbackMethodAnnotation(eventCode = 2038)
        int mtcBuddyCbBuddyIconLoadFailed(long id, String idStr, long statCode);
    }
}
