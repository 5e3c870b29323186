/*
 * Closes the getting-track-info progress dialog on the outer player activity and shows a long
 * toast saying the track info could not be fetched.
 */
package com.ixlerel.dev500880.app742909;

import android.widget.Toast;

final class Audioplayer_1589635549_a15b3c4bd3_ShowTrackInfoErrorTask implements Runnable {
  final Audioplayer_1589635549_a15b3c4bd3 activity;

  Audioplayer_1589635549_a15b3c4bd3_ShowTrackInfoErrorTask(Audioplayer_1589635549_a15b3c4bd3 activity) {
    this.activity = activity;
  }
  
  @Override
  public final void run() {
    // The progress dialog is removed here as in the other track-info callbacks.
    this.activity.removeDialog(Audioplayer_1589635549_a15b3c4bd3.DIALOG_GETTING_TRACK_INFO);
    // The track fields and loadTask are left as they were, and no track-info dialog follows.
    Toast.makeText(this.activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
