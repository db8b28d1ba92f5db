/*
 * Group operation codes DELALL, SETGROUPID and DELGROUPID, as 0, 1 and 2.
 */
package com.tellevan.bleFloodlight.ble.vo;

public interface GroupEnum {
    int DELALL = 0;
    int SETGROUPID = 0x01;
    int DELGROUPID = 0x02;
}
