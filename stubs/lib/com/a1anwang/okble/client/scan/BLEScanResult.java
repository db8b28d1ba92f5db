// Stand-in for OKBLE's BLEScanResult (com.a1anwang:OKBLE, not served): one advertising lamp.
package com.a1anwang.okble.client.scan;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class BLEScanResult implements Parcelable {
    private final BluetoothDevice bluetoothDevice;
    private final byte[] advertisingData;
    private final int rssi;

    public BLEScanResult(BluetoothDevice bluetoothDevice, byte[] advertisingData, int rssi) {
        this.bluetoothDevice = bluetoothDevice;
        this.advertisingData = advertisingData;
        this.rssi = rssi;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public String getMacAddress() {
        return bluetoothDevice.getAddress();
    }

    public byte[] getAdvertisingData() {
        return advertisingData;
    }

    public int getRssi() {
        return rssi;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(bluetoothDevice, flags);
        dest.writeByteArray(advertisingData);
        dest.writeInt(rssi);
    }

    public static final Creator<BLEScanResult> CREATOR = new Creator<BLEScanResult>() {
        @Override
        public BLEScanResult createFromParcel(Parcel in) {
            return new BLEScanResult(in.readParcelable(BluetoothDevice.class.getClassLoader()),
                    in.createByteArray(), in.readInt());
        }

        @Override
        public BLEScanResult[] newArray(int size) {
            return new BLEScanResult[size];
        }
    };
}
