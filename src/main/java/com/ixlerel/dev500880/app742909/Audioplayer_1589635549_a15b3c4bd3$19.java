package com.ixlerel.dev500880.app742909;

import android.widget.Toast;

final class Audioplayer_1589635549_a15b3c4bd3$19 implements Runnable {
  final Audioplayer_1589635549_a15b3c4bd3 this$0;

  Audioplayer_1589635549_a15b3c4bd3$19(Audioplayer_1589635549_a15b3c4bd3 this$0) {
    this.this$0 = this$0;
  }
  
  @Override
  public final void run() {
    // Dialog 3 is removed here as in $17 and $18. Duration 1 is Toast.LENGTH_LONG.
    this.this$0.removeDialog(3);
    Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
  }
}
