/*
 * Hashes text to MD5: the text is encoded as UTF-8, run through the platform MessageDigest, and
 * the 16 digest bytes are written out as hex; a null text throws from getBytes.
 */
package com.chinamobile.cmi.jego.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Util {

    /** MD5 of the UTF-8 text as 32 lower-case hex digits. */
    public static String MD5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(
                    text.getBytes(Charset.forName("UTF-8")));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                // b & 0xFF makes the signed byte 0..255, so -1 prints as "ff", not as a
                // sign-extended value.
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
