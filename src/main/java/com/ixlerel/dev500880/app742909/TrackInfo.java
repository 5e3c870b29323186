package com.ixlerel.dev500880.app742909;

import android.text.Spanned;
import android.text.SpannableString;

/** What a track's tags say of it. */
public class TrackInfo {
    public String title = "", artist = "", album = "", year = "", genre = "";
    /** The other tags, as HTML. */
    Spanned metadata = new SpannableString("");
    /** The format: MIME type, bitrate and length. */
    String streamDetails = "";
    /** The track's description, as HTML. */
    String description = "";

    public Spanned getMetadata() {
        return metadata;
    }

    public String getStreamDetails() {
        return streamDetails;
    }

    public String getDescription() {
        return description;
    }
}
