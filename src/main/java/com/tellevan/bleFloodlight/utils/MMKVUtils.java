/*
 * String keys shared by the code that saves and reads stored values, kept in one place so both
 * sides use the same spelling; the class holds only constants.
 */
package com.tellevan.bleFloodlight.utils;

public class MMKVUtils {
    public static final String NETKEY = "netkey";
    public static final String STATUS = "status";
    public static final String PLANTLIGHTSTATUS = "plantlightstatus";
    public static final String GROUPSTATUS = "groupstatus";
    public static final String GROUPIDRECORD = "GROUPIDRECORD";
    public static final String ADDRESS = "address";
    public static final String COUNTDOWN = "countdown";
    public static final String COUNTDOWNGROUP = "COUNTDOWNGROUP";
    public static final String MAPGROUPIDSCHEDULELIST = "MAPGROUPIDSCHEDULELIST";
    /**
     * The stored key is the string value, not the constant name, and keys match case-sensitively,
     * so changing a value stops it from finding data saved under the old string.
     */
    public static final String MAPDEVICESCHEDULELIST = "mapDeviceScheduleListLive";
    public static final String GROUPLISTSVAE = "group_list_save";
    public static final String GROUPLIST = "GROUPLIST";

}
