package com.ixlerel.dev500880.app742909;

import java.util.concurrent.atomic.AtomicInteger;

/** Hands out request codes, so that no two pending intents of the app replace each other. */
public final class RequestCodes {
    private static final AtomicInteger next = new AtomicInteger(1000);

    private RequestCodes() {
    }

    public static int next() {
        return next.getAndIncrement();
    }
}
