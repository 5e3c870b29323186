package com.ixlerel.dev500880.app742909;

final class ShowTrackInfoCallback implements TrackLookup.ResultCallback
{
  final Audioplayer_1589635172_2e7ac76441 this$0;
  final AudioItem val$item;
  
  ShowTrackInfoCallback(Audioplayer_1589635172_2e7ac76441 activity, AudioItem item)
  {
    this$0 = activity;
    val$item = item;
  }
  
  @Override
  public final void onError(String message, int code)
  {
    // Only codes -3 and -1 keep the message in lastBadHtml. Other errors are ignored.
    if ((code == -3) || (code == -1)) {
      this$0.lastBadHtml = message;
    }
  }
  
  @Override
  public final void onResult(LookupResult result)
  {
    // Hands the lookup result to the activity along with the captured item.
    Audioplayer_1589635172_2e7ac76441.access$3300(this$0, val$item, result);
  }
}
