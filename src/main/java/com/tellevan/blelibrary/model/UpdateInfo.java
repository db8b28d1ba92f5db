package com.tellevan.blelibrary.model;

import java.io.Serializable;

/**
 * What an OTA update needs to know of one lamp, in the other version's form: its addresses,
 * network key, types and versions. Its FirmwareUpdateActivity fills it from a FirmwareVo; its
 * Device reads it while it updates the lamp.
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

    /** The same lamp as a DeviceInfo, with the fields MeshController and Device read for the OTA. */
    public DeviceInfo toDeviceInfo() {
        DeviceInfo info = new DeviceInfo();
        info.shortMacAdr = unicastId;
        info.shortMacAdrInt = (unicastId[0] & 0xFF) << 8 | unicastId[1] & 0xFF;
        StringBuilder mac = new StringBuilder();
        for (byte b : macAddress) {
            mac.append(mac.length() == 0 ? "" : ":").append(String.format("%02X", b));
        }
        info.macAddress = mac.toString();
        info.uuid = deviceType;
        info.sub_uuid = subDeviceType;
        info.hwVersion = curHwVersion;
        info.softwareVersion = curSoftVersion;
        return info;
    }
}
