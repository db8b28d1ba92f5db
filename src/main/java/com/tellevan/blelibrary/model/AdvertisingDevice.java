/*
 * Holds one scan hit (the BluetoothDevice, its signal strength and the raw advertisement bytes)
 * and is Parcelable, so it can be passed between Android components. Equality and hashing use only
 * the device, so repeat sightings of one device with a new rssi or new bytes compare equal.
 */
package com.tellevan.blelibrary.model;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

public class AdvertisingDevice implements Parcelable{
    public BluetoothDevice device;
    public int rssi;
    public byte[] scanRecord;

    public AdvertisingDevice(BluetoothDevice device, int rssi,byte[] scanRecord) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; the stored length sizes the array,
     * because readByteArray needs an array of matching length.
     */
    public AdvertisingDevice(Parcel in) {
        device = (BluetoothDevice) in.readParcelable(getClass().getClassLoader());
        rssi = in.readInt();
        int scanRecordLength =in.readInt();
        scanRecord = new byte[scanRecordLength];
        in.readByteArray(scanRecord);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(device, 0);
        dest.writeInt(rssi);
        dest.writeInt(scanRecord.length);
        dest.writeByteArray(scanRecord);
    }

    /**
     * Required by Parcelable; it recreates instances through the Parcel constructor.
     */
    public static final Creator<AdvertisingDevice> CREATOR = new Creator<AdvertisingDevice>() {
        @Override
        public AdvertisingDevice createFromParcel(Parcel in) {
            return new AdvertisingDevice(in);
        }

        @Override
        public AdvertisingDevice[] newArray(int size) {
            return new AdvertisingDevice[size];
        }
    };

    @Override
    public boolean equals(Object obj) {
        if(obj instanceof AdvertisingDevice){
            return ((AdvertisingDevice)obj).device.equals(this.device);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return device != null ? device.hashCode() : 0;
    }
}
