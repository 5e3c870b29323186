/*
 * Handles each request on the IntentService's worker thread. It copies the track into the cache
 * folder, either from the assets under the given folder or by download, then publishes it to the
 * shared alarms, notifications or ringtones folder through the media store and makes it the
 * default for that type. The outcome goes out as a local broadcast: RINGTONE_SET with the type, or
 * ERROR with the message.
 */
package com.ixlerel.dev500880.app742909;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a track to the shared ringtone, notification or alarm folder and makes it the default
 * sound of that type, then says how it went.
 */
public class SetRingtoneService extends IntentService {
    private static final String PREFIX = "com.ixlerel.dev500880.app742909.SetRingtoneService.";

    public SetRingtoneService() {
        super("SetRingtoneService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
        String folder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
        // Without a type extra, the track becomes the ringtone.
        int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
        Intent result = new Intent(PREFIX + "RINGTONE_SET").addCategory(Intent.CATEGORY_DEFAULT);

        try {
            String directory = type == RingtoneManager.TYPE_ALARM ? Environment.DIRECTORY_ALARMS
                    : type == RingtoneManager.TYPE_NOTIFICATION ? Environment.DIRECTORY_NOTIFICATIONS
                    : Environment.DIRECTORY_RINGTONES;
            // The uri's last path segment names both the temporary copy and the published file.
            String name = Uri.parse(item.uri).getLastPathSegment();
            File copy = new File(getCacheDir(), name);

            if (item.isAsset()) {
                // Asset tracks are read from the folder extra joined with the track's uri.
                try (InputStream in = getAssets().open(folder + "/" + item.uri); OutputStream out = new FileOutputStream(copy)) {
                    out.write(Playlist.readAll(in));
                }
            } else {
                FileDownloadUtils.download(item.uri, copy, "audio/*", null, new FileDownloadUtils.ProgressListener() {
                    @Override
                    public void setTotalBytes(long totalBytes) {
                    }

                    @Override
                    public int getProgressInterval() {
                        // The progress interval is the largest int, and both callbacks ignore
                        // their values.
                        return Integer.MAX_VALUE;
                    }

                    @Override
                    public boolean onProgress(long downloadedBytes) {
                        return false;
                    }
                });
            }

            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.TITLE, item.title);
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
            // At most one of the three flags is true, the one matching the chosen type.
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            Uri sound;

            if (Build.VERSION.SDK_INT >= 29) { // the shared folders are reached through the media store
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory);
                // From API 29 on, the media store row is inserted first, and the bytes are then
                // written through the uri that insert returns.
                sound = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);

                try (InputStream in = new FileInputStream(copy); OutputStream out = getContentResolver().openOutputStream(sound)) {
                    out.write(Playlist.readAll(in));
                }
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(directory), name);
                file.getParentFile().mkdirs();

                // The copy is moved rather than duplicated into the public folder; a failed move
                // becomes an IOException.
                if (!copy.renameTo(file))
                    throw new IOException("Unable to write " + file);

                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                sound = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
            }

            // On API 29 and later this removes the cache copy; on older versions the copy was
            // already moved away.
            copy.delete();
            RingtoneManager.setActualDefaultRingtoneUri(this, type, sound);
            result.putExtra(PREFIX + "RINGTONE_TYPE", type);
        } catch (IOException | RuntimeException e) {
            result.setAction(PREFIX + "ERROR").putExtra(PREFIX + "ERROR_MESSAGE", String.valueOf(e.getMessage()));
        }

        LocalBroadcastManager.getInstance(this).sendBroadcast(result);
    }
}
