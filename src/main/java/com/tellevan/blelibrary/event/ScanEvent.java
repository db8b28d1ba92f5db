/*
 * Scan event tagged DEVICE_FOUND, SCAN_FAIL or SCAN_TIMEOUT, optionally carrying the found device.
 */
package com.tellevan.blelibrary.event;

import com.tellevan.blelibrary.model.DeviceInfo;

public class ScanEvent extends Event<String> {

    public static final String DEVICE_FOUND = "com.tellevan.ScanEvent.LE_SCAN";
    public static final String SCAN_FAIL = "com.tellevan.ScanEvent.SCAN_FAIL";
    public static final String SCAN_TIMEOUT = "com.tellevan.ScanEvent.SCAN_TIMEOUT";

    public DeviceInfo advertisingDevice;

    public ScanEvent(Object sender, String type, DeviceInfo advertisingDevice) {
        super(sender, type);
        this.advertisingDevice = advertisingDevice;
    }


    /**
     * Leaves advertisingDevice null, as for the fail and timeout types, which have no device.
     */
    public ScanEvent(Object sender, String type) {
        super(sender, type);
    }
}
