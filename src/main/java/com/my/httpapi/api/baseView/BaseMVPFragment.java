/*
 * Base fragment that creates a presenter from its first generic type argument each time its view
 * is created, attaches it to the host activity, and detaches it in onDestroyView, so the
 * presenter's attachment follows the view rather than the fragment. It also offers helpers for
 * starting activities with string extras, a request code or a shared-element transition.
 */
package com.my.httpapi.api.baseView;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityOptionsCompat;
import androidx.fragment.app.Fragment;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.util.Map;
import java.util.Set;

public abstract class BaseMVPFragment<T extends BasePresenter, V> extends Fragment {

    protected T presenter;

    protected abstract int layout();
    protected abstract void init(@Nullable View view, @Nullable Bundle savedInstanceState);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Runs on every view creation, so a fragment whose view is rebuilt gets a new presenter
        // instance.
        presenter = createPresenter();
        presenter.attach(getActivity());
        return inflater.inflate(layout(), container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (presenter != null) {
            presenter.deAttach();
        }
    }

    /**
     * 通过反射得到具体的Presenter,即V层初始化P层实例
     */
    private T createPresenter() {
        // The direct superclass must be parameterized with a concrete presenter class that has a
        // no-argument constructor; otherwise the exception is printed and null is returned.
        try {
            ParameterizedType pt = (ParameterizedType) getClass().getGenericSuperclass();
            // BasePresenter
            return (T) $Gson$Types.getRawType(pt.getActualTypeArguments()[0]).newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    protected void intent(Class c) {
        startActivity(new Intent(getActivity(), c));
    }

    protected void intent(Class c, View view) {
        // Scene transitions exist from API 21, so older devices fall back to a plain start. The
        // shared element name is "test", so the target activity's view needs the same transition
        // name for the animation.
        if (Build.VERSION.SDK_INT < 21) {
            intent(c);
        } else {
            ActivityOptionsCompat activityOptionsCompat = ActivityOptionsCompat.
                    makeSceneTransitionAnimation
                            (getActivity(), view, "test");
            startActivity(new Intent(getActivity(), c),
                    activityOptionsCompat.toBundle());
        }
    }

    protected void intent(Class c, Map<String, String> map) {
        Intent intent = new Intent(getActivity(), c);
        Set<String> set = map.keySet();
        for (String string : set) {
            // Each value is put as a String extra; a null value is stored as a null string extra.
            intent.putExtra(string, map.get(string));
        }
        startActivity(intent);
    }

    protected void intent(Class c, int requestCode) {
        startActivityForResult(new Intent(getActivity(), c), requestCode);
    }

    protected void intent(Class c, int requestCode, Map<String, String> map) {
        Intent intent = new Intent(getActivity(), c);
        Set<String> set = map.keySet();
        for (String string : set) {
            intent.putExtra(string, map.get(string));
        }
        startActivityForResult(intent, requestCode);
    }
}
