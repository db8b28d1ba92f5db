/*
 * Declares an empty public class with no fields or methods.
 */
package com.tellevan.bleFloodlight;

public class DataBindingInfo {
}
