/*
 * Pairs a Bluetooth device with an int scene value; the Lombok constructor takes device first,
 * then scene.
 */
package com.tellevan.bleFloodlight.model;

import android.bluetooth.BluetoothDevice;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class ChangeLightSceneEvent {

    private BluetoothDevice device;

    private int scene;
}
