/*
 * Hex-encodes byte arrays and cuts fixed fields out of an advertising packet by hex-character
 * offset. parseAdvertising returns one shared static array and overwrites it on every call, so a
 * caller that keeps a result must copy it before the next call.
 */
package com.tellevan.bleFloodlight.ble;

public class ScanRecordUtil {
    /**
     * Indexes 0–15 map a 4-bit value straight to its uppercase hex digit.
     */
    static final char[] hexArray = "0123456789ABCDEF".toCharArray();

    //广播包数据解析
    private static String[] scanResult = new String[3];

    public static String bytesToHex(byte[] bytes) {
        // Each byte takes two characters, so an empty array yields "" and a null array throws
        // NullPointerException.
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            /*
             * 0xFF 按位与运算
             * 作用：将高24位全部抹零，保留8位
             */
            int v = bytes[j] & 0xFF;
            /*
             * >>> 无符号右移
             * 作用：二进制数全部右移，高位补零
             */
            hexChars[j * 2] = hexArray[v >>> 4];
            // For example, byte -1 gives v = 255, which becomes 'F','F', and 0x3A becomes '3','A'.
            hexChars[j * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * 解析广播包
     */
    public static String[] parseAdvertising(byte[] scanbytes) {
        String data = bytesToHex(scanbytes);
        // The offsets count hex characters, so 22–32 covers bytes 11–15, 32–36 covers bytes 16–17,
        // and 62–74 covers bytes 31–36.
        String adver_addr = slice(data, 22, 32);
        String group_addr = slice(data, 32, 36);
        String is_network = slice(data, 62, 74);

        scanResult[0] = adver_addr;
        scanResult[1] = group_addr;
        scanResult[2] = is_network;

        return scanResult;
    }

    private static String slice(String data, int start, int end) {
        // A field that lies past the end comes back as "" instead of throwing; a 20-byte packet,
        // for example, gives 40 characters, so both address fields are filled and is_network is
        // "".
        return data.length() >= end ? data.substring(start, end) : "";
    }

}
