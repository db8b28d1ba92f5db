/*
 * Pairs a Bluetooth device with an int cct value; the Lombok constructor takes device first, then
 * cct.
 */
package com.tellevan.bleFloodlight.model;

import android.bluetooth.BluetoothDevice;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ChangeLightCCTEvent {

    private BluetoothDevice device;

    private int cct;

}
