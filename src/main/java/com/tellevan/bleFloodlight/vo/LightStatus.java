/*
 * Mutable live state of one light, identified by its sn through DeviceStatus. Power is stored
 * twice, in onOff and onoff, and isPowerOn reports on if either holds "on". Three of the four
 * power setters write both fields, but setOnoff writes only the second. The device constructor
 * fills defaults, while the sn-only constructor leaves every field at Java defaults, including a
 * null colour.
 */
package com.tellevan.bleFloodlight.vo;

import android.graphics.Color;

import com.tellevan.bleFloodlight.ble.vo.DeviceStatus;

public class LightStatus extends DeviceStatus {

    private String onOff;
    private String onoff;

    private int brightness;
    private LightColor color;
    private int cct;
    private int scene;
    private int mode;
    private String currentMode;
    private int upgradeProgress;

    public LightStatus(String sn) {
        setSn(sn);
    }


    public LightStatus(LightDevice device) {
        setSn(device.getSn());
        this.onOff = "off";
        this.onoff = "off";
        this.brightness = 50;
        this.color = new LightColor(255, 255, 255);
        this.cct = 0;
        this.scene = -1;
        this.mode = -1;
        this.currentMode = "color";
        this.upgradeProgress = 0;
        this.setOnline(false);
    }

    public void powerChanged(boolean isPowerOn) {
        this.onOff = isPowerOn ? "on" :"off";
        this.onoff = isPowerOn ? "on" :"off";
    }

    public int getBrightness() {
        // Reads are clamped without changing the stored value: a stored 0 or -5 reads as 1, while
        // 40 reads as 40.
        return brightness < 1 ? 1 : brightness;
    }


    public int getColor() {
        // A null colour, as left by the sn-only constructor, reads as opaque white.
        return (color != null) ? color.getColor() : Color.argb(255,255,255,255);
    }

    public LightColor getLightColor() {
        return color;
    }


    public int getCct() {
        return cct;
    }


    public int getScene() {
        return scene;
    }

    public String getCurrentMode() {
        return currentMode;
    }

    public void setCct(int cct) {
        this.cct = cct;
    }

    public void setColor(LightColor color) {
        this.color = color;
    }

    public void setOnOff(String onOff) {
        this.onOff = onOff;
        this.onoff = onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff ? "on" : "off";
        this.onoff = onOff ? "on" : "off";
    }

    public void setBrightness(int brightness) {
        this.brightness = brightness;
    }

    public void setLightColor(LightColor color) {
        this.color = color;
    }

    public void setScene(int scene) {
        this.scene = scene;
    }

    public void setCurrentMode(String currentMode) {
        this.currentMode = currentMode;
    }

    public void setOnoff(String onoff) {
        this.onoff = onoff;
    }

    public void setUpgradeProgress(int upgradeProgress) {
        this.upgradeProgress = upgradeProgress;
    }

    public String getOnOff() {
        return onOff;
    }

    public String getOnoff() {
        return onoff;
    }

    public int getUpgradeProgress() {
        return upgradeProgress;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public boolean isPowerOn() {
        // Null power fields are replaced with "off" in place, so this check can change state. The
        // comparison is case-sensitive, so "ON" counts as off.
        if (onOff == null) onOff = "off";
        if (onoff == null) onoff = "off";
        return onOff.equals("on") || onoff.equals("on");
    }

}
