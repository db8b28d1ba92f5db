/*
 * Base fragment that inflates layout() without attaching it, passes the view to bindView, and then
 * in onViewCreated calls init on every view creation. lazyLoad runs once per created view and
 * lazyLoadOne once per fragment instance, because isCreate is reset in onDestroyView while isFirst
 * never goes back to true. The intent helpers start activities, optionally with extras or for a
 * result.
 */
package com.tellevan.ble_floodlight.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.CallSuper;
import androidx.fragment.app.Fragment;

import java.io.Serializable;
import java.util.Map;

public abstract class BaseFragment extends Fragment {
    /**
     * isCreate is true from the first onViewCreated of a view until onDestroyView; isFirst is true
     * until the first load.
     */
    private boolean isCreate = false, isFirst = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        bindView(view);
        return view;
    }

    @CallSuper
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(savedInstanceState);
        // Example: a view created, destroyed and created again on the same instance runs lazyLoad
        // twice and lazyLoadOne once.
        if (!isCreate) {
            isCreate = true;
            load();
        }
    }

    private void load() {
        lazyLoad();

        if (isFirst) {
            isFirst = false;
            lazyLoadOne();
        }
    }

    @CallSuper
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isCreate = false;
    }

    /**
     * Empty and does not call super, so loading is driven only by view creation.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    protected abstract void lazyLoad();

    protected abstract void lazyLoadOne();

    protected abstract int layout();

    protected abstract void bindView(View view);

    protected abstract void init(Bundle savedInstanceState);

    protected void intent(Class cls) {
        startActivity(new Intent(getActivity(), cls));
    }


    /**
     * Each value is tested as Integer, String, Float, Double, then Serializable, in that order; a
     * null value or one of another type is skipped. A Long, for example, goes in through the
     * Serializable branch. The map must not be null.
     */
    protected void intent(Class cls, Map<String, Object> object) {
        Intent intent = new Intent(getActivity(), cls);
        for (String key : object.keySet()) {
            if (object.get(key) instanceof Integer) {
                intent.putExtra(key, ((Integer) object.get(key)).intValue());
            } else if (object.get(key) instanceof String) {
                intent.putExtra(key, object.get(key).toString());
            } else if (object.get(key) instanceof Float) {
                intent.putExtra(key, (float) object.get(key));
            } else if (object.get(key) instanceof Double) {
                intent.putExtra(key, ((Double) object.get(key)).doubleValue());
            } else if (object.get(key) instanceof Serializable) {
                intent.putExtra(key, (Serializable) object.get(key));
            }
        }
        startActivity(intent);
    }

    protected void intent(Class cls, int requestCode) {
        startActivityForResult(new Intent(getActivity(), cls), requestCode);
    }

    /**
     * Every value goes in as a String extra, null included; the map must not be null.
     */
    protected void intent(Class cls, int requestCode, Map<String, String> object) {
        Intent intent = new Intent(getActivity(), cls);
        for (String s : object.keySet()) {
            intent.putExtra(s, object.get(s));
        }
        startActivityForResult(intent, requestCode);
    }

}
