/*
 * Static native bindings for local profiles. Four no-argument save calls cover provision,
 * contacts, call logs and IM logs. Users are listed through getUserSize and getUser(int), and
 * create, delete and exist calls take a user name.
 */
package com.zenrimex.lemon.mtc;

public class MtcProf {

    public static native int   saveProvision();

    public static native int   saveContact();

    public static native int   saveCallLogs();

    public static native int   saveImLogs();

    public static native int   getUserSize();

    public static native String getCurUser();

    public static native String getUser(int iIdx);

    public static native int   createUser(String sUser);

    public static native int   deleteUser(String sUser);

    /**
     * existUser returns boolean, while createUser and deleteUser return int.
     */
    public static native boolean existUser(String sUser);

}
