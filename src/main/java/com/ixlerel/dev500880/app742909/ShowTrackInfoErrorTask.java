/*
 * Runnable that removes the activity's getting-track-info progress dialog and shows a long toast
 * saying the track info could not be obtained.
 */
package com.ixlerel.dev500880.app742909;

import android.widget.Toast;

final class ShowTrackInfoErrorTask
  implements Runnable
{
  final Audioplayer_1589635172_2e7ac76441 activity;
  
  ShowTrackInfoErrorTask(Audioplayer_1589635172_2e7ac76441 activity)
  {
    this.activity = activity;
  }
  
  @Override
  public final void run()
  {
    activity.removeDialog(Audioplayer_1589635172_2e7ac76441.DIALOG_GETTING_TRACK_INFO);
    Toast.makeText(activity, R.string.unable_to_get_track_info, Toast.LENGTH_LONG).show();
  }
}
