/*
 * Holds extra per-device and per-group settings as maps from MAC or group id to DeviceAttachedVo
 * inside LiveData, created once in a shared instance. The sync methods add a fresh entry for each
 * database record, and the name methods keep a device's display name in the entry's macAddress
 * field. The maps are mostly changed in place, so observers are notified only when setDeviceName
 * replaces the whole map.
 */
package com.tellevan.bleFloodlight.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.tellevan.bleFloodlight.MyApplication;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.vo.DeviceAttachedVo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * desc : 用Map方式存储设备和组的附加信息
 */
public class DeviceAttachManager {

    private Context mContext;
    /**
     * Double-checked locking on this volatile field yields one shared instance.
     */
    private static volatile DeviceAttachManager mSelf;
    private MutableLiveData<Map<String, DeviceAttachedVo>> deviceSettingLiveData;//所有设备的属性Map <MAC,设备属性>
    private MutableLiveData<Map<String, DeviceAttachedVo>> groupSettingLiveData;//所有组的属性Map <GroupId,组属性>

    public static DeviceAttachManager get() {
        if (mSelf == null) {
            synchronized (DeviceAttachManager.class) {
                if (mSelf == null) {
                    mSelf = new DeviceAttachManager();
                }
            }
        }
        return mSelf;
    }

    private DeviceAttachManager() {
        mContext = MyApplication.get();
        deviceSettingLiveData = new MutableLiveData<>();
        // Both maps start as empty HashMaps, so getValue returns a map until one is replaced.
        deviceSettingLiveData.setValue(new HashMap<String, DeviceAttachedVo>());
        groupSettingLiveData = new MutableLiveData<>();
        groupSettingLiveData.setValue(new HashMap<String, DeviceAttachedVo>());
    }

    public MutableLiveData<Map<String, DeviceAttachedVo>> getDeviceSettingLiveData() {
        return deviceSettingLiveData;
    }

    public MutableLiveData<Map<String, DeviceAttachedVo>> getGroupSettingLiveData() {
        return groupSettingLiveData;
    }

    /**
     * 同步所有设备的设备参数
     *
     * @param deviceBeanList
     */
    public void syncDeviceInfo(List<TableDevice> deviceBeanList) {
        Map<String, DeviceAttachedVo> deviceSettingMap = deviceSettingLiveData.getValue();

        if (deviceBeanList != null) {
            for (TableDevice device : deviceBeanList) {
                // put replaces any entry already stored for the MAC, so earlier settings for that
                // device are dropped; a null list is skipped.
                deviceSettingMap.put(device.getMac(), new DeviceAttachedVo());//根据所有设备信息 创建设备信息，形成map<MAC,设备信息>
            }
        }
    }

    /**
     * 同步所有组的组参数
     *
     * @param groupIdList
     */
    public void syncGroupInfo(List<TableDevice> groupIdList) {
        Map<String, DeviceAttachedVo> groupSettingMap = groupSettingLiveData.getValue();

        for (TableDevice deviceBean : groupIdList) {
            // Keys the group map by each record's getMac value; the list must not be null here.
            groupSettingMap.put(deviceBean.getMac(), new DeviceAttachedVo());
        }
    }

    /**
     * Finds the entry whose key equals the device address and returns its stored name; a null
     * device, or an address without an entry, yields null.
     */
    public String getDeviceName(BluetoothDevice bluetoothDevice) {
        if (bluetoothDevice == null) {
            return null;
        }
        Map<String, DeviceAttachedVo> listMap = DeviceAttachManager.get().getDeviceSettingLiveData().getValue();
        Set<String> mapKey = listMap.keySet();
        for (String s : mapKey) {
            DeviceAttachedVo deviceVo = listMap.get(s);
            if (bluetoothDevice.getAddress().equals(s)) {
                return deviceVo.getMacAddress();
            }
        }
        return null;
    }

    public void setDeviceName(BluetoothDevice bluetoothDevice, String name) {
        MutableLiveData<Map<String, DeviceAttachedVo>> deviceAttachLiveData = DeviceAttachManager.get().getDeviceSettingLiveData();
        Map<String, DeviceAttachedVo> listMap = deviceAttachLiveData.getValue();
        // With entries present, only an existing entry for this address is renamed; an unknown
        // address gets no entry.
        if (listMap != null && listMap.size() != 0) {
            Set<String> mapKey = listMap.keySet();
            for (String s : mapKey) {
                DeviceAttachedVo deviceVo = listMap.get(s);
                if (bluetoothDevice.getAddress().equals(s)) {
                    deviceVo.setMacAddress(name);
                }
            }

        } else {
            // With an empty map, a new one-entry map replaces it through setValue, which must run
            // on the main thread and notifies observers.
            Map<String, DeviceAttachedVo> myListMap = new HashMap<>();
            DeviceAttachedVo deviceVo = new DeviceAttachedVo();
            deviceVo.setMacAddress(name);
            myListMap.put(bluetoothDevice.getAddress(), deviceVo);
            deviceAttachLiveData.setValue(myListMap);
        }
    }

    /**
     * Returns the live map itself, so changes made by the caller alter the shared state.
     */
    public Map<String, DeviceAttachedVo> getDevicesAttachMap() {
        return DeviceAttachManager.get().getDeviceSettingLiveData().getValue();
    }


}
