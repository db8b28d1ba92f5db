/*
 * Annotation for classes carrying one int, kept at runtime so it can be read by reflection.
 */
package com.tellevan.ble_floodlight.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Layout {
    int value();
}
