/*
 * Device record persisted through LitePal, holding identity, versions, group, online flag and
 * lighting state; Lombok supplies the accessors.
 */
package com.tellevan.bleFloodlight.db;

import android.bluetooth.BluetoothDevice;

import org.litepal.crud.LitePalSupport;

import lombok.Data;
import lombok.EqualsAndHashCode;

@Data
@EqualsAndHashCode(callSuper = true)
public class TableDevice extends LitePalSupport {
    /**
     * 设备信息
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * 设备名字
     */
    private String name;
    /**
     * 设备的mac地址
     */
    private String mac;
    private String sn;
    /**
     * 颜色
     */
    private int color;
    /**
     * 设备亮度
     */
    private int brightProgress;
    /**
     * 单播地址
     */
    private String unicast_address;
    /**
     * 设备类型
     */
    private int fwType;
    /**
     * 软件版本
     */
    private int SwVersion;
    /**
     * 硬件版本
     */
    private int HwVersion;
    /**
     * 设备所属的group
     */
    private String groupid;
    /**
     * 设备是否在线
     */
    private boolean isOnline;
    /**
     * 开关状态
     */
    private int onoff;
    /**
     * 亮度模式
     */
    private int brightnessModel;
    /**
     * 亮度值
     */
    private int brightness;
    /**
     * 灯效模式,0-彩灯 1-白灯 2-场景 7-禁止
     */
    private int model;
    /**
     * 灯效value
     */
    private String modelValue;
}
