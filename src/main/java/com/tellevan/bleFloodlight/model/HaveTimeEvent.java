/*
 * Holds two ints, passed to the Lombok all-arguments constructor in the order type, then position.
 */
package com.tellevan.bleFloodlight.model;

import lombok.AllArgsConstructor;
import lombok.Data;

@AllArgsConstructor
@Data
public class HaveTimeEvent {
    private int type;
    private int position;
}
