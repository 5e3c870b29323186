/*
 * Drives AudioCacheService under Robolectric by sending intents straight to onStartCommand and
 * then running the services it starts through Screens.runStartedServices. Each test begins with
 * the static registry entry for audio_cache.dat emptied, a newly created service and an empty
 * broadcast record. ContentServer serves the song over loopback. Assertions read the recorded
 * broadcasts, the files on disk and the service's cache map. The tests cover download with
 * progress and autoplay, refused and missing files, cancel, delete, saving, reloading and merging
 * cache files, and status-change broadcasts.
 */
package com.ixlerel.dev500880.app742909;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    /**
     * This host and port must match the ones ContentServer binds from the content setting, or
     * every download fails to connect.
     */
    static final String URL = "http://127.0.0.1:18080/songs/sunrise.wav";
    /**
     * Tests build action and broadcast names by appending "action." or "broadcast." to this
     * prefix, and extra keys by appending to EXTRA.
     */
    static final String AC = "com.ixlerel.dev500880.app742909.AudioCache.";
    static final String EXTRA = "com.ixlerel.dev500880.app742909.extra.";
    static final byte[] SONG = "RIFF-a-small-song".getBytes();
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<Intent> broadcasts = Screens.record(AC + "broadcast.DOWNLOADED", AC + "broadcast.ALREADY_IN_CACHE",
            AC + "broadcast.ERROR", AC + "broadcast.DELETED", AC + "broadcast.LOADED", AC + "broadcast.SAVED",
            AC + "broadcast.STATUS_CHANGE");
    private AudioCacheService cache;

    @Before
    public void startCache() throws Exception {
        // Reports external storage as mounted so that the service can use the storage it downloads
        // into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AudioCacheService.putCacheMap("audio_cache.dat", null); // the registry outlives a test
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        cache.setCacheFile("audio_cache.dat");
        // Runs whatever services were started while the cache file was being named, so that their
        // broadcasts land before the record is cleared.
        Screens.runStartedServices();
        broadcasts.clear();
    }

    /** The latest broadcast of the action, or null. */
    @After
    public void stopCache() {
        cache.onDestroy(); // its receivers would outlive the test in the app-wide LocalBroadcastManager
    }

    /**
     * Scans from the end, so the newest match wins. For example, in the error test the 404 message
     * is read after the text/html message.
     */
    private Intent last(String action) {
        for (int i = broadcasts.size() - 1; i >= 0; i--)
            if (broadcasts.get(i).getAction().equals(AC + "broadcast." + action))
                return broadcasts.get(i);
        return null;
    }

    /**
     * Sends DOWNLOAD with AUTOPLAY set only when a PendingIntent is given. It returns the intents
     * from Screens.runStartedServices, and the autoplay test expects the play intent first among
     * them.
     */
    private List<Intent> download(String uri, PendingIntent autoplay) throws Exception {
        cache.onStartCommand(new Intent(AC + "action.DOWNLOAD").putExtra(EXTRA + "FROM_URI", uri)
                .putExtra(EXTRA + "AUTOPLAY", autoplay != null).putExtra(EXTRA + "AUTOPLAY_INTENT", autoplay), 0, 1);
        return Screens.runStartedServices();
    }

    static ContentServer serveSong(String type) throws Exception {
        return new ContentServer().serve("/songs/sunrise.wav", type, SONG, false);
    }

    @Test
    public void downloadSavesTheTrackWithProgressAutoplaysAndIsThenInTheCache() throws Exception {
        // A one-element array lets the anonymous receiver store a value that the test reads after
        // the download.
        final Notification[] progress = new Notification[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) { // after the cache service's receiver
                // Every PROGRESS broadcast overwrites progress[0], so after the download it holds
                // the last notification. That notification's EXTRA_PROGRESS must equal
                // SONG.length, which is the full byte count.
                progress[0] = shadowOf((NotificationManager) cache.getSystemService(Context.NOTIFICATION_SERVICE))
                        .getNotification(R.id.audio_download_notification);
            }
        }, Screens.filter("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.PROGRESS"));
        // When fired after the download, this PendingIntent starts AudioService with ACTION_PLAY,
        // which is the first started intent checked below.
        PendingIntent autoplay = PendingIntent.getService(app, 1, new Intent(AudioService.ACTION_PLAY, null, app, AudioService.class), 0);
        List<Intent> started;

        try (ContentServer server = serveSong("audio/wav")) {
            started = download(URL, autoplay);
        }

        File file = new File(last("DOWNLOADED").getStringExtra(EXTRA + "TO_PATH"));
        assertArrayEquals(SONG, Files.readAllBytes(file.toPath()));
        assertEquals(new File(cache.getCacheDirectory()), file.getParentFile());
        assertTrue(cache.isItemCached(URL));
        assertEquals(AudioService.ACTION_PLAY, started.get(0).getAction());
        assertEquals(SONG.length, progress[0].extras.getInt(Notification.EXTRA_PROGRESS));

        // The server is already closed here, so ALREADY_IN_CACHE shows that the request was
        // answered from the cache without a fetch.
        download(URL, null);
        assertEquals(URL, last("ALREADY_IN_CACHE").getStringExtra(EXTRA + "FROM_URI"));
        assertTrue(shadowOf(cache).isForegroundStopped()); // nothing more is downloading
    }

    @Test
    public void aRefusedTypeOrAMissingFileIsAnErrorWithItsMessage() throws Exception {
        // The file is served as text/html, which the download refuses, and the error message must
        // name that type.
        try (ContentServer server = serveSong("text/html; charset=utf-8")) {
            download(URL, null);
            assertEquals(URL, last("ERROR").getStringExtra(EXTRA + "FILE"));
            assertTrue(last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE").contains("text/html"));

            // No context covers this path, so HttpServer answers 404.
            download("http://127.0.0.1:18080/songs/missing.wav", null);
            assertTrue(last("ERROR").getStringExtra(EXTRA + "ERROR_MESSAGE").contains("404"));
        }

        // The later 404 belongs to a different address, so the first URL's item still holds its
        // own ERROR status.
        assertEquals(CacheItem.Status.ERROR, cache.getCacheItem(URL).status);
        assertFalse(cache.isItemCached(URL));
    }

    @Test
    public void cancelStopsARunningDownload() throws Exception {
        try (ContentServer server = new ContentServer()) {
            // The held response makes the download block until release is counted down, which
            // leaves time to cancel it mid-transfer.
            server.serve("/songs/sunrise.wav", "audio/wav", SONG, true);
            cache.onStartCommand(new Intent(AC + "action.DOWNLOAD").putExtra(EXTRA + "FROM_URI", URL), 0, 1);
            // This is the FileDownloader request that the cache service just started. It is run by
            // hand on a worker thread so that the test can act while the download waits.
            final Intent request = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            final FileDownloader downloader = Robolectric.buildIntentService(FileDownloader.class, request).create().get();
            Thread worker = new Thread(() -> downloader.onHandleIntent(request));
            worker.start();
            Screens.await(() -> cache.getCacheItem(URL).status == CacheItem.Status.DOWNLOADING);

            cache.cancelDownload(URL);
            // The next started service is the cancel request produced by cancelDownload. It is
            // handed to the downloader while the worker is still blocked.
            downloader.onStartCommand(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService(), 0, 2);
            // Lets the held response go so that the worker returns, and waits up to five seconds
            // for it.
            server.release.countDown();
            worker.join(5000);
            // the plain cancel, with no extras, for whatever is running
            downloader.onStartCommand(new Intent("com.ixlerel.dev500880.app742909.FileDownloader.action.CANCEL"), 0, 3);
            // onStartCommand only queues intents on the IntentService's own looper, so that looper
            // is idled to handle the queued cancel.
            shadowOf((android.os.Looper) ReflectionHelpers.getField(downloader, "mServiceLooper")).idle();
        }

        Screens.idle();
        assertTrue(broadcasts.stream().anyMatch(b -> "CANCELLED".equals(b.getStringExtra(EXTRA + "STATUS"))));
        assertNull(last("ERROR"));
        assertFalse(new File(cache.getItemPath(URL)).exists());
        assertFalse(cache.isItemCached(URL));
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        try (ContentServer server = serveSong("audio/wav")) {
            download(URL, null);
        }
        // The path is taken before the delete, because the assertions check that this file has
        // gone.
        File file = new File(cache.getItemPath(URL));

        cache.onStartCommand(new Intent(AC + "action.DELETE").putExtra(EXTRA + "FROM_URI", URL), 0, 2);
        // The delete finishes asynchronously, so the test polls for the DELETED broadcast.
        Screens.await(() -> last("DELETED") != null);
        assertEquals(file.getPath(), last("DELETED").getStringExtra(EXTRA + "TO_PATH"));
        assertFalse(file.exists());
        assertFalse(cache.isItemCached(URL));
    }

    @Test
    public void aDeleteThatEndsAfterTheServiceStopsIsStillRecorded() throws Exception {
        try (ContentServer server = serveSong("audio/wav")) {
            download(URL, null);
        }

        cache.onStartCommand(new Intent(AC + "action.DELETE").putExtra(EXTRA + "FROM_URI", URL), 0, 2);
        // The service is destroyed right after the delete is requested. The check therefore reads
        // the static registry map instead of the service.
        cache.onDestroy();
        Screens.await(() -> last("DELETED") != null);
        assertFalse(AudioCacheService.getCacheMap("audio_cache.dat").isCached(URL));
    }

    @Test
    public void theCacheIsSavedLoadedBackAndAnOldFileMergedIn() throws Exception {
        try (ContentServer server = serveSong("audio/wav")) {
            download(URL, null);
        }
        cache.onStartCommand(new Intent(AC + "action.SAVE_CACHE"), 0, 2);
        Screens.runStartedServices();
        assertEquals("audio_cache.dat", last("SAVED").getStringExtra(EXTRA + "FILENAME"));

        // Writes a cache file under its other name holding one downloaded entry, for the load
        // below to merge in.
        AudioCacheMap old = new AudioCacheMap(8, null);
        old.setFileName("http://127.0.0.1:18080/old.wav", "old.wav");
        old.setDownloaded("http://127.0.0.1:18080/old.wav", true);
        old.write(app, "Audioplayer_1589633102_4dc8e3b38a_cache.dat");

        cache.onDestroy(); // as after a restart
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        // The registry was emptied, so this new service can only know URL by reading what
        // SAVE_CACHE wrote.
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        cache.setCacheFile("audio_cache.dat");
        Screens.runStartedServices();
        assertTrue(cache.isItemCached(URL));

        // Loading the other file merges its entry with the current ones, and that file is deleted
        // once read. The await waits for the deletion before the assertions.
        cache.loadCacheFile("Audioplayer_1589633102_4dc8e3b38a_cache.dat");
        Screens.runStartedServices();
        Screens.await(() -> !app.getFileStreamPath("Audioplayer_1589633102_4dc8e3b38a_cache.dat").exists());
        assertTrue(cache.isItemCached("http://127.0.0.1:18080/old.wav"));
        assertTrue(cache.isItemCached(URL));
        assertFalse(app.getFileStreamPath("Audioplayer_1589633102_4dc8e3b38a_cache.dat").exists());
    }

    @Test
    public void aMapInUseBeforeTheCacheFileIsNamedIsKept() throws Exception {
        // The new service is used before setCacheFile is called. A status set then must survive
        // the file being loaded.
        cache.onDestroy();
        AudioCacheService.putCacheMap("audio_cache.dat", null);
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        cache.setItemStatus(URL, CacheItem.Status.PLAYING);

        cache.setCacheFile("audio_cache.dat");
        Screens.runStartedServices();
        assertEquals(CacheItem.Status.PLAYING, cache.getCacheItem(URL).status);
    }

    @Test
    public void aChangeMadeWhileSavingIsSavedNextTime() throws Exception {
        cache.onStartCommand(new Intent(AC + "action.SAVE_CACHE"), 0, 2);
        // The pause puts the status change after the save was requested. The ONLY_IF_CHANGED save
        // must then still start AudioCacheSaver, because the change remains unsaved.
        Thread.sleep(5);
        cache.setItemStatus(URL, CacheItem.Status.PLAYING);
        Screens.runStartedServices();

        cache.onStartCommand(new Intent(AC + "action.SAVE_CACHE").putExtra(EXTRA + "ONLY_IF_CHANGED", true), 0, 3);
        assertEquals(AudioCacheSaver.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void onlyAChangeOfStatusIsBroadcast() {
        cache.setItemStatus(URL, CacheItem.Status.PLAYING);
        // Setting the same status a second time must not broadcast again, so exactly one
        // STATUS_CHANGE is expected.
        cache.setItemStatus(URL, CacheItem.Status.PLAYING);
        Screens.idle();
        assertEquals(1, broadcasts.stream().filter(b -> (AC + "broadcast.STATUS_CHANGE").equals(b.getAction())).count());
    }
}
