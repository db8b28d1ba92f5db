package com.tellevan.ble_floodlight.utils;

import android.content.Context;
import android.webkit.WebView;

/**
 * A WebView that reports each scroll to a listener, so a caller can tell when the page bottom is
 * reached.
 */
public class BottomWebView extends WebView {

    private ScrollInterface mScrollInterface;

    public BottomWebView(Context context) {
        super(context);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollInterface != null) {
            mScrollInterface.onSChanged(l, t, oldl, oldt);
        }
    }

    public void setOnCustomScroolChangeListener(ScrollInterface scrollInterface) {
        mScrollInterface = scrollInterface;
    }

    public interface ScrollInterface {
        void onSChanged(int l, int t, int oldl, int oldt);
    }
}
