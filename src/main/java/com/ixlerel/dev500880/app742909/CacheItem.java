package com.ixlerel.dev500880.app742909;

import java.io.Serializable;

/** A track's entry in the offline cache. */
public class CacheItem implements Serializable {
    private static final long serialVersionUID = 1L;

    public enum Status {
        NONE, QUEUED, DOWNLOADING, DOWNLOADED, READY, PLAYING, STREAMING, PAUSED, STOPPED, CANCELLED, ERROR
    }

    public Status status = Status.NONE;
    /** The cached file's name in the cache directory, "" before a download is asked for. */
    public String fileName = "";
    /** The cached file is there to play. */
    public boolean available;
    /** The address the file is downloaded from. */
    public String source = "";
    public int size, progress;

    public static CacheItem empty() {
        return new CacheItem();
    }
}
