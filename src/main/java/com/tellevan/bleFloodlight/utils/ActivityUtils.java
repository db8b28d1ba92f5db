/*
 * Static helpers: a double-press exit check, a 16-byte network key kept in MMKV and created on
 * first use, and an address counter stored in MMKV as hex text and converted to bytes.
 */
package com.tellevan.bleFloodlight.utils;

import android.text.TextUtils;

import com.my.httpapi.api.baseUtils.LogUtils;
import com.my.httpapi.api.baseUtils.Toast;
import com.tellevan.ble_floodlight.utils.StringUtils;
import com.tencent.mmkv.MMKV;

import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;

public class ActivityUtils {
    private static long mBackPressed;
    private static final int TIME_EXIT = 2000;
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * Returns true only for a second call within 2000 ms of the first. Example: a press at 10,000
     * ms shows the toast and stores the time; a press at 11,500 ms returns true and clears it,
     * while one at 12,500 ms shows the toast again.
     */
    public static boolean isExit() {
        if (mBackPressed + TIME_EXIT > System.currentTimeMillis()) {
            mBackPressed = 0;
            return true;
        } else {
            Toast.show("再点击一次返回退出程序");
            mBackPressed = System.currentTimeMillis();
            return false;
        }
    }

    public static byte[] getLocalNetKey() {
        String netkey = MMKV.defaultMMKV().decodeString("netkey");
        if (!TextUtils.isEmpty(netkey)) {
            LogUtils.e("netkey loaded");
            try {
                return netkey.getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        // 十六个随机小写字母
        String s = "";
        // Fills the key with 16 lowercase letters from SecureRandom and stores it, so later calls
        // return the same key.
        for (int i = 0; i < 16; i++) {
            char c = (char) ('a' + RANDOM.nextInt(26));
            s += c;
        }
        // The key is 16 ASCII characters, so 16 bytes.
        MMKV.defaultMMKV().encode("netkey", s);
        LogUtils.e("netkey created");
        try {
            return s.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Reached only if UTF-8 encoding is unsupported.
        return new byte[0];
    }

    /**
     * 从本地获取address并递增
     *
     * @return address
     */
    public static byte[] getByte() {
        String address = MMKV.defaultMMKV().decodeString("address");
        if (TextUtils.isEmpty(address)) {
            // The first address is "0010", which becomes the bytes {0x00, 0x10}; later calls store
            // and return the incremented value.
            address = "0010";
        } else {
            address = StringUtils.hexIncreaseN(address, 4);
        }
        MMKV.defaultMMKV().encode("address", address);
        return toBytes(address);
    }


    public static byte[] toBytes(String str) {
        if (str == null || str.trim().equals("")) {
            return new byte[0];
        }

        // Reads two hex digits per byte; an odd final digit is dropped, and non-hex text throws
        // NumberFormatException. Example: "0A10" gives {0x0A, 0x10}.
        byte[] bytes = new byte[str.length() / 2];
        for (int i = 0; i < str.length() / 2; i++) {
            String subStr = str.substring(i * 2, i * 2 + 2);
            bytes[i] = (byte) Integer.parseInt(subStr, 16);
        }
        return bytes;
    }
}
