/*
 * Reads an asset track's tags on a background thread and hands them to the listener on the main
 * thread, or null when the retriever cannot read the track.
 */
package com.ixlerel.dev500880.app742909;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;

import java.io.IOException;

/** Reads the tags of an asset track through its file descriptor. */
public class AssetTrackInfoTask extends TrackInfoTask<AssetFileDescriptor, TrackInfo> {
    private final TrackInfoListener listener;

    public AssetTrackInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(AssetFileDescriptor... descriptors) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            // Only the first descriptor is read; any further arguments are ignored.
            AssetFileDescriptor fd = descriptors[0];
            retriever.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            return readTags(retriever);
        } catch (RuntimeException e) {
            // A runtime failure from the retriever gives the listener null instead of ending the
            // task.
            return null;
        } finally {
            // The retriever and the descriptor are both released here, whether or not the tags
            // were read.
            release(retriever);

            try {
                descriptors[0].close();
            } catch (IOException e) {
                // the descriptor is released either way
            }
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfo(info);
    }
}
