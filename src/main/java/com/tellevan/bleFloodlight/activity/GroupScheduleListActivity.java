/*
 * Shows a group's schedule slots, padded to four, and lets the user add, open, delete and switch
 * schedules for that group over BLE. On start it reads groupId from the intent, builds the slot
 * list from ScheduleDataManager's shared LiveData map, loads every saved light from LitePal and
 * connects to one of them. Once notifications open, a background HandlerThread writes the local
 * network key to the connected light. Deletes run through RxJava on the io scheduler and post a
 * RefreshDeviceScheduleListEvent, which this activity receives itself to rebuild the list. A
 * LiveData observer mirrors each change of the map into a cache file.
 */
package com.tellevan.bleFloodlight.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.example.blelibrary.ble.BleCommand;
import com.tellevan.ble_floodlight.view.switchbutton.SwitchView;
import com.lifeofcoding.cacheutlislibrary.CacheUtils;
import com.tellevan.ble_floodlight.utils.Layout;
import com.my.httpapi.api.baseUtils.Toast;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.adapter.GroupScheduleListAdapter;
import com.tellevan.bleFloodlight.ble.BleManageUtils;
import com.tellevan.bleFloodlight.ble.BluetoothUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.model.RefreshDeviceScheduleListEvent;
import com.tellevan.bleFloodlight.schedule.ScheduleVo;
import com.tellevan.bleFloodlight.schedule.model.ScheduleDataManager;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.tellevan.ble_floodlight.view.DeleteDeviceHintDialogView;
import com.tellevan.bleFloodlight.utils.RouterPath;
import com.tellevan.bleFloodlight.utils.WaitingDialog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * Clicks and switch toggles are routed here, and both handlers cast the view's tag to a
 * GroupScheduleItemViewHolder, so every view that calls back must carry its holder as its tag.
 */
@Layout(R.layout.layout_activity_time)
public class GroupScheduleListActivity extends BaseActivity implements View.OnClickListener, BleManageListener, SwitchView.OnStateChangedListener {
    /**
     * Filled by ARouter.inject in initView and used as the key into the schedule map, so it must
     * be set before initScheduleListData runs.
     */
    @Autowired
    public String groupId;

    private GroupScheduleListAdapter groupScheduleListAdapter;
    private RecyclerView recyclerView;

    private List<ScheduleVo> list = new ArrayList<>();

    private IBleManage iBleManage;

    /**
     * Message code for the network key write, handled on the lookDeviceStatus thread.
     */
    public static final int INT_BIND = 3;
    private HandlerThread handlerThread;
    private Handler deviceHandler;

    /**
     * Chosen in getConnectDevice; tableDevice stays null when no light is saved, and then the add
     * and open actions show a toast instead of navigating.
     */
    private BluetoothDevice bluetoothDevice = null;
    private TableDevice tableDevice = null;
    private List<TableDevice> listDevice;
    /**
     * Address-to-RSSI table filled by getDeviceOfRSSIMax; keys are MAC addresses, so a repeated
     * address overwrites its earlier value rather than adding an entry.
     */
    private Map<String, Integer> map = new HashMap<>();

    @Override
    protected void initView() {
        // Injection comes first because every later step reads groupId.
        ARouter.getInstance().inject(this);
        iBleManage = new BleManageUtils(this, this);
        initObserveable();
        initBleManage();
        // initRecycler creates the adapter, so it has to run before initScheduleListData, which
        // calls resetData on that adapter.
        initRecycler();
        initScheduleListData();

        // getFromDataBase fills listDevice, which getConnectDevice reads, so the two must run in
        // this order.
        getFromDataBase();
        getConnectDevice();
    }

    private void initObserveable() {
        // LiveData calls this observer only while the activity is at least STARTED, and then with
        // the latest map, so several setValue calls made before that lead to a single cache write.
        ScheduleDataManager.get().getGroupIdScheduleListLive().observe(this, map -> CacheUtils.writeDataMapFile("MAPGROUPIDSCHEDULELIST", map));
    }

    private void initBleManage() {
        // A dedicated looper thread, so BLE writes triggered from callbacks run off the main
        // thread; destory quits it.
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        deviceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INT_BIND:
                        // Sent once notifications are open; see openNotify.
                        iBleManage.writeData(BleCommand.getNetkeyData(ActivityUtils.getLocalNetKey(), 16));

                        break;
                }
            }
        };
    }

    private void initScheduleListData() {
        // This is the group's stored list, or null when the group has no schedules yet.
        List<ScheduleVo> textList = ScheduleDataManager.get().getGroupIdScheduleListLive(groupId);
        if (textList == null) {
            textList = new ArrayList<>();
        }
        // Pad the list with empty slots up to 4 entries
        int size = 4 - textList.size();
        // With 1 stored schedule, size is 3 and three placeholder entries flagged as null are
        // appended. With 4 or more, size is zero or negative and nothing is added.
        for (int i = 0; i < size; i++) {
            ScheduleVo scheduleVo = new ScheduleVo();
            scheduleVo.setNull(true);
            textList.add(scheduleVo);
        }
        MutableLiveData<Map<String, List<ScheduleVo>>> mutableLiveData = ScheduleDataManager.get().getGroupIdScheduleListLive();
        Map<String, List<ScheduleVo>> stringListMap = mutableLiveData.getValue();
        // The map is created on first use so that this group's list can be stored in it.
        if (stringListMap == null) {
            stringListMap = new HashMap<>();
        }
        stringListMap.put(groupId, textList);
        // setValue must run on the main thread. It is called here from initView and from the
        // MAIN-mode EventBus subscriber, and it triggers the cache-writing observer.
        mutableLiveData.setValue(stringListMap);
        groupScheduleListAdapter.resetData(textList);


    }

    private void initRecycler() {
        recyclerView = findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        groupScheduleListAdapter = new GroupScheduleListAdapter(this);
        recyclerView.setAdapter(groupScheduleListAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Needed for refreshScheduleList to receive events; unregistered in destory.
        EventBus.getDefault().register(this);
    }

    @Override
    protected String showTitle() {
        return "Scheduled Time";
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected void destory() {
        EventBus.getDefault().unregister(this);
        // Stops the worker looper so that its thread ends with the activity.
        handlerThread.quit();
        if (iBleManage != null) {
            iBleManage.disConnectAll();
        }
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // The adapter position of the clicked row indexes the group's list held by
        // ScheduleDataManager.
        GroupScheduleListAdapter.GroupScheduleItemViewHolder groupScheduleItemViewHolder = (GroupScheduleListAdapter.GroupScheduleItemViewHolder) v.getTag();
        int position = groupScheduleItemViewHolder.getAdapterPosition();
        switch (v.getId()) {
            case R.id.btn_drag_del:
                // Placeholder slots cannot be deleted, so only a real schedule opens the
                // confirmation dialog.
                boolean anIsNull = ScheduleDataManager.get().getGroupIdScheduleListLive(groupId).get(position).isNull();
                if (!anIsNull) {
                    initRemoveScheduleDialog(position);
                    removeScheduleDialog.show();
                } else {
                    Toast.show("Please add a scheduled task first");
                }
                break;
            case R.id.iv_add:
            case R.id.cardView_root:
                // Both the add icon and the row card open the detail screen for this slot and pass
                // the chosen light's device; without a saved light nothing opens.
                if (tableDevice == null) {
                    Toast.show("Please add a light first");
                    break;
                }
                RouterPath.gotoGroupScheduleDetailActivity(groupId, position, tableDevice.getBluetoothDevice());
                break;
            default:
                break;
        }

    }

    /**
     * Runs on the main thread, which the setValue inside initScheduleListData requires; it is
     * posted after a successful delete.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshScheduleList(RefreshDeviceScheduleListEvent event) {
        initScheduleListData();
    }

    DeleteDeviceHintDialogView removeScheduleDialog;

    public void initRemoveScheduleDialog(final int position) {
        // The title quotes the schedule's name. For example, a schedule named Night gives: Remove,
        // then "Night", then a full-width question mark.
        ScheduleVo scheduleVo = ScheduleDataManager.get().getGroupIdScheduleListLive(groupId).get(position);
        removeScheduleDialog = new DeleteDeviceHintDialogView(this, new DeleteDeviceHintDialogView.OnSelectClickListener() {

            @Override
            public void selectClick() {
                // Only the confirm button acts; cancel leaves the schedule untouched.
                removeDevice(position);
            }

            @Override
            public void cancelClick() {
            }
        }, "Remove " + " \"" + scheduleVo.getName() + "\"" + "  \uFF1F");
    }

    private void removeDevice(int position) {
        // The waiting dialog stays up until the Rx chain in removeDeviceSchedule finishes, whether
        // it succeeds or fails.
        WaitingDialog waitingDialog = new WaitingDialog();
        waitingDialog.show(getSupportFragmentManager(), "waiting");
        ScheduleVo bean = ScheduleDataManager.get().getGroupIdScheduleListLive(groupId).get(position);
        removeDeviceSchedule(waitingDialog, iBleManage, bean, position, groupId);
    }

    public void removeDeviceSchedule(WaitingDialog dialog, IBleManage iBleManage, ScheduleVo bean, int pos, String groupId) {
        // subscribeOn(io) moves the removal work off the main thread. observeOn(mainThread) brings
        // the result back, so posting the event and dismissing the dialog happen on the UI thread.
        ScheduleDataManager.get().removeDeviceSchedule(iBleManage, bean, pos, groupId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(result -> {
                    // This activity's own subscriber receives the event and reloads the list. The
                    // waiting dialog is dismissed on success and on error.
                    EventBus.getDefault().post(new RefreshDeviceScheduleListEvent());
                    dialog.dismiss();
                }, throwable -> dialog.dismiss());
    }

    @Override
    public void openNotify() {
        // Called by the BLE layer once notifications are enabled on the connected light; the key
        // write is queued on the worker thread.
        message_init_bind();
    }

    @Override
    public void onReceivedValue(String serviceuuid, int type, String value) {
        // Any value received after connecting closes the progress dialog shown in
        // getConnectDevice.
        progressDialogDismiss();
    }

    private final void message_init_bind() {
        // Message.obtain takes a pooled message; deviceHandler runs it on handlerThread's looper.
        Message msg = Message.obtain();
        msg.what = INT_BIND;
        deviceHandler.sendMessage(msg);
    }

    @Override
    public void onDisconnected() {
        // A lost connection also closes the progress dialog, so the screen is not left blocked.
        progressDialogDismiss();
    }

    @Override
    public void toggleToOn(SwitchView view) {
        // The switch and the entry's flag are set before the request goes out. The Rx callbacks in
        // switchToONSchedule leave them as they are, whatever the outcome.
        view.setOpened(true);
        GroupScheduleListAdapter.GroupScheduleItemViewHolder viewHolder = (GroupScheduleListAdapter.GroupScheduleItemViewHolder) view.getTag();
        final int position = viewHolder.getAdapterPosition();
        ScheduleVo scheduleVo = ScheduleDataManager.get().getGroupIdScheduleListLive(groupId).get(position);
        scheduleVo.setmSwitch(true);
        switchToONSchedule(iBleManage, scheduleVo, position, groupId);
    }

    public void switchToONSchedule(IBleManage iBleManage, ScheduleVo scheduleVo, int position, String groupId) {
        // Uses the same threading as removeDeviceSchedule; both callbacks are empty, so neither
        // success nor failure changes the screen.
        ScheduleDataManager.get().addDeviceSchedule(iBleManage, scheduleVo, position, groupId)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(o -> {

                }, throwable -> {

                });
    }

    @Override
    public void toggleToOff(SwitchView view) {
        view.setOpened(false);
        GroupScheduleListAdapter.GroupScheduleItemViewHolder viewHolder = (GroupScheduleListAdapter.GroupScheduleItemViewHolder) view.getTag();
        int position = viewHolder.getAdapterPosition();
        ScheduleVo scheduleVo = ScheduleDataManager.get().getGroupIdScheduleListLive(groupId).get(position);
        scheduleVo.setmSwitch(false);
        switchToOFFSchedule(scheduleVo, position);
    }

    public void switchToOFFSchedule(ScheduleVo scheduleVo, int position) {
        // Unlike switchToONSchedule, this passes no groupId, only the entry, its position and this
        // activity's BLE manager.
        ScheduleDataManager.get().switchToOFFSchedule(iBleManage, scheduleVo, position);
    }

    public List<TableDevice> getFromDataBase() {
        // Attaches to each saved light a BluetoothDevice built from its stored MAC;
        // getRemoteDevice throws IllegalArgumentException for a malformed address.
        List<TableDevice> list = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < list.size(); i++) {
            TableDevice tableDevice = list.get(i);
            BluetoothDevice device = BluetoothUtils.getBluetoothAdapter().getRemoteDevice(tableDevice.getMac());
            tableDevice.setBluetoothDevice(device);
            list.set(i, tableDevice);
        }
        // Kept for getConnectDevice and getDeviceOfRSSIMax.
        listDevice = list;
        return list;
    }

    public void getConnectDevice() {
        // With no saved lights nothing connects and tableDevice stays null.
        if (listDevice.size() > 0) {
            progressDialogShow();
            String rssi = getDeviceOfRSSIMax();
            // Picks the saved light whose MAC equals the address returned for the strongest
            // signal.
            for (int i = 0; i < listDevice.size(); i++) {
                if (rssi.equals(listDevice.get(i).getMac())) {
                    tableDevice = listDevice.get(i);
                    bluetoothDevice = tableDevice.getBluetoothDevice();
                }
            }
            // If no entry matched, the first saved light's device is used for the connection.
            if (bluetoothDevice == null) {
                bluetoothDevice = listDevice.get(0).getBluetoothDevice();
            }
            // The device is wrapped in a scan result so that the manager can connect to it
            // directly. The results come back through the BleManageListener methods below.
            BLEScanResult bleScanResult = new BLEScanResult(bluetoothDevice, new byte[0], 0);
            iBleManage.setBLEScanResult(bleScanResult);
            iBleManage.connect(false);
        }
    }

    /**
     * Get the device with the strongest signal strength
     */
    public String getDeviceOfRSSIMax() {
        // Puts each light's address into map with the RSSI read from a scan result built for it,
        // then returns the address with the largest value.
        List<TableDevice> list = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < list.size(); i++) {
            BluetoothDevice device = listDevice.get(i).getBluetoothDevice();
            BLEScanResult bleScanResult = new BLEScanResult(device, new byte[0], 0);
            int rssi = bleScanResult.getRssi();
            String address = device.getAddress();
            map.put(address, rssi);
        }
        return deviceAddressOfRSSIMax(map);
    }

    //    查看数组中RSSI信号的最大值
    public static String deviceAddressOfRSSIMax(Map<String, Integer> map) {
        if (map == null) {
            return null;
        }
        List<Map.Entry<String, Integer>> entrys = new ArrayList<>(map.entrySet());
        // An ascending sort by value puts the largest RSSI last. For example, {A=-70, B=-50} sorts
        // to [A, B] and B is returned. Equal values keep the HashMap's iteration order, because
        // Collections.sort is stable.
        Collections.sort(entrys, (o1, o2) -> o1.getValue() - o2.getValue());
        return entrys.get(entrys.size() - 1).getKey();
    }


}
