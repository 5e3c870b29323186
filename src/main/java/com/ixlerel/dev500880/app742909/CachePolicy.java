package com.ixlerel.dev500880.app742909;

import android.os.Environment;

/** When tracks may be downloaded into the offline cache, which lives on the shared storage. */
public final class CachePolicy {

    private CachePolicy() {
    }

    public static boolean canCache() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Whether queued downloads may start on their own. */
    public static boolean isQueueingAllowed() {
        return canCache();
    }
}
