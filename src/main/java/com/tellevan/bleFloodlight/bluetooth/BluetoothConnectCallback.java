/*
 * Outcome of a socket connection: the socket on success, the address on failure, or a
 * cancellation.
 */
package com.tellevan.bleFloodlight.bluetooth;

import android.bluetooth.BluetoothSocket;

public interface BluetoothConnectCallback {
    void connectSuccess(BluetoothSocket bluetoothSocket);

    void connectFailed(String address);

    void connectCancel();
}
