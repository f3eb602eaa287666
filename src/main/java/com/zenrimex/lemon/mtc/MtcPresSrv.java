/*
 * Exposes one static native load() that takes no arguments and returns an int; MtcPresCb declares
 * SrvLoad callbacks.
 */
package com.zenrimex.lemon.mtc;

public class MtcPresSrv {

    public static native int   load();

}
