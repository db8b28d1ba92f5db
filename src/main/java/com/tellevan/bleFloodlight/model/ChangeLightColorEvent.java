/*
 * Pairs a Bluetooth device with an int color value; the Lombok constructor takes device first,
 * then color.
 */
package com.tellevan.bleFloodlight.model;

import android.bluetooth.BluetoothDevice;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ChangeLightColorEvent {
    private BluetoothDevice device;

    private int color;
}
