/*
 * Keeps an in-memory audio download cache, an AudioCacheMap bound to a named cache file, and
 * coordinates the separate services that download, save, load and update it. Requests come in
 * through onStartCommand actions or the bound API. Downloads go to FileDownloader and are tracked
 * in pendingDownloads and downloadCount, which hold a foreground notification until the count
 * falls to zero. Results return as local broadcasts to four inner receivers registered in
 * onCreate; these update item status, rebroadcast AudioCache events and trigger saves. Comparing
 * lastChangeTime with lastSaveTime decides whether a save is due, and the static cacheMaps
 * registry holds maps by file name.
 */
package com.ixlerel.dev500880.app742909;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArraySet;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AudioCacheService extends Service implements AudioCacheApi {

    /**
     * Size passed to each AudioCacheMap constructor in this class, either through
     * getDefaultCacheSize or directly.
     */
    private final static int DEFAULT_CACHE_SIZE = 1024;
    /**
     * Name under which cacheMap is registered and saved; it is empty until setCurrentFile runs. It
     * is the fallback name for SAVE_CACHE and LOAD_CACHE and the name saveCacheIfChanged uses. It
     * is also sent with each download as AUDIO_CACHE_FILENAME, so FileDownloaderReceiver can tell
     * results for this file from results for another.
     */
    private String currentFileName = "";
    /**
     * File name whose load waits for the running save. Each saver result (SAVED, CANCELLED or
     * ERROR) starts its loader and clears it. startLoader and a plain LOADED result for that name
     * also clear it.
     */
    private String queuedFileName = "";

    /**
     * Stamped by statusListener on each item status change and by each successful load;
     * hasUnsavedChanges compares it with lastSaveTime.
     */
    private long lastChangeTime;
    private long lastSaveTime;
    /** When the running save started; its SAVED result stamps this as lastSaveTime. */
    private long savingStartTime;
    /**
     * Keys sent to FileDownloader or reported as downloading. The set is created on the first add
     * and set back to null whenever a removal empties it, so null means no pending downloads.
     * requestDownload returns true at once for any key in it.
     */
    private Set<String> pendingDownloads;

    /**
     * Foreground downloads still waiting for a result. It goes up once per notification in
     * showForegroundNotification and down on each result for a counted key. It is clamped at zero,
     * and reaching zero saves the cache if it changed and leaves the foreground state.
     */
    private int downloadCount;
    private NotificationManager notificationManager;
    /**
     * Built once by getNotificationBuilder and then reused, so progress updates keep the same
     * channel, icon and ongoing flag; each caller sets the content text again.
     */
    private NotificationCompat.Builder notificationBuilder;

    /**
     * Each receiver is created and registered in onCreate only while its field is null, and is
     * unregistered and nulled in onDestroy, so none is registered twice.
     */
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    private AudioCacheUpdaterReceiver updaterReceiver;

    /**
     * File a save is running for, or empty when none. startSaver refuses a second save of the same
     * name, and saver results are acted on only when their FILENAME matches this field.
     */
    private String savingFileName;
    /**
     * File a plain load is running for, or empty when none. startLoader refuses to start the same
     * name again until a loader result clears it. Merge loads started by loadCacheFile do not set
     * it.
     */
    private String loadingFileName;

    /**
     * Static registry of maps by cache file name. It is shared by all instances, kept after
     * onDestroy, and created on the first putCacheMap as a ConcurrentHashMap. setCurrentFile and
     * the LOADED handler look maps up here.
     */
    private static Map<String, AudioCacheMap> cacheMaps;

    LocalBroadcastManager localBroadcastManager;

    /**
     * When set, receives each status change after the STATUS_CHANGE broadcast has been sent.
     */
    private AudioCacheApi.CacheStatusListener listener;

    /**
     * Sets up the notification channel, the working map and the four receivers. savingFileName and
     * loadingFileName are set to empty here, so a new instance assumes no save or load is running.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Must come first: every receiver registration and every broadcast of this service goes
        // through this manager, so all of that traffic stays inside the app process.
        localBroadcastManager = LocalBroadcastManager.getInstance(this);
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification channels exist only from Android O on. The id "audio_cache" must match the
        // one getNotificationBuilder passes, or the download notification has no channel on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.audio_manager_notification_channel);
            NotificationChannel channel = new NotificationChannel("audio_cache", channelName,
                    NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_SECRET);
            channel.setShowBadge(false);
            channel.enableLights(false);
            channel.enableVibration(false);
            notificationManager.createNotificationChannel(channel);
        }

        // The field initializer has already made a map. It is replaced only when it is null or the
        // shared AudioCacheMap.EMPTY sentinel, so the listener below is never attached to the
        // sentinel.
        if (cacheMap == null || cacheMap == AudioCacheMap.EMPTY) {
            cacheMap = new AudioCacheMap(getDefaultCacheSize(), deleteListener);
        }
        // Attaching this listener is what makes item status changes stamp lastChangeTime and reach
        // broadcast receivers. A map without it changes silently and is never seen as unsaved.
        cacheMap.statusListener = statusListener;

        // Listens for the five FileDownloader results. A filter with CATEGORY_DEFAULT still
        // accepts intents that carry no category.
        if (downloaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.DOWNLOADED");
            intentFilter.addAction("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.DOWNLOADING");
            intentFilter.addAction("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.PROGRESS");
            intentFilter.addAction("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver();
            if (downloaderReceiver != null) {
                localBroadcastManager.registerReceiver(downloaderReceiver, intentFilter);
            }
        }

        if (saverReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev500880.app742909.AudioCacheSaver.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev500880.app742909.AudioCacheSaver.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev500880.app742909.AudioCacheSaver.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver();
            if (saverReceiver != null) {
                localBroadcastManager.registerReceiver(saverReceiver, intentFilter);
                savingFileName = "";
            }
        }

        if (loaderReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev500880.app742909.AudioCacheLoader.broadcast.LOADED");
            intentFilter.addAction("com.ixlerel.dev500880.app742909.AudioCacheLoader.broadcast.FILE_NOT_FOUND");
            intentFilter.addAction("com.ixlerel.dev500880.app742909.AudioCacheLoader.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev500880.app742909.AudioCacheLoader.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver();
            if (loaderReceiver != null) {
                localBroadcastManager.registerReceiver(loaderReceiver, intentFilter);
                loadingFileName = "";
            }
        }

        // Receives AudioCacheUpdater results. The updater is started for downloads tagged with a
        // cache file other than the current one.
        if (updaterReceiver == null) {
            IntentFilter intentFilter = new IntentFilter("com.ixlerel.dev500880.app742909.AudioCacheUpdater.broadcast.SAVED");
            intentFilter.addAction("com.ixlerel.dev500880.app742909.AudioCacheUpdater.broadcast.CANCELLED");
            intentFilter.addAction("com.ixlerel.dev500880.app742909.AudioCacheUpdater.broadcast.ERROR");
            intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
            updaterReceiver = new AudioCacheUpdaterReceiver();
            if (updaterReceiver != null) {
                localBroadcastManager.registerReceiver(updaterReceiver, intentFilter);
            }
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    /**
     * Receivers are unregistered before the final save, so no result of that save reaches this
     * instance. savingFileName is cleared first, so startSaver does not skip the save because an
     * earlier save of the same name was still marked as running.
     */
    @Override
    public void onDestroy() {
        if (downloaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            localBroadcastManager.unregisterReceiver(saverReceiver);
            saverReceiver = null;
            savingFileName = "";
        }
        if (loaderReceiver != null) {
            localBroadcastManager.unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loadingFileName = "";
        }
        if (updaterReceiver != null) {
            localBroadcastManager.unregisterReceiver(updaterReceiver);
            updaterReceiver = null;
        }

        saveCacheIfChanged();

        // The map can stay in the static cacheMaps registry. Its listeners are cleared so it stops
        // calling back into this destroyed service; setCurrentFile reattaches them when a later
        // instance takes the map up.
        if (cacheMap != null) {
            cacheMap.statusListener = null;
            cacheMap.deleteListener = null;
        }
        cacheMap = null;

        super.onDestroy();
    }

    /**
     * Dispatches on the action; START and SET_ITEM do nothing beyond starting the service.
     * START_NOT_STICKY keeps the system from restarting the service after a kill when no start
     * requests are pending.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        action = intent.getAction();
        if (action.equals("com.ixlerel.dev500880.app742909.AudioCache.action.START")) {
        }
        else if (action.equals("com.ixlerel.dev500880.app742909.AudioCache.action.SAVE_CACHE")) {
            String filename = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FILENAME");
            // A missing or empty FILENAME falls back to currentFileName. If both are empty,
            // startSaver receives an empty or null name and does nothing.
            if ((filename == null || filename.length() == 0) &&
                currentFileName != null && currentFileName.length() > 0) {
                filename = currentFileName;
            }
            // ONLY_IF_CHANGED defaults to false, so a plain SAVE_CACHE saves even when nothing
            // changed, unless a save of the same name is already running.
            boolean onlyIfChanged = intent.getBooleanExtra("com.ixlerel.dev500880.app742909.extra.ONLY_IF_CHANGED", false);
            if (!onlyIfChanged || hasUnsavedChanges()) {
                saveCache(filename);
            }
        }
        else if (action.equals("com.ixlerel.dev500880.app742909.AudioCache.action.LOAD_CACHE")) {
            String filename = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FILENAME");
            if ((filename == null || filename.length() == 0) &&
                currentFileName != null && currentFileName.length() > 0) {
                filename = currentFileName;
            }
            // Loads without switching files. The plain LOADED result is applied only when its name
            // equals currentFileName.
            startLoader(filename);
        }
        else if (action.equals("com.ixlerel.dev500880.app742909.AudioCache.action.SET_ITEM")) {
        }
        else if (action.equals("com.ixlerel.dev500880.app742909.AudioCache.action.DOWNLOAD")) {
            String fromUri = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI");
            boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev500880.app742909.extra.OVERWRITE", false);
            boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev500880.app742909.extra.AUTOPLAY", false);
            PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev500880.app742909.extra.AUTOPLAY_INTENT");
            // The boolean result is not passed back to intent callers; they learn the outcome from
            // the AudioCache broadcasts.
            requestDownload(fromUri, overwrite, autoplay, autoplayIntent);
        }
        else if (action.equals("com.ixlerel.dev500880.app742909.AudioCache.action.DELETE")) {
            String fromUri = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI");
            deleteCachedFile(fromUri);
        }
        return START_NOT_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Indicate we support onRebind
        return true;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new ServiceBinder around this instance. Because onUnbind returns true,
        // later binds go through onRebind.
        return new ServiceBinder<>(this);
    }

    /**
     * Returns an empty string once onDestroy has dropped the map.
     */
    public final String getCacheDirectory() {
        return cacheMap != null ? cacheMap.getDirectory() : "";
    }

    /**
     * Switches the current cache file. An empty name is ignored, and the current name is a no-op.
     * With no current name yet, the map in use is adopted under the new name with merging, so
     * items added before any name was set are kept. Otherwise the current map is registered and
     * saved under the old name, and the new name is taken up without merging. With no map at all,
     * setCurrentFile uses the registered map for the name or makes a fresh one.
     */
    public final void setCacheFile(@NonNull String filename) {
        if (filename.length() > 0) {
            if (cacheMap != null) {
                if (filename.equals(currentFileName)) {
                    // The cache map with the requested cache file
                    // name is the current one -> no change
                    return;
                }
                if (currentFileName == null || currentFileName.length() <= 0) {
                    // No current cache file yet: adopt the current map under the new name
                    setCurrentFile(filename, true);
                    return;
                }
                // Save the current cache file
                putCacheMap(currentFileName, cacheMap);
                // startSaver skips this call when a save under the old name is already running.
                // The map is still registered under that name, so setCurrentFile can take it up
                // again later.
                startSaver(currentFileName, cacheMap);
            }
            setCurrentFile(filename, false);
        }
    }

    /**
     * Merges another cache file into the current map. The loader is started with MERGE_AND_DELETE.
     * Its LOADED result makes the map loaded for filename absorb the current one and become
     * current under currentFileName; that file is then deleted and marked not found. A name
     * already marked, or equal to currentFileName, starts nothing. This path does not set
     * loadingFileName, so repeat calls are not held back while one is running.
     */
    public final void loadCacheFile(@NonNull String filename) {
        if (filename.length() > 0) {
            boolean fileNotFound = false;
            if (filename.length() > 0) {
                // Uses the same preferences file and "notfound_" key prefix that markFileNotFound
                // writes, so a file merged or missing once is skipped here from then on.
                SharedPreferences prefs = getSharedPreferences(AudioCacheService.class.getSimpleName(), Context.MODE_PRIVATE);
                if (prefs != null) {
                    fileNotFound = prefs.getBoolean("notfound_" + filename, false);
                }
            }
            if (!fileNotFound && !filename.equals(currentFileName)) {
                Intent cacheIntent = new Intent(this, AudioCacheLoader.class);
                cacheIntent.putExtra("com.ixlerel.dev500880.app742909.extra.FILENAME", filename);
                cacheIntent.putExtra("com.ixlerel.dev500880.app742909.extra.MERGE_AND_DELETE", true);
                startService(cacheIntent);
            }
        }
    }

    /**
     * Plain download: no overwrite, no autoplay and no autoplay intent.
     */
    public final boolean downloadFile(String fromUri) {
        return requestDownload(fromUri, false, false, null);
    }

    /**
     * Only QUEUED or DOWNLOADING items are cancelled. The cancel request carries currentFileName,
     * and a CANCELLED result from the downloader is handled by FileDownloaderReceiver, which sets
     * the status and settles the download count.
     */
    public final void cancelDownload(String fromUri) {
        if (cacheMap != null && fromUri != null && fromUri.length() > 0) {
            CacheItem.Status status = cacheMap.getStatus(fromUri);
            if (status == CacheItem.Status.QUEUED ||
                status == CacheItem.Status.DOWNLOADING) {
                Intent intent = new Intent("com.ixlerel.dev500880.app742909.FileDownloader.action.CANCEL", null,
                        getApplicationContext(), FileDownloader.class);
                intent.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", fromUri);
                intent.putExtra("com.ixlerel.dev500880.app742909.extra.TIMESTAMP", System.currentTimeMillis());
                intent.putExtra("com.ixlerel.dev500880.app742909.extra.AUDIO_CACHE_FILENAME", currentFileName);
                startService(intent);
            }
        }
    }

    /**
     * Returns true once the item was cached and CachePolicy allowed the delete, not once the file
     * is gone. The delete runs asynchronously and reports through a DELETED or ERROR broadcast. A
     * file that is already missing resets the item at once, without a DELETED broadcast. An empty
     * path leaves the item unchanged but still returns true. An uncached item, a null map or a
     * disallowed policy returns false.
     */
    public final boolean deleteCachedFile(String fromUri) {
        boolean result = false;
        if (cacheMap != null && fromUri != null && fromUri.length() > 0) {
            boolean canCache = CachePolicy.canCache();
            if (canCache) {
                if (cacheMap.isCached(fromUri)) {
                    final String path = cacheMap.getPath(fromUri);
                    if (path != null && path.length() > 0) {
                        File dest = new File(path);
                        if (dest != null && dest.exists()) {
                            // The map is reset only after the task reports success, so a failed
                            // delete leaves the item marked as downloaded. It is held here, as the
                            // service may be destroyed before the task ends.
                            final AudioCacheMap map = cacheMap;
                            // Runs when the task finishes, and works on the captured map, fromUri
                            // and path rather than on the service's fields.
                            final FileDeleteTask.DeleteCallback cb = new FileDeleteTask.DeleteCallback() {
                                @Override
                                public final void onDeleteFinished(boolean success) {
                                    if (success) {
                                        map.setDownloaded(fromUri, false);
                                        map.setStatus(fromUri, CacheItem.Status.READY);
                                        broadcastDeleted(fromUri, path);
                                    }
                                    else {
                                        String errStr = getString(R.string.unable_to_delete_file, path);
                                        broadcastErrorMessage(fromUri, errStr);
                                    }
                                }
                            };
                            FileDeleteTask dft = new FileDeleteTask(cb);
                            dft.execute(new String[] {path});
                        }
                        else {
                            // There is no file to delete, so the item is reset directly.
                            cacheMap.setDownloaded(fromUri, false);
                            cacheMap.setStatus(fromUri, CacheItem.Status.READY);
                        }
                    }
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * This method and the item accessors below forward to cacheMap. Once onDestroy has dropped the
     * map, setters do nothing and getters return CacheItem.empty(), false or an empty string.
     */
    public final CacheItem getCacheItem(String key) {
        return cacheMap != null ? cacheMap.getItem(key) : CacheItem.empty();
    }

    public final void setItemSizeAndStatus(String key, int size, @NonNull CacheItem.Status status) {
        if (cacheMap != null) {
            cacheMap.setSizeAndStatus(key, size, status);
        }
    }

    public final void setItemStatus(String key, CacheItem.Status status) {
        if (cacheMap != null) {
            cacheMap.setStatus(key, status);
        }
    }

    public final boolean isItemDownloading(String key) {
        return cacheMap != null ? cacheMap.isDownloading(key) : false;
    }

    public final boolean isItemCached(String key) {
        return cacheMap != null ? cacheMap.isCached(key) : false;
    }

    public final void setItemProgress(String key, int size) {
        if (cacheMap != null) {
            cacheMap.setProgress(key, size);
        }
    }

    public final String getItemPath(String key) {
        return cacheMap != null ? cacheMap.getPath(key) : "";
    }

    public final String getItemSource(String key) {
        return cacheMap != null ? cacheMap.getSource(key) : "";
    }

    /**
     * The flag sets the map's downloaded mark, the same mark deleteCachedFile clears and the
     * DOWNLOADED result sets.
     */
    public final void setItemFlag(String key, boolean flag) {
        if (cacheMap != null) {
            cacheMap.setDownloaded(key, flag);
        }
    }

    /**
     * Registers map under fileName, or removes the entry when map is null; an empty name is
     * ignored. Because the registry is static, entries outlive the instance that put them.
     */
    public static void putCacheMap(@NonNull String fileName, AudioCacheMap map) {
        if (fileName != null && fileName.length() > 0) {
            if (cacheMaps == null) {
                cacheMaps = new ConcurrentHashMap<String, AudioCacheMap>();
            }
            if (cacheMaps != null) {
                if (map != null) {
                    cacheMaps.put(fileName, map);
                }
                else {
                    cacheMaps.remove(fileName);
                }
            }
        }
    }

    /**
     * Returns null for an empty name, when no map has been registered yet, or when none is
     * registered under the name.
     */
    public static AudioCacheMap getCacheMap(@NonNull String fileName) {
        return fileName != null && fileName.length() > 0 ?
                cacheMaps != null ? cacheMaps.get(fileName) : null : null;
    }

    /**
     * Writes the "notfound_" flag that loadCacheFile reads. apply() updates the in-memory
     * preferences at once and writes to disk later, so a following loadCacheFile already sees the
     * flag.
     */
    private static void markFileNotFound(Context context, @NonNull String filename) {
        if (filename != null && filename.length() > 0) {
            SharedPreferences prefs = context.getSharedPreferences(AudioCacheService.class.getSimpleName(), Context.MODE_PRIVATE);
            if (prefs != null) {
                SharedPreferences.Editor editor = prefs.edit();
                if (editor != null) {
                    editor.putBoolean("notfound_" + filename, true);
                    editor.apply();
                }
            }
        }
    }

    static int getDefaultCacheSize() {
        return DEFAULT_CACHE_SIZE;
    }

    /**
     * Saves the current map under filename, which may differ from currentFileName; startSaver then
     * registers the current map under that name as well.
     */
    private void saveCache(@NonNull String filename) {
        startSaver(filename, cacheMap);
    }

    /**
     * The map is registered before the saver starts, so it can be found under fileName.
     * savingStartTime is taken before the save begins. Example: a save starts at 1500 ms and a
     * status change comes at 1700 ms; SAVED sets lastSaveTime to 1500, and 1700 > 1500 keeps the
     * cache marked changed. On Android O and later, a service started with startForegroundService
     * must call startForeground soon after it starts.
     */
    private void startSaver(@NonNull String fileName, AudioCacheMap map) {
        if (fileName != null && fileName.length() > 0) {
            if (map != null && !(fileName.equals(savingFileName))) {
                Intent saverIntent = new Intent(this, AudioCacheSaver.class);
                putCacheMap(fileName, map);
                saverIntent.putExtra("com.ixlerel.dev500880.app742909.extra.FILENAME", fileName);
                savingFileName = fileName;
                savingStartTime = System.currentTimeMillis();
                ContextCompat.startForegroundService(this, saverIntent);
            }
        }
    }

    /**
     * Starts a plain load of filename unless a load of the same name is running. loadingFileName
     * stays set until a loader result for that name clears it.
     */
    final void startLoader(@NonNull String filename) {
        if (filename != null && filename.length() > 0) {
            if (!(filename.equals(loadingFileName))) {
                Intent loaderIntent = new Intent(this, AudioCacheLoader.class);
                loaderIntent.putExtra("com.ixlerel.dev500880.app742909.extra.FILENAME", filename);
                loadingFileName = filename;
                startService(loaderIntent);
                // A queued load of this name has now started, so a later saver result must not
                // start it again.
                if (filename.equals(queuedFileName)) {
                    queuedFileName = "";
                }
            }
        }
    }

    /**
     * Turns deletions reported by the map into a DELETED broadcast, or into an ERROR broadcast
     * whose message names the path.
     */
    private AudioCacheMap.DeleteListener deleteListener = new AudioCacheMap.DeleteListener() {
        @Override
        public final void onFileDeleted(String key, String path, boolean success) {
            if (success) {
                broadcastDeleted(key, path);
            }
            else {
                String errStr = getString(R.string.unable_to_delete_file, path);
                broadcastErrorMessage(key, errStr);
            }
        }
    };

    /**
     * Attached to the current map. Each status change stamps lastChangeTime, which marks the cache
     * unsaved, then sends STATUS_CHANGE and forwards the change to listener.
     */
    private CacheStatusListener statusListener = new CacheStatusListener() {
        @Override
        public final void onStatusChanged(String key, CacheItem.Status status) {
            lastChangeTime = System.currentTimeMillis();
            broadcastStatusChange(key, status);
            if (listener != null) {
                listener.onStatusChanged(key, status);
            }
        }
    };

    /**
     * Must stay below deleteListener: this initializer reads that field, and Java runs field
     * initializers in the order they appear.
     */
    private AudioCacheMap cacheMap = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);

    /**
     * lastSaveTime is the start of the last save that reported SAVED, so any change stamped before
     * that start counts as saved. A change at 1200 ms with a save started at 1500 ms reads as saved;
     * a change at 1500 ms with a save started at 1500 ms also reads as saved.
     */
    private boolean hasUnsavedChanges() {
        return lastChangeTime > lastSaveTime;
    }

    /**
     * Saves under currentFileName when hasUnsavedChanges is true; an empty current name makes
     * startSaver do nothing.
     */
    private void saveCacheIfChanged() {
        if (hasUnsavedChanges()) {
            startSaver(currentFileName, cacheMap);
        }
    }

    /**
     * All broadcast helpers below go through LocalBroadcastManager, so only receivers in this
     * process see them. The updater receiver also uses this one for downloads saved into other
     * cache files.
     */
    final void broadcastDownloaded(@NonNull String key, @NonNull String dest) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev500880.app742909.AudioCache.broadcast.DOWNLOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", key);
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.TO_PATH", dest);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastLoaded(@NonNull String fileName) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev500880.app742909.AudioCache.broadcast.LOADED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.FILENAME", fileName);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastAlreadyInCache(@NonNull String key, @NonNull String dest) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev500880.app742909.AudioCache.broadcast.ALREADY_IN_CACHE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", key);
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.TO_PATH", dest);
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastDeleted(@NonNull String key, @NonNull String dest) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev500880.app742909.AudioCache.broadcast.DELETED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", key);
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.TO_PATH", dest);
        localBroadcastManager.sendBroadcast(intent);
    }

    private void broadcastStatusChange(@NonNull String key, @NonNull CacheItem.Status status) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev500880.app742909.AudioCache.broadcast.STATUS_CHANGE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.STATUS", status.name());
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.FILE", key);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Used for cancelled saves and loads. The name goes in FILENAME here, while status and error
     * broadcasts use FILE.
     */
    final void broadcastCancelled(@NonNull String key) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev500880.app742909.AudioCache.broadcast.CANCELLED");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.FILENAME", key);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Sends ERROR with an empty FILE and no ERROR_MESSAGE, unlike broadcastErrorMessage, so
     * receivers must handle a missing message.
     */
    final void broadcastError() {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev500880.app742909.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.FILE", "");
        localBroadcastManager.sendBroadcast(intent);
    }

    final void broadcastErrorMessage(@NonNull String key, String message) {
        Intent intent = new Intent();
        intent.setAction("com.ixlerel.dev500880.app742909.AudioCache.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.ERROR_MESSAGE", message);
        intent.putExtra("com.ixlerel.dev500880.app742909.extra.FILE", key);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * Ongoing and alert-once, so repeated progress updates replace the notification without
     * alerting again. The channel id matches the one created in onCreate.
     */
    private NotificationCompat.Builder getNotificationBuilder() {
        if (notificationBuilder == null) {
            notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "audio_cache")
                    .setContentTitle(getString(R.string.status_downloading))
                    .setCategory(NotificationCompat.CATEGORY_SERVICE)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setTicker("")
                    .setOnlyAlertOnce(true)
                    .setOngoing(true)
                    .setShowWhen(false);
        }
        return notificationBuilder;
    }

    /**
     * Each call counts one download. startForeground with the same id replaces the shown
     * notification, and later PROGRESS updates use that id too, so one notification stands for all
     * downloads.
     */
    private void showForegroundNotification(@NonNull Notification notification) {
        downloadCount++;
        // Show persistent notification to indicate that
        // the app is downloading in the background
        startForeground(R.id.audio_download_notification, notification);
    }

    /**
     * Returns true in three cases: the uri is already pending; it is already cached with its file
     * present (status READY, ALREADY_IN_CACHE sent); or it was sent to FileDownloader. Returns
     * false for a null map, an empty uri or a disallowed CachePolicy. overwrite only skips the
     * cached check here; the downloader is always sent OVERWRITE false.
     */
    public final boolean requestDownload(@NonNull String fromUri, boolean overwrite,
                                    boolean autoPlay, PendingIntent pendingIntent) {
        // Checked before the null and empty tests. isPendingDownload is null-safe, so a null uri
        // passes through to them.
        if (isPendingDownload(fromUri)) {
            return true;
        }

        boolean alreadyQueued = false;
        if (cacheMap != null && fromUri != null && fromUri.length() > 0) {
            // A cached entry whose file is gone falls through to a fresh download.
            if (!overwrite && cacheMap.isCached(fromUri)) {
                String existingFile = cacheMap.getPath(fromUri);
                File tempFile = new File(existingFile);
                if (tempFile != null && tempFile.exists()) {
                    cacheMap.setStatus(fromUri, CacheItem.Status.READY);
                    broadcastAlreadyInCache(fromUri, existingFile);
                    return true;
                }
            }
            boolean canCache = CachePolicy.canCache();
            if (canCache) {
                // QUEUED is set before the file name, so the status listener marks the cache
                // changed and announces the queued item right away.
                cacheMap.setStatus(fromUri, CacheItem.Status.QUEUED);
                File destFolder = new File(cacheMap.getDirectory());
                if (destFolder != null) {
                    destFolder.mkdirs();
                    // setFileName runs before getPath below, so TO_PATH is read after the new name
                    // is stored.
                    String videoFileName = cacheMap.createFileName(fromUri);
                    cacheMap.setFileName(fromUri, videoFileName);
                    Intent intent = new Intent(this, FileDownloader.class);
                    intent.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", fromUri);
                    intent.putExtra("com.ixlerel.dev500880.app742909.extra.TO_PATH", cacheMap.getPath(fromUri));
                    intent.putExtra("com.ixlerel.dev500880.app742909.extra.ACCEPT_HEADER", "audio/*");
                    intent.putExtra("com.ixlerel.dev500880.app742909.extra.AUTOPLAY", autoPlay);
                    intent.putExtra("com.ixlerel.dev500880.app742909.extra.AUDIO_CACHE_FILENAME", currentFileName);
                    intent.putExtra("com.ixlerel.dev500880.app742909.extra.TIMESTAMP", System.currentTimeMillis());
                    if (pendingIntent != null) {
                        intent.putExtra("com.ixlerel.dev500880.app742909.extra.AUTOPLAY_INTENT", pendingIntent);
                    }
                    intent.putExtra("com.ixlerel.dev500880.app742909.extra.OVERWRITE", false);
                    ArrayList<String> arrayList = new ArrayList<String>();
                    arrayList.add("text/html");
                    intent.putStringArrayListExtra("com.ixlerel.dev500880.app742909.extra.UNACCEPTABLE_MIME_TYPES", arrayList);
                    // Only a download that is sent is counted, as only its result lowers the count.
                    Notification downloadProgress = getNotificationBuilder()
                            .setContentText("")
                            .build();
                    showForegroundNotification(downloadProgress);
                    startService(intent);

                    // From here until a result removes the uri, a repeat request for it returns
                    // true at the top without starting a second download.
                    alreadyQueued = true;
                    addPendingDownload(fromUri);
                }
            }
        }
        return alreadyQueued;
    }

    /**
     * Creates the set on first use; pendingDownloads is null whenever it would be empty.
     */
    private void addPendingDownload(@NonNull String key) {
        if (pendingDownloads == null) {
            pendingDownloads = new ArraySet<>();
        }
        pendingDownloads.add(key);
    }

    final boolean isPendingDownload(@NonNull String key) {
        return pendingDownloads != null && key != null && pendingDownloads.contains(key);
    }

    /**
     * Makes the named map current. If none is registered, a fresh empty map (or with merging, the
     * current map) is registered and a load starts. The later LOADED result calls this again with
     * merging, so entries added meanwhile join the loaded map.
     */
    private void setCurrentFile(@NonNull String filename, boolean mergeWithExisting) {
        AudioCacheMap map = getCacheMap(filename);
        if (map == null) {
            // In case the cache map with the same name
            // has not been loaded from serialized state yet...
            if (!mergeWithExisting || cacheMap == null) {
                cacheMap = new AudioCacheMap(DEFAULT_CACHE_SIZE, deleteListener);
            }
            cacheMap.statusListener = statusListener;
            putCacheMap(filename, cacheMap);
            // Load the saved cache
            startLoader(filename);
        }
        else {
            // A map from the registry may carry no listeners, for example one detached in
            // onDestroy, so both are attached before it becomes current.
            map.deleteListener = deleteListener;
            map.statusListener = statusListener;
            // Merging only when the registered map is a different object keeps a map from being
            // merged into itself.
            if (mergeWithExisting && cacheMap != null && map != cacheMap) {
                // Merge existing cache with
                // saved cache from filesystem
                map.merge(cacheMap);
            }
            cacheMap = map;
        }

        // Set last, after cacheMap points at the right map.
        currentFileName = filename;
    }

    /**
     * Handles FileDownloader results. A result is applied to cacheMap only when its
     * AUDIO_CACHE_FILENAME equals currentFileName or the current map says the key is downloading.
     * Each handled DOWNLOADED, CANCELLED or ERROR for a counted key lowers downloadCount and may
     * end the foreground state.
     */
    public class FileDownloaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            String filename = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.AUDIO_CACHE_FILENAME");
            boolean isCurrentFile = filename != null && filename.equals(currentFileName);

            if ("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    // Also accepts a download the current map knows about, even when it is tagged
                    // with another file name.
                    if (isCurrentFile || cacheMap.isDownloading(key)) {
                        String dest = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.TO_PATH");
                        cacheMap.setStatus(key, CacheItem.Status.DOWNLOADING);
                        // Tracking the key here makes requestDownload skip repeat requests for it,
                        // though the download is not added to downloadCount.
                        addPendingDownload(key);
                        Intent broadcast = new Intent();
                        broadcast.setAction("com.ixlerel.dev500880.app742909.AudioCache.broadcast.DOWNLOADING");
                        broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcast.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", key);
                        broadcast.putExtra("com.ixlerel.dev500880.app742909.extra.TO_PATH", dest);
                        localBroadcastManager.sendBroadcast(broadcast);
                    }
                }
            }
            // Tested with its own if rather than else-if; only one action can match, so the result
            // is the same.
            if ("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (isCurrentFile || cacheMap.isDownloading(key)) {
                        String dest = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.TO_PATH");
                        cacheMap.setDownloaded(key, true);
                        cacheMap.setStatus(key, CacheItem.Status.DOWNLOADED);
                        boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev500880.app742909.extra.AUTOPLAY", false);
                        if (autoplay) {
                            PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev500880.app742909.extra.AUTOPLAY_INTENT");
                            if (autoplayIntent != null) {
                                try {
                                    autoplayIntent.send();
                                } catch (PendingIntent.CanceledException e) {
                                    // The autoplay target is gone; nothing to start
                                }
                            }
                        }
                        // Read before the key is removed, since removal changes isPendingDownload.
                        // Example: two downloads sent make downloadCount 2. The first DOWNLOADED
                        // lowers it to 1 and the notification stays. The second lowers it to 0,
                        // saves if changed and removes the notification.
                        boolean countPendingDownload = isCurrentFile || isPendingDownload(key);
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, dest);
                        if (countPendingDownload) {
                            downloadCount--;
                            if (downloadCount <= 0) {
                                downloadCount = 0;
                                saveCacheIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                    // A download tagged with another cache file is handed to AudioCacheUpdater,
                    // whatever the check above decided; its SAVED result broadcasts DOWNLOADED and
                    // settles the count. A null or empty tag skips the handoff.
                    if (!isCurrentFile) {
                        String origTempPath = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.TO_PATH");
                        // Try and update the local file on the filesystem
                        if (key != null && !key.isEmpty() &&
                            filename != null && !filename.isEmpty() &&
                            origTempPath != null && !origTempPath.isEmpty()
                            ) {
                            Intent updaterIntent = new Intent("com.ixlerel.dev500880.app742909.AudioCacheUpdater.action.SET_DOWNLOADED",
                                    null, getApplicationContext(), AudioCacheUpdater.class);
                            if (intent != null) {
                                // Copies all downloader extras, including AUTOPLAY and
                                // AUTOPLAY_INTENT, into the updater request before the three
                                // fields below are written over them.
                                updaterIntent.putExtras(intent.getExtras());
                            }
                            updaterIntent.putExtra("com.ixlerel.dev500880.app742909.extra.AUDIO_CACHE_FILENAME", filename);
                            updaterIntent.putExtra("com.ixlerel.dev500880.app742909.extra.KEY", key);
                            updaterIntent.putExtra("com.ixlerel.dev500880.app742909.extra.PATH", origTempPath);
                            ContextCompat.startForegroundService(AudioCacheService.this, updaterIntent);
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.PROGRESS".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (isCurrentFile || cacheMap.isDownloading(key)) {
                        // Byte counts arrive as longs, 0 when absent, and are narrowed to int for
                        // setProgress.
                        long downloadedBytes = intent.getLongExtra("com.ixlerel.dev500880.app742909.extra.PROGRESS_BYTES", 0);
                        long totalBytes = intent.getLongExtra("com.ixlerel.dev500880.app742909.extra.TOTAL_BYTES", 0);
                        String dest = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.TO_PATH");
                        String filePath = "";
                        if (dest != null) {
                            filePath = dest;
                            int lastSep;
                            // Keeps only the file name, trying the last '/' first and then '\\'.
                            // Example: "/data/cache/a1.mp3" gives "a1.mp3"; a path with no
                            // separator is shown whole.
                            if ((lastSep = filePath.lastIndexOf('/')) < 0) {
                                lastSep = filePath.lastIndexOf('\\');
                            }
                            if (lastSep >= 0) {
                                filePath = filePath.substring(lastSep + 1);
                            }
                        }
                        // Updates the foreground notification in place, since it uses the same id.
                        Notification downloadProgress = getNotificationBuilder()
                                .setContentText(filePath)
                                .setProgress((int) totalBytes, (int) downloadedBytes, false)
                                .build();
                        notificationManager.notify(R.id.audio_download_notification, downloadProgress);
                    }
                }
            }
            else if ("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (isCurrentFile || cacheMap.isDownloading(key)) {
                        cacheMap.setStatus(key, CacheItem.Status.CANCELLED);
                        if (isCurrentFile || isPendingDownload(key)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(key);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            downloadCount--;
                            if (downloadCount <= 0) {
                                downloadCount = 0;
                                saveCacheIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI");
                if (key != null && key.length() > 0) {
                    if (isCurrentFile || cacheMap.isDownloading(key)) {
                        cacheMap.setStatus(key, CacheItem.Status.ERROR);
                        String message = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.ERROR_MESSAGE");
                        if (message != null && message.length() > 0) {
                            Intent broadcast = new Intent();
                            broadcast.setAction("com.ixlerel.dev500880.app742909.AudioCache.broadcast.ERROR");
                            broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcast.putExtra("com.ixlerel.dev500880.app742909.extra.ERROR_MESSAGE", message);
                            broadcast.putExtra("com.ixlerel.dev500880.app742909.extra.FILE", key);
                            localBroadcastManager.sendBroadcast(broadcast);
                        }
                        else {
                            broadcastError();
                        }
                        if (isCurrentFile || isPendingDownload(key)) {
                            if (pendingDownloads != null) {
                                pendingDownloads.remove(key);
                                if (pendingDownloads.isEmpty()) {
                                    pendingDownloads = null;
                                }
                            }
                            downloadCount--;
                            if (downloadCount <= 0) {
                                downloadCount = 0;
                                saveCacheIfChanged();
                                stopForeground(true);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheSaver results for the save named in savingFileName; results for other
     * names are ignored. Each of the three frees the save slot and starts a queued load. Only
     * SAVED moves lastSaveTime, so after CANCELLED or ERROR the cache stays marked unsaved and the
     * next saveCacheIfChanged tries again.
     */
    public class AudioCacheSaverReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev500880.app742909.AudioCacheSaver.broadcast.SAVED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    // This stamp is what hasUnsavedChanges compares against. Changes made after the
                    // save started may be missing from the file, so they stay unsaved.
                    lastSaveTime = savingStartTime;
                    Intent broadcast = new Intent();
                    broadcast.setAction("com.ixlerel.dev500880.app742909.AudioCache.broadcast.SAVED");
                    broadcast.addCategory(Intent.CATEGORY_DEFAULT);
                    broadcast.putExtra("com.ixlerel.dev500880.app742909.extra.FILENAME", fileName);
                    localBroadcastManager.sendBroadcast(broadcast);
                    // Cleared after the broadcast; a save of the same name can start again from
                    // here.
                    savingFileName = "";
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoader(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
            else if ("com.ixlerel.dev500880.app742909.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastCancelled(fileName);
                    savingFileName = "";
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoader(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
            else if ("com.ixlerel.dev500880.app742909.AudioCacheSaver.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FILENAME");
                if (fileName != null && fileName.equals(savingFileName)) {
                    broadcastError();
                    savingFileName = "";
                    if (queuedFileName != null && queuedFileName.length() > 0) {
                        startLoader(queuedFileName);
                        queuedFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheLoader results in two modes. With MERGE_AND_DELETE (from loadCacheFile),
     * the map registered under the loaded name absorbs the current map and replaces it. Without it
     * (from startLoader), a result is applied only for currentFileName, through setCurrentFile
     * with merging. CANCELLED, FILE_NOT_FOUND and ERROR clear loadingFileName only for a matching
     * plain load.
     */
    public class AudioCacheLoaderReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev500880.app742909.AudioCacheLoader.broadcast.LOADED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FILENAME");
                if (fileName != null && fileName.length() > 0) {
                    boolean loaded = false;
                    boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev500880.app742909.extra.MERGE_AND_DELETE", false);
                    if (mergeAndDelete) {
                        if (fileName.length() > 0 && !fileName.equals(currentFileName)) {
                            // The loaded map is looked up by name in the registry. With no entry,
                            // nothing is merged and no LOADED broadcast is sent.
                            AudioCacheMap map = getCacheMap(fileName);
                            if (map != null) {
                                map.deleteListener = deleteListener;
                                map.statusListener = statusListener;
                                if (map != cacheMap && cacheMap != null) {
                                    // Merge current cache into the already
                                    // existing cache
                                    map.merge(cacheMap);
                                }
                                // The merged map replaces the current one. If currentFileName is
                                // empty, putCacheMap ignores the registration below.
                                cacheMap = map;
                                // Register the merged map under the current file name
                                putCacheMap(currentFileName, cacheMap);
                                // Delete the merged cache file from the filesystem
                                File file = getFileStreamPath(fileName);
                                // getFileStreamPath resolves the name inside the app's private
                                // files directory. The delete runs as a task, and its callback
                                // does nothing further.
                                String path = file.getAbsolutePath();
                                if (file != null && file.exists()) {
                                    FileDeleteTask.DeleteCallback cb = new AudioCacheServiceDeleteCallback(AudioCacheService.this, path);
                                    FileDeleteTask dft = new FileDeleteTask(cb);
                                    dft.execute(new String[] {path});
                                }
                                // Remember not to merge this file again
                                markFileNotFound(AudioCacheService.this, fileName);
                                if (cacheMaps != null) {
                                    cacheMaps.remove(fileName);
                                }
                                loaded = true;
                            }
                        }
                        if (loaded) {
                            // Stamps a change so the merged map counts as unsaved and is written
                            // under the current name by the next saveCacheIfChanged.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                        }
                    }
                    else {
                        // Plain results for a name other than currentFileName are dropped.
                        if (fileName.equals(currentFileName)) {
                            setCurrentFile(fileName, true);
                            if (fileName.equals(queuedFileName)) {
                                queuedFileName = "";
                            }
                            // Stamped as a change, so the loaded map with any merged entries
                            // counts as unsaved and is written by the next saveCacheIfChanged.
                            lastChangeTime = System.currentTimeMillis();
                            broadcastLoaded(fileName);
                            loadingFileName = "";
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev500880.app742909.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FILENAME");
                if (fileName != null && fileName.equals(loadingFileName)) {
                    broadcastCancelled(fileName);
                    loadingFileName = "";
                }
            }
            else if ("com.ixlerel.dev500880.app742909.AudioCacheLoader.broadcast.FILE_NOT_FOUND".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev500880.app742909.extra.MERGE_AND_DELETE", false);
                if (mergeAndDelete) {
                    markFileNotFound(AudioCacheService.this, fileName);
                }
                else {
                    if (fileName != null && fileName.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            }
            else if ("com.ixlerel.dev500880.app742909.AudioCacheLoader.broadcast.ERROR".equals(action)) {
                String fileName = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FILENAME");
                boolean mergeAndDelete = intent.getBooleanExtra("com.ixlerel.dev500880.app742909.extra.MERGE_AND_DELETE", false);
                if (!mergeAndDelete) {
                    if (fileName != null && fileName.equals(loadingFileName)) {
                        broadcastError();
                        loadingFileName = "";
                    }
                }
            }
        }
    }

    /**
     * Handles AudioCacheUpdater results for downloads saved into another cache file. SAVED fires
     * autoplay and broadcasts DOWNLOADED; for a key still pending, it also settles downloadCount
     * as FileDownloaderReceiver does. CANCELLED and ERROR only settle the count, with no broadcast
     * and no status change.
     */
    public class AudioCacheUpdaterReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.ixlerel.dev500880.app742909.AudioCacheUpdater.broadcast.SAVED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.KEY");
                if (key != null && key.length() > 0) {
                    String dest = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.PATH");
                    // Read before removal, as in the downloader receiver.
                    boolean countPendingDownload = isPendingDownload(key);
                    boolean autoplay = intent.getBooleanExtra("com.ixlerel.dev500880.app742909.extra.AUTOPLAY", false);
                    if (autoplay) {
                        PendingIntent autoplayIntent = intent.getParcelableExtra("com.ixlerel.dev500880.app742909.extra.AUTOPLAY_INTENT");
                        if (autoplayIntent != null) {
                            try {
                                autoplayIntent.send();
                            } catch (PendingIntent.CanceledException e) {
                                // The autoplay target is gone; nothing to start
                            }
                        }
                    }
                    if (countPendingDownload) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        broadcastDownloaded(key, dest);
                        downloadCount--;
                        if (downloadCount <= 0) {
                            downloadCount = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                    else {
                        broadcastDownloaded(key, dest);
                    }
                }
            }
            else if ("com.ixlerel.dev500880.app742909.AudioCacheUpdater.broadcast.CANCELLED".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPendingDownload(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        downloadCount--;
                        if (downloadCount <= 0) {
                            downloadCount = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
            else if ("com.ixlerel.dev500880.app742909.AudioCacheUpdater.broadcast.ERROR".equals(action)) {
                String key = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.KEY");
                if (key != null && key.length() > 0) {
                    if (isPendingDownload(key)) {
                        if (pendingDownloads != null) {
                            pendingDownloads.remove(key);
                            if (pendingDownloads.isEmpty()) {
                                pendingDownloads = null;
                            }
                        }
                        downloadCount--;
                        if (downloadCount <= 0) {
                            downloadCount = 0;
                            saveCacheIfChanged();
                            stopForeground(true);
                        }
                    }
                }
            }
        }
    }

}
