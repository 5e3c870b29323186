package com.ixlerel.dev500880.app742909;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The offline cache's entries by key (a track's address), at most a given number: past it, the
 * least recently used entry's file is deleted. Kept in a file of the app's files between runs.
 */
public class AudioCacheMap implements Serializable {
    private static final long serialVersionUID = 1L;
    public static final AudioCacheMap EMPTY = new AudioCacheMap(0, null);

    public interface DeleteListener {
        void onFileDeleted(String key, String path, boolean success);
    }

    public transient AudioCacheApi.CacheStatusListener statusListener;
    public transient DeleteListener deleteListener;
    private final int capacity;
    /** In the order of last use. */
    private final LinkedHashMap<String, CacheItem> items = new LinkedHashMap<String, CacheItem>(16, 0.75f, true);

    public AudioCacheMap(int capacity, DeleteListener deleteListener) {
        this.capacity = capacity;
        this.deleteListener = deleteListener;
    }

    /** Drops the least recently used entry past the capacity, deleting its file. */
    private void evictEldest() {
        Map.Entry<String, CacheItem> eldest = items.entrySet().iterator().next();
        items.remove(eldest.getKey());
        CacheItem item = eldest.getValue();

        if (item.available && item.fileName.length() > 0) {
            File file = new File(getDirectory(), item.fileName);
            boolean deleted = file.delete();

            if (deleteListener != null)
                deleteListener.onFileDeleted(eldest.getKey(), file.getPath(), deleted);
        }
    }

    /** Where the cached files are: the app's folder on the shared storage. */
    public String getDirectory() {
        return new File(Environment.getExternalStorageDirectory(),
                "Android/data/com.ixlerel.dev500880.app742909/cache/audio").getPath();
    }

    private CacheItem entry(String key) {
        CacheItem item = items.get(key);

        if (item == null) {
            item = new CacheItem();
            item.source = key;
            items.put(key, item);

            if (items.size() > capacity)
                evictEldest();
        }

        return item;
    }

    public synchronized CacheItem getItem(String key) {
        CacheItem item = items.get(key);
        return item != null ? item : CacheItem.empty();
    }

    public synchronized CacheItem.Status getStatus(String key) {
        return getItem(key).status;
    }

    /** Tells the status listener only of a change, so that a pass setting the same status again stays quiet. */
    public synchronized void setStatus(String key, CacheItem.Status status) {
        CacheItem item = entry(key);

        if (item.status == status)
            return;

        item.status = status;

        if (statusListener != null)
            statusListener.onStatusChanged(key, status);
    }

    public synchronized void setSizeAndStatus(String key, int size, CacheItem.Status status) {
        entry(key).size = size;
        setStatus(key, status);
    }

    public synchronized void setProgress(String key, int progress) {
        entry(key).progress = progress;
    }

    public synchronized void setDownloaded(String key, boolean downloaded) {
        entry(key).available = downloaded;
    }

    public synchronized boolean isCached(String key) {
        return getItem(key).available;
    }

    /** The key was given a file to download into. */
    public synchronized boolean isDownloading(String key) {
        return getItem(key).fileName.length() > 0;
    }

    public synchronized String getSource(String key) {
        return getItem(key).source;
    }

    public synchronized void setFileName(String key, String fileName) {
        entry(key).fileName = fileName;
    }

    /** The cached file's path, given its key or its file name; "" for a key without one. */
    public synchronized String getPath(String keyOrFileName) {
        CacheItem item = items.get(keyOrFileName);
        String fileName = item != null ? item.fileName : keyOrFileName.indexOf('/') < 0 ? keyOrFileName : "";
        return fileName.length() > 0 ? new File(getDirectory(), fileName).getPath() : "";
    }

    /** A file name for the key that no other key shares: its hash and the address's last part. */
    public String createFileName(String key) {
        String last = key.substring(key.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
        return Integer.toHexString(key.hashCode()) + "_" + last;
    }

    /** Adds the other map's entries that this one lacks or has not cached. */
    public synchronized void merge(AudioCacheMap other) {
        synchronized (other) {
            for (Map.Entry<String, CacheItem> e : other.items.entrySet()) {
                CacheItem mine = items.get(e.getKey());

                if (mine == null || !mine.available && e.getValue().available)
                    items.put(e.getKey(), e.getValue());
            }
        }

        while (items.size() > capacity)
            evictEldest();
    }

    static AudioCacheMap read(Context context, String fileName) throws IOException {
        try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(fileName))) {
            return (AudioCacheMap) in.readObject();
        } catch (ClassNotFoundException | ClassCastException e) {
            throw new IOException("Unreadable cache file " + fileName, e);
        }
    }

    synchronized void write(Context context, String fileName) throws IOException {
        try (ObjectOutputStream out = new ObjectOutputStream(context.openFileOutput(fileName, Context.MODE_PRIVATE))) {
            out.writeObject(this);
        }
    }
}
