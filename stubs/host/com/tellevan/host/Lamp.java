// Stand-in for one Bluetooth mesh lamp (a device, not rebuilt): advertises, takes a GATT connection
// and answers the commands of MeshFrame's layout, keeping its own state.
package com.tellevan.host;

import static com.tellevan.host.MeshFrame.*;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import com.tellevan.blelibrary.ble.UuidInfo;
import com.tellevan.blelibrary.model.Constant;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

/**
 * One lamp. Its fields are its state; the host reads them and may set rssi, inRange (through
 * Lamps), serial, the versions and versionAfterUpdate before the app talks to it.
 */
public class Lamp {
    public static final UUID SERVICE_UUID = UUID.fromString("0000a5a0-0000-1000-8000-00805f9b34fb");
    /** What the app's advert filter compares: five bytes. */
    public static final byte[] SIGNATURE = {'t', 'e', 'l', 'l', 'e'};

    public final String mac;
    public final int uuid;
    public final int subUuid;
    public final BluetoothDevice device;
    public int rssi = -50;
    boolean inRange = true;

    // mesh
    public byte[] netKey = ShadowBleCommand.DEFAULT_NETKEY.clone();
    public int unicast;
    public final TreeSet<Integer> groups = new TreeSet<>();

    // light
    public boolean on = true;
    public int brightness = 100;
    public int brightnessMode = 0;
    /** 0 colour, 1 colour temperature, 2 scene. */
    public int lightMode;
    public int color = 0xFFFFFF;
    public int cct = 4000;
    public int scene;
    public int fade;

    /** Switch-off moment in the phone's zone-stamp seconds, 0 when no countdown runs. */
    public int countdownEnd;
    private final Runnable countdownTask = () -> {
        on = false;
        countdownEnd = 0;
    };
    private long syncStamp = -1;
    /** The phone's wall clock at the last sync: the app's stamps follow it, not the looper's clock. */
    private long syncWallMillis;

    /** Schedules by key (see key()); each is the 7-byte schedule payload of MeshFrame. */
    public final Map<Integer, byte[]> schedules = new TreeMap<>();

    public int diySpeed = 5;
    public final List<Integer> diyColors = new ArrayList<>(Arrays.asList(0xFF0000, 0x00FF00, 0x0000FF));

    public String serial;
    public int hwVersion = 1;
    /** 1.0: a lamp that FirmwareServer offers its update to. */
    public int swVersion = 0x0100;
    /**
     * Software version after an update is switched to; -1 means the version the image carries
     * (FirmwareServer's images start with 'F', 'W' and the version, high byte first), else
     * swVersion + 1.
     */
    public int versionAfterUpdate = -1;

    /** The last firmware image received in full, and the one being received. */
    public byte[] firmware;
    private ByteArrayOutputStream receiving = new ByteArrayOutputStream();
    private boolean updateReady;

    private BluetoothGatt gatt;
    private BluetoothGattCharacteristic characteristic;

    Lamp(String mac, int fwtype, BluetoothDevice device) {
        this.mac = mac;
        this.uuid = fwtype >> 8;
        this.subUuid = fwtype & 0xff;
        this.device = device;
        this.serial = "SN" + mac.replace(":", "");
        if (fwtype == Constant.PlantLight || fwtype >= Constant.PlantLight_Panel) {
            lightMode = 1;
        }
    }

    public boolean isProvisioned() {
        return !Arrays.equals(netKey, ShadowBleCommand.DEFAULT_NETKEY);
    }

    public boolean isInRange() {
        return inRange;
    }

    /** The schedule at index 1-4, of the lamp itself (groupId -1) or of a group id 0-63. */
    public byte[] schedule(int groupId, int index) {
        return schedules.get(key(groupId >= 0, groupId, index));
    }

    private static int key(boolean group, int groupId, int index) {
        return (group ? 0x10000 | (groupId & 0x3f) << 8 : 0) | (index & 0x7f);
    }

    /** The advert: one manufacturer-specific record (0x1E 0xFF) of 29 bytes. */
    public byte[] scanRecord() {
        byte[] r = new byte[31];
        r[0] = 0x1E;
        r[1] = (byte) 0xFF;
        r[2] = (byte) 0xFF; // company id 0xFFFF: none
        r[3] = (byte) 0xFF;
        String[] parts = mac.split(":");
        for (int i = 0; i < 6; i++) {
            r[4 + i] = (byte) Integer.parseInt(parts[i], 16);
        }
        System.arraycopy(SIGNATURE, 0, r, 18, SIGNATURE.length);
        r[23] = (byte) uuid;
        r[24] = (byte) subUuid;
        System.arraycopy(ShadowBleCommand.crc32(netKey, netKey.length), 0, r, 25, 4);
        r[29] = 0x5A;
        r[30] = 0x69;
        return r;
    }

    ScanResult scanResult() {
        return new ScanResult(device, ScanRecord.parseFromBytes(scanRecord()), rssi, SystemClock.elapsedRealtimeNanos());
    }

    /** A phone opened a GATT connection to this lamp: offer the mesh service and accept it. */
    void onGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(newGatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UuidInfo.CHARACTERISTIC_UUID_MESH,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(c);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(c);
        gatt = newGatt;
        characteristic = c;
        Lamps.post(() -> {
            if (gatt == newGatt && inRange && !shadow.isClosed()) {
                shadow.notifyConnection(mac);
            }
        }, Lamps.CONNECT_DELAY_MS);
    }

    boolean isConnectedTo(BluetoothGatt g) {
        return gatt == g;
    }

    void dropConnection() {
        if (gatt != null) {
            ShadowBluetoothGatt shadow = Shadow.extract(gatt);
            if (shadow.isConnected()) {
                shadow.notifyDisconnection(mac);
            }
        }
    }

    /** Sends a frame to the phone through this lamp's connection, if it is still open. */
    void notifyPhone(byte[] frame) {
        BluetoothGatt g = gatt;
        BluetoothGattCharacteristic c = characteristic;
        Lamps.post(() -> {
            ShadowBluetoothGatt shadow = Shadow.extract(g);
            if (shadow.isConnected() && !shadow.isClosed()) {
                c.setValue(frame);
                shadow.getGattCallback().onCharacteristicChanged(g, c, frame);
            }
        }, Lamps.REPLY_DELAY_MS);
    }

    boolean accepts(int address) {
        return address == unicast || address == 0xFFFF || groups.contains(address);
    }

    private void reply(Lamp proxy, int opcode, int status, byte[] payload) {
        proxy.notifyPhone(build(REPLY, status, opcode, unicast, payload));
    }

    private byte[] state() {
        int s = (on ? 1 : 0) << 14 | (brightnessMode & 3) << 12 | (brightness & 0x7f) << 5 | (lightMode & 7) << 2;
        byte[] p = new byte[5];
        p[0] = (byte) (s >> 8);
        p[1] = (byte) s;
        if (lightMode == 0) {
            p[2] = (byte) (color >> 16);
            p[3] = (byte) (color >> 8);
            p[4] = (byte) color;
        } else if (lightMode == 1) {
            p[2] = (byte) ((cct >> 8) & 0x3f);
            p[3] = (byte) cct;
        } else if (lightMode == 2) {
            p[2] = (byte) scene;
        }
        return p;
    }

    /** The lamp's clock in the phone's zone-stamp seconds: the last time sync plus time since. */
    private long now() {
        if (syncStamp < 0) {
            return System.currentTimeMillis() / 1000 + TimeZone.getDefault().getRawOffset() / 1000;
        }
        return syncStamp + (System.currentTimeMillis() - syncWallMillis) / 1000;
    }

    private void leaveMesh() {
        netKey = ShadowBleCommand.DEFAULT_NETKEY.clone();
        unicast = 0;
        groups.clear();
        schedules.clear();
        setCountdown(0);
    }

    private void setCountdown(int end) {
        countdownEnd = end;
        Lamps.cancel(countdownTask);
        if (end != 0) {
            Lamps.post(countdownTask, Math.max(0, end - now()) * 1000);
        }
    }

    /** Handles one command frame that reached this lamp; proxy is the lamp the phone is connected to. */
    void handle(byte[] f, Lamp proxy) {
        byte[] p = payload(f);
        switch (opcode(f)) {
            case OP_NETKEY:
                reply(proxy, OP_NETKEY, Arrays.equals(p, netKey) ? 0 : 1, new byte[0]);
                break;
            case OP_ADD_DEVICE:
                if (isProvisioned()) {
                    reply(proxy, OP_ADD_DEVICE, 1, new byte[0]);
                    break;
                }
                unicast = value(p, 2);
                netKey = Arrays.copyOfRange(p, 2, p.length);
                groups.add(0xC000);
                reply(proxy, OP_ADD_DEVICE, 0, new byte[0]);
                break;
            case OP_DELETE_DEVICE:
                reply(proxy, OP_DELETE_DEVICE, 0, new byte[0]);
                leaveMesh();
                break;
            case OP_SET_LIGHT:
                if (p[0] != 3) {
                    on = p[0] != 0;
                }
                if (p[1] != 3) {
                    brightnessMode = p[1];
                    brightness = p[2] & 0x7f;
                }
                if (p[3] != 3) {
                    int v = value(Arrays.copyOfRange(p, 4, 7), 3);
                    lightMode = p[3];
                    if (lightMode == 0) {
                        color = v;
                    } else if (lightMode == 1) {
                        cct = v & 0x3fff;
                    } else if (lightMode == 2) {
                        scene = v & 0xff;
                    }
                }
                if (p[7] != 0) {
                    reply(proxy, OP_SET_LIGHT, 0, state());
                }
                break;
            case OP_GET_STATE:
                reply(proxy, OP_GET_STATE, 0, state());
                break;
            case OP_COUNTDOWN:
                setCountdown(value(Arrays.copyOfRange(p, 1, 5), 4));
                reply(proxy, OP_COUNTDOWN, 0, p);
                break;
            case OP_GET_COUNTDOWN:
                reply(proxy, OP_GET_COUNTDOWN, 0, new byte[]{(byte) (countdownEnd != 0 ? 0x80 : 0),
                        (byte) (countdownEnd >> 24), (byte) (countdownEnd >> 16), (byte) (countdownEnd >> 8),
                        (byte) countdownEnd});
                break;
            case OP_SYNC_TIME:
                syncStamp = value(p, 4) & 0xffffffffL;
                syncWallMillis = System.currentTimeMillis();
                break;
            case OP_DEVICE_INFO:
                if (p[0] == 0) {
                    byte[] r = new byte[7];
                    System.arraycopy(scanRecord(), 4, r, 1, 6);
                    reply(proxy, OP_DEVICE_INFO, 0, r);
                } else if (p[0] == 1) {
                    reply(proxy, OP_DEVICE_INFO, 0, new byte[]{1, (byte) uuid, (byte) subUuid, (byte) hwVersion,
                            (byte) (swVersion >> 8), (byte) swVersion});
                } else if (p[0] == 2) {
                    byte[] sn = serial.getBytes();
                    byte[] r = new byte[2 + sn.length];
                    r[0] = 2;
                    r[1] = (byte) sn.length;
                    System.arraycopy(sn, 0, r, 2, sn.length);
                    reply(proxy, OP_DEVICE_INFO, 0, r);
                }
                break;
            case OP_FADE:
                fade = value(p, 2);
                if (p[2] != 0) {
                    reply(proxy, OP_FADE, 0, new byte[0]);
                }
                break;
            case OP_EDIT_GROUP: {
                int group = value(Arrays.copyOfRange(p, 1, 3), 2);
                if (p[0] == 1) {
                    // one group of its own besides the default group 0xC000, as the app keeps it
                    groups.removeIf(g -> g != 0xC000);
                    groups.add(group);
                } else if (p[0] == 2) {
                    groups.remove(group);
                }
                reply(proxy, OP_EDIT_GROUP, 0, p);
                break;
            }
            case OP_SCHEDULE: {
                boolean group = (p[0] & 0x80) != 0;
                int k = key(group, group ? p[1] & 0x3f : 0, p[0] & 0x7f);
                if (((p[1] >> 6) & 3) == 2) {
                    schedules.remove(k);
                } else {
                    schedules.put(k, p.clone());
                }
                reply(proxy, OP_SCHEDULE, 0, p);
                break;
            }
            case OP_SET_DIY:
                diySpeed = p[0] & 0xff;
                diyColors.clear();
                for (int i = 2; i + 3 <= p.length; i += 3) {
                    diyColors.add(value(Arrays.copyOfRange(p, i, i + 3), 3));
                }
                lightMode = 2;
                scene = 0x7F;
                reply(proxy, OP_SET_DIY, 0, new byte[]{0});
                break;
            case OP_GET_DIY: {
                byte[] r = new byte[2 + 3 * diyColors.size()];
                r[0] = (byte) diySpeed;
                r[1] = (byte) diyColors.size();
                for (int i = 0; i < diyColors.size(); i++) {
                    int c = diyColors.get(i);
                    r[2 + 3 * i] = (byte) (c >> 16);
                    r[3 + 3 * i] = (byte) (c >> 8);
                    r[4 + 3 * i] = (byte) c;
                }
                reply(proxy, OP_GET_DIY, 0, r);
                break;
            }
            case OP_OTA_BEGIN:
                receiving = new ByteArrayOutputStream();
                reply(proxy, OP_OTA_BEGIN, (p[0] & 0xff) == uuid && (p[1] & 0xff) == subUuid ? 0 : 1, new byte[0]);
                break;
            case OP_OTA_PACKET: {
                // A packet is taken when it starts where the received data ends. The answer carries
                // that offset (the length received before the packet), from which MeshController
                // asks for the next packet 64 bytes on, and 0 for taken.
                int offset = value(p, 3);
                int n = p[3] & 0xff;
                boolean taken = offset == receiving.size();
                if (taken) {
                    receiving.write(p, 4, n);
                }
                reply(proxy, OP_OTA_PACKET, 0, new byte[]{p[0], p[1], p[2], (byte) (taken ? 0 : 1)});
                break;
            }
            case OP_OTA_END: {
                boolean complete = receiving.size() == value(p, 4);
                if (complete) {
                    firmware = receiving.toByteArray();
                    updateReady = true;
                }
                reply(proxy, OP_OTA_END, 0, new byte[]{(byte) (complete ? 0 : 1)});
                break;
            }
            case OP_OTA_SWITCH:
                if (updateReady) {
                    updateReady = false;
                    swVersion = versionAfterUpdate > 0 ? versionAfterUpdate
                            : firmware.length >= 4 && firmware[0] == 'F' && firmware[1] == 'W'
                            ? (firmware[2] & 0xff) << 8 | (firmware[3] & 0xff) : swVersion + 1;
                }
                reply(proxy, OP_OTA_SWITCH, 0, new byte[0]);
                break;
            default:
                break;
        }
    }
}
