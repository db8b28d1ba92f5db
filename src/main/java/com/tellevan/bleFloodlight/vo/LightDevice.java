/*
 * Light-specific device model on top of TellevanDevice. Live values such as power, brightness,
 * colour, current mode and CCT are not kept here but delegated to a LightStatus. getDeviceStatus
 * creates that status lazily, copying this device's sn at that moment, so set the sn before the
 * first status access if the status should carry it. setLightStatus replaces the status outright.
 * Online state comes from the status, and both display resource ids are 0.
 */
package com.tellevan.bleFloodlight.vo;

import java.util.List;

public class LightDevice extends TellevanDevice {

    LightStatus status;
    String gatewaySn;
    List<Scene> internalScenes;
    String colorModel;
    ColorTemperatureRangeBean colorTemperatureRange;
    String user;
    boolean isChecked;
    List<InternalMode> internalMode;
    /**
     * This mode defaults to -1 and is separate from LightStatus's own mode field; setMode here
     * does not touch the status.
     */
    int mode = -1;

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    @Override
    public boolean isOnLine() {
        return getDeviceStatus().isOnline();
    }

    @Override
    public int getDisplayNameResId() {
        return 0;
    }

    @Override
    public int getDiaplayStatusResId() {
        return 0;
    }

    public boolean isPowerOn() {
        return getDeviceStatus().isPowerOn();
    }

    public LightDevice() {}


    public void setLightStatus(LightStatus status) {
        this.status = status;
    }

    public LightStatus getDeviceStatus() {
        if (this.status == null) {
            // A lazily created status starts off, offline, at brightness 50, in white, with cct 0
            // and currentMode "color".
            this.status = new LightStatus(this);
        }
        return this.status;
    }

    public String getGatewaySn() {
        return gatewaySn;
    }

    public List<Scene> getInternalScenes() {
        return internalScenes;
    }


    public String getColorModel() {
        return colorModel;
    }

    public ColorTemperatureRangeBean getColorTemperatureRange() {
        return colorTemperatureRange;
    }

    public int getBrightness() {
        // Goes through LightStatus's clamp, so this never returns less than 1.
        return getDeviceStatus().getBrightness();
    }

    public String getCurrentLightMode(){
        return getDeviceStatus().getCurrentMode();
    }

    public void setCurrentLightMode(String mode){
        getDeviceStatus().setCurrentMode(mode);
    }

    public void setLightBright(int brightness){
        getDeviceStatus().setBrightness(brightness);
    }
    public int getLightColor() {
        return getDeviceStatus().getColor();
    }

    public void setLightColor(int color){
        // Unpacks a packed ARGB int and drops alpha; for example 0xFF336699 gives red 51, green
        // 102 and blue 153.
        int red = (color>>16) &0xff;
        int green = (color >>8) & 0xff;
        int blue = (color >> 0) & 0xff;
        getDeviceStatus().setColor(new LightColor(red,green,blue));
    }

    public int getColorTemperatureProgress() {
        return getDeviceStatus().getCct();
    }

    public void setColorTemperatureProgress(int cct) {
        getDeviceStatus().setCct(cct);
    }

    public void setGatewaySn(String gatewaySn) {
        this.gatewaySn = gatewaySn;
    }

    public void setInternalScenes(List<Scene> internalScenes) {
        this.internalScenes = internalScenes;
    }


    public void setColorModel(String colorModel) {
        this.colorModel = colorModel;
    }

    public void setColorTemperatureRange(ColorTemperatureRangeBean colorTemperatureRange) {
        this.colorTemperatureRange = colorTemperatureRange;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getUser() {
        return user;
    }

    public boolean isChecked() {
        return isChecked;
    }
    public List<InternalMode> getInternalMode() {
        return internalMode;
    }

}
