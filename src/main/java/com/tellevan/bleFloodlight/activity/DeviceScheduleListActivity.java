/*
 * Shows the schedule slots of one BLE floodlight and lets the user open, delete or toggle each
 * slot. On start it observes the shared schedule map, connects to the device, builds the
 * RecyclerView and fills the list. The map is held in ScheduleDataManager and keyed by MAC, and
 * every change to it is written to a cache file. Clicks and switch toggles find their entry in
 * that map by adapter position, then pass the BLE work to ScheduleDataManager. Once notifications
 * open, a background HandlerThread sends the network key, and each RefreshDeviceScheduleListEvent
 * rebuilds the list.
 */
package com.tellevan.bleFloodlight.activity;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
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
import com.tellevan.bleFloodlight.adapter.DeviceScheduleListAdapter;
import com.tellevan.bleFloodlight.ble.BleManageUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Layout(R.layout.layout_activity_time)
public class DeviceScheduleListActivity extends BaseActivity implements View.OnClickListener, BleManageListener, SwitchView.OnStateChangedListener {
    /**
     * Message code for deviceHandler; it starts a write of the local network key.
     */
    public static final int INT_BIND = 3;

    /**
     * ARouter.inject in initView sets this from the "device" extra, and most methods here read its
     * address, so it must be set before the other init steps run.
     */
    @Autowired(name = "device")
    public BluetoothDevice device;


    private DeviceScheduleListAdapter deviceScheduleListAdapter;
    private RecyclerView recyclerView;

    private IBleManage iBleManage;
    private List<ScheduleVo> list = new ArrayList<>();
    private HandlerThread handlerThread;
    /**
     * Bound to handlerThread's looper, so the BLE write it triggers runs off the main thread.
     */
    private Handler deviceHandler;

    @Override
    protected boolean statusBarIsBlack() {
        return false;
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
    protected void initView() {
        // The order matters: device must be injected before initBleManage and initScheduleListData
        // use it, and initRecycler must create the adapter before initScheduleListData calls
        // resetData.
        ARouter.getInstance().inject(this);
        initObserveable();
        initBleManage();
        initRecycler();
        initScheduleListData();
    }

    /**
     * 监听观察者
     */
    private void initObserveable() {
        // Every new map value, including the one set in initScheduleListData, is written whole to
        // the cache under "mapDeviceScheduleListLive". The observation ends with this activity's
        // lifecycle.
        ScheduleDataManager.get().getDeviceScheduleListLive().observe(this, new Observer<Map<String, List<ScheduleVo>>>() {
            @Override
            public void onChanged(Map<String, List<ScheduleVo>> stringListMap) {
                CacheUtils.writeDataMapFile("mapDeviceScheduleListLive", stringListMap);
            }
        });
    }

    private void initBleManage() {
        iBleManage = new BleManageUtils(this, this);
        // Builds a scan result from the injected device with an empty byte array, which gives the
        // manager its connection target.
        BLEScanResult bleScanResult = new BLEScanResult(device, new byte[0], 0);
        iBleManage.setBLEScanResult(bleScanResult);
        iBleManage.connect(false);

        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        deviceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == INT_BIND) {
                    // This message is only queued from openNotify, so the key is written after
                    // notifications are enabled.
                    iBleManage.writeData(BleCommand.getNetkeyData(ActivityUtils.getLocalNetKey(), 16));
                }
            }
        };
    }

    private void initScheduleListData() {
        // This is null for a device with no stored list; an empty list is used in that case.
        List<ScheduleVo> scheduleVoList = ScheduleDataManager.get().getDeviceScheduleListLive(device.getAddress());
        if (scheduleVoList == null) {
            scheduleVoList = new ArrayList<>();
        }
        // Pads the list with placeholder entries marked null so there are at least four slots. For
        // example, one stored schedule gets three placeholders. Because the padded list is stored
        // back in the map below, later calls find four entries and add nothing.
        int emptyNum = 4 - scheduleVoList.size();
        for (int i = 0; i < emptyNum; i++) {
            ScheduleVo scheduleVo = new ScheduleVo();
            scheduleVo.setNull(true);
            scheduleVoList.add(scheduleVo);
        }

        // Putting the list under the device MAC and calling setValue notifies observers such as
        // the cache writer. setValue must run on the main thread, and refreshScheduleList is
        // declared MAIN.
        MutableLiveData<Map<String, List<ScheduleVo>>> liveData = ScheduleDataManager.get().getDeviceScheduleListLive();
        Map<String, List<ScheduleVo>> mapScheduleListAll = liveData.getValue();
        if (mapScheduleListAll == null) {
            mapScheduleListAll = new HashMap<>();
        }
        mapScheduleListAll.put(device.getAddress(), scheduleVoList);
        liveData.setValue(mapScheduleListAll);

        // The adapter gets the same list object that is stored in the map, so position lookups
        // elsewhere match the rows shown.
        deviceScheduleListAdapter.resetData(scheduleVoList);
    }

    private void initRecycler() {
        recyclerView = findViewById(R.id.recycler_view);
        //创建默认的线性LayoutManager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        deviceScheduleListAdapter = new DeviceScheduleListAdapter(this);
        recyclerView.setAdapter(deviceScheduleListAdapter);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This is paired with the unregister call in destory, so refresh events only reach a live
        // activity.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void destory() {
        EventBus.getDefault().unregister(this);
        // Pending network-key messages are dropped first, then quitSafely stops the looper.
        deviceHandler.removeCallbacksAndMessages(null);
        handlerThread.quitSafely();
        if (iBleManage != null) {
            iBleManage.disConnectAll();
        }
    }

    @Override
    public void onClick(View view) {
        // The holder is read from the view tag, so every view routed to this listener must carry
        // its DeviceScheduleItemViewHolder as the tag.
        DeviceScheduleListAdapter.DeviceScheduleItemViewHolder deviceScheduleItemViewHolder = (DeviceScheduleListAdapter.DeviceScheduleItemViewHolder) view.getTag();
        int position = deviceScheduleItemViewHolder.getAdapterPosition();
        switch (view.getId()) {
            case R.id.btn_drag_del:
                ScheduleVo scheduleVo = ScheduleDataManager.get().getDeviceScheduleListLive(device.getAddress()).get(position);
                // A placeholder slot has nothing to delete, so only a real schedule opens the
                // confirmation dialog.
                if (!scheduleVo.isNull()) {
                    initRemoveScheduleDialog(position);
                    removeScheduleDialog.show();
                } else {
                    Toast.show("Please add a scheduled task first");
                }
                break;
            case R.id.iv_add:
            case R.id.cardView_root:
                //跳转至定时器详情界面
                RouterPath.gotoDeviceScheduleDetailActivity(device, position);
                break;
            default:
                break;
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshScheduleList(RefreshDeviceScheduleListEvent event) {
        // This is posted after a successful removal in removeDeviceSchedule. It rebuilds the
        // padded list from the shared map.
        initScheduleListData();
    }

    /**
     * initRemoveScheduleDialog rebuilds this on each delete click, so it names the schedule at the
     * clicked position.
     */
    DeleteDeviceHintDialogView removeScheduleDialog;

    public void initRemoveScheduleDialog(final int position) {
        ScheduleVo scheduleVo = ScheduleDataManager.get().getDeviceScheduleListLive(device.getAddress()).get(position);
        removeScheduleDialog = new DeleteDeviceHintDialogView(this, new DeleteDeviceHintDialogView.OnSelectClickListener() {
            @Override
            public void selectClick() {
                removeDevice(position);
            }

            @Override
            public void cancelClick() {
            }
        }, "Remove  \"" + scheduleVo.getName() + "\"  ？");
    }

    /**
     * The waiting dialog shown here is dismissed by removeDeviceSchedule on both success and
     * error.
     */
    private void removeDevice(int position) {
        WaitingDialog waitingDialog = new WaitingDialog();
        waitingDialog.show(getSupportFragmentManager(), "waiting");
        ScheduleVo scheduleVo = ScheduleDataManager.get().getDeviceScheduleListLive(device.getAddress()).get(position);
        removeDeviceSchedule(waitingDialog, iBleManage, scheduleVo, position, device.getAddress());
    }

    @SuppressLint("CheckResult")
    public void removeDeviceSchedule(WaitingDialog waitingDialog, IBleManage iBleManage, ScheduleVo scheduleVo, int position, String deviceMac) {
        // subscribeOn(io) runs the removal off the main thread, and observeOn(main) delivers its
        // result to the UI thread. On success a refresh event rebuilds the list; in either case
        // the waiting dialog closes.
        ScheduleDataManager.get()
                .removeDeviceSchedule(iBleManage, scheduleVo, position, deviceMac)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(addScheduleListBean -> {
                    EventBus.getDefault().post(new RefreshDeviceScheduleListEvent());
                    waitingDialog.dismiss();
                }, throwable -> waitingDialog.dismiss());
    }

    @Override
    public void openNotify() {
        // Notifications are now open, so the network key is queued for the worker thread.
        message_init_bind();
    }

    private void message_init_bind() {
        Message msg = Message.obtain();
        msg.what = INT_BIND;
        deviceHandler.sendMessage(msg);
    }

    @Override
    public void toggleToOn(SwitchView v) {
        // The switch and the model turn on at once. switchToONSchedule turns them back off only if
        // the device call fails.
        v.setOpened(true);
        DeviceScheduleListAdapter.DeviceScheduleItemViewHolder deviceScheduleItemViewHolder = (DeviceScheduleListAdapter.DeviceScheduleItemViewHolder) v.getTag();
        int position = deviceScheduleItemViewHolder.getAdapterPosition();
        ScheduleVo scheduleVo = ScheduleDataManager.get().getDeviceScheduleListLive(device.getAddress()).get(position);
        scheduleVo.setmSwitch(true);
        switchToONSchedule(iBleManage, scheduleVo, position, device.getAddress());
    }

    @SuppressLint("CheckResult")
    public void switchToONSchedule(IBleManage iBleManage, ScheduleVo scheduleVo, int position, String deviceMac) {
        // Turning a slot on reuses addDeviceSchedule with its position. Success needs no UI
        // change, but an error resets the model's switch flag and rebinds the row so the switch
        // shows off again.
        ScheduleDataManager.get()
                .addDeviceSchedule(iBleManage, scheduleVo, position, deviceMac)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(addScheduleListBean -> {
                }, throwable -> {
                    scheduleVo.setmSwitch(false);
                    deviceScheduleListAdapter.notifyItemChanged(position);
                });
    }

    @Override
    public void toggleToOff(SwitchView v) {
        // The switch and model are set to off before the device call.
        v.setOpened(false);
        DeviceScheduleListAdapter.DeviceScheduleItemViewHolder deviceScheduleItemViewHolder = (DeviceScheduleListAdapter.DeviceScheduleItemViewHolder) v.getTag();
        int position = deviceScheduleItemViewHolder.getAdapterPosition();
        ScheduleVo scheduleVo = ScheduleDataManager.get().getDeviceScheduleListLive(device.getAddress()).get(position);
        scheduleVo.setmSwitch(false);
        switchToOFFSchedule(scheduleVo, position);
    }

    /**
     * 更新对应定时器的开关状态
     *
     * @param scheduleVo 更新数据源
     * @param position   index
     */
    public void switchToOFFSchedule(ScheduleVo scheduleVo, int position) {
        // Nothing here reacts to the outcome, so the off state set by toggleToOff stays on screen.
        ScheduleDataManager.get()
                .switchToOFFSchedule(iBleManage, scheduleVo, position);
    }

    /**
     * Disconnects and received values need no handling on this screen.
     */
    @Override
    public void onDisconnected() {

    }

    @Override
    public void onReceivedValue(String addr, int eventNotify, String data) {

    }
}
