// Stand-in for the native command builders behind com.tellevan.blelibrary.ble.BleCommand (the
// libraries "Ble" and "native-lib", not in the tree): frames in this host's own layout (MeshFrame).
package com.tellevan.host;

import static com.tellevan.host.MeshFrame.*;

import com.tellevan.blelibrary.ble.BleCommand;

import java.util.zip.CRC32;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric shadow of BleCommand. The parameter names follow what the callers (Device,
 * MeshService, MeshController, BleUtils) really pass, which often differs from the names in
 * BleCommand.java: most take a destination address and its length first.
 */
@Implements(BleCommand.class)
public class ShadowBleCommand {
    /**
     * The network key of a lamp that is not in a mesh yet. Its last four bytes are chosen so that
     * its CRC32 is DA E9 21 65, the value BleUtils.isUnProvisionedCRC32 expects.
     */
    public static final byte[] DEFAULT_NETKEY = {'d', 'e', 'f', 'a', 'u', 'l', 't', ' ', 'n', 'e', 't', 'k',
            (byte) 0xEB, 0x10, (byte) 0x9A, 0x5C};
    /** Firmware bytes per OTA packet: MeshController asks for the next packet 64 bytes on. */
    public static final int OTA_PACKET = 64;

    /** Keeps the static initializer from loading the native libraries. */
    @Implementation
    protected static void __staticInitializer__() {
    }

    public static byte[] crc32(byte[] key, int len) {
        CRC32 crc = new CRC32();
        crc.update(key, 0, len);
        long v = crc.getValue();
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    private static byte[] command(int opcode, byte[] address, int addressLength, byte[] payload) {
        return build(COMMAND, 0, opcode, value(address, addressLength), payload);
    }

    private static byte[] command(int opcode, int address, byte[] payload) {
        return build(COMMAND, 0, opcode, address, payload);
    }

    private static byte[] head(byte[] b, int len) {
        byte[] r = new byte[len];
        System.arraycopy(b, 0, r, 0, len);
        return r;
    }

    private static byte[] int32(long v) {
        return new byte[]{(byte) (v >> 24), (byte) (v >> 16), (byte) (v >> 8), (byte) v};
    }

    /** Schedule payload: the same seven bytes the lamp sends back (see Lamp.schedule). */
    private static byte[] schedule(boolean group, int groupId, int index, int setType, byte[] days,
                                   int daysLength, int minutes, boolean on, int scene) {
        int bits = 0;
        for (int i = 0; i < daysLength; i++) {
            // Days are 0 (Sunday) to 6 (Saturday); Monday is bit 0 and Sunday bit 6.
            bits |= days[i] == 0 ? 0x40 : 1 << (days[i] - 1);
        }
        return new byte[]{(byte) ((group ? 0x80 : 0) | (index & 0x7f)), (byte) ((setType << 6) | (groupId & 0x3f)),
                (byte) bits, (byte) (minutes >> 8), (byte) minutes, (byte) (on ? 1 : 0), (byte) scene};
    }

    @Implementation
    protected static byte[] getDefaultNetkeyData() {
        return command(OP_NETKEY, 0, DEFAULT_NETKEY.clone());
    }

    @Implementation
    protected static byte[] getNetkeyData(byte[] netKey, int netKeyLength) {
        return command(OP_NETKEY, 0, head(netKey, netKeyLength));
    }

    @Implementation
    protected static byte[] getLocalNetkeyCRC32Data(byte[] netKey, int netKeyLength) {
        return crc32(netKey, netKeyLength);
    }

    @Implementation
    protected static byte[] getDeleteDeviceData(byte[] address, int addressLength) {
        return command(OP_DELETE_DEVICE, address, addressLength, new byte[0]);
    }

    @Implementation
    protected static byte[] getEditGroupData(byte[] address, int addressLength, int groupAddress, int operation) {
        return command(OP_EDIT_GROUP, address, addressLength,
                new byte[]{(byte) operation, (byte) (groupAddress >> 8), (byte) groupAddress});
    }

    @Implementation
    protected static byte[] getDeviceInfoData(byte[] address, int addressLength, byte[] type, int typeLength) {
        return command(OP_DEVICE_INFO, address, addressLength, head(type, typeLength));
    }

    /** Sent to the connected lamp: the unicast address it is given, then the network key. */
    @Implementation
    protected static byte[] getAddDeviceData(byte[] netKey, int netKeyLength, byte[] unicast, int unicastLength) {
        byte[] p = new byte[unicastLength + netKeyLength];
        System.arraycopy(unicast, 0, p, 0, unicastLength);
        System.arraycopy(netKey, 0, p, unicastLength, netKeyLength);
        return command(OP_ADD_DEVICE, 0, p);
    }

    @Implementation
    protected static byte[] getDeviceStateData(byte[] address, int addressLength) {
        return command(OP_GET_STATE, address, addressLength, new byte[0]);
    }

    /**
     * onOff, brightnessMode and lightMode 3 leave that part as it is; value is the colour
     * (0xRRGGBB), the colour temperature or the scene id, as lightMode says. ack false asks for no
     * reply.
     */
    @Implementation
    protected static byte[] getSetLightParamsInfoData(byte[] address, int addressLength, int onOff, int brightnessMode,
                                                     int brightness, int lightMode, int value, boolean ack) {
        return command(OP_SET_LIGHT, address, addressLength, new byte[]{(byte) onOff, (byte) brightnessMode,
                (byte) brightness, (byte) lightMode, (byte) (value >> 16), (byte) (value >> 8), (byte) value,
                (byte) (ack ? 1 : 0)});
    }

    /** index is 1 to 4; days are 0 (Sunday) to 6; on is the action when no scene is given. */
    @Implementation
    protected static byte[] getSetSingleSchedulerData(byte[] address, int addressLength, int index, byte[] days,
                                                     int daysLength, int minutes, boolean on, int scene) {
        return command(OP_SCHEDULE, address, addressLength,
                schedule(false, 0, index, 1, days, daysLength, minutes, on, scene));
    }

    @Implementation
    protected static byte[] getSetGroupSchedulerData(byte[] address, int addressLength, int groupId, int index,
                                                    byte[] days, int daysLength, int minutes, boolean on, int scene) {
        return command(OP_SCHEDULE, address, addressLength,
                schedule(true, groupId, index, 1, days, daysLength, minutes, on, scene));
    }

    @Implementation
    protected static byte[] getDeleteGroupSchedulerData(byte[] address, int addressLength, int groupId, int index) {
        return command(OP_SCHEDULE, address, addressLength,
                schedule(true, groupId, index, 2, new byte[0], 0, 0, false, 0));
    }

    @Implementation
    protected static byte[] getDeleteSingleSchedulerData(byte[] address, int addressLength, int index) {
        return command(OP_SCHEDULE, address, addressLength,
                schedule(false, 0, index, 2, new byte[0], 0, 0, false, 0));
    }

    @Implementation
    protected static byte[] getSetLightFadeDurationData(byte[] address, int addressLength, int fade, boolean ack) {
        return command(OP_FADE, address, addressLength, new byte[]{(byte) (fade >> 8), (byte) fade, (byte) (ack ? 1 : 0)});
    }

    /** colors holds 3 bytes (R, G, B) per colour. */
    @Implementation
    protected static byte[] getSetDIYSceneData(byte[] address, int addressLength, int speed, byte[] colors,
                                              int colorsLength) {
        byte[] p = new byte[2 + colorsLength];
        p[0] = (byte) speed;
        p[1] = (byte) (colorsLength / 3);
        System.arraycopy(colors, 0, p, 2, colorsLength);
        return command(OP_SET_DIY, address, addressLength, p);
    }

    @Implementation
    protected static byte[] getDIYSceneData(byte[] address, int addressLength) {
        return command(OP_GET_DIY, address, addressLength, new byte[0]);
    }

    /** uuid and subUuid make the firmware type; the two last arguments are sent as given. */
    @Implementation
    protected static byte[] getBeginUpgradeData(byte[] address, int addressLength, int uuid, int subUuid,
                                               int hwVersion, int first, int last) {
        return command(OP_OTA_BEGIN, address, addressLength,
                new byte[]{(byte) uuid, (byte) subUuid, (byte) hwVersion, (byte) first, (byte) last});
    }

    @Implementation
    protected static byte[] getLightDelayOffData(byte[] address, int addressLength, boolean flag) {
        return command(OP_GET_COUNTDOWN, address, addressLength, new byte[]{(byte) (flag ? 1 : 0)});
    }

    /** time is the moment to switch off, in the phone's zone-stamp seconds, big-endian. */
    @Implementation
    protected static byte[] setLightDelayOffData(byte[] address, int addressLength, boolean flag, byte[] time,
                                                int timeLength) {
        byte[] p = new byte[5];
        p[0] = (byte) (flag ? 1 : 0);
        System.arraycopy(int32(value(time, timeLength)), 0, p, 1, 4);
        return command(OP_COUNTDOWN, address, addressLength, p);
    }

    @Implementation
    protected static byte[] cancelLightDelayOffData(byte[] address, int addressLength, boolean flag) {
        return command(OP_COUNTDOWN, address, addressLength, new byte[]{(byte) (flag ? 1 : 0), 0, 0, 0, 0});
    }

    @Implementation
    protected static byte[] genSyncTimeData(byte[] address, int addressLength, byte[] time, int timeLength) {
        return command(OP_SYNC_TIME, address, addressLength, int32(value(time, timeLength)));
    }

    /** One packet: the offset (3 bytes), the count, then up to 64 bytes of the image from offset. */
    @Implementation
    protected static byte[] getSendLocalBinDataWithOffset(byte[] address, int addressLength, long offset, byte[] image,
                                                         long imageLength) {
        int off = (int) offset;
        int n = (int) Math.max(0, Math.min(OTA_PACKET, imageLength - off));
        byte[] p = new byte[4 + n];
        p[0] = (byte) (off >> 16);
        p[1] = (byte) (off >> 8);
        p[2] = (byte) off;
        p[3] = (byte) n;
        System.arraycopy(image, off, p, 4, n);
        return command(OP_OTA_PACKET, address, addressLength, p);
    }

    @Implementation
    protected static byte[] genEndUpgradeBinData(byte[] address, int addressLength, int imageLength) {
        return command(OP_OTA_END, address, addressLength, int32(imageLength));
    }

    @Implementation
    protected static byte[] genSwitchFirmwareData(byte[] address, int addressLength, int uuid, int subUuid,
                                                 int hwVersion) {
        return command(OP_OTA_SWITCH, address, addressLength, new byte[]{(byte) uuid, (byte) subUuid, (byte) hwVersion});
    }
}
