/*
 * Wraps one JSON entry describing a built-in mode. The constructor copies its id, name and params
 * object, and the CCT and brightness getters read from params on each call. A JSONException during
 * construction is printed and swallowed, leaving any not-yet-read fields at their Java defaults.
 * The checked flag starts false and changes only through setCheck.
 */
package com.tellevan.bleFloodlight.vo;

import com.tellevan.bleFloodlight.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class InternalMode {

    private int id;
    private String name;
    private JSONObject params;
    private boolean isCheck;

    public InternalMode(JSONObject json) {
        try {
            id = JsonUtils.getInt(json, "id");
            name = JsonUtils.getString(json, "name");
            params = JsonUtils.getJsonObject(json, "params");
            isCheck = false;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public JSONObject getParams() {
        return params;
    }

    public int getCCT() {
        int cct = 0;
        try {
            // The stored value must be an Integer for this cast to succeed. A missing cct key
            // raises JSONException, which is printed, and 0 is returned.
            cct = (int) params.get("cct");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cct;
    }

    public int getBrightness() {
        int brightness = 0;
        try {
            brightness = (int) params.get("brightness");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return brightness;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }
}
