/*
 * Static helpers for byte arrays: reversing into a new array or in place over an index range,
 * comparing contents, formatting as a signed decimal list or as hex text, and parsing hex text
 * back into bytes. The hex formatter uses Strings.isEmpty to decide whether a separator is
 * written.
 */
package com.tellevan.blelibrary.utils;

import java.io.UnsupportedEncodingException;
import java.util.Formatter;

/**
 * Array Helper Class
 */
public final class Arrays {

    private Arrays() {
    }

    /**
     * Reverse the byte array
     */
    public static byte[] reverse(byte[] b) {
        if (b == null) {
            return null;
        }

        int left = 0;
        // right starts at the length, so the pre-decrement makes the first write land on the last
        // index. For example, {1,2,3} gives n[2]=1, n[1]=2, n[0]=3.
        int right = b.length;

        byte[] n = new byte[right];

        while (--right >= 0) {
            n[right] = b[left];
            left++;
        }

        return n;
    }

    /**
     * Partial reversal of byte array
     */
    public static byte[] reverse(byte[] b, int left, int right) {
        // Works in place on inclusive indices, which must be in bounds, and returns the same
        // array. For example, (b,0,3) on {1,2,3,4} swaps 0/3 and then 1/2, giving {4,3,2,1}.
        while (left < right) {
            byte bb = b[right];
            b[right--] = b[left];
            b[left++] = bb;
        }

        return b;
    }

    /**
     * Whether the data are equal
     */
    public static boolean equals(byte[] data1, byte[] data2) {
        // The same reference, including both null, counts as equal.
        if (data1 == data2) {
            return true;
        }

        if ((data1 == null || data2 == null) || (data1.length != data2.length)) {
            return false;
        }

        for (int i = 0; i < data1.length; i++) {
            if (data1[i] != data2[i]) {
                return false;
            }
        }

        return true;
    }

    /**
     * Byte array to string
     */
    public static String bytesToString(byte[] data) {
        // The output takes the form "null", "[]" or "[1, -2]"; bytes are signed, so 0xFF prints as
        // -1.
        if (data == null) return "null";
        int iMax = data.length - 1;
        if (iMax == -1) return "[]";

        StringBuilder b = new StringBuilder(data.length * 6);
        b.append('[');
        b.append(data[0]);
        for (int i = 1; i < data.length; i++) {
            b.append(", ");
            b.append(data[i]);
        }
        return b.append(']').toString();
    }

    /**
     * Byte array to string
     */
    public static String bytesToString(byte[] data, String charsetName) throws UnsupportedEncodingException {
        return new String(data, charsetName);
    }

    /**
     * byte array to hex string (e.g. 03 FF)
     */
    public static String bytesToHexString(byte[] data, String separator) {
        // Both null and empty input give "".
        if (data == null || data.length == 0) {
            return "";
        }

        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder);
        // %X on a negative byte adds 256, so (byte) 0xFF prints as "FF".
        formatter.format("%02X", data[0]);
        for (int i = 1; i < data.length; i++) {
            // A null or whitespace-only separator runs the digits together. For example,
            // {0x03,0xFF} gives "03:FF" with ":" and "03FF" with null.
            if (!Strings.isEmpty(separator)) {
                stringBuilder.append(separator);
            }
            formatter.format("%02X", data[i]);
        }
        formatter.flush();
        formatter.close();

        return stringBuilder.toString();
    }

    /**
     * Hex string to byte array
     */
    public static byte[] hexToBytes(String uuid) {
        // A single digit is padded, so "A" becomes {0x0A}. Longer odd lengths drop the last
        // character because length/2 rounds down, so "ABC" becomes {0xAB}.
        if (uuid.length() == 1) uuid = "0" + uuid;
        byte[] uuidBytes = new byte[uuid.length() / 2];
        for (int index = 0; index < uuidBytes.length; index++) {
            // Each pair is parsed in base 16 and then narrowed, so "FF" gives 255 and then (byte)
            // -1. Non-hex characters throw NumberFormatException.
            uuidBytes[index] = (byte) Integer.parseInt(uuid.substring(index * 2, index * 2 + 2), 16);
        }
        return uuidBytes;
    }
}
