package com.ixlerel.dev500880.app742909;

import android.net.Uri;

/** Turns the links a page follows into the URIs handed to other apps. */
public final class IntentFactory {

    private IntentFactory() {
    }

    public static Uri fromNumber(String number, int flags) {
        return Uri.fromParts("tel", number, null);
    }

    public static Uri convert(Uri uri, int flags) {
        return uri;
    }

    public static Uri toExternalUri(Uri uri) {
        return uri;
    }
}
