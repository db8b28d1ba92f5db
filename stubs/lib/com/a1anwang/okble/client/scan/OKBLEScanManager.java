// Stand-in for OKBLE's scan manager (com.a1anwang:OKBLE, not served): an LE scan over the
// platform's BluetoothLeScanner.
package com.a1anwang.okble.client.scan;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.content.pm.PackageManager;

@SuppressLint("MissingPermission")
public class OKBLEScanManager {
    private final Context context;
    private DeviceScanCallBack scanCallBack;
    private boolean scanning;

    private final ScanCallback leCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            if (scanCallBack != null && result.getScanRecord() != null) {
                scanCallBack.onBLEDeviceScan(new BLEScanResult(result.getDevice(),
                        result.getScanRecord().getBytes(), result.getRssi()), result.getRssi());
            }
        }
    };

    public OKBLEScanManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setScanCallBack(DeviceScanCallBack scanCallBack) {
        this.scanCallBack = scanCallBack;
    }

    public void startScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int failure = 0;
        if (adapter == null || !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            failure = 2;
        } else if (!adapter.isEnabled()) {
            failure = 1;
        } else if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            failure = 3;
        }
        if (failure != 0) {
            if (scanCallBack != null) scanCallBack.onFailed(failure);
            return;
        }
        stopScan();
        adapter.getBluetoothLeScanner().startScan(leCallback);
        scanning = true;
        if (scanCallBack != null) scanCallBack.onStartSuccess();
    }

    public void stopScan() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (scanning && adapter != null && adapter.isEnabled() && adapter.getBluetoothLeScanner() != null) {
            adapter.getBluetoothLeScanner().stopScan(leCallback);
        }
        scanning = false;
    }
}
