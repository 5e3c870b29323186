package com.ixlerel.dev500880.app742909;

/** Told of a track's info once it is read; null when it cannot be. */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo trackInfo);
}
