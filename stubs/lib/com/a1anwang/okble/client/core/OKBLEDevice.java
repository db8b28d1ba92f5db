// Stand-in for OKBLE's device interface (com.a1anwang:OKBLE, not served).
package com.a1anwang.okble.client.core;

public interface OKBLEDevice {
    /** autoReconnect: connect again when the link drops without disConnect. */
    boolean connect(boolean autoReconnect);

    void disConnect(boolean autoReconnect);

    void addDeviceListener(OKBLEDeviceListener listener);

    void addWriteOperation(String uuid, byte[] value, OKBLEOperation.WriteOperationListener listener);

    void addNotifyOrIndicateOperation(String uuid, boolean enable, OKBLEOperation.NotifyOrIndicateOperationListener listener);
}
