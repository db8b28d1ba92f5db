package com.tellevan.ble_floodlight.utils;

import java.util.regex.Pattern;

/**
 * The naming rule for lights, groups and schedules: 1 to 64 characters, none of the symbols in
 * the class below (the rule the settings screens used inline).
 */
public class RegexPatternUtil {
    private static final Pattern mNameRegex = Pattern.compile("[^\\[\\]`~!#$^&()=|{}':;',?~！#￥……&（）——|{}【】‘；：”“'。，、？.<>/]{1,64}$");

    /**
     * Checks text as it is typed.
     */
    public static boolean checkSmartNameRegex(String name) {
        return mNameRegex.matcher(name).matches();
    }

    /**
     * Checks a name before it is saved.
     */
    public static boolean checkSmartName(String name) {
        return mNameRegex.matcher(name).matches();
    }
}
