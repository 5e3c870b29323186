package com.ixlerel.dev500880.app742909;

/**
 * Fallback with no track info. Like $17 with null info, except access$5500 runs before the fields
 * are set.
 */
final class Audioplayer_1589635549_a15b3c4bd3$18 implements Runnable {
  final Audioplayer_1589635549_a15b3c4bd3 this$0;
  final AudioItem item;

  Audioplayer_1589635549_a15b3c4bd3$18(Audioplayer_1589635549_a15b3c4bd3 this$0, AudioItem item) {
    this.this$0 = this$0;
    this.item = item;
  }
  
  @Override
  public final void run() {
    this.this$0.removeDialog(3);
    Audioplayer_1589635549_a15b3c4bd3.access$5300(this.this$0);
    Audioplayer_1589635549_a15b3c4bd3.access$5500(this.this$0);
    this.this$0.trackLocation = this.item.description;
    // Empty strings, not null, like the null-info branch in $17.
    this.this$0.trackArtist = "";
    this.this$0.trackAlbum = "";
    this.this$0.trackYear = "";
    this.this$0.trackComment = "";
    this.this$0.trackName = this.item.title;
    Audioplayer_1589635549_a15b3c4bd3.access$5100(this.this$0);
    this.this$0.trackInfoRequested = true;
    this.this$0.showDialog(2);
  }
}
