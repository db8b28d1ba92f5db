package com.tellevan.ble_floodlight.base;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows BluetoothAdapter.ACTION_STATE_CHANGED for one activity: drops its "turn on Bluetooth"
 * dialog when Bluetooth comes on, and shows it again when Bluetooth goes off.
 */
public class BluetoothReceiver extends BroadcastReceiver {

    private final BaseActivity mActivity;

    public BluetoothReceiver(BaseActivity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            mActivity.dismissBleOpenDialog();
        } else if (state == BluetoothAdapter.STATE_OFF) {
            mActivity.showBleOpenDialog();
        }
    }
}
