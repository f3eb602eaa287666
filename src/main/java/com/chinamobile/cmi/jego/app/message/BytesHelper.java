package com.chinamobile.cmi.jego.app.message;

import java.util.Arrays;

public class BytesHelper {

    /** A copy of src[offset, offset + length). */
    public static byte[] cutBytes(byte[] src, int offset, int length) {
        return Arrays.copyOfRange(src, offset, offset + length);
    }
}
