package com.tellevan.blelibrary.utils;

import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.BleCommand;

import java.nio.ByteOrder;
import java.security.SecureRandom;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * BLE Utility Class
 */
public final class BleUtils {
    /**
     * Seconds from the Unix epoch to the start of 2000 UTC. getTaiTime subtracts the same amount.
     */
    public final static long TAI_OFFSET_SECOND = 946684800L;

    private static SecureRandom rng;

    private BleUtils() {
    }

    /**
     * Get the time stamp of Greenwich Mean Time plus the local zone
     *
     * @return Date stamp
     */
    public static int getNowTimeZoneStamp() {
        int timeStamp = (int) (System.currentTimeMillis() / 1000);
        // getRawOffset excludes daylight saving, so only the standard zone offset is added.
        timeStamp += TimeZone.getDefault().getRawOffset() / 1000;
        return timeStamp;
    }

    /**
     * Check if it is the CRC32 of the unprovisioned network key
     */
    public static boolean isUnProvisionedCRC32(final byte[] netKey) {
        // Default netkey crc32
        final byte[] defKeyCRC32 = new byte[]{(byte) 0xDA, (byte) 0xE9, (byte) 0x21, 0x65};
        return java.util.Arrays.equals(netKey, defKeyCRC32);
    }

    /**
     * Check if it is my provisioned network key
     */
    public static boolean isMyProvisionedCRC32(final byte[] netKey) {
        // Compares against the value computed from the current mesh network key.
        final byte[] found = BleCommand.getLocalNetkeyCRC32Data(BleLibApplication.getInstance().getMesh().networkKey,
                16);
        return java.util.Arrays.equals(netKey, found);
    }

    /**
     * Produce random data
     */
    public static byte[] generateRandom(int len) {
        byte[] temp = new byte[len];
        // The class lock ensures a single shared SecureRandom is created.
        synchronized (BleUtils.class) {
            if (rng == null) {
                rng = new SecureRandom();
            }
        }
        rng.nextBytes(temp);
        return temp;
    }

    /**
     * Seconds elapsed since the year 2000
     */
    public static long getTaiTime() {
        Calendar calendar = Calendar.getInstance();
        long time = calendar.getTimeInMillis() / 1000L;
        return time - 946684800L;
    }

    /**
     * Data format conversion, convert byte array to integer
     *
     * @param bytes The byte array that can be easily converted to an integer
     */
    public static int bytes2Integer(byte[] bytes, ByteOrder order) {
        int addr = 0;
        // Only the first four bytes are read. Any order other than little- or big-endian leaves
        // the result 0. For example, {0x34,0x12} gives 0x1234 little-endian and 0x3412 big-endian.
        int len = (bytes.length > 4 ? 4 : bytes.length);
        for (int i = 0; i < len; i++) {
            if (order == ByteOrder.LITTLE_ENDIAN) {
                addr |= (bytes[i] & 0xFF) << (i * 8);
            } else if (order == ByteOrder.BIG_ENDIAN) {
                addr |= (bytes[i] & 0xFF) << ((len - i - 1) * 8);
            }
        }
        return addr;
    }

    /**
     * Data format conversion, convert integer to bytes with a maximum of 4
     *
     * @param value     Integer to be converted
     * @param byteSize  How many bytes to convert to
     * @param byteOreder Input byte sequence big-endian or little-endian
     * @return Convert to the byte array in the sequence that is easy to parse on the hardware
     */
    public static byte[] integer2Bytes(int value, int byteSize, ByteOrder byteOreder) {
        // More than four bytes gives null. Higher bytes of value that do not fit are dropped.
        if (byteSize > 4) return null;
        byte[] bytes = new byte[byteSize];
        for (int i = 0; i < byteSize; i++) {
            // Any order other than little-endian is written big-endian. For example, 0x1234 in 2
            // bytes gives {0x12,0x34}.
            if (byteOreder == ByteOrder.LITTLE_ENDIAN) {
                bytes[i] = (byte) (value >> (i * 8));
            } else {
                bytes[byteSize - i - 1] = (byte) (value >> (i * 8));
            }
        }
        return bytes;
    }

    /**
     * Display version information
     *
     * @param ver Num version number
     * @return Display as version string
     */
    public static String getVersionString(int ver) {
        if (ver <= 0) {
            return "unknow";
        }
        // Hex digits are read back as decimal. For example, 0x0102 becomes "102" and gives "1.2".
        // Values below 0x100 give "unknow", and a hex digit a–f makes parseInt throw.
        String versionNum = Integer.toHexString(ver);
        if (versionNum.length() < 3) {
            return "unknow";
        }

        int high = Integer.parseInt(versionNum.substring(0, versionNum.length() - 2));
        int low = Integer.parseInt(versionNum.substring(versionNum.length() - 2));
        return high + "." + low;
    }

    /**
     * Some mask fields can be shifted and combined to transmit some data structures conveniently
     *
     * @param idx bit value
     * @return The realistic value, the shifted one
     */
    public static int bit(int idx) {
        return 1 << idx;
    }
}
