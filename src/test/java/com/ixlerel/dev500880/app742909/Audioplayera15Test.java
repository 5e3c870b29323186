/*
 * Runs the shared listener-screen tests with the year tag under the year heading and the location
 * heading last.
 */
package com.ixlerel.dev500880.app742909;

import android.media.MediaMetadataRetriever;

public class Audioplayera15Test extends ListenerScreenTest<Audioplayer_1589635549_a15b3c4bd3> {

    public Audioplayera15Test() {
        super(Audioplayer_1589635549_a15b3c4bd3.class, "playlist_3", MediaMetadataRetriever.METADATA_KEY_YEAR, R.string.track_info_year, R.string.track_info_location);
    }
}
