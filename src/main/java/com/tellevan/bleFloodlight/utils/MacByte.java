package com.tellevan.bleFloodlight.utils;

import com.tellevan.blelibrary.utils.Arrays;

public class MacByte {
    /** "AA:BB:CC:DD:EE:FF" to its six bytes, in the written order. */
    public static byte[] getMacBytes(String mac) {
        return Arrays.hexToBytes(mac.replace(":", ""));
    }
}
