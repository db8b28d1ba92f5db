package com.tellevan.blelibrary.utils;

import android.content.Context;

import java.util.Locale;

/**
 * Tells whether the app shows Chinese or English text.
 */
public class ZhOrEn {

    public static boolean isZh(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage().startsWith("zh");
    }
}
