/*
 * Keeps the lighting mesh in memory as two lists, one of devices and one of groups, plus a network
 * key, and saves the whole object through FileSystem.writeAsObject. Devices are looked up by MAC
 * string or by integer mesh address (shortMacAdrInt), and groups by groupAdrInt. Group address
 * 0xC000 is the default group that insertDevice subscribes every new device to. Inserting a device
 * or group first removes any stored entry with the same MAC or address. Only the two
 * updateDeviceAndGroupName overloads call saveOrUpdate, so after any other change the caller must
 * save.
 */
package com.tellevan.blelibrary.store;

import android.content.Context;

import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;
import com.tellevan.blelibrary.model.SchedulerInfo;
import com.tellevan.blelibrary.utils.ZhOrEn;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Mesh implements Serializable {
    /**
     * Storage key passed to FileSystem.writeAsObject; code that reads the mesh back must use the
     * same name.
     */
    public static final String STORAGE_NAME = "tellevan_sig_mesh";

    /**
     * Kept in insertion order, except that insertGroup puts new groups at index 1, so whatever
     * sits at index 0 stays first.
     */
    public List<GroupInfo> groups = new ArrayList<>();
    public List<DeviceInfo> devices = new ArrayList<>();
    /**
     * No method here reads or writes this, but it is serialized along with the lists.
     */
    public byte[] networkKey;

    public List<GroupInfo> getGroups() {
        for (GroupInfo groupInfo : groups) {
        }
        return groups;
    }

    /**
     * Sets every device's on/off state to -1 before returning the live list, so
     * getOnlineCountInAll returns 0 after this call until the states are set again elsewhere.
     */
    public List<DeviceInfo> getDevices() {
        for (DeviceInfo deviceInfo : devices) {
            deviceInfo.setOnOff(-1);
        }
        return devices;
    }

    /**
     * Returns the same list as getDevices but leaves the on/off states alone.
     */
    public List<DeviceInfo> getMyDevices(){
        return devices;
    }

    /**
     * Linear search that returns the first device with this mesh address, or null when there is
     * none or the list is null.
     */
    public DeviceInfo getDeviceByMeshAddress(int mesh_address) {
        if (devices == null) return null;
        for (DeviceInfo deviceInfo : devices) {
            if (deviceInfo.shortMacAdrInt == mesh_address) {
                return deviceInfo;
            }
        }
        return null;
    }

    /**
     * Exact, case-sensitive match on the whole MAC, unlike removeDeviceByMac, which matches a
     * suffix.
     */
    public DeviceInfo getDeviceByMacAddress(String macAddress) {
        for (DeviceInfo deviceInfo : devices) {
            if (deviceInfo.macAddress.equals(macAddress)) {
                return deviceInfo;
            }
        }
        return null;
    }

    /**
     * insert a single device to the group and deviceInfoList
     */
    public void insertDevice(DeviceInfo deviceInfo) {
        // An old entry with the same MAC is removed by its mesh address, which also takes it out
        // of every group in its subscription list before the new object is added.
        DeviceInfo deviceInfoOld = getDeviceByMacAddress(deviceInfo.macAddress);
        if (deviceInfoOld != null) {
            removeDeviceByMeshAddress(deviceInfoOld.shortMacAdrInt);
        }

        // Appends four schedulers with indexes 0 to 3 to the incoming device's own list.
        for (int i = 0; i < 4; i++) {
            SchedulerInfo schedulerInfo = new SchedulerInfo();
            schedulerInfo.index = i;
            deviceInfo.schedulers.add(schedulerInfo);
        }

        //insert to default group (0xC000)
        deviceInfo.subcribeList.add(0xC000);
        deviceInfo.groupAdrInt = 0xC000;
        // The group display name follows the app's language check: the Chinese label when ZhOrEn
        // reports Chinese, otherwise "ALL".
        if (ZhOrEn.isZh(BleLibApplication.getInstance())) {
            deviceInfo.groupName = "默认";
        } else {
            deviceInfo.groupName = "ALL";
        }
        
        // The device joins the default group's member list only if that group is already stored;
        // otherwise it sits only in devices and in its own subscription list.
        GroupInfo groupInfo = getGroupByAddress(0xC000);
        if (groupInfo != null) {
            groupInfo.deviceInfos.add(deviceInfo);
        }
        devices.add(deviceInfo);
    }

    /**
     * insert a single group
     */
    public void insertGroup(GroupInfo groupInfo) {
        if (groupInfo == null) {
            return;
        }
        GroupInfo groupInfo1 = getGroupByAddress(groupInfo.groupAdrInt);
        if (groupInfo1 != null) {
            removeGroupByGroupAddress(groupInfo.groupAdrInt);
        }

        // Inserting at index 1 keeps element 0 first; on an empty list this throws
        // IndexOutOfBoundsException. Any group with the same address was removed just above, so
        // addresses stay unique.
        groups.add(1, groupInfo);
    }

    /**
     * get the group a device belongs to by deviceInfo
     */
    public GroupInfo getGroupByDeviceInfo(DeviceInfo deviceInfo) {
        if (groups == null || deviceInfo == null) {
            return null;
        }

        // Example: a subscription list of [0xC000] returns the default group, [0xC000, 0xC001]
        // looks up 0xC001 while skipping the default group, and three or more entries return null.
        if (deviceInfo.subcribeList.size() == 0) {
            return null;
        } else if (deviceInfo.subcribeList.size() == 1) {//只有默认group
            return getGroupByAddress(deviceInfo.subcribeList.get(0));
        } else if (deviceInfo.subcribeList.size() == 2) { //有两个group
            return getNoFirstGroupByAddress(deviceInfo.subcribeList.get(1));
        }
        return null;
    }

    /**
     * update device name and group name
     */
    public boolean updateDeviceAndGroupName(Context context, DeviceInfo deviceInfo, String name) {
        if (deviceInfo == null) {
            return false;
        }

        // Works on the stored object found by mesh address, not on the instance passed in, and
        // refuses devices whose group is still the default 0xC000.
        DeviceInfo meshDeviceInfo = getDeviceByMeshAddress(deviceInfo.shortMacAdrInt);
        if (meshDeviceInfo == null) {
            return false;
        }

        if (meshDeviceInfo.groupAdrInt == 0xC000) {
            return false;
        }

        // The device's group name changes before the group lookup, so if the group is missing the
        // device stays renamed in memory, nothing is saved and the method returns false.
        meshDeviceInfo.groupName = name;

        GroupInfo groupInfo = getGroupByAddress(meshDeviceInfo.groupAdrInt);
        if (groupInfo == null) {
            return false;
        }
        //same name
        groupInfo.groupName = name;
        saveOrUpdate(context);
        return true;
    }

    /**
     * update group name
     */
    public boolean updateDeviceAndGroupName(Context context, GroupInfo groupInfo, String name) {
        if (groupInfo == null) {
            return false;
        }
        if (name == null) {
            return false;
        }
        // The group is found by address, so the argument may be a separate copy. The new name is
        // copied into each member device's groupName and then saved.
        GroupInfo groupInfo1 = getGroupByAddress(groupInfo.groupAdrInt);
        if(groupInfo1 == null){
            return false;
        }
        //update name
        groupInfo1.groupName = name;
        //update device name
        for(DeviceInfo deviceInfo : groupInfo1.deviceInfos){
            deviceInfo.groupName = name;
        }
        saveOrUpdate(context);
        return true;
    }

    /**
     * get group with groupAddress
     */
    public GroupInfo getGroupByAddress(int groupAddress) {
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.groupAdrInt == groupAddress) {
                return groupInfo;
            }
        }
        return null;
    }

    //查询非默认组
    public GroupInfo getNoFirstGroupByAddress(int groupAddress) {
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.groupAdrInt == 0xC000) {
                continue;
            }
            if (groupInfo.groupAdrInt == groupAddress) {
                return groupInfo;
            }
        }
        return null;
    }

    /**
     * remove from all groups that the device inherently belongs to
     */
    public void removeDeviceInAllGroups(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        if (deviceInfo.subcribeList.size() == 0) {
            return;
        }
        // Members are matched by shortMacAdr, and subscribed addresses that have no stored group
        // are skipped.
        for (int i = 0; i < deviceInfo.subcribeList.size(); i++) {
            GroupInfo groupInfo = getGroupByAddress((int) deviceInfo.subcribeList.get(i));
            if (groupInfo != null) {
                for (int j = 0; j < groupInfo.deviceInfos.size(); j++) {
                    if (deviceInfo.shortMacAdr == groupInfo.deviceInfos.get(j).shortMacAdr) {
                        groupInfo.deviceInfos.remove(j);
                    }
                }
            }
        }
    }

    /**
     * remove from other groups that the device inherently belongs to except default group
     */
    public void removeDeviceInOtherGroups(DeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            return;
        }
        if (deviceInfo.subcribeList.size() == 0) {
            return;
        }
        for (int i = 0; i < deviceInfo.subcribeList.size(); i++) {
            GroupInfo groupInfo = getGroupByAddress((int) deviceInfo.subcribeList.get(i));
            if (groupInfo == null) {
                continue;
            }
            // The default group membership is kept, so the device is still listed under 0xC000
            // afterwards.
            if (groupInfo.groupAdrInt == 0xC000) {
                continue;
            }
            for (int j = 0; j < groupInfo.deviceInfos.size(); j++) {
                if (deviceInfo.shortMacAdr == groupInfo.deviceInfos.get(j).shortMacAdr) {
                    groupInfo.deviceInfos.remove(j);
                }
            }
        }
    }

    /**
     * is exist group
     */
    public boolean isExistGroupName(String name) {
        // Exact, case-sensitive comparison; returns true if any group has the name, the default
        // group included.
        for (GroupInfo groupInfo : groups) {
            if (groupInfo.groupName.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * update device name with mac
     */
    public void updateDeviceName(DeviceInfo deviceInfo, String deviceName) {
        // This method and updateFirmwareState find the stored device by MAC and change memory
        // only; call saveOrUpdate to persist.
        DeviceInfo deviceInfo1 = getDeviceByMacAddress(deviceInfo.macAddress);
        if (deviceInfo1 != null) {
            deviceInfo1.name = deviceName;
        }
    }

    /**
     * update firmware state
     */
    public void updateFirmwareState(DeviceInfo deviceInfo, boolean isNewFirmwareUpdate, int softwareNewVersion) {
        DeviceInfo deviceInfo1 = getDeviceByMacAddress(deviceInfo.macAddress);
        if (deviceInfo1 != null) {
            deviceInfo1.isNewFirmwareUpdate = isNewFirmwareUpdate;
            deviceInfo1.softwareNewVersion = softwareNewVersion;
        }
    }

    /**
     * Removes the first device with this mesh address, then drops it from the groups in its
     * subscription list, and returns whether a device was removed.
     */
    public boolean removeDeviceByMeshAddress(int mesh_address) {
        if (devices == null || devices.size() == 0) {
            return false;
        }
        Iterator<DeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            DeviceInfo deviceInfo = it.next();
            if (deviceInfo.shortMacAdrInt == mesh_address) {
                it.remove();
                removeDeviceInAllGroups(deviceInfo);
                return true;
            }
        }
        return false;
    }

    /**
     * Removes only the group entry; devices keep the address in their subscription lists and in
     * groupAdrInt.
     */
    public boolean removeGroupByGroupAddress(int groupMeshAddress) {
        if (groups == null || groups.size() == 0) {
            return false;
        }
        Iterator<GroupInfo> it = groups.iterator();
        while (it.hasNext()) {
            GroupInfo groupInfo = it.next();
            if (groupInfo.groupAdrInt == groupMeshAddress) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public boolean removeDeviceByMac(String macAddress) {
        if (devices == null || devices.size() == 0) {
            return false;
        }
        Iterator<DeviceInfo> it = devices.iterator();
        while (it.hasNext()) {
            DeviceInfo deviceInfo = it.next();
            // Suffix match: a stored MAC that ends with the argument counts, and the first such
            // device is removed. Unlike removal by mesh address, group member lists are left as
            // they are.
            if (deviceInfo.macAddress.endsWith(macAddress)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    public int getOnlineCountInAll() {
        int count = 0;
        if (devices == null || devices.size() == 0) {
            return count;
        }
        for (DeviceInfo deviceInfo : devices) {
            // -1 is the marker that getDevices writes into every device, and it is not counted
            // here.
            if (deviceInfo.getOnOff() != -1) {
                count++;
            }
        }
        return count;
    }

    public void saveOrUpdate(Context context) {
        // Serializes the whole object, both lists and the key, under STORAGE_NAME.
        FileSystem.writeAsObject(context, STORAGE_NAME, this);
    }

}
