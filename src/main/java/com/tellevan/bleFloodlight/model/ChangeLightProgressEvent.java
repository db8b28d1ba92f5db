/*
 * Pairs a Bluetooth device with an int progress value; the Lombok constructor takes device first,
 * then progress.
 */
package com.tellevan.bleFloodlight.model;

import android.bluetooth.BluetoothDevice;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ChangeLightProgressEvent {

    private BluetoothDevice device;

    private int progress;

}
