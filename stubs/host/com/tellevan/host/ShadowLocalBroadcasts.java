// Stand-in for a fresh app process: Robolectric keeps androidx's LocalBroadcastManager singleton from
// one test's application to the next; here each application gets its own, as each process would.
package com.tellevan.host;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Map;
import java.util.WeakHashMap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(LocalBroadcastManager.class)
public class ShadowLocalBroadcasts {
    private static final Map<Context, LocalBroadcastManager> managers = new WeakHashMap<>();

    @Implementation
    protected static synchronized LocalBroadcastManager getInstance(Context context) {
        return managers.computeIfAbsent(context.getApplicationContext(), app ->
                ReflectionHelpers.callConstructor(LocalBroadcastManager.class, ClassParameter.from(Context.class, app)));
    }
}
