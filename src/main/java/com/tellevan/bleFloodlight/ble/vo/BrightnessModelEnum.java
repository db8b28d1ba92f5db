/*
 * Brightness mode codes set, increase, reduce and disable, as 0 to 3.
 */
package com.tellevan.bleFloodlight.ble.vo;

public interface BrightnessModelEnum {
    int set = 0;
    int increase = 1;
    int reduce = 2;
    int disable = 3;
}
