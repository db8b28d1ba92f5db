/*
 * Static helpers that turn group actions into Bluetooth commands through BleCommandImp, plus the
 * allocator for new group ids. On, off and auto differ only in the third argument (1, 0 and 2) and
 * keep the other arguments fixed. Brightness, colour, CCT and scene pass 3 there and vary the
 * later arguments. makeGroupId keeps issued ids in the static groupIdRecord list and saves it to a
 * cache file after each allocation, so numbering continues after a restart.
 */
package com.tellevan.bleFloodlight.viewmodel;

import android.bluetooth.BluetoothDevice;

import androidx.lifecycle.MutableLiveData;

import com.gcssloop.widget.BubbleSeekBar;
import com.google.gson.reflect.TypeToken;
import com.lifeofcoding.cacheutlislibrary.CacheUtils;
import com.tellevan.bleFloodlight.ble.BleCommandImp;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.vo.GroupInfo;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import org.litepal.LitePal;

public class GroupViewModel {
    /**
     * Static and shared by every caller; makeGroupId may replace it with the list read from the
     * cache file.
     */
    public static List<Integer> groupIdRecord = new ArrayList<>();
    /**
     * Serial numbers of the devices currently ticked in the UI; LinkedHashSet keeps the order in
     * which they were added.
     */
    MutableLiveData<LinkedHashSet<String>> checkedSnSet = new MutableLiveData<>();

    public static void onTurnOn(IBleManage bleService, int groupId) {
        BleCommandImp.getSetGroupStateData(bleService, groupId, 1, 3, 80, 7, -1);
    }

    public static void onTurnOff(IBleManage bleService, int groupId) {
        BleCommandImp.getSetGroupStateData(bleService, groupId, 0, 3, 80, 7, -1);
    }

    public static void onTurnOnOffAuto(IBleManage bleService, int groupId) {
        BleCommandImp.getSetGroupStateData(bleService, groupId, 2, 3, 80, 7, -1);
    }

    public static void onTurnBrightness(IBleManage bleService, int groupId, BubbleSeekBar bubbleSeekBar) {
        // The seek bar's current progress is passed as the brightness argument, in the slot that
        // holds 80 for on, off and auto.
        BleCommandImp.getSetGroupStateData(bleService, groupId, 3, 0, bubbleSeekBar.getProgress(), 7, -1);
    }

    public static void onTurnColor(IBleManage bleService, int groupId, int domColor) {
        BleCommandImp.getSetGroupStateData(bleService, groupId, 3, 3, 100, 0, domColor);
    }

    public static void onTurnCCT(IBleManage bleService, int groupId, int cctId) {
        BleCommandImp.getSetGroupStateData(bleService, groupId, 3, 3, 100, 1, cctId);
    }

    public static void onTurnScene(IBleManage bleService, int groupId, int sceneId) {
        BleCommandImp.getSetGroupStateData(bleService, groupId, 3, 3, 100, 2, sceneId);
    }

    public static void onSetGroupId(IBleManage bleService, List<TableDevice> checkedSnList, int groupId) {
        for (int i = 0; i < checkedSnList.size(); i++) {
            TableDevice tableDevice = checkedSnList.get(i);
            // One edit command per selected device, with mode 1 and the same group id; an empty
            // list sends nothing.
            BleCommandImp.getEditGroupData(tableDevice, bleService, 1, groupId);
        }
    }

    public static void onDelGroupId(IBleManage bleService, List<TableDevice> checkedSnList, int groupId) {
        for (int i = 0; i < checkedSnList.size(); i++) {
            TableDevice tableDevice = checkedSnList.get(i);
            // Same loop as onSetGroupId, but with mode 2 for each device.
            BleCommandImp.getEditGroupData(tableDevice, bleService, 2, groupId);
        }
    }

    public static void onDelAllGroup(IBleManage bleService, BluetoothDevice bluetoothDevice, int groupId) {
        // Looks at every stored device and sends a mode 0 edit command only to those whose MAC
        // equals the given device's address.
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            TableDevice tableDevice = tableDeviceList.get(i);
            if (tableDevice.getMac().equals(bluetoothDevice.getAddress())) {
                BleCommandImp.getEditGroupData(tableDevice, bleService, 0, groupId);
            }
        }
    }

    /**
     * Ids are sequential. An empty record yields 0xC001, one above the ALL group's 0xC000 (49152).
     * Otherwise the result is last + 1: for example, [0xC001, 0xC002] gives 0xC003. The cached
     * file is read and used when the in-memory list is null or empty.
     */
    public static Integer makeGroupId() {
        // The anonymous TypeToken subclass keeps the generic List<Integer> type at runtime for
        // reading the cache file.
        Type type = new TypeToken<List<Integer>>() {
        }.getType();
        List<Integer> groupIdRecordFile = (List<Integer>) CacheUtils.readObjectFile("GROUPIDRECORD", type);
        // A non-empty in-memory record always wins over the file, so the file is read on every
        // call but is used only on the first allocation after a restart.
        if (groupIdRecord == null || (groupIdRecord.isEmpty() && groupIdRecordFile != null)) {
            groupIdRecord = groupIdRecordFile;
        }

        Integer groupIdRecordFirst;


        if (groupIdRecord.size() == 0) {
            groupIdRecordFirst = 0xC001;
            // The new id is recorded and saved before it is returned, so the next call continues
            // from 0xC001.
            groupIdRecord.add(groupIdRecordFirst);
            CacheUtils.writeObjectFile("GROUPIDRECORD", groupIdRecord);
            return groupIdRecordFirst;
        } else {
            Integer groupIdRecordlast = groupIdRecord.get(groupIdRecord.size() - 1);
            // The next id is always one above the last entry, not the largest, so ids freed by
            // deleted groups are not reused.
            groupIdRecordlast = groupIdRecordlast + 1;
            groupIdRecord.add(groupIdRecordlast);
            CacheUtils.writeObjectFile("GROUPIDRECORD", groupIdRecord);
            // This reads back the entry just added, which equals groupIdRecordlast.
            groupIdRecordFirst = groupIdRecord.get(groupIdRecord.size() - 1);
            return groupIdRecordFirst;
        }
    }

    public static List<GroupInfo> addDefaultGroup(List<TableDevice> tableDevices) {
        // Delegates to the shared GroupDataManager, so the ALL group lives in the same list that
        // group screens observe.
        return GroupDataManager.get().addDefaultGroup(tableDevices);
    }

    public MutableLiveData<LinkedHashSet<String>> getCheckedSnSet() {
        return checkedSnSet;
    }
}
