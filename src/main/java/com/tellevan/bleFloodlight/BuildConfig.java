package com.tellevan.bleFloodlight;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tellevan.ble_floodlight";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "google";
  public static final int VERSION_CODE = 13;
  public static final String VERSION_NAME = "1.0.3";
  // Field from product flavor: google
  public static final String CHANNEL = "google";
}
