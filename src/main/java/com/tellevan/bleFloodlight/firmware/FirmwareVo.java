/*
 * Holds one device's identity and firmware version data as a serializable value object. It has
 * three byte arrays (network key, unicast id, MAC address) and seven int fields, each with a
 * setter and getter that store or return the value directly.
 */
package com.tellevan.bleFloodlight.firmware;

import java.io.Serializable;

/**
 * Every field is non-transient, so all of them go into the serialized form. Int fields default to
 * 0 and arrays to null until they are set.
 */
public class FirmwareVo implements Serializable {
    /**
     * Arrays are kept by reference. A setter stores the caller's array, and a getter hands back
     * that same array, so a change made through either side shows on both.
     */
    public byte[] networkKey;
    public byte[] unicastId;
    public byte[] macAddress;

    public void setNetworkKey(byte[] networkKey) {
        this.networkKey = networkKey;
    }

    public void setUnicastId(byte[] unicastId) {
        this.unicastId = unicastId;
    }

    public void setMacAddress(byte[] macAddress) {
        this.macAddress = macAddress;
    }

    public void setFwType(int fwType) {
        this.fwType = fwType;
    }

    public void setMiniSoftVersion(int miniSoftVersion) {
        this.miniSoftVersion = miniSoftVersion;
    }

    public void setMaxSoftVersion(int maxSoftVersion) {
        this.maxSoftVersion = maxSoftVersion;
    }

    public void setCurSoftVersion(int curSoftVersion) {
        this.curSoftVersion = curSoftVersion;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setSubDeviceType(int subDeviceType) {
        this.subDeviceType = subDeviceType;
    }

    public void setCurHwVersion(int curHwVersion) {
        this.curHwVersion = curHwVersion;
    }

    /**
     * These fields are public alongside their accessors, so callers may read or write them without
     * going through the setters.
     */
    public int fwType;
    public int miniSoftVersion;
    public int maxSoftVersion;
    public int curSoftVersion;

    public int deviceType;
    public int subDeviceType;
    public int curHwVersion;

    public byte[] getNetworkKey() {
        return networkKey;
    }

    public byte[] getUnicastId() {
        return unicastId;
    }

    public byte[] getMacAddress() {
        return macAddress;
    }

    public int getFwType() {
        return fwType;
    }

    public int getMiniSoftVersion() {
        return miniSoftVersion;
    }

    public int getMaxSoftVersion() {
        return maxSoftVersion;
    }

    public int getCurSoftVersion() {
        return curSoftVersion;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public int getSubDeviceType() {
        return subDeviceType;
    }

    public int getCurHwVersion() {
        return curHwVersion;
    }
}
