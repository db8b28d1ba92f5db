/*
 * Lets the user pick stored lights, name a group and create it, both in the app's group data and
 * on the lights over BLE. initView loads every TableDevice from LitePal, wires the views and
 * connects one light; once notifications open, a background handler thread writes the network key.
 * Selection state lives in DeviceAttachManager's map keyed by MAC and is toggled by row and
 * select-all clicks. Saving validates the input, then createGroup tags checked devices with a new
 * group id on the io scheduler, queues the BLE group-id write on the handler thread and stores the
 * GroupInfo before refreshing group lists and finishing.
 */
package com.tellevan.bleFloodlight.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a1anwang.okble.client.scan.BLEScanResult;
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
import com.tellevan.bleFloodlight.model.ChangeGroupByDeviceChangedEvent;
import com.tellevan.bleFloodlight.model.ChangeGroupInfoEvent;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.tellevan.bleFloodlight.utils.DeviceAttachManager;
import com.tellevan.ble_floodlight.utils.RegexPatternUtil;
import com.tellevan.bleFloodlight.viewmodel.DeviceDataManager;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

@Layout(value = R.layout.layout_activity_add_group)
public class AddGroupActivity extends BaseActivity implements View.OnClickListener, BleManageListener {
    private TextView btnSave;
    private RecyclerView recyclerView;
    private SelectLightDeviceAdapter adapter;
    private List<TableDevice> listDevice;
    private IBleManage iBleManage;
    private BluetoothDevice bluetoothDevice = null;
    /**
     * Bound to handlerThread's looper, so the BLE writes it triggers run off the main thread, one
     * message at a time in send order.
     */
    private Handler groupHandler;
    private TextView tvLocationHint;
    private ImageView clear;
    private EditText etInputname;
    /**
     * Message codes handled by groupHandler: SETGROUPID writes the group id, INT_BIND writes the
     * network key.
     */
    public static final int SETGROUPID = 100;
    public static final int INT_BIND = 3;
    /**
     * Devices assigned to the group being created; set before the SETGROUPID message is sent
     * because the handler reads this field.
     */
    List<TableDevice> tableDevices;
    List<TableDevice> tableDeviceList;
    private HandlerThread handlerThread;
    /**
     * Set by createGroup before any asynchronous work, then read by the handler and by the success
     * callbacks.
     */
    private int groupId;
    private TextView tvAll;
    /**
     * MAC address to RSSI, filled by getDeviceOfRSSIMax; entries persist for the activity's
     * lifetime.
     */
    private Map<String,Integer> map = new HashMap<>();

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected String showTitle() {
        return "Add Group";
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }


    @Override
    protected void initView() {
        btnSave = findViewById(R.id.btn_next);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView = findViewById(R.id.recycler_view);
        tvLocationHint = findViewById(R.id.tv_location_hint);
        clear = findViewById(R.id.clear);
        etInputname = findViewById(R.id.et_inputname);
        tvAll = findViewById(R.id.tv_all);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SelectLightDeviceAdapter(this);
        recyclerView.setAdapter(adapter);
        // This activity is also the BLE listener, so openNotify, onReceivedValue and
        // onDisconnected are called back from iBleManage.
        iBleManage = new BleManageUtils(this, this);
        initAllDeviceListenner();
        // The handler must exist before getConnectDevice starts a connection, since openNotify
        // posts to it.
        initGroupHandler();
        initViewObservers();
        // getFromDataBase fills listDevice, which getConnectDevice reads, so it runs first.
        getFromDataBase();
        getConnectDevice();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        onIsChecked();
        setAdapterData();
    }

    private void initGroupHandler() {
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        groupHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case SETGROUPID:
                        GroupViewModel.onSetGroupId(iBleManage, tableDevices, groupId);
                        break;
                    case INT_BIND:
                        // Builds the network-key command from the locally stored key and writes it
                        // to the connected light.
                        iBleManage.writeData(BleCommand.getNetkeyData(ActivityUtils.getLocalNetKey(), 16));
                        break;
                }
            }
        };
    }

    private void initViewObservers() {
        etInputname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every edit; the hint lists the allowed length and rejected symbols when
                // the regex check fails and is cleared otherwise.
                boolean smartNameRegex = RegexPatternUtil.checkSmartNameRegex(s.toString());
                if (!smartNameRegex) {
                    tvLocationHint.setText("1 ~ 64, does not support the symbols：`[`~!#$^&*()=|{}':;',\\[].<>/?~！#￥……&*（）——|{}【】‘；：”“'。，、？]‘’");
                } else {
                    tvLocationHint.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void initAllDeviceListenner() {
        tvAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, DeviceAttachedVo> map = DeviceAttachManager.get().getDevicesAttachMap();
                Iterator<String> iterator = map.keySet().iterator();
                // Toggles all at once: if any device is checked every entry is cleared, otherwise
                // every entry is checked; for example one of three checked clears all three.
                if(isChecked()) {
                    while (iterator.hasNext()) {
                        DeviceAttachedVo deviceAttachedVo = map.get(iterator.next());
                        deviceAttachedVo.setChecked(false);
                    }
                } else {
                    while (iterator.hasNext()) {
                        DeviceAttachedVo deviceAttachedVo = map.get(iterator.next());
                        deviceAttachedVo.setChecked(true);
                    }
                }
                adapter.notifyDataSetChanged();

            }
        });
    }


    private void onIsChecked() {
        btnSave.setOnClickListener((v) -> {
            // Checks run in order: at least one checked device, a non-empty trimmed name, and a
            // name other than "ALL".
            if (!isChecked()) {
                Toast.show("Please select a lamp");
                return;
            }
            String txtInputName = etInputname.getText().toString().trim();
            if (txtInputName.isEmpty()) {
                Toast.show("Please input a name");
                return;
            }
            if (txtInputName.equals("ALL")) {
                Toast.show("Please enter a different name");
                return;
            }
            createGroup(txtInputName);
        });
        clear.setOnClickListener(v -> {
            etInputname.setText("");
        });
    }

    private void createGroup(String txtInputName) {
        // The id is stored in the field before subscribing so the background handler and callbacks
        // use the same value.
        groupId = GroupViewModel.makeGroupId();
        syncTableDeviceWithGroupId()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<List<TableDevice>>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onSuccess(List<TableDevice> tableDeviceList) {
                        // Assigned before the message is sent so the handler thread reads this
                        // group's device list.
                        tableDevices = tableDeviceList;
                        message_send_setgroupid();
                        // The group id write is only queued, so the local group is saved without
                        // waiting for the BLE write to finish.
                        addGroupToList(String.valueOf(groupId), txtInputName, tableDeviceList);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.show("create group error");
                    }
                });
    }

    private void addGroupToList(String groupId, String txtInputName, List<TableDevice> tableDeviceList) {
        tableDevices = tableDeviceList;
        GroupInfo groupInfo = new GroupInfo();
        groupInfo.setId(groupId);
        groupInfo.setName(txtInputName);
        groupInfo.setDevices(tableDeviceList);
        //增加到本地列表
        GroupDataManager.get().addGroup(groupInfo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(Boolean success) {
                        // A false result from addGroup is treated like an error: a toast shows and
                        // the screen stays open.
                        if (success) {
                            // Rebuilds each group's device list from current groupid values, so
                            // devices moved into the new group leave their old ones.
                            syncTableDeviceChanged();
                            // Both events are posted on greenrobot's default bus before finishing,
                            // for subscribers elsewhere to react to the changed groups.
                            EventBus.getDefault().post(new ChangeGroupByDeviceChangedEvent());
                            EventBus.getDefault().post(new ChangeGroupInfoEvent());
                            AddGroupActivity.this.finish();
                        } else {
                            Toast.show("create group error");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Toast.show("create group error");
                    }
                });
    }

    /**
     * 同步更新TableDevice对象的数据变化
     */
    private void syncTableDeviceChanged() {
        List<TableDevice> tableDevices = DeviceDataManager.get().getTableDeviceLiveData().getValue();
        List<GroupInfo> groupList = GroupDataManager.get().getGroupListLiveData().getValue();
        // Index 0 is skipped, so the first group keeps its device list; every later group is
        // cleared and refilled with the devices whose groupid equals its id.
        for (int i = 1; i < groupList.size(); i++) {
            GroupInfo groupInfo = groupList.get(i);
            String groupId = groupInfo.getId();
            groupInfo.getDevices().clear();
            List<TableDevice> list = new ArrayList<>();
            for (int j = 0; j < tableDevices.size(); j++) {
                TableDevice tableDevice = tableDevices.get(j);
                String gp = tableDevice.getGroupid();
                // Calls equals on the device's groupid, so each device needs a non-null groupid
                // here.
                if (gp.equals(groupId)) {
                    list.add(tableDevice);
                }
            }
            groupInfo.setDevices(list);
        }
    }

    /**
     * groupid与checked的灯设备关联绑定
     */
    private Single<List<TableDevice>> syncTableDeviceWithGroupId() {
        // Assigns a new list to the tableDeviceList field on each run, so a second run does not
        // add devices twice or change a list already held by an earlier group.
        return Single.create(emitter -> {
            if (tableDeviceList == null) {
                tableDeviceList = new ArrayList<>();
            } else {
                tableDeviceList = new ArrayList<>();
            }

            List<TableDevice> tableDevices = DeviceDataManager.get().getTableDeviceLiveData().getValue();
            Map<String, DeviceAttachedVo> map = DeviceAttachManager.get().getDevicesAttachMap();
            // Only MACs marked checked are matched against the device list; matching devices get
            // the new group id written onto the shared TableDevice objects, which later steps rely
            // on.
            for (String mac : map.keySet()) {
                if (map.get(mac).isChecked()) {
                    for (TableDevice device : tableDevices) {
                        if (device.getMac().equals(mac)) {
                            device.setGroupid(String.valueOf(groupId));
                            tableDeviceList.add(device);
                        }
                    }
                }
            }
            emitter.onSuccess(tableDeviceList);
        });
    }

    /**
     * Returns true at the first checked entry and false for an empty map or when nothing is
     * checked.
     */
    public Boolean isChecked() {
        Map<String, DeviceAttachedVo> map = DeviceAttachManager.get().getDevicesAttachMap();
        for (String key : map.keySet()) {
            DeviceAttachedVo deviceAttachedVo = map.get(key);
            if (deviceAttachedVo.isChecked()) {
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
        // Quits the handler thread so its looper stops, then disconnects all links held by
        // iBleManage.
        if (handlerThread!=null){
            handlerThread.quit();
        }
        if (iBleManage != null) {
            iBleManage.disConnectAll();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ll_item) {
            // The clicked row's ViewHolder is stored as the view's tag, giving the adapter
            // position into listDevice.
            int position = ((SelectLightDeviceAdapter.SelectDeviceViewHolder) v.getTag()).getAdapterPosition();
            TableDevice tableDevice = listDevice.get(position);
            Map<String, DeviceAttachedVo> map = DeviceAttachManager.get().getDevicesAttachMap();
            // Flips the checked flag of the entry whose key equals the row's MAC, then redraws the
            // list.
            for (String key : map.keySet()) {
                if (tableDevice.getMac().equals(key)) {
                    DeviceAttachedVo deviceAttachedVo = map.get(key);
                    deviceAttachedVo.setChecked(!deviceAttachedVo.isChecked());
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    private void message_send_setgroupid() {
        Message message = Message.obtain();
        message.what = SETGROUPID;
        // Sent from the main thread, handled on handlerThread.
        groupHandler.sendMessage(message);
    }

    @Override
    public void openNotify() {
        // Notifications being open is the signal to send the network key, queued onto the handler
        // thread.
        message_init_bind();
    }

    @Override
    public void onReceivedValue(String uuid, int status, String value) {
        // Any received value ends the wait that getConnectDevice started with the progress dialog.
        progressDialogDismiss();
    }

    private void message_init_bind() {
        Message message = Message.obtain();
        message.what = INT_BIND;
        groupHandler.sendMessage(message);
    }

    /**
     * 从数据库取出所有设备
     */
    private void getFromDataBase() {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            TableDevice tableDevice = tableDeviceList.get(i);
            // Attaches a BluetoothDevice built from the stored MAC so each row can be connected
            // without scanning.
            BluetoothDevice device1 = BluetoothUtils.getBluetoothAdapter().getRemoteDevice(tableDevice.getMac());
            tableDevice.setBluetoothDevice(device1);
            tableDeviceList.set(i, tableDevice);
        }
        listDevice = tableDeviceList;
    }

    /**
     * 找到信号最强的设备，也就是距离最小的设备
     * 前提时已经关联好设备
     * 连接BleLight Gatt
     */
    private void getConnectDevice() {
        // With no stored devices no dialog is shown and no connection is attempted.
        if (listDevice.size() > 0) {
            progressDialogShow();
            String deviceOfRSSIMax = getDeviceOfRSSIMax();
            for (int i = 0; i < listDevice.size(); i++) {
                if(deviceOfRSSIMax.equals(listDevice.get(i).getMac())){
                    bluetoothDevice = listDevice.get(i).getBluetoothDevice();
                }
            }
            // If no MAC matched the strongest address, the first stored device is used instead.
            if(bluetoothDevice == null){
                bluetoothDevice = listDevice.get(0).getBluetoothDevice();
            }
            // Wraps the chosen device in a scan result with an empty record so it can be handed to
            // iBleManage before connecting.
            BLEScanResult deviceSacn = new BLEScanResult(bluetoothDevice, new byte[0], 0);
            iBleManage.setBLEScanResult(deviceSacn);
            iBleManage.connect(false);
        }
    }

    /**
     * 得到信号强度最大的
     */
    private String getDeviceOfRSSIMax() {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            BluetoothDevice device1 = listDevice.get(i).getBluetoothDevice();
            BLEScanResult deviceSacn = new BLEScanResult(device1, new byte[0], 0);
            int rssi = deviceSacn.getRssi();
            String address = device1.getAddress();
            map.put(address, rssi);
        }
       return deviceAddressOfRSSIMax(map);
    }

    public static String deviceAddressOfRSSIMax(Map<String,Integer> map) {
        if (map == null)
            return null;
        List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());

        // Sorted ascending by RSSI, so the last entry is the strongest; for example {A: -70, B:
        // -45} sorts to A, B and returns B. The sort is stable, so among equal values the later
        // one in map iteration order wins; an empty map throws on get(-1).
        Collections.sort(list, (o1, o2) -> o1.getValue() - o2.getValue());

        Map.Entry<String, Integer> temp = list.get(list.size() - 1);
        return temp.getKey();
    }

    @Override
    public void onDisconnected() {
        // A dropped connection also dismisses the progress dialog so the screen is not left
        // waiting.
        progressDialogDismiss();
    }
}
