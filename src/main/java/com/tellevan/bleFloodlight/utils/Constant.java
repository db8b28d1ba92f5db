/*
 * Shared constants: weekday labels with a leading space, a refresh key, BLE service and write
 * UUIDs, and firmware type codes that FwTypeUtil maps to device icons.
 */
package com.tellevan.bleFloodlight.utils;

public class Constant {


    public static final String URL = "https://source-bucket.example/";

    public static final String WEEK1 = " Monday";
    public static final String WEEK2 = " Tuesday";
    public static final String WEEK3 = " Wednesday";
    public static final String WEEK4 = " Thursday";
    public static final String WEEK5 = " Friday";
    public static final String WEEK6 = " Saturday";
    public static final String WEEK0 = " Sunday";

    public static final String Refresh = "refreshHomeLightFragment";//刷新首页布局

    /**
     * Not final, so any code can reassign these UUIDs at runtime.
     */
    public static String SERVICE_UUID = "00010203-0405-0607-0873-616E73690001";
    public static String WRITE_UUID = "00010203-0405-0607-0873-616E73690002";

    public static final int FLOODLIGHT = 0x6106;//24838
    public static final int PLANTLIGHT = 0x6107;//24839
}
