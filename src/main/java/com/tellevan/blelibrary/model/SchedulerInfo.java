/*
 * One timed task for a device or group: weekdays, hour and minute, enable and on flags, a scene,
 * names, an index and type codes for setting, deleting and operating on it.
 */
package com.tellevan.blelibrary.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SchedulerInfo implements Serializable {
    public boolean isEnable = false;
    /**
     * Holds Integer day entries and starts empty; getWeekMarr returns this same list, so changes
     * made through it change the task.
     */
    public List<Integer> weekMarr = new ArrayList<>();
    public boolean isOn = false;
    /**
     * setType, deleteType and opType all default to -1.
     */
    public int setType = -1;
    /**
     * hour and minute are stored as given by their setters, with no range check.
     */
    public int hour;
    public int minute;
    public boolean isTomorrowOnce = false;

    public int deleteType = -1;
    public int sceneId;
    public int index;
    public  String schedulerName;
    public String sceneName;
    public  int opType = -1;//0x00：删除定时任务（Index=0xFF：删除所有定时任务）0x01：开启定时任务 0x02：关闭定时任务 0x03：修改定时任务

    public int getIndex() {
        return index;
    }

    public void setSchedulerName(String schedulerName) {
        this.schedulerName = schedulerName;
    }

    public String getSchedulerName() {
        return schedulerName;
    }

    public boolean isEnable() {
        return isEnable;
    }

    public List<Integer> getWeekMarr() {
        return weekMarr;
    }

    public boolean isOn() {
        return isOn;
    }

    public int getSetType() {
        return setType;
    }

    public int getHour() {
        return hour;
    }

    public int getMinute() {
        return minute;
    }

    public int getSceneId() {
        return sceneId;
    }

    public String getSceneName() {
        return sceneName;
    }


    public int getDeleteType() {
        return deleteType;
    }

    public int getOpType() { return opType;}

    public void setHour(int hour) {
        this.hour = hour;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public void setOn(boolean on) {
        isOn = on;
    }
}
