/*
 * Holds a GroupInfo and a group id string, set through Lombok-generated setters after the
 * no-argument constructor.
 */
package com.tellevan.bleFloodlight.model;

import com.tellevan.bleFloodlight.vo.GroupInfo;

import lombok.Data;

@Data
public class ChangeGroupInfoEvent {

    private GroupInfo groupInfo;

    private String groupId;

}
