// Stand-in for the lamps' command/reply frame format, which is not known: this host's own plain,
// unencrypted layout, shaped like the replies MeshController parses. Used by ShadowBleCommand and Lamp.
package com.tellevan.host;

/**
 * One frame, command (phone to lamp) or reply (lamp to phone):
 * <pre>
 * [0]      0xA5 start
 * [1..2]   length of the whole frame, big-endian
 * [3]      status: 0x00 OK (commands carry 0x00)
 * [4]      direction: 0x01 command, 0x02 reply
 * [5]      opcode
 * [6..7]   address, big-endian: in a command the destination (0x0000 the lamp the phone is
 *          connected to, a unicast address, a group 0xC0xx, or 0xFFFF all); in a reply the
 *          replying lamp's unicast address
 * [8..n-2] payload
 * [n-1]    XOR of bytes [0..n-2]
 * </pre>
 */
public final class MeshFrame {
    public static final int START = 0xA5;
    public static final int COMMAND = 0x01;
    public static final int REPLY = 0x02;
    public static final int HEADER = 8;

    public static final int OP_NETKEY = 0x00;
    public static final int OP_ADD_DEVICE = 0x01;
    public static final int OP_DELETE_DEVICE = 0x02;
    public static final int OP_SET_LIGHT = 0x03;
    public static final int OP_COUNTDOWN = 0x04;
    public static final int OP_SYNC_TIME = 0x05;
    public static final int OP_DEVICE_INFO = 0x06;
    public static final int OP_FADE = 0x07;
    public static final int OP_EDIT_GROUP = 0x09;
    public static final int OP_SCHEDULE = 0x0B;
    public static final int OP_SET_DIY = 0x0C;
    public static final int OP_OTA_BEGIN = 0x10;
    public static final int OP_OTA_PACKET = 0x11;
    public static final int OP_OTA_END = 0x12;
    public static final int OP_OTA_SWITCH = 0x13;
    public static final int OP_GET_STATE = 0x83;
    public static final int OP_GET_COUNTDOWN = 0x84;
    public static final int OP_GET_DIY = 0x8C;

    private MeshFrame() {
    }

    public static byte[] build(int direction, int status, int opcode, int address, byte[] payload) {
        int n = HEADER + payload.length + 1;
        byte[] f = new byte[n];
        f[0] = (byte) START;
        f[1] = (byte) (n >> 8);
        f[2] = (byte) n;
        f[3] = (byte) status;
        f[4] = (byte) direction;
        f[5] = (byte) opcode;
        f[6] = (byte) (address >> 8);
        f[7] = (byte) address;
        System.arraycopy(payload, 0, f, HEADER, payload.length);
        int x = 0;
        for (int i = 0; i < n - 1; i++) {
            x ^= f[i];
        }
        f[n - 1] = (byte) x;
        return f;
    }

    public static int opcode(byte[] f) {
        return f[5] & 0xff;
    }

    public static int address(byte[] f) {
        return ((f[6] & 0xff) << 8) | (f[7] & 0xff);
    }

    public static byte[] payload(byte[] f) {
        int n = ((f[1] & 0xff) << 8) | (f[2] & 0xff);
        byte[] p = new byte[n - HEADER - 1];
        System.arraycopy(f, HEADER, p, 0, p.length);
        return p;
    }

    /** Big-endian value of the first len bytes of b (an address passed with its length). */
    public static int value(byte[] b, int len) {
        int v = 0;
        for (int i = 0; i < len && i < b.length; i++) {
            v = (v << 8) | (b[i] & 0xff);
        }
        return v;
    }
}
