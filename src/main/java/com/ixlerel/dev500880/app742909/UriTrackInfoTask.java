/*
 * Reads a remote track's tags on a background thread. The address goes to setDataSource with empty
 * headers, readTags builds the TrackInfo, and the retriever is released on every path. A
 * RuntimeException, such as a source that cannot be opened or a tag that cannot be parsed, gives
 * null, and onPostExecute passes that null to the listener on the main thread.
 */
package com.ixlerel.dev500880.app742909;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

/** Reads the tags of a remote track from its address. */
public class UriTrackInfoTask extends TrackInfoTask<String, TrackInfo> {
    private final TrackInfoListener listener;

    public UriTrackInfoTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    @Override
    protected TrackInfo doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();

        try {
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            return readTags(retriever);
        } catch (RuntimeException e) {
            return null;
        } finally {
            release(retriever);
        }
    }

    @Override
    protected void onPostExecute(TrackInfo info) {
        listener.onTrackInfo(info);
    }
}
