package com.ixlerel.dev500880.app742909;

/**
 * Lookup callback bound to a single AudioItem, which is passed back to the outer activity with the
 * result.
 */
final class Audioplayer_1589635549_a15b3c4bd3$16 implements TrackLookup.ResultCallback {
  final Audioplayer_1589635549_a15b3c4bd3 this$0;
  final AudioItem item;

  Audioplayer_1589635549_a15b3c4bd3$16(Audioplayer_1589635549_a15b3c4bd3 this$0, AudioItem item) {
    this.this$0 = this$0;
    this.item = item;
  }
  
  @Override
  public final void onResult(LookupResult lookupResult) {
    Audioplayer_1589635549_a15b3c4bd3.access$3300(this.this$0, this.item, lookupResult);
  }
  
  @Override
  public final void onError(String queryString, int errorCode) {
    // Keep the query string for these error codes
    if (errorCode == -3 || errorCode == -1)
      this.this$0.lastLookupQuery = queryString; 
  }
}
