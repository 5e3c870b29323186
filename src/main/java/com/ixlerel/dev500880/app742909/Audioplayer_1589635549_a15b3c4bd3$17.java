package com.ixlerel.dev500880.app742909;

/**
 * Track info listener bound to a single AudioItem. It fills the outer track fields and then shows
 * dialog 2.
 */
final class Audioplayer_1589635549_a15b3c4bd3$17 implements TrackInfoListener {
  final Audioplayer_1589635549_a15b3c4bd3 this$0;
  final AudioItem item;

  Audioplayer_1589635549_a15b3c4bd3$17(Audioplayer_1589635549_a15b3c4bd3 this$0, AudioItem item) {
    this.this$0 = this$0;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.this$0.removeDialog(3);
    Audioplayer_1589635549_a15b3c4bd3.access$5300(this.this$0);
    this.this$0.trackLocation = this.item.description;
    // With no track info, artist, album and year become empty strings, never null. The comment is
    // always cleared.
    if (trackInfo != null) {
      this.this$0.trackArtist = trackInfo.artist;
      this.this$0.trackAlbum = trackInfo.album;
      this.this$0.trackYear = trackInfo.year;
    } else {
      this.this$0.trackArtist = "";
      this.this$0.trackAlbum = "";
      this.this$0.trackYear = "";
    } 
    this.this$0.trackComment = "";
    this.this$0.trackName = this.item.title;
    Audioplayer_1589635549_a15b3c4bd3.access$5100(this.this$0);
    // All fields are set before showDialog(2) is called.
    this.this$0.trackInfoRequested = true;
    Audioplayer_1589635549_a15b3c4bd3.access$5500(this.this$0);
    this.this$0.showDialog(2);
  }
}
