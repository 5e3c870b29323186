/*
 * Runs the shared listener-screen tests with the genre tag under the genre heading and the
 * location heading last.
 */
package com.ixlerel.dev500880.app742909;

import android.media.MediaMetadataRetriever;

public class Audioplayerd99Test extends ListenerScreenTest<Audioplayer_1589634779_d99d6da06a> {

    public Audioplayerd99Test() {
        super(Audioplayer_1589634779_d99d6da06a.class, "playlist_1", MediaMetadataRetriever.METADATA_KEY_GENRE, R.string.track_info_genre, R.string.track_info_location);
    }
}
