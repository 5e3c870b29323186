package com.ixlerel.dev500880.app742909;

/**
 * Shows the info dialog with only title and location, as the track-info callback does for null
 * info. Here access$5500 runs before the fields are set.
 */
final class Audioplayer_1589634779_d99d6da06a$18 implements Runnable {
    final Audioplayer_1589634779_d99d6da06a this$0;
    final AudioItem val$item;

    Audioplayer_1589634779_d99d6da06a$18(Audioplayer_1589634779_d99d6da06a this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Audioplayer_1589634779_d99d6da06a.access$5300(this.this$0);
        Audioplayer_1589634779_d99d6da06a.access$5500(this.this$0);
        this.this$0.infoTitle = this.val$item.title;
        this.this$0.infoArtist = "";
        this.this$0.infoAlbum = "";
        this.this$0.infoGenre = "";
        this.this$0.infoComment = "";
        this.this$0.infoLocation = this.val$item.description;
        Audioplayer_1589634779_d99d6da06a.access$5100(this.this$0);
        this.this$0.trackInfoDialogShown = true;
        this.this$0.showDialog(2);
    }
}
