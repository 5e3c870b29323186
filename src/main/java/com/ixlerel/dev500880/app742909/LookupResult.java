package com.ixlerel.dev500880.app742909;

/** A live stream server's status: its listeners, bitrate and the song on the air. */
public class LookupResult {
    private static final LookupResult EMPTY = new LookupResult();

    /** Not 0 while the stream is up. */
    public int status;
    public int currentListeners, uniqueListeners, peakListeners, maxListeners, bitrate;
    String streamTitle = "";

    /** The one result that stands for no status at all. */
    public static LookupResult empty() {
        return EMPTY;
    }

    public String getStreamTitle() {
        return streamTitle;
    }
}
