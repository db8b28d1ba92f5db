/*
 * Default group name and id, both held as strings.
 */
package com.tellevan.bleFloodlight.constant;

public interface GroupConstant {
    String defaultName = "ALL";
    String defaultId = "49152";
}
