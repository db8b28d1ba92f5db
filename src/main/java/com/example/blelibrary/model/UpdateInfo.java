package com.example.blelibrary.model;

import java.io.Serializable;

/**
 * What an OTA update needs to know of one lamp: its addresses, network key, types and versions.
 * FirmwareUpdateActivity fills it from a FirmwareVo; Device reads it while it updates the lamp.
 */
public class UpdateInfo implements Serializable {
    public byte[] unicastId;
    public byte[] networkKey;
    public byte[] macAddress;
    public int fwType;
    public int deviceType;
    public int subDeviceType;
    public int curHwVersion;
    public int curSoftVersion;
    public int miniSoftVersion;
    public int maxSoftVersion;
}
