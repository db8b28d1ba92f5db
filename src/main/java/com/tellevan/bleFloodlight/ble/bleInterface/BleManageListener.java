/*
 * Callbacks for disconnection, opening notifications, and values received per MAC and
 * characteristic handle.
 */
package com.tellevan.bleFloodlight.ble.bleInterface;

public interface BleManageListener {
    void onDisconnected();
    void openNotify();
    void onReceivedValue(String mac,int characteristicHandle,String receive );
}
