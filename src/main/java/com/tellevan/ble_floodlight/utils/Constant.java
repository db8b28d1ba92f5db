/*
 * Shared string constants: a base resource URL and short weekday labels from Sunday to Saturday,
 * each starting with a space.
 */
package com.tellevan.ble_floodlight.utils;

public class Constant {

    public static final String URL = "https://resources.example/";

    public static final String WEEK0 = " Sun";
    public static final String WEEK1 = " Mon";
    public static final String WEEK2 = " Tue";
    public static final String WEEK3 = " Wed";
    public static final String WEEK4 = " Thu";
    public static final String WEEK5 = " Fri";
    public static final String WEEK6 = " Sat";
}
