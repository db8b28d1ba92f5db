package com.tellevan.blelibrary.utils;

import java.nio.charset.Charset;

/**
 * String helper classes
 */
public final class Strings {

    private Strings() {
    }

    /**
     * String to byte array
     *
     * @param str       String to be converted
     * @param dataLenth Data length of array
     * @return Byte array
     */
    public static byte[] stringToBytes(String str, int dataLenth) {
        // A length of zero or less returns the string's natural bytes. Otherwise the result is
        // zero-padded or truncated, for example "ab" with 4 gives {'a','b',0,0}.
        if (dataLenth <= 0) {
            return str.getBytes(Charset.defaultCharset());
        }
        byte[] data = new byte[dataLenth];
        byte[] tmp = str.getBytes(Charset.defaultCharset());
        if (tmp.length <= dataLenth) {
            System.arraycopy(tmp, 0, data, 0, tmp.length);
        } else {
            // Truncation counts bytes, so a multi-byte character may be cut.
            System.arraycopy(tmp, 0, data, 0, dataLenth);
        }
        return data;
    }

    public static byte[] stringToBytes(String str) {
        return stringToBytes(str, 0);
    }

    /**
     * Byte array to string
     *
     * @param data Byte array
     * @return string
     */
    public static String bytesToString(byte[] data) {
        if (data != null && data.length > 0) {
            // trim() also strips trailing zero bytes, so zero-padded output of stringToBytes reads
            // back cleanly. Null or empty input gives null.
            return new String(data, Charset.defaultCharset()).trim();
        }
        return null;
    }

    /**
     * Determine if the string is empty
     */
    public static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
