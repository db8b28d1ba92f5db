package com.tellevan.ble_floodlight.utils;

import java.util.List;

/**
 * Helpers for the per-row selection flags of a list.
 */
public class ListUtils {

    /**
     * Sets every flag of the list to value, keeping its size.
     */
    public static void initList(List<Boolean> list, boolean value) {
        for (int i = 0; i < list.size(); i++) {
            list.set(i, value);
        }
    }

    /**
     * True when every flag is set; an empty list counts as all selected.
     */
    public static boolean isSelectAll(List<Boolean> list) {
        for (Boolean selected : list) {
            if (!selected) {
                return false;
            }
        }
        return true;
    }
}
