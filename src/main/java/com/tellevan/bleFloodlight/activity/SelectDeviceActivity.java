/*
 * Lets the user pick stored lights for the group identified by groupId and saves that choice. On
 * start it loads every TableDevice from LitePal, gives each a BluetoothDevice, and connects to the
 * one with the highest recorded RSSI. Once notifications open, it writes the local net key from a
 * background HandlerThread. Check marks live in the shared DeviceAttachManager map keyed by MAC,
 * which row clicks, the select-all toggle and the initial group pass all edit. Pressing next
 * builds the checked device list, updates the GroupInfo at position, and on success posts the
 * group-id write and finishes.
 */
package com.tellevan.bleFloodlight.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.example.blelibrary.ble.BleCommand;
import com.tellevan.ble_floodlight.utils.Layout;
import com.my.httpapi.api.baseUtils.Toast;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.adapter.SelectLightDeviceAdapter;
import com.tellevan.bleFloodlight.ble.BleManageUtils;
import com.tellevan.bleFloodlight.ble.BluetoothUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.tellevan.bleFloodlight.utils.DeviceAttachManager;
import com.tellevan.bleFloodlight.viewmodel.GroupDataManager;
import com.tellevan.bleFloodlight.viewmodel.GroupViewModel;
import com.tellevan.bleFloodlight.vo.DeviceAttachedVo;
import com.tellevan.bleFloodlight.vo.GroupInfo;

import io.reactivex.Single;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.litepal.LitePal;

/**
 * desc : 选择灯以创建群组 或者 给已有群添加灯
 */

@Layout(R.layout.layout_select_device)
public class SelectDeviceActivity extends BaseActivity implements View.OnClickListener, BleManageListener {

    private TextView btnNext,tvAll;
    private RecyclerView recyclerView;
    private SelectLightDeviceAdapter adapter;
    private IBleManage iBleManage;
    private BluetoothDevice bluetoothDevice = null;
    /**
     * Maps a MAC address to its RSSI and is filled by getDeviceOfRSSIMax; nothing in this class
     * clears it, so entries from earlier calls stay.
     */
    private Map<String, Integer> map = new HashMap<>();
    /**
     * Holds the rows loaded by getFromDataBase; the adapter shows this list, and click positions
     * index back into it, so its order must match the adapter's.
     */
    private List<TableDevice> listDevice;
    /**
     * tableDeviceList is reused by syncTableDeviceWithGroupId to collect checked devices;
     * tableDevices keeps the last emitted list for the SETGROUPID message.
     */
    List<TableDevice> tableDeviceList,tableDevices;
    /**
     * Bound to handlerThread's looper, so the BLE writes in handleMessage run off the main thread.
     */
    private Handler groupHandler;
    private HandlerThread handlerThread;

    /**
     * Set by the generated injector from the extra of the same name; it must parse as a decimal
     * integer for the SETGROUPID step.
     */
    @Autowired
    public String groupId;
    /**
     * Index of the group that is passed to GroupDataManager.updateGroup.
     */
    @Autowired
    public int position;
    /**
     * SETGROUPID and INT_BIND are the what codes that groupHandler switches on.
     */
    public static final int SETGROUPID = 100;
    public static final int INT_BIND = 3;

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected String showTitle() {
        return "Lights";
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected void initView() {
        // Injection comes first so that groupId and position are set before any later step reads
        // them.
        ARouter.getInstance().inject(this);
        // This activity is the listener, so connection events arrive in onDisconnected, openNotify
        // and onReceivedValue.
        iBleManage = new BleManageUtils(this, this);
        btnNext = findViewById(R.id.btn_next);
        tvAll = findViewById(R.id.tv_all);
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectLightDeviceAdapter(this);
        recyclerView.setAdapter(adapter);
        // The handler must exist before getConnectDevice starts a connection, because openNotify
        // posts to it. getFromDataBase must run before getConnectDevice, which reads listDevice.
        initAllDeviceListenner();
        initGroupHandler();
        initViewObservers();
        getFromDataBase();
        getConnectDevice();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        onIsChecked();
        setAdapterData();
        // Pre-checks the lights already in this group and overrides any check state left in the
        // shared map.
        initDeviceChecked();

    }
    private void initGroupHandler() {
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        groupHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INT_BIND:
                        // Writes the local net key over the connection opened in getConnectDevice.
                        iBleManage.writeData(BleCommand.getNetkeyData(ActivityUtils.getLocalNetKey(), 0x10));
                        break;
                    case SETGROUPID:
                        // Sends the list saved by the last successful update. Integer.valueOf
                        // throws NumberFormatException if groupId is not a decimal integer.
                        GroupViewModel.onSetGroupId(iBleManage,tableDevices, Integer.valueOf(groupId));
                        break;
                    default:
                        break;
                }
            }
        };
    }

    private void initAllDeviceListenner(){
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts as a toggle: if any light is checked, all of them are unchecked; otherwise
                // all are checked. For example, with one of three checked, a tap clears all three.
                Map<String, DeviceAttachedVo> devicesAttachMap = DeviceAttachManager.get().getDevicesAttachMap();
                Iterator<String> it = devicesAttachMap.keySet().iterator();
                if (isChecked()){
                    while (it.hasNext()){
                        DeviceAttachedVo attachedVo = devicesAttachMap.get(it.next());
                        attachedVo.setChecked(false);
                    }
                }else {
                    while (it.hasNext()){
                        DeviceAttachedVo attachedVo = devicesAttachMap.get(it.next());
                        attachedVo.setChecked(true);
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    private void onIsChecked() {
        btnNext.setOnClickListener(v -> {
            boolean bl = isChecked();
            // With no light checked a toast is shown and nothing is saved, so a group is not
            // stored empty.
            if (!bl) {
                Toast.show("Please select a lamp");
                return;
            }
            updateGroup();
        });
    }

    /**
     * 更新group
     * 1. 同步队列taDeviceList数据
     * 2. 修改Group数据
     * 3. 同步GroupLiveData
     */
    private void updateGroup() {
        // The device list is built on the io scheduler, and the group update then starts on the
        // main thread, where getGroupInfo reads the LiveData value.
        syncTableDeviceWithGroupId()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<TableDevice>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<TableDevice> tds) {
                        // Kept so that the later SETGROUPID message writes the same devices that
                        // were saved.
                        tableDevices = tds;
                        GroupInfo groupInfo = getGroupInfo();
                        syncGroupUpdate(groupInfo, tableDevices);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.show("update group error");
                    }
                });
    }

    /**
     * 更新检查后或者选中后的groupId
     *
     * @param tableDeviceList
     */
    private void syncGroupUpdate(final GroupInfo groupInfo, List<TableDevice> tableDeviceList) {
        // Replaces the group's device list outright, so lights that were in the group but are now
        // unchecked drop out.
        groupInfo.setDevices(tableDeviceList);
        GroupDataManager.get()
                .updateGroup(groupInfo, position)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean aBoolean) {
                        // Only a true result from updateGroup queues the group-id write and closes
                        // the screen; a false result and an error both show the same toast.
                        if (aBoolean) {
                            message_send_setgroupid();
                            finish();
                        } else {
                            Toast.show("update group error");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.show("update group error");
                    }
                });
    }

    /**
     * 更新tableDeviceList
     *
     * @return
     */
    private Single<List<TableDevice>> syncTableDeviceWithGroupId() {

        return Single.create(emitter -> {
            // The same list object is reused across calls, so it is emptied first to drop devices
            // from an earlier tap.
            if (tableDeviceList == null) {
                tableDeviceList = new ArrayList<>();
            }else {
                tableDeviceList.clear();
            }
            Map<String, DeviceAttachedVo> devicesAttachMap = DeviceAttachManager.get().getDevicesAttachMap();
            Set<String> macSet = devicesAttachMap.keySet();
            // For each checked MAC, the matching rows of listDevice are added with groupid set.
            // For example, with A and C checked out of rows A, B, C, the result is A and C in the
            // map's key iteration order.
            for (String mac : macSet) {
                DeviceAttachedVo deviceAttachedVo = devicesAttachMap.get(mac);
                if (deviceAttachedVo.isChecked()){
                    for (int i = 0; i < listDevice.size(); i++) {
                        TableDevice tableDevice = listDevice.get(i);
                        String scanResultMac = tableDevice.getMac();
                        if (scanResultMac.equals(mac)) {
                            tableDevice.setGroupid(String.valueOf(groupId));
                            tableDeviceList.add(tableDevice);
                        }
                    }
                }
            }
            emitter.onSuccess(tableDeviceList);
        });
    }

    /**
     * Returns true at the first checked entry; an empty map gives false.
     */
    public Boolean isChecked() {
        Map<String, DeviceAttachedVo> devicesAttachMap = DeviceAttachManager.get().getDevicesAttachMap();
        Set<String> macSet = devicesAttachMap.keySet();
        for (String mac : macSet) {
            if (devicesAttachMap.get(mac).isChecked()) {
                return true;
            }
        }
        return false;
    }

    private void setAdapterData() {
        adapter.resetData(listDevice);
    }

    @Override
    protected void destory() {
        // Quits the handler thread's looper and asks iBleManage to disconnect all connections.
        if (handlerThread != null){
            handlerThread.quit();
        }
        if (iBleManage != null) {
            iBleManage.disConnectAll();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.ll_item) {
            // Each row carries its view holder as the tag, so the adapter position maps the click
            // back to listDevice.
            SelectLightDeviceAdapter.SelectDeviceViewHolder holder = (SelectLightDeviceAdapter.SelectDeviceViewHolder) v.getTag();
            int position = holder.getAdapterPosition();
            TableDevice tableDevice = listDevice.get(position);
            Map<String, DeviceAttachedVo> devicesAttachMap = DeviceAttachManager.get().getDevicesAttachMap();
            Set<String> macSet = devicesAttachMap.keySet();
            // Flips the check on the map entry with this row's MAC; if the MAC has no entry in the
            // map, nothing changes.
            for (String mac : macSet) {
                if (tableDevice.getMac().equals(mac)) {
                    DeviceAttachedVo deviceAttachedVo = devicesAttachMap.get(mac);
                    deviceAttachedVo.setChecked(!deviceAttachedVo.isChecked());
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDisconnected() {
        // Both this and onReceivedValue close the progress dialog shown in getConnectDevice.
        progressDialogDismiss();
    }

    @Override
    public void openNotify() {
        // The bind write waits until notifications are open and then runs on the handler thread.
        message_init_bind();
    }

    @Override
    public void onReceivedValue(String uUID, int type, String message) {
        progressDialogDismiss();
    }

    private void message_init_bind() {
        Message msg = Message.obtain();
        msg.what = INT_BIND;
        groupHandler.sendMessage(msg);
    }
    private void message_send_setgroupid() {
        android.os.Message msg = android.os.Message.obtain();
        msg.what = SETGROUPID;
        groupHandler.sendMessage(msg);
    }


    /**
     * 数据库中查找
     */
    private void getFromDataBase() {
        // getRemoteDevice builds a device object from each stored MAC without scanning, and an
        // invalid stored MAC makes it throw IllegalArgumentException. The resulting list replaces
        // listDevice wholesale.
        List<TableDevice> tds = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tds.size(); i++) {
            TableDevice tableDevice = tds.get(i);
            BluetoothDevice device = BluetoothUtils.getBluetoothAdapter().getRemoteDevice(tableDevice.getMac());
            tableDevice.setBluetoothDevice(device);
            tds.set(i, tableDevice);
        }
        listDevice = tds;
    }

    private void getConnectDevice() {
        // With no stored lights, no dialog is shown and no connection is attempted.
        if (listDevice.size() > 0) {
            progressDialogShow();
        }else {
            return;
        }
        // The last listDevice entry whose MAC equals the strongest address is chosen; if none
        // matches, the first row is used.
        String DeviceAddressMax = getDeviceOfRSSIMax();
        for (int j = 0; j < listDevice.size(); j++) {
            if (DeviceAddressMax.equals(listDevice.get(j).getMac())) {
                bluetoothDevice = listDevice.get(j).getBluetoothDevice();
            }
        }
        if (bluetoothDevice == null) {
            bluetoothDevice = listDevice.get(0).getBluetoothDevice();
        }
        // iBleManage takes the device as a BLEScanResult, with empty scan data and zero RSSI
        // filling the other arguments.
        BLEScanResult bleScanResult = new BLEScanResult(bluetoothDevice, new byte[0], 0);
        iBleManage.setBLEScanResult(bleScanResult);
        iBleManage.connect(false);
    }

    /**
     * 遍历扫描 然后获得该设备的信号
     *
     * @return
     */
    private String getDeviceOfRSSIMax() {
        List<TableDevice> tds = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tds.size(); i++) {
            BluetoothDevice bluetoothDevice1 = listDevice.get(i).getBluetoothDevice();
            BLEScanResult bleScanResult = new BLEScanResult(bluetoothDevice1, new byte[0], 0);
            int rssi = bleScanResult.getRssi();
            final String address = bluetoothDevice1.getAddress();
            map.put(address, rssi);
        }
        // Returns the address with the largest value in map, which can still hold entries from
        // earlier calls.
        return deviceAddressOfRSSIMax(map);
    }

    /**
     * 比较设备信号的大小
     *
     * @param map
     * @return
     */
    public static String deviceAddressOfRSSIMax(Map<String, Integer> map) {
        // A null map yields null; an empty map makes get(-1) throw IndexOutOfBoundsException.
        if (map == null)
            return null;
        List<Map.Entry<String, Integer>> mappingList = null;
        mappingList = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
        // Sorts ascending by RSSI, so the last entry is the strongest: {A=-70, B=-50} sorts to [A,
        // B] and returns B. With equal values, the stable sort keeps HashMap iteration order, so
        // the last of them wins.
        Collections.sort(mappingList, (mapping1, mapping2) -> mapping1.getValue() - mapping2.getValue());
        return mappingList.get(mappingList.size() - 1).getKey();
    }


    /**
     * 获取当前群组中已添加灯的MAC集合
     *
     * @return
     */
    public Set<String> getCheckedDeviceMac() {
        // Collects the MACs of every device in each group whose id equals groupId and returns an
        // empty set if none matches. The LiveData value must be non-null here.
        Set<String> groupDeviceMac = new HashSet<>();
        List<GroupInfo> groupInfoList = GroupDataManager.get().getGroupListLiveData().getValue();
        for (int i = 0; i < groupInfoList.size(); i++) {
            GroupInfo groupInfo = groupInfoList.get(i);
            if (groupInfo.getId().equals(groupId)) {
                List<TableDevice> l = groupInfo.getDevices();
                for (int j = 0; j < l.size(); j++) {
                    groupDeviceMac.add(l.get(j).getMac());
                }
            }
        }
        return groupDeviceMac;
    }

    public GroupInfo getGroupInfo() {
        // Returns the first group whose id equals groupId, or null when none does.
        List<GroupInfo> groupInfoList = GroupDataManager.get().getGroupListLiveData().getValue();
        for (int i = 0; i < groupInfoList.size(); i++) {
            GroupInfo groupInfo = groupInfoList.get(i);
            if (groupInfo.getId().equals(groupId)) {
                return groupInfo;
            }
        }
        return null;
    }


    /**
     * 更新选中事件
     */
    public void initDeviceChecked() {
        Map<String, DeviceAttachedVo> devicesAttachMap = DeviceAttachManager.get().getDevicesAttachMap();
        Set<String> macSet = devicesAttachMap.keySet();
        for (String mac : macSet) {
            // The group MAC set is rebuilt for every map entry, and each rebuild gives the same
            // result.
            Set<String> groupMacSet = getCheckedDeviceMac();
            DeviceAttachedVo deviceAttachedVo = devicesAttachMap.get(mac);
            if (groupMacSet.contains(mac)) {
                deviceAttachedVo.setChecked(true);
            } else {
                deviceAttachedVo.setChecked(false);
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Has an empty body; initView calls it between the handler setup and the database load.
     */
    private void initViewObservers() {
    }

}
