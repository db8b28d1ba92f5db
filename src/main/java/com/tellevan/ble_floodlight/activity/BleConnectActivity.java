/*
 * Adds the lights chosen on the search screen to the mesh one at a time and shows a success or
 * failure mark for each, then a summary. initData takes the list from the "device" extra and shows
 * it in the adapter. It registers for the add-complete and add-fail events and starts a
 * "bindDevice" HandlerThread whose handler calls MeshService.startAddDevice for the entry at
 * devicePosition. Each result event updates that row, waits 500 ms, then performNextAddAction
 * either moves to the next entry and posts another connect message, or shows the summary.
 * deviceList is read on the worker thread and cleared in onDestroy, so both places synchronize on
 * the activity.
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
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.tellevan.ble_floodlight.MainActivity;
import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.adapter.ConnectLightAdapter;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.Utils;
import com.tellevan.ble_floodlight.view.CustomDialog;
import com.tellevan.ble_floodlight.view.EditableDialogView;
import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshEvent;
import com.tellevan.blelibrary.model.DeviceInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Layout(R.layout.layout_activity_connect)
public class BleConnectActivity extends BaseActivity implements EventListener<String> {

    private ImageView ivClosed;
    private View llConnectFinish;
    private TextView tvName, tvDescribe, btnOk, btnFail;
    private RecyclerView recyclerView;
    /**
     * Counts add-fail events; showResultUI works out the success count as list size minus this
     * value.
     */
    private int failCount=0;
    private ConnectLightAdapter connectLightAdapter;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // handlerThread stays null when initData returned early on an empty list.
        if (handlerThread!=null){
            handlerThread.quit();
        }
        // Uses the same lock as the worker's INT_CONNECT branch, so the worker never reads the
        // list while it is being cleared; the null then makes performNextAddAction return early.
        synchronized (this) {
            if (deviceList!=null){
                deviceList.clear();
                deviceList=null;
            }
        }
    }

    @Override
    protected void initView() {
        ivClosed = findViewById(R.id.iv_closed);
        llConnectFinish = findViewById(R.id.ll_connect_finish);
        tvName = findViewById(R.id.tv_name);
        tvDescribe = findViewById(R.id.tv_describe);
        recyclerView = findViewById(R.id.recycler_view);
        btnOk = findViewById(R.id.btn_ok);
        btnFail = findViewById(R.id.btn_fail);
    }

    /**
     * Trims the input and rejects it if any of the library's own devices already has that exact
     * name (case-sensitive equals). On a clash it shows a toast and leaves the row text unchanged;
     * otherwise it updates the row, the mesh device name and the saved data. Example: " Lamp "
     * becomes "Lamp" and is refused if a device is already named "Lamp".
     */
    private void setName(DeviceInfo deviceInfo, TextView textView, String name) {
        name = name.trim();
        //判断是否有重名
        List<DeviceInfo> devices = BleLibApplication.getInstance().getMesh().getMyDevices();
        for (int i = 0; i < devices.size(); i++) {
            DeviceInfo info = devices.get(i);
            if (info.name != null && info.name.equals(name)) {
                showToastMsg((String) getResources().getText(R.string.naming_repet));
                return;
            }
        }

        textView.setText(name);

        BleLibApplication.getInstance().getMesh().updateDeviceName(deviceInfo, name);
        BleLibApplication.getInstance().getMesh().saveOrUpdate(BleConnectActivity.this);

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        //获取要添加的灯的列表
        Serializable serializable =getIntent().getSerializableExtra("device");
        ArrayList<DeviceInfo>  lightList = (ArrayList<DeviceInfo>)serializable;
        // With an empty list no listener, thread or handler is set up, so nothing is added and the
        // buttons have no click handlers.
        if (lightList.size()==0){
            return;
        }
        // deviceList and the adapter hold the same list object, so status set on its entries shows
        // in the rows after notifyItemChanged.
        deviceList = lightList;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        connectLightAdapter = new ConnectLightAdapter(this, lightList);
        // Each row's rename opens an input dialog whose result goes to setName with that row's
        // device and TextView.
        connectLightAdapter.setOnRenameClickListener((deviceInfo,textView, position) -> {
            EditableDialogView dialog = new EditableDialogView(BleConnectActivity.this,
                    editComplete -> setName(deviceInfo,textView, editComplete),
                    "", getResources().getString(R.string.input_light_name));
            dialog.show();

        });
        recyclerView.setAdapter(connectLightAdapter);

        ivClosed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a tap that comes too soon after the previous one.
                if (Utils.isFastClick()) {
                    return;
                }
                goMainActivity();
            }
        });
        btnFail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(BleConnectActivity.this, ConnectFailActivity.class)
                        .putExtra("ConnectFailActivityName",getResources().getString(R.string.whyFailed)));
                Log.e(TAG, "click btnFail");
            }
        });

        // Listeners are registered before the first connect message is sent below.
        addEventListener();
        handlerThread = new HandlerThread("bindDevice");
        handlerThread.start();

        // The handler runs on the bindDevice thread, so startAddDevice is called off the UI
        // thread.
        workHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case INT_CONNECT:
                        DeviceInfo info = null;
                        synchronized (BleConnectActivity.this) {
                            // The size check covers a list that onDestroy has cleared or nulled;
                            // in that case no add is started for this position.
                            if (deviceList!=null && deviceList.size()>devicePosition){
                                info = deviceList.get(devicePosition);
                            }
                        }
                        if (info!=null){
                            MeshService.getInstance().startAddDevice(info);
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Starts the chain at devicePosition 0; each later step is triggered by a result event.
        message_init_connect();
    }

    private void goMainActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        // CLEAR_TOP removes the activities above an existing MainActivity in the task, so this
        // screen and the search screen are closed.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    private Handler workHandler;
    private HandlerThread handlerThread;

    public static final int INT_CONNECT = 0;

    /**
     * Index of the device being added; only performNextAddAction changes it, and both result
     * events use it to choose the row to refresh.
     */
    private int devicePosition = 0;

    public ArrayList<DeviceInfo> deviceList = null;

    private void message_init_connect() {
        Message msg = Message.obtain();
        msg.what = INT_CONNECT;
        workHandler.sendMessage(msg);
    }


    @Override
    protected boolean showLeftArrow() {
        return false;
    }

    @Override
    protected String showTitle() {
        return null;
    }

    private void addEventListener() {
        // These type strings must match the case labels in performed, or results are never
        // handled.
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_ADD_DEVICE_COMPLETE", this);
        BleLibApplication.getInstance().addEventListener("com.tellevan.sig.mesh.EVENT_TYPE_ADD_DEVICE_FAIL", this);
    }

    @Override
    protected void destory() {
        // Unregisters this activity from the library's events.
        BleLibApplication.getInstance().removeEventListener(BleConnectActivity.this);
    }

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    /**
     * Empty body: the back key does nothing, so the screen is left only through the close dialog
     * or the OK button.
     */
    @Override
    public void onBackPressed() {
        //不让操作按返回键
    }

    private void showDialog(){
        new CustomDialog.Builder(this)
                .setTitle(getResources().getString(R.string.quit))
                .setMessage(getResources().getString(R.string.no_affect_you))
                .setPositiveButton(getResources().getString(R.string.QUIT), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        goMainActivity();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.CANCEL),new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create().show();
    }

    private void showResultUI() {
        tvName.setText(getResources().getString(R.string.COMPLETE));
        // Example: 3 devices with 1 failure shows "2 <success>   1 <fail>", using the localized
        // words.
        tvDescribe.setText((deviceList.size()-failCount)+" "+ getResources().getString(R.string.success)+ "   "
                +failCount+" "+getResources().getString(R.string.fail));
        llConnectFinish.setVisibility(View.VISIBLE);
        // The close icon is hidden once the summary shows, leaving OK as the way out.
        ivClosed.setVisibility(View.INVISIBLE);
    }

    private void performNextAddAction() {
        if (deviceList == null) {
            return;
        }
        // Example: with 3 devices, the result for position 2 matches 3-1, so the summary shows and
        // the position resets to 0; earlier positions step forward and send the next connect
        // message.
        if (deviceList.size()-1 == devicePosition) {
            Log.e(TAG, "所有设备添加OK");
            devicePosition = 0 ;
            showResultUI();
        } else {
            devicePosition++;
            message_init_connect();
        }
    }

    @Override
    public void performed(Event<String> event) {
        Log.e(TAG, "回调来了+++++++");
        switch (event.getType()) {
            case "com.tellevan.sig.mesh.EVENT_TYPE_ADD_DEVICE_COMPLETE":
                DeviceInfo info = ((MeshEvent) event).getDeviceInfo();
                Log.e(TAG, "performed: 回调添加设备成功" + info.getMacAddress());

                // Marks success with 1 on the device carried by the event, then redraws the row at
                // the current position.
                info.connectStatusType=1;
                connectLightAdapter.notifyItemChanged(devicePosition);

                // Waits 500 ms before the next device, on a Handler bound to the looper of the
                // thread that delivered the event.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performNextAddAction();
                    }
                }, 500);

                break;

            case "com.tellevan.sig.mesh.EVENT_TYPE_ADD_DEVICE_FAIL":
                Log.e(TAG, "performed: 回调添加设备失败");
                // A failure marks the list entry at the current position with 0, since the device
                // is taken from deviceList here rather than from the event.
                deviceList.get(devicePosition).connectStatusType=0;
                connectLightAdapter.notifyItemChanged(devicePosition);

                failCount++;

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        performNextAddAction();
                    }
                }, 500);
                break;
        }
    }

}
