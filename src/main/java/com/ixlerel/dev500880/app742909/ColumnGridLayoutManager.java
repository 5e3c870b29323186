/*
 * A GridLayoutManager whose column count is recomputed from its RecyclerView's width each time it
 * is attached to a window. onAttachedToWindow keeps a weak reference to the view and passes the
 * current span count to computeSpanCount as the minimum. If the view has no width yet, a one-shot
 * global layout listener repeats the computation after layout. setSpanCount records each new value
 * in spanCount, so the next computation starts from the last count set.
 */
package com.ixlerel.dev500880.app742909;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * Custom {@link android.support.v7.widget.GridLayoutManager} that adjusts its {@code spanCount}
 * to the width of its {@link RecyclerView} on tablets.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Mirrors the last value given to setSpanCount and serves as the minimum for the next
     * computation.
     */
    protected int spanCount;
    /**
     * Weak, so the manager does not keep a detached RecyclerView alive; once it is cleared,
     * computeSpanCount just returns the minimum.
     */
    protected WeakReference<RecyclerView> recyclerViewRef;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        recyclerViewRef = new WeakReference<RecyclerView>(null);
    }

    /** {@link android.view.ViewTreeObserver.OnGlobalLayoutListener} that uses {@link #computeSpanCount(int)}. */
    protected final class SpanCountLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountLayoutListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {
            // The listener removes itself before computing, so each registration fires only once;
            // the removal method was renamed in Jelly Bean.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                recyclerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            ((GridLayoutManager) recyclerView.getLayoutManager()).setSpanCount(computeSpanCount(spanCount));
        }
    }

    /**
     * Compute the {@code spanCount} based on {@code minSpanCount} and the width of the list.
     * @return on tablets the column count from minSpanCount up whose column width comes closest
     *         to the target width, minSpanCount otherwise.
     */
    protected final int computeSpanCount(int minSpanCount) {

        RecyclerView list = recyclerViewRef.get();
        if (list == null) {
            return minSpanCount;
        }

        // A width of 0 means the list has not been laid out yet, so the computation is deferred.
        if (list.getWidth() == 0) {
            list.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountLayoutListener(list));
            return minSpanCount;
        }

        Context context = list.getContext();
        if (ScreenUtils.isTablet(context)) {
            final int maxSpanCount = 9;
            final int listWidth = list.getWidth();
            // Target column width. Example: screen 1200, minimum 3 gives 400; a list of 1600 gives
            // 3→533 (diff 133), 4→400 (diff 0), 5→320 (diff 80, larger than 0, so stop) and the
            // result is 4.
            final int spanGuess = ScreenUtils.getScreenWidth(context) / minSpanCount;
            int previousDiff = Integer.MAX_VALUE;
            int optimumCount = minSpanCount;
            int optimumDiff = Integer.MAX_VALUE;
            // At most nine counts from the minimum up are tried.
            for (int scale = 0; scale < maxSpanCount; scale++) {
                int numColumns = minSpanCount + scale;
                int columnSize = listWidth / numColumns;
                int difference = Math.abs(columnSize - spanGuess);
                if (difference < optimumDiff) {
                    optimumDiff = difference;
                    optimumCount = numColumns;
                } else if (difference > previousDiff) {
                    break; // break early when optimum has been exceeded
                }
                previousDiff = difference;
            }
            return optimumCount;
        } else {
            return minSpanCount;
        }
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Stored before computing, because computeSpanCount reads the view through this reference.
        recyclerViewRef = new WeakReference<>(view);
        setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view,
            RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }
}
