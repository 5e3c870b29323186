/*
 * Saves the cache map registered under a file name back to that file while running as a foreground
 * service with an ongoing notification. It then broadcasts SAVED or ERROR locally with the file
 * name. AudioCacheUpdater shows the same notification while it runs.
 */
package com.ixlerel.dev500880.app742909;

import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;

/** Writes a registered cache map to its file, in the foreground, and says how it went. */
public class AudioCacheSaver extends IntentService {
    private static final String BROADCAST = "com.ixlerel.dev500880.app742909.AudioCacheSaver.broadcast.";

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    /** The notification the cache's helper services show while they run in the foreground. */
    static Notification foregroundNotification(Context context) {
        // The notification is posted on the "audio_cache" channel, cannot be swiped away and shows
        // no time.
        return new NotificationCompat.Builder(context, "audio_cache")
                .setContentTitle(context.getString(R.string.status_saving_cache))
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setOngoing(true)
                .setShowWhen(false)
                .build();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The service is promoted when it is created, before any intent is handled. It is demoted
        // in onDestroy, which the IntentService reaches once its queue is empty.
        startForeground(R.id.audio_cache_notification, foregroundNotification(this));
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String fileName = intent.getStringExtra(AudioCacheLoader.EXTRA + "FILENAME");
        AudioCacheMap map = AudioCacheService.getCacheMap(fileName);
        // The result stays ERROR when no map is registered under the name, and nothing is written
        // then.
        String result = "ERROR";

        try {
            if (map != null) {
                map.write(this, fileName);
                result = "SAVED";
            }
        } catch (IOException e) {
            result = "ERROR";
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(BROADCAST + result)
                .addCategory(Intent.CATEGORY_DEFAULT).putExtra(AudioCacheLoader.EXTRA + "FILENAME", fileName));
    }
}
