package com.tellevan.bleFloodlight.model;

import java.io.Serializable;

/**
 * The configuration file of a device type (devices_json/<type>/<n>/256.json). Nothing reads its
 * fields yet, so Gson fills none.
 */
public class DeviceConfigureResponse implements Serializable {
}
