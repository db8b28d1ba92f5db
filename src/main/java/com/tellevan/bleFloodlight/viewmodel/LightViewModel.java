/*
 * Static helpers that turn light-control actions into BLE commands and hold no state between
 * calls. The per-device methods load every TableDevice row through LitePal. They scan for the
 * first row whose MAC equals the BluetoothDevice's address and hand that row and the IBleManage to
 * a BleCommandImp builder. If no row matches, nothing is sent. The countdown methods take the
 * record directly, or a group's members from GroupDataManager. They send a time sync and then a
 * delay-off deadline, both as Unix seconds converted from a hex string to bytes.
 */
package com.tellevan.bleFloodlight.viewmodel;

import android.bluetooth.BluetoothDevice;

import com.gcssloop.widget.BubbleSeekBar;
import com.tellevan.bleFloodlight.ble.BleCommandImp;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.utils.ActivityUtils;

import java.util.Date;
import java.util.List;

import org.litepal.LitePal;

public class LightViewModel {

    /**
     * 打开或关闭灯
     *
     * @param device
     * @param bleManjg
     */
    public static void onTurnOnOff(BluetoothDevice device, IBleManage bleManjg) {
        // Every call reads the whole table and scans it linearly. Because of the break, a MAC
        // stored in more than one row only ever reaches the first such row.
        List<TableDevice> tableDevices = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDevices.size(); i++) {
            TableDevice tableDevice = tableDevices.get(i);
            if (tableDevice.getMac().equals(device.getAddress())) {
                // The three power methods pass identical literals except the third argument: 2
                // here, 1 in onTurnOn and 0 in onTurnOff.
                BleCommandImp.getSetDeviceStateData(tableDevice, bleManjg, 2, 3, 80, 7, -1);
                break;
            }
        }
    }

    /**
     * 打开灯
     *
     * @param device
     * @param bleManjg
     */
    public static void onTurnOn(BluetoothDevice device, IBleManage bleManjg) {
        List<TableDevice> tableDevices = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDevices.size(); i++) {
            TableDevice tableDevice = tableDevices.get(i);
            if (tableDevice.getMac().equals(device.getAddress())) {
                BleCommandImp.getSetDeviceStateData(tableDevice, bleManjg, 1, 3, 80, 7, -1);
                break;
            }
        }
    }

    /**
     * 关闭灯
     *
     * @param device
     * @param bleManjg
     */
    public static void onTurnOff(BluetoothDevice device, IBleManage bleManjg) {
        List<TableDevice> tableDevices = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDevices.size(); i++) {
            TableDevice tableDevice = tableDevices.get(i);
            if (tableDevice.getMac().equals(device.getAddress())) {
                BleCommandImp.getSetDeviceStateData(tableDevice, bleManjg, 0, 3, 80, 7, -1);
                break;
            }
        }
    }

    /**
     * 调整亮度
     *
     * @param device
     * @param bleManjg
     * @param bubbleSeekBar
     */
    public static void onTurnBrightness(BluetoothDevice device, IBleManage bleManjg, BubbleSeekBar bubbleSeekBar) {
        List<TableDevice> tableDevices = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDevices.size(); i++) {
            TableDevice tableDevice = tableDevices.get(i);
            if (tableDevice.getMac().equals(device.getAddress())) {
                // Unlike the power methods, the fourth argument is 0 and the fifth is the seek
                // bar's current progress instead of the fixed 80.
                BleCommandImp.getSetDeviceStateData(tableDevice, bleManjg, 3, 0, bubbleSeekBar.getProgress(), 7, -1);
                break;
            }
        }
    }

    /**
     * 颜色设置
     *
     * @param device
     * @param bleManjg
     * @param color
     */
    public static void onTurnColor(BluetoothDevice device, IBleManage bleManjg, int color) {
        List<TableDevice> tableDevices = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDevices.size(); i++) {
            TableDevice tableDevice = tableDevices.get(i);
            if (tableDevice.getMac().equals(device.getAddress())) {
                // Colour, CCT and scene share 3, 3, 100. They differ only in the sixth argument
                // (0, 1, 2) and carry their value in the last slot, where the other methods pass
                // -1.
                BleCommandImp.getSetDeviceStateData(tableDevice, bleManjg, 3, 3, 100, 0, color);
                break;
            }
        }
    }

    /**
     * 调整色温
     *
     * @param device
     * @param bleManjg
     * @param curMode
     */
    public static void onTurnCCT(BluetoothDevice device, IBleManage bleManjg, int curMode) {
        List<TableDevice> tableDevices = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDevices.size(); i++) {
            TableDevice tableDevice = tableDevices.get(i);
            if (tableDevice.getMac().equals(device.getAddress())) {
                BleCommandImp.getSetDeviceStateData(tableDevice, bleManjg, 3, 3, 100, 1, curMode);
                break;
            }
        }
    }

    /**
     * 调整场景
     *
     * @param device
     * @param bleManjg
     * @param curScene
     */
    public static void onTurnScene(BluetoothDevice device, IBleManage bleManjg, int curScene) {
        List<TableDevice> tableDevices = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDevices.size(); i++) {
            TableDevice tableDevice = tableDevices.get(i);
            if (tableDevice.getMac().equals(device.getAddress())) {
                BleCommandImp.getSetDeviceStateData(tableDevice, bleManjg, 3, 3, 100, 2, curScene);
                break;
            }
        }
    }

    /**
     * 倒计时开始，先同步时间，再设置倒计时
     *
     * @param tableDevice
     * @param bleManjg
     * @param Second
     */
    public static void onCountDownStart(TableDevice tableDevice, IBleManage bleManjg, int Second) {
        Date date = new Date(System.currentTimeMillis());//获取当前时间
        // Milliseconds are truncated to whole seconds; for example 5,000 ms gives now = 5, and
        // Second = 60 then gives a deadline of 65, sent as hex "41".
        long now = date.getTime() / 1000;
        BleCommandImp.genSyncTimeData(tableDevice, bleManjg, ActivityUtils.toBytes(Long.toHexString(now)));
        // The deadline is an absolute time, now plus the delay, not a duration, so it only makes
        // sense against the clock synced just before.
        BleCommandImp.setLightDelayOffData(tableDevice, bleManjg, ActivityUtils.toBytes(Long.toHexString(now + Second)));
    }

    /**
     * 倒计时取消
     *
     * @param tableDevice
     * @param bleManjg
     */
    public static void onCountDownStop(TableDevice tableDevice, IBleManage bleManjg) {
        BleCommandImp.cancelLightDelayOffData(tableDevice, bleManjg);
    }

    /**
     * 获取倒计时时间
     *
     * @param tableDevice
     * @param bleManjg
     */
    public static void getLightDelayOffData(TableDevice tableDevice, IBleManage bleManjg) {
        BleCommandImp.getLightDelayOffData(tableDevice, bleManjg);
    }

    /**
     * 组倒计时开始，先同步时间，再设置倒计时
     *
     * @param groupName
     * @param bleManjg
     * @param Second
     */
    public static void onCountDownGroupStart(String groupName, IBleManage bleManjg, int Second) {
        Date date = new Date(System.currentTimeMillis());//获取当前时间
        long now = date.getTime() / 1000;
        // The sync bytes are built once and shared by all members; the deadline bytes are rebuilt
        // each iteration but hold the same value. An empty group sends nothing.
        byte[] bytes = ActivityUtils.toBytes(Long.toHexString(now));
        for (TableDevice tableDevice : GroupDataManager.get().getDevicesInGroup(groupName)) {
            BleCommandImp.genSyncTimeData(tableDevice, bleManjg, bytes);
            BleCommandImp.setLightDelayOffData(tableDevice, bleManjg, ActivityUtils.toBytes(Long.toHexString(now + Second)));
        }
    }

    /**
     * 组倒计时取消
     *
     * @param groupName
     * @param bleManjg
     */
    public static void onCountDownGroupStop(String groupName, IBleManage bleManjg) {
        for (TableDevice tableDevice : GroupDataManager.get().getDevicesInGroup(groupName)) {
            BleCommandImp.cancelLightDelayOffData(tableDevice, bleManjg);
        }
    }

    /**
     * 获取设备信息
     *
     * @param ble
     * @param macAddress
     * @param cmdType
     */
    public static void getDeviceInfoData(BluetoothDevice ble, IBleManage macAddress, String cmdType) {
        // The IBleManage arrives in the parameter named macAddress and is forwarded as the
        // manager; cmdType passes through unchanged.
        List<TableDevice> tableDevices = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDevices.size(); i++) {
            TableDevice tableDevice = tableDevices.get(i);
            if (tableDevice.getMac().equals(ble.getAddress())) {
                BleCommandImp.getDeviceInfoData(tableDevice, macAddress, cmdType);
                break;
            }
        }
    }

    public static void getInfoFrom() {
    }
}
