/*
 * Names the app's screen routes and wraps each navigation in one static helper that builds the
 * route with ARouter, attaches its extras and starts the screen. The extra keys ("device",
 * "groupId", "position", "color", "progress", "deviceList", "firmwareVo") form the contract with
 * the target screens, which must read the same keys and types. ARouter must be initialized before
 * any helper is called.
 */
package com.tellevan.bleFloodlight.utils;

import android.bluetooth.BluetoothDevice;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.alibaba.android.arouter.launcher.ARouter;
import com.tellevan.bleFloodlight.firmware.FirmwareVo;

import java.util.ArrayList;

public class RouterPath {
    /**
     * Each route has the form "/first/second"; ARouter treats the first segment as the route
     * group, and the string must equal the path the target screen registers with its route
     * annotation.
     */
    public static final String bleSearchPath = "/bleSearch/activity";
    public static final String tabPath = "/tab/activity";
    public static final String bleConnectPath = "/bleConnect/activity";
    public static final String bleConnectFailPath = "/bleConnectFail/activity";
    public static final String bleScanFailPath = "/bleScanFail/activity";
    public static final String AppInfoPath = "/appInfo/activity";
    public static final String floodlightDetailPath = "/floodlightClose/activity";
    public static final String plantlightDetailPath = "/plantlightClose/activity";
    public static final String groupDetailPath = "/GroupDetailActivity/activity";
    public static final String deviceInfoPath = "/deviceInfo/activity";
    public static final String groupInfoPath = "/groupInfo/activity";
    /**
     * The route value differs from the constant's name; callers reach "/createTime/activity"
     * through gotoDeviceScheduleDetailActivity.
     */
    public static final String scheduleDetailActivity= "/createTime/activity";
    public static final String groupScheduleListActivity= "/groupScheduleListActivity/activity";
    public static final String deviceScheduleListActivity= "/deviceScheduleListActivity/activity";
    public static final String groupScheduleDetailActivity= "/groupScheduleDetailActivity/activity";
    public static final String firmwareUpdatePath = "/firmwareUpdate/activity";
    public static final String addGroupPath = "/addGroup/activity";
    public static final String selectDevicePath= "/selectdevice/activity";
    public static final String resetDevicePath = "/resetDeviceActivity/activity";
    public static void gotoTab() {
        ARouter.getInstance().build(tabPath).navigation();
    }

    public static void gotoBleSearchPath() {
        ARouter.getInstance().build(bleSearchPath).navigation();
    }

    public static void gotoResetDevicePath() {
        ARouter.getInstance().build(resetDevicePath).navigation();
    }

    public static void gotoBleConnectPath(ArrayList<BLEScanResult> deviceList) {
        // withParcelableArrayList requires BLEScanResult to be Parcelable; the list is stored in
        // the extras under "deviceList".
        ARouter.getInstance().build(bleConnectPath)
                .withParcelableArrayList("deviceList", deviceList)
                .navigation();
    }

    public static void gotoBleConnectFailPath() {
        ARouter.getInstance().build(bleConnectFailPath).navigation();
    }

    public static void gotoBleScanFailPath() {
        ARouter.getInstance().build(bleScanFailPath).navigation();
    }

    public static void gotoAppInfoPath() {
        ARouter.getInstance().build(AppInfoPath).navigation();
    }

    public static void gotoFloodlightDetailPath(BluetoothDevice device,int group, int id) {
        // The group argument travels under the key "color" and id under "progress"; the target
        // reads them by those keys, not by these parameter names.
        ARouter.getInstance().build(floodlightDetailPath)
                .withParcelable("device",device)
                .withInt("color",group)
                .withInt("progress",id)
                .navigation();
    }
    public static void gotoPlantlightDetailPath(BluetoothDevice device,int group, int position) {
        // The same key mapping as the floodlight helper, with position landing under "progress".
        ARouter.getInstance().build(plantlightDetailPath)
                .withParcelable("device",device)
                .withInt("color",group)
                .withInt("progress",position)
                .navigation();
    }

    public static void gotoGroupDetailPath(String device, int position, int id, int position1) {
        // Arguments map to keys as follows: position goes to "color", id to "progress" and
        // position1 to "position".
        ARouter.getInstance().build(groupDetailPath)
                .withString("groupId",device)
                .withInt("color",position)
                .withInt("progress",id)
                .withInt("position",position1)
                .navigation();
    }
    public static void gotoGroupDetailPath(String device, int position) {
        // This overload sends only "groupId" and "position", so the target finds no "color" or
        // "progress" extra.
        ARouter.getInstance().build(groupDetailPath)
                .withString("groupId",device)
                .withInt("position",position)
                .navigation();
    }
    public static void gotoDeviceInfoPath(BluetoothDevice device) {
        ARouter.getInstance().build(deviceInfoPath)
                .withParcelable("device",device)
                .navigation();
    }
    public static void gotoGroupSettingActivity(String key,BluetoothDevice device, int groupPos) {
        // Opens the groupInfoPath route, not one named after settings, carrying the device, the
        // group id and the group position.
        ARouter.getInstance().build(groupInfoPath)
                .withParcelable("device",device)
                .withString("groupId",key)
                .withInt("position",groupPos)
                .navigation();
    }
    public static void gotoDeviceScheduleListActivity(BluetoothDevice device) {
        ARouter.getInstance().build(deviceScheduleListActivity)
                .withParcelable("device",device)
                .navigation();
    }
    public static void gotoGroupScheduleListActivity(String groupId) {
        ARouter.getInstance().build(groupScheduleListActivity)
                .withString("groupId",groupId)
                .navigation();
    }
    public static void gotoDeviceScheduleDetailActivity(BluetoothDevice device,int position) {
        // Routes to scheduleDetailActivity, whose path is "/createTime/activity", with the device
        // and a position.
        ARouter.getInstance().build(scheduleDetailActivity)
                .withParcelable("device",device)
                .withInt("position",position)
                .navigation();
    }
    public static void gotoGroupScheduleDetailActivity(String groupId, int position, BluetoothDevice device) {
        ARouter.getInstance().build(groupScheduleDetailActivity)
                .withParcelable("device",device)
                .withString("groupId",groupId)
                .withInt("position",position)
                .navigation();
    }
    public static void gotoFirmwareUpdatePath(FirmwareVo firmwareVo) {
        // withSerializable requires FirmwareVo to implement Serializable; the object is stored in
        // the extras under "firmwareVo".
        ARouter.getInstance().build(firmwareUpdatePath)
                .withSerializable("firmwareVo",firmwareVo)
                .navigation();
    }

    public static void gotoAddGroupPath() {
        ARouter.getInstance().build(addGroupPath).navigation();
    }

    public static void gotoSelectDeviceToGroupPath(String groupId,int position) {
        // Carries the group id and position to the selectDevicePath route.
        ARouter.getInstance().build(selectDevicePath)
                .withString("groupId",groupId)
                .withInt("position",position)
                .navigation();
    }
}
