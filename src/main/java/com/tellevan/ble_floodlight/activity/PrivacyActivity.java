/*
 * Shows the privacy policy from a bundled HTML asset in a WebView: the Chinese page when
 * StringUtils.isZh reports a Chinese locale, otherwise the English page.
 */
package com.tellevan.ble_floodlight.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.tellevan.ble_floodlight.R;
import com.tellevan.ble_floodlight.base.BaseActivity;
import com.tellevan.ble_floodlight.utils.Layout;
import com.tellevan.ble_floodlight.utils.StringUtils;

/**
 * Privacy 隐私政策
 */
@Layout(R.layout.activity_privacy)
public class PrivacyActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected boolean statusBarIsBlack() {
        return false;
    }

    @Override
    protected boolean showLeftArrow() {
        return true;
    }

    @Override
    protected String showTitle() {
        return getString(R.string.privacy);
    }

    @Override
    protected void initView() {
        webView = findViewById(R.id.web_container);
    }

    @Override
    protected void initData(Bundle bundle) {

        // English page is the default, and a Chinese locale switches to the _zh asset.
        String url = "file:///android_asset/privacy-by-Tellevan_en.html";
        if(StringUtils.isZh(this)){
            url =  "file:///android_asset/privacy-by-Tellevan_zh.html";
        }
        webView.loadUrl(url);
    }

    @Override
    protected void destory() {

    }
}
