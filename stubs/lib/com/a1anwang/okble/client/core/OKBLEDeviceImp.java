// Stand-in for OKBLE's device (com.a1anwang:OKBLE, not served): a GATT link to one lamp that runs
// the queued writes and notify switches one at a time.
package com.a1anwang.okble.client.core;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.a1anwang.okble.client.scan.BLEScanResult;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

@SuppressLint("MissingPermission")
public class OKBLEDeviceImp implements OKBLEDevice {
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    public static final int ERROR_NOT_CONNECTED = 1;
    public static final int ERROR_NO_CHARACTERISTIC = 2;
    public static final int ERROR_GATT = 3;

    private final Context context;
    private final BluetoothDevice device;
    private final List<OKBLEDeviceListener> listeners = new ArrayList<>();
    private final ArrayDeque<Operation> queue = new ArrayDeque<>();
    private BluetoothGatt gatt;
    private boolean connected;
    private boolean autoReconnect;
    private Operation current;

    private static class Operation {
        OKBLEOperation.OperationType type;
        String uuid;
        byte[] value;
        boolean enable;
        OKBLEOperation.BaseOperationListener listener;
    }

    public OKBLEDeviceImp(Context context, BLEScanResult scanResult) {
        this.context = context.getApplicationContext();
        this.device = scanResult.getBluetoothDevice();
    }

    @Override
    public synchronized boolean connect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        if (gatt != null) {
            return true;
        }
        gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE);
        return gatt != null;
    }

    @Override
    public synchronized void disConnect(boolean autoReconnect) {
        this.autoReconnect = autoReconnect;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    @Override
    public void addDeviceListener(OKBLEDeviceListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @Override
    public void addWriteOperation(String uuid, byte[] value, OKBLEOperation.WriteOperationListener listener) {
        Operation op = new Operation();
        op.type = OKBLEOperation.OperationType.OperationType_Write;
        op.uuid = uuid;
        op.value = value;
        op.listener = listener;
        enqueue(op);
    }

    @Override
    public void addNotifyOrIndicateOperation(String uuid, boolean enable, OKBLEOperation.NotifyOrIndicateOperationListener listener) {
        Operation op = new Operation();
        op.type = OKBLEOperation.OperationType.OperationType_Enable_Notify;
        op.uuid = uuid;
        op.enable = enable;
        op.listener = listener;
        enqueue(op);
    }

    private synchronized void enqueue(Operation op) {
        if (!connected) {
            op.listener.onFail(ERROR_NOT_CONNECTED, "device not connected");
            return;
        }
        queue.add(op);
        next();
    }

    /** Starts the next queued operation unless one is still running. */
    private synchronized void next() {
        while (current == null && !queue.isEmpty()) {
            Operation op = queue.poll();
            BluetoothGattCharacteristic c = findCharacteristic(op.uuid);
            if (c == null) {
                op.listener.onFail(ERROR_NO_CHARACTERISTIC, "characteristic not found: " + op.uuid);
                continue;
            }
            boolean started;
            if (op.type == OKBLEOperation.OperationType.OperationType_Write) {
                c.setValue(op.value);
                if ((c.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE) == 0) {
                    c.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
                }
                started = gatt.writeCharacteristic(c);
            } else {
                BluetoothGattDescriptor d = c.getDescriptor(CLIENT_CONFIG);
                boolean indicate = (c.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
                if (indicate) {
                    op.type = OKBLEOperation.OperationType.OperationType_Enable_Indicate;
                }
                started = gatt.setCharacteristicNotification(c, op.enable) && d != null;
                if (started) {
                    d.setValue(!op.enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                            : indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                            : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    started = gatt.writeDescriptor(d);
                }
            }
            if (started) {
                current = op;
            } else {
                op.listener.onFail(ERROR_GATT, "gatt refused the operation");
            }
        }
    }

    private BluetoothGattCharacteristic findCharacteristic(String uuid) {
        UUID wanted = UUID.fromString(uuid.length() == 4 ? "0000" + uuid + "-0000-1000-8000-00805f9b34fb" : uuid);
        for (BluetoothGattService service : gatt.getServices()) {
            BluetoothGattCharacteristic c = service.getCharacteristic(wanted);
            if (c != null) {
                return c;
            }
        }
        return null;
    }

    private synchronized void finish(boolean success, BluetoothGattCharacteristic c) {
        Operation op = current;
        current = null;
        if (op != null) {
            String mac = device.getAddress();
            String uuid = c.getUuid().toString();
            if (op.type == OKBLEOperation.OperationType.OperationType_Write) {
                for (OKBLEDeviceListener l : listeners) l.onWriteValue(mac, uuid, op.value, success);
                if (success) ((OKBLEOperation.WriteOperationListener) op.listener).onWriteValue(op.value);
            } else {
                for (OKBLEDeviceListener l : listeners) l.onNotifyOrIndicateComplete(mac, uuid, op.enable, success);
                if (success) ((OKBLEOperation.NotifyOrIndicateOperationListener) op.listener).onNotifyOrIndicateComplete();
            }
            if (success) {
                op.listener.onExecuteSuccess(op.type);
            } else {
                op.listener.onFail(ERROR_GATT, "gatt status failure");
            }
        }
        next();
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                g.discoverServices();
                return;
            }
            if (newState != BluetoothProfile.STATE_DISCONNECTED) {
                return;
            }
            boolean reconnect;
            synchronized (OKBLEDeviceImp.this) {
                g.close();
                gatt = null;
                connected = false;
                current = null;
                queue.clear();
                reconnect = autoReconnect;
            }
            for (OKBLEDeviceListener l : listeners) l.onDisconnected(device.getAddress());
            if (reconnect) {
                connect(true);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                g.disconnect();
                return;
            }
            synchronized (OKBLEDeviceImp.this) {
                connected = true;
            }
            for (OKBLEDeviceListener l : listeners) l.onConnected(device.getAddress());
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            finish(status == BluetoothGatt.GATT_SUCCESS, c);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            finish(status == BluetoothGatt.GATT_SUCCESS, d.getCharacteristic());
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
            for (OKBLEDeviceListener l : listeners) {
                l.onReceivedValue(device.getAddress(), c.getUuid().toString(), c.getValue());
            }
        }
    };
}
