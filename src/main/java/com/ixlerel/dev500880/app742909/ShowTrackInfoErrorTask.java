package com.ixlerel.dev500880.app742909;

import android.widget.Toast;

final class ShowTrackInfoErrorTask
  implements Runnable
{
  final Audioplayer_1589635172_2e7ac76441 this$0;
  
  ShowTrackInfoErrorTask(Audioplayer_1589635172_2e7ac76441 activity)
  {
    this$0 = activity;
  }
  
  @Override
  public final void run()
  {
    this$0.removeDialog(3);
    // Toast duration 1 is Toast.LENGTH_LONG.
    Toast.makeText(this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
