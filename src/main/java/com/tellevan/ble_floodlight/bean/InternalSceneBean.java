package com.tellevan.ble_floodlight.bean;

/**
 * One built-in scene of a lamp, as listed under "internalScene" in the lamp type's asset file:
 * its id (the scene number sent to the lamp) and its name. select marks the scene shown as chosen.
 */
public class InternalSceneBean {
    private String id;
    private String name;
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
