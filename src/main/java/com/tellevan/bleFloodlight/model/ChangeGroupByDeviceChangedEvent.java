/*
 * Field-less class, so instances carry no data and Lombok @Data generates equals, hashCode and
 * toString only.
 */
package com.tellevan.bleFloodlight.model;

import lombok.Data;

@Data
public class ChangeGroupByDeviceChangedEvent {
}
