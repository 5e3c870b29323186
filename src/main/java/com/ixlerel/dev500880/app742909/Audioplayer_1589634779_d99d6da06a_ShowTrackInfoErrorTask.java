/*
 * Removes the activity's getting-track-info progress dialog and shows a long toast saying track
 * info could not be fetched; run it on the main thread, since both calls touch the UI.
 */
package com.ixlerel.dev500880.app742909;

import android.widget.Toast;

/**
 * Closes the progress dialog and shows a long toast.
 */
final class Audioplayer_1589634779_d99d6da06a_ShowTrackInfoErrorTask implements Runnable {
    final Audioplayer_1589634779_d99d6da06a activity;

    Audioplayer_1589634779_d99d6da06a_ShowTrackInfoErrorTask(Audioplayer_1589634779_d99d6da06a activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // removeDialog discards the managed dialog, so the next showDialog builds it again through
        // onCreateDialog.
        this.activity.removeDialog(Audioplayer_1589634779_d99d6da06a.DIALOG_GETTING_TRACK_INFO);
        Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
    }
}
