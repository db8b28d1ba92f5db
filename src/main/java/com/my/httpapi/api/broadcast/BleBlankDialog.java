package com.my.httpapi.api.broadcast;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * Says that Bluetooth is off, with a button to the phone's Bluetooth settings.
 */
public class BleBlankDialog extends AlertDialog {
    public BleBlankDialog(Context context) {
        super(context);
        setMessage("Bluetooth is off. Turn it on to reach the lights.");
        setButton(BUTTON_POSITIVE, "Settings",
                (dialog, which) -> context.startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
    }
}
