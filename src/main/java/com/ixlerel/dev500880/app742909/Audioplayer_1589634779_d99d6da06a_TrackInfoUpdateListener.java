package com.ixlerel.dev500880.app742909;

/**
 * Closes the progress dialog and fills the info fields for the captured item before showing the
 * track-info dialog.
 */
final class Audioplayer_1589634779_d99d6da06a_TrackInfoUpdateListener implements TrackInfoListener {
    final Audioplayer_1589634779_d99d6da06a activity;
    final AudioItem item;

    Audioplayer_1589634779_d99d6da06a_TrackInfoUpdateListener(Audioplayer_1589634779_d99d6da06a activity, AudioItem item) {
        this.activity = activity;
        this.item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.activity.removeDialog(Audioplayer_1589634779_d99d6da06a.DIALOG_GETTING_TRACK_INFO);
        this.activity.loadTask = null;
        this.activity.infoTitle = this.item.title;
        // A null trackInfo leaves artist, album and genre empty, so the dialog shows only the
        // title and location.
        if (trackInfo != null) {
            this.activity.infoArtist = trackInfo.artist;
            this.activity.infoAlbum = trackInfo.album;
            this.activity.infoGenre = trackInfo.genre;
        } else {
            this.activity.infoArtist = "";
            this.activity.infoAlbum = "";
            this.activity.infoGenre = "";
        }
        // The comment is always cleared, whatever the lookup returned.
        this.activity.infoComment = "";
        this.activity.infoLocation = this.item.description;
        this.activity.trackInfoScrollY = 0;
        // The flag is set before showDialog so it is already true when the track-info dialog is built.
        this.activity.trackInfoDialogShown = true;
        this.activity.pendingTrackItem = null;
        this.activity.showDialog(Audioplayer_1589634779_d99d6da06a.DIALOG_TRACK_INFO);
    }
}
