/*
 * Shared constants: a DIY scene id string, and firmware type codes that DeviceInfo.getDeviceType
 * matches against getFwtype() to pick a device type number.
 */
package com.tellevan.blelibrary.model;

public class Constant  {
    public final static String diy_scene_id = "127";

    public final static int FloodLight = 24838;//泛光灯
    public final static int PlantLight = 24839;//植物灯
    public final static int FloodLight_DIY = 24840; //泛光灯变更
    public final static int PlantLight_Panel = 24841;//植物灯面板

    public final static int XiDingLight_CCT= 24844;
    public final static int skyLight_CCT= 24845;//天光灯

}
