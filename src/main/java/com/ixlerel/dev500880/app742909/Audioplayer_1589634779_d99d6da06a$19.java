package com.ixlerel.dev500880.app742909;

import android.widget.Toast;

/**
 * Closes dialog 3 and shows a long toast, since 1 is Toast.LENGTH_LONG.
 */
final class Audioplayer_1589634779_d99d6da06a$19 implements Runnable {
    final Audioplayer_1589634779_d99d6da06a this$0;

    Audioplayer_1589634779_d99d6da06a$19(Audioplayer_1589634779_d99d6da06a this$0) {
        this.this$0 = this$0;
    }

    @Override
    public final void run() {
        this.this$0.removeDialog(3);
        Toast.makeText(this.this$0, R.string.unable_to_get_track_info, 1).show();
    }
}
