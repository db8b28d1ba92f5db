/*
 * Mutable holder for one light's state and identity: power mode, brightness mode and value, effect
 * model with its string value, online flag, software and hardware versions, and the sn and MAC
 * strings. Every accessor is a plain field read or write with no checks, so unset fields stay 0,
 * false or null.
 */
package com.tellevan.bleFloodlight.ble.vo;

public class DeviceStatus {
    private int turnOnOff;
    private int brightnessModel;
    private int brightnessValue;
    private int model;
    private String modelValue;
    /**
     * Read through isOnline() and written through setOnline(); nothing else in the class changes
     * it.
     */
    private boolean isOnline;
    private int swVersion;
    private int hwVersion;
    private String sn;
    /**
     * Written only by setMac and read only by getMac; the capitalised name matters only to code
     * that touches the field directly.
     */
    private String Mac;

    public void setTurnOnOff(int turnOnOff) {
        this.turnOnOff = turnOnOff;
    }

    public void setBrightnessModel(int brightnessModel) {
        this.brightnessModel = brightnessModel;
    }

    public void setBrightnessValue(int brightnessValue) {
        this.brightnessValue = brightnessValue;
    }

    public int getBrightnessValue() {
        return brightnessValue;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public int getTurnOnOff() {
        return turnOnOff;
    }

    public int getBrightnessModel() {
        return brightnessModel;
    }

    public int getModel() {
        return model;
    }

    public void setModelValue(String modelValue) {
        this.modelValue = modelValue;
    }

    public String getModelValue() {
        return modelValue;
    }

    public void setOnline(boolean online) {
        isOnline = online;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setSwVersion(int swVersion) {
        this.swVersion = swVersion;
    }

    public void setHwVersion(int hwVersion) {
        this.hwVersion = hwVersion;
    }

    public void setMac(String mac) {
        Mac = mac;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }

    public int getSwVersion() {
        return swVersion;
    }

    public int getHwVersion() {
        return hwVersion;
    }

    public String getMac() {
        return Mac;
    }
}
