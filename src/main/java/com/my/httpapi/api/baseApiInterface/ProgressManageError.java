package com.my.httpapi.api.baseApiInterface;

/**
 * Takes over the error message of a request in place of ComObserver's toasts.
 */
public interface ProgressManageError {
    void error(String msg);
}
