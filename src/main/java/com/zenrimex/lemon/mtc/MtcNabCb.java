/*
 * Holds one process-wide Callback in a static field that setCallback replaces. Its four methods
 * take a long session id, and three of them add a table name or int item details.
 */
package com.zenrimex.lemon.mtc;

public class MtcNabCb {

    static Callback  mCallback;

    public static void setCallback(Callback c) {
        mCallback = c;
    }

    public  interface Callback {
        void SyncOK(long dwSessId, String sTableName);
        void SyncFail(long dwSessId, int iItem, int iValue);
        void SyncNextData(long dwSessId, int iItem);
        void SyncUpdateData(long dwSessId);
    }

}
