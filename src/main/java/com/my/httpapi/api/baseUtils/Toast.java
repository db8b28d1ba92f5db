package com.my.httpapi.api.baseUtils;

import com.tellevan.ble_floodlight.utils.HApi;

/**
 * Short toast on the context given to HApi.init.
 */
public class Toast {
    public static void show(String msg) {
        android.widget.Toast.makeText(HApi.getContext(), msg, android.widget.Toast.LENGTH_SHORT).show();
    }
}
