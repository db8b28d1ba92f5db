/*
 * Declares native entry points that build the byte-array payloads for mesh lighting, device,
 * group, scheduler, firmware-update and network-key commands. The Java side only passes byte
 * arrays and integers in and receives bytes back, while native code does all the encoding. A
 * static initializer loads the native libraries when the class is first initialized, before any of
 * these methods can run.
 */
package com.example.blelibrary.ble;

public class BleCommand {
    static {
        // If either load throws UnsatisfiedLinkError, class initialization fails, and every later
        // use of BleCommand then throws NoClassDefFoundError.
        System.loadLibrary("Ble");
        System.loadLibrary("native-lib");
    }

    /**
     * Each delay-off builder takes the group device bytes, the key ID and an on/off flag, and only
     * the set variant also takes the group name bytes and address.
     */
    public static native byte[] getLightDelayOffData(byte[] devicesInGroup, final int customKeyID, boolean onOrOff);
    public static native byte[] setLightDelayOffData(byte[] devicesInGroup, final int customKeyID, boolean onOrOff, byte[] groupName, final int groupeAddr);
    public static native byte[] cancelLightDelayOffData(byte[] devicesInGroup, final int customKeyID, boolean onOrOff);

    /**
     * The device builders all take the added-device bytes and key ID, and the add, info and
     * set-state variants also take group bytes and a unicast pool.
     */
    public static native byte[] getAddDeviceData(byte[] devicesAdded, final int customKeyID, byte[] devicesInGroup, final int unicastPool);
    public static native byte[] getDeviceInfoData(byte[] devicesAdded, final int customKeyID, byte[] devicesInGroup, final int unicastPool);
    public static native byte[] getDeleteDeviceData(byte[] devicesAdded, final int customKeyID);
    public static native byte[] getDeviceStateData(byte[] devicesAdded, final int customKeyID);
    public static native byte[] getSetDeviceStateData(byte[] devicesAdded, final int customKeyID, byte[] devicesInGroup, final int unicastPool, byte[] groupName, final int groupAddr);
    /**
     * The scheduler builders are addressed by schedulerIndex, and the delete variants need only
     * the device bytes, key ID and index, plus groupSize for groups.
     */
    public static native byte[] getSetSingleSchedulerData(byte[] devicesAdded, final int customKeyID, final int openOrClose, byte[] devicesInGroup, final int unicastPool, final int maxUnicastPool, final boolean isAdded, final int schedulerIndex);
    public static native byte[] getSetGroupSchedulerData(byte[] devicesAdded, final int customKeyID, final int openOrClose, final int schedulerIndex, byte[] groupName, final int groupeAddr, final int howToRepeat, final boolean isAdded, final int groupSize);
    public static native byte[] getDeleteSingleSchedulerData(byte[] devicesAdded, final int customKeyID, final int schedulerIndex);
    public static native byte[] getDeleteGroupSchedulerData(byte[] devicesAdded, final int customKeyID, final int schedulerIndex, final int groupSize);
    public static native byte[] getEditGroupData(byte[] groupName, final int groupAddr, final int customKeyID, final int groupSize);

    /**
     * Here the offset is a long and the pool limit a long, while genBinPacketData takes an int
     * offset and an explicit read length.
     */
    public static native byte[] getSendLocalBinDataWithOffset(byte[] localBinData, final int binLen, long offset, byte[] devicesInGroup, final long maxUnicastPool);
    public static native byte[] genSwitchFirmwareData(byte[] devicesInGroup, final int customKeyID, final int unicastPool, final int oldCRC, final int newCRC);
    public static native byte[] genSyncTimeData(byte[] devicesInGroup, final int customKeyID, byte[] groupName, final int groupAddr);
    public static native byte[] getSetLightParamsInfoData(byte[] devicesInGroup, final int customKeyID, final int unicastPool, final int mode, final int light, final int degrees, final int color);
    public static native byte[] genBinPacketData(byte[] binData, final int binLen, final int binOffset, final int binReadLen, byte[] devicesInGroup, final int unicastPoll);
    public static native byte[] genEndUpgradeBinData(byte[] devicesInGroup, final int customKeyID, final int unicastPool);

    /**
     * The default network key builder takes no input, unlike the CRC and key builders below it.
     */
    public static native byte[] getDefaultNetkeyData();
    public static native byte[] getLocalNetkeyCRC32Data(byte[] devicesInGroup, final int customKeyID);
    public static native byte[] getBeginUpgradeData(byte[] devicesInGroup, final int customKeyID, final int unicastPool, final int oldCRC, final int newCRC, final int binSize, final int subGroupLen);
    public static native byte[] getNetkeyData(byte[] devicesInGroup, final int customKeyID);
}
