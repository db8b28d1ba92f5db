/*
 * Keeps one open Activity per class in a static LinkedHashMap whose iteration order runs from the
 * oldest to the newest entry. add() puts an instance at the end, so the top lookups read the last
 * entries. remove() drops an entry only for the exact stored instance. The clear methods finish
 * activities and drop their entries. Every method reads or changes the same static map, and none
 * of them synchronizes.
 */
package com.my.httpapi.api.baseUtils;

import android.app.Activity;
import android.os.Build;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

/**************************************************************************************
 * function:
 * activity的管理，按类型保存已打开的Activity实例（按打开顺序）。
 *****************************************************************************************/

public class ActivityStackHelper {
    /**
     * Keyed by the concrete class, so a second instance of the same class replaces the first. The
     * replaced instance is then no longer tracked and is not finished.
     */
    private static LinkedHashMap<Class<?>, Activity> activities = new LinkedHashMap<Class<?>, Activity>();
    /**
     * 添加一个Activity
     *
     * @param activity activity instance
     */
    public static void add(Activity activity) {
        if (activity == null)
            return;
        // Removing the class first moves a newly opened instance to the end, because
        // LinkedHashMap does not reorder on an existing key.
        activities.remove(activity.getClass());
        activities.put(activity.getClass(), activity);
    }

    /**
     * Activity是否存在实例栈中
     *
     * @param clazz Activity.class
     * @return true is exist
     */
    public static boolean isActivityExist(Class clazz) {
        return clazz != null && get(clazz) != null;
    }

    /**
     * 根据类型获取对应的Activity实例
     * @param clazz 类对象
     * @param <T> 泛型
     * @return Activity实例
     */
    public static <T extends Activity> T get(Class<T> clazz) {
        T result = null;
        // This is an unchecked cast; a class that is not a key gives null.
        result = (T) activities.get(clazz);
        return result;
    }

    /**
     * 获取所有的SIZE
     * @return SIZE
     */
    public static int getSize() {
        return activities.size();
    }

    /**
     * 该Activity是否为最后一个
     *
     * @param activity activity instance
     * @return true is last one activity
     */
    public static boolean isLastActivity(Activity activity) {
        if (activity == null)
            return false;

        // The entries are copied into an ArrayList because the map offers no reverse iterator.
        // listIterator(size) starts after the last element so the walk can go backwards. Matching
        // is by class. With [A, B], A is found at the front and gives true, while B gives false
        // because A is still before it.
        if (activities != null && activities.size() != 0) {
            ListIterator<Map.Entry<Class<?>, Activity>> iterator = new ArrayList<Map.Entry<Class<?>, Activity>>(activities.entrySet()).listIterator(activities.size());
            while (iterator.hasPrevious()) { // 向时间的上一个点
                Map.Entry<Class<?>, Activity> entry = iterator.previous();
                if (entry.getKey() == activity.getClass()) {
                    return !iterator.hasPrevious();
                }
            }
        }
        return false;
    }

    /**
     * 移除一个Activity
     * @param activity activity instance
     */
    public static void remove(Activity activity){
        // Comparing the stored instance with the one passed in keeps an older instance from
        // removing the newer instance of its class that add() stored.
        if (activity == null) return;
        // Removal is by class, but only when the stored instance is the one passed in.
        if (activities.get(activity.getClass()) == activity) {
            activities.remove(activity.getClass());
        }
    }

    /**
     * 清除并关闭所有的Activity
     */
    public static void clearAndFinishActivity() {

        // Activities already finishing are skipped. The map is cleared only after the loop, not
        // entry by entry during it.
        for (Map.Entry<Class<?>, Activity> e : activities.entrySet()) {
            Activity activity = e.getValue();
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }

    /**
     * 清除并关闭除了指定的一些Activity
     * @param clazz 指定Activity
     */
    public static void clearAndFinishOtherActivity(Class... clazz) {
        // A null varargs array leaves exceptList null, so every activity is finished. An empty
        // call does the same, because no class matches.
        List<Class> exceptList = null;
        if (clazz != null) {
            exceptList = Arrays.asList(clazz);
        }
        Iterator<Map.Entry<Class<?>, Activity>> iterator = activities.entrySet().iterator();
        Map.Entry<Class<?>, Activity> entry = null;
        Class<?> aClass = null;
        while (iterator.hasNext()) {
            entry = iterator.next();
            aClass = entry.getKey();
            if (null != exceptList) {
                // 假如此类是不需要finish的
                if (exceptList.contains(aClass)) {
                    continue;
                }
            }

            Activity activity = entry.getValue();
            if (!activity.isFinishing()) {
                activity.finish();
            }
            // Removing through the iterator lets entries be dropped while the map is being walked.
            // Entries for excepted classes stay in the map.
            iterator.remove();
        }
    }

    /**
     * 提供了一个判断Activity是否存在的办法
     *
     * @param clazz Activity.class
     * @param <T>   是Activity的子类
     * @return true is running ,其他一律不是
     */
    public static <T extends Activity> boolean isActivityRunning(Class<T> clazz) {
        T activity = get(clazz);
        // Activity.isDestroyed() exists only from API 17 (JELLY_BEAN_MR1). On older versions the
        // check relies on isFinishing alone.
        return activity != null && !activity.isFinishing()
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed());
    }

    /**
     * get top most activity
     *
     */
    public static Activity getTopActivity() {
        Activity activity = null;
        if (activities != null && activities.size() != 0) {
            // LinkedHashMap有序
            Map.Entry<Class<?>, Activity> entry = null;
            // The walk ends on the last entry, which is the most recently added activity.
            for (Iterator<Map.Entry<Class<?>, Activity>> iterator = activities.entrySet().iterator(); iterator.hasNext(); ) {
                entry = iterator.next();
            }
            if (entry != null) activity = entry.getValue();
        }

        return activity;
    }

    public static Activity getTopSecondActivity() {

        if (activities == null || activities.size() == 0) {
            return null;
        }
        final int size = activities.size();
        if (size < 2) {
            return null;
        }
        // count is 1-based and the method returns the entry at position size-1. With [A, B, C],
        // count reaches 2 at B, so B is returned.
        int count = 1;
        for (Map.Entry<Class<?>, Activity> classActivityEntry : activities.entrySet()) {
            if (count == size - 1 && classActivityEntry != null) {
                return classActivityEntry.getValue();
            }
            count++;
        }
        return null;
    }

    public static Activity getTopActivityExclude(Class clazz) {
        Activity activity = null;
        if (activities != null && activities.size() != 0) {
            Map.Entry<Class<?>, Activity> entry = null;
            for (Iterator<Map.Entry<Class<?>, Activity>> iterator = activities.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<Class<?>, Activity> item = iterator.next();
                // The key is compared by identity, and the last non-matching entry wins. With [A,
                // B, C] and clazz C, the result is B; if every key is clazz, the result is null.
                if (item.getKey() != clazz) {
                    entry = item;
                }
            }
            if (entry != null) activity = entry.getValue();
        }

        return activity;

    }
}
