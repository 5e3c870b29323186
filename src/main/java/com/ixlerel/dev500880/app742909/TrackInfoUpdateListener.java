package com.ixlerel.dev500880.app742909;

final class TrackInfoUpdateListener implements TrackInfoListener
{
  final Audioplayer_1589635172_2e7ac76441 this$0;
  final AudioItem val$item;
  
  TrackInfoUpdateListener(Audioplayer_1589635172_2e7ac76441 activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // Dialog 3 is removed before dialog 2 is shown.
    this$0.removeDialog(3);
    Audioplayer_1589635172_2e7ac76441.access$5300(this$0);
    this$0.trackInfoTitle = val$item.title;
    // A null trackInfo clears artist, album and year to empty strings, so no values from an
    // earlier track remain.
    if (trackInfo != null)
    {
      this$0.trackInfoArtist = trackInfo.artist;
      this$0.trackInfoAlbum = trackInfo.album;
      this$0.trackInfoYear = trackInfo.year;
    }
    else
    {
      this$0.trackInfoArtist = "";
      this$0.trackInfoAlbum = "";
      this$0.trackInfoYear = "";
    }
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;
    Audioplayer_1589635172_2e7ac76441.access$5100(this$0);
    this$0.showingTrackInfo = true;
    Audioplayer_1589635172_2e7ac76441.access$5500(this$0);
    this$0.showDialog(2);
  }
}
