// Stand-in for the phone's service manager: Robolectric's context shadow, with startService also
// creating and starting the service as a phone does (Robolectric only records the call).
package com.tellevan.host;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowServiceStarter extends ShadowContextImpl {
    /** The running services of each application, by class name. */
    private static final Map<Application, Map<String, ServiceController<? extends Service>>> running =
            new WeakHashMap<>();
    private static int startId;

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        ComponentName name = super.startService(service);
        ComponentName component = service.getComponent();
        if (component != null) {
            // As on a phone, the service starts after the caller's current work on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> start(component, service));
        }
        return name;
    }

    private static void start(ComponentName component, Intent service) {
        Map<String, ServiceController<? extends Service>> services =
                running.computeIfAbsent(RuntimeEnvironment.getApplication(), a -> new HashMap<>());
        ServiceController<? extends Service> controller = services.get(component.getClassName());
        if (controller == null) {
            controller = Robolectric.buildService(serviceClass(component), service).create();
            services.put(component.getClassName(), controller);
        }
        controller.startCommand(0, ++startId);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(ComponentName component) {
        try {
            return (Class<? extends Service>) Class.forName(component.getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
