/*
 * Runs the shared listener-screen track-info tests on this screen, with the year tag in the slot
 * and the description heading last. It adds one case: with the server closed, track info for the
 * fourth item must still open a dialog with the title and an empty SHOUTcast field, while the
 * screen records that file as lastBadHtml.
 */
package com.ixlerel.dev500880.app742909;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.media.MediaMetadataRetriever;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class Audioplayer2e7Test extends ListenerScreenTest<Audioplayer_1589635172_2e7ac76441> {

    public Audioplayer2e7Test() {
        super(Audioplayer_1589635172_2e7ac76441.class, "playlist_2", MediaMetadataRetriever.METADATA_KEY_YEAR,
                R.string.track_info_year, R.string.track_info_description);
    }

    @Test
    public void anUnreachableStatusPageIsKeptAndTheStreamShownWithoutIt() throws Exception {
        server.close();
        contextItem(3, 6);
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(files[3], activity.lastBadHtml);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(titles[3], ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.shoutcast_text)).getText().length() == 0);
    }
}
