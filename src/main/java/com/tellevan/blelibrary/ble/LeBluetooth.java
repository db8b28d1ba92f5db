/*
 * Wraps the default BluetoothAdapter for support and on/off checks, a request to turn it on, and
 * LE scans. startScan and stopScan keep mScanning in step with the system scanner. One
 * ScanCallback object is used for every start and stop, so the system can match them. It forwards
 * results and failures to whichever LeScanCallback was set last.
 */
package com.tellevan.blelibrary.ble;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The phone's Bluetooth LE adapter: whether it is there and on, and LE scanning, whose results go
 * to the one LeScanCallback set.
 */
@SuppressLint("MissingPermission")
public class LeBluetooth {
    private static final String TAG = "LeBluetooth";
    private static LeBluetooth mThis;

    private LeScanCallback mCallback;
    private boolean mScanning;

    private final ScanCallback mScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            // Results with no scan record are dropped, so the scanRecord given to onLeScan is
            // never null.
            if (mCallback != null && result.getScanRecord() != null) {
                mCallback.onLeScan(result.getDevice(), result.getRssi(), result.getScanRecord().getBytes());
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            for (ScanResult result : results) {
                // Each batched result goes through the same path as a single one.
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(int errorCode) {
            // A failed scan counts as stopped, so a later stopScan does nothing and reports no
            // onStoppedScan.
            mScanning = false;
            if (mCallback != null) {
                mCallback.onScanFail(errorCode);
            }
        }
    };

    public static synchronized LeBluetooth getInstance() {
        if (mThis == null) {
            mThis = new LeBluetooth();
        }
        return mThis;
    }

    private BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isSupport(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Needs both the LE feature and an adapter; a device with classic Bluetooth only gets
        // false.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)
                && manager != null && manager.getAdapter() != null;
    }

    public boolean isEnabled() {
        BluetoothAdapter adapter = getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to turn Bluetooth on.
     */
    public void enable(Context context) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (!(context instanceof Activity)) {
            // Starting an activity from a context that is not an Activity requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public void setLeScanCallback(LeScanCallback callback) {
        mCallback = callback;
    }

    /**
     * Scans for all devices, or only for those that offer one of the given services. Returns
     * false when Bluetooth is off.
     */
    public boolean startScan(UUID[] serviceUUIDs) {
        // With Bluetooth off or no scanner available, the failure is reported to the callback as
        // an internal error as well as through the return value.
        BluetoothLeScanner scanner = isEnabled() ? getAdapter().getBluetoothLeScanner() : null;
        if (scanner == null) {
            if (mCallback != null) {
                mCallback.onScanFail(ScanCallback.SCAN_FAILED_INTERNAL_ERROR);
            }
            return false;
        }
        if (mScanning) {
            // Stops a running scan first, since starting again with the same ScanCallback would
            // otherwise fail as already started.
            scanner.stopScan(mScanCallback);
        }
        List<ScanFilter> filters = new ArrayList<>();
        // Null leaves the filter list empty, which matches every device. Each UUID gets its own
        // filter, and a device matching any one of them is reported.
        if (serviceUUIDs != null) {
            for (UUID uuid : serviceUUIDs) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        mScanning = true;
        if (mCallback != null) {
            // This is called before the system scan starts, so a scan that then fails still gets
            // onStartedScan before onScanFail.
            mCallback.onStartedScan();
        }
        scanner.startScan(filters, settings, mScanCallback);
        Log.d(TAG, "startScan");
        return true;
    }

    public void stopScan() {
        if (!mScanning) {
            return;
        }
        mScanning = false;
        // With Bluetooth already off there is no scanner to stop, yet onStoppedScan is still
        // reported.
        BluetoothLeScanner scanner = isEnabled() ? getAdapter().getBluetoothLeScanner() : null;
        if (scanner != null) {
            scanner.stopScan(mScanCallback);
        }
        if (mCallback != null) {
            mCallback.onStoppedScan();
        }
    }

    public interface LeScanCallback {
        void onStartedScan();

        void onStoppedScan();

        void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);

        void onScanFail(int errorCode);
    }
}
