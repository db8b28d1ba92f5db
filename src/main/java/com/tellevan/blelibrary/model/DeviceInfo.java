/*
 * State of one mesh light: identity, current lighting values, group address, schedules, firmware
 * versions and connection status, mostly in public mutable fields. The firmware type is derived
 * from uuid and sub_uuid, and the device type number is derived from that.
 */
package com.tellevan.blelibrary.model;

import android.util.Log;

import com.tellevan.blelibrary.utils.Arrays;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DeviceInfo implements Serializable {

    public String name;
    public String macAddress;
    public int brightnessValue;  //亮度值
    public int temperatureValue = -1;    //色温值
    public int lightMode = -1;       //亮度模式-0x81或0x82
    public int brightnessMode = -1;  //亮度模式-白光、彩光、炫彩、意境、场景
    public int ctMode = -1;          //色温模式-暖光、正常、日光、自定义
    public int rgbValue;        //当色温模式为自定义模式时候，为RGB值 0x00RRGGBB 格式，高位0x00不用
    public int sceneIdValue;    //场景ID值
    public List traitsArray;    //功能数组
    public List internalModeArray;  //内置模式数组
    public byte[] groupAdr;     //组地址
    public int groupAdrInt;     //组地址
    public String groupName;    //组地址名字
    public int shortMacAdrInt;

    /**
     * Private, unlike most fields; it is read and written only through getOnOff and setOnOff, and
     * stays -1 until set.
     */
    private int onOff = -1;

    public boolean selected = false;
    public boolean configComplete = false;
    public int countdownInterval = -1;
    public int restCountdownInterval = -1;

    public List<SchedulerInfo> schedulers = new ArrayList<>();

    public List<SchedulerInfo> getSchedulers() {
        return schedulers;
    }

    public void setSchedulers(List<SchedulerInfo> schedulers) {
        this.schedulers = schedulers;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public int getShortMacAdrInt() {
        return shortMacAdrInt;
    }

    public byte[] shortMacAdr;  //mac地址后两位


    public int getOnOff() {
        return onOff;
    }

    public void setOnOff(int onOff) {
        this.onOff = onOff;
    }

    public int uuid;
    public int sub_uuid;

    /**
     * Puts uuid in the high byte and sub_uuid in the low byte: uuid 0x61 with sub_uuid 0x06 gives
     * 0x6106 = 24838, which is Constant.FloodLight. sub_uuid must fit in one byte, or the OR mixes
     * its bits into uuid's.
     */
    public int getFwtype() {
        return uuid << 8 | sub_uuid;
    }

    /**
     * Maps the firmware type to 1 through 6, in the order FloodLight, PlantLight, FloodLight_DIY,
     * PlantLight_Panel, XiDingLight_CCT, skyLight_CCT, and any other code to -1; the deviceType
     * field is neither read nor set.
     */
    public int getDeviceType() {
        if (getFwtype() == Constant.FloodLight) {
            return 1;
        } else if (getFwtype() == Constant.PlantLight) {
            return 2;
        } else if (getFwtype() == Constant.FloodLight_DIY) {
            return 3;
        } else if (getFwtype() == Constant.PlantLight_Panel) {
            return 4;
        }else if (getFwtype() == Constant.XiDingLight_CCT){
            return 5;
        }
        else if (getFwtype() == Constant.skyLight_CCT){
            return 6;
        }
        return -1;
    }

    /**
     * Static, so shared by every DeviceInfo and left out of Java serialization.
     */
    public static byte[] myLightData;
    public static byte[] myStatusData;

    public byte[] netKeyCRC32;

    public int hwVersion=-1;
    public int softwareVersion;
    public int softwareNewVersion;
    public boolean isNewFirmwareUpdate = false;
    public int old_min_version = 1;
    public int old_max_version = 264;

    public int diy_scene_speed = -1;

    public List<String> diy_colors = new ArrayList<>();

   public String snStr;

   public int deviceType=-1;

   public int connectStatusType=-1;//-1未连接，1：连接成功

    public List<Integer> subcribeList=new ArrayList<>();

    /**
     * Splits the low 16 bits of groupAdrInt high byte first, so 0xC001 gives {0xC0, 0x01}; null is
     * returned only for -1, and because groupAdrInt defaults to 0 here, an unset address gives
     * {0x00, 0x00}. The groupAdr field is not used.
     */
    public byte[] getGroupAdr() {
        if (groupAdrInt == -1) {
            return  null;
        }
        byte[] seeds = new byte[2];
        seeds[0] = (byte) (groupAdrInt >> 8 & 0xFF);
        seeds[1] = (byte) (groupAdrInt & 0xFF);

        Log.e("DeviceInfo", "getGroupAdr " +  Arrays.bytesToHexString(seeds,""));
        return seeds;
    }
}
