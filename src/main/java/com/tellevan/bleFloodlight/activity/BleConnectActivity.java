/*
 * Walks through a list of scanned BLE lights one at a time, connecting to each and running a
 * two-write binding exchange, then shows each outcome in a RecyclerView and, on success, saves the
 * light in the device table. A HandlerThread named "bindDevice" carries the connect and write
 * steps, driven by messages that the BleManageListener callbacks post. openNotify starts the
 * default netkey write, a state-0 reply to it starts the add-device write, and a state-0 reply to
 * that counts as success. A disconnect counts as failure. Either outcome advances devicePosition
 * and posts the next connect until the list is used up.
 */
package com.tellevan.bleFloodlight.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.a1anwang.okble.client.scan.BLEScanResult;
import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.example.blelibrary.ble.BleCommand;
import com.tellevan.blelibrary.utils.Arrays;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.bleFloodlight.R;
import com.tellevan.bleFloodlight.adapter.ConnectLightAdapter;
import com.tellevan.bleFloodlight.ble.BleManageUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.db.TableDevice;
import com.tellevan.bleFloodlight.model.ChangeGroupByDeviceChangedEvent;
import com.tellevan.bleFloodlight.model.HomeLightEvent;
import com.tellevan.bleFloodlight.utils.ActivityUtils;
import com.tellevan.bleFloodlight.utils.RouterPath;
import com.tellevan.ble_floodlight.utils.StringUtils;
import com.tellevan.ble_floodlight.view.CustomDialog;
import com.tellevan.bleFloodlight.viewmodel.DeviceDataManager;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

@Layout(R.layout.layout_activity_connect)
public class BleConnectActivity extends BaseActivity implements BleManageListener {
    private ImageView ivClosed;
    private TextView tvName;
    private TextView tvDescribe;
    private View llConnectFinish;
    private RecyclerView recyclerView;
    private ConnectLightAdapter connectLightAdapter;
    /**
     * Per-device state parallel to deviceList by index: 0 until processed, 1 after success, 2
     * after failure; handed to the adapter through setNewData.
     */
    private List<Integer> listStatus = new ArrayList<>();
    private TextView btnOk;
    private TextView btnFail;
    private Context context;
    private HandlerThread handlerThread;
    private Handler workHandler;

    /**
     * Running totals shown in tvDescribe; together they count the devices finished so far.
     */
    private int sucessCount = 0;
    private int failCount = 0;
    private IBleManage iBleManage;
    @Autowired
    public ArrayList<BLEScanResult> deviceList;
    /**
     * Index of the device being bound; each success or failure moves it forward by one, and once
     * it equals deviceList.size() no further connect starts.
     */
    private int devicePosition = 0;

    /**
     * The device picked by the last INT_CONNECT; updateSucessUI reads its advertising data and MAC
     * when saving.
     */
    private BLEScanResult searchResult;


    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected boolean showLeftArrow() {
        return false;
    }

    @Override
    protected String showTitle() {
        return null;
    }

    @Override
    protected void initView() {
        context = this;
        // Fills deviceList from the Intent; createData and the worker handler both read it.
        ARouter.getInstance().inject(this);
        ivClosed = findViewById(R.id.iv_closed);
        llConnectFinish = findViewById(R.id.ll_connect_finish);
        tvName = findViewById(R.id.tv_name);
        tvDescribe = findViewById(R.id.tv_describe);
        recyclerView = findViewById(R.id.recycler_view);
        btnOk = findViewById(R.id.btn_ok);
        btnFail = findViewById(R.id.btn_fail);
    }

    @Override
    protected void initData(Bundle bundle) {
        // This activity is passed as the BleManageListener, so connection and data callbacks land
        // in openNotify, onDisconnected and onReceivedValue below.
        iBleManage = new BleManageUtils(this, this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        connectLightAdapter = new ConnectLightAdapter();
        recyclerView.setAdapter(connectLightAdapter);
        // Builds the all-zero status list before any connect is posted, so the index updates in
        // the result handlers find a slot for every device.
        createData();
        ivClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tells subscribers to refresh the light list and the groups before this screen
                // closes.
                EventBus.getDefault().post(new HomeLightEvent());
                EventBus.getDefault().post(new ChangeGroupByDeviceChangedEvent());
                finish();
            }
        });
        btnFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not finish this activity, so the results stay on screen behind the failure
                // help.
                RouterPath.gotoBleConnectFailPath();
            }
        });
        handlerThread = new HandlerThread("bindDevice");
        handlerThread.start();
        // Messages run one at a time on the bindDevice thread in the order posted, so a device's
        // connect and writes happen off the main thread without overlapping.
        workHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Connects only while devices remain; once devicePosition equals the list size
                    // the message does nothing, which ends the run.
                    case INT_CONNECT:
                        //连接
                        if (deviceList.size() > devicePosition) {
                            searchResult = deviceList.get(devicePosition);
                            iBleManage.setBLEScanResult(searchResult);
                            iBleManage.connect(false);
                        }
                        break;
                    case INT_BIND:
                        // Set before the write so onReceivedValue treats the next reply as the
                        // answer to the netkey step.
                        int_write = 0;
                        iBleManage.writeData(BleCommand.getDefaultNetkeyData());
                        break;
                    case SEND_BIND:
                        // Marks the add-device step, so a state-0 reply now counts as a successful
                        // bind.
                        int_write = 1;
                        byte[] ucast = ActivityUtils.getByte();
                        byte[] devicedata = BleCommand.getAddDeviceData(ActivityUtils.getLocalNetKey(), 0x10, ucast, 0x02);
                        iBleManage.writeData(devicedata);
                        break;
                }
            }
        };
        // Starts the chain with the device at index 0.
        message_init_connect();

    }

    @Override
    protected void destory() {
        if (handlerThread != null) {
            // Stops the worker looper so no queued connect or write runs after the activity is
            // gone.
            handlerThread.quit();
        }
        if (iBleManage != null) {
            // Drops any BLE link that is still open.
            iBleManage.disConnectAll();
        }
    }

    /**
     * QUIT only finishes this activity, and devices already saved stay in the table; the Cancel
     * listener does nothing.
     */
    private void showDialog() {
        new CustomDialog.Builder(this)
                .setTitle("Do you want to quit adding?")
                .setMessage("Adding a successful device will not affect you")
                .setPositiveButton("QUIT", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create()
                .show();
    }

    /**
     * Message codes for workHandler: connect, default netkey write, add-device write.
     */
    public static final int INT_CONNECT = 0;
    public static final int INT_BIND = 1;
    public static final int SEND_BIND = 2;

    //发送连接消息
    private void message_init_connect() {
        Message msg = Message.obtain();
        msg.what = INT_CONNECT;
        workHandler.sendMessage(msg);
    }

    //默认netkey发送消息
    private void message_init_bind() {
        Message msg = Message.obtain();
        msg.what = INT_BIND;
        workHandler.sendMessage(msg);
    }

    //发送地址消息
    private void message_send_bind() {
        Message msg = Message.obtain();
        msg.what = SEND_BIND;
        workHandler.sendMessage(msg);
    }

    private void updateFailUI() {
        // After the last device, extra disconnect callbacks are ignored, so the counts stay put
        // and listStatus.set cannot go out of range.
        if (devicePosition >= listStatus.size()) {
            return;
        }
        failCount++;
        tvName.setText("complete");
        // For example, 2 successes and 1 failure show as "2success   1fail".
        tvDescribe.setText(sucessCount + "success   " + failCount + "fail");
        llConnectFinish.setVisibility(View.VISIBLE);
        listStatus.set(devicePosition, 2);
        connectLightAdapter.notifyItemChanged(devicePosition);
        // Moves to the next device and posts its connect; the failed one is not retried.
        devicePosition++;
        message_init_connect();
    }

    private void createData() {
        for (int i = 0; i < deviceList.size(); i++) {
            listStatus.add(0);
        }
        connectLightAdapter.setNewData(deviceList, listStatus);
    }

    @Override
    public void openNotify() {
        // Callbacks that arrive before initView has set context are ignored.
        if (context == null) {
            return;
        }
        //发送默认netk,写入消息到工作线程
        message_init_bind();
    }

    @Override
    public void onDisconnected() {
        if (context == null) {
            return;
        }
        updateFailUI();
    }

    /**
     * Which write is waiting for its reply: -1 before any, 0 for the default netkey, 1 for the
     * add-device data. A reply with a nonzero state matches neither branch and leaves the step
     * waiting.
     */
    private int int_write = -1;

    @Override
    public void onReceivedValue(String macAddress, int state, String data) {
        if (context == null) {
            return;
        }
        if (int_write == 0 && state == 0) {
            //发送绑定消息
            message_send_bind();
        } else if (int_write == 1 && state == 0) {
            //成功
            updateSucessUI();
        }
    }

    private void updateSucessUI() {
        if (devicePosition >= listStatus.size()) {
            return;
        }
        sucessCount++;
        tvName.setText("complete");
        tvDescribe.setText(sucessCount + "success   " + failCount + "fail");
        llConnectFinish.setVisibility(View.VISIBLE);
        listStatus.set(devicePosition, 1);
        connectLightAdapter.notifyItemChanged(devicePosition);
        TableDevice tableDevice = new TableDevice();
        // The advertising bytes become one continuous hex string so getFwType can search it; -1 is
        // stored when the marker is absent.
        tableDevice.setFwType(getFwType(Arrays.bytesToHexString(searchResult.getAdvertisingData(), "")));
        tableDevice.setMac(searchResult.getMacAddress());
        // The unicast address comes from the value stored under the MMKV key "address", not from
        // this device's reply.
        String address = MMKV.defaultMMKV().decodeString("address");
        tableDevice.setUnicast_address(address);
        //添加到分组id
        tableDevice.setGroupid("49152");
        tableDevice.save();
        // Refreshes DeviceDataManager from the table after the save.
        DeviceDataManager.get().syncTableDeviceData();
        devicePosition++;
        // The next device's connect is posted only after this one is saved.
        message_init_connect();
    }

    /**
     * Finds the 10-character marker "73616E7369" in the hex string and parses the 4 hex digits
     * right after it. For example, a marker at index 6 gives the digits at 16..19. Returns -1 if
     * the marker is missing. Throws StringIndexOutOfBoundsException if fewer than 4 digits follow
     * it.
     */
    public int getFwType(String input) {
        int markerIndex = input.indexOf("73616E7369");
        if (markerIndex < 0) {
            return -1;
        }
        String s = input.substring(0, markerIndex);
        String substring = input.substring(s.length() + 10, s.length() + 14);
        return StringUtils.hexTo10(substring);
    }
}
