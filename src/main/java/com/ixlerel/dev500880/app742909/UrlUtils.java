package com.ixlerel.dev500880.app742909;

import android.net.Uri;

/** Reads and formats the links a page follows. */
public final class UrlUtils {

    private UrlUtils() {
    }

    /** A link to a screen of this app. */
    public static boolean isAppLink(Uri uri) {
        return "andromo".equals(uri.getScheme());
    }

    public static boolean isWebUrl(Uri uri) {
        return "http".equals(uri.getScheme()) || "https".equals(uri.getScheme());
    }

    public static String getPhoneNumber(Uri uri) {
        return uri.getSchemeSpecificPart();
    }

    public static String toDisplayString(Uri uri) {
        return Uri.decode(uri.toString());
    }

    /** The url without its http(s) scheme. */
    public static String formatUrl(String url) {
        return url.replaceFirst("^https?://", "");
    }
}
