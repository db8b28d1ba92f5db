/*
 * Adapts the OKBLE client to the IBleManage interface for one current device and reports link
 * events to a BleManageListener on the UI thread. setBLEScanResult must run first: it creates the
 * device that connect and writeData use and registers the listener that drives the rest. Once
 * connected, the code waits 1 s, enables notify/indicate on WRITE_UUID, then waits another 1 s and
 * calls openNotify, whether enabling succeeded or failed. Each received frame is turned into hex
 * and given a status from its fourth byte, then forwarded.
 */
package com.tellevan.bleFloodlight.ble;

import android.app.Activity;
import android.os.Handler;

import com.a1anwang.okble.client.core.OKBLEDevice;
import com.a1anwang.okble.client.core.OKBLEDeviceImp;
import com.a1anwang.okble.client.core.OKBLEDeviceListener;
import com.a1anwang.okble.client.core.OKBLEOperation;
import com.a1anwang.okble.client.scan.BLEScanResult;
import com.tellevan.blelibrary.utils.Arrays;
import com.my.httpapi.api.baseUtils.LogUtils;
import com.tellevan.bleFloodlight.ble.bleInterface.BleManageListener;
import com.tellevan.bleFloodlight.ble.bleInterface.IBleManage;
import com.tellevan.bleFloodlight.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class BleManageUtils implements IBleManage {
    /**
     * This may be null; each forwarding method checks it before calling.
     */
    private BleManageListener bleManageListener;

    /**
     * This is the current device, replaced on each setBLEScanResult call; connect and writeData
     * throw NullPointerException until it has been set.
     */
    private OKBLEDevice okbleDevice;

    public static final int SUCESS = 0;

    public static final int FAIL = 1;

    public static final int ERROR = 2;

    public static final int UNSUPPORT = 3;

    /**
     * This stays at -1 until the first frame arrives; after that it holds only SUCESS or FAIL.
     */
    private int localStatus = -1;

    /**
     * The delay is in milliseconds and is used both before enabling notify and before reporting
     * openNotify.
     */
    private static final int postDelayTime = 1000;

    private Activity activity;
    /**
     * Every device ever created is kept here so that disConnectAll also reaches earlier devices;
     * entries are never removed in this class.
     */
    private List<OKBLEDevice> list_device = new ArrayList<>();

    public BleManageUtils(Activity activity, BleManageListener bleManageListener) {
        this.bleManageListener = bleManageListener;
        this.activity = activity;
    }


    @Override
    public boolean connect(boolean noCache) {
        return okbleDevice.connect(noCache);
    }


    @Override
    public void disConnectAll() {
        for (int i = 0; i < list_device.size(); i++) {
            list_device.get(i).disConnect(false);
        }

    }

    @Override
    public void setBLEScanResult(BLEScanResult bleScanResult) {
        // Each call builds a new device object, even for a scan result seen before, and leaves the
        // older ones in list_device.
        okbleDevice = new OKBLEDeviceImp(activity, bleScanResult);
        okbleDevice.addDeviceListener(okbleDeviceListener);
        list_device.add(okbleDevice);
    }

    @Override
    public void writeData(byte[] data) {
        // The write is queued on the current device, and its callbacks only log, so a failed write
        // never reaches the BleManageListener.
        okbleDevice.addWriteOperation(Constant.WRITE_UUID, data, new OKBLEOperation.WriteOperationListener() {
            @Override
            public void onWriteValue(byte[] value) {
                LogUtils.i("code：" + Arrays.bytesToHexString(value, null));
            }

            @Override
            public void onFail(int errorCode, String info) {
                LogUtils.e("code：" + info);
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                LogUtils.i("addWriteOperation 成功");
            }
        });
    }


    /**
     * 打开读属性
     */
    private void notifyOrIndicate() {
        // Notify/indicate is enabled on the same characteristic UUID that writeData uses.
        okbleDevice.addNotifyOrIndicateOperation(Constant.WRITE_UUID, true, new OKBLEOperation.NotifyOrIndicateOperationListener() {
            @Override
            public void onNotifyOrIndicateComplete() {
                LogUtils.e("打开读属性成功");
                activity.runOnUiThread(() -> new Handler().postDelayed(() -> openNotify(), postDelayTime));
            }

            @Override
            public void onFail(int errorCode, String info) {
                LogUtils.e("打开读属性失败");
                // openNotify is still reported after a failure, so the listener cannot tell
                // success from failure.
                activity.runOnUiThread(() -> new Handler().postDelayed(() -> openNotify(), postDelayTime));
            }

            @Override
            public void onExecuteSuccess(OKBLEOperation.OperationType operationType) {
                LogUtils.e("打开读属性成功");
            }
        });
    }

    /**
     * 监听蓝牙状态
     */
    private OKBLEDeviceListener okbleDeviceListener = new OKBLEDeviceListener() {
        //连接成功
        @Override
        public void onConnected(String s) {
            LogUtils.e("onConnected：" + s);
            // The Handler is created inside runOnUiThread, so the delayed notifyOrIndicate call
            // also runs on the main thread.
            activity.runOnUiThread(() -> new Handler().postDelayed(() -> notifyOrIndicate(), postDelayTime));
        }

        //蓝牙断开
        @Override
        public void onDisconnected(String s) {
            LogUtils.e("onDisconnected：" + s);
            activity.runOnUiThread(() -> disconnected());
        }

        @Override
        public void onReadBattery(String s, int i) {
            LogUtils.e("onReadBattery：" + s);
        }


        @Override
        public void onReceivedValue(String mac_address, String uuid, byte[] bytes) {
            String data = ScanRecordUtil.bytesToHex(bytes);
            LogUtils.e("onReceivedValue ==>" + mac_address + ":" + data);
            // Characters 6–8 of the hex string are the fourth byte: bytes 01 02 03 00 give
            // "01020300", code "00" and SUCESS, while a frame shorter than 4 bytes gives "" and
            // FAIL.
            String code = data.length() >= 8 ? data.substring(6, 8) : "";
            if ("00".equals(code)) {
                localStatus = SUCESS;
            } else {
                localStatus = FAIL;
            }
            LogUtils.e("code：" + code);
            // The status of this frame is captured here and delivered with its data on the UI thread.
            final int status = localStatus;
            activity.runOnUiThread(() -> receivedValue(uuid, status, data));
        }

        @Override
        public void onWriteValue(String s, String s1, byte[] bytes, boolean b) {
            LogUtils.e("onWriteValue：" + s + ":" + ScanRecordUtil.bytesToHex(bytes));
        }

        @Override
        public void onReadValue(String s, String s1, byte[] bytes, boolean b) {
            LogUtils.e("onReadValue：" + s + ":" + ScanRecordUtil.bytesToHex(bytes));
        }

        @Override
        public void onNotifyOrIndicateComplete(String mac_address, String uuid, boolean openOrisNotifyOrIndicate, boolean success) {
            LogUtils.e("onNotifyOrIndicateComplete：" + mac_address + "    success:" + success);
        }
    };


    /**
     * 打开读属性
     */
    private void openNotify() {
        if (bleManageListener != null)
            bleManageListener.openNotify();
    }

    /**
     * 蓝牙断开
     */
    private void disconnected() {
        if (bleManageListener != null)
            bleManageListener.onDisconnected();
    }

    /**
     * 蓝牙返回数据
     */
    private void receivedValue(String uuid, int status, String data) {
        if (bleManageListener != null)
            bleManageListener.onReceivedValue(uuid, status, data);
    }
}
