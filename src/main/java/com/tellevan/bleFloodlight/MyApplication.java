/*
 * Sets up app-wide libraries at process start and turns three local broadcasts into typed events
 * on one EventBus that screens subscribe to. onCreate stores the instance for get(), initialises
 * routing, caches and MMKV, registers the receiver with LocalBroadcastManager, creates the bus and
 * seeds cached group data into GroupDataManager. Incoming intents pass through onReceive to
 * onMeshOtaEvent, onServiceCreated or onServiceDestroyed, and each ends in dispatchEvent, which
 * the listener methods share through mEventBus.
 */
package com.tellevan.bleFloodlight;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.multidex.MultiDex;

import com.alibaba.android.arouter.launcher.ARouter;
import com.tellevan.blelibrary.event.Event;
import com.tellevan.blelibrary.event.EventBus;
import com.tellevan.blelibrary.event.EventListener;
import com.tellevan.blelibrary.event.MeshOtaEvent;
import com.tellevan.blelibrary.event.MeshOtaProgressEvent;
import com.google.gson.reflect.TypeToken;
import com.lifeofcoding.cacheutlislibrary.CacheUtils;
import com.tellevan.ble_floodlight.utils.HApi;
import com.tellevan.bleFloodlight.viewmodel.GroupDataManager;
import com.tellevan.bleFloodlight.vo.GroupInfo;
import com.tencent.mmkv.MMKV;

import java.util.List;

import org.litepal.LitePalApplication;

public class MyApplication extends LitePalApplication {
    private static final String TAG = "MyApplication";
    /**
     * Set at the start of onCreate; get() returns null before that.
     */
    private static MyApplication sSelf;
    public static MyApplication get() {
        return sSelf;
    }
    private BroadcastReceiver mLightReceiver;
    /**
     * Created in onCreate, so addEventListener and the other bus methods must not be called
     * earlier, as they dereference it directly.
     */
    private EventBus<String> mEventBus;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install runs here, before onCreate, so classes from secondary dex files can
        // load during startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sSelf = this;
        HApi.init(this, false);
        initARouter();
        CacheUtils.configureCache(this);
        MMKV.initialize(this);
        //注册本地广播监听器
        LocalBroadcastManager.getInstance(this).registerReceiver(makeLightReceiver(), makeLightFilter());
        mEventBus = new EventBus<>();
        initLiveDataCache();
    }

    private void initLiveDataCache() {
        //读取缓存中的分组数据
        List<GroupInfo> groupList = (List<GroupInfo>) CacheUtils.readObjectFile("GROUPLIST", new TypeToken<List<GroupInfo>>() {}.getType());
        // postValue hands the list to the main thread asynchronously, so observers see it after
        // onCreate returns rather than immediately.
        GroupDataManager.get().getGroupListLiveData().postValue(groupList);
    }

    private void initARouter() {
        ARouter.init(this);
    }

    protected IntentFilter makeLightFilter() {
        final IntentFilter mLightFilter = new IntentFilter();
        // These three actions must match the cases in onReceive; an action added here without a
        // case is received and ignored.
        mLightFilter.addAction("com.tellevan.ACTION_MESH_OTA");
        mLightFilter.addAction("ACTION_SERVICE_CREATE");
        mLightFilter.addAction("ACTION_SERVICE_DESTROY");
        return mLightFilter;
    }

    protected BroadcastReceiver makeLightReceiver() {
        // Built once and reused, so repeated calls return the same registered receiver.
        if (mLightReceiver == null) {
            mLightReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction() == null) {
                        return;
                    }
                    switch (intent.getAction()) {
                        case "com.tellevan.ACTION_MESH_OTA":
                            onMeshOtaEvent(intent);
                            break;
                        case "ACTION_SERVICE_CREATE":
                            onServiceCreated();
                            break;
                        case "ACTION_SERVICE_DESTROY":
                            onServiceDestroyed();
                            break;
                        default:
                            break;
                    }

                }
            };
        }
        return mLightReceiver;
    }


    protected void onMeshOtaEvent(Intent intent) {
        Event<String> event = null;
        String type = intent.getStringExtra("com.tellevan.EXTRA_EVENT_TYPE");
        // Only three types build an event: the progress type carries the integer progress extra,
        // defaulting to 0 when missing; any other type dispatches nothing.
        if (type.equals("com.tellevan.EVENT_TYPE_PROGRESS_UPDATE")) {
            event = new MeshOtaProgressEvent(this, type, intent.getIntExtra("com.tellevan.EXTRA_MESH_OTA_PROGRESS", 0));
        } else if (type.equals("com.tellevan.OTA_FAIL")) {
            Log.e(TAG, "onMeshOtaEvent EVENT_TYPE_OTA_FAIL");
            event = new MeshOtaEvent(this, type);
        } else if (type.equals("com.tellevan.OTA_SUCCESS")) {
            Log.e(TAG, "onMeshOtaEvent EVENT_TYPE_OTA_SUCCESS");
            event = new MeshOtaEvent(this, type);
        }

        if (event != null) {
            dispatchEvent(event);
        }
    }


    protected void onServiceCreated() {
        // Service lifecycle broadcasts are re-emitted as plain events whose type strings listeners
        // register for.
        dispatchEvent(new Event<String>(this, "com.tellevan.SERVICE_CREATE"));
    }


    protected void onServiceDestroyed() {
        dispatchEvent(new Event<String>(this, "com.tellevan.SERVICE_DESTROY"));
    }


    /**
     * Listeners are keyed by event type string, for example "com.tellevan.SERVICE_CREATE".
     */
    public void addEventListener(String type, EventListener<String> listener) {
        mEventBus.addEventListener(type, listener);
    }


    public void removeEventListener(EventListener<String> listener) {
        mEventBus.removeEventListener(listener);
    }


    public void removeEventListener(String type, EventListener<String> listener) {
        mEventBus.removeEventListener(type, listener);
    }


    public void removeEventListeners() {
        mEventBus.removeEventListeners();
    }


    public void dispatchEvent(Event<String> event) {
        mEventBus.dispatchEvent(event);
    }
}
