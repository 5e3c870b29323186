/*
 * Deletes the given paths on a background thread and hands one combined result to the callback on
 * the main thread.
 */
package com.ixlerel.dev500880.app742909;

import android.os.AsyncTask;

import java.io.File;

/** Deletes files off the main thread and tells whether every one is gone. */
public class FileDeleteTask extends AsyncTask<String, Void, Boolean> {

    public interface DeleteCallback {
        void onDeleteFinished(boolean success);
    }

    private final DeleteCallback callback;

    public FileDeleteTask(DeleteCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... paths) {
        boolean success = true;

        for (String path : paths) {
            File file = new File(path);
            // A file counts as gone when the delete succeeds or it no longer exists, so a missing
            // path is a success. Any failure keeps the result false, and no paths give true.
            success &= file.delete() || !file.exists();
        }

        return success;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        callback.onDeleteFinished(success);
    }
}
