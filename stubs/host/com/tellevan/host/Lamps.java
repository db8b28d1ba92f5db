// Stand-in for the lamps in the phone's Bluetooth range and the phone's Bluetooth switch: the host's
// API (tests, start command) to put lamps in range, read their state and turn Bluetooth on.
package com.tellevan.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.tellevan.blelibrary.model.Constant;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

/**
 * Lamps in range, their mesh (commands written on one lamp's connection reach the lamps of its
 * network: by unicast address, by group, or all with 0xFFFF), and the adverts a scan sees. Starts
 * empty for each new Robolectric application, with Bluetooth off as Robolectric has it; the first
 * call also gives the phone Bluetooth LE (LeBluetooth.isSupport).
 * <pre>
 *   Lamps.bluetoothOn();
 *   Lamp lamp = Lamps.put(1, "A4:C1:38:00:00:01");   // a floodlight, not in a mesh yet
 *   ... lamp.on, lamp.brightness, lamp.unicast, lamp.groups, lamp.schedules ...
 * </pre>
 */
public final class Lamps {
    /** Firmware types by device type 1-6 (DeviceInfo.getDeviceType). */
    private static final int[] FWTYPES = {Constant.FloodLight, Constant.PlantLight, Constant.FloodLight_DIY,
            Constant.PlantLight_Panel, Constant.XiDingLight_CCT, Constant.skyLight_CCT};
    static final long ADVERT_DELAY_MS = 100;
    static final long CONNECT_DELAY_MS = 300;
    static final long REPLY_DELAY_MS = 20;

    private static final Map<String, Lamp> lamps = new LinkedHashMap<>();
    private static ShadowBluetoothLeScanner scanner;
    private static Application app;
    private static Handler handler;

    private Lamps() {
    }

    /**
     * For a new Robolectric application (a new test or run): forgets the lamps of the earlier one,
     * and makes the phone one with Bluetooth LE, which Robolectric's package manager does not
     * report by default.
     */
    private static void check() {
        if (app != RuntimeEnvironment.getApplication()) {
            app = RuntimeEnvironment.getApplication();
            lamps.clear();
            scanner = null;
            handler = new Handler(Looper.getMainLooper());
            shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        }
    }

    /**
     * Puts a lamp of device type 1-6 (1 floodlight, 2 plant light, 3 DIY floodlight, 4 plant panel,
     * 5 and 6 CCT lights) in range, fresh from the factory (in no mesh). The app looks only at MACs
     * that contain "A4", "C1" and "38", e.g. A4:C1:38:00:00:01.
     */
    public static Lamp put(int deviceType, String mac) {
        check();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Lamp lamp = new Lamp(mac, FWTYPES[deviceType - 1], adapter.getRemoteDevice(mac));
        shadowOf(lamp.device).setGattConnectionInterceptor(lamp::onGattConnection);
        lamps.put(mac, lamp);
        advertise(lamp);
        return lamp;
    }

    public static Lamp get(String mac) {
        check();
        return lamps.get(mac);
    }

    public static Collection<Lamp> all() {
        check();
        return lamps.values();
    }

    /** Takes a lamp out of range (or back): out of range it drops its connection and is silent. */
    public static void setInRange(Lamp lamp, boolean inRange) {
        lamp.inRange = inRange;
        if (inRange) {
            advertise(lamp);
        } else {
            lamp.dropConnection();
        }
    }

    /** Turns the phone's Bluetooth on, as the user would in the system settings. */
    public static void bluetoothOn() {
        setBluetooth(true);
    }

    public static void bluetoothOff() {
        setBluetooth(false);
    }

    private static void setBluetooth(boolean on) {
        check();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int previous = adapter.getState();
        shadowOf(adapter).setEnabled(on);
        Intent intent = new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    static void post(Runnable r, long delayMs) {
        check();
        handler.postDelayed(r, delayMs);
    }

    static void cancel(Runnable r) {
        check();
        handler.removeCallbacks(r);
    }

    /** A scan started: the lamps in range are seen a moment later. */
    static void scanStarted(ShadowBluetoothLeScanner s) {
        check();
        scanner = s;
        post(() -> {
            for (Lamp lamp : new ArrayList<>(lamps.values())) {
                deliver(lamp);
            }
        }, ADVERT_DELAY_MS);
    }

    private static void advertise(Lamp lamp) {
        post(() -> deliver(lamp), ADVERT_DELAY_MS);
    }

    private static void deliver(Lamp lamp) {
        if (scanner == null || !lamp.inRange || lamps.get(lamp.mac) != lamp) {
            return;
        }
        ScanResult result = lamp.scanResult();
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(scanner.getActiveScans())) {
            ScanCallback callback = scan.scanCallback();
            List<ScanFilter> filters = scan.scanFilters();
            if (callback != null && (filters == null || filters.isEmpty() || matches(filters, result))) {
                callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
    }

    private static boolean matches(List<ScanFilter> filters, ScanResult result) {
        for (ScanFilter filter : filters) {
            if (filter.matches(result)) {
                return true;
            }
        }
        return false;
    }

    /** The phone wrote a command on a lamp's connection: it reaches the lamps it is meant for. */
    static void written(BluetoothGatt gatt, byte[] frame) {
        check();
        Lamp proxy = null;
        for (Lamp lamp : lamps.values()) {
            if (lamp.isConnectedTo(gatt)) {
                proxy = lamp;
            }
        }
        if (proxy == null || !proxy.inRange) {
            return;
        }
        int address = MeshFrame.address(frame);
        if (address == 0) {
            proxy.handle(frame, proxy);
            return;
        }
        if (!proxy.isProvisioned()) {
            return;
        }
        for (Lamp lamp : new ArrayList<>(lamps.values())) {
            if (lamp.inRange && Arrays.equals(lamp.netKey, proxy.netKey) && lamp.accepts(address)) {
                lamp.handle(frame, proxy);
            }
        }
    }
}
