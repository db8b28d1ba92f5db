package com.my.httpapi.api.baseView;

/**
 * Presenter of an MVP screen: holds its view between attach and deAttach.
 */
public class BasePresenter<V> {
    protected V view;

    public void attach(V view) {
        this.view = view;
    }

    public void deAttach() {
        view = null;
    }
}
