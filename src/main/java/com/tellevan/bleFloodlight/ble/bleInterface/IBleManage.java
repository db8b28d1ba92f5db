/*
 * BLE link contract: connect with an isScan flag and a boolean result, raw byte writes, a scan
 * result setter, and disconnecting all.
 */
package com.tellevan.bleFloodlight.ble.bleInterface;

import com.a1anwang.okble.client.scan.BLEScanResult;

public interface IBleManage {
    boolean connect(boolean isScan);
    void writeData(byte[] writeData);
    void setBLEScanResult(BLEScanResult bleScanResult);
    void disConnectAll();
}
