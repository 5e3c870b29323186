package com.ixlerel.dev500880.app742909;

final class ShowTrackInfoCallback implements TrackLookup.ResultCallback
{
  final Audioplayer_1589635172_2e7ac76441 activity;
  final AudioItem item;
  
  ShowTrackInfoCallback(Audioplayer_1589635172_2e7ac76441 activity, AudioItem item)
  {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onError(String url, int code)
  {
    // Only an unreachable or unreadable status page keeps the url in lastBadHtml. Other errors
    // are ignored.
    if ((code == TrackLookup.ERROR_UNREADABLE) || (code == TrackLookup.ERROR_UNREACHABLE)) {
      activity.lastBadHtml = url;
    }
  }
  
  @Override
  public final void onResult(LookupResult result)
  {
    // Hands the lookup result to the activity along with the captured item.
    activity.showTrackInfo(item, result);
  }
}
