/*
 * Tracks live activities in one static map keyed by activity class and kept in insertion order, so
 * each class holds at most one instance. Callers register with add and unregister with remove. The
 * query methods read the map's order to find the newest ("top"), the second-newest or the oldest
 * entry, and the clear methods finish activities and drop their entries. All state sits in the
 * shared static map, so every caller sees the same set.
 */
package com.tellevan.ble_floodlight.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**
 * activity堆栈监控
 */
public class ActivityStackHelper {
    private static LinkedHashMap<Class<?>, Activity> activities = new LinkedHashMap<>();  //LinkedHashMap-有序（存取顺序一致） 、可存储null的key、value    HashMap-可存储null的key、value

    public static void add(Activity activity) {
        if (activity == null) return;
        // Re-adding a class already present replaces the stored instance but keeps the entry at
        // its original position, because re-inserting a key does not change LinkedHashMap
        // insertion order.
        activities.put(activity.getClass(), activity);
    }

    public static boolean isActivityExist(Class clazz) {
        // Only checks registration: a finishing or destroyed instance still counts until remove is
        // called, while isActivityRunning also checks those states.
        return clazz != null && get(clazz) != null;
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T get(Class<T> clazz) {
        return (T) activities.get(clazz);
    }

    public static int getSize() {
        return activities.size();
    }

    /**
     * 判断给定的activity是否最后一个activity
     *
     * @param activity 要判断的activity
     * @return 为真则该给定的activity是最后一个
     */
    public static boolean isLastActivity(Activity activity) {
        if (activity == null) return false;
        if (activities == null || activities.size() == 0) return false;
        // Copies the entries into a list so a ListIterator can start at the end and walk
        // backwards; matching is by class, not by instance.
        final ListIterator<Map.Entry<Class<?>, Activity>> iterator = new ArrayList<>(activities.entrySet())
                .listIterator(activities.size());
        while (iterator.hasPrevious()) {
            if (iterator.previous().getKey() == activity.getClass()) {
                // True only when nothing precedes the match, i.e. it is the oldest entry; e.g.
                // with order [A, B], A gives true and B gives false.
                return !iterator.hasPrevious();
            }
        }
        return false;
    }

    public static void remove(Activity activity) {
        if (activity == null) return;
        // Removal is by class, but only when the given instance is the one currently stored.
        if (activities.get(activity.getClass()) == activity) activities.remove(activity.getClass());
    }

    /**
     * 清除所有的activity,退出整个应用程序。
     */
    public static void clearAndFinishActivity() {
        for (Map.Entry<Class<?>, Activity> entry : activities.entrySet()) {
            Activity activity = entry.getValue();
            if (!activity.isFinishing()) {
                activity.finish();
            }

        }
        activities.clear();
    }

    public static void clearAndFinishOtherActivity(Class... cls) {
        List<Class> list = null;
        if (cls != null) {
            list = Arrays.asList(cls);
        }
        // An explicit iterator lets entries be dropped with iterator.remove during the walk;
        // removing through the map here would throw ConcurrentModificationException.
        for (Iterator<Map.Entry<Class<?>, Activity>> iterator = activities.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<Class<?>, Activity> entry = iterator.next();
            Class aClass = entry.getKey();
            // Classes passed in are kept; with no arguments or a null array, every entry is
            // finished and removed.
            if (list != null && list.contains(aClass)) {
                continue;
            }
            Activity activity = entry.getValue();
            if (!activity.isFinishing()) {
                activity.finish();
            }
            iterator.remove();
        }
    }

    /**
     * 判断给定的activity是否已经运行中
     *
     * @param clazz 要判断的activity
     * @return 是否运行中
     */
    public static <T extends Activity> boolean isActivityRunning(Class<T> clazz) {
        Activity activity = get(clazz);
        if (activity == null) return false;
        if (activity.isFinishing() || activity.isDestroyed()) return false;
        return true;
    }

    public static Activity getTopActivity() {
        Activity topActivity = null;
        if (activities == null || activities.size() == 0) {
            return topActivity;
        }
        Map.Entry<Class<?>, Activity> topActivityEntry = null;

        // Walks the whole map because LinkedHashMap gives no direct access to its last entry, and
        // the final entry is the newest.
        for (Map.Entry<Class<?>, Activity> entry : activities.entrySet()) {
            topActivityEntry = entry;
        }
        if (topActivityEntry != null) {
            topActivity = topActivityEntry.getValue();
        }
        return topActivity;
    }

    public static Activity getTopSecondActivity() {
        if (activities == null || activities.size() == 0) {
            return null;
        }
        int size = activities.size();

        if (size < 2) return null;
        // index counts entries from 1, so index == size - 1 lands on the second-newest; e.g. size
        // 3 returns the 2nd entry.
        int index = 1;
        for (Map.Entry<Class<?>, Activity> entry : activities.entrySet()) {
            if (index == size - 1 && entry != null) {
                return entry.getValue();
            }
            index++;
        }
        return null;

    }

    public static Activity getTopActivityExclude(Class cls) {
        Activity topActivity = null;
        if (activities == null || activities.size() == 0) {
            return topActivity;
        }

        Map.Entry<Class<?>, Activity> topActivityEntry = null;

        // Keeps the newest entry whose class differs from cls, so the result is null if every
        // entry matches.
        for (Map.Entry<Class<?>, Activity> entry : activities.entrySet()) {
            if (entry.getKey() != cls) {
                topActivityEntry = entry;
            }
        }
        if (topActivityEntry != null) {
            topActivity = topActivityEntry.getValue();
        }
        return topActivity;
    }
}
