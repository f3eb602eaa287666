package com.chinamobile.cmi.jego.util;

import java.nio.charset.Charset;

/**
 * Encodes the app's own preference keys and values and the per-account file names: AES under a
 * fixed app key, so the same text always gives the same code, and decrypt gives the text back.
 */
public class EntryUtil {
    private static final String APP_KEY = "com.chinamobile.cmi.jego";

    public static String encrypt(String plain) {
        return AESUtil.encryptToStr(plain, APP_KEY);
    }

    /** Inverse of encrypt; text that encrypt did not make gives "". */
    public static String decrypt(String code) {
        return new String(AESUtil.decrypt(code, APP_KEY), Charset.forName("UTF-8"));
    }

    /** The account's code, used as a folder and a preference file name (no '/'). */
    public static String encryptAccount(String account) {
        return encrypt(account);
    }
}
