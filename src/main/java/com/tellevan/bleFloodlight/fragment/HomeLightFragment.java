/*
 * Shows the stored lights in a two-column grid, keeps one Bluetooth LE connection for them, and
 * mirrors each light's state into the LitePal TableDevice table. On init it loads rows from the
 * database and connects to one device picked from an address-to-RSSI map. Commands are queued on a
 * background handler thread, so writes run off the main thread one at a time. Replies come back
 * through onReceivedValue, which parses the light status and saves it by unicast address. EventBus
 * events from other screens edit the in-memory list and the database, and each edit ends with a
 * DeviceDataManager sync whose LiveData observer reloads the list and refreshes the adapter.
 */
package com.tellevan.bleFloodlight.fragment;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.example.blelibrary.ble.BleCommand;
import com.my.httpapi.api.baseUtils.LogUtils;
import com.my.httpapi.api.baseUtils.Toast;
import com.my.httpapi.api.baseView.BaseFragment;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.activity.MainActivity;
import com.tellevan.bleFloodlight.adapter.HomeLightAdapter;
import com.tellevan.bleFloodlight.ble.BleCommandImp;
import com.tellevan.bleFloodlight.ble.BleManageUtils;
import com.tellevan.bleFloodlight.ble.BluetoothUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.ble.vo.DeviceStatus;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.http.Api;
import com.tellevan.bleFloodlight.model.ChangeGroupByDeviceChangedEvent;
import com.tellevan.bleFloodlight.model.ChangeLightCCTEvent;
import com.tellevan.bleFloodlight.model.ChangeLightColorEvent;
import com.tellevan.bleFloodlight.model.ChangeLightNameEvent;
import com.tellevan.bleFloodlight.model.ChangeLightProgressEvent;
import com.tellevan.bleFloodlight.model.ChangeLightSceneEvent;
import com.tellevan.bleFloodlight.model.DeviceConfigureResponse;
import com.tellevan.bleFloodlight.model.HomeLightEvent;
import com.tellevan.bleFloodlight.model.RemoveLightEvent;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.tellevan.bleFloodlight.utils.DeviceAttachManager;
import com.tellevan.bleFloodlight.utils.RouterPath;
import com.tellevan.ble_floodlight.utils.StringUtils;
import com.tellevan.bleFloodlight.utils.YesOrNoDialogView;
import com.tellevan.ble_floodlight.view.CustomDialog;
import com.tellevan.bleFloodlight.view.SpaceHomeLightItemDecoration;
import com.tellevan.bleFloodlight.viewmodel.DeviceDataManager;
import com.tellevan.bleFloodlight.viewmodel.LightViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * Acts as the BleManageListener for the BleManageUtils built in init, which reports notify
 * readiness, disconnection and received values back here. It is also the click listener handed to
 * HomeLightAdapter together with iBleManage.
 */
public class HomeLightFragment extends BaseFragment implements View.OnClickListener, BleManageListener {


    private RecyclerView recyclerView;
    /**
     * Rows as last loaded by getFromDataBase, each with a BluetoothDevice attached. Each reload
     * replaces the list object rather than editing it. The event handlers below index it in step
     * with a fresh LitePal.findAll result, so both lists are assumed to hold the same rows in the
     * same order.
     */
    private List<TableDevice> listDevice;

    private HomeLightAdapter homeLightAdapter;
    YesOrNoDialogView dialogView;

    private TextView btnAddLight;
    private ConstraintLayout clEmpty;
    private HandlerThread handlerThread;
    /**
     * Bound to handlerThread's looper. Every BLE write in this class is posted here, so writes run
     * sequentially on that thread in the order they were queued.
     */
    private Handler deviceHandler;
    // device
    private BluetoothDevice bluetoothDevice = null;
    /**
     * Created in init with this fragment as the listener, shared with the adapter, used by
     * deviceHandler for each write, and disconnected in onDestroy.
     */
    private IBleManage iBleManage;
    // write
    private int int_write = 0;
    /**
     * Scratch map from device address to RSSI, cleared and refilled on each getDeviceOfRSSIMax
     * call.
     */
    private Map<String, Integer> map = new HashMap<String, Integer>();
    /**
     * Mode codes written into TableDevice.model by the change events. The values 0, 1 and 2 line
     * up with the model cases parsed in onReceivedValue: color, color temperature and scene.
     */
    private static int ModeColor = 0;
    private static int ModeCCT = 1;
    private static int ModeScene = 2;
    private static int ModeDisable = 7;

    private static int lightOff = 0;
    private static int lightOn = 1;
    private static int lightAuto = 2;
    private static int lightDisable = 3;

    /**
     * Compared with the reply's command byte in onReceivedValue. A reply carrying either value is
     * parsed as light status; any other value is ignored.
     */
    public static String QUERY_LIGHT = "83";//查询状态
    public static String SET_LIGHT = "03";//设置状态

    public static Fragment newInstance() {
        return new HomeLightFragment();
    }


    /**
     * The what codes handled by deviceHandler. INT_BIND sets int_write to 0 and each of the others
     * sets it to 1, which decides how onReceivedValue treats the next reply.
     */
    public static final int INT_BIND = 3;

    // 常规消息
    public static final int SEND_TURNONOFF = 5;
    public static final int SEND_TURNON = 6;
    public static final int SEND_TURNOFF = 7;
    public static final int SEND_DEVICEINFO = 8;
    public static final int SEND_DEVICETIME = 9;


    @Override
    protected int layout() {
        return R.layout.layout_fragment_home_light;
    }

    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void lazyLoadOne() {

    }


    /**
     * Order matters here. iBleManage must exist before initRecyclerView passes it to the adapter.
     * initHandler must run before initEvent, because the time sync in initEvent posts to
     * deviceHandler.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        EventBus.getDefault().register(this);
        iBleManage = new BleManageUtils(getActivity(), this);
        getEmptyView();
        initRecyclerView();
        initHandler();
        initEvent();
    }

    /**
     * Also rerun by refreshHomeLightFragment. getFromDataBase comes first because every later step
     * reads listDevice. With an empty table, the connect, HTTP and time-sync steps do nothing and
     * only the empty view is shown.
     */
    private void initEvent() {
        getFromDataBase();
        // 只连接RSSI最高的设备
        getConnectDevice();
        getHttp();
        isShowIconWithoutDevice();
        syncTimeWithDevice();
        initViewObservers();
    }

    private void initViewObservers() {
        // The fragment's view is the lifecycle owner, so updates stop when the view is destroyed.
        // Each change reloads from the database and refreshes the whole adapter.
        DeviceDataManager.get().getTableDeviceLiveData().removeObservers(getViewLifecycleOwner());
        DeviceDataManager.get().getTableDeviceLiveData().observe(getViewLifecycleOwner(), new Observer<List<TableDevice>>() {
            @Override
            public void onChanged(List<TableDevice> tableDevices) {
                getFromDataBase();
                setAdapter();
            }
        });
    }

    /**
     * The SEND_DEVICETIME branch reads listDevice.get(0), so the message is queued only when at
     * least one device is loaded.
     */
    private void syncTimeWithDevice() {
        if (listDevice.size() > 0) {
            message_sync_device_time();
        }
    }

    /**
     * 蓝牙连接逻辑
     * 1.每次进来只连接一个设备
     * 2.获取RSSI最强的一个设备
     */
    private void getConnectDevice() {
        // The progress dialog opened here is dismissed in onReceivedValue when the first value
        // arrives from the device.
        if (listDevice.size() > 0) {
            ((MainActivity) getActivity()).progressDialogShow();
            String rssiMac = getDeviceOfRSSIMax();
            bluetoothDevice = null;

            // If several rows share the chosen MAC, bluetoothDevice ends on the last one.
            for (int i = 0; i < listDevice.size(); i++) {
                if (rssiMac.equals(listDevice.get(i).getMac())) {
                    bluetoothDevice = listDevice.get(i).getBluetoothDevice();
                }
            }
            // bluetoothDevice is reset above, so it is still null when no MAC matched this time.
            // Only when it is still null is the first listed device used.
            if (bluetoothDevice == null) {
                bluetoothDevice = listDevice.get(0).getBluetoothDevice();
            }
            // The chosen device is handed to iBleManage wrapped in a scan result with an empty
            // record. The same bluetoothDevice field is read later by onDisconnected to mark that
            // device offline.
            BLEScanResult bleScanResult = new BLEScanResult(bluetoothDevice, new byte[]{}, 0);
            iBleManage.setBLEScanResult(bleScanResult);
            iBleManage.connect(false);
        }
    }

    /**
     * Loops as many times as the fresh query has rows, but reads each device from listDevice at
     * the same index. The two lists therefore need equal length; in initEvent, getFromDataBase has
     * just filled listDevice from the same table. Equal addresses overwrite one map entry, and the
     * winner comes from deviceAddressOfRSSIMax.
     */
    private String getDeviceOfRSSIMax() {
        List<TableDevice> listDevices = LitePal.findAll(TableDevice.class);
        map.clear();
        for (int i = 0; i < listDevices.size(); i++) {
            BluetoothDevice bluetoothDevice = listDevice.get(i).getBluetoothDevice();
            BLEScanResult bleScanResult = new BLEScanResult(bluetoothDevice, new byte[]{}, 0);
            int rssi = bleScanResult.getRssi();
            String address = bluetoothDevice.getAddress();
            // map is cleared above, so only addresses put by this call compete for the maximum.
            map.put(address, rssi);
        }
        return deviceAddressOfRSSIMax(map);
    }

    private void initRecyclerView() {
        // Two columns, with SpaceHomeLightItemDecoration applying the dp_9 spacing between items.
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getContext(), 2);
        recyclerView.setLayoutManager(linearLayoutManager);
        homeLightAdapter = new HomeLightAdapter(this, iBleManage);
        recyclerView.setAdapter(homeLightAdapter);
        int spaceFirst = getResources().getDimensionPixelSize(R.dimen.dp_9);
        recyclerView.addItemDecoration(new SpaceHomeLightItemDecoration(spaceFirst));
    }

    /**
     * The thread must be started before getLooper is read, since getLooper returns null for a
     * thread that is not alive. onDestroy quits it.
     */
    private void initHandler() {
        handlerThread = new HandlerThread("lookDeviceStatus");
        handlerThread.start();
        deviceHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INT_BIND:
                        // int_write 0 marks the bind step: the next status-0 reply in
                        // onReceivedValue triggers a device-info query instead of being parsed as
                        // status.
                        int_write = 0;
                        // The local network key from ActivityUtils is packed by
                        // BleCommand.getNetkeyData with a length of 16 and written to the
                        // connected device.
                        byte[] mNetStr = ActivityUtils.getLocalNetKey();
                        byte[] mNetkeyData = BleCommand.getNetkeyData(mNetStr, 16);
                        iBleManage.writeData(mNetkeyData);
                        break;
                    case SEND_TURNONOFF:
                        int_write = 1;
                        // Uses the TableDevice captured in msg.obj when the message was queued. A
                        // reload of listDevice in between therefore does not change which row is
                        // toggled.
                        light_turn_on_off((TableDevice) msg.obj);
                        break;
                    case SEND_TURNON:
                        int_write = 1;
                        // arg1 is resolved against the current listDevice when the message is
                        // handled, not when it was queued. message_send_turnon and
                        // message_send_turnoff set no arg1, and Message.obtain leaves it at 0, so
                        // those messages act on the first row.
                        int positionOn = msg.arg1;
                        light_turn_on(positionOn);
                        break;
                    case SEND_TURNOFF:
                        int_write = 1;
                        int positionOffMsg = msg.arg1;
                        light_turn_off(positionOffMsg);
                        break;
                    case SEND_DEVICEINFO:
                        int_write = 1;
                        byte[] DEVICEINFO = new byte[]{(byte) 255, (byte) 255};
                        // The request comes from BleCommand.getDeviceStateData with the two-byte
                        // argument. Its reply is parsed as status because int_write is 1 from this
                        // point.
                        byte[] GET_DEVICEINFO = BleCommand.getDeviceStateData(DEVICEINFO, 2);
                        iBleManage.writeData(GET_DEVICEINFO);
                        break;
                    case SEND_DEVICETIME:
                        int_write = 1;
                        // Seconds since the epoch as lowercase hex without padding. For example,
                        // 4096 seconds gives "1000", which ActivityUtils.toBytes turns into the
                        // bytes that genSyncTimeData sends for the first listed device only.
                        String timestamp = Long.toHexString(new Date(System.currentTimeMillis()).getTime() / 1000);
                        byte[] timebytes = ActivityUtils.toBytes(timestamp);// 时间戳转hex
                        BleCommandImp.genSyncTimeData(listDevice.get(0), iBleManage, timebytes);// 下发同步日期时间命令
                        break;
                    default:
                        break;
                }
            }
        };
    }


    /**
     * Adapter position of the last tapped item. showDialog's DELETE button reads it later to pick
     * the MAC to remove, so a newer tap before DELETE changes the target.
     */
    int position = 0;

    @Override
    public void onClick(View v) {
        // Item views carry their view holder as a tag. NO_POSITION means the holder no longer maps
        // to an adapter row, so the tap is dropped before any listDevice access.
        HomeLightAdapter.HomeLightListViewHolder tag = (HomeLightAdapter.HomeLightListViewHolder) v.getTag();
        position = tag.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        TableDevice tableDevice = listDevice.get(position);
        boolean flagOnline = tableDevice.isOnline();

        // Both actions need the device to be online; an offline tap opens the delete dialog
        // instead. The power icon queues a toggle on deviceHandler. The card opens a detail screen
        // with the stored color and brightness progress: the floodlight route when fwType is
        // 24838, the plant light route for any other value.
        switch (v.getId()) {
            case R.id.iv_onoff:
                if (flagOnline) {
                    message_send_turnonoff(position);
                } else {
                    showDialog();
                }
                break;
            case R.id.rl_bg:
                if (flagOnline) {
                    BluetoothDevice device = tableDevice.getBluetoothDevice();
                    int fwType = tableDevice.getFwType();
                    if (24838 == fwType) {
                        RouterPath.gotoFloodlightDetailPath(device, listDevice.get(position).getColor(), listDevice.get(position).getBrightProgress());
                    } else {
                        RouterPath.gotoPlantlightDetailPath(device, listDevice.get(position).getColor(), listDevice.get(position).getBrightProgress());
                    }
                } else {
                    showDialog();
                }
                break;
            default:
                break;
        }
    }

    /**
     * DELETE posts a RemoveLightEvent for the MAC at the field position, which removeLightEvent in
     * this class handles on the main thread. It also posts ChangeGroupByDeviceChangedEvent for
     * other subscribers. The CANCEL listener has an empty body.
     */
    private void showDialog() {
        CustomDialog dialog = new CustomDialog.Builder(getActivity())
                .setTitle("The device is Connection Failed")
                .setPositiveButton("DELETE", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EventBus.getDefault().post(new RemoveLightEvent(listDevice.get(position).getMac()));
                        EventBus.getDefault().post(new ChangeGroupByDeviceChangedEvent());
                    }
                }).setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).create();
        dialog.show();
    }

    @Override
    protected void bindView(View v) {
        this.recyclerView = v.findViewById(R.id.recycler_view);
        this.clEmpty = v.findViewById(R.id.cl_empty);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in init. Events posted while the view is gone are not
        // delivered to this fragment.
        EventBus.getDefault().unregister(this);
    }

    private void getEmptyView() {
        // Inflated without a parent and then added to clEmpty, so clEmpty must already be bound by
        // bindView. Its button opens the reset-device route.
        View viewEmpty = LayoutInflater.from(getContext()).inflate(R.layout.layout_home_light_empty, null, false);
        btnAddLight = viewEmpty.findViewById(R.id.btn_add_light);
        btnAddLight.setOnClickListener(v -> {
            RouterPath.gotoResetDevicePath();
        });
        clEmpty.addView(viewEmpty);
    }

    /**
     * Attaches a BluetoothDevice to each row through getRemoteDevice on its MAC. That platform
     * call throws IllegalArgumentException for a malformed address. listDevice is then replaced by
     * the new list, so row objects held elsewhere, such as in a queued message, keep their old
     * values.
     */
    private void getFromDataBase() {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            TableDevice device = tableDeviceList.get(i);
            BluetoothDevice remoteDevice = BluetoothUtils.getBluetoothAdapter().getRemoteDevice(device.getMac());
            device.setBluetoothDevice(remoteDevice);
            tableDeviceList.set(i, device);
        }
        listDevice = tableDeviceList;
    }

    /**
     * DeviceAttachManager receives the list before the adapter does, and the adapter then redraws
     * every item.
     */
    private void setAdapter() {
        DeviceAttachManager.get().syncDeviceInfo(listDevice);
        homeLightAdapter.resetData(listDevice);
        homeLightAdapter.notifyDataSetChanged();
    }


    /**
     * Toggles between the grid and the empty state by row count. The LiveData observer does not
     * call this, so only the paths that call it update the empty state.
     */
    private void isShowIconWithoutDevice() {
        if (listDevice.size() > 0) {
            clEmpty.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.GONE);
            clEmpty.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Requests the configuration for the first device's fwType only, passing "1" as the second
     * argument.
     */
    private void getHttp() {
        if (listDevice.size() > 0) {
            int fwType = listDevice.get(0).getFwType();
            subscribeNoCode(Api.getApi().getDeviceConfigure(String.valueOf(fwType), "1"), request(response -> {
                DeviceConfigureResponse responseConfigure = (DeviceConfigureResponse) response;
            }));
        }
    }


    /**
     * Full reload, and unlike the observer it also updates the empty-state view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void homeLightEvent(HomeLightEvent homeLightEvent) {
        getFromDataBase();
        setAdapter();
        isShowIconWithoutDevice();
    }

    /**
     * Updates listDevice and the freshly queried row at the same index i, relying on both lists
     * sharing order, which is checked only by size. On a size mismatch the screen changes but
     * nothing is saved. The closing sync then makes the observer reload from the database,
     * replacing the unsaved in-memory change.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeLightColorEvent(ChangeLightColorEvent changeLightColorEvent) {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        BluetoothDevice device = changeLightColorEvent.getDevice();
        for (int i = 0; i < listDevice.size(); i++) {
            if (device.getAddress().equals(listDevice.get(i).getMac())) {
                listDevice.get(i).setModel(ModeColor);
                listDevice.get(i).setColor(changeLightColorEvent.getColor());
                homeLightAdapter.notifyItemChanged(i);
                if (tableDeviceList.size() == listDevice.size()) {
                    TableDevice tableDevice = tableDeviceList.get(i);
                    tableDevice.setModel(ModeColor);
                    tableDevice.setColor(changeLightColorEvent.getColor());
                    tableDevice.save();
                } else {
                    LogUtils.e("数据库数量和界面列表不一致");
                }
            }

        }
        DeviceDataManager.get().syncTableDeviceData();
    }

    /**
     * Same pattern as the color handler, except the color temperature is stored in the color field
     * with model ModeCCT.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeLightCCTEvent(ChangeLightCCTEvent changeLightCCTEvent) {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        BluetoothDevice device = changeLightCCTEvent.getDevice();
        for (int i = 0; i < listDevice.size(); i++) {
            if (device.getAddress().equals(listDevice.get(i).getMac())) {
                listDevice.get(i).setModel(ModeCCT);
                listDevice.get(i).setColor(changeLightCCTEvent.getCct());
                homeLightAdapter.notifyItemChanged(i);
                if (tableDeviceList.size() == listDevice.size()) {
                    TableDevice tableDevice = tableDeviceList.get(i);
                    tableDevice.setModel(ModeCCT);
                    tableDevice.setColor(changeLightCCTEvent.getCct());
                    tableDevice.save();
                } else {
                    LogUtils.e("数据库数量和界面列表不一致");
                }
            }

        }
        DeviceDataManager.get().syncTableDeviceData();
    }

    /**
     * Same pattern again, with the scene number stored in the color field and model ModeScene.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeLightSceneEvent(ChangeLightSceneEvent changeLightSceneEvent) {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        BluetoothDevice device = changeLightSceneEvent.getDevice();
        for (int i = 0; i < listDevice.size(); i++) {
            if (device.getAddress().equals(listDevice.get(i).getMac())) {
                listDevice.get(i).setModel(ModeScene);
                listDevice.get(i).setColor(changeLightSceneEvent.getScene());
                homeLightAdapter.notifyItemChanged(i);
                if (tableDeviceList.size() == listDevice.size()) {
                    TableDevice tableDevice = tableDeviceList.get(i);
                    tableDevice.setModel(ModeScene);
                    tableDevice.setColor(changeLightSceneEvent.getScene());
                    tableDevice.save();
                } else {
                    LogUtils.e("数据库数量和界面列表不一致");
                }
            }

        }
        DeviceDataManager.get().syncTableDeviceData();
    }

    /**
     * Runs in the reverse order of the other handlers. It matches against the database list and
     * saves first, then mirrors the progress into listDevice at the same index only when the sizes
     * agree. The database write happens even on a mismatch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeLightProgressEvent(ChangeLightProgressEvent changeLightProgressEvent) {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        BluetoothDevice device = changeLightProgressEvent.getDevice();
        for (int i = 0; i < tableDeviceList.size(); i++) {
            if (device.getAddress().equals(tableDeviceList.get(i).getMac())) {

                TableDevice tableDevice = tableDeviceList.get(i);
                tableDevice.setBrightProgress(changeLightProgressEvent.getProgress());
                tableDevice.save();

                if (tableDeviceList.size() == listDevice.size()) {
                    listDevice.get(i).setBrightProgress(changeLightProgressEvent.getProgress());
                    homeLightAdapter.notifyItemChanged(i);
                } else {
                    LogUtils.e("数据库数量和界面列表不一致");
                }
            }

        }
        DeviceDataManager.get().syncTableDeviceData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void removeLightEvent(RemoveLightEvent removeLightEvent) {

        // The database rows are deleted before memory is touched. The break stops after the first
        // match, so removing inside the loop never shifts an index the loop still reads. The
        // reload below rebuilds listDevice from the table anyway, and the toast is shown whether
        // or not any row matched.
        LitePal.deleteAll(TableDevice.class, "mac = ? ", removeLightEvent.getMacAddress());
        int size = listDevice.size();
        for (int i = 0; i < size; i++) {
            if (listDevice.get(i).getMac().equals(removeLightEvent.getMacAddress())) {
                listDevice.remove(i);
                homeLightAdapter.notifyDataSetChanged();
                break;
            }
        }
        getFromDataBase();
        setAdapter();
        isShowIconWithoutDevice();
        DeviceDataManager.get().syncTableDeviceData();
        Toast.show("light has been removed");
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshHomeLightFragment(String s) {
        // Every String posted on the bus arrives here. Only this exact text reruns initEvent,
        // which reconnects and re-registers the observer in initViewObservers.
        if (s.equals("refreshHomeLightFragment")) {
            initEvent();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void changeLightNameEvent(ChangeLightNameEvent changeLightNameEvent) {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        BluetoothDevice device = changeLightNameEvent.getDevice();
        for (int i = 0; i < listDevice.size(); i++) {
            if (device.getAddress().equals(listDevice.get(i).getMac())) {
                listDevice.get(i).setName(changeLightNameEvent.getDeviceName());
                homeLightAdapter.notifyItemChanged(i);
                if (tableDeviceList.size() == listDevice.size()) {
                    TableDevice tableDevice = tableDeviceList.get(i);
                    tableDevice.setName(changeLightNameEvent.getDeviceName());

                    tableDevice.save();
                } else {
                    LogUtils.e("数据库数量和界面列表不一致");
                }
            }

        }
        DeviceDataManager.get().syncTableDeviceData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Looper quit drops any messages still queued on deviceHandler without running them, and
        // then every connection is closed.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (iBleManage != null) {
            iBleManage.disConnectAll();
        }
    }

    private void message_init_bind() {
        Message setBindMsg = Message.obtain();
        setBindMsg.what = INT_BIND;
        deviceHandler.sendMessage(setBindMsg);
    }

    /**
     * Stores the row object in obj at queue time. arg1 is also set, but the SEND_TURNONOFF branch
     * reads only obj.
     */
    private void message_send_turnonoff(int position) {
        Message offonMsg = Message.obtain();
        offonMsg.what = SEND_TURNONOFF;
        offonMsg.arg1 = position;
        offonMsg.obj = listDevice.get(position);
        deviceHandler.sendMessage(offonMsg);
    }

    private void message_send_turnon() {
        Message onMsg = Message.obtain();
        onMsg.what = SEND_TURNON;
        deviceHandler.sendMessage(onMsg);
    }

    private void message_send_turnoff() {
        Message offMsg = Message.obtain();
        offMsg.what = SEND_TURNOFF;
        deviceHandler.sendMessage(offMsg);
    }

    private void message_get_device_info() {
        Message infoMsg = Message.obtain();
        infoMsg.what = SEND_DEVICEINFO;
        deviceHandler.sendMessage(infoMsg);
    }

    private void message_sync_device_time() {
        Message infoMsg = Message.obtain();
        infoMsg.what = SEND_DEVICETIME;
        deviceHandler.sendMessage(infoMsg);
    }


    /**
     * LightViewModel builds and sends the command through the shared iBleManage on the handler
     * thread.
     */
    private void light_turn_on_off(TableDevice device) {
        BluetoothDevice device1 = device.getBluetoothDevice();
        LightViewModel.onTurnOnOff(device1, iBleManage);
    }

    private void light_turn_on(int positionOn) {
        TableDevice device = listDevice.get(positionOn);
        BluetoothDevice device1 = device.getBluetoothDevice();
        LightViewModel.onTurnOn(device1, iBleManage);
    }

    private void light_turn_off(int positionOff) {
        TableDevice device = listDevice.get(positionOff);
        BluetoothDevice device1 = device.getBluetoothDevice();
        LightViewModel.onTurnOff(device1, iBleManage);
    }


    @Override
    public void openNotify() {
        message_init_bind();
    }

    @Override
    public void onDisconnected() {
        // Marks offline every row whose MAC equals the device chosen in getConnectDevice, with no
        // break, so duplicate rows are all marked. The sync then refreshes the grid through the
        // observer.
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);
        for (int i = 0; i < tableDeviceList.size(); i++) {
            if (bluetoothDevice.getAddress().equals(tableDeviceList.get(i).getMac())) {
                TableDevice tableDevice = tableDeviceList.get(i);
                tableDevice.setOnline(false);
                tableDevice.save();
            }
        }
        DeviceDataManager.get().syncTableDeviceData();
    }

    @Override
    public void onReceivedValue(String service, int status, String data) {
        // The first reply of any kind closes the dialog opened in getConnectDevice.
        if ((MainActivity) getActivity() != null) {
            ((MainActivity) getActivity()).progressDialogDismiss();
        }
        LogUtils.d("device info ========>> " + service + ", " + data);
        // After the bind write, when int_write is 0, any status-0 reply queues the device-info
        // request, and from then on int_write stays 1. A status-0 reply of at least 20 characters
        // is then parsed. Replies with a nonzero status are ignored on both paths.
        if ((int_write == 0) && (status == 0)) {
            message_get_device_info();
        } else if ((int_write == 1) && (status == 0) && data.length() >= 20) {

            // The reply is a hex string, two characters per byte. Characters 10-12 are the command
            // byte, 12-16 the two-byte unicast address and 16-20 two status bytes. A reply shorter
            // than 20 characters is ignored.
            String cmd = data.substring(6, 8);
            String commandData = data.substring(10, 12);
            String unicastAddress = data.substring(12, 16);
            String substring = data.substring(16, 20);

            if (commandData.equals(QUERY_LIGHT) || commandData.equals(SET_LIGHT)) {
                // The status bytes become a bit string read from the left. For example, with
                // "0110010000100101", bits 0-2 "01" give turnOnOff 1, bits 2-4 "10" give
                // brightnessModel 2, bits 4-11 "0100001" give brightness 33, and bits 11-14 "001"
                // give model 1. A shorter string leaves the later fields at -1.
                String s = StringUtils.hexString2binaryString(substring);
                LogUtils.e("灯状态===> " + s);

                int turnOnOff = -1;
                int brightnessModel = -1;
                int brightnessValue = -1;
                int model = -1;
                String modelValue = null;

                if (s.length() >= 2) {
                    String subTurnOnOff = s.substring(0, 2);
                    turnOnOff = Integer.valueOf(subTurnOnOff, 2);
                }

                if (s.length() >= 4) {
                    String subBrightnessModel = s.substring(2, 4);
                    brightnessModel = Integer.valueOf(subBrightnessModel, 2);
                }

                if (s.length() >= 11) {
                    String subBrightnessValue = s.substring(4, 11);
                    brightnessValue = Integer.valueOf(subBrightnessValue, 2);
                }

                if (s.length() >= 14) {
                    String subModel = s.substring(11, 14);
                    model = Integer.valueOf(subModel, 2);
                }

                // The value section starts at character 20, and all three cases need at least 26
                // characters. Color keeps six hex characters as they are. Color temperature takes
                // four characters and scene takes two, each converted through StringUtils.hexTo10
                // and stored as text. Any other model, or a shorter reply, leaves modelValue null.
                if (data.length() >= 26) {
                    switch (model) {
                        case 0:
                            // 色彩
                            String subModelValueAll = data.substring(20, 26);
                            modelValue = subModelValueAll;
                            break;
                        case 1:
                            // 色温
                            String subModelValueCCT = data.substring(20, 24);
                            modelValue = String.valueOf(StringUtils.hexTo10(subModelValueCCT));
                            break;
                        case 2:
                            // 场景
                            String subModelValueColor = data.substring(20, 22);
                            modelValue = String.valueOf(StringUtils.hexTo10(subModelValueColor));
                            break;
                        default:
                            break;
                    }
                }

                DeviceStatus vo = new DeviceStatus();
                vo.setTurnOnOff(turnOnOff);
                vo.setBrightnessModel(brightnessModel);
                vo.setBrightnessValue(brightnessValue);
                vo.setModel(model);
                vo.setModelValue(modelValue);
                // Online is set to true because a parsed status reply shows the device is
                // answering.
                vo.setOnline(true);
                snycLightDevice(vo, unicastAddress);
            }

        }
    }

    /**
     * Matches the four hex characters of the reply's unicast address against the stored value by
     * exact string equality, so letter case must agree. Only the first matching row is updated.
     * The sync runs even when nothing matched.
     */
    private void snycLightDevice(DeviceStatus status, String unicast_address) {
        List<TableDevice> tableDeviceList = LitePal.findAll(TableDevice.class);

        for (int i = 0; i < tableDeviceList.size(); i++) {
            TableDevice tableDevice = tableDeviceList.get(i);

            if (tableDevice.getUnicast_address().equals(unicast_address)) {
                tableDevice.setOnoff(status.getTurnOnOff());
                tableDevice.setBrightnessModel(status.getBrightnessModel());
                tableDevice.setBrightness(status.getBrightnessValue());
                tableDevice.setModel(status.getModel());
                tableDevice.setModelValue(status.getModelValue());
                tableDevice.setOnline(status.isOnline());

                tableDevice.save();

                break;
            }
        }
        DeviceDataManager.get().syncTableDeviceData();
    }


    /**
     * Sorts the entries by RSSI in ascending order and returns the key of the last one. For
     * example, {A:-60, B:-45, C:-80} sorts to C, A, B and returns B. A null map returns null.
     * Among equal maximum values, the winner depends on HashMap iteration order, because the sort
     * keeps the order of equal entries.
     */
    public static String deviceAddressOfRSSIMax(Map<String, Integer> map) {
        if (map == null) {
            return null;
        }

        List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
        //然后通过比较器来实现排序
        Collections.sort(list, new Comparator<Map.Entry<String, Integer>>() {
            //升序排序
            @Override
            public int compare(Map.Entry<String, Integer> o1, Map.Entry<String, Integer> o2) {
                return o1.getValue() - o2.getValue();
            }

        });
        return list.get(list.size() - 1).getKey();
    }
}
