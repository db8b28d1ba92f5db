/*
 * Light effect model codes 0 to 2, with disable set to 7.
 */
package com.tellevan.bleFloodlight.ble.vo;

public interface ModelEnum {
    int color = 0;
    int cct = 1;
    int scene = 2;
    int disable = 7;
}
