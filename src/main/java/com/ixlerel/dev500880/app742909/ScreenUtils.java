package com.ixlerel.dev500880.app742909;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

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

    /** The resource a theme attribute names, such as the toolbar's theme; 0 when it names none. */
    public static int getThemeResId(Context context, int attr) {
        TypedValue value = new TypedValue();
        return context.getTheme().resolveAttribute(attr, value, true) ? value.resourceId : 0;
    }

    /** The context as a theme overlay styles it. */
    public static Context obtainTheme(Context context, int themeResId) {
        return new ContextThemeWrapper(context, themeResId);
    }

    /** The colour of titles: the theme's primary text colour. */
    public static int getTitleColor(Context themed) {
        return getColor(themed, android.R.attr.textColorPrimary);
    }

    /** The colour of the theme's icons in their normal state, or the fallback where it has none. */
    public static int getIconColor(Context themed, int fallback) {
        TypedArray a = themed.obtainStyledAttributes(new int[] {android.support.v7.appcompat.R.attr.colorControlNormal});
        int color = a.getColor(0, fallback);
        a.recycle();
        return color;
    }

    /** The colour a theme attribute names. */
    public static int getColor(Context context, int attr) {
        TypedArray a = context.obtainStyledAttributes(new int[] {attr});
        int color = a.getColor(0, 0);
        a.recycle();
        return color;
    }
}
