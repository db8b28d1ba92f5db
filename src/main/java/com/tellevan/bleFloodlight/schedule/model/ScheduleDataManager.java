/*
 * Keeps, per device MAC and per group id, the list of schedule slots, loaded lazily from cache
 * files into LiveData maps, and wraps each schedule change in an RxJava Single. Subscribing to a
 * Single stores the slot in the cached list at its index, sends the matching BLE command through
 * BleCommandImp, then emits an empty string. One shared instance is reached through get().
 */
package com.tellevan.bleFloodlight.schedule.model;

import androidx.lifecycle.MutableLiveData;

import com.google.gson.reflect.TypeToken;
import com.lifeofcoding.cacheutlislibrary.CacheUtils;
import com.tellevan.bleFloodlight.ble.BleCommandImp;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.schedule.ScheduleVo;

import io.reactivex.Single;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScheduleDataManager {

    /**
     * volatile together with the second null check inside the lock makes get() create at most one
     * shared instance across threads.
     */
    private static volatile ScheduleDataManager sSelf;
    private MutableLiveData<Map<String, List<ScheduleVo>>> mapDeviceScheduleListLive;//key -> MAC Map<MAC,List<ScheduleVo>>
    private MutableLiveData<Map<String, List<ScheduleVo>>> mapGroupIdScheduleListLive;//key -> groupId Map<groupId,List<ScheduleVo>>

    public static ScheduleDataManager get() {
        if (sSelf == null) {
            synchronized (ScheduleDataManager.class) {
                if (sSelf == null) {
                    sSelf = new ScheduleDataManager();
                }
            }
        }
        return sSelf;
    }

    public ScheduleDataManager() {
        mapDeviceScheduleListLive = new MutableLiveData<>();
        mapGroupIdScheduleListLive = new MutableLiveData<>();
    }

    public Single<String> addDeviceSchedule(IBleManage mIBleManage, ScheduleVo vo, int selectNum, String macAddress) {

        // Nothing runs until the Single is subscribed; an exception thrown inside the lambda
        // reaches the subscriber as an error instead of a success.
        return Single.create(emitter -> {

            List<ScheduleVo> voList = getDeviceScheduleListLive(macAddress);

            vo.setNull(false);
            // Replaces the slot at selectNum in the list held by the map itself, so the change is
            // visible to anyone holding that map without posting a new value.
            voList.set(selectNum, vo);

            BleCommandImp.getSetSingleSchedulerData(mIBleManage, vo);

            emitter.onSuccess("");
        });
    }


    public Single<String> removeDeviceSchedule(IBleManage mIBleManage, ScheduleVo vo, int selectNum, String macAddress) {

        return Single.create(emitter -> {

            List<ScheduleVo> voList = getDeviceScheduleListLive(macAddress);

            // A removed slot keeps its object in the list but is marked empty.
            vo.setNull(true);
            voList.set(selectNum, vo);
            BleCommandImp.getDeleteSingleSchedulerData(mIBleManage, vo, selectNum);
            emitter.onSuccess("");
        });
    }

    /**
     * Sends the delete command only; the cached list and the vo's isNull flag are left as they
     * are.
     */
    public Single<String> switchToOFFSchedule(IBleManage mIBleManage, ScheduleVo vo, int selectNum) {

        return Single.create(emitter -> {
            BleCommandImp.getDeleteSingleSchedulerData(mIBleManage, vo, selectNum);
            emitter.onSuccess("");
        });
    }

    public Single<String> addGroupSchedule(IBleManage mIBleManage, ScheduleVo vo, int selectNum, String groupId) {

        return Single.create(emitter -> {
            List<ScheduleVo> voList = getGroupIdScheduleListLive(groupId);

            vo.setNull(false);
            voList.set(selectNum, vo);

            BleCommandImp.getSetGroupSchedulerData(mIBleManage, vo);
            emitter.onSuccess("");

        });
    }

    public List<ScheduleVo> getDeviceScheduleListLive(String macAddress) {
        Map<String, List<ScheduleVo>> listMap = mapDeviceScheduleListLive.getValue();
        if (mapDeviceScheduleListLive.getValue() == null) {//内存中无所有设备的Schedule列表时,从缓存文件读取
            // Reads the map saved under this cache key; null means no file or nothing readable.
            listMap = (Map<String, List<ScheduleVo>>) CacheUtils.readObjectFile("mapDeviceScheduleListLive", new TypeToken<Map<String, List<ScheduleVo>>>() {
            }.getType());
            if (listMap == null) {
                // This new map is not stored in the LiveData, so the lookup below returns null and
                // the next call reads the file again.
                listMap = new HashMap<>();//否则就要使用新Map,添加入
            } else {
                // postValue hands the map over asynchronously on the main thread, so getValue can
                // still return null right after this and a quick second call reads the file again.
                mapDeviceScheduleListLive.postValue(listMap);
            }
        }
        return listMap.get(macAddress);
    }

    public List<ScheduleVo> getGroupIdScheduleListLive(String groupId) {
        Map<String, List<ScheduleVo>> listMap = mapGroupIdScheduleListLive.getValue();
        // Same lazy load as the device lookup, using its own cache key and LiveData.
        if (mapGroupIdScheduleListLive.getValue() == null) {//内存中无所有组的Schedule列表时,从缓存文件读取
            listMap = (Map<String, List<ScheduleVo>>) CacheUtils.readObjectFile("MAPGROUPIDSCHEDULELIST", new TypeToken<Map<String, List<ScheduleVo>>>() {
            }.getType());
            if (listMap == null) {
                listMap = new HashMap<>();//否则就要使用新Map,添加入
            } else {
                mapGroupIdScheduleListLive.postValue(listMap);
            }
        }
        return listMap.get(groupId);
    }

    public MutableLiveData<Map<String, List<ScheduleVo>>> getDeviceScheduleListLive() {
        return mapDeviceScheduleListLive;
    }

    public MutableLiveData<Map<String, List<ScheduleVo>>> getGroupIdScheduleListLive() {
        return mapGroupIdScheduleListLive;
    }
}
