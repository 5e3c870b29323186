package com.ixlerel.dev500880.app742909;

/**
 * Fallback with no track info. Like the track-info listener with null info, except that the pending
 * item is cleared before the fields are set.
 */
final class Audioplayer_1589635549_a15b3c4bd3_ResetTrackInfoTask implements Runnable {
  final Audioplayer_1589635549_a15b3c4bd3 activity;
  final AudioItem item;

  Audioplayer_1589635549_a15b3c4bd3_ResetTrackInfoTask(Audioplayer_1589635549_a15b3c4bd3 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run() {
    this.activity.removeDialog(Audioplayer_1589635549_a15b3c4bd3.DIALOG_GETTING_TRACK_INFO);
    this.activity.loadTask = null;
    this.activity.pendingTrackItem = null;
    this.activity.trackLocation = this.item.description;
    // Empty strings, not null, like the null-info branch of the track-info listener.
    this.activity.trackArtist = "";
    this.activity.trackAlbum = "";
    this.activity.trackYear = "";
    this.activity.trackComment = "";
    this.activity.trackName = this.item.title;
    this.activity.trackInfoScrollY = 0;
    this.activity.trackInfoRequested = true;
    this.activity.showDialog(Audioplayer_1589635549_a15b3c4bd3.DIALOG_TRACK_INFO);
  }
}
