/*
 * Holds one shared OkHttp client with 10-second connect, read and write timeouts. It builds
 * update-check URLs from a device's firmware type and hardware version, and it also issues
 * downloads and form posts. Each request is enqueued asynchronously, so results arrive through the
 * caller's Callback, and the returned Call lets the caller cancel.
 */
package com.tellevan.blelibrary.utils;

import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.UpdateInfo;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class HttpUtil {
    // System property firmware.url (read once, when the class loads) points the update server elsewhere.
    public static final String URL_BASE     = System.getProperty("firmware.url", "https://firmware-store.example/");
    public static final String URL_DOWNLOAD = URL_BASE + "download";
    /**
     * Created eagerly when the class loads.
     */
    private static HttpUtil mHttpclient = new HttpUtil();
    private final OkHttpClient client;

    public static HttpUtil getInstance() {
        return mHttpclient;
    }

    private HttpUtil() {
        client = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .build();
    }

    public Call check(DeviceInfo deviceInfo, Callback callback) {
        // A hwVersion of -1 sends no request and returns null, so callers must check for null. For
        // example, firmware type X with hwVersion 3 requests URL_BASE +
        // "devices_json/X/3/upgrade.json".
        if (deviceInfo.hwVersion == -1) {
            return null;
        }

        String url = URL_BASE;
        url += "devices_json/" + deviceInfo.getFwtype() + "/" + deviceInfo.hwVersion + "/upgrade.json";
        return sentGetRequest(url, "check", callback);
    }

    /**
     * The other version's form of check: the lamp given as an UpdateInfo, whose fwType is given
     * whole.
     */
    public Call check(UpdateInfo updateInfo, Callback callback) {
        // There is no -1 guard here, so the version is placed into the path as given.
        String url = URL_BASE + "devices_json/" + updateInfo.fwType + "/" + updateInfo.curHwVersion + "/upgrade.json";
        return sentGetRequest(url, "check", callback);
    }

    /**
     * The url is used exactly as passed and is not joined with URL_BASE.
     */
    public Call download(String url, Callback callback) {
        return sentGetRequest(url, "download", callback);
    }

    public Call sentPostRequest(String url, FormBody paramsBody, Object tag, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .tag(tag)
                .post(paramsBody)
                .build();
        Call call = client.newCall(request);
        // enqueue returns at once, and OkHttp calls the callback later on one of its own worker
        // threads.
        call.enqueue(callback);
        return call;
    }

    public Call sentGetRequest(String url, Object tag, Callback callback) {
        Request request = new Request.Builder()
                .url(url)
                .tag(tag)
                .build();
        Call call = client.newCall(request);
        call.enqueue(callback);

        return call;
    }
}
