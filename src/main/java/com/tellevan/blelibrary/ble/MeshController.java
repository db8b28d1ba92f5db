/*
 * Runs a BLE link to a mesh of nodes as one state machine, where the int actionMode selects idle,
 * scanning for unprovisioned nodes, adding one node, auto-connecting to the strongest provisioned
 * node, or firmware upgrade. Scan results come through DeviceScanCallback into onScanFilter, which
 * parses the advertisement and then lists the device, samples its RSSI or picks it as the connect
 * target. connectDevice hands the target to Device, and the DeviceCallbackImpl events for
 * disconnect, service discovery, notify enable and notifications move the current mode forward.
 * Timeouts and delayed steps are Runnables posted to one Handler, so several methods clear that
 * handler before they change course. Replies decoded in onNotify update the shared mesh model from
 * BleLibApplication, save it with saveLocalDevice and reach the app as local broadcasts, and start
 * must run before any other method because it creates the handler, device and collections.
 */
package com.tellevan.blelibrary.ble;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tellevan.blelibrary.BleLibApplication;
import com.tellevan.blelibrary.model.AdvertisingDevice;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;
import com.tellevan.blelibrary.model.SchedulerInfo;
import com.tellevan.blelibrary.utils.Arrays;
import com.tellevan.blelibrary.utils.BleUtils;
import com.tellevan.blelibrary.utils.ZhOrEn;

import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

public class MeshController {

    private static final String TAG = "MeshController";

    /** 扫描状态 */
    public static final String ACTION_SCAN_EVENT = "com.tellevan.ACTION_SCAN_EVENT";
    /** Mesh事件 */
    public static final String ACTION_MESH_EVENT = "com.tellevan.sig.mesh.ACTION_MESH_EVENT";
    public static final String ACTION_MESH_OTA ="com.tellevan.ACTION_MESH_OTA";
    public static final String EXTRA_EVENT_TYPE = "com.tellevan.EXTRA_EVENT_TYPE";
    public static final String EXTRA_ADV_DEVICE = "com.tellevan.EXTRA_ADV_DEVICE";
    public static final String EXTRA_DEVICE_INFO = "com.tellevan.sig.mesh.EXTRA_DEVICE_INFO";
    public static final String EXTRA_MESH_OTA_PROGRESS = "com.tellevan.EXTRA_MESH_OTA_PROGRESS";

    public static final String EVENT_TYPE_SERVICE_DESTROY = "com.tellevan.SERVICE_DESTROY";
    public static final String EVENT_TYPE_SERVICE_CREATE = "com.tellevan.SERVICE_CREATE";


    /**
     * These are the values of actionMode. Scan results, timeouts and device callbacks all branch
     * on it, and MODE_IDLE stops startScanTask from starting a scan and stops onDisconnected from
     * scheduling a follow-up.
     */
    private static final int MODE_IDLE = 0;         // 普通模式
    private static final int MODE_SCAN = 1;         // 扫描未配网设备(蓝牙配网)
    private static final int MODE_ADD_DEVICE = 2;   // 添加设备(蓝牙配网)
    private static final int MODE_AUTO_CONNECT = 3; // 自动连接与发送指令
    private static final int MODE_OTA = 4;          // OTA升级模式
    /** 扫描超时时间*/
    private static final long DEFAULT_SCAN_TIMEOUT = 10 * 1000;
    /** 连接超时时间*/
    private static final long CONNECTION_TIMEOUT = 5000;
    private Context mContext;
    private DeviceCallbackImpl mDeviceCallback;
    private long lastScanStartTime = 0;
    private int actionMode = MODE_IDLE;
    private DeviceScanCallback mScanCallback;
    private Handler mDelayHandler = null;
    /**
     * Holds the RSSI samples for each advertiser gathered during the auto-connect window.
     * Insertion order decides ties in checkRssi, because only a strictly larger average replaces
     * the current pick. The map is cleared when a new window opens and in stop.
     */
    private Map<BluetoothDevice, List<Integer>> mRssiColl;
    /**
     * Holds the advertisers found in MODE_SCAN, and startAddDevice looks up the chosen device here
     * by MAC. The copy-on-write set allows that iteration while scan results keep arriving, and it
     * is emptied at each startAddDeviceScan and in stop.
     */
    private Set<AdvertisingDevice> advDevices;
    private Device mDevice;
    //配网DeviceInfo
    private DeviceInfo mDeviceInfo;
    //断开当前连接后待连接的配网设备
    private AdvertisingDevice pendingAddDevice;
    //断开当前连接后需扫描OTA目标设备
    private boolean otaReconnect = false;
    /**
     * This flag is true only between onStartedScan and the next stopScan. onScanFilter drops every
     * result while it is false, and it clears the flag itself once the OTA target is picked, so
     * later results of the same scan are ignored.
     */
    private AtomicBoolean isScanning = new AtomicBoolean(false);
    /**
     * It is set when the first accepted sample opens the 3-second window, and cleared by checkRssi
     * and by each onStartedScan.
     */
    private boolean isRssiCollecting; // 蓝牙自动连接时标记是否处于RSSI收集状态(3s)
    /**
     * Fires DEFAULT_SCAN_TIMEOUT after a scan start. In auto-connect an open RSSI window is ended
     * early by choosing from the samples already collected; with no window open, scanning restarts
     * after 2 ms, so auto-connect keeps retrying. In any other mode it first reports OTA failure
     * when upgrading and then reports the scan timeout, which also drops to MODE_IDLE.
     */
    private Runnable scanTimeoutTask = new Runnable() {

        @Override
        public void run() {
            stopScan();
            if (actionMode == MODE_AUTO_CONNECT) {  // 自动连接模式下扫描超时
                if (isRssiCollecting) {
                    mDelayHandler.removeCallbacks(rssiCheckTask);
                    checkRssi();
                } else {
                    mDelayHandler.removeCallbacks(restartScanTask);
                    mDelayHandler.postDelayed(restartScanTask, 2);
                }
            } else { // 普通扫描超时
                if (actionMode == MODE_OTA) {
                    onOtaEvent("com.tellevan.OTA_FAIL");
                }
                onScanTimeout();
            }
        }
    };

    private Runnable restartScanTask = new Runnable() {
        @Override
        public void run() {
            Log.e(TAG, "restart scan");
            startScan();
        }
    };

    private Runnable rssiCheckTask = new Runnable() {

        @Override
        public void run() {
            checkRssi();
        }
    };

    /**
     * Performs the real scan start posted by startScan. It is skipped when the mode has become
     * MODE_IDLE in between, so idle() or stop() called right after startScan prevents the radio
     * scan. Otherwise it arms a fresh scan timeout.
     */
    private Runnable startScanTask = new Runnable() {
        @Override
        public void run() {
            if (actionMode != MODE_IDLE) {
                LeBluetooth.getInstance().startScan(null);
                mDelayHandler.removeCallbacks(scanTimeoutTask);
                mDelayHandler.postDelayed(scanTimeoutTask, DEFAULT_SCAN_TIMEOUT);
            }
        }
    };

    /**
     * Serialises onScanFilter, so the isScanning check, the RSSI map updates and the choice of a
     * connect target happen as one step for each result.
     */
    private final Object SCAN_LOCK = new Object();

    /**
     * connectDevice arms this task for CONNECTION_TIMEOUT, and it is re-armed after each
     * notification in OTA mode. Service discovery, onDisconnected and a successful add reply
     * cancel it. When it fires it disconnects and then rescans in auto-connect, reports OTA
     * failure, or reports add failure, depending on the mode; in MODE_SCAN or MODE_IDLE it does
     * nothing.
     */
    private Runnable connectTimeoutTask = new Runnable() {

        @Override
        public void run() {
            Log.e(TAG, "run: connectTimeoutTask" );
            if (mDevice != null) {
                if (actionMode == MODE_AUTO_CONNECT) {  // 自动连接时，连接超时
                    mDevice.disconnect();
                    startScan();
                } else if (actionMode == MODE_OTA) {
                    mDevice.disconnect();
                    onOtaEvent("com.tellevan.OTA_FAIL");
                    Log.e(TAG, "run: MODE_OTA 连接超时"  );
                }else if (actionMode == MODE_ADD_DEVICE){
                    mDevice.disconnect();
                    Log.e(TAG, "run: MODE_ADD_DEVICE 连接超时"  );
                    onAddDeviceFail();
                }
            }
        }
    };


    /**
     * sendMeshData arms this task for commands not addressed to the group range. onNotify removes
     * it on the first notification of any kind, so any reply counts as an answer. Only
     * auto-connect mode reports the failure.
     */
    private Runnable sendCommandTimeoutTask = new Runnable() {
        @Override
        public void run() {
            if (actionMode == MODE_AUTO_CONNECT) {  // 自动连接时，命令超时
                Log.e(TAG, "send command timeout!!!");
                onSendCommandFail();


            }
        }
    };

    /**
     * Must be called before any other method. The Handler is created without a Looper argument, so
     * it binds to the calling thread's looper, and every delayed task posted here runs on that
     * thread.
     */
    protected void start(Context context) {
        this.mContext = context;
        mScanCallback = new DeviceScanCallback();
        LeBluetooth.getInstance().setLeScanCallback(mScanCallback);

        mDelayHandler = new Handler();
        mRssiColl = new LinkedHashMap<>();
        advDevices = new CopyOnWriteArraySet<>();
        mDevice = new Device(mContext);
        mDeviceCallback = new DeviceCallbackImpl();
        mDevice.setCallback(mDeviceCallback);
    }

    /**
     * MODE_IDLE is set first so that a disconnect callback still arriving schedules nothing. The
     * device is disconnected before its callback is detached, and finally every pending timer and
     * delayed step is dropped. mDevice stays null afterwards, so start must run again before the
     * controller is reused.
     */
    public void stop() {
        actionMode = MODE_IDLE;
        stopScan();

        mScanCallback = null;
        LeBluetooth.getInstance().setLeScanCallback(null);

        if (mDeviceCallback != null) {
            mDeviceCallback.clear();
        }

        if (mDevice != null) {
            mDevice.disconnect();
            mDevice.setCallback(null);
            mDevice = null;
        }

        if (mRssiColl != null) {
            mRssiColl.clear();
        }
        if (advDevices != null) {
            advDevices.clear();
        }

        if (mDelayHandler != null) {
            mDelayHandler.removeCallbacksAndMessages(null);
        }

    }


    /**
     * isScanning is cleared before the radio is asked to stop, so results already in flight are
     * discarded by onScanFilter. The scan timeout is also cancelled so it cannot fire for a scan
     * that is no longer running.
     */
    private void stopScan() {
        isScanning.set(false);
        mDelayHandler.removeCallbacks(scanTimeoutTask);
        LeBluetooth.getInstance().stopScan();
    }

    /**
     * 扫描未配网/未认领的设备
     */
    public void startAddDeviceScan() {

        // The call is ignored when already scanning for devices to add. If a link is open and
        // disconnect() returns true, onDisconnected starts the scan for MODE_SCAN after its
        // 1-second delay; otherwise scanning starts at once.
        if (actionMode == MODE_SCAN) {
            return;
        }
        actionMode = MODE_SCAN;
        advDevices.clear();
        if (mDevice != null && mDevice.disconnect()) {
            Log.e(TAG, "waiting for disconnect...");
        } else {
            startScan();
        }
    }


    /**
     * 往扫描到的节点添加设备
     *
     * @param bluetoothDeviceInfo
     */

    public void startAddDevice(DeviceInfo bluetoothDeviceInfo) {
        // Needs a prior startAddDeviceScan, because the target must already be in advDevices. A
        // null argument returns to idle without any broadcast, while a MAC with no scanned match
        // broadcasts add failure.
        if (actionMode == MODE_ADD_DEVICE) {
            return;
        }
        Log.e(TAG, "start add device action");
        actionMode = MODE_ADD_DEVICE;
        mDeviceInfo = bluetoothDeviceInfo;
        if (mDeviceInfo == null) {
            Log.e(TAG, "add device params err!");
            actionMode = MODE_IDLE;
            return;
        }
        AdvertisingDevice currentDevice = null;
        // Linear search comparing the advertiser's address string exactly with the MAC in the
        // DeviceInfo; the first match wins.
        Iterator<AdvertisingDevice> iterator = advDevices.iterator();
        while (iterator.hasNext()) {
            AdvertisingDevice device = iterator.next();
            if (device.device.getAddress().equals(mDeviceInfo.getMacAddress())) {
                currentDevice = device;
                break;
            }
        }
        if (currentDevice == null) {
            onAddDeviceFail();
            return;
        }

        // Dropping every pending task cancels the running scan timeout and any pending restart.
        // The scan therefore cannot time out and flip the mode to idle while the connection is
        // being set up.
        mDelayHandler.removeCallbacksAndMessages(null);
        pendingAddDevice = null;
        // When disconnect() returns true, the target is parked in pendingAddDevice and
        // onDisconnected connects to it after 1 second. Otherwise the connection starts at once,
        // using the RSSI seen in the advertisement.
        if (mDevice != null && mDevice.disconnect()) {
            //先断开当前连接
            pendingAddDevice = currentDevice;
        } else {
            connectDevice(currentDevice.device, null, currentDevice.rssi);
        }
    }

    /**
     * 扫描到的所有的包括：已经分配过的从地址和未配网的节点和已经分配
     */
    public void startScan() {
        // Always restarts from a stopped state. The old scan is stopped, the pending scan timeout,
        // RSSI check and start tasks are cancelled, and the start is posted rather than run
        // inline, so it happens on the handler thread after the current call returns. Cancelling
        // rssiCheckTask here abandons any RSSI window in progress.
        stopScan();
        mDelayHandler.removeCallbacks(scanTimeoutTask);
        mDelayHandler.removeCallbacks(rssiCheckTask);
        mDelayHandler.removeCallbacks(startScanTask);
        mDelayHandler.postDelayed(startScanTask, 0);
    }

    /**
     * Used for every scan timeout except in auto-connect, which retries instead; listeners get the
     * scan event with no device extra.
     */
    private void onScanTimeout() {
        Log.e(TAG, "onScanTimeout: ");
        actionMode = MODE_IDLE;
        Intent intent = new Intent();
        intent.setAction(ACTION_SCAN_EVENT);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.ScanEvent.SCAN_TIMEOUT");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Picks the advertiser with the highest mean RSSI and connects to it, passing the mean rather
     * than a single reading. Means use integer division, so samples -61 and -62 give -123 / 2 =
     * -61. For example, A with -60 and -70 averages -65 and B with -80 averages -80. A is taken
     * first because rssi starts at 0, and B does not replace it because -65 < -80 is false.
     */
    private void checkRssi() {
        isRssiCollecting = false;
        int rssi = 0;
        BluetoothDevice address = null;
        Iterator<BluetoothDevice> keys = mRssiColl.keySet().iterator();
        while (keys.hasNext()) {
            BluetoothDevice bluetoothDevice = keys.next();
            List<Integer> rssis = mRssiColl.get(bluetoothDevice);
            int count = 0;
            for (Integer r : rssis) {
                count += r;
            }
            int average = count / rssis.size();
            String mac = bluetoothDevice.getAddress();
            Log.d(TAG, "average: " + average + " -- " + mac + " current: " + rssi);
            // The value 0 marks that no advertiser has been chosen yet; on equal averages the
            // earlier advertiser is kept.
            if (rssi == 0 || rssi < average) {
                rssi = count / rssis.size();
                address = bluetoothDevice;
            }
        }
        connectDevice(address, null, rssi);
    }

    /**
     * Classifies one scan result by mode. Auto-connect samples RSSI from provisioned nodes that
     * pass the checks, OTA picks the node whose MAC equals the upgrade target, and MODE_SCAN lists
     * unprovisioned nodes; other modes ignore results. Only the OTA branch sets shouldConnect, and
     * the connect itself is posted to the handler rather than made inside the lock.
     */
    private void onScanFilter(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        synchronized (SCAN_LOCK) {
            if (!isScanning.get()) {
                return;
            }
            boolean shouldConnect = false;

            if (actionMode == MODE_AUTO_CONNECT ) {
                // Address filter: the MAC text must contain all three substrings, each anywhere in
                // the string. Results that fail it are dropped before any parsing.
                if(device.getAddress().contains("A4") &&
                   device.getAddress().contains("C1") &&
                   device.getAddress().contains("38")){
                    Log.e(TAG, "Tellevan_MAC_ADR :"+device.getAddress());

                    for (DeviceInfo deviceInfo : BleLibApplication.getInstance().getMesh().devices){
                        deviceInfo.macAddress.equals(device.getAddress());
                    }

                    // This payload extraction is shared with MODE_SCAN and parseScanRecordData.
                    // The hex text is cut at the first occurrence of the marker, the four marker
                    // characters are skipped, and the next 58 characters become 29 bytes. Within
                    // that array, indexes 27 and 28 are the trailer, 16 to 20 the signature, 21
                    // and 22 the uuid and sub_uuid, and 23 to 26 the CRC.
                    String hexStr = Arrays.bytesToHexString(scanRecord, "");
                    if (hexStr.indexOf("1EFF") == -1) {
                        return;
                    }
                    String str = hexStr.substring(hexStr.indexOf("1EFF"));
                    byte[] bytes = Arrays.hexToBytes(str.substring(4, 62));
                    // The last two payload bytes, at indexes 27 and 28, must be 0x5A followed by
                    // 0x69; any other result is skipped.
                    if (bytes[bytes.length - 1] != 0x69 || bytes[bytes.length - 2] != 0x5A) {
                        return;
                    }
                    Log.e(TAG, "自定义广播数据=" + Arrays.bytesToHexString(bytes, ""));
                    byte[] SiginBytes = new byte[5];
                    // bytes.length - 13 is index 16. The five bytes there are decoded with the
                    // platform default charset and compared with a fixed ASCII tag.
                    System.arraycopy(bytes, bytes.length - 13, SiginBytes, 0, 5);
                    String signString = new String(SiginBytes);
                    Log.e(TAG, signString);
                    if (!signString.equals("telle")) {
                        return;
                    }
                    byte[] crc32 = new byte[4];
                    // bytes.length - 6 is index 23, so the four CRC bytes span indexes 23 to 26.
                    // The node is sampled only when BleUtils.isMyProvisionedCRC32 accepts them.
                    System.arraycopy(bytes, bytes.length - 6, crc32, 0, 4);
                    Log.e(TAG, "CRC32" + Arrays.bytesToHexString(crc32, ""));
                    if (BleUtils.isMyProvisionedCRC32(crc32)){
                        Log.e(TAG, "我的设备");
                        // 收集信号值, 之后连接信号最强的设备
                        if (!isRssiCollecting) {
                            // The first accepted result opens a 3-second window: rssiCheckTask is
                            // scheduled and old samples are discarded, and later results only
                            // append. If the scan timeout fires before the window ends, it calls
                            // checkRssi directly.
                            Log.e(TAG, "rssi collect start");
                            mDelayHandler.removeCallbacks(rssiCheckTask);
                            mDelayHandler.postDelayed(rssiCheckTask, 3 * 1000);
                            isRssiCollecting = true;
                            mRssiColl.clear();
                        }
                        List<Integer> rssis = mRssiColl.get(device);
                        if (rssis == null) {
                            rssis = new ArrayList<>();
                            rssis.add(rssi);
                            mRssiColl.put(device, rssis);
                        } else {
                            rssis.add(rssi);
                        }
                        Log.e(TAG, "rssi collect:" + device.getAddress() + " -- " + rssi);
                    }
                }
            } else if (actionMode == MODE_OTA){
                // The target MAC comes from otaDeviceInfo and is read only when startMeshOTA has
                // stored a unicast address; an empty MAC matches no result.
                String otaMac = "";
                if (curNodeUnicastAddress != null ){
                    otaMac = otaDeviceInfo.macAddress ;
                }
                Log.e(TAG, "onScanFilter: "+ device.getAddress() );
                if (!TextUtils.isEmpty(otaMac) && device.getAddress().equals(otaMac)){
                    shouldConnect = true;
                }

            }else if (actionMode == MODE_SCAN) { //配网时的扫描

                if(device.getAddress().contains("A4") &&
                    device.getAddress().contains("C1") &&
                    device.getAddress().contains("38")){
                    String hexStr = Arrays.bytesToHexString(scanRecord, "");
                    if (hexStr.indexOf("1EFF") == -1) {
                        return;
                    }

                    String str = hexStr.substring(hexStr.indexOf("1EFF"));
                    byte[] bytes = Arrays.hexToBytes(str.substring(4, 62));
                    if (bytes[bytes.length - 1] != 0x69 || bytes[bytes.length - 2] != 0x5A) {
                        return;
                    }
                    byte[] SiginBytes = new byte[5];
                    System.arraycopy(bytes, bytes.length - 13, SiginBytes, 0, 5);
                    String signString = new String(SiginBytes);
                    if (!signString.equals("telle")) {
                        return;
                    }
                    byte[] crc32 = new byte[4];
                    System.arraycopy(bytes, bytes.length - 6, crc32, 0, 4);
                    // Only advertisers whose CRC passes isUnProvisionedCRC32 are reported as found
                    // devices.
                    if (BleUtils.isUnProvisionedCRC32(crc32)){
                        AdvertisingDevice advertisingDevice = new AdvertisingDevice(device, rssi, scanRecord);
                        onDeviceFound(advertisingDevice);
                    }else if (BleUtils.isMyProvisionedCRC32(crc32)){

                    }
                }

            }
            // isScanning is cleared inside the lock, so every later result of this scan returns
            // early and only one connect is posted; connectDevice then stops the radio scan.
            if (shouldConnect) {
                isScanning.set(false);
                mDelayHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        connectDevice(device, scanRecord, rssi);
                    }
                });
            }
        }
    }


    /**
     * Builds the DeviceInfo for the found-device broadcast from the same 29-byte layout used by
     * onScanFilter. uuid comes from index 21 and sub_uuid from 22, and configComplete is true
     * unless the CRC at 23 to 26 passes the unprovisioned check. It returns null when the marker
     * is missing, and the broadcast then carries a null extra.
     */
    private DeviceInfo parseScanRecordData(AdvertisingDevice advertisingDevice) {
        String hexStr = Arrays.bytesToHexString(advertisingDevice.scanRecord, "");
        if (hexStr.indexOf("1EFF") == -1) {
            return null;
        }

        String str = hexStr.substring(hexStr.indexOf("1EFF"));
        byte[] bytes = Arrays.hexToBytes(str.substring(4, 62));
        DeviceInfo info = new DeviceInfo();
        info.macAddress = advertisingDevice.device.getAddress();
        info.uuid = bytes[bytes.length - 8];
        info.sub_uuid = bytes[bytes.length - 7];
        byte[] crc32 = new byte[4];
        System.arraycopy(bytes, bytes.length - 6, crc32, 0, 4);
        info.configComplete = !BleUtils.isUnProvisionedCRC32(crc32);
        return info;
    }

    /**
     * Broadcasts only when add reports the advertiser as new to the set, so a device already
     * listed in this scan session produces no second event.
     */
    private void onDeviceFound(AdvertisingDevice advertisingDevice) {
        Log.e(TAG, "onDeviceFound: "+advertisingDevice.device.getAddress() );
        if (advDevices.add(advertisingDevice)) { //如果设备不存在
            Intent intent = new Intent();
            intent.setAction(ACTION_SCAN_EVENT);
            intent.putExtra(EXTRA_ADV_DEVICE, parseScanRecordData(advertisingDevice));
            intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.ScanEvent.LE_SCAN");
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
        } else {
            Log.e(TAG, "Device already exist");
        }
    }

    /**
     * Stops scanning before connecting and arms connectTimeoutTask. Service discovery or a
     * disconnect clear that timer later, because both empty the handler. The current otaDeviceInfo
     * is passed on every connect, in every mode.
     */
    private void connectDevice(BluetoothDevice device, byte[] scanRecord, int rssi) {
        Log.e(TAG, "connect device:" + device.getAddress() + " -- " + rssi);
        mDelayHandler.removeCallbacks(scanTimeoutTask);
        stopScan();
        mDevice.connect(device, scanRecord, rssi, otaDeviceInfo);
        //连接超时处理
        mDelayHandler.removeCallbacks(connectTimeoutTask);
        mDelayHandler.postDelayed(connectTimeoutTask, CONNECTION_TIMEOUT);
    }

    /**
     * Called when the scan callback reports an error. It ends the current mode without a retry, in
     * auto-connect as well.
     */
    private void onScanFail() {
        actionMode = MODE_IDLE;
        Intent intent = new Intent();
        intent.setAction(ACTION_SCAN_EVENT);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.ScanEvent.SCAN_FAIL");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Sends progress as a whole percentage on ACTION_MESH_OTA, with the progress event type.
     */
    private void onMeshOTAProgressChange(int progress){
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_OTA);
        intent.putExtra(EXTRA_MESH_OTA_PROGRESS,progress);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.EVENT_TYPE_PROGRESS_UPDATE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    /**
     * Decodes the reply to opcode 0x06. Bytes 6 and 7 hold the node's mesh address, high byte
     * first, and byte 8 selects the payload. Type 0 carries a six-byte MAC at 9 to 14 that is only
     * logged. Type 1 carries a hardware version at 11 and a big-endian software version at 12 and
     * 13, so 0x01 0x05 gives 261. Type 2 carries a length at 9 followed by that many serial-number
     * bytes.
     */
    private void parseDeviceSnMacData(byte[] data){
        byte typeByte = data[8];
        if (typeByte == 0x00){ //mac地址
            byte[] deviceMac = new byte[6];
            System.arraycopy(data, 9, deviceMac, 0, 6);
            Log.e(TAG, Arrays.bytesToHexString(deviceMac,""));
        }else if (typeByte == 0x01){ //版本号
            byte hardwareByte = data[11];
            int sofewareVersion = ((data[12] & 0xff) << 8) | (data[13] & 0xff);
            Log.e(TAG, "hw version " + hardwareByte + "software version "+sofewareVersion );
            int device_address = ((data[6]&0xff) << 8) | (data[7]&0xff);
            DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(device_address);
            if (deviceInfo != null){
                deviceInfo.hwVersion = hardwareByte;
                deviceInfo.softwareVersion = sofewareVersion;
                //存储到本地
                BleLibApplication.getInstance().saveLocalDevice();
                onGetDeviceSnMacComplete(deviceInfo);
            }
        }else if (typeByte == 0x02){
            // Guards the copy: a negative length (a byte of 0x80 or above) or one that runs past
            // the packet is dropped. For example, length 8 needs at least 18 bytes in data.
            byte snLength = data[9] ;
            Log.e(TAG, "len " + snLength);
            if (snLength < 0 || 10 + snLength > data.length) {
                return;
            }
            byte[] snBytes= new byte[snLength];
            System.arraycopy(data, 10, snBytes, 0, snLength);
            String sn = new String(snBytes);
            Log.e(TAG, "sn " + sn );
            int device_address = ((data[6]&0xff) << 8) | (data[7]&0xff);
            DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(device_address);
            if (deviceInfo != null){
                deviceInfo.snStr = sn;
                BleLibApplication.getInstance().saveLocalDevice();
                onGetDeviceSnMacComplete(deviceInfo);
            }
        }
    }


    /**
     * Decodes the group-edit reply (opcode 0x09). The node address is in bytes 6 and 7 and the
     * group address in 9 and 10, both high byte first, and byte 8 is 1 for join and 2 for leave.
     * On join the node is removed from other groups, its groupAdrInt is set and the group becomes
     * the second entry of its subscription list. On leave it returns to 0xC000, and each change is
     * saved and broadcast.
     */
    private void parseEditGroupData(byte[] data){
        byte falgByte = data[8];
        if (falgByte == 0x01){
            byte[] adr = new byte[2];
            System.arraycopy(data, 6, adr, 0, 2);
            int adr_int = ((data[6]&0xff) << 8) | (data[7]&0xff);

            int group_adr_int = ((data[9]&0xff) << 8) | (data[10]&0xff);
            GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(group_adr_int);
            // A group address not yet in the model creates a group with four disabled scheduler
            // slots, indexed 0 to 3, which parseScheduleData later fills. The group is inserted
            // and broadcast even when the node is unknown, and the event then carries null.
            if (groupInfo == null){  //说明组不存在
                groupInfo = new GroupInfo();
                groupInfo.groupAdrInt = group_adr_int;
                for (int i = 0; i < 4; i++) {
                    SchedulerInfo schedulerInfo = new SchedulerInfo();
                    schedulerInfo.index = i;
                    schedulerInfo.isEnable = false;
                    groupInfo.schedulerInfos.add(schedulerInfo);
                }

                DeviceInfo currentDeviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(adr_int);
                if (currentDeviceInfo != null){
                    BleLibApplication.getInstance().getMesh().removeDeviceInOtherGroups(currentDeviceInfo);
                    currentDeviceInfo.groupAdrInt = group_adr_int;
                    // Subscription list rule: index 0 is kept and index 1 holds the current group.
                    // With one entry the group is appended, and with two the second entry is
                    // replaced. For example, [A] becomes [A, 0xC003], and a later move to 0xC005
                    // gives [A, 0xC005]; lists of other sizes are left alone.
                    if (currentDeviceInfo.subcribeList.size() == 1){
                        currentDeviceInfo.subcribeList.add(group_adr_int);
                    }else if (currentDeviceInfo.subcribeList.size() == 2){
                        currentDeviceInfo.subcribeList.remove(1);
                        currentDeviceInfo.subcribeList.add(group_adr_int);
                    }
                    groupInfo.deviceInfos.add(currentDeviceInfo);
                }
                BleLibApplication.getInstance().getMesh().insertGroup(groupInfo);
                BleLibApplication.getInstance().saveLocalDevice();
                onSetGroupComplete(currentDeviceInfo);
            }else {
                DeviceInfo currentDeviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(adr_int);
                if (currentDeviceInfo == null){
                    return;
                }
                BleLibApplication.getInstance().getMesh().removeDeviceInOtherGroups(currentDeviceInfo);
                currentDeviceInfo.groupAdrInt = group_adr_int;
                if (currentDeviceInfo.subcribeList.size() == 1){
                    currentDeviceInfo.subcribeList.add(group_adr_int);
                }else if (currentDeviceInfo.subcribeList.size() == 2){
                    currentDeviceInfo.subcribeList.remove(1);
                    currentDeviceInfo.subcribeList.add(group_adr_int);
                }
                groupInfo.deviceInfos.add(currentDeviceInfo);
                BleLibApplication.getInstance().getMesh().insertGroup(groupInfo);
                BleLibApplication.getInstance().saveLocalDevice();
                onSetGroupComplete(currentDeviceInfo);
            }
            Log.e(TAG,"onNotify: " );
        }else if (falgByte == 0x02){
            Log.e(TAG,"onNotify: 删除组回调成功" );
            byte[] adr = new byte[2];
            System.arraycopy(data, 6, adr, 0, 2);
            int adr_int = ((data[6]&0xff) << 8) | (data[7]&0xff);
            Log.e(TAG,"parseEditGroupData:adr_int "+adr_int );
            int group_adr_int = ((data[9]&0xff) << 8) | (data[10]&0xff);
            Log.e(TAG,"parseEditGroupData:group_adr_int "+group_adr_int );
            GroupInfo groupInfo =  BleLibApplication.getInstance().getMesh().getGroupByAddress(group_adr_int);
            if (groupInfo != null){
                DeviceInfo dInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(adr_int);
                if (dInfo == null){
                    return;
                }
                Log.e(TAG,"parseEditGroupData:dInfo "+dInfo.groupAdrInt);
                for (DeviceInfo deviceInfo1: groupInfo.deviceInfos){  //删除存在组里面的设备
                    if (deviceInfo1.shortMacAdrInt == dInfo.shortMacAdrInt){
                        groupInfo.deviceInfos.remove(deviceInfo1);
                        break;
                    }
                }
                Log.e(TAG,"parseEditGroupData:----- ");

                if (ZhOrEn.isZh(mContext)) {
                    dInfo.groupName = "默认";
                }else {
                    dInfo.groupName = "ALL";
                }
                // This code assigns 0xC000 to a node once it leaves a group, along with a
                // localized default name. The second subscription entry is dropped only when it
                // equals this group's address.
                dInfo.groupAdrInt = 0xC000;
                if (dInfo.subcribeList.size() == 2 && dInfo.subcribeList.contains(groupInfo.groupAdrInt)){
                    dInfo.subcribeList.remove(1);
                }
                Log.e(TAG,"parseEditGroupData:----- 2222");
                BleLibApplication.getInstance().saveLocalDevice();
                onSetGroupComplete(dInfo);

            }else {
                Log.e(TAG,"parseEditGroupData: 组为空");
            }
        }

    }

    /**
     * 点动与定时的解析
     * @param data
     */
    private void parseScheduleData(byte[] data) {
        // Decodes the schedule reply (opcode 0x0B). Bytes 6 and 7 give the node address. Byte 8
        // holds a group flag in its top bit and the slot number plus one in its low seven bits,
        // and byte 9 holds the action in its top two bits and an id in its low six. For example,
        // byte 8 = 0x83 means a group at slot index 2, and byte 9 = 0x85 means action 2 with id 5,
        // which gives group address 0xC005.
        byte[] unicast_bytes = new byte[2];
        System.arraycopy(data, 6, unicast_bytes, 0, 2);
        int unicast_int = ((data[6] & 0xff) << 8) | (data[7] & 0xff);

        byte typeByte = data[8];   //设备类型 和 index
        int type = (typeByte & 0xff) >> 7;  //设备类型  //1  组  0 设备
        int index = (typeByte & 0x7f) - 1;  //低7位减1为index

        byte byte9 = data[9];

        int setType = (byte9 >> 6) & 0x03;   //Action   1  2
        int id = byte9 & 0x3f;  //id  0-63

        //点动
        if (setType == 2) {
            //组
            if (type == 1) {
                // Group schedules are found by the six-bit id ORed into 0xC000, not by the address
                // in bytes 6 and 7.
                int group_adr_int = 0xC000 | id;
                GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(group_adr_int);
                Log.e(TAG, "onNotify:group_adr " + group_adr_int);
                if (groupInfo == null || index < 0 || index >= groupInfo.schedulerInfos.size()) {
                    return;
                }
                SchedulerInfo schedulerInfo = groupInfo.schedulerInfos.get(index);
                if (schedulerInfo == null) {
                    return;
                }
                schedulerInfo.setType = setType;
                // For action 2 no time fields are read. The slot keeps its timing and is enabled
                // unless its deleteType is 0, and isOn is false because the action is not 1.
                schedulerInfo.isEnable = (schedulerInfo.deleteType == 0) ? false : true;
                schedulerInfo.isOn = (setType == 1) ? true : false;

                //存储到本地
                BleLibApplication.getInstance().saveLocalDevice();
                //对点动的处理进行回调
                onSetGroupSchduleComplete();
            } else {
                DeviceInfo deviceinfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(unicast_int);
                if (deviceinfo == null || index < 0 || index >= deviceinfo.schedulers.size()) {
                    return;
                }
                SchedulerInfo schedulerInfo = deviceinfo.schedulers.get(index);
                if (schedulerInfo == null) {
                    return;
                }
                schedulerInfo.setType = setType;
                schedulerInfo.isEnable = (schedulerInfo.deleteType == 0) ? false : true;
                schedulerInfo.isOn = (setType == 1) ? true : false;

                //存储到本地
                BleLibApplication.getInstance().saveLocalDevice();
                onSetDeviceSchduleComplete(deviceinfo);
            }
        } else {  //定时
            // A timed entry reads bytes 10 to 14, so shorter packets are dropped before any field
            // is read.
            if (data.length < 15) {
                return;
            }
            List<Integer> weekMarr = new ArrayList<>();
            // The low seven bits of byte 10 are days: bits 0 to 5 become days 1 to 6 and bit 6
            // becomes day 0. For example, 0x41 gives [1, 0] and 0x7F gives [1, 2, 3, 4, 5, 6, 0].
            int weekByte = data[10] & 0x7f;  //点动周期
            for (int i = 1; i < 8; i++) {

                int x = (weekByte >> (i - 1)) & 0x01;  //第7位表示星期日
                if (x == 1) {
                    if (i != 7) {
                        weekMarr.add(i);
                    } else {
                        weekMarr.add(0);
                    }
                }
            }
            // Bytes 11 and 12 hold minutes since midnight, high byte first. For example, 0x01 0xE6
            // is 486, which splits into hour 8 and minute 6.
            int minute_byte = ((data[11] & 0xff) << 8) | (data[12] & 0xff);  //时间

            int hour = minute_byte / 60;
            int minute = minute_byte - hour * 60;

            int controlOption = data[13] & 0x01;  //控制选项

            int s_id = data[14] & 0xff;  //场景id  点动和定时相同

            //组操作
            if (type == 1) {
                int group_adr_int = 0xC000 | id;
                GroupInfo groupInfo = BleLibApplication.getInstance().getMesh().getGroupByAddress(group_adr_int);
                Log.e(TAG, "onNotify:group_adr " + group_adr_int);
                if (groupInfo == null || index < 0 || index >= groupInfo.schedulerInfos.size()) {
                    return;
                }
                SchedulerInfo schedulerInfo = groupInfo.schedulerInfos.get(index);
                if (schedulerInfo == null) {
                    return;
                }
                // A non-zero scene id in byte 14 overrides the control option: opType becomes 2
                // and the scene is stored. Otherwise opType is bit 0 of byte 13 and the scene is
                // cleared.
                if (s_id > 0) {
                    schedulerInfo.opType = 2;
                    schedulerInfo.sceneId = s_id;
                } else {
                    schedulerInfo.opType = controlOption;
                    schedulerInfo.sceneId = 0;
                }
                schedulerInfo.weekMarr = weekMarr;
                schedulerInfo.setType = setType;
                // Timed entries are enabled and on only when the action is 1. Any other action
                // leaves the slot disabled and off, but its days and time are still stored.
                schedulerInfo.isEnable = (setType == 1) ? true : false;
                schedulerInfo.isOn = (setType == 1) ? true : false;
                schedulerInfo.hour = hour;
                schedulerInfo.minute = minute;
                //存储到本地
                BleLibApplication.getInstance().saveLocalDevice();
                onSetGroupSchduleComplete();
            } else {  //设备操作
                DeviceInfo deviceinfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(unicast_int);
                if (deviceinfo == null || index < 0 || index >= deviceinfo.schedulers.size()) {
                    return;
                }
                SchedulerInfo schedulerInfo = deviceinfo.schedulers.get(index);
                if (schedulerInfo == null) {
                    return;
                }
                if (s_id > 0) {
                    schedulerInfo.opType = 2;
                    schedulerInfo.sceneId = s_id;
                } else {
                    schedulerInfo.opType = controlOption;
                    schedulerInfo.sceneId = 0;
                }
                schedulerInfo.weekMarr = weekMarr;
                schedulerInfo.setType = setType;
                schedulerInfo.isEnable = (setType == 1) ? true : false;
                schedulerInfo.isOn = (setType == 1) ? true : false;
                schedulerInfo.hour = hour;
                schedulerInfo.minute = minute;

                //存储到本地
                BleLibApplication.getInstance().saveLocalDevice();
                onSetDeviceSchduleComplete(deviceinfo);
            }

        }

    }

    /**
     * The broadcast helpers from here down share one pattern. Each sends ACTION_MESH_EVENT with an
     * event type string and, where a node is involved, the updated DeviceInfo, through
     * LocalBroadcastManager, so only receivers inside this app process get them.
     */
    public void onGetDIYSceneComplete(DeviceInfo deviceInfo){
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_DEVICE_INFO, deviceInfo);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_GET_DIY_SCENE_COMPLETE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    private void onSetDIYSceneComplete(DeviceInfo deviceInfo){
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_DEVICE_INFO, deviceInfo);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_SET_DIY_SCENE_COMPLETE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void onSetGroupSchduleComplete(){
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_SCHEDULE_COMPLETE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    private void onSetDeviceSchduleComplete(DeviceInfo deviceInfo){
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_DEVICE_INFO, deviceInfo);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_SCHEDULE_COMPLETE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    private void onSetGroupComplete(DeviceInfo deviceInfo){
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_DEVICE_INFO, deviceInfo);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_SET_GROUP_COMPLETE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Like onAddDeviceComplete, it switches to idle before disconnecting, so onDisconnected
     * schedules no follow-up.
     */
    private void onKickoutDeviceComplete(){
        actionMode = MODE_IDLE;
        mDevice.disconnect();
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_KICOOUT_DEVICE_COMPLETE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void onGetDeviceSnMacComplete(DeviceInfo deviceInfo){
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_DEVICE_INFO, deviceInfo);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_SNMAC_COMPLETE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    private void onGetCountdownOffComplete(DeviceInfo deviceInfo) {
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_DEVICE_INFO, deviceInfo);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_GET_DEVICE_COUNTDOWNOFF_COMPLETE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    private void onSetCountdownOffComplete(DeviceInfo deviceInfo){
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_DEVICE_INFO, deviceInfo);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_SET_DEVICE_COUNTDOWNOFF_COMPLETE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }
    private void onCancelCountdownOffComplete(){
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_CANCEL_DEVICE_COUNTDOWNOFF_COMPLETE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }




    /**
     * Handles both DIY scene replies. isSet is false for the set reply (opcode 0x0C) and true for
     * the query reply (0x8C). Bytes 6 and 7 name the node and bytes 1 and 2 hold the length field;
     * unknown nodes are ignored.
     */
    private void parseDIYSceneData(byte[] data ,boolean isSet){
        if (data == null ){
            return;
        }

        int device_address = ((data[6]&0xff) << 8) | (data[7]&0xff);
        DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(device_address);
        if (deviceInfo == null){
            return;
        }
        int lengthData = 0;
        lengthData = ((data[1]&0xff) << 8) | (data[2]&0xff);

        // A successful set marks the node's scene as 127, saves and broadcasts, and then sends a
        // query at once, so the 0x8C reply refreshes the stored colors and speed.
        if (!isSet){
            if (data[8] == 0){ //成功
                deviceInfo.sceneIdValue = 127;
                BleLibApplication.getInstance().saveLocalDevice();
                onSetDIYSceneComplete(deviceInfo);
                //查询DIY场景
                byte[] sendbytes = BleCommand.getDIYSceneData(deviceInfo.shortMacAdr ,deviceInfo.shortMacAdr.length);
                mDevice.sendCommand(sendbytes);
            }
        }else {
            if (lengthData < 14){
                Log.e(TAG, "parseDIYSceneData: 长度包小于14" );
                return;
            }
            // Colors take lengthData - 11 bytes starting at byte 10. For example, lengthData 17
            // gives 6 bytes at indexes 10 to 15, which is two colors, and data must then be at
            // least 16 bytes long. A lengthData below 14 holds less than one three-byte color and
            // is rejected.
            if (10 + (lengthData - 11) > data.length){
                return;
            }
            int speedValue = data[8]&0xff;
            Log.e(TAG, "parseDIYSceneData: speedValue " + speedValue);
            byte[] colorDatas = new byte[lengthData - 11];
            System.arraycopy(data, 10, colorDatas, 0, colorDatas.length);
            String hexStr = Arrays.bytesToHexString(colorDatas,"");
            List<String> colorList = new ArrayList<>();
            // Splits the hex text into six-character strings, one for every three bytes; a
            // trailing partial color is dropped because the loop needs six characters left.
            for (int i = 0; i + 6 <= (hexStr.length()) ; i+=6) {
                String colorStr = hexStr.substring(i, i+6);
                colorList.add(colorStr);
            }
            Log.e(TAG, "parseDIYSceneData: colors + " + colorList);
            deviceInfo.diy_colors = colorList;
            // The speed in byte 8 is stored inverted against 11, so 3 becomes 8 and 10 becomes 1.
            deviceInfo.diy_scene_speed = 11 - speedValue;
            BleLibApplication.getInstance().saveLocalDevice();
            onGetDIYSceneComplete(deviceInfo);
        }


    }

    /**
     * Decodes a state report (opcodes 0x03 and 0x83). Bytes 8 and 9 form a 16-bit word: bits 14-15
     * are on/off, 12-13 brightness mode, 5-11 brightness and 2-4 light mode. For example, 0x4C84
     * gives on/off 1, brightness mode 0, brightness 100 and light mode 1. The bytes from 10 onward
     * depend on the light mode.
     */
    private void parseDeviceStateData(byte[] data){
        if (data == null ){
            return;
        }
        int device_address = ((data[6]&0xff) << 8) | (data[7]&0xff);
        DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(device_address);
        if (deviceInfo == null){
            return;

        }
        Log.e(TAG, "parseDeviceStateData device "+ deviceInfo.macAddress);
        int device_state = ((data[8]&0xff) << 8) | (data[9]&0xff);
        Log.e(TAG, "device_state data " + device_state );
        // The word never exceeds 16 bits, so the 0xff mask leaves only the top two bits here, and
        // onOff ranges from 0 to 3.
        int onOff = (device_state>>14) & 0xff;                //ON / OFF
        Log.e(TAG, "onOff "+ onOff);
        int brightnessMode = (device_state>>12) & 0x03;           //亮度模式
        Log.e(TAG, "brightnessMode "+ brightnessMode);
        int brightnessValue = (device_state>>5) & 0x7f; //亮度
        Log.e(TAG, "brightness "+ brightnessValue);
        int lightMode = (device_state>>2) & 0x07 ;          //模式
        Log.e(TAG, "lightMode "+ lightMode);
        deviceInfo.setOnOff(onOff);


        deviceInfo.brightnessValue = brightnessValue;
        deviceInfo.brightnessMode = brightnessMode;
        deviceInfo.lightMode = lightMode;

        //存储原始数据
        DeviceInfo.myStatusData = new byte[]{data[8],data[9]};

        // The raw status and light bytes are kept in static fields of DeviceInfo, so they hold the
        // last report from any node. Mode 0 reads a 24-bit RGB from bytes 10 to 12, mode 1 a
        // 14-bit temperature from the low six bits of byte 10 plus byte 11, and mode 2 a scene id
        // from byte 10. Other modes keep the previous light bytes.
        if (lightMode == 0){
            int rgbValue = ((data[10]&0xff) << 16)|((data[11]&0xff) << 8)|(data[12]&0xff);
            deviceInfo.rgbValue = rgbValue;
            //存储原始数据
            DeviceInfo.myLightData = new byte[]{data[10],data[11],data[12]};
            Log.e(TAG, "rgb "+ rgbValue);
        }else if (lightMode == 1){
            int temperatureValue = ((data[10]&0x3f) << 8)|(data[11]&0xff);
            deviceInfo.temperatureValue = temperatureValue;
            DeviceInfo.myLightData = new byte[]{data[10],data[11]};
            Log.e(TAG, " cct"+temperatureValue);
        }else if (lightMode == 2){
            int sceneIdValue = data[10]&0xff;
            deviceInfo.sceneIdValue = sceneIdValue;
            DeviceInfo.myLightData = new byte[]{data[10]};
            Log.e(TAG, "scene "+sceneIdValue );
        }else {
            Log.e(TAG, "light none mode");
        }
        BleLibApplication.getInstance().saveLocalDevice();
        onGetDeviceStateEvent(deviceInfo);
    }

    private void onGetDeviceStateEvent(DeviceInfo deviceInfo){
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_DEVICE_INFO, deviceInfo);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_DEVICE_STATE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    /**
     * Sends the current stamp from BleUtils as a time sync with destination 0xFFFF, the same
     * destination getOnlineStatus uses. It runs after a successful netkey check.
     */
    private void  sendBroadcastSyncTimeData(){
        Log.e(TAG,"send broadcast sync time");
        String nowTimeZone = Integer.toHexString(BleUtils.getNowTimeZoneStamp());
        byte[] unicastAddress = new byte[]{(byte)0xff,(byte)0xff};
        byte[] timeZoneStr =Arrays.hexToBytes(nowTimeZone);
        byte[] sendBytes = BleCommand.genSyncTimeData(unicastAddress,unicastAddress.length, timeZoneStr, timeZoneStr.length);
        mDevice.sendCommand(sendBytes);
    }

    //广播获取设备状态
    private void getOnlineStatus(){
        // Requests state with destination 0xFFFF. It is called 800 ms after the time sync and 800
        // ms after each group command.
        byte[] unicastAddress = new byte[]{(byte)0xff,(byte)0xff};
        byte[] sendBytes = BleCommand.getDeviceStateData(unicastAddress,unicastAddress.length);
        mDevice.sendCommand(sendBytes);
    }







    //发送OTA事件
    private void onOtaEvent(String eventType) {
        // OTA results go on ACTION_MESH_OTA, separate from the mesh event action, and this helper
        // does not change the mode itself.
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_OTA);
        intent.putExtra(EXTRA_EVENT_TYPE, eventType);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    //发送添加设备成功的消息事件
    private void onAddDeviceComplete(DeviceInfo deviceInfo){
        // MODE_IDLE is set before the disconnect, so onDisconnected schedules nothing and the
        // provisioning link is simply dropped after the node has been stored.
        actionMode = MODE_IDLE;
        mDevice.disconnect();
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_DEVICE_INFO, deviceInfo);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_ADD_DEVICE_COMPLETE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }


    private void onAddDeviceFail(){
        Log.e(TAG, "onAddDeviceFail: 添加设备失败");
        actionMode = MODE_IDLE;
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_ADD_DEVICE_FAIL");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    //直联设备断开连接后APP进行处理的事件
    private void onDeviceDisconnect(){
        // Sent only from the auto-connect branch of onDisconnected, just before the rescan.
        Log.e(TAG, "onDeviceDisconnect: 直连设备全部断开");
        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_DISCONNECT_DEVICE");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }



    /**
     * 判断当前是否有连接目标
     */
    private boolean checkConnectTargets() {
        // Auto-connect needs at least one stored node; with none, autoConnect returns without
        // changing the mode.
        return (BleLibApplication.getInstance().getMesh().devices.size() > 0);
    }

    /**
     * Repeated calls while auto-connecting are ignored. Every pending task is cancelled first,
     * including an OTA or add-device timeout. Scanning then starts at once, or, when disconnect()
     * returns true, onDisconnected starts it after 1 second and also broadcasts the disconnect
     * event.
     */
    public void autoConnect() {
        if (actionMode == MODE_AUTO_CONNECT) {
            return;
        }

        if(!checkConnectTargets()) {
            return;
        }

        mDelayHandler.removeCallbacksAndMessages(null);

        Log.e(TAG, "start auto connect action");
        actionMode = MODE_AUTO_CONNECT;
        if (mDevice != null && mDevice.disconnect()) {
            Log.e(TAG, "waiting for disconnect...");
        } else {
            startScan();
        }
    }

    /**
     * Stops scanning and, if asked, the link. Because MODE_IDLE is set first, a scan start still
     * waiting in the handler is skipped, and a later disconnect schedules no follow-up.
     */
    public void idle(boolean isDisconnect) {
        Log.e(TAG, "---idle---");
        actionMode = MODE_IDLE;
        if (isDisconnect && mDevice != null) {
            mDevice.disconnect();
        }
        stopScan();
    }

    /**
     * Packs each int color into three bytes: red from bits 16-23, green from 8-15 and blue from
     * 0-7. For example, 0xFF8000 becomes FF 80 00, so two colors make six bytes. It returns false
     * for a null node or when sendMeshData refuses the command.
     */
    public boolean setDIYScene(DeviceInfo deviceInfo,  int speed, int[] colors){

        if (deviceInfo == null){
            return false;
        }
        byte bbytes[]= new byte[colors.length*3];
        for (int i = 0; i < colors.length; i++) {
            bbytes[0+i*3] = (byte)((colors[i] >> 16) & 0xff);
            bbytes[1+i*3] = (byte)((colors[i] >> 8) & 0xff);
            bbytes[2+i*3] = (byte)((colors[i] >> 0) & 0xff);
        }

        byte[] sendbytes = BleCommand.getSetDIYSceneData(deviceInfo.shortMacAdr,deviceInfo.shortMacAdr.length ,speed,bbytes,bbytes.length);
        return sendMeshData(sendbytes);
    }


    public boolean isConnectDevice() {
        return mDevice != null && mDevice.isConnected();
    }

    byte otaFirmware[];
    private byte[] curNodeUnicastAddress;

    private DeviceInfo otaDeviceInfo;
    /**
     * Takes one of three paths. When already connected to the target MAC, the upgrade starts at
     * once. When connected to another node, otaReconnect is set and the link dropped, so
     * onDisconnected rescans. When not connected, scanning starts now. A found target is then
     * connected by onScanFilter and the upgrade is started from onServicesDiscovered, while
     * otaFirmware is read by each later OTA notification.
     */
    public void startMeshOTA(DeviceInfo deviceInfo, byte firmware[]) {
        Log.e(TAG, "startMeshOTA: 准备OTA升级"+deviceInfo.shortMacAdrInt);
        curNodeUnicastAddress = deviceInfo.shortMacAdr;
        otaFirmware = firmware;
        otaDeviceInfo =deviceInfo;
        String otaMac = deviceInfo.macAddress ;
        Log.e(TAG,"otaMac: "+otaMac );
        actionMode = MODE_OTA;
        otaReconnect = false;
        if (mDevice != null && mDevice.isConnected()) {
            if (mDevice.getMacAddress().equals(otaMac)){
                mDevice.startOta(deviceInfo,firmware);
            }else {
                otaReconnect = true;
                mDevice.disconnect();
            }
        } else {
            Log.e(TAG, "startMeshOTA: 设备处于未连接状态准备去扫描设备");
            startScan();
        }
    }

    /**
     * Uses the same checks as sendMeshData but arms no reply timeout and schedules no follow-up
     * state query.
     */
    public boolean sendMeshData2(byte[] bytes) {
        if (mDevice == null || !mDevice.isConnected() || bytes == null || bytes.length == 0) {
            return false;
        }
        mDevice.sendCommand(bytes);
        return true;
    }



    /**
     * 发送操作设备的指令
     * @param bytes
     * @return
     */
    public boolean sendMeshData(byte[] bytes) {
        // Returns false without sending when no device is connected or the command is empty. A
        // command must hold at least seven bytes, because byte 6 is read to tell group traffic
        // from node traffic.
        if (mDevice == null || !mDevice.isConnected() || bytes == null || bytes.length == 0) {
            return false;
        }
        mDevice.sendCommand(bytes);
        //超时判断  没有应答返回 则进行处理
        if (bytes[6] != (byte)0xC0) {
            // Node commands arm sendCommandTimeoutTask for 5 seconds. The next notification of any
            // opcode removes every pending copy of it with a single removeCallbacks.
            mDelayHandler.postDelayed(sendCommandTimeoutTask, CONNECTION_TIMEOUT);
        } else {    //组发送不用进行超时判断
            // Commands whose byte 6 is 0xC0, the high byte of the 0xC000 group range used in this
            // code, get no reply timeout; instead the state of all nodes is requested 800 ms
            // later. That delay uses a new Handler, so the handler-wide clears elsewhere in this
            // class do not cancel it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getOnlineStatus();  //获取在线状态
                }
            }, 800);
        }
        return true;
    }

    private void onSendCommandFail(){
        Log.e(TAG,"onSendCommandFail: 发送指令失败");

        Intent intent = new Intent();
        intent.setAction(ACTION_MESH_EVENT);
        intent.putExtra(EXTRA_EVENT_TYPE, "com.tellevan.sig.mesh.EVENT_TYPE_SEND_COMMAND_FAIL");
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * Looks up the model only while a link is up, using the MAC that Device reports as the key.
     */
    public DeviceInfo getConnectedDeviceInfo() {
        if (mDevice != null && mDevice.isConnected()) {
            String mac = mDevice.getMacAddress();
            return BleLibApplication.getInstance().getMesh().getDeviceByMacAddress(mac);
        }
        return null;
    }

    ///////////////////////////////////////////////////////////////////////////
    // inner class
    private class DeviceScanCallback implements LeBluetooth.LeScanCallback {

        @Override
        public void onStartedScan() {
            // isScanning becomes true only here, after the radio reports that the scan started,
            // and any earlier RSSI window flag is reset.
            isScanning.set(true);
            isRssiCollecting = false;
            lastScanStartTime = System.currentTimeMillis();
            Log.e(TAG, "onStartedScan");
        }

        @Override
        public void onStoppedScan() {
            Log.e(TAG, "onStoppedScan");
        }

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
            onScanFilter(device, rssi, scanRecord);
        }

        @Override
        public void onScanFail(int errorCode) {
            Log.e(TAG, "scan fail:" + errorCode);
            MeshController.this.onScanFail();
            Log.e(TAG, "onScanFail");
        }
    }


    /**
     * Receives link events from Device and moves the current mode forward. A discovered service
     * list triggers the mode's first command, enabled notifications send a network key, and each
     * notification is decoded by its opcode.
     */
    private class DeviceCallbackImpl implements Device.DeviceCallback {

        public DeviceCallbackImpl() {

        }

        @Override
        public void onConnected() {
            Log.e(TAG, "onConnected:" + mDevice.getMacAddress());
        }

        @Override
        public void onDisconnected() {
            Log.e(TAG, "onDisconnected:" + mDevice.getMacAddress() + " -- mode: " + actionMode);
            // Clearing everything cancels the connect, command and scan timers of the lost link.
            // The follow-up runs after 1 second and reads actionMode at that moment, so a mode
            // change during the wait decides what happens.
            mDelayHandler.removeCallbacksAndMessages(null);

            if (actionMode != MODE_IDLE) {  // 普通模式不进行扫描操作

                mDelayHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {

                        if (actionMode == MODE_AUTO_CONNECT) {
                            onDeviceDisconnect();
                            startScan();
                        } else if (actionMode == MODE_OTA) {
                            Log.e(TAG, "MODE_OTA onDisconnected");
                            // otaReconnect marks the disconnect that startMeshOTA asked for, so
                            // the scan for the target starts. Any other disconnect during OTA is
                            // reported as failure and ends the mode.
                            if (otaReconnect) {
                                otaReconnect = false;
                                startScan();
                            } else {
                                onOtaEvent("com.tellevan.OTA_FAIL");
                                actionMode = MODE_IDLE;
                            }
                        } else if (actionMode == MODE_SCAN) {
                            startScan();
                        }else if (actionMode == MODE_ADD_DEVICE){
                            // Only startAddDevice sets pendingAddDevice, when it had to disconnect
                            // first. The target is taken once and cleared before connecting, so a
                            // later drop of that link reports add failure instead of reconnecting.
                            if (pendingAddDevice != null) {
                                AdvertisingDevice target = pendingAddDevice;
                                pendingAddDevice = null;
                                connectDevice(target.device, null, target.rssi);
                            } else {
                                onAddDeviceFail();
                            }
                        }
                    }

                }, 1000);
            }
        }

        @Override
        public void onServicesDiscovered(List<BluetoothGattService> gattServices) {
            //  触发连接后的操作

            Log.e(TAG, "onServicesDiscovered:" + mDevice.getMacAddress());
            // Clearing the handler cancels connectTimeoutTask, so once services are found the
            // 5-second connect limit no longer applies. Each mode then sends its first command
            // after a short delay: 500 ms for auto-connect and adding, 200 ms for OTA.
            mDelayHandler.removeCallbacksAndMessages(null);
            if (actionMode == MODE_AUTO_CONNECT) {
                mDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDevice != null){
                            mDevice.sendMyNetkeyData();
                        }
                    }

                }, 500);
            } else if (actionMode == MODE_OTA) {
                mDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDevice != null && otaFirmware != null){
                            mDevice.startOta(otaDeviceInfo,otaFirmware);
                        }
                    }
                }, 200);

            }  else if (actionMode == MODE_ADD_DEVICE) {
                Log.e(TAG, "prepare send add device command");
                mDelayHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDevice != null){
                             mDevice.sendAddDeviceData();
                        }
                    }
                }, 500);
            }
        }

        @Override
        public void onNotifyEnable() {
            Log.e(TAG, "onNotifyEnable: 11" );
            // Once notifications are on, adding sends the default network key and OTA sends the
            // local one; auto-connect sends its key from onServicesDiscovered instead.
            if (mDevice != null){
                if (actionMode == MODE_ADD_DEVICE){
                    //发送默认的绑定网络
                    mDevice.sendDefaultNetkeyData();
                } else if (actionMode == MODE_OTA){
                    mDevice.sendLocalNetkeyData();
                }
            }
        }

        @Override
        public void onNotify(UUID uuid, byte[] data) {
            // Any notification, whatever its opcode or status, cancels the pending command
            // timeout. Frames carry the opcode in byte 5 and, for most opcodes, the status in byte
            // 3, where 0 means success. 0x11 reads its status from byte 11 and 0x12 from byte 8,
            // and bytes 6 and 7 carry the node address where one is used.
            mDelayHandler.removeCallbacks(sendCommandTimeoutTask);
            int opcode = 0;
            Log.e(TAG, "onNotify -->" + Arrays.bytesToHexString(data, ":"));

            // data[5] is a signed byte, so opcodes with the top bit set are written as (byte)
            // casts; 0x83 arrives as -125 and matches case (byte)0x83.
            opcode = data[5] ;
            switch (opcode){
                //收到验证netkey的消息
                case 0x00:
                    // A verified network key starts the session: time is synced to all nodes, and
                    // 800 ms later all states are requested.
                    if (data[3] == 0x00){
                        Log.e(TAG,"onNotify:验证netkey OK");
                        if (mDevice != null ){
                            sendBroadcastSyncTimeData();  //发送同步时间的数据
                            //同步完时间后再次进行在线状态获取
                            mDelayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDevice != null) {
                                        getOnlineStatus();
                                    }
                                }
                            }, 800);
                        }
                    } else {
                        Log.e(TAG,"onNotify:验证netkey Fail");
                    }
                    break;
                case 0x01:
                    if (data[3] == 0x00){
                        Log.e(TAG,"添加设备返回成功应答");
                        stopScan();
                        mDelayHandler.removeCallbacks(connectTimeoutTask);
                        byte[] UnicastID = new byte[]{
                                data[6],
                                data[7]
                        };
                        Log.e(TAG, "UnicastID"+Arrays.bytesToHexString(UnicastID,""));
                        if (mDeviceInfo != null){
                            mDeviceInfo.shortMacAdr = UnicastID;
                            // The unicast address in bytes 6 and 7 becomes the node's mesh
                            // address, with byte 6 as the high byte, so 0x00 0x05 gives 5. The
                            // node is stored and saved before the completion broadcast, which also
                            // ends the mode and drops the link.
                            mDeviceInfo.shortMacAdrInt = 0x00FF & UnicastID[1] | UnicastID[0]<<8;
                            BleLibApplication.getInstance().getMesh().insertDevice(mDeviceInfo);
                            BleLibApplication.getInstance().saveLocalDevice();
                            //回调添加设备成功
                            Log.e(TAG,"添加设备完成");
                            onAddDeviceComplete(mDeviceInfo);
                        }
                        Log.e(TAG,"======");
                    }else {
                        Log.e(TAG,"添加设备返回失败应答");
                    }
                    break;
                    //删除灯
                case 0x02:
                    if (data[3] == 0x00){
                        Log.e(TAG,"删除灯应答返回成功-------");
                        onKickoutDeviceComplete();
                    }else {
                        Log.e(TAG,"删除灯应答返回失败");
                    }
                    break;
                case 0x03:
                    if (data[3] == 0x00){
                        Log.e(TAG,"设置灯数据应答返回成功-------");
                        parseDeviceStateData(data);
                    }else {
                        Log.e(TAG,"设置灯数据应答返回失败");
                    }
                    break;
                case 0x04:
                    if (data[3] == 0x00){
                        Log.e(TAG,"倒计时设置应答返回成功-------");
                        byte[] timeBytes = new byte[4];
                        System.arraycopy(data, 9, timeBytes, 0, 4);
                        String timeStr = Arrays.bytesToHexString(timeBytes,"");
                        // Bytes 9 to 12 hold the countdown target, read through hex text, and all
                        // zeros means the countdown was cancelled. Otherwise the stored interval
                        // is the target minus the current stamp from BleUtils; for example, target
                        // 0x00001388 (5000) against a current stamp of 4400 stores 600.
                        if (timeStr.equals("00000000")){ //说明是倒计时取消成功
                            Log.e(TAG,"取消倒计时成功");
                            onCancelCountdownOffComplete();
                        }else {
                            int totalIntervalInt = Integer.parseInt(timeStr,16);
                            int current = BleUtils.getNowTimeZoneStamp();
                            int intervalInt = totalIntervalInt - current;
                            int device_unAddress = ((data[6]&0xff) << 8) | (data[7]&0xff);
                            DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(device_unAddress);
                            if (deviceInfo != null) {
                                deviceInfo.countdownInterval = intervalInt;
                            }
                            BleLibApplication.getInstance().saveLocalDevice();
                            if (deviceInfo != null) {
                                onSetCountdownOffComplete(deviceInfo);
                            }
                        }

                    }else {
                        Log.e(TAG,"倒计时设置应答返回失败");
                    }
                    break;
                    //GET 倒计时
                case (byte)0x84:
                    if (data[3] == 0x00){
                        Log.e(TAG,"倒计时获取应答返回成功-------");
                        int  restIntervalInt = 0;
                        byte countTime = data[8];
                        // In the query reply, byte 8 is 0 for no countdown and 0x80 for a running
                        // one. Only 0x80 is decoded, and a target already in the past is clamped
                        // to 0 remaining. Any other value of byte 8 produces no event.
                        if (countTime != 0x00){
                            if (countTime == (byte)0x80){
                                byte[] restBytes = new byte[4];
                                System.arraycopy(data, 9, restBytes, 0, 4);
                                String restStr = Arrays.bytesToHexString(restBytes,"");
                                int totalIntervalInt = Integer.parseInt(restStr,16);
                                int current = BleUtils.getNowTimeZoneStamp();
                                int intervalInt = totalIntervalInt - current;
                                restIntervalInt = intervalInt >= 0? intervalInt : 0 ;

                                Log.e(TAG,"设备目前执行倒计时还剩余 ："+restIntervalInt);
                                int device_unAddress = ((data[6]&0xff) << 8) | (data[7]&0xff);
                                DeviceInfo deviceInfo = BleLibApplication.getInstance().getMesh().getDeviceByMeshAddress(device_unAddress);
                                if (deviceInfo != null){
                                    deviceInfo.restCountdownInterval = restIntervalInt;
                                    onGetCountdownOffComplete(deviceInfo);
                                }
                            }
                        }

                    }else {
                        Log.e(TAG,"倒计时获取应答返回失败");
                    }
                    break;
                    //get DIY场景
                case (byte)0x8C:
                    if (data[3] == 0x00){
                        Log.e(TAG,"onNotify:获取DIY场景应答OK");
                        parseDIYSceneData(data,true);
                    }else {
                        Log.e(TAG,"onNotify:获取DIY场景应答Fail");
                    }
                    break;
                case 0x06:
                    if (data[3] == 0x00){
                        Log.e(TAG,"获取sn mac 应答返回成功-------");
                        parseDeviceSnMacData(data);
                    }else {
                        Log.e(TAG,"获取sn mac 应答返回失败");
                    }
                    break;
                case 0x09:
                    if (data[3] == 0x00){
                        Log.e(TAG,"编辑/设置组应答返回成功-------");
                        parseEditGroupData(data);
                    }else {
                        Log.e(TAG,"编辑/设置组应答返回失败");
                    }
                    break;
                case 0x0C:
                    if (data[3] == 0x00){
                        Log.e(TAG,"onNotify:设置DIY场景应答OK");
                        parseDIYSceneData(data,false);
                    }else {
                        Log.e(TAG,"onNotify:设置DIY场景应答Fail");
                    }

                    break;
                case 0x0B:
                    if (data[3] == 0x00){
                        Log.e(TAG,"onNotify:设置Schedule应答OK");
                        parseScheduleData(data);
                    }else {
                        Log.e(TAG,"onNotify:设置Schedule应答Fail");
                    }
                    break;
                case 0x11:
                    // Each acknowledgement of an upgrade packet carries an acknowledged length in
                    // bytes 8 to 10, big-endian. Progress is that length over the firmware length,
                    // and the next packet starts 64 bytes further on. For example, with 1000-byte
                    // firmware an ack of 512 gives 51 percent and offset 576. An ack of 960 gives
                    // 96 percent, and since 1024 ≥ 1000 the end packet is sent after a 100 percent
                    // event.
                    if (data[11] == 0){
                        Log.e(TAG,"onNotify:发送每一包bin文件应答OK"+" bin_total_length == "+otaFirmware.length);
                        //解析返回来的有多少长度
                        byte[] length_bytes = new byte[3];
                        System.arraycopy(data, 8, length_bytes, 0, 3);
                        int length_int = BleUtils.bytes2Integer(length_bytes, ByteOrder.BIG_ENDIAN);
                        Log.e(TAG,"解析长度"+length_int);
                        float progress = length_int * 1.0f / otaFirmware.length;

                        onMeshOTAProgressChange((int)(progress * 100));
                        Log.e(TAG,"progress == "+progress);
                        int endIndex = length_int + 64;  //每次增加64
                        Log.e(TAG,"要发送的长度"+endIndex);
                        if (endIndex >= otaFirmware.length ){  //最后一包  则发送升级完成包
                            Log.e(TAG,"全部发完");

                            onMeshOTAProgressChange(100);
                            mDelayHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (mDevice != null && otaFirmware != null) {
                                        mDevice.sendEndUpgradeBinData();
                                    }
                                }
                            }, 0);
                            return;
                        }

                        mDelayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mDevice != null && otaFirmware != null) {
                                    mDevice.sendlocalBinDataWithOffset(endIndex);
                                }
                            }
                        }, 0);

                    }else {
                        Log.e(TAG,"onNotify:发送每一包bin文件应答Fail");

                    }
                    break;
                case 0x10:
                    if (data[3] == 0){
                        Log.e(TAG,"onNotify:开始升级应答OK");
                        // Once the node accepts the upgrade start, the first firmware packet is
                        // sent from offset 0 three seconds later. Each later packet is driven by
                        // the 0x11 acknowledgement.
                        mDelayHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mDevice != null && otaFirmware != null) {
                                    mDevice.sendlocalBinDataWithOffset(0);
                                }
                            }
                        }, 3*1000);
                    }else {
                        Log.e(TAG,"onNotify:开始升级应答Fail");
                    }

                    break;
                case 0x12:
                    // Success tells the node to switch firmware, leaves OTA mode and reports
                    // success. Leaving the mode also stops the connect timer from being re-armed
                    // below, and a timer still pending then finds MODE_IDLE and does nothing.
                    if (data[8] == 0){  //升级成功
                        Log.e(TAG,"onNotify:升级结束OK");
                        mDevice.senSwitchFirmwareData();
                        actionMode = MODE_IDLE;
                        onOtaEvent("com.tellevan.OTA_SUCCESS");
                    }else {
                        Log.e(TAG,"onNotify:升级结束Fail");
                    }
                    break;

                case 0x13:
                    Log.e(TAG,"onNotify:0x13 " );
                    break;
                case (byte)0x83:  //设备状态
                    if (data[3] == 0x00){
                        parseDeviceStateData(data);
                        Log.e(TAG,"设备状态应答返回成功-------");
                    }else {
                        Log.e(TAG,"设备状态应答返回失败");
                    }
                    break;
                default:
                    break;
            }
            // During OTA every notification restarts the 5-second connect timer, so the upgrade is
            // reported as failed only after five seconds with no frame from the node.
            if (actionMode == MODE_OTA){
                mDelayHandler.removeCallbacks(connectTimeoutTask);
                mDelayHandler.postDelayed(connectTimeoutTask, CONNECTION_TIMEOUT);
            }
        }

        public void clear() {

        }

    }






}
