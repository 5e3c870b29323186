/*
 * Downloads a URI to a file path taken from intent extras and reports each stage as a local
 * broadcast carrying the request's extras. onHandleIntent runs queued download intents on the
 * IntentService worker thread, recording the current source URI and timestamp, while
 * onStartCommand runs on the main thread and handles cancel intents at once. A cancel is matched
 * against that recorded URI and timestamp, then sets volatile flags. The download loop reads those
 * flags through ProgressCallback.onProgress. downloadFile resolves the destination, holds a Wi-Fi
 * lock and hands the transfer to FileDownloadUtils.download with a new callback for each download.
 */
package com.ixlerel.dev500880.app742909;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.support.v4.content.LocalBroadcastManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {

    /**
     * Replaced for each download in downloadFile; volatile so a cancel on the main thread reaches
     * the callback of the download in progress.
     */
    volatile ProgressCallback progressCallback;
    /**
     * Set in onCreate and used by every broadcast helper.
     */
    LocalBroadcastManager broadcastManager;

    /**
     * Set on the main thread by a cancel or by onDestroy, and read on the worker thread after a
     * download returns.
     */
    private volatile boolean cancelled;
    /**
     * Source URI and timestamp of the latest download request, which cancel intents are compared
     * with.
     */
    private volatile String sourceUri;
    private volatile long timestamp;

    /**
     * Passes byte counts from FileDownloadUtils to progress broadcasts and carries the cancel flag
     * that the download reads back from each report.
     */
    final class ProgressCallback implements FileDownloadUtils.ProgressListener {

        volatile boolean cancelled;
        private String fromUri;
        private long totalBytes;
        /**
         * A copy of the request, whose extras are added to every progress broadcast.
         */
        private Intent requestIntent;

        ProgressCallback(String fromUri, Intent requestIntent) {
            this.fromUri = fromUri;
            this.requestIntent = requestIntent;
        }

        @Override
        public final void setTotalBytes(long totalBytes) {
            this.totalBytes = totalBytes;
        }

        // bytes between progress reports: 5% of the total, at least 2 MiB
        @Override
        public final int getProgressInterval() {
            // With a total of 104857600 bytes, 5% is 5242880, which wins over 2097152; with
            // 10485760 bytes, 5% is 524288, so 2097152 is used; a total never set stays 0 and
            // gives 2097152.
            return Math.max((int)(0.05 * totalBytes), 2097152);
        }

        // returns true when the download should be aborted
        @Override
        public final boolean onProgress(long downloadedBytes) {
            // Once cancelled no more progress is broadcast, and the returned true tells the
            // download to stop.
            if (!cancelled) {
                broadcastProgress(fromUri, downloadedBytes, totalBytes, requestIntent);
            }
            return cancelled;
        }
    }

    public FileDownloader() {
        // IntentService uses this name for its worker thread.
        super("FileDownloader");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        // Both flags are set so a download still running stops at its next progress report.
        this.cancelled = true;
        if (progressCallback != null) {
            progressCallback.cancelled = true;
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null) {
            String action = intent.getAction();
            if (action != null && action.equals("com.ixlerel.dev500880.app742909.FileDownloader.action.CANCEL")) {
                String fromUri = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI");
                long timestamp = intent.getLongExtra("com.ixlerel.dev500880.app742909.extra.TIMESTAMP", 0);
                // if reusing a IntentService, make sure passed timestamp is not older than ours
                boolean timestampValid = timestamp == 0 || this.timestamp == 0 || timestamp >= this.timestamp;
                // A null URI cancels whatever is current; an empty one cancels nothing; otherwise
                // it must equal the current URI with a valid timestamp, so a cancel stamped 5 is
                // ignored while a download stamped 7 runs.
                if (fromUri == null || (fromUri.length() > 0 && fromUri.equals(this.sourceUri) && timestampValid)) {
                    this.cancelled = true;
                    if (progressCallback != null) {
                        progressCallback.cancelled = true;
                    }
                    // The broadcast names the current download's URI, not the URI in the cancel
                    // intent, and may be null if no download has started yet.
                    broadcastCancelled(this.sourceUri, intent);
                    // Stopping the service brings onDestroy, which sets the same flags again.
                    this.stopSelf();
                }
            }
        }
        // Every intent, a cancel included, is still passed to the superclass, which queues it for
        // onHandleIntent; that skips a cancel, which was handled here.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if ("com.ixlerel.dev500880.app742909.FileDownloader.action.CANCEL".equals(intent.getAction())) {
            return;
        }

        // Stored before downloading so cancel intents arriving during the download can be matched
        // against them.
        this.sourceUri = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI");
        this.timestamp = intent.getLongExtra("com.ixlerel.dev500880.app742909.extra.TIMESTAMP", 0);
        String toPath = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.TO_PATH");
        String acceptHeaderValue = intent.getStringExtra("com.ixlerel.dev500880.app742909.extra.ACCEPT_HEADER");
        ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.ixlerel.dev500880.app742909.extra.UNACCEPTABLE_MIME_TYPES");
        // Overwriting is the default when the extra is absent.
        boolean overwrite = intent.getBooleanExtra("com.ixlerel.dev500880.app742909.extra.OVERWRITE", true);

        // The error broadcast may carry a null FROM_URI here.
        if (sourceUri == null || toPath == null) {
            broadcastError(this.sourceUri, getString(R.string.error_invalid_parameters), intent);
            return;
        }

        File destinationFile = downloadFile(this.sourceUri, toPath, acceptHeaderValue, unacceptableMimeTypes, overwrite, intent);

        // Cancellation is checked first, so a cancelled download never reports success; a null
        // file means downloadFile already broadcast an error.
        if (cancelled) {
            broadcastCancelled(this.sourceUri, intent);
        } else if (destinationFile != null) {
            broadcastDownloaded(this.sourceUri, destinationFile.getAbsolutePath(), intent);
        }
    }

    /**
     * Returns the destination file after a download, or at once without downloading when overwrite
     * is false and the file exists; returns null after broadcasting an IOException. The
     * IllegalArgumentException for an unguessable filename is not caught here.
     */
    private File downloadFile(String fromUri, String toPath, String acceptHeaderValue,
                              Collection<String> unacceptableMimeTypes,
                              boolean overwrite, Intent requestIntent) {

        if (fromUri == null || toPath == null) {
            return null;
        }

        File destinationFile = new File(toPath);
        // A directory path gets a filename guessed from the URL alone, since the content
        // disposition and MIME type are passed as null.
        if (destinationFile.isDirectory()) {
            String filename = URLUtil.guessFileName(fromUri, null, null);
            if (filename == null) {
                throw new IllegalArgumentException(getString(R.string.unable_to_determine_filename));
            } else {
                destinationFile = new File(destinationFile, filename);
            }
        }

        // Hands back the existing file untouched, which onHandleIntent still reports as
        // downloaded.
        if (!overwrite && destinationFile.exists()) {
            return destinationFile;
        }

        WifiManager.WifiLock wifiLock = null;
        try {

            WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // A full Wi-Fi lock keeps Wi-Fi active for the transfer; not reference counted, so one
            // release frees it whatever the number of acquires.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "Andromo-FileDownloader");
            if (wifiLock != null) {
                wifiLock.setReferenceCounted(false);
                try {
                    // If acquiring is unsupported, the error is logged and the download goes on
                    // without the lock.
                    wifiLock.acquire();
                } catch (UnsupportedOperationException e) {
                    e.printStackTrace();
                }
            }

            String toAbsolutePath = destinationFile.getAbsolutePath();
            // Listeners learn the resolved absolute path before any bytes arrive.
            broadcastDownloading(fromUri, toAbsolutePath, requestIntent);

            // A copy of the request is stored, so the callback keeps its own intent.
            progressCallback = new ProgressCallback(fromUri, new Intent(requestIntent));
            FileDownloadUtils.download(fromUri, destinationFile, acceptHeaderValue, unacceptableMimeTypes,
                    this.progressCallback);

            return destinationFile;

        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(fromUri, e.getMessage(), requestIntent);
        } finally {
            // Runs on success, on an IOException and on any other exception, so the lock is never
            // left held.
            if (wifiLock != null && wifiLock.isHeld()) {
                wifiLock.release();
            }
        }

        return null;
    }

    /**
     * Each helper builds a fresh intent in the DEFAULT category, copies the request's extras first
     * and then sets its own values, so FROM_URI and the other keys it writes replace same-named
     * request extras.
     */
    private void broadcastProgress(String fromUri, long progressBytes, long totalBytes, Intent requestIntent) {
        Intent request = new Intent();
        request.setAction("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.PROGRESS");
        request.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            request.putExtras(requestIntent.getExtras());
        }
        request.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", fromUri);
        request.putExtra("com.ixlerel.dev500880.app742909.extra.PROGRESS_BYTES", progressBytes);
        request.putExtra("com.ixlerel.dev500880.app742909.extra.TOTAL_BYTES", totalBytes);
        broadcastManager.sendBroadcast(request);
    }

    private void broadcastDownloading(String fromUri, String toAbsolutePath, Intent requestIntent) {
        Intent request = new Intent();
        request.setAction("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.DOWNLOADING");
        request.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            request.putExtras(requestIntent.getExtras());
        }
        request.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", fromUri);
        request.putExtra("com.ixlerel.dev500880.app742909.extra.TO_PATH", toAbsolutePath);
        broadcastManager.sendBroadcast(request);
    }

    private void broadcastDownloaded(String fromUri, String toAbsolutePath, Intent requestIntent) {
        Intent request = new Intent();
        request.setAction("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.DOWNLOADED");
        request.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            request.putExtras(requestIntent.getExtras());
        }
        request.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", fromUri);
        request.putExtra("com.ixlerel.dev500880.app742909.extra.TO_PATH", toAbsolutePath);
        broadcastManager.sendBroadcast(request);
    }

    private void broadcastCancelled(String fromUri, Intent requestIntent) {
        Intent request = new Intent();
        request.setAction("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.CANCELLED");
        request.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            // This overload copies the extras straight from the intent rather than going through
            // getExtras.
            request.putExtras(requestIntent);
        }
        request.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", fromUri);
        broadcastManager.sendBroadcast(request);
    }

    private void broadcastError(String fromUri, String errorMsg, Intent requestIntent) {
        Intent error = new Intent();
        error.setAction("com.ixlerel.dev500880.app742909.FileDownloader.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        if (requestIntent != null) {
            error.putExtras(requestIntent.getExtras());
        }
        error.putExtra("com.ixlerel.dev500880.app742909.extra.FROM_URI", fromUri);
        // The message comes from the caught exception or the invalid-parameters string, and may be
        // null.
        error.putExtra("com.ixlerel.dev500880.app742909.extra.ERROR_MESSAGE", errorMsg);
        broadcastManager.sendBroadcast(error);
    }

}
