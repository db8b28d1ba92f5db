/*
 * Edits one group: it shows the group's name and light count, renames it through a validated
 * dialog, opens light selection, and deletes the group. In initData it connects to the injected
 * BluetoothDevice. Once notifications open, a worker HandlerThread writes the local network key,
 * and int_write records that step so onReceivedValue can react to the reply. Deleting first
 * removes the group through GroupDataManager's Single on the io scheduler. On success it queues
 * SEND_DELETE, where the worker passes the group's lights to GroupViewModel.onDelGroupId, then
 * moves to the tab screen and posts ChangeGroupByDeviceChangedEvent.
 */
package com.tellevan.bleFloodlight.activity;

import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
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
import com.tellevan.bleFloodlight.ble.BleManageUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.dialog.EditableDialogView;
import com.tellevan.bleFloodlight.model.ChangeGroupByDeviceChangedEvent;
import com.tellevan.bleFloodlight.model.ChangeGroupInfoEvent;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.tellevan.bleFloodlight.utils.RouterPath;
import com.tellevan.ble_floodlight.view.CustomDialog;
import com.tellevan.bleFloodlight.viewmodel.GroupDataManager;
import com.tellevan.bleFloodlight.viewmodel.GroupViewModel;

import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

@Layout(R.layout.layout_activity_group_setting)
public class GroupSettingActivity extends BaseActivity implements BleManageListener {
    /**
     * The injected fields are filled by ARouter.inject in initView. device must be set before
     * initData connects to it, and groupId must be numeric for the delete step's Integer.valueOf.
     */
    @Autowired
    public String groupId;
    @Autowired
    public int position;
    @Autowired
    public BluetoothDevice device;
    private TextView tvDisconnect, tvGroupName, tvLights;
    private LinearLayout ll_name, ll_lights;

    /**
     * Tracks the write step: -1 before any write, 0 after the network key has been sent.
     */
    private int int_write = -1;

    /**
     * Accepts 1 to 64 characters, none of them from the listed symbols. "Living Room" passes,
     * since spaces are allowed. "Porch?" and "Front/Back" fail, as do the empty string and a
     * 65-character name.
     */
    private static final Pattern mNameRegex = Pattern.compile("[^\\[\\]`~!#$^&()=|{}':;',?~！#￥……&（）——|{}【】‘；：”“'。，、？.<>/]{1,64}$");

    //蓝牙相关
    public static final int INT_BIND = 3;
    /**
     * Codes for messages sent to workHandler; SEND_DELETE is queued after a successful group
     * delete.
     */
    public static final int SEND_UNBIND = 4;
    public static final int SEND_DELETE = 5;
    private IBleManage iBleManage;
    private HandlerThread handlerThread;
    private Handler workHandler;

    @Override
    protected void initView() {
        ARouter.getInstance().inject(this);
        onFindViewById();
    }

    private void onFindViewById() {
        tvDisconnect = findViewById(R.id.tv_disconnect);
        ll_name = findViewById(R.id.ll_name);
        ll_lights = findViewById(R.id.ll_lights);
        tvGroupName = findViewById(R.id.tv_group_name);
        tvLights = findViewById(R.id.tv_lights);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Wraps the injected device in a scan result so that the BLE manager can connect to it
        // without scanning.
        BLEScanResult bleScanResult = new BLEScanResult(device, new byte[0], 0);
        iBleManage = new BleManageUtils(this, this);
        iBleManage.setBLEScanResult(bleScanResult);
        iBleManage.connect(false);
        // Worker looper for BLE writes; destory quits it.
        handlerThread = new HandlerThread("unbindDevice");
        handlerThread.start();
        workHandler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INT_BIND:
                        // Marks the key-write step, so the next response of type 0 is treated as
                        // its reply.
                        int_write = 0;
                        iBleManage.writeData(BleCommand.getNetkeyData(ActivityUtils.getLocalNetKey(), 16));
                        break;
                    case SEND_DELETE:
                        // Reads the group's lights when the message is handled and passes them
                        // with the numeric group id; Integer.valueOf throws NumberFormatException
                        // for a non-numeric groupId.
                        List<TableDevice> list = GroupDataManager.get().getDevicesInGroup(groupId);
                        GroupViewModel.onDelGroupId(iBleManage, list, Integer.valueOf(groupId));
                        break;
                }
            }
        };
    }

    @Override
    protected String showTitle() {
        return "Edit Group";
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshed on every resume, so the name and light count reflect changes made on the
        // selection screen.
        setViews();
    }

    private void setViews() {
        String groupName = GroupDataManager.get().getGroupName(groupId);
        tvGroupName.setText(groupName);
        List<TableDevice> devicesInGroup = GroupDataManager.get().getDevicesInGroup(groupId);
        tvLights.setText(String.valueOf(devicesInGroup.size()));
        ll_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new EditableDialogView(GroupSettingActivity.this, (name) -> {
                    setName(name);
                }, "", "Please Input Light Name")
                        .setRegularkListener((name) -> {
                            // The dialog passes the trimmed text, the same text setName stores.
                            return checkSmartName(name);
                        }, "1 ~ 64, does not support the symbols：`[`~!#$^&*()=|{}':;',\\[].<>/?~！#￥……&*（）——|{}【】‘；：”“'。，、？]‘’")
                        .show();
            }
        });
        ll_lights.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RouterPath.gotoSelectDeviceToGroupPath(groupId, position);
            }
        });
        tvDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
    }

    public static boolean checkSmartName(String name) {
        // matches() requires the whole string to fit the pattern, so a single forbidden symbol
        // anywhere rejects the name.
        return mNameRegex.matcher(name).matches();
    }

    private void setName(String name) {
        // Trimmed before it is shown and stored.
        name = name.trim();
        tvGroupName.setText(name);
        GroupDataManager.get().setGroupName(groupId, name);
        // Lets EventBus subscribers know that the group's details changed.
        EventBus.getDefault().post(new ChangeGroupInfoEvent());
    }

    @Override
    protected void destory() {
        EventBus.getDefault().unregister(this);
        // Null checks cover an activity destroyed before initData created these.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        if (iBleManage != null) {
            iBleManage.disConnectAll();
        }
    }

    private void showDialog() {
        String groupName = GroupDataManager.get().getGroupName(groupId);
        new CustomDialog.Builder(this)
                .setTitle("Delete " + groupName + " ?")
                .setPositiveButton("DELETE", (dialog, which) -> {
                    // The Single runs on io and reports on the main thread. Only success queues
                    // SEND_DELETE and leaves for the tab screen; on failure this screen stays open
                    // and shows a toast.
                    GroupDataManager.get().deleteGroup(groupId)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new SingleObserver<Boolean>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onSuccess(Boolean aBoolean) {
                                    message_delete_light();
                                    RouterPath.gotoTab();
                                    EventBus.getDefault().post(new ChangeGroupByDeviceChangedEvent());
                                }

                                @Override
                                public void onError(Throwable e) {
                                    showToastMsg("Delete failed");
                                }
                            });
                })
                .setNegativeButton("CANCEL",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                .create().show();
    }

    @Override
    public void openNotify() {
        message_init_bind();
    }

    @Override
    public void onReceivedValue(String serviceuuid, int type, String value) {
        // A type 0 value with int_write 0 is the reply to the key write, so the next message is
        // queued. With int_write 1 the screen closes.
        if (int_write == 0 && type == 0) {
            message_send_bind();
        } else if (int_write == 1 && type == 0) {
            finish();
        }
    }

    @Override
    public void onDisconnected() {

    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    private final void message_init_bind() {
        // Message.obtain takes a pooled message; workHandler runs it on handlerThread's looper.
        Message msg = Message.obtain();
        msg.what = INT_BIND;
        workHandler.sendMessage(msg);
    }

    private final void message_send_bind() {
        Message msg = Message.obtain();
        msg.what = SEND_UNBIND;
        workHandler.sendMessage(msg);
    }

    private final void message_delete_light() {
        // Runs the group removal on the worker thread rather than on the main thread that calls
        // this.
        Message msg = Message.obtain();
        msg.what = SEND_DELETE;
        workHandler.sendMessage(msg);
    }
}
