package com.tellevan.ble_floodlight.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**************************************************************************************
 * function:提供的公开的工具对象
 *****************************************************************************************/
public class Utils {

    /**
     * 获取应用程序的版本号
     *
     * @param context 上下文
     * @return 版本号
     */
    public static String getAppVersionName(Context context) {
        String versionName = "";
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            versionName = pi.versionName;
            // A null or empty versionName is returned as "" rather than null.
            if (versionName == null || versionName.length() <= 0) {
                return "";
            }
        } catch (Exception e) {
            // Any failure is logged, and "" is returned because versionName is still unset.
            Log.e("Utils", "Exception:" + e);
        }
        return versionName;
    }

    /**
     * 获取应用程序的Code号
     *
     * @param context 上下文
     * @return 版本号
     */
    public static int getAppVersionCode(Context context) {
        int code = 0;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            code = pi.versionCode;
        } catch (Exception e) {
            Log.e("Utils", "Exception:" + e);
        }
        return code;
    }

    /**
     * 检测是否是手机号码
     *
     * @param mobiles 原始数据
     * @return true is match
     */
    public static boolean isMobileNO(String mobiles) {
        if (TextUtils.isEmpty(mobiles)) return false;
        // The whole string must be exactly 11 digits: a 1, then one of 3 to 9, then nine more
        // digits.
        String regex = "[1][3456789]\\d{9}";
        return mobiles.matches(regex);
    }

    /**
     * 检测是否身份证号码（国内）
     *
     * @param idCard 原始数据
     * @return true is match
     */
    public static boolean isIdCard(String idCard) {

        // Only 18-character input gets past this check. idCard must not be null.
        if (idCard.length() != 18)
            return false;

        if (idCard.length() == 15) {
            String regex = "^(\\d{15})$";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(idCard);
            return matcher.matches();
        }

        String regex_17 = "^(\\d{17})$";
        String str_17 = idCard.substring(0, 17);
        Pattern pattern_17 = Pattern.compile(regex_17);
        Matcher matcher_17 = pattern_17.matcher(str_17);
        // The first 17 characters must all be digits.
        if (!matcher_17.matches()) return false;

        String regex_1 = "^(\\d{1})$";
        String str_1 = idCard.substring(17, 18);
        Pattern pattern_1 = Pattern.compile(regex_1);
        Matcher matcher_1 = pattern_1.matcher(str_1);
        // Only the kind of the last character is checked, e.g. seventeen digits followed by "X"
        // passes.
        return matcher_1.matches() || str_1.equals("x") || str_1.equals("X");
    }

    /**
     * 键盘控制，隐藏键盘
     *
     * @param tt       view
     */
    public static void isHideKeyborad(Context context, View tt) {
        isHideKeyborad(context, 0, tt);
    }

    /**
     * 键盘控制
     *
     * @param old_flag 0 is 隐藏，1 is 显示，2是开关切换
     * @param tt       view
     */
    public static void isHideKeyborad(Context context, int old_flag, View tt) {
        // A null view does nothing, but context must not be null.
        if (tt == null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isOpen = imm.isActive();
        // Hide and show are skipped based on imm.isActive(). Flags other than 0, 1 and 2 do
        // nothing.
        switch (old_flag) {
            case 0://隐藏
                // 隐藏软键盘
                if (isOpen) imm.hideSoftInputFromWindow(tt.getWindowToken(), 0);
                break;
            case 1://显示
                if (!isOpen) imm.showSoftInputFromInputMethod(tt.getWindowToken(), 0);
                break;

            case 2://打开或者关闭
                // Toggling ignores isOpen and always flips the keyboard state.
                imm.toggleSoftInputFromWindow(tt.getWindowToken(), 0, InputMethodManager.HIDE_NOT_ALWAYS);
                break;
        }
    }

    /**
     * 依据文件名称，获取到文件中的字符串
     *
     * @param context  上下文
     * @param fileName 文件名称
     * @return 字符串
     */
    public static String getJson(Context context, String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        //获得assets资源管理器
        AssetManager assetManager = context.getAssets();
        //使用IO流读取json文件内容
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                assetManager.open(fileName), "utf-8"))) {
            // Lines are appended without separators, so line breaks are dropped. On IOException,
            // whatever was read so far is returned, possibly "".
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }

    /**
     * 截屏控制
     *
     * @param activity activity
     * @return bitmap
     */
    public static Bitmap captureScreenWindow(Activity activity) {
        // The returned bitmap is the decor view's drawing cache, with caching enabled on that
        // view.
        activity.getWindow().getDecorView().setDrawingCacheEnabled(true);
        return activity.getWindow().getDecorView().getDrawingCache();
    }

    /**
     * 动作拨打电话
     *
     * @param mobile 手机号码
     */
    public static void Call(Context context, String mobile) {
        if (TextUtils.isEmpty(mobile)) {
            Toast.makeText(context, "手机号码为空", Toast.LENGTH_SHORT).show();
            return;
        }
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call
        // itself.
        Intent it = new Intent(Intent.ACTION_DIAL);
        it.setData(Uri.parse("tel:" + mobile));
        it.setAction(Intent.ACTION_DIAL);
        context.startActivity(it);
    }


    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 sp
     */
    public static int px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        // Adding 0.5f rounds to the nearest whole number for non-negative values, e.g. 30px at
        // scaledDensity 2.0 gives 15.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // For example, 46px at density 3.0 gives 15.33 + 0.5, which truncates to 15.
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 判空
     * @param list 被判断的对象
     * @param <T>
     * @return true is empty
     */
    public static <T> boolean isEmpty(List<T> list) {
        return list == null || list.size() == 0;
    }

    /**
     * Taps closer together than this, in ms, count as one.
     */
    private static final int MIN_CLICK_DELAY_TIME = 500;
    private static long lastClickTime;

    /**
     * True for a tap that comes less than MIN_CLICK_DELAY_TIME ms after the last accepted one;
     * the caller then ignores it.
     */
    public static boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

    /**
     * True when context is the activity named by className and it is resumed, i.e. in front.
     */
    public static boolean isForeground(Context context, String className) {
        if (!(context instanceof LifecycleOwner) || !context.getClass().getName().equals(className)) {
            return false;
        }
        return ((LifecycleOwner) context).getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED);
    }

    /**
     * True when time lies before now.
     */
    public static boolean isPastTime(Calendar time, Calendar now) {
        return time.before(now);
    }

    /**
     * Lays the content out under a transparent status bar, keeping the status bar flags already
     * set (e.g. dark icons).
     */
    public static void setTranslucentStatus(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    /**
     * An RGB value (the top byte is ignored) as "#RRGGBB", the form Color.parseColor reads:
     * 0xff0007 gives "#FF0007".
     */
    public static String toHexEncoding(int color) {
        return String.format("#%06X", color & 0xFFFFFF);
    }
}
