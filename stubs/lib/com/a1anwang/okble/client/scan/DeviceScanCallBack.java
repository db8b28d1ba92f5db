// Stand-in for OKBLE's scan callback (com.a1anwang:OKBLE, not served).
package com.a1anwang.okble.client.scan;

public interface DeviceScanCallBack {
    void onBLEDeviceScan(BLEScanResult device, int rssi);

    /** 1: Bluetooth off, 2: no BLE on this phone, 3: no location permission. */
    void onFailed(int code);

    void onStartSuccess();
}
