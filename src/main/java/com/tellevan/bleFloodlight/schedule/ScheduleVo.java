/*
 * Holds one schedule slot for a device or group: the week days, time, on/off state, scene and
 * linked-list data used by the device command, plus the hour, minute and AM/PM picked in the UI.
 * isNull marks an empty slot; ScheduleDataManager sets it to false when a schedule is added and
 * true when it is removed. getItemType always returns 0, so a multi-type adapter treats every
 * entry as one item type.
 */
package com.tellevan.bleFloodlight.schedule;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class ScheduleVo implements MultiItemEntity {
    private int group_num;
    private int index;
    /**
     * Setters and getters pass array references, not copies, so changes to an array passed in or
     * returned also change this object.
     */
    private byte[] weeks;
    private int weekLen;
    private int time;
    private boolean onoff;
    private int scene_id;
    private int unicastLen;//Linked-list The number of blocks.
    private byte[] unicastData;
    private String macAddress;
    private int selectHour = 00;
    private int selectMin = 00;
    private int selectAmpm = 0;//0:am 1:pm
    private boolean mSwitch;
    /**
     * Starts true, so a newly built slot counts as empty until it is marked otherwise.
     */
    private boolean isNull = true;
    private String name;

    public void setmSwitch(boolean mSwitch) {
        this.mSwitch = mSwitch;
    }

    public boolean ismSwitch() {
        return mSwitch;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setSelectHour(int selectHour) {
        this.selectHour = selectHour;
    }

    public void setSelectMin(int selectMin) {
        this.selectMin = selectMin;
    }

    public void setSelectAmpm(int selectAmpm) {
        this.selectAmpm = selectAmpm;
    }

    public int getSelectHour() {
        return selectHour;
    }

    public int getSelectMin() {
        return selectMin;
    }

    public int getSelectAmpm() {
        return selectAmpm;
    }

    public void setNull(boolean aNull) {
        isNull = aNull;
    }

    public boolean isNull() {
        return isNull;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getItemType() {
        // Every schedule uses the same view type 0.
        return 0;
    }

    public void setUnicastData(byte[] unicastData) {
        this.unicastData = unicastData;
    }

    public void setUnicastLen(int unicastLen) {
        this.unicastLen = unicastLen;
    }

    public void setGroup_num(int group_num) {
        this.group_num = group_num;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setWeeks(byte[] weeks) {
        this.weeks = weeks;
    }

    public void setWeekLen(int weekLen) {
        this.weekLen = weekLen;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setOnoff(boolean onoff) {
        this.onoff = onoff;
    }

    public void setScene_id(int scene_id) {
        this.scene_id = scene_id;
    }

    public byte[] getUnicastData() {
        return unicastData;
    }

    public int getUnicastLen() {
        return unicastLen;
    }

    public int getGroup_num() {
        return group_num;
    }

    public int getIndex() {
        return index;
    }

    public byte[] getWeeks() {
        return weeks;
    }

    public int getWeekLen() {
        return weekLen;
    }

    public int getTime() {
        return time;
    }

    public boolean isOnoff() {
        return onoff;
    }

    public int getScene_id() {
        return scene_id;
    }

}
