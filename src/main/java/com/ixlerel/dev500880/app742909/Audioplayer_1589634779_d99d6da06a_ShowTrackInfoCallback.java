/*
 * Forwards a track lookup's outcome for one captured item to the activity: a result goes to
 * showTrackInfo together with that item, while an error only records the failing url in the
 * activity.
 */
package com.ixlerel.dev500880.app742909;

final class Audioplayer_1589634779_d99d6da06a_ShowTrackInfoCallback implements TrackLookup.ResultCallback {
    final Audioplayer_1589634779_d99d6da06a activity;
    final AudioItem item;

    Audioplayer_1589634779_d99d6da06a_ShowTrackInfoCallback(Audioplayer_1589634779_d99d6da06a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onResult(LookupResult result) {
        this.activity.showTrackInfo(this.item, result);
    }

    @Override
    public final void onError(String url, int errCode) {
        // Only an unreachable or unreadable status page keeps the url; other errors are dropped.
        if (errCode == TrackLookup.ERROR_UNREADABLE || errCode == TrackLookup.ERROR_UNREACHABLE) {
            // Overwrites any earlier url; this error path touches no dialog or info field.
            this.activity.lastBadHtml = url;
        }
    }
}
