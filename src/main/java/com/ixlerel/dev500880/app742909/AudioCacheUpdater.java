/*
 * Marks a key as downloaded in a named cache file and saves that file. It uses the map registered
 * under the name if there is one, else reads the file, else starts an empty map of the default
 * size. It sets the file name, the downloaded flag and the DOWNLOADED status before writing. It
 * answers with a local broadcast that copies the request.
 */
package com.ixlerel.dev500880.app742909;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Records a download finished for another cache file than the current one: marks the key
 * downloaded in that file's map and saves it, in the foreground, then says how it went.
 */
public class AudioCacheUpdater extends IntentService {
    private static final String BROADCAST = "com.ixlerel.dev500880.app742909.AudioCacheUpdater.broadcast.";

    public AudioCacheUpdater() {
        super("AudioCacheUpdater");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startForeground(R.id.audio_cache_notification, AudioCacheSaver.foregroundNotification(this));
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String extra = AudioCacheLoader.EXTRA;
        String fileName = intent.getStringExtra(extra + "AUDIO_CACHE_FILENAME");
        String key = intent.getStringExtra(extra + "KEY"), path = intent.getStringExtra(extra + "PATH");
        // The reply copies the request, so the receiver gets back the key, path and file-name
        // extras. Its component is cleared, and its action is set below.
        Intent broadcast = new Intent(intent).setComponent(null).addCategory(Intent.CATEGORY_DEFAULT);

        try {
            AudioCacheMap map = AudioCacheService.getCacheMap(fileName);

            if (map == null) {
                try {
                    map = AudioCacheMap.read(this, fileName);
                } catch (FileNotFoundException e) {
                    // A missing file is not an error: the key goes into a new map with the default
                    // capacity and no delete listener.
                    map = new AudioCacheMap(AudioCacheService.getDefaultCacheSize(), null);
                }
            }

            // Only the file's name is stored, and AudioCacheMap.getPath joins it to the cache
            // directory again.
            map.setFileName(key, new File(path).getName());
            map.setDownloaded(key, true);
            map.setStatus(key, CacheItem.Status.DOWNLOADED);
            map.write(this, fileName);
            broadcast.setAction(BROADCAST + "SAVED");
        } catch (IOException e) {
            // A file that cannot be read or written ends in ERROR.
            broadcast.setAction(BROADCAST + "ERROR");
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
