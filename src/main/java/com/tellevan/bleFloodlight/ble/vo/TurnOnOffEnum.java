/*
 * Power state codes off, on, auto and disable, as 0 to 3.
 */
package com.tellevan.bleFloodlight.ble.vo;

public interface TurnOnOffEnum {
    int off = 0;
    int on = 1;
    int auto = 2;
    int disable = 3;
}
