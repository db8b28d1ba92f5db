package com.tellevan.ble_floodlight;

import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.io.UncheckedIOException;

import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.ble.MeshService;
import com.tellevan.blelibrary.event.ScanEvent;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.store.SharedPreferenceHelper;
import com.tellevan.host.FirmwareServer;
import com.tellevan.host.Lamp;
import com.tellevan.host.Lamps;
import com.tellevan.host.Phone;

/**
 * A phone where the privacy notice was agreed to and these lamps were added to the mesh (through
 * MeshService, as the add-lights screens do), with Bluetooth on: the app is started and connected.
 */
public final class AddedLamps {
    private AddedLamps() {
    }

    public static Phone start(Lamp... lamps) {
        BleLibApplication app = BleLibApplication.getInstance();
        // The detail screens check for firmware updates: at the stand-in server, which HttpUtil
        // reads once, so one is started before the first check of the run.
        if (System.getProperty(FirmwareServer.PROPERTY) == null) {
            try {
                new FirmwareServer().start();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        SharedPreferenceHelper.setPrivacyAgreed(app, true);
        SharedPreferenceHelper.markPrivacyChecked(app);
        Lamps.bluetoothOn();
        Phone phone = new Phone();
        phone.launch();
        phone.run(1500);
        for (Lamp lamp : lamps) {
            add(phone, lamp);
        }
        // As after adding lights, the app goes back to the home screen, which connects.
        phone.start(new Intent(app, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        phone.run(8000);
        return phone;
    }

    /** Searches, picks the lamp found and adds it. */
    public static DeviceInfo add(Phone phone, Lamp lamp) {
        BleLibApplication app = BleLibApplication.getInstance();
        DeviceInfo[] found = new DeviceInfo[1];
        EventListener<String> listener = e -> {
            DeviceInfo seen = ((ScanEvent) e).advertisingDevice;
            if (seen.macAddress.equals(lamp.mac)) {
                found[0] = seen;
            }
        };
        app.addEventListener(ScanEvent.DEVICE_FOUND, listener);
        MeshService.getInstance().startAddDeviceScan();
        phone.run(500);
        app.removeEventListener(listener);
        assertNotNull("lamp seen by the scan", found[0]);
        MeshService.getInstance().startAddDevice(found[0]);
        phone.run(3000);
        DeviceInfo info = app.getMesh().getDeviceByMacAddress(lamp.mac);
        assertNotNull("lamp added", info);
        return info;
    }

    public static Context context() {
        return BleLibApplication.getInstance();
    }
}
