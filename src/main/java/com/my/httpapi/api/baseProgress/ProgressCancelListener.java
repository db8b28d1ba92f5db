package com.my.httpapi.api.baseProgress;

/**
 * Told when the user cancels the progress dialog of a request.
 */
public interface ProgressCancelListener {
    void onCancelProgress();
}
