/*
 * Adds two track-info tests to each player screen that passes its own tag key and heading
 * resources. The first registers fake metadata for the screen's first asset, opens track info, and
 * checks each dialog field against the registered tags, the screen's headings and the first entry
 * of its descriptions array. The second opens the track-info dialog with nothing to look up and
 * expects the toast saying that no info can be found.
 */
package com.ixlerel.dev500880.app742909;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/**
 * The player screens whose track info goes through listener classes of their own (a set of
 * four files for each screen): each shows a tag in its year slot and the track's
 * description as its last field, under its own headings.
 */
public abstract class ListenerScreenTest<T extends AndromoActivity> extends PlayerScreenTest<T> {
    /**
     * tagKey is the MediaMetadataRetriever key shown in the year slot, and the two headings are
     * string resource ids.
     */
    private final int tagKey, slotHeading, lastHeading;

    ListenerScreenTest(Class<T> screen, String folder, int tagKey, int slotHeading, int lastHeading) {
        super(screen, folder);
        this.tagKey = tagKey;
        this.slotHeading = slotHeading;
        this.lastHeading = lastHeading;
    }

    @Test
    public void trackInfoShowsTheTagsAndTheDescriptionUnderThisScreensHeadings() throws Exception {
        AssetFileDescriptor track = activity.getAssets().openFd(folder + "/" + files[0]);
        // Maps any descriptor to a key built from its offset alone. The source built here then
        // matches the one the screen builds when it opens the same asset again with a different
        // descriptor.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
        DataSource source = DataSource.toDataSource(track.getFileDescriptor(), track.getStartOffset(), track.getLength());
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_ALBUM, "The Album");
        // Registers the album and this screen's slot tag under the same source, so that the
        // screen's retriever reads them back.
        ShadowMediaMetadataRetriever.addMetadata(source, tagKey, "Jazz 1999");

        contextItem(0, 6);
        Screens.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(titles[0], text(info, R.id.title_text));
        assertEquals("The Album", text(info, R.id.album_text));
        assertEquals(activity.getString(slotHeading), text(info, R.id.year_heading));
        assertEquals("Jazz 1999", text(info, R.id.year_text));
        assertEquals(activity.getString(lastHeading), text(info, R.id.description_heading));
        assertEquals(array("descriptions")[0], text(info, R.id.description_text));
    }

    @Test
    public void trackInfoWithNothingToLookUpSaysThereIsNone() throws Exception {
        // Opens dialog 3 directly, without going through a context item, so no track has been
        // chosen to look up.
        activity.showDialog(3);
        Screens.idle();
        assertEquals(activity.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
