/*
 * Holds one static Callback that setCallback replaces. Its two methods each take a session id and
 * a result as longs, and they return int, unlike the void callbacks in MtcPresCb and MtcNabCb.
 */
package com.zenrimex.lemon.mtc;

public class MtcPushCb {

    static Callback  mCallback;

    public static void setCallback(Callback c) {
        mCallback = c;
    }

        public  interface Callback {

        int mtcPushCbPush(long dwSessId, long dwRet);

        int mtcPushCbUnPush(long dwSessId, long dwRet);

    }

}
