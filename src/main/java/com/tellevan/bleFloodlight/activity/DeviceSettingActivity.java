/*
 * Shows the stored details of one light and lets the user rename it, move it to another group,
 * start a firmware update or remove it. Its data comes from LitePal TableDevice rows matched by
 * MAC, and from the live lists of DeviceDataManager and GroupDataManager. initView finds the views
 * and fills them; initData connects BLE and creates the worker handler, which the group and remove
 * actions then use. BLE writes run on a HandlerThread, where the message code picks the command
 * and int_write records which kind of write came last. onReceivedValue reads int_write to decide
 * whether to send the network key.
 */
package com.tellevan.bleFloodlight.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.example.blelibrary.ble.BleCommand;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.ble.BleCommandImp;
import com.tellevan.bleFloodlight.ble.BleManageUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.dialog.EditableDialogView;
import com.tellevan.bleFloodlight.dialog.SelectGroupDialogView;
import com.tellevan.bleFloodlight.firmware.FirmwareVo;
import com.tellevan.bleFloodlight.model.ChangeGroupByDeviceChangedEvent;
import com.tellevan.bleFloodlight.model.ChangeLightNameEvent;
import com.tellevan.bleFloodlight.model.RemoveLightEvent;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.tellevan.bleFloodlight.utils.MacByte;
import com.tellevan.bleFloodlight.utils.RouterPath;
import com.tellevan.ble_floodlight.utils.StringUtils;
import com.tellevan.ble_floodlight.view.CustomDialog;
import com.tellevan.bleFloodlight.viewmodel.DeviceDataManager;
import com.tellevan.bleFloodlight.viewmodel.GroupDataManager;
import com.tellevan.bleFloodlight.viewmodel.GroupViewModel;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.litepal.LitePal;

@Layout(R.layout.layout_activity_device_setting)
public class DeviceSettingActivity extends BaseActivity implements BleManageListener {
    /**
     * initView injects this before setViews and getTabledevice match stored rows against its
     * address.
     */
    @Autowired(name = "device")
    public BluetoothDevice device;

    /**
     * checkSmartName uses this rule. With matches(), the whole name must be 1 to 64 characters and
     * contain none of the bracketed ASCII and full-width punctuation characters.
     */
    private final static Pattern mNameRegex = Pattern.compile("[^\\[\\]`~!#$^&()=|{}':;',?~！#￥……&（）——|{}【】‘；：”“'。，、？.<>/]{1,64}$");

    private HandlerThread handlerThread;
    /**
     * Created in initData, so the group and remove actions can only queue messages after that.
     */
    private Handler workHandler;

    private IBleManage iBleManage;


    private TextView tvDisconnect;

    private SelectGroupDialogView mSelectGroupDialogView;

    /**
     * getDevicesWithGroupId reuses and returns this list, clearing it on each call, so a caller
     * holding the list sees it change on the next call.
     */
    List<TableDevice> tableDeviceList;

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected String showTitle() {
        return "light information";
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected void initView() {
        // Injection comes first because onFindViewById ends in setViews, which looks up the stored
        // record by the device address.
        ARouter.getInstance().inject(this);
        onFindViewById();
    }

    private LinearLayout llSetGroup, ll_name;
    private TextView tvTransferGroup;

    private void onFindViewById() {
        llFirmwareUpdate = findViewById(R.id.ll_firmware_update);
        tvDisconnect = findViewById(R.id.tv_disconnect);

        tv_sn = findViewById(R.id.tv_sn);
        tv_mac = findViewById(R.id.tv_mac);
        tv_firmware = findViewById(R.id.tv_firmware);
        ll_name = findViewById(R.id.ll_name);
        tv_name = findViewById(R.id.tv_lightdevice_name);
        tvTransferGroup = findViewById(R.id.tv_transfer_group);
        llSetGroup = findViewById(R.id.ll_set_group);


        // The views must be found before this step, because llSetGroup gets its click listener
        // here.
        initSetgroupPopup();

        setViews();
    }

    private void initSetgroupPopup() {
        if (mSelectGroupDialogView == null) {
            // The callback gets the chosen index in the group live list and maps it to that
            // group's id.
            mSelectGroupDialogView = new SelectGroupDialogView(this, position -> {
                String groupId = GroupDataManager.get().getGroupListLiveData().getValue().get(position).getId();

                // Updates the fetched record object and the live list entry. No save call happens here.
                getTabledevice(this.device).setGroupid(groupId);
                List<TableDevice> liveDevices = DeviceDataManager.get().getTableDeviceLiveData().getValue();
                // Entries for this MAC in the live list get the new id too. That way
                // getDevicesWithGroupId, which runs later on the worker thread, counts this light
                // in its new group.
                for (int i = 0; i < liveDevices.size(); i++) {
                    if (this.device.getAddress().equals(liveDevices.get(i).getMac()))
                        liveDevices.get(i).setGroupid(groupId);
                }
                String showname = getGroupName(groupId);
                tvTransferGroup.setText(showname == null ? "default" : showname);
                // The id goes to the worker as an int, so it must parse as a decimal number; for
                // example "5" becomes arg1 5, and a non-numeric id throws NumberFormatException.
                message_send_setgroupid(groupId);
            });
        }
        llSetGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelectGroupDialogView.show();
            }
        });
    }

    /**
     * Worker message code that sends the group assignment for the chosen group.
     */
    public final static int SETGROUPID = 100;

    private void message_send_setgroupid(String arg1) {
        Message msg = Message.obtain();
        msg.what = SETGROUPID;
        msg.arg1 = Integer.valueOf(arg1);
        workHandler.sendMessage(msg);
    }


    /**
     * Loads every stored TableDevice and returns the first whose MAC equals the device address, or
     * null if none match. Each call reads all rows again.
     */
    private TableDevice getTabledevice(BluetoothDevice device) {
        List<TableDevice> totallight = LitePal.findAll(TableDevice.class);
        for (int j = 0; j < totallight.size(); j++) {
            TableDevice lf = totallight.get(j);
            if (device.getAddress().equals(lf.getMac())) {
                return lf;
            }
        }
        return null;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Connects to the injected device through a scan result built with an empty byte array.
        BLEScanResult bleScanResult = new BLEScanResult(device, new byte[0], 0);
        iBleManage = new BleManageUtils(this, this);
        iBleManage.setBLEScanResult(bleScanResult);
        iBleManage.connect(false);

        llFirmwareUpdate.setOnClickListener(v -> {

            // The BLE connection is dropped before the firmware update screen opens.
            iBleManage.disConnectAll();

            FirmwareVo firmwareVo = new FirmwareVo();
            byte[] networkKey = ActivityUtils.getLocalNetKey();
            TableDevice tableDevice = getTabledevice(device);
            // The unicast address and MAC are turned into bytes from the stored record for the
            // update request.
            byte[] unicastAddr = ActivityUtils.toBytes(tableDevice.getUnicast_address());
            byte[] mac = MacByte.getMacBytes(tableDevice.getMac());
            int fw_type = tableDevice.getFwType();

            firmwareVo.setNetworkKey(networkKey);
            firmwareVo.setUnicastId(unicastAddr);
            firmwareVo.setMacAddress(mac);
            firmwareVo.setFwType(fw_type);
            firmwareVo.setMiniSoftVersion(1);
            firmwareVo.setMaxSoftVersion(255);
            firmwareVo.setCurSoftVersion(tableDevice.getSwVersion());

            // Firmware type 0x6107 selects sub type 0x7 and any other type gets 0x6. The device
            // type is 0x61 in both branches.
            if (tableDevice.getFwType() == 0x6107) {
                firmwareVo.setDeviceType((byte) 0x61);
                firmwareVo.setSubDeviceType((byte) 0x7);
            } else {
                firmwareVo.setDeviceType((byte) 0x61);
                firmwareVo.setSubDeviceType((byte) 0x6);
            }
            firmwareVo.setCurHwVersion(tableDevice.getHwVersion());

            RouterPath.gotoFirmwareUpdatePath(firmwareVo);
        });

        tvDisconnect.setOnClickListener(v ->

                showDialog());
        handlerThread = new HandlerThread("unbindDevice");
        handlerThread.start();
        // Each message sets int_write to the kind of write it starts before writing through
        // iBleManage.
        workHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INT_UNIND:
                        int_write = 0;
                        iBleManage.writeData(BleCommand.getNetkeyData(ActivityUtils.getLocalNetKey(), 16));
                        break;
                    case SETGROUPID:
                        int_write = 1;
                        // This is the int parsed in message_send_setgroupid.
                        int group_id = (int) msg.arg1;
                        List<TableDevice> devices = getDevicesWithGroupId(group_id);
                        // All devices now in the group are sent, this light included, because its
                        // live entry was updated before the message was queued.
                        GroupViewModel.onSetGroupId(iBleManage, devices, group_id);
                        break;
                    case SEND_REMOVE_DEVICE:
                        int_write = 1;
                        // Sends the delete command built from the first stored row whose MAC
                        // matches this light.
                        List<TableDevice> totallight = LitePal.findAll(TableDevice.class);
                        for (int j = 0; j < totallight.size(); j++) {
                            TableDevice lf = totallight.get(j);
                            if (lf.getMac().equals(device.getAddress())) {
                                BleCommandImp.getDeleteDeviceData(lf, iBleManage);
                                break;
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * Collects the live devices whose group id parses to group_id into the shared tableDeviceList.
     */
    private List<TableDevice> getDevicesWithGroupId(int group_id) {
        if (tableDeviceList == null)
            tableDeviceList = new ArrayList<>();
        else tableDeviceList.clear();

        List<TableDevice> tableDevices = DeviceDataManager.get().getTableDeviceLiveData().getValue();

        for (int i = 0; i < tableDevices.size(); i++) {
            TableDevice tableDevice = tableDevices.get(i);
            // Rows without a group id are skipped; the others are compared as parsed ints, so "05"
            // matches group 5.
            if (tableDevice.getGroupid() != null && Integer.valueOf(tableDevice.getGroupid()) == group_id)
                tableDeviceList.add(tableDevices.get(i));
        }

        return tableDeviceList;
    }

    /**
     * get the group name with "id"
     */
    private String getGroupName(String id) {
        return GroupDataManager.get().getGroupName(id);
    }


    /**
     * Worker message code that writes the network key; only message_init_bind queues it.
     */
    public final static int INT_UNIND = 3;
    public final static int SEND_REMOVE_DEVICE = 4;

    private void setViews() {
        // Reads the stored row for this light and fills the name, group, firmware, MAC and serial
        // views from it.
        TableDevice tableDevice = getTabledevice(device);
        String showname = tableDevice.getName();
        tv_name.setText(showname == null ? "" : showname);

        String showgroup = getGroupName(tableDevice.getGroupid());
        tvTransferGroup.setText(showgroup == null ? "default" : showgroup);
        String sw_version = StringUtils.tenToHex(tableDevice.getSwVersion());
        // Left-pads with zeros to three characters so the substring calls below cannot fail; for
        // example "5" becomes "005" and shows "0.05". A longer string such as "1234" shows as
        // "1.23".
        while (sw_version.length() < 3)
            sw_version = "0" + sw_version;
        // The hex string is split after its first character. For example, "105" displays as
        // "1.05". A string shorter than three characters is first padded with leading zeros.
        String showfm = sw_version.substring(0, 1) + "." + sw_version.substring(1, 3);
        tv_firmware.setText(showfm);

        tv_mac.setText(tableDevice.getMac());
        tv_sn.setText(tableDevice.getSn());


        // Opens an editable dialog whose input check is checkSmartName; the hint text describes
        // the allowed names, and accepted input goes to setName.
        ll_name.setOnClickListener(v ->
                new EditableDialogView(DeviceSettingActivity.this, name -> {
                    setName(name);
                }, "", "Please Input Light Name")
                        .setRegularkListener(
                                name -> checkSmartName(name), "1 ~ 64, does not support the symbols：`[`~!#$^&*()=|{}':;',\\[].<>/?~！#￥……&*（）——|{}【】‘；：”“'。，、？]‘’"
                        )
                        .show()
        );


    }

    private TextView tv_mac, tv_name;
    private TextView tv_firmware;
    private TextView tv_sn;
    private LinearLayout llFirmwareUpdate;

    /**
     * -1 until the worker writes; then 0 after a network-key write and 1 after a group or delete
     * write. onReceivedValue reads it.
     */
    private int int_write = -1;

    /**
     * Static and uses only the compiled pattern, so it can be called without an activity instance.
     */
    public static boolean checkSmartName(String smartName) {
        Matcher matcher = mNameRegex.matcher(smartName);
        return matcher.matches();
    }

    @Override
    protected void destory() {
        // quit stops the looper and discards any messages still queued.
        if (handlerThread != null)
            handlerThread.quit();
        if (iBleManage != null) {
            iBleManage.disConnectAll();
        }
    }

    private void setName(String name) {
        // Only the trimmed name is shown and sent in ChangeLightNameEvent; this method does not
        // save it.
        name = name.trim();
        tv_name.setText(name);
        EventBus.getDefault().post(new ChangeLightNameEvent(device, name));
    }

    private void showDialog() {

        final CustomDialog customDialog = new CustomDialog.Builder(this)
                .setTitle("Do you want to remove the connection?")
                .setPositiveButton("REMOVE", (dialog, which) -> {
                    message_remove_device();
                    EventBus.getDefault().post(new RemoveLightEvent(device.getAddress()));
                    EventBus.getDefault().post(new ChangeGroupByDeviceChangedEvent());
                    finish();
                })
                .setNegativeButton("Cancel", (dialog, which) -> {
                })
                .create();
        customDialog.show();
    }


    @Override
    public void onReceivedValue(String addr, int eventNotify, String data) {
        // The network key is sent again only when the last worker write was the network key
        // (int_write 0) and the notification code is 0.
        if (int_write == 0 && eventNotify == 0)
            message_init_bind();
    }

    /**
     * Notification setup and disconnects need no handling on this screen.
     */
    @Override
    public void openNotify() {


    }

    @Override
    public void onDisconnected() {

    }

    /**
     * Queues INT_UNIND, which sets int_write to 0 and writes the network key.
     */
    private void message_init_bind() {
        Message msg = Message.obtain();
        msg.what = INT_UNIND;
        workHandler.sendMessage(msg);
    }

    /**
     * Queues SEND_REMOVE_DEVICE so the delete command is written on the worker thread.
     */
    private void message_remove_device() {
        Message msg = Message.obtain();
        msg.what = SEND_REMOVE_DEVICE;
        workHandler.sendMessage(msg);
    }
}
