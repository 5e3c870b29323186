/*
 * Runnable that clears the activity's pending track lookup and opens the track-info dialog showing
 * only the item's title and description, with artist, album, year and trackInfoShoutcast blanked
 * and the scroll position reset to the top.
 */
package com.ixlerel.dev500880.app742909;

final class ResetTrackInfoTask
  implements Runnable
{
  final Audioplayer_1589635172_2e7ac76441 activity;
  final AudioItem item;
  
  ResetTrackInfoTask(Audioplayer_1589635172_2e7ac76441 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(Audioplayer_1589635172_2e7ac76441.DIALOG_GETTING_TRACK_INFO);
    activity.loadTask = null;
    activity.pendingTrackItem = null;
    activity.trackInfoTitle = item.title;
    activity.trackInfoArtist = "";
    activity.trackInfoAlbum = "";
    activity.trackInfoYear = "";
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.showDialog(Audioplayer_1589635172_2e7ac76441.DIALOG_TRACK_INFO);
  }
}
