/*
 * Turns a scene id string into a drawable resource id for one of four icon sets. Each getter fills
 * its own static map on every call, overwriting the same keys so the map stays at 12 or 6 entries.
 * It then looks the id up and falls back to the icon for "1" when nothing matches, so none of the
 * getters returns null.
 */
package com.tellevan.ble_floodlight.utils;

import com.tellevan.ble_floodlight.R;

import java.util.HashMap;
import java.util.Map;

public class SceneIconUtils {
    /**
     * Lookup tables, one per getter; they start empty and are filled only inside their own getter.
     */
    private static Map<String, Integer> map = new HashMap<String, Integer>();
    private static Map<String, Integer> map_home = new HashMap<String, Integer>();
    private static Map<String, Integer> map_ceiling = new HashMap<String, Integer>();
    private static Map<String, Integer> map_home_ceiling = new HashMap<String, Integer>();

    /**
     * Ids "1" to "12" map to scene icons. Matching is exact, so "01", "13" or null all give the
     * icon for "1".
     */
    public static Integer getIcon(String scenceId) {
        map.put("1", R.drawable.cj_cszp);
        map.put("2", R.drawable.cj_yhch);
        map.put("3", R.drawable.cj_lmsg);
        map.put("4", R.drawable.cj_mhbh);
        map.put("5", R.drawable.cj_ydxt);
        map.put("6", R.drawable.cj_slhx);

        map.put("7", R.drawable.cj_dhhx);
        map.put("8", R.drawable.cj_jgts);
        map.put("9", R.drawable.cj_bfss);
        map.put("10", R.drawable.cj_ygxj);
        map.put("11", R.drawable.cj_jsdd);
        map.put("12", R.drawable.cj_slzl);

        // HashMap.get accepts a null id and returns null, so a null id also lands on the fallback.
        Integer resId = map.get(scenceId);
        if (resId == null) {
            return map.get("1");
        }
        return resId;
    }

    /**
     * The same ids "1" to "12", mapped to the home-screen variants; an unknown id falls back in
     * the same way.
     */
    public static Integer getIconhome(String scenceId) {
        map_home.put("1", R.drawable.home_cszp);
        map_home.put("2", R.drawable.home_yhch);
        map_home.put("3", R.drawable.home_lmsg);
        map_home.put("4", R.drawable.home_mhbh);
        map_home.put("5", R.drawable.home_ydxt);
        map_home.put("6", R.drawable.home_slhx);

        map_home.put("7", R.drawable.home_dhhx);
        map_home.put("8", R.drawable.home_jgts);
        map_home.put("9", R.drawable.home_bfss);
        map_home.put("10", R.drawable.home_ygxj);
        map_home.put("11", R.drawable.home_jsdd);
        map_home.put("12", R.drawable.home_slzl);

        Integer resId = map_home.get(scenceId);
        if (resId == null) {
            return map_home.get("1");
        }
        return resId;
    }

    /**
     * Scene icons of the ceiling and sky lights (types 5 and 6), ids "1" to "6", for the scene
     * grid. An unknown or null id falls back to the icon for "1".
     */
    public static Integer getCeilingLampIcon(String scenceId) {
        map_ceiling.put("1", R.drawable.cj_ceiling_1);
        map_ceiling.put("2", R.drawable.cj_ceiling_2);
        map_ceiling.put("3", R.drawable.cj_ceiling_3);
        map_ceiling.put("4", R.drawable.cj_ceiling_4);
        map_ceiling.put("5", R.drawable.cj_ceiling_5);
        map_ceiling.put("6", R.drawable.cj_ceiling_6);

        // Only ids "1" to "6" are filled here, so "7" to "12", which getIcon accepts, fall back to
        // the icon for "1".
        Integer resId = map_ceiling.get(scenceId);
        if (resId == null) {
            return map_ceiling.get("1");
        }
        return resId;
    }

    /**
     * The same ids as getCeilingLampIcon, mapped to the home-screen card backgrounds.
     */
    public static Integer getHomeCeilingLampIcon(String scenceId) {
        map_home_ceiling.put("1", R.drawable.home_ceiling_1);
        map_home_ceiling.put("2", R.drawable.home_ceiling_2);
        map_home_ceiling.put("3", R.drawable.home_ceiling_3);
        map_home_ceiling.put("4", R.drawable.home_ceiling_4);
        map_home_ceiling.put("5", R.drawable.home_ceiling_5);
        map_home_ceiling.put("6", R.drawable.home_ceiling_6);

        Integer resId = map_home_ceiling.get(scenceId);
        if (resId == null) {
            return map_home_ceiling.get("1");
        }
        return resId;
    }
}
