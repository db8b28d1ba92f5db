/*
 * Holds one process-wide LiveData list of saved devices and rebuilds it from the LitePal table on
 * request. Each reloaded row gets a BluetoothDevice built from its stored MAC address. Observers
 * get the reloaded list through postValue, so the sync can run on a background thread.
 */
package com.tellevan.bleFloodlight.viewmodel;

import androidx.lifecycle.MutableLiveData;

import com.tellevan.bleFloodlight.ble.BluetoothUtils;
import com.tellevan.bleFloodlight.db.TableDevice;

import java.util.ArrayList;
import java.util.List;

import org.litepal.LitePal;

public class DeviceDataManager {
    private static volatile DeviceDataManager sSelf;

    /**
     * 全局LiveData数据
     */
    private MutableLiveData<List<TableDevice>> mTableDeviceLiveData = new MutableLiveData<>();

    /**
     * Double-checked locking: the volatile field plus the second null check inside the lock let
     * only one instance be created, even when threads race on the first call.
     */
    public static DeviceDataManager get() {
        if (sSelf == null) {
            synchronized (DeviceDataManager.class) {
                if (sSelf == null) {
                    sSelf = new DeviceDataManager();
                }
            }
        }
        return sSelf;
    }

    private DeviceDataManager() {
        // Starts with an empty list, so getValue returns a list and not null before the first
        // sync.
        mTableDeviceLiveData.setValue(new ArrayList<>());
    }

    public void syncTableDeviceData() {
        // The old list is cleared in place and posted, so observers holding that same list object
        // see it empty before the reload.
        List<TableDevice> oldList = mTableDeviceLiveData.getValue();
        if (oldList != null && oldList.size() > 0) { //移除旧的LiveData数据
            List<TableDevice> temp = mTableDeviceLiveData.getValue();
            temp.clear();
            mTableDeviceLiveData.postValue(temp);
        }
        // findAll reads every stored row, so the posted list mirrors the whole table and not just
        // a part of it.
        List<TableDevice> list = LitePal.findAll(TableDevice.class);
        for (int index = 0; index < list.size(); index++) {
            TableDevice elem = list.get(index);
            // getRemoteDevice builds the device object from the MAC string and throws
            // IllegalArgumentException when the address is not a valid Bluetooth address.
            elem.setBluetoothDevice(BluetoothUtils.getBluetoothAdapter().getRemoteDevice(elem.getMac()));
            list.set(index, elem);
        }
        // If the clear post and this one are both pending before the main thread runs, LiveData
        // delivers only this later value.
        mTableDeviceLiveData.postValue(list);
    }

    public MutableLiveData<List<TableDevice>> getTableDeviceLiveData() {
        return mTableDeviceLiveData;
    }
}
