/*
 * A RecyclerView that gives up its adapter whenever it is detached from a window; the three
 * constructors only pass their arguments on to RecyclerView.
 */
package com.ixlerel.dev500880.app742909;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        // The superclass detach runs first, then swapAdapter with true removes and recycles the
        // views still attached.
        super.onDetachedFromWindow();
        // drop the adapter once the view leaves the window
        swapAdapter(null, true);
    }
}
