/*
 * Static conversion helpers: text to and from hex, hex to and from binary digit strings, ints to
 * and from byte arrays, backslash-u escapes, zero-padded byte buffers and mm:ss clock text. None
 * of them keeps state, so calls can come in any order.
 */
package com.tellevan.ble_floodlight.utils;

import android.content.Context;

import com.tellevan.blelibrary.utils.ZhOrEn;

import java.nio.charset.Charset;

public class StringUtils {
    public StringUtils() {
    }

    /**
     * True when the app shows Chinese text.
     */
    public static boolean isZh(Context context) {
        return ZhOrEn.isZh(context);
    }

    public static String str2HexStr(String str) {
        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        byte[] bs = str.getBytes();

        for(int i = 0; i < bs.length; ++i) {
            // getBytes uses the platform default charset. Each byte becomes two uppercase hex
            // digits plus a space, and the mask with 240 before the shift keeps negative bytes
            // from sign-extending, so "AB" gives "41 42".
            sb.append(chars[(bs[i] & 240) >> 4]);
            sb.append(chars[bs[i] & 15]);
            sb.append(' ');
        }

        return sb.toString().trim();
    }

    public static String hexStr2Str(String hexStr) {
        String str = "0123456789ABCDEF";
        // Input must be unbroken uppercase hex digits: "4142" gives "AB", and an odd last digit is
        // ignored. The spaces from str2HexStr have to be removed first.
        char[] hexs = hexStr.toCharArray();
        byte[] bytes = new byte[hexStr.length() / 2];

        for(int i = 0; i < bytes.length; ++i) {
            int n = str.indexOf(hexs[2 * i]) * 16;
            n += str.indexOf(hexs[2 * i + 1]);
            bytes[i] = (byte)(n & 255);
        }

        return new String(bytes);
    }

    public static String byte2HexStr(byte[] b) {
        StringBuilder stringBuilder = new StringBuilder("");

        for(int n = 0; n < b.length; ++n) {
            // Masking with 255 turns -1 into ff before formatting, so {10, -1} gives "0A FF".
            String hex = Integer.toHexString(b[n] & 255);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }

            stringBuilder.append(hex);
            stringBuilder.append(" ");
        }

        return stringBuilder.toString().toUpperCase().trim();
    }

    public static byte[] hexStr2Bytes(String hexString) {
        int len = hexString.length() / 2;
        System.out.println(len);
        byte[] result = new byte[len];

        for(int i = 0; i < len; ++i) {
            // Integer.decode reads each pair as 0x-prefixed hex in either case, and the cast keeps
            // the low byte: "0AFF" gives {10, -1}.
            result[i] = (byte)Integer.decode("0x" + hexString.substring(i * 2, i * 2 + 1) + hexString.substring(i * 2 + 1, i * 2 + 2)).intValue();
        }

        return result;
    }

    public static String strToUnicode(String str) throws Exception {
        StringBuilder sb = new StringBuilder();

        // Each char becomes a backslash, a u and four lowercase hex digits; "A" gives the digits
        // 0041 and U+4E2D gives 4e2d.
        for(int i = 0; i < str.length(); ++i) {
            char c = str.charAt(i);
            String s = Integer.toHexString(c);
            if (c > 128) {
                sb.append("\\u" + "0000".substring(s.length()) + s);
            } else {
                sb.append("\\u00" + s);
            }
        }

        return sb.toString();
    }

    public static String unicodeToString(String str) {
        int n = str.length() / 6;
        StringBuilder sb = new StringBuilder();

        for(int i = 0; i < n; ++i) {
            // Each 6-char group is one escape: chars 2-3 are the high byte (the appended "00"
            // scales them by 256) and chars 4-5 the low byte, so the digits 4e2d give 0x4e00 +
            // 0x2d. A trailing partial group is dropped.
            String str1 = str.substring(i * 6, (i + 1) * 6);
            String str2 = str1.substring(2, 4) + "00";
            String str3 = str1.substring(4);
            int c = Integer.valueOf(str2, 16) + Integer.valueOf(str3, 16);
            char[] chars = Character.toChars(c);
            sb.append(new String(chars));
        }

        return sb.toString();
    }

    public static int hexTo10(String str) {
        return Integer.parseInt(str, 16);
    }

    public static String tenToHex(int n) {
        return Integer.toHexString(n);
    }

    /**
     * Adds n to a hex string, drops any "0x" and left-pads the result with zeros to the input
     * width: "0x00ff" plus 1 gives "0100", while "ff" plus 1 gives "100", because a longer result
     * is not cut.
     */
    public static String hexIncreaseN(String str, int n) {
        if (str.contains("0x")) {
            str = str.replace("0x", "");
        }

        int hexLen = str.length();
        int i = hexTo10(str);
        String padStr = tenToHex(i + n);
        int tmpLen = padStr.length();
        if (tmpLen < hexLen) {
            String tmpStr = "";

            for(int j = 0; j < hexLen - tmpLen; ++j) {
                tmpStr = tmpStr + "0";
            }

            padStr = tmpStr + padStr;
        }

        return padStr;
    }

    public static int bytesToInt(byte[] ary) {
        int value = 0;

        for(int i = ary.length - 1; i >= 0; --i) {
            // Big-endian: the last byte is least significant, so {0x01, 0x02} gives 258.
            value += (ary[i] & 255) << (8 * (ary.length - i - 1));
        }

        return value;
    }

    public static String hexString2binaryString(String hexString) {
        // Each hex digit becomes exactly four bits, so "A5" gives "10100101". Null or an odd
        // length gives null, and "" gives "".
        if(hexString != null && hexString.length() % 2 == 0) {
            String bString = "";

            String tmp;
            for(int i = 0; i < hexString.length(); ++i) {
                tmp = "0000" + Integer.toBinaryString(Integer.parseInt(hexString.substring(i, i + 1), 16));
                bString = bString + tmp.substring(tmp.length() - 4);
            }

            return bString;
        } else {
            return null;
        }
    }

    public static String binaryString2hexString(String bString) {
        if(bString != null && !bString.equals("") && bString.length() % 8 == 0) {
            StringBuffer tmp = new StringBuffer();
            int iTmp = 0;

            for(int i = 0; i < bString.length(); i += 4) {
                iTmp = 0;

                for(int j = 0; j < 4; ++j) {
                    // The shift count is 4 - j - 1 because additive operators bind tighter than
                    // shifts, which gives bit weights 8, 4, 2 and 1; "10100101" gives "a5".
                    iTmp += Integer.parseInt(bString.substring(i + j, i + j + 1)) << 4 - j - 1;
                }

                tmp.append(Integer.toHexString(iTmp));
            }

            return tmp.toString();
        } else {
            return null;
        }
    }

    public static byte[] stringToBytes(String s, int length) {
        // A positive length yields exactly that many bytes, zero-padded or truncated, so "abc"
        // with 5 gives {97, 98, 99, 0, 0}. Truncation can split a multi-byte character.
        if(length > 0) {
            byte[] dest = new byte[length];
            byte[] src = s.getBytes(Charset.defaultCharset());
            if(src.length <= dest.length) {
                System.arraycopy(src, 0, dest, 0, src.length);
            } else {
                System.arraycopy(src, 0, dest, 0, dest.length);
            }

            return dest;
        } else {
            return s.getBytes(Charset.defaultCharset());
        }
    }

    public static byte[] stringToBytes(String s) {
        return stringToBytes(s, 0);
    }

    public static String bytesToString(byte[] b) {
        // trim also strips the zero bytes that stringToBytes pads with, since they sort below the
        // space character. Null or empty input gives null.
        return b != null && b.length > 0?(new String(b, Charset.defaultCharset())).trim():null;
    }

    public static boolean isEmpty(String str) {
        // Whitespace-only text counts as empty.
        return str == null || str.trim().isEmpty();
    }

    /**
     * Converts seconds to clock text, with hours shown only from 3600 up: 3725 gives "01:02:05"
     * and 125 gives "02:05". Hours past 99 print all their digits.
     */
    public static String formatTimeS(long times) {
        StringBuffer sb = new StringBuffer();
        if(times >= 3600L) {
            sb.append(times / 3600L < 10L?"0" + (int)(times / 3600L) + ":":(int)(times / 3600L) + ":");
            changeSeconds(times, (int)(times % 3600L / 60L), sb);
        } else {
            changeSeconds(times, (int)(times % 3600L / 60L), sb);
        }

        return sb.toString();
    }

    private static void changeSeconds(long times, int M, StringBuffer sb) {
        sb.append(M < 10?"0" + M + ":":"" + M + ":");
        // times % 3600 % 60 equals times % 60, the seconds within the minute.
        int S = (int)(times % 3600L % 60L);
        sb.append(S < 10?"0" + S:"" + S);
    }

    public static int byteToInt(byte b) {
        return b & 255;
    }

    public static byte[] int2bytes(int k) {
        byte[] ab = new byte[2];
        // Two bytes, high byte first: 258 gives {1, 2}. Below 256 the high byte stays 0, and above
        // 65535 the bits past 16 are lost.
        if(k < 256) {
            ab[1] = (byte)k;
        } else {
            ab[1] = (byte)(k & 255);
            ab[0] = (byte)(k >> 8);
        }

        return ab;
    }

    public static byte[] intToBytes(int value) {
        byte[] src = new byte[4];
        // Little-endian: 0x01020304 gives {4, 3, 2, 1}.
        src[3] = (byte)(value >> 24 & 255);
        src[2] = (byte)(value >> 16 & 255);
        src[1] = (byte)(value >> 8 & 255);
        src[0] = (byte)(value & 255);
        return src;
    }

    public static byte[] intToBytes2(int value) {
        byte[] src = new byte[4];
        // Big-endian order: 0x01020304 gives {1, 2, 3, 4}.
        src[0] = (byte)(value >> 24 & 255);
        src[1] = (byte)(value >> 16 & 255);
        src[2] = (byte)(value >> 8 & 255);
        src[3] = (byte)(value & 255);
        return src;
    }
}
