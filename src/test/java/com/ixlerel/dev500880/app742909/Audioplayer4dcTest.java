/*
 * Runs the shared player-screen tests on this screen. It also checks that asking for track info on
 * the third item, which has no tags, shows the error toast for track info rather than a dialog.
 */
package com.ixlerel.dev500880.app742909;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class Audioplayer4dcTest extends PlayerScreenTest<Audioplayer_1589633102_4dc8e3b38a> {

    public Audioplayer4dcTest() {
        super(Audioplayer_1589633102_4dc8e3b38a.class, "playlist_0");
    }

    @Test
    public void trackInfoSaysThereIsNoneForAnUntaggedTrack() throws Exception {
        contextItem(2, 6);
        Screens.await(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.error_podcast_getting_track_info), ShadowToast.getTextOfLatestToast());
    }
}
