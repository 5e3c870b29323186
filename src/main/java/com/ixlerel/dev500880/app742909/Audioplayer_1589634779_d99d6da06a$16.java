package com.ixlerel.dev500880.app742909;

/**
 * Passes lookup results for the item captured at creation back to the enclosing activity.
 */
final class Audioplayer_1589634779_d99d6da06a$16 implements TrackLookup.ResultCallback {
    final Audioplayer_1589634779_d99d6da06a this$0;
    final AudioItem val$item;

    Audioplayer_1589634779_d99d6da06a$16(Audioplayer_1589634779_d99d6da06a this$0, AudioItem item) {
        this.this$0 = this$0;
        this.val$item = item;
    }

    @Override
    public final void onResult(LookupResult lr) {
        Audioplayer_1589634779_d99d6da06a.access$3300(this.this$0, this.val$item, lr);
    }

    @Override
    public final void onError(String errMsg, int errCode) {
        // Only codes -3 and -1 keep the message; other errors are dropped silently.
        if (errCode == -3 || errCode == -1) {
            this.this$0.lookupErrorMessage = errMsg;
        }
    }
}
