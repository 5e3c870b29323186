package com.ixlerel.dev500880.app742909;

import android.content.Intent;
import android.content.IntentFilter;
import android.view.ContextMenu;

/** What the player screens share of the offline cache: its file, its broadcasts and a track's cache menu. */
final class PlayerCache {
    /** The cache file every player screen sets as the current one. */
    static final String CACHE_FILE = "audio_cache.dat";
    /** The context-menu groups of the cache; each screen's onContextItemSelected handles them. */
    static final int DOWNLOAD_AND_PLAY = 11, DOWNLOAD = 12, CANCEL = 13, PLAY = 14, PLAY_BUFFERED = 15,
            PAUSE = 16, STOP = 17, RESET_PROGRESS = 18, REMOVE = 19;

    private PlayerCache() {
    }

    /** The cache service's broadcasts after which a screen syncs its list with the cache. */
    static IntentFilter broadcasts() {
        IntentFilter filter = new IntentFilter();

        for (String action : new String[] {"STATUS_CHANGE", "DOWNLOADED", "ALREADY_IN_CACHE", "DELETED", "LOADED", "ERROR"})
            filter.addAction("com.ixlerel.dev500880.app742909.AudioCache.broadcast." + action);

        filter.addCategory(Intent.CATEGORY_DEFAULT);
        return filter;
    }

    /**
     * Adds the cache and playback entries that apply to the track at position: play, or pause for
     * the playing track; stop and reset for the current one; download while it is not cached,
     * cancel while it downloads and remove once it is cached.
     */
    static void addMenuItems(ContextMenu menu, int position, Playlist playlist, AudioService player, AudioCacheService cache) {
        AudioItem item = playlist.getItem(position);
        CacheItem cached = cache != null ? cache.getCacheItem(item.uri) : CacheItem.empty();
        boolean current = player != null && playlist.isSame(player.getPlaylist()) && playlist.isCurrentIndex(position);

        if (current && player.isPlaying())
            menu.add(PAUSE, position, 0, R.string.audio_context_menu_pause);
        else
            menu.add(cached.available ? PLAY : PLAY_BUFFERED, position, 0, R.string.audio_context_menu_play);

        if (current && !player.isStopped()) {
            menu.add(STOP, position, 0, R.string.audio_context_menu_stop);
            menu.add(RESET_PROGRESS, position, 0, R.string.audio_context_menu_reset_progress);
        }

        if (cache == null || !item.isCacheable() || item.type.isLive())
            return;

        if (cached.available) {
            menu.add(REMOVE, position, 0, R.string.audio_context_menu_remove_cached);
        } else if (cached.status == CacheItem.Status.QUEUED || cached.status == CacheItem.Status.DOWNLOADING) {
            menu.add(CANCEL, position, 0, R.string.audio_context_menu_cancel_download);
        } else {
            menu.add(DOWNLOAD_AND_PLAY, position, 0, R.string.audio_context_menu_download_and_play);
            menu.add(DOWNLOAD, position, 0, R.string.audio_context_menu_download);
        }
    }
}
