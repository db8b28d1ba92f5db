package com.tellevan.ble_floodlight.view;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;

import com.tellevan.ble_floodlight.utils.BaseUtils;

/**
 * A dialog that shows only a spinning progress indicator while work runs.
 */
public class LoadingView extends AlertDialog {

    /**
     * cancelable: whether back closes the dialog.
     */
    public LoadingView(Context context, int themeResId, boolean cancelable) {
        super(context, themeResId);
        setCancelable(cancelable);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ProgressBar progressBar = new ProgressBar(getContext());
        int padding = BaseUtils.dip2px(getContext(), 16);
        progressBar.setPadding(padding, padding, padding, padding);
        setContentView(progressBar);
    }
}
