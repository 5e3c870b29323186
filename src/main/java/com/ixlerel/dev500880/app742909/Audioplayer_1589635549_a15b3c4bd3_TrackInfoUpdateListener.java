package com.ixlerel.dev500880.app742909;

/**
 * Track info listener bound to a single AudioItem. It fills the outer track fields and then shows
 * the track-info dialog.
 */
final class Audioplayer_1589635549_a15b3c4bd3_TrackInfoUpdateListener implements TrackInfoListener {
  final Audioplayer_1589635549_a15b3c4bd3 activity;
  final AudioItem item;

  Audioplayer_1589635549_a15b3c4bd3_TrackInfoUpdateListener(Audioplayer_1589635549_a15b3c4bd3 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo) {
    this.activity.removeDialog(Audioplayer_1589635549_a15b3c4bd3.DIALOG_GETTING_TRACK_INFO);
    this.activity.loadTask = null;
    this.activity.trackLocation = this.item.description;
    // With no track info, artist, album and year become empty strings, never null. The comment is
    // always cleared.
    if (trackInfo != null) {
      this.activity.trackArtist = trackInfo.artist;
      this.activity.trackAlbum = trackInfo.album;
      this.activity.trackYear = trackInfo.year;
    } else {
      this.activity.trackArtist = "";
      this.activity.trackAlbum = "";
      this.activity.trackYear = "";
    } 
    this.activity.trackComment = "";
    this.activity.trackName = this.item.title;
    this.activity.trackInfoScrollY = 0;
    // All fields are set before the track-info dialog is shown.
    this.activity.trackInfoRequested = true;
    this.activity.pendingTrackItem = null;
    this.activity.showDialog(Audioplayer_1589635549_a15b3c4bd3.DIALOG_TRACK_INFO);
  }
}
