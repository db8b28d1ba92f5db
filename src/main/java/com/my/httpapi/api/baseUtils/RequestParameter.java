/*
 * Collects request parameters in a map and serializes them with Gson into a JSON request body. The
 * usual flow is generate(), then getParams() one or more times, then create(). getMap() exposes
 * the same live map, so direct edits to it also appear in the body.
 */
package com.my.httpapi.api.baseUtils;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**************************************************************************************
 * function:构建请求参数
 *****************************************************************************************/
public class RequestParameter {

    private Map<String, Object> mParams = createMap();
    public static RequestParameter generate(){
        return new RequestParameter();
    }
    private Map<String, Object> createMap(){
        return new HashMap<String, Object>();
    }
    public Map<String, Object> getMap(){
        return mParams;
    }
    public RequestParameter getParams(Map<String,Object> param){
        // Later calls overwrite values for keys that are already present. A null map throws
        // NullPointerException.
        mParams.putAll(param);
        return this;
    }
    public RequestBody create() {
        Gson gson = new Gson();
        // The map is serialized at call time, so each call to create() reflects the current
        // parameters.
        String strEntity = gson.toJson(mParams);
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), strEntity);
    }
}
