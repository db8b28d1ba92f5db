/*
 * Abstract base for a device record. It holds identity (sn, mac, name, description, type), room,
 * connection and remote details, traits, a report-state flag, maker and model, and hardware,
 * software and firmware numbers. Subclasses supply the online state and two display resource ids.
 * The fields are package-private, so classes in this package can also read them directly. Several
 * methods overlap: getRoom and getRoomId return the same field, and setRoom, setRoomId and
 * changeRoomId all write it.
 */
package com.tellevan.bleFloodlight.vo;

import java.util.List;

public abstract class TellevanDevice {
    String sn;
    String mac;
    String name;
    String description;
    String type;

    int room;

    String connection;
    String remoteType;
    List<String> traits;
    boolean willReportState;

    String manufacturer;
    String model;
    int hwVersion;
    int swVersion;
    int latestSwVersion;

    int fwType;

    public int getFwType() {
        return fwType;
    }

    public void setLatestSwVersion(int latestSwVersion) {
        this.latestSwVersion = latestSwVersion;
    }

    public int getRoom() {
        return room;
    }

    public List<String> getTraits() {
        return traits;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setFwType(int fwType) {
        this.fwType = fwType;
    }

    public abstract boolean isOnLine();

    public abstract int getDisplayNameResId();

    public abstract int getDiaplayStatusResId();

    public TellevanDevice() {

    }

    public String getDescription() {
        return description;
    }

    public String getSn() {
        return sn;
    }
    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getType() { return type; }

    public String getName() {
        // A null or empty name falls back to the description, which may itself be null.
        if (name == null || name.equals("")) {
            return description;
        }
        return name;
    }

    public int getLatestSwVersion() {
        return latestSwVersion;
    }

    public int getRoomId() {
        return room;
    }

    public void setRoom(int room) {
        this.room = room;
    }

    public void setWillReportState(boolean willReportState) {
        this.willReportState = willReportState;
    }

    public void setTraits(List<String> traits) {
        this.traits = traits;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRemoteType(String remoteType) {
        this.remoteType = remoteType;
    }

    public String getRemoteType() {
        return remoteType;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public void setManufacturer(String manufacturer) {
        this.manufacturer = manufacturer;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getModel() {
        return model;
    }

    public int getHwVersion() {
        return hwVersion;
    }

    public void setHwVersion(int hwVersion) {
        this.hwVersion = hwVersion;
    }

    public double getSwVersion() {
        // An unset version (0) reports 1.0; any other value is widened unchanged, so 3 reports
        // 3.0.
        if (swVersion == 0) return 1.0;
        return swVersion;
    }

    public void setSwVersion(int swVersion) {
        this.swVersion = swVersion;
    }

    public boolean isWillReportState() {
        return willReportState;
    }

    public String getConnection() {
        return connection;
    }

    public void setConnection(String connection) {
        this.connection = connection;
    }

    public void changeRoomId(int room){
        this.room = room;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRoomId(int room) {
        this.room = room;
    }
}
