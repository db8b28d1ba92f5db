/*
 * Retrofit interface declaring one GET call that returns the parsed device configuration JSON as
 * an RxJava Observable.
 */
package com.tellevan.bleFloodlight.http;

import com.tellevan.bleFloodlight.model.DeviceConfigureResponse;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ApiService {

    /**
     * The two arguments fill the path in order, so ("a", "b") requests devices_json/a/b/256.json,
     * with each value URL-encoded.
     */
    @GET("devices_json/{first}/{second}/256.json")
    Observable<DeviceConfigureResponse> getDeviceConfigure(@Path("first") String path1, @Path("second") String path2);

}
