/*
 * Declares JNI entry points that build byte payloads for mesh operations. These cover network
 * keys, adding, deleting and querying devices, group editing, light state and parameters,
 * schedulers, DIY scenes, delayed off, time sync and firmware upgrade packets. The implementations
 * come from the two native libraries loaded in the static block, which runs when the class is
 * first initialized, so the libraries are loaded before any of these methods can be called. Most
 * methods take the network key plus a destination address and return the encoded bytes.
 */
package com.tellevan.blelibrary.ble;

public class BleCommand {

    public static native byte[] getDefaultNetkeyData();

    public static native byte[] getNetkeyData(byte[] netKey, int address);

    public static native byte[] getLocalNetkeyCRC32Data(byte[] netKey,int address);

    public static native byte[] getDeleteDeviceData(byte[] netKey,int address);

    public static native byte[] getEditGroupData(byte[] netKey,int address,int operator,int groupAddress);

    public static native byte[] getDeviceInfoData(byte[] netKey,int address,byte[] deviceKey,int deviceKeyAdr);

    public static native byte[] getAddDeviceData(byte[] netKey,int address,byte[] deviceKey,int deviceKeyAdr);

    public static native byte[] getDeviceStateData(byte[] netKey,int destAddress);

    /**
     * Each byte array is passed together with an explicit length argument.
     */
    public static native byte[] getSetDeviceStateData(byte[] netKey,int destAddress,byte[] lightState,int lightStateLen,byte[] lightPar,int lightParLen);

    public static native byte[] getSetLightParamsInfoData(byte[] netKey,int destAddress,int currentWhite,int currentGreen,int currentRed,int currentBlue,int extraParam,boolean isOpen);

    public static native byte[] getSetSingleSchedulerData(byte[] netKey,int destAddress,int index,byte[] time,int timeLength,int cmdType,boolean isEnable,int eventType);

    /**
     * Same as getSetSingleSchedulerData, plus the group address the scheduler entry applies to.
     */
    public static native byte[] getSetGroupSchedulerData(byte[] netKey,int destAddress,int groupAddr,int index,byte[] time,int timeLength,int cmdType,boolean isEnable,int eventType);

    public static native byte[] getDeleteGroupSchedulerData(byte[] netKey,int destAddress,int groupAddr,int index);

    public static native byte[] getDeleteSingleSchedulerData(byte[] netKey,int destAddress,int index);

    public static native byte[] getSetLightFadeDurationData(byte[] netKey,int destAddress,int fadeDuration,boolean isOpen);

    public static native byte[] getSetDIYSceneData(byte[] netKey,int destAddress,int indexScene,byte[] sceneData,int sceneDataLength);

    public static native byte[] getDIYSceneData(byte[] netKey,int destAddress);

    /**
     * Takes no network key: it builds packets from firmware bytes for an operation and address.
     */
    public static native byte[] genBinPacketData(byte[] binData,int operaetion,int adr,int binLength,byte[] order,int orderLength);

    public static native byte[] getBeginUpgradeData(byte[] netKey,int destAddress,int bin_version,int bin_size,int bin_crc,int bin_pack_size,int type);

    public static native byte[] getLightDelayOffData(byte[] netKey,int destAddress,boolean isOpen);

    public static native byte[] setLightDelayOffData(byte[] netKey,int destAddress,boolean index,byte[] mOpcode,int index2);

    public static native byte[] cancelLightDelayOffData(byte[] netKey,int destAddress,boolean index);

    public static native byte[] genSyncTimeData(byte[] netKey,int index,byte[] time,int timeLength);

    /**
     * Offset and length are longs, so a position inside the firmware data is not limited to the
     * int range.
     */
    public static native byte[] getSendLocalBinDataWithOffset(byte[] binData,int adr,long offset,byte[] order,long len);

    public static native byte[] genEndUpgradeBinData(byte[] netKey,int destAddress,int fwid);

    public static native byte[] genSwitchFirmwareData(byte[] netKey,int destAddress,int fwid,int upgrate_slave_adr,int new_rgb_listener);

    static {
        // If either library fails to load, the error is thrown during class initialization and the
        // class can't be used.
        System.loadLibrary("Ble");
        System.loadLibrary("native-lib");
    }

}
