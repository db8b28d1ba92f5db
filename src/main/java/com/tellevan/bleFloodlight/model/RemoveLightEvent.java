/*
 * Carries one MAC address string, passed in through the Lombok single-argument constructor.
 */
package com.tellevan.bleFloodlight.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class RemoveLightEvent {
    private String macAddress;
}
