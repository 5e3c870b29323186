package com.ixlerel.dev500880.app742909;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network: there is no ad network here, so no ad is loaded and the ad layout
 * stays empty. It may be called any number of times.
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout layout, AdConfig.Placement placement) {
    }

    public static void reset() {
    }
}
