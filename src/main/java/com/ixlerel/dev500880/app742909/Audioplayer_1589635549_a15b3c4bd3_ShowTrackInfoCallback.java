/*
 * Hands a track lookup's outcome for one AudioItem back to the player activity: a result goes to
 * showTrackInfo with that item, and some errors store the failing url in lastBadHtml.
 */
package com.ixlerel.dev500880.app742909;

final class Audioplayer_1589635549_a15b3c4bd3_ShowTrackInfoCallback implements TrackLookup.ResultCallback {
  final Audioplayer_1589635549_a15b3c4bd3 activity;
  final AudioItem item;

  Audioplayer_1589635549_a15b3c4bd3_ShowTrackInfoCallback(Audioplayer_1589635549_a15b3c4bd3 activity, AudioItem item) {
    this.activity = activity;
    this.item = item;
  }
  
  @Override
  public final void onResult(LookupResult lookupResult) {
    this.activity.showTrackInfo(this.item, lookupResult);
  }
  
  /**
   * Any other error code leaves lastBadHtml unchanged.
   */
  @Override
  public final void onError(String url, int errorCode) {
    // Keep the url when the status page is unreachable or unreadable
    if (errorCode == TrackLookup.ERROR_UNREADABLE || errorCode == TrackLookup.ERROR_UNREACHABLE)
      this.activity.lastBadHtml = url; 
  }
}
