package com.tellevan.bleFloodlight.vo;

import com.tellevan.bleFloodlight.db.TableDevice;

import java.util.List;

import lombok.Data;

/**
 * One group of lights: its id (the group address, e.g. "49152" for ALL), its name and its
 * devices. The list is kept in GroupDataManager and cached as JSON.
 */
@Data
public class GroupInfo {
    private String id;
    private String name;
    private List<TableDevice> devices;
}
