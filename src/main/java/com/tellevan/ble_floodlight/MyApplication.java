/*
 * Application entry point that keeps a static self-reference and configures CacheUtils after the
 * BLE library's base initialization.
 */
package com.tellevan.ble_floodlight;

import com.lifeofcoding.cacheutlislibrary.CacheUtils;
import com.tellevan.blelibrary.BleLibApplication;

public class MyApplication extends BleLibApplication {

    private static MyApplication sSelf;


    @Override
    public void onCreate() {
        super.onCreate();
        sSelf = this;
        CacheUtils.configureCache(this);
    }


}
