package com.tellevan.ble_floodlight.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.tellevan.ble_floodlight.bean.InternalSceneBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the JSON text of a scene list into scene beans.
 */
public class jsonFile2JsonObj {

    /**
     * Parses a JSON array of scene objects such as [{"id":"1","name":"Colour Chase"}]. The
     * returned list is a new ArrayList, so callers may add to it.
     */
    public static List<InternalSceneBean> parseSceneList(String json) {
        return new Gson().fromJson(json, new TypeToken<ArrayList<InternalSceneBean>>() {
        }.getType());
    }
}
