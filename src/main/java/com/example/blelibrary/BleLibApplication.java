/*
 * Turns local broadcasts about the mesh service and over-the-air updates into typed events and
 * sends them through one shared EventBus keyed by string type. onCreate stores the instance for
 * getInstance, starts a background handler thread and registers the receiver. It also creates the
 * bus. When the receiver gets a broadcast, it switches on the action and calls one of three
 * protected handlers, and each handler builds an Event and passes it to dispatchEvent. Listeners
 * register and unregister through the public methods, which forward straight to the bus.
 */
package com.example.blelibrary;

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
import com.tellevan.blelibrary.event.MeshOtaEvent;
import com.tellevan.blelibrary.event.MeshOtaProgressEvent;

public abstract class BleLibApplication extends Application {

    private final static String TAG = "BleLibApplication";

    /**
     * Set in onCreate, so getInstance returns null until the Application has been created.
     */
    private static BleLibApplication mApp;

    private EventBus<String> mEventBus;
    private BroadcastReceiver mLightReceiver;
    private Handler mOfflineCheckHandler;

    @Override
    public void onCreate() {
        super.onCreate();
        mApp = this;

        final HandlerThread offlineCheckThread = new HandlerThread("offline check thread");
        offlineCheckThread.start();
        // The thread must be started before getLooper, otherwise no looper exists, and work posted
        // to this handler then runs on that thread instead of the main thread.
        mOfflineCheckHandler = new Handler(offlineCheckThread.getLooper());

        // The filter and receiver come from overridable factories, so a subclass that adds an
        // action to the filter must also handle it in the receiver, because the switch silently
        // ignores any action it does not list.
        LocalBroadcastManager.getInstance(this).registerReceiver(makeLightReceiver(), makeLightFilter());
        mEventBus = new EventBus<>();
    }

    public static BleLibApplication getInstance() {
        return mApp;
    }

    protected IntentFilter makeLightFilter() {
        final IntentFilter filter = new IntentFilter();

        filter.addAction("com.tellevan.ACTION_MESH_OTA");
        filter.addAction("ACTION_SERVICE_CREATE");
        filter.addAction("ACTION_SERVICE_DESTROY");

        return filter;
    }

    protected BroadcastReceiver makeLightReceiver() {
        // Created once and cached, so repeated calls return the same receiver instance.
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
                    }
                }
            };
        }
        return mLightReceiver;
    }

    /**
     * Maps the event-type extra to an event: the progress type yields a progress event whose value
     * defaults to 0 if the extra is missing, the fail and success types yield a plain event, and
     * any other type dispatches nothing.
     */
    protected void onMeshOtaEvent(Intent intent) {
        String type = intent.getStringExtra("com.tellevan.EXTRA_EVENT_TYPE");
        MeshOtaEvent e = null;

        if (type.equals("com.tellevan.EVENT_TYPE_PROGRESS_UPDATE")) {
            int progress = intent.getIntExtra("com.tellevan.EXTRA_MESH_OTA_PROGRESS", 0);
            e = new MeshOtaProgressEvent(this, type, progress);
        } else if (type.equals("com.tellevan.OTA_FAIL")) {
            Log.e(TAG, "onMeshOtaEvent EVENT_TYPE_OTA_FAIL");
            e = new MeshOtaEvent(this, type);
        } else if (type.equals("com.tellevan.OTA_SUCCESS")) {
            Log.e(TAG, "onMeshOtaEvent EVENT_TYPE_OTA_SUCCESS");
            e = new MeshOtaEvent(this, type);
        }

        if (e != null) {
            dispatchEvent(e);
        }
    }

    /**
     * Service lifecycle broadcasts become events with fixed type strings, with this application as
     * the source.
     */
    protected void onServiceCreated() {
        dispatchEvent(new Event<String>(this, "com.tellevan.SERVICE_CREATE"));
    }

    protected void onServiceDestroyed() {
        dispatchEvent(new Event<String>(this, "com.tellevan.SERVICE_DESTROY"));
    }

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

    /**
     * Public, so code outside the receiver can post its own events to the same listeners.
     */
    public void dispatchEvent(Event<String> event) {
        mEventBus.dispatchEvent(event);
    }
}
