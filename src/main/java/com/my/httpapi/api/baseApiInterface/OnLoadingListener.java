package com.my.httpapi.api.baseApiInterface;

/**
 * Receives each result of a request that ComObserver watches.
 */
public interface OnLoadingListener<T> {
    void onNext(T t);
}
