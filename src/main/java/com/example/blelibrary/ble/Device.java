/*
 * Manages one Bluetooth LE GATT connection and sends mesh and firmware-update commands over a
 * single mesh characteristic. connect opens an LE GATT link from the idle state.
 * onConnectionStateChange then marks the link connected and starts service discovery.
 * onServicesDiscovered stores the services, enables notifications on the first service that offers
 * the mesh characteristic, keeps that service's UUID for every later write, reports to the
 * DeviceCallback and, on API 21 and above, requests a larger MTU. Each command is built by
 * BleCommand and written without response, and only while mConnState is connected. Notifications
 * from the device are passed through to the callback's onNotify.
 */
package com.example.blelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tellevan.blelibrary.model.UpdateInfo;
import com.tellevan.blelibrary.ble.UuidInfo;
import com.tellevan.blelibrary.utils.Arrays;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Device extends BluetoothGattCallback {
    private static final String TAG = "Device";
    /**
     * Static, so one firmware image is shared by every Device instance. startOta sets it, and the
     * chunk, end and switch senders log and return while it is null.
     */
    private static byte[] mFirmwareData;
    /**
     * The states are distinct bit values, but the code only compares them for equality and never
     * combines them as masks.
     */
    private static final int CONN_STATE_IDLE = 1;
    private static final int CONN_STATE_CONNECTING = 2;
    private static final int CONN_STATE_CONNECTED = 4;
    private static final int CONN_STATE_DISCONNECTING = 8;
    private static final int CONN_STATE_CLOSED = 16;

    private Context mContext;

    public Device(Context context) {
        mContext = context;
    }

    public List<BluetoothGattService> getServices() {
        return mServices;
    }

    protected BluetoothDevice device;
    protected byte[] scanRecord;
    protected int rssi;
    protected long lastTime;
    /**
     * Bound to the main looper; clear() drops everything queued here when disconnecting, starting
     * OTA or closing after a state change.
     */
    protected final Handler mDelayHandler = new Handler(Looper.getMainLooper());
    /**
     * Starts idle; connect proceeds only from idle, and onConnectionStateChange returns the state
     * to idle whenever the link closes.
     */
    private AtomicInteger mConnState = new AtomicInteger(CONN_STATE_IDLE);

    protected BluetoothGatt gatt;
    protected List<BluetoothGattService> mServices;

    private boolean serviceRefreshed = false;
    private DeviceCallback callback;

    /**
     * UUID of the service that carries the mesh characteristic, recorded by enableNotifications;
     * every write is addressed to it, so it stays null until discovery finds that characteristic.
     */
    private UUID uuid;
    /**
     * Copied from the update info given to startOta; its length goes with it into every OTA
     * command.
     */
    private byte[] curUnicast;
    /**
     * Set by connect, not by startOta. The netkey, prepare and switch commands read their key,
     * type and version fields from this instance.
     */
    private UpdateInfo updateInfo;
    /**
     * 517 is the largest ATT MTU that can be requested.
     */
    private static final int MTU_SIZE_MAX = 517;

    /**
     * Stores the target and its update info, then connects. A call made while not idle still
     * overwrites these fields, but no new link is opened.
     */
    public void connect(BluetoothDevice device, byte[] scanRecord, int rssi, UpdateInfo updateInfo) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.updateInfo = updateInfo;
        connect(mContext);
    }

    private void connect(Context context) {
        lastTime = 0;
        // Any other state ignores the call, so a repeated connect cannot open a second GATT
        // client.
        if (mConnState.get() == CONN_STATE_IDLE) {
            Log.e(TAG, "connect " + getDeviceName() + " -- " + getMacAddress());
            mConnState.set(CONN_STATE_CONNECTING);
            // On API 23 (M) and above the connection is forced onto the LE transport; older
            // versions use the default overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            } else {
                gatt = device.connectGatt(context, false, this);
            }
            // connectGatt can return null. disconnect then sees CONNECTING with no gatt, sets idle
            // and returns false. onDisconnect tells the callback the attempt ended.
            if (gatt == null) {
                disconnect();
                mConnState.set(CONN_STATE_IDLE);
                onDisconnect();
            }
        }

    }

    /**
     * Resets the refresh flag and reports the disconnect. It runs both when connectGatt fails and
     * after every non-success state change.
     */
    protected void onDisconnect() {
        serviceRefreshed = false;
        if (callback != null)
            callback.onDisconnected();
    }

    /**
     * Returns true when a link-level disconnect is under way and the later state-change callback
     * will close the GATT. It returns false when the state settled at once or there was nothing to
     * do. Connected goes to disconnecting, calls gatt.disconnect and returns true. Connecting
     * disconnects and closes at once, sets idle and returns false. Disconnecting returns true
     * without calling again. Idle or closed returns false.
     */
    public boolean disconnect() {
        Log.e(TAG, "disconnect " + getDeviceName() + " -- " + getMacAddress() + " -- " + mConnState.get());
        // Pending delayed work is dropped first, whatever the state.
        clear();
        int state = mConnState.get();
        if (state == CONN_STATE_CONNECTING || state == CONN_STATE_CONNECTED || state == CONN_STATE_DISCONNECTING) {
            if (gatt != null) {
                if (state == CONN_STATE_CONNECTED) {
                    mConnState.set(CONN_STATE_DISCONNECTING);
                    gatt.disconnect();
                    return true;
                } else if (state == CONN_STATE_CONNECTING) {
                    // No connection exists yet, so the client is closed here instead of waiting
                    // for a callback.
                    gatt.disconnect();
                    gatt.close();
                    mConnState.set(CONN_STATE_IDLE);
                    return false;
                } else {
                    return true;
                }
            } else {
                mConnState.set(CONN_STATE_IDLE);
                return false;
            }
        } else {
            return false;
        }
    }

    private void clear() {
        mDelayHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Ignores null arguments. Only unicastId is taken from this updateInfo; the prepare command
     * reads its other fields from the one given to connect.
     */
    public void startOta(UpdateInfo updateInfo, byte[] firmwareData) {
        if (updateInfo == null || firmwareData == null) {
            return;
        }
        Log.e(TAG, "Start OTA");
        resetOta();
        mFirmwareData = firmwareData;
        this.curUnicast = updateInfo.unicastId;
        // Nothing is sent unless the link is connected, though the firmware and unicast are stored
        // either way.
        sendOTAPrepareCommand();
    }

    private void resetOta() {
        clear();
    }

    public void sendDefaultNetkeyData() {
        if (mConnState.get() != CONN_STATE_CONNECTED) {
            return;
        }
        Log.e(TAG, "sendDefaultNetkeyData: 发送设备初始化默认netkey");
        // Sent without response to the mesh characteristic of the service found during discovery.
        byte[] default_netkey_data = BleCommand.getDefaultNetkeyData();
        Log.e(TAG, "default_netkey_data -->" + Arrays.bytesToHexString(default_netkey_data, ":"));
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, default_netkey_data);
        Log.e(TAG, "onNotifyEnabled: -------");
    }

    public void sendLocalNetkeyData() {
        if (mConnState.get() != CONN_STATE_CONNECTED) {
            return;
        }
        // Uses the network key from the connect-time update info, with the key's own length.
        byte[] local_netkey_data = BleCommand.getNetkeyData(updateInfo.networkKey, updateInfo.networkKey.length);
        Log.e(TAG, "local_netkey_date length -->" + local_netkey_data.length);
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, local_netkey_data);
        Log.e(TAG, "onNotifyEnabled: -------");
    }

    private void sendOTAPrepareCommand() {
        if (mConnState.get() != CONN_STATE_CONNECTED) {
            return;
        }
        // The prepare command carries the unicast address, device and sub-device type, hardware
        // version and the allowed software version range.
        byte[] begin_ota_data = BleCommand.getBeginUpgradeData(curUnicast, curUnicast.length, updateInfo.deviceType, updateInfo.subDeviceType, updateInfo.curHwVersion, updateInfo.miniSoftVersion, updateInfo.maxSoftVersion);
        Log.e(TAG, "begin_ota_data -->" + Arrays.bytesToHexString(begin_ota_data, ":"));
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, begin_ota_data);
    }

    /**
     * Passes the offset, the whole image and its length to BleCommand, which builds the packet for
     * that offset; callers choose each start value.
     */
    public void sendlocalBinDataWithOffset(int start) {
        if (mConnState.get() != CONN_STATE_CONNECTED) {
            return;
        }
        byte[] data = mFirmwareData;
        if (data == null) {
            Log.e(TAG, "固件为空 先下载固件");
            return;
        }
        int fileLen = data.length;
        byte[] status = BleCommand.getSendLocalBinDataWithOffset(curUnicast, curUnicast.length, start, data, fileLen);
        Log.e(TAG, "sendlocalBinDataWithOffset----SENDBINLEN(" + start + ")-----" + Arrays.bytesToHexString(status, ""));
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, status);
    }

    public void sendEndUpgradeBinData() {
        if (mConnState.get() != CONN_STATE_CONNECTED) {
            return;
        }
        byte[] data = mFirmwareData;
        if (data == null) {
            Log.e(TAG, "固件为空 先下载固件");
            return;
        }
        int fileLen = data.length;
        // The end command carries only the unicast address and the total image length.
        byte[] status = BleCommand.genEndUpgradeBinData(curUnicast, curUnicast.length, fileLen);
        Log.e(TAG, "sendEndUpgradeBinData=====" + Arrays.bytesToHexString(status, ""));
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, status);
    }

    /**
     * Still requires a firmware image to be loaded, although the switch packet carries only
     * unicast, type and hardware-version fields.
     */
    public void senSwitchFirmwareData() {
        if (mConnState.get() != CONN_STATE_CONNECTED) {
            return;
        }

        if (mFirmwareData == null) {
            Log.e(TAG, "固件为空 先下载固件");
            return;
        }

        byte[] status = BleCommand.genSwitchFirmwareData(curUnicast, curUnicast.length,
                updateInfo.deviceType, updateInfo.subDeviceType, updateInfo.curHwVersion);
        Log.e(TAG, "senSwitchFirmwareData=====" + Arrays.bytesToHexString(status, ""));
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, status);
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getDeviceName() {
        // Returns the text "null" when no device is set, so log lines never fail on a missing
        // device.
        return getDevice() == null ? "null" : getDevice().getName();
    }

    public String getMacAddress() {
        return getDevice() == null ? "null" : getDevice().getAddress();
    }


    public void setCallback(DeviceCallback callback) {
        this.callback = callback;
    }

    public boolean isConnected() {
        return mConnState.get() == CONN_STATE_CONNECTED;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        // A failed discovery disconnects. The state is connected at that point, so the close comes
        // from the later state-change callback.
        if (status == BluetoothGatt.GATT_SUCCESS) {
            List<BluetoothGattService> services = gatt.getServices();
            Log.e(TAG, "onServicesDiscovered:111 ");
            mServices = services;
            onServicesDiscovered(services);
        } else {
            Log.e(TAG, "onServicesDiscovered: ");
            disconnect();
        }
    }

    /**
     * Notifications are enabled before the callback hears of the services, and the MTU request is
     * made last.
     */
    protected void onServicesDiscovered(List<BluetoothGattService> services) {
        enableNotifications();
        if (callback != null)
            callback.onServicesDiscovered(services);
        if (Build.VERSION.SDK_INT >= 21) {
            gatt.requestMtu(MTU_SIZE_MAX);
        }
    }

    /**
     * If no service offers the mesh characteristic, uuid keeps its previous value and no
     * notification is enabled.
     */
    public void enableNotifications() {
        BluetoothGattService meshnService = getMeshnService();
        if (meshnService != null) {
            uuid = meshnService.getUuid();
            enableNotification(meshnService.getUuid(), UuidInfo.CHARACTERISTIC_UUID_MESH);
        }
    }

    /**
     * Returns the first service that has a characteristic whose UUID equals CHARACTERISTIC_UUID_MESH, or
     * null before discovery or if none matches.
     */
    private BluetoothGattService getMeshnService() {
        if (mServices == null) return null;
        for (BluetoothGattService mService : mServices) {
            for (BluetoothGattCharacteristic characteristic : mService.getCharacteristics()) {
                if (characteristic.getUuid().equals(UuidInfo.CHARACTERISTIC_UUID_MESH)) {
                    Log.e(TAG, "getMeshnService: CHARACTERISTIC_UUID_MESH");
                    return mService;
                }
            }
        }
        return null;
    }

    /**
     * Success means only that the local notification flag was set; it is then reported through
     * onNotifyEnabled. Failures are logged with their reason and reported nowhere else.
     */
    public void enableNotification(UUID serviceUuid, UUID characteristicUuid) {
        boolean success = false;
        String msg = "";
        // Requires a non-null gatt, so this must run after connect has created the client.
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = findNotifyCharacteristic(service, characteristicUuid);
            if (characteristic != null) {
                if (!gatt.setCharacteristicNotification(characteristic, true)) {
                    msg = "enable notification error";
                } else {
                    success = true;
                }
            } else {
                msg = "no characteristic";
            }
        } else {
            msg = "service is not offered by the remote device";
        }
        if (!success) {
            Log.e(TAG, "enable notification error: " + msg + " - " + characteristicUuid);
        } else {
            onNotifyEnabled();
        }
    }

    protected void onNotifyEnabled() {
        if (callback != null)
            callback.onNotifyEnable();
    }

    /**
     * Set-up or queueing failures are only logged, so the calling command gets no sign that its
     * packet was not sent.
     */
    private void writeCharacteristic(UUID serviceUuid, UUID characteristicUuid, int type, byte[] value) {
        boolean success = false;
        String msg = "";
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = findWritableCharacteristic(service, characteristicUuid, type);
            if (characteristic != null) {
                characteristic.setValue(value);
                characteristic.setWriteType(type);
                if (!gatt.writeCharacteristic(characteristic)) {
                    msg = "write characteristic error";
                } else {
                    success = true;
                }
            } else {
                msg = "no characteristic";
            }
        } else {
            msg = "service is not offered by the remote device";
        }
        if (!success) {
            Log.e(TAG, "writeCharacteristic error" + msg);
        }
    }

    /**
     * writeType 1 matches WRITE_TYPE_NO_RESPONSE. Every caller here passes that value, so the
     * property checked is PROPERTY_WRITE_NO_RESPONSE; any other type checks PROPERTY_WRITE. A
     * characteristic with the right UUID but without that property is skipped, and null comes
     * back.
     */
    private BluetoothGattCharacteristic findWritableCharacteristic(BluetoothGattService service, UUID characteristicUUID, int writeType) {
        BluetoothGattCharacteristic characteristic = null;
        int type = BluetoothGattCharacteristic.PROPERTY_WRITE;
        if (writeType == 1) {
            type = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        }
        List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
        for (BluetoothGattCharacteristic c : chars) {
            if ((c.getProperties() & type) != 0) {
                if (characteristicUUID.equals(c.getUuid())) {
                    characteristic = c;
                    break;
                }
            }
        }
        return characteristic;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        // Passes the characteristic's UUID and value straight on to onNotify.
        onNotify(characteristic.getUuid(), characteristic.getValue());
    }

    protected void onNotify(UUID characteristicUuid, byte[] value) {
        if (callback != null) {
            callback.onNotify(characteristicUuid, value);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicWrite(gatt, characteristic, status);
        Log.e(TAG, "onCharacteristicWrite------->>");
    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        super.onCharacteristicRead(gatt, characteristic, status);
        Log.e(TAG, "onCharacteristicRead------->>");
    }

    @Override
    public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorRead(gatt, descriptor, status);
        Log.e(TAG, "onDescriptorRead------->>");
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        super.onDescriptorWrite(gatt, descriptor, status);
        Log.e(TAG, "onDescriptorWrite------->>");
    }

    private BluetoothGattCharacteristic findNotifyCharacteristic(BluetoothGattService service, UUID characteristicUUID) {
        BluetoothGattCharacteristic characteristic = null;
        List<BluetoothGattCharacteristic> chars = service.getCharacteristics();
        for (BluetoothGattCharacteristic c : chars) {
            // Notify-capable characteristics are preferred. Indicate is tried only when no notify
            // characteristic with the UUID exists.
            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                if (characteristicUUID.equals(c.getUuid())) {
                    characteristic = c;
                    break;
                }
            }
        }
        if (characteristic != null) return characteristic;

        // no notify characteristic found, fall back to an indicate one
        for (BluetoothGattCharacteristic c : chars) {
            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                if (characteristicUUID.equals(c.getUuid())) {
                    characteristic = c;
                    break;
                }
            }
        }
        return characteristic;
    }

    /* For BluetoothGattCallback Start */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.e(TAG, "onConnectionStateChange  status :" + status + " state : " + newState);
        // Only a connected state reported with GATT_SUCCESS counts as a connection. Any other
        // pair, including connected with an error status, takes the close path.
        if (newState == BluetoothGatt.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            mConnState.set(CONN_STATE_CONNECTED);
            // onConnect fires only after discovery was accepted. Otherwise disconnect, seeing the
            // state now connected, starts a link disconnect and waits for this callback again.
            if (this.gatt != null && this.gatt.discoverServices()) {
                onConnect();
            } else {
                Log.e(TAG, "remote service discovery has been stopped status = " + newState);
                disconnect();
            }
        } else {
            Log.e(TAG, "Close");
            // Closing releases the client. The pending work is cleared, and the state returns to
            // idle so a later connect can proceed.
            if (this.gatt != null) this.gatt.close();
            clear();
            mConnState.set(CONN_STATE_IDLE);
            onDisconnect();
        }
    }

    protected void onConnect() {
        if (callback != null)
            callback.onConnected();
    }

    /**
     * Each method is called only when a callback has been set; every call from Device first checks
     * for null.
     */
    public interface DeviceCallback {
        public void onConnected();

        public void onDisconnected();

        public void onServicesDiscovered(List<BluetoothGattService> services);

        public void onNotifyEnable();

        public void onNotify(UUID characteristicUuid, byte[] value);

    }
}
