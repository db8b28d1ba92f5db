/*
 * Pairs a Bluetooth device with a name string; the Lombok constructor takes device first, then
 * deviceName.
 */
package com.tellevan.bleFloodlight.model;

import android.bluetooth.BluetoothDevice;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ChangeLightNameEvent {

    private BluetoothDevice device;

    private String deviceName;

}
