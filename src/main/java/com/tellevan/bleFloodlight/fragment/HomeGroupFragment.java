/*
 * Shows the list of device groups, lets the user open a group or switch it on or off, and on start
 * connects to one stored device over BLE. init() registers with EventBus and creates the BLE
 * manager with this fragment as its listener. It then fills the adapter, either from the
 * "group_list_save" cache file or with default groups built from the LitePal device table. Every
 * later change in GroupDataManager's live data is written back to that cache. Click handling reads
 * groups by adapter position from that live data. On/off clicks become Handler messages that run
 * GroupViewModel commands on a background thread. onDestroy undoes the EventBus registration, the
 * thread and the BLE connections.
 */
package com.tellevan.bleFloodlight.fragment;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.reflect.TypeToken;
import com.lifeofcoding.cacheutlislibrary.CacheUtils;
import com.my.httpapi.api.baseView.BaseFragment;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.activity.MainActivity;
import com.tellevan.bleFloodlight.adapter.HomeGroupAdapter;
import com.tellevan.bleFloodlight.ble.BleManageUtils;
import com.tellevan.bleFloodlight.ble.BluetoothUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.model.ChangeGroupByDeviceChangedEvent;
import com.tellevan.bleFloodlight.model.ChangeGroupInfoEvent;
import com.tellevan.bleFloodlight.utils.RouterPath;
import com.tellevan.bleFloodlight.viewmodel.GroupDataManager;
import com.tellevan.bleFloodlight.viewmodel.GroupViewModel;
import com.tellevan.bleFloodlight.vo.GroupInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

public class HomeGroupFragment extends BaseFragment implements View.OnClickListener, BleManageListener {
    /**
     * Message codes for groupHandler. The arg1 of each message carries the numeric group id.
     */
    public static final int GROUPTURNON = 100;
    public static final int GROUPTURNOFF = 200;

    private RecyclerView recyclerView;
    private HomeGroupAdapter homeGroupAdapter;
    private IBleManage iBleManage;


    /**
     * Background thread whose looper runs groupHandler, so on/off BLE commands stay off the main
     * thread. It is quit in onDestroy.
     */
    private HandlerThread handlerThread;
    private Handler groupHandler;

    public static Fragment newInstance() {
        Fragment fragment = new HomeGroupFragment();
        return fragment;
    }

    @Override
    protected int layout() {
        return R.layout.layout_fragment_home_group;
    }

    @Override
    protected void init(Bundle savedInstanceState) {
        ARouter.getInstance().inject(this);
        EventBus.getDefault().register(this);
        iBleManage = new BleManageUtils(getActivity(), this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        // The adapter must exist before initGroupList, which calls resetData on it.
        homeGroupAdapter = new HomeGroupAdapter(this);
        recyclerView.setAdapter(homeGroupAdapter);
        initGroupList();
        initHandler();
        initObservable();

        // getFromDataBase must run before getConnectDevice, because listDevice is null until it is
        // filled here.
        getFromDataBase();
        getConnectDevice();
    }

    /**
     * 初始化分组列表
     */
    private void initGroupList() {
        List<GroupInfo> devices = (List<GroupInfo>) CacheUtils.readObjectFile("group_list_save", new TypeToken<List<GroupInfo>>(){}.getType());
        // A missing or empty cache both fall back to default groups built from the device table.
        if(devices == null  || devices.size() == 0){
            createDefaultData();
        }else {
            // Publishes the cached list so getGroupInfo and the cache observer see the same list
            // the adapter shows.
            GroupDataManager.get().notifyRoomListObserver(devices);
            homeGroupAdapter.resetData(devices);
            homeGroupAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 回调监听
     */
    private void initObservable(){
        // Observed with this fragment as lifecycle owner, so writes stop once it is destroyed.
        // Each new list overwrites the same cache key that initGroupList reads on the next start.
        GroupDataManager.get().getGroupListLiveData().observe(this, new Observer<List<GroupInfo>>() {
            @Override
            public void onChanged(List<GroupInfo> deviceList) {
                CacheUtils.writeObjectFile("group_list_save",deviceList);
            }
        });
    }

    private void refreshGroupList(){
    }

    /**
     * 初始化Handler
     */
    private void initHandler() {
        handlerThread = new HandlerThread("Status");
        handlerThread.start();
        groupHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int groupId = msg.arg1;
                // Any other what value is ignored, since the switch has no default branch.
                switch (msg.what){
                    case GROUPTURNON:
                        GroupViewModel.onTurnOn(iBleManage,groupId);
                        break;
                    case GROUPTURNOFF:
                        GroupViewModel.onTurnOff(iBleManage,groupId);
                        break;
                }
            }
        };
    }

    @Override
    protected void bindView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
    }

    @Override
    protected void lazyLoadOne() {

    }

    @Override
    protected void lazyLoad() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ChangeGroupDeviceEvent(ChangeGroupByDeviceChangedEvent event) {
        // Any device change rebuilds the groups from the device table instead of patching the
        // current list.
        createDefaultData();
    }

    /**
     * 初始化分组数据
     */
    private void createDefaultData(){
        List<TableDevice> devices = getTableDevices();
        List<GroupInfo> groupInfoList = GroupViewModel.addDefaultGroup(devices);
        homeGroupAdapter.resetData(groupInfoList);
        homeGroupAdapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void ChangeGroupInfoEvent(ChangeGroupInfoEvent event) {
        // Shows whatever list GroupDataManager holds at the moment the event is delivered on the
        // main thread.
        List<GroupInfo> groupInfoList = GroupDataManager.get().getGroupListLiveData().getValue();
        homeGroupAdapter.resetData(groupInfoList);
        homeGroupAdapter.notifyDataSetChanged();
    }

    public List<TableDevice> getTableDevices(){
        List<TableDevice> tableDevices = LitePal.findAll(TableDevice.class);
        for(int i =0; i < tableDevices.size();i++){
            TableDevice device = tableDevices.get(i);
            // Attaches a BluetoothDevice for each stored MAC. getRemoteDevice throws
            // IllegalArgumentException if a stored MAC is not a valid address.
            device.setBluetoothDevice(BluetoothUtils.getBluetoothAdapter().getRemoteDevice(device.getMac()));
            tableDevices.set(i,device);
        }
        return tableDevices;
    }

    @Override
    public void onClick(View v) {
        // Expects the clicked view's tag to be its view holder. NO_POSITION means the holder is
        // not bound to an item right now.
        HomeGroupAdapter.HomeGroupListViewHolder holder = (HomeGroupAdapter.HomeGroupListViewHolder) v.getTag();
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION){
            return;
        }
        GroupInfo groupInfo = getGroupInfo(position);
        List<TableDevice> devices = groupInfo.getDevices();
        switch (v.getId()){
            case R.id.ll_item:
                // A group with no devices does not open a detail page. Otherwise the first
                // device's color and brightness are passed as the detail page's starting values.
                if (devices.size() == 0){
                    return;
                }
                RouterPath.gotoGroupDetailPath(groupInfo.getId(), devices.get(0).getColor(),
                        devices.get(0).getBrightProgress(),position
                );
                break;
            case R.id.group_list_ll_btn_right:
                // Group turn on
                message_send_group_turnon(position);

                break;
            case R.id.group_list_ll_btn_left:
                // Group turn off
                message_send_group_turnoff(position);
                break;
        }
    }

    /**
     * Set only by getFromDataBase. getConnectDevice and getDeviceOfRSSIMax read it.
     */
    private List<TableDevice> listDevice;

    public List<TableDevice> getFromDataBase(){
        //获取所有数据
        List<TableDevice> tableDevices = LitePal.findAll(TableDevice.class);
        for(int i =0; i < tableDevices.size();i++){
            TableDevice device = tableDevices.get(i);
            device.setBluetoothDevice(BluetoothUtils.getBluetoothAdapter().getRemoteDevice(device.getMac()));
            tableDevices.set(i,device);
        }
        listDevice = tableDevices;
        return listDevice;
    }

    private BluetoothDevice bluetoothDevice = null;

    public void getConnectDevice(){
        if(listDevice.size() > 0){
            ((MainActivity)getActivity()).progressDialogShow();
            String maxAddress = getDeviceOfRSSIMax();
            // The loop does not break, so if several stored devices share the chosen address, the
            // last one wins. If none matches, the first stored device is used.
            for(int i =0 ; i < listDevice.size();i++){
                if(maxAddress.equals(listDevice.get(i).getMac())){
                    bluetoothDevice = listDevice.get(i).getBluetoothDevice();
                }
            }
            if(bluetoothDevice == null){
                bluetoothDevice = listDevice.get(0).getBluetoothDevice();
            }
            // Wraps the chosen device in a scan result with an empty record and RSSI 0, which the
            // BLE manager uses as its connect target.
            BLEScanResult result = new BLEScanResult(bluetoothDevice,new byte[]{},0);
            iBleManage.setBLEScanResult(result);
            iBleManage.connect(false);
        }
    }
    public String getDeviceOfRSSIMax(){
        List<TableDevice> tableDevices = LitePal.findAll(TableDevice.class);
        // Loops over a fresh table query but indexes listDevice, so listDevice needs at least as
        // many entries as the table.
        for(int i =0; i < tableDevices.size();i++){
            BluetoothDevice bluetoothDevice = listDevice.get(i).getBluetoothDevice();
            BLEScanResult bleScanResult = new BLEScanResult(bluetoothDevice,new byte[]{},0);
            int rssi = bleScanResult.getRssi();
            String address = bluetoothDevice.getAddress();
            // The map is a field, so entries build up across calls. A repeated address overwrites
            // its earlier value.
            map.put(address,rssi);
        }
        String deviceAddress = deviceAddressOfRSSIMax(map);

        return deviceAddress;
    }
    private Map<String, Integer> map = new HashMap<>();

    public static String deviceAddressOfRSSIMax(Map<String, Integer> map) {
        if (map == null) {
            return null;
        }
        List<Map.Entry<String, Integer>> list = new ArrayList<Map.Entry<String, Integer>>(map.entrySet());
        // Sorts in ascending order by value, so the last entry holds the largest. Example: {A:-70,
        // B:-50} sorts to [A, B] and B is returned. The sort is stable, so among equal values the
        // entry latest in HashMap iteration order is chosen. An empty map makes list.get(-1) throw
        // IndexOutOfBoundsException.
        Collections.sort(list, (o1, o2) -> (o1.getValue() - o2.getValue()));
        //升序排序
        return list.get(list.size() - 1).getKey();
    }

    @Override
    public void onReceivedValue(String uuid, int instruction, String jsonContent) {
        MainActivity mainActivity = (MainActivity) getActivity();
        // getActivity() returns null once the fragment is detached, so the dialog is dismissed
        // only while it is attached.
        if(mainActivity != null){
            ((MainActivity)getActivity()).progressDialogDismiss();
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the register in init so EventBus stops delivering to this fragment.
        EventBus.getDefault().unregister(this);
        if(handlerThread != null){
            handlerThread.quit();
        }
        if (iBleManage != null) {
            iBleManage.disConnectAll();
        }
    }

    private void message_send_group_turnon(int position){
        // Message.obtain reuses a pooled message. The handler thread reads it after sendMessage.
        Message msg = Message.obtain();
        msg.what = GROUPTURNON;
        GroupInfo groupInfo = getGroupInfo(position);
        // Integer.parseInt throws NumberFormatException if the group id is not a decimal integer.
        msg.arg1 = Integer.parseInt(groupInfo.getId());
        groupHandler.sendMessage(msg);
    }

    private void message_send_group_turnoff(int position){
        Message msg = Message.obtain();
        msg.what = GROUPTURNOFF;
        GroupInfo groupInfo = getGroupInfo(position);
        msg.arg1 = Integer.parseInt(groupInfo.getId());
        groupHandler.sendMessage(msg);
    }

    @Override
    public void openNotify() {

    }

    public GroupInfo getGroupInfo(int position){
        // The position indexes GroupDataManager's list directly, so that list must be in the same
        // order as the adapter's rows.
        List<GroupInfo> groupInfos = GroupDataManager.get().getGroupListLiveData().getValue();
        GroupInfo groupInfo = groupInfos.get(position);
        return groupInfo;
    }
}
