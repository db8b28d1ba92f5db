/*
 * Pairs a MAC address string with a boolean checked flag; until they are set, the flag is false
 * and the address is null.
 */
package com.tellevan.bleFloodlight.vo;

public class DeviceAttachedVo {
    private boolean checked;
    private String macAddress;

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }
}
