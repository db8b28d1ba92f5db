/*
 * Shows a mesh light's serial number, MAC, name, group and firmware state. From here the user can
 * rename it, move it between groups, open firmware update, or remove it from the mesh. initData
 * re-reads the device from the mesh, wires the buttons and registers for four mesh events.
 * onResume requests the serial number and MAC again and redraws the fields. Group moves and
 * removals go out through MeshService and are finished in performed when the matching event
 * arrives, so mSelectgroupName and deleteDeviceTimeoutTask carry state from a request to its
 * reply. A removal also has a six-second timeout that deletes the device locally anyway.
 */
package com.tellevan.ble_floodlight.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tellevan.ble_floodlight.MainActivity;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.RegexPatternUtil;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.ble_floodlight.view.CustomDialog;
import com.tellevan.ble_floodlight.view.EditableDialogView;
import com.tellevan.ble_floodlight.view.SelectGroupDialogView;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshEvent;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;
import com.tellevan.blelibrary.utils.BleUtils;

import java.util.List;

@Layout(R.layout.layout_activity_device_setting)
public class DeviceSettingActivity extends BaseActivity implements EventListener<String> {

    private TextView tv_sn;
    private TextView tv_mac;
    private LinearLayout ll_name;
    private TextView tv_name;
    private DeviceInfo mCurrentDevice;
    private LinearLayout llFirmwareUpdate;
    private TextView tvDisconnect;
    private TextView tv_fw_ver;
    private TextView tv_fw_red_pot;
    private TextView tv_group;
    private LinearLayout llSetGroup;
    /**
     * Name chosen in the group dialog. It is held until SET_GROUP_COMPLETE arrives, so the label
     * and the stored name change only once that event comes in.
     */
    private String mSelectgroupName = null;
    private Handler workHandler;
    /**
     * The constant INT_UNIND.
     */
    public static final int INT_UNIND = 3;
    /**
     * The constant SEND_UNBIND.
     */
    public static final int SEND_UNBIND = 4;
    private HandlerThread handlerThread;
    /**
     * Handler that runs the removal timeout. destory clears it so the timeout cannot fire after
     * this screen has closed.
     */
    private Handler mDelayHandler = null;

    @Override
    protected void initView() {
        onFindViewById();
    }

    private void onFindViewById() {
        llFirmwareUpdate = findViewById(R.id.ll_firmware_update);
        tvDisconnect = findViewById(R.id.tv_disconnect);
        tv_sn = findViewById(R.id.tv_sn);
        tv_mac = findViewById(R.id.tv_mac);
        ll_name = findViewById(R.id.ll_name);
        tv_name = findViewById(R.id.tv_lightdevice_name);
        tv_fw_ver = findViewById(R.id.tv_fw_ver);
        tv_fw_red_pot = findViewById(R.id.tv_fw_red_pot);
        tv_group = findViewById(R.id.tv_group);
        llSetGroup = findViewById(R.id.ll_set_group);
        initSetgroupAction();
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        DeviceInfo deviceInfo = (DeviceInfo) getIntent().getSerializableExtra("deviceModel");
        //这里查找一次设备，是为了保证拿到的设备信息是最新的
        DeviceInfo device = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(deviceInfo.shortMacAdrInt);
        // If the device is no longer in the mesh, nothing below runs: mCurrentDevice stays null
        // and no buttons or event listeners are set up.
        if (device == null) return;
        mCurrentDevice = device;
        Log.e(TAG, "device mac " + device.getMacAddress());
        llFirmwareUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looked up again at tap time so the update screen gets the mesh's latest copy of
                // the device.
                DeviceInfo device = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
                if (device != null) {
                    startActivity(new Intent(DeviceSettingActivity.this, FirmwareUpdateActivity.class).putExtra("device", device));
                }

            }
        });
        tvDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });

        handlerThread = new HandlerThread("unbindDevice");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(final Message message) {
                switch (message.what) {
                    case INT_UNIND:
                        break;
                    case SEND_UNBIND:
                        break;
                }
            }
        };
        addEventListener();
        // Created on the thread running initData, so showDialog and performed post to and cancel
        // on the same handler.
        mDelayHandler = new Handler();

    }

    private void addEventListener() {
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_SNMAC_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_KICOOUT_DEVICE_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_SEND_COMMAND_FAIL", this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requested on every resume, not only on the first start. The reply arrives as
        // GET_DEVICE_SNMAC_COMPLETE and updates tv_sn.
        MeshService.getInstance().getDeviceSnMac(mCurrentDevice, 0x02);
        setViews();
    }

    private void setViews() {
        // Fills the fields from the cached device first. A null name shows as empty text.
        tv_sn.setText(mCurrentDevice.snStr);
        tv_mac.setText(mCurrentDevice.getMacAddress());
        tv_name.setText(mCurrentDevice.name != null ? mCurrentDevice.name : "");
        tv_group.setText(mCurrentDevice.groupName);
        // The firmware row shows the new version and the red dot only when an update is flagged.
        // Otherwise both are cleared.
        if (mCurrentDevice.isNewFirmwareUpdate) {
            tv_fw_ver.setText(BleUtils.getVersionString(mCurrentDevice.softwareNewVersion));
            tv_fw_red_pot.setVisibility(View.VISIBLE);
        } else {
            tv_fw_ver.setText("");
            tv_fw_red_pot.setVisibility(View.GONE);
        }
        // Set again on each resume. The dialog opens with the current name and passes the entered
        // text to setName.
        ll_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditableDialogView(DeviceSettingActivity.this, name -> setName(name),
                        mCurrentDevice.name, getResources().getString(R.string.input_light_name)).show();
            }
        });
    }

    private void showSetGroupDialog() {
        SelectGroupDialogView selectGroupDialogView = new SelectGroupDialogView(DeviceSettingActivity.this, new SelectGroupDialogView.SelectGroupListener() {
            @Override
            public void onSelected(int selectedIndex) {
                Log.e(TAG, "onSelected: " + selectedIndex);
                if (mCurrentDevice == null) return;
                // Index 0 means leaving the group, and the shown name becomes the ALL string. A
                // request with the current group address is sent only if the device has a group.
                // With no group nothing is sent, so no SET_GROUP_COMPLETE comes back and the label
                // stays unchanged.
                if (selectedIndex == 0) {
                    mSelectgroupName = getResources().getString(R.string.ALL);
                    //取消
                    GroupInfo curGroup = BleLibApplication.getInstance().getMesh().getGroupByDeviceInfo(mCurrentDevice);
                    if (curGroup != null) {
                        MeshService.getInstance().setGroup(mCurrentDevice.shortMacAdr, mCurrentDevice.groupAdrInt, 0x02);
                    }
                } else {
                    // Other indexes are used directly on the mesh group list, so selection 1 picks
                    // groups.get(1). Entry 0 of that list is never chosen in this branch.
                    List<GroupInfo> groups = BleLibApplication.getInstance().getMesh().groups;
                    mSelectgroupName = groups.get(selectedIndex).groupName;
                    MeshService.getInstance().setGroup(mCurrentDevice.shortMacAdr, groups.get(selectedIndex).groupAdrInt, 0x01);
                }
            }
        });
        selectGroupDialogView.show();
    }

    private void initSetgroupAction() {
        llSetGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns without opening the dialog when Utils.isFastClick() reports true.
                if (Utils.isFastClick()) return;
                showSetGroupDialog();
            }
        });
    }

    /**
     * 是否符合命名规则
     *
     * @param name the name
     * @return the boolean
     */
    public static boolean checkSmartName(String name) {
        return RegexPatternUtil.checkSmartName(name);
    }

    /**
     * Trims the name and refuses it if any device in getMyDevices already has exactly that name,
     * compared case-sensitively. That includes this device's own unchanged name if it is in that
     * list. Otherwise it updates the label, the in-memory device and the mesh record, then saves.
     */
    private void setName(String name) {
        name = name.trim();
        List<DeviceInfo> devices = BleLibApplication.getInstance().getMesh().getMyDevices();
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo str = devices.get(i);
            if (str.name != null && str.name.equals(name)) {
                showToastMsg((String) getResources().getText(R.string.naming_repet));
                return;
            }
        }
        tv_name.setText(name);
        mCurrentDevice.name = name;
        BleLibApplication.getInstance().getMesh().updateDeviceName(mCurrentDevice, name);
        BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
    }

    @Override
    protected void destory() {
        // Quits the background thread, stops event delivery and drops the pending removal timeout,
        // so deleteDeviceTimeoutTask cannot delete anything after this screen is gone.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        BleLibApplication.getInstance().removeEventListener(this);
        if (mDelayHandler != null) mDelayHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected String showTitle() {
        return getResources().getString(R.string.light_information);
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    private void showDialog() {
        new CustomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.remove))//设置dialog的title
                .setPositiveButton(getResources().getString(R.string.REMOVE), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If KICKOUT_DEVICE_COMPLETE arrives within 6000 ms it cancels the
                        // timeout. Otherwise the timeout deletes the device locally anyway.
                        progressDialogShow();
                        MeshService.getInstance().startKickoutDevice(mCurrentDevice);
                        mDelayHandler.postDelayed(deleteDeviceTimeoutTask, 6000);
                    }
                }).setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).create().show();
    }

    private void goMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing MainActivity in the
        // task, this one included, and brings MainActivity to the front.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Runs 6000 ms after a removal request if no completion event came. It closes the progress
     * dialog, deletes the device from the local mesh by short address, saves, and returns to the
     * main screen.
     */
    private Runnable deleteDeviceTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "超时啦 执行本地删除操作");
            progressDialogDismiss();
            BleLibApplication.getInstance().getMesh().removeDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
            BleLibApplication.getInstance().getMesh().saveOrUpdate(DeviceSettingActivity.this);
            goMainActivity();
        }
    };

    @Override
    public void performed(Event<String> event) {
        switch (event.getType()) {
            case "com.tellevan.sig.mesh.EVENT_TYPE_KICOOUT_DEVICE_COMPLETE": {
                Log.e(TAG, "performed: 回调删除设备成功");
                // Cancelled first so the timeout does not delete and save a second time.
                mDelayHandler.removeCallbacks(deleteDeviceTimeoutTask);
                BleLibApplication.getInstance().getMesh().removeDeviceByMeshAddress(mCurrentDevice.shortMacAdrInt);
                BleLibApplication.getInstance().getMesh().saveOrUpdate(this);
                // The progress dialog stays up for another 2800 ms before the main screen opens.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialogDismiss();
                        goMainActivity();
                    }
                }, 2800);
            }
            break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_SNMAC_COMPLETE": {
                DeviceInfo device = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调获取snmac成功 hw " + device.hwVersion + " soft " + device.softwareVersion);
                // Only the serial number label is refreshed from the reply.
                tv_sn.setText(device.snStr);
            }
            break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_COMPLETE": {
                DeviceInfo device = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调转移组成功" + device.groupAdrInt);
                // Shows the name picked in the dialog, which is null if the dialog was never used.
                // The mesh record is renamed only when a name is set.
                tv_group.setText(mSelectgroupName);
                if (mSelectgroupName != null) {
                    BleLibApplication.getInstance().getMesh().updateDeviceAndGroupName(this,device,mSelectgroupName);
                }
            }
            break;
            case "com.tellevan.sig.mesh.EVENT_TYPE_SEND_COMMAND_FAIL": {
                // A send failure is only logged. The labels and any pending group name stay as
                // they were.
                Log.e(TAG, "performed: 转移回调发送指令超时失败");
            }
            break;
        }
    }
}
