/*
 * Builds an endless linear rotation around an image view's center, one turn every two seconds,
 * attaches it to the view and returns it so callers can control it.
 */
package com.tellevan.ble_floodlight.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ObjectAnimationUtil {

    public static Animation getAnimatorRotateAchievements(ImageView imageView) {
        Animation rotate = new RotateAnimation(0f, 359f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        LinearInterpolator lin = new LinearInterpolator();
        rotate.setInterpolator(lin);
        rotate.setDuration(2000);//设置动画持续周期
        // -1 is Animation.INFINITE.
        rotate.setRepeatCount(-1);//设置重复次数
        rotate.setFillAfter(true);//动画执行完后是否停留在执行完的状态
        imageView.setAnimation(rotate);
        return rotate;
    }


}
