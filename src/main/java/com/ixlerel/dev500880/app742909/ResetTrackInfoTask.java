package com.ixlerel.dev500880.app742909;

/**
 * Shows track info with only the item's title and description, clearing artist, album, year and
 * shoutcast.
 */
final class ResetTrackInfoTask
  implements Runnable
{
  final Audioplayer_1589635172_2e7ac76441 this$0;
  final AudioItem val$item;
  
  ResetTrackInfoTask(Audioplayer_1589635172_2e7ac76441 activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    Audioplayer_1589635172_2e7ac76441.access$5300(this$0);
    Audioplayer_1589635172_2e7ac76441.access$5500(this$0);
    this$0.trackInfoTitle = val$item.title;
    this$0.trackInfoArtist = "";
    this$0.trackInfoAlbum = "";
    this$0.trackInfoYear = "";
    this$0.trackInfoShoutcast = "";
    this$0.trackInfoDescription = val$item.description;
    Audioplayer_1589635172_2e7ac76441.access$5100(this$0);
    this$0.showingTrackInfo = true;
    this$0.showDialog(2);
  }
}
