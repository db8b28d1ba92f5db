package com.tellevan.blelibrary.ble;

import java.util.UUID;

/**
 * Holds the fixed UUID of the mesh GATT characteristic, which every command is written to.
 */
public class UuidInfo {
    public static final UUID CHARACTERISTIC_UUID_MESH=UUID.fromString("00010203-0405-0607-0873-616E73690002");
}
