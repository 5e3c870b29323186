package com.ixlerel.dev500880.app742909;

/**
 * Shows the info dialog with only title and location, as the track-info callback does for null
 * info. Here the pending item is cleared before the fields are set.
 */
final class Audioplayer_1589634779_d99d6da06a_ResetTrackInfoTask implements Runnable {
    final Audioplayer_1589634779_d99d6da06a activity;
    final AudioItem item;

    Audioplayer_1589634779_d99d6da06a_ResetTrackInfoTask(Audioplayer_1589634779_d99d6da06a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void run() {
        this.activity.removeDialog(Audioplayer_1589634779_d99d6da06a.DIALOG_GETTING_TRACK_INFO);
        this.activity.loadTask = null;
        this.activity.pendingTrackItem = null;
        this.activity.infoTitle = this.item.title;
        this.activity.infoArtist = "";
        this.activity.infoAlbum = "";
        this.activity.infoGenre = "";
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.description;
        this.activity.trackInfoScrollY = 0;
        this.activity.trackInfoDialogShown = true;
        this.activity.showDialog(Audioplayer_1589634779_d99d6da06a.DIALOG_TRACK_INFO);
    }
}
