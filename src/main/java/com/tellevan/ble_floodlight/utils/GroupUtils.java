/*
 * Works out which traits and which internal scenes every device in a group supports, by
 * intersecting per-device string lists. Each list comes from the device's cached field or, when
 * that field is null, from the asset file named after the firmware type. The loaded list is stored
 * back on the device so later calls skip the read. Also reports whether a group contains a device
 * of the plant-light type.
 */
package com.tellevan.ble_floodlight.utils;

import android.content.Context;

import com.tellevan.blelibrary.model.DeviceInfo;
import com.tellevan.blelibrary.model.GroupInfo;
import com.tellevan.blelibrary.model.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupUtils {

    /**
     * Returns null for a null group or a group with no devices; otherwise returns the strings
     * present in every device's list, in the order of the shortest list and without duplicates.
     */
    public static List<String> getDeviceTraitsIntersection(Context context, GroupInfo groupInfo) {
        if (groupInfo == null) {
            return null;
        }
        ArrayList<ArrayList<String>> traitsList = new ArrayList<>();
        for (DeviceInfo deviceInfo : groupInfo.deviceInfos) {
            if (deviceInfo.traitsArray != null) {
                traitsList.add((ArrayList<String>) deviceInfo.traitsArray);
            } else {
                deviceInfo.traitsArray = readLocalFileWithName(context, deviceInfo.getFwtype(), "traits");
                // A device whose asset can't be read contributes an empty list, which makes the
                // whole intersection empty.
                traitsList.add(deviceInfo.traitsArray != null ? (ArrayList<String>) deviceInfo.traitsArray : new ArrayList<String>());
            }
        }
        if (traitsList.size() <= 0) {
            return null;
        }
        // The shortest list bounds the result, so only its items are tested as candidates; e.g.
        // [a,b,c], [b,c], [c,d] gives candidates [b,c] and result [c].
        List<String> shortList = traitsList.get(0);
        for (int i = 0; i < traitsList.size(); i++) {
            if (traitsList.get(i).size() < shortList.size()) {
                shortList = traitsList.get(i);
            }
        }
        List<String> traits = new ArrayList<>();
        for (int j = 0; j < shortList.size(); j++) {
            boolean isHave = true; //某个trait在每个fwtype里都有
            for (int i = 0; i < traitsList.size(); i++) {
                if (!traitsList.get(i).contains(shortList.get(j))) {
                    isHave = false;
                    break;
                }
            }
            if (isHave && !traits.contains(shortList.get(j))) {
                traits.add(shortList.get(j));
            }
        }
        return traits;
    }

    public static boolean isExistPlantLight(GroupInfo groupInfo) {
        if (groupInfo == null) {
            return false;
        }
        for (DeviceInfo deviceInfo : groupInfo.deviceInfos) {
            // Constant here resolves to the imported library class, not the same-package Constant,
            // because a single-type import shadows it.
            if (deviceInfo.getFwtype() == Constant.PlantLight) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same algorithm as getDeviceTraitsIntersection, applied to internalModeArray and the
     * "internalScene" key.
     */
    public static List getDeviceScenesIntersection(Context context, GroupInfo groupInfo) {
        if (groupInfo == null) {
            return null;
        }
        ArrayList<ArrayList<String>> traitsList = new ArrayList<>();
        for (DeviceInfo deviceInfo : groupInfo.deviceInfos) {
            if (deviceInfo.internalModeArray != null) {
                traitsList.add((ArrayList<String>) deviceInfo.internalModeArray);
            } else {
                deviceInfo.internalModeArray = readLocalFileWithName(context, deviceInfo.getFwtype(), "internalScene");
                traitsList.add(deviceInfo.internalModeArray != null ? (ArrayList<String>) deviceInfo.internalModeArray : new ArrayList<String>());
            }
        }
        if (traitsList.size() <= 0) {
            return null;
        }

        List<String> shortList = traitsList.get(0);
        for (int i = 0; i < traitsList.size(); i++) {
            if (traitsList.get(i).size() < shortList.size()) {
                shortList = traitsList.get(i);
            }
        }
        List<String> traits = new ArrayList<>();
        for (int j = 0; j < shortList.size(); j++) {
            boolean isHave = true; //某个trait在每个fwtype里都有
            for (int i = 0; i < traitsList.size(); i++) {
                if (!traitsList.get(i).contains(shortList.get(j))) {
                    isHave = false;
                    break;
                }
            }
            if (isHave && !traits.contains(shortList.get(j))) {
                traits.add(shortList.get(j));
            }
        }
        return traits;
    }

    public static ArrayList<String> readLocalFileWithName(Context context, int fwtype, String key) {
        try {
            // The asset name is the firmware type number plus ".json"; e.g. fwtype 5 reads
            // "5.json".
            String jsonName = fwtype + ".json";
            InputStreamReader isr = new InputStreamReader(context.getAssets().open(jsonName), "UTF-8");
            BufferedReader bufferedReader = new BufferedReader(isr);
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                // Lines are joined without separators, which the JSON parser does not need.
                builder.append(line);
            }
            bufferedReader.close();
            isr.close();
            String response = builder.toString();
            JSONObject jsonObject = new JSONObject(response);
            // getJSONArray throws JSONException when the key is absent or not an array, so that
            // case also ends in a null result.
            JSONArray jsonArray = jsonObject.getJSONArray(key);
            ArrayList<String> optionsList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                String modeName = jsonArray.getString(i);
                optionsList.add(modeName);
            }
            return optionsList;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached after any read or parse failure; the intersection methods above replace this
        // null with an empty list.
        return null;
    }
}
