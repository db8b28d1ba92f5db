/*
 * Mesh event whose String type is one of the EVENT_TYPE constants below, each the fixed prefix
 * "com.tellevan.sig.mesh." followed by the constant's own name, and which can carry the DeviceInfo
 * the event concerns. It always starts with ThreadMode.Default, because the constructor goes
 * through the two-argument Event constructor; setThreadMode can change that afterwards.
 */
package com.tellevan.blelibrary.event;

import com.tellevan.blelibrary.model.DeviceInfo;

public class MeshEvent extends Event<String> {

    /**
     * Types are plain Strings, so getType() should be tested with equals against these constants;
     * no two constants here share a value.
     */
    public static final  String EVENT_TYPE_CANCEL_DEVICE_COUNTDOWNOFF_COMPLETE="com.tellevan.sig.mesh.EVENT_TYPE_CANCEL_DEVICE_COUNTDOWNOFF_COMPLETE";
    public static final  String EVENT_TYPE_SET_DEVICE_COUNTDOWNOFF_COMPLETE="com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_COUNTDOWNOFF_COMPLETE";
    public static final  String EVENT_TYPE_GET_DEVICE_COUNTDOWNOFF_COMPLETE="com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_COUNTDOWNOFF_COMPLETE";
    public static final  String EVENT_TYPE_GET_DEVICE_SNMAC_COMPLETE="com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_SNMAC_COMPLETE";
    public static final  String EVENT_TYPE_KICOOUT_DEVICE_COMPLETE="com.tellevan.sig.mesh.EVENT_TYPE_KICOOUT_DEVICE_COMPLETE";
    public static final  String EVENT_TYPE_DEVICE_STATE="com.tellevan.sig.mesh.EVENT_TYPE_DEVICE_STATE";
    public static final  String EVENT_TYPE_DISCONNECT_DEVICE="com.tellevan.sig.mesh.EVENT_TYPE_DISCONNECT_DEVICE";
    public static final  String EVENT_TYPE_ADD_DEVICE_COMPLETE="com.tellevan.sig.mesh.EVENT_TYPE_ADD_DEVICE_COMPLETE";
    public static final  String EVENT_TYPE_SEND_COMMAND_FAIL="com.tellevan.sig.mesh.EVENT_TYPE_SEND_COMMAND_FAIL";
    public static final  String EVENT_TYPE_ADD_DEVICE_FAIL="com.tellevan.sig.mesh.EVENT_TYPE_ADD_DEVICE_FAIL";

    public static final  String EVENT_TYPE_GET_DIY_SCENE_COMPLETE="com.tellevan.sig.mesh.EVENT_TYPE_GET_DIY_SCENE_COMPLETE";
    public static final  String EVENT_TYPE_SET_DIY_SCENE_COMPLETE="com.tellevan.sig.mesh.EVENT_TYPE_SET_DIY_SCENE_COMPLETE";

    //组状态
    public static final  String EVENT_TYPE_SET_GROUP_COMPLETE="com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_COMPLETE";

    //日程开关组
    public static final  String EVENT_TYPE_SET_GROUP_SCHEDULE_COMPLETE="com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_SCHEDULE_COMPLETE";

    //共用的日程返回
    public static final  String EVENT_TYPE_SET_DEVICE_SCHEDULE_COMPLETE="com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_SCHEDULE_COMPLETE";


    //植物灯日程
    public static final  String EVENT_TYPE_SET_DEVICE_PLANT_ACHEDULE="com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_PLANT_ACHEDULE";

    /**
     * Set only in the constructor and has no setter; it holds whatever the sender passed,
     * including null.
     */
    private DeviceInfo deviceInfo;

    public MeshEvent(Object sender, String type, DeviceInfo deviceInfo) {
        super(sender, type);
        this.deviceInfo = deviceInfo;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }
}
