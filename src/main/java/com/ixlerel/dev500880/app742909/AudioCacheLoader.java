/*
 * Loads a cache map from one of the app's files on a worker thread and registers it with
 * AudioCacheService under that file name. It then broadcasts LOADED, FILE_NOT_FOUND or ERROR
 * locally, echoing the file name and the merge-and-delete flag from the request so the receiver
 * knows what to do next.
 */
package com.ixlerel.dev500880.app742909;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.FileNotFoundException;
import java.io.IOException;

/** Reads a cache file into a map, registers it with AudioCacheService and says how it went. */
public class AudioCacheLoader extends IntentService {
    /**
     * Prefix of every extra key that the cache's helper services share.
     */
    static final String EXTRA = "com.ixlerel.dev500880.app742909.extra.";
    private static final String BROADCAST = "com.ixlerel.dev500880.app742909.AudioCacheLoader.broadcast.";

    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(EXTRA + "FILENAME");
        String result = "LOADED";

        try {
            AudioCacheService.putCacheMap(fileName, AudioCacheMap.read(this, fileName));
        } catch (FileNotFoundException e) {
            result = "FILE_NOT_FOUND";
        } catch (IOException e) {
            result = "ERROR";
        }

        Intent broadcast = new Intent(BROADCAST + result).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra(EXTRA + "FILENAME", fileName)
                .putExtra(EXTRA + "MERGE_AND_DELETE", intent.getBooleanExtra(EXTRA + "MERGE_AND_DELETE", false));
        LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
    }
}
