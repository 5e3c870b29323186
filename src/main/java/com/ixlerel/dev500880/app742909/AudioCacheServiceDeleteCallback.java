/*
 * Holds the service and file path for the deletion of a merged cache file, and does nothing when
 * that deletion finishes, whatever its result.
 */
package com.ixlerel.dev500880.app742909;

final class AudioCacheServiceDeleteCallback implements FileDeleteTask.DeleteCallback {
    final AudioCacheService service;
    final String path;

    AudioCacheServiceDeleteCallback(AudioCacheService service, String path) {
        this.service = service;
        this.path = path;
    }

    @Override
    public final void onDeleteFinished(boolean success) {
        // The merged cache file's removal needs no follow-up
    }
}
