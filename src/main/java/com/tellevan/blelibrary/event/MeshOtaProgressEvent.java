/*
 * MeshOtaEvent that also carries an int progress value, stored as given with no range check.
 */
package com.tellevan.blelibrary.event;

public class MeshOtaProgressEvent extends MeshOtaEvent {

    private int progress;

    public MeshOtaProgressEvent(Object sender, String type, int progress) {
        super(sender, type);
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
