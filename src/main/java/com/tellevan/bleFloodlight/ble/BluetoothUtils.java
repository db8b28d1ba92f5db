package com.tellevan.bleFloodlight.ble;

import android.bluetooth.BluetoothAdapter;

/**
 * The phone's Bluetooth adapter, to turn a stored MAC address into a BluetoothDevice.
 */
public class BluetoothUtils {
    public static BluetoothAdapter getBluetoothAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }
}
