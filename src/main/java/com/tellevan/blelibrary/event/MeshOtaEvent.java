/*
 * Firmware-update event tagged with one of three String types; progress updates use the
 * MeshOtaProgressEvent subclass to also carry an int progress value.
 */
package com.tellevan.blelibrary.event;

public class MeshOtaEvent extends Event<String> {
    public static final String EVENT_TYPE_PROGRESS_UPDATE = "com.tellevan.EVENT_TYPE_PROGRESS_UPDATE";
    public static final String EVENT_TYPE_OTA_SUCCESS = "com.tellevan.OTA_SUCCESS";
    public static final String EVENT_TYPE_OTA_FAIL = "com.tellevan.OTA_FAIL";

    public MeshOtaEvent(Object sender, String type) {
        super(sender, type);
    }
}
