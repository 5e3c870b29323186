package com.ixlerel.dev500880.app742909;

import android.content.Context;
import android.content.res.Configuration;

/** Facts about the screen and the theme's colours. */
public final class ScreenUtils {

    private ScreenUtils() {
    }

    public static boolean isTablet(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /** The screen's width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
