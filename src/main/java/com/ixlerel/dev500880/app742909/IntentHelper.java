package com.ixlerel.dev500880.app742909;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Builds and starts the intents that hand links on to other apps or to this app's screens. */
public final class IntentHelper {

    private IntentHelper() {
    }

    /** An intent for a messaging link: smsto opens a new message, sms views the conversation. */
    public static Intent createIntent(Uri uri, String scheme) {
        return new Intent("smsto".equals(scheme) ? Intent.ACTION_SENDTO : Intent.ACTION_VIEW, uri);
    }

    /**
     * Opens an app link, andromo://Screen/page: the screen of this app that its host names, with
     * its path as the page to show. Returns false when there is no such screen.
     */
    public static boolean openLink(Context context, Uri link) {
        Intent intent = new Intent().setClassName(context, context.getPackageName() + "." + link.getHost());

        if (context.getPackageManager().resolveActivity(intent, 0) == null)
            return false;

        intent.putExtra(context.getPackageName() + ".NAVIGATION_PAGE", link.getPath());
        context.startActivity(intent);
        return true;
    }

    /** Views the url in another app; throws ActivityNotFoundException when none answers. */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
