package com.ixlerel.dev500880.app742909;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

/** Finds the label a screen is known by, for texts such as "Listening to ...". */
public final class NavResolver {

    private NavResolver() {
    }

    /** The string resource of the activity's label (the app's where it has none), 0 if unknown. */
    public static int resolve(Activity activity) {
        try {
            ActivityInfo info = activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0);
            return info.labelRes != 0 ? info.labelRes : info.applicationInfo.labelRes;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public static String getLabel(Context context, int labelId) {
        return labelId > 0 ? context.getString(labelId)
                : String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }
}
