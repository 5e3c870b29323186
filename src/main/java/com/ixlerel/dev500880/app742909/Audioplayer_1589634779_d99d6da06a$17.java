package com.ixlerel.dev500880.app742909;

/**
 * Closes dialog 3 and fills the info fields for the captured item before showing dialog 2.
 */
final class Audioplayer_1589634779_d99d6da06a$17 implements TrackInfoListener {
    final Audioplayer_1589634779_d99d6da06a this$0;
    final AudioItem val$item;

    Audioplayer_1589634779_d99d6da06a$17(Audioplayer_1589634779_d99d6da06a this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void onTrackInfo(TrackInfo trackInfo) {
        this.this$0.removeDialog(3);
        Audioplayer_1589634779_d99d6da06a.access$5300(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        // A null trackInfo leaves artist, album and genre empty, so the dialog shows only the
        // title and location.
        if (trackInfo != null) {
            this.this$0.infoArtist = trackInfo.artist;
            this.this$0.infoAlbum = trackInfo.album;
            this.this$0.infoGenre = trackInfo.genre;
        } else {
            this.this$0.infoArtist = "";
            this.this$0.infoAlbum = "";
            this.this$0.infoGenre = "";
        }
        // The comment is always cleared, whatever the lookup returned.
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.val$item.description;
        Audioplayer_1589634779_d99d6da06a.access$5100(this.this$0);
        // The flag is set before showDialog so it is already true when dialog 2 is built.
        this.this$0.trackInfoDialogShown = true;
        Audioplayer_1589634779_d99d6da06a.access$5500(this.this$0);
        this.this$0.showDialog(2);
    }
}
