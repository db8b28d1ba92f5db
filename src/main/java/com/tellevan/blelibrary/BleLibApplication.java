/*
 * Keeps one process-wide Application instance and a persisted mesh, hands out mesh and group
 * addresses from counters kept in shared preferences, and turns local broadcasts into typed events
 * on an event bus. onCreate stores the static instance, restores or creates the mesh, starts a
 * background handler thread, registers the receiver and then creates the bus. The receiver routes
 * each broadcast action to an on*Event method. Each of those methods builds an Event and calls
 * dispatchEvent, which forwards it to listeners added through addEventListener.
 */
package com.tellevan.blelibrary;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventBus;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshEvent;
import com.tellevan.blelibrary.event.MeshOtaEvent;
import com.tellevan.blelibrary.event.MeshOtaProgressEvent;
import com.tellevan.blelibrary.event.ScanEvent;
import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;
import com.tellevan.blelibrary.model.SchedulerInfo;
import com.tellevan.blelibrary.store.FileSystem;
import com.tellevan.blelibrary.store.Mesh;
import com.tellevan.blelibrary.store.SharedPreferenceHelper;
import com.tellevan.blelibrary.utils.BleUtils;
import com.tellevan.blelibrary.utils.ZhOrEn;

import java.util.ArrayList;
import java.util.List;

public abstract class BleLibApplication extends Application {
    private EventBus<String> mEventBus;
    /**
     * Set in onCreate, so getInstance and getMeshDevices return or use null until the Application
     * has been created.
     */
    private static BleLibApplication mApp;
    private static final String TAG = "BleLibApplication";
    private BroadcastReceiver mLightReceiver;
    private Mesh mMesh;
    /**
     * Bound to the looper of its own HandlerThread, so work posted to it runs off the main thread.
     */
    private Handler mOfflineCheckHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = BleLibApplication.this;

        // The mesh is loaded before the receiver is registered, so getMesh already holds a value
        // when the first broadcast arrives.
        initMesh();

        HandlerThread offlineCheckThread = new HandlerThread("offline check thread");
        offlineCheckThread.start();
        mOfflineCheckHandler = new Handler(offlineCheckThread.getLooper());
        // makeLightReceiver caches its receiver, so this registers the same object that later
        // calls return.
        LocalBroadcastManager.getInstance(this).registerReceiver(makeLightReceiver(), makeLightFilter());
        // Every listener and dispatch method below goes through mEventBus, so none of them can be
        // used before onCreate has reached this point.
        mEventBus = new EventBus<>();
    }

    private void initMesh() {
        // Restores the mesh saved under "tellevan_sig_mesh". A null result, such as on first launch,
        // builds and saves a fresh one.
        Mesh meshNetwork = (Mesh) FileSystem.readAsObject(this, "tellevan_sig_mesh");
        if (meshNetwork == null) {
            meshNetwork = new Mesh();
            mMesh = meshNetwork;
            // Each new mesh gets its own random 16-byte network key, which is persisted together
            // with the mesh.
            meshNetwork.networkKey = BleUtils.generateRandom(16);
            List<GroupInfo> groups = new ArrayList<>();
            GroupInfo defaultGroup = new GroupInfo();
            // The default group takes 0xc000, and generateGroupAdr starts at 0xc001, so new groups
            // don't reuse this address.
            defaultGroup.groupAdrInt = 0xc000;
            if (ZhOrEn.isZh(this)) {
                defaultGroup.groupName = "默认";
            } else {
                defaultGroup.groupName = "ALL";
            }
            // Creates four disabled scheduler slots with indexes 0 to 3.
            for (int i = 0; i < 4; i++) {
                SchedulerInfo schedulerInfo = new SchedulerInfo();
                schedulerInfo.index = i;
                schedulerInfo.isEnable = false;
                defaultGroup.schedulerInfos.add(schedulerInfo);
            }
            groups.add(defaultGroup);
            meshNetwork.groups = groups;
            meshNetwork.devices = new ArrayList<>();
            // Saved right away, so the next launch reads this mesh back instead of creating a new
            // key.
            meshNetwork.saveOrUpdate(this);
        } else {
            mMesh = meshNetwork;
        }
    }

    /**
     * A stored 0 means no address has been handed out yet, so the first call returns 0x10. Later
     * calls add 4 per device, so a stored 0x10 yields 0x14, returned as {0x00, 0x14}. A result at
     * or above 0xc000 wraps to 0x10, so 0xbffc becomes 0x10. A stored value of 0xc000 or more is
     * returned unchanged and is not saved again.
     */
    public byte[] generateMeshAdr() {
        int address = SharedPreferenceHelper.getMeshAddress(this);
        if (address == 0) {
            //第一次，从0x10开始
            address = 0x10;
            SharedPreferenceHelper.setMeshAddress(this, address);
        } else {
            if (address < 0xc000) {
                //以4为步数进行递增，即本地为一台设备分配了4个地址
                address += 4;
                if (address >= 0xc000) {
                    address = 0x10;
                }
                SharedPreferenceHelper.setMeshAddress(this, address);
            }
        }
        byte[] meshAddress = new byte[2];
        // Big-endian: the high byte comes first.
        meshAddress[0] = (byte) ((address >> 8) & 0xff);
        meshAddress[1] = (byte) (address & 0xff);
        return meshAddress;
    }

    /**
     * The first call returns 0xc001, and each later call adds 1, so 0xc001 becomes 0xc002,
     * returned as {0xc0, 0x02}. Once the counter reaches 0xc03f it stops increasing, and every
     * further call returns 0xc03f again.
     */
    public byte[] generateGroupAdr() {
        int address = SharedPreferenceHelper.getGroupAddress(this);
        if (address == 0) {
            address = 0xc001;
            SharedPreferenceHelper.setGroupAddress(this, address);
        } else {
            if (address < 0xc03f) {
                //以1为步数进行递增
                address += 1;
                SharedPreferenceHelper.setGroupAddress(this, address);
            }
        }
        byte[] groupAddress = new byte[2];
        groupAddress[0] = (byte) ((address >> 8) & 0xff);
        groupAddress[1] = (byte) (address & 0xff);
        return groupAddress;
    }

    /**
     * Uses the same stored counter as generateGroupAdr, so calling both advances the address
     * twice.
     */
    public int generateGroupAdrInt() {
        int address = SharedPreferenceHelper.getGroupAddress(this);
        if (address == 0) {
            address = 0xc001;
            SharedPreferenceHelper.setGroupAddress(this, address);
        } else {
            if (address < 0xc03f) {
                //以1为步数进行递增
                address += 1;
                SharedPreferenceHelper.setGroupAddress(this, address);
            }
        }
        return address;
    }

    /**
     * Gets current mesh information
     *
     * @return meshInfo
     */
    public Mesh getMesh() {
        return mMesh;
    }

    /**
     * Gets devices
     *
     * @return deviceInforAdvs
     */
    public static List getMeshDevices() {
        // Depends on getInstance, so it only works after onCreate has set mApp and mMesh.
        BleLibApplication app = BleLibApplication.getInstance();
        Mesh mesh = app.getMesh();
        List list = mesh.getMyDevices();
        return list;
    }

    public void saveLocalDevice() {
        // Persists the in-memory mesh, so device or group changes made through getMesh are lost
        // unless this is called.
        if (mMesh != null) {
            mMesh.saveOrUpdate(this);
        }
    }

    public static BleLibApplication getInstance() {
        return mApp;
    }

    /**
     * Each action added here needs a matching case in the receiver's switch, or it is received and
     * then ignored.
     */
    protected IntentFilter makeLightFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.tellevan.ACTION_SCAN_EVENT");
        intentFilter.addAction("com.tellevan.ACTION_MESH_OTA");
        intentFilter.addAction("ACTION_SERVICE_CREATE");
        intentFilter.addAction("ACTION_SERVICE_DESTROY");
        // SIG mesh
        intentFilter.addAction("com.tellevan.sig.mesh.ACTION_MESH_EVENT");
        return intentFilter;
    }

    protected BroadcastReceiver makeLightReceiver() {
        // Created lazily once, so repeated calls return the same receiver object, and that object
        // can be passed to unregister.
        if (mLightReceiver == null) {
            mLightReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // A broadcast without an action is dropped, since the switch needs a non-null
                    // string.
                    if (intent.getAction() == null) {
                        return;
                    }

                    final String action = intent.getAction();
                    switch (action) {
                        case "com.tellevan.ACTION_MESH_OTA":
                            onMeshOtaEvent(intent);
                            break;
                        case "com.tellevan.ACTION_SCAN_EVENT":
                            onScanEvent(intent);
                            break;
                        case "ACTION_SERVICE_CREATE":
                            onServiceCreated();
                            break;
                        case "ACTION_SERVICE_DESTROY":
                            onServiceDestroyed();
                            break;
                        // SIG mesh
                        case "com.tellevan.sig.mesh.ACTION_MESH_EVENT":
                            onMeshEvent(intent);
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        return mLightReceiver;
    }

    /**
     * SIG mesh
     */
    protected void onMeshEvent(Intent intent) {
        Log.d(TAG, "#onMeshEvent");
        final String eventType = intent.getStringExtra("com.tellevan.EXTRA_EVENT_TYPE");
        // getSerializableExtra returns null when the extra is absent, so the MeshEvent can carry a
        // null device.
        DeviceInfo deviceInfo = (DeviceInfo) intent.getSerializableExtra("com.tellevan.sig.mesh.EXTRA_DEVICE_INFO");
        final MeshEvent event = new MeshEvent(this, eventType, deviceInfo);
        // Dispatch the event
        dispatchEvent(event);
    }

    protected void onScanEvent(Intent intent) {
        Log.d(TAG, "#ACTION_SCAN_EVENT");
        final String eventType = intent.getStringExtra("com.tellevan.EXTRA_EVENT_TYPE");
        final ScanEvent event;
        // The intent must carry the event-type extra. Only LE_SCAN events carry a device.
        if (eventType.equals("com.tellevan.ScanEvent.LE_SCAN")) {
            DeviceInfo advDevice = (DeviceInfo) intent.getSerializableExtra("com.tellevan.EXTRA_ADV_DEVICE");
            event = new ScanEvent(this, eventType, advDevice);
        } else {
            event = new ScanEvent(this, eventType);
        }
        // Dispatch the event
        dispatchEvent(event);
    }

    protected void onMeshOtaEvent(Intent intent) {
        final String eventType = intent.getStringExtra("com.tellevan.EXTRA_EVENT_TYPE");
        final MeshOtaEvent event;
        if (eventType.equals("com.tellevan.EVENT_TYPE_PROGRESS_UPDATE")) {
            // The progress falls back to 0 when the extra is missing.
            int progress = intent.getIntExtra("com.tellevan.EXTRA_MESH_OTA_PROGRESS", 0);
            event = new MeshOtaProgressEvent(this, eventType, progress);
        } else if (eventType.equals("com.tellevan.OTA_FAIL")) {
            Log.e(TAG, "onMeshOtaEvent EVENT_TYPE_OTA_FAIL");
            event = new MeshOtaEvent(this, eventType);
        } else if (eventType.equals("com.tellevan.OTA_SUCCESS")) {
            Log.e(TAG, "onMeshOtaEvent EVENT_TYPE_OTA_SUCCESS");
            event = new MeshOtaEvent(this, eventType);
        } else {
            // Any other event type leaves event null, and no event is dispatched.
            event = null;
        }
        if (event != null) {
            // Dispatch the event
            dispatchEvent(event);
        }
    }

    protected void onServiceCreated() {
        // Listeners must register for "com.tellevan.SERVICE_CREATE", not the broadcast action
        // "ACTION_SERVICE_CREATE".
        final Event<String> event = new Event<>(this, "com.tellevan.SERVICE_CREATE");
        // Dispatch the event
        dispatchEvent(event);
    }

    protected void onServiceDestroyed() {
        final Event<String> event = new Event<>(this, "com.tellevan.SERVICE_DESTROY");
        // Dispatch the event
        dispatchEvent(event);
    }

    /**
     * Listeners register by event type string. For service events, these are the types built in
     * onServiceCreated and onServiceDestroyed.
     */
    public void addEventListener(String eventType, EventListener<String> listener) {
        mEventBus.addEventListener(eventType, listener);
    }

    public void removeEventListener(EventListener<String> listener) {
        mEventBus.removeEventListener(listener);
    }

    public void removeEventListener(String eventType, EventListener<String> listener) {
        mEventBus.removeEventListener(eventType, listener);
    }

    public void removeEventListeners() {
        mEventBus.removeEventListeners();
    }

    /**
     * Public, so application code can post its own events to the same listeners that receive
     * broadcast-driven events.
     */
    public void dispatchEvent(Event<String> event) {
        mEventBus.dispatchEvent(event);
    }
}
