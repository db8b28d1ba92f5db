/*
 * Plain holder for the two int bounds of a colour-temperature range, read and written through
 * getters and setters, with no check that the minimum stays at or below the maximum.
 */
package com.tellevan.bleFloodlight.vo;

public class ColorTemperatureRangeBean {

    public int getTemperatureMinK() {
        return temperatureMinK;
    }

    public void setTemperatureMinK(int temperatureMinK) {
        this.temperatureMinK = temperatureMinK;
    }

    public int getTemperatureMaxK() {
        return temperatureMaxK;
    }

    public void setTemperatureMaxK(int temperatureMaxK) {
        this.temperatureMaxK = temperatureMaxK;
    }

    private int temperatureMinK;
    private int temperatureMaxK;

}
