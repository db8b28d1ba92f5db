/*
 * Data holder for a scene: id, owner, name, default and availability flags, background image id or
 * URL, a hash and a checked-scene id. The only constructor is protected and reads an Android
 * Parcel in a fixed order: id, user, name, isDefault as a byte, backImageId, available as a byte,
 * hash. Anything writing that parcel must follow the same order. CheckedSceneId and backImageUrl
 * are not read from the parcel and stay null until set.
 */
package com.tellevan.bleFloodlight.vo;

import android.os.Parcel;

public class Scene {
    private String id;

    private String user;

    private String name;

    private boolean isDefault;

    private int backImageId;

    private boolean available;

    private String hash;

    private String CheckedSceneId;

    private String backImageUrl;

    protected Scene(Parcel in) {
        id = in.readString();
        user = in.readString();
        name = in.readString();
        // Any nonzero byte reads as true, and only 0 reads as false.
        isDefault = in.readByte() != 0;
        backImageId = in.readInt();
        available = in.readByte() != 0;
        hash = in.readString();
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Writes the same field as setDefault below.
     */
    public void setIsDefault(boolean isDefault) {
        this.isDefault = isDefault;
    }

    public void setBackImageId(int backImageId) {
        this.backImageId = backImageId;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }


    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getBackImageId() {
        return backImageId;
    }

    public boolean isAvailable() {
        return available;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public void setDefault(boolean aDefault) {
        isDefault = aDefault;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getUser() {
        return user;
    }

    public boolean isDefault() {
        return isDefault;
    }

    public String getHash() {
        return hash;
    }

    public void setCheckedSceneId(String checkedSceneId) {
        CheckedSceneId = checkedSceneId;
    }

    public String getCheckedSceneId() {
        return CheckedSceneId;
    }

    public String getBackImageUrl() {
        return backImageUrl;
    }

    public void setBackImageUrl(String backImageUrl) {
        this.backImageUrl = backImageUrl;
    }

}
