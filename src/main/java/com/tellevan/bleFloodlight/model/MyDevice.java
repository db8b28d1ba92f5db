/*
 * Holds a Bluetooth device and a short rssi value, filled through Lombok setters after the
 * no-argument constructor.
 */
package com.tellevan.bleFloodlight.model;

import android.bluetooth.BluetoothDevice;

import lombok.Data;

@Data
public class MyDevice {

    private BluetoothDevice bluetoothDevice;
    private short rssi;

}
