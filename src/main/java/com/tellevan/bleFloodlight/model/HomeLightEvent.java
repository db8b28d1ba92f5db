/*
 * Empty class without Lombok, so it carries no data and keeps Object's identity-based equals.
 */
package com.tellevan.bleFloodlight.model;

public class HomeLightEvent {
}
