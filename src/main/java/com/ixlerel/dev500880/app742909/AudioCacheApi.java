package com.ixlerel.dev500880.app742909;

/** The offline cache as its clients see it. */
public interface AudioCacheApi {

    /** Told of every change of a cached track's status. */
    interface CacheStatusListener {
        void onStatusChanged(String key, CacheItem.Status status);
    }
}
