package com.ixlerel.dev500880.app742909;

import android.os.Handler;
import android.os.Looper;

/** Runs a task every half second on the main thread between start() and stop(). */
public class Blinker implements Runnable {
    private static final long INTERVAL_MILLIS = 500;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;

    public Blinker(Runnable task) {
        this.task = task;
    }

    public void start() {
        stop();
        handler.postDelayed(this, INTERVAL_MILLIS);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        task.run();
        handler.postDelayed(this, INTERVAL_MILLIS);
    }
}
