/*
 * Base fragment that defers data loading until it is both visible to the user and has a view.
 * setUserVisibleHint and onViewCreated meet in load(): whichever of the two happens last triggers
 * it, and isCreate records a visible hint that arrived before the view existed. lazyLoad runs on
 * every such trigger and lazyLoadOne only on the first one for this instance. The
 * CompositeDisposable lives from onViewCreated to onDestroyView and is handed to each ComObserver
 * built by the request overloads, which subclasses pair with the subscribe helpers.
 */
package com.my.httpapi.api.baseView;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.my.httpapi.api.baseApi.ComObserver;
import com.my.httpapi.api.baseApi.ComTransformer;
import com.my.httpapi.api.baseApi.ComTransformerNoCode;
import com.my.httpapi.api.baseApiInterface.OnLoadingListener;
import com.my.httpapi.api.baseApiInterface.ProgressManageError;
import com.my.httpapi.api.baseUtils.RequestParameter;

import io.reactivex.Observable;
import io.reactivex.disposables.CompositeDisposable;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

import okhttp3.RequestBody;

/**
 * Describe:懒加载，继承实现加载方法，需要先去请求接口的继承第二个加载方法
 */
public abstract class BaseFragment extends Fragment {
    /**
     * Non-null only between onViewCreated and onDestroyView; setUserVisibleHint uses its presence
     * to tell whether the view exists yet.
     */
    private CompositeDisposable mCompositeDisposable;
    /**
     * False means a visible hint came before the view was created and a load is still owed; it
     * starts true, so onViewCreated alone never loads.
     */
    private boolean isCreate = true;
    /**
     * Never reset, so lazyLoadOne runs once per fragment instance, even when the view is destroyed
     * and recreated.
     */
    private boolean isFirst = true;

    protected abstract int layout();
    protected abstract void bindView(View view);

    protected abstract void init(@Nullable Bundle savedInstanceState);
    protected abstract void lazyLoad();

    protected abstract void lazyLoadOne();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        bindView(view);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // init runs before any pending load, so state it sets up is in place when lazyLoad is
        // called.
        init(savedInstanceState);
        if (mCompositeDisposable == null) mCompositeDisposable = new CompositeDisposable();
        // 可见提示早于视图创建时，在此补做加载
        if (!isCreate) {
            isCreate = true;
            load();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only a hint to visible matters; becoming hidden does nothing. Example: a true hint
        // before onCreateView sets isCreate false and onViewCreated then loads; a later false and
        // then true calls lazyLoad alone.
        if (!isVisibleToUser) {
            return;
        }
        if (mCompositeDisposable != null) {
            load();
        }else {
            isCreate = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCompositeDisposable != null) {
            mCompositeDisposable.clear();
            mCompositeDisposable = null;
        }
    }

    private void load() {
        lazyLoad();
        if (isFirst) {
            isFirst = false;
            lazyLoadOne();
        }
    }

    protected RequestBody getParams(Map<String, Object> map) {
        return RequestParameter.generate().getParams(map).create();
    }


    protected void intent(Class c) {
        startActivity(new Intent(getActivity(), c));
    }

    protected void intent(Class c, Map<String, Object> map) {
        Intent intent = new Intent(getActivity(), c);
        Set<String> set = map.keySet();
        for (String string : set) {
            // Types are tested in this order and the first match wins, so an Integer becomes an
            // int extra rather than a Serializable one; null values and values of any other type
            // are left out.
            if (map.get(string) instanceof Integer) {
                intent.putExtra(string, (int) map.get(string));
            } else if (map.get(string) instanceof String) {
                intent.putExtra(string, map.get(string).toString());
            } else if (map.get(string) instanceof Float) {
                intent.putExtra(string, (float) map.get(string));
            } else if (map.get(string) instanceof Double) {
                intent.putExtra(string, (double) map.get(string));
            } else if (map.get(string) instanceof Serializable) {
                intent.putExtra(string, (Serializable) map.get(string));
            }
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

    /**
     * The raw Observable goes through ComTransformer before comObserver subscribes;
     * subscribeNoCode differs only in using ComTransformerNoCode.
     */
    protected void subscribe(Observable apiResultObservable, ComObserver comObserver) {
        apiResultObservable
                .compose(new ComTransformer())
                .subscribe(comObserver);
    }

    protected void subscribeNoCode(Observable apiResultObservable, ComObserver comObserver) {
        apiResultObservable
                .compose(new ComTransformerNoCode())
                .subscribe(comObserver);
    }

    protected ComObserver request(OnLoadingListener listener) {
        return request(listener, true);
    }

    /**
     * clearData is true in every overload that does not take it. The observer gets the current
     * disposable container, which is null before onViewCreated and after onDestroyView.
     */
    protected ComObserver request(OnLoadingListener listener, boolean clearData) {
        return new ComObserver(mCompositeDisposable, listener, getContext(), clearData);
    }

    protected ComObserver request(OnLoadingListener listener, AlertDialog dialog) {
        return new ComObserver(mCompositeDisposable, listener, dialog, getContext(), true);
    }

    protected ComObserver request(OnLoadingListener listener, ProgressManageError progressManage) {
        return request(listener, progressManage, true);
    }

    protected ComObserver request(OnLoadingListener listener, ProgressManageError progressManage, boolean clearData) {
        return new ComObserver(mCompositeDisposable, listener, progressManage, getContext(), clearData);
    }

    protected ComObserver request(OnLoadingListener listener, AlertDialog dialog,  ProgressManageError progressManage) {
        return new ComObserver(mCompositeDisposable, listener, dialog, progressManage, getContext(), true);
    }
}
