/*
 * Builds an endless, linear two-second spin about the view's center, attaches it to the given
 * ImageView and returns it so the caller can cancel it later.
 */
package com.tellevan.bleFloodlight.utils;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class ObjectAnimationUtil {
    /**
     * Endless linear rotation of the view around its own center.
     */
    public static Animation getAnimatorRotateAchievements(ImageView achievements) {
        // The end angle comes from the static field score, which class initialization sets to 359
        // before any call runs; pivots of 0.5 relative to self put the axis at the view's center.
        Animation rotateAnimation = new RotateAnimation(0f,score,
                Animation.RELATIVE_TO_SELF,.5f,Animation.RELATIVE_TO_SELF,.5f);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(2000);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setFillAfter(true);
        achievements.setAnimation(rotateAnimation);
        return rotateAnimation;
    }
    private static float score = 359f;
}
