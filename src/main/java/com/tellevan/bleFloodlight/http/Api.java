package com.tellevan.bleFloodlight.http;

import com.my.httpapi.api.baseApi.BaseApi;
import com.tellevan.bleFloodlight.utils.Constant;

/**
 * The app's ApiService on its server (Constant.URL), made once.
 */
public class Api extends BaseApi {
    private static ApiService apiService;

    public static synchronized ApiService getApi() {
        if (apiService == null) {
            apiService = create(Constant.URL, ApiService.class);
        }
        return apiService;
    }
}
