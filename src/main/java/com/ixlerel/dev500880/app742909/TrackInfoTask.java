/*
 * Builds a TrackInfo from a MediaMetadataRetriever whose source a subclass has already set.
 * Subclasses call readTags in the background and then release. Every tag passes through tag(), so
 * a missing tag is an empty string and never null, and readTags can test lengths without null
 * checks.
 */
package com.ixlerel.dev500880.app742909;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.text.Html;

import java.io.IOException;

/** A task that looks up a track's info; a screen keeps the one running to cancel it. */
public abstract class TrackInfoTask<Params, Result> extends AsyncTask<Params, Void, Result> {

    /** Reads the tags of a retriever whose data source is set. */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        TrackInfo info = new TrackInfo();
        info.title = tag(retriever, MediaMetadataRetriever.METADATA_KEY_TITLE);
        info.artist = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ARTIST);
        info.album = tag(retriever, MediaMetadataRetriever.METADATA_KEY_ALBUM);
        info.year = tag(retriever, MediaMetadataRetriever.METADATA_KEY_YEAR);
        info.genre = tag(retriever, MediaMetadataRetriever.METADATA_KEY_GENRE);
        String composer = tag(retriever, MediaMetadataRetriever.METADATA_KEY_COMPOSER);
        // The composer is HTML-escaped before it is wrapped in markup, so a character such as <
        // shows as text. With no composer, metadata is an empty Spanned.
        info.metadata = Html.fromHtml(composer.length() > 0 ? "Composer: " + Html.escapeHtml(composer) : "");
        String mime = tag(retriever, MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
        String bitrate = tag(retriever, MediaMetadataRetriever.METADATA_KEY_BITRATE);
        String duration = tag(retriever, MediaMetadataRetriever.METADATA_KEY_DURATION);
        StringBuilder details = new StringBuilder(mime);

        // A ", " separator goes in only after a non-empty part: mime "audio/mpeg" and bitrate
        // "128000" give "audio/mpeg, 128 kbps", while an empty mime gives just "128 kbps". A
        // non-numeric bitrate or duration throws NumberFormatException out of readTags.
        if (bitrate.length() > 0)
            details.append(details.length() > 0 ? ", " : "").append(Integer.parseInt(bitrate) / 1000).append(" kbps");

        if (duration.length() > 0)
            details.append(details.length() > 0 ? ", " : "").append(TimeFormat.format(Integer.parseInt(duration)));

        info.streamDetails = details.toString();
        return info;
    }

    static void release(MediaMetadataRetriever retriever) {
        try {
            retriever.release();
        } catch (IOException e) {
            // nothing is left to free
        }
    }

    private static String tag(MediaMetadataRetriever retriever, int key) {
        String value = retriever.extractMetadata(key);
        return value != null ? value.trim() : "";
    }
}
