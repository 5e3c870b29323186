/*
 * Receives looked-up track info for an item and copies it into the activity's track-info fields,
 * then clears the load task and pending item and shows the track-info dialog.
 */
package com.ixlerel.dev500880.app742909;

final class TrackInfoUpdateListener implements TrackInfoListener
{
  final Audioplayer_1589635172_2e7ac76441 activity;
  final AudioItem item;
  
  TrackInfoUpdateListener(Audioplayer_1589635172_2e7ac76441 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo trackInfo)
  {
    // The progress dialog is removed before the track-info dialog is shown.
    activity.removeDialog(Audioplayer_1589635172_2e7ac76441.DIALOG_GETTING_TRACK_INFO);
    activity.loadTask = null;
    activity.trackInfoTitle = item.title;
    // A null result still opens the dialog, with artist, album and year left empty beside the
    // item's title and description.
    if (trackInfo != null)
    {
      activity.trackInfoArtist = trackInfo.artist;
      activity.trackInfoAlbum = trackInfo.album;
      activity.trackInfoYear = trackInfo.year;
    }
    else
    {
      activity.trackInfoArtist = "";
      activity.trackInfoAlbum = "";
      activity.trackInfoYear = "";
    }
    activity.trackInfoShoutcast = "";
    activity.trackInfoDescription = item.description;
    activity.trackInfoScrollY = 0;
    activity.showingTrackInfo = true;
    activity.pendingTrackItem = null;
    activity.showDialog(Audioplayer_1589635172_2e7ac76441.DIALOG_TRACK_INFO);
  }
}
