/*
 * Manages one BLE peripheral's GATT link and serves as its own GATT callback, so connection
 * changes, service discovery results and notifications all come back to this object. connect moves
 * the state from idle to connecting, onConnectionStateChange marks it connected and starts service
 * discovery, and onServicesDiscovered finds the service holding the mesh characteristic, enables
 * notifications on it, tells the DeviceCallback and requests a larger MTU. After that, each send
 * method builds a payload with BleCommand and writes it without response to the mesh
 * characteristic of that service. The OTA sends rely on startOta having stored the target address,
 * device info and firmware, and any state other than a successful connection closes the gatt,
 * returns to idle and reports a disconnect.
 */
package com.tellevan.blelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.utils.Arrays;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class Device extends BluetoothGattCallback {
    private static final String TAG = "Device";

    /**
     * Each state has its own bit, but mConnState holds exactly one of them at a time, and every
     * check compares it with == rather than masking.
     */
    private static final int CONN_STATE_IDLE = 1;
    private static final int CONN_STATE_CONNECTING = 1 << 1;
    private static final int CONN_STATE_CONNECTED = 1 << 2;
    private static final int CONN_STATE_DISCONNECTING = 1 << 3;
    private static final int CONN_STATE_CLOSED = 1 << 4;

    /**
     * Passed to requestMtu once services are discovered; this class does not override
     * onMtuChanged, so the size the stack grants is never read here.
     */
    private static final int MTU_SIZE_MAX = 517;

    /**
     * Runs on the main looper; clear() removes every pending callback and message on it when
     * disconnecting, resetting OTA or closing.
     */
    protected final Handler mDelayHandler = new Handler(Looper.getMainLooper());

    /**
     * Atomic because GATT callbacks may run on a different thread from the one calling connect,
     * disconnect or the send methods.
     */
    private AtomicInteger mConnState = new AtomicInteger(CONN_STATE_IDLE);

    protected BluetoothDevice device;
    protected int rssi;
    protected byte[] scanRecord;
    protected long lastTime;
    protected BluetoothGatt gatt;

    protected List<BluetoothGattService> mServices;

    private boolean serviceRefreshed = false;

    private DeviceCallback callback;
    private Context mContext;

    public Device(Context mContext) {
        this.mContext = mContext;
    }

    public List<BluetoothGattService> getServices() {
        return mServices;
    }

    /**
     * The scan details and updateInfo are stored even when the state is not idle, but in that case
     * the private connect starts no new connection.
     */
    public void connect(BluetoothDevice device, byte[] scanRecord, int rssi, DeviceInfo updateInfo) {
        this.device = device;
        this.scanRecord = scanRecord;
        this.rssi = rssi;
        this.updateInfo = updateInfo;
        connect(mContext);
    }

    /**
     * autoConnect false asks for a direct connection, and TRANSPORT_LE forces LE on dual-mode
     * devices. If connectGatt returns null, disconnect() finds CONNECTING with a null gatt, sets
     * IDLE and returns false, and onDisconnect then reports the failure to the callback.
     */
    private void connect(Context context) {
        lastTime = 0;
        if (mConnState.get() == CONN_STATE_IDLE) {
            Log.e(TAG, "connect " + getDeviceName() + " -- " + getMacAddress());
            mConnState.set(CONN_STATE_CONNECTING);
            gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            if (gatt == null) {
                disconnect();
                mConnState.set(CONN_STATE_IDLE);
                onDisconnect();
            }
        }
    }

    /**
     * serviceRefreshed is reset here on every path that reports a disconnect.
     */
    protected void onDisconnect() {
        serviceRefreshed = false;
        if (callback != null)
            callback.onDisconnected();
    }

    /**
     * The return value tells whether a disconnect callback is still to come. Traces: CONNECTED
     * moves to DISCONNECTING, asks the stack to disconnect and returns true, and the close happens
     * later in onConnectionStateChange. CONNECTING disconnects, closes at once, sets IDLE and
     * returns false without calling onDisconnect. DISCONNECTING returns true and does nothing.
     * IDLE returns false.
     */
    public boolean disconnect() {
        Log.e(TAG, "disconnect " + getDeviceName() + " -- " + getMacAddress() + " -- " + mConnState.get());
        clear();
        int cur = mConnState.get();
        if (cur == CONN_STATE_CONNECTING || cur == CONN_STATE_CONNECTED || cur == CONN_STATE_DISCONNECTING) {
            if (gatt != null) {
                if (cur == CONN_STATE_CONNECTED) {
                    mConnState.set(CONN_STATE_DISCONNECTING);
                    gatt.disconnect();
                    return true;
                } else if (cur == CONN_STATE_CONNECTING) {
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
     * Like every send method, this returns silently unless connected and writes to the service
     * stored in uuid. Write failures are only logged, never reported to the caller.
     */
    public void sendAddDeviceData() {
        if (mConnState.get() != CONN_STATE_CONNECTED) return;
        byte[] add_device_data = BleCommand.getAddDeviceData(BleLibApplication.getInstance().getMesh().networkKey, 16, BleLibApplication.getInstance().generateMeshAdr(), 2);
        // the payload carries the mesh network key, so only its size is logged
        Log.e(TAG, "add_device_data -->" + add_device_data.length + " bytes");
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, add_device_data);
    }

    /**
     * Static, so one firmware image is shared by all Device instances, and startOta on any of them
     * replaces it for all.
     */
    private static byte[] mFirmwareData;
    private DeviceInfo updateInfo;

    /**
     * UUID of the service found to hold the CHARACTERISTIC_UUID_MESH characteristic. It is null until
     * enableNotifications finds that service, and every write looks the service up by it.
     */
    private UUID uuid;

    /**
     * Null arguments are ignored. Pending handler work is cleared before the new info and firmware
     * are stored, and curUnicast is taken from shortMacAdr before the prepare command is built
     * from it. When not connected, the data is still stored but no prepare command goes out.
     */
    public void startOta(DeviceInfo updateInfo, byte[] firmwareData) {
        if (updateInfo == null || firmwareData == null) {
            return;
        }
        Log.e(TAG, "Start OTA");
        resetOta();
        this.updateInfo = updateInfo;
        Device.mFirmwareData = firmwareData;

        curUnicast = updateInfo.shortMacAdr;

        sendOTAPrepareCommand();
    }

    /**
     * Stays null until startOta runs, and every OTA send reads its length, so those sends require
     * startOta to have run first.
     */
    private byte[] curUnicast;

    private void resetOta() {
        clear();
    }

    /**
     * The payload comes from BleCommand with no inputs from this object.
     */
    public void sendDefaultNetkeyData() {
        if (mConnState.get() != CONN_STATE_CONNECTED) return;
        byte[] default_netkey_data;
        Log.e(TAG, "sendDefaultNetkeyData: 发送设备初始化默认netkey");
        default_netkey_data = BleCommand.getDefaultNetkeyData();
        Log.e(TAG, "default_netkey_data -->" + Arrays.bytesToHexString(default_netkey_data, ":"));
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, default_netkey_data);
        Log.e(TAG, "onNotifyEnabled: -------");
    }

    /**
     * The payload is built from the mesh network key, using the key's own length as the length
     * argument.
     */
    public void sendLocalNetkeyData() {
        if (mConnState.get() != CONN_STATE_CONNECTED) return;
        byte[] netKey = BleLibApplication.getInstance().getMesh().networkKey;
        byte[] local_netkey_date;
        local_netkey_date = BleCommand.getNetkeyData(netKey, netKey.length);
        // the payload carries the mesh network key, so only its size is logged
        Log.e(TAG, "local_netkey_date -->" + local_netkey_date.length + " bytes");
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, local_netkey_date);
        Log.e(TAG, "onNotifyEnabled: -------");
    }

    /**
     * Builds and writes the same payload as sendLocalNetkeyData but skips the trailing log line.
     */
    public void sendMyNetkeyData() {
        if (mConnState.get() != CONN_STATE_CONNECTED) return;
        byte[] netKey = BleLibApplication.getInstance().getMesh().networkKey;
        byte[] local_netkey_date;
        local_netkey_date = BleCommand.getNetkeyData(netKey, netKey.length);
        // the payload carries the mesh network key, so only its size is logged
        Log.e(TAG, "local_netkey_date -->" + local_netkey_date.length + " bytes");
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, local_netkey_date);
    }

    /**
     * Writes the caller's bytes unchanged, with no framing added here.
     */
    public void sendCommand(byte[] command) {
        if (mConnState.get() != CONN_STATE_CONNECTED) return;
        Log.e(TAG, "send command data -->" + Arrays.bytesToHexString(command, ":"));
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, command);
    }

    /**
     * Reads curUnicast and updateInfo, so it is only reached through startOta after both are set.
     */
    private void sendOTAPrepareCommand() {
        if (mConnState.get() != CONN_STATE_CONNECTED) return;
        byte[] begin_ota_data;
        begin_ota_data = BleCommand.getBeginUpgradeData(curUnicast, curUnicast.length, updateInfo.uuid, updateInfo.sub_uuid, updateInfo.hwVersion, 0x1, 255);
        Log.e(TAG, "begin_ota_data -->" + Arrays.bytesToHexString(begin_ota_data, ":"));
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, begin_ota_data);

    }

    /**
     * Each call writes one packet, handing the caller's offset, the whole image and its length to
     * BleCommand. The caller drives the sequence by choosing each offset.
     */
    public void sendlocalBinDataWithOffset(int offset) {
        if (mConnState.get() != CONN_STATE_CONNECTED) return;
        if (mFirmwareData == null) {
            Log.e(TAG, "固件为空 先下载固件");
            return;
        }
        byte[] sendlocalBinDataWithOffset;
        int SENDBINLEN = mFirmwareData.length;
        sendlocalBinDataWithOffset = BleCommand.getSendLocalBinDataWithOffset(curUnicast, curUnicast.length, offset, mFirmwareData, SENDBINLEN);
        Log.e(TAG, "sendlocalBinDataWithOffset----SENDBINLEN(" + offset + ")-----" + Arrays.bytesToHexString(sendlocalBinDataWithOffset, ""));
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, sendlocalBinDataWithOffset);

    }

    /**
     * Only the firmware length goes into this payload, but a missing image still stops the send.
     */
    public void sendEndUpgradeBinData() {
        if (mConnState.get() != CONN_STATE_CONNECTED) return;
        if (mFirmwareData == null) {
            Log.e(TAG, "固件为空 先下载固件");
            return;
        }
        byte[] endUpgradeBinData;
        int SENDBINLEN = mFirmwareData.length;
        endUpgradeBinData = BleCommand.genEndUpgradeBinData(curUnicast, curUnicast.length, SENDBINLEN);
        Log.e(TAG, "sendEndUpgradeBinData=====" + Arrays.bytesToHexString(endUpgradeBinData, ""));
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, endUpgradeBinData);

    }

    /**
     * The firmware bytes are not used here, yet the null check still requires an image to be
     * loaded before the switch command is sent.
     */
    public void senSwitchFirmwareData() {
        if (mConnState.get() != CONN_STATE_CONNECTED) return;
        if (mFirmwareData == null) {
            Log.e(TAG, "固件为空 先下载固件");
            return;
        }
        byte[] switchFirmwareData;
        switchFirmwareData = BleCommand.genSwitchFirmwareData(curUnicast, curUnicast.length, updateInfo.uuid, updateInfo.sub_uuid, updateInfo.hwVersion);
        Log.e(TAG, "senSwitchFirmwareData=====" + Arrays.bytesToHexString(switchFirmwareData, ""));
        writeCharacteristic(uuid, UuidInfo.CHARACTERISTIC_UUID_MESH, BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, switchFirmwareData);
    }

    public BluetoothDevice getDevice() {
        return device;
    }


    /**
     * Returns the string "null" when no device has been set. Otherwise it returns whatever the
     * BluetoothDevice reports as its name.
     */
    public String getDeviceName() {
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

    /**
     * On success the service list is cached before the overload runs, because getMeshnService
     * searches mServices. On failure, disconnect() finds CONNECTED and starts an orderly
     * disconnect.
     */
    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        super.onServicesDiscovered(gatt, status);
        /**
         * 操作步骤：
         * 读取到service并openNotify
         */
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
     * Notifications are enabled first, which sets uuid, so a callback that sends data from
     * onServicesDiscovered already finds the mesh service. The MTU request comes last.
     */
    protected void onServicesDiscovered(List<BluetoothGattService> services) {
        this.enableNotifications();
        if (callback != null) {
            callback.onServicesDiscovered(services);
        }
        gatt.requestMtu(MTU_SIZE_MAX);
    }

    /**
     * When no service holds the mesh characteristic, uuid keeps its previous value and no
     * notification is enabled.
     */
    public void enableNotifications() {
        BluetoothGattService mesh = getMeshnService();
        if (mesh != null) {
            uuid = mesh.getUuid();
            enableNotification(mesh.getUuid(), UuidInfo.CHARACTERISTIC_UUID_MESH);
        }
    }

    /**
     * The mesh service is the one holding the CHARACTERISTIC_UUID_MESH characteristic. The first
     * service holding it wins.
     */
    private BluetoothGattService getMeshnService() {
        if (mServices == null) {
            return null;
        }
        for (BluetoothGattService service : mServices) {
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            for (BluetoothGattCharacteristic characteristic : characteristics) {
                if (characteristic.getUuid().equals(UuidInfo.CHARACTERISTIC_UUID_MESH)) {
                    Log.e(TAG, "getMeshnService: CHARACTERISTIC_UUID_MESH");
                    return service;
                }
            }
        }
        return null;
    }

    /**
     * onNotifyEnabled fires only when setCharacteristicNotification returns true. Each failure is
     * logged with its reason: a missing service, a characteristic with no notify or indicate
     * property, or a refused request.
     */
    public void enableNotification(UUID serviceUUID, UUID characteristicId) {
        String error = "";
        boolean success = false;
        BluetoothGattService service = gatt.getService(serviceUUID);
        if (service != null) {
            BluetoothGattCharacteristic characteristic = findNotifyCharacteristic(service, characteristicId);
            if (characteristic != null) {

                if (!gatt.setCharacteristicNotification(characteristic, true))
                    error = "enable notification error";
                else
                    success = true;
            } else {
                error = "no characteristic";
            }
        } else {
            error = "service is not offered by the remote device";
        }
        if (!success) {
            Log.e(TAG, "enable notification error: " + error + " - " + characteristicId);
        } else {
            onNotifyEnabled();
        }
    }

    protected void onNotifyEnabled() {
        if (callback != null) {
            callback.onNotifyEnable();
        }
    }

    /**
     * A true result from gatt.writeCharacteristic only means the write was queued. Failures are
     * logged and not returned, so callers cannot tell whether data left the phone. The value and
     * write type are set on the characteristic before the write call.
     */
    private void writeCharacteristic(UUID serviceId, UUID characteristicId, final int writeType, byte[] data) {
        String error = "";
        boolean success = false;
        BluetoothGattService service = gatt.getService(serviceId);
        if (service != null) {
            //寻找到可用的特征 用于下发数据
            BluetoothGattCharacteristic characteristic = findWritableCharacteristic(service, characteristicId, writeType);
            if (characteristic != null) {
                characteristic.setValue(data);
                characteristic.setWriteType(writeType);
                if (!gatt.writeCharacteristic(characteristic)) {
                    error = "write characteristic error";
                } else {
                    success = true;
                }
            } else {
                error = "no characteristic";
            }
        } else {
            error = "service is not offered by the remote device";
        }
        if (!success) {
            Log.e(TAG, "writeCharacteristic error" + error);
        }
    }

    /**
     * The required property follows the write type. For example, every send here uses
     * WRITE_TYPE_NO_RESPONSE, so a mesh characteristic that advertises only PROPERTY_WRITE is
     * skipped, and the write logs "no characteristic".
     */
    private BluetoothGattCharacteristic findWritableCharacteristic(final BluetoothGattService service, final UUID characteristicUUID, final int writeType) {
        BluetoothGattCharacteristic characteristic = null;

        // get write property
        int rxWriteProperty = BluetoothGattCharacteristic.PROPERTY_WRITE;
        if (writeType == BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE) {
            rxWriteProperty = BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
        }

        // search writable characteristic
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        for (BluetoothGattCharacteristic c : characteristics) {
            if ((c.getProperties() & rxWriteProperty) != 0 && characteristicUUID.equals(c.getUuid())) {
                characteristic = c;
                break;
            }
        }

        return characteristic;
    }

    /**
     * Passes the characteristic's UUID and its current value to onNotify.
     */
    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicChanged(gatt, characteristic);
        //收到数据
        UUID uuid = characteristic.getUuid();
        byte[] data = characteristic.getValue();
        onNotify(uuid, data);
    }

    protected void onNotify(UUID uuid, byte[] data) {
        if (callback != null)
            callback.onNotify(uuid, data);
    }

    /**
     * Write completions are only logged; their status is not checked and nothing waits for them.
     */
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

    /**
     * Uses two passes, so a characteristic with NOTIFY is preferred over one with only INDICATE,
     * and within each pass the first match wins.
     */
    private BluetoothGattCharacteristic findNotifyCharacteristic(final BluetoothGattService service, final UUID characteristic) {
        BluetoothGattCharacteristic result = null;
        // Search Notify Characteristic.It should also have NOTIFY property
        List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
        for (BluetoothGattCharacteristic c : characteristics) {
            if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0 && characteristic.equals(c.getUuid())) {
                result = c;
                break;
            }
        }

        // If there is no Notify Characteristic, search Indicate Characteristic.It should also have INDICATE property
        if (result == null) {
            for (BluetoothGattCharacteristic c : characteristics) {
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0 && characteristic.equals(c.getUuid())) {
                    result = c;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Any change other than connected-with-success goes to the else branch, including a failed
     * connect attempt, so it closes the gatt, clears pending work, returns to IDLE and reports a
     * disconnect. onConnect fires only after discovery has started. If discovery cannot start,
     * disconnect() sees CONNECTED and waits for the stack's own disconnect callback.
     */
    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        Log.e(TAG, "onConnectionStateChange  status :" + status + " state : " + newState);
        if (newState == BluetoothGatt.STATE_CONNECTED
                && status == BluetoothGatt.GATT_SUCCESS) {
            mConnState.set(CONN_STATE_CONNECTED);
            if (this.gatt != null && this.gatt.discoverServices()) {
                onConnect();
            } else {
                Log.e(TAG, "remote service discovery has been stopped status = " + newState);
                disconnect();
            }
        } else {
            Log.e(TAG, "Close");
            if (this.gatt != null) {
                this.gatt.close();
            }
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
     * On a normal connect, the methods fire as onConnected, then onNotifyEnable if the mesh
     * characteristic was found, then onServicesDiscovered. onDisconnected fires on every reported
     * disconnect or failed connect.
     */
    public interface DeviceCallback {
        void onServicesDiscovered(List<BluetoothGattService> services);

        void onNotify(UUID uuid, byte[] data);

        void onNotifyEnable();

        void onConnected();

        void onDisconnected();
    }
}
