package com.chinamobile.cmi.jego.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the stored passwords. The key is the MD5 of a seed (the account), and the cipher text
 * is kept as URL-safe Base64, so it also fits in file names.
 */
public class AESUtil {
    private static final String TAG = "AESUtil";

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP;

    public static String encryptToStr(String plain, String seed) {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, plain.getBytes(UTF8), seed),
                BASE64_FLAGS);
    }

    /**
     * Inverse of encryptToStr. Text that encryptToStr did not make with this seed gives an empty
     * array.
     */
    public static byte[] decrypt(String cipherStr, String seed) {
        try {
            return cipher(Cipher.DECRYPT_MODE, Base64.decode(cipherStr, BASE64_FLAGS), seed);
        } catch (IllegalArgumentException e) {
            LoggerUtil.e("GEN", TAG, "decrypt", "not Base64: " + e.getMessage());
            return new byte[0];
        }
    }

    private static byte[] cipher(int mode, byte[] input, String seed) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] key = MessageDigest.getInstance("MD5").digest(seed.getBytes(UTF8));
            cipher.init(mode, new SecretKeySpec(key, "AES"));
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            LoggerUtil.e("GEN", TAG, "cipher", e.getMessage());
            return new byte[0];
        }
    }
}
