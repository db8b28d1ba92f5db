/*
 * A named mesh group with its address, shared lighting values, schedules and member devices; it
 * encodes the address into bytes the same way DeviceInfo does.
 */
package com.tellevan.blelibrary.model;

import android.util.Log;

import com.tellevan.blelibrary.utils.Arrays;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class GroupInfo implements Serializable {
    public String groupName = "";
    public int groupAdrInt = -1;

    public byte[] groupAdr;

    public int brightnessValue = 50;
    public int temperatureValue = 0;
    public int rgbValue;
    public int sceneIdValue = -1;

    public List<SchedulerInfo> schedulerInfos = new ArrayList<>();
    public List<DeviceInfo> deviceInfos = new ArrayList<>();
    public List traitsArray;
    public List internalModeArray;
    public int count;
    public int state = -1;//0：on ；1：off

    public GroupInfo() {
    }

    /**
     * Counts deviceInfos; the count field is not read.
     */
    public int getCount() {
        return deviceInfos.size();
    }

    /**
     * Unlike in DeviceInfo, groupAdrInt starts at -1 here, so a group with no assigned address
     * gives null rather than two zero bytes.
     */
    public byte[] getGroupAdr() {
        if (groupAdrInt == -1) {
            return null;
        }
        byte[] seeds = new byte[2];
        seeds[0] = (byte) (groupAdrInt >> 8 & 0xFF);
        seeds[1] = (byte) (groupAdrInt & 0xFF);

        Log.e("GroupInfo", "getGroupAdr " + Arrays.bytesToHexString(seeds, ""));
        return seeds;
    }
}
