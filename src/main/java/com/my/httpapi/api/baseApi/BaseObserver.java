package com.my.httpapi.api.baseApi;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observer with a start hook, and onNext / onComplete handed to onNexted / onCompleted.
 */
public abstract class BaseObserver<T> implements Observer<T> {

    public void onStart() {
    }

    @Override
    public void onSubscribe(Disposable d) {
        onStart();
    }

    @Override
    public void onNext(T t) {
        onNexted(t);
    }

    @Override
    public void onComplete() {
        onCompleted();
    }

    public abstract void onNexted(T t);

    public abstract void onCompleted();
}
