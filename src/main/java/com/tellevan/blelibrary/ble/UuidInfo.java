package com.tellevan.blelibrary.ble;

import java.util.UUID;

/**
 * Holds the fixed UUID that identifies the mesh GATT service.
 */
public class UuidInfo {
    public static final UUID SERVICE_UUID_MESH=UUID.fromString("00010203-0405-0607-0873-616E73690002");
}
