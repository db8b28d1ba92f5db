/*
 * Base ViewModel whose subclasses create their LiveData in onCreateMainLiveData, which is
 * triggered through init. It offers thread-aware value posting, activity finishing and back-press
 * helpers, and resources drawn from the application.
 */
package com.tellevan.bleFloodlight.base;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.ViewModel;

import com.blankj.utilcode.util.ActivityUtils;
import com.tellevan.bleFloodlight.MyApplication;

/**
 * ViewModel基类
 *
 * @param <T> 数据Model类
 */
public abstract class BaseViewModel<T> extends ViewModel {

    public abstract void onCreateMainLiveData();

    /**
     * The lifecycle owner is accepted but not used. Only onCreateMainLiveData is called.
     */
    public void init(LifecycleOwner lifecycleOwner) {
        onCreateMainLiveData();
    }

    public void postValue(MediatorLiveData liveData, Object data) {
        // On the main thread, setValue applies the value at once. From any other thread, postValue
        // queues it onto the main thread, because setValue must not be called off it.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            liveData.setValue(data);
        } else {
            liveData.postValue(data);
        }
    }

    public void finishActivity(Class<? extends Activity> classActivity) {
        ActivityUtils.finishActivity(classActivity);
    }

    public void onBackPressed(View v) {
        // The back press is posted to the view's message queue, so it runs on the main thread
        // after the current work finishes.
        v.post(() -> ActivityUtils.getActivityByContext(v.getContext()).onBackPressed());
    }

    public Resources getResources() {
        // Resources come from the application instance, so no Activity reference is needed to look
        // up strings or colours.
        return MyApplication.get().getResources();
    }

    public String getString(int resId) {
        return getResources().getString(resId);
    }

    public int getColor(int resId) {
        return getResources().getColor(resId);
    }

}
